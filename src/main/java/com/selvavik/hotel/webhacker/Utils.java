/*
 * Regex helpers compile the pattern on every call and return "" when nothing matches. The class
 * also has a connectivity check that reads the app-wide context and a URL host extractor.
 */
package com.selvavik.hotel.webhacker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selvavik.hotel.tinker.util.InnmallAppContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	
	public static String findMatch(String source,String reg,int rank){
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(source);
		if(m.find()){
			return m.group(rank);
		}else{
			return "";
		}
	}
	
	public static String findMatch(String source,String reg){
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(source);
		if(m.find()){
			return m.group();
		}else{
			return "";
		}
	}
	
	public static List<String> findMatches(String source, String reg){
		List<String> list = new ArrayList<>();
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(source);
		while(m.find()){
			list.add(m.group());
		}
		return list;
	}
	
	/**
	 * Starts as true, so a null or empty network list counts as online. Otherwise the result is
	 * true only if some network is CONNECTED.
	 */
	public static boolean isHaveNet(){
		boolean isHaveNet = true;
		ConnectivityManager manager = (ConnectivityManager)InnmallAppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = manager.getAllNetworkInfo();
		if((infos!=null)&&(infos.length>0)){
			for(int i = 0; i<infos.length; i++){
				if(infos[i].getState()== NetworkInfo.State.CONNECTED){
					isHaveNet = true;
					return true;
				}else{
					isHaveNet = false;
				}
			}
		}
		return isHaveNet;
	}
	
	/** 获取URl地址的域名
	 * @param url
	 * @return
	 */
	public static String getDomainName(String url){
		if(TextUtils.isEmpty(url)){
			return "";
		}
		try {
			String fullUrl = url;
			if(!url.startsWith("http")){
				fullUrl = "http://"+url;
			}
			  URI uri = new URI(fullUrl);  
			  url = uri.getHost(); 
			  if(url.startsWith("www.")){
				  url = url.substring(4);
			  }
		} catch (Exception e) {
			return url;
		}
		
		return url;
	}
}
