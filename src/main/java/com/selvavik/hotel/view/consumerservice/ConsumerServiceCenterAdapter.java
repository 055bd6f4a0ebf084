/*
 * Renders a customer-service chat as a list and handles taps, long presses and resends on its
 * rows. getView reuses a ViewHolder and calls formData, which shows or hides the holder's views by
 * message type ("text", "image", "user_text", "user_image", "news") and by the send state isSended
 * (0 sending, 1 sent, 2 failed). The row's content view and failed icon carry the bound model as
 * their tag, and the shared listeners read it to open photos or links, show the
 * copy/delete/open-link dialog, or show the resend dialog. A resend sets the item back to state 0,
 * re-places it in the list and runs UploadMessageTask through republishItem. That task's loading
 * callback writes the outcome to the local database, and its finish callback updates the item in
 * the adapter.
 */
package com.selvavik.hotel.view.consumerservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.data.ConsumerServiceDBUtil;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.widget.MyClickableSpan;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsumerServiceCenterAdapter extends ArrayAdapter<ConsumerServiceMsgModel> {
	private LayoutInflater mInflater;
	private Context mContext;
	ListView listview;
	/**
	 * 60dp converted to pixels once, using the application context; it is passed as the size limit
	 * when loading "user_image" pictures.
	 */
	private int IMG_WIDTH = ViewUtility.dip2pixel(InnmallAppContext.context, 60);
	/**
	 * One listener serves every row and dispatches on view id; the clicked view's tag is the model
	 * that formData set during the latest bind.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.fl_service_center_content:
					Object tag = v.getTag();
					if (tag != null && tag instanceof ConsumerServiceMsgModel) {
						ConsumerServiceMsgModel model = (ConsumerServiceMsgModel) tag;
						// For image messages, gathers every image item in adapter order so the
						// photo screen can page through them, and passes the index of the tapped
						// model within that filtered list; e.g. types text, image, user_image,
						// text, image with the last one tapped give a list of 3 and index 2.
						if (TextUtils.equals(model.getMsgtype(), "user_image") || TextUtils.equals(model.getMsgtype(), "image")) {
							ArrayList<ConsumerServiceMsgModel> list = new ArrayList<ConsumerServiceMsgModel>();
							int count = getCount();
							for (int i = 0; i < count; i++) {
								ConsumerServiceMsgModel item = getItem(i);
								if (TextUtils.equals(item.getMsgtype(), "user_image") || TextUtils.equals(item.getMsgtype(), "image")) {
									list.add(item);
								}
							}
							if (!list.isEmpty()) {
								Intent intent = new Intent(mContext, ConsumerServicePhotoActivity.class);
								intent.putExtra("INTENT_EXTRA_MODEL_ARRAYLIST", list);
								intent.putExtra("INTENT_EXTRA_MODEL_ARRAYLIST_POSITION", list.indexOf(model));
								mContext.startActivity(intent);
							}
						} else {
							// Other message types open a web view only when the model has a
							// non-empty link; otherwise the tap does nothing.
							String link = model.getLink();
							if (!TextUtils.isEmpty(link)) {
								WebViewActivity.launch(mContext, link);
							}
						}
					}
					break;
				case R.id.iv_service_center_upload_failed:
					showRePubishDialog(v.getTag());
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Returns whatever showLongPressDialog returns, so the long press is consumed only when a
	 * dialog was actually shown.
	 */
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (v.getId() == R.id.fl_service_center_content) {
				return showLongPressDialog(v.getTag());
			}
			return false;
		}
	};

	public ConsumerServiceCenterAdapter(Context context, int resource, List<ConsumerServiceMsgModel> objects, ListView listview) {
		super(context, resource, objects);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listview = listview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		Object tag;
		// A convertView is reused only when its tag is a ViewHolder; any other view falls through
		// to a fresh inflation.
		if (convertView != null && (tag = convertView.getTag()) != null && tag instanceof ViewHolder) {
			view = convertView;
			holder = (ViewHolder) tag;
		} else {
			view = null;
			holder = null;
		}
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.consumer_service_center_item, null, false);
			holder.mReplyTimeTextView = (TextView) view.findViewById(R.id.tv_service_center_reply_time);
			holder.mServerHeadImageView = (ImageView) view.findViewById(R.id.iv_service_center_server_head);
			holder.mContentView = (ViewGroup) view.findViewById(R.id.fl_service_center_content);
			holder.mContentPicImageView = (RemoteImageView) view.findViewById(R.id.iv_service_center_content);
			holder.mContentTextView = view.findViewById(R.id.tv_service_center_content);
			holder.mContentLinksView = (ViewGroup) view.findViewById(R.id.links_view);
			holder.mContentTexTv = (TextView) view.findViewById(R.id.tv_service_center_content_tv);
			holder.mContentCardView = view.findViewById(R.id.iv_service_center_card);
			holder.mUserHeadImageView = (ImageView) view.findViewById(R.id.iv_service_center_user_head);
			holder.mUploadingImageView = view.findViewById(R.id.iv_service_center_uploading_dialog);
			holder.mUploadFailedView = view.findViewById(R.id.iv_service_center_upload_failed);
			holder.service_center_card_pic = (RemoteImageView) view.findViewById(R.id.service_center_card_pic);
			holder.service_center_card_title = (TextView) view.findViewById(R.id.service_center_card_title);
			holder.service_center_card_content = (TextView) view.findViewById(R.id.service_center_card_content);
			// Listeners are attached once per inflated row; per-item data reaches them only
			// through the tags that formData sets on each bind.
			holder.mContentView.setOnClickListener(mOnClickListener);
			holder.mContentView.setOnLongClickListener(mOnLongClickListener);
			holder.mUploadFailedView.setOnClickListener(mOnClickListener);
		}
		formData(holder, position);
		// The tag is written after binding so the next recycle of this view finds the holder.
		view.setTag(holder);
		return view;
	}

	/**
	 * 按消息类型初始化每个子项的显示内容
	 */
	private void formData(ViewHolder holder, int position) {
		// Returns early on a negative position or a null item, leaving the row showing whatever it
		// held before.
		if (position < 0) return;
		ConsumerServiceMsgModel item = getItem(position);
		if (item == null) return;
		// Tags are refreshed on every bind so a recycled row never hands its listeners the
		// previously bound model.
		holder.mContentView.setTag(item);
		holder.mUploadFailedView.setTag(item);
		// Status views are reset first because the row may be recycled from a message in a
		// different state; the branches below turn on only what they need.
		holder.mReplyTimeTextView.setVisibility(View.GONE);
		holder.mUploadingImageView.setVisibility(View.GONE);
		holder.mUploadFailedView.setVisibility(View.GONE);
		// 判断是否需要显示下发送时间：与上一条间隔超过5分钟才显示
		boolean showTime = true;
		// The first row always shows its time, as does a row whose previous item has
		// isNextTimeIgnored set. Otherwise, if either time fails to parse, the time is hidden, and
		// the interval check applies, e.g. 10:00:00 then 10:04:59 gives 299000 ms and stays
		// hidden, while 10:05:01 gives 301000 ms and is shown.
		if (position != 0) {
			ConsumerServiceMsgModel pre = getItem(position - 1);
			if (pre != null && !pre.isNextTimeIgnored()) {
				Date current = TimeUtil.parseYMDHMSDate(item.getSendTime());
				Date previousDate = TimeUtil.parseYMDHMSDate(pre.getSendTime());
				if (current != null && previousDate != null) {
					long a = current.getTime() - previousDate.getTime();
					if (a > 1000 * 60 * 5) {
						showTime = true;
					} else {
						showTime = false;
					}
				} else {
					showTime = false;
				}
			}
		}
		if (showTime) {
			holder.mReplyTimeTextView.setVisibility(View.VISIBLE);
			holder.mReplyTimeTextView.setText(TimeUtil.getChatTime(item.getSendTime()));
		}
		// Clears the bitmap a recycled row may still hold before any branch decides whether to
		// load a new image.
		holder.mContentPicImageView.setImageBitmap(null);
		holder.mContentPicImageView.setVisibility(View.GONE);
		// 按消息类型分别处理：用户发送的显示在右边，客服发送的显示在左边
		if (TextUtils.equals(item.getMsgtype(), "text")) {
			holder.mContentView.setBackgroundResource(R.drawable.bg_consumer_service_msg_server);
			holder.mServerHeadImageView.setVisibility(View.VISIBLE);
			holder.mUserHeadImageView.setVisibility(View.GONE);
			holder.mContentTextView.setVisibility(View.VISIBLE);
			holder.mContentTexTv.setTextColor(getContext().getResources().getColor(R.color.consumer_service_text_color));
			String tex = item.getText();
			if (TextUtils.isEmpty(item.getLink())) {
				// 无外链，内容可能为json
				JSONObject obj = null;
				// A parse failure is swallowed on purpose: obj stays null and the text is shown as
				// plain text below.
				try {
					obj = JSON.parseObject(tex);
				} catch (Exception e) {
				}
				if(obj!=null) {
					// 说明可能为json;解析该json
					String desc = obj.getString("desc");
					JSONArray array = obj.getJSONArray("list");
					// 先显示desc
					if (!TextUtils.isEmpty(desc)) {
						holder.mContentTexTv.setVisibility(View.VISIBLE);
						desc = desc + "   ";// 最后加空格，避免文字挤到一起
						SpannableString s = ViewUtility.createLinkSpannable(desc);
						holder.mContentTexTv.setMinWidth(ViewUtility.dip2pixel(getContext(), 30));
						holder.mContentTexTv.setText(s);
					} else {
						holder.mContentTexTv.setText("");
						holder.mContentTexTv.setVisibility(View.GONE);
					}
					// 再显示list 链接
					if(array==null || array.size()<=0) {
						// 说明没有链接;清空一下
						holder.mContentLinksView.removeAllViews();
						holder.mContentLinksView.setVisibility(View.GONE);
					} else {
						//先清空之前的
						holder.mContentLinksView.removeAllViews();
						holder.mContentLinksView.setVisibility(View.VISIBLE);
						// Each non-null entry of "list" becomes a blue TextView whose click goes
						// through LinkClick with that entry's "link"; null entries are skipped.
						for(int i=0;i<array.size();i++) {
							JSONObject linkItem = array.getJSONObject(i);
							if(linkItem!=null) {
								TextView linkText = createLinkTextView();
								linkText.setText(linkItem.getString("text")+"   ");
								linkText.setOnClickListener(new LinkClick(linkItem.getString("link")));
								holder.mContentLinksView.addView(linkText);
							}
						}
					}
				} else {
					// 说明不是json，而是普通文本
					SpannableString s = ViewUtility.createLinkSpannable(tex + "   ");
					holder.mContentTexTv.setMinWidth(ViewUtility.dip2pixel(getContext(), 30));
					holder.mContentTexTv.setText(s);
					holder.mContentTexTv.setVisibility(View.VISIBLE);
				}
			} else {
				// 有外链，特殊处理下，文字拼到一起，并添加 "查看详情>>" 可链接样式在后面
				holder.mContentLinksView.removeAllViews();
				holder.mContentLinksView.setVisibility(View.GONE);
				// The span colours the last 9 characters, which are exactly the 6-character label
				// "查看详情>>" plus its 3 trailing spaces, so the label renders in link blue after the
				// separator line.
				tex = tex + "\n-------------\n" + "查看详情>>" + "   ";
				SpannableString s = ViewUtility.createLinkSpannable(tex, new ViewUtility.SpannableInfo(new ForegroundColorSpan(0xff079CE5), tex.length() - 9, tex.length()));
				// The minimum width is the measured width of the label plus four spaces, so the
				// bubble is never narrower than the appended label.
				int textWidth = (int) holder.mContentTexTv.getPaint().measureText("查看详情>>" + "    ");
				holder.mContentTexTv.setMinWidth(textWidth);
				holder.mContentTexTv.setText(s);
				holder.mContentTexTv.setVisibility(View.VISIBLE);
			}
			holder.mContentPicImageView.setVisibility(View.GONE);
			holder.mContentCardView.setVisibility(View.GONE);
		} else if (TextUtils.equals(item.getMsgtype(), "image")) {
			holder.mServerHeadImageView.setVisibility(View.VISIBLE);
			holder.mUserHeadImageView.setVisibility(View.GONE);
			holder.mContentTextView.setVisibility(View.GONE);
			holder.mContentPicImageView.setVisibility(View.VISIBLE);
			holder.mContentCardView.setVisibility(View.GONE);
			// The row position and the ListView are passed with the thumbnail URL to the image
			// loader.
			holder.mContentPicImageView.setImageUrl(item.getThumb(), position, listview);
			holder.mContentView.setBackgroundResource(R.drawable.bg_consumer_service_msg_server);
		} else if (TextUtils.equals(item.getMsgtype(), "user_text")) {
			holder.mContentView.setBackgroundResource(R.drawable.bg_consumer_service_msg_user);
			holder.mUserHeadImageView.setVisibility(View.VISIBLE);
			holder.mServerHeadImageView.setVisibility(View.GONE);
			holder.mContentTextView.setVisibility(View.VISIBLE);
			holder.mContentTexTv.setVisibility(View.VISIBLE);
			holder.mContentTexTv.setTextColor(getContext().getResources().getColor(R.color.consumer_user_text_color));
			holder.mContentTexTv.setText(ViewUtility.createLinkSpannable(item.getText() + "   "));
			holder.mContentTexTv.requestLayout();
			// 清空链接列表
			holder.mContentLinksView.removeAllViews();
			holder.mContentLinksView.setVisibility(View.GONE);
			holder.mContentPicImageView.setVisibility(View.GONE);
			holder.mContentCardView.setVisibility(View.GONE);
			// Only state 0 shows the uploading indicator and only state 2 shows the failed icon;
			// both were hidden at the top of this method, so state 1 and unknown values show
			// neither.
			switch (item.getIsSended()) {
				case 0:
					// 发送中
					holder.mUploadingImageView.setVisibility(View.VISIBLE);
					break;
				case 1:
					// 发送成功
					break;
				case 2:
					// 发送失败
					holder.mUploadFailedView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		} else if (TextUtils.equals(item.getMsgtype(), "user_image")) {
			holder.mUserHeadImageView.setVisibility(View.VISIBLE);
			holder.mServerHeadImageView.setVisibility(View.GONE);
			holder.mContentTextView.setVisibility(View.GONE);
			holder.mContentPicImageView.setVisibility(View.VISIBLE);
			holder.mContentCardView.setVisibility(View.GONE);
			// For user images the picture address is stored in the text field, and it is loaded
			// with IMG_WIDTH as the size limit.
			holder.mContentPicImageView.setImageUrl(item.getText(), position, listview, -1, IMG_WIDTH);
			switch (item.getIsSended()) {
				case 0:
					holder.mUploadingImageView.setVisibility(View.VISIBLE);
					break;
				case 1:
					break;
				case 2:
					holder.mUploadFailedView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			holder.mContentView.setBackgroundResource(R.drawable.bg_consumer_service_msg_user);
		} else if (TextUtils.equals(item.getMsgtype(), "news")) {
			holder.mServerHeadImageView.setVisibility(View.VISIBLE);
			holder.mUserHeadImageView.setVisibility(View.GONE);
			holder.mContentTextView.setVisibility(View.GONE);
			holder.mContentPicImageView.setVisibility(View.GONE);
			holder.mContentCardView.setVisibility(View.VISIBLE);
			holder.mContentView.setBackgroundResource(R.drawable.bg_consumer_service_msg_server);
			holder.mContentTexTv.setTextColor(getContext().getResources().getColor(R.color.consumer_service_text_color));
			holder.service_center_card_content.setText(item.getText());
			holder.service_center_card_title.setText(item.getTitle());
			holder.service_center_card_pic.setImageUrl(item.getThumb(), position, listview);
		}
	}

    // 创建一个可链接的textView
    private TextView createLinkTextView() {
        // Builds one link row for the JSON "list": 16sp blue text, 4dp bottom padding and
        // wrap-content size.
        TextView linkText = new TextView(getContext());
        linkText.setTextColor(0xff079CE5);
        linkText.setTextSize(16);
        linkText.setPadding(0, 0, 0, ViewUtility.dip2pixel(getContext(), 4));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linkText.setLayoutParams(lp);
        return linkText;
    }

	/**
	 * 长按显示选择列表
	 */
	private boolean showLongPressDialog(Object tag) {
		// The text to copy is the message text, or its "desc" field when the text parses as JSON.
		if (tag == null) return false;
		if (tag instanceof ConsumerServiceMsgModel) {
			final ConsumerServiceMsgModel item = (ConsumerServiceMsgModel) tag;
			String clipboardtext = item.getText();
			JSONObject jo = null;
			try {
				jo = JSON.parseObject(clipboardtext);
			} catch (Exception e) {
			}
			if(jo!=null) {
				// 解析desc
				clipboardtext = jo.getString("desc");
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			final int del, copy, openlink;
			String[] items;
			// The menu is built by index. With no link and nothing to copy only "删除" is shown at
			// index 0, and copy and openlink are -1, which no tapped position can equal. With a
			// link all three entries appear.
			if (TextUtils.isEmpty(item.getLink())) {
				if (!TextUtils.isEmpty(clipboardtext)) {
					items = new String[] { "复制", "删除" };
					copy = 0;
					del = 1;
					openlink = -1;
				} else {
					items = new String[] { "删除" };
					copy = -1;
					del = 0;
					openlink = -1;
				}
			} else {
				items = new String[] { "复制", "删除", "打开链接" };
				copy = 0;
				del = 1;
				openlink = 2;
			}
			final String clipboardText = clipboardtext;
			dialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					dialog.dismiss();
					if (position == copy) {
						ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						// For server image messages the image URL is copied instead of the text.
						if (TextUtils.equals(item.getMsgtype(), "image")) {
							clipboard.setText(item.getImgurl());
						} else {
							clipboard.setText(clipboardText);
						}
					} else if (position == del) {
						// The row leaves the adapter at once; the server and database deletes in
						// startDeleteMsg run afterwards.
						remove(item);
						notifyDataSetChanged();
						startDeleteMsg(item);
					} else if (position == openlink) {
						WebViewActivity.launch(mContext, item.getLink());
					}
				}
			});
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Only a message in state 1 is reported to the server, through UpdateMessageTask with optype
	 * 1, without a progress dialog. The local row is deleted on a plain background thread in every
	 * state.
	 */
	private void startDeleteMsg(final ConsumerServiceMsgModel item) {
		// 1.如果发送成功，向接口发送删除指令
		if (item.getIsSended() == 1) {
			UpdateMessageTask task = new UpdateMessageTask(mContext, item.getMsgid(), 1);
			task.setShowDialog(false);
			TaskManager.getInstance().executeTask(task);
		}
		// 2.删除本地消息
		new Thread() {
			@Override
			public void run() {
				ConsumerServiceDBUtil.deleteConsumerServiceMsg(item.getMsgid());
			}
		}.start();
	}

	// 重发
	private void showRePubishDialog(final Object tag) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		// Choice 0 ("确定") resends; any other choice only closes the dialog.
		dialog.setTitle("重新发送").setItems(new String[] { "确定", "取消" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				if (i == 0) {
					if (tag != null && tag instanceof ConsumerServiceMsgModel) {
						ConsumerServiceMsgModel item = (ConsumerServiceMsgModel) tag;
						// The item is removed, set to state 0 and re-placed so its row shows the
						// sending indicator. If it was the last item, e.g. index 4 of 5, the count
						// after removal is 4, so it is appended instead of inserted.
						int position = getPosition(item);
						remove(item);
						item.setIsSended(0);
						if (position < getCount()) {
							insert(item, position);
						} else {
							remove(item);
							add(item);
						}
						republishItem(item);
					}
				}
			}
		});
		dialog.show();
	}

	/**
	 * Sends the item's text when its server type is "text"; otherwise the item's text is sent as
	 * the image path and the text argument stays empty.
	 */
	public void republishItem(final ConsumerServiceMsgModel item) {
		String text = "";
		String imageUrl = "";
		if (TextUtils.equals(item.getServerType(), "text")) {
			text = item.getText();
		} else {
			imageUrl = item.getText();
		}
		UploadMessageTask task = new UploadMessageTask(mContext, item.getMsgid(), item.getServerType(), text, imageUrl);
		task.setShowDialog(false);
		task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<ConsumerServiceMsgModel>() {
			@Override
			public void onTaskLoading(ConsumerServiceMsgModel result, InnmallTask task, Exception tr) {
				if (result != null) {
					try {
						String oldid = item.getMsgid();
						String newid = oldid;
						int isSended = 2;
						if (result.getStat() == 1) {
							if (!TextUtils.isEmpty(result.getMsgid())) {
								newid = result.getMsgid();
							}
							isSended = 1;
						}
						ConsumerServiceDBUtil.updateConsumerServiceMsg(oldid, newid, isSended);
					} catch (Exception e) {
					}
				}
			}
		});
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<ConsumerServiceMsgModel>() {
			@Override
			public void onTaskFinish(final ConsumerServiceMsgModel result, InnmallTask task, Exception e) {
				// A non-null result updates the item in place, while a null result marks it
				// failed, shows the error toast and refreshes the list.
				if (result != null) {
					final int position = getPosition(item);
					// A negative position means the item left the list (e.g. deleted during
					// upload), and the result is then ignored in the adapter.
					if (position < 0) return;
					// 先移除，再按原位置插入
					remove(item);
					if (result.getStat() == 1) {
						item.setMsgid(result.getMsgid());
						item.setIsSended(1);
						// An autoreply flag of 1 starts the message reader through
						// schduleMsgReader, but only when the adapter's context is
						// ConsumerServiceActivity.
						if (result.getAutoreply() == 1) {
							// 重发成功，尝试开启消息读取服务
							Context context = getContext();
							if (context instanceof ConsumerServiceActivity) {
								((ConsumerServiceActivity) context).schduleMsgReader();
							}
						}
					} else {
						// A failure whose message equals "重复的消息" is treated as sent and takes the
						// returned msgid; any other failure marks the item state 2 and toasts the
						// server message.
						if ("重复的消息".equals(result.getMsg())) {
							item.setMsgid(result.getMsgid());
							item.setIsSended(1);
						} else {
							item.setIsSended(2);
							MyToast.makeText(mContext, result.getMsg(), MyToast.LENGTH_LONG).show();
						}
					}
					// The item is removed and then added back at its old position, or appended
					// when that position now lies past the end, so the adapter refreshes the row.
					if (position >= getCount()) {
						add(item);
					} else {
						insert(item, position);
					}
				} else {
					item.setIsSended(2);
					ExceptionHandler.MyToastException(mContext, e, R.string.unknow_exception);
					notifyDataSetChanged();
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	/**
	 * Caches one row's child views; the card fields are used only by "news" messages.
	 */
	class ViewHolder {
		TextView mReplyTimeTextView;
		ImageView mServerHeadImageView;
		ViewGroup mContentView;
		RemoteImageView mContentPicImageView;
		View mContentTextView;
		ViewGroup mContentLinksView;
		TextView mContentTexTv;
		View mContentCardView;
		ImageView mUserHeadImageView;
		View mUploadingImageView;
		View mUploadFailedView;
		RemoteImageView service_center_card_pic;
		TextView service_center_card_title, service_center_card_content;
	}

    /**
     * Keeps the link string from one JSON "list" entry and passes it to MyClickableSpan.linkAction
     * when its row is tapped.
     */
    class LinkClick implements View.OnClickListener {
        String link;
        public LinkClick(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            MyClickableSpan.linkAction(view.getContext(), link);
        }
    }
}
