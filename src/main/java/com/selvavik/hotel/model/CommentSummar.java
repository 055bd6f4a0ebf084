/*
 * Adds the author and picture tags to the shared comment fields of CommentItem. setTags keeps the
 * reference it is given, so the caller and this object share one list.
 */
package com.selvavik.hotel.model;

import java.util.List;

/**
 * One comment of the hotel comment list: the author, and the picture tags (the first tag holds
 * the picture url).
 */
public class CommentSummar extends CommentItem {

    private String nickname;
    private String headimgurl;
    /**
     * Null until setTags runs; per the class note, the first tag carries the picture url in its
     * card_id.
     */
    private List<CommentTag> tags;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public List<CommentTag> getTags() {
        return tags;
    }

    public void setTags(List<CommentTag> tags) {
        this.tags = tags;
    }
}
