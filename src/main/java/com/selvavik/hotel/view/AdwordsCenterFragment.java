/*
 * Shows ad results as two side-by-side lists. The left list has one row per result group from the
 * static adResult, and selecting a row fills the right list with that group's item strings. The
 * static adHandler must deliver adResult and searchOption before onCreateView runs, because
 * initCenter builds the lists from adResult. Tapping a right-hand item, or a group that carries a
 * location, parses coordinates into an InnLocation and returns it as the activity result. It then
 * uploads a feedback record, stores the address in a short history, and either launches
 * HotelSearchActivity with searchOption or finishes the activity.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.R;
import com.selvavik.hotel.data.AdwordsDBUtils;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.model.AdwordsFeedBack;
import com.selvavik.hotel.task.AdwordsFeedBackTaskImp;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;

import java.util.HashMap;
import java.util.List;

/**
 * @描述: AD_L1页面的View展示层
 */
public class AdwordsCenterFragment extends InnFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Cleared after the first left-row draw loads group 0's items into the right list; as an
	 * instance field this happens once per fragment instance.
	 */
	private boolean first = true;
	ListViewAdapter listViewAdapter;
	ListView sub_main_listview;
	/**
	 * Stamped onto every chosen InnLocation; it stays null until the first onResume.
	 */
	String cityName;
	/**
	 * Shared by the click handlers and by covertInnLocation, which reassigns it every time a
	 * right-hand row is drawn.
	 */
	InnLocation innLocation;
	ListView sub_info_listview;
	Sub_info_BaseAdapter sub_info_baseAdapter;
	Sub_main_BaseAdapter sub_main_baseAdapter;
    
	/**
	 * Runs after onCreateView, so cityName is filled before any tap can reach the click handlers.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//每次生命周期重新从缓存中获取城市名
		cityName = getActivity().getSharedPreferences("lastCity",
				Context.MODE_PRIVATE).getString("lastCity", "武汉");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Backs onItemClick, which looks up the tapped result through this adapter; its rows read
		// the static adResult.
		listViewAdapter = new ListViewAdapter(getActivity());
		// adResult here is the static field written by adHandler, not an argument from the caller.
		View view = initCenter(adResult);

		return view;
	}

	private View initCenter(AdwordsBean.ADResult adResult) {
		
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.ad_expand_view, null);
		
		sub_main_listview = (ListView) view.findViewById(R.id.sub_main);
		sub_info_listview = (ListView) view.findViewById(R.id.sub_info);
		
		// Needs at least one result group; with null or empty results both lists are hidden and
		// the no-data text is shown, so no adapter or listener is set.
		if(adResult!=null && adResult.results.size()>=1){
			sub_main_baseAdapter = new Sub_main_BaseAdapter(adResult);
			sub_main_listview.setAdapter(sub_main_baseAdapter);
			
			initSub_main_listViewClick(sub_main_listview);
		}else{
			sub_main_listview.setVisibility(View.GONE);
			sub_info_listview.setVisibility(View.GONE);
			
			view.findViewById(R.id.nodata_tv).setVisibility(View.VISIBLE);
		}
		
		

		return view;
	}

	/**
	 * 第二层listview的点击事件
	 */
	private void initSub_main_listViewClick(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The selection is stored before notifyDataSetChanged so that the redraw of the
				// selected row reinstalls the right-list listener bound to the new group position.
				sub_main_baseAdapter.setSecletPosition(position);
				@SuppressWarnings("unchecked")
				List<String> sub_item_value = (List<String>) sub_main_baseAdapter
						.getItem(position);
				
				// For example, tapping row 2 shows results.get(2).items on the right.
				sub_info_baseAdapter = new Sub_info_BaseAdapter(sub_item_value);
				sub_info_listview.setAdapter(sub_info_baseAdapter);
				sub_main_baseAdapter.notifyDataSetChanged();

			}
		});

	}
	
	/**
	 * 广告核心内容区idsListview适配器
	 */
	private class Sub_main_BaseAdapter extends BaseAdapter{
		AdwordsBean.ADResult adResult;
		/**
		 * Starts at 0 to match group 0, which the first-draw branch preloads into the right list.
		 */
		private int selectedPosition=0;
		public Sub_main_BaseAdapter(AdwordsBean.ADResult adResult){
			this.adResult=adResult;
		}
		
		public void setSecletPosition(int position){		
			selectedPosition=position;
		}

		@Override
		public int getCount() {
			return adResult==null?0:adResult.results.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the group's items list, not the group itself; callers cast it to
			// List<String>.
			return adResult==null?null:adResult.results.get(position).items;
		}

		@Override
		public long getItemId(int position) {
			return adResult==null?0:position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView, so each redraw
			// rebuilds the row and its listeners.
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.sub_mian_items, null);
			TextView text = (TextView) view.findViewById(R.id.twoitem_text);
			View view_noitem2 = view.findViewById(R.id.no2item_item);
			TextView text_noitem2 = (TextView) view_noitem2
					.findViewById(R.id.no2_text);
			
			// Preloads group 0 so the right list is filled before any tap; getItem(0) exists
			// because initCenter only sets this adapter when at least one group is present.
			if (first) {
				List<String> sub_item_value = (List<String>) sub_main_baseAdapter.getItem(0);
				 sub_info_baseAdapter = new Sub_info_BaseAdapter(sub_item_value);
				sub_info_listview.setAdapter(sub_info_baseAdapter);				
				first = false;
			}

			// Drawing the selected row installs the right-list item listener, which captures this
			// position so the feedback and group name refer to the current group.
			if (position == selectedPosition) {
				// 设置选中项的文字颜色
				if(adResult!=null 
						&& TextUtils.isEmpty(adResult.results.get(position).location)){
					text.setTextColor(getResources().getColor(R.color.white));
				}
				// 设置第三层listView点击事件监听
				sub_info_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View view, int infoPosition, long id) {
								
								Intent intent = new Intent();

								// 设置数据
								String str = (String) sub_info_baseAdapter.getItem(infoPosition);
								// Two characters are cut from each end and the rest is split at
								// the colon; {"Foo":"30.5,114.3"} leaves Foo" and "30.5,114.3",
								// giving address Foo, latitude 30.5 and longitude 114.3.
								str = str.substring(2, str.length() - 2);
								String[] addresss = str.split(":");
								innLocation = new InnLocation();
								String address = addresss[0].replace("\"", "");
								String latandlong[] = addresss[1].replace("\"","").split(",");
								innLocation.setAddress(address);
								innLocation.setCity(cityName);
								innLocation.setLatitude(Double.parseDouble(latandlong[0])); // latitude
								innLocation.setLongitude(Double.parseDouble(latandlong[1])); // longitude
								intent.putExtra("inLocation",innLocation);
								// -1 equals Activity.RESULT_OK; the result is set before the
								// branch below, so it is in place on both the search and the
								// finish path.
								getActivity().setResult(-1,intent);
								
								// Feedback gets the trimmed item string as its location and the
								// group's position, not the item's position.
								upLoadFeedback(new AdwordsFeedBack(),innLocation, adResult.results.get(position).name,
										str, position);
								
								insertHistoryCity(innLocation.getAddress(),innLocation);
								
								//如果搜索条件不为空,则跳转到HotelSearchactivity
								if(searchOption!=null && innLocation!=null){
									searchOption.loc = innLocation;
									// Type 3 is set only on the path that launches the search
									// page.
									innLocation.setType(3);
									HotelSearchActivity.launch(getActivity(), searchOption, innLocation);
								}else{
									finishAcitvity(getActivity());
								}

							}
						});

			} else {
				// Rows that are not selected get a transparent background and the normal text
				// colour.
				text.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				text.setTextColor(getResources().getColor(
						R.color.normal_textcolor));
			}

			// Groups without a location show their name and open the right-hand list. A selected
			// group with a location hides that list; such groups are tapped directly through the no2item view.
			if(adResult==null || 
					TextUtils.isEmpty(adResult.results.get(position).location)){
				text.setText(adResult.results.get(position).name);
				if (position == selectedPosition) {
					sub_info_listview.setVisibility(View.VISIBLE);
				}
			}else{//若是第一层listview的点击才有跳转
				// 若是无子内容的item,text隐藏,右边第二层listview异常处理
				if (position == selectedPosition) {
					sub_info_listview.setVisibility(View.GONE);
				}
				text.setVisibility(View.GONE);

				view_noitem2.setVisibility(View.VISIBLE);
				text_noitem2.setText(adResult.results.get(position).name);
				// listview嵌套listview处理
				sub_main_listview.setSelector(getResources().getDrawable(R.drawable.list_item_transparent_selector));
				sub_main_listview.setDivider(null);
				sub_main_listview.setCacheColorHint(getResources().getColor(R.color.transparent));
				// 设置listview的宽度充满
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				sub_main_listview.setLayoutParams(param);
				sub_main_listview.setBackgroundColor(Color.WHITE);
				// 设置牛皮文字的点击事件监听
				view_noitem2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						// 设置数据
						String str = adResult.results.get(position).location;
						// Only the last two characters are dropped before splitting at the comma;
						// 30.5,114.3"} becomes 30.5,114.3, giving latitude 30.5 and longitude
						// 114.3 once quotes are stripped.
						str = str.substring(0, str.length() - 2);
						String[] addresss = str.split(",");
						innLocation = new InnLocation();
						String latitude = addresss[0].replace("\"", "");
						String longitude = addresss[1].replace("\"", "");
						
						// The group name serves as the address, and the history stores it under
						// that name.
						innLocation.setAddress(adResult.results.get(position).name);
						innLocation.setCity(cityName);
						innLocation.setLatitude(Double.parseDouble(latitude));
						innLocation.setLongitude(Double.parseDouble(longitude));

						intent.putExtra("inLocation", innLocation);
						getActivity().setResult(-1, intent);

						// 提交数据
						upLoadFeedback(new AdwordsFeedBack(), innLocation,
								adResult.results.get(position).name, str, position);

						insertHistoryCity(innLocation.getAddress(),innLocation);
						
						//如果搜索条件不为空,则跳转到HotelSearchactivity
						if(searchOption!=null && innLocation!=null){
							searchOption.loc = innLocation;
							innLocation.setType(3);
							HotelSearchActivity.launch(getActivity(), searchOption, innLocation);
						}else{
							finishAcitvity(getActivity());
						}
						
					}
				});
			}
			return view;
		}
		
	}
	
	/**
	 * 广告核心内容区idsListview适配器
	 */
	private class Sub_info_BaseAdapter extends BaseAdapter {

		List<String> sub_info_items;

		public Sub_info_BaseAdapter(List<String> sub_info_items){
			super();
			this.sub_info_items = sub_info_items;
		}
		@Override
		public int getCount() {
			return sub_info_items.size();
		}

		@Override
		public Object getItem(int position) {
			return sub_info_items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.sub_info_item, null);
			TextView textView=(TextView) view.findViewById(R.id.sub_info_text);
			// Only the parsed address is shown; the coordinates parsed with it are not used for
			// display.
			textView.setText(covertInnLocation(position).getAddress());
			return view;
		}

		/**
		 * 转换综合数据
		 */
		private final InnLocation covertInnLocation(int position){
			// Same parsing as the right-list click handler, but it does not set the city.
			String str = sub_info_items.get(position);
			str = str.substring(2, str.length() -2);
			String [] address = str.split(":");
			innLocation = new InnLocation();
			String add = address[0].replace("\"","");
			String latandlong [] = address[1].replace("\"","").split(",");
			innLocation.setAddress(add);
			innLocation.setLatitude(Double.parseDouble(latandlong[0])); // latitude
			innLocation.setLongitude(Double.parseDouble(latandlong[1])); // longitude
			
			return innLocation;
		}
	}

	/**
	 * 搜索结果的listview的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The location is split at the comma as it is, with no trimming or quote stripping, so
		// 30.5,114.3 gives latitude 30.5 and longitude 114.3.
		AdwordsBean.ADResult.Results results = (AdwordsBean.ADResult.Results) listViewAdapter.getItem(position);
		String location = results.location;
		String[] loc = location.split(",");
		InnLocation innLocation = new InnLocation();
		innLocation.setLatitude(Double.parseDouble(loc[0]));
		innLocation.setLongitude(Double.parseDouble(loc[1]));
		innLocation.setCity(cityName);
		innLocation.setAddress(results.name);
		intent.putExtra("inLocation", innLocation);
		getActivity().setResult(-1, intent);
		// 提交数据
		upLoadFeedback(new AdwordsFeedBack(), innLocation, results.name, location,
				position);
		
		// Unlike the adapter paths, the history key is results.name, and neither searchOption.loc
		// nor the type is set before launching.
		insertHistoryCity(results.name,innLocation);
		
		//如果搜索条件不为空,则跳转到HotelSearchactivity
		if(searchOption!=null && innLocation!=null){
			
			HotelSearchActivity.launch(getActivity(), searchOption, innLocation);
		}else{
			finishAcitvity(getActivity());
		}

	}

	/**
	 * 插入地址到数据库
	 * @param innLocation2
	 * @param name
	 */
	private void insertHistoryCity(String name,InnLocation innLocation2) {
		// A name already stored is skipped. With fewer than three stored entries the new one is
		// inserted; otherwise one entry is removed first, so a list of three stays at three.
		boolean is=AdwordsDBUtils.filedIsExist(InnmallAppContext.context, name);
		
		if(!is){
			List<?> list=AdwordsDBUtils.getListAddress(InnmallAppContext.context);
			if(list.size()<3){//插入一条新记录到数据库中
				AdwordsDBUtils.insertHistoryAdwords(InnmallAppContext.context,innLocation2);
			}else{
				//删除一条老记录
				AdwordsDBUtils.deleteHistoryOldFiled(InnmallAppContext.context);
				//插入一条新记录
				AdwordsDBUtils.insertHistoryAdwords(InnmallAppContext.context,innLocation2);
			}
		}
	}

	public AdwordsCenterFragment getInstance() {
		// findFragmentByTag returns null when no fragment has this tag.
		AdwordsCenterFragment adwordsCenterFragment = (AdwordsCenterFragment) getFragmentManager()
				.findFragmentByTag("AdwordsCenterFragment");
		return adwordsCenterFragment;
	}

	/**
	 * listview的适配器
	 * 
	 */
	private class ListViewAdapter extends BaseAdapter {
		private TextView titlename;
		private TextView ad_tag1, ad_tag2, ad_tag3;
		private LinearLayout ad_tag_ll;

		Context context;

		public ListViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the static adResult with no null check, unlike Sub_main_BaseAdapter.
			return adResult.results.size();
		}

		@Override
		public Object getItem(int position) {
			return adResult.results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.adwords_center_item, null);
			titlename = (TextView) view.findViewById(R.id.titlename);

			titlename.setText(adResult.results.get(position).name);

			return view;
		}
	}

	/**
	 * 关闭页面
	 */
	private void finishAcitvity(FragmentActivity activity) {
		// The exit animation call follows finish() on the same activity.
		activity.finish();
		ActivityAnimate.finishActivity(activity);
	}

	private void upLoadFeedback(AdwordsFeedBack feedBack,
			InnLocation innLocation, String sitename, String location,
			int position) {

		// Falls back to "" when the provider, its location or that location's city is null.
		feedBack.curcity = InnmallAppContext.locationProvider==null?"":
			((InnmallAppContext.locationProvider.getLocation()==null)?"":
				(InnmallAppContext.locationProvider.getLocation().getCity()==null?"":InnmallAppContext.locationProvider.getLocation().getCity()));
		feedBack.city = innLocation.getCity();

		//根据activity的场景设置入口
		if(fragmentActionListener!=null){
			if(fragmentActionListener instanceof AdwordsActivity){
				AdwordsActivity adwordsActivity=(AdwordsActivity)fragmentActionListener;
				String acScene=adwordsActivity.scene;
				if(!TextUtils.isEmpty(acScene)){
					if("official".equalsIgnoreCase(acScene)){
						feedBack.entry="biz";	
					}else if("travel".equalsIgnoreCase(acScene)){
						feedBack.entry="viewp";
					}else if("appointment".equalsIgnoreCase(acScene)){
						feedBack.entry="rend";
					}else if("default".equalsIgnoreCase(acScene)){
						feedBack.entry="td";
					}
				}
				
			}
		}			
		
		feedBack.source = AdwordsBean.initsearch;
		feedBack.keyword = null;
		// Casts the host to AdwordsActivity, so this fragment must run inside one; its timeUUID
		// becomes a decimal string.
		feedBack.uuid = Long.toString(((AdwordsActivity) getActivity()).timeUUID);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sitename", sitename);
		map.put("location", location);
		map.put("tag", null);
		feedBack.result = map;
		// The row position as text; row 2 gives "2".
		feedBack.index = Integer.toString(position);
		
		// The feedback object is fully filled before being handed to the task.
		AdwordsFeedBackTaskImp adwordsFeedBackTask=new AdwordsFeedBackTaskImp(getActivity(),feedBack);
		adwordsFeedBackTask.setFeedbackData();

	}
	
	
	@Override
	protected String getPageName() {
		// Returns null for the page name.
		return null;
	}
	
	
	//便于模块外取到信息【地址开店框】
	static int clickPosition;
	/**
	 * These statics are shared by all instances and overwritten by each adHandler message;
	 * adResult and searchOption drive the lists and the post-click navigation.
	 */
	static AdwordsBean.ADResult adResult;
	static HotelSearchActivity.SearchOption searchOption;
	static InnLocation inLocation;
	/**
	 * The no-argument Handler binds to the looper of the thread that loads this class; each
	 * message replaces all four static fields at once.
	 */
	public static Handler adHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// obj supplies adResult and arg1 clickPosition; searchOption and inLocation come from
			// the data bundle under the keys "searchOption" and "innLocation".
			adResult=(AdwordsBean.ADResult)msg.obj;
			clickPosition=msg.arg1;
			
			Bundle bundle=msg.getData();
			searchOption=(HotelSearchActivity.SearchOption)bundle.getSerializable("searchOption");
			inLocation=(InnLocation)bundle.getSerializable("innLocation");
		};
	};
}
