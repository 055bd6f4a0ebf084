/*
 * Models the hotel-detail answer as a tree of plain beans that fastjson fills through their
 * setters or public fields. The top level holds uiType, the hotel's info, the share texts, the
 * room group and the grab actions. The room group fans out into rooms, bookings, prices and tags.
 * Nothing here validates or computes anything, and each getter returns the stored object itself,
 * so a caller that changes a returned list changes this result. Missing keys leave object fields
 * null and numeric fields 0.
 */
package com.selvavik.hotel.protocol.model;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.model.TagModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 酒店详情接口返回: type 1 gives the hotel's detail and share info, type 2 its rooms (roomGroup)
 * and, when the rooms must be fetched from the hotel group's site, the grab actions.
 * HotelInfo and RoomGroup are cached in the database as serialized objects.
 */
public class HotelDetailResult extends BaseModel {

    /**
     * Kept as a string, so it is compared with "1" or "2"; it is null when the answer has no
     * uiType.
     */
    private String uiType;
    /**
     * Null when the answer carries no detail object; missing keys are not replaced with empty
     * objects, so check before use.
     */
    private HotelInfo detail;
    /**
     * The share texts for the hotel; null when absent.
     */
    private ShareInfo shareInfo;
    /**
     * The whole room part of the answer; null when the answer has none.
     */
    private RoomGroup roomGroup;
    /**
     * Raw ActionParam entries in the server's order; null when the answer has no grab list.
     */
    private ArrayList<ActionParam> grab;

    public String getUiType() {
        return uiType;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public HotelInfo getDetail() {
        return detail;
    }

    public void setDetail(HotelInfo detail) {
        this.detail = detail;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public RoomGroup getRoomGroup() {
        return roomGroup;
    }

    public void setRoomGroup(RoomGroup roomGroup) {
        this.roomGroup = roomGroup;
    }

    public ArrayList<ActionParam> getGrab() {
        return grab;
    }

    public void setGrab(ArrayList<ActionParam> grab) {
        this.grab = grab;
    }

    /**
     * 酒店基本信息
     */
    public static class HotelInfo implements InnModel {
        /**
         * The hotel id is kept as a string, so compare it with equals, not as a number.
         */
        private String hid;
        /**
         * fullName and shortName are both kept, and neither falls back to the other here.
         */
        private String fullName;
        private String shortName;
        /**
         * These are primitive doubles: a missing lat or lnt reads as 0.0, not null, so a missing
         * value cannot be told apart from a real zero.
         */
        private double lat;
        private double lnt;
        /**
         * address and region are plain strings as sent; region is not derived from the
         * coordinates.
         */
        private String address;
        private String region;
        /**
         * One phone string as sent; it is not split into numbers here.
         */
        private String phone;
        private String group;
        private String hotelGroupName;
        /**
         * specialVouchers, buildTime and service are plain strings passed through unchanged.
         */
        private String specialVouchers;
        private String buildTime;
        private String service;
        /**
         * An int, so a missing key gives 0 rather than null.
         */
        private int isFavorite;
        /**
         * Kept as the server's string; no date parsing happens in this model.
         */
        private String detailChangeTime;
        /**
         * Mapped to HotelShare, which has no fields, so everything inside "share" is dropped and
         * only whether it was present (non-null) is kept.
         */
        private HotelShare share;
        /**
         * The images sit one level down in hotelImg.hotelImgs, and both levels may be null.
         */
        private HotelImg hotelImg;
        /**
         * Null when the answer has no comment summary; check it before reading score.
         */
        private CommentDetail commentDetail;
        /**
         * Logo addresses as plain strings, in the server's order.
         */
        private ArrayList<String> hotelLogos;
        /**
         * A list of Service beans, which use public fields rather than the getters and setters
         * used by most beans here.
         */
        private ArrayList<Service> services;

        public String getHid() {
            return hid;
        }

        public void setHid(String hid) {
            this.hid = hid;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getHotelGroupName() {
            return hotelGroupName;
        }

        public void setHotelGroupName(String hotelGroupName) {
            this.hotelGroupName = hotelGroupName;
        }

        public String getSpecialVouchers() {
            return specialVouchers;
        }

        public void setSpecialVouchers(String specialVouchers) {
            this.specialVouchers = specialVouchers;
        }

        public String getBuildTime() {
            return buildTime;
        }

        public void setBuildTime(String buildTime) {
            this.buildTime = buildTime;
        }

        public String getService() {
            return service;
        }

        public void setService(String service) {
            this.service = service;
        }

        public int getIsFavorite() {
            return isFavorite;
        }

        public void setIsFavorite(int isFavorite) {
            this.isFavorite = isFavorite;
        }

        public String getDetailChangeTime() {
            return detailChangeTime;
        }

        public void setDetailChangeTime(String detailChangeTime) {
            this.detailChangeTime = detailChangeTime;
        }

        public HotelShare getShare() {
            return share;
        }

        public void setShare(HotelShare share) {
            this.share = share;
        }

        public HotelImg getHotelImg() {
            return hotelImg;
        }

        public void setHotelImg(HotelImg hotelImg) {
            this.hotelImg = hotelImg;
        }

        public CommentDetail getCommentDetail() {
            return commentDetail;
        }

        public void setCommentDetail(CommentDetail commentDetail) {
            this.commentDetail = commentDetail;
        }

        public ArrayList<String> getHotelLogos() {
            return hotelLogos;
        }

        public void setHotelLogos(ArrayList<String> hotelLogos) {
            this.hotelLogos = hotelLogos;
        }

        public ArrayList<Service> getServices() {
            return services;
        }

        public void setServices(ArrayList<Service> services) {
            this.services = services;
        }
    }

    /**
     * 酒店分享信息
     */
    public static class HotelShare implements InnModel {
    }

    /**
     * 酒店图片
     */
    public static class HotelImg implements InnModel {
        /**
         * Null when the answer has no image list; an empty list stays empty.
         */
        private ArrayList<HotelImgItem> hotelImgs;

        public ArrayList<HotelImgItem> getHotelImgs() {
            return hotelImgs;
        }

        public void setHotelImgs(ArrayList<HotelImgItem> hotelImgs) {
            this.hotelImgs = hotelImgs;
        }
    }

    /**
     * 一张图片: 分类(type)、名称和地址
     */
    public static class HotelImgItem implements InnModel {
        private String type;
        /**
         * The image's display name as sent.
         */
        private String name;
        /**
         * The image address as sent; no url checks are made.
         */
        private String url;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * 点评概况: status "1" means the comment list can be opened.
     */
    public static class CommentDetail implements InnModel {
        /**
         * score and cnt_total stay strings as sent, for example "4.6" and "128"; nothing here
         * converts them to numbers.
         */
        private String score;
        private String cnt_total;
        /**
         * Compare it with "1"; a null, as when the key is missing, is not "1".
         */
        private String status;

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getCnt_total() {
            return cnt_total;
        }

        public void setCnt_total(String cnt_total) {
            this.cnt_total = cnt_total;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * 酒店设施服务: 图标与名称
     */
    public static class Service implements InnModel {
        /**
         * Public fields, so fastjson fills them directly; each is null when its key is absent.
         */
        public String icon;
        public String value;
    }

    /**
     * 分享内容
     */
    public static class ShareInfo implements InnModel {
        /**
         * All the share texts live one level down in base, and both ShareInfo and base may be
         * null.
         */
        private ShareInfoBase base;

        public ShareInfoBase getBase() {
            return base;
        }

        public void setBase(ShareInfoBase base) {
            this.base = base;
        }
    }

    /**
     * The share texts themselves: title, desc and link, plus log, catelog and bizType under the
     * names used here; each is null when absent.
     */
    public static class ShareInfoBase implements InnModel {
        private String log;
        private String title;
        private String desc;
        /**
         * The link as sent; no url checks are made here.
         */
        private String link;
        private String catelog;
        private String bizType;

        public String getLog() {
            return log;
        }

        public void setLog(String log) {
            this.log = log;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getCatelog() {
            return catelog;
        }

        public void setCatelog(String catelog) {
            this.catelog = catelog;
        }

        public String getBizType() {
            return bizType;
        }

        public void setBizType(String bizType) {
            this.bizType = bizType;
        }
    }

    /**
     * 房间列表及其附加信息. roomTag maps a room id to the tag types ("a,b") of activityTag
     * that apply to it.
     */
    public static class RoomGroup implements InnModel {
        /**
         * checkIn and checkOut are strings as sent; no date parsing happens here.
         */
        private String checkIn;
        private String checkOut;
        private String checkInDesc;
        /**
         * A string as sent; it is not compared with detailChangeTime here.
         */
        private String roomStatusChangeTime;
        /**
         * A missing dataStatus reads as 0, which is not 2, so the rooms are not fetched again.
         */
        private int dataStatus;
        /**
         * Kept apart from dataStatus; when missing, it also reads as 0.
         */
        private int status;
        /**
         * mpd and prompt are plain strings passed through.
         */
        private String mpd;
        private String prompt;
        /**
         * hdRooms and starHdRooms are two separate lists of the same Room type, and either may be
         * null.
         */
        private ArrayList<Room> hdRooms;
        private ArrayList<Room> starHdRooms;
        /**
         * The lookup table for roomTag: for example, roomTag {"1001":"a,b"} selects the entries
         * here whose tagType is "a" or "b".
         */
        private ArrayList<ActivityTag> activityTag;
        /**
         * Each value is one comma-separated string, not a list, so it must be split on ',' before
         * matching tagType.
         */
        private HashMap<String, String> roomTag;
        private ArrayList<SpecialService> specialList;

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

        public String getCheckInDesc() {
            return checkInDesc;
        }

        public void setCheckInDesc(String checkInDesc) {
            this.checkInDesc = checkInDesc;
        }

        public String getRoomStatusChangeTime() {
            return roomStatusChangeTime;
        }

        public void setRoomStatusChangeTime(String roomStatusChangeTime) {
            this.roomStatusChangeTime = roomStatusChangeTime;
        }

        /**
         * 2: the rooms are not live yet and are fetched again with op "r".
         */
        public int getDataStatus() {
            return dataStatus;
        }

        public void setDataStatus(int dataStatus) {
            this.dataStatus = dataStatus;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMpd() {
            return mpd;
        }

        public void setMpd(String mpd) {
            this.mpd = mpd;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }

        public ArrayList<Room> getHdRooms() {
            return hdRooms;
        }

        public void setHdRooms(ArrayList<Room> hdRooms) {
            this.hdRooms = hdRooms;
        }

        public ArrayList<Room> getStarHdRooms() {
            return starHdRooms;
        }

        public void setStarHdRooms(ArrayList<Room> starHdRooms) {
            this.starHdRooms = starHdRooms;
        }

        public ArrayList<ActivityTag> getActivityTag() {
            return activityTag;
        }

        public void setActivityTag(ArrayList<ActivityTag> activityTag) {
            this.activityTag = activityTag;
        }

        public HashMap<String, String> getRoomTag() {
            return roomTag;
        }

        public void setRoomTag(HashMap<String, String> roomTag) {
            this.roomTag = roomTag;
        }

        public ArrayList<SpecialService> getSpecialList() {
            return specialList;
        }

        public void setSpecialList(ArrayList<SpecialService> specialList) {
            this.specialList = specialList;
        }
    }

    /**
     * 一个房型. favorableRooms are its discounted variants, companyRooms (star hotels) its
     * corporate rates.
     */
    public static class Room implements InnModel {
        /**
         * roomName and favRoomName are separate fields, and neither is filled from the other.
         */
        private String roomName;
        private String favRoomName;
        /**
         * roomImg is a single address and roomImgs is a list; they are separate fields, so one may
         * be set without the other.
         */
        private String roomImg;
        private ArrayList<String> roomImgs;
        private String folding;
        /**
         * The booking state and price for this room; a null here is different from a booking whose
         * status is 0.
         */
        private RoomBooking booking;
        /**
         * description and roomDesc are different types: RoomDescription holds the detail texts and
         * tags, while RoomDesc holds only the three-part header price.
         */
        private RoomDescription description;
        private RoomDesc roomDesc;
        /**
         * minPrice reuses RoomPrice, the same shape as a booking's price.
         */
        private RoomPrice minPrice;
        /**
         * Rooms nest: favorableRooms and companyRooms are Room lists themselves, each entry with
         * its own booking, description and prices, and fastjson fills them to any depth.
         */
        private ArrayList<Room> favorableRooms;
        private ArrayList<Room> companyRooms;

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getFavRoomName() {
            return favRoomName;
        }

        public void setFavRoomName(String favRoomName) {
            this.favRoomName = favRoomName;
        }

        public String getRoomImg() {
            return roomImg;
        }

        public void setRoomImg(String roomImg) {
            this.roomImg = roomImg;
        }

        public ArrayList<String> getRoomImgs() {
            return roomImgs;
        }

        public void setRoomImgs(ArrayList<String> roomImgs) {
            this.roomImgs = roomImgs;
        }

        /**
         * "1": the row starts folded.
         */
        public String getFolding() {
            // Stored as a string, so compare it with "1" rather than with a number.
            return folding;
        }

        public void setFolding(String folding) {
            this.folding = folding;
        }

        public RoomBooking getBooking() {
            return booking;
        }

        public void setBooking(RoomBooking booking) {
            this.booking = booking;
        }

        public RoomDescription getDescription() {
            return description;
        }

        public void setDescription(RoomDescription description) {
            this.description = description;
        }

        public RoomDesc getRoomDesc() {
            return roomDesc;
        }

        public void setRoomDesc(RoomDesc roomDesc) {
            this.roomDesc = roomDesc;
        }

        public RoomPrice getMinPrice() {
            return minPrice;
        }

        public void setMinPrice(RoomPrice minPrice) {
            this.minPrice = minPrice;
        }

        public ArrayList<Room> getFavorableRooms() {
            return favorableRooms;
        }

        public void setFavorableRooms(ArrayList<Room> favorableRooms) {
            this.favorableRooms = favorableRooms;
        }

        public ArrayList<Room> getCompanyRooms() {
            return companyRooms;
        }

        public void setCompanyRooms(ArrayList<Room> companyRooms) {
            this.companyRooms = companyRooms;
        }
    }

    /**
     * 预订信息. status: 0 not bookable, 1 online booking, 2 booking by phone (tels).
     */
    public static class RoomBooking implements InnModel {
        /**
         * A missing status reads as 0, so such a booking is treated the same as one that cannot be
         * booked.
         */
        private int status;
        private String roomId;
        private String ratePlanId;
        private String button;
        /**
         * paymentTypeDesc is text as sent, separate from RoomDescription's own paymentType.
         */
        private String paymentTypeDesc;
        private RoomPrice roomPrice;
        /**
         * Used with status 2; each KeyValueModel is one phone entry.
         */
        private ArrayList<KeyValueModel> tels;
        /**
         * The same ActivityTag type as RoomGroup.activityTag, so tags from either list can be
         * compared field by field.
         */
        private ArrayList<ActivityTag> activityTags;
        /**
         * Kept as an untyped fastjson JSONObject, so whatever keys the server sends are held as
         * they came.
         */
        private JSONObject imcookies;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getRatePlanId() {
            return ratePlanId;
        }

        public void setRatePlanId(String ratePlanId) {
            this.ratePlanId = ratePlanId;
        }

        public String getButton() {
            return button;
        }

        public void setButton(String button) {
            this.button = button;
        }

        public String getPaymentTypeDesc() {
            return paymentTypeDesc;
        }

        public void setPaymentTypeDesc(String paymentTypeDesc) {
            this.paymentTypeDesc = paymentTypeDesc;
        }

        public RoomPrice getRoomPrice() {
            return roomPrice;
        }

        public void setRoomPrice(RoomPrice roomPrice) {
            this.roomPrice = roomPrice;
        }

        public ArrayList<KeyValueModel> getTels() {
            return tels;
        }

        public void setTels(ArrayList<KeyValueModel> tels) {
            this.tels = tels;
        }

        public ArrayList<ActivityTag> getActivityTags() {
            return activityTags;
        }

        public void setActivityTags(ArrayList<ActivityTag> activityTags) {
            this.activityTags = activityTags;
        }

        public JSONObject getImcookies() {
            return imcookies;
        }

        public void setImcookies(JSONObject imcookies) {
            this.imcookies = imcookies;
        }
    }

    /**
     * 价格: symbol + priceDesc + priceSuffix is what is shown, e.g. "￥" "199" "起".
     */
    public static class RoomPrice implements InnModel {
        /**
         * The parts are not joined here; a null part stays null, and the caller decides how to
         * show it.
         */
        private String symbol;
        /**
         * price is a separate field from priceDesc, and only priceDesc is part of the shown text.
         */
        private String price;
        private String priceDesc;
        private String priceSuffix;
        /**
         * priceMarket is its own string, kept apart from price and priceDesc.
         */
        private String priceMarket;
        /**
         * member is one string, and memberPrices is a list of per-level MemberPrice entries.
         */
        private String member;
        /**
         * Null when there are no member rates; each entry pairs a level with a price.
         */
        private ArrayList<MemberPrice> memberPrices;

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPriceDesc() {
            return priceDesc;
        }

        public void setPriceDesc(String priceDesc) {
            this.priceDesc = priceDesc;
        }

        public String getPriceSuffix() {
            return priceSuffix;
        }

        public void setPriceSuffix(String priceSuffix) {
            this.priceSuffix = priceSuffix;
        }

        public String getPriceMarket() {
            return priceMarket;
        }

        public void setPriceMarket(String priceMarket) {
            this.priceMarket = priceMarket;
        }

        public String getMember() {
            return member;
        }

        public void setMember(String member) {
            this.member = member;
        }

        public ArrayList<MemberPrice> getMemberPrices() {
            return memberPrices;
        }

        public void setMemberPrices(ArrayList<MemberPrice> memberPrices) {
            this.memberPrices = memberPrices;
        }
    }

    /**
     * 会员价: 会员等级与价格
     */
    public static class MemberPrice implements InnModel {
        /**
         * One level name with its price; a list of these makes up memberPrices.
         */
        private String member;
        /**
         * The price as a string, for example "179"; no arithmetic is done on it here.
         */
        private String price;

        public String getMember() {
            return member;
        }

        public void setMember(String member) {
            this.member = member;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    /**
     * 房型描述
     */
    public static class RoomDescription implements InnModel {
        private String roomName;
        private String basicInfo;
        /**
         * roomNumDesc, paymentType and backCash are plain strings as sent.
         */
        private String roomNumDesc;
        private String paymentType;
        private String backCash;
        /**
         * tags and otherTags are two separate TagModel lists, and either may be null.
         */
        private ArrayList<TagModel> tags;
        private ArrayList<TagModel> otherTags;
        /**
         * Key-value lines describing the room, in the server's order.
         */
        private ArrayList<KeyValueModel> roomDescriptions;
        /**
         * Null when the room has no postscript; the dialog texts sit one level down in content.
         */
        private PostScript postscript;

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getBasicInfo() {
            return basicInfo;
        }

        public void setBasicInfo(String basicInfo) {
            this.basicInfo = basicInfo;
        }

        public String getRoomNumDesc() {
            return roomNumDesc;
        }

        public void setRoomNumDesc(String roomNumDesc) {
            this.roomNumDesc = roomNumDesc;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public String getBackCash() {
            return backCash;
        }

        public void setBackCash(String backCash) {
            this.backCash = backCash;
        }

        public ArrayList<TagModel> getTags() {
            return tags;
        }

        public void setTags(ArrayList<TagModel> tags) {
            this.tags = tags;
        }

        public ArrayList<TagModel> getOtherTags() {
            return otherTags;
        }

        public void setOtherTags(ArrayList<TagModel> otherTags) {
            this.otherTags = otherTags;
        }

        public ArrayList<KeyValueModel> getRoomDescriptions() {
            return roomDescriptions;
        }

        public void setRoomDescriptions(ArrayList<KeyValueModel> roomDescriptions) {
            this.roomDescriptions = roomDescriptions;
        }

        public PostScript getPostscript() {
            return postscript;
        }

        public void setPostscript(PostScript postscript) {
            this.postscript = postscript;
        }
    }

    /**
     * 附注: an icon (image) that opens a dialog with content's title and text.
     */
    public static class PostScript implements InnModel {
        /**
         * image and content may each be null independently of the other.
         */
        private String image;
        private Content content;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public Content getContent() {
            return content;
        }

        public void setContent(Content content) {
            this.content = content;
        }

        public static class Content implements InnModel {
            /**
             * title and text are plain strings; no markup handling happens here.
             */
            private String title;
            private String text;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }

    /**
     * 房型头部价格: preffix + middle + suffix, e.g. "￥" "199" "起".
     */
    public static class RoomDesc implements InnModel {
        /**
         * fastjson fills this only from a key spelled preffix, so renaming the setter stops it
         * from being filled.
         */
        private String preffix;
        private String middle;
        private String suffix;

        public String getPreffix() {
            return preffix;
        }

        public void setPreffix(String preffix) {
            this.preffix = preffix;
        }

        public String getMiddle() {
            return middle;
        }

        public void setMiddle(String middle) {
            this.middle = middle;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }
    }

    /**
     * 活动标签; sent back with verify and create as it came.
     */
    public static class ActivityTag implements InnModel {
        /**
         * Public fields filled directly; every value, status included, stays a string.
         */
        public String tagid;
        /**
         * The value that roomTag entries refer to, for example "a" in "a,b".
         */
        public String tagType;
        /**
         * Keep every field exactly as received: these tags are sent back unchanged, so altering a
         * value changes what the server gets.
         */
        public String tag;
        public String title;
        public String theme;
        public String status;
        public String activityLogo;
        public String tagPackage;
        public String tagPickup;
        public String tagCustom;
        public String tagBreakfast;
        public String onlineStr;
        public String offlineStr;
    }

    /**
     * 特色服务
     */
    public static class SpecialService implements InnModel {
        /**
         * Title, theme and logo are all strings as sent, each null when absent.
         */
        private String title;
        private String theme;
        private String activityLogo;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTheme() {
            return theme;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public String getActivityLogo() {
            return activityLogo;
        }

        public void setActivityLogo(String activityLogo) {
            this.activityLogo = activityLogo;
        }
    }
}
