/*
 * Shows the order result screen: either order-created or go-to-payment, depending on the mode
 * passed in. onCreate reads the order, hotel, create info and mode from the launching intent, then
 * initUI builds the views. initUI picks the icon and status text by mode, fills the order summary,
 * turns the "###"-separated tip string into one TextView per tip, and shows the pay button when
 * the order needs payment. Each tip may carry one link tag or one color tag, which is rendered as
 * a colored span. The next and detail buttons go through mFinish, which closes the order screens
 * and opens the order detail screen; the pay button may open the pay screen first. The handler
 * rewrites a countdown tip once a second while time remains.
 */
package com.selvavik.hotel.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderSuccessActivity extends OrderBaseActivity implements
		View.OnClickListener {
	/**
	 * Mode values read from the "mode" extra. Only 1 gives the success icon and the order's own
	 * status text; any other value, such as 2, gives the pay icon and the fixed online-payment
	 * text.
	 */
	public final static int MODE_ORDERSUCCESS = 1;
	public final static int MODE_PAYPAYPAY = 2;
	@ViewInject(id = R.id.basicinfo_view)
	ViewGroup hotelinfo_view;
	@ViewInject(id = R.id.orderstatus_img)
	RemoteImageView orderstatus_img;
	@ViewInject(id = R.id.next_btn)
	TextView next_btn;
	@ViewInject(id = R.id.orderStatus_tv)
	TextView orderStatus_tv;
	@ViewInject(id = R.id.orderdetail_btn)
	View orderdetail_btn;
	@ViewInject(id = R.id.confirmTipTV)
	ViewGroup confirmTipTV;
	@ViewInject(id = R.id.pay_btn)
	TextView pay_btn;
	Order order;
	Hotel hotel;
	OrderCreateInfo orderSuccessInfo;
	/**
	 * onCreate always overwrites this with the intent extra, which defaults to 1. The launch
	 * overload without a mode therefore opens the success layout.
	 */
	int mode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order extra must be present, because initUI, fillTipView and the click handlers read
		// it without a null check.
		order = (Order) getIntent().getSerializableExtra("order");
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		orderSuccessInfo = (OrderCreateInfo) getIntent().getSerializableExtra(
				"orderSuccessInfo");
		mode = getIntent().getIntExtra("mode", 1);
		initUI();
	}

	private void initUI() {
		// The layout has to be set before any of the view fields above are used.
		setContentView(R.layout.order_success_activity);
		dismissTitleBar();

		if (mode == MODE_ORDERSUCCESS) {
			orderstatus_img.setImageResource(R.drawable.ordersuccess_icon);
			orderStatus_tv.setText(order.getStatusDesc());
		} else {
			orderstatus_img.setImageResource(R.drawable.orderpay_icon);
			orderStatus_tv.setText("在线支付");
		}

		fillOrderBasicView(hotelinfo_view, order);
		fillTipView(order.getTips());

		// The pay button becomes visible when the web order info has need_pay equal to "2", or
		// when the pay info reports a non-zero need-pay value. Otherwise it keeps the visibility
		// set in the layout. The pay_btn case in onClick tests the same condition, so change both
		// together.
		if (order.getWebOrderInfo() != null
				&& TextUtils.equals(
						Util.getStrInMap(order.getWebOrderInfo(), "need_pay"),
						"2"))
			pay_btn.setVisibility(View.VISIBLE);
		else if (order.getPayInfo() != null
				&& order.getPayInfo().getNeedPay() != 0)
			pay_btn.setVisibility(View.VISIBLE);

		// 主题设置
		next_btn.setBackgroundDrawable(ThemeUtility.getDrawable(
				getSelfContext(), "inn_union_round_btn_fillstyle_selector",
				R.drawable.inn_union_round_btn_fillstyle_selector));
		// Both buttons get the same themed selector, looked up by name, with the bundled drawable
		// id passed along.
		pay_btn.setBackgroundDrawable(ThemeUtility.getDrawable(
				getSelfContext(), "inn_union_round_btn_fillstyle_selector",
				R.drawable.inn_union_round_btn_fillstyle_selector));

		next_btn.setOnClickListener(this);
		pay_btn.setOnClickListener(this);
		orderdetail_btn.setOnClickListener(this);
	}

	/**
	 * Returns without touching the views if the container or the order is null.
	 */
	private void fillOrderBasicView(ViewGroup orderBasicView, Order order) {
		if (orderBasicView == null || order == null)
			return;
		String hotelName = order.getHotelName();
		String roomTypeName = order.getRoomTypeName();
		// Room count plus a unit suffix, so a count of 2 becomes "2间".
		String roomTypeNum = order.getRoomNum() + "间";
		String userRank = order.getUserRank();
		String topPrice = order.getTotalPrice();
		((TextView) orderBasicView.findViewById(R.id.hotelName_tv))
				.setText(hotelName);
		((TextView) orderBasicView.findViewById(R.id.roomType_tv))
				.setText(roomTypeName);
		((TextView) orderBasicView.findViewById(R.id.roomTypeNum))
				.setText(roomTypeNum);
		((TextView) orderBasicView.findViewById(R.id.userrank_tv))
				.setText(userRank);
		((TextView) orderBasicView.findViewById(R.id.topprice_tv))
				.setText(topPrice);

		// Finds three digit runs separated by non-digits and captures the second and third. For
		// check-in text whose runs are "…", "03", "07", the groups are "03" and "07", which the
		// code below turns into "3/7".
		Pattern mPattern = Pattern.compile("\\d+[^\\d]+(\\d+)[^\\d]+(\\d+)");
		Matcher mMatcher = mPattern.matcher(order.getCheckIn());
		StringBuilder dateBuilder = new StringBuilder();
		if (mMatcher.find()) {
			String checkIn_month = mMatcher.group(1);
			// Only one leading zero is removed, so "00" becomes "0".
			if (checkIn_month.startsWith("0"))
				checkIn_month = checkIn_month.substring(1);
			String checkIn_day = mMatcher.group(2);
			if (checkIn_day.startsWith("0"))
				checkIn_day = checkIn_day.substring(1);

			dateBuilder.append(checkIn_month).append("/").append(checkIn_day);
		}
		mMatcher = mPattern.matcher(order.getCheckOut());
		// The check-out part is appended after a "-" only when it matches the pattern, giving text
		// such as "3/7-3/9".
		if (mMatcher.find()) {
			dateBuilder.append("-");
			String checkOut_month = mMatcher.group(1);
			if (checkOut_month.startsWith("0"))
				checkOut_month = checkOut_month.substring(1);
			String checkOut_day = mMatcher.group(2);
			if (checkOut_day.startsWith("0"))
				checkOut_day = checkOut_day.substring(1);

			dateBuilder.append(checkOut_month).append("/").append(checkOut_day);
		}

		// The check-date and days text come from the booking object, and the views are left as
		// they are when there is no booking.
		if (order.getBooking() != null) {
			((TextView) orderBasicView.findViewById(R.id.order_checkdate_tv))
					.setText(order.getBooking().getText());
			((TextView) orderBasicView.findViewById(R.id.days_tv))
					.setText(order.getBooking().getDesc());
		}
	}

	private void fillTipView(String info) {
		// An empty or null tip string hides the whole tip container.
		if (!TextUtils.isEmpty(info)) {
			confirmTipTV.setVisibility(View.VISIBLE);
			// Old rows are cleared first, so filling the tips again does not duplicate them.
			confirmTipTV.removeAllViews();
			String[] tmpStrings = info.split("###");
			for (int i = 0; i < tmpStrings.length; i++) {
				String text = tmpStrings[i];
				if (!TextUtils.isEmpty(text)) {
					// Every tip gets a "· " bullet unless it already starts with one.
					if (!text.startsWith("·")) {
						text = "· " + text;
					}
					// 跳过含时间占位符的提示
					if (text.contains("${time}")) {
						continue;
					}
					// Link tip: the URL is the text after `<a href="` (9 characters) up to the
					// first `">`, and the label runs to `</a>`. The whole tag is replaced by the
					// label, and only the label is colored. For example, `· see <a
					// href="u">rules</a> now` becomes "· see rules now", with the span covering
					// indices 6 to 11. If any of the three markers is missing, the tip is not
					// shown at all.
					if (text.contains("<a")) {
						final TextView payRuleTV = createTv();
						int beginIndex = text.indexOf("<a href=\"");
						int beginIndex2 = text.indexOf("\">");
						int beginIndex3 = text.indexOf("</a>");
						if (beginIndex != -1 && beginIndex2 != -1
								&& beginIndex3 != -1) {
							final String url = text.substring(beginIndex + 9,
									beginIndex2);
							String name = text.substring(beginIndex2 + 2,
									beginIndex3);
							text = text.substring(0, beginIndex) + name
									+ (beginIndex3 + 4 < text.length() ? text
											.substring(beginIndex3 + 4,
													text.length()) : "");
							SpannableString span = new SpannableString(text);
							span.setSpan(new ForegroundColorSpan(0xffffa811),
									beginIndex, beginIndex + name.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							payRuleTV.setText(span);
							// The whole row is clickable and opens the extracted URL in the web
							// view screen.
							payRuleTV.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									WebViewActivity.launch(
											OrderSuccessActivity.this, url);
								}
							});
							confirmTipTV.addView(payRuleTV, new ViewGroup.LayoutParams(
									-2, -2));
						}
					} else if (text.contains("<c")) {
						final TextView payRuleTV = createTv();
						// Color tip: the color string follows `<c color="` (10 characters). It is
						// parsed with Color.parseColor, so formats such as "#RRGGBB" work.
						int beginIndex = text.indexOf("<c color=\"");
						int beginIndex2 = text.indexOf("\">");
						int beginIndex3 = text.indexOf("</c>");
						if (beginIndex != -1 && beginIndex2 != -1
								&& beginIndex3 != -1) {
							final String color = text.substring(
									beginIndex + 10, beginIndex2);
							String name = text.substring(beginIndex2 + 2,
									beginIndex3);
							text = text.substring(0, beginIndex) + name
									+ (beginIndex3 + 4 < text.length() ? text
											.substring(beginIndex3 + 4,
													text.length()) : "");
							SpannableString span = new SpannableString(text);
							// If the color cannot be parsed, the exception is swallowed and the
							// row shows as plain text without the span.
							try {
								span.setSpan(new ForegroundColorSpan(Color
										.parseColor(color)), beginIndex,
										beginIndex + name.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} catch (Exception e) {
							}
							payRuleTV.setText(span);
							confirmTipTV.addView(payRuleTV, new ViewGroup.LayoutParams(
									-2, -2));
						}
					} else {
						TextView payRuleTV = createTv();
						payRuleTV.setText(text);
						confirmTipTV.addView(payRuleTV, new ViewGroup.LayoutParams(-2,
								-2));
					}
				}
			}
		} else {
			confirmTipTV.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one tip row. It has bottom padding from a dimension resource, a text size of 13
	 * (TextView.setTextSize uses sp) and a fixed ARGB text color.
	 */
	private TextView createTv() {
		TextView payRuleTV = new TextView(this);
		payRuleTV.setPadding(
				0,
				0,
				0,
				(int) getResources().getDimension(
						R.dimen.confirm_tip_itemmargin));
		payRuleTV.setTextSize(13);
		payRuleTV.setTextColor(0xfff9e5d6);
		return payRuleTV;
	}

	@Override
	protected void mFinish() {
		super.mFinish();
		clearOrderActivitys();
		if (order.isLocalOrder())
			OrderDetailActivity.launch(this, order, 1);
		else
			OrderDetailActivity.launch(this, order.getOrderId(), 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			mFinish();
			break;
		case R.id.orderdetail_btn:
			mFinish();
			break;
		case R.id.pay_btn:
			// The pay screen opens under the same conditions that show the pay button. In every
			// case this screen and the other order screens are closed.
			if ((order.getWebOrderInfo() != null
					&& TextUtils.equals(
							Util.getStrInMap(order.getWebOrderInfo(), "need_pay"),
							"2"))
					|| (order.getPayInfo() != null
					&& order.getPayInfo().getNeedPay() != 0)) {
				// The pay screen receives the full order and the flag 1.
				OrderPayActivity.launch(getActivity(), order, 1);
			}
			clearOrderActivitys();
			finish();
			break;
		}
	}

	private final static int UPDATE_PAY_TIME = 1;
	Date payDate;
	String mustpayTip;
	TextView mustpay_tip;
	/**
	 * Updates the countdown only when it receives an UPDATE_PAY_TIME message. It does nothing
	 * while the tip template or its view is null. While TimeUtil returns remaining text, it puts
	 * that text in place of "${time}" and posts itself again after 1000 ms. Once the text is empty
	 * it shows the expired message and stops posting.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_PAY_TIME) {
				if (TextUtils.isEmpty(mustpayTip) || mustpay_tip == null)
					return;
				String tipText = TimeUtil.timesBetween(new Date(), payDate);
				if (!TextUtils.isEmpty(tipText)) {
					String tmpText = mustpayTip;
					int indexOfTime = tmpText.indexOf("${time}");
					String text1 = tmpText.replace("${time}", tipText);
					SpannableString span = new SpannableString(text1);
					mustpay_tip.setText(span);
					mHandler.sendEmptyMessageDelayed(UPDATE_PAY_TIME, 1000);
				} else {
					mustpay_tip.setText("订单已失效");
				}
			}
		}
	};

	public final static void launch(Context context, Order order,
			Hotel fillOrderInfo, OrderCreateInfo orderCreateInfo) {
		// Sends no mode extra, so the screen opens in MODE_ORDERSUCCESS.
		Intent intent = new Intent(context, OrderSuccessActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("hotel", fillOrderInfo);
		intent.putExtra("orderSuccessInfo", orderCreateInfo);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	public final static void launch(Context context, Order order,
			Hotel fillOrderInfo, OrderCreateInfo orderCreateInfo, int mode) {
		Intent intent = new Intent(context, OrderSuccessActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("hotel", fillOrderInfo);
		intent.putExtra("orderSuccessInfo", orderCreateInfo);
		// The mode extra chooses the icon and status text in initUI.
		intent.putExtra("mode", mode);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	@Override
	protected String getPageName() {
		return "orderresult";
	}
}
