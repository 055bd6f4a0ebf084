/*
 * Shows one hotel membership card passed in by intent, loads its full detail from the server and
 * lets the user refresh it, open coupons or the corporate list, share it, or unbind it. onCreate
 * reads the card, ensureUI builds the views, and startCardDetailTask fetches the detail; each
 * successful result replaces oldCard and is drawn by setHotelCardsView. On the first load a silent
 * refreshFromWeb fetches user info and, on success, reloads the detail again. The unbinded flag
 * set by unbind makes later user-info callbacks log the session out instead of reloading. mFinish
 * always hands the current card back as the activity result.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.event.CropListEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.model.Share;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.InnScrollView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshScrollView;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

/**
 * Also serves as the click listener for the unbind text, the coupon row and the corporate row, all
 * dispatched through the onClick switch.
 */
public class MemberCardDetailActivity extends InnBaseActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.brandPic)
	RemoteImageView brandPic;
	@ViewInject(id = R.id.pullrefreshContent)
	PullToRefreshScrollView pullrefreshContent;
	@ViewInject(id = R.id.cardnameTv)
	TextView cardnameTv;
	@ViewInject(id = R.id.mobileTv)
	TextView mobileTv;
	@ViewInject(id = R.id.usernameTv)
	TextView usernameTv;
	@ViewInject(id = R.id.unBindTv)
	TextView unbindTv;
	@ViewInject(id = R.id.equitylist)
	ListView equitylist;
	/**
	 * Shows the loading spinner and the error-with-retry view during a first load;
	 * setHotelCardsView dismisses its error view once data arrives.
	 */
	NetBaseContainer mNetBaseContainer;
	/**
	 * Copied from the intent card's brand type in onCreate and used for the session and cookie
	 * lookups on the logout paths; it is not updated when oldCard is replaced.
	 */
	String cardType;
	/**
	 * When true and the loaded card has share data, the share prompt is shown once after the first
	 * successful load.
	 */
	boolean newBind;// 刚刚完成绑定,
	/**
	 * Not injected; looked up in ensureUI, like money_tv, coupon_view and coupon_tv.
	 */
	TextView point_tv;
	@ViewInject(id = R.id.pointnotice_tv)
	TextView pointnotice_tv;
	TextView money_tv;
	@ViewInject(id = R.id.couponnotice_tv)
	TextView couponnotice_tv;
	TextView coupon_tv;
	@ViewInject(id = R.id.money_view)
	View money_view;
	@ViewInject(id = R.id.high_view)
	View high_view;
	View coupon_view;
	/**
	 * Set only after a successful unbind; from then on the user-info listeners in refreshFromWeb
	 * log the brand session out and skip reloading.
	 */
	boolean unbinded = false;
	@ViewInject(id = R.id.content)
	View content;
	@ViewInject(id = R.id.bankcard_view)
	View bankcard_view;
	@ViewInject(id = R.id.crop_view)
	View crop_view;
	@ViewInject(id = R.id.crop_tv)
	TextView crop_tv;
	@ViewInject(id = R.id.point_sepline)
	View point_sepline;
	@ViewInject(id = R.id.coupon_sepline)
	View coupon_sepline;
	@ViewInject(id = R.id.money_sepline)
	View money_sepline;

	@ViewInject(id = R.id.bank_sepline)
	View bank_sepline;
	@ViewInject(id = R.id.bank_tv)
	TextView bank_tv;
	TitleBar titlebar;
	/**
	 * Starts as the card from the intent, is replaced by every successful detail result, and is
	 * returned to the caller in mFinish.
	 */
	HotelCard oldCard;

	@ViewInject(id = R.id.email_view)
	View email_view;
	@ViewInject(id = R.id.email_tv)
	TextView email_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oldCard = (HotelCard) getIntent().getSerializableExtra("oldCard");
		newBind = getIntent().getBooleanExtra("newBind", false);
		// Without a card nothing can be drawn or requested, so the screen closes and the return
		// keeps ensureUI from dereferencing a null card.
		if (oldCard != null) {
			cardType = oldCard.getBrandType();
		} else {
			finish();
			MyToast.makeText(this, "程序出错~", MyToast.LENGTH_LONG).show();
			return;
		}
		ensureUI();
		startCardDetailTask(true, false);
	}

	private void ensureUI() {
		setContentView(R.layout.membercarddetail_activity, true);
		titlebar = (TitleBar) findViewById(R.id.titlebar);
		if (!TextUtils.isEmpty(oldCard.getShortName())) {
			titlebar.setTitle("我的" + oldCard.getShortName());
		} else {
			titlebar.setTitle("我的会员卡");
		}
		titlebar.leftReturnButton(new returnClick());

		mNetBaseContainer = (NetBaseContainer) findViewById(R.id.NetBaseContainerView);
		// Pulling down runs a non-silent user-info refresh, so its failures show a toast.
		pullrefreshContent
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<InnScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<InnScrollView> refreshView) {
						refreshFromWeb(false);
					}
				});

		pullrefreshContent.setRefreshingLabel("正在同步会员卡信息");
		card_top_view = findViewById(R.id.card_top_view);
		cardnameTv = (TextView) findViewById(R.id.cardnameTv);
		FocusChangedUtils.setViewFocusChanged(unbindTv);
		unbindTv.setOnClickListener(this);
		point_tv = (TextView) findViewById(R.id.point_tv);
		money_tv = (TextView) findViewById(R.id.money_tv);
		coupon_view = findViewById(R.id.coupon_view);
		coupon_view.setOnClickListener(this);
		coupon_tv = (TextView) findViewById(R.id.coupon_tv);
	}

	/**
	 * Gets its background from the card's color string in setHotelCardsView.
	 */
	View card_top_view;

	/**
	 * Draws the current oldCard; it runs after every successful detail load, so every visibility
	 * is set both ways to undo the state left by the previous card.
	 */
	private void setHotelCardsView() {
		if (oldCard != null) {
			if (!TextUtils.isEmpty(oldCard.getShortName())) {
				titlebar.setTitle("我的" + oldCard.getShortName());
			}
			mNetBaseContainer.dismissErrorView();
			content.setVisibility(View.VISIBLE);
			content.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.alpha_show));
			if (!TextUtils.isEmpty(oldCard.getDetailLogo())) {
				brandPic.setImageUrl(oldCard.getDetailLogo());
			}
			// A color string that Color.parseColor rejects throws, and the empty catch leaves the
			// existing background.
			try {
				int color = Color.parseColor(oldCard.getBackColor());
				card_top_view.setBackgroundColor(color);
			} catch (Exception e) {
			}
			if (oldCard.isBind()) {// 已经绑定会员卡
				String cardname = oldCard.getCardName();
				String moblie = oldCard.getPhone();
				String username = oldCard.getUsername();
				// Phone and name fall back to the values stored in the brand's local session, but
				// only when the card has a brand type to pick that session.
				if (!TextUtils.isEmpty(oldCard.getBrandType())) {
					int groupId = TypeUtils.hotelGroupTotype(oldCard
							.getBrandType());
					if (Util.isTextNull(moblie)) {
						moblie = WebSession.getInstance(this, groupId)
								.getLocalValue("session.mobile");
					}
					if (Util.isTextNull(username)) {
						username = WebSession.getInstance(this, groupId)
								.getLocalValue("session.name");
					}
				}
				cardnameTv.setText(cardname);
				mobileTv.setText(moblie);
				usernameTv.setText(username);
				boolean bottomlineShow = false;
				// 积分
				String pointStr = oldCard.getPoint();

				// Points fall back to the session's stored value; a trailing unit character is
				// stripped before Util.inttext, so "1200分" becomes "1200".
				if (TextUtils.isEmpty(pointStr)) {
					pointStr = WebSession.getInstance(getSelfContext(),
							TypeUtils.hotelGroupTotype(oldCard.getBrandType()))
							.getLocalValue("session.userpoint");
				}
				if (!TextUtils.isEmpty(pointStr)) {
					pointStr = pointStr.replace("分", "");
				}
				point_tv.setText(Util.inttext(pointStr));
				// The cash row is hidden when the value is empty or the literal "0"; any other
				// text, such as "35", shows it with its separator.
				if (TextUtils.isEmpty(oldCard.getCash())
						|| TextUtils.equals("0", oldCard.getCash())) {
					money_view.setVisibility(View.GONE);
					money_sepline.setVisibility(View.GONE);
				} else {
					bottomlineShow = true;
					money_view.setVisibility(View.VISIBLE);
					money_sepline.setVisibility(View.VISIBLE);
					money_tv.setText(oldCard.getCash());
				}
				if (TextUtils.isEmpty(oldCard.getCoupon())
						|| TextUtils.equals(oldCard.getCoupon(), "0")) {
					coupon_view.setVisibility(View.GONE);
				} else {
					bottomlineShow = true;
					coupon_view.setVisibility(View.VISIBLE);
					coupon_tv.setText(oldCard.getCoupon() + "张");
				}
				// The points separator only appears when a cash or coupon row follows it.
				if (bottomlineShow) {
					point_sepline.setVisibility(View.VISIBLE);
				}else{
					point_sepline.setVisibility(View.GONE);
				}

				boolean bankShow = false;
				// The corporate row appears whenever a corp list exists; its text comes from
				// createBindingText and falls back to nobind_desc when that is empty.
				if (oldCard.getCorp_list() != null) {
					String crop_str = "";
					if (oldCard.getCorp_list() != null) {
						crop_str = oldCard.getCorp_list().createBindingText();
					}
					if (TextUtils.isEmpty(crop_str)) {
						crop_str = oldCard.getCorp_list().nobind_desc;
					}
					crop_view.setVisibility(View.VISIBLE);
					coupon_sepline.setVisibility(View.VISIBLE);
					crop_tv.setText(crop_str);
					crop_view.setOnClickListener(this);
				} else {
					coupon_sepline.setVisibility(View.GONE);
					crop_view.setVisibility(View.GONE);
				}

				// The bank card row needs a non-empty credit_info url under getHigh(); high_view
				// is shown or hidden with it, because it is the row's only content here.
				if (oldCard.getHigh() != null
						&& oldCard.getHigh().credit_info != null
						&& !TextUtils.isEmpty(oldCard.getHigh().credit_info.url)) {
					bankShow = true;
					bankcard_view.setVisibility(View.VISIBLE);
				} else {
					bankShow = false;
					bankcard_view.setVisibility(View.GONE);
				}

				if (bankShow) {
					high_view.setVisibility(View.VISIBLE);
				} else {
					high_view.setVisibility(View.GONE);
				}

			}
			// A new adapter per draw makes the list rebuild from the equities of the card just
			// assigned.
			adapter = new EquityAdapter();
			equitylist.setAdapter(adapter);
		}
	}

	EquityAdapter adapter;

	/**
	 * Delivered on the main thread by the EventBus onEventMainThread convention. The corporate
	 * text is updated only for an event of this card's brand while the corporate row is visible,
	 * with the same text fallback as setHotelCardsView.
	 */
	public void onEventMainThread(CropListEvent e) {
		if (e.croplist != null && oldCard != null) {
			if (TextUtils.equals(oldCard.getBrandType(),
					e.croplist.brand_type)) {
				if (crop_view.getVisibility() == View.VISIBLE) {
					oldCard.setCorp_list(e.croplist);
					String crop_str = "";
					if (oldCard.getCorp_list() != null) {
						crop_str = oldCard.getCorp_list().createBindingText();
					}
					if (TextUtils.isEmpty(crop_str)) {
						crop_str = oldCard.getCorp_list().nobind_desc;
					}
					crop_tv.setText(crop_str);
				}
			}
		}
	}

	/**
	 * The title bar's back button goes through mFinish, so the card result is set on that exit
	 * too.
	 */
	private class returnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mFinish();
		}
	}

	/**
	 * Hides both hint labels, then shows the hint of each notify item whose subject is "coupon" or
	 * "userpoint"; other subjects are ignored and an empty list leaves both hidden.
	 */
	private void updateNotice() {
		couponnotice_tv.setVisibility(View.GONE);
		pointnotice_tv.setVisibility(View.GONE);
		ArrayList<PullModel> notices = oldCard.getNotify_items();
		if (Util.getListSize(notices) > 0) {
			for (PullModel n : notices) {
				if (TextUtils.equals(n.getSubject(), "coupon")) {
					couponnotice_tv.setText(n.getHint());
					couponnotice_tv.setVisibility(View.VISIBLE);
				} else if (TextUtils.equals(n.getSubject(), "userpoint")) {
					pointnotice_tv.setVisibility(View.VISIBLE);
					pointnotice_tv.setText(n.getHint());
				}

			}
		}
	}

	/**
	 * Requests user info for the card's brand group. On success it chains into a detail reload
	 * with the same silence flag; on failure it ends the pull refresh and toasts only when not
	 * silent.
	 */
	private void refreshFromWeb(final boolean silence) {
		HttpTask task = HttpTask
				.createInstance(this, "get_userinfo", TypeUtils
						.hotelGroupTotype(oldCard.getBrandType()));
		task.putParameter("from", "carddetail");
		task.setSilence(silence);
		task.setmOnLoadingListener(new HttpTask.OnLoadingListener() {

			@Override
			public void onLoading(Map<String, Object> params,
					HttpTask createInstance, int position, String hint) {
				// After an unbind, a request still in flight logs the session out again as soon as
				// it starts loading.
				if (unbinded) {
					WebSession.getInstance(InnmallAppContext.context,
							TypeUtils.hotelGroupTotype(cardType)).logout(true);
					WebSession.getInstance(InnmallAppContext.context,
							TypeUtils.hotelGroupTotype(cardType)).setLocalValue(
							"haveLoginedOnce", "false");
				}
			}
		});
		task.setOnFinishedListener(new HttpTask.OnFinishedListener() {

			@Override
			public void onFininshed(Map<String, Object> parmas,
					InnmallTask task, int stat, String msg) {
				// Returning here keeps a finished request from reloading the detail of a card that
				// is no longer bound.
				if (unbinded) {
					WebSession.getInstance(InnmallAppContext.context,
							TypeUtils.hotelGroupTotype(cardType)).logout(true);
					WebSession.getInstance(InnmallAppContext.context,
							TypeUtils.hotelGroupTotype(cardType)).setLocalValue(
							"haveLoginedOnce", "false");
					return;
				}
				if (stat == 1) {
					startCardDetailTask(false, silence);
				} else {
					pullrefreshContent.onRefreshComplete(false);
					if (!silence) {
						if (TextUtils.isEmpty(msg)) {
							msg = "获取信息失败~";
						}
						MyToast.makeText(getSelfContext(), msg,
								MyToast.LENGTH_SHORT).show();
					}
				}

			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	/**
	 * firstRun hides the content and shows the loading view, and failures then show the error view
	 * with a retry. Later runs keep the old content and toast errors unless silent. A successful
	 * result becomes oldCard, is marked bound, and is drawn.
	 */
	private void startCardDetailTask(final boolean firstRun, final boolean silence) {
		DetailTask task = new DetailTask(this, oldCard.getBrandType());
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<HotelCard>() {

			@Override
			public void onTaskFinish(HotelCard result, InnmallTask atask,
					Exception e) {
				if (result != null) {
					if (result.getStat() == 1) {// 成功
						pullrefreshContent.onRefreshComplete();
						// fillStatus and updateNotice run while oldCard still refers to the
						// previous card; the new result is only assigned to oldCard after them.
						result.fillStatus(oldCard);
						updateNotice();
						oldCard = result;
						oldCard.setBind(true);
						setHotelCardsView();
						// The share button is only added when share data exists, which is what
						// lets shareCard read the share fields.
						if (oldCard.getShare() != null) {
							titlebar.rightImg()
									.image(R.drawable.titlebar_share_img)
									.click(new ShareClick());
						}
						// A first load is followed by a silent user-info refresh, whose success
						// reloads this detail once more with silence set.
						if (firstRun) {
							// 首次加载完成后，刷新一下
							refreshFromWeb(true);
							pullrefreshContent.setRefreshing(false, false);
							if (newBind && oldCard.getShare() != null) {
								showShareDialog();
							}
						}

					} else {
						pullrefreshContent.onRefreshComplete(false);
						String msg = result.getMsg();
						if (TextUtils.isEmpty(msg)) {
							msg = "加载失败~";
						}
						if (firstRun) {
							mNetBaseContainer.showErrorMsg(msg, new RetryClick());
						} else if (!silence) {
							MyToast.makeText(getSelfContext(), msg,
									MyToast.LENGTH_SHORT).show();
						}
					}
				} else {// 没有返回。可能是网络问题或者崩溃
					pullrefreshContent.onRefreshComplete(false);
					String errorMsg = ExceptionHandler.MyToastException(
							getSelfContext(), e, R.string.unknow_exception,
							false);
					if (firstRun) {
						mNetBaseContainer.showErrorMsg(errorMsg,
								new RetryClick());
					} else if (!silence) {
						MyToast.makeText(getSelfContext(), errorMsg,
								MyToast.LENGTH_LONG).show();
					}
				}

			}
		});
		// No task dialog is used because a first load already shows the container's loading view.
		task.setShowDialog(false);
		task.setCareActivityDestroy(true);
		TaskManager.getInstance().executeTask(task);
		if (firstRun) {// 初次运行加载，显示loading
			content.setVisibility(View.GONE);
			mNetBaseContainer.startLoading();
		}
	}

	/**
	 * Prompts only when the share message is non-empty; the positive button just dismisses, and
	 * the negative button shares before dismissing.
	 */
	private void showShareDialog() {
		if (oldCard != null && oldCard.getShare() != null
				&& !TextUtils.isEmpty(oldCard.getShare().sharemsg)) {
			CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
			dialog.setMessage(oldCard.getShare().sharemsg);
			dialog.setPositiveButton("残忍地拒绝",
					new CustomAlertDialog.MDialogClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton("我要发福利",
					new CustomAlertDialog.MDialogClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							shareCard();
							dialog.dismiss();
						}
					});
			dialog.show();
		}

	}

	class ShareClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			shareCard();

		}

	}

	/**
	 * Fills a ShareHelper with the WeChat friend and moments texts, titles and urls from the
	 * card's share data, uses the app logo as the thumbnail, and opens the chooser. It is reached
	 * only from the title button or the prompt, both of which are shown only when share data
	 * exists.
	 */
	private void shareCard() {
		if (oldCard != null) {
			Share share = oldCard.getShare();
			ShareHelper helper = new ShareHelper(getActivity());
			helper.setItemShows(new String[] { "微信好友", "微信朋友圈" });
			helper.WXContent = share.weixin;
			helper.WXTitle = share.weixin_title;
			helper.WXTYPE = 0;
			helper.WXURl = share.weixin_url;
			helper.WXPYQContent = share.pengyouquan;
			helper.WXPYQTitle = share.pengyouquan_title;
			helper.WXPYQURL = share.pengyouquan_url;
			Bitmap defThumBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo);
			helper.buildThumbData(defThumBitmap);
			helper.popupChooser(true);
		}

	}

	/**
	 * Loads the card detail for one brand type through InmallProtocol; the static class holds only
	 * the context given to the base task and the brand string.
	 */
	static class DetailTask extends InnmallTask<HotelCard> {
		String cardType;

		public DetailTask(Context context, String cardType) {
			super(context, context.getString(R.string.wait_content));
			this.cardType = cardType;
		}

		@Override
		protected HotelCard onTaskLoading() throws Exception {
			HotelCard obj = InmallProtocol.cardDetail(cardType);
			return obj;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Sends the brand's unbind request, using the brand session's locally stored "username" value
	 * as the token.
	 */
	static class UnBindTask extends InnmallTask<BaseModel> {
		String brandType;

		public UnBindTask(Context context, String brandType) {
			super(context, "正在解除绑定");
			this.brandType = brandType;
		}

		@Override
		protected BaseModel onTaskLoading() throws Exception {
			String token = WebSession.getInstance(context,
					TypeUtils.hotelGroupTotype(brandType)).getLocalValue(
					"username");
			BaseModel obj = InmallProtocol.cardUnbind(brandType, token);
			return obj;
		}
	}

	/**
	 * Runs the unbind task. On success it sets unbinded before clearing the local hotel data, the
	 * brand's stored room details, the session login and its cookies, so refresh callbacks still
	 * pending also log out. It then marks the card unbound, posts UnBindEvent and closes through
	 * mFinish, which returns the unbound card.
	 */
	private void unbind() {
		UnBindTask task = new UnBindTask(this, oldCard.getBrandType());
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

			@Override
			public void onTaskFinish(BaseModel result, InnmallTask atask,
					Exception e) {
				if (result != null) {
					if (result.getStat() == 1) {// 成功
						String msg = result.getMsg();
						if (TextUtils.isEmpty(msg)) {
							msg = "成功解除会员卡~";
						}
						// 解绑成功，发通知
						unbinded = true;
						InnmallDB.getInstance(InnmallAppContext.context)
								.deleteHotelData();
						HotelDetailDBUtil.clearHotelDetailRoomsByBrand(oldCard.getBrandType());
						WebSession.getInstance(InnmallAppContext.context,
								TypeUtils.hotelGroupTotype(cardType)).logout(
								true);
						WebSession.getInstance(InnmallAppContext.context,
								TypeUtils.hotelGroupTotype(cardType))
								.setLocalValue("haveLoginedOnce", "false");
						PersistentCookieStore.clearCookies(getSelfContext(),
								TypeUtils.hotelGroupTotype(cardType));
						MyToast.makeText(getSelfContext(), msg,
								MyToast.LENGTH_LONG).show();
						oldCard.setBind(false);
						EventBus.getDefault().post(new UnBindEvent());
						mFinish();
					} else {
						String msg = result.getMsg();
						if (TextUtils.isEmpty(msg)) {
							msg = "解绑会员卡失败~";
						}
						// On failure the card stays bound and the screen stays open; only a toast
						// is shown.
						MyToast.makeText(MemberCardDetailActivity.this, msg,
								MyToast.LENGTH_LONG).show();
					}
				} else {
					ExceptionHandler.MyToastException(
							MemberCardDetailActivity.this, e,
							R.string.unknow_exception);
				}

			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	class RetryClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startCardDetailTask(true, false);
		}

	}

	/**
	 * The unbind text asks for confirmation first, and its positive button calls unbind. The
	 * coupon row opens the coupon page, and the corporate row opens the corporate list dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unBindTv:
			CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.setMessage("解除后，预订" + oldCard.getBrandName()
					+ "不再享受优惠。\n真的要解除吗？");
			dialog.setPositiveButton("确定", new CustomAlertDialog.MDialogClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					unbind();
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton("取消", new CustomAlertDialog.MDialogClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.coupon_view:
			WebViewActivity.launch(this, oldCard.getCouponUrl());
			// The coupon hint is cleared on the card and redrawn at once, so it disappears before
			// the page returns.
			oldCard.removeNotice("coupon");
			updateNotice();
			break;
		case R.id.crop_view:
			new HotelDetailCropDialog(getActivity(), oldCard.getCorp_list())
					.show();
			break;
		}

	}

	/**
	 * Clears the points hint, then returns the current card with RESULT_OK. A caller that launched
	 * with a request code receives it on every close path, including after unbind.
	 */
	@Override
	protected void mFinish() {
		if (oldCard != null) {
			oldCard.removeNotice("userpoint");
		}
		Intent data = new Intent();
		data.putExtra("card", oldCard);
		setResult(RESULT_OK, data);
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	/**
	 * Same as the four-argument launcher with newBind false, so no share prompt follows the first
	 * load.
	 */
	public static final void launchForResult(Activity context,
			HotelCard oldCard, int requestCode) {
		launchForResult(context, oldCard, requestCode, false);
	}

	public static final void launchForResult(Activity context,
			HotelCard oldCard, int requestCode, boolean newBind) {
		Intent intent = new Intent(context, MemberCardDetailActivity.class);
		intent.putExtra("oldCard", oldCard);
		intent.putExtra("newBind", newBind);
		// Only a positive request code starts the screen for a result; zero or negative starts it
		// plainly and no card comes back.
		if (requestCode > 0) {
			context.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}

		ActivityAnimate.showActivity(context);
	}

	/**
	 * Reads oldCard's equities at call time, so a null equity list shows zero rows; isEnabled
	 * returns false, so no row can be selected.
	 */
	class EquityAdapter extends BaseAdapter {

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return oldCard.getEquities() == null ? 0 : oldCard.getEquities()
					.size();
		}

		@Override
		public Object getItem(int position) {

			return oldCard.getEquities() == null ? null : oldCard.getEquities()
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder reuse: a recycled row keeps its looked-up views in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MemberCardDetailActivity.this)
						.inflate(R.layout.membercard_equity_list_item, null);
				holder = new ViewHolder();
				holder.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.info_view = (ViewGroup) convertView
						.findViewById(R.id.info_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HotelCard.Equity equity = (HotelCard.Equity) getItem(position);
			if (equity != null) {
				holder.title_tv.setText(equity.getTitle());
				// The info container is cleared before it is filled, so a recycled row does not
				// keep lines from its previous equity.
				holder.info_view.removeAllViews();
				if (equity.getInfo() != null && equity.getInfo().size() > 0) {
					// One gray 13sp line per non-empty info string, each with 3dp of bottom
					// padding; empty strings are skipped.
					for (String str : equity.getInfo()) {
						if (!TextUtils.isEmpty(str)) {
							TextView textView = new TextView(getSelfContext());
							textView.setTextSize(13);
							textView.setTextColor(getResources().getColor(
									R.color.greytext));
							textView.setPadding(0, 0, 0, ViewUtility.dip2pixel(
									getSelfContext(), 3));
							textView.setText(str);
							holder.info_view.addView(textView);
						}
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView title_tv;
			ViewGroup info_view;

		}
	}

	/**
	 * Posted on the default EventBus after a successful unbind, so other screens can react to the
	 * card being removed.
	 */
	public static class UnBindEvent {
		public int type;
	}

	/**
	 * The same name is sent as the "from" parameter of the user-info request.
	 */
	@Override
	protected String getPageName() {
		return "carddetail";
	}
}
