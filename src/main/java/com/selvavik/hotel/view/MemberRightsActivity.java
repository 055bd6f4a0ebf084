/*
 * Shows the member tiers as swipeable cards and, below them, a grid of the benefits for the
 * selected tier. onCreate styles the status bar and starts GetMemberRightsTask. refreshCompleted
 * stores the result in _data, then update sets the title, fills the pager and fills the grid.
 * _data and _currentRight are the state shared by these steps. After that, each page swipe sets
 * _currentRight to the tier at that page and rebuilds the grid. If the server stat is not 1, a
 * dialog shows the message and its button closes the screen. A null result shows an error toast.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.MemberRight;
import com.selvavik.hotel.task.GetMemberRightsTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CustPagerTransformer;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.ImageLoader.GlideRoundTransform;
import com.selvavik.hotel.widget.LineBreakLayout;

import java.util.ArrayList;

public class MemberRightsActivity extends InnBaseActivity implements View.OnClickListener {

    /**
     * Last successful server response; stays null until the task finishes with stat 1.
     */
    private MemberRight _data;
    /**
     * Tier whose benefits the grid shows: first the user's level, later whatever page is selected.
     */
    private MemberRight.Good _currentRight;
    private CardAdapter _adapter;

    @ViewInject(id = R.id.ll_pagers)
    ViewPager ll_pagers;
    @ViewInject(id = com.jyinns.hotel.view.R.id.tv_title)
    TextView tv_title;
    @ViewInject(id = com.jyinns.hotel.view.R.id.ll_items)
    LinearLayout ll_items;

    /**
     * Needs no extras: the screen loads everything it shows from the server.
     */
    public static void launch(Activity act) {
        Intent intent = new Intent(act, MemberRightsActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_rights);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .fullScreen(false)
                .init();
        initUI();
    }

    private void initUI() {
        ready();
        setTitle("会员权益");
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        showLoading();
        refresh(true);
    }

    private void refresh(boolean showDialog) {
        GetMemberRightsTask task = new GetMemberRightsTask(this);
        task.setShowDialog(!showDialog);
        task.addOnTaskFinishedListener(new refreshCompleted());
        TaskManager.getInstance().executeTask(task);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Leaves the screen untouched when there are no tiers. The grid's tier is matched on vipLevel,
     * while the pager's position and indicator match on vipCode. If no vipLevel matches,
     * _currentRight keeps its old value, which is null on first load, and the grid is hidden.
     */
    private void update() {
        if (_data == null || _data.goods == null || _data.goods.isEmpty()) {
            return;
        }
        for (MemberRight.Good good : _data.goods) {
            if (TextUtils.equals(good.vipLevel, _data.currentVipLevel)) {
                _currentRight = good;
                break;
            }
        }
        setTitle(_data.title);
        fillViewPager();
        fillRights();
    }

    private void fillViewPager() {
        // A new adapter is built on each call and gets the current vipCode, so its cards can mark
        // the user's own tier.
        _adapter = new CardAdapter(getActivity());
        _adapter.setData(_data.goods, _data.currentVipCode);
        ll_pagers.setAdapter(_adapter);
        // Keeps two pages on each side of the current one alive, so neighbors are ready for the
        // transformer's scaling.
        ll_pagers.setOffscreenPageLimit(2);
        ll_pagers.setPageTransformer(false, new CustPagerTransformer(getActivity()));

        // There is no break, so if several tiers share the current vipCode, the last one wins.
        // This jump happens before the page listener is set, so the grid is not redrawn here;
        // update's own lookup decides the first grid.
        if (_data.goods != null) {
            for (int i = 0; i < _data.goods.size(); i++) {
                if (TextUtils.equals(_data.goods.get(i).vipCode, _data.currentVipCode)) {
                    ll_pagers.setCurrentItem(i, true);
                }
            }
        }

        ll_pagers.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a page index past the end of the tier list before reading it.
                if (position >= _data.goods.size()) {
                    return;
                }
                _currentRight = _data.goods.get(position);
                fillRights();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Lays out the benefits in rows of four equal-weight cells, starting a new horizontal row at
     * every count that is a multiple of 4.
     */
    private void fillRights() {
        if (_currentRight == null || _currentRight.rights == null || _currentRight.rights.isEmpty()) {
            ll_items.setVisibility(View.GONE);
        } else {
            ll_items.setVisibility(View.VISIBLE);
            ll_items.removeAllViews();
            LinearLayout layout = null;
            int count = 0;
            for (MemberRight.Right right : _currentRight.rights) {
                if (count % 4 == 0) {
                    layout = new LinearLayout(getSelfContext());
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each row spans the full width
                    // and is as tall as its tallest item.
                    layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    ll_items.addView(layout);
                }
                View root = getLayoutInflater().inflate(R.layout.member_right_item_template, null);
                TextView tv_title = root.findViewById(R.id.title);
                TextView tv_desc = root.findViewById(R.id.desc);
                // The server may send "gray" as "1" or "true"; either one dims both the title and
                // the description.
                boolean gray = "1".equals(right.gray) || "true".equals(right.gray);
                tv_title.setText(right.title);
                tv_title.setTextColor(getResources().getColor(gray ? R.color.v5_txt_black_light : R.color.v5_txt_black));
                tv_desc.setText(right.subTitle);
                tv_desc.setTextColor(getResources().getColor(gray ? R.color.v5_txt_black_light : R.color.v5_txt_light_gray));
                Glide.with(getActivity()).load(right.icon).apply(new RequestOptions().transforms(new FitCenter(), new GlideRoundTransform(8, 8, 0, 0))).into((ImageView) root.findViewById(R.id.icon));
                layout.addView(root, new LinearLayout.LayoutParams(0, -2, 1));
                count++;
            }
            // Pads a partly filled last row so its cells keep the same width as full rows. With 6
            // benefits the second row holds 2, so 4 - 2 = 2 and a spacer of weight 2 is added.
            // With 8, the result is 4 and no spacer is added.
            int needMoreViewCount = 4 - (_currentRight.rights.size() % 4);
            if (needMoreViewCount > 0 && needMoreViewCount < 4) {
                layout.addView(new View(getSelfContext()), new LinearLayout.LayoutParams(0, -2, needMoreViewCount));
            }
        }
    }

    private void ready() {

    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Shrinks pages vertically and fades them as they move off center. position is the page offset
     * from the center, where 0 is centered and ±1 is one page away.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.8f;
        private static final float MAX_SCALE = 1.0f;
        private static final float MIN_ALPHA = 0.8f;
        private static final float MAX_ALPHA = 1.0f;

        @Override
        public void transformPage(View view, float position) {

            // Pages more than one page off-screen on either side are held at the minimum scale and
            // alpha.
            if (position < -1) {
                view.setScaleY(MIN_SCALE);
                view.setAlpha(MIN_ALPHA);
            } else if (position == 0) {
                view.setScaleY(MAX_SCALE);
                view.setAlpha(MAX_ALPHA);
            } else if (position <= 1) {
                // Linear blend for offsets from -1 to 1. At 0.5 this gives scale 0.8 + 0.5 × 0.2 =
                // 0.9 and alpha 0.9. At ±1 it gives 0.8 for both.
                float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
                float alphaFactory = MIN_ALPHA + (1 - Math.abs(position)) * (MAX_ALPHA - MIN_ALPHA);
                view.setScaleY(scaleFactor);
                view.setAlpha(alphaFactory);
            } else {

                view.setScaleY(MIN_SCALE);
                view.setAlpha(MIN_ALPHA);
            }
        }
    }

    /**
     * 会员等级卡片
     */
    public class CardAdapter extends PagerAdapter implements View.OnClickListener {

        Context context;
        private ArrayList<MemberRight.Good> goods;
        private String currentVipCode;

        public CardAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the tier list and current code, then tells the pager to ask again for count and
         * pages.
         */
        public void setData(ArrayList<MemberRight.Good> goods, String currentVipCode) {
            this.goods = goods;
            this.currentVipCode = currentVipCode;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return Util.getListSize(goods);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A position outside the list gives null instead of throwing.
            if (goods == null || position < 0 || position >= goods.size()) {
                return null;
            }
            View root = getLayoutInflater().inflate(R.layout.member_right_card_item_template, null);

            ImageView background = (ImageView) root.findViewById(R.id.background);
            LineBreakLayout ll_desc = root.findViewById(R.id.desc);
            View indicator = (View) root.findViewById(R.id.indicator);
            MemberRight.Good item = goods.get(position);
            if (item.rightShortDesc != null && item.rightShortDesc.size() >= 0) {
                for (String desc : item.rightShortDesc) {
                    // Each short description is split on single spaces, and every word becomes its
                    // own white 11sp tag in the line-breaking layout. "A B" becomes two tags.
                    String[] names = desc.split(" ");
                    if (names != null && names.length > 0) {
                        for (String str : names) {
                            ll_desc.addView(createTagTv(str));
                        }
                    }
                }
            }
            // Only the user's current tier card shows the indicator.
            indicator.setVisibility(TextUtils.equals(item.vipCode, currentVipCode) ? View.VISIBLE : View.GONE);
            Glide.with(context).load(item.logo).apply(new RequestOptions().transforms(new FitCenter(), new GlideRoundTransform(8, 8, 0, 0))).into(background);

            // -1, -1 make the card fill the pager page in both directions.
            container.addView(root, -1, -1);
            return root;
        }

        private TextView createTagTv(String name) {
            TextView textView = new TextView(context);
            textView.setTextSize(11);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setText(name);
            return textView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The key object from instantiateItem is the page view itself, so plain identity is enough
         * here and in destroyItem.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * 刷新接口返回数据
     */
    private class refreshCompleted implements InnmallTask.OnTaskFinishedListener<MemberRight> {
        @Override
        public void onTaskFinish(MemberRight data, InnmallTask task, Exception e) {
            // Data goes into _data only after a successful stat, so update never sees a failed
            // response. A failure shows a dialog whose confirm button closes the screen.
            if (data != null) {
                if (data.getStat() == 1) {
                    showLoadSuccess();
                    _data = data;
                    update();
                } else {
                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(MemberRightsActivity.this);
                    customAlertDialog.setMessage(data.getMsg());
                    customAlertDialog.setPositiveButton("确定", new CustomAlertDialog.MDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    customAlertDialog.show();
                }
            } else {
                ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception);
            }
        }
    }
}
