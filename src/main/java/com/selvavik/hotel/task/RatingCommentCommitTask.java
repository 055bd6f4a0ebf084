/*
 * Submits a rating comment for an item: the scores become one JSON object, the tag ids become a
 * JSON array, and both are sent with the text to the comment commit call, behind the default wait
 * dialog.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.RatingCommentCommit;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

public class RatingCommentCommitTask extends InnmallTask<BaseModel> {
	
	String innerId;
	String content;
	ArrayList<RatingCommentCommit.Scores> scores;
	ArrayList<String> ragsIds;
	
	public RatingCommentCommitTask(Context context, String innerId, String content, ArrayList<RatingCommentCommit.Scores> scores, ArrayList<String> ragsIds) {
		super(context);
		this.innerId = innerId;
		this.content = content;
		this.scores = scores;
		this.ragsIds = ragsIds;
	}

	@Override
	protected BaseModel onTaskLoading() throws Exception {	
		
		// A repeated score key keeps its last value; for example entries clean=4 then clean=5
		// leave clean:5.
		JSONObject json = new JSONObject();
		if(Util.getListSize(scores) > 0) {
			for (RatingCommentCommit.Scores item : scores) {
				json.put(item.key, item.value);
			}
		}
		
		// Tag ids keep their list order; with a list of size zero an empty array is still sent.
		JSONArray tagsJarray = new JSONArray();
		if(Util.getListSize(ragsIds) > 0) {
			for (String tagId : ragsIds) {
				tagsJarray.add(tagId);
			}
		}
		
		return InmallProtocol.ratingComentCommit(innerId, json, tagsJarray, content);
	}

}
