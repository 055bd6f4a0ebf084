/*
 * Models one hotel order as private fields behind getters and setters, with small nested types for
 * payment state, booking text, hold actions and tags. fromJson builds an Order from a fastjson
 * JSONObject by copying a fixed subset of keys, mapping some to differently named fields, for
 * example innerId to orderId and orderId to outOid. Every field it skips keeps its initial value
 * until a setter changes it. clone returns a copy made by super.clone, or null if that throws.
 */
package com.selvavik.hotel.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.model.HotelDetailResult;

import java.util.ArrayList;
import java.util.HashMap;

public class Order extends BaseModel implements Cloneable {

    /**
     * Two named int codes; setBookingType stores any int and does not check it against them.
     */
    public static final int BOOKTYPE_CONFIG = 0;
    public static final int BOOKTYPE_API = 1;

    /**
     * A date-time pattern in SimpleDateFormat style. This class keeps createTime as a raw string
     * and never applies the pattern itself.
     */
    public static final String CREATETIMEFORMAT = "yyyy-MM-dd HH:mm:ss";

    private Share share;

    private String webHotelId;

    /**
     * Kept as an untyped fastjson JSONObject; fromJson does not fill it.
     */
    private JSONObject imCookies;

    /**
     * Prices in this class are strings, so any arithmetic needs parsing by the caller.
     */
    private String totalPrice;

    private String orderId;

    private int status;
    private int canDel; // 是否可以删除
    private int coupon;
    /**
     * Starts as an empty string, unlike the other strings, which start null; fromJson may
     * overwrite it with null.
     */
    private String refundForbidden = "";

    private String statusDesc;
    private String statusDescColor;

    private String roomTypeName; // 房型
    private String headColor;

    private String hid;
    private String hotelName;
    private String roomType;
    private String userRank;
    private String checkIn;
    private String checkOut;
    private String checkInDesc;
    private String checkOutDesc;

    private String createTime;
    private String outOid;
    private String payMode;
    private String oriTotalPrice;

    /**
     * roomNum and person both start at 1. Only roomNum is overwritten by fromJson.
     */
    private int roomNum = 1;
    private int person = 1;
    private String tel400;

    private Coupon couponEngine;
    private OrderComment chooseRoom;
    private OrderComment comments; //当前订单评价
    private ArrayList<OrderComment> options; //订单评价列表

    private boolean localOrder;
    /**
     * Shares the OrderComment type with chooseRoom, comments and the options list.
     */
    private OrderComment invoice;
    private String payment;

    private String channelDesc;//支付方式描述

    private String tips;//订单列表顶部文案

    private Booking booking;

    private ArrayList<OrderFormItem.OrderFormItemGroup> orderFormItemGroups;

    private ArrayList<OrderFormItem.OrderFormItemGroup> serveFormItemGroups;

    private ArrayList<KeyValueModel> choiceData;

    /**
     * Typed as Object so it can hold any value; a caller must cast it to the type it expects.
     */
    private Object coupons;

    //是否客人。1-是，0-否
    private int ifCustomer;

    //房间最大容量，用于房间数量控件
    private int roomMaxNum = 3;

    private String guestName;

    private String guestPhone;

    private int bookingType; //预订方式

    private String fnPrice;  //金融价格

    private PayInfo payInfo;

    private String ratePlanId;

    private ArrayList<HotelDetailResult.ActivityTag> activityTags;//标签

    private String logo;

    private String hotelBrand;

    private String hotelTel;
    
    private String hotelAddress;

	/**
	 * Both coordinates default to 0.0, so a 0 can also mean the order was never given a position.
	 */
	private double  lnt;
	private double  lat;
	
	 /**
	  * Kept as a string rather than a boolean, so checks on it compare text.
	  */
	 private String isFrontChooseRoom;
	 
	 private  ArrayList<Order.Tag>  tags;
	 
     private String discountRate; // 折扣

     private String orderDetailTips;

     private String realCheckName;  //入住客人姓名

     private String realCheckPhone; //入住客人手机号

     private OrderVerifyInfo.Alert alert;

     /**
      * An int flag filled by fromJson, read as 0 when the key is missing; canCommentDesc holds the
      * matching text.
      */
     private int canComment;
     
     private String canCommentDesc;
     
     /**
      * A name and color pair stored as public strings; no format check is made on the color text.
      */
     public static class Tag implements InnModel{
    	 public String name;
    	 public String color;
     }
     
     
     
     /**
      * Each getter in Order returns the stored reference itself, so changing a returned list or
      * object changes this order's state.
      */
     public OrderComment getInvoice() {
 		return invoice;
 	}

 	/**
 	 * Each setter in Order stores the given reference without copying it, so a caller that later
 	 * changes its own list or object also changes this order.
 	 */
 	public void setInvoice(OrderComment invoice) {
 		this.invoice = invoice;
 	}

	public Booking getBooking() {
		return booking;
	}

	public void setBooking(Booking booking) {
		this.booking = booking;
	}

	public JSONObject getImCookies() {
		return imCookies;
	}

	public void setImCookies(JSONObject imCookies) {
		this.imCookies = imCookies;
	}

	public OrderVerifyInfo.Alert getAlert() {
        return alert;
    }

    public int getCanComment() {
        return canComment;
    }

    public void setCanComment(int canComment) {
        this.canComment = canComment;
    }

	public String getCanCommentDesc() {
		return canCommentDesc;
	}

	public void setCanCommentDesc(String canCommentDesc) {
		this.canCommentDesc = canCommentDesc;
	}

	public void setAlert(OrderVerifyInfo.Alert alert) {
        this.alert = alert;
    }

    public ArrayList<HotelDetailResult.ActivityTag> getActivityTags() {
        return activityTags;
    }

    public void setActivityTags(ArrayList<HotelDetailResult.ActivityTag> activityTags) {
        this.activityTags = activityTags;
    }

    public ArrayList<Order.Tag> getTags() {
		return tags;
	}

	public void setTags(ArrayList<Order.Tag> tags) {
		this.tags = tags;
	}

	public String getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public String getOrderDetailTips() {
        return orderDetailTips;
    }

    public void setOrderDetailTips(String orderDetailTips) {
        this.orderDetailTips = orderDetailTips;
    }

    public String getRefundForbidden() {
        return refundForbidden;
    }

    public void setRefundForbidden(String refundForbidden) {
        this.refundForbidden = refundForbidden;
    }

    public Object getCoupons() {
        return coupons;
    }

    public void setCoupons(Object coupons) {
        this.coupons = coupons;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public String getFnPrice() {
        return fnPrice;
    }

    public void setFnPrice(String fnPrice) {
        this.fnPrice = fnPrice;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public String getCheckInDesc() {
        return checkInDesc;
    }

    public void setCheckInDesc(String checkInDesc) {
        this.checkInDesc = checkInDesc;
    }

    public String getCheckOutDesc() {
        return checkOutDesc;
    }

    public void setCheckOutDesc(String checkOutDesc) {
        this.checkOutDesc = checkOutDesc;
    }

    /**
     * Not set by fromJson, so it stays null until setInternalRoomType is called.
     */
    private String internalRoomType;

    public String getInternalRoomType() {
        return internalRoomType;
    }

    public void setInternalRoomType(String internalRoomType) {
        this.internalRoomType = internalRoomType;
    }

    public String getOriTotalPrice() {
        return oriTotalPrice;
    }

    public void setOriTotalPrice(String oriTotalPrice) {
        this.oriTotalPrice = oriTotalPrice;
    }

    public OrderComment getComments() {
        return comments;
    }

    public void setComments(OrderComment comments) {
        this.comments = comments;
    }

    public String getHeadColor() {
        return headColor;
    }

    public void setHeadColor(String headColor) {
        this.headColor = headColor;
    }

    public int getCanDel() {
        return canDel;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    /**
     * fromJson fills this from the delDesc key, together with canDel.
     */
    private String delDesc;

    public String getDelDesc() {
        return delDesc;
    }

    public void setDelDesc(String delDesc) {
        this.delDesc = delDesc;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isLocalOrder() {
        return localOrder;
    }

    public void setLocalOrder(boolean localOrder) {
        this.localOrder = localOrder;
    }

    public String getRatePlanId() {
        return ratePlanId;
    }

    public void setRatePlanId(String ratePlanId) {
        this.ratePlanId = ratePlanId;
    }

    public ArrayList<KeyValueModel> getChoiceData() {
        return choiceData;
    }

    public void setChoiceData(ArrayList<KeyValueModel> choiceData) {
        this.choiceData = choiceData;
    }

    /**
     * A free-form map from string keys to any values; fromJson does not fill it.
     */
    private HashMap<String, Object> webOrderInfo;

    public HashMap<String, Object> getWebOrderInfo() {
        return webOrderInfo;
    }

    public void setWebOrderInfo(HashMap<String, Object> webOrderInfo) {
        this.webOrderInfo = webOrderInfo;
    }

    /**
     * When built by fromJson, this holds the JSON key orderId, not the order id returned by
     * getOrderId.
     */
    public String getOutOid() {
        return outOid;
    }

    public void setOutOid(String outOid) {
        this.outOid = outOid;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getStatusDescColor() {
        return statusDescColor;
    }

    public void setStatusDescColor(String statusDescColor) {
        this.statusDescColor = statusDescColor;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRoomTypeName() {
        return roomTypeName;
    }

    public void setRoomTypeName(String roomTypeName) {
        this.roomTypeName = roomTypeName;
    }

    public String getTel400() {
        return tel400;
    }

    public void setTel400(String tel400) {
        this.tel400 = tel400;
    }

    /**
     * When built by fromJson, this holds the JSON key innerId.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRealCheckPhone() {
        return realCheckPhone;
    }

    public void setRealCheckPhone(String realCheckPhone) {
        this.realCheckPhone = realCheckPhone;
    }

    public String getRealCheckName() {
        return realCheckName;
    }

    public void setRealCheckName(String realCheckName) {
        this.realCheckName = realCheckName;
    }

    public ArrayList<OrderFormItem.OrderFormItemGroup> getOrderFormItemGroups() {
        return orderFormItemGroups;
    }

    public void setOrderFormItemGroups(ArrayList<OrderFormItem.OrderFormItemGroup> orderFormItemGroups) {
        this.orderFormItemGroups = orderFormItemGroups;
    }

    public ArrayList<OrderFormItem.OrderFormItemGroup> getServeFormItemGroups() {
        return serveFormItemGroups;
    }

    public void setServeFormItemGroups(ArrayList<OrderFormItem.OrderFormItemGroup> serveFormItemGroups) {
        this.serveFormItemGroups = serveFormItemGroups;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getChannelDesc() {
        return channelDesc;
    }

    public void setChannelDesc(String channelDesc) {
        this.channelDesc = channelDesc;
    }

    public int getBookingType() {
        return bookingType;
    }

    public void setBookingType(int bookingType) {
        this.bookingType = bookingType;
    }

    /**
     * Payment state with private fields and plain accessors. Status, type, countdown and needPay
     * are ints; amount, times and description are strings. Nothing here checks or converts them,
     * and fromJson does not fill a PayInfo.
     */
    public static class PayInfo implements InnModel {

        private int payStatus;
        private String payStatusDesc;
        private String payAmount;
        private String payBeforeTime;
        private String payCancelTime;
        private int payType;
        private String needPayDesc;
        /**
         * Stored as given; no unit or range is enforced here.
         */
        private int payCountDown;
        private int needPay;

        public String getNeedPayDesc() {
            return needPayDesc;
        }

        public void setNeedPayDesc(String needPayDesc) {
            this.needPayDesc = needPayDesc;
        }

        public int getPayCountDown() {
            return payCountDown;
        }

        public void setPayCountDown(int payCountDown) {
            this.payCountDown = payCountDown;
        }

        public int getPayStatus() {
            return payStatus;
        }

        public void setPayStatus(int payStatus) {
            this.payStatus = payStatus;
        }

        public String getPayStatusDesc() {
            return payStatusDesc;
        }

        public void setPayStatusDesc(String payStatusDesc) {
            this.payStatusDesc = payStatusDesc;
        }

        public String getPayAmount() {
            return payAmount;
        }

        public void setPayAmount(String payAmount) {
            this.payAmount = payAmount;
        }

        public String getPayBeforeTime() {
            return payBeforeTime;
        }

        public void setPayBeforeTime(String payBeforeTime) {
            this.payBeforeTime = payBeforeTime;
        }

        public String getPayCancelTime() {
            return payCancelTime;
        }

        public void setPayCancelTime(String payCancelTime) {
            this.payCancelTime = payCancelTime;
        }

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public int getNeedPay() {
            return needPay;
        }

        public void setNeedPay(int needPay) {
            this.needPay = needPay;
        }
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Reads weborderForms, which is declared further down; Java lets methods use fields declared
     * later in the class.
     */
    public ArrayList<OrderFormItem> getWeborderForms() {
        return weborderForms;
    }

    public void setWeborderForms(ArrayList<OrderFormItem> weborderForms) {
        this.weborderForms = weborderForms;
    }

    public int getIfCustomer() {
        return ifCustomer;
    }

    public void setIfCustomer(int ifCustomer) {
        this.ifCustomer = ifCustomer;
    }

    public int getRoomMaxNum() {
        return roomMaxNum;
    }

    /**
     * Replaces the default of 3 with no bound check, and roomNum is not clamped to the new value.
     */
    public void setRoomMaxNum(int num) {
        this.roomMaxNum = num;
    }

    private ArrayList<OrderFormItem> weborderForms;

    public String getWebHotelId() {
        return webHotelId;
    }

    public void setWebHotelId(String webHotelId) {
        this.webHotelId = webHotelId;
    }

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLnt() {
		return lnt;
	}

	public void setLnt(double lnt) {
		this.lnt = lnt;
	}

	public String getHotelBrand() {
        return hotelBrand;
    }

    public void setHotelBrand(String hotelBrand) {
        this.hotelBrand = hotelBrand;
    }

    public String getIsFrontChooseRoom() {
        return isFrontChooseRoom;
    }

    public void setIsFrontChooseRoom(String isFrontChooseRoom) {
        this.isFrontChooseRoom = isFrontChooseRoom;
    }

    
    /**
     * Three display strings. fromJson fills a Booking by converting the booking object with
     * JSON.toJavaObject, which matches the keys caption, desc and text to these fields.
     */
    public static class Booking implements InnModel {

        private String caption;
        private String desc;
        private String text;

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
    
    /**
     * One hold action: an int action code plus name, color and url strings. No field of Order has
     * this type.
     */
    public static class OrderHold implements InnModel {

        private int action;
        private String name;//name:自动续订／取消续订
        private String color;
        private String url;
        
		public int getAction() {
			return action;
		}
		public void setAction(int action) {
			this.action = action;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getColor() {
			return color;
		}
		public void setColor(String color) {
			this.color = color;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
        
    }

    public String getHotelAddress() {
		return hotelAddress;
	}

	public void setHotelAddress(String hotelAddress) {
		this.hotelAddress = hotelAddress;
	}

	public String getHotelTel() {
		return hotelTel;
	}

	public void setHotelTel(String hotelTel) {
		this.hotelTel = hotelTel;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    /**
     * Defaults to 1; fromJson never sets it.
     */
    public int getPerson() {
        return person;
    }

    public void setPerson(int person) {
        this.person = person;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getGuestPhone() {
        return guestPhone;
    }

    public void setGuestPhone(String guestPhone) {
        this.guestPhone = guestPhone;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(String checkIn) {
        this.checkIn = checkIn;
    }

    public String getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(String checkOut) {
        this.checkOut = checkOut;
    }

    public String getUserRank() {
        return userRank;
    }

    public void setUserRank(String userRank) {
        this.userRank = userRank;
    }

    /**
     * Any int is accepted here; roomMaxNum is not consulted.
     */
    public int getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public Coupon getCouponEngine() {
        return couponEngine;
    }

    public void setCouponEngine(Coupon couponEngine) {
        this.couponEngine = couponEngine;
    }

    public OrderComment getChooseRoom() {
        return chooseRoom;
    }

    public void setChooseRoom(OrderComment chooseRoom) {
        this.chooseRoom = chooseRoom;
    }

    public ArrayList<OrderComment> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<OrderComment> options) {
        this.options = options;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Returns null for a null input; otherwise builds a new Order and copies keys one at a time.
     * getString gives null for a missing key and getIntValue gives 0, so absent keys overwrite
     * defaults; for example, a missing refundForbidden key replaces its empty-string default with
     * null. Fields not read here keep their initializers: person stays 1 and roomMaxNum stays 3.
     */
    public static Order fromJson(JSONObject jo) {
        if (jo != null) {
            Order o = new Order();
            // The JSON innerId becomes orderId. The JSON orderId is stored later as outOid, so the
            // two must not be swapped.
            o.setOrderId(jo.getString("innerId"));
            o.setHid(jo.getString("hid"));
            o.setHotelName(jo.getString("hotelName"));
            o.setRoomType(jo.getString("roomType"));
            // roomTypeDesc feeds roomTypeName, while roomType is copied under its own name.
            o.setRoomTypeName(jo.getString("roomTypeDesc"));
            o.setCheckIn(jo.getString("checkIn"));
            o.setCheckOut(jo.getString("checkOut"));
            o.setTotalPrice(jo.getString("totalPrice"));
            o.setPayMode(jo.getString("payMode"));
            o.setCheckInDesc(jo.getString("checkInDesc"));
            o.setCheckOutDesc(jo.getString("checkOutDesc"));


            // These two reads sit outside the try. A missing or empty lnt or lat gives 0, but
            // text that is not a number fails to parse and throws out of fromJson.
            o.setLnt(jo.getDoubleValue("lnt"));
            o.setLat(jo.getDoubleValue("lat"));
            // getIntValue yields 0 for a missing canComment rather than throwing.
            o.setCanComment(jo.getIntValue("canComment"));
            o.setCanCommentDesc(jo.getString("canCommentDesc"));

            // The single comment object becomes the current comment; the comments array below
            // becomes the options list.
            o.setComments(JSON.toJavaObject(jo.getJSONObject("comment"), OrderComment.class));

            o.setBooking(JSON.toJavaObject(jo.getJSONObject("booking"), Booking.class));

            o.setOptions(OrderComment.fromJsonArray(jo.getJSONArray("comments")));
            // The try covers only these three reads, so one bad value stops just this block. If
            // status is the text abc, getIntValue throws after outOid is set. status then stays 0,
            // roomNum keeps its default 1, and parsing carries on below.
            try {
                o.setOutOid(jo.getString("orderId"));
                o.setStatus(jo.getIntValue("status"));
                // A missing roomNum key yields 0 here, replacing the default 1.
                o.setRoomNum(jo.getIntValue("roomNum"));
            } catch (Exception e) {

            }

            o.setRefundForbidden(jo.getString("refundForbidden"));

            o.setStatusDesc(jo.getString("statusDesc"));
            o.setStatusDescColor(jo.getString("statusDescColor"));
            o.setLogo(jo.getString("logo"));
            o.setCreateTime(jo.getString("createTime"));


            // A missing canDel key reads as 0.
            o.setCanDel(jo.getIntValue("canDel"));
            o.setDelDesc(jo.getString("delDesc"));

            return o;
        }
        return null;
    }

    /**
     * Returns the copy from super.clone cast to Order, or null if cloning throws. With Object's
     * clone, nested objects and lists are shared by the copy and the original, not duplicated.
     */
    @Override
    public Order clone() {
        try {
            return (Order) super.clone();
        } catch (Exception e) {
            return null;
        }
    }

}
