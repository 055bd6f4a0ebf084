/*
 * Final step of posting a comment. It reads the image path and tag list from the launching intent,
 * shows the image, and keeps the like and dislike check boxes mutually exclusive. Pressing the
 * right title button builds a Comment from the text, image, tags, vote and the current order, then
 * runs CommentCommitTask through TaskManager. When the server reports success it posts
 * CommentCommitEvent, which the earlier picture edit screens listen for to close themselves, and
 * then finishes.
 */
package com.selvavik.hotel.view.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvavik.hotel.event.CommentCommitEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Comment;
import com.selvavik.hotel.model.CommentTag;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommentCommitActivity extends InnBaseActivity {

	String imgpath;
	
	@ViewInject(id = R.id.iamge_photo)
	ImageView iamge_photo;
	
	@ViewInject(id = R.id.commentContent_tv)
	EditText commentContent_tv;
	
	@ViewInject(id = R.id.btn_hotel_like)
	CheckBox btn_hotel_like;
	
	@ViewInject(id = R.id.btn_hotel_spit)
	CheckBox btn_hotel_spit;
	
	ArrayList<CommentTag> commentTags;
	
	@Override
	protected void onCreate(Bundle baseActivity) {
		super.onCreate(baseActivity);
		
		Intent intent = getIntent();
		imgpath = intent.getStringExtra("imgpath");
		// The cast is unchecked; the list arrives as a Serializable under the same key launch
		// writes, and is null if no extra was given.
		commentTags = (ArrayList<CommentTag>) intent.getSerializableExtra("comment_tags");
		
		// initUI must run first because it calls setContentView; the image view is only used after
		// that.
		initUI();
		
		iamge_photo.setImageBitmap(BitmapFactory.decodeFile(imgpath));
	}

	private void initUI() {
		setContentView(R.layout.comment_commit_activity);
		setTitle("评论");
		setLeftClick(null);
		setRightBtn("完成", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commit();
				}
			});
		
		btn_hotel_like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a check clears the other box, so unchecking one does not touch the other
				// and both may end up unchecked.
				if(isChecked){
					btn_hotel_spit.setChecked(false);
				}
			}
		});
		
		btn_hotel_spit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					btn_hotel_like.setChecked(false);
				}
			}
		});
	}
	
	private void commit(){
		
		String content = commentContent_tv.getText().toString();
		
		Comment comment = new Comment();
		comment.content = content;
		comment.localImgFile = imgpath;
		comment.created_time = TimeUtil.getNowYMDHMSString();
		comment.tags = commentTags;
		comment.share_id = "";
		
		// Like maps to "0" and dislike to "1"; with neither box checked vated is left unset on the
		// Comment.
		if(btn_hotel_like.isChecked()){
			comment.vated = "0";
		}else if(btn_hotel_spit.isChecked()){
			comment.vated = "1";
		}
		
		// Order details come from a static field on CommentActivity; when it is null the hotel id,
		// order id and room type fields stay unset.
		if(CommentActivity.order!=null){
			comment.hid = CommentActivity.order.getHid();
			comment.order_id = CommentActivity.order.getOrderId();
			comment.chamber = CommentActivity.order.getRoomTypeName();
		}
		
		CommentCommitTask task = new CommentCommitTask(getSelfContext(), comment);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
			
			@Override
			public void onTaskFinish(BaseModel result, InnmallTask task, Exception e) {
				// Success needs both a parsed result and stat 1; a null result, which
				// CommentCommitTask returns on any failure, falls to the error toast.
				if(result!=null&&result.getStat()==1){
					MyToast.makeText(getSelfContext(), "评论成功!", MyToast.LENGTH_SHORT).show();
					// CommentPicEditActivity and CommentPicTagEditActivity subscribe to this event
					// and finish, so the whole comment flow closes together.
					EventBus.getDefault().post(new CommentCommitEvent());
					mFinish();
				}else{
					ExceptionHandler.MyToastException(getSelfContext(), e, R.string.unknow_exception);
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}
	
	/**
	 * The extra keys "imgpath" and "comment_tags" must match those read in onCreate.
	 */
	public static final void launch(Context context,String imgpath,ArrayList<CommentTag> commentTags){
		Intent intent = new Intent(context, CommentCommitActivity.class);
		intent.putExtra("imgpath", imgpath);
		intent.putExtra("comment_tags", commentTags);
		context.startActivity(intent);
	}

	@Override
	protected String getPageName() {
		return null;
	}

}
