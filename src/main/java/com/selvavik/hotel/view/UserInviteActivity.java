/*
 * Shows the user's invite cards in a list loaded from the server, with an optional footer of
 * notes, and lets the user send a card's code to a mobile number. startLoadingTask runs
 * UserInviteTask through TaskManager and switches NetBaseContainer between its loading, error and
 * content states; a result with stat 1 is stored in inviteResult and rendered by setCardData. The
 * invite button on a card opens InviteSendActivity for a result, and onActivityResult passes the
 * returned mobile and code to startSendingTask. A successful send reloads the whole list, so the
 * card's state and stamp come from the server again.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.R;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InviteResult;
import com.selvavik.hotel.model.InviteResult.InviteCards;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TitleBar;

import java.util.ArrayList;

/**
 * Also implements OnItemClickListener, whose handler opens the same send screen as a card's invite
 * button.
 */
public class UserInviteActivity extends InnActivity 
implements OnItemClickListener{
	@ViewInject(id=R.id.mNetBaseContainer)
	NetBaseContainer mNetBaseContainer;
	@ViewInject(id=R.id.titlebar)
	TitleBar titlebar;
	@ViewInject(id=R.id.cardList)
	ListView cardList;
	@ViewInject(id=R.id.invite_notie)
	View invite_notie;
	@ViewInject(id=R.id.content_view)
	View contentview;
	
	/**
	 * Inflated once, on the first load that has at least one description, and kept in the list
	 * from then on.
	 */
	View footerView;
	InviteResult inviteResult;
	CardAdapter cardAdapter;
	/**
	 * Most recent send task, kept so that a new send can dismiss its dialog and cancel it first.
	 */
	SendrInviteTask sendrInviteTask;
	/**
	 * Request code shared by onItemClick and the adapter's invite button, and matched in
	 * onActivityResult.
	 */
	protected final int ACTIVITY_RESULT_INVITE_SEND = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}
	
	private void initUI(){
		setContentView(R.layout.userinvite_activity);
		this.titlebar.leftReturnButton(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		this.titlebar.setTitle("我的邀请权");
		// The empty view replaces the list whenever the adapter reports no cards.
		cardList.setEmptyView(invite_notie);
		startLoadingTask();
	}
	
	/**
	 * Builds the adapter and the optional footer on the first successful load only. Once
	 * cardAdapter is set, later loads only hand it the new cards, so the footer is never added
	 * twice.
	 */
	private void setCardData(){
		if(inviteResult==null)
			return;
		if(cardAdapter==null){
			cardAdapter = new CardAdapter(this, inviteResult.cards);
			if(inviteResult.descriptions!=null){
				// Any later step that reads descs runs only when this size is above zero.
				int size = Util.getListSize(inviteResult.descriptions.descs);
				if(size>0){
					footerView = LayoutInflater.from(getSelfContext()).inflate(R.layout.invitecard_footerview, null); 
					
					final TextView noteShow = (TextView)footerView.findViewById(R.id.note_show);
					noteShow.setTextSize(14);
					final LinearLayout note_dismiss = (LinearLayout)footerView.findViewById(R.id.note_dismiss);
					final TextView expand = (TextView)footerView.findViewById(R.id.expand);
					// The first description is always shown in note_show, with each "###" turned
					// into a line break.
					String note = inviteResult.descriptions.descs.get(0);
					if(!TextUtils.isEmpty(note)){
						noteShow.setText(note.replace("###", "\n"));
					}
					LayoutParams llp = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Descriptions 1 to size-1 go into the collapsible note_dismiss block. With
					// three descriptions, two TextViews are added, the block starts hidden and the
					// expand label toggles it; with only one, no toggle is shown.
					if(size>1){
						for(int i=1;i<size;i++){
							note = inviteResult.descriptions.descs.get(i).replace("###", "\n");
							TextView textView = new TextView(getSelfContext());
							textView.setTextSize(14);
							textView.setTextColor(Color.parseColor("#888888"));
							textView.setText(note);
							note_dismiss.addView(textView, llp);
						}
						note_dismiss.setVisibility(LinearLayout.GONE);
						expand.setText("查看更多");
						expand.setVisibility(View.VISIBLE);
						expand.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// Each click flips the block's visibility and swaps the label to
								// match.
								if(note_dismiss.getVisibility()==View.VISIBLE){
									note_dismiss.setVisibility(LinearLayout.GONE);
									expand.setText("查看更多");
								}
								else{
									note_dismiss.setVisibility(LinearLayout.VISIBLE);
									expand.setText("隐藏");
								}
							}
						});
					}
					
					// The footer is added before setAdapter, which older Android versions require.
					// Passing false keeps the footer from being selectable, so item clicks never
					// land on it.
					cardList.addFooterView(footerView, null, false);
				}
			}
			cardList.setAdapter(cardAdapter);
		} else {
			// The new list replaces the old one and notifyDataSetChanged redraws the rows.
			cardAdapter.setInviteCardList(inviteResult.cards);
		}
	}
	
	protected void showLoadSuccess(){
		showLoadSuccess(false);
	}
	
	protected void showLoadSuccess(boolean animation){
		// Fades in only when content is not already visible, so repeated calls do not replay the
		// animation.
		if(animation && contentview.getVisibility() != View.VISIBLE){
			Animation animator = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
			contentview.startAnimation(animator);
		}
		contentview.setVisibility(View.VISIBLE);
		mNetBaseContainer.dismissErrorView(animation);
	}
	
	protected void showLoading(){
		
		contentview.setVisibility(View.GONE);
		mNetBaseContainer.startLoading();
	}
	
	protected void showLoadFail(String msg){
		showLoadFail(msg, null);
	}

	/**
	 * Without a caller's listener, one shared listener is created on first use and reused; it runs
	 * retryCLick, which starts a fresh load.
	 */
	protected void showLoadFail(String msg, OnClickListener retry ){
		contentview.setVisibility(View.GONE);
		if(retry != null){
			mNetBaseContainer.showErrorMsg(msg, retry);
		}else{
			if(this._retryClick == null){
				this._retryClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						retryCLick();
					}
				};
			}
			mNetBaseContainer.showErrorMsg(msg, this._retryClick);
		}
	}
	OnClickListener _retryClick;
	protected void retryCLick(){
		startLoadingTask();
	}
	
	protected void startLoadingTask(){
		UserInviteTask task = new UserInviteTask(this);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener<InviteResult>() {

			@Override
			public void onTaskFinish(InviteResult result, InnmallTask task, Exception exception) {
				// Runs before any branch. When stat is not 1, showLoadFail then hides the content
				// again. With a null result only a toast appears, and the content stays visible.
				showLoadSuccess();
				if (result != null) {
					if (result.getStat() == 1) {
						inviteResult=result;
						setCardData();
					} else {
						String note = result.getMsg();
						if (TextUtils.isEmpty(note))
							note = "加载失败，请重试~";
						showLoadFail(note);
					}
				} else {
					ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception, true);
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
		// The loading state is shown right after the task is handed to TaskManager.
		showLoading();
	}
	
	protected void startSendingTask(String mobile, String invite_code){
		//停止/取消之前的任务
		if(sendrInviteTask != null){
			// The earlier task's dialog is dismissed here because cancelling the task does not
			// close it in the shown code.
			if(sendrInviteTask.dialog!=null)
				sendrInviteTask.dialog.dismiss();
			sendrInviteTask.cancel();
		}
		//开始新的请求
		sendrInviteTask = new SendrInviteTask(this,mobile,invite_code);
		sendrInviteTask.addOnTaskFinishedListener(new OnTaskFinishedListener<BaseModel>() {
			@Override
			public void onTaskFinish(BaseModel result,
					InnmallTask task, Exception exception) {
				showLoadSuccess();
				if (result != null) {
					if (result.getStat() == 1) {
						// A successful send reloads the list rather than editing the card locally.
						startLoadingTask();
					} else {
						String note = result.getMsg();
						if (TextUtils.isEmpty(note))
							note = "发送失败，请重试~";
						// On failure only a toast is shown and the list is left unchanged.
						MyToast.makeText(getActivity(), note, MyToast.LENGTH_LONG).show();
					}
				} else {
					ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception, true);
				}	
			}
			
		});
		TaskManager.getInstance().executeTask(sendrInviteTask);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter is read from the parent, not cardAdapter. Once a footer is added the
		// ListView wraps the adapter, and click positions refer to that wrapper.
		ListAdapter lsadapter = (ListAdapter) parent.getAdapter();
		InviteCards card = (InviteCards)lsadapter.getItem(position);
		InviteSendActivity.launchForResult(this,card.invite_code, ACTIVITY_RESULT_INVITE_SEND);
	}
	
	class CardAdapter extends BaseAdapter{
		private ArrayList<InviteResult.InviteCards> cardsList;
		private Activity context;
		
		/**
		 * Keeps a reference to the given list rather than a copy; setInviteCardList swaps it for
		 * the new one.
		 */
		public CardAdapter(Activity activity, ArrayList<InviteResult.InviteCards> cards){
			cardsList = cards;
			context = activity;
		}
		public void setInviteCardList(ArrayList<InviteResult.InviteCards> cards ){
			cardsList = cards;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return Util.getListSize(cardsList);
		}

		@Override
		public Object getItem(int position) {
			// position must be below getCount.
			return cardsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder, so every listener, visibility and text below is
		 * set or cleared on each bind. Otherwise a reused row would keep the previous card's
		 * state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(getSelfContext()).inflate(R.layout.invitecard_list_item, null); 
				holder = new ViewHolder();
				
				holder.inv_img = (RemoteImageView) convertView.findViewById(R.id.inv_img);
				holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
				holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
				holder.lay_invite = convertView.findViewById(R.id.lay_invite);
				holder.btn_invite = (TextView) convertView.findViewById(R.id.btn_invite);
				holder.iv_stamp = (RemoteImageView) convertView.findViewById(R.id.iv_stamp);
				holder.lay_card = convertView.findViewById(R.id.lay_card);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final InviteCards card = (InviteCards) getItem(position);

			if(card != null){
				holder.inv_img.setImageUrl(card.cardUrl);
			}
			
			// The card area opens typeUrl in WebViewActivity only when one is given; otherwise its
			// old listener is removed.
			if(!TextUtils.isEmpty(card.typeUrl)){
				holder.lay_card.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						WebViewActivity.launch(context, card.typeUrl);
					}
				});
			}else{
				holder.lay_card.setOnClickListener(null);
			}
			// num is read as an int. For example, "2" gives an active invite button that opens
			// InviteSendActivity. "0" gives the stamp image, the disabled-style background and no
			// click listener.
			if(TypeUtils.StringToInt(card.num)>0){
				//有待发送邀请码
				holder.tv_code.setText(card.invite_code);
				holder.iv_stamp.setVisibility(View.GONE);
				holder.btn_invite.setText("去邀请");
				holder.btn_invite.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.invite_card_bottom_btn));
				
				holder.btn_invite.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						InviteSendActivity.launchForResult(context,card.invite_code, ACTIVITY_RESULT_INVITE_SEND);	
					}
				});

			}else{
				//已发送邀请码
				holder.tv_code.setText(card.invite_code);
				holder.iv_stamp.setVisibility(View.VISIBLE);
				holder.btn_invite.setText("已邀请");
				holder.btn_invite.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.invite_card_bottom_btn_dis));
				holder.btn_invite.setOnClickListener(null);
				holder.iv_stamp.setImageUrl(card.stampUrl);
			}
			// Color.parseColor throws IllegalArgumentException on a malformed string, so
			// remarksColor must be a valid color whenever remarks is non-empty.
			if(!TextUtils.isEmpty(card.remarks))
				holder.tv_remark.setTextColor(Color.parseColor(card.remarksColor));
			holder.tv_remark.setText(card.remarks);
			
			return convertView;
		}
		
		/**
		 * Holds the row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			RemoteImageView inv_img;
			TextView tv_code;
			TextView tv_remark;
			View lay_invite;
			TextView btn_invite;
			RemoteImageView iv_stamp;
			View lay_card;
		}

	}
	
	class UserInviteTask extends InnmallTask<InviteResult>{

		public UserInviteTask(Context context) {
			super(context, false);
			setCareActivityDestroy(true);
		}

		@Override
		protected InviteResult onTaskLoading() throws Exception {
			// Fetches the invite list and its descriptions; the result reaches the listener in
			// startLoadingTask.
			return InmallProtocol.getInviteList();
		}
	}
	
	class SendrInviteTask extends InnmallTask<BaseModel>{
		String mobile,invite_code;
		CustomProgressDialog dialog;
		
		public SendrInviteTask(Context context, String mobile, String invite_code) {
			super(context, false);
			
			this.mobile = mobile;
			this.invite_code = invite_code;
			setCareActivityDestroy(true);
			}

		@Override
		protected BaseModel onTaskLoading() throws Exception {
			// The progress dialog is posted through InnmallAppContext and not built inline. The
			// request starts without waiting for it, so dialog can still be null when the task
			// ends; both dismiss sites check for null.
			InnmallAppContext.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					dialog = new CustomProgressDialog(getSelfContext(), "正在发送邀请码", SendrInviteTask.this);
					dialog.show();
				}
			});
			return InmallProtocol.sendInviteCard(mobile, invite_code);
		}
		
		@Override
		protected void onTaskCompleted(BaseModel result) {
			// Closes the progress dialog before the base completion handling runs.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			super.onTaskCompleted(result);
		}
	}
	
	/**
	 * Starts this screen with the shared ActivityAnimate enter transition.
	 */
	public static final void launch(Context context) {
		context.startActivity(new Intent(context, UserInviteActivity.class));
		ActivityAnimate.showActivity(context);
	}
	
	@Override
	protected void mFinish(){
		super.mFinish();
		// Plays the matching exit transition after the base finish.
		ActivityAnimate.finishActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the send request is handled here. It returns early even when data
		// is null, and so never reaches super. Every other result goes to the base class.
		if(resultCode==Activity.RESULT_OK && requestCode == ACTIVITY_RESULT_INVITE_SEND){
			if(data!=null)
				startSendingTask(data.getStringExtra("mobile"),data.getStringExtra("invite_code"));
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected String getPageName() {
		return "UserInviteActivity";
	}

}
