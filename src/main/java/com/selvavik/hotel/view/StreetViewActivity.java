/*
 * Shows a Tencent street-view panorama at the location of a hotel passed in as the "hotel" extra.
 * onCreate converts the hotel's coordinates to microdegrees and asks the shared StreetViewShow for
 * a view, with this activity as listener. The SDK then calls onViewReturn with the view to insert,
 * onLoaded once it has rendered, or onNetError or onDataError. The two error callbacks hide the
 * view and show a message in NetBaseContainer. StreetPoiData and StreetOverlay model marker
 * points, and the overlay turns each point into an animated ItemModel.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.TitleBar;
import com.tencent.tencentmap.streetviewsdk.StreetViewListener;
import com.tencent.tencentmap.streetviewsdk.StreetViewShow;
import com.tencent.tencentmap.streetviewsdk.animation.AnimGLSet;
import com.tencent.tencentmap.streetviewsdk.animation.ScaleResumeAnimGL;
import com.tencent.tencentmap.streetviewsdk.animation.TranslateAnimGL;
import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;
import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;
import com.tencent.tencentmap.streetviewsdk.overlay.model.ItemModel;

import java.util.ArrayList;

public class StreetViewActivity extends InnActivity implements StreetViewListener {

    private static final String KEY = "YOUR_STREETVIEW_KEY";

    Hotel hotel;
    StreetOverlay overlay;

    View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launch always puts this extra; without it, the coordinate conversion below throws a
        // NullPointerException.
        hotel = (Hotel) getIntent().getSerializableExtra("hotel");
        setContentView(R.layout.streetviewdemo);

        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.title().text("街景");
        titlebar.leftReturnButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFinish();
            }
        });
        NetBaseContainerView = (NetBaseContainer) findViewById(R.id.NetBaseContainerView);
        progress = findViewById(R.id.progress);

        mView = (LinearLayout) findViewById(R.id.layout);


        mImage = (ImageView) findViewById(R.id.image);
        // The Handler is created on the main thread, so handleMessage sets the bitmap on that
        // thread.
        mHandler = new Handler() {

            public void handleMessage(Message msg) {
                mImage.setImageBitmap((Bitmap) msg.obj);
            }
        };

        // Degrees are scaled to microdegrees and truncated toward zero, e.g. 39.9087 becomes
        // 39908700.
        int latE6 = (int) (hotel.getLat() * 1e6);
        int lonE6 = (int) (hotel.getLnt() * 1e6);
        GeoPoint geo = new GeoPoint(latE6, lonE6);
        // Results arrive through the StreetViewListener methods of this activity.
        StreetViewShow.getInstance().showStreetView(this, geo, 100, this, -170.0F,
                0.0F);

    }

    private NetBaseContainer NetBaseContainerView;

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    private ViewGroup mView;
    private View mStreetView;

    private ImageView mImage;

    private Handler mHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared StreetViewShow instance when this screen goes away.
        StreetViewShow.getInstance().destory();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onViewReturn(final View view) {
        Debug.error(getPageName(), "onViewReturn() view:" + view);
        // The view changes run through runOnUiThread, so they reach the main thread whatever
        // thread the SDK calls from. Storing the view here is what lets onLoaded make it visible
        // later.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the progress view and adds the returned view to the layout. It also
                // dismisses any error view left from an earlier failed attempt.
                mStreetView = view;
                progress.setVisibility(View.GONE);
                mView.addView(mStreetView);
                mView.setVisibility(View.VISIBLE);
                NetBaseContainerView.dismissErrorView();
            }
        });
    }

    @Override
    protected boolean needGestureClose() {
        return false;
    }

    @Override
    public void onNetError() {
        Debug.error(getPageName(), "onNetError");
        // UI changes are posted through the app context instead of being made on the calling
        // thread.
        InnmallAppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mView.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                // Unlike onDataError, this passes a listener, so the error view offers a retry.
                NetBaseContainerView.showErrorMsg("网络出错，请重试~", new RetryClick());
            }
        });
    }

    private class RetryClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Repeats the onCreate request with the same coordinates and arguments and shows the
            // progress view again. A successful result then clears the error view in onViewReturn.
            int latE6 = (int) (hotel.getLat() * 1e6);
            int lonE6 = (int) (hotel.getLnt() * 1e6);
            GeoPoint geo = new GeoPoint(latE6, lonE6);
            progress.setVisibility(View.VISIBLE);
            StreetViewShow.getInstance().showStreetView(StreetViewActivity.this, geo, 100, StreetViewActivity.this,
                    -170.0F,
                    0.0F);
        }

    }

    @Override
    public void onDataError() {
        Debug.error(getPageName(), "onDataError");
        InnmallAppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mView.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                NetBaseContainerView.showErrorMsg("这个地方暂时还没有街景~", null);
            }
        });
    }


    /**
     * Decodes a drawable resource as 32-bit ARGB at its stored pixel size, since inScaled is
     * false.
     */
    private Bitmap getBm(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inScaled = false;
        return BitmapFactory.decodeResource(this.getResources(), resId, opt);
    }

    @Override
    public ItemizedOverlay getOverlay() {
        return null;
    }

    @Override
    public void onAuthFail() {

    }

    @Override
    public void onLoaded() {//加载完成后，显示街景View
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This depends on onViewReturn having already stored mStreetView.
                mStreetView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts this screen for the given hotel and applies the shared opening animation to the
     * calling activity.
     */
    public static void launch(Activity context, Hotel hotel) {
        Intent intent = new Intent(context, StreetViewActivity.class);
        intent.putExtra("hotel", hotel);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * One marker point in microdegrees with its bitmaps. The shorter constructors default both
     * bitmaps to null and the height offset to 0, and the uid always starts as "".
     */
    public static class StreetPoiData {
        public int latE6;
        public int lonE6;
        public Bitmap marker;
        public float heightOffset;
        public String uid;
        public Bitmap markerPressed;

        public StreetPoiData(int latE6, int lonE6) {
            this(latE6, lonE6, null);
        }

        public StreetPoiData(int latE6, int lonE6, Bitmap marker) {
            this(latE6, lonE6, marker, null, 0);
        }

        public StreetPoiData(int latE6, int lonE6, Bitmap marker, Bitmap markerPressed,
                             float heightOffset) {
            this.latE6 = latE6;
            this.lonE6 = lonE6;
            this.marker = marker;
            this.markerPressed = markerPressed;
            this.heightOffset = heightOffset;
            this.uid = "";
        }

        /**
         * Swaps the marker bitmap and its uid together; getItem's adapter reads both each time it
         * is asked.
         */
        public void updateMarker(Bitmap mk, String uid) {
            this.marker = mk;
            this.uid = uid;
        }
    }

    /**
     * Exposes a list of StreetPoiData as overlay items. size and getItem index into the same list,
     * and each getItem call builds a new CustomerItem.
     */
    public static class StreetOverlay extends ItemizedOverlay {

        private ArrayList<StreetPoiData> mPois;

        private class CustomerItem extends ItemModel {
            private float heightOffset;

            public CustomerItem(int latE6, int lonE6,
                                ItemModel.IItemMarkerAdapter markerAdapter, float heightOffset) {
                super(latE6, lonE6, markerAdapter);
                this.heightOffset = heightOffset;
            }

            //构造方法：指定item的经纬度
            public CustomerItem(int latE6, int lonE6, float heightOffset) {
                super(latE6, lonE6);
                this.heightOffset = heightOffset;
            }

            //获取图标高度偏移量
            protected float onGetItemHeightOffset() {
                return heightOffset;
            }

            @Override
            public float onGetItemScale(double zoomLevel, float defaultVal) {
                // Moves the default scale 80% of the way toward 1, e.g. a default of 2.0 gives 1.2
                // and a default of 0.5 gives 0.9.
                return 1.0f + 0.2f * (defaultVal - 1.0f);
            }
        }

        public StreetOverlay(ArrayList<StreetPoiData> pois) {
            mPois = pois;
        }

        //Item的个数
        @Override
        public int size() {
            return mPois.size();
        }


        @Override
        //获取指定id的位置点
        public ItemModel getItem(int id) {
            // An out-of-range id throws from ArrayList.get; a null entry yields a null item.
            final StreetPoiData poi = mPois.get(id);
            if (poi == null) {
                return null;
            }
            ItemModel item = new CustomerItem(poi.latE6, poi.lonE6, poi.heightOffset);
            // The adapter reads the poi's fields when it is called, not when it is created, so a
            // later updateMarker shows up once the item is fetched again. Width and height need a
            // non-null marker.
            item.setAdapter(new ItemModel.IItemMarkerAdapter() {
                @Override
                public void onGetMarker(boolean b) {

                }

                @Override
                public int getMarkerWidth() {
                    return poi.marker.getWidth();
                }

                @Override
                public int getMarkerHeight() {
                    return poi.marker.getHeight();
                }

                @Override
                public Bitmap getMarker(int id) {
                    // 返回默认图标的bitmap
                    return poi.marker;
                }

                @Override
                public String getMarkerUID() {
                    return poi.uid;
                }
            });

            TranslateAnimGL translateAnimGL = new TranslateAnimGL(0, 0, 180,
                    0, 400);
            ScaleResumeAnimGL scaleResumeAnimGL = new ScaleResumeAnimGL(1.0f,
                    1.0f, 1.0f, 0.7f, 100, 100);
            // Each item starts the combined translate and scale animation as soon as it is built.
            AnimGLSet animGLSet = new AnimGLSet(translateAnimGL, scaleResumeAnimGL);
            item.startAnim(animGLSet);
            return item;
        }


        @Override
        public void onTap(final int id, final float offsetX, final float offsetY) {
            // Copies the marker of the entry at index 1 and gives the tapped entry that copy. The
            // copy's toString becomes the new uid, so the uid changes, and refresh(id) redraws the
            // item.
            Bitmap bitmap1 = mPois.get(1).marker;
            Bitmap bitmap = Bitmap.createBitmap(bitmap1);
            mPois.get(id).updateMarker(bitmap, bitmap.toString());
            refresh(id);
        }


    }

    @Override
    protected String getPageName() {
        return "streetview";
    }
}
