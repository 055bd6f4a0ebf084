/*
 * Loads the current user's existing review for one innerId and sends the id as the only entry of
 * the request map. It then indexes scores the same way as the rating-comment task: each common
 * impression's "start-end" range becomes one divideScoreMap key per integer.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.model.RatingCommentInfo;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RatingExistCommentInfoTask extends InnmallTask<RatingCommentInfo> {

	String innerId;

	public RatingExistCommentInfoTask(Context context, String innerId) {
		super(context, false);
		this.innerId = innerId;

	}

	@Override
	protected RatingCommentInfo onTaskLoading() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("innerId", innerId);
		RatingCommentInfo ratingCommentInfo = InmallProtocol.getMyCommentReview(params);
		// Replies that are null, not stat 1 or without grade items skip the indexing and reach the
		// caller unchanged.
		if (ratingCommentInfo == null || ratingCommentInfo.getStat() != 1 || Util.getListSize(ratingCommentInfo.gradeitems) <= 0) {
			return ratingCommentInfo;
		}

		int key;
		for (RatingCommentInfo.GradeItems gradeItems : ratingCommentInfo.gradeitems) {
			if (Util.getListSize(gradeItems.commonimpress) > 0) {
				HashMap<Integer, ArrayList<RatingCommentInfo.GradeItems.CommonImpress>> sortMap = new HashMap<>();
				for (RatingCommentInfo.GradeItems.CommonImpress commonImpress : gradeItems.commonimpress) {
					if (!TextUtils.isEmpty(commonImpress.score)) {
						// For "1-2" the impression lands in the lists for keys 1 and 2, so one
						// impression can appear under several keys; hashMapKey keeps only the last
						// key, here 2.
						String[] startEnd = commonImpress.score.split("-");
						int start = Integer.valueOf(startEnd[0]);
						int end = Integer.valueOf(startEnd[1]);
						for (key = start; key <= end; key++) {
							commonImpress.hashMapKey = key;
							if (sortMap.containsKey(key)) {
								ArrayList<RatingCommentInfo.GradeItems.CommonImpress> tempList = sortMap.get(key);
								tempList.add(commonImpress);
							} else {
								ArrayList<RatingCommentInfo.GradeItems.CommonImpress> tempList = new ArrayList<>();
								tempList.add(commonImpress);
								sortMap.put(key, tempList);
							}
						}
					}

				}
				gradeItems.divideScoreMap = sortMap;
			}
		}
		return ratingCommentInfo;

	}

}
