/*
 * First screen of the comment photo flow. It loads the image at the given path into a zoomable
 * PhotoView. Pressing "next" runs CropPicTask, which renders the view's current pan and zoom into
 * a 720 by 720 JPEG, stores it under the key "tmpcommentimg", and opens the tag editor on that
 * file. The activity listens for CommentCommitEvent so it closes once the comment has been posted.
 */
package com.selvavik.hotel.view.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selvavik.hotel.event.CommentCommitEvent;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.storage.StorageFactory;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.ZoomableImageView.PhotoView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CommentPicEditActivity extends InnBaseActivity {

	@ViewInject(id = R.id.pic_view)
	PhotoView pic_view;
	
	String path;
	
	@Override
	protected void onCreate(Bundle baseActivity) {
		super.onCreate(baseActivity);
		
		path = getIntent().getStringExtra("path");
		// With no path it shows an error and finishes before registering with EventBus, which is
		// why onDestroy checks registration first.
		if(TextUtils.isEmpty(path)){
			MyToast.makeText(this, "程序出错，请重试~", MyToast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initUI();
		pic_view.setImageBitmap(Util.getBitmapFromLocal(path, 1024));
		EventBus.getDefault().register(this);
	}
	
	private void initUI() {
		setContentView(R.layout.commentpic_edit_activity);
		setTitle("缩放/裁剪图片");
		setLeftClick(null);
		
		titlebar.rightTv().text("下一步").click(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TaskManager.getInstance().executeTask(new CropPicTask(getActivity()));
			}
		});
	}
	
	public void onEventMainThread(CommentCommitEvent event) {
		finish();
	}
	
	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because the early return in onCreate can reach onDestroy without having
		// registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public static final void launch(Context context,String path){
		Intent intent = new Intent(context, CommentPicEditActivity.class);
		intent.putExtra("path", path);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}
	
	@Override
	protected String getPageName() {
		return null;
	}

	class CropPicTask extends InnmallTask{

		public CropPicTask(Context context) {
			super(context, "正在处理");
		}

		@Override
		protected Object onTaskLoading() throws Exception {
			// The crop is taken from what the view currently shows: its bitmap, its size and its
			// image matrix.
			Bitmap pic = pic_view.getBitmap();
			int picW = pic_view.getWidth() ;
	        int picH = pic_view.getHeight();
	        
	        Matrix matrix = pic_view.getImageMatrix();
	        
	        Matrix m1 = new Matrix();
	        
	        // Copying into a new matrix keeps the later postScale from changing the matrix the
	        // view draws with.
	        m1.postConcat(matrix);  
	        
	        int bmW = 720;
	        int bmH = 720;
	        Bitmap clipBm = Bitmap.createBitmap(bmW, bmH, Bitmap.Config.ARGB_8888);
			
	        Canvas canvas = new Canvas(clipBm);
	        // Maps the view's area onto the output; a 1080 by 1080 view gives 720/1080, about
	        // 0.667, on each axis, while a 1080 by 1200 view gives 0.667 and 0.6, stretching
	        // vertically.
	        float scale_X = bmW/(float)picW;
	        float scale_Y = bmH/(float)picH;
	        m1.postScale(scale_X,scale_Y); 
	        // Image parts outside the visible area land outside the 720 by 720 canvas and are
	        // dropped.
	        canvas.drawBitmap(pic, m1, null);
	        
	        //storage
	        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
	        clipBm.compress(Bitmap.CompressFormat.JPEG, 95, bStream);
	        byte[] clipData = bStream.toByteArray();
	        ByteArrayInputStream clipStream = new ByteArrayInputStream(clipData);
			//临时存储
			StorageFactory.getProvider(InnmallAppContext.context, 1).set("tmpcommentimg", clipStream);
			
			return null;
		}
		
		@Override
		protected void onTaskCompleted(Object result) {
			// The same provider id 1 and key used when storing are needed to get back the written
			// file's path.
			String tmpPath = StorageFactory.getProvider(InnmallAppContext.context, 1).getFilePath("tmpcommentimg");
			CommentPicTagEditActivity.launch(CommentPicEditActivity.this.getActivity(), tmpPath);
		}
		
	}
}
