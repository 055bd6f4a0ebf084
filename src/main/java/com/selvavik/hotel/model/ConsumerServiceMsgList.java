/*
 * Holds one page of conversation messages between a consumer and the service side, pairing a
 * timeline string with the list of message models.
 */
package com.selvavik.hotel.model;

import java.util.List;

/**
 * 
 * 消费者（和“公司”）的对话消息 列表页面（第一页） model
 * 
 */
public class ConsumerServiceMsgList extends BaseModel {
	
	/**
	 * timeline starts as an empty string, but msgs has no default and stays null until setMsgs is
	 * called.
	 */
	private String timeline="";

	public String getTimeline() {
		return timeline;
	}
	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}
	public List<ConsumerServiceMsgModel> getMsgs() {
		return msgs;
	}
	public void setMsgs(List<ConsumerServiceMsgModel> msgs) {
		this.msgs = msgs;
	}
	private List<ConsumerServiceMsgModel> msgs;
}
