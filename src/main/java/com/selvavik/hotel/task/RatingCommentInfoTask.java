/*
 * Fetches the rating-comment info for one innerId and, when the reply has stat 1 and grade items,
 * indexes each grade item's common impressions by score into its divideScoreMap.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.model.RatingCommentInfo;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class RatingCommentInfoTask extends InnmallTask<RatingCommentInfo> {

	String innerId;

	public RatingCommentInfoTask(Context context, String innerId) {
		super(context, false);
		this.innerId = innerId;

	}

	@Override
	protected RatingCommentInfo onTaskLoading() throws Exception {
		RatingCommentInfo ratingCommentInfo = InmallProtocol.ratingCommentInfo(innerId);
		// A null reply, a stat other than 1 or an empty gradeitems list is returned as is, with no
		// map built.
		if (ratingCommentInfo == null || ratingCommentInfo.getStat() != 1 || Util.getListSize(ratingCommentInfo.gradeitems) <= 0) {
			return ratingCommentInfo;
		}

		int key;
		for (RatingCommentInfo.GradeItems gradeItems : ratingCommentInfo.gradeitems) {
			if (Util.getListSize(gradeItems.commonimpress) > 0) {
				HashMap<Integer, ArrayList<RatingCommentInfo.GradeItems.CommonImpress>> sortMap = new HashMap<>();
				for (RatingCommentInfo.GradeItems.CommonImpress commonImpress : gradeItems.commonimpress) {
					if (!TextUtils.isEmpty(commonImpress.score)) {
						// score is read as two integers around a dash. "3-5" puts the impression
						// in the lists under keys 3, 4 and 5 and leaves hashMapKey at 5. If start
						// is above end, nothing is added, and a value without a dash throws.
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
