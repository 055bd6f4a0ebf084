/*
 * Background task that uploads an order through InmallProtocol.orderUpload; the static upload
 * method can also be called directly.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.UploadOrderResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Debug;

public class UploadOrderTask extends InnmallTask<UploadOrderResult>{
	Order order;
	public UploadOrderTask(Context context, Order orderContractor) {
		super(context);
		this.order = orderContractor;
	}

	@Override
	protected UploadOrderResult onTaskLoading() throws Exception {
	return upload(order);
	}
	
	/**
	 * Makes up to three attempts, sleeping 300 ms after each failure, the last one included. It
	 * returns the first successful result, or null after three failures, so callers must handle
	 * null. An interrupted sleep is printed and the loop continues.
	 */
	public static UploadOrderResult upload(Order order){
		int i = 0;
		while (i < 3) {
			try {
				return InmallProtocol.orderUpload(order);
			} catch (Exception e) {

			    Debug.error("UploadOrderTask", e.toString());
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

			}
			
			i++;
		}
		return null;
	}

}
