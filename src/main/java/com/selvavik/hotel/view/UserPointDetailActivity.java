/*
 * Shows the signed-in user's points detail. On create, the activity sets the layout and title,
 * then startLoading fetches the detail for the stored user's card number on a background task run
 * by TaskManager. The task's listener either stores the result in mPointDetailModel and calls
 * setData, or shows a load failure whose retry button runs startLoading again. setData switches
 * between the expandable list inside the scroll view and the empty view, depending on whether the
 * model's date list has any entries.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.selvavik.hotel.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.PointDetailModel;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.task.GetPointDetailTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.PointDetailAdapter;
import com.selvavik.hotel.widget.FixHeightExpanableListView;
import com.selvavik.hotel.widget.InnScrollView;
import com.selvavik.hotel.widget.MyToast;

public class UserPointDetailActivity extends InnBaseActivity {

    @ViewInject(id = R.id.point_detail_list)
    FixHeightExpanableListView point_detail_list;

    /**
     * Holds the latest response with stat 1 or 0; setData rebuilds the adapter from it each time.
     */
    PointDetailModel mPointDetailModel;

    @ViewInject(id = R.id.nothing)
    View nothing;

    @ViewInject(id = R.id.scollView)
    InnScrollView scollView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.activity_user_point_detail);
        
        setTitle("积分明细");
        setLeftClick(null);
        startLoading();
    }

    
    private void startLoading(){
        showLoading();
        User user=Preferences.getUser();
        // The card number comes from the user held in Preferences, and the remaining string
        // arguments are fixed. The task's own dialog is turned off because showLoading already
        // gives the page its loading state.
        GetPointDetailTask pointDetailTask=new GetPointDetailTask(getSelfContext(), user.getCardno(),Constants.appName, "1","1", "101");
        pointDetailTask.setShowDialog(false);
        pointDetailTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<PointDetailModel>() {

            @Override
            public void onTaskFinish(PointDetailModel pointDetailModel, InnmallTask task, Exception exception) {
                // Stat 1 and stat 0 both render the returned data, and stat 0 also toasts the
                // server message. Any other stat shows that message as a load failure with retry.
                // A null model means the task failed, so ExceptionHandler turns the exception into
                // the failure text.
                if(pointDetailModel!=null){
                    if(pointDetailModel.getStat()==1){
                        mPointDetailModel=pointDetailModel;
                        showLoadSuccess(true);
                        setData();
                    }else if(pointDetailModel.getStat()==0){
                        mPointDetailModel=pointDetailModel;
                        showLoadSuccess(true);
                        setData();
                        MyToast.makeText(getSelfContext(), pointDetailModel.getMsg(), 1).show();
                    }else{
                        showLoadFail(pointDetailModel.getMsg(), new RetryClick());
                    }
                }else{
                    showLoadFail(ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception,false), new RetryClick());
                }
                
            }
        });
        TaskManager.getInstance().executeTask(pointDetailTask);
    }
    
    /**
     * Retry reruns the whole request, including showLoading.
     */
    private class RetryClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            startLoading();
        }
        
    }
    
    private void setData(){
        // A null model or an empty date list falls to the else branch, so the empty view shows
        // instead of the list.
        if(mPointDetailModel!=null && Util.getListSize(mPointDetailModel.date)>0){
            scollView.setVisibility(View.VISIBLE);
            point_detail_list.setVisibility(View.VISIBLE);
            nothing.setVisibility(View.GONE);
            
            PointDetailAdapter mPointDetailAdapter = new PointDetailAdapter(getSelfContext(),mPointDetailModel);
            point_detail_list.setAdapter(mPointDetailAdapter);
    
            // Every group is expanded once after the adapter is set; for example, three groups
            // means expandGroup(0), (1) and (2). Because the group-click listener below swallows
            // clicks, these groups cannot be collapsed afterwards.
            for (int i = 0; i < mPointDetailAdapter.getGroupCount(); i++) {
                point_detail_list.expandGroup(i);
            }
            
            point_detail_list.setBackgroundColor(getResources().getColor(R.color.white));
            // groups stay expanded: swallow group clicks
            point_detail_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                    return true;
                }
            });
        }else{
            // Hides both the scroll view and the list so that only the empty view remains.
            scollView.setVisibility(View.GONE);
            nothing.setVisibility(View.VISIBLE);
            point_detail_list.setVisibility(View.GONE);
        }
        
    }
    
    
    @Override
    protected void mFinish() {
        // Runs the base finish first, then applies the exit animation for this activity.
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }
    
    /**
     * Starts this screen from any context and applies the enter animation on that context.
     */
    public static void launch(Context context){
        context.startActivity(new Intent(context, UserPointDetailActivity.class));
        ActivityAnimate.showActivity(context);
    }
    
    @Override
    protected String getPageName() {
        return TAG;
    }
    
    /**
     * Also serves as the page name returned by getPageName.
     */
    public static final String TAG="积分明细";

}
