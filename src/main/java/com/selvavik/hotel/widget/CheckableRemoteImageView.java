/*
 * ImageView that loads a picture from a URL and can clip it to a rounded rectangle or a circle. It
 * can spin a progress bitmap until an image is shown, and it has a checked state for state-list
 * drawables. setImageBitmapUrl first decodes the URL's bytes from the shared LRU cache. On a miss
 * it shows the default image and asks the ImageManager for the bytes; OnDownloadCompleted caches
 * them, decodes them and posts the result to the main thread. The image setters, the download
 * callback and drawContent share haveLoaded and mCurrentlyGrabbedUrl.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.image.ImageUtil;
import com.selvavik.hotel.utility.image.LruImageCache;
import com.selvavik.hotel.view.R;

public class CheckableRemoteImageView extends ImageView implements Checkable {
    private static int MAX_FAILURES;
    private static final String TAG = "RemoteImageView";
    public static final int FRAME_TYPE_CIRCLE = -1;
    private static final int[] CheckedStateSet = {
            android.R.attr.state_checked
    };
    /**
     * The latest requested URL. Downloads that finish for any other URL are dropped.
     */
    public String mUrl;
    /**
     * When set, together with mPosition, results for rows scrolled off screen are discarded.
     */
    public ListView mListView;
    private int mPosition;
    public int mMaxWidth;
    public int mWidth, mHeight;

    int cropbottom;

    /**
     * Records the URL of the image on screen so a repeated request outside a list can be skipped.
     * The image setters reset it to null.
     */
    private String mCurrentlyGrabbedUrl;
    private Integer mDefaultImage;
    int progressWidth;
    Bitmap progressBM;
    Rect progressSrcRect;
    boolean roundImg;
    int density = 0;

    int frameRadius = 0;// 大于0时为圆角矩形，-1为圆形

    public void setBitmapDensity(int density) {
        this.density = density;
    }

    private LruImageCache lrucache = LruImageCache.getInstance();
    /**
     * False while a download is pending, which lets the spinner draw. Any non-null image setter or
     * loadImgWrong sets it back to true.
     */
    boolean haveLoaded = false;
    boolean showProgress = false;
    ImageManager mImageManager;

    public CheckableRemoteImageView(Context context) {
        super(context);
        init(null);
    }

    public CheckableRemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CheckableRemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mImageManager = InnmallAppContext.mImageManager;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RemoteImageView, 0, 0);
            // Only roundImg is set here; frameRadius changes only through setRoundImg or
            // setFrameRadius.
            roundImg = a.getBoolean(2, false);
            a.recycle();
        }
    }

    public void setImageManager(ImageManager manager) {
        mImageManager = manager;
    }

    /**
     * 设定加载回调
     */
    OnBmReturn mOnBmReturn;

    public void setmOnBmReturn(OnBmReturn mOnBmReturn) {
        this.mOnBmReturn = mOnBmReturn;
    }

    /**
     * 异步加载触发回调
     */
    public void onAsyncBmReturn(Bitmap bitmap) {
        if (mOnBmReturn != null) {
            mOnBmReturn.onReturn(bitmap);
        }
    }

    class OnDownloadCompleted implements ImageManager.Callback {
        @Override
        public void onLoad(final String url, final byte[] binary) {
            // The bytes are cached before any stale check, so a later request for the same URL is
            // a memory hit even if this result is thrown away.
            if (!TextUtils.isEmpty(url) && binary != null) {
                lrucache.put(url, binary);
            }
            final String finalurl = url;
            final Bitmap bm = decodeByte(binary);
            InnmallAppContext.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // A failed decode still sets haveLoaded, so the spinner stops.
                    if (bm == null) {
                        loadImgWrong();
                        return;
                    }
                    if (!TextUtils.equals(mUrl, finalurl)) {
                        return;
                    }
                    if (mListView != null) {
                        // The row must lie within the visible range minus the header count. With
                        // first visible 3 and one header, rows below 2 are skipped.
                        if (mPosition < mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount()
                                || mPosition > mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount()) {
                            return;
                        }
                    }
                    if (CheckableRemoteImageView.this.density > 0) {
                        bm.setDensity(density);
                    }
                    setImageBitmap(bm);
                    // Set after setImageBitmap, because setImageBitmap clears this field.
                    mCurrentlyGrabbedUrl = finalurl;
                    setVisibility(VISIBLE);
                    onAsyncBmReturn(bm);
                }
            });
        }

    }

    public void setImageBitmapUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Outside a list, asking again for the URL already on screen does nothing. In a list,
        // where views are reused for different rows, it always reloads.
        if (mListView == null) {
            if (mCurrentlyGrabbedUrl != null && mCurrentlyGrabbedUrl.equals(url)) {
                return;
            }
        }
        mUrl = url;
        haveLoaded = false;
        mCurrentlyGrabbedUrl = null;// 加载新地址前，清除上次加载的url地址
        // A memory hit is shown at once and no download starts.
        Bitmap bm = hitMemory(url);
        if (bm != null) {
            setVisibility(VISIBLE);
            setImageBitmap(bm);
            return;
        }
        // A default image goes through setImageResource, which sets haveLoaded, so the spinner
        // only shows when no default image is set.
        loadDefaultImage();
        mImageManager.asyncLoadImg(url, fileCache, new OnDownloadCompleted());
    }

    /**
     * Passed to asyncLoadImg. A value set by the two-argument overload stays in force for later
     * calls.
     */
    boolean fileCache = true;

    public void setImageBitmapUrl(String url, boolean isfileCache) {
        fileCache = isfileCache;
        setImageBitmapUrl(url);
    }

    private Bitmap hitMemory(String url) {// 内存命中
        byte[] binary = lrucache.get(url);
        if (binary != null && binary.length > 0) {
            return decodeByte(binary);
        }
        return null;
    }

    public void setImageBitmapUrl(String url, int position, ListView lv) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mPosition = position;
        mListView = lv;
        setImageBitmapUrl(url);
    }

    public void setImageBitmapUrl(String url, int position, ListView lv, int defaultImage) {
        setDefaultImage(defaultImage);
        setImageBitmapUrl(url, position, lv);
    }

    public void setImageBitmapUrl(String url, int position, ListView lv, int defaultImage, int maxWidth) {
        mMaxWidth = maxWidth;
        setDefaultImage(defaultImage);
        setImageBitmapUrl(url, position, lv);
    }

    public void setImageBitmapUrl(String url, int position, ListView lv, int defaultImage, int width, int height) {
        mWidth = width;
        mHeight = height;
        setDefaultImage(defaultImage);
        setImageBitmapUrl(url, position, lv);
    }

    public void setImageBitmapUrl(String url, int maxWidth, int height) {
        // Passing -1 keeps the current default image, because setDefaultImage ignores negative
        // values.
        setImageBitmapUrl(url, maxWidth, height, -1);
    }

    public void setImageBitmapUrl(String url, int width, int height, int defaultImage) {
        mWidth = width;
        mHeight = height;
        setDefaultImage(defaultImage);
        setImageBitmapUrl(url);
    }

    public void setImageBitmapUrl(String url, int maxWidth) {
        mMaxWidth = maxWidth;
        setImageBitmapUrl(url);
    }

    public void setDefaultImage(Integer integer) {
        // Negative values leave the previous default in place.
        if (integer.intValue() > -1) mDefaultImage = integer;
    }

    private void loadDefaultImage() {
        if (mDefaultImage != null) setImageResource(mDefaultImage.intValue());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (resId > -1) {
            haveLoaded = true;
            mCurrentlyGrabbedUrl = null;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            haveLoaded = true;
            mCurrentlyGrabbedUrl = null;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            haveLoaded = true;
            mCurrentlyGrabbedUrl = null;
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (background != null) {
            haveLoaded = true;
            mCurrentlyGrabbedUrl = null;
        }
    }

    public void setShowProgress(boolean show) {
        showProgress = show;
        // The indicator bitmap is decoded and sized to a 20dp square on every call, even when show
        // is false.
        progressBM = BitmapFactory.decodeResource(getResources(), com.jyinns.hotel.view.R.drawable.indicator);
        progressWidth = ViewUtility.dip2pixel(getContext(), 20);
        progressSrcRect = new Rect(0, 0, ViewUtility.getBitmapWidth(progressBM),
                ViewUtility.getBitmapHeight(progressBM));
    }

    public void setRoundImg(boolean roundImg) {
        this.roundImg = roundImg;
        if (roundImg) {
            // A fixed 10-pixel corner radius; setFrameRadius can set any other value.
            frameRadius = 10;
        } else {
            frameRadius = 0;
        }
    }

    public void setFrameRadius(int radius) {
        frameRadius = radius;
    }

    public void loadImgWrong() {
        haveLoaded = true;
    }

    int rotate = 0;

    @Override
    public void draw(Canvas canvas) {
        // Exceptions thrown while drawing are caught and dropped.
        try {

            if (isInEditMode()) {
                super.draw(canvas);
                return;
            }

            if (frameRadius > 0) {
                canvas.save();
                Path path = new Path();
                int w = getWidth();
                int h = getHeight();
                int r = Math.min(w, h);
                path.addRoundRect(new RectF(0, 0, w, h), frameRadius, frameRadius, Path.Direction.CW);
                canvas.clipPath(path);
                drawContent(canvas);
                canvas.restore();
            } else if (frameRadius == -1) {
                canvas.save();
                Path path = new Path();
                int w = getWidth();
                int h = getHeight();
                int r = Math.min(w, h);
                // A circle with diameter min(w, h), centred in the view. A 200x100 view gets
                // radius 50 at (100, 50).
                path.addCircle(w / 2, h / 2, r / 2, Path.Direction.CW);
                canvas.clipPath(path);
                drawContent(canvas);
                canvas.restore();
            } else {
                drawContent(canvas);
            }

        } catch (Exception e) {
        }
    }

    private void drawContent(Canvas canvas) {
        if (showProgress && !haveLoaded && progressBM != null) {
            super.draw(canvas);
            canvas.save();
            int w = getWidth();
            int h = getHeight();
            // Six degrees per frame with a 50 ms repost gives one turn in 60 frames, about three
            // seconds.
            rotate += 6;
            if (rotate > 360) {
                rotate = 0;
            }
            canvas.rotate(rotate, w / 2, h / 2);
            int left = (w - progressWidth) / 2;
            int top = (h - progressWidth) / 2;
            Rect destRect = new Rect(left, top, left + progressWidth, top + progressWidth);
            canvas.drawBitmap(progressBM, progressSrcRect, destRect, null);
            canvas.restore();
            // Keeps reposting redraws until haveLoaded turns true.
            postInvalidateDelayed(50);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private Bitmap decodeByte(byte binary[]) {
        Bitmap bm = null;

        // Decode size precedence: an explicit width and height, then a maximum width, then the
        // natural size.
        if (mWidth > 0) {
            bm = ImageUtil.decodeByte(binary, mWidth, mHeight);
        } else if (mMaxWidth > 0) {
            bm = ImageUtil.decodeByte(binary, mMaxWidth);
        } else {
            bm = ImageUtil.decodeByte(binary);
        }
        // Cuts cropbottom rows off the bottom of images taller than that. A 300-pixel image with
        // cropbottom 40 becomes 260 pixels tall.
        if (bm != null && cropbottom > 0 && bm.getHeight() > cropbottom) {
            bm = Util.createCroppedBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight() - cropbottom);
        }
        return bm;
    }

    public void setCropBottom(int bottom) {
        this.cropbottom = bottom;
    }

    public static interface OnBmReturn {
        /**
         * 异步加载回调
         */
        public void onReturn(Bitmap bm);
    }
    private boolean mChecked = false;

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked != mChecked) {
            mChecked = checked;
            // Rebuilds the drawable state through onCreateDrawableState, so state-list drawables
            // can switch.
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so state_checked can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the new drawable state appears.
        invalidate();
    }
}
