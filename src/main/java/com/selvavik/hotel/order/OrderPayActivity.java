/*
 * Shows a hotel order's payment sheet and sends the chosen payment to the matching channel.
 * onCreate either takes a PayOptions from the intent (direct pay) or fetches order detail and then
 * calls payVerify, which stores the returned PayOptions; setUI then builds the first-pay tabs, the
 * pay-way rows, the balance row, the advantage labels and the point panel. The selected PayOption
 * (innmallPays), the balance string and the pay-way rows in ll_payWay_items, whose view tags hold
 * checked state and pay type, are shared by the pay button, checkPayWay and the balance handlers.
 * Results return through SDK callbacks, EventBus events, onActivityResult, or an "did you pay"
 * prompt in onResume when gotoPay is set.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.AlixFinishedEvent;
import com.selvavik.hotel.event.OrderListUpdateEvent;
import com.selvavik.hotel.event.PaySuccessEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.log.logger.Logger;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.PayFirstInfoModel;
import com.selvavik.hotel.model.PayOption;
import com.selvavik.hotel.model.PayOption.PayType;
import com.selvavik.hotel.model.PayOptions;
import com.selvavik.hotel.model.PayOptions.PriceDesc;
import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.model.SimpleModel;
import com.selvavik.hotel.model.UnionPayParam;
import com.selvavik.hotel.model.WapPayHtmlResult;
import com.selvavik.hotel.model.WeixinPayParam;
import com.selvavik.hotel.pay.Alipay;
import com.selvavik.hotel.task.GetLuTongPaySignTask;
import com.selvavik.hotel.task.GetPayResultTask;
import com.selvavik.hotel.task.GetWapPayHtmlTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.InnmallTask.OnTaskFinishedListener;
import com.selvavik.hotel.task.PayCommitTask;
import com.selvavik.hotel.task.PayFirstInfoTask;
import com.selvavik.hotel.task.PayVerifyTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.UnionPayBackTask;
import com.selvavik.hotel.task.UnionPayParamTask;
import com.selvavik.hotel.task.WeixinPayParamTask;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.WeixinManager;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.AlixPayActivity;
import com.selvavik.hotel.view.BindBankCardActivity;
import com.selvavik.hotel.view.BottomPopupView;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.HttpTask.OnFinishedListener;
import com.selvavik.hotel.webhacker.HttpTask.OnLoadingListener;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomAlertDialog.MDialogClickListener;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NoticeLayout;
import com.selvavik.hotel.widget.RemoteImageView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 订单支付，可以选择各种支付方式（包括余额支付）
 */
public class OrderPayActivity extends OrderBaseActivity implements
		OnClickListener, OnCheckedChangeListener {
	@ViewInject(id = R.id.ll_priceDesc)
	LinearLayout ll_priceDesc;
	@ViewInject(id = R.id.tv_amount)
	TextView tv_amount;
	@ViewInject(id = R.id.pay_btn)
	TextView tv_pay_btn;
	@ViewInject(id = R.id.root)
	View root;

	@ViewInject(id = R.id.nonePaySupport)
	View nonePaySupport;
	@ViewInject(id = R.id.pay_innmall_view)
	ViewGroup pay_innmall_view;
	/**
	 * mPayOptions holds everything the sheet renders; it stays null until payVerify succeeds
	 * unless it arrived in the intent. innmallPays is the currently selected entry of
	 * mPayOptions.innmallPays, and its paynum drives all balance and pay amounts.
	 */
	PayOptions mPayOptions;
	PayOption innmallPays;
	@ViewInject(id = R.id.morePayWay)
	View morePayWay;
	@ViewInject(id = R.id.lay_pointExchange)
	LinearLayout ll_pointExchange;
	@ViewInject(id = R.id.tv_pointExchangeTitle)
	TextView tv_pointExchangeTitle;
	@ViewInject(id = R.id.tv_pointExchangeValue)
	TextView tv_pointExchangeValue;
	@ViewInject(id = R.id.tv_pointExchangeDesc)
	TextView tv_pointExchangeDesc;
	@ViewInject(id = R.id.ll_pointExchangeSet)
	LinearLayout ll_pointExchangeSet;
	@ViewInject(id = R.id.img_pointExchangeClose)
	View img_pointExchangeClose;
	@ViewInject(id = R.id.et_pointExchangeInput)
	EditText et_pointExchangeInput;
	@ViewInject(id = R.id.btn_pointExchangeCancel)
	View btn_pointExchangeCancel;
	@ViewInject(id = R.id.btn_pointExchangeSubmit)
	View btn_pointExchangeSubmit;
	@ViewInject(id = R.id.lay_payAdvantageLabels)
	LinearLayout lay_payAdvantageLabels;
	@ViewInject(id = R.id.pay_view)
	View pay_view;
	@ViewInject(id = R.id.tv_payAdvantageTitle)
	TextView tv_payAdvantageTitle;
	@ViewInject(id = R.id.shadow)
	View v_shadow;
	@ViewInject(id = R.id.btn_close)
	View btn_close;
	@ViewInject(id = R.id.ll_fullFirstPayChoice)
	LinearLayout ll_fullFirstPayChoice;
	@ViewInject(id = R.id.ll_balancePay)
	LinearLayout ll_balancePay;
	@ViewInject(id = R.id.iv_balancePay)
	ImageView iv_balancePay;
	/**
	 * Balance the user can spend, as an integer string; it stays "0" unless a "balance" pay type
	 * supplies a value. It is read with Integer.parseInt, so a non-integer value throws
	 * NumberFormatException in checkPayWay, pay and the balance handlers.
	 */
	private String balance = "0";
	@ViewInject(id = R.id.tv_balancePayTitle)
	TextView tv_balancePayTitle;
	@ViewInject(id = R.id.tv_balancePay)
	TextView tv_balancePay;
	@ViewInject(id = R.id.ll_needPay)
	LinearLayout ll_needPay;
	@ViewInject(id = R.id.tv_needPay)
	TextView tv_needPay;

	NoticeLayout ll_provision_contents;
	Order order;

	public static final int FROM_ORDERSUCCESS = 1;
	/**
	 * Launch source read from the "from" extra; FROM_ORDERSUCCESS makes confirmPayResult,
	 * paySuccess and mFinish take the order-success route.
	 */
	private int from;
	HashMap<String, Object> payParam;

	/**
	 * Pay-way rows in insertion order. Each row carries tags data_state ("checked"/"unChecked"),
	 * data_view (its checkbox image) and data_payway (the pay type string), and checkPayWay reads
	 * these tags to decide what to pay with.
	 */
	List<LinearLayout> ll_payWay_items = new ArrayList<LinearLayout>();
	/**
	 * Phone-wallet pay types set aside by fillPayTypeView; a row is only added for one of them
	 * after buildPhonePay's wallet query reports a matching brand code.
	 */
	private List<PayType> phonePayTypes = new ArrayList<PayType>();
	/**
	 * Brand codes compared with cardBrandCode in buildPhonePay and passed to
	 * UPPayAssistEx.startSEPay in pay.
	 */
	private static final String PAY_SAMSUNG_UNION_CODE = "02";// 银联-三星支付
	private static final String PAY_HUAWEI_UNION_CODE = "04";// 银联-华为支付
	private static final String PAY_XIAOMI_UNION_CODE = "25";// 银联-小米支付
	private String supportPhonePay;
	/**
	 * True when the activity was launched with PayOptions; the pay button then calls pay at once
	 * instead of running PayFirstInfoTask first.
	 */
	private boolean isDirectPay = false;
	/**
	 * Number of yuan to cover with points; each yuan costs 100 points, so the server receives
	 * usePoints * 100. It only reduces the button amount while isPointSelect is true.
	 */
	private int usePoints = 0;
	private boolean isPointSelect = false;
	/**
	 * Tab labels of the first-pay choices, in the same order as the non-null innmallPays; a
	 * label's enabled state marks it as the selected tab.
	 */
	ArrayList<TextView> firstPayChoices = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_activity);
		dismissTitleBar();
		setLeftClick(new OnClickListener() {
					public void onClick(View view) {
						realClose();
					}
				});
		// The extras mirror the launch overloads below: "order" alone, "order" plus "payParam",
		// "order" plus "from", or "payOptions" alone.
		from = getIntent().getIntExtra("from", 0);
		order = (Order) getIntent().getSerializableExtra("order");
		payParam = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"payParam");

		mPayOptions = (PayOptions) getIntent().getSerializableExtra(
				"payOptions");
		
		// Without either an order or PayOptions nothing can be loaded, so the activity finishes
		// here, before registering with EventBus.
		if(mPayOptions == null && order == null){
			MyToast.makeText(this, "程序出错，请稍候重试~", MyToast.LENGTH_SHORT).show();
			finish() ;
			return ;
		}

		balance = "0";
		// Registration lets the onEventMainThread methods receive PaySuccessEvent and
		// AlixFinishedEvent on the main thread.
		EventBus.getDefault().register(this);
		ImmersionBar.with(this).transparentBar().statusBarDarkFont(false)
				.fitsSystemWindows(false)
				.navigationBarColor("#ffffff")
				.fullScreen(false).init();

		// The sheet stays hidden until loadSucc runs, either right away on direct pay or after
		// payVerify gets a stat of 1.
		root.setVisibility(View.GONE);

		tv_pay_btn.setOnClickListener(this);
		v_shadow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		// Without PayOptions the order path needs a network round trip (startOrderdetailTask, then
		// payVerify) before setUI can run.
		if (mPayOptions == null) {
			startOrderdetailTask(order);
		} else {
			isDirectPay = true;
			loadSucc();
			setUI();
		}
	}

	/**
	 * If the server sent canclePayDesc, leaving needs confirmation: "继续支付" only dismisses the
	 * dialog, "去意已决" calls realClose. With no text it closes at once.
	 */
	private void close() {
		if(mPayOptions != null && !TextUtils.isEmpty(mPayOptions.canclePayDesc)){
			CustomAlertDialog mDialog = new CustomAlertDialog(this);
			mDialog.setMessage(mPayOptions.canclePayDesc);
			mDialog.setPositiveButton("继续支付",
					new CustomAlertDialog.MDialogClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int v) {
							dialog.dismiss();
						}
					});
			mDialog.setNegativeButton("去意已决",
					new CustomAlertDialog.MDialogClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int v) {
							dialog.dismiss();
							realClose();
						}
					});
			mDialog.show();
		}else{
			realClose() ;
		}
	}

	/**
	 * An order that still owes money (needPay not 0) reopens its detail page after the order
	 * screens are cleared; otherwise the screens are only cleared. Direct-pay launches have no
	 * order and take the second branch.
	 */
	private void realClose() {
		if (order != null && order.getPayInfo() != null
				&& order.getPayInfo().getNeedPay() != 0) {
			clearOrderActivitys();
			OrderDetailActivity.launch(getActivity(), order.getOrderId(), 1);
		} else {
			clearOrderActivitys();
		}
	}

	/**
	 * Builds the pay button label from the selected option. With no selection it reads just "立即支付"
	 * and the price area is not refreshed.
	 */
	private void updateBtnText() {
		tv_pay_btn.setVisibility(View.VISIBLE);
		String needPay;
		if (innmallPays != null) {
			needPay = innmallPays.pay_amount;
			// Points are subtracted from the displayed amount only, after stripping the currency
			// sign. Example: pay_amount "￥300" with usePoints 50 gives "250", which the next step
			// turns into "￥250".
			if(isPointSelect && usePoints > 0){
				needPay = Integer.toString(TypeUtils.StringToInt(needPay.replace("￥", "")) - usePoints);
			}
			if (!TextUtils.isEmpty(needPay)) {
				if(!needPay.contains("￥")){
					needPay = "￥"+needPay;
				}
				// pay_first of 1 marks a first-night option, so the label becomes amount, "(首晚)",
				// separator, "立即支付".
				if (innmallPays.pay_first == 1) {
					String string = Util.linkString(needPay, "(首晚)", "   |   ", "立即支付");
					
					SpannableString spanString = new SpannableString(string);
					TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getActivity(), R.style.payfirstTips_text);
					// The style span starts right after the amount and covers four characters, the
					// length of "(首晚)", so only the first-night tag is restyled.
					spanString.setSpan(textAppearanceSpan, needPay.length(), needPay.length() + 4 ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_pay_btn.setText(spanString);
				}else{
					String string = Util.linkString(needPay, "   |   " ,"立即支付");
					tv_pay_btn.setText(string);
				}

				// initPrice runs only when an amount exists, and it redraws the price header and
				// the price-desc rows from pay_amount as given.
				initPrice();
			}
		} else {
			tv_pay_btn.setText("立即支付");

		}
	}

	/**
	 * Called after mPayOptions is set. initFirstPayChoiceView must run first because it picks
	 * innmallPays and builds the pay rows that the balance logic works on.
	 */
	private void setUI() {
		initFirstPayChoiceView(mPayOptions);

		initPayAdvantage();
		initPointExchange();
	}

	/**
	 * Fills the advantage title and one inflated label per string. The label container is cleared
	 * first, so repeated calls do not stack labels.
	 */
	private void initPayAdvantage() {
		if (mPayOptions == null || mPayOptions.payAdvantage == null) {
			return;
		}
		// 设置文本信息
		tv_payAdvantageTitle.setText(mPayOptions.payAdvantage.title);
		// 添加标签
		lay_payAdvantageLabels.removeAllViews();
		if (mPayOptions.payAdvantage.labels != null) {
			for (String s : mPayOptions.payAdvantage.labels) {
				View itemView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_pay_advantage, null);
				TextView tv_label = (TextView) itemView
						.findViewById(R.id.label);
				tv_label.setText(s);
				lay_payAdvantageLabels.addView(itemView);
			}
		}
	}

	/**
	 * The point panel is shown only when the options carry a non-empty points count; every
	 * listener below reads mPayOptions.points again when clicked.
	 */
	private void initPointExchange() {

		if (mPayOptions != null && !TextUtils.isEmpty(mPayOptions.points)) {
			ll_pointExchange.setVisibility(View.VISIBLE);

			tv_pointExchangeTitle.setText("积分抵扣");
			tv_pointExchangeValue.setText(String.format("可用%s积分",
					mPayOptions.points));
			tv_pointExchangeDesc.setText(String.format("本订单可使用%s积分",
					mPayOptions.points));
			tv_pointExchangeDesc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPayOptions != null && mPayOptions.policyPoints != null) {
						BottomPopupView.create(OrderPayActivity.this,
								mPayOptions.policyPoints.title,
								mPayOptions.policyPoints.desc).show();
					}
				}
			});

			// Opening the editor prefills the chosen yuan if points are applied, otherwise the
			// maximum: points / 100. Example: "5000" points prefill 50.
			ll_pointExchange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ll_pointExchangeSet.setVisibility(View.VISIBLE);
					if(isPointSelect){
						et_pointExchangeInput.setText(Integer.toString(usePoints));
					}else{
						et_pointExchangeInput.setText(Integer.toString(TypeUtils.StringToInt(mPayOptions.points) / 100));						
					}
				}
			});
			img_pointExchangeClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ll_pointExchangeSet.setVisibility(View.GONE);
				}
			});

			// Cancel clears isPointSelect but still goes through submitPointExchange, which
			// validates the typed value before it resets usePoints to 0.
			btn_pointExchangeCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isPointSelect = false;
					submitPointExchange();
				}
			});
			btn_pointExchangeSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isPointSelect = true;
					submitPointExchange();
				}
			});
		} else {
			ll_pointExchange.setVisibility(View.GONE);
		}

	}

	/**
	 * Validates the typed yuan amount against the points available, then either applies it or
	 * removes it, depending on isPointSelect set by the button that was pressed, and refreshes the
	 * button label.
	 */
	private void submitPointExchange() {
		Util.closeInputMethod(this, et_pointExchangeInput);

		int yuan = TypeUtils.StringToInt(et_pointExchangeInput.getText()
				.toString(), 0);
		// An empty or non-numeric entry parses to 0 and is rejected, as is any value of 0 or
		// below.
		if (yuan <= 0) {
			MyToast.makeText(getActivity(), "当前积分输入有误，请确认",
					MyToast.LENGTH_LONG).show();
			return;
		}
		// 100 points buy one yuan. Example: with 5000 points, 50 passes (5000 ≤ 5000) and 51 fails
		// (5100 > 5000).
		if (yuan * 100 > TypeUtils.StringToInt(mPayOptions.points)) {
			MyToast.makeText(getActivity(), "当前订单可使用积分不足，请重新输入",
					MyToast.LENGTH_LONG).show();
			return;
		}

		ll_pointExchangeSet.setVisibility(View.GONE);
		// Applying shows the discount as "-¥30" for 30 yuan; removing restores the "可用…积分" text.
		// Both then set usePoints, which updateBtnText reads.
		if(isPointSelect){
			tv_pointExchangeValue.setText(String.format("-¥%s", yuan));
			usePoints = yuan;
		}else{
			tv_pointExchangeValue.setText(String.format("可用%s积分", mPayOptions.points));
			usePoints = 0;
		}
		updateBtnText();
	}

	/**
	 * Assumes innmallPays is set; callers reach here only through updateBtnText after it checks
	 * for that. The price-desc rows are rebuilt from mPayOptions.rows each time.
	 */
	private void initPrice() {
		String pay_amount = innmallPays.pay_amount;
		UIUtils.setPriceWithSymbol(tv_amount, pay_amount, ThemeUtility.getColorStateList(getActivity(), R.color.v5_txt_black), UIUtils.dip2px(getActivity(), 12), UIUtils.dip2px(getActivity(), 22));
		
		ll_priceDesc.removeAllViews();
		if (mPayOptions != null && mPayOptions.rows != null) {
			for (PriceDesc priceDesc : mPayOptions.rows) {
				View itemView = LayoutInflater.from(getSelfContext()).inflate(
						R.layout.order_pay_price_desc_template, null);
				TextView title = (TextView) itemView
						.findViewById(android.support.v4.R.id.title);
				TextView value = (TextView) itemView.findViewById(R.id.value);
				title.setText(priceDesc.key);
				value.setText(priceDesc.value);

				ll_priceDesc.addView(itemView);
			}
		}
	}

	/**
	 * The choice tabs appear only with two or more innmallPays; with one or none the row is hidden
	 * and only the default selection below applies.
	 */
	private void initFirstPayChoiceView(PayOptions payOptions) {
		if (payOptions != null && Util.getListSize(payOptions.innmallPays) >= 2) {

			ll_fullFirstPayChoice.removeAllViews();
			// A new list replaces the old one so that the tab click handler only walks the labels
			// of this build.
			firstPayChoices = new ArrayList<TextView>();

			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			ll_params.weight = 1;
			ll_params.gravity = Gravity.CENTER;

			LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv_params.gravity = Gravity.CENTER;

			int i = 0;
			for (PayOption payOption : payOptions.innmallPays) {
				if (payOption != null) {
					LinearLayout ll = new LinearLayout(getSelfContext());
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.setGravity(Gravity.CENTER);

					TextView textView = new TextView(getSelfContext());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						textView.setBackground(getResources().getDrawable(R.drawable.firstpay_radiobtn_bgselector));
					} else {
						textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.firstpay_radiobtn_bgselector));
					}
					// Only the first label starts enabled, and enabled is the selector drawable's
					// "selected" state, so tab 0 matches the default innmallPays chosen below.
					textView.setEnabled(i == 0);
					textView.setTextSize(14);
					textView.setText(payOption.title);
					textView.setTextColor(getResources().getColorStateList(R.color.selector_firstpay_choice_type));
					
					
					
					firstPayChoices.add(textView);

					// The position and option travel on the tab's tags, so one listener shape
					// serves every tab without capturing loop variables.
					ll.setTag(R.id.firstpay_position, i);
					ll.setTag(R.id.firstpay_payoption, payOption);
					ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							PayOption payOption = (PayOption) v.getTag(R.id.firstpay_payoption);
							int position = (Integer) v.getTag(R.id.firstpay_position);
							if (payOption != null && position>= 0 && Util.getListSize(firstPayChoices) > 0) {
								int i = 0;
								for (TextView choice : firstPayChoices) {
									// Walks the labels by index, enables the tapped one and
									// disables the rest. The tapped tab acts only if it was not
									// already enabled, so tapping the current tab does nothing.
									if ((i == position)) {
										if (!choice.isEnabled()) {
											choice.setEnabled(true);
											MA.onEventLabel("pay.payFirstChoice", payOption.title);

											innmallPays = payOption;
											//更新支付按钮状态
											if (Util.getListSize(innmallPays.payTypes) > 0) {
												pay_innmall_view.setVisibility(View.VISIBLE);
												updateBtnText();
												tv_pay_btn.setVisibility(View.VISIBLE);
												nonePaySupport.setVisibility(View.GONE);
											} else {
												pay_innmall_view.setVisibility(View.GONE);
												tv_pay_btn.setVisibility(View.GONE);
											}
										}
									} else {
										choice.setEnabled(false);
									}
									i++;
								}
							}
						}
					});

					ll.addView(textView, tv_params);
					ll_fullFirstPayChoice.addView(ll, ll_params);

					// A one-dip divider follows each tab except the last; i counts only non-null
					// options and is compared with the full list size.
					if (i != payOptions.innmallPays.size() - 1) {
						//添加分割线
						View line = new View(getSelfContext());
						line.setBackgroundColor(getResources().getColor(R.color.borderline_ee));
						LinearLayout.LayoutParams line_layoutParams = new LinearLayout.LayoutParams(ViewUtility.dip2pixel(getActivity(), 1), LayoutParams.MATCH_PARENT);
						ll_fullFirstPayChoice.addView(line, line_layoutParams);
					}
					i++;
				}
			}
			ll_fullFirstPayChoice.setVisibility(View.VISIBLE);
		} else {
			ll_fullFirstPayChoice.setVisibility(View.GONE);
		}

		// The first option becomes the default selection only if it exists and has pay types;
		// otherwise the pay area and the button stay hidden.
		if (payOptions != null && Util.getListSize(payOptions.innmallPays) > 0
				&& payOptions.innmallPays.get(0) != null
				&& Util.getListSize(payOptions.innmallPays.get(0).payTypes) > 0) {
			innmallPays = payOptions.innmallPays.get(0);
			pay_innmall_view.setVisibility(View.VISIBLE);

			final InnmallPayClick innmallpayClick = new InnmallPayClick();

			fillPayTypeView(pay_innmall_view, innmallpayClick, innmallPays.payTypes);

			updateBtnText();
			tv_pay_btn.setVisibility(View.VISIBLE);
			pay_view.setVisibility(View.VISIBLE);
			nonePaySupport.setVisibility(View.GONE);
		} else {
			pay_view.setVisibility(View.GONE);
			tv_pay_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits the pay types by kind: "balance" feeds the balance row, phone-wallet types wait for
	 * buildPhonePay, and the rest become rows. Types whose isPayTypeSupport is false are skipped.
	 */
	private void fillPayTypeView(ViewGroup container, OnClickListener click,
			ArrayList<PayType> payTypes) {
		container.removeAllViews();

		if (Util.getListSize(payTypes) > 0) {
			int i = 0;
			for (PayType payType : payTypes) {
				if (payType != null && payType.isPayTypeSupport()) {
					// The balance value is stored before initBalancePay, which uses it together
					// with innmallPays.paynum to compute what is still due.
					if (payType.type.equals("balance")) {
						balance = payType.value;
						tv_balancePayTitle.setText(payType.name);
						initBalancePay(balance);
					} else {
						if (payType.type.equals("xiaomipay")
								|| payType.type.equals("sanxingpay")
								|| payType.type.equals("huaweipay")) {
							phonePayTypes.add(payType);
						} else {
							initPayWays(container, payType, i == payTypes
									.size() - 1);
						}
					}
				}
				i++;
			}
			// initAllPayType runs after all rows exist, so when the balance covers paynum every
			// row is unchecked and made unclickable.
			initAllPayType();
			buildPhonePay();
		}
	}

	/**
	 * Builds a grey 14sp label with right padding, prefixed with "· " when bullet is true.
	 */
	private TextView createTv(String name, boolean bullet) {
		TextView t = new TextView(getSelfContext());
		t.setTextSize(14);
		t.setTextColor(getResources().getColor(R.color.textgray99));
		if (bullet) {
			t.setText("· " + name);
		} else {
			t.setText(name);
		}
		t.setPadding(0, 0, ViewUtility.dip2pixel(getSelfContext(), 8), 0);
		return t;
	}

	/**
	 * Asks the server for the pay options of the order. Stat 1 reveals the sheet and runs setUI;
	 * any other stat or an exception shows a message and finishes the activity.
	 */
	final void payVerify() {
		final PayVerifyTask task = new PayVerifyTask(getActivity(), order);
		task.setShowDialog(true);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener<PayOptions>() {
			@Override
			public void onTaskFinish(PayOptions payOptions,
					InnmallTask PayVerifyTask, Exception e) {
				if (payOptions != null) {
					if (payOptions.getStat() == 1) {
						loadSucc();
						// The dialog is switched off on the task before setUI so the sheet becomes
						// interactive.
						PayVerifyTask.setShowDialog(false);
						mPayOptions = payOptions;
						setUI();

					} else {
						String error = TextUtils.isEmpty(payOptions.getMsg()) ? getResources().getString(R.string.unknow_exception) : payOptions.getMsg();
						MyToast.makeText(getActivity(), error, 0).show();
						finish() ;
					}
				} else {
					String errorTag = ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception, false);
					MyToast.makeText(getActivity(), errorTag, 0).show();
					finish() ;
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	private void loadSucc() {
		root.setVisibility(View.VISIBLE);
	}

	/**
	 * The retry action from the base class runs payVerify again instead of reloading order detail.
	 */
	@Override
	protected void retryCLick() {
		payVerify();
	}

	/**
	 * Commits a payment for one pay type with a balance of "0" and the selected option's paynum. A
	 * stat of 1 or 2 with both sign and content starts the Alipay helper; its success callback
	 * leads to paySuccess.
	 */
	private void alipay(final PayType payType) {
		PayCommitTask task = new PayCommitTask(getActivity(), getPayOid(),
				payType.type, innmallPays != null ? innmallPays.paynum : null, "", "0"); // 支付宝
		task.setDialogCancelable(false);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener<SignResult>() {
			@Override
			public void onTaskFinish(SignResult signResult,
					InnmallTask PayCommitTask, Exception e) {
				if (signResult != null) {
					if(signResult.getStat() == 1 || signResult.getStat() == 2){
						if(!TextUtils.isEmpty(signResult.sign) && !TextUtils.isEmpty(signResult.content)){
							String content = signResult.content;
							String sign = signResult.sign;
							Alipay alipay = new Alipay(getActivity(),
									"",
									new Alipay.OnPayed() {
										@Override
										public void onPay(boolean succ) {
											if (succ) {
												paySuccess();
											}
										}
									});
							alipay.pay(content, sign);							

						}else{
							String error = signResult.getMsg();
							if (TextUtils.isEmpty(error)) {
								error = "支付失败，请重试~";
							}
							MyToast.makeText(getActivity(), error,
									MyToast.LENGTH_LONG).show();
						}
					}else{
						String error = signResult.getMsg();
						if (TextUtils.isEmpty(error)) {
							error = "支付签名失败，请重试~";
						}
						MyToast.makeText(getActivity(), error,
								MyToast.LENGTH_LONG).show();
					}

				} else {
					ExceptionHandler.MyToastException(getActivity(), e,
							R.string.unknow_exception);

				}
			}

		});
		TaskManager.getInstance().executeTask(task);
	}

	/**
	 * Fetches payment parameters for the selected option's paynum and hands them to WeixinManager.
	 * Here innmallPays must be non-null because paynum is read without a check.
	 */
	public void weixinpay(final PayType payType) {
		WeixinPayParamTask task = new WeixinPayParamTask(getActivity(), getPayOid(), order == null ? "" : HotelUtil.getGroupId(order.getHid()), innmallPays.paynum);
		task.addOnTaskFinishedListener(new OnTaskFinishedListener<WeixinPayParam>() {
			@Override
			public void onTaskFinish(WeixinPayParam weixinPayParam, InnmallTask WeixinPayParamTask, Exception e) {
				if(weixinPayParam != null){
					if(weixinPayParam.getStat() == 1){
						WeixinManager.pay(getActivity(), weixinPayParam);
					}else{
						MyToast.showLoadFailText(getActivity(), weixinPayParam.getMsg());
					} 
				}else{
					ExceptionHandler.MyToastException(getActivity(), e,R.string.unknow_exception);
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	/**
	 * A successful payment reported through EventBus goes through the usual paySuccess path and
	 * then tells order lists to refresh.
	 */
	public void onEventMainThread(PaySuccessEvent event) {
		paySuccess();

		EventBus.getDefault().post(new OrderListUpdateEvent());
	}

	/**
	 * Routes a tapped view to alipay or weixinpay using the PayType stored as the view's plain
	 * tag; other types are ignored.
	 */
	class InnmallPayClick implements OnClickListener {
		public void onClick(View v) {
			PayType payType = (PayType) v.getTag();
			String payPhone = payType.type;
			if (TextUtils.equals(payPhone, "alipay")) {
				alipay(payType);
			} else if (TextUtils.equals(payPhone, "wxpay")) {
				weixinpay(payType);
			}
		}
	}

	/**
	 * Sends the PayType tag's type to the single-argument pay, which only knows the "alipay",
	 * "alipay_wap" and "alipay_www" types.
	 */
	class hotelwebpayClick implements OnClickListener {
		public void onClick(View v) {
			PayType payType = (PayType) v.getTag();
			pay(payType.type);
		}
	}

	/**
	 * Handles the pay button and the balance row, the only views that register this activity as
	 * their listener.
	 */
	public void onClick(View view) {
		int id = view.getId();
		
		if (id == R.id.pay_btn) {
		    if(innmallPays != null){
				if(innmallPays.pay_first >= 0){
					MA.onEvent("pay.payFirstChoice", MA.createMap("pay.FirstChoice", String.valueOf(innmallPays.pay_first)));
				}
				// A direct pay has no order, so it pays at once with the selected pay way.
				// Otherwise PayFirstInfoTask first records the option choice and the points, and
				// needs order to be non-null.
				if(isDirectPay){
					pay(checkPayWay(), "", null);
				}else{
					// Points go to the server as a count, not yuan. Example: usePoints 30 is sent
					// as "3000".
					PayFirstInfoTask task = new PayFirstInfoTask(this.getSelfContext(), innmallPays.pay_first, innmallPays.paynum, order.getOrderId(),  Integer.toString(usePoints * 100));
					// The dialog stays open after this task so that pay can pass it on and the
					// next request reuses it instead of showing a second one.
					task.setNeedDissmissDialog(false);
					task.setShowDialog(true);
					task.addOnTaskFinishedListener(new OnTaskFinishedListener<PayFirstInfoModel>() {

						@Override
						public void onTaskFinish(PayFirstInfoModel result,
								InnmallTask task, Exception e) {
							if(result != null){
								// Stat 1 continues to pay and hands over the open dialog; 5001
								// shows the message and opens the order detail. Any other result
								// dismisses the dialog and shows the server message or a generic
								// error.
								if(result.getStat() == 1){
									pay(checkPayWay(), "", task.getDialog());
								}else if(result.getStat() == 5001){
									MyToast.makeText(getActivity(), TextUtils.isEmpty(result.getMsg()) ? "" : result.getMsg(), 0).show();
									OrderDetailActivity.launch(OrderPayActivity.this, order.getOrderId(),1);
								}else{
									if(task.getDialog() != null && task.getDialog().isShowing()){
										task.getDialog().dismiss();
									}
									MyToast.makeText(getActivity(),!TextUtils.isEmpty( result.getMsg())?result.getMsg(): getResources().getString(R.string.unknow_exception) , 0).show() ;
								}
							}else{
								if(task.getDialog() != null && task.getDialog().isShowing()){
									task.getDialog().dismiss();
								}
								ExceptionHandler.MyToastException(getActivity(), e, getResources().getString(R.string.unknow_exception));
							}
						}
					});
					TaskManager.getInstance().executeTask(task);
				}
			}else{
				MyToast.makeText(getActivity(), getResources().getString(R.string.unknow_exception), 0).show() ;
			}
		} else if (id == R.id.ll_balancePay) {
			updateBalancePayState(view);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * Set when the user is sent to an outside payment screen whose result is not reported back;
	 * onResume then asks whether payment finished.
	 */
	boolean gotoPay;

	/**
	 * Runs each time the user returns. The flag is cleared after the prompt is shown, so one trip
	 * out causes one prompt; "我已支付" finishes through mFinish.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (gotoPay) {
			CustomAlertDialog mDialog = new CustomAlertDialog(this);
			mDialog.setMessage("您是否完成支付？");
			mDialog.setPositiveButton("我已支付", new MDialogClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int v) {
					dialog.dismiss();
					mFinish();
				}
			});
			mDialog.setNegativeButton("还没有支付", new MDialogClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int v) {
					dialog.dismiss();
				}
			});
			mDialog.show();
			gotoPay = false;
		}
	}

	/**
	 * Web payment for the hotel-web types: "alipay" asks the server for a QR-code payment,
	 * "alipay_wap"/"alipay_www" ask for an HTML one, and every other type returns before any
	 * request. It reads order without a check, so it needs an order.
	 */
	private void pay(String payPhone) {
		gotoPay = false;
		String url = null;

		if (TextUtils.equals("alipay", payPhone)) {
			url = "paywithqrcode";
		} else if (TextUtils.equals("alipay_wap", payPhone)
				|| TextUtils.equals("alipay_www", payPhone)) {
			url = "paywithhtml";
		} else {
			return;
		}

		// The request is typed by the "rule" entry of the order's web info and carries all of that
		// info plus any params from the pay options.
		HttpTask httpTask = HttpTask.createInstance(this.getSelfContext(),
				url,
				TypeUtils.hotelGroupTotype(Util.getStrInMap(order.getWebOrderInfo(), "rule")));
		
		httpTask.putAllParameter(order.getWebOrderInfo());
		
		if(mPayOptions != null && Util.getListSize(mPayOptions.params) > 0){
			httpTask.putAllParameter(Util.list2map(mPayOptions.params));
		}

		httpTask.setOnFinishedListener(new OnFinishedListener() {
			@Override
			public void onFininshed(Map<String, Object> result, InnmallTask task,
					int stat, String msg) {
				if (stat == 1) {

					String payUrl = Util.getStrInMap(result, "pay_url");

					if (!TextUtils.isEmpty(payUrl)) {

						if (TextUtils.equals("alipay", payPhone)) {
							try {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								// An http pay_url is wrapped into a wallet scheme URI with the URL
								// as its qrcode parameter. Both branches restrict the intent to
								// the wallet package, so a missing wallet ends in
								// ActivityNotFoundException and a hint toast.
								if (payUrl.startsWith("http")) {
									payUrl = "alipayqr://platformapi/startapp?"
											+ "said=10000007&clientversion=3.7.0.0718&?_s=web-other&qrcode=" + payUrl;
									
									intent.setPackage("com.eg.android.AlipayGphone");
								}else{
									intent.setPackage("com.eg.android.AlipayGphone");
								}
								intent.setData(Uri.parse(payUrl));
								startActivity(intent);
							} catch (ActivityNotFoundException e) {

								MyToast.showLoadFailText(
										getSelfContext(),
										"还没有安装支付宝钱包，你还可以选择其他支付方式~");
							}
						} else if (TextUtils.equals("alipay_wap", payPhone)
								|| TextUtils.equals("alipay_www", payPhone)) {
							// The HTML types open a fixed web page in WebViewActivity with the
							// URL-encoded pay_url appended as its content parameter.
							WebViewActivity
									.launch(
											getSelfContext(),
											"http://h.hotelpay.example/payWeb/memRegister/test/test.toHtml?toAliPay&content="
													+ URLEncoder.encode(payUrl));
						}

						// Set after the outside screen is launched, so onResume asks whether
						// payment finished when the user comes back.
						gotoPay = true;
					} else {

						// A stat of 1 with no pay_url shows "缺少pay_url" only in debug builds;
						// otherwise the text is empty.
						MyToast.showLoadFailText(getSelfContext(),
								Constants.DEBUG ? "缺少pay_url" : "");
					}
				} else {
					MyToast.showLoadFailText(getSelfContext(), msg);
				}
			}
		});
		TaskManager.getInstance().executeTask(httpTask);
	}

	/**
	 * After a successful payment, an order of booking type 0 opened from order success is
	 * refreshed first: a "query_order" request updates its status, then confirmPayResult runs.
	 * Every other case confirms at once.
	 */
	public void paySuccess() {
		if (order != null && order.getBookingType() == 0 && from == 1) {
			HttpTask task = HttpTask.createInstance(this.getSelfContext(), "query_order", TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(order.getHid())));
			task.setDialogCancelable(false);
			
			task.putAllParameter(order.getWebOrderInfo());
			
			task.setmOnLoadingListener(new OnLoadingListener() {
				@Override
				public void onLoading(Map<String, Object> json, HttpTask task,int stat, String msg) {

					// Runs in the loading callback, before the finished one. Status text and code
					// are copied into the order, the whole reply is merged into its web info, and
					// the pay countdown is recomputed.
					if (json != null && stat == 1) {
						if (json.containsKey("order_status_desc")) {
							order.setStatusDesc(json.get("order_status_desc").toString());
						}

						if(json.containsKey("order_status")){
							// Short.parseShort throws NumberFormatException if order_status is not
							// a whole number in short range.
							order.setStatus(Short.parseShort(json.get("order_status").toString()));
						}

						order.getWebOrderInfo().putAll(json);
						OrderUtil.handlPayCountDown(order);
					}
					//上报订单
					UploadOrderTask.upload(order);

					OrderUIItemCreator.setOrderDetailUIForm(order);

				}
			});
			// The finished callback always confirms, whatever stat came back, so a failed status
			// query still reaches the prompt.
			task.setOnFinishedListener(new OnFinishedListener() {
				@Override
				public void onFininshed(Map<String, Object> json, InnmallTask innmallTask,int stat, String msg) {
					confirmPayResult();
				}
			});
			TaskManager.getInstance().executeTask(task);
		} else {
			confirmPayResult();
		}
	}

	/**
	 * Only launches from order success get the "您是否完成支付？" prompt; otherwise nothing happens after
	 * paySuccess.
	 */
	private void confirmPayResult() {
		if (from == FROM_ORDERSUCCESS) {

			CustomAlertDialog mDialog = new CustomAlertDialog(this);
			mDialog.setMessage("您是否完成支付？");
			mDialog.setPositiveButton("我已支付", new MDialogClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int v) {
					dialog.dismiss();
					mFinish();
					clearOrderActivitys();
				}
			});
			mDialog.setNegativeButton("还没有支付", new MDialogClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int v) {
					dialog.dismiss();
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Returns RESULT_OK to a caller that used startActivityForResult. From order success it clears
	 * the order screens and opens the order detail, which needs a non-null order; otherwise it
	 * finishes with the exit animation.
	 */
	@Override
	protected void mFinish() {
		setResult(RESULT_OK);
		super.mFinish();

		if (from == FROM_ORDERSUCCESS) {
			clearOrderActivitys();
			OrderDetailActivity.launch(this, order.getOrderId(), 1);
			return;
		}
		ActivityAnimate.finishActivity(this);

	}

	/**
	 * The only overload that uses startActivityForResult, so only this caller receives the
	 * RESULT_OK set by mFinish; it also passes payParam.
	 */
	public static final void launch(Activity context, Order order,
			HashMap<String, Object> payParam, int requestCode) {
		Intent intent = new Intent(context, OrderPayActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("payParam", payParam);
		context.startActivityForResult(intent, requestCode);
		ActivityAnimate.showActivityDialog(context);
	}

	public static void launch(Context context, Order order) {
		Intent intent = new Intent(context, OrderPayActivity.class);
		intent.putExtra("order", order);
		context.startActivity(intent);
		ActivityAnimate.showActivityDialog(context);
	}

	/**
	 * Passing PayOptions without an order starts the direct-pay path: no verify request, and
	 * getPayOid falls back to innerId.
	 */
	public static void launch(Context context, PayOptions payOptions) {
		Intent intent = new Intent(context, OrderPayActivity.class);
		intent.putExtra("payOptions", payOptions);
		context.startActivity(intent);
		ActivityAnimate.showActivityDialog(context);
	}

	/**
	 * from set to FROM_ORDERSUCCESS (1) turns on the order-success handling in paySuccess,
	 * confirmPayResult and mFinish.
	 */
	public static void launch(Context context, Order order, int from) {
		Intent intent = new Intent(context, OrderPayActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("from", from);
		context.startActivity(intent);
		ActivityAnimate.showActivityDialog(context);
	}

	/**
	 * Returns no page name.
	 */
	@Override
	protected String getPageName() {
		return null;
	}



	/**
	 * Asks the UnionPay SDK which phone wallet the device has. A row is added only if the reported
	 * brand code matches one of the phone pay types the server offered. Failures are only logged,
	 * and exceptions from the query are caught.
	 */
	private void buildPhonePay() {
		if (phonePayTypes == null || phonePayTypes.isEmpty()) {
			return;
		}

		try {
			UPPayAssistEx.getSEPayInfo(getActivity(),
					new UPQuerySEPayInfoCallback() {
						@Override
						public void onResult(String cardBrandName,
								String cardBrandCode, int cardType,
								Bundle extraInfo) {
							// Maps the reported brand code to a pay type string; an unknown code
							// leaves "" and matches no pending type.
							String type = "";
							if (PAY_SAMSUNG_UNION_CODE.equals(cardBrandCode)) {
								type = "sanxingpay";
							} else if (PAY_HUAWEI_UNION_CODE
									.equals(cardBrandCode)) {
								type = "huaweipay";
							} else if (PAY_XIAOMI_UNION_CODE
									.equals(cardBrandCode)) {
								type = "xiaomipay";
							}
							PayType payType = null;
							// 成功则 显示支付方式

							if (phonePayTypes != null) {
								for (PayType pt : phonePayTypes) {
									if (TextUtils.equals(pt.type, type)) {
										payType = pt;
										break;
									}
								}
							}

							// The row is added asynchronously, after fillPayTypeView and
							// initAllPayType have run, so this late row is not covered by that
							// pass.
							if (payType != null) {
								initPayWays(pay_innmall_view, payType, true);
							}

						}

						@Override
						public void onError(String cardBrandName,
								String cardBrandCode, String errorCode,
								String detailMessage) {
							Logger.e("获取钱包失败，原因：%s, 错误代码:%s", detailMessage, errorCode);
						}
					});
		} catch (Exception e) {
			// Any exception thrown while starting the wallet query is printed and swallowed, so
			// the sheet keeps working without phone pay rows.
			e.printStackTrace();
		}
	}

	/**
	 * 向容器中添加一个支付方式选项
	 */
	public void initPayWays(ViewGroup container, final PayType payType,
			boolean isLast) {

		// Inflates one pay-way row, records it in ll_payWay_items and tags it with its checkbox,
		// type and fold flag for checkPayWay and setPayWaySelector.
		View payItemView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_payway, null);
		final LinearLayout ll_payWay_item = (LinearLayout) payItemView
				.findViewById(R.id.ll_payWay_item);

		RemoteImageView iv_payWayIcon = (RemoteImageView) payItemView
				.findViewById(R.id.iv_payWayIcon);
		TextView tv_payWayName = (TextView) payItemView
				.findViewById(R.id.tv_payWayName);
		TextView tv_payWayTips = (TextView) payItemView
				.findViewById(R.id.tv_payWayTips);
		RemoteImageView iv_payWayCheckbox = (RemoteImageView) payItemView
				.findViewById(R.id.iv_payWayCheckbox);
		ll_payWay_item.setTag(R.id.data_view, iv_payWayCheckbox);
		ll_payWay_item.setTag(R.id.data_payway, payType.type);
		ll_payWay_item.setTag(R.id.is_fold, payType.isFold);

		ll_payWay_items.add(ll_payWay_item);

		tv_payWayName.setText(payType.name);

		// The first row placed in an empty container starts checked and every later row unchecked,
		// so a default pay way always exists once rows are present.
		if (container.getChildCount() == 0) {
			iv_payWayCheckbox.setImageDrawable(ThemeUtility.getDrawable(
					getSelfContext(), "icon_check", R.drawable.icon_check));
			ll_payWay_item.setTag(R.id.data_state, "checked");

		} else {
			iv_payWayCheckbox.setImageDrawable(ThemeUtility.getDrawable(
					getSelfContext(), "icon_uncheck", R.drawable.icon_uncheck));
			ll_payWay_item.setTag(R.id.data_state, "unChecked");
		}

		// An isFold of "1" hides the row and shows the "more pay ways" view; any other value,
		// including empty, shows the row.
		if (TextUtils.isEmpty(payType.isFold)
				|| !TextUtils.equals(payType.isFold, "1")) {
			ll_payWay_item.setVisibility(View.VISIBLE);
		} else {
			ll_payWay_item.setVisibility(View.GONE);

			if (morePayWay.getVisibility() == View.GONE) {
				morePayWay.setVisibility(View.VISIBLE);
				morePayWay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Util.getListSize(ll_payWay_items) > 0) {
							for (LinearLayout child : ll_payWay_items) {
								child.setVisibility(View.VISIBLE);
							}
							morePayWay.setVisibility(View.GONE);
						}
					}
				});
			}

			// performClick runs the listener at once, making every row collected so far visible
			// and hiding the "more" view again.
			morePayWay.performClick();
		}

		// The toggle is followed by setPayWaySelector, which checks the tapped row and unchecks
		// the others, so a tap always leaves the tapped row checked.
		ll_payWay_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String state = (String) v.getTag(R.id.data_state);
				LinearLayout ll = (LinearLayout) v;
				ImageView iv = (ImageView) ll.getTag(R.id.data_view);
				if (state.equals("unChecked")) { // 选中
					iv.setImageDrawable(ThemeUtility.getDrawable(
							getSelfContext(), "icon_check", R.drawable.icon_check));
					v.setTag(R.id.data_state, "checked");
				} else if (state.equals("checked")) { // 取消选中
					iv.setImageDrawable(ThemeUtility.getDrawable(
							getSelfContext(), "icon_uncheck",
							R.drawable.icon_uncheck));
					v.setTag(R.id.data_state, "unChecked");
				}

				// 选中当前支付方式
				setPayWaySelector(ll);
			}
		});
		// Known types get a bundled icon; any other type keeps the layout's default image.
		if (payType.type.equals("alipay")) {
			iv_payWayIcon.setImageResource(R.drawable.orderpay_ali);
		} else if (payType.type.equals("wxpay")) {
			iv_payWayIcon.setImageResource(R.drawable.orderpay_wx);
		} else if (payType.type.equals("unionpay")) {
			iv_payWayIcon.setImageResource(R.drawable.orderpay_union);
		} else if (payType.type.equals("alix")) {
			iv_payWayIcon.setImageResource(R.drawable.orderpay_alix);
		} else if (payType.type.equals("huaweipay")) {
			iv_payWayIcon.setImageResource(R.drawable.orderpay_huawei);
		} else if (payType.type.equals("xiaomipay")) {
			iv_payWayIcon.setImageResource(R.drawable.orderpay_xiaomi);
		} else if (payType.type.equals("sanxingpay")) {
			iv_payWayIcon.setImageResource(R.drawable.orderpay_samsung);
		} else if (payType.type.equals("ctpay")) {
			iv_payWayIcon.setImageResource(R.drawable.orderpay_lutong);
		}
		// payType.count is shown as a tip line only when it is non-empty.
		if (!TextUtils.isEmpty(payType.count)) {
			tv_payWayTips.setVisibility(View.VISIBLE);
			tv_payWayTips.setText(payType.count);
		} else {
			tv_payWayTips.setVisibility(View.GONE);
		}
		container.addView(payItemView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Returns the type of the first checked row in list order. With no checked row but the balance
	 * row checked and the balance covering paynum, it returns "alipay", which pay turns into a
	 * balance-only payment. Otherwise it returns "", for which pay shows "请先选择支付方式".
	 */
	public String checkPayWay() {
		if (Util.getListSize(ll_payWay_items) > 0) {
			for (int i = 0; i < ll_payWay_items.size(); i++) {
				if ("checked".equals(ll_payWay_items.get(i).getTag(
						R.id.data_state))) {

					if (ll_payWay_items.get(i).getTag(R.id.data_payway) != null) {
						return (String) ll_payWay_items.get(i).getTag(
								R.id.data_payway);
					}
				}
			}
		}
		// Example: balance "500", paynum "300": 500 - 300 = 200 ≥ 0, so "alipay" is returned.
		if ("checked".equals(ll_balancePay.getTag(R.id.data_state))
				&& mPayOptions != null
				&& (Integer.parseInt(balance) - Integer
						.parseInt(innmallPays.paynum)) >= 0) {
			return "alipay";
		} else {
			return "";
		}

	}

	/**
	 * Callback that receives the transaction number fetched by preparePay.
	 */
	private interface PreparePayFinished {
		public void finished(String tn);
	}

	/**
	 * Dispatches on the pay type string. When a showing dialog is passed in (from
	 * PayFirstInfoTask), each request reuses it instead of opening its own and dismisses it when
	 * done. The uuid argument is not read.
	 */
	public void pay(final String payPhone, String uuid, final Dialog dialog) {
		gotoPay = false;

		if (payPhone.equals("alipay")) {
			MA.onEventLabel("pay.From", "支付-支付宝");
			String paynum;
			// Both values must be integer strings, or parseInt throws before any request is sent.
			int balancePay = Integer.parseInt(balance);
			int needPay = Integer.parseInt(innmallPays.paynum);
			boolean useBalance;
			if (balancePay - needPay >= 0) {
				useBalance = true;
			} else {
				useBalance = false;
			}
			String payPlatfrom;
			String balanceStr = "0";

			// The balance row decides the platform: checked with enough balance sends "balance";
			// checked with too little balance sends "alipay" with the balance as balanceStr;
			// unchecked or hidden sends "alipay" with balanceStr "0".
			if (ll_balancePay.getVisibility() == View.VISIBLE
					&& ll_balancePay.getTag(R.id.data_state).equals("checked")
					&& useBalance) { // 余额足够
				payPlatfrom = "balance";
				paynum = innmallPays.paynum;

				balanceStr = balance;
			} else if (ll_balancePay.getVisibility() == View.VISIBLE
					&& ll_balancePay.getTag(R.id.data_state).equals("checked")
					&& !useBalance) { // 余额不足，剩余用支付宝
				// Example: paynum "300" and balance "100" give a remainder of "200" in paynum.
				paynum = String.valueOf((Integer.parseInt(innmallPays.paynum) - Integer
						.parseInt(balance)));
				payPlatfrom = "alipay";

				balanceStr = balance;
			} else if (ll_balancePay.getVisibility() == View.VISIBLE
					&& ll_balancePay.getTag(R.id.data_state).equals("unChecked")) { // 钱包没选中
				paynum = String.valueOf((Integer.parseInt(innmallPays.paynum)));
				payPlatfrom = "alipay";
			} else {
				paynum = String.valueOf((Integer.parseInt(innmallPays.paynum)));
				payPlatfrom = "alipay";
			}

			// The task receives innmallPays.paynum together with the platform and balance string
			// chosen above.
			PayCommitTask task = new PayCommitTask(getActivity(), getPayOid(),
					payPlatfrom, innmallPays.paynum, "", balanceStr); // 支付宝

			task.setDialogCancelable(false);
			// The task shows its own dialog only when no showing dialog was handed in.
			task.setShowDialog(dialog != null && dialog.isShowing() ? false
					: true);
			task.addOnTaskFinishedListener(new OnTaskFinishedListener<SignResult>() {

				@Override
				public void onTaskFinish(SignResult result, InnmallTask task,
						Exception e) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					if (result != null) {
		
						// Stat 1 or 2 with sign and content starts the Alipay helper. Stat 1 with
						// msg "success" and no sign means the server finished payment itself, so
						// the activity closes through mFinish.
						if(result.getStat() == 1 || result.getStat() == 2){
		
							if(!TextUtils.isEmpty(result.sign) && !TextUtils.isEmpty(result.content)){
								String content = result.content;
								String sign = result.sign;
								Alipay alipay = new Alipay(getActivity(), "",
										new Alipay.OnPayed() {
											@Override
											public void onPay(boolean succ) {
												if (succ) {
													paySuccess();
												}
											}
										});
								alipay.pay(content, sign);
							}else if("success".equals(result.getMsg()) && result.getStat() == 1 && TextUtils.isEmpty(result.sign)){
								mFinish();
							}else{
								MyToast.makeText(getActivity(), "支付签名失败，请重试~",
										MyToast.LENGTH_LONG).show();
		
							}
		
						}else{
							String error = result.getMsg();
							if (TextUtils.isEmpty(error)) {
								error = "支付签名失败，请重试~";
							}
							MyToast.makeText(getActivity(), error,
									MyToast.LENGTH_LONG).show();
		
						}
		
					} else {
						ExceptionHandler.MyToastException(getActivity(), e,
								R.string.unknow_exception);
					}
		
				}
			});
			TaskManager.getInstance().executeTask(task);

		} else if (payPhone.equals("wxpay")) {
			// The parameter request here omits paynum, unlike weixinpay. gotoPay is set before the
			// client opens so that onResume prompts on return.
			MA.onEventLabel("pay.From", "支付-微信");
			WeixinPayParamTask weixinTask = new WeixinPayParamTask(
					getActivity(), getPayOid(), order != null ? HotelUtil
							.getGroupId(order.getHid()) : "");

			weixinTask.setShowDialog(dialog != null && dialog.isShowing() ? false
					: true);
			weixinTask
					.addOnTaskFinishedListener(new OnTaskFinishedListener<WeixinPayParam>() {
						@Override
						public void onTaskFinish(WeixinPayParam data,
								InnmallTask task, Exception e) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

							if (data != null) {
								if (data.getStat() == 1) {
									gotoPay = true;
									WeixinManager.pay(getActivity(), data);
								} else {
									MyToast.showLoadFailText(getActivity(),
											data.getMsg());
								}
							} else {
								ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception);
							}
						}
					});
			TaskManager.getInstance().executeTask(weixinTask);
		} else if (payPhone.equals("unionpay")) {
			// Fetches a transaction number and starts the UnionPay SDK with it and mode "00"; its
			// result comes back in onActivityResult as "pay_result".
			preparePay(dialog, "支付宝-银联", new PreparePayFinished() {
				@Override
				public void finished(String tn) {
					// 银联
					UPPayAssistEx.startPay(getActivity(), null, null, tn, "00");
				}
			});
		} else if (payPhone.equals("ctpay")) {

			// Gets a payment link for the order and opens it in WebViewActivity. gotoPay makes
			// onResume ask about the result on return.
			GetLuTongPaySignTask task = new GetLuTongPaySignTask(this,
					getPayOid());

			task.setShowDialog(dialog != null && dialog.isShowing() ? false
					: true);
			task.addOnTaskFinishedListener(new OnTaskFinishedListener<SimpleModel>() {
				@Override
				public void onTaskFinish(SimpleModel result, InnmallTask task,
						Exception e) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (result != null && result.getStat() == 1) {

						gotoPay = true;

						WebViewActivity.launch(getActivity(), result.getLink());

					} else {
						Toast.makeText(
								getActivity(),
								result == null ? "加载失败，请重试" : result
										.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
			TaskManager.getInstance().executeTask(task);

		} else if (payPhone.equals("huaweipay")) {
			// The phone-wallet types share preparePay and differ only in the brand code passed to
			// startSEPay.
			preparePay(dialog, "支付宝-银联", new PreparePayFinished() {
				@Override
				public void finished(String tn) {
					UPPayAssistEx.startSEPay(getActivity(), null, null, tn,
							"00", PAY_HUAWEI_UNION_CODE);// 华为支付手机
				}
			});
		} else if (payPhone.equals("xiaomipay")) {
			preparePay(dialog, "支付宝-银联", new PreparePayFinished() {
				@Override
				public void finished(String tn) {
					UPPayAssistEx.startSEPay(getActivity(), null, null, tn,
							"00", PAY_XIAOMI_UNION_CODE);// 小米支付手机
				}
			});
		} else if (payPhone.equals("sanxingpay")) {
			preparePay(dialog, "支付宝-银联", new PreparePayFinished() {
				@Override
				public void finished(String tn) {
					UPPayAssistEx.startSEPay(getActivity(), null, null, tn,
							"00", PAY_SAMSUNG_UNION_CODE);// 三星支付手机
				}
			});
		} else if (payPhone.equals("alix")) {
			// "alix" fetches nothing here; the dialog is closed and AlixPayActivity gets the order
			// and, when present, the pay options. Its outcome arrives as an AlixFinishedEvent.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Intent intent = new Intent(getActivity(), AlixPayActivity.class);
			intent.putExtra("BindBankCardActivity.INTENT_EXTRA_ORDER", order);
			if (mPayOptions != null) {
				intent.putExtra("BindBankCardActivity.INTENT_EXTRA_RULES",
						mPayOptions);
			}

			startActivity(intent);
		} else if (payPhone.equals("")) {
			// An empty type, as checkPayWay returns when nothing is selected, asks the user to
			// pick a pay way.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(getActivity(), "请先选择支付方式", Toast.LENGTH_SHORT).show();
		} else {
			// Unknown types only close the dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Logs the pay source, then asks the server for a transaction number for innmallPays.paynum.
	 * The finish callback runs only on stat 1; other stats or a null result show an error.
	 */
	private void preparePay(final Dialog dialog, String mtaLabel,
			final PreparePayFinished finish) {
		MA.onEventLabel("pay.From", mtaLabel);
		UnionPayParamTask upTask = new UnionPayParamTask(getActivity(),
				getPayOid(), innmallPays.paynum);
		// The same dialog hand-off as in pay: its own dialog only if none is showing, and the
		// passed dialog is dismissed when the request ends.
		upTask.setShowDialog(dialog != null && dialog.isShowing() ? false : true);
		upTask.addOnTaskFinishedListener(new OnTaskFinishedListener<UnionPayParam>() {
			@Override
			public void onTaskFinish(UnionPayParam data, InnmallTask task,
					Exception e) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (data != null) {
					if (data.getStat() == 1) {
						if (finish != null) {
							finish.finished(data.tn);
						}
					} else {
						MyToast.showLoadFailText(getActivity(), data.getMsg());
					}
				} else {
					ExceptionHandler.MyToastException(getActivity(), e,
							R.string.unknow_exception);
				}
			}
		});
		TaskManager.getInstance().executeTask(upTask);
	}

	/**
	 * Radio-button behaviour over all pay-way rows: the given row is checked and every other row
	 * unchecked, by identity comparison.
	 */
	public void setPayWaySelector(LinearLayout ll) {
		for (int i = 0; i < ll_payWay_items.size(); i++) {
			if (ll != ll_payWay_items.get(i)) {
				((ImageView) ll_payWay_items.get(i).getTag(R.id.data_view))
						.setImageDrawable(ThemeUtility.getDrawable(
								getSelfContext(), "icon_uncheck",
								R.drawable.icon_uncheck));
				ll_payWay_items.get(i).setTag(R.id.data_state, "unChecked");
			} else {
				((ImageView) ll_payWay_items.get(i).getTag(R.id.data_view))
						.setImageDrawable(ThemeUtility.getDrawable(
								getSelfContext(), "icon_check",
								R.drawable.icon_check));
				ll_payWay_items.get(i).setTag(R.id.data_state, "checked");
			}
		}
	}

	/**
	 * A balance of "0" hides the balance and still-due rows and marks balance unchecked. Any other
	 * value shows both, checks balance by default and computes the due amount. Both branches store
	 * the checkbox tag and attach the click listener.
	 */
	public void initBalancePay(String balanceStr) {
		if (balanceStr.equals("0")) {
			ll_balancePay.setVisibility(View.GONE);
			ll_needPay.setVisibility(View.GONE);
			ll_balancePay.setTag(R.id.data_state, "unChecked");
			ll_balancePay.setTag(R.id.data_view, iv_balancePay);
		} else {
			ll_balancePay.setVisibility(View.VISIBLE);
			ll_needPay.setVisibility(View.VISIBLE);
			ll_balancePay.setTag(R.id.data_view, iv_balancePay);
			ll_balancePay.setTag(R.id.data_state, "checked");

			iv_balancePay.setImageDrawable(ThemeUtility.getDrawable(
					getSelfContext(), "icon_check", R.drawable.icon_check));

			setBalancePay(balanceStr, innmallPays.paynum, "checked");
		}
		// Clicks reach onClick, which sends ll_balancePay to updateBalancePayState.
		ll_balancePay.setOnClickListener(OrderPayActivity.this);
	}

	/**
	 * Flips the balance selection. Unchecking restores the full amount, makes every row clickable
	 * and checks the first row. Checking recomputes the amount and, when the balance covers it,
	 * unchecks and locks the rows.
	 */
	public void updateBalancePayState(View v) {

		String state = (String) v.getTag(R.id.data_state);
		if (state.equals("checked")) {
			ll_balancePay.setTag(R.id.data_state, "unChecked");
			iv_balancePay.setImageDrawable(ThemeUtility.getDrawable(
					getSelfContext(), "icon_uncheck", R.drawable.icon_uncheck));
			setBalancePay(balance, innmallPays.paynum, "unChecked");
			allPayTypeCanClick();
			checkTheFirstPayType();
		} else if (state.equals("unChecked")) {
			ll_balancePay.setTag(R.id.data_state, "checked");
			iv_balancePay.setImageDrawable(ThemeUtility.getDrawable(
					getSelfContext(), "icon_check", R.drawable.icon_check));
			setBalancePay(balance, innmallPays.paynum, "checked");
			initAllPayType();
		}
	}

	/**
	 * Updates the "(可用…)" balance text and the still-due amount for the given state. When the
	 * balance covers paynum it also unchecks every pay-way row.
	 */
	public void setBalancePay(String balanceStr, String paynum, String payType) {
		String payPrice;
		if (payType.equals("checked")) {
			// Example: paynum "300" and balance "100" with balance checked show 200 still due;
			// unchecked shows 300.
			payPrice = String.valueOf(Integer.parseInt(paynum) - Integer.parseInt(balanceStr));
		} else {
			payPrice = paynum;
		}
		String balanceStrInBracket = "(可用" + getString(R.string.item_unit)
				+ balanceStr + ")";
		String payPriceStr = getString(R.string.item_unit) + payPrice;

		SpannableString spanString = new SpannableString(balanceStrInBracket);
		ForegroundColorSpan span = new ForegroundColorSpan(getActivity()
				.getResources().getColor(R.color.yellowtext));
		// The colour span starts at index 3, after "(可用", and stops before the closing bracket, so
		// only the unit and amount are coloured.
		spanString.setSpan(span, 3, balanceStrInBracket.length() - 1,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_balancePay.setText(spanString);
		tv_needPay.setText(payPriceStr);

		if ((Integer.parseInt(balanceStr) - Integer.parseInt(paynum)) >= 0) {
			for (int i = 0; i < ll_payWay_items.size(); i++) {
				((ImageView) ll_payWay_items.get(i).getTag(R.id.data_view))
						.setImageDrawable(ThemeUtility.getDrawable(
								getSelfContext(), "icon_uncheck",
								R.drawable.icon_uncheck));
				ll_payWay_items.get(i).setTag(R.id.data_state, "unChecked");
			}
		}
	}

	/**
	 * When the balance covers paynum, every row is unchecked and made unclickable, leaving balance
	 * as the only way to pay. Otherwise rows are made clickable again without touching their
	 * checked state.
	 */
	public void initAllPayType() {
		if (innmallPays.paynum != null
				&& ((Integer.parseInt(balance) - Integer
						.parseInt(innmallPays.paynum)) >= 0)) {
			for (int i = 0; i < ll_payWay_items.size(); i++) {
				((ImageView) ll_payWay_items.get(i).getTag(R.id.data_view))
						.setImageDrawable(ThemeUtility.getDrawable(
								getSelfContext(), "icon_uncheck",
								R.drawable.icon_uncheck));
				ll_payWay_items.get(i).setTag(R.id.data_state, "unChecked");
				ll_payWay_items.get(i).setClickable(false);
			}
		} else {
			for (int i = 0; i < ll_payWay_items.size(); i++) {
				ll_payWay_items.get(i).setClickable(true);
			}
		}
	}

	/**
	 * Re-enables clicks on every row without changing which one is checked.
	 */
	public void allPayTypeCanClick() {
		for (int i = 0; i < ll_payWay_items.size(); i++) {
			ll_payWay_items.get(i).setClickable(true);
		}
	}

	/**
	 * Marks the first row checked; other rows keep their state, and checkPayWay reads the earliest
	 * checked row first.
	 */
	public void checkTheFirstPayType() {

		if (ll_payWay_items.size() > 0) {
			((ImageView) ll_payWay_items.get(0).findViewById(R.id.iv_payWayCheckbox))
					.setImageDrawable(ThemeUtility.getDrawable(
							getSelfContext(), "icon_check",
							R.drawable.icon_check));
			ll_payWay_items.get(0).setTag(R.id.data_state, "checked");
		}
	}

	/**
	 * An order that already carries a pay countdown (anything but -1) goes straight to payVerify.
	 * Otherwise the order detail is fetched first, and payVerify runs only on stat 1.
	 */
	private void startOrderdetailTask(final Order order) {
		if (order.getPayInfo() != null
				&& order.getPayInfo().getPayCountDown() != -1) {
			payVerify();
		} else {
			final OrderDetailTask task = new OrderDetailTask(this, "正在获取数据",
					order.getOrderId(), 0);

			task.addOnTaskFinishedListener(new OnTaskFinishedListener<Order>() {

				@Override
				public void onTaskFinish(Order order, InnmallTask task,
						Exception e) {
					// On failure nothing follows, so the sheet stays hidden; retryCLick in the
					// base class leads back to payVerify.
					if (order != null && order.getStat() == 1) {
						task.setShowDialog(false);
						payVerify();
					}
				}
			});
			task.setShowDialog(true);
			TaskManager.getInstance().executeTask(task);
		}
	}

	/**
	 * Handles three kinds of results: the UnionPay SDK's "pay_result" extra, the bank-card
	 * screen's WAP request and result codes, and the 2001/2002 pair, which only asks whether
	 * payment finished.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean needAlert = false;
		if (data != null && data.getExtras() != null
				&& data.getExtras().containsKey("pay_result")
				&& data.getExtras().get("pay_result") instanceof String) {
			// Only a "success" result is verified with the server; other "pay_result" values are
			// ignored without a message.
			if ("success".equalsIgnoreCase(data.getExtras().getString(
					"pay_result"))) {
				// 支付成功后，extra中如果存在result_data，取出签名交给后台校验
				String sign = "";
				// The sign is read from the JSON in result_data; a parse failure leaves it empty
				// and verification is still sent.
				if (data.hasExtra("result_data")) {
					String result = data.getExtras().getString("result_data");
					try {
						sign = JSON.parseObject(result).getString("sign");
					} catch (Exception e) {
						e.printStackTrace();
						sign = "";
					}
				}

				// The server checks the sign; stat 1 continues to paySuccess, anything else shows
				// the server message.
				UnionPayBackTask unionPayBackTask = new UnionPayBackTask(
						this.getActivity(), getPayOid(), sign);
				unionPayBackTask.setShowDialog(true);
				unionPayBackTask
						.addOnTaskFinishedListener(new OnTaskFinishedListener<BaseModel>() {

							@Override
							public void onTaskFinish(BaseModel result,
									InnmallTask task, Exception e) {
								if (result != null) {
									if (result.getStat() == 1) {
										paySuccess();
									} else {
										MyToast.showLoadFailText(getActivity(),
												result.getMsg());
									}

								} else {
									ExceptionHandler.MyToastException(
											getActivity(), e,
											R.string.unknow_exception);
								}
							}
						});
				TaskManager.getInstance().executeTask(unionPayBackTask);
			}

		} else if (requestCode == BindBankCardActivity.WAP_PAY_REQUEST_CODE
				&& resultCode == BindBankCardActivity.WAP_PAY_RESULT_CODE) {

			String bankCardNum = data
					.getStringExtra("bankCardNum");
			// The fee is sent in cents. Example: paynum "300" gives "30000".
			String fee = String.valueOf(Integer.parseInt(innmallPays.paynum) * 100);
			GetWapPayHtmlTask task = new GetWapPayHtmlTask(this.getActivity(),
					fee, order.getOrderId(), order.getOrderId(), bankCardNum);

			task.setShowDialog(true);
			task.addOnTaskFinishedListener(new OnTaskFinishedListener<WapPayHtmlResult>() {
				@Override
				public void onTaskFinish(WapPayHtmlResult result,
						InnmallTask task, Exception e) {
					task.setShowDialog(false);

					if (result == null) {
						ExceptionHandler.MyToastException(getActivity(), e,
								R.string.unknow_exception);
					} else if (result.getStat() == 1) {
						String html = result.getHtml();
						if (!TextUtils.isEmpty(html)) {
							WebViewActivity.launchForResult(getActivity(),
									html, "", null, order.getOrderId());
						}
					} else {
						MyToast.showLoadFailText(getActivity(),
								result.getMsg());
					}
				}
			});
			TaskManager.getInstance().executeTask(task);
		} else if (requestCode == 2001 && resultCode == 2002) {
			// The 2001/2002 pair only triggers the confirmation prompt below.
			needAlert = true;
		}
		if (needAlert) {
			final CustomAlertDialog dialog = new CustomAlertDialog(
					getActivity());
			dialog.setMessage("您是否完成支付");
			// In this prompt the positive button is "还没有支付" and the negative one "我已支付", the
			// reverse of the onResume prompt; only "我已支付" finishes through mFinish, and the dialog
			// cannot be cancelled.
			dialog.setPositiveButton("还没有支付", new MDialogClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton("我已支付", new MDialogClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialog.dismiss();
					mFinish();
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * The order id identifies the payment when an order exists; direct-pay launches use the
	 * options' innerId, and with neither an empty string is sent.
	 */
	private String getPayOid() {
		if (order != null) {
			return order.getOrderId();
		} else if (mPayOptions != null) {
			return mPayOptions.innerId;
		} else {
			return "";
		}
	}

	/**
	 * Reports the AlixPayActivity outcome to the server. Success adds decrease and, when present,
	 * uuid; failure adds errorCode.
	 */
	public void onEventMainThread(AlixFinishedEvent event) {

		if (event == null)
			return;

		GetPayResultTask task = new GetPayResultTask(getActivity());

		Map<String, Object> params = new HashMap<String, Object>();

		// The order id comes from getPayOid, so this event also works without an order.
		params.put("innerId", getPayOid());

		if (event.succ) {
			params.put("isSuccess", "true");
			params.put("decrease", event.decrease);

			if (!TextUtils.isEmpty(event.uuid)) {
				params.put("uuid", event.uuid);
			}
		} else {
			params.put("isSuccess", "false");
			params.put("errorCode", event.errorCode);
		}

		task.setParamaters(params);

		task.addOnTaskFinishedListener(new OnTaskFinishedListener<BaseModel>() {

			@Override
			public void onTaskFinish(BaseModel model, InnmallTask task,
					Exception e) {

				// A failed request (null model) is dropped without a message.
				if (model == null) {
					return;
				}
				// Stat 1 asks whether authorisation finished, in a dialog that cannot be
				// cancelled; "我已授权" opens the order detail for the pay id and then finishes.
				if (model.getStat() == 1) {
					final CustomAlertDialog dialog = new CustomAlertDialog(
							getActivity());
					dialog.setMessage("您是否完成授权？");
					dialog.setPositiveButton("还没有授权",
							new MDialogClickListener() {
								@Override
								public void onClick(DialogInterface di,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.setNegativeButton("我已授权",
							new MDialogClickListener() {
								@Override
								public void onClick(DialogInterface di,
										int which) {
									dialog.dismiss();
									OrderDetailActivity.launch(getActivity(),
											getPayOid(), 1);
									mFinish();
								}
							});
					dialog.setCancelable(false);
					dialog.show();
				} else if (!TextUtils.isEmpty(model.getMsg())) {
					MyToast.makeText(getActivity(), model.getMsg(),
							MyToast.LENGTH_SHORT).show();
				}
			}
		});

		TaskManager.getInstance().executeTask(task);
	}
}
