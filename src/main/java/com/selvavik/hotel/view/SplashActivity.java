/*
 * Shows the launch screen and starts the app's background work before opening MainActivity. It
 * shows the splash image URL cached in preferences, or the bundled local view when none is cached.
 * Until the user accepts the agreement, the startup work waits for a dialog that appears after 500
 * ms. Accepting runs app init, then lazyCreate, then delayCreate; declining just finishes.
 * delayCreate starts the splash-image, open-app, user-info and city-list tasks and posts
 * runMainActivity for 2000 ms later, and onDestroy withdraws that post.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.gyf.immersionbar.ImmersionBar;
import com.selvavik.hotel.data.CityDbUtils;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.GetSplashImageModel;
import com.selvavik.hotel.task.GetSplashImageTask;
import com.selvavik.hotel.task.InitCityListTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.OpenAppTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.UserInfoTask;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.CityUtil;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.List;

/**
 * 启动屏
 */
public class SplashActivity extends InnActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When another activity already sits below this one in the task, finishing here returns to
        // it instead of replaying the splash and the startup work.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // A host saved under "debugHost" replaces the built-in one; without a saved value
        // Constants.HOST keeps its current value.
        Constants.HOST = Preferences.getString(this, "debugHost", Constants.HOST);
        setContentView(R.layout.activity_splash);
        ImmersionBar.with(this).transparentBar().statusBarDarkFont(true).init();
        // This URL was saved by delayCreate on an earlier launch, once its image had loaded. An
        // empty value means nothing is cached, so the bundled local view is shown.
        String url = Preferences.getString(InnmallAppContext.context, "splashImageUrl", "");
        if (!TextUtils.isEmpty(url)) {
            local_splash.setVisibility(View.GONE);
            splash_view.setVisibility(View.VISIBLE);
            splash_view.setImageUrl(url);
        } else {
            local_splash.setVisibility(View.VISIBLE);
            splash_view.setVisibility(View.GONE);
        }

        final InnmallApp app = InnmallApp.getApplication();
        if (!app.isAgreeProtocol()) {
            // 未同意协议时，延迟弹出协议窗
            splash_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AgreementDialog dialog = new AgreementDialog(getSelfContext());
                    dialog.setOnDialogClick(new AgreementDialog.OnDialogClick() {
                        @Override
                        public void click(boolean isSure) {
                            // Accepting records the agreement and runs the app's deferred init
                            // before this activity's own lazy setup and the startup tasks.
                            if (isSure) {
                                // 同意协议后， 初始化app
                                app.doAgreeProtocol();
                                app.lazyAppCreate();

                                // 初始化之后资源
                                lazyCreate();
                                delayCreate();
                            } else {
                                // Declining closes the splash without starting any task or the
                                // main screen; the dialog is still dismissed below.
                                finish();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }, 500);
        } else {
            lazyCreate();
            delayCreate();
        }
    }

    private void delayCreate() {
        GetSplashImageTask getsplashimagetask = new GetSplashImageTask(getActivity());
        getsplashimagetask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<GetSplashImageModel>() {
            public void onTaskFinish(GetSplashImageModel result, InnmallTask task, Exception e) {
                // Only a stat of 1 counts as success. A null result, a failed task, another stat
                // or an empty imgUrl all clear the cached URL, so the next launch shows the local
                // splash.
                if (result != null && result.getStat() == 1) {
                    if (!TextUtils.isEmpty(result.imgUrl)) {
                        InnmallAppContext.mImageManager.asyncLoadImg(
                                result.imgUrl,
                                new ImageManager.Callback() {
                                    @Override
                                    public void onLoad(String originUrl, byte[] bytes) {
                                        // The URL is stored only after its bytes have loaded, so
                                        // an image that fails to download never replaces the
                                        // cached one.
                                        Preferences.saveString(InnmallAppContext.context, "splashImageUrl", originUrl);
                                    }
                                });
                    } else {
                        Preferences.saveString(InnmallAppContext.context, "splashImageUrl", "");
                    }
                } else {
                    Preferences.saveString(InnmallAppContext.context, "splashImageUrl", "");
                }
            }
        });
        TaskManager.getInstance().executeTask(getsplashimagetask);

        if (Constants.setup) {
            TaskManager.getInstance().executeTask(new OpenAppTask());
        }
        // User info is refreshed without a dialog, and only when an account exists.
        if (Constants.haveAccount()) {
            UserInfoTask uTask = new UserInfoTask(this);
            uTask.setShowDialog(false);
            TaskManager.getInstance().executeTask(uTask);
        }
        updateSource();
        String lastVersion = Preferences.getString(getSelfContext(), "lastversion", "");

        // Stores the current client version under "lastversion" only when it differs from the
        // saved one, for example "" on first launch.
        if (!TextUtils.equals(lastVersion, Constants.CLIENT_VERSION)) {
            Preferences.saveString(getSelfContext(), "lastversion", Constants.CLIENT_VERSION);
        }

        //加载进入主页
        InnmallAppContext.getInstance().postDelay(runMainActivity, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops a destroyed splash from starting MainActivity later.
        // When the activity finished early in onCreate, nothing was posted and this has no effect.
        InnmallAppContext.getInstance().removeCallback(runMainActivity);
    }

    /**
     * Starts location updates and reloads the city list. The stored "cityVersion" is passed to the
     * task and is null if it was never saved; a loaded list replaces the city table.
     */
    private void updateSource() {
        // 开始定位
        InnmallAppContext.locationProvider.startLocationTask();

        SharedPreferences sp = InnmallAppContext.context.getSharedPreferences("cityVersion", Context.MODE_PRIVATE);

        // 加载城市列表
        InitCityListTask task = new InitCityListTask(this, sp.getString("cityVersion", null));
        task.setShowDialog(false);
        TaskManager.getInstance().executeTask(task);
        Debug.log("cityVersion", sp.getString("cityVersion", null));

        task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener() {

            @Override
            public void onTaskLoading(Object result, InnmallTask task, Exception e) {
                // On an error the existing city table is kept unchanged.
                if (e != null) {
                    return;
                }
                if (result != null) {
                    try {
                        List mcityList = (List) result;
                        // An existing table is dropped and recreated so the new list replaces the
                        // old rows instead of adding to them. When there is no table, the rows are
                        // inserted directly.
                        if (CityDbUtils.tabIsExist(getActivity(), "city")) {
                            CityDbUtils.droptable(getActivity());
                            CityDbUtils.createTable(getActivity(), "city");
                            Debug.log("Hours", "drop");
                        }
                        CityDbUtils.insertCityToDb(InnmallAppContext.context, mcityList);
                        CityUtil.insertCityHistory2DB(getActivity());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    private Runnable runMainActivity = new Runnable() {
        @Override
        public void run() {
            // Starts MainActivity as a new task and finishes the splash, so the splash is not kept
            // behind the main screen.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected String getPageName() {
        return "splashview";
    }

    @ViewInject(id = R.id.splash_view)
    RemoteImageView splash_view;

    @ViewInject(id = R.id.local_splash)
    View local_splash;

    @Override
    public boolean isLazyCreate() {
        return true;
    }
}
