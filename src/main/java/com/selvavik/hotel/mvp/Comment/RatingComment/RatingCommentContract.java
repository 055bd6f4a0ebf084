/*
 * Declares the MVP contract for the review screen: what the screen can be told to show, what the
 * presenter must handle, and what the model must load or submit. The View splits into data setters
 * and boolean section toggles, the Presenter receives user actions and fills the View section by
 * section from a RatingCommentInfo, and the Model runs the load and submit tasks and reports
 * results through Callback.
 */
package com.selvavik.hotel.mvp.Comment.RatingComment;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.RatingCommentCommit;
import com.selvavik.hotel.model.RatingCommentInfo;
import com.selvavik.hotel.mvp.UnionModel;
import com.selvavik.hotel.mvp.UnionPresenter;
import com.selvavik.hotel.mvp.UnionView;

import java.util.ArrayList;

/**
 * 发表点评
 */

public interface RatingCommentContract {
    /**
     * Every method taking a boolean switches a whole screen section on or off. The other methods
     * fill that section's contents.
     */
    interface  View extends UnionView<Presenter> {

        // 加载详细信息中
        void showTaskloading(boolean load);

        // 加载详细信息失败
        void showErrorLoading(String errorMsg, Exception error);

        // 展示酒店的具体信息
        void showHotelInfo(boolean load);

        void showHotelIcon(String logoUrl);

        void showHotelInfoName(String name);

        void showHotelAddress(String address);

        void showHotelTypeName(String TypeName);

        void showHotelRoomNum(String num);

        void showHotelCheckIn(String date,String num);


        // 评分部分
        void showRatingInfoView(ArrayList<RatingCommentInfo.GradeItems> linkString);

        void showRating(boolean load);


        // 标签部分
        void showHotelTagInfoView(ArrayList<RatingCommentInfo.GradeItems.CommonImpress> commonImpresses);

        void showTags(boolean load);


        // 评论部分
        void showCommentsInfoView(ArrayList<RatingCommentInfo.Comment> comments);

        void showComments(boolean load);

        // 输入文本框
        void showContentEditTextView(RatingCommentInfo info);

        void showContentEdt(boolean load);

        // 提交评论成功
        void CommitSuccess(BaseModel res);

        // 文字提示
        void showToast(String msg);

        // 弹出提示
        void showCustoDialog(String msg);

    }

    /**
     * Expected to receive the id and mode once the View is bound, and to turn one
     * RatingCommentInfo into the section-by-section show calls.
     */
    interface Presenter extends UnionPresenter {
        void start(String mInnerId, boolean hasComment);
        // 显示酒店信息
        void showHotelInfo(RatingCommentInfo info);

        // 显示评分信息
        void showRatingInfo(RatingCommentInfo info);

        // 显示印象信息
        void showTagsInfo(RatingCommentInfo info);

        // 显示评论列表
        void showCommentsInfo(RatingCommentInfo info);

        // 显示评论输入框描述
        void showContentInfo(RatingCommentInfo info);


        // 上传标签
        void updateRatingTagsChoice(int ratingNum,RatingCommentInfo.GradeItems item);

        // 提交评论
        void commitRating(String content,ArrayList<RatingCommentCommit.Scores> scores, ArrayList<String> ragsIds);

        // 重新加载
        void resfreshData();
    }

    /**
     * Loading has two entry points, one for composing a new review and one for an existing review.
     * Submitting sends the content, scores and selected tag ids.
     */
    interface Model extends UnionModel {
        // 加载评论
        void loadRatingCommentTask(String mInnerId, Callback callBack);

        // 加载已经发表的评论
        void loadExistRatingCommentTask(String innerId, Callback callBack);

        // 提交评论
        void commitRatingCommentTask(String innerId, String content, ArrayList<RatingCommentCommit.Scores> scores, ArrayList<String> ragsIds, Callback callBack);
    }
}
