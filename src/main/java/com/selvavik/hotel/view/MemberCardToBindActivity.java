/*
 * Shows the hotel brands whose member cards the user can still bind, and binds the one the user
 * taps. The arguments bundle supplies a card group with a "fast" list and a "high" list. showMode
 * picks which list fills the ListView, and a radio switch sets it when showMode is -1. A tapped
 * card opens a web page when its bind params are of type "wap". Otherwise a user-info request
 * runs, then a bind task that reuses the same progress dialog. After a bind, the card leaves the
 * list or the screen closes through the hosting MemberCardActivity. A StarBindEvent from the
 * EventBus does the same for a brand bound elsewhere.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvavik.hotel.event.StarBindEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.protocol.model.CardListResult;
import com.selvavik.hotel.task.BindHotelCardTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewHolder;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MemberCardToBindActivity extends InnFragment implements AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.switch_view_holder)
	View switch_view_holder;

	@ViewInject(id = R.id.switchView)
	RadioGroup switchView;

	@ViewInject(id = R.id.titlebar)
	TitleBar titlebar;

	@ViewInject(id = R.id.cardlist_view)
	ListView cardlist_view;

	@ViewInject(id = R.id.nothingToAdd)
	View nothingToAdd;

	/**
	 * Empty footer with a 50dp minimum height, so the last card is not flush with the list's
	 * bottom edge.
	 */
	private LinearLayout footView;

	/**
	 * Set to true after any successful bind; passed to hideCardToBind when the user leaves, so the
	 * host knows whether to refresh.
	 */
	boolean binded;
	CardAdapter adapter;

	//arguments
	CardListResult.CardGroup cardGroup; // 卡列表
	int mode; // 页面模式
	int showMode; // 0 快速预定绑定会员卡,1全国高星级

	/**
	 * The same list object as cardGroup.fast or cardGroup.high, not a copy, so removing from it
	 * also changes the card group.
	 */
	ArrayList<HotelCard> unBindCards;

	/**
	 * Values go into the arguments bundle rather than fields so that onCreate can read them back
	 * when Android recreates the fragment.
	 */
	public static MemberCardToBindActivity create(Activity activity, CardListResult.CardGroup cards, int mode, int showMode) {
		MemberCardToBindActivity fragment = new MemberCardToBindActivity();
		Bundle bundle = new Bundle();
		bundle.putSerializable("cardGroup", cards);
		bundle.putInt("mode", mode);
		bundle.putInt("showMode", showMode);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			cardGroup = (CardListResult.CardGroup) bundle.getSerializable("cardGroup");
			mode = bundle.getInt("mode", 0);
			// A missing showMode defaults to -1, which means "let the user choose" and makes
			// initUI show the fast/high switch.
			showMode = bundle.getInt("showMode", -1);
		}
		initUI();
		// Registration is needed for onEventMainThread to get StarBindEvent posts.
		EventBus.getDefault().register(this);
	}

	private void initUI() {
		setContentView(R.layout.membercard_tobind_activity);
		titlebar.setTitle("可绑定品牌");
		titlebar.leftReturnButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MemberCardActivity) getActivity()).hideCardToBind(null, binded);
			}
		});
		footView = new LinearLayout(getActivity());
		footView.setOrientation(LinearLayout.VERTICAL);
		footView.setMinimumHeight(ViewUtility.dip2pixel(getActivity(), 50));
		// A null data object with isSelectable false keeps the footer from acting as a card row.
		cardlist_view.addFooterView(footView, null, false);
		if (showMode == -1) {
			switch_view_holder.setVisibility(View.VISIBLE);
			switchView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.fast_rb) {
						showMode = 0;
						setCardData();
					} else if (checkedId == R.id.high_rb) {
						showMode = 1;
						setCardData();
					}
				}
			});
			// 默认选中快速预定
			switchView.check(R.id.fast_rb);
		} else {
			setCardData();
		}
	}

	/**
	 * Replaces the data after the view exists. A fixed showMode hides the switch. Passing -1
	 * leaves the switch as it is, and setCardData then shows the high list, since it treats every
	 * value other than 0 as high.
	 */
	public void updateData(CardListResult.CardGroup cardGroup, int showMode) {
		this.cardGroup = cardGroup;
		this.showMode = showMode;
		if (showMode != -1) {
			switch_view_holder.setVisibility(View.GONE);
		}
		setCardData();
	}

	/**
	 * Does nothing until a card group is present. The adapter is rebuilt on each call instead of
	 * notified, because unBindCards may now point at the other list.
	 */
	private void setCardData() {
		if (cardGroup == null) {
			return;
		}
		if (showMode == 0) {
			unBindCards = cardGroup.fast;
		} else {
			unBindCards = cardGroup.high;
		}

		cardlist_view.setOnItemClickListener(this);
		// getListSize handles a null list too, so a group with no high or fast cards shows the
		// "nothing to add" view.
		if (Util.getListSize(unBindCards) > 0) {
			nothingToAdd.setVisibility(View.GONE);
			cardlist_view.setVisibility(View.VISIBLE);
			adapter = new CardAdapter();
			cardlist_view.setAdapter(adapter);
		} else {
			nothingToAdd.setVisibility(View.VISIBLE);
			cardlist_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads through the ListView's own adapter, which also covers the footer; the null check
		// skips entries with no card.
		HotelCard card = (HotelCard) parent.getAdapter().getItem(position);
		if (card != null) {
			if (card.getBind_params() != null && TextUtils.equals(card.getBind_params().getType(), "wap")) {
				WebViewActivity.launch(getActivity(), card.getBind_params().getUrl());
				return;
			}
			bindCard(card);
		}
	}

	/**
	 * Two steps: a "get_userinfo" request for the card's brand type, then, only if it returns
	 * respCode 1, a BindHotelCardTask for that brand.
	 */
	private void bindCard(final HotelCard card) {
		// Status 0 marks a suspended brand: show its hint, or a default message when the hint is
		// empty, and send no request.
		if (card.getStatus() == 0) {
			// 品牌暂停
			String hint = card.getHint();
			if (TextUtils.isEmpty(hint)) {
				hint = "非常抱歉，该酒店暂停会员卡绑定操作~";
			}
			MyToast.makeText(getActivity(), hint, MyToast.LENGTH_LONG).show();
			return;
		}

		final String brandType = card.getBrandType();

		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("from", "bindcard");

		HttpTask task = HttpTask.createInstance(getActivity(), "get_userinfo", TypeUtils.hotelGroupTotype(brandType));
		task.putAllParameter(params);
		// Keeps the progress dialog open after the first request so the bind task can take it over
		// through setDialog.
		task.setNeedDissmissDialog(false);
		task.setOnFinishedListener(new HttpTask.OnFinishedListener() {
			@Override
			public void onFininshed(Map<String, Object> params, InnmallTask task, int respCode, String msg) {
				if (respCode == 1) {
					BindHotelCardTask bindTask = new BindHotelCardTask(getActivity(), brandType, "正在绑定会员卡");
					bindTask.setDialog(task.getDialog());
					bindTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<HotelCard>() {
						@Override
						public void onTaskFinish(HotelCard data, InnmallTask task, Exception exception) {
							if (data != null) {
								if (data.getStat() == 1) { // 绑定成功
									binded = true;
									autoFreshData(card, data);
								} else {
									MyToast.showLoadFailText(getActivity(), data.getMsg());
								}
							} else {
								ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
							}
						}
					});
					TaskManager.getInstance().executeTask(bindTask);

				} else {
					// The dialog was told not to close on finish, so on failure it has to be
					// dismissed here before showing the server message.
					if (task.getDialog() != null) {
						if (task.getDialog().isShowing()) {
							task.getDialog().dismiss();
						}
					}
					if (!TextUtils.isEmpty(msg)) {
						MyToast.makeText(getActivity(), msg, MyToast.LENGTH_SHORT).show();
					}
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	/*
	 * 绑定成功后刷新可绑定页面 Arguments: card 列表中的卡 data 绑定后的卡
	 */
	private void autoFreshData(HotelCard card, HotelCard data) {
		if (mode == 1) {
			// Mode 1 keeps the user on the list: the bound card is removed from the shared list
			// and the rows are redrawn. Other modes mark the returned card as bound and close the
			// list, handing that card to the host.
			unBindCards.remove(card);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			data.setBind(true);
			((MemberCardActivity) getActivity()).hideCardToBind(data, true);
		}
	}

	/**
	 * Carries only the bound flag.
	 */
	public static final class CardListReturnEvent {

		public boolean binded; // 绑定状态下hidetobindCardList操作

		public CardListReturnEvent(boolean binded) {
			this.binded = binded;
		}

	}

	/**
	 * Finds the first card in the current list whose brand type equals the event's brandtype text.
	 * The comparator returns 0 only on a match. If nothing is found, nothing changes.
	 */
	public void onEventMainThread(StarBindEvent event) {
		HotelCard findcard = Util.findObjInCollection(unBindCards, new Util.InnComparator<HotelCard>() {
			@Override
			public int compare(HotelCard card, Object obj) {
				if (TextUtils.equals(card.getBrandType(), obj.toString())) {
					return 0;
				}
				return -1;
			}
		}, event.brandtype);
		if (findcard != null) {
			binded = true;
			autoFreshData(findcard, findcard); // findcard是各brandlist中的
		}
	}

	/**
	 * Returning true tells the caller the back press was handled here by closing the list. Every
	 * other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键关闭可绑定列表
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			((MemberCardActivity) getActivity()).hideCardToBind(null, binded);
			return true;
		}
		return false;
	}

	/**
	 * Row views for unBindCards. The count uses the null-safe list size, and the item id is just
	 * the position.
	 */
	class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Util.getListSize(unBindCards);
		}

		@Override
		public Object getItem(int position) {
			return unBindCards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(InnmallAppContext.context).inflate(R.layout.membercard_tobind_listitem, null);
			}
			final ViewHolder holder = ViewHolder.get(convertView);
			final HotelCard data = (HotelCard) getItem(position);
			if (data != null) {
				((TextView) holder.getView(R.id.cardnameTv)).setText(data.getBrandName());
				RemoteImageView backImg = (RemoteImageView) holder.getView(R.id.backimg);
				RemoteImageView brandLogo = (RemoteImageView) holder.getView(R.id.brandLogo);
				RemoteImageView brandsLogo = (RemoteImageView) holder.getView(R.id.brandsLogo);
				TextView whyBindTv = (TextView) holder.getView(R.id.whybind_tv);

				// Both logos are hidden each time a row is bound, including recycled rows, before
				// their URLs are set.
				brandLogo.setVisibility(RemoteImageView.INVISIBLE);
				brandsLogo.setVisibility(RemoteImageView.INVISIBLE);

				// The default background goes in first, so a reused row shows it rather than the
				// previous card's image while the new URL loads.
				backImg.setImageResource(R.drawable.membercard_unbind_defaultbg);
				backImg.setImageUrl(data.getBackImg2(), position, cardlist_view);
				brandLogo.setImageUrl(data.getLogo(), position, cardlist_view);
				brandsLogo.setImageUrl(data.getLogos(), position, cardlist_view);
				whyBindTv.setText(data.getNobind_desc());

			}

			return convertView;
		}

	}

	@Override
	protected String getPageName() {
		return "selectbrand";
	}
}
