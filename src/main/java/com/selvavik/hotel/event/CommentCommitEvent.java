package com.selvavik.hotel.event;

/**点评成功发送*/
public class CommentCommitEvent {
}
