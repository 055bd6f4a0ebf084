/*
 * Response model for the theme list. It pairs the inherited stat and message, which ThemeHelper
 * reads, with a list of AppTheme entries, each describing one downloadable theme package.
 */
package com.selvavik.hotel.theme;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;

import java.util.List;

public class ThemeResult extends BaseModel{

	/**
	 * May be null or empty; ThemeHelper checks both before taking the first entry.
	 */
	private List<AppTheme> result;
	
	public List<AppTheme> getResult() {
		return result;
	}
	public void setResult(List<AppTheme> result) {
		this.result = result;
	}
	
	/**
	 * Stored as JSON in preferences by ThemeHelper and passed to DownloadThemeApkService as an
	 * intent extra that is read back with getSerializableExtra.
	 */
	public static class AppTheme implements InnModel {
		/**
		 * id and version together name the stored file filesDir/<id>/<version>.apk; a differing id
		 * is what triggers a new download.
		 */
		private String id;
		private String name;
		private String version;
		/**
		 * Download URL; an empty value makes DownloadThemeApkService skip the theme.
		 */
		private String resource;
		private String imgsdesc;
		private String textdesc;
		private String author;
		/**
		 * beginat and expired hold numbers in seconds that isThemeValid parses with
		 * Long.parseLong; the theme is valid from beginat up to but not including expired.
		 */
		private String beginat;
		private String createat;
		private String expired;
		private String hotelType;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public String getResource() {
			return resource;
		}
		public void setResource(String resource) {
			this.resource = resource;
		}
		public String getImgsdesc() {
			return imgsdesc;
		}
		public void setImgsdesc(String imgsdesc) {
			this.imgsdesc = imgsdesc;
		}
		public String getTextdesc() {
			return textdesc;
		}
		public void setTextdesc(String textdesc) {
			this.textdesc = textdesc;
		}
		public String getAuthor() {
			return author;
		}
		public void setAuthor(String author) {
			this.author = author;
		}
		public String getBeginat() {
			return beginat;
		}
		public void setBeginat(String beginat) {
			this.beginat = beginat;
		}
		public String getCreateat() {
			return createat;
		}
		public void setCreateat(String createat) {
			this.createat = createat;
		}
		public String getExpired() {
			return expired;
		}
		public void setExpired(String expired) {
			this.expired = expired;
		}
		public String getHotelType() {
			return hotelType;
		}
		public void setHotelType(String hotelType) {
			this.hotelType = hotelType;
		}
		 
	}
}
