/*
 * Shows a bottom-anchored window where the user picks hotel brands and returns the picks to the
 * caller. onCreate reads the SearchOption from the intent, seeds selectedItems from it and starts
 * a brand-list task with the loader shown. showBrands fills the row from braForm: an "all hotels"
 * item, a gap, then one item per brand condition. The static helpers take the activity as a
 * parameter and edit its selectedItems list. The confirm button sends that list back.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.BraForm;
import com.selvavik.hotel.model.BraForm.BraItem;
import com.selvavik.hotel.model.FunnelForm.FunnelItem;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.theme.skin.ThemeResources;
import com.selvavik.hotel.utility.ActivityAnimUtils;
import com.selvavik.hotel.utility.DisplayUtils;
import com.selvavik.hotel.utility.inject.InjectView;
import com.selvavik.hotel.view.HotelSearchActivity.SearchOption;
import com.selvavik.hotel.widget.BraItemLayout;
import com.selvavik.hotel.widget.CheckableRemoteImageView;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.NetBaseContainer;

import java.util.ArrayList;

public class BrandActivity extends InnActivity implements OnClickListener {
    /**
     * Holds the current choices. After onCreate it is the same list object as
     * searchOption.braForms, so edits to one show in the other.
     */
    SearchOption searchOption;
    ArrayList<FunnelItem> selectedItems;
    BraForm braForm;
    Hotels hotels;
    @InjectView(id = R.id.mNetBaseContainer)
    NetBaseContainer netBaseContainer;

    @InjectView(id = R.id.content_view)
    View contentView;

    @InjectView(id = R.id.brand_title_radiogroup)
    LinearLayout brandRadioGroup;
    /**
     * Never assigned here; showBrands uses categoryClickListener instead.
     */
    OnClickListener clickListener;
    LayoutInflater inflater;

    @InjectView(id = R.id.bra_confirm)
    InnTextView confirmButton;

    /**
     * Creates the list if it is missing, so callers never meet null, then empties it.
     */
    static void clearSelectedItems(BrandActivity activity) {
        if (activity.selectedItems == null) {
            activity.selectedItems = new ArrayList<FunnelItem>();
        }
        activity.selectedItems.clear();
    }

    static void addSelectedItem(BrandActivity activity, FunnelItem item) {
        if (activity.selectedItems == null) {
            activity.selectedItems = new ArrayList<FunnelItem>();
        }
        activity.selectedItems.add(item);
    }

    // 根据品牌条件生成“全部酒店”项和各品牌项
    static void showBrands(BrandActivity activity) {
        // Local alias, read again after the "all" item's checked state is settled below.
        ArrayList<FunnelItem> selected = activity.selectedItems;
        if (activity.braForm != null && activity.braForm.getCondition() != null
                && activity.braForm.getCondition().size() > 0) {
            // Works on a copy of the conditions. The raw type means each element is cast to
            // BraItem below.
            ArrayList conditions = new ArrayList<>(activity.braForm.getCondition().size());
            conditions.clear();
            conditions.addAll(activity.braForm.getCondition());
            // Drops the views from any earlier build, so that reload does not add a second set of
            // items.
            if (conditions.size() > 0 && activity.brandRadioGroup.getChildCount() > 0) {
                activity.brandRadioGroup.removeAllViews();
            }
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every item shares the row width equally, whatever the number of brands.
            itemParams.weight = 1.0f;
            itemParams.gravity = Gravity.CENTER;
            LinearLayout allItem = (LinearLayout) activity.inflater.inflate(R.layout.hotel_brand_category_item, null);
            BraItemLayout allCollect = (BraItemLayout) allItem.findViewById(R.id.bra_collect);
            CheckableRemoteImageView allImage = allCollect.getImage();
            // Keeps the layout's default image when no icon URL is given.
            if (!TextUtils.isEmpty(activity.braForm.getNormalicon())) {
                allImage.setImageUrl(activity.braForm.getNormalicon());
            }
            // 没有选中的品牌时默认选中“全部酒店”
            if (selected == null || selected.size() == 0) {
                allCollect.setChecked(true);
            }
            ((TextView) allItem.findViewById(R.id.bra_name)).setText("全部酒店");
            allItem.setOnClickListener(activity.categoryClickListener);
            // The all item is tagged with the whole braForm under hotel_form_condition, while
            // brand items carry a BraItem under hotel_brand_condition. The two keys tell the item
            // kinds apart.
            allItem.setTag(R.id.hotel_form_condition, activity.braForm);
            activity.brandRadioGroup.addView(allItem, itemParams);
            LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            gapParams.gravity = Gravity.CENTER;
            // 5 dip on each side of the gap, turned into pixels for the screen density.
            gapParams.leftMargin = DisplayUtils.dipToPx(activity, 5.0f);
            gapParams.rightMargin = DisplayUtils.dipToPx(activity, 5.0f);
            LinearLayout gap = (LinearLayout) activity.inflater.inflate(R.layout.hotel_brand_category_gap, null);
            activity.brandRadioGroup.addView(gap, gapParams);
            for (int i = 0; i < conditions.size(); i++) {
                LinearLayout brandItem = (LinearLayout) activity.inflater.inflate(R.layout.hotel_brand_category_item, null);
                BraItem braItem = (BraItem) conditions.get(i);
                BraItemLayout brandCollect = (BraItemLayout) brandItem.findViewById(R.id.bra_collect);
                CheckableRemoteImageView brandImage = brandCollect.getImage();
                if (!TextUtils.isEmpty(braItem.getIcon())) {
                    brandImage.setImageUrl(braItem.getIcon());
                }
                // While "all hotels" is checked, every brand item is forced off.
                if (allCollect.isChecked()) {
                    brandCollect.setChecked(false);
                } else if (selected != null && selected.size() > 0) {
                    for (FunnelItem selectedItem : selected) {
                        // A brand matches on type, key and value. TextUtils.equals counts two
                        // nulls as equal. For example, a selected item with type 1, key "k", value
                        // "v" checks only the brand with the same three fields.
                        if (selectedItem.getType() == braItem.getType()
                                && TextUtils.equals(selectedItem.getKey(), braItem.getKey())
                                && TextUtils.equals(selectedItem.getValue(), braItem.getValue())) {
                            brandCollect.setChecked(true);
                        }
                    }
                }
                ((TextView) brandItem.findViewById(R.id.bra_name)).setText(braItem.getValue());
                brandItem.setOnClickListener(activity.categoryClickListener);
                brandItem.setTag(R.id.hotel_brand_condition, braItem);
                activity.brandRadioGroup.addView(brandItem, itemParams);
            }
        }
    }

    /**
     * Creates the list if it is missing, then removes every element equal to item.
     */
    static void removeSelectedItem(BrandActivity activity, FunnelItem item) {
        if (activity.selectedItems == null) {
            activity.selectedItems = new ArrayList<FunnelItem>();
        }
        // Matches are collected first and removed afterwards. Removing inside the for-each loop
        // would throw ConcurrentModificationException.
        ArrayList<FunnelItem> toRemove = new ArrayList<FunnelItem>();
        for (FunnelItem selectedItem : activity.selectedItems) {
            if (selectedItem.equals(item)) {
                toRemove.add(selectedItem);
            }
        }
        activity.selectedItems.removeAll(toRemove);
    }

    @Override
    protected final String getPageName() {
        return "BrandActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the hotel list cached under FunnelActivity's class.
        this.hotels = (Hotels) InnmallApp.getInstance().getCachedData(FunnelActivity.class);
        searchOption = (SearchOption) getIntent().getSerializableExtra("mSearchOption");
        // The page cannot work without a search option, so it closes before any layout is set.
        if (searchOption == null) {
            closePage();
        } else {
            this.selectedItems = searchOption.braForms;
            if (this.selectedItems == null) {
                this.selectedItems = new ArrayList<FunnelItem>();
            }
            // The @InjectView fields are used right after this, so they must be filled by the time
            // setContentView returns.
            setContentView(R.layout.brand_activity);
            inflater = LayoutInflater.from(this);

            contentView.setBackgroundColor(ThemeResources.getColor(this, "action_tab_bright_bg_color", R.color.action_tab_bright_bg_color));
            confirmButton.setOnClickListener(this);
            Window window = getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            Display d = window.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
            WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
            // Height is 40% of the display. On a 1920 px tall screen that is 768 px. Width is the
            // full display and the window sits at the bottom.
            p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
            p.width = (int) (d.getWidth());
            p.alpha = 1.0f;
            // Dims what lies behind the window to 60%.
            p.dimAmount = 0.6f;
            window.setAttributes(p); // 设置生效
            loadBrands();
        }

    }

    protected final void reload() {
        loadBrands();
    }

    /**
     * The task's listener receives the result. Content stays hidden behind the loading view until
     * then.
     */
    private void loadBrands() {
        BrandListTask task = new BrandListTask(this, this);
        task.setOnTaskListener(new BrandListTaskListener(this));
        com.selvavik.hotel.task.TaskManager.getInstance();
        com.selvavik.hotel.task.TaskManager.execute(task);
        contentView.setVisibility(View.GONE);
        netBaseContainer.showLoading();
    }

    /**
     * Set when the instance is built, before onCreate, so showBrands never reads it as null.
     */
    OnClickListener categoryClickListener = new BrandItemClickListener(this);

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bra_confirm) {
            Intent intent = new Intent();
            // When the list is null, no "braforms" extra is added, but RESULT_OK is still sent.
            if (selectedItems != null) {
                intent.putExtra("braforms", selectedItems);
            }
            BrandActivity.this.setResult(Activity.RESULT_OK, intent);
            closePage();
        }
    }

    public static void start(Activity activity, SearchOption searchOption) {
        Intent intent = new Intent(activity, BrandActivity.class);
        intent.putExtra("mSearchOption", searchOption);
        // The caller's onActivityResult sees request code 4. The window slides in from the bottom.
        activity.startActivityForResult(intent, 4);
        ActivityAnimUtils.overrideTransition(activity, R.anim.activity_bottom2top, R.anim.activity_nochange);
    }
}
