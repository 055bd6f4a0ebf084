/*
 * Shows the ad entries in a list in the left pane and passes the chosen entry to the center pane.
 * The location, search option and time id are copied from the hosting AdwordsActivity when the
 * fragment is created. A click highlights the row and posts the entry, with the search option and
 * location, to AdwordsCenterFragment's static handler, then logs an analytics event. The first
 * getView call also posts entry 0, so the center pane has content before any click.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.AdwordsBean;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.widget.RemoteImageView;

import java.io.File;
import java.util.List;

public class AdwordsLeftContentFragment extends InnFragment {

	ListView leftListView;
	LeftContentListViewAdapter adapter;
	List<AdwordsBean.ADResult> bean;
	InnLocation innLocation;
	HotelSearchActivity.SearchOption searchOption;
	public long timeUUID;
	private boolean first = true;

	public AdwordsLeftContentFragment getInstance() {
		return (AdwordsLeftContentFragment) getFragmentManager()
				.findFragmentByTag("LeftContentFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be an AdwordsActivity; any other host throws
		// ClassCastException here.
		timeUUID = ((AdwordsActivity) getActivity()).timeUUID;
		innLocation = ((AdwordsActivity) getActivity()).innLocation;
		searchOption = ((AdwordsActivity) getActivity()).searchOption;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.adwords_left_lv,
				null);

		listView.setOnItemClickListener(new ItemClickListener());
		// The adapter keeps the same list reference as bean, so rows appear only if bean is set
		// before the view is built.
		adapter = new LeftContentListViewAdapter(bean);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		return listView;
	}

	/**
	 * The center fragment receives the entry in msg.obj and the search option and location in the
	 * bundle data.
	 */
	private void initCenterFragment(AdwordsBean.ADResult obj) {
		Message msg = new Message();
		msg.obj = obj;
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchOption", searchOption);
		bundle.putSerializable("innLocation", innLocation);

		msg.setData(bundle);
		AdwordsCenterFragment.adHandler.sendMessage(msg);
		new AdwordsCenterFragment();

	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {
		int currentPosition;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The new position is stored before notifyDataSetChanged so the redraw highlights the
			// clicked row.
			adapter.setSecletPosition(position);
			adapter.notifyDataSetChanged();
			initCenterFragment((AdwordsBean.ADResult) adapter.getItem(position));
			MA.onEvent("selectlocation_direct", MA.createMap("location", ((AdwordsBean.ADResult) adapter.getItem(position)).title));
		}
	}

	class ViewHolder {
		TextView text;
		RemoteImageView ad_left_icon;
	}

	private class LeftContentListViewAdapter extends BaseAdapter {
		private List<AdwordsBean.ADResult> data;
		private Context context = getActivity();
		/**
		 * Starts at 0 so the first row is highlighted, matching the entry that the first layout
		 * sends to the center pane.
		 */
		private int selectedPosition = 0;

		public void setSecletPosition(int position) {
			selectedPosition = position;
		}

		public LeftContentListViewAdapter(Context context, List<AdwordsBean.ADResult> data) {
			this.context = context;
			this.data = data;
		}

		public LeftContentListViewAdapter(List<AdwordsBean.ADResult> bean) {
			data = bean;
		}

		@Override
		public int getCount() {
			int result = 0;
			result = Util.getListSize(data);
			return result;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; recycled views bring their
			// ViewHolder back through the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.adtextview_item, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.ad_left_text);
				holder.ad_left_icon = (RemoteImageView) convertView
						.findViewById(R.id.ad_left_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// On the first layout, show the first entry in the center pane
			if(first){
				initCenterFragment((AdwordsBean.ADResult) adapter.getItem(0));
				first = false;
			}
			
				// The selected row gets white text and the click icon. Other rows get a
				// transparent background, the normal text color and the normal icon.
				if (position == selectedPosition) {
					holder.text.setTextColor(getResources().getColor(
							R.color.white));
					holder.ad_left_icon.setImageUrl(((AdwordsBean.ADResult) adapter.getItem(position)).clickicon);
				} else {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					holder.text.setTextColor(getResources().getColor(
							R.color.normal_textcolor));
					holder.ad_left_icon.setImageUrl(data.get(position).normalicon);
				} 
			holder.text.setText(data.get(position).title);
			try{
				// For position 2, the path ends in "/files/normalicon2.png" under the data
				// directory and package name.
				String filePath = Environment.getDataDirectory().getAbsolutePath()+"/"+getActivity().getPackageName()+"/files/"+"normalicon"+position+".png";
				File file = new File(filePath);
				// The normal icon is set again only when its url is empty or the cached file
				// exists. In those cases it replaces the click icon even on the selected row.
				if(data.get(position).normalicon.length()<=0 || file.exists()){
					holder.ad_left_icon.setImageUrl(data.get(position).normalicon);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		
			return convertView;
		}
	}

	@Override
	protected String getPageName() {
		// This fragment reports no page name.
		return null;
	}
}
