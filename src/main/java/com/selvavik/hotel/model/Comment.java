/*
 * Comment being submitted, adding picture bytes, tags and a local image path to CommentItem.
 * createCommitText builds the upload JSON from inherited fields, the Base64 text of picdata and
 * one object per tag.
 */
package com.selvavik.hotel.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.utility.Base64Coder;

import java.util.List;

public class Comment extends CommentItem {
    public byte[] picdata;
    public List<CommentTag> tags;
    /**
     * localImgFile is not part of the payload built below.
     */
    public String localImgFile;

    public Object createCommitText(){
        JSONObject obj = new JSONObject();
        obj.put("content", content);
        // The Base64Coder output is wrapped in a String so the picture is sent as text.
        obj.put("pic", new String(Base64Coder.encode(picdata)));
        obj.put("vated", vated);
        obj.put("created_time", created_time);
        obj.put("chamber", chamber);
        obj.put("hid", hid);
        obj.put("share_id", share_id);
        obj.put("order_id", order_id);
        JSONArray array = new JSONArray();
        // With no tags, the payload still carries an empty tags array.
        if(tags != null && tags.size() > 0){
            for(CommentTag tag : tags){
                JSONObject tagObj = new JSONObject();
                tagObj.put("align", tag.align);
                tagObj.put("kind", tag.kind);
                tagObj.put("name", tag.name);
                tagObj.put("x_percent", tag.x_percent);
                tagObj.put("y_percent", tag.y_percent);
                array.add(tagObj);
            }
        }
        obj.put("tags", array);
        return obj;
    }
}
