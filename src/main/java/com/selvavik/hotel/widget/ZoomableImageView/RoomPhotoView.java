/*
 * Shows a zoomable photo with translucent room quadrilaterals drawn over it, and lets a tap toggle
 * a room's selection. init registers two listeners. On each matrix change, the displayed image's
 * bounds are stored in _left, _top, _width and _height. On each photo tap, a point-in-polygon test
 * runs against every room. onDraw maps each room's corners, which are stored as fractions of the
 * image, through those bounds and fills each room with a colour for its state. An optional
 * OnRoomChangeListener can block a toggle and is told the new state.
 */
package com.selvavik.hotel.widget.ZoomableImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.selvavik.hotel.model.RoomLayout;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.widget.MyToast;

import java.util.ArrayList;
import java.util.List;

public class RoomPhotoView extends PhotoView implements IPhotoView {
    /**
     * All three colours are ARGB values with the same partial alpha, so the photo stays visible
     * under every room.
     */
    private static int COLOR_SELECTED = 0x99FFB852;
    private static int COLOR_UNSELECTED = 0x9956ADFB;
    private static int COLOR_DISABLE = 0x99BDBDBD;
    private static boolean OPEN = true;
    private int _width;
    private int _height;
    private int _top;
    private int _left;
    private List<RoomLayout.RoomPoint> _points;
    private OnRoomChangeListener _onRoomChangeListener;

    public RoomPhotoView(Context context) {
        this(context, null);
        init();
    }

    public RoomPhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
        init();
    }

    public RoomPhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    public void setOnRoomChangeListener(OnRoomChangeListener listener) {
        _onRoomChangeListener = listener;
    }


    private void init() {
        setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rectF) {
                // The bounds are stored before invalidate so that the redraw places rooms at the
                // new zoom and pan.
                onZoom(rectF);
                invalidate();
            }
        });
        setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                onTap(x, y);
                invalidate();
            }
        });
    }

    /**
     * The list is kept as given, not copied: onTap flips selected on its items in place, and
     * onDraw reads them on every frame. Setting points does not redraw by itself, so call update()
     * afterwards.
     */
    public void setPoints(List<RoomLayout.RoomPoint> points) {
        if (OPEN)
            this._points = points;
    }

    private void onTap(float oriX, float oriY) {
        if (null == _points || _points.isEmpty())
            return;
        // Tap coordinates are compared directly with the stored corners, so both must be in the
        // same image-fraction space that drawAllPoint scales from.
        SimplePoint point = new SimplePoint(oriX, oriY);
        for (RoomLayout.RoomPoint roomPoint : _points) {
            // Only the first room that contains the tap is handled; the return below ends the
            // search even when that room is not selectable.
            if (isPolygonContainsPoint(convertRoomPointToPoints(roomPoint), point)) {
                if ("1".equals(roomPoint.isOptional)) {
                    // the selection only toggles when the listener does not reject it
                    boolean canChange = true;
                    if (null != _onRoomChangeListener) {
                        // The toggle goes ahead only when validate returns false, and validate
                        // receives the state before the flip.
                        canChange = !_onRoomChangeListener.validate(roomPoint.selected);
                    }
                    if (canChange) {
                        roomPoint.selected = !roomPoint.selected;

                        if (null != _onRoomChangeListener) {
                            _onRoomChangeListener.onChange(roomPoint.selected);
                        }
                    }
                } else {
                    // A room whose isOptional is not "1" keeps its state, and a short toast says
                    // it cannot be selected.
                    MyToast.makeText(getContext(), "该房间不可选", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    private void onZoom(RectF rectF) {
        if (null != rectF) {
            // Size and origin are truncated to whole pixels.
            _width = (int) (rectF.right - rectF.left);
            _height = (int) (rectF.bottom - rectF.top);
            _left = (int) rectF.left;
            _top = (int) rectF.top;
        }
    }

    /**
     * Uses an even-odd ray cast, toggling the result for each edge crossed by a horizontal ray
     * running right from testPoint. Example: for the unit square (0,0),(1,0),(1,1),(0,1) and point
     * (0.5,0.5), the two horizontal edges are skipped. The right edge gives x=1>0.5 and toggles
     * the result to true, the left edge gives x=0 and does not toggle, so the result is true.
     */
    public static boolean isPolygonContainsPoint(List<SimplePoint> polygonPoints, SimplePoint testPoint) {
        if (null == polygonPoints)
            return false;
        boolean result = false;
        for (int i = 0; i < polygonPoints.size(); i++) {
            SimplePoint a = polygonPoints.get(i);
            SimplePoint b = polygonPoints.get((i + 1) % polygonPoints.size());
            // A horizontal edge cannot cross a horizontal ray, and it would also divide by zero
            // below.
            if (a.y == b.y) {
                continue;
            }
            if (testPoint.y < Math.min(a.y, b.y)) {
                continue;
            }
            // The y range is half-open, [min, max), so a vertex shared by two edges is counted
            // only once.
            if (testPoint.y >= Math.max(a.y, b.y)) {
                continue;
            }
            double x = (testPoint.y - a.y) * (b.x - a.x) / (b.y - a.y) + a.x;
            if (x > testPoint.x) {
                result = !result;
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAllPoint(canvas);
    }

    private void drawAllPoint(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        if (null != _points) {
            for (RoomLayout.RoomPoint point : _points) {
                // The selected colour takes priority; otherwise the isOptional flag chooses
                // between the unselected and disabled colours.
                paint.setColor(point.selected ? COLOR_SELECTED : "1".equals(point.isOptional) ? COLOR_UNSELECTED : COLOR_DISABLE);
                List<SimplePoint> points = convertRoomPointToPoints(point);
                Path path = new Path();
                boolean first = true;
                for (SimplePoint p : points) {
                    // Each fraction is multiplied by the displayed size and shifted by the image
                    // offset; for example, 0.5 with width 800 and left -100 gives 300.
                    float x = p.x * width() + _left;
                    float y = p.y * height() + _top;
                    if (first) {
                        first = false;
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                canvas.drawPath(path, paint);
            }
        }
    }

    public void update() {
        invalidate();
    }

    private List<SimplePoint> convertRoomPointToPoints(RoomLayout.RoomPoint roomPoint) {
        List<SimplePoint> points = new ArrayList<>();
        // Reads only the first four entries, each an "x,y" string, as the corners of a
        // quadrilateral. A missing or empty list gives no corners, so onTap never matches that
        // room.
        if (null == roomPoint || null == roomPoint.points || roomPoint.points.isEmpty()) {
            return points;
        }

        final SimplePoint p1 = new SimplePoint(TypeUtils.StringToFloat(roomPoint.points.get(0).split(",")[0]),
                TypeUtils.StringToFloat(roomPoint.points.get(0).split(",")[1]));
        final SimplePoint p2 = new SimplePoint(TypeUtils.StringToFloat(roomPoint.points.get(1).split(",")[0]),
                TypeUtils.StringToFloat(roomPoint.points.get(1).split(",")[1]));
        final SimplePoint p3 = new SimplePoint(TypeUtils.StringToFloat(roomPoint.points.get(2).split(",")[0]),
                TypeUtils.StringToFloat(roomPoint.points.get(2).split(",")[1]));
        final SimplePoint p4 = new SimplePoint(TypeUtils.StringToFloat(roomPoint.points.get(3).split(",")[0]),
                TypeUtils.StringToFloat(roomPoint.points.get(3).split(",")[1]));

        points.add(p1);
        points.add(p2);
        points.add(p3);
        points.add(p4);

        return points;
    }

    private int width() {
        // Until a matrix change has recorded a positive width, the view's own width is used
        // instead.
        if (_width <= 0) {
            _width = getWidth();
        }
        return _width;
    }

    private int height() {
        if (_height <= 0) {
            _height = getHeight();
        }
        return _height;
    }

    private class SimplePoint {
        public SimplePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float x;
        public float y;
    }

    public interface OnRoomChangeListener {
        void onChange(boolean selected);

        boolean validate(boolean selected);
    }

}
