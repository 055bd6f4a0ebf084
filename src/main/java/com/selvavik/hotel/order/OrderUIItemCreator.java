/*
 * Builds the grouped form items an order screen renders and stores them on the order, replacing
 * any groups it already had. setUIForm builds the booking form. Its first group holds room count,
 * guest and phone; its second holds supplier forms, coupon forms, then notice and welfare popups
 * read from the info map. setOrderDetailUIForm builds the detail view. Its order-info group holds
 * number, amount, coupons, contact, supplier forms, notices and welfare, read from the order's web
 * order info; its check-in group holds name and phone. Notices and welfare are split on "###", and
 * their abbreviations become the visible values only when the counts match.
 */
package com.selvavik.hotel.order;

import android.text.TextUtils;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderUIItemCreator {


	public static void setUIForm(Order order, Map<String, Object> info) {

		// 到店付款
		order.setTips("到店付款");

		ArrayList<OrderFormItem.OrderFormItemGroup> orderFormItemGroups = new ArrayList<OrderFormItem.OrderFormItemGroup>(
				2);
		OrderFormItem.OrderFormItemGroup group;
		
		// 第一组包含1.房间数量2.入住人3.手机号
		group = new OrderFormItem.OrderFormItemGroup();
		ArrayList<OrderFormItem> item1 = new ArrayList<OrderFormItem>(3);

		// 房间数量
		OrderFormItem item;
		// The room count is the editable "addRoom" item, carrying the maximum and the customer
		// flag, only when more than one room is allowed. Otherwise it is a read-only "basic" row.
		if (order.getRoomMaxNum() > 1) {
			item = new OrderFormItem("addRoom", "房间数量",
					order.getRoomNum() + "间");
			item.setRoomMaxNum(order.getRoomMaxNum());
			item.setIfCustomer(order.getIfCustomer());
		} else {
			item = new OrderFormItem("basic", "房间数量",
					order.getRoomNum() + "间");
		}
		item1.add(item);

		// 入住人
		item = new OrderFormItem("edit", "入住人",
				order.getGuestName(), "guestname", "请填写入住人姓名");
		item1.add(item);

		// 手机号
		item = new OrderFormItem("edit", "联系电话",
				order.getGuestPhone(), "contactphone", "请填写联系人手机号");
		item1.add(item);

		group.setItems(item1);
		orderFormItemGroups.add(group);

		// 第二组 1供应商表单 2优惠券 3温馨提示 4本单福利
		group = new OrderFormItem.OrderFormItemGroup();
		ArrayList<OrderFormItem> item2 = new ArrayList<OrderFormItem>();

		// 直接取service下发的weborderinfo
		if (order.getWeborderForms() != null)
			item2.addAll(order.getWeborderForms());

		// 有一部分是在这里构造的，优惠券 温馨提示 优惠福利
		// 优惠券列表
		if (order.getCouponEngine() != null) {
			boolean checked = false;
			// The coupon is pre-checked only when the string form of "selectCoupon" is exactly
			// "1". An Integer 1 gives "1" and is checked; "0" or a missing key is not.
			if (info != null && info.containsKey("selectCoupon"))
				checked = TextUtils.equals("1", info.get("selectCoupon")
						.toString());
			ArrayList<OrderFormItem> couponForms = order.getCouponEngine()
					.createOrderForms(checked);
			if (couponForms != null && couponForms.size() > 0)
				item2.addAll(couponForms);
		}

		// 温馨提示
		String notice = Util.getStrInMap(info, "notice");
		String notice_abbr = null;
		if (!TextUtils.isEmpty(notice)) {
			// String.split drops trailing empty pieces, so "A###" gives one notice, not two.
			final String[] notices = notice.split("###");
			if (notices != null) {
				notice_abbr = Util.getStrInMap(info, "notice_abbr");
				final String[] noticeAbbrs = !TextUtils.isEmpty(notice_abbr) ? notice_abbr
						.split("###") : null;
				// Abbreviations are used only when their count equals the notice count. For notice
				// "A###B" with abbreviation "a", the counts are 2 and 1, so the rows show "A" and
				// "B". With "a###b" the rows show "a" and "b", and the popups hold "A" and "B".
				final String[] finalNoticeAbbrs = (noticeAbbrs == null || noticeAbbrs.length != notices.length) ? notices
						: noticeAbbrs;
				ArrayList<OrderFormItem> items = new ArrayList<OrderFormItem>(
						notices.length);
				for (int i = 0; i < notices.length; i++) {
					final String title = notices[i];
					final String value = finalNoticeAbbrs[i];
					// Each "window" row shows the short value inline and holds the full text as
					// its popup detail.
					OrderFormItem item3 = new OrderFormItem(
							"window", "温馨提示", value);
					item3.setWindow_title("温馨提示");
					item3.setWindow_detail(title);
					item2.add(item3);
				}
			}
		}

		// 优惠福利 tag welfare_abbr welfare
		String welfare = Util.getStrInMap(info, "welfare");
		if (!TextUtils.isEmpty(welfare)) {
			final String[] welfares = welfare.split("###");
			if (welfares != null) {
				// The welfare variable is reused to hold the abbreviation string. The full texts
				// are already in welfares.
				welfare = Util.getStrInMap(info, "welfare_abbr");
				final String[] welfares_abbrs = !TextUtils.isEmpty(welfare) ? welfare
						.split("###") : null;
				final String[] finalWelfaresAbbrs = (welfares_abbrs == null || welfares_abbrs.length != welfares.length) ? welfares
						: welfares_abbrs;
				ArrayList<OrderFormItem> items = new ArrayList<OrderFormItem>(
						welfares.length);
				for (int i = 0; i < welfares.length; i++) {
					final String title = welfares[i];
					final String value = finalWelfaresAbbrs[i];
					OrderFormItem item3 = new OrderFormItem(
							"window", "本单福利", value);
					item3.setWindow_title("本单福利");
					item3.setWindow_detail(title);
					item2.add(item3);
				}
			}
		}

		// 设置第二组
		group.setItems(item2);
		orderFormItemGroups.add(group);

		// Replaces whatever groups the order held before.
		order.setOrderFormItemGroups(orderFormItemGroups);
	}

	public static void setOrderDetailUIForm(Order order) {
		// Two groups are built: order info, then check-in info.
		ArrayList<OrderFormItem.OrderFormItemGroup> orderDetailFormItemGroup = new ArrayList<OrderFormItem.OrderFormItemGroup>(2);

		// 订单信息
		OrderFormItem.OrderFormItemGroup orderDetailGroup = new OrderFormItem.OrderFormItemGroup();

		orderDetailGroup.setGroupName("订单信息");
		// Remote icon addresses for the two group headers.
		final String ORDERDETAIL_ORDERINFO_ICON_URL = "http://static.hotel.example/images/icon/orderinfo.png";
		final String ORDERDETAIL_CHECKINMSG_ICON_URL = "http://static.hotel.example/images/icon/customerName.png";

		orderDetailGroup.setIcon(ORDERDETAIL_ORDERINFO_ICON_URL);
		ArrayList<OrderFormItem> orderDetailItems = new ArrayList<OrderFormItem>(
				3);

		orderDetailItems.add(new OrderFormItem("basic",
				"订单编号", order.getOutOid()));

		String tradetitle = "订单金额";
		String amount = order.getTotalPrice();
		// Adds a currency sign when the amount has none, so "300" becomes "￥300". An amount that
		// already contains the sign is kept as is.
		if (!amount.contains("￥"))
			amount = "￥" + amount;
		String tradedetail = amount;

		HashMap<String, Object> mapWebOrderInfo = order.getWebOrderInfo();
		if (mapWebOrderInfo != null) {
			// Server-sent tradetitle and tradedetail replace the default label and the formatted
			// amount, whichever are present.
			if (mapWebOrderInfo.containsKey("tradetitle"))
				tradetitle = mapWebOrderInfo.get("tradetitle").toString();
			if (mapWebOrderInfo.containsKey("tradedetail"))
				tradedetail = mapWebOrderInfo.get("tradedetail").toString();
		}

		orderDetailItems.add(new OrderFormItem("basic",
				tradetitle, tradedetail));

		// 优惠券信息
		if (order.getCouponEngine() != null) {
			boolean checked = false;
			// Unlike setUIForm, the coupon selection here comes from the order's own web order
			// info.
			if (order.getWebOrderInfo() != null
					&& order.getWebOrderInfo().containsKey("selectCoupon"))
				checked = TextUtils.equals("1", order.getWebOrderInfo()
						.get("selectCoupon").toString());
			ArrayList<OrderFormItem> couponFormItems = order.getCouponEngine()
					.createOrderForms(checked);
			if (couponFormItems != null && couponFormItems.size() > 0)
				orderDetailItems.addAll(couponFormItems);
		}

		// 联系客服
		String brand = order.getHotelBrand();
		// A contact row of type "tel" is added only when both the brand and the 400 number are
		// non-empty. Its value is the brand followed by a fixed suffix.
		if (!TextUtils.isEmpty(brand)
				&& !TextUtils.isEmpty(order.getTel400())) {
			OrderFormItem mOrderFormItem = new OrderFormItem();
			mOrderFormItem.setType("tel");
			mOrderFormItem.setKey("渠道信息");
			mOrderFormItem.setValue(brand + "官网");
			mOrderFormItem.setTel(order.getTel400());
			mOrderFormItem.setRighttext("联系客服");
			orderDetailItems.add(mOrderFormItem);
		}

		// 针对供应商的传入信息
		if (order.getWeborderForms() != null)
			orderDetailItems.addAll(order.getWeborderForms());

		// 温馨提示
		String notice = Util.getStrInMap(mapWebOrderInfo, "notice");
		String notice_abbr = null;
		if (!TextUtils.isEmpty(notice)) {
			final String[] notices = notice.split("###");
			if (notices != null) {
				notice_abbr = Util.getStrInMap(mapWebOrderInfo, "notice_abbr");
				final String[] noticeAbbrs = !TextUtils.isEmpty(notice_abbr) ? notice_abbr
						.split("###") : null;
				final String[] finalNoticeAbbrs = (noticeAbbrs == null || noticeAbbrs.length != notices.length) ? notices
						: noticeAbbrs;
				ArrayList<OrderFormItem> items = new ArrayList<OrderFormItem>(
						notices.length);
				for (int i = 0; i < notices.length; i++) {
					final String title = notices[i];
					final String value = finalNoticeAbbrs[i];
					OrderFormItem item3 = new OrderFormItem(
							"window", "温馨提示", value);
					item3.setWindow_title("温馨提示");
					item3.setWindow_detail(title);

					orderDetailItems.add(item3);
				}
			}
		}

		// 优惠福利 tag welfare_abbr welfare
		String welfare = Util.getStrInMap(mapWebOrderInfo, "welfare");
		if (!TextUtils.isEmpty(welfare)) {
			final String[] welfares = welfare.split("###");
			if (welfares != null) {
				welfare = Util.getStrInMap(mapWebOrderInfo, "welfare_abbr");
				final String[] welfares_abbrs = !TextUtils.isEmpty(welfare) ? welfare
						.split("###") : null;
				final String[] finalWelfaresAbbrs = (welfares_abbrs == null || welfares_abbrs.length != welfares.length) ? welfares
						: welfares_abbrs;
				ArrayList<OrderFormItem> items = new ArrayList<OrderFormItem>(
						welfares.length);
				for (int i = 0; i < welfares.length; i++) {
					final String title = welfares[i];
					final String value = finalWelfaresAbbrs[i];
					OrderFormItem item3 = new OrderFormItem(
							"window", "本单福利", value);
					item3.setWindow_title("本单福利");
					item3.setWindow_detail(title);
					orderDetailItems.add(item3);
				}
			}
		}

		orderDetailGroup.setItems(orderDetailItems);
		orderDetailFormItemGroup.add(orderDetailGroup);

		OrderFormItem.OrderFormItemGroup checkinGroup = new OrderFormItem.OrderFormItemGroup();
		checkinGroup.setGroupName("入住人信息");
		checkinGroup.setIcon(ORDERDETAIL_CHECKINMSG_ICON_URL);
		ArrayList<OrderFormItem> checkinList = new ArrayList<OrderFormItem>();

		// The actual check-in name and phone are preferred; each falls back to the booking guest's
		// value when it is empty.
		String checkinname = order.getRealCheckName();
		if(TextUtils.isEmpty(checkinname))
			checkinname = order.getGuestName();
		String checkinphone = order.getRealCheckPhone();
		if(TextUtils.isEmpty(checkinphone))
			checkinphone = order.getGuestPhone();
		checkinList.add(new OrderFormItem("basic",
				"入住人", checkinname));
		checkinList.add(new OrderFormItem("basic",
				"联系电话", checkinphone));
		checkinGroup.setItems(checkinList);
		orderDetailFormItemGroup.add(checkinGroup);

		// Replaces the order's groups, including any that setUIForm built earlier.
		order.setOrderFormItemGroups(orderDetailFormItemGroup);
	}
}
