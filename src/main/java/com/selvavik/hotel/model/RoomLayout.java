/*
 * Holds a room selection layout: stay and hotel details, a floor plan image URL, floors with room
 * points, filter features, rooms and the texts for a reminder popup. The boolean selected flags on
 * floors, features, rooms and points sit next to the server's string flags isChecked and
 * isOptional.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;
import java.util.List;

public class RoomLayout extends BaseModel {
	public String floorRoomUrl;
	public hotelInfo hotelInfo;
	public CheckedWaiveInfo checkedWaiveInfo;//提醒弹窗的说明
	public ArrayList<Feature> features;
	public ArrayList<Floor> floors;
    public List<Room> rooms;

	@Override
	public RoomLayout clone() {
		RoomLayout roomLayout = null;
		try {
			// Relies on the inherited clone; any exception is printed and the method then returns
			// null, so callers must handle a null copy.
			roomLayout = (RoomLayout) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return roomLayout;
	}

	public static class RoomPoint implements InnModel {
        public List<String> points;
        public String isOptional; //1可以选择的楼层是选中状态，0楼层不能选择是选中状态
        public String roomno;
        public boolean selected;
    }
	public static class Floor implements InnModel {
        public String  floorRoomUrl;
		public String isChecked; //1选中该楼层，0没有被选中的楼层
		public boolean selected;
		public String type;
        public String name;
        public ArrayList<RoomPoint> roomPoints;
	}

	public static class CheckedWaiveInfo implements InnModel {
		public String successDesc;
		public String cancelDesc;
        public String tip;
	}


	public static class Feature implements InnModel {
		public String name;
		public String type;
		public boolean selected;
	}

	public static class hotelInfo implements InnModel {
		public String hotelName;
		public String roomName;
		public String roomNum;
		public String checkIn;
		public String checkOut;
	}

	public static class Room implements InnModel {
        public String feature; //特征，high高，normal正常，low走大货梯
        public String roomno; //房间号
        public String descript; //房间信息
        public boolean selected; //是否选中
	}
}
