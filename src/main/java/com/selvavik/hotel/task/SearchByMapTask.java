/*
 * Runs a keyword place search against the AMap web API within one city and turns the JSON hits
 * into a SearchAdBean of AdwordsItems. It returns null when the reply is empty or has no pois.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.model.AdwordsItems;
import com.selvavik.hotel.model.MapAdWord;
import com.selvavik.hotel.model.SearchAdBean;
import com.selvavik.hotel.utility.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class SearchByMapTask extends InnmallTask<SearchAdBean> {
	String keyWords,currentCityName;
	Context context;

	public SearchByMapTask(Context context, String keyWords,String currentCityName) {
		super(context, false);
		this.context = context;
		this.keyWords = keyWords;
		this.currentCityName = currentCityName;
	}

	@Override
	protected SearchAdBean onTaskLoading() throws Exception {
		SharedPreferences preferences = context.getSharedPreferences("lastCity", context.MODE_PRIVATE);
		// The city stored under "lastCity" wins; currentCityName is used only when nothing is
		// stored.
		String lastCity=preferences.getString("lastCity",currentCityName);
		// URLEncoder.encode without a charset uses the platform default encoding.
		String keyword = URLEncoder.encode(keyWords);
		lastCity = URLEncoder.encode(lastCity);
		String key = URLEncoder.encode("YOUR_AMAP_KEY");//开发文档中的key申请就行
		// citylimit=true keeps hits inside the city, and offset=10 with page=1 asks for the first
		// ten.
		String url="http://restapi.amap.com/v3/place/text?&keywords="+keyword+"&city="+lastCity+"&output=json&offset=10&page=1&citylimit=true&key="+key+"&extensions=base";
		Caller call = Caller.getInstance();
		String result = call.get(url).asString();
		if(!TextUtils.isEmpty(result)){
			MapAdWord words=JSON.parseObject(result,MapAdWord.class);
			if(words!=null&& Util.getListSize(words.pois)>0){
				SearchAdBean bean =new SearchAdBean();
				ArrayList<AdwordsItems> itemses=new ArrayList<>();
				for(MapAdWord.Data data:words.pois){
					AdwordsItems item=new AdwordsItems();
					item.hid=null;
					item.icon="";
					item.sitename=data.name;
					// type is a ";"-separated category path and only its last segment becomes the
					// tag, so "a;b;c" yields "c"; a type without ";" leaves tag unset.
					if(!TextUtils.isEmpty(data.type)&&data.type.contains(";")){
						String[] tags=data.type.split(";");
						item.tag=tags[tags.length-1];
					}
					if(!TextUtils.isEmpty(data.location)){
						// swap "lng,lat" to "lat,lng"
						String[] location=data.location.split(",");
						// location must contain a comma, or reading index 1 throws.
						item.location=location[1]+","+location[0];
					}
					itemses.add(item);
				}
				bean.result=itemses;
				if(Util.getListSize(bean.result)>0){
					// keep at most the first 10 results
					int index=0;
					Iterator it = bean.result.iterator();
					while (it.hasNext()) {
						it.next();
						if(index>9){
							it.remove();
						}
						index++;
					}
				}
				return bean;
			}
		}
		return null;
	}

}
