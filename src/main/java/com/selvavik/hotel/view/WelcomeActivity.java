/*
 * Runs a full-screen welcome pager with one page per image in iconRes, plus a page indicator sized
 * to the same count. A page-change listener stores the current page in pageIndex, and onTouch
 * reads it so that a left swipe on the last page leaves. Leaving happens three ways: the login
 * text, the button on the last page, or that swipe. Each way saves Constants.CLIENT_VERSION under
 * "lastversion", launches MainActivity and finishes. start and onDestroy both remove any pending
 * startRun from the handler.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.MViewPager;
import com.selvavik.hotel.widget.NavigateView;

public class WelcomeActivity extends InnActivity implements View.OnClickListener, View.OnTouchListener{

    /**
     * One drawable per welcome page; its length sets both the pager count and the indicator's dot
     * count, and its last index marks the final page.
     */
    static final int[] iconRes = new int[]{
    		              R.drawable.welcome_bg1,
    		              R.drawable.welcome_bg2,
    		              R.drawable.welcome_bg3
    		              };
    
    static final String[] title = new String[]{
    	                       "品牌,值得信赖###我们只提供有品质保障的连锁酒店", 
    	                       "官网特权,应有尽有###享受会员专属的价格、特惠和特殊房型", 
    	                       "给你最合适的酒店###通过个性化算法,我们知道你需要什么",
    	                       "只需一个APP###国内唯一主流酒店全品牌合作商" 
    	                       };
    @ViewInject(id = R.id.navigate_view)
    NavigateView navigate_view; 
    
    @ViewInject(id = R.id.textpage)
    MViewPager textpage; 
    
    @ViewInject(id = R.id.login_tv)
    TextView login_tv;
    /**
     * Stays -1 until onPageSelected first reports a page, so onTouch ignores touches until then.
     */
    int pageIndex = -1;
    
    
    /**
     * Touch x positions, in pixels, used by onTouch to measure a horizontal drag on the last page.
     */
    float newX = 0;
    float oldX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView below, because the window refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
		
		// login_tv, textpage and navigate_view are used right after this call, so they must be
		// bound by the time it returns.
		setContentView(R.layout.welcome_activity);
	
		login_tv.setOnClickListener(this);
		
		FocusChangedUtils.setViewFocusChanged(login_tv);
		
		textpage.setAdapter(new WelcomeAdapter());
		textpage.setOnPageChangeListener(new MViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageIndex = position;
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
		});
		
		// Starts the indicator with as many dots as pages and the first one selected.
		navigate_view.navigate(iconRes.length, 0);
		
		// This listener only watches the gesture; onTouch returns false, so the pager still
		// scrolls.
		textpage.setOnTouchListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.login_tv){
			start();
		}
	}
	
	/**
	 * Removing startRun first stops a pending post from launching MainActivity a second time after
	 * this exit.
	 */
	private void start(){
		handler.removeCallbacks(startRun);
		Preferences.saveString(getSelfContext(), "lastversion", Constants.CLIENT_VERSION);
    	MainActivity.launch(getSelfContext());
		finish();
	}
	
	/**
	 * Builds each page as a full-size RelativeLayout holding a center-cropped image; the last page
	 * also gets an exit button.
	 */
	private class WelcomeAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return iconRes.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same layout that instantiateItem added and returned, which
			// isViewFromObject matches by identity.
			container.removeView((View)object);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			RelativeLayout rl = new RelativeLayout(getSelfContext());
			rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			ImageView iv = new ImageView(getActivity());
			iv.setImageResource(iconRes[position]);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			rl.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			// With three images only position 2 gets the button.
			if(position == iconRes.length - 1){
				ImageView btn = new ImageView(getActivity());
				btn.setImageResource(R.drawable.welcome_bt);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Does the same save, launch and finish as start, but without removing
						// startRun.
						Preferences.saveString(getSelfContext(), "lastversion", Constants.CLIENT_VERSION);
				    	MainActivity.launch(getSelfContext());
						finish();
					}
				});
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Keeps the button 40 dip above the bottom edge, converted to pixels for the
				// current screen.
				params.setMargins(0, 0, 0, ViewUtility.dip2pixel(getActivity(), 40));
				rl.addView(btn, params);
			}
			
			container.addView(rl);
			return rl;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
	}
	
	@Override
	protected String getPageName() {
		return null;
	}
	
	Runnable startRun = new Runnable() {
		@Override
		public void run() {
			start();
		}
	};
	
	Handler handler = new Handler();
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending startRun so start cannot run on an activity that is already destroyed.
		handler.removeCallbacks(startRun);
	}
	
	public static void launch(Context context){
		context.startActivity(new Intent(context, WelcomeActivity.class));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Swipe tracking only applies on the final page; elsewhere the pager handles the swipe as
		// a normal page turn.
		if(pageIndex == iconRes.length -1){
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				oldX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				newX = event.getX();
				// A leftward drag of more than 100 px exits; for example, a press at x=500 then a
				// move to 380 gives -120. A rightward drag or a shorter one does nothing.
				if(newX - oldX <-100){
					// Zeroing oldX means later MOVE events in the same gesture give getX() - 0,
					// which is not negative, so the launch cannot repeat.
					newX= oldX = 0;
					
					Preferences.saveString(getSelfContext(), "lastversion", Constants.CLIENT_VERSION);
			    	MainActivity.launch(getSelfContext());
					finish();
				}
				break;
			}
		}
		// Returning false lets the pager still receive every event.
		return false;
	}
}
