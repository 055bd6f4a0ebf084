/*
 * Second screen of the comment photo flow, where the user places text tags on the cropped picture.
 * CustomTagImageView calls back when a tag needs text; the tag is kept in editTag while
 * TagListActivity runs for a result, and onActivityResult copies the chosen name and kind into it.
 * A PicTagCancelEvent instead removes that pending tag. "Next" converts every tag into a
 * CommentTag with its position as a percentage of the view size and opens CommentCommitActivity.
 */
package com.selvavik.hotel.view.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.selvavik.hotel.event.CommentCommitEvent;
import com.selvavik.hotel.model.CommentTag;
import com.selvavik.hotel.model.TagsListModel;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentPicTagEditActivity extends InnBaseActivity implements CustomTagImageView.OnTagListener{

	@ViewInject(id=R.id.pic_view)
	CustomTagImageView pic_view;
	
	private static final int INPUT_TAG_ADD = 1;
	private static final int INPUT_TAG_EDIT = 2;
	
	/**
	 * Set by the two input callbacks and cleared once a result or cancel event has been applied,
	 * so a stray result with nothing pending changes nothing.
	 */
	CustomTagImageView.Tag editTag;//当前编辑的标签 
	
	
	String imgpath;
	
	@Override
	protected void onCreate(Bundle baseActivity) {
		super.onCreate(baseActivity);
		imgpath  = getIntent().getStringExtra("path");
		initUI();
		initTitle();
		pic_view.setImageBitmap(BitmapFactory.decodeFile(imgpath));
		EventBus.getDefault().register(this);
	}
	
	private void initUI() {
		setContentView(R.layout.commentpic_tag_edit_activity);
		pic_view.setOnNewTagListener(this);
	}
	
	public void initTitle() {
		setTitle("添加标签");
		setLeftClick(null);
		
		titlebar.rightTv().text("下一步").click(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onNext();
			}
		});
		
	}
	
	private void onNext(){
		List<CustomTagImageView.Tag> tags = pic_view.getAllTags();
		if(Util.getListSize(tags)>0){
			
			WindowManager wm = (WindowManager) this
			        .getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay();
			
			ArrayList<CommentTag> resultTags = new ArrayList<CommentTag>();
			
			for (CustomTagImageView.Tag tag : tags) {
				CommentTag ct = new CommentTag();
				ct.name = tag.content;
				ct.kind = tag.source;
				ct.rotated = tag.rotated;
				// A rotated tag is aligned left, otherwise right.
				if(ct.rotated){
					ct.align = "left";
				}else{
					ct.align = "right";
				}
				ct.type = tag.type;
				
				float tagLeft = tag.position.left;
				float tagTop = tag.position.top;
				
				int imgW = pic_view.getWidth();
				int imgH = pic_view.getHeight();
				
				// Position is the tag's top-left corner as a whole percentage of the view,
				// truncated by the int cast; left 270 in a 1080 wide view gives 25, written as
				// "25%".
				int leftW = (int) (tagLeft*100/(float)imgW);
				int topH = (int) (tagTop*100/(float)imgH);
				
				ct.x_percent = String.format("%d%%", leftW);
				ct.y_percent = String.format("%d%%", topH);
				
				// Tags of type 102 get "￥" prepended to their kind.
				if(ct.type.intValue()==102){
					ct.kind="￥"+ct.kind;
				}
				resultTags.add(ct);
			}
			
			CommentCommitActivity.launch(this,imgpath,resultTags);
		}else{
			MyToast.makeText(CommentPicTagEditActivity.this, "至少创建一个标签!", 2000).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Add and edit results are handled the same way; only the request code used in the launch
		// differs.
		if(resultCode==RESULT_OK&&(requestCode==INPUT_TAG_ADD||requestCode==INPUT_TAG_EDIT)){
			if(data!=null){
				
				Serializable s1 = data.getSerializableExtra("tags");
				Serializable s2 = data.getSerializableExtra("tagu");
				
				if(editTag!=null){
					// The result holds either a "tags" or a "tagu" extra; whichever is present
					// supplies the tag's name and kind.
					if(s1!=null){
						TagsListModel.Tags tt1 = (TagsListModel.Tags)s1;
						
						editTag.content = tt1.name;
						editTag.source = tt1.kind;
						
						pic_view.postInvalidate();
						editTag = null;
					}else if(s2!=null){
						TagsListModel.TagU tt2 = (TagsListModel.TagU)s2;
						
						editTag.content = tt2.name;
						editTag.source = tt2.kind;
						
						pic_view.postInvalidate();
						editTag = null;
					}
				}
			}
		}
	}
	
	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}
	
	public void onEventMainThread(CommentCommitEvent event) {
		finish();
	}
	
	public static class PicTagCancelEvent{}
	
	public void onEventMainThread(PicTagCancelEvent event) {
		List<CustomTagImageView.Tag> tags = pic_view.getAllTags();
		// Removes the pending tag from the list returned by getAllTags and redraws, only if it is
		// still there.
		if(editTag!=null&&tags!=null&&tags.contains(editTag)){
			tags.remove(editTag);
			pic_view.postInvalidate();
			editTag = null;
		}
	}
	
	public static final void launch(Context context,String path){
		Intent intent = new Intent(context, CommentPicTagEditActivity.class);
		intent.putExtra("path", path);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	@Override
	protected String getPageName() {
		return null;
	}
	
	@Override
	public void onNewTagInputRequired(CustomTagImageView.Tag tag) {
		this.editTag =tag;
		// The request code sent here comes back in onActivityResult to identify this result.
		TagListActivity.launch(this, INPUT_TAG_ADD);
	}

	@Override
	public void onEditTagInputRequired(CustomTagImageView.Tag tag) {
		this.editTag =tag;
		TagListActivity.launch(this, INPUT_TAG_EDIT);
	}

	/**
	 * Hitting a placement limit is ignored here.
	 */
	@Override
	public void onLocationLimited() {}

	@Override
	public void onOverLimited() {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate always registers, so unregistering here always has a matching registration.
		EventBus.getDefault().unregister(this);
	}
}
