/*
 * Shows recommended places, either business districts or scenic spots, for a hotel search: an
 * image pager, a list of places and a list of hotels, all read from one AdwordsBizBean. The bean
 * either arrives in the launching intent or is fetched by Adwords_Biz_Task. initIntent runs first
 * and either forwards to AdwordsActivity (offline, or a bean with no results) or starts the fetch.
 * initView then binds whatever bean is held, and the task callback binds again once data arrives.
 * Picking a place records feedback, stores it in history and relaunches the hotel search with that
 * location; picking a hotel opens its detail page.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.data.AdwordsDBUtils;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsBizBean;
import com.selvavik.hotel.model.AdwordsFeedBack;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.AdwordsFeedBackTaskImp;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.widget.HackyViewPager;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serves as the click listener for both the more-local button and the skip text in the title bar;
 * onClick tells them apart only by the button's id.
 */
public class Adwords_Biz extends InnBaseActivity implements View.OnClickListener {

    /**
     * Each of these two fields has the same name as its type, so expressions like
     * BaseBizAdapter.getItem(...) in the item listeners resolve to the field, which bindData
     * replaces on every call.
     */
    BaseBizAdapter BaseBizAdapter;
    BaseHizAdapter BaseHizAdapter;
    /**
     * Set from the intent in initIntent or from the task result; the adapters keep the reference
     * they were given when bindData ran.
     */
    AdwordsBizBean bizBean;
    ListView adwords_biz_lv;
    ListView adwords_hiz_lv;
    LinearLayout adwords_layout_hiz;
    HackyViewPager adwords_biz_vp;
    TextView ad_biz_city;
    TextView adwords_hiz_title;
    Button adwords_morelocal_btn;
    private City city;
    /**
     * Comes from the intent; its loc is changed in place and passed on when the search is
     * relaunched.
     */
    HotelSearchActivity.SearchOption searchOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initIntent must run before initView, because initView reads searchOption and bizBean.
        // Even when initIntent forwards to the next page and calls finish, initView still runs
        // afterwards.
        initIntent();
        initView();
        // 注册eventBus
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus finds this method by its name and calls it on the UI thread for each posted
     * OrderCreateEvent; only a successful order closes the screen.
     */
    public void onEventMainThread(OrderCreateEvent event) {
        if (event.success) {
            finish();
        }
    }


    private void initView() {
        setContentView(R.layout.activity_adwords__biz);
        initTitle();
        adwords_biz_vp = (HackyViewPager) this.findViewById(R.id.adwords_biz_vp);
        ad_biz_city = (TextView) this.findViewById(R.id.ad_biz_city);
        adwords_biz_lv = (ListView) this.findViewById(R.id.adwords_biz_lv);
        adwords_layout_hiz = (LinearLayout) this.findViewById(R.id.adwords_layout_hiz);
        adwords_hiz_title = (TextView) this.findViewById(R.id.adwords_hiz_title);
        adwords_hiz_lv = (ListView) this.findViewById(R.id.adwords_hiz_lv);
        adwords_morelocal_btn = (Button) findViewById(R.id.adwords_morelocal);
        adwords_morelocal_btn.setBackgroundDrawable(ThemeUtility.getDrawable(this.getSelfContext(),"inn_union_round_btn_fillstyle_selector",R.drawable.inn_union_round_btn_fillstyle_selector));


        // A scene of "official" selects the first title word and any other non-empty scene selects
        // the second, replacing the default title set in initTitle.
        if (searchOption != null) {
            if (searchOption.loc != null && searchOption.loc.getAddress() != null) {
                ad_biz_city.setText(searchOption.loc.getAddress());
            }
            if (!TextUtils.isEmpty(searchOption.scene)) {
                String tag = searchOption.scene.equals("official") ? "商圈" : "景点";
                titlebar.setTitle(tag+"推荐");
            }
        }
        adwords_morelocal_btn.setOnClickListener(this);
        // bizBean can still be null here while the fetch is pending; the adapters then report zero
        // items and the hotel section is hidden.
        bindData(bizBean);
    }

    private void initTitle() {
        titlebar.setTitle("选择推荐");
        // 左上
        titlebar.leftReturnButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityAnimate.finishActivity(Adwords_Biz.this);
            }
        });
        // 返回搜索页，重新填写搜索条件
        final TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setFocusable(true);
        textView.setText("跳过");
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        titlebar.addRightView(textView);
        textView.setOnClickListener(this);

    }

    /**
     * 给在解析出来数据的时候设置我们的图片的属性
     *
     * @param bizbean
     */
    private void bindData(AdwordsBizBean bizbean) {
        // New adapters are built on every call, so a second bind after the fetch replaces the
        // empty ones, and the item listeners then read the new fields.
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(bizbean);
        adwords_biz_vp.setAdapter(adapter);
        BaseHizAdapter = new BaseHizAdapter(bizbean);
        BaseBizAdapter = new BaseBizAdapter(bizbean);
        adwords_hiz_lv.setAdapter(BaseHizAdapter);
        adwords_hiz_lv.setOnItemClickListener(hizOnItemClickListener);
        adwords_biz_lv.setAdapter(BaseBizAdapter);
        adwords_biz_lv.setOnItemClickListener(bizOnItemClickListener);
        // Images and city text are hidden only when the image list exists and is empty; with a
        // null list the pager stays visible but reports zero pages.
        if (bizbean!=null && bizbean.result!=null && bizbean.result.images!=null && bizbean.result.images.size()==0 ){
            adwords_biz_vp.setVisibility(View.GONE);
            ad_biz_city.setVisibility(View.GONE);
        }

        // The hotel section appears only when at least one hotel is present.
        if (bizbean == null || bizbean.result == null || bizbean.result.hotels == null || bizbean.result.hotels.size() <= 0) {
            adwords_layout_hiz.setVisibility(View.GONE);
        }else{
            adwords_layout_hiz.setVisibility(View.VISIBLE);
        }
    }

    public static final void launch(Context context, HotelSearchActivity.SearchOption searchOption, City city, AdwordsBizBean bizBean) {
        Intent intent = new Intent(context, Adwords_Biz.class);
        intent.putExtra("searchOption", searchOption);
        intent.putExtra("city", city);
        intent.putExtra("bizBean", bizBean);
        // Connectivity is captured at launch time; initIntent reads this flag to choose between
        // forwarding and fetching.
        intent.putExtra("isNetAva", Util.isNetworkAvailable(context));
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    private void initIntent() {
        Intent intent = getIntent();
        searchOption = (HotelSearchActivity.SearchOption) intent.getSerializableExtra("searchOption");
        Serializable citySerializable = intent.getSerializableExtra("city");
        if (citySerializable != null) {
            city = (City) citySerializable;
            // The picked city's name overrides the search location's city, so the fetch queries
            // that city.
            searchOption.loc.setCity(city.cityName);
        }
        Serializable bizSerializable = intent.getSerializableExtra("bizBean");
        if (bizSerializable != null) {
            bizBean = (AdwordsBizBean) bizSerializable;
        }
        // The default is true, so a missing flag leads to the fetch path rather than forwarding.
        // Cases: offline forwards; no bean fetches; a bean whose result has null or empty results
        // forwards; for example, a bean with three results stays and is bound.
        boolean isNetAva = intent.getBooleanExtra("isNetAva", Boolean.TRUE);
        if (!isNetAva) {
            goNextPage();
        } else {
            if (bizBean == null) {
                startAdwordsTask();
            }else if(bizBean!=null && bizBean.result!=null && (bizBean.result.results == null || bizBean.result.results.size() == 0)) {
                goNextPage();
            }
        }
    }

    /**
     * 联网获取商圈和商户信息
     */
    private void startAdwordsTask() {
        Adwords_Biz_Task adwords_biz_task = new Adwords_Biz_Task(this);
        adwords_biz_task.setShowDialog(false);
        TaskManager.getInstance().executeTask(adwords_biz_task);
        // On completion the error view is dismissed, and a null result or one with no results
        // forwards to AdwordsActivity instead of showing empty lists.
        adwords_biz_task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinish(Object Obj, InnmallTask task, Exception errorMessage) {
                mNetBaseContainer.dismissErrorView();
                if (Obj != null) {
                    bizBean = (AdwordsBizBean) Obj;
                    if (bizBean != null && bizBean.result != null && (bizBean.result.results != null && bizBean.result.results.size() != 0)) {
                            bindData(bizBean);
                    } else {
                        goNextPage();
                    }
                } else {
                    goNextPage();
                }
            }
        });
    }

    /**
     * Does nothing when searchOption is null, which leaves this screen open. The city is forwarded
     * as an InnLocation only when its latitude, longitude and name are all non-empty.
     */
    private void goNextPage() {
        Intent intent = new Intent(Adwords_Biz.this, AdwordsActivity.class);
        if (searchOption != null) {
            if (city != null && !TextUtils.isEmpty(city.latitude) && !TextUtils.isEmpty(city.longitude) && !TextUtils.isEmpty(city.cityName)) {
                intent.putExtra("cityName", city2InnLoaction(city));
            }
            intent.putExtra("searchOption", searchOption);
            intent.putExtra("scene", searchOption.scene);
            startActivity(intent);
            finish();
            ActivityAnimate.showActivity(Adwords_Biz.this);
        }
    }


    /**
     * Parses the city's string coordinates to doubles; for example, "31.2" becomes 31.2, and
     * non-numeric text throws NumberFormatException.
     */
    private InnLocation city2InnLoaction(City city) {
        InnLocation location = new InnLocation();
        location.setCity(city.cityName);
        location.setLatitude(Double.parseDouble(city.latitude));
        location.setLongitude(Double.parseDouble(city.longitude));
        return location;
    }

    @Override
    public void onClick(View v) {
        // The more-local button sends the current search location as "cityName", whereas
        // goNextPage builds that extra from the city.
        if (v.getId() == R.id.adwords_morelocal) {
            Intent intent = new Intent(Adwords_Biz.this, AdwordsActivity.class);
            if (searchOption != null) {
                intent.putExtra("cityName", searchOption.loc);
                intent.putExtra("searchOption", searchOption);
                intent.putExtra("scene", searchOption.scene);
                startActivity(intent);
                mFinish();
                ActivityAnimate.showActivity(this);
            }
        } else {
            // Skip sets the location type to 3, as picking a place does, and returns to the hotel
            // search with the location unchanged.
            if (searchOption != null) {
                searchOption.loc.setType(3);
                HotelSearchActivity.launch(this, searchOption, searchOption.loc);
                mFinish();
                ActivityAnimate.showActivity(this);
            }
        }

    }

    @Override
    protected void mFinish() {
        super.mFinish();
    }

    /**
     * Creates one RemoteImageView per image URL on demand and removes it on destroy;
     * isViewFromObject compares identity because instantiateItem returns the view itself.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        AdwordsBizBean bizBean;

        public MyViewPagerAdapter(AdwordsBizBean bizBean) {
            this.bizBean = bizBean;
        }

        @Override
        public int getCount() {
            if (bizBean != null && bizBean.result != null && bizBean.result.images != null)
                return bizBean.result.images.size();

            return 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RemoteImageView image = new RemoteImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A bundled placeholder image is set first, and the remote URL is assigned afterwards.
            image.setImageResource(R.drawable.hoteldetail_defaultimg);
            image.setImageUrl(bizBean.result.images.get(position));
            container.addView(image, android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
            return image;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Lists the names from result.results. getView inflates a new row every time and ignores
     * convertView.
     */
    private class BaseBizAdapter extends BaseAdapter {

        AdwordsBizBean bizBean;

        public BaseBizAdapter(AdwordsBizBean bizBean) {
            this.bizBean = bizBean;
        }

        @Override
        public int getCount() {
            if (bizBean != null && bizBean.result != null && bizBean.result.results != null)
                return bizBean.result.results.size();

            return 0;
        }

        /**
         * Returns null when the list is absent; the click listener casts the result without a
         * check, so this adapter relies on being called only from a populated list.
         */
        @Override
        public Object getItem(int position) {
            if (bizBean != null && bizBean.result != null && bizBean.result.results != null)
                return bizBean.result.results.get(position);

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.adwords_biz_items, null);
            TextView adwords_biz_list_text = (TextView) view.findViewById(R.id.adwords_biz_list_text);
            adwords_biz_list_text.setText(bizBean.result.results.get(position).name);
            return view;
        }

    }

    /**
     * Same row layout as the place list, but its rows show hotel names from result.hotels.
     */
    private class BaseHizAdapter extends BaseAdapter {

        AdwordsBizBean bizBean;

        public BaseHizAdapter(AdwordsBizBean bizBean) {
            this.bizBean = bizBean;
        }

        @Override
        public int getCount() {
            if (bizBean != null && bizBean.result != null && bizBean.result.hotels != null)
                return bizBean.result.hotels.size();

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (bizBean != null && bizBean.result != null && bizBean.result.hotels != null)
                return bizBean.result.hotels.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.adwords_biz_items, null);
            TextView adwords_biz_list_text = (TextView) view.findViewById(R.id.adwords_biz_list_text);
            adwords_biz_list_text.setText(bizBean.result.hotels.get(position).name);
            return view;
        }

    }

    /**
     * 获取商圈推荐数据的任务
     *
     */
    private class Adwords_Biz_Task extends InnmallTask<AdwordsBizBean> {
        public Adwords_Biz_Task(Context context) {
            super(context);
        }

        @Override
        protected void onTaskPrepare() {
            showLoading();
        }

        /**
         * Returns null without any request when the search location has no city. The scene
         * "official" maps to "biz" and any other scene maps to "viewp". An exception from the
         * request or from JSON parsing also yields null, which the finish listener turns into
         * forwarding.
         */
        @Override
        protected AdwordsBizBean onTaskLoading() throws Exception {
            AdwordsBizBean bizBean = null;
            if (searchOption.loc.getCity() != null) {
                try {
                    String scene = null;
                    if (searchOption != null) {
                        scene = searchOption.scene.equals("official") ? "biz" : "viewp";
                    }
                    String bizBeanStr = InmallProtocol.getBizBean(searchOption.loc.getCity(), scene);
                    bizBean = JSON.parseObject(bizBeanStr, AdwordsBizBean.class);
                } catch (Exception e) {
                    // 如果有异常，则返回null，由回调跳转到下个页面
                    bizBean = null;
                }
                return bizBean;
            }
            return null;
        }

        @Override
        protected void onTaskCompleted(AdwordsBizBean Obj) {
            // The success view is shown first, then replaced by a failure view when the bean is
            // null or its stat is not 1; that view's retry starts the fetch again.
            showLoadSuccess();
            if (null == Obj || Obj.getStat() != 1) {
                showLoadFail(getString(R.string.bad_network), new AdwordsRetryOnClickListener());
            }


        }
    }

    /**
     * 列表的点击事件
     */
    AdapterView.OnItemClickListener bizOnItemClickListener=new AdapterView.OnItemClickListener() {
        // The location string is split as "lat,lng"; for example, "31.23,121.47" gives latitude
        // 31.23 and longitude 121.47. The result is also set as RESULT_OK with "inLocation" for a
        // caller that started this screen for a result.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 1，将用户选择的城市传给下一个界面
            // 2，跳转到上一个页面
            AdwordsBizBean.Results.Bizs bizs=(AdwordsBizBean.Results.Bizs) BaseBizAdapter.getItem(position);
            Intent intent=new Intent();
            String[] location=bizs.location.split(",");
            InnLocation innLocation=new InnLocation();
            innLocation.setLatitude(Double.parseDouble(location[0]));
            innLocation.setLongitude(Double.parseDouble(location[1]));
            innLocation.setCity(searchOption.loc.getCity());
            innLocation.setAddress(bizs.name);
            intent.putExtra("inLocation",innLocation);
            getActivity().setResult(Activity.RESULT_OK, intent);
            // 点击的时候进行数据的回传
            AdwordsFeedBack adwordsFeedBack=new AdwordsFeedBack();
            // The feedback city prefers the intent's city name and falls back to the search
            // location's city.
            upLoadFeedback(adwordsFeedBack, city != null ? city.cityName : searchOption.loc.getCity(), bizBean,position,searchOption);
            //历史数据进行存储
            insertHistoryCity(bizs.name,innLocation);
            if (searchOption != null) {
                // The picked place replaces the search location, so the relaunched search carries
                // it.
                searchOption.loc = innLocation;
                searchOption.loc.setType(3);
                HotelSearchActivity.launch(Adwords_Biz.this, searchOption, innLocation);
                mFinish();
            }

        }
    };

    AdapterView.OnItemClickListener hizOnItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a hotel with a non-empty hid opens its detail page, using the search dates or
            // empty strings when there is no searchOption; this screen stays open.
            AdwordsBizBean.Results.Hizs hizs= (AdwordsBizBean.Results.Hizs) BaseHizAdapter.getItem(position);
            String inDateStr = "";
            String outDateStr = "";
            if(!TextUtils.isEmpty(hizs.hid)){
                Hotel hotel = new Hotel();
                hotel.setHid(hizs.hid);
                if (searchOption != null) {
                    inDateStr = searchOption.in;
                    outDateStr = searchOption.out;
                }
                HotelDetailActivity.launch(Adwords_Biz.this, hotel, inDateStr, outDateStr);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the finish animation and consumes the key; other keys go to
        // the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityAnimate.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 历史数据的存储
     */
    private void insertHistoryCity(String filed, InnLocation location) {
        // A name that is already stored is skipped. With fewer than two stored entries the
        // location is inserted directly; otherwise deleteHistoryOldFiled runs before the insert.
        if (!AdwordsDBUtils.filedIsExist(InnmallAppContext.context, filed)) {
            if (AdwordsDBUtils.getListAddress(InnmallAppContext.context).size() < 2) {
                AdwordsDBUtils.insertHistoryAdwords(InnmallAppContext.context, location);
            } else {
                AdwordsDBUtils.deleteHistoryOldFiled(InnmallAppContext.context);
                AdwordsDBUtils.insertHistoryAdwords(InnmallAppContext.context, location);
            }
        }
    }

    @Override
    protected void retryCLick() {
        startAdwordsTask();
    }

    class AdwordsRetryOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            retryCLick();
        }
    }

    //上传用户反馈数据
    private void upLoadFeedback(AdwordsFeedBack adwordsFeedBack, final String city, AdwordsBizBean bizBean, int position,HotelSearchActivity.SearchOption searchOption) {
        // The current city is an empty string when the provider, its location or the location's
        // city is missing.
        if (InnmallAppContext.locationProvider == null ||
                InnmallAppContext.locationProvider.getLocation() == null ||
                InnmallAppContext.locationProvider.getLocation().getCity() == null) {
            adwordsFeedBack.curcity = "";
        } else {
            adwordsFeedBack.curcity = InnmallAppContext.locationProvider.getLocation().getCity();
        }
        // Maps the scene to an entry: official gives biz and travel gives viewp, both of which are
        // also used as source; appointment gives rend and default gives td, with source left as
        // ""; any other scene leaves entry unset.
        String entry = "";
        if (searchOption != null) {
            if ("official".equalsIgnoreCase(searchOption.scene)) {
                entry = "biz";
                adwordsFeedBack.entry = entry;
            } else if ("travel".equalsIgnoreCase(searchOption.scene)) {
                entry = "viewp";
                adwordsFeedBack.entry = entry;
            } else if ("appointment".equalsIgnoreCase(searchOption.scene)) {
                adwordsFeedBack.entry = "rend";
            } else if ("default".equalsIgnoreCase(searchOption.scene)) {
                adwordsFeedBack.entry = "td";
            }
        }
        adwordsFeedBack.source=entry;
        adwordsFeedBack.city = city;
        // position indexes result.results of the bean passed in, which is the same bean the place
        // adapter was bound to, so the clicked row and the feedback match.
        AdwordsBizBean.Results.Bizs bizs=bizBean.result.results.get(position);
        // The uuid is the current time in milliseconds, written as a decimal string.
        adwordsFeedBack.uuid = Long.toString(System.currentTimeMillis());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("sitename", bizs.name);
        hashMap.put("location",bizs.location);
        adwordsFeedBack.result = hashMap;
        // The index is the zero-based row position as a string; for example, the first row sends
        // "0".
        adwordsFeedBack.index = Integer.toString(position);
        AdwordsFeedBackTaskImp adwordsFeedBackTaskImp = new AdwordsFeedBackTaskImp(this, adwordsFeedBack);
        adwordsFeedBackTaskImp.setFeedbackData();
    }

    @Override
    protected String getPageName() {
        return "Recommendlocation";
    }
}
