/*
 * Runs the hotel comment page as the View of an MVP trio. onCreate builds a list whose header
 * holds a rating arc chart, a blurred background image and a tag group, and whose footer is a
 * loading row. It then passes the hotel id from the launching intent to the presenter. The
 * presenter calls back into the View methods to show loading or errors, fill the rating ratios,
 * tags and background, and replace the comment rows. Reaching the list end asks the presenter for
 * more comments, and the retry listener asks it to refresh.
 */
package com.selvavik.hotel.mvp.Comment.HotelComment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.HotelComment;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.widget.ArcProgressStackView;
import com.selvavik.hotel.widget.ExpandableTextView;
import com.selvavik.hotel.widget.LineBreakLayout;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

/**
 * Hotel comment list with rating summary and tags.
 */
public class HotelCommentActivity extends InnBaseActivity implements HotelCommentContract.View {
    @ViewInject(id = R.id.return_btn)
    View return_btn;
    @ViewInject(id = R.id.label_title)
    TextView label_title;
    @ViewInject(id = R.id.comment_list)
    PullToRefreshListView comment_list;
    /**
     * Starts with no data and receives its rows through updateCommentList.
     */
    CommentAdapter adapter;
    View headerView;
    /**
     * The views from here down live in headerView and are looked up in onCreate, so they are null
     * until then.
     */
    View fl_arcProgress;
    RemoteImageView background_img;
    ArcProgressStackView hotelcomment_arcProgress;
    View ll_label_rate;
    View ll_good;
    TextView textview_good;
    View ll_mid;
    TextView textview_mid;
    View ll_bad;
    TextView textview_bad;
    View ll_tags;
    TextView label_tagtitle;
    LineBreakLayout tagsGroup;
    View footView;
    /**
     * Set only through setPresenter; onCreate reads it in the scroll listener and in start, so
     * inject must run before either.
     */
    HotelCommentContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_comment);
        titlebar.setVisibility(View.GONE);
        // The key must match the extra written by launch; without it hid is null and is still
        // passed on to start.
        final String hid = getIntent().getStringExtra("hid");

        // Must come before the scroll listener and the start call below, which both dereference
        // mPresenter.
        inject();

        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFinish();
            }
        });

        // The footer starts hidden and is toggled by showFooterView. It still counts as a list
        // item while hidden.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_view, null);
        footView.setVisibility(View.GONE);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.hotel_comment_rate, null);
        background_img = (RemoteImageView) headerView.findViewById(R.id.background_img);
        fl_arcProgress = headerView.findViewById(R.id.fl_arcProgress);
        hotelcomment_arcProgress = (ArcProgressStackView) headerView.findViewById(R.id.hotelcomment_arcProgress);


        ll_label_rate = headerView.findViewById(R.id.ll_label_rate);
        ll_good = headerView.findViewById(R.id.ll_good);
        textview_good = (TextView) headerView.findViewById(R.id.textview_good);
        ll_mid = headerView.findViewById(R.id.ll_mid);
        textview_mid = (TextView) headerView.findViewById(R.id.textview_mid);
        ll_bad = headerView.findViewById(R.id.ll_bad);
        textview_bad = (TextView) headerView.findViewById(R.id.textview_bad);


        ll_tags = headerView.findViewById(R.id.ll_tags);
        label_tagtitle = (TextView) headerView.findViewById(R.id.label_tagtitle);
        tagsGroup = (LineBreakLayout) headerView.findViewById(R.id.tagsGroup);
        // Header and footer are added before setAdapter so the ListView wraps the adapter with
        // them.
        comment_list.getRefreshableView().addHeaderView(headerView);
        comment_list.getRefreshableView().addFooterView(footView);
        comment_list.getRefreshableView().setSelector(R.color.transparent);
        comment_list.getRefreshableView().setDividerHeight(0);
        comment_list.getRefreshableView().setFooterDividersEnabled(false);
        // With a null list the adapter shows zero rows, leaving only the header and footer
        // visible.
        adapter = new CommentAdapter(null);
        comment_list.getRefreshableView().setAdapter(adapter);
        comment_list.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is visible
                if (totalItemCount > 0
                        && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    mPresenter.loadCommentList();
                }
            }
        });
        // Pull gestures stay off until onLoadFinish switches the mode to BOTH.
        comment_list.setMode(PullToRefreshBase.Mode.DISABLED);
        mPresenter.start(hid);
    }

    /**
     * Creates the presenter, which registers itself through setPresenter.
     */
    private void inject() {
        new HotelCommentPresenter(this, new HotelCommentModel(this));
    }

    @Override
    public void setPresenter(HotelCommentContract.Presenter presenter) {
        mPresenter = presenter;
    }


    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Opens the comment page of a hotel.
     *
     * @param context
     * @param hid
     */
    public static void launch(Context context, String hid) {
        Intent starter = new Intent(context, HotelCommentActivity.class);
        starter.putExtra("hid", hid);
        context.startActivity(starter);
        ActivityAnimate.showActivity(context);
    }

    @Override
    public void showTaskloading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            showLoadSuccess();
        }
    }

    @Override
    public void showErrorLoading(String msg, Exception ee) {
        if (!TextUtils.isEmpty(msg)) {
            showLoadFail(msg, retryClick);
        } else {
            showLoadFail(ExceptionHandler.MyToastException(getActivity(), ee, R.string.unknow_exception, false), retryClick);
        }
    }

    /**
     * The retry button on the load-failure view asks the presenter to reload from scratch.
     */
    private View.OnClickListener retryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.resfreshData();
        }
    };


    /**
     * Shows the good / medium / bad rating ratios.
     *
     * @param list
     */
    @Override
    public void setProgress(ArrayList<Integer> list) {
        // Only a list of exactly three values is drawn; any other size leaves the rate labels and
        // chart unchanged. Index 0, 1 and 2 go to the first, second and third label and arc.
        if (Util.getListSize(list) == 3) {
            ll_label_rate.setVisibility(View.VISIBLE);
            textview_good.setText(Util.linkString("\u597d\u8bc4", "  (", String.valueOf(list.get(0)), "%)"));
            textview_mid.setText(Util.linkString("\u4e2d\u8bc4", "  (", String.valueOf(list.get(1)), "%)"));
            textview_bad.setText(Util.linkString("\u5dee\u8bc4", "  (", String.valueOf(list.get(2)), "%)"));
            // Each model starts at 0 progress with a faint track colour, a solid colour and a fill
            // drawable. The real values are set in the loop below after setModels.
            ArrayList<ArcProgressStackView.Model> models = new ArrayList<>();
            models.add(new ArcProgressStackView.Model("\u597d\u8bc4\u7387", 0f, getResources().getColor(R.color.red_ff5835_14), getResources().getColor(R.color.red_ff5835), getResources().getDrawable(R.drawable.hotelcomment_red_fill)));
            models.add(new ArcProgressStackView.Model("\u4e2d\u8bc4\u7387", 0f, getResources().getColor(R.color.yellow_ffe426_15), getResources().getColor(R.color.yellow_ffe426), getResources().getDrawable(R.drawable.hotelcomment_yellow_fill)));
            models.add(new ArcProgressStackView.Model("\u5dee\u8bc4\u7387", 0f, getResources().getColor(R.color.blue_419bff_15), getResources().getColor(R.color.blue_419bff), getResources().getDrawable(R.drawable.hotelcomment_blue_fill)));
            hotelcomment_arcProgress.setModels(models);
            hotelcomment_arcProgress.setInterpolator(null);
            hotelcomment_arcProgress.setAnimationDuration(1000);
            hotelcomment_arcProgress.setIsShadowed(false);
            hotelcomment_arcProgress.setProgressModelOffset(-12);
            hotelcomment_arcProgress.setDrawWidthFraction(0.4f);
            hotelcomment_arcProgress.getSize();
            int index = 0;
            // Pairs models with list entries by position, so a list of 70, 20, 10 gives the three
            // arcs 70, 20 and 10.
            for (ArcProgressStackView.Model model : models) {
                model.setProgress(list.get(index));
                index++;
            }
            hotelcomment_arcProgress.animateProgress();
        }
    }

    @Override
    public void setTags(ArrayList<HotelComment.HotelCommentTags> tags) {
        // Clearing first means repeated calls replace the tags rather than append to them; a null
        // list leaves the group empty.
        tagsGroup.removeAllViews();
        if (tags != null) {
            for (HotelComment.HotelCommentTags hotelCommentTags : tags) {
                // Entries with an empty key or value are skipped, so the group can end up empty
                // even when tags is not.
                if (!TextUtils.isEmpty(hotelCommentTags.key) && !TextUtils.isEmpty(hotelCommentTags.value)) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.hotel_comment_tagsgroup_item, null);
                    TextView title = (TextView) itemView.findViewById(android.support.v4.R.id.title);
                    TextView value = (TextView) itemView.findViewById(R.id.value);
                    title.setText(hotelCommentTags.key);
                    value.setText(hotelCommentTags.value);
                    tagsGroup.addView(itemView);
                }
            }
        }
    }

    /**
     * Sets the blurred background behind the rating chart.
     */
    @Override
    public void setProgressBackground(String url) {
        // The image is loaded and hidden first. At 20 ms Blurry captures the view and draws the
        // blurred result back into it. At 400 ms the view is made visible, so it stays hidden
        // while the blur is applied.
        if (!TextUtils.isEmpty(url)) {
            background_img.setImageUrl(url);
            background_img.setVisibility(View.INVISIBLE);
            InnmallAppContext.getInstance()
                    .postDelay(new Runnable() {
                        @Override
                        public void run() {
                            Blurry.with(getSelfContext())
                                    .radius(6)
                                    .sampling(8)
                                    .async()
                                    .capture(background_img)
                                    .into(background_img);
                        }
                    }, 20);
            InnmallAppContext.getInstance().postDelay(new Runnable() {
                @Override
                public void run() {
                    background_img.setVisibility(View.VISIBLE);
                }
            }, 400);


        } else {
            // Without a URL the image is cleared and a dark grey background is shown instead.
            background_img.setImageUrl(null);
            background_img.setBackgroundColor(Color.parseColor("#303030"));
        }

    }

    @Override
    public void showTagsView(boolean isShow) {
        if (isShow) {
            ll_tags.setVisibility(View.VISIBLE);
        } else {
            ll_tags.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the comment list.
     */
    @Override
    public void updateCommentList(ArrayList<HotelComment.Comms> list) {
        // The normal path swaps the list on the adapter attached in onCreate and redraws the rows.
        if (adapter != null) {
            adapter.setArrayList(list);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CommentAdapter(list);
        }
    }

    @Override
    public void onRefreshComplete() {
        comment_list.onRefreshComplete();
    }

    @Override
    public void onLoadFinish() {
        // Enables pull gestures once loading has finished, undoing the DISABLED mode set in
        // onCreate.
        Debug.log("\u52a0\u8f7d\u5b8c\u6bd5..");
        comment_list.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void showFooterView(boolean isShow) {
        if (isShow) {
            footView.setVisibility(View.VISIBLE);
        } else {
            footView.setVisibility(View.GONE);
        }

    }

    /**
     * Binds HotelComment.Comms entries to recycled list rows, reusing each row's ViewHolder
     * through the view tag.
     */
    public class CommentAdapter extends BaseAdapter {
        private ArrayList<HotelComment.Comms> arrayList;

        public CommentAdapter(ArrayList<HotelComment.Comms> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            // Returns the size from Util.getListSize rather than arrayList.size(), so the list can
            // be null before data arrives.
            return Util.getListSize(arrayList);
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates the layout and caches its child views in a ViewHolder tag. A
            // recycled row reads the cached holder back, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getSelfContext()).inflate(R.layout.hotel_comment_list_item, null);
                holder = new ViewHolder();
                holder.imgview_icon = (RemoteImageView) convertView.findViewById(R.id.imgview_icon);
                holder.textview_content = (ExpandableTextView) convertView.findViewById(R.id.textview_content);
                holder.textview_rate = (TextView) convertView.findViewById(R.id.textview_rate);
                holder.textview_timestamp = (TextView) convertView.findViewById(R.id.textview_timestamp);
                holder.textview_username = (TextView) convertView.findViewById(R.id.textview_username);
                holder.shadwo_gap = convertView.findViewById(R.id.shadwo_gap);
                holder.dividier = convertView.findViewById(R.id.divider);
                holder.textview_comment_header = (TextView) convertView.findViewById(R.id.textview_comment_header);
                holder.textview_reply = (TextView) convertView.findViewById(R.id.textview_reply);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HotelComment.Comms comms = (HotelComment.Comms) getItem(position);
            // Every field below is set both when shown and when hidden, so a recycled row never
            // keeps text or visibility from a previous comment.
            if (comms != null) {
                holder.textview_comment_header.setVisibility(View.GONE);
                holder.shadwo_gap.setVisibility(View.GONE);
                // Position here counts comments only, not the header, so the first comment has no
                // divider above it.
                holder.dividier.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(comms.aver_score)) {
                    holder.textview_rate.setVisibility(View.VISIBLE);
                    // Appends the unit character unless the score already contains it.
                    String score = comms.aver_score.contains("\u5206") ? comms.aver_score : Util.linkString(comms.aver_score, "\u5206");
                    // The span covers everything except the last character. A score of "4.8" plus
                    // the unit has length 4, so characters 0 to 3, "4.8", are enlarged and
                    // recoloured.
                    SpannableString spannableString = new SpannableString(score);
                    // enlarge the score number, leaving the trailing unit char as is
                    spannableString.setSpan(new TextAppearanceSpan(null, 0, getResources().getDimensionPixelSize(R.dimen.hotelcomment_score_size),
                            ThemeUtility.getColorStateList(getActivity(), "fillbright_nor_color", R.color.fillbright_nor_color), null), 0, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.textview_rate.setText(spannableString);
                } else {
                    holder.textview_rate.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(comms.nickname)) {
                    holder.textview_username.setVisibility(View.VISIBLE);
                    holder.textview_username.setText(comms.nickname);
                } else {
                    holder.textview_username.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(comms.icon)) {
                    holder.imgview_icon.setVisibility(View.VISIBLE);
                    holder.imgview_icon.setImageUrl(comms.icon);
                } else {
                    holder.imgview_icon.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(comms.content)) {
                    holder.textview_content.setVisibility(View.VISIBLE);
                    holder.textview_content.setText(comms.content);
                } else {
                    holder.textview_content.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(comms.creat_time)) {
                    holder.textview_timestamp.setVisibility(View.VISIBLE);
                    holder.textview_timestamp.setText(comms.creat_time);
                } else {
                    holder.textview_timestamp.setVisibility(View.GONE);
                }
                // The reply is shown only when recomms exists and has non-empty reply_content,
                // prefixed with a fixed label.
                if (comms.recomms != null && !TextUtils.isEmpty(comms.recomms.reply_content)) {
                    holder.textview_reply.setVisibility(View.VISIBLE);
                    String replyContent = comms.recomms.reply_content;
                    holder.textview_reply.setText("\u9152\u5e97\u56de\u590d\uff1a" + replyContent);
                } else {
                    holder.textview_reply.setVisibility(View.GONE);
                }


            }
            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row's tag.
         */
        public class ViewHolder {
            RemoteImageView imgview_icon;
            ExpandableTextView textview_content;
            TextView textview_rate;
            TextView textview_timestamp;
            TextView textview_username;
            View shadwo_gap;
            View dividier;
            TextView textview_comment_header;
            TextView textview_reply;
        }

        public ArrayList<HotelComment.Comms> getArrayList() {
            return arrayList;
        }

        public void setArrayList(ArrayList<HotelComment.Comms> arrayList) {
            this.arrayList = arrayList;
        }
    }
}
