/*
 * Shows one background picture and, when the picture is wider than the view's aspect ratio allows,
 * pans a view-shaped window back and forth across it. onLayout sets the destination rectangle and
 * picks the picture once, and cropImg works out how far the window can slide. Each draw shows the
 * current window, moves the pan by 2 pixels and asks for a redraw after 50 ms. A listener can
 * follow every step through the same bitmap and rectangles.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jyinns.hotel.view.R;

public class MainAutoScrollImageView extends View {
    static final int[] imgs = new int[]{
            R.drawable.scene_bg,
            R.drawable.scene_bg,
            R.drawable.scene_bg};
    ImgAnimateInfo curImgAi = new ImgAnimateInfo();
    Bitmap currentImg;
    Rect dstRect;
    Rect curImgRect;
    Paint curImgPaint = new Paint();
    OnBgChange mOnBgChange;

    /**
     * A negative value makes setupCurImg pick a random picture; otherwise the value is used as an
     * index into imgs.
     */
    private int showPosition  = -1;

    public MainAutoScrollImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MainAutoScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainAutoScrollImageView(Context context) {
        super(context);
        init();
    }

    private void init(){
        curImgPaint = new Paint();
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    public void setmOnBgChange(OnBgChange mListener) {
        this.mOnBgChange = mListener;
    }

    private void setupCurImg(){
        // The picture is chosen only once, so later layout passes keep it even if showPosition
        // changes.
        if(currentImg != null){
            return ;
        }

        int position = showPosition;
        if(position<0){
            position = (int)(Math.random()*imgs.length);
            // Math.random() is below 1, so the product stays under imgs.length; the min only
            // enforces that bound.
            position = Math.min(position,imgs.length-1);
        }
        currentImg = cropImg(position,curImgAi);
    }

    private Bitmap cropImg(int _pos,ImgAnimateInfo ai){
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), imgs[_pos]);
        float viewRh = getWidth()/ (float)getHeight();
        // Example: a 400x200 view gives a ratio of 2, so a 1000x300 picture gets a window 600 wide
        // and can slide 400 pixels. A picture no wider than its window gets a range of 0 and does
        // not move.
        int cropWidth = Math.min((int)(bmp.getHeight()*viewRh),bmp.getWidth());
        ai.scrollRange = bmp.getWidth() - cropWidth; // 可滚动的偏移范围
        ai.paddingLeft = 0;
        return bmp;
    }

    @Override
    public void draw(Canvas canvas) {
        drawCurrentImg(canvas);
        if(curImgAi.scrollRange>0){
            // 滚动
            postInvalidateDelayed(50);
        }
    }

    private void drawCurrentImg(Canvas canvas){
        if(currentImg==null)
            return;
        if(curImgRect==null){
            // The source window runs from paddingLeft to paddingLeft plus the window width,
            // because the width minus (scrollRange minus paddingLeft) equals cropWidth plus
            // paddingLeft.
            curImgRect = new Rect(curImgAi.paddingLeft,0,currentImg.getWidth()-(curImgAi.scrollRange-curImgAi.paddingLeft),currentImg.getHeight());
        }else {
            curImgRect.set(curImgAi.paddingLeft,0,currentImg.getWidth()-(curImgAi.scrollRange-curImgAi.paddingLeft),currentImg.getHeight());
        }
        canvas.drawBitmap(currentImg,curImgRect,dstRect,curImgPaint);

        if(curImgAi.scrollRange>0){
            curImgAi.scroll();
            if (mOnBgChange != null) {
                // The listener receives the same Rect objects that the next frame overwrites.
                mOnBgChange.onBgChange(currentImg, curImgRect, dstRect);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        dstRect = new Rect(0,0,getWidth(),getHeight());
        setupCurImg();
    }

    class ImgAnimateInfo {
        public int paddingLeft = 0;  //已被屏蔽偏移
        /**
         * 0 moves the window right and 1 moves it left; scroll flips the direction at each end.
         */
        public int direction = 0;   //偏移方向

        /**
         * 图片偏移总范围
         */
        public int scrollRange = 20;

        public void scroll(){
            if(direction==0){
                paddingLeft += 2;
                if(paddingLeft>=scrollRange){
                    paddingLeft = scrollRange;
                    direction = 1-direction;
                }
            }else{
                paddingLeft -= 2;
                if(paddingLeft<=0){
                    paddingLeft = 0;
                    direction = 1-direction;
                }
            }
        }
    }

    public interface OnBgChange {
        void onBgChange(Bitmap bm, Rect srcRect, Rect dstRect);
    }
}
