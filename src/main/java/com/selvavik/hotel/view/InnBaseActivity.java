/*
 * Base screen that wraps each subclass layout in a common frame with a title bar, a loading/error
 * container and a content area, and drives one load cycle through them. startLoadingTask runs an
 * ActivityTask that calls the overridable onLoading and hands its result and any exception to
 * onLoadCompleted, while the content is hidden behind the loading view. Subclasses then call
 * showLoadSuccess or showLoadFail, whose default retry button restarts the same task.
 * setContentView must run first, because it sets all the views these methods use.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.TitleBar;

/**
 * 通用的Activity 包含标题栏 包含网络请求容器 包含中间内容的容器
 * 
 */
public abstract class InnBaseActivity extends InnActivity {
    protected NetBaseContainer mNetBaseContainer;
    protected ViewGroup contentParent;
    RelativeLayout baseActivityContent;
    protected TitleBar titlebar;
    View contentview;
    View.OnClickListener _retryClick;

    @Override
    public void setContentView(int layoutResID) {
        initContentView(layoutResID, true);
    }

    private void initContentView(int layoutResID, boolean inject) {
        // Passing false stops the parent from injecting into the bare frame. Injection happens
        // below, after the subclass layout is attached, so injected fields can find its views.
        super.setContentView(R.layout.huoli_base_activity, false);
        baseActivityContent = (RelativeLayout) this.findViewById(R.id.baseActivityContent);
        titlebar = (TitleBar) this.findViewById(R.id.titlebar);
        mNetBaseContainer = (NetBaseContainer) this.findViewById(R.id.mNetBaseContainer);
        mNetBaseContainer.dismissErrorView();
        contentParent = (ViewGroup) this.findViewById(R.id.content_view);
        // With attachToRoot true, inflate returns contentParent, so contentview is the container
        // around the subclass layout and hiding it hides all of that layout.
        contentview = LayoutInflater.from(this).inflate(layoutResID, contentParent, true);
        if (inject) {
            InjectHelper.inject(this);
        }
    }

    public View getContentView(){
        return contentview;
    }

    protected void startLoadingTask() {
        TaskManager.getInstance().executeTask(new ActivityTask(InnBaseActivity.this));
        // Content is hidden right after the task is queued, so the loading view shows until one of
        // the show methods is called.
        showLoading();
    }

    class ActivityTask extends InnmallTask<Object> {

        public ActivityTask(Context c) {
            super(c, false);
            setCareActivityDestroy(true);
        }

        @Override
        protected Object onTaskLoading() throws Exception {
            return onLoading();
        }

        @Override
        protected void onTaskCompleted(Object result) {
            // mException is the task's stored exception, passed alongside the result so subclasses
            // can tell success from failure.
            onLoadCompleted(result, this.mException);
        }
    }

    protected Object onLoading() throws Exception {
        return null;
    }

    protected void onLoadCompleted(Object result, Exception e) {
    }

    protected void retryCLick() {
        startLoadingTask();
    }

    protected void showLoading() {
        contentview.setVisibility(View.GONE);
        mNetBaseContainer.startLoading();
    }

    protected void showLoadSuccess() {
        showLoadSuccess(false);
    }

    protected void showLoadSuccess(boolean animation) {
        // The fade-in runs only when the content was hidden, so a repeated success call does not
        // animate content that is already visible.
        if (animation && contentview.getVisibility() != View.VISIBLE) {
            Animation animator = AnimationUtils
                    .loadAnimation(InnBaseActivity.this, R.anim.alpha_show);
            contentview.startAnimation(animator);
        }
        contentview.setVisibility(View.VISIBLE);
        mNetBaseContainer.dismissErrorView(animation);
    }

    protected void showLoadFail(String msg) {
        showLoadFail(msg, null);
    }

    protected void showLoadFail(String msg, View.OnClickListener clickListener) {
        contentview.setVisibility(View.GONE);
        if (clickListener != null) {
            mNetBaseContainer.showErrorMsg(msg, clickListener);
        } else {
            // The default retry listener is created once and reused; it reruns the load through
            // retryCLick.
            if (_retryClick == null) {
                _retryClick = new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        retryCLick();
                    }

                };
            }
            mNetBaseContainer.showErrorMsg(msg, _retryClick);
        }
    }

    protected void setTitle(String title) {
        titlebar.setTitle(title);
    }

    protected void setLeftClick(OnClickListener _listener) {
        // A null listener installs leftClick, which closes the screen through mFinish.
        if (_listener == null) {
            titlebar.leftReturnButton(new leftClick());
        } else {
            titlebar.leftReturnButton(_listener);
        }
    }

    protected void setArrowState(int state) {
        titlebar.setArrowState(state);
    }

    protected void setArrowOrientation(int orientation) {
        // The arrow is made visible before its orientation is set.
        setArrowState(View.VISIBLE);
        titlebar.setArrowOrientation(orientation);
    }

    public void dimActivity() {
        dimActivity(0, 0, 0, 0);
    }

    public void dimActivity(int color, int delay, int duration, int target) {
    }

    protected void setBackgroundColor(int color) {
        baseActivityContent.setBackgroundColor(color);
    }

    public void unDimActivity() {
    }

    protected void setRightBtn(String text, OnClickListener _listener) {
        titlebar.rightTv().text(text).click(_listener);
    }

    class leftClick implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            mFinish();
        }
    }

    public void dismissTitleBar() {
        titlebar.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        titlebar.setVisibility(View.VISIBLE);
    }


}
