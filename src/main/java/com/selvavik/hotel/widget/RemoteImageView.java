/*
 * An ImageView that shows pictures fetched by URL. It reuses compressed bytes kept in a shared LRU
 * cache, and on a miss requests them asynchronously from an ImageManager while a default image or
 * a spinning progress indicator is shown. setImageUrl records the requested URL and list position;
 * OnDownloadCompleted then caches and decodes the bytes and posts the result through the app
 * context, where stale URLs or rows scrolled out of view are dropped. Decoding honours the fixed
 * size, maximum width and bottom-crop settings. Drawing depends on frameRadius: a positive value
 * clips to a rounded rectangle, while the circle and round-corner modes paint a center-cropped
 * BitmapShader that setup rebuilds whenever the image or the size changes.
 */
package com.selvavik.hotel.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.image.ImageUtil;
import com.selvavik.hotel.utility.image.LruImageCache;
import com.selvavik.hotel.view.R;

/**
 * Set the size, density and list fields before calling setImageUrl, because decodeByte reads them
 * when the bytes are decoded and the callback compares the list fields when the load completes.
 */
public class RemoteImageView extends ImageView {

    private static final String TAG                  = "RemoteImageView";
    /** 默认就是全都是圆角 */
    public final static int     CORNER_TOP_LEFT      = 0x1;
    /**
     * Each corner has its own bit, so corners combine with |. CORNER_ALL has all four bits set and
     * is used to find the corners that stay square.
     */
    public final static int     CORNER_TOP_RIGHT     = 0x1 << 1;
    public final static int     CORNER_BOTTOM_LEFT   = 0x1 << 2;
    public final static int     CORNER_BOTTOM_RIGHT  = 0x1 << 3;
    public final static int     CORNER_ALL           = 0xf;

    /**
     * 边框圆形
     */
    public static final int     FRAME_TYPE_CIRCLE    = -1;
    /**
     * 边框圆角
     */
    public static final int     FRAME_TYPE_ROUND_CORNER = -2;
    private static int          MAX_FAILURES;

    /**
     * Applied with Bitmap.setDensity only to bitmaps from an async download, and only when
     * positive; memory cache hits keep their decoded density.
     */
    int                         density              = 0;
    /**
     * Radius for FRAME_TYPE_ROUND_CORNER. When it is zero or less, drawContent rounds with 3dp
     * instead, but the squares covering unselected corners still use this value.
     */
    int                         cornerRadius         = 0;
    int                         corners              = CORNER_ALL;
    String						flag				 = "";

    /**
     * Selects the draw mode: a positive value clips to a rounded rectangle of that many pixels,
     * FRAME_TYPE_CIRCLE or FRAME_TYPE_ROUND_CORNER paint through the shader, and zero draws
     * plainly. The two frame types are negative so they cannot clash with a clip radius.
     */
    int                         frameRadius          = 0;

    /**
     * Holds compressed image bytes keyed by URL, not bitmaps, so every hit is decoded again with
     * the current size settings.
     */
    private LruImageCache lrucache = LruImageCache.getInstance();
    ImageManager mImageManager;
    /**
     * Null until setDefaultImage receives a non-negative id; while it is null, no placeholder is
     * shown during loading.
     */
    private Integer             mDefaultImage;
    private boolean matchSize ;
    // 圆形图片的设置
    private float   mBorderRadius;
    //绘制圆形图片
    Bitmap mBitmap;
    BitmapShader mBitmapShader;
    Paint mBitmapPaint;
    private int    mBitmapWidth;
    private int    mBitmapHeight;
    private final RectF mBorderRect = new RectF();
    private final RectF mDrawableRect = new RectF();
    /**
     * Stays 0 in this class, so the drawable rectangle in setup covers the whole view.
     */
    private int mBorderWidth = 0;

    private int    mGroupPosition;
    private int    mChildPosition;
    private int mPosition;
    /**
     * Latest requested URL after handleUrl; a finished download whose URL differs from it is
     * discarded.
     */
    public String mUrl;
    public ListView mListView;
    /**
     * Set only once an async result is displayed, and cleared by the display setters. Repeated
     * calls with the same URL outside a list are therefore skipped only after a download, while
     * memory hits are shown again.
     */
    private String mCurrentlyGrabbedUrl;
    /**
     * mWidth and mHeight take precedence over mMaxWidth in decodeByte; zero means unset.
     */
    public int mWidth,mMaxWidth, mHeight;
    private float mDrawableRadius;
    private boolean mFixWidth=false;//resize bitmap, [width, fitHeight], height fit to width without padding ang margin
    private boolean mHasSetHeight=false;
    /**
     * True once any image, placeholder or failure has been set; while it is false and showProgress
     * is on, drawContent spins the indicator.
     */
    boolean haveLoaded=false;
    boolean showProgress=false;
    Bitmap progressBM;
    int progressWidth;
    Rect progressSrcRect;
    boolean roundImg;
    boolean fileCache=true;
    
    /**
     * Number of pixel rows removed from the bottom of each decoded bitmap; applied only when the
     * bitmap is taller than this.
     */
    int cropbottom;
    
	public RemoteImageView(Context context) {
        super(context);
        init(null);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void fixWidth(boolean fixWidth){
    	mFixWidth=fixWidth;
    }
    
    /**
     * Takes the shared ImageManager first, so setImageManager can override it later. Attributes
     * are read by index: 2 for roundImg, 0 for cornerRadius and 1 for flag. Reading roundImg here
     * leaves frameRadius unchanged, unlike setRoundImg.
     */
    private void init(AttributeSet attrs) {
        mImageManager=InnmallAppContext.mImageManager;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RemoteImageView,
                    0, 0);
            roundImg = a.getBoolean(2, false);
            cornerRadius = a.getDimensionPixelSize(0, 0);
			flag = a.getString(1);
            a.recycle();
        }
    }
    
    /**
     * 仅当frameRadius为{@link #FRAME_TYPE_ROUND_CORNER}时有效</br>
     * 默认是全部为圆角
     * */
    public void setCorners(int corners){
    	this.corners = corners;
    }

    public void setImageManager(ImageManager mImageManager){
    	this.mImageManager=mImageManager;
    }
    
    public void setBitmapDensity(int density){
    	this.density = density;
    }
    
    OnBmReturn mOnBmReturn;
    
    public void setmOnBmReturn(OnBmReturn mOnBmReturn){
    	this.mOnBmReturn = mOnBmReturn;
    }
    
    /**
     * Forwards only async download results; memory cache hits in setImageUrl do not reach the
     * listener.
     */
    public void onAsyncBmReturn(Bitmap bm){
    	if(mOnBmReturn!=null)
    		mOnBmReturn.onReturn(bm);
    }
    
    public static interface OnBmReturn{
    	void onReturn(Bitmap bm);
    }

    /**
     * Normalises the URL and ignores empty ones. Outside a list it also skips a repeat of the URL
     * already downloaded. It then resets the load state and either shows a decoded cache hit at
     * once or shows the placeholder and starts an async load tagged with the current list
     * position.
     */
    public void setImageUrl(final String url) {
        final String mUrl1=handleUrl(url);
        if (TextUtils.isEmpty(mUrl1))
            return;
        // Inside a list the view is reused between rows, so the same URL is always reloaded there
        // instead of relying on what is on screen.
        if (null == mListView) {
            if (!TextUtils.isEmpty(mCurrentlyGrabbedUrl) && mCurrentlyGrabbedUrl.equals(mUrl1))
                return;
        }
        mUrl=mUrl1;
        // Cleared before loadDefaultImage, which sets it back to true when a default id exists, so
        // the progress indicator spins only when there is no placeholder.
        haveLoaded=false;
        mCurrentlyGrabbedUrl=null;
        Bitmap b=hitMemory(mUrl1);
        if(b!=null){
			setVisibility(View.VISIBLE);
        	setImageBitmap(b);
		} else {
			loadDefaultImage();
			// The tag records positions at request time; the callback compares them with the
			// positions at completion to detect a reused row.
			if (mListView instanceof ExpandableListView)
				mImageManager.asyncLoadImg(mUrl1, fileCache, new OnDownloadCompleted(mGroupPosition, mChildPosition));
			else
				mImageManager.asyncLoadImg(mUrl1, fileCache, new OnDownloadCompleted(mPosition));
		}
    }
    
	/**
	 * The fileCache flag persists for later calls on this view, not just this one.
	 */
	public void setImageUrl(final String url,boolean fileCache) {
		this.fileCache=fileCache;
		setImageUrl(url);
	}

    
    /**
     * Empty byte arrays count as a miss. Decoding can still return null, which sends setImageUrl
     * down the async path.
     */
    private Bitmap hitMemory(String url){
    	byte[] data=lrucache.get(url);
		if (data != null && data.length > 0) {			
	        return decodeByte(data);
		}
		return null;
    }


        
    /**
     * mListView stays set after this, so later plain setImageUrl calls also go through the
     * position checks.
     */
    public void setImageUrl(String url, int positon, ListView listView) {
        if (TextUtils.isEmpty(url))
        	return;
        this.mPosition = positon;
        this.mListView = listView;
        setImageUrl(url);
    }
    
    public void setImageUrl(String url, int positon, ListView listView, int defaultImage) {
        setDefaultImage(defaultImage);
        setImageUrl(url, positon, listView);
    }
    
    public void setImageUrl(String url, int positon, ListView listView, int defaultImage,int mMaxWidth) {
    	this.mMaxWidth=mMaxWidth;
        setDefaultImage(defaultImage);
        setImageUrl(url, positon, listView);
    }
    
    public void setImageUrl(String url, int positon, ListView listView, int defaultImage,int mWidth,int mHeight) {
    	this.mWidth=mWidth;
    	this.mHeight=mHeight;
    	setDefaultImage(defaultImage);
    	setImageUrl(url, positon, listView);
    }

    public void setImageUrl(String url, int groupPosition, int childPosition, ExpandableListView listView) {
        if (TextUtils.isEmpty(url))
        	return;
        this.mGroupPosition = groupPosition;
        this.mChildPosition = childPosition;
        this.mListView = listView;
        setImageUrl(url);
    }
    
    public void setImageUrl(String url, int width,int height) {
    	// Passing -1 leaves any earlier default image in place, because setDefaultImage ignores
    	// negative ids.
    	setImageUrl(url, width, height,-1);
    }

    public void setImageUrl(String url, int width,int height, int defaultImage) {
    	this.mWidth=width;
    	this.mHeight=height;
        setDefaultImage(defaultImage);
        setImageUrl(url);
    }

    public void setImageUrl(String url, int maxWidth) {
    	this.mMaxWidth=maxWidth;
    	setImageUrl(url);
    }
    
    public void setDefaultImage(Integer imageResId) {
        // Negative ids are ignored, so a stored default is replaced only by another non-negative
        // id.
        if (imageResId > -1)
            this.mDefaultImage = imageResId;
    }

    private void loadDefaultImage() {
        if (null != mDefaultImage)
            setImageResource(mDefaultImage);
    }

    /**
     * Marks the view loaded for any non-negative id. In the circle and round-corner modes it
     * converts the new drawable to a bitmap so setup can rebuild the shader.
     */
    @Override
    public void setImageResource(int resId) {
    	super.setImageResource(resId);
        if(resId>-1){
        	haveLoaded=true;
        	mCurrentlyGrabbedUrl=null;
        }
        if (frameRadius == FRAME_TYPE_CIRCLE || frameRadius == FRAME_TYPE_ROUND_CORNER) {
        	mBitmap = getBitmapFromDrawable(getDrawable());
        	setup();
		}
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
    	// Same bookkeeping as setImageResource, keyed on a non-null drawable.
    	super.setImageDrawable(drawable);
    	if(drawable!=null){
    		haveLoaded=true;
        	mCurrentlyGrabbedUrl=null;
    	}
    	if (frameRadius == FRAME_TYPE_CIRCLE || frameRadius == FRAME_TYPE_ROUND_CORNER) {
	    	mBitmap = getBitmapFromDrawable(drawable);
	    	setup();
    	}
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
    	super.setImageBitmap(bm);
    	if(bm!=null){
    		haveLoaded=true;
        	mCurrentlyGrabbedUrl=null;
    	}
    	
    	if (frameRadius == FRAME_TYPE_CIRCLE || frameRadius == FRAME_TYPE_ROUND_CORNER) {
	    	mBitmap = bm;   	
	    	setup();
    	}
    	
    	// Once the view is laid out, sets its height so the bitmap's aspect ratio fits the current
    	// width; for example, an 800x600 bitmap in a 400px wide view gives 300px. mHasSetHeight
    	// stops every listener after the first applied height, so later bitmaps keep that height.
    	if(mFixWidth){
    		final int bmWidth=bm.getWidth();
        	final int bmHeight=bm.getHeight();
    		getViewTreeObserver().addOnGlobalLayoutListener(
    				new ViewTreeObserver.OnGlobalLayoutListener(){
        			@Override
        			public void onGlobalLayout() {
        				if(mHasSetHeight)
        					return;
        				if(bmWidth<=0||bmHeight<=0)
        					return;
        				// Computed in float so that ratios below one are not truncated to zero
        				// before multiplying.
        				int dstHeight=(int)((bmHeight+0.0f)/bmWidth*getWidth());
        				if(dstHeight<=0)
        					return;
        				ViewGroup.LayoutParams layoutParams = getLayoutParams();
        				if (layoutParams!=null) {
							mHasSetHeight=true;
        					layoutParams.height=dstHeight;
        					setLayoutParams(layoutParams);
						}
        			}
    		});
    	}   	
    }
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Rebuilds the shader for the new bounds; setup returns at once when no framed-mode bitmap
    	// is held.
    	super.onSizeChanged(w, h, oldw, oldh);
    	setup();
	}
    	
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
		// Decodes the indicator on every call and sizes it to 20dp; it is drawn only while
		// haveLoaded is false.
		progressBM = BitmapFactory.decodeResource(getResources(), com.jyinns.hotel.view.R.drawable.indicator);
		progressWidth=ViewUtility.dip2pixel(getContext(), 20.0f);
		progressSrcRect = new Rect(0, 0, ViewUtility.getBitmapWidth(progressBM), ViewUtility.getBitmapHeight(progressBM));
	}
	
	public void setImgMaxWidth(int mMaxWidth){
		this.mMaxWidth=mMaxWidth;
	}
	
    /**
     * Carries the list positions captured when the load started; the pair that does not apply
     * stays 0.
     */
    class OnDownloadCompleted implements ImageManager.Callback {
        private int position;
        private int groupPosition, childPosition;
       

        OnDownloadCompleted(int position) {
            this.position = position;
        }

        OnDownloadCompleted(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

		@Override
		public void onLoad(final String url, final byte[] data) {
			if((!TextUtils.isEmpty(url)) && data!=null){
				lrucache.put(url, data);
			}
			final Bitmap bm=decodeByte(data);
				InnmallAppContext.getInstance().post(new Runnable() {
	                public void run() {
	                    // A failed decode ends the loading state even if the view has since moved
	                    // on to another URL, since this check runs before the URL comparison.
	                    if (null == bm) {
	                        loadImgWrong();
	                        return;
	                    }
	                    if (!TextUtils.equals(mUrl, url))
	                        return;
	                    if (null != mListView) {
	                        if (mListView instanceof ExpandableListView) {
	                            if ((groupPosition != mGroupPosition || childPosition != mChildPosition))
	                                return;
	                        } else {
	                            if (position != mPosition)
	                                return;
	
	                            // Drops results for rows no longer on screen. Visible positions
	                            // count headers, so they are shifted by the header count; with one
	                            // header and visible positions 3 to 8, only mPosition 2 to 7 is
	                            // accepted.
	                            if ((mPosition < mListView.getFirstVisiblePosition()
	                                    - mListView.getHeaderViewsCount())
	                                    || mPosition > (mListView.getLastVisiblePosition()
	                                            - mListView.getHeaderViewsCount()))
	                                return;
	                        }
	                    }
	                    if(density>0)
	                    	bm.setDensity(density);
	                    setImageBitmap(bm);
	                    // Set after setImageBitmap, which clears it, so the repeat check in
	                    // setImageUrl sees this URL.
	                    mCurrentlyGrabbedUrl=url;
	                    setVisibility(View.VISIBLE);
	                    onAsyncBmReturn(bm);
	                    // Fades from 40% to full opacity over 300 ms, only for async results.
	                    Animation show=new AlphaAnimation(0.4f, 1.0f);
	                    show.setDuration(300);
	                    startAnimation(show);
	                }
	            });
		}

    }

    public void setRoundImg(boolean roundImg){
    	// 10 is a pixel clip radius used by draw. Passing false sets frameRadius to 0, which also
    	// turns off any circle or round-corner mode set earlier.
    	this.roundImg = roundImg;
    	if(roundImg)
    		frameRadius = 10;
    	else
    		frameRadius = 0;
    }
    
    public void setCornerRadius(int radius){
    	this.cornerRadius= radius;
    }
    
    public void setFrameRadius(int radius){
    	frameRadius = radius;
    }
    
    public void loadImgWrong() {
        // Stops the spinner without changing the displayed image.
        haveLoaded = true;
    }
    
    public boolean isLoaded(){
    	return haveLoaded;
    }

    @Override
    public void draw(Canvas canvas) {
    	try {
            if (isInEditMode()) {
                super.draw(canvas);
                return;
            }
            if(frameRadius>0){
            	canvas.save();
            	Path path = new Path();
            	int w = this.getWidth();  
	            int h = this.getHeight();  
	            int r = Math.min(w, h);  
	            path.addRoundRect(new RectF(0, 0, w, h),frameRadius, frameRadius, Path.Direction.CW);   
	            // The clip applies to everything drawContent paints, including the progress
	            // indicator.
	            canvas.clipPath(path); 
	            drawContent(canvas);
            	canvas.restore();
            	return;
        	}
            if (frameRadius == FRAME_TYPE_CIRCLE) {
                drawContent(canvas);
                return;
            }
            if (frameRadius == FRAME_TYPE_ROUND_CORNER) {
                drawContent(canvas);
            	return;
            } 
            drawContent(canvas);
        } catch (Exception e) {
            super.draw(canvas);
        }
    }
    
    //正在加载进度条旋转索引
    int rotate=0;
    /**
     * While loading with the spinner enabled, draws the normal view and then the indicator rotated
     * about the center, and schedules the next frame in 50 ms, so it animates until haveLoaded
     * becomes true.
     */
    private void drawContent(Canvas canvas){
    	if(showProgress && !haveLoaded && progressBM != null){
    		super.draw(canvas);
    		canvas.save();
        	
        	int w = this.getWidth();  
            int h = this.getHeight();  

            // 6 degrees every 50 ms is about one turn every 3 seconds; the angle resets to 0 once
            // it passes 360.
            rotate = rotate + 6;  
            if (rotate > 360)  
            {  
                rotate = 0;  
            }
            canvas.rotate(rotate, w / 2, h / 2); 
            
            // Centers the indicator square; for example, a 200px wide view with a 60px indicator
            // starts it at x = 70.
            int x=(w-progressWidth)/2;
            int y=(h-progressWidth)/2;
            Rect dstRect=new Rect(x, y, x+progressWidth, y+progressWidth);
            canvas.drawBitmap(progressBM, progressSrcRect, dstRect, null);
            canvas.restore();
            postInvalidateDelayed(50);
    	}else {
            // Circle mode paints only the shader, limited to the largest circle that fits the
            // view. Until setup has built a paint nothing is drawn, and setup is tried again.
            if (frameRadius == FRAME_TYPE_CIRCLE) {
                int w = this.getWidth();
                int h = this.getHeight();
                if (null != mBitmapPaint)
                    canvas.drawCircle(w / 2, h / 2, this.mDrawableRadius, mBitmapPaint);
                else
                    setup();
                return;
            }
            if (frameRadius == FRAME_TYPE_ROUND_CORNER) {
                int w = this.getWidth();
                int h = this.getHeight();
                RectF mBorderFrame = null;
                float radius = this.cornerRadius;
                if(radius<=0)
                	radius = ViewUtility.dip2pixel(getContext(), 3.0f);
                if (null != mBitmapPaint) {
                	mBorderFrame = new RectF(0, 0, w, h);      
                    canvas.drawRoundRect(mBorderFrame, radius, radius, mBitmapPaint);
                    
                    // XOR with CORNER_ALL yields the corners that should stay square, and those
                    // are painted over with plain squares of the shader. For example, corners =
                    // CORNER_TOP_LEFT|CORNER_TOP_RIGHT (0x3) gives f = 0xc, which squares both
                    // bottom corners.
                    int f = corners^CORNER_ALL;
                    if((f&CORNER_TOP_LEFT)!=0)
                    	canvas.drawRect(0, 0, this.cornerRadius, this.cornerRadius, mBitmapPaint);
                    if((f&CORNER_TOP_RIGHT)!=0)
                    	canvas.drawRect(mBorderFrame.right-this.cornerRadius, 0, 
                    			mBorderFrame.right, this.cornerRadius, mBitmapPaint);
                    if((f&CORNER_BOTTOM_LEFT)!=0)
                    	canvas.drawRect(0, mBorderFrame.bottom-this.cornerRadius, 
                    			this.cornerRadius, mBorderFrame.bottom, mBitmapPaint);
                    if((f&CORNER_BOTTOM_RIGHT)!=0)
                    	canvas.drawRect(mBorderFrame.right-this.cornerRadius, 
                    			mBorderFrame.bottom-this.cornerRadius, 
                    			mBorderFrame.right, mBorderFrame.bottom, mBitmapPaint);
                    
                }
                else
                    setup();
            }else
        	super.draw(canvas);
		}
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }

    
    /**
     * Picks one decode strategy: a fixed mWidth by mHeight when mWidth is set, otherwise a maximum
     * width, otherwise plain decoding.
     */
    private Bitmap decodeByte(byte[] data){
    	Bitmap bm=null;
    	if(mWidth>0)
    		bm=ImageUtil.decodeByte(data, mWidth, mHeight);
    	else if(mMaxWidth>0){
    		bm=ImageUtil.decodeByte(data, mMaxWidth);
    	}else{
    		bm=ImageUtil.decodeByte(data);
    	}
    	// Keeps rows from the top; a 400px tall bitmap with cropbottom 40 keeps 360 rows. Bitmaps
    	// no taller than cropbottom are left whole.
    	if(bm!=null && (cropbottom>0) && bm.getHeight()>cropbottom){
    		bm=Util.createCroppedBitmap(bm, 0,0, bm.getWidth(), bm.getHeight()-cropbottom);
    	}
    	return bm;
    }
    
    public void setCropBottom(int cropbottom){
    	this.cropbottom = cropbottom;
    }

    /**
     * A BitmapDrawable returns its own bitmap; other drawables are rendered into a new ARGB_8888
     * bitmap at their intrinsic size. A ColorDrawable gets a 2x2 bitmap, which the CLAMP shader
     * stretches over the view. Running out of memory yields null, and setup then does nothing.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            } else
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);			
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }


    /**
     * Needs mBitmap, so it only has effect in the framed modes. It wraps the bitmap in a clamped
     * shader paint, sets the drawable rectangle to the view bounds less mBorderWidth with a radius
     * of half the shorter side, fits the shader and requests a redraw. Before layout the view size
     * is 0, so onSizeChanged calls it again.
     */
    private void setup() {
        if (null == mBitmap) {
            return;
        }

        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setShader(mBitmapShader);

        mBorderRect.set(0, 0, getWidth(), getHeight());
        mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2.0f, (mBorderRect.width() - mBorderWidth) / 2.0f);

        mDrawableRect.set(mBorderWidth, mBorderWidth, mBorderRect.width() - mBorderWidth, mBorderRect.height() - mBorderWidth);

        mDrawableRadius = Math.min(mDrawableRect.height() / 2.0f, mDrawableRect.width() / 2.0f);
        updateShaderMatrix();
        invalidate();
    }

    /**
     * Center-crop: compares aspect ratios by cross-multiplying, scales so the bitmap covers the
     * rectangle and centres the overflow. For a 400x200 bitmap in a 100x100 view, 400*100 >
     * 100*200, so scale = 0.5, the scaled width is 200 and dx = -50, trimming 50px from each side;
     * the shift is rounded to whole pixels.
     */
    private void updateShaderMatrix() {
        Matrix mShaderMatrix = new Matrix();
        float scale;
        float dx = 0;
        float dy = 0;

        if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width() * mBitmapHeight) {
            scale = mDrawableRect.height() / (float) mBitmapHeight;
            dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
        } else {
            scale = mDrawableRect.width() / (float) mBitmapWidth;
            dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
        }

        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate((int) (dx + 0.5f) + mBorderWidth, (int) (dy + 0.5f) + mBorderWidth);
        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }

    /**
     * mBitmap is held only in the framed modes; otherwise the current drawable is converted, which
     * may allocate a new bitmap.
     */
    public Bitmap getBitmap() {
        if (null != mBitmap)
            return mBitmap;
        return getBitmapFromDrawable(getDrawable());
    }

    /**
     * 统一处理图片链接，目前原样返回
     * @param originUrl
     * @return
     */
    public String handleUrl(String originUrl){
    	String url=originUrl;
    	// 默认不处理
    	Context ctx = getContext();
    	if(ctx instanceof Activity){
    		Activity ac = (Activity)ctx;
    		DisplayMetrics dm = new DisplayMetrics();
    		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	}
    	return url;
    }
    
}
