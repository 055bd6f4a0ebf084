/*
 * Base fragment that reports page start and end to analytics as the fragment becomes visible or
 * invisible, whether through resume and pause or through show and hide. Subclasses inflate their
 * layout with setContentView before onCreateView, which only returns that stored view, and
 * findViewById searches it. A hosting activity that implements FragmentActionListener is picked up
 * on attach. mFinish closes the host through InnActivity's own finish path when the host is an
 * InnActivity.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.inject.InjectHelper;

import de.greenrobot.event.EventBus;

public abstract class InnFragment extends Fragment {
    FragmentActionListener fragmentActionListener;
    View rootView;

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        Debug.error("fragment", "onResume");
        // A hidden fragment is not logged as shown on resume; onHiddenChanged logs it once it is
        // shown.
        if (!isHidden()) {
            onVisibile();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.error("fragment", "onPause");
        // Page end is logged on every pause, hidden or not.
        onUnVisibile();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Debug.error("fragment", "onHiddenChanged:" + hidden);
        if (hidden) {
            onUnVisibile();
        } else {
            onVisibile();
        }
    }

    protected void onVisibile() {
        MA.logPageStart(getActivity(),this.getClass().getName());
    }

    protected void onUnVisibile() {
        MA.logPageEnd(getActivity(),this.getClass().getName());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    protected void setContentView(int layoutResID) {
        setContentView(layoutResID, true);
    }

    protected void setContentView(int layoutResID, boolean isInject) {
        // The layout is inflated without a parent and kept in rootView. This must happen before
        // onCreateView, which otherwise returns null.
        rootView = LayoutInflater.from(getActivity()).inflate(layoutResID, null);
        if (isInject) {
            InjectHelper.inject(this, rootView, 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Activities that do not implement the interface leave fragmentActionListener null.
            if (activity instanceof FragmentActionListener) {
                setFragmentActionListener((FragmentActionListener) activity);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MA.logScreenShow(getActivity(), getPageName());
        // No inflation happens here; the view prepared by setContentView is returned as is.
        return rootView;
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract String getPageName();

    protected void logScreenEnd() {
        MA.logScreenEnd(getPageName());
    }


    public void setFragmentActionListener(FragmentActionListener fragmentActionListener) {
        this.fragmentActionListener = fragmentActionListener;
    }

    public interface FragmentActionListener {

        public void actionLaunchFunnel(int type);

        public void actionPlace(String place);

        public void actionLocSearchHotels(Object locobj);

        public void actionLaunchBrand();
    }

    protected void mFinish() {
        // Going through InnActivity.mFinish keeps subclass overrides and the activity-stack and
        // push handling done in finish.
        if (getActivity() instanceof InnActivity) {
            ((InnActivity) getActivity()).mFinish();
        } else {
            getActivity().finish();
        }
    }
}
