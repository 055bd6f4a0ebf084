/*
 * Shows the signed-in user's bound hotel member cards in a list with a fast tab and a high tab,
 * and slides in a fragment listing cards that can still be bound. loadHotelCards runs
 * LoadCardsTask in the background and, on success, keeps the result in mCardResult and in four
 * list fields that alias its binding and canbinding groups. It then either checks a radio tab,
 * which sets showMode and calls setCardData, or opens the to-bind panel. Binding a card from the
 * panel and unbinding one reported back by the detail screen move that card between the groups in
 * place, matched by brand type, and redraw the list.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.CardListResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.webhacker.LoginHelper;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.SimpleAnimationListener;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 优惠卡列表界面
 */
public class MemberCardActivity extends InnActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	//会员卡展示模式，当前为需要绑定会员卡时优惠活动打开的
	public static final int MODE_BINDCARDPROMOTIN =1;
	/**
	 * 快捷酒店
	 */
	public static final int SHOWMODE_FAST = 0;
	/**
	 * 高端酒店
	 */
	public static final int SHOWMODE_HIGH = 1;
	/** 从launchActivity打开界面 */
	public static final int FROM_SPLASH = 1;
	
	/* from detailActivity */
	public static final  int ACTIVITY_RETURN_DETAIL = 1;
	/* from introduceActivity */
    public static final int ACTIVITY_RETURN_INTRODUCE = 2;
    /* from toBindActivity */
    public static final int ACTIVITY_RETURN_TOBIND = 3;
	/** 提示按钮 */
	@ViewInject(id = R.id.none_tv)
	View none_tv;
	@ViewInject(id = R.id.titlebar)
	TitleBar titlebar;
	@ViewInject(id = R.id.switchView)
	RadioGroup switchView;
	@ViewInject(id = R.id.mNetBaseContainer)
	NetBaseContainer mNetBaseContainer;
	
	@ViewInject(id = R.id.content_view)
	View content_view;
	
	/**
	 * Holds the to-bind fragment; while it is VISIBLE, onKeyDown offers the back key to that
	 * fragment first.
	 */
	@ViewInject(id = R.id.cardToBind_fm)
	ViewGroup cardToBind_fm;
    
	/**
	 * Looked up by hand after setContentView, unlike the injected views above.
	 */
	ListView cardList;
	/**
	 * Fixed list header that updateNotice refills with one clickable row per card notice.
	 */
	LinearLayout headerView;
	
    View addCardView;
    
    /**
     * Last successful load result, null until the first load succeeds (setCardData returns early
     * on null); moveCardToBinded and moveCardToUnbinded edit its groups in place.
     */
    CardListResult mCardResult;
    
    /****当前展示的绑定优惠卡列表 ******/
    ArrayList<HotelCard> showBindedCard;
    /**
     * This field and the three below point at the same lists as mCardResult.binding and canbinding
     * (fast and high); a list stays null when the server sent no group or list for it.
     */
    ArrayList<HotelCard> bindedhotelcards;
    
    ArrayList<HotelCard> unbindShowhotelcards;
    ArrayList<HotelCard> unbindShowHighhotelcards;
    
    ArrayList<HotelCard> bindedHighhotelcards;
    boolean isShowUnbind =false;
    /**
     * Stays -1 until a tab is picked; setCardData treats any value other than SHOWMODE_FAST as the
     * high tab.
     */
    int showMode =-1;
    
    CardAdapter adapter;
    
    @ViewInject(id = R.id.cardview)
    View cardview;
 
    //当前启动Activiy
	int from;
	/** 模式 */
	int mode;
	
	/** 没有卡片的头部提示 */
	View nocardHeader;
	
	static boolean  loadedUnBind =false;
	
	/**
	 * Assigned only when this activity creates the fragment; onKeyDown forwards the back key only
	 * when it is non-null.
	 */
	MemberCardToBindActivity cardToBindFm;
	
	/**
	 * Cancelled in onDestroy.
	 */
	RefreshCardsPoinTask mRefreshCardsPoinTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras default to 0. from == FROM_SPLASH makes mFinish open MainActivity, and mode
		// == MODE_BINDCARDPROMOTIN opens straight into the to-bind panel.
		from = getIntent().getIntExtra("from", 0);
		mode = getIntent().getIntExtra("mode", 0);
		
		ensureUI();
	}
	
	private void ensureUI() {
		this.setContentView(R.layout.membercard_activity);
		titlebar.leftReturnButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		cardList = (ListView) this.findViewById(R.id.cardList);
		headerView = new LinearLayout(this);
		headerView.setOrientation(LinearLayout.VERTICAL);
		// The 10dp minimum height keeps a gap above the cards even when no notice rows are
		// present.
		headerView.setMinimumHeight(ViewUtility.dip2pixel(this, 10));
		// Passing false for isSelectable and null for data makes header positions return null from
		// the wrapping adapter, so onItemClick ignores them.
		cardList.addHeaderView(headerView, null, false);
		
		/*  footView  */
		addCardView = LayoutInflater.from(this).inflate(R.layout.membercard_footview, null);
		// The footer button opens the to-bind panel with the slide-in animation.
		TextView btn_view =     (TextView) addCardView.findViewById(R.id.btn_view);
		btn_view.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		btn_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCardToBind(true);
			}
		});
		btn_view.setText("绑定会员卡");
		cardList.addFooterView(addCardView,null,false);
		
		// A RadioGroup reports only changes, so the load callback calls clearCheck before check to
		// force an event even when the tab is already selected; clearCheck reports -1, which
		// matches neither case.
		switchView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.fast_rb:
					showMode = SHOWMODE_FAST;
					setCardData();
					break;
				case R.id.high_rb:
					showMode = SHOWMODE_HIGH;
					setCardData();
					break;
				}
			}
		});
		titlebar.setTitle("我的会员卡");
		// The loading view stays up until the load callback either dismisses it or shows an error
		// with a retry action.
		mNetBaseContainer.startLoading();
		loadHotelCards();
	}
	
	/**
	 * Redraws for the current tab: picks the bound list by showMode, removes or adds the no-card
	 * header, creates CardAdapter once and later only notifies it, then rebuilds the notice rows.
	 */
	private void setCardData(){
		if(mCardResult==null){
			return;
		}
		// Item clicks are enabled only after data exists.
		this.cardList.setOnItemClickListener(this);
		if(showMode == SHOWMODE_FAST){
			showBindedCard = bindedhotelcards;
		}else{
			showBindedCard = bindedHighhotelcards;
		}
		if(showBindedCard!=null&&showBindedCard.size()>0){
			if(nocardHeader!=null)cardList.removeHeaderView(nocardHeader);
			if(adapter==null){
				adapter = new CardAdapter();
				cardList.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			updateNotice();
			
		}else{
			// Any existing no-card header is removed before it is added again, so at most one copy
			// is ever attached; its text names the current tab.
			if(nocardHeader!=null){
				cardList.removeHeaderView(nocardHeader);
			}else{
				nocardHeader = LayoutInflater.from(getSelfContext()).inflate(R.layout.membercard_nocard_view, null);
			}
			TextView tiptv = (TextView) nocardHeader.findViewById(R.id.tiptv);
			tiptv.setText(showMode==SHOWMODE_FAST?"还没有绑定快捷酒店":"还没有绑定高端酒店");
			addHeaderView(nocardHeader);
			if(adapter==null){
				adapter = new CardAdapter();
				cardList.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			updateNotice();
		}
	}
	
	/**
	 * Adding a header after setAdapter throws on older platform versions; the exception is logged
	 * and the list is drawn without the header.
	 */
	private void addHeaderView(View nocardHeader){
		try{
			cardList.addHeaderView(nocardHeader,null,false);
		}catch(Exception e){
			Debug.error(getPageName(), "addHeaderView error :"+e);
		}
	}
	
    /**
     * Reloads the card list from the error view.
     */
    class RetryClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mNetBaseContainer.startLoading();
            loadHotelCards();
        }
    }
	
	private void loadHotelCards(){
		LoadCardsTask task=new LoadCardsTask(this);
		task.setShowDialog(false);
		task.setCareActivityDestroy(true);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<CardListResult>() {
			
			@Override
			public void onTaskFinish(CardListResult result, InnmallTask task, Exception e) {
				if(result!=null){
					// A stat of 1 means success; any other value shows the server message, or a
					// default one, with a retry action and a toast.
					if(result.getStat()==1){
						mNetBaseContainer.dismissErrorView();
						content_view.setVisibility(View.VISIBLE);
						mCardResult = result;
						bindedhotelcards = (mCardResult.binding!=null?mCardResult.binding.fast:null);
						bindedHighhotelcards = (mCardResult.binding!=null?mCardResult.binding.high:null);
						
						unbindShowhotelcards = (mCardResult.canbinding!=null?mCardResult.canbinding.fast:null);
						unbindShowHighhotelcards = (mCardResult.canbinding!=null?mCardResult.canbinding.high:null);
						
						// Promotion mode always opens the panel. Otherwise the fast tab wins if it
						// has cards, then the high tab, and with no bound cards at all the panel
						// opens with showMode -1.
						if(mode==MODE_BINDCARDPROMOTIN){
							showMode = -1;
							showCardToBind(false);
						}else if(Util.getListSize(bindedhotelcards)>0){
							switchView.clearCheck();
							switchView.check(R.id.fast_rb);
						}else if(Util.getListSize(bindedHighhotelcards)>0){
							switchView.clearCheck();
							switchView.check(R.id.high_rb);
						}else{
							showMode = -1;
							showCardToBind(false);
						}
					}else{
						String msg = result.getMsg();
						if(TextUtils.isEmpty(msg)) msg= "获取优惠卡列表失败~";
						mNetBaseContainer.showErrorMsg(msg, new RetryClick());
						MyToast.makeText(MemberCardActivity.this, msg, MyToast.LENGTH_LONG).show();
					}
				}else{
					// A null result means the task failed; ExceptionHandler turns the exception
					// into the message shown with a retry action.
					String msg = ExceptionHandler.MyToastException(MemberCardActivity.this, e, R.string.unknow_exception);
					mNetBaseContainer.showErrorMsg(msg, new RetryClick());
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}
	
	/**
	 * 更新通知消息
	 */
	private void updateNotice(){
        // Starts from an empty header each time. For every notify item of every shown card with a
        // non-empty hint, it adds one row and one separator. Example: two cards holding 1 and 2
        // hinted items give 3 rows and 3 separators.
        headerView.removeAllViews();
        if(Util.getListSize((showBindedCard))>0){
        	// Iterates a copy so the list can change while the rows are being built.
        	ArrayList<HotelCard> newBindedhotelcards = new ArrayList<HotelCard>(showBindedCard.size()); 
        	newBindedhotelcards.addAll(showBindedCard);
            int tvh = ViewUtility.dip2pixel(this, 15);
            int tvPadding = ViewUtility.dip2pixel(this, 12);
            for(HotelCard card:newBindedhotelcards){
                if(Util.getListSize(card.getNotify_items())>0){
                    Drawable rightDrawable =getResources().getDrawable(R.drawable.arrow_lightblack);
                    // setCompoundDrawables draws nothing without bounds, so the intrinsic size is
                    // set once and the drawable is shared by that card's rows.
                    rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                    for(PullModel model:card.getNotify_items()){
                        if(model!=null&&!TextUtils.isEmpty(model.getHint())){
                            TextView tv = new TextView(this);
                            tv.setTextSize(14);
                            tv.setCompoundDrawables(null, null, rightDrawable, null);
                            tv.setTextColor(getResources().getColor(R.color.blacktext));
                            tv.setPadding(tvPadding, tvh, tvPadding, tvh);
                            tv.setText(model.getHint());
                            tv.setBackgroundResource(R.drawable.list_item_grey_selector);
                            // Tapping a notice opens the detail screen of the card it belongs to.
                            NoticeClick nClick = new NoticeClick(card,model);
                            tv.setOnClickListener(nClick);
                            headerView.addView(tv,ViewUtility.fillwidth_wrapheight_param());
                            LayoutInflater.from(this).inflate(R.layout.sepline_view, headerView, true);
                        }
                    }
                }
            }
        }
	}

    private class NoticeClick implements android.view.View.OnClickListener{
        HotelCard card;
        PullModel model;

        public NoticeClick (HotelCard card,PullModel model) {
            super();
            this.card = card;
            this.model = model;
        }

        @Override
        public void onClick(View v) {
        	MemberCardDetailActivity.launchForResult(getActivity(), card, ACTIVITY_RETURN_DETAIL);
        }
    }
	
	/**
	 * 显示未绑定的会员卡
	 */
	private void showCardToBind(boolean anim){
		// The first call creates the fragment from mCardResult.canbinding and showMode; later
		// calls update the existing fragment and show it again. Either way mCardResult must
		// already be loaded.
		Fragment tfm = getSupportFragmentManager().findFragmentById(R.id.cardToBind_fm);
		if(tfm==null){
			cardToBindFm = MemberCardToBindActivity.create(this, mCardResult.canbinding, 0,showMode);
			this.setFragment(R.id.cardToBind_fm, cardToBindFm);
		}else{
			((MemberCardToBindActivity)tfm).updateData(mCardResult.canbinding,showMode);
			showFragment(tfm);
		}
		//开始动画
		if(anim){
			// Slides up from its own height to 0 over 300 ms.
			TranslateAnimation anima = new TranslateAnimation(0, 0, cardToBind_fm.getHeight(), 0);
			anima.setDuration(300);
			cardToBind_fm.startAnimation(anima);
		}
		cardToBind_fm.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 当前页面只关心btn_not_bind是否点击了
	 * @param btn_not_bind
	 * @param hide  是否界面隐藏，还是界面关闭
	 */
	public void hideCardToBind(HotelCard	btn_not_bind,boolean hide){
		// 1 is MODE_BINDCARDPROMOTIN. The caller gets a CardListReturnEvent carrying hide, and
		// this screen closes instead of returning to the list.
		if(mode ==1 ){//第三方调起页面
			EventBus.getDefault().post(new MemberCardToBindActivity.CardListReturnEvent(hide));
			//主动关闭页面，
			mFinish();
			return;
		}
		// The chosen card moves into the bound list, and its detail screen opens with the extra
		// flag set to true.
		if(btn_not_bind!=null){//先绑定按钮
			moveCardToBinded(btn_not_bind);
			MemberCardDetailActivity.launchForResult(this, btn_not_bind, ACTIVITY_RETURN_DETAIL,true);
		}else{
			// Closing the panel with no bound card in either tab leaves nothing to show, so the
			// activity finishes.
			if(Util.getListSize(bindedHighhotelcards)<=0&&Util.getListSize(bindedhotelcards)<=0){
				//没有选择：则直接结束
				mFinish();
				return ;
			}
		}
		//结束动画
		TranslateAnimation anima = new TranslateAnimation(0, 0, 0, cardToBind_fm.getHeight());
		anima.setDuration(300);
		anima.setAnimationListener(new SimpleAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				cardToBind_fm.setVisibility(View.INVISIBLE);
				Fragment tfm = getSupportFragmentManager().findFragmentById(R.id.cardToBind_fm);
				if(tfm!=null){
					hideFragment(tfm);
				}
			};
		});
		cardToBind_fm.startAnimation(anima);
	}
	
	/**
	 * 改动可绑定和已绑定卡：绑定卡放在最前面
	 * @param btn_not_bind
	 */
	private void moveCardToBinded(HotelCard	btn_not_bind){
		CardListResult.CardGroup card = this.mCardResult.canbinding;
		if(card!=null&&btn_not_bind!=null){
			if( Util.getListSize(card.fast)>0){
				Iterator<HotelCard> itt = card.fast.iterator();
				while(itt.hasNext()){
					HotelCard hc = itt.next();
					if(TextUtils.equals(hc.getBrandType(), btn_not_bind.getBrandType())){
						itt.remove();
						//修正btn_not_bind的数据
						if(hc!=null){
							//修正当前的提示描述为绑定前的描述信息
							btn_not_bind.fillStatus(hc);
						}
						// A newly created list is also assigned to the alias field, so setCardData
						// sees it.
						if(this.mCardResult.binding==null) this.mCardResult.binding = new CardListResult.CardGroup();
						if(this.mCardResult.binding.fast==null){
							mCardResult.binding.fast = new ArrayList<HotelCard>(5);
							bindedhotelcards = mCardResult.binding.fast;
						}
						if(this.mCardResult.binding!=null) this.mCardResult.binding.fast.add(0, btn_not_bind);
						// With an adapter already set, a notify is enough; otherwise checking the
						// tab triggers setCardData through the tab listener.
						if(adapter!=null){//界面在生成中
							if(nocardHeader!=null) cardList.removeHeaderView(nocardHeader);
							adapter.notifyDataSetChanged();
						}else{
							//有可能界面还未生成，仅仅修改数据
							switchView.check(R.id.fast_rb);
						}
						return;
					}
				}
			}

			if(Util.getListSize(card.high)>0){//有会员卡数据啊
				Iterator<HotelCard> itt = card.high.iterator();
				while(itt.hasNext()){
					HotelCard hc = itt.next();
					if(TextUtils.equals(hc.getBrandType(), btn_not_bind.getBrandType())){
						itt.remove();
						//修正btn_not_bind的数据
						if(hc!=null){
							btn_not_bind.fillStatus(hc);
						}
						if(this.mCardResult.binding==null) this.mCardResult.binding = new CardListResult.CardGroup();
						if(this.mCardResult.binding.high==null){
							mCardResult.binding.high = new ArrayList<HotelCard>(5);
							bindedHighhotelcards = mCardResult.binding.high;
						}
						if(this.mCardResult.binding!=null) this.mCardResult.binding.high.add(0, btn_not_bind);
						if(adapter!=null){//界面在生成中
							if(nocardHeader!=null) cardList.removeHeaderView(nocardHeader);
							adapter.notifyDataSetChanged();
						}else{
							//有可能界面还未生成，仅仅修改数据
							switchView.check(R.id.high_rb);
						}
						return;
					}
				}
			}
		}
	}
	
	/**
	 * 改动可绑定和已绑定卡：解绑的卡放在可绑定列表最前面
	 * @param btn_not_bind
	 */
	private void moveCardToUnbinded(HotelCard	btn_not_bind){
		CardListResult.CardGroup card = this.mCardResult.binding;
		if(card!=null&&btn_not_bind!=null){
			if(Util.getListSize(card.fast)>0){
				Iterator<HotelCard> itt = card.fast.iterator();
				while(itt.hasNext()){
					HotelCard hc = itt.next();
					if(TextUtils.equals(hc.getBrandType(), btn_not_bind.getBrandType())){
						itt.remove();
						//修正btn_not_bind的数据
						if(hc!=null){
							//修正当前的提示描述为绑定前的描述信息
							btn_not_bind.fillStatus(hc);
						}
						if(this.mCardResult.canbinding==null) this.mCardResult.canbinding = new CardListResult.CardGroup();
						if(this.mCardResult.canbinding.fast==null){
							mCardResult.canbinding.fast = new ArrayList<HotelCard>(5);
							unbindShowhotelcards = mCardResult.canbinding.fast;
						}
						if(this.mCardResult.canbinding!=null) this.mCardResult.canbinding.fast.add(0, btn_not_bind);
						setCardData();
						return;
					}
				}
			}

			if(Util.getListSize(card.high)>0){
				Iterator<HotelCard> itt = card.high.iterator();
				while(itt.hasNext()){
					HotelCard hc = itt.next();
					if(TextUtils.equals(hc.getBrandType(), btn_not_bind.getBrandType())){
						itt.remove();
						if(this.mCardResult.canbinding==null) this.mCardResult.canbinding = new CardListResult.CardGroup();
						if(this.mCardResult.canbinding.high==null){
							mCardResult.canbinding.high = new ArrayList<HotelCard>(5);
							unbindShowHighhotelcards = mCardResult.canbinding.high;
						}
						if(this.mCardResult.canbinding!=null) this.mCardResult.canbinding.high.add(0, btn_not_bind);
						setCardData();
						return;
					}
				}
			}
		}
	}
	
	//绑定卡界面显示时，返回键先交给绑定卡界面处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the fragment first while the panel is visible; the activity handles
		// it only if the fragment returns false.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN && cardToBind_fm.getVisibility()==View.VISIBLE&&cardToBindFm!=null){
			if(cardToBindFm.onKeyDown(keyCode, event))
				return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	/**
	 * 开启刷新采分任务
	 */
	private void refreshBindCardPoint(){
		if(Util.getListSize(bindedhotelcards)<=0) return ;
		mRefreshCardsPoinTask = new RefreshCardsPoinTask(this);
		TaskManager.getInstance().executeTask(mRefreshCardsPoinTask);
	}
	
	/**
	 * 刷新优惠卡积分
	 *
	 */
	class RefreshCardsPoinTask extends InnmallTask{
		Object lock = new Object();
		public RefreshCardsPoinTask(Context context) {
			super(context, false);
		}
		
		@Override
		protected Object onTaskLoading() throws Exception {
			// Snapshot, so UI-thread edits to bindedhotelcards do not disturb this loop.
			ArrayList<HotelCard> newBindedhotelcards = new ArrayList<HotelCard>(bindedhotelcards.size());
			newBindedhotelcards.addAll(bindedhotelcards);
			//遍历已绑定的数据集合
			for (final HotelCard hotelCard : newBindedhotelcards) {
				//刷新每一个的个数
				LoginHelper helper = new LoginHelper(MemberCardActivity.this, TypeUtils.hotelGroupTotype(hotelCard.getBrandType()));
				helper.login(null, new LoginHelper.OnLoginFinish() {
					@Override
					public void onLoginFinish(InnmallTask task, Map<String, Object> result, boolean succ, String msg) {
						if(succ){
							if(!isCancelled()&&result!=null){
								if(result.containsKey("session.userpoint")){
									// The point is read from the session.userpoint key of the
									// login result, then copied to the bound card with the same
									// brand type, and the list is redrawn.
									hotelCard.setPoint(result.get("session.userpoint").toString());
									//同步修改已绑定列表并刷新
									if(Util.getListSize(bindedhotelcards)>0){//有会员卡数据啊
										for(int i =0;i<bindedhotelcards.size();i++){
											HotelCard  temCard = bindedhotelcards.get(i);
											if(TextUtils.equals(hotelCard.getBrandType(), temCard.getBrandType())){
												if(temCard.isBind()) temCard.setPoint(hotelCard.getPoint());
												if(adapter!=null) adapter.notifyDataSetChanged();
												break;
											}
										}
									}
								}
							}
						}
						// Notifies on success and on failure alike, so the waiting loop always
						// moves on to the next card.
						synchronized(lock){
							try {
								lock.notifyAll();
							} catch (Exception e) {
							}
						}
					}
				}, null, false, true, false);
				synchronized(lock){
					try {
						lock.wait();
					} catch (Exception e) {
					}
				}
				if(isCancelled()) break;
			}
			return null;
		}
	}
	
	/** 加载会员卡列表 */
    public static class LoadCardsTask extends InnmallTask<CardListResult>{

		/**
		 * This constructor passes the wait-dialog text; the other passes a flag for whether to
		 * show a dialog.
		 */
		public LoadCardsTask(Context context) {
			super(context, context.getString(R.string.wait_content));
		}
		
		public LoadCardsTask(Context context,boolean isShowDialog) {
			super(context,isShowDialog);
		}

		@Override
		protected CardListResult onTaskLoading() throws Exception {
			CardListResult result = InmallProtocol.cardList();
			if(result!=null&&result.binding!=null){
			    if(result.binding.fast!=null){
			        for(HotelCard card:result.binding.fast){
		                card.setBind(true);
		            }
			    }
			    if(result.binding.high!=null){
			        for(HotelCard card:result.binding.high){
		                card.setBind(true);
		            }
			    }
			}
			return result;
		}
	}
    
    /**
     * Adapts showBindedCard, so switching tabs only needs that field reassigned and a notify.
     */
    class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Util.getListSize(showBindedCard);
		}

		@Override
		public Object getItem(int position) {
	        return showBindedCard.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row once and caches its views in a ViewHolder tag, so recycled rows skip
		 * findViewById.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MemberCardActivity.this).inflate(R.layout.hotelcard_list_item, null);
				holder = new ViewHolder();
				holder.cardnameTv = (TextView) convertView.findViewById(R.id.cardnameTv);
				holder.rebateTv = (TextView) convertView.findViewById(R.id.rebateTv);
				holder.whybind_tv = (TextView) convertView.findViewById(R.id.whybind_tv);
				holder.brandPic = (RemoteImageView) convertView.findViewById(R.id.brandPic);
				holder.coupon_tv = (TextView) convertView.findViewById(R.id.coupon_tv);
				holder.couponlabel_tv = (TextView) convertView.findViewById(R.id.couponlabel_tv);
				holder.card_top_view = convertView.findViewById(R.id.card_top_view);
				holder.angleTv = (TextView) convertView.findViewById(R.id.angleTv);
				holder.brandLogo = (RemoteImageView) convertView.findViewById(R.id.brandLogo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HotelCard card = (HotelCard) getItem(position);
			if (card != null) {
				// Unbound branch; whybind_tv is set again below for every card, to getBind_desc.
				if(!card.isBind()){//未绑定的卡
					holder.rebateTv.setVisibility(View.GONE);
					holder.cardnameTv.setText(card.getBrandName());
					holder.coupon_tv.setVisibility(View.GONE);
					holder.whybind_tv.setVisibility(View.VISIBLE);
					holder.whybind_tv.setText(card.getNobind_desc());
				}else{
					holder.rebateTv.setVisibility(View.VISIBLE);
					// Example: "8.5折" becomes discount "8.5" and unit "折". The card itself is
					// changed, so later redraws find no trailing 折 and keep the split.
					String discount = card.getDiscount();//折扣末尾带“折”时，把“折”拆成单位
					if(!TextUtils.isEmpty(discount) && discount.charAt(discount.length()-1) == '折'){
						card.setDiscount(discount.substring(0, discount.length()-1));
						card.setUnit(discount.substring(discount.length()-1, discount.length()));
					}
					if(!TextUtils.isEmpty(card.getUnit())&&!TextUtils.isEmpty(card.getDiscount())){
						SpannableString tx1 = new SpannableString (Util.linkString(card.getDiscount(),card.getUnit()));
						// Styles only the last unit-length characters. With discount "8.5" and
						// unit "折", the text length is 4 and the span covers 3 to 4.
						tx1.setSpan(new TextAppearanceSpan(getSelfContext(), R.style.card_unit), tx1.length()-card.getUnit().length(), tx1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.rebateTv.setText(tx1);
						holder.rebateTv.setVisibility(View.VISIBLE);
					}else{
						holder.rebateTv.setVisibility(View.GONE);	
					}
					holder.cardnameTv.setText(card.getCardName());
					holder.whybind_tv.setVisibility(View.GONE);
					holder.coupon_tv.setVisibility(View.VISIBLE);
					
					// Falls back to the locally stored session.userpoint value for this brand type
					// when the card has no point of its own.
					String point = card.getPoint();
					if(TextUtils.isEmpty(point)){
						WebSession session =WebSession.getInstance(getSelfContext(), TypeUtils.hotelGroupTotype(card.getBrandType()));
						point = session.getLocalValue("session.userpoint");
					}
					if(!TextUtils.isEmpty(point)){
						// Example: "1200分" becomes "1200" before formatting.
						point = point.replace("分", "");
					}
					if(!TextUtils.isEmpty(point)){
						holder.coupon_tv.setVisibility(View.VISIBLE);
						holder.couponlabel_tv.setVisibility(View.VISIBLE);
						holder.coupon_tv.setText(Util.inttext(point));
					}else{
						holder.coupon_tv.setVisibility(View.GONE);
						holder.couponlabel_tv.setVisibility(View.GONE);
					}
				}
				holder.whybind_tv.setVisibility(View.VISIBLE);
				holder.whybind_tv.setText(card.getBind_desc());//福利描述信息
				if(!TextUtils.isEmpty(card.getBackImg())){//优惠卡的底图
					holder.brandPic.setImageUrl(card.getBackImg(),position,cardList,R.drawable.membercard_loading);
				}
				holder.brandLogo.setVisibility(View.INVISIBLE);
				holder.brandLogo.setImageUrl(card.getLogo(),position,cardList);
				// The corner badge marks cards that have notice items, the same items updateNotice
				// turns into header rows.
				if(Util.getListSize(card.getNotify_items())>0){//有通知描述消息
					holder.angleTv.setVisibility(View.VISIBLE);
				}else{
					holder.angleTv.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		class ViewHolder {
			RemoteImageView brandPic;
			TextView cardnameTv;
			TextView rebateTv;
			TextView whybind_tv;
			TextView coupon_tv;
			TextView couponlabel_tv;
			TextView angleTv;
			RemoteImageView brandLogo;
			View card_top_view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * loginReceicer is unregistered only when set. The cancel sits inside the try because
	 * mRefreshCardsPoinTask is null unless refreshBindCardPoint ran.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			if(loginReceicer!=null){
				unregisterReceiver(loginReceicer);
			}
			mRefreshCardsPoinTask.cancel();
		}catch(Exception e){}
	}

	BroadcastReceiver loginReceicer;
	@Override
	protected void mFinish() {
        if(from == FROM_SPLASH) {//从启动页打开时返回首页
        	MainActivity.launch(MemberCardActivity.this);
        	MemberCardActivity.this.finish();
            return;
        }
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	/**
	 * Sends no extras, so from and mode both read as 0.
	 */
	public static void launch(Activity context) {
		Intent intent = new Intent(context,MemberCardActivity.class);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}
	
	/**
	 * 以指定模式打开会员卡列表
	 * @param context
	 * @param mode  {@link #MODE_BINDCARDPROMOTIN }
	 */
	public static void launch(Activity context,int mode) {
		Intent intent = new Intent(context,MemberCardActivity.class);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		HotelCard card = (HotelCard)parent.getAdapter().getItem(position);
		if(card==null){
			return ;
		}
		if(card.isBind()){//已绑定卡
		    //跳转到优惠卡详情
			MemberCardDetailActivity.launchForResult(this, card, ACTIVITY_RETURN_DETAIL, false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			if(requestCode==ACTIVITY_RETURN_DETAIL && data !=null){
				HotelCard mHotelCard = (HotelCard) data.getSerializableExtra("card");
				if(!mHotelCard.isBind()){// 已经没有绑定,则移动到未绑定栏目中去
					moveCardToUnbinded(mHotelCard);
				}
				else if(mHotelCard !=null && showBindedCard !=null) {
					for (int i = 0; i < showBindedCard.size(); i++) {
						if(TextUtils.equals(mHotelCard.getBrandType(), showBindedCard.get(i).getBrandType())){
							showBindedCard.set(i, mHotelCard);
							if(adapter!=null) adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	protected String getPageName() {
		return "bindcard";
	}
}
