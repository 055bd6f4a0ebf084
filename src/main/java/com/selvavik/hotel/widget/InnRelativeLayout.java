/*
 * A RelativeLayout that can derive one dimension from the other through a ratio, and that paints
 * an optional angle decoration and an optional top shadow over its children. The ratio comes from
 * the layout XML in init or from setRadio and is applied only in onMeasure; both overlays are
 * drawn in dispatchDraw after the children.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.anglewidget.AngleOption;
import com.selvavik.hotel.widget.anglewidget.InnAngleWidget;

public class InnRelativeLayout extends RelativeLayout implements InnAngleWidget{


	public InnRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
		
	}

	public InnRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public InnRelativeLayout(Context context) {
		super(context);
		init(context, null);
	}
	
	/**
	 * Reads index 0 of the InnRelativeLayout styleable as a float with default 0, so without that
	 * attribute the ratio stays 0 and onMeasure leaves the specs alone; the TypedArray is recycled
	 * once read.
	 */
	private void init(Context context, AttributeSet attrs){
		if(attrs != null){
			TypedArray a=
					 getContext().obtainStyledAttributes(
			            attrs,
			            R.styleable.InnRelativeLayout,
			            0, 0);
			radio = a.getFloat(0,0);
			a.recycle();
		}
	}
	//------------------------------Angle----------------------                                                                                                    
	AngleOption mAngleOption;                                                                                                                                            
	@Override                                                                                                                                                      
	protected void dispatchDraw(Canvas canvas) {                                                                                                                   
		super.dispatchDraw(canvas);                                                                                                                                
		if(mAngleOption != null)                                                                                                                                         
			mAngleOption.drawAngle(this, canvas);
		
		// The shadow is painted after the angle, so it covers the angle where the two overlap.
		if(drawShadow){
			// The drawable is loaded once, and its bounds are fixed from the width at this first
			// shadowed draw, spanning the full width at the drawable's intrinsic height.
			if(topShadow == null){
				topShadow = getResources().getDrawable(com.jyinns.hotel.view.R.drawable.shadow_horizon_top);
				topShadow.setBounds(0,0, getWidth(), topShadow.getIntrinsicHeight());
			}
			topShadow.draw(canvas);
		}
	}                             
	
	@Override
	public void setAngleInfo(AngleOption angle) {
		mAngleOption = angle;
		postInvalidate();                                                                                                     
	}
	
	/**
	 * Height divided by width; 0 or below turns ratio sizing off.
	 */
	float radio;
	/**
	 * requestLayout is needed because the ratio changes the measured size, not just the drawing.
	 */
	public void setRadio(float radio){
		this.radio = radio;
		requestLayout();
	}
	
	
	boolean drawShadow;
	Drawable topShadow;
	/**
	 * Only stores the flag; nothing is invalidated here, so the shadow appears or disappears on
	 * the next draw.
	 */
	public void setDrawTopShadow(boolean draw){
		drawShadow = draw;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if(radio > 0){
			final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			
			// Only one exact dimension drives the other: an exact width of 400 with ratio 0.5
			// forces an exact height of 200, and an exact height of 300 with ratio 0.75 forces
			// width 400. If both or neither are exact, the specs pass through unchanged.
			if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
				final int width = MeasureSpec.getSize(widthMeasureSpec);
				
				final int h = (int) (width * radio);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
			}else if(heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
				final int height = MeasureSpec.getSize(heightMeasureSpec);
				final int width = (int) (height / radio);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
}
