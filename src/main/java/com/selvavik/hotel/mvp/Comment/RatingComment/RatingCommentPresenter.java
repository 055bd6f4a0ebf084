/*
 * Drives the rating review screen. start records the order id and whether it was already reviewed;
 * loadData then picks the matching model call and, on success, keeps the RatingCommentInfo and
 * pushes hotel, score, tag and comment sections to the view. innerId and hasComment are kept so
 * resfreshData can repeat the same load and commitRating can submit for the same order, so start
 * must run before either. The loaded info and the current tag list are shared state that
 * updateRatingTagsChoice rebuilds when the user changes a score.
 */
package com.selvavik.hotel.mvp.Comment.RatingComment;

import android.text.TextUtils;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;
import com.selvavik.hotel.model.RatingCommentCommit;
import com.selvavik.hotel.model.RatingCommentInfo;
import com.selvavik.hotel.mvp.UnionModel;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RatingCommentPresenter implements RatingCommentContract.Presenter {

    private final RatingCommentContract.View mView;
    private final RatingCommentContract.Model mModel;

    RatingCommentInfo ratingCommentInfo;//当前的页面加载成功的数据
    /**
     * Impressions currently shown as tags; replaced by showTagsInfo on every load, but by
     * updateRatingTagsChoice only when its rebuilt list is non-empty.
     */
    ArrayList<RatingCommentInfo.GradeItems.CommonImpress> commonImpressArrayList;
    String innerId;
    /**
     * True means the order already has a review, which selects the read-only load path.
     */
    boolean hasComment;


    public RatingCommentPresenter(RatingCommentContract.View view, RatingCommentContract.Model model) {
        this.mView = view;
        this.mModel = model;

        // Registers itself with the view so the view's actions reach this presenter.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void resfreshData() {
        // Reuses the values saved by start; before start, innerId is null and hasComment is false.
        loadData(innerId, hasComment);
    }

    /**
     * hasComment = true   已点评过的页面
     * hasComment= false   未点评过的页面
     *
     * @param innerId
     * @param hasComment
     */
    @Override
    public void start(String innerId, boolean hasComment) {
        this.innerId = innerId;
        this.hasComment = hasComment;

        loadData(innerId, hasComment);
    }

    private void loadData(String innerId, boolean hasComment) {
        this.innerId = innerId;
        this.hasComment = hasComment;

        // The loading indicator is cleared only in the success callbacks; the error paths hand off
        // to showErrorLoading instead.
        mView.showTaskloading(true);
        if (hasComment) {
            mModel.loadExistRatingCommentTask(innerId, new UnionModel.Callback() {
                @Override
                public void onSuccess(InnModel model) {
                    mView.showTaskloading(false);
                    // An existing review is shown read-only: the text entry is hidden and the
                    // posted comments section is filled instead.
                    mView.showContentEdt(false);
                    ratingCommentInfo = (RatingCommentInfo) model;

                    showHotelInfo(ratingCommentInfo);
                    showRatingInfo(ratingCommentInfo);
                    showTagsInfo(ratingCommentInfo);
                    showCommentsInfo(ratingCommentInfo);

                }

                @Override
                public void onServerError(String message) {
                    mView.showErrorLoading(message, null);
                }

                @Override
                public void onExceptionError(Exception e) {
                    mView.showErrorLoading(null, e);
                }
            });

        } else {
            mModel.loadRatingCommentTask(innerId, new UnionModel.Callback() {
                @Override
                public void onSuccess(InnModel model) {
                    mView.showTaskloading(false);
                    // A new review needs the text entry, so the comments list is hidden and
                    // showContentInfo prepares the editor.
                    mView.showComments(false);
                    ratingCommentInfo = (RatingCommentInfo) model;

                    showHotelInfo(ratingCommentInfo);
                    showRatingInfo(ratingCommentInfo);
                    showTagsInfo(ratingCommentInfo);
                    showContentInfo(ratingCommentInfo);

                }

                @Override
                public void onServerError(String message) {
                    mView.showErrorLoading(message, null);
                }

                @Override
                public void onExceptionError(Exception e) {
                    mView.showErrorLoading(null, e);
                }
            });
        }
    }


    @Override
    public void destory() {

    }

    @Override
    public void showHotelInfo(RatingCommentInfo ratingCommentInfo) {
        StringBuilder dataStr = new StringBuilder();
        // Default shown when the date difference cannot be computed.
        String nights = "0晚";

        if (ratingCommentInfo != null && ratingCommentInfo.orderinfo != null) {
            mView.showHotelInfoName(ratingCommentInfo.orderinfo.hotelname);

            mView.showHotelTypeName(ratingCommentInfo.orderinfo.roomtypename);

            mView.showHotelIcon(ratingCommentInfo.orderinfo.bgurl);

            mView.showHotelAddress(ratingCommentInfo.orderinfo.address);

            mView.showHotelRoomNum(ratingCommentInfo.orderinfo.roomnum);


            // Skips the leading digit run (the year in a yyyy-MM-dd value) and captures the next
            // two digit runs as month and day, whatever the separators are.
            Pattern p = Pattern
                    .compile("\\d+[^\\d]+(\\d+)[^\\d]+(\\d+)");

            Matcher m = p.matcher(ratingCommentInfo.orderinfo.checkin);
            if (m.find()) {

                String monthStr = m.group(1);
                String dayStr = m.group(2);
                // Only one leading zero is stripped, so "07" becomes "7"; a check-in of the form
                // yyyy-07-03 yields "7/3".
                if (monthStr.startsWith("0")) {
                    monthStr = monthStr.substring(1);
                }
                if (dayStr.startsWith("0")) {
                    dayStr = dayStr.substring(1);
                }

                dataStr.append(monthStr);
                dataStr.append("/");
                dataStr.append(dayStr);
            }
            Matcher matcher = p.matcher(ratingCommentInfo.orderinfo.checkout);
            if (matcher.find()) {
                String monthStr = matcher.group(1);
                String dayStr = matcher.group(2);
                if (monthStr.startsWith("0")) {
                    monthStr = monthStr.substring(1);
                }
                if (dayStr.startsWith("0")) {
                    dayStr = dayStr.substring(1);
                }

                // Check-out is appended after a dash, giving text like "7/3-7/5"; if check-in did
                // not match, the text starts with the dash.
                dataStr.append("-");
                dataStr.append(monthStr);
                dataStr.append("/");
                dataStr.append(dayStr);
            }

            try {
                // Both values are parsed with the yyyy-MM-dd pattern; any exception is printed and
                // leaves nights at "0晚".
                nights = TimeUtil.daysBetween(ratingCommentInfo.orderinfo.checkin, ratingCommentInfo.orderinfo.checkout, "yyyy-MM-dd") + "晚";
            } catch (Exception e) {
                e.printStackTrace();
            }

            mView.showHotelCheckIn(dataStr.toString(), nights);
        } else {
            // Without order data the shown fields are cleared; the room number is not touched.
            mView.showHotelInfoName(null);
            mView.showHotelTypeName(null);
            mView.showHotelCheckIn(null, "0晚");
            mView.showHotelIcon(null);
            mView.showHotelAddress(null);
        }
    }

    @Override
    public void showRatingInfo(RatingCommentInfo ratingCommentInfo) {
        if (ratingCommentInfo != null && Util.getListSize(ratingCommentInfo.gradeitems) > 0) {
            // The scores section is shown only when at least one grade item exists.
            mView.showRating(true);
            mView.showRatingInfoView(ratingCommentInfo.gradeitems);
        } else {
            mView.showRating(false);
        }
    }

    @Override
    public void showTagsInfo(RatingCommentInfo ratingCommentInfo) {
        if (ratingCommentInfo != null && Util.getListSize(ratingCommentInfo.gradeitems) > 0) {
            commonImpressArrayList = new ArrayList<>();
            for (RatingCommentInfo.GradeItems gradeItems : ratingCommentInfo.gradeitems) {

                if (gradeItems.divideScoreMap != null && gradeItems.divideScoreMap.size() > 0) {
                    // Scans keys from 5 down to 0 and adds only the impressions under the highest
                    // key present; keys outside 0..5 are ignored. For a map with keys 3 and 5,
                    // only the list under 5 is used.
                    for (int i = 5; i >= 0; i--) {
                        if (gradeItems.divideScoreMap.containsKey(i)) {
                            commonImpressArrayList.addAll(gradeItems.divideScoreMap.get(i));
                            break;
                        }
                    }
                }
            }
            if (commonImpressArrayList.isEmpty()) {
                mView.showTags(false);
            } else {
                mView.showTags(true);
            }

            // The list is passed even when empty, after the tags section has been hidden.
            mView.showHotelTagInfoView(commonImpressArrayList);
        } else {
            mView.showTags(false);
        }
    }

    @Override
    public void showContentInfo(RatingCommentInfo ratingCommentInfo) {
        // Passes the info as given, so the view decides how to set up the text entry.
        mView.showContentEditTextView(ratingCommentInfo);
    }

    @Override
    public void showCommentsInfo(RatingCommentInfo ratingCommentInfo) {
        if (ratingCommentInfo != null && ratingCommentInfo.comms != null && !ratingCommentInfo.comms.isEmpty()) {
            mView.showComments(true);
            mView.showCommentsInfoView(ratingCommentInfo.comms);
        } else {
            mView.showComments(false);
        }
    }

    @Override
    public void updateRatingTagsChoice(int popTotalStar, RatingCommentInfo.GradeItems gradeItems) {
        if (ratingCommentInfo != null && Util.getListSize(ratingCommentInfo.gradeitems) > 0) {
            // A local list shadows the field, so the field changes only when the rebuilt list has
            // items.
            ArrayList<RatingCommentInfo.GradeItems.CommonImpress> commonImpressArrayList = new ArrayList<>();
            for (RatingCommentInfo.GradeItems gi : ratingCommentInfo.gradeitems) {

                if (gi.divideScoreMap != null && gi.divideScoreMap.size() > 0) {

                    // For the grade item the user just rated, the impressions under the chosen
                    // star count are looked up in the passed item's map. For example, picking 3
                    // stars on one item shows its 3-star tags, while every other item keeps its
                    // highest-key tags. If that star count has no entry, the item falls back to
                    // the highest key like the rest.
                    if (TextUtils.equals(gi.key, gradeItems.key) && gradeItems.divideScoreMap.containsKey(popTotalStar)) {
                        commonImpressArrayList.addAll(gradeItems.divideScoreMap.get(popTotalStar));
                    } else {
                        for (int i = 5; i >= 0; i--) {
                            if (gi.divideScoreMap.containsKey(i)) {
                                commonImpressArrayList.addAll(gi.divideScoreMap.get(i));
                                break;
                            }
                        }
                    }


                }
            }
            // An empty result keeps the previous tags on screen.
            if (Util.getListSize(commonImpressArrayList) > 0) {
                this.commonImpressArrayList = commonImpressArrayList;
                mView.showHotelTagInfoView(this.commonImpressArrayList);
            }
        }
    }

    @Override
    public void commitRating(String comment, ArrayList<RatingCommentCommit.Scores> list, ArrayList<String> impressiones) {
        // Submits for the innerId stored by start.
        mModel.commitRatingCommentTask(innerId, comment, list, impressiones, new UnionModel.Callback() {
            @Override
            public void onSuccess(InnModel model) {
                // The model from a commit is a BaseModel, matching the commit task's result type.
                mView.CommitSuccess((BaseModel) model);
            }

            @Override
            public void onServerError(String message) {
                // Server rejections and failed requests both arrive here as a message from the
                // model and are only shown as a toast.
                mView.showToast(message);
            }

            @Override
            public void onExceptionError(Exception e) {

            }
        });
    }
}
