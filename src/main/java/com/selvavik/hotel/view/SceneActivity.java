/*
 * Home scene picker fragment: it shows a paged banner of home pictures, a notice view and four
 * buttons that set Constants.scene and open a search flow. On resume it fetches the home notice,
 * first waiting for a location if none is cached; the result refreshes the notice view and, when
 * the pictures differ, swaps in a new SlogonAdapter. A Handler message flips the banner every five
 * seconds while the fragment is visible and more than one page exists. It listens for
 * PullResultEvent on EventBus, and after a fade-in and slide-up intro it posts
 * SceneAnimationFinishEvent.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView.ScaleType;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationProviderProxy.OnLocationFindListener;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.model.MainNotice.HpPic;
import com.selvavik.hotel.task.CheckVersionTaskImp;
import com.selvavik.hotel.task.HomePageTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.task.PullTaskManager.PullResultEvent;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.HotelSearchActivity.SearchOption;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MViewPager;
import com.selvavik.hotel.widget.MainNoticeView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.SimpleAnimationListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SceneActivity extends InnFragment implements OnClickListener, OnLocationFindListener {

	/**
	 * Placeholder images indexed by page position; instantiateItem wraps larger positions with
	 * modulo, so page 4 uses entry 1.
	 */
	static final int[] defaultRes = new int[] { R.drawable.scene_bg, R.drawable.scene_bg, R.drawable.scene_bg};
	
	private static final int HANDLER_FLIP_SLOGON = 1;
	/**
	 * Milliseconds between automatic banner flips, used both for the first scheduled flip and each
	 * time the handler reschedules itself.
	 */
	private static final long SLOGON_DURATION = 5000;

	@ViewInject(id = R.id.slogonview)
	MViewPager slogonview;

	@ViewInject(id = R.id.orther_tv)
	View orther_tv;

	@ViewInject(id = R.id.mode_love)
	View mode_love;

	@ViewInject(id = R.id.mode_travel)
	View mode_travel;

	@ViewInject(id = R.id.mode_business)
	View mode_business;

	@ViewInject(id = R.id.notice_view)
	MainNoticeView notice_view;
	
	@ViewInject(id = R.id.scene_content)
	View scene_content;
	
	@ViewInject(id = R.id.innmalllogo)
	View innmalllogo;
	
	@ViewInject(id=R.id.bottomview)View bottomview;
	
	/**
	 * Replaced as a whole when new home pictures arrive, so the flip Handler always reads
	 * whichever adapter is current.
	 */
	private SlogonAdapter slogonAdapter;

	public SceneActivity() {

		Debug.error("scene", "===SceneActivity()====");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_activity);
		// Starts with no pictures, so the pager shows one default page until the notice task
		// answers.
		slogonAdapter = new SlogonAdapter();
		slogonview.setAdapter(slogonAdapter);
		
		// Builds a version check task with both flags false; the instance is not stored.
		new CheckVersionTaskImp(getActivity(), false, false);

		mode_love.setOnClickListener(this);
		mode_business.setOnClickListener(this);
		mode_travel.setOnClickListener(this);
		orther_tv.setOnClickListener(this);
		EventBus.getDefault().register(this);

		// Runs the intro 100 ms later; playAnimation reads bottomview.getHeight() as the slide
		// distance, and that height is 0 until the view has been laid out.
		InnmallAppContext.getInstance().postDelay(new Runnable() {
			
			@Override
			public void run() {
				playAnimation();
			}
		}, 100l);
		
	}
	/**
	 * Chains two one-second animations: the banner fades in, then bottomview slides up from one
	 * own height below into place; only when the slide ends is SceneAnimationFinishEvent posted
	 * and the bottom logo and channel views hidden.
	 */
	private void playAnimation() {
		Animation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Animation bottomAnim = new TranslateAnimation(0, 0,
						bottomview.getHeight(), 0);
				bottomAnim.setDuration(1000);
				bottomAnim.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						EventBus.getDefault().post(new SceneAnimationFinishEvent());
						findViewById(R.id.bottomLogo).setVisibility(View.GONE);
						findViewById(R.id.channelView).setVisibility(View.GONE);
					}
				});
				bottomview.startAnimation(bottomAnim);
				bottomview.setVisibility(View.VISIBLE);

		}
	});
	slogonview.startAnimation(alphaAnimation);
	slogonview.setVisibility(View.VISIBLE);
}

	/**
	 * Uses the cached location when there is one; otherwise registers a listener and starts
	 * locating, so the notice task starts only once a location arrives.
	 */
	private void fetchMainNotice() {
		InnLocation location = InnmallAppContext.locationProvider.getLocation();
		if(location == null){
			InnmallAppContext.locationProvider.addOnLocationFindListener(new OnLocationFindListener() {
				
				@Override
				public void onLocationFind(InnLocation location) {
					startMainNoticeTask(location);
				}
			});
			InnmallAppContext.locationProvider.startLocationTask();
		}else{
			startMainNoticeTask(location);
		}
		
		
	}

	/**
	 * Runs HomePageTask without a progress dialog, so the fetch is silent.
	 */
	private void startMainNoticeTask(InnLocation loc) {
		HomePageTask task = new HomePageTask(getActivity(), loc);
		task.setShowDialog(false);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener<MainNotice>() {

			@Override
			public void onTaskFinish(MainNotice result, InnmallTask task, Exception e) {
				// The callback can arrive after the fragment has been detached, when its views are
				// no longer usable.
				if(!isAdded())return;
				if (result != null) {
					notice_view.setNoice(result);
					// the same pictures are already shown, keep the current adapter
					if (slogonAdapter != null && slogonAdapter.hpPics != null 
							&& result != null && result.hpPics != null 
							&& slogonAdapter.hpPics.equals(result.hpPics)) {
						return;
					}
					slogonAdapter = new SlogonAdapter();
					slogonAdapter.setHpPics(result.hpPics);
					slogonview.setAdapter(slogonAdapter);
					// Auto-flip is scheduled only for two or more pages and while visible;
					// removing pending messages first keeps a single flip loop running.
					if (slogonAdapter.getCount() > 1) {
						if(isVisible()){
							handler.removeMessages(HANDLER_FLIP_SLOGON);
							handler.sendEmptyMessageDelayed(HANDLER_FLIP_SLOGON, SLOGON_DURATION);
						}
					}
					
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	/**
	 * EventBus delivers each PullResultEvent here on the main thread, which triggers another
	 * user-center notice pull.
	 */
	public void onEventMainThread(PullResultEvent event) {
		updateNotice();
	}

	private void updateNotice() {
		PullTaskManager.getInstance().getUserCenterNotice();
	}

	@Override
	public void onResume() {
		super.onResume();
		fetchMainNotice();
	}

	class SlogonAdapter extends PagerAdapter implements View.OnClickListener{
		/**
		 * True only when at least one home picture is set; otherwise the pager shows a single
		 * default page whose tap posts the promotion event.
		 */
		boolean showHpPic;

		public ArrayList<HpPic> hpPics ;
		
		public void setHpPics(ArrayList<HpPic> hpPics) {
			this.hpPics = hpPics;
			if(Util.getListSize(hpPics) > 0 ) {
				showHpPic = true;
			}else {
				showHpPic = false;
			}
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// Three pictures give 3 pages; no pictures give 1 default page.
			if(showHpPic) {
				return Util.getListSize(hpPics);
			}else {
				return 1;
			}
		}
		
		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			RemoteImageView view = new RemoteImageView(getActivity());
			view.setScaleType(ScaleType.CENTER_CROP);
			view.setOnClickListener(this);
			if(showHpPic) {
				if(hpPics != null && position >=0 && position < hpPics.size()) {
					// The placeholder index wraps, e.g. position 4 with three defaults gives index
					// 1; the picture URL is then set on the same view.
					view.setImageResource(position<defaultRes.length?defaultRes[position] : defaultRes[position%defaultRes.length]);
					view.setImageUrl(hpPics.get(position).picUrl);
					// onClick reads this tag to find the page's link.
					view.setTag(hpPics.get(position));
				}
			}else {
				// Only position 0 reaches here, since the count is 1 without pictures.
				view.setImageResource(defaultRes[position]);
			}
			container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object arg2) {
			container.removeView((View) arg2);

		}

		@Override
		public void onClick(View view) {
			// Picture pages open their link in WebViewActivity when one is set; the default page
			// posts the same event as the promotion dialog's button.
			if(showHpPic) {
				HpPic tag = (HpPic) view.getTag();
				if(tag != null &&  !TextUtils.isEmpty(tag.url)) {
					WebViewActivity.launch(getActivity(), tag.url);
				}
			}else{
				EventBus.getDefault().post(new PromotionDialog.PromotionGetClick());
			}

		}
		
	}

	@Override
	public void onVisibile() {
		super.onVisibile();
		updateNotice();
		if(slogonAdapter != null && slogonAdapter.getCount() > 1){
			handler.removeMessages(HANDLER_FLIP_SLOGON);
			handler.sendEmptyMessageDelayed(HANDLER_FLIP_SLOGON, SLOGON_DURATION);
		}
	}
	
	@Override
	public void onUnVisibile() {
		super.onUnVisibile();
		// Stops flipping while hidden; onVisibile schedules it again.
		handler.removeMessages(HANDLER_FLIP_SLOGON);
	}

	
	/**
	 * Starts MainActivity, which is not this class.
	 */
	public static final void launch(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.mode_love:
			// This scene needs a usable location: a latitude or longitude at or below zero counts
			// as missing, so a progress dialog is shown and locating starts with this fragment as
			// listener.
			Constants.scene = "appointment";
			InnLocation loc = InnmallAppContext.locationProvider.getLocation();
			if (loc == null || loc.getLatitude() <= 0 || loc.getLongitude() <= 0) {
				waitingProgress = new CustomProgressDialog(getActivity(), "正在获取您的位置", null);
				waitingProgress.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						// Dismissing the dialog, by the user or by onLocationFind, clears
						// locatingRun so a later location fix no longer opens the search.
						locatingRun = false;
					}
				});
				locatingRun = true;
				waitingProgress.show();
				InnmallAppContext.locationProvider.addOnLocationFindListener(this);
				InnmallAppContext.locationProvider.startLocationTask();
			} else {
				goSearchActivity(loc);
			}
			MA.onEvent("selectDate");
			break;
		case R.id.mode_business:
			Constants.scene = "official";
			SearchOption option = new SearchOption();
			option.scene = "official";
			// Business and travel pick a city first and are tagged from "2"; the dating path goes
			// straight to hotel search tagged from "1".
			option.from = "2";
			CityListActivity.launch(getActivity(), option);
			MA.onEvent("selectbusiness");
			break;
		case R.id.mode_travel:
			Constants.scene = "travel";
			option = new SearchOption();
			option.scene = "travel";
			option.from = "2";
			CityListActivity.launch(getActivity(), option);
			MA.onEvent("selecttravel");
			break;
		case R.id.orther_tv:
			Constants.scene = "default";
			SearchConditionActivity.launch(getActivity(), Constants.scene);
			MA.onEvent("selectothers");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a one-night stay: check-in from TimeUtil in yyyy-MM-dd form and check-out the
	 * following day.
	 */
	private void goSearchActivity(InnLocation loc) {
		String checkin = TimeUtil.getCheckinStr("yyyy-MM-dd");
		String out = TimeUtil.nextDay(checkin);
		SearchOption option = new SearchOption();
		option.in = checkin;
		option.out = out;
		option.loc = loc;
		option.scene = "appointment";
		option.from = "1";
		HotelSearchActivity.launch(getActivity(), option);
	}

	CustomProgressDialog waitingProgress;
	/**
	 * Set while the locating dialog waits; onLocationFind acts only while it is true.
	 */
	boolean locatingRun;

	@Override
	public void onLocationFind(InnLocation location) {
		// The flag is checked before dismissing, because dismissing triggers the listener that
		// clears it.
		if (locatingRun) {
			if (waitingProgress != null && waitingProgress.isShowing()) {
				waitingProgress.dismiss();
			}
			if (location != null) {
				goSearchActivity(location);
			} else {
				// A null location means locating failed, which is reported with a short toast.
				MyToast.makeText(getActivity(), "获取位置失败~", MyToast.LENGTH_SHORT).show();
			}
		}
	}
	
	public static class SceneAnimationFinishEvent{
	}
	@Override
	protected String getPageName() {

		return "selectscene";
	}

	
	/**
	 * Flip loop: each message advances one page, wrapping to 0 after the last, and reschedules
	 * itself while there are at least two pages; with 3 pages the items go 1, 2, 0, 1 every five
	 * seconds.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == HANDLER_FLIP_SLOGON){
				int item = slogonview.getCurrentItem() + 1;
				if (item >= slogonAdapter.getCount()){
					item = 0;
				}
				if(item >= 0 && item < slogonAdapter.getCount()){
					slogonview.setCurrentItem(item);
				}
				
				if(slogonAdapter.getCount() > 1){
					handler.sendEmptyMessageDelayed(HANDLER_FLIP_SLOGON, SLOGON_DURATION);
				}else if(slogonAdapter.getCount() == 1){
					// With a single page the loop stops and the pager is put back on page 0.
					if(slogonview.getCurrentItem() != 0)slogonview.setCurrentItem(0);
				}
			}
		}
		
	};
}
