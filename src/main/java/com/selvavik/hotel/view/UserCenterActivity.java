/*
 * Shows the hotel app's personal centre screen: a member card header, coupon and point counts, a
 * grid of menu entries, level-upgrade progress, VIP rights, a sign-in link and an auto-rotating ad
 * banner. On each resume the fragment first fills the screen from a result cached under
 * "usercenter" in storage provider 1, then requests a fresh UserCenterResult. A successful result
 * is written back to that cache and bound to the views. Entries that need an account store a
 * pending action in actiontype, and sometimes the tapped item in clickItem, before opening phone
 * login. A LoginFinishEvent from EventBus then carries out that pending action and clears both
 * fields. PullResultEvent refreshes the notice badges, and a main-thread Handler pages the banner
 * every five seconds.
 */
package com.selvavik.hotel.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.selvavik.hotel.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.SearchConditionUpdateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.model.PayOptions;
import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.model.UserCenterItem;
import com.selvavik.hotel.order.OrderListActivity;
import com.selvavik.hotel.order.OrderPayActivity;
import com.selvavik.hotel.protocol.BaseProtocol;
import com.selvavik.hotel.protocol.model.ConfigResult;
import com.selvavik.hotel.protocol.model.UserCenterResult;
import com.selvavik.hotel.task.CheckVersionTaskImp;
import com.selvavik.hotel.task.ConfigTask;
import com.selvavik.hotel.task.CutMemberCardTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.UserCenterTask;
import com.selvavik.hotel.task.UserInfoTask;
import com.selvavik.hotel.task.UserPayVipTask;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.PicAdAdapter;
import com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.webhacker.storage.StorageFactory;
import com.selvavik.hotel.widget.DepthPageTransformer;
import com.selvavik.hotel.widget.ImageLoader.GlideRoundTransform;
import com.selvavik.hotel.widget.InnTextItem;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the UserCenterTask started in load, so the server result arrives in
 * onTaskFinish below.
 */
public class UserCenterActivity extends InnFragment implements View.OnClickListener, InnmallTask.OnTaskFinishedListener<UserCenterResult> {
    @ViewInject(id = R.id.header_iv)
    ImageView header_iv;
    @ViewInject(id = R.id.login_view)
    View login_view;
    @ViewInject(id = R.id.login_title)
    TextView login_title;
    @ViewInject(id = R.id.logined_view)
    View logined_view;
    @ViewInject(id = R.id.tv_cardno)
    TextView tv_cardno;
    @ViewInject(id = R.id.name_tv)
    TextView name_tv;
    @ViewInject(id = R.id.title_tv)
    TextView title_tv;
    @ViewInject(id = R.id.coupon)
    TextView coupon;
    @ViewInject(id = R.id.coupon_btn)
    View coupon_btn;
    @ViewInject(id = R.id.point)
    TextView point;
    @ViewInject(id = R.id.point_btn)
    View point_btn;
    @ViewInject(id = R.id.userinfo_view)
    View userinfo_view;
    @ViewInject(id = R.id.itemviewgroup)
    ViewGroup itemviewgroup;
    @ViewInject(id = R.id.mNetBaseContainer)
    NetBaseContainer mNetBaseContainer;
    @ViewInject(id = R.id.content_view)
    View content_view;


    @ViewInject(id = R.id.iv_level)
    ImageView iv_level;
    @ViewInject(id = R.id.tv_level_text)
    TextView tv_upgradeDesc;
    @ViewInject(id = R.id.level_progress)
    ProgressBar bar_upgradeProgress;
    @ViewInject(id = R.id.tv_sign)
    TextView tv_sign;
    @ViewInject(id = R.id.bottomview)
    View bottomview;
    @ViewInject(id = R.id.tv_level)
    TextView tv_level;
    @ViewInject(id = R.id.card_icon)
    ImageView card_icon;

    @ViewInject(id = R.id.ll_rights)
    LinearLayout ll_rights;
    @ViewInject(id = R.id.ll_ads)
    View ll_ads;
    @ViewInject(id = R.id.slogonview)
    ViewPager slogonview;
    @ViewInject(id = R.id.navigate_view)
    LinearLayout navigate_View;

    /**
     * The user-centre result now on screen, from the cache or from the last successful request.
     * setData, updateNotice, the card flip and the banner click all read it.
     */
    UserCenterResult userCenterResult;
    /**
     * Page indicator dots, one per banner page, rebuilt by setUiPageViewController; dotsCount
     * holds the array length for onPageSelected.
     */
    private ImageView[] dots;
    private int dotsCount;
    /**
     * Pending action chosen by showLogin, read once a LoginFinishEvent arrives and reset to an
     * empty string afterwards.
     */
    String actiontype;
    /**
     * Menu item whose URL is opened after login for the "mykjinfo" and "mycoupons" actions;
     * cleared together with actiontype.
     */
    UserCenterItem clickItem;
    @ViewInject(id = R.id.fullcontentshadow)
    View fullcontentshadow;
    @ViewInject(id = R.id.ll_vipRecommendExpand)
    View ll_vipRecommendExpand;
    @ViewInject(id = R.id.tv_vipRecommendExpandTitle)
    TextView tv_vipRecommendExpandTitle;
    @ViewInject(id = R.id.tv_vipRecommendExpandDesc)
    TextView tv_vipRecommendExpandDesc;
    @ViewInject(id = R.id.ll_vipRecommendExpandItems)
    LinearLayout ll_vipRecommendExpandItems;
    @ViewInject(id = R.id.tv_vipRecommendExpandArrow)
    View tv_vipRecommendExpandArrow;

    @Override
    protected String getPageName() {
        return "personalcenter";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_activity);
        // Registers for the onEventMainThread handlers below: pull results, which refresh badges,
        // and login completion, which resumes the pending action.
        EventBus.getDefault().register(this);
        userinfo_view.setOnClickListener(this);
        // Fetches the header and registration texts only once per fragment creation, unlike the
        // user-centre data, which reloads on every resume.
        refreshConfig();
    }

    /**
     * Reads the header slogan from the "config" preferences, falling back to a built-in default
     * text when the key is missing. An empty stored value leaves the title unchanged.
     */
    private void updateLoginTitle() {
        SharedPreferences spf = getActivity().getSharedPreferences("config", 0);
        String personalHeaderContent = spf.getString("personalHeaderContent", "激情拼搏，全心奉献");
        if (!TextUtils.isEmpty(personalHeaderContent)) {
            login_title.setText(personalHeaderContent);
        }
    }


    /**
     * Asks the server for "personalCenter" configuration and saves each non-empty text into the
     * "config" preferences, where updateLoginTitle and other screens read it.
     */
    private void refreshConfig() {
        ConfigTask task = new ConfigTask(getActivity(), "personalCenter");
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<ConfigResult>() {
            @Override
            public void onTaskFinish(ConfigResult result, InnmallTask task, Exception error) {
                // A null result, meaning the request failed, changes nothing, so the last saved
                // texts stay in place.
                if (result != null) {
                    if (!TextUtils.isEmpty(result.headContent)) {
                        SharedPreferences spf = getActivity().getSharedPreferences("config", 0);
                        spf.edit().putString("personalHeaderContent", result.headContent).apply();
                        // Only the header text is shown on this screen, so only this key triggers
                        // an immediate refresh of the title.
                        updateLoginTitle();
                    }
                    if (!TextUtils.isEmpty(result.registerContent)) {
                        SharedPreferences spf = getActivity().getSharedPreferences("config", 0);
                        spf.edit().putString("registerContent", result.registerContent).apply();
                    }
                    if (!TextUtils.isEmpty(result.vCodeLandPageRegisterContent)) {
                        SharedPreferences spf = getActivity().getSharedPreferences("config", 0);
                        spf.edit().putString("vCodeLandPageRegisterContent", result.vCodeLandPageRegisterContent).apply();
                    }
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }


    /**
     * With false, a normal open or retry, the content is hidden behind the loading view and the
     * cached result is shown first. With true, used after a card switch, the visible content stays
     * and only the network request runs. Both paths request fresh user-centre data and, for
     * signed-in users, fresh user info.
     */
    private void load(boolean isNeedShowDialog) {
        if (!isNeedShowDialog) {
            content_view.setVisibility(View.GONE);
            mNetBaseContainer.startLoading();
            try {
                // Any failure while reading or deserializing the cache is only logged, and the
                // network request below still runs.
                InputStream is = StorageFactory.getProvider(getActivity(), 1).get("usercenter");
                if (is != null) {
                    UserCenterResult hr = (UserCenterResult) Util.deserialize(Util.inputStreamToBytes(is));
                    if (hr != null) {
                        userCenterResult = hr;
                        setData();
                        updateNotice();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result arrives in this fragment's onTaskFinish, which also replaces the cached copy
        // when it succeeds.
        UserCenterTask task = new UserCenterTask(getActivity());
        task.addOnTaskFinishedListener(this);
        TaskManager.getInstance().executeTask(task);

        // User info is refreshed in the background without a dialog. On stat 1 the header is
        // re-bound from Preferences; otherwise the server message or the mapped exception is shown
        // as a toast.
        if (Constants.haveAccount()) {
            UserInfoTask userinfotask = new UserInfoTask(getActivity());
            userinfotask.setShowDialog(false);
            userinfotask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<User>() {
                @Override
                public void onTaskFinish(User result, InnmallTask task, Exception error) {
                    if (null != result) {
                        if (result.getStat() == 1) {
                            setUserData();
                        } else {
                            MyToast.showLoadFailText(getActivity(), result.getMsg());
                        }
                    } else {
                        ExceptionHandler.MyToastException(getActivity(), error, R.string.unknow_exception);
                    }
                }
            });
            TaskManager.getInstance().executeTask(userinfotask);
        }
    }

    /**
     * The header is filled from the locally stored user before the network load, so the name and
     * card number appear at once instead of after the request.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserData();
        load(false);
        updateLoginTitle();
    }

    /**
     * Switches between the login prompt and the signed-in header. Name and card number come from
     * the user saved in Preferences and are left as they were if no user is stored.
     */
    private void setUserData() {
        User user = Preferences.getUser();
        if (Constants.haveAccount()) {
            logined_view.setVisibility(View.VISIBLE);
            login_view.setVisibility(View.GONE);
            if (user != null) {
                name_tv.setText(user.getName());
                tv_cardno.setText(String.format("NO.%s", user.getCardno()));
            }
        } else {
            logined_view.setVisibility(View.GONE);
            login_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds userCenterResult to every section of the screen. Does nothing while no result exists,
     * so the loading or error view stays up.
     */
    private void setData() {
        if (userCenterResult != null) {
            SharedPreferences spf = getActivity().getSharedPreferences("config", 0);
            // Persists the WeChat-login switch from the latest result into the "config"
            // preferences for use by other screens.
            spf.edit().putString("isShowWxLogin", userCenterResult.getIsShowWxLogin()).apply();
            mNetBaseContainer.dismissErrorView();
            content_view.setVisibility(View.VISIBLE);
            User user = userCenterResult.user;
            if (user != null) {
                coupon.setVisibility(View.VISIBLE);
                point.setVisibility(View.VISIBLE);
                // Empty counts are shown as "0"; without a user object both counters are hidden.
                coupon.setText(String.format("%s", !TextUtils.isEmpty(user.couponsize) ? user.couponsize : "0"));
                point.setText(String.format("%s", !TextUtils.isEmpty(user.point) ? user.point : "0"));
            } else {
                coupon.setVisibility(View.GONE);
                point.setVisibility(View.GONE);
            }

            // Signed-in users get the coupons web page built from BaseProtocol with the app's
            // channel appended. Others go to login with the "mycoupons" action.
            coupon_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constants.haveAccount()) {
                        String url = BaseProtocol.buildUrl("/userhome/v1/coupons");
                        url += "?channel=" + Constants.appName;
                        WebViewActivity.launch(getActivity(), url, "Coupon");
                    } else {
                        showLogin("mycoupons");
                    }
                }
            });
            // Same pattern as the coupon button, opening the points page; signed-out users are
            // sent to login with the "mycoupons" action.
            point_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constants.haveAccount()) {
                        String url = BaseProtocol.buildUrl("/userhome/v1/points");
                        url += "?channel=" + Constants.appName;
                        WebViewActivity.launch(getActivity(), url, "Coupon");
                    } else {
                        showLogin("mycoupons");
                    }
                }
            });
            // These run in this order on every successful load and each rebuilds its own section,
            // so repeated calls replace earlier views instead of adding to them.
            initItems(userCenterResult.getItems());
            fillMemberInfo(user);
            initLevelRight();
            initAds();
        }
    }

    @ViewInject(id = R.id.ll_levelContainer)
    View ll_levelContainer;
    @ViewInject(id = R.id.iv_exchange)
    View iv_exchange;

    /**
     * 会员等级
     *
     * @param user
     */
    private void fillMemberInfo(final User user) {
        // The card header, rights row and flip handler all need a user, so without one the
        // previous member details stay on screen.
        if (user == null) {
            return;
        }
        // The upgrade text and progress bar are hidden unless every field they need is present;
        // see initLevelUpgrade.
        initLevelUpgrade(user);
        if (!TextUtils.isEmpty(user.getVipIconUrl())) {
            Glide.with(this).load(user.getVipIconUrl()).into(card_icon);
        }
        tv_level.setText(user.getVipName());
        // getUpLevelDescColor must hold a string that Color.parseColor accepts, or parseColor
        // throws; the same colour is applied to the card number below.
        tv_level.setTextColor(Color.parseColor(user.getUpLevelDescColor()));
        if (!TextUtils.isEmpty(user.getCardno())) {
            tv_cardno.setText(String.format("NO.%s", user.getCardno()));
        }
        tv_cardno.setTextColor(Color.parseColor(user.getUpLevelDescColor()));
        title_tv.setText(user.getTitle());
        // The flip only acts when getCards() holds exactly two entries. It turns to the entry whose
        // card id differs from that of the user this listener was built for.
        iv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCenterResult.getCards() != null) {
                    if (!userCenterResult.getCards().isEmpty() && userCenterResult.getCards().size() == 2) {
                        User targetUser = null;
                        for (User temp : userCenterResult.getCards()) {
                            if (!TextUtils.equals(temp.getCardId(), user.getCardId())) {
                                targetUser = temp;
                                break;
                            }
                        }
                        if (targetUser == null) {
                            return;
                        }
                        // Plays a two-stage 3D flip: rotate_out turns the container away, and when
                        // it ends the new card is bound and rotate_in turns it back, so the swap
                        // happens while the card is edge-on.
                        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.anim.rotate_out_anim);
                        // Raises the camera distance in proportion to screen density (2.0 gives
                        // 32000) so the rotation is not clipped or strongly distorted on dense
                        // screens.
                        float scale = getResources().getDisplayMetrics().density * 16000;
                        ll_levelContainer.setCameraDistance(scale);
                        set.setTarget(ll_levelContainer);
                        set.start();
                        final User changeCard = targetUser;
                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.anim.rotate_in_anim);
                                set.setTarget(ll_levelContainer);
                                set.start();
                                // Re-binding also re-creates this click listener with changeCard
                                // as the captured user, so the next tap flips back to the other
                                // card.
                                fillMemberInfo(changeCard);
                                set.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // The server is told about the switch only after both
                                        // animation stages finish. The task runs with a dialog, so
                                        // the user waits for the switch to be confirmed.
                                        CutMemberCardTask task = new CutMemberCardTask(getActivity(), changeCard.getCardId());
                                        task.setShowDialog(true);
                                        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
                                            @Override
                                            public void onTaskFinish(BaseModel result, InnmallTask task, Exception error) {
                                                // On success the data reloads without the loading
                                                // view, and SearchConditionUpdateEvent tells other
                                                // screens the active card changed. On failure a
                                                // toast reports that the refresh failed, while the
                                                // flipped card stays on screen.
                                                if (result != null && result.getStat() == 1) {
                                                    load(true);
                                                    EventBus.getDefault().post(new SearchConditionUpdateEvent());
                                                } else {
                                                    MyToast.makeText(getActivity(), "刷新失败", MyToast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                        TaskManager.getInstance().executeTask(task);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
        // Loads the level background into iv_level and the round avatar into header_iv, with a
        // default head icon shown until the avatar arrives.
        Glide.with(this).load(user.getVipBgUrl()).apply(new RequestOptions().transforms(new FitCenter(), new GlideRoundTransform(8, 8, 0, 0))).into(iv_level);
        Glide.with(this).load(user.getHeadImageUrl()).apply(new RequestOptions().placeholder(R.drawable.icon_head_default).transforms(new FitCenter(), new GlideRoundTransform(100, 100, 100, 100))).into(header_iv);
        if (user.getVipRights() != null && !user.getVipRights().isEmpty()) {
            ll_rights.setVisibility(View.VISIBLE);
            ll_rights.removeAllViews();
            List<User.VipRight> rights = new ArrayList<>();
            // At most five cells are shown. For example, seven rights give the first four plus a
            // "更多"/"···" cell, while exactly five are shown unchanged.
            if (user.getVipRights().size() <= 5) {
                rights = user.getVipRights();
            } else {
                for (int i = 0; i < 4; i++) {
                    rights.add(user.getVipRights().get(i));
                }
                User.VipRight temp = new User.VipRight();
                temp.title = "更多";
                temp.subTitle = "···";
                rights.add(temp);
            }
            // Tapping the level container opens the full rights page; this listener is set only
            // when there is at least one right.
            ll_levelContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberRightsActivity.launch(getActivity());
                }
            });
            // Width 0 with weight 1 gives every rights cell an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            for (User.VipRight right : rights) {
                View rightView = LayoutInflater.from(getActivity()).inflate(R.layout.template_user_center_right_item, null);
                TextView subtitle = (TextView) rightView.findViewById(R.id.subTitle);
                TextView title = (TextView) rightView.findViewById(R.id.title);
                // The view with id subTitle receives the right's title and the view with id title
                // receives its subTitle, so each field lands in the opposite-named view.
                subtitle.setText(right.title);
                title.setText(right.subTitle);
                ll_rights.addView(rightView, params);
            }
        } else {
            ll_rights.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the sign button only for a signed-in result that carries a sign URL; the click reads
     * the URL from userCenterResult when tapped.
     */
    private void initLevelRight() {
        User user = userCenterResult.user;
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(userCenterResult.getSignUrl())) {
            tv_sign.setVisibility(View.VISIBLE);
            tv_sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.launch(getActivity(), userCenterResult.getSignUrl());
                }
            });
        } else {
            tv_sign.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out the menu entries in rows of five equal-weight cells, each built from
     * template_user_center_item. An empty or null list hides the whole group.
     */
    private void initItems(ArrayList<UserCenterItem> items) {
        if (items == null || items.isEmpty()) {
            itemviewgroup.setVisibility(View.GONE);
            return;
        }
        itemviewgroup.setVisibility(View.VISIBLE);
        itemviewgroup.removeAllViews();
        int lineCount = 5;//每行个数
        int itemCount = 0;//元素计数
        LinearLayout rl = null;

        for (final UserCenterItem item : items) {
            // A new row starts at items 0, 5, 10 and so on; rl is always set on the first pass
            // because 0 % 5 == 0.
            if (itemCount % lineCount == 0) {
                rl = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.setLayoutParams(lparams);
                itemviewgroup.addView(rl);
            }
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.template_user_center_item, null);
            RemoteImageView img = (RemoteImageView) itemView.findViewById(R.id.img);
            TextView title = (TextView) itemView.findViewById(R.id.title);

            // Click routing uses the item's type. For most account entries, login is demanded only
            // when no account exists and the item name equals "1". Web items are chosen by
            // itemtype "wap" and get the app channel appended to their URL.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        if (TextUtils.equals(item.getType(), "mycards")) {
                            if (!Constants.haveAccount() && "1".equals(item.getName())) {
                                showLogin("mycards");
                            } else {
                                MemberCardActivity.launch(getActivity());
                                // Refreshes the badges right after opening member cards;
                                // updateNotice takes the member notice from PullTaskManager.
                                updateNotice();
                            }
                        } else if (TextUtils.equals(item.getType(), "myorders")) {
                            if (!Constants.haveAccount() && "1".equals(item.getName())) {
                                showLogin("myorders");
                            } else {
                                OrderListActivity.launch(getActivity());
                            }
                        } else if (TextUtils.equals(item.getType(), "invite")) {
                            if (!Constants.haveAccount() && "1".equals(item.getName())) {
                                showLogin("invite");
                            } else {
                                UserInviteActivity.launch(getActivity());
                            }
                        } else if (TextUtils.equals(item.getType(), "myhotels")) {
                            if (!Constants.haveAccount() && "1".equals(item.getName())) {
                                showLogin("myhotels");
                            } else {
                                FavoriteActivity.launch(getActivity());
                            }
                        } else if (TextUtils.equals(item.getType(), "other")) {
                            MoreActivity.launch(getActivity());
                        } else if (TextUtils.equals(item.getType(), "feedback")) {
                            ConsumerServiceActivity.launch(getActivity());
                            // Clearing the "customservice" notice makes the next updateNotice show
                            // an empty badge for this entry.
                            PullTaskManager.getInstance().removeNotice("customservice");
                        } else if (TextUtils.equals(item.getType(), "upgrade")) {
                            new CheckVersionTaskImp(getActivity(), true, true);
                        } else if (TextUtils.equals(item.getType(), "mykjinfo")) {
                            Preferences.getUser();
                            clickItem = item;
                            showLogin("mykjinfo");
                        } else if (TextUtils.equals(item.getType(), "wallet")) {
                            if (!Constants.haveAccount() && "1".equals(item.getName())) {
                                showLogin("wallet");
                            } else {
                                UserWalletActivity.launch(getActivity());
                            }
                        } else if (TextUtils.equals(item.getType(), "phone")) {
                            ViewUtility.goTelView(getActivity(), item.getPhone());
                        } else if (TextUtils.equals(item.getItemtype(), "wap")) {
                            if (TextUtils.equals(item.getType(), "about")) {
                                WebViewActivity.launch(getActivity(), item.getUrl() + "?channel=" + Constants.appName);
                            } else if (!Constants.haveAccount() && "1".equals(item.getName())) {
                                clickItem = item;
                                // A signed-out user tapping a protected web entry is sent to login
                                // with the "mycoupons" action, which later opens clickItem's URL.
                                showLogin("mycoupons");
                            } else {
                                if (TextUtils.equals(item.getType(), "mycoupons")) {
                                    WebViewActivity.launch(getActivity(), item.getUrl() + "?channel=" + Constants.appName, "Coupon");
                                    PullTaskManager.getInstance().removeNotice("coupon");
                                } else {
                                    WebViewActivity.launch(getActivity(), item.getUrl() + "?channel=" + Constants.appName);
                                }
                            }
                        } else {
                            MyToast.makeText(getActivity(), "当前版本暂不支持该操作，请升级版本~", MyToast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            if (!TextUtils.isEmpty(item.getLogo())) {
                img.setImageUrl(item.getLogo());
            }
            if (!TextUtils.isEmpty(item.getName())) {
                title.setVisibility(View.VISIBLE);
                title.setText(item.getName());
            } else {
                // INVISIBLE rather than GONE keeps the cell's height, so icons stay aligned across
                // a row.
                title.setVisibility(View.INVISIBLE);
            }
            rl.addView(itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            itemCount++;
        }

        // Fills the last row with one spacer whose weight equals the missing cells. For example, 7
        // items give 5 - 7 % 5 = 3, so a weight-3 spacer keeps the two real cells at one fifth
        // width each. With 10 items the result is 5, which fails the check, so no spacer is added.
        int emptycount = lineCount - items.size() % lineCount;
        if (emptycount > 0 && emptycount < lineCount) {
            rl.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, emptycount));
        }
    }

    /**
     * Shows the upgrade hint and progress bar only when the description, nights, percentage and
     * next level name are all non-empty; otherwise both are hidden.
     */
    private void initLevelUpgrade(User user) {
        if (user == null || TextUtils.isEmpty(user.getUpLevelDesc()) || TextUtils.isEmpty(user.getNights())
                || TextUtils.isEmpty(user.getPrecent()) || TextUtils.isEmpty(user.getNext_level_name())) {
            tv_upgradeDesc.setVisibility(View.GONE);
            bar_upgradeProgress.setVisibility(View.GONE);
            return;
        }
        tv_upgradeDesc.setVisibility(View.VISIBLE);
        bar_upgradeProgress.setVisibility(View.VISIBLE);
        // Resets progress to 0 before the drawable is replaced, then sets the real value, so the
        // new drawable is drawn from a known state.
        bar_upgradeProgress.setProgress(0);
        LayerDrawable progressDrawable = UIUtils.createProgressBackground(getContext(), UIUtils.dip2px(getContext(), 2), Color.parseColor(user.getUpLevelDescColor()), Color.parseColor(user.getProgressbarColor()), Color.parseColor(user.getProgressbarColor()));
        bar_upgradeProgress.setProgressDrawable(progressDrawable);
        // The percentage arrives as text such as "65%"; the sign is stripped and the rest parsed
        // with TypeUtils.StringToInt, which gives 65 in this example.
        String percent = user.getPrecent().replaceAll("%", "");
        int progress = TypeUtils.StringToInt(percent, 10);
        bar_upgradeProgress.setProgress(progress);
        String upLevelDesc = user.getUpLevelDesc();
        // Fills the &{end_date}, &{nights} and &{next_level_name} placeholders. Nights are wrapped
        // in bold HTML in the description colour, so a template "&{nights} more nights to
        // &{next_level_name}" with nights "3" renders the 3 highlighted.
        upLevelDesc = upLevelDesc.replace("&{end_date}", user.getEnd_date());
        upLevelDesc = upLevelDesc.replace("&{nights}", "<strong><font color='" + user.getUpLevelDescColor() + "'> " + user.getNights() + " </font></strong>");
        upLevelDesc = upLevelDesc.replace("&{next_level_name}", user.getNext_level_name());
        tv_upgradeDesc.setText(Html.fromHtml(upLevelDesc));
        tv_upgradeDesc.setTextColor(Color.parseColor(user.getUpLevelDescColor()));
    }

    /**
     * Opens the VIP upgrade panel over a shadow and lists one clickable row per upgrade code;
     * tapping a code requests payment options and opens the pay screen.
     */
    private void showVipUpgradeCodes(OrderVerifyInfo.VipUpgradeInfo vipUpgradeInfo) {
        if (vipUpgradeInfo == null) {
            return;
        }
        fullcontentshadow.setVisibility(View.VISIBLE);
        ll_vipRecommendExpand.setVisibility(View.VISIBLE);
        tv_vipRecommendExpandTitle.setText(vipUpgradeInfo.interiorTitle);
        tv_vipRecommendExpandDesc.setText(vipUpgradeInfo.detail);
        tv_vipRecommendExpandArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVipExpandWindow();
            }
        });
        // The shadow and the arrow both close the panel; dismissVipExpandWindow hides only these
        // two views.
        fullcontentshadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVipExpandWindow();
            }
        });

        // Clears rows from any earlier opening before adding new ones, so repeated calls do not
        // stack duplicates.
        ll_vipRecommendExpandItems.removeAllViews();
        if (vipUpgradeInfo.vipCodes != null) {
            for (int idx = 0; idx < vipUpgradeInfo.vipCodes.size(); idx++) {
                final OrderVerifyInfo.VipUpgradeCode code = vipUpgradeInfo.vipCodes.get(idx);
                // A divider goes before every row except the first, so n codes produce n - 1
                // dividers.
                if (idx > 0) {
                    ll_vipRecommendExpandItems.addView(UIUtils.generateDivider(getContext(), 2));
                }
                View view = getLayoutInflater().inflate(R.layout.vip_recommend_expand_item_template, null);
                // The code object is stored as the row's tag and read back in the click handler,
                // which returns early if the tag is missing.
                view.setTag(code);
                ((TextView) view.findViewById(R.id.title)).setText(Html.fromHtml(code.middle));
                ((TextView) view.findViewById(R.id.desc)).setText(Html.fromHtml(code.below));
                ((TextView) view.findViewById(R.id.price)).setText(Html.fromHtml(code.priceStr));
                view.findViewById(R.id.icon).setVisibility(View.GONE);
                view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() == null) {
                            return;
                        }
                        final OrderVerifyInfo.VipUpgradeCode code = (OrderVerifyInfo.VipUpgradeCode) v.getTag();
                        UserPayVipTask task = new UserPayVipTask(getActivity(), code.code);
                        task.setMsg("获取支付信息...");
                        task.setShowDialog(true);
                        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<PayOptions>() {

                            @Override
                            public void onTaskFinish(PayOptions result, InnmallTask task, Exception error) {
                                if (result != null) {
                                    // Only stat 1 closes the panel and opens OrderPayActivity with
                                    // the returned options; other results show the server message
                                    // and leave the panel open.
                                    if (result.getStat() == 1) {
                                        dismissVipExpandWindow();
                                        OrderPayActivity.launch(getActivity(), result);
                                    } else {
                                        MyToast.showLoadFailText(getActivity(), result.getMsg());
                                    }
                                } else {
                                    MyToast.showLoadFailText(getActivity(), getString(R.string.unknow_exception));
                                }

                            }
                        });
                        TaskManager.getInstance().executeTask(task);
                    }
                });
                ll_vipRecommendExpandItems.addView(view);
            }
        }
    }

    private void dismissVipExpandWindow() {
        fullcontentshadow.setVisibility(View.GONE);
        ll_vipRecommendExpand.setVisibility(View.GONE);
    }



    /**
     * On stat 1 the result is serialized into the "usercenter" cache, and a write failure is
     * ignored so the screen still updates. Then the data and badges are bound.
     */
    @Override
    public void onTaskFinish(UserCenterResult vo, InnmallTask task, Exception error) {
        if (null != vo) {
            if (vo.getStat() == 1) {

                try {
                    StorageFactory.getProvider(getActivity(), 1).set("usercenter", new ByteArrayInputStream(Util.serializeObj(vo)));
                } catch (Exception e) {
                }
                userCenterResult = vo;
                setData();
                updateNotice();
            } else {
                MyToast.showLoadFailText(getActivity(), vo.getMsg());
            }
        } else {
            // On a network failure the error view with retry is shown only when no menu rows exist
            // yet. If cached data already filled the screen, the failure is mapped without showing
            // a toast and nothing is displayed.
            if (itemviewgroup == null || itemviewgroup.getChildCount() <= 0) {
                String errorMSG = ExceptionHandler.MyToastException(getActivity(), error, R.string.unknow_exception, false);
                mNetBaseContainer.showErrorMsg(errorMSG, new RetryClick());
            }
        }
    }

    /**
     * Refreshes the badge on each menu view found by tag for its item. Only views that are
     * InnTextItem instances get a badge, and nothing happens before data or menu views exist.
     */
    private void updateNotice() {
        if (userCenterResult == null || Util.getListSize(userCenterResult.getItems()) <= 0 || itemviewgroup == null) {
            return;
        }

        for (UserCenterItem item : userCenterResult.getItems()) {
            View temp = itemviewgroup.findViewWithTag(item);
            if (temp instanceof InnTextItem) {
                InnTextItem itemview = (InnTextItem) temp;
                if (TextUtils.equals(item.getType(), "mycards")) {
                    itemview.setNotice(PullTaskManager.getInstance().getMemberNotice());
                } else if (TextUtils.equals(item.getType(), "other")) {
                    // no notice shown for this entry
                } else if (TextUtils.equals(item.getType(), "mycoupons")) {
                    // Count-based badges show the number only when it is above zero; otherwise
                    // they are set to an empty string to clear an old badge.
                    PullModel vo = PullTaskManager.getInstance().getNotice("coupon");
                    if (vo != null && vo.getCount() > 0) {
                        itemview.setNotice(String.valueOf(vo.getCount()));
                    } else {
                        itemview.setNotice("");
                    }
                } else if (TextUtils.equals(item.getType(), "feedback")) {
                    PullModel vo = PullTaskManager.getInstance().getNotice("customservice");
                    if (vo != null && vo.getCount() > 0) {
                        itemview.setNotice(String.valueOf(vo.getCount()));
                    } else {
                        itemview.setNotice("");
                    }
                } else if (TextUtils.equals(item.getType(), "wallet")) {
                    // Member-card and wallet badges take their text straight from PullTaskManager
                    // instead of a count.
                    itemview.setNotice(PullTaskManager.getInstance().getWalletNotice());
                }
            }
        }
    }


    /**
     * Delivered on the main thread by EventBus when pull data changes, so badges update without a
     * reload.
     */
    public void onEventMainThread(PullTaskManager.PullResultEvent event) {
        updateNotice();
    }

    /**
     * Drives the banner autoplay. Each HANDLER_BANNER_CHANGE message moves one page forward,
     * wrapping to the first, and schedules the next step while there is more than one page.
     * Created without a Looper, it uses the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_BANNER_CHANGE) {
                int currentItem = slogonview.getCurrentItem();
                currentItem++;
                // Wraps around: with 3 pages, moving from page 2 gives 3, which is reset to 0.
                if (currentItem >= slogonAdapter.getCount()) {
                    currentItem = 0;
                }
                if (currentItem >= 0 && currentItem < slogonAdapter.getCount()) {
                    slogonview.setCurrentItem(currentItem, true);
                }
                if (slogonAdapter.getCount() > 1) {
                    handler.sendEmptyMessageDelayed(HANDLER_BANNER_CHANGE, SLOGON_DURATION);
                } else if (slogonAdapter.getCount() == 1) {
                    if (slogonview.getCurrentItem() != 0) {
                        slogonview.setCurrentItem(0, true);
                    }
                }
            }
        }
    };

    private static final long DURATION = 3000L;
    /**
     * Message code for one banner step; initAds removes any pending copy before scheduling, so
     * only one autoplay chain runs.
     */
    private static final int HANDLER_BANNER_CHANGE = 1;
    private static final int HANDLER_FLIP_SLOGON = 1;
    /**
     * Delay in milliseconds between automatic banner steps.
     */
    private static final long SLOGON_DURATION = 5000;

    /**
     * Resumes the action saved by showLogin. It returns early if the fragment is detached, because
     * getActivity would be null there.
     */
    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
        if (!isAdded()) {
            return;
        }
        if (event != null && event.success) {
            setUserData();
            // After a login started from the header, the user info is loaded with a visible
            // progress dialog and no other screen is opened.
            if (TextUtils.equals(actiontype, "userinfo")) {
                UserInfoTask task = new UserInfoTask(getActivity());
                task.setMsg("正在加载您的信息");
                task.setShowDialog(true);
                task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<User>() {
                    @Override
                    public void onTaskFinish(User result, InnmallTask task, Exception error) {
                        if (null != result) {
                            if (result.getStat() == 1) {
                                setUserData();
                            } else {
                                MyToast.showLoadFailText(getActivity(), result.getMsg());
                            }
                        } else {
                            ExceptionHandler.MyToastException(getActivity(), error, R.string.unknow_exception);
                        }
                    }
                });
                TaskManager.getInstance().executeTask(task);
            } else {
                // For every other action the user info refreshes quietly in the background while
                // the matching screen opens at once.
                UserInfoTask userinfotask = new UserInfoTask(getActivity());
                userinfotask.setShowDialog(false);
                userinfotask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<User>() {
                    @Override
                    public void onTaskFinish(User result, InnmallTask task, Exception error) {
                        if (null != result) {
                            if (result.getStat() == 1) {
                                setUserData();
                            } else {
                                MyToast.showLoadFailText(getActivity(), result.getMsg());
                            }
                        } else {
                            ExceptionHandler.MyToastException(getActivity(), error, R.string.unknow_exception);
                        }
                    }
                });
                TaskManager.getInstance().executeTask(userinfotask);
                if (TextUtils.equals(actiontype, "mycards")) {
                    MemberCardActivity.launch(getActivity());
                } else if (TextUtils.equals(actiontype, "myorders")) {
                    OrderListActivity.launch(getActivity());
                } else if (TextUtils.equals(actiontype, "invite")) {
                    UserInviteActivity.launch(getActivity());
                } else if (TextUtils.equals(actiontype, "myhotels")) {
                    FavoriteActivity.launch(getActivity());
                } else if (TextUtils.equals(actiontype, "mykjinfo")) {
                    // The saved item is used only when its type still matches, guarding against a
                    // stale clickItem.
                    if (clickItem != null && TextUtils.equals(clickItem.getType(), "mykjinfo")) {
                        WebViewActivity.launch(getActivity(), clickItem.getUrl());
                    }
                } else if (TextUtils.equals(actiontype, "wallet")) {
                    UserWalletActivity.launch(getActivity());
                } else if (TextUtils.equals(actiontype, "mycoupons")) {
                    // Opens the stored item's URL as it is, without the channel parameter that the
                    // menu click adds.
                    if (clickItem != null) {
                        WebViewActivity.launch(getActivity(), clickItem.getUrl());
                    }
                }
            }
        }
        // Runs on success and failure alike, so a cancelled or failed login never triggers a stale
        // action on a later login.
        actiontype = "";
        clickItem = null;
    }

    /**
     * Every login started from this screen goes through here, except the banner's, which opens
     * login directly and leaves actiontype unchanged.
     */
    private void showLogin(String type) {
        actiontype = type;
        PhoneLoginCommitActivity.launch(getActivity());
    }

    /**
     * Only the header view is registered with this listener; signed-in users go to their profile,
     * others log in with the "userinfo" action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.userinfo_view) {
            if (Constants.haveAccount()) {
                UserInfoActivity.launch(getActivity());
            } else {
                showLogin("userinfo");
            }
        }
    }

    /**
     * Retry from the error view repeats a full load, so the cached result and loading view are
     * shown again.
     */
    private class RetryClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            load(false);
        }
    }

    /**
     * Adapter for the current banner pages, replaced on every initAds; the Handler and click
     * listener read page counts from it.
     */
    private PicAdAdapter slogonAdapter;

    /**
     * Hides the banner when there are no ads; otherwise it rebuilds the adapter, page indicator
     * and autoplay for the current ad list.
     */
    private void initAds() {
        if (userCenterResult == null || userCenterResult.getAds() == null || userCenterResult.getAds().isEmpty()) {
            ll_ads.setVisibility(View.GONE);
            return;
        }

            ll_ads.setVisibility(View.VISIBLE);
            // The dot indicator is shown only when there are at least two ads.
            if (userCenterResult.getAds().size() <= 1) {
                navigate_View.setVisibility(View.GONE);
            } else {
                navigate_View.setVisibility(View.VISIBLE);
            }
            slogonAdapter = new PicAdAdapter(getActivity());
            slogonAdapter.setHpPics(userCenterResult.getAds());
            slogonview.setAdapter(slogonAdapter);
            slogonview.setPageTransformer(false, new DepthPageTransformer());
            if (slogonAdapter.getCount() > 1) {
                // Cancels any pending step before queuing a new one, so reloading the data does
                // not start a second autoplay chain.
                handler.removeMessages(HANDLER_BANNER_CHANGE);
                handler.sendEmptyMessageDelayed(HANDLER_BANNER_CHANGE, SLOGON_DURATION);
            }
            slogonAdapter.setOnItemClickListener(new PicAdAdapter.OnItemClickListener() {
                @Override
                public void OnClick(View v) {
                    int currentItem = slogonview.getCurrentItem();
                    // Uses the pager's current page as the ad index. If that index is outside the
                    // ad list, a PromotionGetClick event is posted instead.
                    if (userCenterResult.getAds() != null && userCenterResult.getAds().size() > currentItem) {
                        MA.onEvent("searchConditionBanner");
                        UserCenterResult.Ad ad = userCenterResult.getAds().get(currentItem);
                        // Ads that need login send signed-out users to login without storing an
                        // action, so nothing opens automatically afterwards. Otherwise a non-empty
                        // redirect URL opens in the web view.
                        if (ad.needLogin == 1 && !Constants.haveAccount()) {
                            PhoneLoginCommitActivity.launch(getActivity());
                        } else  if (ad != null && !TextUtils.isEmpty(ad.redirectUrl)) {
                            WebViewActivity.launch(getActivity(), ad.redirectUrl);
                        }
                    } else  {
                        EventBus.getDefault().post(new PromotionDialog.PromotionGetClick());
                    }
                }
            });
            slogonview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Page changes can arrive after detachment, when getResources would throw, so
                    // they are ignored then.
                    if (!isAdded()) {
                        return;
                    }
                    // Resets every dot to light and then darkens the selected one, so exactly one
                    // dot is dark.
                    for (int i = 0; i < dotsCount; i++) {
                        dots[i].setImageDrawable(getResources().getDrawable(R.drawable.navigate_light));
                    }
                    dots[position].setImageDrawable(getResources().getDrawable(R.drawable.navigate_dark));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            setUiPageViewController();


    }

    /**
     * Builds one indicator dot per adapter page with 4 dp margins on both sides. The dots array is
     * sized from the adapter so onPageSelected can index it by page position.
     */
    private void setUiPageViewController() {
        dotsCount = slogonAdapter != null ? slogonAdapter.getCount() : 0;
        dots = new ImageView[dotsCount];
        navigate_View.removeAllViews();
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.navigate_light));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,

                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(ViewUtility.dip2pixel(getActivity(), 4f), 0, ViewUtility.dip2pixel(getActivity(), 4f), 0);
            navigate_View.addView(dots[i], params);
        }
        // Marks the first page as selected, matching the pager's starting position; initAds calls
        // this only after confirming there is at least one ad.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.navigate_dark));
    }
}
