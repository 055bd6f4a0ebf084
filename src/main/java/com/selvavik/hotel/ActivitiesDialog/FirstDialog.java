/*
 * A transparent activity that shows the activity promotions as a swipeable image carousel. The
 * static show method fetches the list, and loadPics downloads every item image into a static map
 * before the activity is started. onCreate reads that map to build the pager, then slides the
 * content in. A back tap, the close icon, an image tap, or a finished login run a slide-out
 * animation or finish directly. mFinish clears the shared map, so each show call downloads the
 * images again.
 */
package com.selvavik.hotel.ActivitiesDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.model.CheckVersionBean;
import com.selvavik.hotel.task.AuthPhoneTask;
import com.selvavik.hotel.task.DownloadApkService;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.image.ImageUtil;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnActivity;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.widget.MViewPager;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.SimpleAnimationListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;

public  class FirstDialog extends InnActivity implements
		View.OnClickListener {

	/**
	 * The default mode when the intent has no "mode" extra, and the only mode that builds the
	 * carousel or starts a fetch.
	 */
	public static final int MODE_MULTIVIEW = 1;
	public static final int VIEWPAGER_TAG = 1;

	private static final int ACTIVITY_RESULT_REGISTER = 1001;
	
	@ViewInject(id = R.id.ivbt_closed)
	ImageView ivbt_closed;
	
	@ViewInject(id = R.id.backpage)
	View backpage;

	public static final String SHOW_TIME_DATE = "DIALOG_SHOW_TIME_DATE";
	public static final String SHOW_TIMES = "DIALOG_SHOW_TIMES";

	
	public static final String POPUP_COUNT = "POPUP_COUNT";			//需要弹出几次多图弹窗

	int mode;

	@ViewInject(id = R.id.content_view)
	View content_view;

	/**
	 * Shared between the static loader and the instance. loadPics sets it before the activity
	 * starts, and mFinish sets it back to null.
	 */
	private static HashMap<String, byte[]> mPicsMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.transparentactivity);
		Intent intent = getIntent();
		// When the extra is missing, the mode defaults to MODE_MULTIVIEW.
		mode = intent.getIntExtra("mode", MODE_MULTIVIEW);
		if (mode == MODE_MULTIVIEW) {
			setContentView(R.layout.multi_first_popup);
			InjectHelper.inject(this, this, 0);
			ivbt_closed.setOnClickListener(this);
			content_view.setOnClickListener(this);
			
			GetActivityListResult listResult = (GetActivityListResult) getIntent().getSerializableExtra("activitylist");
			// This returns from onCreate early, for example when the map was already cleared, so
			// the slide-in and the EventBus registration below are skipped too.
			if(listResult==null ||mPicsMap ==null) 
				return;
			
			MViewPager mViewPager = (MViewPager) findViewById(R.id.mViewPager);
		
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The pager height comes from the bitmap-width dimension, not the height dimension.
			lp.height = (int) getResources().getDimension(R.dimen.firstdialog_viewpager_bitmap_width);
			mViewPager.setLayoutParams(lp);

			DisplayMetrics dm  = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// A negative margin makes neighbouring pages overlap so their edges peek in. With a
			// 1080 px screen and a 600 px image: -(480)*3/4 = -360 px.
			mViewPager.setPageMargin(-(dm.widthPixels - (int) getResources().getDimension(R.dimen.firstdialog_viewpager_bitmap_width)) * 3 / 4);
			mViewPager.setAdapter(new multiAdapter(listResult,mPicsMap));
			// Keeps up to five pages on each side alive, so the decoded bitmaps are not rebuilt
			// while swiping.
			mViewPager.setOffscreenPageLimit(5);
			backpage.setOnClickListener(this);
		}
		
		// The runnable reads content_view.getHeight(), which is only nonzero once layout has run;
		// the 300 ms delay allows for that.
		InnmallAppContext.getInstance().postDelay(new Runnable() {
			
			@Override
			public void run() {
				// Starts one full content height above its final place, so the content slides down
				// into view over 300 ms.
				Animation anim_up = new TranslateAnimation(0, 0, -content_view.getHeight(), 0);
				anim_up.setDuration(300);
				anim_up.setAnimationListener(new  Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The close icon appears only after the slide-in ends.
						ivbt_closed.setVisibility(View.VISIBLE);
					}
				});
				content_view.startAnimation(anim_up);
				content_view.setVisibility(View.VISIBLE);
			}
		}, 300);
		// This registration lets onEventMainThread receive RegisterLoginFinishEvent.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Starts the activity only after the image for every list item with an image has loaded. Items sharing an id
	 * count once toward that total.
	 */
	private static void loadPics(final Context context,final Intent intent,final GetActivityListResult listResult){
		// Each call gets its own map. The callbacks write into it, and it is published to mPicsMap
		// only once it is complete.
		final HashMap<String, byte[]> picsMap = new HashMap<String, byte[]>();
		if(listResult==null) return;
		if(Util.getListSize(listResult.item) > 0){
			final HashSet<String> idsWithImg = new HashSet<String>();
			for(int j = 0; j < listResult.item.size(); j++){
				final GetActivityListResult.ActivityListShow it = listResult.item.get(j);
				if(!TextUtils.isEmpty(it.intro_img)) idsWithImg.add(it.id);
			}
			// Distinct ids with an image. Items A, B, A, all with images, give expected = 2.
			final int expected = idsWithImg.size();
			for(int i = 0; i < listResult.item.size(); i++){
				final GetActivityListResult.ActivityListShow show = listResult.item.get(i);
				
				if(!TextUtils.isEmpty(show.intro_img)){
					final String ids = show.id;
					InnmallAppContext.mImageManager.asyncLoadImg(show.intro_img, new ImageManager.Callback() {
						
						@Override
						public void onLoad(String loadUrl, byte[] data) {
							// isNew stops a second load for the same id from starting the activity
							// twice. Loads in order A, B, A: A gives size 1, B gives size 2 and
							// starts the activity, and the second A is not new, so nothing
							// happens. If any image never loads, the activity is never started.
							boolean isNew = !picsMap.containsKey(ids);
							picsMap.put(ids,data);
							if(isNew && expected==picsMap.size()){
								mPicsMap = picsMap;
								context.startActivity(intent);
							}
						}
					});
				}
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		// content_view is also routed here, but it has no case, so taps on it do nothing.
		switch (v.getId()) {
		case R.id.backpage:
			mdismiss(false);
			break;
		case R.id.ivbt_closed:
			mdismiss(true);
			break;
		}
	}
	
	@Override
	protected void mFinish() {
		// Clearing the map means a recreated activity finds it null and returns early in onCreate.
		super.mFinish();
		ActivityAnimate.finishActivity_dismiss(this);
		mPicsMap = null ;
	}

	/**
	 * 退出动画
	 */
	private void mdismiss(final boolean goweb) {
		// Slides the content down by the backdrop's height. The activity finishes only when the
		// animation ends.
		Animation anim_down = new TranslateAnimation(0, 0, 0, backpage.getHeight());
		anim_down.setDuration(300);
		anim_down.setAnimationListener(new SimpleAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				content_view.setVisibility(View.GONE);
				ivbt_closed.setVisibility(View.GONE);
				mFinish();
			}
		});
		content_view.startAnimation(anim_down);
	}

	/**
	 * Only MODE_MULTIVIEW starts a fetch. The activity is launched later, from loadPics, once all
	 * the images have loaded.
	 */
	public static void show(final Context context, int showMode) {
		final Intent intent = new Intent(context, FirstDialog.class);
		intent.putExtra("mode", showMode);
		// Turns off the system transition, so the view animations in onCreate and mdismiss are the
		// only visible motion.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (showMode == MODE_MULTIVIEW) {
			GetActivityListTask task = new GetActivityListTask(context);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<GetActivityListResult>() {
				
				@Override
				public void onTaskFinish(GetActivityListResult result, InnmallTask finishedTask, Exception e) {
					// Nothing is shown unless stat is 1 and the list has at least one item.
					if(result!=null && result.getStat() == 1&& result.item != null && result.item.size()>0){
						
						if(!TextUtils.isEmpty(result.popUpCount)){
							
							// Integer.valueOf throws NumberFormatException for non-numeric text
							// such as "2x", and that aborts this callback before the images load.
							Preferences.saveInt(context, POPUP_COUNT , Integer.valueOf(result.popUpCount));
							}
						intent.putExtra("activitylist", result);
						loadPics(context,intent, result);
					}
				}
			});
			TaskManager.getInstance().executeTask(task);
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * Builds one page per list item. Each page's image comes from the preloaded byte map, looked
	 * up by the item's id.
	 */
	public class multiAdapter extends PagerAdapter {

		public GetActivityListResult mGetActivityList = null ;
		public HashMap<String,byte[]> mimgs ;
		
		 public multiAdapter(GetActivityListResult mGetActivityList,HashMap<String,byte[]> mimgs) {
			this.mGetActivityList = mGetActivityList;
			this.mimgs = mimgs ;
		}

		@Override
		public int getCount() {
			return mGetActivityList != null ? mGetActivityList.item.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			if (mGetActivityList != null) {
				RelativeLayout layout = new RelativeLayout(getSelfContext());
				{
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(layoutParams);
				}

				RemoteImageView imageView = new RemoteImageView(getActivity());
				// Items without an intro image have no map entry. When the bitmap is null, the
				// image view is left empty.
				final Bitmap bitmap = ImageUtil.decodeByte(mimgs.get(mGetActivityList.item.get(position).id));
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				DisplayMetrics dm = new DisplayMetrics();     
				getWindowManager().getDefaultDisplay().getMetrics(dm);    
			    
				// The screen width left over beside one image. With 1080 px and 600 px that is
				// 480, so leftMargin = 240 centers the image.
				int mWidth = dm.widthPixels-(int)getResources().getDimension(R.dimen.firstdialog_viewpager_bitmap_width);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.firstdialog_viewpager_bitmap_width),
						(int) getResources().getDimension(R.dimen.firstdialog_viewpager_bitmap_height));
				params.leftMargin = mWidth/2;

				layout.addView(imageView, params);
				container.addView(layout);

				if(mGetActivityList.item.get(position)!=null)
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// An upgrade item with both a version and a url starts the download
							// service. Any other item with a url opens it in the web view. In
							// every case the activity then finishes.
							if(!TextUtils.isEmpty(mGetActivityList.item.get(position).server_version)
									&&!TextUtils.isEmpty(mGetActivityList.item.get(position).url)
									&& TextUtils.equals(mGetActivityList.item.get(position).type, GetActivityListResult.TYPE_UPGRADE)){
								CheckVersionBean bean = new CheckVersionBean();
								bean.server_version = mGetActivityList.item.get(position).server_version;
								bean.url = mGetActivityList.item.get(position).url;
								Intent i = new Intent(InnmallAppContext.context, DownloadApkService.class);
								i.putExtra("bean", bean);
								InnmallAppContext.context.startService(i);
							}else if(!TextUtils.isEmpty(mGetActivityList.item.get(position).url)){
								WebViewActivity.launch(getActivity(), mGetActivityList.item.get(position).url);
							}
							
							mFinish();
						}
					});
				return layout;
			}
			// getCount returns 0 when the list is null, so the pager should not ask for pages on
			// this path.
			return super.instantiateItem(container, position);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Flow: an empty username shows a toast. A nonempty password logs in. On stat 1 with a
		// token, a RegisterLoginFinishEvent is posted, which this same activity receives. An empty
		// password does nothing.
		if (resultCode == RESULT_OK && requestCode == ACTIVITY_RESULT_REGISTER) {
			if (data != null) {
				String userName = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				
				if (TextUtils.isEmpty(userName)) {
				    MyToast.makeText(getActivity(), "注册异常!~", MyToast.LENGTH_SHORT);
				    return;
				}
				
				if(!TextUtils.isEmpty(password)){
					AuthPhoneTask authTask = new AuthPhoneTask(getActivity(), userName, password, 0);
					authTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {

						@Override
						public void onTaskFinish(UserAuthResult result, InnmallTask finishedTask, Exception exception) {
							if (result != null) {
								if (result.getStat() == 1) {
									// 登录成功发送相关事件
									if(!TextUtils.isEmpty(result.getToken())){
										EventBus.getDefault().post(new RegisterLoginFinishEvent(true));
									}
								} else {
									MyToast.showLoadFailText(getActivity(), result.getMsg());
								}
							} else {
								ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
							}
						}
					});
					TaskManager.getInstance().executeTask(authTask);
				}
			}
		}
	}
	
	/**
	 * By the greenrobot EventBus naming rule, this runs on the main thread. It stores the
	 * "logined" flag and then plays the dismiss animation.
	 */
	public void onEventMainThread(RegisterLoginFinishEvent event){
		if(event.success){
			Preferences.saveBoolean(this, "logined", true);
			mdismiss(true);
		}
	}
	
	public static class RegisterLoginFinishEvent{
		public boolean success;
		public RegisterLoginFinishEvent(boolean success) {
			this.success = success;
		}
	}
}
