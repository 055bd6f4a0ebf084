/*
 * Shows one hotel's detail page: it reads the hotel and stay dates from the launching intent,
 * fills the header, service icons, photo pager and date bar, and then starts two HotelDetailTask
 * requests. Results come back as EventBus events on the main thread, and each one is dropped
 * unless its hotel id matches; room results must also match the current in/out dates. The fields
 * `hotel`, `hotelInfo`, `hotelRoomGroup`, `in`, `out` and `uiType` are shared by all the render
 * methods, so each event handler stores its data before it re-renders. Favourite toggling changes
 * the hotel first and rolls back if the request fails. Date picks, logins and new orders trigger a
 * room reload, and finishing the page returns the updated hotel to the caller.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.event.CropListEvent;
import com.selvavik.hotel.event.UpdateDateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.order.HotelOrderHelper;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.AddFavHotelTask;
import com.selvavik.hotel.task.CancelFavoriteTask;
import com.selvavik.hotel.task.HotelDetailTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.ReportShareResultTask;
import com.selvavik.hotel.task.StarHotel;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.ImageAdapter;
import com.selvavik.hotel.view.adapters.OrderClickEvent;
import com.selvavik.hotel.view.adapters.RoomLikeAdapter;
import com.selvavik.hotel.view.adapters.StarRoomAdapter;
import com.selvavik.hotel.webhacker.LoginHelper;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomFillPhotoDialog;
import com.selvavik.hotel.widget.CustomPhotoDialog;
import com.selvavik.hotel.widget.DepthPageTransformer;
import com.selvavik.hotel.widget.HotelDetailTitleBar;
import com.selvavik.hotel.widget.InnScrollView;
import com.selvavik.hotel.widget.InnTextItem;
import com.selvavik.hotel.widget.MediumBoldTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own views and as the OrderClickEvent target that the room
 * adapters call with a chosen room.
 */
public class HotelDetailActivity extends InnActivity implements View.OnClickListener,OrderClickEvent{

	/**
	 * Protocol-company list request. It is started once when the star-room header is first built,
	 * or again from a header click; onClick checks its status to decide whether to wait for it or
	 * start a new one.
	 */
	StarHotel.CropLitTask croplistTask;
	
	@Override
	protected void onCreate(Bundle icicle) {
		// The extras must be read before initUI, because initUI renders `hotel`, `searchPlace` and
		// `from` right away; a missing "hotel" extra fails in setHotel and loadHotelInfo.
		super.onCreate(icicle);

		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		in = getIntent().getStringExtra("in");
		out = getIntent().getStringExtra("out");
		searchPlace = getIntent().getStringExtra("searchPlace");
		preferentialParams = getIntent().getStringExtra("PreferentialParams");
		
		//上一个页面没有传范围日期
		if(TextUtils.isEmpty(in)){
			in = TimeUtil.getTodayStr("yyyy-MM-dd");
			// The fallback runs only when `in` is empty. If `in` is given but `out` is not, `out`
			// stays empty and setDateView skips rendering.
			out = TimeUtil.getTomorowStr("yyyy-MM-dd");
		}

		// Defaults to 0, which is not FROM_HOTELSEARCH (1), so the "search nearby" button is shown
		// unless the launcher marked the search list as caller.
		from = getIntent().getIntExtra("from",0);
		initUI();
		loadHotelInfo();
		loadRoomInfo();
		// Registering here makes every onEventMainThread method below a subscriber; greenrobot
		// EventBus delivers those calls on the main thread.
		EventBus.getDefault().register(this);
		
		// 设置ImmersionBar
		ImmersionBar.with(this)
			.statusBarDarkFont(false)
			.fitsSystemWindows(false)
			.transparentStatusBar()
			.navigationBarColor("#ffffff")
			.fullScreen(false)
			.init();
	}

	private int from;
	private void initUI(){
		// The layout is set before any view field is used; every step below touches those views.
		setContentView(R.layout.hoteldetail_activity);
		
		titlebar.leftReturnButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		// Without an account, the page records LOGINACTION_FAV before opening login, so a
		// successful LoginFinishEvent replays favClick automatically.
		titlebar.collectButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Constants.haveAccount()) {
					favClick();
				} else {
					PhoneLoginCommitActivity.launch(HotelDetailActivity.this);
					loginAction = LOGINACTION_FAV;
					MyToast.makeText(getSelfContext(), "请先登录~", MyToast.LENGTH_SHORT).show();
				}
			}
		});
		// 设置ImmersionBar
		final ImmersionBar immersionBar = ImmersionBar.with(this);

		//监听上下滑动时控件
		scrollbg.setmOnScrollChangedListener(new InnScrollView.OnScrollChangedListener() {

			@Override
			public void onMyScrollChanged(int l, int t, int oldl, int oldt) {
				// Fades the title bar over the scroll span between the top image's bottom edge and
				// the bar's height.
				int titlebarMinHeight = titlebar.getHeight();
				int baseAlpha = 255;
				// For example, with a 600px top image and a 150px bar the span is 450px. Scrolling
				// t=225 gives 225*255/450 = 127; t=450 or more gives 255 after clamping.
				int alpha = (int)((float)(t * baseAlpha)/(getResources().getDimensionPixelSize(R.dimen.hoteldetail_topimg_height)-titlebarMinHeight));
				alpha = Math.min(255, alpha);
				alpha = Math.max(0, alpha);
				int baseColor = getResources().getColor(R.color.white);
				//滑动时改变titlebar全局色和透明度
				titlebar.setBackgroundColor(ViewUtility.alphaColor(baseColor, alpha));
				// The dark-mode switch happens at 250 rather than 255, so the title and dark icons
				// appear just before the bar is fully opaque (about t≥441 in the example above).
				if(alpha< 250){
					titlebar.centerContent("");
					titlebar.leftButtonImg(R.drawable.titlebar_return_img_white_sel);
					//修改share，favorite图片
					titlebar.rightOptionDarkMode(false);
					//修改状态栏字体颜色为亮色
					immersionBar
						.statusBarDarkFont(false)
						.init();
				}else{
					// The hotel name is shown only on the opaque bar; the transparent state clears
					// it so it does not overlap the image.
					titlebar.centerContent(hotel.getName());
					titlebar.leftButtonImg(R.drawable.titlebar_return_img_black_sel);
					//修改share，favorite图片
					titlebar.rightOptionDarkMode(true);
					//修改状态栏字体颜色为暗色，因为当状态栏为白色字体时，看不清，所以必须修改成暗色
					immersionBar
						.statusBarDarkFont(true)
						.init();
				}
			}
		});

		//酒店信息展示
		infoview.setHotel(hotel,searchPlace);
		//酒店展示
		setHotel(hotel);
		//酒店图片更新
		updateHotelPic(hotel);
		//根据酒店信息设置是否收藏
		setFavView();
		// Date-bar taps go to onClick, which opens the calendar unless uiType is "hour".
		seldateline.setOnClickListener(this);
		//设置入住时间
		setDateView();
		//获得listView脚布局
		footview = LayoutInflater.from(this).inflate(R.layout.hoteldetail_room_footview,null);
		// The footer is inflated once here and reused; setRoomData attaches it to the star-room
		// list only when the list has no footer yet.
		roomfoottip = (TextView) footview.findViewById(R.id.roomfoottip);
		searchnear = (TextView) footview.findViewById(R.id.searchnear);
		searchnear.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		searchnear.setOnClickListener(this);

		// launch() sets `from` to FROM_HOTELSEARCH only when the caller is HotelSearchActivity,
		// and in that case the footer's "search nearby" button is hidden.
		if(from != HotelDetailActivity.FROM_HOTELSEARCH){
			searchnear.setVisibility(View.VISIBLE);
		}else{
			searchnear.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the photo pager from the hotel's image list. With no images it shows "0张" and
	 * leaves any earlier adapter in place.
	 */
	private void updateHotelPic(Hotel hotel){
		if(hotel == null || hotel.getHotelImg() ==null || hotel.getHotelImg().getHotelImgs()== null || hotel.getHotelImg().getHotelImgs().isEmpty()){
			hotelimg_tip.setText("0张");
			return;
		}
		// `pics` is built in the same order as `images`, so the pager index selects the same photo
		// in both lists.
		final List<HotelDetailResult.HotelImgItem> images = hotel.getHotelImg().getHotelImgs();
		final List<String> pics = new ArrayList<String>();
		for(HotelDetailResult.HotelImgItem item : images){
			 pics.add(item.getUrl());
		}
		// A new adapter and new listeners are created on each call; setHotelDetailData calls this
		// again after hotel info arrives.
		slogonAdapter = new ImageAdapter(getActivity());
		slogonAdapter.setImageUrls(pics);
		slogonview.setAdapter(slogonAdapter);
		slogonview.setPageTransformer(false, new DepthPageTransformer());
		//点击图片，显示相应的大图展示界面
		slogonAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
			
			@Override
			public void OnClick(View returnObj) {
				int currentIndex = slogonview.getCurrentItem();
				// The bounds check guards the pager index against the list size before the
				// full-screen viewer opens at that photo.
				if(images != null && images.size()> currentIndex){
					HotelDetailResult.HotelImgItem item = images.get(currentIndex);
					CustomFillPhotoDialog dialog = new CustomFillPhotoDialog(getSelfContext());
					dialog.setPhotos(pics, currentIndex);
					dialog.show();
				}
			}
		});
		//显示图片现在的位置
		hotelimg_tip.setText(String.format("1/%d", pics.size()));
		// 翻页时更新图片计数
		slogonview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Pager positions start at 0 and the counter starts at 1: selecting position 2 of
				// 5 photos shows "3/5".
				hotelimg_tip.setText(String.format("%d/%d", arg0 + 1, images.size()));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	

	/**
	 * Turns the hotel's service flag string into icon visibility by substring tests. For example,
	 * sv "wf,pk" shows wifi and parking, hides the hys and ct icons, and shows the inner icon
	 * instead of the foreign one.
	 */
	private void setHotel(Hotel hotel){
		//酒店基本信息展示
		String sv = hotel.getSv();
		// When sv is empty, no icon visibility is touched, so the icons keep whatever state the
		// layout or an earlier call left.
		if(!TextUtils.isEmpty(sv)){
			if(sv.contains("wf")){
				service_wifi.setImageDrawable(ThemeUtility.getDrawable(getActivity(), "hoteldetail_wifi", R.drawable.hoteldetail_wifi));
				service_wifi.setVisibility(View.VISIBLE);
			}else{
				service_wifi.setVisibility(View.GONE);
			}
			if(sv.contains("pk")){
				service_park.setImageDrawable(ThemeUtility.getDrawable(getActivity(), "hoteldetail_park", R.drawable.hoteldetail_park));
				service_park.setVisibility(View.VISIBLE);
			}else{
				service_park.setVisibility(View.GONE);
			}
			// The foreign and inner icons exclude each other: exactly one of them is visible once
			// sv is non-empty.
			if(sv.contains("foreign")){
				service_inner.setVisibility(View.GONE);
				service_foreign.setVisibility(View.VISIBLE);
			}else{
				service_foreign.setVisibility(View.GONE);
				service_inner.setVisibility(View.VISIBLE);
			}
			if(sv.contains("hys")){
				service_hys.setVisibility(View.VISIBLE);
			}else{
				service_hys.setVisibility(View.GONE);
			}
			
			if(sv.contains("ct")){
				service_ct.setVisibility(View.VISIBLE);
			}else{
				service_ct.setVisibility(View.GONE);
			}
		}

		String name = hotel.getName();
		// An empty name leaves the previous text in place rather than clearing it.
		if(!TextUtils.isEmpty(name)){
			SpannableString sp = new SpannableString(name);
			hotelname_tv.setText(sp);
		}

		String opentime = hotel.getBuildTime();
		if(!TextUtils.isEmpty(opentime)){
			ll_opentime.setVisibility(View.VISIBLE);
			opentime_tv.setText(opentime);
		}else{
			ll_opentime.setVisibility(View.GONE);
		}
		// A non-empty special-voucher value shows the marker in the title bar and makes a bar tap
		// open an explanatory dialog.
		String spetialStr = hotel.getSpecialVouchers();
		if(!TextUtils.isEmpty(spetialStr)){
			//标题栏出现专票服务模块
			titlebar.zhuanpiaoVisibility(View.VISIBLE);
			titlebar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MA.onEvent("hoteldetail.zhuanpiao");
					CustomAlertDialog dia = new CustomAlertDialog(getActivity());
					dia.setTitle("该店支持开具增值税专用发票");
					dia.setPositiveButton("好哒，我知道了~", new CustomAlertDialog.MDialogClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dia.show();
				}
			});
		}else{
			titlebar.zhuanpiaoVisibility(View.GONE);
		}
	}

	/**
	 * Filled from the "searchPlace" extra in onCreate, which replaces this default with null when
	 * the extra is absent; it is passed through to infoview.
	 */
	String searchPlace = "";
	private void setFavView(){
		if(hotel == null){
			return;
		}
		
		// A favourite value of 0 means not collected; any other value shows as collected.
		if(hotel.getIsFavorite() == 0){
			titlebar.setCollected(false);
		}else{
			titlebar.setCollected(true);
		}

	}

	/**
	 * Re-runs the initUI render steps once hotel info has been merged into `hotel`; it does
	 * nothing when `hotel` is null.
	 */
	private void setHotelDetailData(){
		if(hotel == null){
			return;
		}
		
		//酒店信息展示
		infoview.setHotel(hotel,searchPlace);
		//酒店展示
		setHotel(hotel);
		//酒店图片更新
		updateHotelPic(hotel);
		//根据酒店信息设置是否收藏
		setFavView();
	}

	/**
	 * Makes sure the logo dialog appears at most once per page instance, even if several info
	 * events arrive.
	 */
	boolean hasPhotoDialogShowed = false;
	private void setHotelLogos(){
		// Reads `hotelInfo`, which is only non-null after the info event has assigned it; the
		// empty branch deliberately does nothing.
		if(hotel == null || hotelInfo.getHotelLogos() == null || hotelInfo.getHotelLogos().isEmpty()){
		}else{
			if(hasPhotoDialogShowed == false){
				hasPhotoDialogShowed = true;
				CustomPhotoDialog dialog = new CustomPhotoDialog(getSelfContext());
				dialog.setPhotos(hotelInfo.getHotelLogos());
				dialog.show();
			}
		}
	}



	/**
	 * Lays out the hotel's services as a grid of three per row. It depends on `hotelInfo` already
	 * being set by the info event.
	 */
	private void setHotelService(){
		if(hotel == null || hotelInfo.getServices() == null || hotelInfo.getServices().isEmpty()){
			hotelServices.setVisibility(View.GONE);
		}else{
			hotelServices.setVisibility(View.VISIBLE);
			// Clearing first keeps repeated info events from stacking duplicate rows.
			hotelServicesContent.removeAllViews();
			/**
			 * 每行放3个服务
			 * */
			LinearLayout row = null;
			int index = 0;
			for(HotelDetailResult.Service service : hotelInfo.getServices()){
				// A new row starts at indexes 0, 3, 6 and so on; `row` is therefore never null
				// when an item is added.
				if(index % 3== 0){
					row = new LinearLayout(getSelfContext());
					row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					hotelServicesContent.addView(row);
				}
				View item= getLayoutInflater().inflate(R.layout.template_hotel_detail_service, null);
				RemoteImageView icon = (RemoteImageView) item.findViewById(R.id.icon);
				TextView name = (TextView) item.findViewById(R.id.name);
				icon.setImageUrl(service.icon);
				name.setText(service.value);
				// Zero width with weight 1 splits each row into equal thirds.
				row.addView(item,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
				index++;
			}
			//若填不满一行，需要添加空的view，来占位
			int result = 3-hotelInfo.getServices().size() % 3;
			// For 7 services, result = 3 - 7%3 = 2, so a filler of weight 2 follows the single
			// last item and keeps it one third wide. For 6 services, result is 3 and no filler is
			// added.
			if(result >0 && result< 3){
				View emptyIcon = new View(getSelfContext());
				row.addView(emptyIcon,new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,result));
			}
		}

	}

	/**
	 * Shows the room-status change time from the latest room group, or hides the line when there
	 * is none.
	 */
	private void setUpdateTime(){
		if(hotelRoomGroup == null || TextUtils.isEmpty(hotelRoomGroup.getRoomStatusChangeTime())) {
			changeTime.setVisibility(View.GONE);
		} else {
			changeTime.setVisibility(View.VISIBLE);
			changeTime.setText(String.format("更新时间：%s", hotelRoomGroup.getRoomStatusChangeTime()));
		}
	}
	
	/**
	 * Chooses the room display from the hotel's room group. Plain hdRooms go to the fast list,
	 * starHdRooms go to the expandable list with a header and footer, and with neither the no-room
	 * text is shown.
	 */
	private void setRoomData(){
		if(hotel == null){
			return;
		}

		// hdRooms win when both lists are non-empty; the RoomLikeAdapter is given the container
		// directly and is not kept.
		if(hotel.getRoomGroup() != null && Util.getListSize(hotel.getRoomGroup().getHdRooms())>0){
			new RoomLikeAdapter(this,hotel.getRoomGroup(),hotel,this,fastRoomlistview);
			fastRoomlistview.setVisibility(View.VISIBLE);
			waitingTv.setVisibility(View.GONE);
			
		}else if(hotel.getRoomGroup() != null && Util.getListSize(hotel.getRoomGroup().getStarHdRooms())>0){
			starRoomlistview.setOnGroupClickListener(null);
			//显示设置footview
			if(starRoomlistview.getFooterViewsCount() <= 0){
				starRoomlistview.addFooterView(footview,null,false);
			}
			if(starRoomlistview.getHeaderViewsCount() <= 0){
				headerCompanyview = new InnTextItem(getActivity());
				headerCompanyview.setId(R.id.headerCompanyview);
				headerCompanyview.setIconShow(false);
				headerCompanyview.setText("协议公司");
				headerCompanyview.setOnClickListener(this);
				headerCompanyview.setRightTextColor(getResources().getColor(R.color.greytext));
				starRoomlistview.addHeaderView(headerCompanyview,null,false);
				starRoomlistview.addHeaderView(ViewUtility.getSepLine(getActivity()),null,false);
				// The header's text and tag are filled later, when a CropListEvent whose
				// brand_type equals this hotel's group id arrives.
				croplistTask = new StarHotel.CropLitTask(getActivity(),hotel.getGroupId());
				TaskManager.getInstance().executeTask(croplistTask);
			}

			// A fresh adapter is bound on each room event; the adapter also receives child clicks.
			StarRoomAdapter starRoomAdapter = new StarRoomAdapter(this,starRoomlistview,hotel.getRoomGroup(),this);
			starRoomlistview.setAdapter(starRoomAdapter);
			starRoomlistview.setVisibility(View.VISIBLE);
			starRoomlistview.setOnChildClickListener(starRoomAdapter);
			waitingTv.setVisibility(View.GONE);
			// The data-source tip is set only for branded hotels; otherwise the footer keeps its
			// previous text.
			if(!TextUtils.isEmpty(hotel.getBrand())){
				roomfoottip.setText(Util.linkString("房型及评分数据来自", hotel.getHotelGroupName(), "官网"));
			}
		}else{
			// When neither room list has data, both lists and the special-services block are
			// hidden and the no-room text is shown.
			starRoomlistview.setVisibility(View.GONE);
			fastRoomlistview.setVisibility(View.GONE);
			specialServices.setVisibility(View.GONE);
			waitingTv.setVisibility(View.VISIBLE);
			//设置无房提示
			waitingTv.setText(getResources().getString(R.string.label_noRoom));
		}

		//刷新hotel的入住时间
		if(hotel.getRoomGroup() !=null && !TextUtils.isEmpty(hotel.getRoomGroup().getCheckIn()) && !TextUtils.isEmpty(hotel.getRoomGroup().getCheckOut())){
			in = hotel.getRoomGroup().getCheckIn();
			out = hotel.getRoomGroup().getCheckOut();
			// Overwriting in/out with the server's dates means later room events, orders and
			// searches use those dates, because the room event handler accepts only results whose
			// dates equal in/out.
			setDateView();
		}

	}

	/**
	 * Adds the share button only once share info exists; nothing here removes it again.
	 */
	private void setHotelShareInfo(){
		if(hotel == null){
			return;
		}
		
		if(shareInfo == null){
			
		}else{
			titlebar.shareButton(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareClick();
				}
			});
		}		
	}

	/**
	 * Stores the booking UI type; when it is "hour", the checkout date is hidden and date picking
	 * is disabled.
	 */
	public void onEventMainThread(HotelDetailTask.HotelUiTypeUpdateEvent event){
		uiType = event.uiType;
		setDateView();
	}
	
	/**
	 * Renders the check-in/check-out bar from the `in`/`out` strings ("yyyy-MM-dd") and the room
	 * group's optional description.
	 */
	private void setDateView(){
		//防止入住日期是空
		if( TextUtils.isEmpty(in) || TextUtils.isEmpty(out))
			return;

		String desc = "";
		// A server-provided description replaces the computed night count.
		if(hotelRoomGroup!=null)
			desc = hotelRoomGroup.getCheckInDesc();

		try {
			//如果是按小时预定，隐藏掉离店时间按钮和间夜时间表示
			if("hour".equalsIgnoreCase(uiType)){
				ll_endtime.setVisibility(View.INVISIBLE);
				endtime_date_desc.setVisibility(View.INVISIBLE);
			}else{
				//否则显示离店时间按钮和间夜时间表示
				ll_endtime.setVisibility(View.VISIBLE);
				endtime_date_desc.setVisibility(View.VISIBLE);
			}
			//入住日期
			String startDate = TimeUtil.getSimpleDate(in,"MM月dd日");
			// Any exception from formatting or parsing ends the update at that point and is only
			// printed; the views keep their earlier values.
			TimeUtil.parseDate(in);
			//离店日期
			String endDate = TimeUtil.getSimpleDate(out,"MM月dd日");
			TimeUtil.parseDate(out);
			//当入住时间或者离店时间有一个为空,则隐藏入住日期栏
			if(TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)){
				seldateline.setVisibility(View.GONE);
				return;
			}
			//显示日期信息到入住控件
			begintime_date.setText(startDate);
			endtime_date.setText(endDate);
			seldateline.setVisibility(View.VISIBLE);
			//显示间夜数
			if(TextUtils.isEmpty(desc)){
				// For dates three days apart, days is 3 and the text is "共3晚"; the span covers
				// indexes 1 to length-1, so only "3" (or "12" in "共12晚") gets the number style.
				int days = TimeUtil.daysBetween(in, out, "yyyy-MM-dd");
				String daystr = "共"+days+"晚";
				SpannableString sp = new SpannableString(daystr);
				sp.setSpan(new TextAppearanceSpan(getActivity(), R.style.daysbetween_text), 1, sp.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				days_between.setText(sp);
			}else{
				days_between.setText(desc);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Requests hotel data for the current dates with no dialog. This request is never cancelled
	 * here, while room requests are replaced.
	 */
	private void loadHotelInfo(){
		HotelDetailTask task = new HotelDetailTask(this,"", hotel.getHid(), in, out, "1" , "", preferentialParams, false);
		task.setImCookies(hotel.getImCookies());
		task.setShowDialog(false);
		task.setCareActivityDestroy(true);
		TaskManager.getInstance().executeTask(task);
	}

	/**
	 * The latest room request, kept so that a newer one can cancel it.
	 */
	HotelDetailTask roomDetailTask;
	private void loadRoomInfo(){
		loadRoomInfo(true);
	}
	private void loadRoomInfo(boolean showWaiting){
		loadRoomInfo(showWaiting,false);
	}
	/**
	 * Overload chain defaults: loadRoomInfo() shows the waiting text, and every shown call passes
	 * false for polling.
	 */
	private void loadRoomInfo(boolean showWaiting,boolean isNeedPolling){
		if(roomDetailTask!=null){
			//2：任务已结束
			if(roomDetailTask.getStatus() != 2){
				// Cancelling an unfinished request keeps an older response from arriving after a
				// newer one has been started.
				roomDetailTask.cancel();
			}
		}
		roomDetailTask = new HotelDetailTask(this,"", hotel.getHid(), in, out, "2" , "", preferentialParams, isNeedPolling);
		roomDetailTask.setImCookies(hotel.getImCookies());
		roomDetailTask.setShowDialog(false);
		roomDetailTask.setCareActivityDestroy(true);
		TaskManager.getInstance().executeTask(roomDetailTask);
		// With showWaiting off, the current room list stays visible while the refresh runs in the
		// background.
		if(showWaiting){
			waitingTv.setVisibility(View.VISIBLE);
			waitingTv.setText("加载中");
			waitingTv.setOnClickListener(null);
			setListViewGone();
		}
	}

	private void setListViewGone(){
		fastRoomlistview.setVisibility(View.GONE);
		starRoomlistview.setVisibility(View.GONE);
		specialServices.setVisibility(View.GONE);
	}

	public void onEventMainThread(LoginHelper.HotelUILoginEvent evt) {
		if (evt == null || evt.brandtype == null) {
			return;
		}

		// Only a login for this hotel's group id refreshes the rooms, silently.
		if (TextUtils.equals(evt.brandtype, HotelUtil.getGroupId(hotel))) {
			loadRoomInfo(false);
		}
	}

	public void onEventMainThread(OrderCreateEvent evt) {
		if (evt == null)
			return;

		// A new order for this hotel refreshes the rooms silently, so availability reflects the
		// booking.
		if (TextUtils.equals(evt.hotelid, hotel.getHid())) {
			loadRoomInfo(false);
		}
	}
	
	/**
	 * Merges fresh hotel info into `hotel` and re-renders. Events for another hotel id, or with no
	 * info, are ignored.
	 */
	public void onEventMainThread(HotelDetailTask.HotelInfoUpdateEvent evt){
		if (evt == null) {
			return;
		}

		if (!TextUtils.equals(hotel.getHid(), evt.hid)) {
			return;
		}

		if (evt.info != null) {
			hotelInfo = evt.info;
			// The info is merged before setHotelDetailData, because the render methods read from
			// `hotel`, not from `evt.info`.
			HotelDetailTask.info2Hotel(hotel,evt.info);
			setHotelDetailData();
			setHotelService();
			setHotelLogos();
		}
	}
	
	/**
	 * Stores share data and enables the share button when the event carries it.
	 */
	public void onEventMainThread(HotelDetailTask.HotelShareUpdateEvent evt){
		if (evt == null) {
			return;
		}

		if (evt.share != null) {
			shareInfo = evt.share;
			setHotelShareInfo();
		}
	}
	/**
	 * Builds the special-service tabs from the room group: the first tab starts selected and its
	 * content is shown. An empty list, or any exception, hides the whole block.
	 */
	private void setDetaiInfoView(HotelDetailResult.RoomGroup roomGroup){
		try {
			//刷新日期选择
			setDateView();
			specialServices.setVisibility(View.VISIBLE);
			specialServicesTab.removeAllViews();
			specialServicesContent.removeAllViews();
			//特色服务标签页
			if(Util.getListSize(roomGroup.getSpecialList()) >0){
				for(int i = 0;i<roomGroup.getSpecialList().size();i++){
					HotelDetailResult.SpecialService  itemData= roomGroup.getSpecialList().get(i);
					View v = getLayoutInflater().inflate(R.layout.template_hotel_detail_special_service_tab, null);
					View indicator = v.findViewById(R.id.indicator);
					// Only index 0 gets the indicator, bold text and dark color, matching the
					// content added below for item 0.
					indicator.setVisibility( (i>0? View.GONE : View.VISIBLE));
					MediumBoldTextView tab = (MediumBoldTextView)v.findViewById(R.id.tab);
					tab.setBold( (i>0? false : true));
					tab.setTextColor( ( getResources().getColor((i>0? R.color.v5_txt_light_gray :R.color.v5_txt_black))));
					tab.setText(itemData.getTitle());
					// The tag carries the tab's data, so the shared click handler knows what to
					// show.
					v.setTag(itemData);
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(v==null||v.getTag()==null||!(v.getTag() instanceof HotelDetailResult.SpecialService)){
								return;
							}
							// The tab highlight moves by restyling the previous selection and then
							// the clicked one; the indicator is handled the same way.
							if(specialServicesSelected!=null){
								specialServicesSelected.setTextColor(getResources().getColor(R.color.v5_txt_light_gray));
								specialServicesSelected.setBold(false);
							}
							specialServicesSelected = (MediumBoldTextView) v.findViewById(R.id.tab);
							specialServicesSelected.setTextColor(getResources().getColor(R.color.v5_txt_black));
							specialServicesSelected.setBold(true);

							if(specialServicesIndicatorSelected!=null){
								specialServicesIndicatorSelected.setVisibility(View.GONE);
							}
							specialServicesIndicatorSelected = v.findViewById(R.id.indicator);
							specialServicesIndicatorSelected.setVisibility(View.VISIBLE);
							
							HotelDetailResult.SpecialService data = (HotelDetailResult.SpecialService) v.getTag();

							specialServicesContent.removeAllViews();
							specialServicesContent.addView(buildSpecialService(data));

						}
					});
					// The selection fields are filled only when empty, so the first tab built
					// becomes the starting selection.
					if(specialServicesSelected==null){
						specialServicesSelected = tab;
					}
					if(specialServicesIndicatorSelected==null){
						specialServicesIndicatorSelected = indicator;
					}
					specialServicesTab.addView(v);
				}
				// Content starts with the first service, to match the tab that starts highlighted.
				specialServicesContent.addView(buildSpecialService(roomGroup.getSpecialList().get(0)));
			}else{
				
				specialServices.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			specialServices.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Indicator view of the highlighted tab, paired with specialServicesSelected.
	 */
	View specialServicesIndicatorSelected;

	/**
	 * Inflates one special-service card: the logo is shown only when it has a URL, the title is
	 * always hidden, and the theme text is the body.
	 */
	public View buildSpecialService(HotelDetailResult.SpecialService  data){
		View v = 	 getLayoutInflater().inflate(R.layout.template_hotel_detail_special_service, null);
		
		RemoteImageView img = (RemoteImageView) v.findViewById(R.id.img);
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView desc = (TextView) v.findViewById(R.id.desc);
		img.setFrameRadius(-2);
		if(!TextUtils.isEmpty(data.getActivityLogo())){
			img.setImageUrl(data.getActivityLogo());
			img.setVisibility(View.VISIBLE);
		}else{
			img.setVisibility(View.GONE);
		}
		title.setVisibility(View.GONE);
		//获取策略内容并展示出来
		desc.setText(data.getTheme());

		return v;
	}
	
	/**
	 * Applies a room response: hid and dates must match the current page state, so late results
	 * for earlier dates are dropped.
	 */
	public void onEventMainThread(HotelDetailTask.HotelRoomUpdateEvent event){
		if (event == null) {
			return;
		}

		if (!TextUtils.equals(hotel.getHid(), event.hid)) {
			return;
		}
		
		if (event.roomGroup != null) {
			if (!(TextUtils.equals(event.in, in) && TextUtils.equals(event.out, out))) {
				return;
			}
			
			if (hotel == null) {
				hotel = new Hotel();
			}
			// `hotelRoomGroup` is stored before setDetaiInfoView, because setDateView and
			// setUpdateTime read its description and change time.
			hotelRoomGroup = event.roomGroup;
			hotel.setRoomGroup(event.roomGroup);
			hotel.setActivityTags(event.roomGroup.getActivityTag());
			hotel.setRoomTag(event.roomGroup.getRoomTag());
			//详细信息后续处理
			infoview.setHotelRoom(event.roomGroup);
			setDetaiInfoView(event.roomGroup);
			// setRoomData may replace in/out with the server dates, and it runs after the date
			// check above.
			setRoomData();
			setUpdateTime();
		}else{
			// On failure, the event's message or a mapped exception text is shown, and waitingTv
			// becomes tappable; onClick then reloads the rooms.
			String errMsg = event.msg;
			if(TextUtils.isEmpty(errMsg)){
				errMsg = ExceptionHandler
						.MyToastException(HotelDetailActivity.this, event.exception,
								R.string.unknow_exception,false);
			}
			waitingTv.setText(errMsg);
			waitingTv.setOnClickListener(this);
		}
	}
	String in;
	String out;
	/**
	 * Null until a HotelUiTypeUpdateEvent arrives; "hour".equalsIgnoreCase(null) is false, so the
	 * normal day view is used.
	 */
	String uiType;
	/**
	 * Shows or hides the room-status banner; the fade animation plays only when the visibility
	 * actually changes.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ROOMSTATUS_SHOW:
				if(roomloadingTv.getVisibility() != View.VISIBLE)
					roomloadingTv.startAnimation(AnimationUtils.loadAnimation(getSelfContext(), R.anim.alpha_show));
				roomloadingTv.setVisibility(View.VISIBLE);
				break;
			case HANDLER_ROOMSTATUS_DISMISS:
				if(roomloadingTv.getVisibility() == View.VISIBLE)
					roomloadingTv.startAnimation(AnimationUtils.loadAnimation(getSelfContext(), R.anim.alpha_dismiss));
				roomloadingTv.setVisibility(View.GONE);
				break;
			}
		};
	};

	/**
	 * Drives the room-status banner from status events for this hotel.
	 */
	public void onEventMainThread(HotelDetailTask.HotelRoomStatusEent evt){
		if(evt==null)
			return;

		if (!TextUtils.equals(hotel.getHid(), evt.hid)) {
			return;
		}

		switch (evt.status) {
		case 1://正在获取房态
			roomloadingTv.setText("正在获取最新房态");
			// A new fetch cancels any pending dismiss, so a 2-second timer from an earlier result
			// cannot hide the new "fetching" banner.
			handler.removeMessages(HANDLER_ROOMSTATUS_DISMISS);
			handler.sendEmptyMessage(HANDLER_ROOMSTATUS_SHOW);
			break;
		case 2://获取成功
			roomloadingTv.setText("已为您呈上实时精准报价");
			handler.sendEmptyMessage(HANDLER_ROOMSTATUS_SHOW);
			// Success and failure texts stay for 2000 ms and then fade out.
			handler.sendEmptyMessageDelayed(HANDLER_ROOMSTATUS_DISMISS,2000);
			break;
		case 3://获取失败
			roomloadingTv.setText("获取最新房态失败");
			handler.sendEmptyMessage(HANDLER_ROOMSTATUS_SHOW);
			handler.sendEmptyMessageDelayed(HANDLER_ROOMSTATUS_DISMISS,2000);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 返回时通过setResult回传酒店信息
	 */
	@Override
	protected void mFinish() {
		// `hotel` carries every change made on this page (favourite, room group, merged info), so
		// the caller receives the updated object.
		Intent intent = new Intent();
		intent.putExtra("hotel", hotel);
		setResult(RESULT_OK, intent);
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	/**
	 * The Activity overloads start the page for a result; `from` is marked only when the caller is
	 * HotelSearchActivity.
	 */
	public static void launch(Activity activity, Hotel hotel,String in,String out,int requestCode){
		Intent intent = new Intent(activity,HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		intent.putExtra("in", in);
		intent.putExtra("out", out);
		if(activity instanceof HotelSearchActivity){
			intent.putExtra("from", HotelDetailActivity.FROM_HOTELSEARCH);
		}
		activity.startActivityForResult(intent,requestCode);
		ActivityAnimate.showActivity(activity);
	}
	
	public static void launch(Activity activity, Hotel hotel,String in,String out,String searchPlace,int requestCode){
		Intent intent = new Intent(activity,HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		intent.putExtra("in", in);
		intent.putExtra("out", out);
		intent.putExtra("searchPlace", searchPlace);
		if(activity instanceof HotelSearchActivity){
			intent.putExtra("from", HotelDetailActivity.FROM_HOTELSEARCH);
		}
		activity.startActivityForResult(intent,requestCode);
		ActivityAnimate.showActivity(activity);
	}
	
	public static void launch(Activity activity, Hotel hotel,String in,String out,String searchPlace, String preferentialParams,int requestCode){
		Intent intent = new Intent(activity,HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		intent.putExtra("in", in);
		intent.putExtra("out", out);
		intent.putExtra("searchPlace", searchPlace);
		intent.putExtra("PreferentialParams", preferentialParams);
		if(activity instanceof HotelSearchActivity){
			intent.putExtra("from", HotelDetailActivity.FROM_HOTELSEARCH);
		}
		activity.startActivityForResult(intent,requestCode);
		ActivityAnimate.showActivity(activity);
	}
	
	/**
	 * Without in/out, onCreate falls back to today and tomorrow; the Context overloads use
	 * startActivity and expect no result.
	 */
	public static void launch(Context activity, Hotel hotel){
		Intent intent = new Intent(activity,HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		activity.startActivity(intent);
		ActivityAnimate.showActivity(activity);
	}

	public static void launch(Context activity, Hotel hotel,String in,String out){
		Intent intent = new Intent(activity,HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		intent.putExtra("in", in);
		intent.putExtra("out", out);
		activity.startActivity(intent);
		ActivityAnimate.showActivity(activity);
	}
	public static void launch(Activity activity, Hotel hotel,int requestCode){
		Intent intent = new Intent(activity,HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		activity.startActivityForResult(intent,requestCode);
		ActivityAnimate.showActivity(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only RESULT_OK results are handled, and only the calendar request code is acted on.
		if(resultCode != RESULT_OK){
			return;
		}
		
		switch (requestCode) {
		case ACTIVITY_RESULT_DATE:
			if(intent == null){
				return;
			}
			ContentValues cts = intent.getParcelableExtra("contentValues");
			String beginDate =cts.getAsString("beginDate");
			String endDate = cts.getAsString("endDate");
			// Both dates must be non-empty. The new dates are applied, broadcast with
			// UpdateDateEvent, and then used for a room reload that shows the waiting text.
			if(!TextUtils.isEmpty(beginDate) && !TextUtils.isEmpty(endDate)){
				in= beginDate;
				out = endDate;
				setDateView();
				//发送事件更新页面
				EventBus.getDefault().post(new UpdateDateEvent(beginDate, endDate, false));
				//重新加载房间信息
				loadRoomInfo();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seldateline://选择入住离店时间
			// Date picking is disabled while the page is in hourly mode.
			if("hour".equalsIgnoreCase(uiType)){
				return;
			}
			MA.onEventLabel("selectDate.From", "选择日期-酒店详情");
			CalendarActivity.launch(this, ACTIVITY_RESULT_DATE, in, out);
			break;
		case R.id.waitingTv:
			loadRoomInfo();
			break; 
		case R.id.left_img:
			mFinish();
			break;
		case R.id.searchnear:
			HotelSearchActivity.SearchOption option = new HotelSearchActivity.SearchOption();
			InnLocation loc = new InnLocation();
			loc.setLatitude(hotel.getLat());
			loc.setLongitude(hotel.getLnt());
			loc.setCity(hotel.getRegion());
			// showFavorite is true only when the favourite value is exactly 1, while setFavView
			// treats any non-zero value as collected.
			if(hotel.getIsFavorite() == 1){
				option.showFavorite = true;
			}else{
				option.showFavorite = false;
			}
			option.loc = loc;
			option.in = in;
			option.out = out; 
			HotelSearchActivity.launch(this, option);
			break;
		case R.id.share_btn:
			shareClick();
			break;
			//协议公司
		case R.id.headerCompanyview:
			//1：任务正在执行
			if(croplistTask!=null && croplistTask.getStatus() == 1){
				croplistTask.updateCustomMessage("正在加载");
				croplistTask.addOnTaskFinishedListener(new OnCropTaskListFinish());
			} else if(headerCompanyview!=null && headerCompanyview.getTag()!=null){
				showCropDialog((StarHotelCropList)headerCompanyview.getTag());
			} else {
				croplistTask = new StarHotel.CropLitTask(getActivity(),hotel.getGroupId());
				croplistTask.setShowDialog(true);
				croplistTask.addOnTaskFinishedListener(new OnCropTaskListFinish());
				TaskManager.getInstance().executeTask(croplistTask);
			}
			break;
		}
	}

	private void showCropDialog(StarHotelCropList cropList){
		new HotelDetailCropDialog(getActivity(),cropList).show();
	}

	/**
	 * Opens the company dialog when a requested list succeeds (stat 1); otherwise it shows the
	 * server message or the mapped exception.
	 */
	class OnCropTaskListFinish implements InnmallTask.OnTaskFinishedListener<StarHotelCropList>{

		@Override
		public void onTaskFinish(StarHotelCropList model, InnmallTask task,
				Exception e) {
			if (model != null) {
				if (model.getStat()==1) {
					showCropDialog(model);
				}else{
					MyToast.showLoadFailText(getActivity(), model.getMsg());
				}
			} else {
				ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception);
			}
			
		}
		
	}
	/**
	 * Request code for CalendarActivity, matched in onActivityResult.
	 */
	private static final int ACTIVITY_RESULT_DATE = 1;
	/**
	 * Passed as the "from" extra when the caller is the search list.
	 */
	public static final int FROM_HOTELSEARCH = 1;//搜索列表进入
	
	@ViewInject(id=R.id.hotelname_tv)
	TextView hotelname_tv;
	
	//营业时间的view
	@ViewInject(id=R.id.ll_opentime)
	View ll_opentime;
	
	//离店时间的view
	@ViewInject(id=R.id.ll_endtime)
	View ll_endtime;
	
	//入住
	@ViewInject(id=R.id.begintime_date)
	TextView begintime_date;
	
	//离店时间
	@ViewInject(id=R.id.endtime_date)
	TextView endtime_date;
	
	//离店时间描述
	@ViewInject(id=R.id.endtime_date_desc)
	TextView endtime_date_desc;
	
	//间n晚
	@ViewInject(id=R.id.days_between)
	TextView days_between;
	
	//等待提示
	@ViewInject(id=R.id.waitingTv)
	TextView waitingTv;
	/**
	 * Room-status banner, shown and hidden through `handler`.
	 */
	@ViewInject(id=R.id.roomloadingTv)
	TextView roomloadingTv;
	
	//酒店开业时间
	@ViewInject(id=R.id.opentime_tv)
	TextView opentime_tv;
	
	/**
	 * Photo counter in the form current/total, updated on page changes.
	 */
	@ViewInject(id=R.id.hotelimg_tip)
	TextView hotelimg_tip;
	
	
	/**
	 * LOGINACTION_FAV marks a favourite tap that is waiting for login; it is reset to -1 after any
	 * LoginFinishEvent.
	 */
	int loginAction;
	private final static int LOGINACTION_FAV = 1;//收藏
	String preferentialParams = null;
	/**
	 * Null until the first hotel info event; setHotelLogos and setHotelService rely on it having
	 * been set.
	 */
	public HotelDetailResult.HotelInfo hotelInfo;
	/**房间组信息，包括房间*/
	public HotelDetailResult.RoomGroup hotelRoomGroup;
	//详情页及筛选条件
	Hotel hotel;
	
	//titlebar
	@ViewInject(id = R.id.titlebar)
	HotelDetailTitleBar titlebar;

	//滚动的view
	@ViewInject(id = R.id.scrollbg)
	InnScrollView scrollbg;
	//服务相关
	@ViewInject(id = R.id.service_wifi)
	ImageView service_wifi;
	
	@ViewInject(id = R.id.service_ct)
	ImageView service_ct;
	
	@ViewInject(id = R.id.service_park)
	ImageView service_park;
	
	@ViewInject(id = R.id.service_foreign)
	ImageView service_foreign;
	
	@ViewInject(id = R.id.service_inner)
	ImageView service_inner;
	
	@ViewInject(id = R.id.service_hys)
	ImageView service_hys;
	
	
	/**
	 * Replaced on each updateHotelPic call.
	 */
	ImageAdapter slogonAdapter;
	// 图片广告
	@ViewInject(id = R.id.slogonview)
	ViewPager slogonview;
	
	//选日期所用控件
	@ViewInject(id = R.id.seldateline)
	View seldateline;
	//酒店信息
	@ViewInject(id = R.id.infoview)
	HotelDetailInfoView infoview;
	
	//酒店更新时间
	@ViewInject(id = R.id.changeTime)
	TextView changeTime;

	//几个tab导航条
	@ViewInject(id = R.id.lay_specialServiceTab)
	LinearLayout specialServicesTab;
	
	@ViewInject(id = R.id.lay_specialServices)
	ViewGroup specialServices;
	
	@ViewInject(id = R.id.lay_specialServiceContent)
	RelativeLayout specialServicesContent;
	
	/**
	 * Tab text that is currently highlighted; cleared only by restyling when another tab is
	 * clicked.
	 */
	MediumBoldTextView specialServicesSelected;

	@ViewInject(id = R.id.lay_hotelServices)
	ViewGroup hotelServices;
	
	@ViewInject(id = R.id.lay_hotelServicesContent)
	LinearLayout hotelServicesContent;
	
	/**按房型listView所用控件*/
	@ViewInject(id = R.id.starRoomlistview)
	ExpandableListView starRoomlistview;
	/**房态listView所用控件*/
	@ViewInject(id = R.id.fastRoomlistview)
	LinearLayout fastRoomlistview;
	
	/**
	 * The footer and header views are created by initUI and setRoomData and attached to the
	 * star-room list at most once.
	 */
	TextView roomfoottip;
	TextView searchnear;
	View footview;
	InnTextItem headerCompanyview;
	
	/**房态提示的handler消息*/
	private final static int HANDLER_ROOMSTATUS_SHOW = 1;
	/**
	 * These `what` codes let the dismiss message be removed on its own without touching the show
	 * message.
	 */
	private final static int HANDLER_ROOMSTATUS_DISMISS = 2;
	
	@Override
	protected String getPageName() {
		return "hoteldetail";
	}

	/**
	 * Kept after shareClick so the share-result event can read which channel was used.
	 */
	ShareHelper mShareHelper ;
	public HotelDetailResult.ShareInfo shareInfo;
	/**
	 * Fills the share helper from shareInfo.base and opens the chooser. When a logo URL exists,
	 * the logo is loaded first so it can serve as the thumbnail.
	 */
	private void shareClick() {
		/**
		 * 构建分享的基本参数 shareInfo
		 * */
		if (shareInfo == null || shareInfo.getBase() == null) {
			return;
		}
		final HotelDetailResult.ShareInfoBase info = shareInfo.getBase();
		mShareHelper = new ShareHelper(this);
		String[] shows = {"微信好友","微信朋友圈","新浪微博","短信"};
		mShareHelper.setItemShows(shows);
		mShareHelper.SMSContent = info.getDesc();
		mShareHelper.WXContent = info.getDesc();
		mShareHelper.WXTitle = info.getTitle();
		mShareHelper.WXTYPE = 0;
		mShareHelper.WXURl = info.getLink();
		mShareHelper.SINAContent = info.getDesc();
		
		//先加载logo到本地缓存，再作为分享缩略图
		if(!TextUtils.isEmpty(info.getLog())){
			InnmallAppContext.mImageManager.asyncLoadImg(info.getLog(), new ImageManager.Callback() {
				
				@Override
				public void onLoad(String url, byte[] data) {
					// Posting through titlebar runs the bitmap read and the chooser on the UI
					// thread; a 90x90 read that yields null falls back to the app logo.
					titlebar.post(new Runnable() {

						@Override
						public void run() {
							//获取缓存下来的图片文件
							Bitmap bt = InnmallAppContext.mImageManager.getImgFromFile(info.getLog(), 90, 90);
							if(bt == null){
								bt = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
							}
							//设置分享的内容图片
							mShareHelper.buildThumbData(bt);
							//弹出分享选择框
							mShareHelper.popupChooser(true);
						}

					});
				}
			});
		}else{
			Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			mShareHelper.buildThumbData(bt);
			//弹出分享选择框
			mShareHelper.popupChooser(true);
		}
	}

	/**
	 * Called by the room adapters; the order uses the page's current in/out, which may be the
	 * server's dates after setRoomData.
	 */
	@Override
	public void verifyOrder(HotelDetailResult.Room room) {
		Order order = new Order();
		order.setCheckIn(in);
		order.setCheckOut(out);
		new HotelOrderHelper(order, hotel, this).verifyOrder(room);
	}

	/**
	 * Reports the share outcome: errCode 0 is "succ", -2 is "cancel", and anything else is
	 * "failed".
	 */
	public void onEventMainThread(ShareHelper.OnShareEvent event) {

		if(shareInfo == null || shareInfo.getBase() == null){
			return;
		}
		//分享数据向服务器报数
		Map<String,Object> params = new HashMap<String,Object>();
		//添加数据
		Map<String,String> share = new HashMap<String,String>();
		share.put("logo", shareInfo.getBase().getLog());
		share.put("title", shareInfo.getBase().getTitle());
		share.put("desc", shareInfo.getBase().getDesc());
		share.put("link", shareInfo.getBase().getLink());
		//获取分享结果：0成功，-2取消
		int errCode = event.errCode;
		String result = "succ";
		if(errCode == 0 ){
			result = "succ";
		}else if(errCode == -2){
			result = "cancel";
		}else{
			result = "failed";
		}
		//添加数据
		Map<String,String> report = new HashMap<String,String>();
		report.put("catelog",shareInfo.getBase().getCatelog());
		report.put("biztype",shareInfo.getBase().getBizType());
		//分享结果，规则是<分享渠道>/<值>
		report.put("result", String.format("%s/%s",mShareHelper == null ? "" : mShareHelper.getCurrentShare(),result));

		params.put("shareinfo", share);
		params.put("report", report);
		ReportShareResultTask task = new ReportShareResultTask(this);
		task.setParamaters(params);
		task.setShowDialog(false);
		TaskManager.getInstance().executeTask(task);
	}

	

	/**
	 * 点击收藏
	 */
	private void favClick(){
		// The favourite flag is changed and shown before the request runs; the callback confirms
		// it or restores the old value and shows a failure toast.
		if(hotel.getIsFavorite() == 0){
			hotel.setIsFavorite(1);
			setFavView();
			//网络请求进行后台修改，
			AddFavHotelTask task = new AddFavHotelTask(getSelfContext(), "正在收藏酒店",hotel);
			task.setShowDialog(false);
			// Not tied to the page's lifetime, so the request still completes if the page closes.
			task.setCareActivityDestroy(false);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
				
				@Override
				public void onTaskFinish(BaseModel model, InnmallTask task,
						Exception e) {
					if (model != null) {
						if(model.getStat()==1){
							hotel.setIsFavorite(1);
							MyToast.makeText(getActivity(), "收藏成功~",0).show();
							MA.onEvent("hotelFavClick");
							//切换收藏view
							setFavView();
							// The local favourite record is written only after the server confirms
							// the change.
							HotelDetailDBUtil.updateHotelFav(hotel.getHid(), true);
						}else{
							MyToast.makeText(getActivity(), "收藏失败~",0).show();
							hotel.setIsFavorite(0);
							setFavView();
							MyToast.showLoadFailText(getSelfContext(), model.getMsg());
						}
					} else {
						MyToast.makeText(getActivity(), "收藏失败~",0).show();
						hotel.setIsFavorite(0);
						MA.onEvent("hotelUnFavClick");
						setFavView();
						ExceptionHandler.MyToastException(getSelfContext(), e, R.string.unknow_exception);
					}
				}});
			TaskManager.getInstance().executeTask(task);
		}else{
			// Un-favouriting is optimistic in the same way: it shows 0 at once and restores 1 if
			// the request fails.
			hotel.setIsFavorite(0);
			setFavView();
			//网络请求进行后台修改
			CancelFavoriteTask.CancelTask task = new CancelFavoriteTask.CancelTask(getSelfContext(), "正在取消收藏",hotel.getHid());
			task.setShowDialog(false);
			task.setCareActivityDestroy(false);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
				
				@Override
				public void onTaskFinish(BaseModel model, InnmallTask task,
						Exception e) {
					if (model != null) {
						if(model.getStat()==1){
							MyToast.makeText(getActivity(), "取消收藏~",0).show();
							hotel.setIsFavorite(0);
							setFavView();
							HotelDetailDBUtil.updateHotelFav(hotel.getHid(), false);
						}else{
							MyToast.makeText(getActivity(), "取消失败~",0).show();
							hotel.setIsFavorite(1);
							setFavView();
							MyToast.showLoadFailText(getSelfContext(), model.getMsg());
						}
					} else {
						MyToast.makeText(getActivity(), "取消失败~",0).show();
						hotel.setIsFavorite(1);
						setFavView();
						ExceptionHandler.MyToastException(getSelfContext(), e, R.string.unknow_exception);
					}
				}});
			TaskManager.getInstance().executeTask(task);
		}
	}
	
	public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent loginEvent) {
		// Replays the favourite tap only for a successful login that this page asked for.
		if(loginEvent!=null&&loginEvent.success&&loginAction==LOGINACTION_FAV){
			favClick();
		}
		loginAction = -1;
	}
	
	/**
	 * Stores the company list in the header when its brand_type matches this hotel's group. Every
	 * such event also reloads the rooms with the waiting text, whether or not it matched.
	 */
	public void onEventMainThread(CropListEvent event) {
		if(headerCompanyview!=null&&event.croplist!=null&&hotel!=null&&TextUtils.equals(hotel.getGroupId(), event.croplist.brand_type)){
			headerCompanyview.setRightText(event.croplist.createBindingText());
			headerCompanyview.setTag(event.croplist);
		}
		loadRoomInfo(true);
	}
}
