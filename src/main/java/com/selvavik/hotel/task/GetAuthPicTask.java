/*
 * Fetches the address of the security check image as JSON and parses it into AuthPicUrl with
 * fastjson.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.AuthPicUrl;

/**
 * 获取安全校验图片地址
 *
 */
public class GetAuthPicTask extends InnmallTask<AuthPicUrl> {

    public GetAuthPicTask(Context c) {
        super(c);
    }

    @Override
    protected AuthPicUrl onTaskLoading() throws Exception {
        String result = InmallProtocol.getAuthPic();
        // A null or empty reply returns null, so no parse is attempted.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JSON.parseObject(result, AuthPicUrl.class);
    }

}
