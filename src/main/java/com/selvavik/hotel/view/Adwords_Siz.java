/*
 * Activity that suggests landmarks and business districts for a city before a hotel search, and
 * shows a popup list of hotels. launch packs the search option, city, optional prefetched
 * AdwordsSizBean and network state into the intent. onCreate reads these in initIntent and then
 * builds the views. initIntent may jump straight to AdwordsActivity, or it may start
 * Adwords_Siz_Task, whose result is bound later through bindData. Tapping a landmark parses its
 * "lat,lng" location, uploads feedback, records it in history and opens HotelSearchActivity.
 * Tapping a hotel in the popup opens HotelDetailActivity. The shared searchOption and sizBean
 * fields link all of these steps.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.selvavik.hotel.data.AdwordsDBUtils;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsFeedBack;
import com.selvavik.hotel.model.AdwordsSizBean;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.AdwordsFeedBackTaskImp;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;

public class Adwords_Siz extends InnBaseActivity implements View.OnClickListener {
	/**
	 * Comes from the intent extra or, when that is absent, from the task result. bindData passes
	 * it to both adapters.
	 */
	AdwordsSizBean sizBean;
	ListView adwords_siz_lv, adwords_hiz_lv;
	BaseBizAdapter BaseBizAdapter;
	BaseHizAdapter BaseHizAdapter;
	HotelSearchActivity.SearchOption searchOption;
	/**
	 * Tapping this view opens the hotel popup. It is visible only while the bean holds at least
	 * one hotel.
	 */
	View layout_siz_handle;
	private City city;
	/**
	 * Created once in initHizWindows. Later bindData calls reuse it because of the null guard
	 * there.
	 */
	PopupWindow popupWindow;
	/**
	 * Content view of the popup. It holds the hotel list that adwords_hiz_lv ends up pointing to.
	 */
	View his_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initIntent must run before initView, because bindData reads the sizBean and the title
		// reads the city that it sets.
		initIntent();
		initView();
		// Registration lets onEventMainThread close this page when an order is created.
		EventBus.getDefault().register(this);
	}

	private void initView() {
		setContentView(R.layout.activity_adwords_siz);
		initTitle();
		adwords_siz_lv = (ListView) findViewById(R.id.adwords_siz_lv);
		layout_siz_handle = findViewById(R.id.layout_siz_handle);
		adwords_hiz_lv = (ListView) findViewById(R.id.adwords_hiz_lv);
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		his_view = mInflater.inflate(R.layout.layout_adwords_historyhotel, null);
		// This replaces the reference from the activity layout, so the hotel adapter feeds the
		// list inside the popup view instead.
		adwords_hiz_lv = (ListView) his_view.findViewById(R.id.adwords_hiz_lv);

		bindData(sizBean);
	}

	private void initTitle() {
		// The title shows the city name only when a city extra with a non-empty name arrived.
		if (city != null && !TextUtils.isEmpty(city.cityName)) {
			titlebar.setTitle(city.cityName);
		}
		titlebar.leftReturnButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				ActivityAnimate.finishActivity(Adwords_Siz.this);
			}
		});

		// A plain text button on the right of the title. It has no id, so onClick routes it to the
		// default branch.
		TextView view = new TextView(this);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setFocusable(true);
		view.setText("跳过");
		view.setTextColor(getResources().getColor(R.color.v5_txt_black));
		view.setBackgroundColor(getResources().getColor(R.color.transparent));
		titlebar.addRightView(view);
		view.setOnClickListener(this);
	}

	/**
	 * This runs once from initView and again when the task returns results. Each call builds fresh
	 * adapters from the given bean, so both lists show the same snapshot.
	 */
	private void bindData(AdwordsSizBean bean) {

		BaseHizAdapter = new BaseHizAdapter(bean);
		BaseBizAdapter = new BaseBizAdapter(bean);
		adwords_hiz_lv.setAdapter(BaseHizAdapter);
		adwords_hiz_lv.setOnItemClickListener(hizOnItemClickListener);
		adwords_siz_lv.setAdapter(BaseBizAdapter);
		adwords_siz_lv.setOnItemClickListener(bizOnItemClickListener);

		if (bean != null && bean.result != null && bean.result.hotels != null && bean.result.hotels.size() > 0) {
			layout_siz_handle.setVisibility(View.VISIBLE);
			layout_siz_handle.setOnClickListener(this);
		} else {
			layout_siz_handle.setVisibility(View.GONE);
		}

		// The popup needs his_view, which initView inflated before this call.
		initHizWindows(his_view);

	}

	public static final void launch(Context context, HotelSearchActivity.SearchOption searchOption, City city, AdwordsSizBean sizBean) {
		Intent intent = new Intent(context, Adwords_Siz.class);
		intent.putExtra("searchOption", searchOption);
		intent.putExtra("city", city);
		intent.putExtra("sizBean", sizBean);
		// Network state is sampled on the caller's side at launch time. initIntent falls back to
		// true when this extra is missing.
		intent.putExtra("isNetAva", Util.isNetworkAvailable(context));
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	private void initIntent() {
		Intent intent = getIntent();
		searchOption = (HotelSearchActivity.SearchOption) intent
				.getSerializableExtra("searchOption");
		Serializable serializable = intent.getSerializableExtra("city");
		if (serializable != null) {
			city = (City) serializable;
			// When a city extra is present, searchOption must be non-null, because its location
			// takes the city name here.
			searchOption.loc.setCity(city.cityName);
		}
		if (intent.getSerializableExtra("sizBean") != null)
			sizBean = (AdwordsSizBean) intent.getSerializableExtra("sizBean");
		// There are four cases. With no network, the page skips ahead. With no bean, results are
		// fetched. With a bean whose result has an empty or null list, the page skips ahead. With
		// a bean whose result is null, the page stays and shows empty lists.
		boolean isNetAva = intent.getBooleanExtra("isNetAva", true);
		if (!isNetAva) {
			goNextPage();
		} else {
			if (sizBean == null) {
				startAdwordsTask();
			} else {
				if (sizBean != null && sizBean.result != null && (sizBean.result.results == null || sizBean.result.results.size() == 0)) {
					goNextPage();
				}
			}
		}
	}

	private void startAdwordsTask() {
		// The task runs without a dialog. onTaskPrepare shows the page's own loading view instead.
		Adwords_Siz_Task task = new Adwords_Siz_Task(this);
		task.setShowDialog(false);
		TaskManager.getInstance().executeTask(task);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
			@Override
			public void onTaskFinish(Object result, InnmallTask task,
									 Exception ex) {
				// Results are bound only when the list is non-empty. A null result or an empty
				// list leaves for AdwordsActivity.
				mNetBaseContainer.dismissErrorView();
				if (result != null) {
					sizBean = (AdwordsSizBean) result;
					if (sizBean != null && sizBean.result != null && sizBean.result.results != null
							&& sizBean.result.results.size() > 0) {
						bindData(sizBean);
					} else {
						goNextPage();
					}
				} else {
					goNextPage();
				}
			}
		});
	}

	/**
	 * Does nothing when searchOption is null, so the page then stays open. The cityName extra is
	 * an InnLocation, added only when the city has a name, a latitude and a longitude.
	 */
	private void goNextPage() {
		Intent intent = new Intent(Adwords_Siz.this, AdwordsActivity.class);
		if (searchOption != null) {
			if (city != null && !TextUtils.isEmpty(city.latitude) &&
					!TextUtils.isEmpty(city.longitude)
					&& !TextUtils.isEmpty(city.cityName)) {
				intent.putExtra("cityName", city2InnLoaction(city));
			}

			intent.putExtra("searchOption", searchOption);
			intent.putExtra("scene", searchOption.scene);
			startActivity(intent);
			finish();
			ActivityAnimate.showActivity(Adwords_Siz.this);
		}

	}

	/**
	 * Latitude and longitude are stored as strings and must parse as doubles here. For example,
	 * "31.2" and "121.4" become 31.2 and 121.4.
	 */
	private InnLocation city2InnLoaction(City city) {
		InnLocation location = new InnLocation();
		location.setCity(city.cityName);
		location.setLatitude(Double.parseDouble(city.latitude));
		location.setLongitude(Double.parseDouble(city.longitude));
		return location;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// This case hands the current search location to AdwordsActivity as cityName, rather
			// than the location built from the city extra.
			case R.id.adwords_morelocal: {
				Intent intent = new Intent(Adwords_Siz.this, AdwordsActivity.class);
				if (searchOption != null) {
					intent.putExtra("cityName", searchOption.loc);
					intent.putExtra("searchOption", searchOption);
					intent.putExtra("scene", searchOption.scene);
					startActivity(intent);
					mFinish();
					ActivityAnimate.showActivity(this);
				}
			}
			break;
			case R.id.layout_siz_handle:
				showHizWindows();
				break;
			// The skip text button lands here. It marks the current location as type 3 and
			// searches hotels around it directly.
			default: {
				if (searchOption != null) {
					searchOption.loc.setType(3);
					HotelSearchActivity.launch(this, searchOption, searchOption.loc);
					mFinish();
					ActivityAnimate.showActivity(this);

				}
			}
			break;
		}
	}

	/**
	 * Adapter for the landmark list. Each row is an AdwordsSizBean.Results.Bizs from
	 * result.results.
	 */
	private class BaseBizAdapter extends BaseAdapter {
		AdwordsSizBean sizBean;

		public BaseBizAdapter(AdwordsSizBean bean) {
			this.sizBean = bean;
		}

		@Override
		public int getCount() {
			// A null bean, result or list gives an empty list, not an exception.
			if (sizBean != null && sizBean.result != null && sizBean.result.results != null) {
				return sizBean.result.results.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (sizBean != null && sizBean.result != null && sizBean.result.results != null) {
				return sizBean.result.results.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adwords_siz_items, null);
				viewHolder = new ViewHolder();
				viewHolder.inn_siz_name = (TextView) convertView.findViewById(R.id.inn_siz_name);
				viewHolder.inn_text_ad_message = (TextView) convertView.findViewById(R.id.inn_text_ad_message);
				viewHolder.inn_img_ad_logo = (RemoteImageView) convertView.findViewById(R.id.inn_img_ad_logo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Object object = getItem(position);
			if (object != null) {
				AdwordsSizBean.Results.Bizs biz = (AdwordsSizBean.Results.Bizs) object;
				if (biz != null) {
					if (!TextUtils.isEmpty(biz.imagess) && adwords_siz_lv != null) {
						viewHolder.inn_img_ad_logo.setImageUrl(biz.imagess, position, adwords_siz_lv);
					}
					viewHolder.inn_siz_name.setText(biz.name);
					StringBuilder message = new StringBuilder();
					// The row text is built from total and mpd. With total "12" and mpd "150", it
					// reads "查看附近12家酒店 - 150元起". With neither value, it reads "查看附近酒店".
					if (!TextUtils.isEmpty(biz.total)) {
						message.append("查看").append("附近").append(biz.total).append("家酒店");
					} else {
						message.append("查看").append("附近酒店");
					}

					// When mpd is non-empty, it has to be numeric, because Float.parseFloat runs
					// on it. Values of zero or below add no price part.
					if (!TextUtils.isEmpty(biz.mpd) && Float.parseFloat(biz.mpd) > 0) {
						message.append(" - ").append(biz.mpd).append("元起");
					}
					viewHolder.inn_text_ad_message.setText(message.toString());
				}

			}
			return convertView;
		}

		public class ViewHolder {
			public TextView inn_siz_name;
			public TextView inn_text_ad_message;
			public RemoteImageView inn_img_ad_logo;
		}
	}


	/**
	 * Adapter for the hotel list in the popup. Each row is an AdwordsSizBean.Results.Hizs from
	 * result.hotels.
	 */
	private class BaseHizAdapter extends BaseAdapter {
		AdwordsSizBean sizBean;

		public BaseHizAdapter(AdwordsSizBean bean) {
			this.sizBean = bean;
		}

		@Override
		public int getCount() {
			if (sizBean != null && sizBean.result != null && sizBean.result.hotels != null) {
				return sizBean.result.hotels.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (sizBean != null && sizBean.result != null && sizBean.result.hotels != null) {
				return sizBean.result.hotels.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.adwords_siz_hotel_items, null);
				vh = new ViewHolder();
				vh.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				vh.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
				vh.score_rb = (RatingBar) convertView.findViewById(R.id.score_rb);
				vh.dis_tv = (TextView) convertView.findViewById(R.id.dis_tv);
				vh.logo_img = (RemoteImageView) convertView.findViewById(R.id.logo_img);
				vh.favorite_img = (ImageView) convertView.findViewById(R.id.favorite_img);
				vh.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Object object = getItem(position);
			if (object != null) {
				AdwordsSizBean.Results.Hizs hizs = (AdwordsSizBean.Results.Hizs) object;
				if (!TextUtils.isEmpty(hizs.imagess) && adwords_siz_lv != null) {
					vh.logo_img.setImageUrl(hizs.imagess, position, adwords_hiz_lv);
				} else {
					vh.logo_img.setImageResource(R.drawable.hotel_list_default_img);
				}
				// The rating is clamped to the bar's maximum. With a max of 5, "7.5" shows 5 and
				// "3.2" shows 3.2. An empty, unparseable, zero or negative score shows 0.
				if (!TextUtils.isEmpty(hizs.score)) {
					try {
						float score = Float.parseFloat(hizs.score);
						if (score > 0) {
							if (score > vh.score_rb.getMax()) {
								vh.score_rb.setRating(vh.score_rb.getMax());
							} else {
								vh.score_rb.setRating(score);
							}
						} else {
							vh.score_rb.setRating(0);
						}
					} catch (Exception e) {
						vh.score_rb.setRating(0);
					}
				} else {
					vh.score_rb.setRating(0);
				}
				String hotel_name = hizs.name;
				if (!TextUtils.isEmpty(hotel_name)) {
					vh.name_tv.setText(hotel_name);
				}
				String distanceInfo = "";
				// The distance is the straight line from the city's coordinates to the hotel, in
				// metres from AMapUtils. When the city lacks coordinates, it stays 0 and the row
				// shows "0 km".
				if (!TextUtils.isEmpty(hizs.lat) && !TextUtils.isEmpty(hizs.lnt)) {
					float MAX_AREA_DISTANCE = 0;
					if (city != null && !TextUtils.isEmpty(city.latitude) &&
							!TextUtils.isEmpty(city.longitude)) {
						LatLng startPoint = new LatLng(Double.valueOf(city.latitude), Double.valueOf(city.longitude));
						LatLng endPoint = new LatLng(Double.valueOf(hizs.lat), Double.valueOf(hizs.lnt));
						MAX_AREA_DISTANCE = AMapUtils.calculateLineDistance(startPoint, endPoint);
					}
					NumberFormat numberFormat = NumberFormat.getNumberInstance();
					// 设置保留位数
					numberFormat.setMaximumFractionDigits(1);
					numberFormat.setMinimumFractionDigits(0);
					// Metres become kilometres with at most one decimal, in the default locale's
					// number format. For example, 2345 m gives "2.3 km" and 2000 m gives "2 km".
					distanceInfo = numberFormat.format(MAX_AREA_DISTANCE / 1000) + " km";
				}
				vh.dis_tv.setText(distanceInfo);
			}
			return convertView;
		}


		class ViewHolder {
			public TextView name_tv;
			public TextView address_tv;
			public TextView dis_tv;
			public ImageView favorite_img;
			public RemoteImageView logo_img;
			public RatingBar score_rb;
			public TextView price_tv;
		}
	}


	/**
	 * The location string is "latitude,longitude", split on the comma. For example, "39.9,116.4"
	 * gives latitude 39.9 and longitude 116.4.
	 */
	AdapterView.OnItemClickListener bizOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AdwordsSizBean.Results.Bizs results = (AdwordsSizBean.Results.Bizs) BaseBizAdapter.getItem(position);
			Intent intent = new Intent();
			String location = results.location;
			String[] locationArray = location.split(",");
			InnLocation innLocation = new InnLocation();
			innLocation.setLatitude(Double.parseDouble(locationArray[0]));
			innLocation.setLongitude(Double.parseDouble(locationArray[1]));
			innLocation.setCity(searchOption.loc.getCity());
			innLocation.setAddress(results.name);
			intent.putExtra("inLocation", innLocation);
			// The chosen location is also set as the activity result for any caller that started
			// this page for a result.
			getActivity().setResult(RESULT_OK, intent);
			// Feedback uses the activity's sizBean at the same position. bindData built the
			// adapter from that same bean, so the two indexes match.
			upLoadFeedback(new AdwordsFeedBack(), city != null ? city.cityName : searchOption.loc.getCity(), sizBean, position, searchOption);
			insertHistoryCity(results.name, innLocation);
			if (searchOption != null) {
				// The chosen landmark replaces the search location as type 3 before the hotel
				// search starts.
				searchOption.loc = innLocation;
				searchOption.loc.setType(3);
				HotelSearchActivity.launch(Adwords_Siz.this, searchOption, innLocation);
				mFinish();
			}
		}
	};

	AdapterView.OnItemClickListener hizOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup is dismissed first, so it does not stay over the page when detail opens.
			hideHizWindows();
			AdwordsSizBean.Results.Hizs hotel_resut = (AdwordsSizBean.Results.Hizs) BaseHizAdapter.getItem(position);
			if (!TextUtils.isEmpty(hotel_resut.hid)) {
				Hotel hotel = new Hotel();
				hotel.setHid(hotel_resut.hid);
				// Check-in and check-out dates come from the search option. They are empty strings
				// when there is none.
				String start = "";
				String end = "";
				if (searchOption != null) {
					start = searchOption.in;
					end = searchOption.out;
				}
				HotelDetailActivity.launch(Adwords_Siz.this, hotel, start, end);
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key with true skips the default handling, so the exit animation from
		// ActivityAnimate is used.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
			ActivityAnimate.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * EventBus calls this on the main thread because of the onEventMainThread name. Only a
	 * successful order closes the page.
	 */
	public void onEventMainThread(OrderCreateEvent event) {
		if (event.success) {
			finish();
		}
	}

	@Override
	protected void mFinish() {
		super.mFinish();
	}


	/**
	 * Builds the click report and sends it with AdwordsFeedBackTaskImp. The scene sets entry:
	 * official gives biz, travel gives viewp, appointment gives rend and default gives td. Only
	 * official and travel also set source. curcity falls back to "" without a located city.
	 */
	private void upLoadFeedback(AdwordsFeedBack data, String cityName, AdwordsSizBean bean, int position, HotelSearchActivity.SearchOption searchOption) {
		data.curcity = (InnmallAppContext.locationProvider != null && InnmallAppContext.locationProvider.getLocation() != null
				&& InnmallAppContext.locationProvider.getLocation().getCity() != null) ?
				InnmallAppContext.locationProvider.getLocation().getCity() : "";
		String source = "";
		if (searchOption != null) {
			if ("official".equalsIgnoreCase(searchOption.scene)) {
				data.entry = "biz";
				source = "biz";
			} else if ("travel".equalsIgnoreCase(searchOption.scene)) {
				data.entry = "viewp";
				source = "viewp";
			} else if ("appointment".equalsIgnoreCase(searchOption.scene)) {
				data.entry = "rend";
			} else if ("default".equalsIgnoreCase(searchOption.scene)) {
				data.entry = "td";
			}
		}
		data.source = source;
		data.city = cityName;
		AdwordsSizBean.Results.Bizs bizs = bean.result.results.get(position);
		// The report id is the current time in milliseconds, as a string.
		data.uuid = Long.toString(System.currentTimeMillis());
		HashMap<String, String> result = new HashMap<>();
		result.put("sitename", bizs.name);
		result.put("location", bizs.location);
		data.result = result;
		data.index = Integer.toString(position);
		new AdwordsFeedBackTaskImp(this, data).setFeedbackData();
	}

	/**
	 * A name already stored is skipped. With fewer than 2 stored entries, the location is
	 * inserted. Otherwise deleteHistoryOldFiled runs before the insert.
	 */
	private void insertHistoryCity(String name, InnLocation location) {
		boolean field = AdwordsDBUtils.filedIsExist(InnmallAppContext.context, name);
		if (!field) {
			if (AdwordsDBUtils.getListAddress(InnmallAppContext.context).size() < 2) {
				AdwordsDBUtils.insertHistoryAdwords(InnmallAppContext.context, location);
			} else {
				AdwordsDBUtils.deleteHistoryOldFiled(InnmallAppContext.context);
				AdwordsDBUtils.insertHistoryAdwords(InnmallAppContext.context, location);
			}
		}
	}

	/**
	 * 初始化历史导航栏
	 */
	private void initHizWindows(View mPopViewHotel) {
		// The popup spans the full screen width and half its height. With focusable and
		// outside-touchable set, a background drawable lets a touch outside the popup dismiss it.
		// On dismiss, unDimActivity runs.
		if (mPopViewHotel != null && popupWindow == null) {
			WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			int width = manager.getDefaultDisplay().getWidth();
			int height = manager.getDefaultDisplay().getHeight() / 2;
			popupWindow = new PopupWindow(mPopViewHotel, width, height);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					unDimActivity();
				}
			});
		}
	}


	/**
	 * 显示酒店导航栏
	 */
	private void showHizWindows() {

		// The adapter is refreshed before showing, so the popup reflects the most recent bind.
		if (BaseHizAdapter != null) {
			BaseHizAdapter.notifyDataSetChanged();
		}

		if (popupWindow != null)
			popupWindow.showAsDropDown(titlebar, 0, 0);
	}

	/**
	 * 隐藏酒店导航栏
	 */
	private void hideHizWindows() {
		// Safe to call before the popup exists, since it then does nothing.
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	private class Adwords_Siz_Task extends InnmallTask<AdwordsSizBean> {

		public Adwords_Siz_Task(Context context) {
			super(context);
		}

		@Override
		protected void onTaskPrepare() {
			showLoading();
		}

		@Override
		protected AdwordsSizBean onTaskLoading() throws Exception {
			// The request needs a city name. Without one, null is returned and the finish listener
			// moves on to AdwordsActivity.
			if (searchOption.loc.getCity() != null) {
				try {
					// The scene is sent as "biz" for official and as "viewp" for every other
					// scene.
					String sceneType = null;
					if (searchOption != null) {
						sceneType = "viewp";
						if (searchOption.scene.equals("official")) {
							sceneType = "biz";
						}
					}
					String object = InmallProtocol.getSizBean(searchOption.loc.getCity(), sceneType);
					AdwordsSizBean sizBean = JSON.parseObject(object, AdwordsSizBean.class);
					return sizBean;
				} catch (Exception e) {
					// A failed request or parse returns null. The finish listener then leaves this
					// page, and onTaskCompleted still shows the failure view.
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onTaskCompleted(AdwordsSizBean results) {
			// The loading view is cleared first. A null bean or a stat other than 1 then shows the
			// failure view with a retry button.
			showLoadSuccess();
			if (results == null) {
				showFail();
			} else if (results.getStat() != 1) {
				showFail();
			}
		}

		private void showFail() {
			showLoadFail(getString(R.string.bad_network), new AdwordsRetryOnClickListener());
		}
	}

	class AdwordsRetryOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			retryCLick();
		}
	}

	@Override
	protected void retryCLick() {
		startAdwordsTask();
	}

	@Override
	protected String getPageName() {
		return "Adwords_Siz";
	}
}
