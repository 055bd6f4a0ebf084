/*
 * Shows a hotel stay's review screen, either as a form for posting a new review or read-only for
 * one already posted, depending on the "hasComment" extra. The activity is the passive View of a
 * presenter and model trio: onCreate builds the presenter, which binds itself through
 * setPresenter, and then calls start. The presenter pushes data back through the show* callbacks,
 * which fill the hotel header, the per-category rating bars, the impression tags, other guests'
 * reviews and the text box limits. The submit click reads the rating bars, the tag selection and
 * the text, checks them against limits set by showContentEditTextView, and passes them to
 * commitRating.
 */
package com.selvavik.hotel.mvp.Comment.RatingComment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jyinns.hotel.view.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.selvavik.hotel.event.OderDetailRefreshEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.RatingCommentCommit;
import com.selvavik.hotel.model.RatingCommentInfo;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.ExpandableTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.TagGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RatingCommentActivity extends InnBaseActivity implements RatingCommentContract.View{
    // 提示文字
    String lessWords;
    /**
     * Validation and hint messages. inject fills them from string resources, and
     * showContentEditTextView may replace them with server-supplied text.
     */
    String moreWords;
    String tips;
    String hints;
    String lessDafen;

    @ViewInject(id = R.id.hotelName_tv)
    TextView hotelName_tv;

    @ViewInject(id = R.id.label_dafen)
    TextView label_dafen;

    @ViewInject(id = R.id.address_tv)
    TextView address_tv;

    @ViewInject(id = R.id.days_tv)
    TextView days_tv;

    @ViewInject(id = R.id.order_checkdate_tv)
    TextView order_checkdate_tv;

    @ViewInject(id = R.id.roomType_tvs)
    TextView roomtype_tv;

    @ViewInject(id = R.id.roomTypeNum)
    TextView roomTypeNum;

    @ViewInject(id = R.id.hotel_logo)
    RemoteImageView hotel_logo;

    @ViewInject(id = R.id.ll_dafen)
    LinearLayout ll_dafen;

    @ViewInject(id = R.id.rating_hotelinfo)
    View rating_hotelinfo;

    @ViewInject(id = R.id.rating_dafen)
    View rating_dafen;

    @ViewInject(id = R.id.rating_yinxiang)
    View rating_yinxiang;

    @ViewInject(id = R.id.rating_comms)
    View rating_comms;

    @ViewInject(id = R.id.rating_compose)
    View rating_compose;

    @ViewInject(id = R.id.rating_commit)
    View rating_commit;

    @ViewInject(id = R.id.content_container)
    EditText content_container;

    // 评论的最小字数和最大字数
    int mins = 15;
    /**
     * Length limits for the review text. A value of 0 turns the matching check off on submit, and
     * showContentEditTextView overwrites both from the server data.
     */
    int maxs = 200;

    @ViewInject(id = R.id.tagsGroup)
    TagGroup tagsGroup;

    @ViewInject(id = R.id.comms_container)
    LinearLayout comms_container;

    /**
     * True when the user already posted a review. In that case the bars are read-only, the submit
     * button is hidden and no submit listener is installed.
     */
    boolean hasComment = false;


    /**
     * Assigned only through setPresenter, which the presenter constructor in inject triggers. Any
     * use before inject would hit a null field.
     */
    RatingCommentContract.Presenter mPresenter;

    /**
     * One bar per named grading item, in display order. It is null when the server sent no grading
     * items, which makes the submit click skip the score check entirely.
     */
    ArrayList<RatingBar> rating_views;


    @Override
    public void setPresenter(RatingCommentContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_comment);
        // inject must run before mPresenter.start, because the presenter only exists once inject
        // has constructed it.
        setLeftClick(null);
        String mInnerId = getIntent().getStringExtra("innerId");
        hasComment = getIntent().getBooleanExtra("hasComment",false);
        inject();
        setTitle(hasComment?"我的点评":"发表点评");
        mPresenter.start(mInnerId,hasComment);
        hotel_logo.setFrameRadius(-1);

        if(hasComment){
            // 已经点评啦
            rating_commit.setVisibility(View.GONE);
        }else{
            rating_commit.setVisibility(View.VISIBLE);
            // 没有点评过
            rating_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the score list on every click from each bar's tag (its GradeItems
                    // key) and current rating. If there are no bars, scoresArrayList is left
                    // unchanged.
                    if(Util.getListSize(rating_views)>0){
                        scoresArrayList = new ArrayList<>();
                        RatingCommentCommit.Scores score;
                        float stars = 0;
                        for(RatingBar ratingBar:rating_views){
                            stars += ratingBar.getRating();
                            RatingCommentInfo.GradeItems myTag = (RatingCommentInfo.GradeItems) ratingBar.getTag();
                            score = new RatingCommentCommit.Scores();
                            score.key = myTag.key;
                            score.value = String.valueOf(ratingBar.getRating());
                            scoresArrayList.add(score);
                        }
                        // The stars are summed across all bars, so one rated category is enough to
                        // pass. For example, ratings of 0, 0 and 3 give 3 and pass, while all
                        // zeros show lessDafen.
                        if(stars<=0){
                            showCustoDialog(lessDafen);
                            return;
                        }
                    }

                    if(TextUtils.isEmpty(content_container.getText())){
                        showCustoDialog(tips);
                    }else{
                        // Length is measured on the untrimmed text, but the trimmed text is what
                        // gets submitted. For example, with mins 15, a 10-character entry shows
                        // lessWords and stops.
                        if(mins > 0){
                            if(content_container.getText().toString().length()<mins){
                                // 字数小于最小字数
                                showCustoDialog(lessWords);
                                return;
                            }
                        }
                        if(maxs > 0){
                            if(content_container.getText().toString().length()>maxs){
                                // 字数大于最大字数
                                showCustoDialog(moreWords);
                                return;
                            }
                        }

                        // 满足提交给标准啦 开始提交
                        mPresenter.commitRating(content_container.getText().toString().trim(),scoresArrayList,ragsIdArrayList);

                    }

                }
            });
        }


    }



    /**
     * Creates the presenter and model and loads the default messages. The presenter's constructor
     * is expected to call setPresenter(this), because onCreate relies on mPresenter right after
     * this returns.
     */
    private void inject(){
        // 构造时会通过 setPresenter 绑定到本页面
        new RatingCommentPresenter(this,new RatingCommentModel(this));

        lessWords = getResources().getString(R.string.dialog_commentlesswords);
        lessDafen = getResources().getString(R.string.dialog_commentlessdafen);
        moreWords = getResources().getString(R.string.dialog_commentoverwords);
        tips = getResources().getString(R.string.dialog_commenttips);
        hints = getResources().getString(R.string.hint_commentiput);

    }

    @Override
    public void showTaskloading(boolean load) {
        if(load){
            showLoading();
        }else{
            showLoadSuccess();
        }
    }

    /**
     * An empty errorMsg falls back to a message that ExceptionHandler derives from the exception,
     * with unknow_exception as the default resource. Both branches offer retryClick, which asks
     * the presenter to reload.
     */
    @Override
    public void showErrorLoading(String errorMsg, Exception e) {
        if(!TextUtils.isEmpty(errorMsg)){
            showLoadFail(errorMsg,retryClick);
        }else{
            errorMsg = ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception, false);
            showLoadFail(errorMsg,retryClick);
        }
    }

    @Override
    public void showHotelInfo(boolean load) {
        // INVISIBLE rather than GONE, so the header keeps its layout space while it is hidden.
        rating_hotelinfo.setVisibility(load?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void showHotelIcon(String logoUrl) {
       if(!TextUtils.isEmpty(logoUrl)){
           hotel_logo.setImageUrl(logoUrl);
       }
    }

    @Override
    public void showHotelInfoName(String name) {
        if(!TextUtils.isEmpty(name)){
            hotelName_tv.setVisibility(View.VISIBLE);
            hotelName_tv.setText(name);
        }else{
            hotelName_tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHotelAddress(String address) {
        if(!TextUtils.isEmpty(address)){
            address_tv.setVisibility(View.VISIBLE);
            address_tv.setText(address);
        }else{
            address_tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHotelTypeName(String TypeName) {
        if(!TextUtils.isEmpty(TypeName)){
            roomtype_tv.setVisibility(View.VISIBLE);
            roomtype_tv.setText(TypeName);
        }else{
            roomtype_tv.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty count is passed to Util.linkString together with the "间" suffix. A missing count
     * shows "0间".
     */
    @Override
    public void showHotelRoomNum(String num) {
        if(!TextUtils.isEmpty(num)){
            roomTypeNum.setText(Util.linkString(num,"间"));
        }else{
            roomTypeNum.setText("0间");
        }
    }

    /**
     * The days text is set in both branches. An empty check-in date only hides the date view, with
     * INVISIBLE so it keeps its space.
     */
    @Override
    public void showHotelCheckIn(String checkIn,String days) {
        if(!TextUtils.isEmpty(checkIn)){
            order_checkdate_tv.setVisibility(View.VISIBLE);
            order_checkdate_tv.setText(checkIn);
            days_tv.setText(days);
        }else{
            order_checkdate_tv.setVisibility(View.INVISIBLE);
            days_tv.setText(days);
        }
    }


    // 评分
    ArrayList<String> ragsIdArrayList ;
    ArrayList<RatingCommentCommit.Scores> scoresArrayList;
    ArrayList<RatingCommentInfo.GradeItems.CommonImpress> commonImpresses;


    /**
     * Rebuilds the rating rows from scratch on every call, one horizontal row holding a name label
     * and an inflated RatingBar per item with a non-empty name. Items with empty names are
     * skipped, so rating_views can be shorter than the input list.
     */
    @Override
    public void showRatingInfoView(ArrayList<RatingCommentInfo.GradeItems> linkString) {
        // 评分

        label_dafen.setText(hasComment?"本次入住的评分为:":"请对本次入住进行打分:");


        if(Util.getListSize(linkString)>0){
            // 有评分
            ll_dafen.setVisibility(View.VISIBLE);
            ll_dafen.removeAllViews();
            // Height 0 with weight 1 gives every row an equal share of ll_dafen, with 8dp above
            // and below each row.
            LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            paddingParams.weight = 1;
            paddingParams.topMargin = ViewUtility.dip2pixel(getSelfContext(), 8);
            paddingParams.bottomMargin = ViewUtility.dip2pixel(getSelfContext(), 8);

            rating_views = new ArrayList<>();
            for(RatingCommentInfo.GradeItems item:linkString){
                if(!TextUtils.isEmpty(item.name)){
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                    TextView tv_name = new TextView(this);
                    tv_name.setTextSize(15f);
                    LinearLayout.LayoutParams params_name = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params_name.rightMargin = ViewUtility.dip2pixel(getSelfContext(), 18);
                    tv_name.setGravity(Gravity.CENTER);
                    tv_name.setTextColor(getResources().getColor(R.color.blacktext));
                    // A colon is appended only if the name lacks one, so both "Clean" and "Clean:"
                    // end up as "Clean:".
                    tv_name.setText(item.name.contains(":")?item.name:Util.linkString(item.name,":"));

                    LayoutInflater inflater = LayoutInflater.from(this);
                    RatingBar ratingBar = (RatingBar) inflater.inflate(R.layout.rating_comment_dafen_item, null);

                    // Only editable bars carry their GradeItems tag, and the submit click depends
                    // on that tag for the score key. Read-only bars never need it because no
                    // submit listener exists in that mode.
                    if(!hasComment){
                        ratingBar.setTag(item);
                        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                // 点击改变
                                RatingCommentInfo.GradeItems tag = (RatingCommentInfo.GradeItems) ratingBar.getTag();
                                if(tag!=null){
                                    // The rating is rounded before it reaches the presenter. For
                                    // example, 3.5 stars become 4 and 2.4 becomes 2.
                                    mPresenter.updateRatingTagsChoice(Math.round(rating),tag);
                                }
                            }
                        });
                    }else{
                        // 已经点评啦
                        ratingBar.setRating(TypeUtils.StringToFloat(item.score));
                        ratingBar.setIsIndicator(true);
                    }


                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rating_views.add(ratingBar);
                    linearLayout.addView(tv_name,params_name);
                    linearLayout.addView(ratingBar,params);
                    ll_dafen.addView(linearLayout,paddingParams);
                }

            }


        }else{
            // 无评分
            rating_views = null;

        }

    }

    @Override
    public void showRating(boolean load) {
        rating_dafen.setVisibility(load?View.VISIBLE:View.GONE);
    }

    /**
     * Swaps the tag set with a fade. The group fades out over 200ms, then the tags and the click
     * handler are replaced and the selection is reset, and after a further 200ms delay it fades
     * back in over 600ms.
     */
    @Override
    public void showHotelTagInfoView(final ArrayList<RatingCommentInfo.GradeItems.CommonImpress> commonImpresses) {
        if(Util.getListSize(commonImpresses)>0){
            tagsGroup.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(tagsGroup, "alpha", 1f, 0f).setDuration(200);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // A new list is created on every refresh, so tags picked before the presenter
                    // pushes a new set are dropped.
                    ragsIdArrayList = new ArrayList<>();
                    tagsGroup.setRatingTags(commonImpresses);
                    // 初始化标签数据
                    tagsGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                        @Override
                        public void onTagClick(View tag) {
                            TagGroup.TagView tagView= (TagGroup.TagView) tag;
                            // 标签点击事件
                            RatingCommentInfo. GradeItems.CommonImpress myTag = (RatingCommentInfo. GradeItems.CommonImpress) tagView.getTag();
                            // Toggles both the view's checked state and the id list. The contains
                            // checks keep each ragsId in the list at most once, even with repeated
                            // clicks.
                            if(tagView.isChecked){
                                if(ragsIdArrayList.contains(myTag.ragsId)) {
                                    ragsIdArrayList.remove(myTag.ragsId);
                                }
                                tagView.setChecked(false);
                            }else{
                                if(!ragsIdArrayList.contains(myTag.ragsId)){
                                    ragsIdArrayList.add(myTag.ragsId);
                                }
                                tagView.setChecked(true);
                            }
                        }
                    });


                    InnmallAppContext.getInstance().postDelay(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator anim = ObjectAnimator.ofFloat(tagsGroup, "alpha", 0f, 1f).setDuration(600);
                            anim.setInterpolator(new LinearInterpolator());
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                }
                            });
                            anim.start();
                        }
                    },200);


                }
            });
            anim.start();

        }else{
            // With no impressions the group is hidden, and ragsIdArrayList is not touched.
            tagsGroup.setVisibility(View.GONE);
        }

    }

    @Override
    public void showTags(boolean load) {
        rating_yinxiang.setVisibility(load?View.VISIBLE:View.GONE);
    }

    /**
     * Inflates a fresh row per comment without recycling, after clearing old rows, and skips null
     * entries. The header, gap and score block of the shared list-item layout are always hidden
     * here.
     */
    @Override
    public void showCommentsInfoView(ArrayList<RatingCommentInfo.Comment> comments) {
        ViewHolder holder;
        comms_container.removeAllViews();
        if(comments!=null&&!comments.isEmpty()){
            comms_container.setVisibility(View.VISIBLE);
            View convertView;
            for(RatingCommentInfo.Comment item:comments){
                convertView = LayoutInflater.from(getSelfContext()).inflate(R.layout.hotel_comment_list_item, null);
                holder = new ViewHolder();

                holder.iv_icon = (RemoteImageView) convertView.findViewById(R.id.imgview_icon);
                holder.tv_content = (ExpandableTextView) convertView.findViewById(R.id.textview_content);
                holder.tv_rate = (TextView) convertView.findViewById(R.id.textview_rate);
                holder.tv_timestamp = (TextView) convertView.findViewById(R.id.textview_timestamp);
                holder.tv_username = (TextView) convertView.findViewById(R.id.textview_username);
                holder.shadow_gap = convertView.findViewById(R.id.shadwo_gap);
                holder.tv_comment_header = (TextView) convertView.findViewById(R.id.textview_comment_header);
                holder.tv_comment_reply = (TextView) convertView.findViewById(R.id.textview_reply);
                holder.score_container = convertView.findViewById(R.id.score_container);

                if (item != null ) {
                    holder.tv_comment_header.setVisibility(View.GONE);
                    holder.shadow_gap.setVisibility(View.GONE);
                    holder.score_container.setVisibility(View.GONE);
                    // 评论
                    if(!TextUtils.isEmpty(item.aver_score)){
                        holder.tv_rate.setVisibility(View.VISIBLE);
                        Spannable SpanText ;
                        // "分" is appended unless it is already present. The span then covers
                        // everything except the last character. For example, "4.5" becomes "4.5分",
                        // and only "4.5" gets the larger themed size and color.
                        if(item.aver_score.contains("分")){
                            SpanText = new SpannableString(item.aver_score);
                        }else{
                            SpanText = new SpannableString(Util.linkString(item.aver_score,"分"));

                        }
                        TextAppearanceSpan aux = new TextAppearanceSpan(null, 0, getResources().getDimensionPixelSize(R.dimen.hotelcomment_score_size), ThemeUtility.getColorStateList(getActivity(), "fillbright_nor_color", R.color.fillbright_nor_color), null);
                        SpanText.setSpan(aux, 0, (SpanText.length()-1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tv_rate.setText(SpanText);
                    }else{
                        holder.tv_rate.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(item.nickname)) {
                        holder.tv_username.setVisibility(View.VISIBLE);
                        holder.tv_username.setText(item.nickname);

                    }else{
                        holder.tv_username.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(item.icon)) {
                        holder.iv_icon.setVisibility(View.VISIBLE);
                        holder.iv_icon.setImageUrl(item.icon);

                    }else{
                        holder.iv_icon.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(item.content)) {
                        holder.tv_content.setVisibility(View.VISIBLE);
                        holder.tv_content.setText(item.content);

                    }else{
                        holder.tv_content.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(item.creat_time)) {
                        holder.tv_timestamp.setVisibility(View.VISIBLE);
                        holder.tv_timestamp.setText(item.creat_time);

                    }else{
                        holder.tv_timestamp.setVisibility(View.GONE);
                    }

                    // The reply line appears only when a reply object exists and its content is
                    // non-empty.
                    if(item.recomms!=null&&!TextUtils.isEmpty(item.recomms.reply_content)){
                        holder.tv_comment_reply.setVisibility(View.VISIBLE);
                        holder.tv_comment_reply.setText("酒店回复：" + item.recomms.reply_content);
                    }else{
                        holder.tv_comment_reply.setVisibility(View.GONE);
                    }

                    comms_container.addView(convertView);
                }
            }

        }else{
            comms_container.setVisibility(View.GONE);
        }

    }

    @Override
    public void showComments(boolean load) {
        rating_comms.setVisibility(load?View.VISIBLE:View.GONE);
    }

    /**
     * Applies the server's length limits and messages. Negative limits are clamped to 0, which
     * disables the matching submit check. Each message is replaced only when the server sends
     * non-empty text, otherwise the resource default from inject stays.
     */
    @Override
    public void showContentEditTextView(RatingCommentInfo info) {
        mins = info.minwords>=0?info.minwords:0;
        maxs = info.maxwords>=0?info.maxwords:0;

        if(info.desc!=null){
            if (!TextUtils.isEmpty(info.desc.nocomment)) tips = info.desc.nocomment;
            if (!TextUtils.isEmpty(info.desc.noscore)) lessDafen = info.desc.noscore;
            if (!TextUtils.isEmpty(info.desc.placeholder)) hints = info.desc.placeholder;
            if (!TextUtils.isEmpty(info.desc.wordless)) lessWords = info.desc.wordless;
            if (!TextUtils.isEmpty(info.desc.maxwordsDesc)) moreWords = info.desc.maxwordsDesc;

        }

        content_container.setHint(hints);
        // The LengthFilter stops typing beyond maxs, so the moreWords check on submit rarely
        // triggers. It replaces any filters the EditText had before.
        if(maxs>0){
            InputFilter[] filters = {new InputFilter.LengthFilter(maxs)};
            content_container.setFilters(filters);
        }


    }



    @Override
    public void showContentEdt(boolean load) {
        rating_compose.setVisibility(load?View.VISIBLE:View.GONE);
    }

    @Override
    public void showToast(String msg) {
        if(!TextUtils.isEmpty(msg)){
            MyToast.makeText(this,msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the server's message when present, otherwise a default string. Confirming posts
     * OderDetailRefreshEvent before closing, so listeners can refresh the order details.
     */
    @Override
    public void CommitSuccess(BaseModel res) {
        final CustomAlertDialog dialogss = new CustomAlertDialog(this);

        String msg = null;
        if(res!=null&&!TextUtils.isEmpty(res.getMsg())){
            msg = res.getMsg();
        }else{
            msg = getResources().getString(R.string.dialog_commentcommitsuccess);
        }
        dialogss.setTitle("评论成功");
        dialogss.setMessage(msg);
        dialogss.setPositiveButton("确定",new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogss.dismiss();
                EventBus.getDefault().post(new OderDetailRefreshEvent());
                mFinish();
            }
        });
        dialogss.show();

    }

    @Override
    public void showCustoDialog(String msg) {
        // An empty message shows nothing. A failed validation whose message is empty therefore
        // just stops the submit silently.
        if(TextUtils.isEmpty(msg)){
            return;
        }

        final CustomAlertDialog dialogss = new CustomAlertDialog(this);
        dialogss.setMessage(msg);
        dialogss.setCancelable(true);
        dialogss.setNegativeButton("知道了",new CustomAlertDialog.MDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogss.dismiss();
            }
        });
        dialogss.show();
    }


    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Runs the base finish first, then applies the shared exit transition.
     */
    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    public static void launch(Context from, String mInnerId,boolean hasComment) {
        Intent i = new Intent(from, RatingCommentActivity.class);
        i.putExtra("innerId",mInnerId);
        i.putExtra("hasComment",hasComment);
        from.startActivity(i);
        ActivityAnimate.showActivity(from);
    }

    /**
     * Omits "hasComment", so onCreate reads false and opens the compose mode.
     */
    public static Intent RatingCommentIntent(Context from, String mInnerId){
        Intent i = new Intent(from, RatingCommentActivity.class);
        i.putExtra("innerId",mInnerId);
        return i;
    }

    private View.OnClickListener retryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.resfreshData();
        }
    };

    /**
     * Holds the views of one inflated comment row. It is only used while that row is filled in
     * showCommentsInfoView and is not kept on the view.
     */
    private class ViewHolder {
        public RemoteImageView iv_icon;
        public TextView tv_username;
        public TextView tv_timestamp;
        ExpandableTextView tv_content;
        public TextView tv_rate;
        public TextView tv_comment_reply;
        public TextView tv_comment_header;
        public View shadow_gap;
        public View score_container;
    }

}
