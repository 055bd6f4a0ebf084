/*
 * Draws page artwork under a companion MViewPager. The current page's bitmap slowly pans sideways,
 * and while the pager is dragged the neighbouring page's bitmap is drawn beneath it as the current
 * one fades. Each draw redraws both images and schedules another frame 60 ms later, moving each
 * pan 2 px per frame. Decoded bitmaps are kept in a map keyed by page, and AsyncLoadTask decodes
 * the neighbours of the selected page through TaskManager. setBackPage must be called before pager
 * or touch callbacks arrive, because they read backPage.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;

import java.util.LinkedHashMap;

public class AutoScrollImageView extends View implements InnScrollView.OnScrollChangedListener, MViewPager.OnPageChangeListener, View.OnTouchListener{
	/**
	 * Drawable resource ids indexed by page number; every page index used is first checked against
	 * its length.
	 */
	static final int imgs[] = null;
	int currentPage = 0;//当前页面
	int comingPage = -1;//可能到达的页面
	Bitmap comingImg;//可能画的图片
	Bitmap currentImg;//当前的图片
	/**
	 * RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving the memory of each cached
	 * bitmap.
	 */
	BitmapFactory.Options bitmapOptions;
	
	AsyncLoadTask asyncLoadTask; 
	
	Rect comingImgRect;//可能位置的图片矩形
	Rect curImgRect;//当前图片的矩形
	Rect dstRect;//目标的矩形
	
	MViewPager backPage;//附随页面
	ImgAnimateInfo curImgAi = new ImgAnimateInfo();//当前图片信息
	ImgAnimateInfo comingImgAi = new ImgAnimateInfo();//可能图片的信息
	Paint curImgPaint = new Paint();//当前图片的画笔
	Paint comingImgPaint = new Paint();//可能图片的画笔
	int animItem = -1;//如果是-1表示不动画，如果动画表示在动的那个页面
	
	/**
	 * An initial capacity of 3 does not limit the size; only the trim in AsyncLoadTask removes
	 * entries.
	 */
	LinkedHashMap<Integer, Bitmap> cache = new LinkedHashMap<Integer, Bitmap>(3);
	public AutoScrollImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	

	public AutoScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoScrollImageView(Context context) {
		super(context);
		init();
	}
	public void setBackPage(MViewPager back) {
		backPage = back;
	}
	private void init() {
		comingImgPaint = new Paint();
		curImgPaint = new Paint();
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	private void setupCurImg() {
		currentImg = cropImg(currentPage, curImgAi);
	}

	/**
	 * A page outside the image range gives a null coming image, which drawComingImg skips.
	 */
	private void setupComintImg() {
		if(comingPage >= 0 && comingPage < imgs.length)
			comingImg = cropImg(comingPage, comingImgAi);
		else
			comingImg = null;
	}

	/**
	 * Returns the page's bitmap, decoding and caching it on a miss, and sets the pan: the visible
	 * slice is the view's aspect ratio times the bitmap height, capped at the bitmap width, and
	 * the leftover width becomes scrollRange, starting centred. For example, a 1080x540 view and a
	 * 3000x1000 bitmap give a 2000-pixel slice, scrollRange 1000 and paddingLeft 500.
	 */
	private Bitmap cropImg(int imgPage, ImgAnimateInfo aInfo) {
		System.currentTimeMillis();
		Bitmap bmp = cache.get(imgPage);
		if(bmp == null) {
			bmp = BitmapFactory.decodeResource(getResources(), imgs[imgPage], bitmapOptions);
			cache.put(imgPage, bmp);
		}
		float wh_rate = getWidth() / (float)getHeight();
		int width  = (int)(wh_rate * bmp.getHeight());
		width = Math.min(width, bmp.getWidth());
		aInfo.scrollRange = bmp.getWidth() - width;
		aInfo.paddingLeft = aInfo.scrollRange / 2;
		return bmp;
	}

	@Override
	public void draw(Canvas canvas) {
		// The coming image is drawn first so the current image, faded through its paint's alpha,
		// lies on top and reveals it.
		drawComingImg(canvas);
		drawCurrentImg(canvas);
		// Schedules a redraw every 60 ms, so the pan keeps moving even when no page changes.
		postInvalidateDelayed(60);
	}

	private void drawCurrentImg(Canvas canvas) {
		if(currentImg == null)
			return;
		// The source slice runs from paddingLeft to width minus (scrollRange minus paddingLeft),
		// so its width stays width minus scrollRange; with padding 500, range 1000 and width 3000
		// it covers 500 to 2500, scaled into dstRect.
		if(curImgRect == null)
			curImgRect = new Rect( curImgAi.paddingLeft, 0, currentImg.getWidth() - (curImgAi.scrollRange - curImgAi.paddingLeft), currentImg.getHeight() );
		else
			curImgRect.set( curImgAi.paddingLeft, 0, currentImg.getWidth() - (curImgAi.scrollRange - curImgAi.paddingLeft), currentImg.getHeight() );
		canvas.drawBitmap(currentImg, curImgRect, dstRect, curImgPaint);
		// The pan advances only after the frame is drawn, so each frame moves it one step.
		curImgAi.scroll();
	}

	private void drawComingImg(Canvas canvas) {
		if(comingImg == null)
			return;
		if(comingImgRect == null)
			comingImgRect = new Rect( comingImgAi.paddingLeft, 0, comingImg.getWidth() - (comingImgAi.scrollRange - comingImgAi.paddingLeft), comingImg.getHeight() );
		else
			comingImgRect.set( comingImgAi.paddingLeft, 0, comingImg.getWidth() - (comingImgAi.scrollRange - comingImgAi.paddingLeft) ,comingImg.getHeight() );
		canvas.drawBitmap(comingImg, comingImgRect, dstRect, comingImgPaint);
		comingImgAi.scroll();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cropping needs the view's size for its aspect ratio, so the current image is set up here
		// rather than in init, and the neighbours of page 0 are preloaded on each layout pass.
		dstRect = new Rect( 0, 0, getWidth(), getHeight() );
		setupCurImg();
		TaskManager.getInstance().executeTask(new AsyncLoadTask(getContext(), 0));
	}

	@Override
	public void onPageScrolled(int arg0, float off, int arg2) {
		int curItem = backPage.getCurrentItem();
		//正在动
		if(animItem == curItem && off != 0) {
			//向左动
			if(arg0 < curItem) {
				// The coming image is re-cropped only when the target page changes, not on every
				// scroll callback.
				if(comingImg == null || comingPage != currentPage - 1) {
					comingPage = currentPage - 1;
					setupComintImg();
				}
				curImgPaint.setAlpha((int)(255 * off));
			} else if(arg0 == curItem) { 
				//向右动
				if(comingImg == null || comingPage != currentPage + 1) {
					comingPage = currentPage + 1;
					setupComintImg();
				}
				curImgPaint.setAlpha((int)(255 * (1 - off)));
			}
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		// setupCurImg writes the new page's pan into the old current info, and the swap then makes
		// that object the coming info, while the coming page's info, already panning, carries on
		// as the current one.
		if(currentPage != arg0) {
			animItem = -1;
			currentPage = arg0;
			setupCurImg();
			ImgAnimateInfo temp = curImgAi;
			curImgAi = comingImgAi;
			comingImgAi = temp;
		}
		// Whether or not the page changed, the fade and the coming image are reset, and the
		// neighbours of the selected page are preloaded.
		animItem = -1;
		curImgPaint.setAlpha(255);
		comingPage = -1;
		comingImg = null;
		TaskManager.getInstance().executeTask(new AsyncLoadTask(getContext(), arg0));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// These are ViewPager's scroll states: 1 dragging and 2 settling mark the current item as
		// animating, and 0 idle stops it.
		switch (state) {
		case 1:
		case 2:
			animItem = backPage.getCurrentItem();
			break;
		case 0:
			animItem = -1;
			break;
		}
	}

	class AsyncLoadTask extends InnmallTask {
		int asyncLoadingPage = 0;
		public AsyncLoadTask(Context context, int page) {
			super(context, false);
			asyncLoadingPage = page;
		}

		@Override
		protected Object onTaskLoading() throws Exception {
			int page = asyncLoadingPage;
			// With more than 3 entries, only the pages exactly two away are dropped: selecting
			// page 5 removes 3 and 7 and leaves any others.
			if(cache.size() > 3) {
				cache.remove(page - 2);
				cache.remove(page + 2);
			}
			// Each neighbour is decoded only if it is inside the image range and not yet cached.
			if((page + 1) >= 0 && (page + 1) < imgs.length && !cache.containsKey(page + 1)) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), imgs[page + 1], bitmapOptions);
				cache.put(page + 1, bmp);
			}
			if((page - 1) >= 0 && (page - 1) < imgs.length && !cache.containsKey(page - 1)) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), imgs[page - 1], bitmapOptions);
				cache.put(page - 1, bmp);
			}
			return null;
		}

	}
	class ImgAnimateInfo {
		public int paddingLeft = 0;
		public int direction = 0;//0向右滚，1向左滚
		/**
		 * This default holds only until cropImg sets the real range.
		 */
		public int scrollRange = 20;

		/**
		 * Pans back and forth 2 px per call between 0 and scrollRange, clamping and reversing at
		 * each end: with range 5, paddingLeft goes 2, 4, 5, 3, 1, 0. A range of 0 keeps it at 0.
		 */
		public void scroll() {
			if(direction == 0) {
				paddingLeft += 2;
				if(paddingLeft >= scrollRange) {
					paddingLeft = scrollRange;
					direction = 1 - direction;
				}
			} else {
				paddingLeft -= 2;
				if(paddingLeft <= 0) {
					paddingLeft = 0;
					direction = 1 - direction;
				}
			}
		}
	}


	@Override
	public void onMyScrollChanged(int sl, int st, int oldl, int oldt) {

	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			animItem = backPage.getCurrentItem();
			break;
		case MotionEvent.ACTION_MOVE:
			animItem = backPage.getCurrentItem();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}


}
