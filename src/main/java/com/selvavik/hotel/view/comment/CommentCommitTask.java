/*
 * Background job that reads the comment's local image file into its picdata bytes, sends the
 * comment through InmallProtocol.commitComment, and parses a non-empty response into a BaseModel.
 */
package com.selvavik.hotel.view.comment;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Comment;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Util;

import java.io.FileInputStream;

public class CommentCommitTask extends InnmallTask<BaseModel> {
	
	Comment mComment;

	public CommentCommitTask(Context context,Comment comment) {
		super(context);
		mComment = comment;
	}

	@Override
	protected BaseModel onTaskLoading() throws Exception {
		BaseModel result = null;
		// Any exception here, such as a missing image file or unparseable response, is swallowed
		// and null is returned, which the caller treats as failure.
		try {
			
			mComment.picdata = Util.inputStreamToBytes(new FileInputStream(mComment.localImgFile));
			
			String response = InmallProtocol.commitComment(mComment);
			if(!TextUtils.isEmpty(response)){
				result = JSON.parseObject(response, BaseModel.class);
			}
		} catch (Exception e) { }
		return result;
	}

}
