/*
 * Holds push payloads parsed from a JSON string. The nested holder's factory reads a top-level
 * stat and msg plus an optional pays array, builds one item per array element and collects the
 * items into the holder. Both types render themselves as text for logging through Util.linkString.
 */
package com.selvavik.hotel.push;

import android.text.TextUtils;

import com.selvavik.hotel.model.InnModel;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSGModel implements InnModel{
	
	/**
	 * Stays -1 when a pays element has no t key.
	 */
	private int type = -1;
	
	private String value;
	
	private String payload;

	public int getT() {
		return type;
	}


	public void setT(int type) {
		this.type = type;
	}

	public String getV() {
		return value;
	}

	public void setV(String value) {
		this.value = value;
	}

	public String getPayload() {
		return payload;
	}


	public void setPayload(String payload) {
		this.payload = payload;
	}


	@Override
	public String toString() {
		return Util.linkString(",t:", getT(),",v:", getV(),",payload:", getPayload());
	}


	public static class MSGHolderModel implements InnModel{
		
		private short stat;
		
		private String msg;
		
		ArrayList<MSGModel> msgModels;

		public short getStat() {
			return stat;
		}

		public void setStat(short stat) {
			this.stat = stat;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
		
		public ArrayList<MSGModel> getMsgModels() {
			return msgModels;
		}

		public void setMsgModels(ArrayList<MSGModel> msgModels) {
			this.msgModels = msgModels;
		}

		/**
		 * Returns null for an empty or null string and for any JSONException, such as a missing
		 * stat or msg. When pays is absent it returns a holder whose item list is null. Given
		 * {"stat":1,"msg":"ok","pays":[{"t":2,"v":"x"}]}, the holder gets stat 1, msg ok and one
		 * item with t 2, v x and a null payload.
		 */
		public static MSGHolderModel createModelHolder(String msgbean) {
			MSGHolderModel holder = null;
			if (!TextUtils.isEmpty(msgbean)) {
				try {
					holder = new MSGHolderModel();
					JSONObject jsonrs = new JSONObject(msgbean);
					// The short cast keeps only the low 16 bits, so 65537 becomes 1.
					short stat = (short) jsonrs.getInt("stat");
					String msg = jsonrs.getString("msg");
					holder.setStat(stat);
					holder.setMsg(msg);
					
					if (!jsonrs.has("pays")) {
						return holder;
					}
					
					JSONArray jsonpays = jsonrs.getJSONArray("pays");
					if (jsonpays!=null) {
						int count = jsonpays.length();
						ArrayList<MSGModel> msgmodels = new ArrayList<MSGModel>(2);
						for (int i=0;i<count;i++) {
							JSONObject jsonObject = (JSONObject) jsonpays.get(i);
							MSGModel msgModel = new MSGModel();
							if (jsonObject.has("payload")) {
								String payload = jsonObject.getString("payload");
								msgModel.setPayload(payload);
							}
							
							if(jsonObject.has("t")){
								int type = jsonObject.getInt("t");
								msgModel.setT(type);
							}
							if (jsonObject.has("v")) {
								String value = jsonObject.getString("v");
								msgModel.setV(value);
							}
							msgmodels.add(msgModel);
						}
						holder.setMsgModels(msgmodels);
					}
				} catch (JSONException e) {
					return null;
				}
			}
			return holder;
		}

		@Override
		public String toString() {
			// Each item is written as its index, a colon, its text and a comma, so two items give
			// 0:...,1:...,
			ArrayList<MSGModel> msgmodels = getMsgModels();
			int index = 0;
			StringBuilder builder = new StringBuilder();
			if (msgmodels!=null&&msgmodels.size()>0) {
				for (MSGModel MSGModel : msgmodels) {
					builder.append(index).append(":").append(MSGModel.toString()).append(",");
					index++;
				}
			}
			return Util.linkString("stat:",getStat(),",msg:",getMsg(),",",builder.toString());
		}
	}

	
}
