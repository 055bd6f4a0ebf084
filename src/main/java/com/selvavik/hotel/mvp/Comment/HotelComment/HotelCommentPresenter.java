/*
 * Presenter that loads a hotel's comments page by page from the model and pushes them into the
 * view, using a text cursor (sinceId) that starts at "0" and is replaced by each response's value.
 * start(hid) loads the first page, and loadCommentList loads further pages as the user scrolls.
 * The shared callback merges each page into hotelComment, sorts it and shows it, and on the first
 * page also shows rating bars, tags and background. The fields sinceId, haveMore, scrollTask,
 * hotelComment and mRefreshMode are shared between the calls and the callback.
 */
package com.selvavik.hotel.mvp.Comment.HotelComment;

import android.text.TextUtils;

import com.selvavik.hotel.model.HotelComment;
import com.selvavik.hotel.model.InnModel;
import com.selvavik.hotel.mvp.UnionModel;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HotelCommentPresenter implements HotelCommentContract.Presenter {
    private final HotelCommentContract.View mView;
    private final HotelCommentContract.Model mModel;
    private RefreshMode mRefreshMode;
    /**
     * Paging cursor sent with every request; "0" marks the first page.
     */
    String sinceId = "0";
    boolean haveMore = true;
    /**
     * True while a scroll load is in flight so repeated scroll events start no second request;
     * every callback path resets it.
     */
    boolean scrollTask = false;
    HotelComment hotelComment;
    String hid;
    String oldSinceId;
    public HotelCommentPresenter(HotelCommentContract.View comentView,HotelCommentContract.Model model) {
        mView = comentView;
        mModel = model;
        mView.setPresenter(this);
    }

    private void loadData(final String sinceId,String hid,boolean atFirst) {
        mView.showTaskloading(atFirst);
        mModel.loadHotelCommentTask(sinceId, hid, new UnionModel.Callback() {
            @Override
            public void onSuccess(InnModel data) {
                scrollTask = false;
                mView.showFooterView(false);
                mView.showTaskloading(false);
                if(data == null)
                    return;
               HotelComment m = (HotelComment)data;
               // Paging is re-enabled on a pull refresh or while nothing has been loaded yet.
               if(mRefreshMode == RefreshMode.PULL || hotelComment==null || Util.getListSize(hotelComment.comms)<=0){
                   haveMore = true;
               }
                // Paging stops when the response cursor is empty, "0", or unchanged. For example,
                // if the current cursor is "20" and the response also says "20", no further page
                // would be new, so haveMore becomes false.
                if(TextUtils.isEmpty(m.sinceId) || HotelCommentPresenter.this.sinceId.equals(m.sinceId) || "0".equals(m.sinceId)){
                    haveMore = false;
                }

                // Checked before the cursor is overwritten below, so the header parts are
                // refreshed only for the first-page response.
                if (TextUtils.equals(HotelCommentPresenter.this.sinceId, "0")) {
                    showRateProgress(m);
                    showCommentTags(m);
                    mView.setProgressBackground(m.bgurl);
                }
                HotelCommentPresenter.this.sinceId = m.sinceId;
                if(Util.getListSize(m.comms)>0){
                    // A pull refresh replaces the held comments; any other mode appends the page,
                    // or adopts it when nothing is held yet.
                    if(mRefreshMode  == RefreshMode.PULL){
                        mView.onRefreshComplete();
                        hotelComment = m;
                    }else{
                        if(hotelComment!=null && Util.getListSize(hotelComment.comms)>0){
                            hotelComment.comms.addAll(m.comms);
                        }else{
                            hotelComment = m;
                        }
                    }
                    if(Util.getListSize(hotelComment.comms)>0){
                        // comments with userflag 1 are listed first
                        Collections.sort(hotelComment.comms,new Comparator<HotelComment.Comms>(){
                            @Override
                            public int compare(HotelComment.Comms comms, HotelComment.Comms t1) {
                                if(comms.userflag==0 && t1.userflag==0){
                                    return 0;
                                }
                                if(comms.userflag == 1 && t1.userflag==1){
                                    return 0;
                                }
                                return comms.userflag ==1?-1:1;
                            }
                        });
                    }
                    showCommentList(hotelComment);
                }else{
                    // An empty page after earlier pages only tells the view loading is over; with
                    // nothing held, the empty result is shown so the list clears.
                    if(hotelComment!=null && Util.getListSize(hotelComment.comms)>0){
                        mView.onLoadFinish();
                    }else{
                        hotelComment = m;
                        showCommentList(hotelComment);
                    }

                }

            }

            @Override
            public void onServerError(String hint) {
                // Clearing the flag lets the next scroll retry, and the cursor is unchanged, so
                // the same page is requested again.
                scrollTask = false;
                mView.showFooterView(false);
                if(mRefreshMode == RefreshMode.PULL){
                    mView.onRefreshComplete();
                }
                mView.showErrorLoading(hint,null);
            }

            @Override
            public void onExceptionError(Exception exception) {
                scrollTask = false;
                mView.showFooterView(false);
                if(mRefreshMode == RefreshMode.PULL){
                    mView.onRefreshComplete();
                }
                mView.showErrorLoading(null, exception);
            }
        });
    }
    @Override
    public void resfreshData() {
        // Reloads from the current cursor rather than from "0".
        loadData(sinceId,hid,true);
    }

    @Override
    public void showData(HotelComment data) {
        hotelComment = data;
        showRateProgress(data);
        showCommentTags(data);
        showCommentList(data);
    }

    @Override
    public void loadCommentList() {
        // Skips when paging has ended or a scroll load is already running.
        if(!haveMore || scrollTask)
            return;
        mRefreshMode = RefreshMode.SCROLL;
        scrollTask = true;
        mView.showFooterView(true);
        loadData(sinceId,hid,false);
    }

    @Override
    public void showRateProgress(HotelComment data) {
        ArrayList<Integer> rateValues = new ArrayList<Integer>();
        // Without any rating text the view gets three zeros. Each value is parsed as a double and
        // truncated, so "87.6" becomes 87, in the order good, midd, diff.
        if (data == null || (TextUtils.isEmpty(data.good)
                && TextUtils.isEmpty(data.midd)
                && TextUtils.isEmpty(data.diff))){
            rateValues.add(0);
            rateValues.add(0);
            rateValues.add(0);
        } else {
            rateValues.add(TextUtils.isEmpty(data.good) ? 0 : (int)Double.parseDouble(data.good));
            rateValues.add(TextUtils.isEmpty(data.midd) ? 0 : (int)Double.parseDouble(data.midd));
            rateValues.add(TextUtils.isEmpty(data.diff) ? 0 : (int)Double.parseDouble(data.diff));
        }
        mView.setProgress(rateValues);
    }

    @Override
    public void showCommentTags(HotelComment data) {
        // With no tags the tag view is hidden and given null.
        if (data != null && Util.getListSize(data.tags) > 0) {
            mView.showTagsView(true);
            mView.setTags(data.tags);
        } else {
            mView.showTagsView(false);
            mView.setTags(null);
        }
    }

    @Override
    public void showCommentList(HotelComment data) {
        // The view receives null instead of an empty list when there are no comments.
        if (data != null) {
            if(Util.getListSize(data.comms)>0){
                mView.updateCommentList(data.comms);
            }else{
                mView.updateCommentList(null);
            }

        }else{
            mView.updateCommentList(null);
        }
    }

    @Override
    public void start() {

    }


    @Override
    public void start(String hid) {
        // Resets only the cursor and hotel id; haveMore and the held comments stay as they were.
        sinceId = "0";
        this.hid = hid;
        loadData(sinceId,hid,true);
    }

    @Override
    public void destory() {

    }
    private enum RefreshMode{
        TAP,PULL,SCROLL
    }

}
