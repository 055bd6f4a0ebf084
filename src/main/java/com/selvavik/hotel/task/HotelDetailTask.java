/*
 * Loads either the information or the room data for one hotel and date range, mixing a local
 * database cache with network calls and reporting every result as an EventBus event. onTaskLoading
 * always returns null. For info it posts the cached copy first, then the server copy, UI type and
 * share data, and stores newer info. For rooms it posts the fetched rooms, updates the cache, and
 * then either requests a refresh or starts client-side grab tasks whose last completion triggers
 * one more fetch. Every post method stops posting once the task is cancelled.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.protocol.model.HotelDetailResult.HotelInfo;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomGroup;
import com.selvavik.hotel.protocol.model.HotelDetailResult.ShareInfo;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.webhacker.HttpTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HotelDetailTask extends InnmallTask<Void> {

	/**
	 * Selects which half of the detail onTaskLoading loads; a type other than TYPE_INFO or
	 * TYPE_ROOM makes it do nothing.
	 */
	public static final String TYPE_ALL = "0";
	public static final String TYPE_INFO = "1";
	public static final String TYPE_ROOM = "2";

	/**
	 * Operation codes sent with each detail request: OP_CACHE for a cached answer, OP_REFRESH for
	 * fresh room data.
	 */
	public static final String OP_CACHE = "f";
	public static final String OP_REFRESH = "r";

	String hid;
	String checkIn;
	String checkOut;
	String type;
	/**
	 * Private and never reassigned in this class, so the first room request always uses OP_CACHE.
	 */
	private String op = OP_CACHE;// f cache, r refresh
	String fromSource;
	String preferentialParams;

	private boolean clientGrab;

	JSONObject imCookies;

	/**
	 * needRefresh, completedNum and roomShowed are shared by the grab callbacks, which run once
	 * per grab task; completedNum is atomic so concurrent callbacks count each completion once.
	 */
	boolean needRefresh = false;
	AtomicInteger completedNum;
	boolean roomShowed = false;


	/**
	 * Same as the constructor below, with extra parameters forwarded to every detail request; the
	 * other constructor leaves them null.
	 */
	public HotelDetailTask(Context context, String tag, String hid, String in, String out, String type, String fromSource, String params, boolean clientGrab) {
		super(context, tag);
		this.hid = hid;
		this.checkIn = in;
		this.checkOut = out;
		this.type = type;
		this.fromSource = fromSource;
		this.clientGrab = clientGrab;
		preferentialParams = params;
	}

	public HotelDetailTask(Context context, String tag, String hid, String in, String out, String type, String fromSource, boolean clientGrab) {
		super(context, tag);
		this.hid = hid;
		this.checkIn = in;
		this.checkOut = out;
		this.type = type;
		this.fromSource = fromSource;
		this.clientGrab = clientGrab;
	}

	/**
	 * The cookies are read by each request inside onTaskLoading, so they must be set before the
	 * task runs.
	 */
	public void setImCookies(JSONObject imCookies) {
		this.imCookies = imCookies;
	}

	@Override
	protected Void onTaskLoading() throws Exception {

		try {

			if(TextUtils.equals(type, TYPE_INFO)) {

				//从数据库加载
				HotelInfo dbInfo = HotelDetailDBUtil.getHotelDetailInfo(hid);

				// The cached change time goes to the server with the info request, and stays null
				// when nothing is cached.
				String infoTime = null;
				if(dbInfo != null) {
					infoTime = dbInfo.getDetailChangeTime();
					// Posting the cached info before the network call lets listeners get data even
					// if the request fails later.
					postHotelInfo(dbInfo, null, null);
				}

				HotelDetailResult result = InmallProtocol.hotelDetail(hid, checkIn, checkOut, type, OP_CACHE, fromSource, infoTime, null, preferentialParams, imCookies);
				// A stat of 1 marks a successful response; anything else is reported as a failure
				// with the server message.
				if(result != null && result.getStat() == 1) {
					//切换UI
					String uit = result.getUiType();
					if(!TextUtils.isEmpty(uit)) {
						postHotelUiType(uit);
					}

					HotelInfo info = result.getDetail();
					if (hasInfo(info)) {
						postHotelInfo(info, result.getMsg(), null);
					}

					// The cache is updated only when the server change time is non-empty and
					// either the cached time is empty or the server time sorts later as a string.
					if(dbInfo != null) {
						if(info != null && !TextUtils.isEmpty(info.getDetailChangeTime()) &&
								(TextUtils.isEmpty(dbInfo.getDetailChangeTime()) || info.getDetailChangeTime().compareTo(dbInfo.getDetailChangeTime()) > 0)) {
							HotelDetailDBUtil.updateHotelDetailInfo(hid, info);
						}
					}else {
						HotelDetailDBUtil.insertHotelDetailInfo(hid, info);
					}

					ShareInfo si = result.getShareInfo();
					if (si != null) {
						postHotelShare(si, null);
					}
				}else if(result != null) {
					postHotelInfo(null, result.getMsg(), null);
				}else {
					// With no response at all, the failure event carries an empty message instead
					// of a server message.
					postHotelInfo(null, "", null);
				}

			}else if(TextUtils.equals(type, TYPE_ROOM)) {

				//从数据库加载
				RoomGroup dbRoomGroup = HotelDetailDBUtil.getHotelRooms(hid, checkIn, checkOut);
				// roomChangeTime is not sent with the first room request; it is kept for the
				// refresh request further down.
				String roomChangeTime = null;
				if(dbRoomGroup != null) {
					roomChangeTime = dbRoomGroup.getRoomStatusChangeTime();
					Date roomStatusChange = TimeUtil.parseYMDHMSDate(roomChangeTime);
					Date now = new Date();
					// 2 * 60 * 60 * 1000 is 7,200,000 ms, so a cached change time three hours old
					// is cleared to "" and the refresh then sends an empty time.
					if (roomStatusChange != null && now.getTime() - roomStatusChange.getTime() > 2 * 60 * 60 * 1000) {
						roomChangeTime = "";
					}
				}

				//读取接口房数据
				HotelDetailResult result = InmallProtocol.hotelDetail(hid, checkIn, checkOut, type, op, fromSource, null, null, preferentialParams, imCookies);
				if(result == null || result.getStat() != 1) {
					// roomShowed is only set by grab callbacks, so for a fresh task this failure
					// is always posted.
					if(!roomShowed) {
						postHotelRooms(null, result != null?result.getMsg():"", null);
					}
					return null;
				}

				//切换UI
				String uit = result.getUiType();
				if(!TextUtils.isEmpty(uit)) {
					postHotelUiType(uit);
				}

				RoomGroup roomGroup = result.getRoomGroup();
				// A successful response without a room group ends the task with no room event at
				// all.
				if(roomGroup == null) {
					return null;
				}
				postHotelRooms(roomGroup, null, null);//首次展示

				//更新本地数据
				if(dbRoomGroup != null) {
					if(!TextUtils.isEmpty(roomGroup.getRoomStatusChangeTime())) {
						roomChangeTime = roomGroup.getRoomStatusChangeTime();
						HotelDetailDBUtil.updateHotelRooms(hid, checkIn, checkOut, roomGroup);
					}
				}else {
					HotelDetailDBUtil.insertHotelRooms(hid, roomGroup);
				}

				//获取实时房数据
				if (roomGroup.getDataStatus() == 2 && result.getGrab() == null) { //未实时化
					result = InmallProtocol.hotelDetail(hid, checkIn, checkOut, type, OP_REFRESH, fromSource, null, roomChangeTime, preferentialParams, imCookies);
					roomGroup = result != null ? result.getRoomGroup() : null;
					if (roomGroup != null && hasRoomData(roomGroup)) {
						HotelDetailDBUtil.updateHotelRooms(hid, checkIn, checkOut, roomGroup);
						postHotelRooms(roomGroup, null, null);
						postHotelRoomStatus(HotelRoomStatusEent.STATUS_REFRESHED);
					}
				}else if (result.getGrab() != null) { //客户端抓取
					ArrayList<ActionParam> grabs = result.getGrab();
					grabRooms(grabs);
				}
			}
		}catch(Exception e) {
			if(TextUtils.equals(type, TYPE_INFO)) {
				postHotelInfo(null, "", e);
			}else if(TextUtils.equals(type, TYPE_ROOM)) {
				postHotelRooms(null, "", e);
			}
		}
		return null;
	}

	/**
	 * Info counts as present only when both the hotel id and the full name are non-empty.
	 */
	private boolean hasInfo(HotelInfo info) {
		if(info == null || TextUtils.isEmpty(info.getHid()) || TextUtils.isEmpty(info.getFullName())) {
			return false;
		}

		return true;
	}

	/**
	 * True when the group has at least one entry in either of its two room lists.
	 */
	private boolean hasRoomData(RoomGroup roomGroup) {
		boolean hasDate = false;
		if (roomGroup != null && (Util.getListSize(roomGroup.getHdRooms()) > 0 || Util.getListSize(roomGroup.getStarHdRooms()) > 0)) {
			hasDate = true;
		}
		return hasDate;
	}

	/**
	 * Starts one silent HttpTask per grab action, and each completion runs the callback below. The
	 * counter is reset here; when the loop stops early on cancellation, fewer tasks start and the
	 * count cannot reach size.
	 */
	private void grabRooms(ArrayList<ActionParam> grabs) throws Exception {

		final int size = Util.getListSize(grabs);

		if(size > 0) {
			completedNum = new AtomicInteger(0);
			for(ActionParam ap : grabs) {
				if(isCancelled()) {
					break;
				}
				HttpTask grabTask = HttpTask.createInstance(InnmallAppContext.context, "", ap.getAction(), ap.getRule());
				grabTask.putAllParameter(ap.getParamMap());
				grabTask.setSilence(true);
				grabTask.addOnTaskLoadingListener(new OnTaskLoadingListener<Map<String, Object>>() {

					@Override
					public void onTaskLoading(Map<String, Object> data, InnmallTask task,
							Exception exception) {

						try {
							// A grab result whose "grabStat" is "1" marks that a new fetch is
							// needed, and an error while reading the map is ignored.
							if(data != null && data.containsKey("grabStat") &&
									TextUtils.equals(data.get("grabStat").toString(), "1")) {
								needRefresh = true;
							}
						}catch(Exception ex) {
							;
						}

						// Only the callback that raises the count to size runs the fetch, for
						// example the third of three grabs, and only if some grab reported
						// success.
						if(completedNum.incrementAndGet() >= size && needRefresh) {
							//刷新
							try {
								HotelDetailResult result = InmallProtocol.hotelDetail(hid, checkIn, checkOut, type, "f", fromSource, null, "", preferentialParams, imCookies);
								RoomGroup roomGroup = result.getRoomGroup();
								if(roomGroup != null && hasRoomData(roomGroup)) {
									// Setting roomShowed and returning keeps this callback from
									// also posting the empty room event below.
									roomShowed = true;
									HotelDetailDBUtil.updateHotelRooms(hid, checkIn, checkOut, roomGroup);
									postHotelRooms(roomGroup, null, null);
									postHotelRoomStatus(HotelRoomStatusEent.STATUS_REFRESHED);
									return;
								}else if(!roomShowed) {
									postHotelRooms(null, null, null);
								}
							}catch(Exception e) {
								;
							}
						}

						// Any callback that ends before rooms have been shown posts an empty room
						// event, so several can be posted in one run.
						if(!roomShowed) {
							postHotelRooms(null, null, null);
						}
					}

				});
				TaskManager.getInstance().executeTask(grabTask);
			}
		}
	}

	/**
	 * Each post method returns without posting once the task is cancelled, so a cancelled task
	 * sends no further events.
	 */
	private void postHotelInfo(HotelInfo info, String msg, Exception ex) {
		if(isCancelled()) {
			return;
		}

		HotelInfoUpdateEvent event = new HotelInfoUpdateEvent();
		event.info = info;
		event.hid = this.hid;
		event.exception = ex;
		event.msg = msg;

		EventBus.getDefault().post(event);
	}

	private void postHotelShare(ShareInfo si, Exception ex) {
		if(isCancelled()) {
			return;
		}

		HotelShareUpdateEvent event = new HotelShareUpdateEvent();
		event.share = si;
		event.exception = ex;

		EventBus.getDefault().post(event);
	}

	private void postHotelRooms(RoomGroup roomGroup, String msg, Exception ex) {
		if(isCancelled()) {
			return;
		}

		HotelRoomUpdateEvent event = new HotelRoomUpdateEvent();
		event.roomGroup = roomGroup;
		event.hid = this.hid;
		event.in = this.checkIn;
		event.out = this.checkOut;
		event.exception = ex;
		event.msg = msg;

		EventBus.getDefault().post(event);
	}

	private void postHotelRoomStatus(int status) {
		if(isCancelled()) {
			return;
		}

		HotelRoomStatusEent event = new HotelRoomStatusEent();
		event.status = status;
		event.hid = this.hid;

		EventBus.getDefault().post(event);
	}

	private void postHotelUiType(String uiType) {
		if(isCancelled()) {
			return;
		}

		HotelUiTypeUpdateEvent event = new HotelUiTypeUpdateEvent();
		event.uiType = uiType;

		EventBus.getDefault().post(event);
	}

	public static class HotelInfoUpdateEvent {
		public HotelInfo info;
		public String hid;
		public Exception exception;
		public String msg;
	}

	public static class HotelRoomUpdateEvent {
		public RoomGroup roomGroup;
		public String hid;
		public String in;
		public String out;
		public Exception exception;
		public String msg;
	}

	public static class HotelShareUpdateEvent {
		public ShareInfo share;
		public Exception exception;
	}

	/**
	 * Carries a status code for the room refresh; this task only posts STATUS_REFRESHED, together
	 * with the hotel id.
	 */
	public static class HotelRoomStatusEent {

		public static final int STATUS_REFRESH = 1;
		public static final int STATUS_REFRESHED = 2;
		public static final int STATUS_REFRESHED_FAIL = 3;

		public int status;
		public String hid;

		public static final String REFRESHED_MSG = "已为您呈上实时精准报价";
		public static final String REFRESHING_MSG = "正在获取最新房态";
		public static final String REFRESHED_FAIL_MSG = "获取最新房态失败";
	}

	public static class HotelUiTypeUpdateEvent {
		public String uiType;
		public Exception exception;
	}

	/**
	 * Copies the fields of a detail info onto a hotel and does nothing if either is null. Hotel id
	 * and name are overwritten only when non-empty, while every other field is copied as is, nulls
	 * included.
	 */
	public static void info2Hotel(Hotel hotel, HotelInfo info) {
		if(hotel == null || info == null) {
			return;
		}

		if(!TextUtils.isEmpty(info.getHid())) {
			hotel.setHid(info.getHid());
		}
		if(!TextUtils.isEmpty(info.getFullName())) {
			hotel.setName(info.getFullName());
		}
		hotel.setLat(info.getLat());
		hotel.setLnt(info.getLnt());
		hotel.setAddress(info.getAddress());
		hotel.setRegion(info.getRegion());
		hotel.setSpecialVouchers(info.getSpecialVouchers());
		hotel.setBuildTime(info.getBuildTime());
		hotel.setShortName(info.getShortName());
		hotel.setBrand(info.getGroup());
		hotel.setHotelShare(info.getShare());
		hotel.setHotelImg(info.getHotelImg());
		hotel.setPhone(info.getPhone());
		hotel.setSv(info.getService());
		hotel.setCommentDetail(info.getCommentDetail());
		hotel.setIsFavorite(info.getIsFavorite());
		hotel.setDetailChangeTime(info.getDetailChangeTime());
		hotel.setHotelGroupName(info.getHotelGroupName());
	}
}
