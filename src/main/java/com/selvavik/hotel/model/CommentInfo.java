/*
 * Holds a hotel's review data as plain bean state: a score and quick-review tags kept as strings,
 * plus two lists of nested review records. The setters store each list reference as passed, with
 * no checks.
 */
package com.selvavik.hotel.model;

import java.util.List;

/**
 * Description: 评论信息
 */
public class CommentInfo extends BaseModel {

    /**
     * The score is stored as text, so callers that compare or sort scores must parse it first.
     */
    private String sorce;// 评分

    private String usedtags;// 快速点评标签

    private List<CommentCrawler> crawlers;// 携程点评

    private List<CommentSummar> summars;// 店铺点评综述

    public String getSorce() {
        return sorce;
    }


    public void setSorce(String sorce) {
        this.sorce = sorce;
    }

    public String getUsedtags() {
        return usedtags;
    }

    public void setUsedtags(String usedtags) {
        this.usedtags = usedtags;
    }

    public List<CommentCrawler> getCrawlers() {
        return crawlers;
    }

    public void setCrawlers(List<CommentCrawler> crawlers) {
        this.crawlers = crawlers;
    }

    public List<CommentSummar> getSummars() {
        return summars;
    }

    public void setSummars(List<CommentSummar> summars) {
        this.summars = summars;
    }
}
