/*
 * Holds one fetched review as strings: out_id, creation time, content, nickname, voted, side,
 * aver_score and src. Each field is exposed through a getter and setter pair and stays null until
 * it is set.
 */
package com.selvavik.hotel.model;

/**
 * 团购大众点评 抓取评论
 * @ClassName CommentCrawler
 */
public class CommentCrawler implements InnModel{
    /**
     * The accessor names keep the underscores of out_id, created_time and aver_score, so tools
     * that map bean properties see those exact names.
     */
    private String out_id;
    private String created_time;
    private String content;
    private String nickname;
    /**
     * voted and aver_score are text; nothing here checks that they are numeric.
     */
    private String voted;
    private String side;
    private String aver_score;
    private String src;

    public String getVoted() {
        return voted;
    }

    public void setVoted(String voted) {
        this.voted = voted;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getAver_score() {
        return aver_score;
    }

    public void setAver_score(String aver_score) {
        this.aver_score = aver_score;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOut_id() {
        return out_id;
    }

    public void setOut_id(String out_id) {
        this.out_id = out_id;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }
}
