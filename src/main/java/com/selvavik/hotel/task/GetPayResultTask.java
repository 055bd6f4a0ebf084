/*
 * Queries a payment result with a parameter map given through setParamaters; the map must be set
 * before the task loads, otherwise getPayResult receives null.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;

import java.util.Map;

/**
 * @Title: GetPayResultTask
 */
public class GetPayResultTask extends InnmallTask<BaseModel> {
  public GetPayResultTask(Context c) {
    super(c);
  }

  private Map<String, Object> _params;

  public void setParamaters(Map<String, Object> params) {
    _params = params;
  }

  @Override
  protected BaseModel onTaskLoading() throws Exception {
    return InmallProtocol.getPayResult(_params);
  }
}
