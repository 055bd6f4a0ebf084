/*
 * Holds one chat message between a consumer and the service side, in the form used for local
 * storage and for exchange with the server. msgtype uses a display vocabulary with separate user
 * and service types, and getServerType reduces it to the smaller set the server expects. Send
 * state, read state and send time track the message's local lifecycle. One constructor rebuilds a
 * message from a stored row, and another builds an outgoing message from only a type and text.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

/**
 * 
 * 消费者（和“公司”）的对话消息model
 * 
 */
public class ConsumerServiceMsgModel extends BaseModel {

	private static final long serialVersionUID = -6510783868057011983L;

	/**
	 * 消费者的文字消息
	 */
	public static final String MSG_TYPE_USER_TEXT = "user_text";
	/**
	 * 消费者的图片消息
	 */
	public static final String MSG_TYPE_USER_PIC = "user_image";
	
	/**
	 * 公司的文字消息
	 */
	public static final String MSG_TYPE_SERVER_TEXT = "text";
	/**
	 * 公司的图片消息
	 */
	public static final String MSG_TYPE_SERVER_PIC = "image";
	/**
	 * 公司的消息卡片
	 */
	public static final String MSG_TYPE_SERVER_CARD = "news";

	//=====================用于和服务器交互时候的数据常量==============================================================================
	/**
	 * 服务器的消息类型-文本
	 */
	public static final String MSG_SERVER_TYPE_TEXT = "text";
	/**
	 * 服务器的消息类型-图片
	 */
	public static final String MSG_SERVER_TYPE_IMG = "image";
	/**
	 * 服务器的消息类型-卡片
	 */
	public static final String MSG_SERVER_TYPE_CARD = "news";
	//=====================================================================================================
	
	
	/** 客户端尚未确定是否发送成功 */
	public static final int MSG_ISSENDED_SEND_INIT = 0;
	/** 发送成功 */
	public static final int MSG_ISSENDED_SEND_SUCCESS = 1;
	/** 发送失败 */
	public static final int MSG_ISSENDED_SEND_FAIL = 2;
	
	
	
	
	/**
	 * This is the local database row id. It stays 0 until set_id or the seven-argument constructor
	 * assigns it.
	 */
	private int _id;//数据库ID
	
	/**
	 * The string fields from here down start as empty strings, so views can read them without null
	 * checks. msgtype has no default and is null after the no-argument constructor.
	 */
	private String msgid ="";
	private String msgtype;
	private String text="";
	private String link="";
	private String thumb="";
	private String imgurl="";
	private int autoreply;
	private String title="";
	
	//====================================================
	/** '0:客户端尚未确定是否发送成功；1：成功；2：失败' */
	private int isSended;
	
	/** '0:未读;1:已读' */
	private int isReaded;
	
	/** '发送的时间' */
	private String sendTime="";
	
	private boolean isNextTimeIgnored=false;
	
	
	public ConsumerServiceMsgModel() {
		super();
	}
	/**
	 * 从数据库存取出来消息体的构造函数
	 * @param _id
	 * @param msgid
	 * @param msgtype
	 * @param text
	 * @param isSended
	 * @param isReaded
	 * @param sendTime
	 */
	public ConsumerServiceMsgModel(int _id, String msgid, String msgtype,
			String text,int isSended,int isReaded,String sendTime) {
		// Fields that are not passed in keep their defaults: link, thumb, imgurl and title stay
		// empty, and autoreply stays 0.
		super();
		this._id = _id;
		this.msgid = msgid;
		this.msgtype = msgtype;
		this.text = text;
		this.isSended = isSended;
		this.isReaded = isReaded;
		this.sendTime = sendTime;
	}
	
	
	/**
	 * 发送消息体的构造函数
	 * @param msgtype
	 * @param text
	 */
	public ConsumerServiceMsgModel(String msgtype,
			String text) {
		// isSended and isReaded both stay 0, which is MSG_ISSENDED_SEND_INIT for the send state,
		// and sendTime stays empty. A new outgoing message therefore starts as not yet confirmed.
		super();
		this.msgtype = msgtype;
		this.text = text;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	public String getMsgtype() {
		return msgtype;
	}
	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public int getAutoreply() {
		return autoreply;
	}
	public void setAutoreply(int autoreply) {
		this.autoreply = autoreply;
	}
	public int getIsSended() {
		return isSended;
	}
	public void setIsSended(int isSended) {
		this.isSended = isSended;
	}
	public int getIsReaded() {
		return isReaded;
	}
	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public boolean isNextTimeIgnored() {
		return isNextTimeIgnored;
	}
	public void setNextTimeIgnored(boolean isNextTimeIgnored) {
		this.isNextTimeIgnored = isNextTimeIgnored;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * The user and server spellings collapse to one server value: user_text or text gives text,
	 * and user_image or image gives image. Every other value, including null, falls through to
	 * text, so msgtype "news" returns "text". TextUtils.equals accepts null on either side, so a
	 * null msgtype does not throw.
	 */
	public String getServerType(){
		if(TextUtils.equals(msgtype, MSG_TYPE_USER_TEXT)||TextUtils.equals(msgtype, MSG_SERVER_TYPE_TEXT))
			return MSG_SERVER_TYPE_TEXT;
		else if(TextUtils.equals(msgtype, MSG_TYPE_USER_PIC)||TextUtils.equals(msgtype, MSG_SERVER_TYPE_IMG))
			return MSG_SERVER_TYPE_IMG;
		
		return MSG_SERVER_TYPE_TEXT;
	}
	
	
}
