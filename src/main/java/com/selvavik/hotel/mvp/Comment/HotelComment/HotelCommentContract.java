/*
 * Declares the three interfaces of the hotel comment MVP trio. HotelCommentActivity implements
 * View, and HotelCommentModel implements Model. The Presenter drives them: it starts with a hotel
 * id, loads through the Model, and pushes loading state, rating ratios, tags and comment rows back
 * to the View.
 */
package com.selvavik.hotel.mvp.Comment.HotelComment;

import com.selvavik.hotel.model.HotelComment;
import com.selvavik.hotel.mvp.UnionModel;
import com.selvavik.hotel.mvp.UnionPresenter;
import com.selvavik.hotel.mvp.UnionView;

import java.util.ArrayList;

/**
 * MVP contract of the hotel comment page.
 */
public class HotelCommentContract {

        interface Presenter extends UnionPresenter {

        void start(String hid);

        void resfreshData();

        void showData(HotelComment ht);

        void showRateProgress(HotelComment ht);

        void showCommentTags(HotelComment ht);

        void showCommentList(HotelComment ht);

        void loadCommentList();
    }

    interface View extends UnionView<Presenter> {

        void showTaskloading(boolean isLoading);

        void showErrorLoading(String msg,Exception ee);


        /**
         * The View draws the ratios only when the list holds exactly three values.
         */
        void setProgress(ArrayList<Integer> list);

        void setTags(ArrayList<HotelComment.HotelCommentTags> tags);

        void setProgressBackground(String url);

        void showTagsView(boolean isShow);

        void updateCommentList(ArrayList<HotelComment.Comms> list);

        void onRefreshComplete();

        void onLoadFinish();

        void showFooterView(boolean isShow);
    }
    interface Model extends UnionModel {

        /**
         * Fetches one hotel's comments. comment_id is passed unchanged to the task, and the
         * outcome is reported on exactly one Callback method.
         */
        void loadHotelCommentTask(String hid,String comment_id,Callback callback);
    }

}
