/*
 * Builds the More screen from a server-driven list of grouped menu rows. MoreTask fetches the menu
 * and parses it into a MoreBean. onTaskFinish then either builds the rows with initTextData or, on
 * a null result, posts the error text to handler, which swaps the spinner for a retry panel. Each
 * row's click is dispatched by its type string. The feedback row's warning dot follows the
 * customservice notice held by PullTaskManager and is refreshed after loading, on pull events and
 * after the row is opened.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.log.debuglog.DebugActivity;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.MoreBean;
import com.selvavik.hotel.task.CheckVersionTaskImp;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity;
import com.selvavik.hotel.widget.MoreTextItem;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MoreActivity extends InnActivity implements OnTaskFinishedListener
{

	private TitleBar titleBar;
	private boolean debug = true;

	LinearLayout more_content;
	private TextView appName;
	private TextView app_version;
	private ImageView more_icon;
	MoreTask moreTask;
	private RelativeLayout more_progressbar_rl;
	LinearLayout refesh_ll;
	private TextView retry_tips;
	ProgressBar progressBar;
	/**
	 * Shows a failed load: the message goes into the retry tips and the spinner is hidden.
	 * onTaskFinish always sets obj to a String.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			retry_tips.setText(msg.obj.toString());
			refesh_ll.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		titleBar = (TitleBar) findViewById(R.id.more_title);
		titleBar.setTitle("更多");
		titleBar.leftButton().setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFinish();
			}
		});
		more_progressbar_rl = (RelativeLayout) findViewById(R.id.more_progressbar_rl);
		refesh_ll = (LinearLayout) more_progressbar_rl.findViewById(R.id.refesh_ll);
		retry_tips = (TextView) more_progressbar_rl.findViewById(R.id.retry_tips);
		progressBar = (ProgressBar) more_progressbar_rl.findViewById(R.id.progressBar);
		// Retry fetches the menu again and swaps the retry panel back to the spinner.
		refesh_ll.findViewById(R.id.refresh_btn).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doMoreTask();
				refesh_ll.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);

			}
		});
		more_content = (LinearLayout) findViewById(R.id.more_content);
		more_icon = (ImageView) findViewById(R.id.more_icon);
		app_version = (TextView) findViewById(R.id.app_version);
		app_version.setText(Constants.VERSION_SHOWN);
		app_version.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the version text starts a version check.
				new CheckVersionTaskImp(MoreActivity.this, true, true);
			}
		});
		doMoreTask();
		EventBus.getDefault().register(this);

	}

	private void doMoreTask()
	{
		moreTask = new MoreTask(this, "获取数据中");
		moreTask.setShowDialog(false);
		TaskManager.getInstance().executeTask(moreTask);
		moreTask.addOnTaskFinishedListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	/**
	 * 通知更新
	 * 
	 * @param pullResultEvent
	 */
	public void onEventMainThread(PullTaskManager.PullResultEvent pullResultEvent)
	{
		updateNotice();
	}

	@Override
	public void onTaskFinish(Object result, InnmallTask task, Exception exception)
	{
		MoreBean moreBean = (MoreBean) result;
		if (moreBean != null)
		{
			initTextData(moreBean);
			updateNotice();
		}
		else
		{
			Message msg = Message.obtain();
			// Falls back to an empty string so that handler always receives a non-null obj.
			msg.obj = (exception != null && exception.getMessage() != null) ? exception.getMessage() : "";
			handler.sendMessage(msg);
		}

	}

	private void updateNotice()
	{
		// findViewWithTag searches the whole content tree for the tag that initTextData copies
		// from the item type, so nothing is found until a row of type feedback exists.
		View feedBack = more_content.findViewWithTag("feedback");
		if (feedBack instanceof MoreTextItem)
		{
			MoreTextItem moreTextItem = (MoreTextItem) feedBack;
			if (PullTaskManager.getInstance().getNotice("customservice") != null)
			{
				moreTextItem.isShowWarnPoint(true);
			}
			else
			{
				moreTextItem.isShowWarnPoint(false);
			}
		}
	}

	/**
	 * Each entry in items is one group of rows, shown as a white block.
	 */
	private void initTextData(MoreBean moreBean)
	{
		// A missing or empty list returns before the progress panel is hidden, so the spinner
		// stays visible.
		if (moreBean.result == null || moreBean.result.items == null || moreBean.result.items.size() == 0)
			return;
		for (int i = 0; i < moreBean.result.items.size(); i++)
		{
			LinearLayout moreView = new LinearLayout(MoreActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			moreView.setBackgroundColor(0xFFffffff);
			moreView.setOrientation(LinearLayout.VERTICAL);
			moreView.setGravity(Gravity.CENTER_VERTICAL);
			// Groups after the first get a 30 dip top gap, and the first group sits flush at the
			// top.
			if (i > 0)
			{
				params.setMargins(0, ViewUtility.dip2pixel(MoreActivity.this, 30), 0, 0);
			}
			moreView.setLayoutParams(params);
			more_content.addView(moreView);
			List<MoreBean.MoreResult.MoreItems> list = moreBean.result.items.get(i);
			int size = Util.getListSize(list);
			if (size > 0)
			{
				// A separator is inflated above and below each non-empty group, while an empty
				// group still adds a blank container.
				View.inflate(this, R.layout.sepline_view, moreView);
				for (int j = 0; j < size; j++)
				{
					MoreBean.MoreResult.MoreItems item = list.get(j);
					MoreTextItem item1 = new MoreTextItem(this);
					item1.setTxt(item.name);
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setBackgroundResource(R.drawable.list_item_transparent_selector);
					layout.addView(item1);
					// Only the last row of a group hides its divider, because the group's closing
					// separator follows it.
					if (j != size - 1)
						item1.isShowLine(true);
					else
						item1.isShowLine(false);
					if (!TextUtils.isEmpty(item.type))
						item1.setTag(item.type);
					layout.setOnClickListener(new MyInnClickListener(item));
					moreView.addView(layout);
				}
				View.inflate(this, R.layout.sepline_view, moreView);
			}
		}
		// In debug builds a standalone row that opens DebugActivity is appended after all groups.
		if (Constants.DEBUG)
		{
			MoreTextItem item = new MoreTextItem(this);
			item.setTxt("调试");
			item.setBackgroundColor(0xFFffffff);
			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DebugActivity.launch(getSelfContext());
				}
			});

			more_content.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		more_progressbar_rl.setVisibility(View.GONE);
	}

	@Override
	protected void mFinish()
	{
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	public static final void launch(Context context)
	{
		Intent intent = new Intent(context, MoreActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	// 点击事件
	private class MyInnClickListener implements OnClickListener
	{
		MoreBean.MoreResult.MoreItems moreItems;

		public MyInnClickListener(MoreBean.MoreResult.MoreItems moreItems)
		{
			this.moreItems = moreItems;
		}

		@Override
		public void onClick(View v)
		{
			String type = moreItems.type;
			// Rows with no type ignore clicks, and a type matching none of the branches below also
			// does nothing.
			if (TextUtils.isEmpty(type))
				return;
			if ("share".equals(type))
			{
				ShareHelper helper = new ShareHelper(MoreActivity.this);
				// Offers four share targets; the WeChat text, link and logo thumbnail are filled
				// only when the item carries weixin data.
				helper.setItemShows(new String[] { "微信好友", "微信朋友圈", "新浪微博", "短信" });
				if (moreItems.weixin != null)
				{
					helper.WXContent = moreItems.weixin.data;
					helper.WXTitle = moreItems.weixin.title;
					helper.WXURl = moreItems.weixin.url;
					helper.buildThumbData(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
					helper.WXTYPE = 0;
				}
				if (moreItems.sms != null)
				{
					helper.SMSContent = moreItems.sms;
				}
				if (moreItems.weibo != null)
				{
					helper.SINAContent = moreItems.weibo;
				}
				helper.popupChooser(false);
			}
			else if ("review".equals(type))
			{
				String appPackage = getPackageName();
				// Opens the store page for this app's own package.
				ViewUtility.goAppStore(MoreActivity.this, appPackage);
			}
			else if ("feedback".equals(type))
			{
				ConsumerServiceActivity.launch(getSelfContext());
				// Opening feedback clears the customservice notice and refreshes the dot right
				// away, rather than waiting for a pull event.
				PullTaskManager.getInstance().removeNotice("customservice");
				updateNotice();
			}
			else if ("link".equals(type))
			{
				// Link rows open their param in the in-app web view.
				WebViewActivity.launch(MoreActivity.this, moreItems.param);
			}
		}

	}

	public class MoreTask extends InnmallTask
	{

		public MoreTask(Context context, String dialogMessage)
		{
			super(context, dialogMessage);
		}

		/**
		 * Fetches the menu text and returns it parsed as a MoreBean, which onTaskFinish receives
		 * as its result.
		 */
		@Override
		protected Object onTaskLoading() throws Exception
		{
			String result = InmallProtocol.moreCenter();
			MoreBean moreBean = JSON.parseObject(result, MoreBean.class);
			return moreBean;
		}
	}

	@Override
	protected String getPageName()
	{
		return "more";
	}
}
