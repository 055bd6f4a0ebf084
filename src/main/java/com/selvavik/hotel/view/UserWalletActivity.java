/*
 * Shows the user's wallet: a header with the account name and a list of wallet entries fetched
 * from the server. onCreate builds the header from locally stored user data and then calls
 * startLoading. Its WalletTask fetches a UserWallet; on success the result goes into mUserWallet,
 * setData rebuilds the rows, and updateNotice sets the share-card badge on the matching row. The
 * screen registers with EventBus: a MoneyChangeEvent reloads the wallet without error views, and a
 * PullTaskManager.PullResultEvent refreshes only the badge. Row clicks read the ItemModel stored
 * as each row's tag and open a screen chosen by its type.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.MoneyChangeEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.ItemModel;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.model.UserWallet;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.InnTextItem;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

public class UserWalletActivity extends InnActivity implements View.OnClickListener {
	@ViewInject(id = R.id.titlebar)
	TitleBar titlebar;
	@ViewInject(id = R.id.content_view)
	View content_view;
	@ViewInject(id = R.id.mNetBaseContainer)
	NetBaseContainer mNetBaseContainer;

	@ViewInject(id = R.id.head_icon)
	RemoteImageView head_icon;
	@ViewInject(id = R.id.name_tv)
	TextView name_tv;
	@ViewInject(id = R.id.itemviewgroup)
	ViewGroup itemviewgroup;

	/**
	 * Holds the last successful response. It is null until the first load succeeds, and
	 * updateNotice does nothing while it is null.
	 */
	UserWallet mUserWallet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		startLoading(true);
	}

	private void initUI() {
		setContentView(R.layout.userwallet_actiivty);
		titlebar.setBgAlpha(0);
		titlebar.leftReturnButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		head_icon.setFrameRadius(-1);
		setUserData();
		// Registering makes the two onEventMainThread methods receive events. EventBus delivers
		// them on the main thread, so they can touch views directly.
		EventBus.getDefault().register(this);
	}

	private void setData() {
		// Returns without touching the views when there is no wallet or its list is empty, so the
		// previous rows stay as they were.
		if (null == mUserWallet || Util.getListSize(mUserWallet.walletList) <= 0)
			return;
		mNetBaseContainer.dismissErrorView();
		content_view.setVisibility(View.VISIBLE);
		int size = Util.getListSize(mUserWallet.walletList);
		if (size > 0) {
			// All rows are removed first, so each call rebuilds the list from scratch instead of
			// appending to it.
			itemviewgroup.removeAllViews();
			itemviewgroup.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				ItemModel item = mUserWallet.walletList.get(i);
				// Items whose isTypeSuitable is false get neither a row nor a separator.
				if (item.isTypeSuitable()) {
					InnTextItem view = new InnTextItem(getActivity());
					view.setText(item.name);
					view.setOnClickListener(this);
					view.setIcon(item.icon);
					if (item.note != null) {
						view.setRightText(item.note.name);
						// An unparseable color string makes Color.parseColor throw. The exception
						// is ignored, so the row keeps its default right-text color.
						try {
							view.setRightTextColor(Color
									.parseColor(item.note.color));
						} catch (Exception e) {
						}
					}
					// The tag is the same ItemModel object that onClick and updateNotice later
					// read back from the row.
					view.setTag(item);
					itemviewgroup.addView(view, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, -2));
					// A separator follows each added row except the one at the last index. For
					// example, with three items where only the first and third are suitable, the
					// list is row 0, separator, row 2. No separator follows row 2 because index 2
					// equals size - 1.
					if (i < size - 1) {
						View sep = LayoutInflater.from(getActivity()).inflate(
								R.layout.sepline_view, itemviewgroup, false);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								-1, -2);
						// The separator is inset 53 dp from the left, converted to pixels for the
						// current display.
						params.leftMargin = ViewUtility.dip2pixel(
								getActivity(), 53.0F);
						itemviewgroup.addView(sep, params);
					}
				}
			}
		} else {
			itemviewgroup.setVisibility(View.GONE);
		}
	}

	private void setUserData() {
		User user = Preferences.getUser();
		// Logged out, the header shows the login prompt. Logged in, it shows the name, else the
		// phone passed through Util.maskPhone, else the profile prompt when both are empty. A
		// null user leaves the header unchanged.
		if (Constants.haveAccount()) {
			if (null != user) {
				if (TextUtils.isEmpty(user.getName())
						&& TextUtils.isEmpty(user.getPhone())) {
					name_tv.setVisibility(View.VISIBLE);
					name_tv.setText("完善资料");
				} else if (!TextUtils.isEmpty(user.getName())) {
					name_tv.setVisibility(View.VISIBLE);
					name_tv.setText(user.getName());
				} else if (!TextUtils.isEmpty(user.getPhone())) {
					name_tv.setVisibility(View.VISIBLE);
					name_tv.setText(Util.maskPhone(user.getPhone()));
				} else {
					name_tv.setVisibility(View.GONE);
				}
				// Once a user record exists, the head icon is reset to the default drawable
				// whichever text branch ran.
				head_icon.setImageResource(R.drawable.usercenter_head);
			}
		} else {
			name_tv.setVisibility(View.VISIBLE);
			name_tv.setText("登录");
			head_icon.setImageResource(R.drawable.usercenter_head);
		}
	}

	/**
	 * A balance change reloads the wallet with isShowError false, so a failed reload shows no
	 * error view.
	 */
	public void onEventMainThread(MoneyChangeEvent result) {
		startLoading(false);
	}

	public void onEventMainThread(PullTaskManager.PullResultEvent result) {
		updateNotice();
	}

	private void updateNotice() {
		if (mUserWallet == null || mUserWallet.walletList == null)
			return;
		final String type = "card";
		// Finds the first wallet item whose type is "card". The comparator returns 0 only when the
		// item's type equals the search key passed as the third argument.
		ItemModel shareCardItem = Util.findObjInCollection(
				mUserWallet.walletList, new Util.InnComparator<ItemModel>() {
					@Override
					public int compare(ItemModel model1, Object p2) {
						if (TextUtils.equals(model1.type, p2.toString())) {
							return 0;
						}
						return -1;
					}
				}, type);
		if (shareCardItem != null) {
			PullModel pullModel = PullTaskManager.getInstance().getNotice(
					"sharecard");
			// The row is found by its tag, so this works only after setData has added a row tagged
			// with this item. If the card item was not suitable, no row exists and nothing
			// changes.
			InnTextItem innTextItem = (InnTextItem) itemviewgroup
					.findViewWithTag(shareCardItem);
			if (innTextItem != null) {
				// A positive count on the "sharecard" notice becomes the badge text, so a count of
				// 3 shows "3". A missing notice or a count of zero clears the badge.
				if (pullModel != null && pullModel.getCount() > 0) {
					innTextItem.setNotice(pullModel.getCount() + "");
				} else {
					innTextItem.setNotice("");
				}
			}
		}
	}

	private void startLoading(final boolean isShowError) {
		WalletTask task = new WalletTask(getActivity());
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserWallet>() {
			@Override
			public void onTaskFinish(UserWallet result, InnmallTask task,
					Exception e) {
				// A non-null result with stat 1 is the only success path. A different stat shows
				// the server message, and a null result shows the message ExceptionHandler derives
				// from the exception. Each error appears only when isShowError is true, and each
				// comes with a RetryClick that reloads with errors shown.
				if (result != null) {
					if (result.getStat() == 1) {
						mUserWallet = result;
						mNetBaseContainer.dismissErrorView();
						content_view.setVisibility(View.VISIBLE);
						setData();
						updateNotice();
					} else {
						if (isShowError) {
							mNetBaseContainer.showErrorMsg(result.getMsg(),
									new RetryClick());
						}
					}
				} else {
					String errorMsg = ExceptionHandler.MyToastException(
							getActivity(), e, R.string.unknow_exception, false);
					if (isShowError) {
						mNetBaseContainer.showErrorMsg(errorMsg,
								new RetryClick());
					}
				}
			}
		});
		// The task starts before the loading view is shown and the content is hidden. The listener
		// makes the content visible again on success.
		TaskManager.getInstance().executeTask(task);
		mNetBaseContainer.startLoading();
		content_view.setVisibility(View.GONE);
	}

	class RetryClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startLoading(true);
		}

	}

	static class WalletTask extends InnmallTask<UserWallet> {

		public WalletTask(Context context) {
			super(context, false);
		}

		@Override
		protected UserWallet onTaskLoading() throws Exception {
			return InmallProtocol.userWallet();
		}

	}

	@Override
	public void onClick(View v) {
		ItemModel itemModel = (ItemModel) v.getTag();
		if (itemModel != null) {
			// Row types map to screens: "wallet" opens the balance screen, "card" and "url" open
			// the item's url in WebViewActivity, and any other type does nothing.
			if (TextUtils.equals(itemModel.type, "wallet")) {
				UserBalanceActivity.launch(this);
			} else if (TextUtils.equals(itemModel.type, "card")) {
				WebViewActivity.launch(getActivity(), itemModel.url);
				// Opening the share card also removes its notice from PullTaskManager, which
				// clears the badge source.
				PullTaskManager.getInstance().removeNotice("sharecard");
			} else if (TextUtils.equals(itemModel.type, "url")) {
				WebViewActivity.launch(getActivity(), itemModel.url);
			}
		}
	}

	@Override
	protected void mFinish() {
		super.mFinish();
		// The exit animation runs after the base class finish.
		ActivityAnimate.finishActivity(this);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, UserWalletActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	@Override
	protected String getPageName() {
		return null;
	}
}
