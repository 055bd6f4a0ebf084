/*
 * Reply for one page of the hotel search on top of the stat and msg envelope: the hotels, where
 * and how wide the search ran, the stay dates, the cursor and total, and display data for the
 * city, search bar and header banner. The nested UIControl and Ad are public static types
 * implementing InnModel, so the whole page, nested parts included, can be serialized and handed
 * between screens. Every member is a plain getter and setter pair; nothing is checked or derived
 * here.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

/**
 * One page of the hotel search: the hotels, the search centre and radius (mr, in km), the dates,
 * the paging cursor sinceId and the total as text, plus the city, the search bar texts and the
 * list header ad.
 */
public class Hotels extends BaseModel {

    /**
     * Null until setHotels runs, unlike cityLogos, so check it before iterating.
     */
    private ArrayList<Hotel> hotels;
    /**
     * A double, so a reply without it reads as 0.0 km.
     */
    private double mr;
    /**
     * Latitude of the search centre. lnt below is its longitude, and both are 0.0 when unset.
     */
    private double lat;
    private double lnt;
    /**
     * Check-in text, with out as check-out. Both are kept as sent and never parsed here.
     */
    private String in;
    private String out;
    private String sh;
    private String sinceId;
    /**
     * Total as text, so parse it before arithmetic, for example "120" to 120.
     */
    private String hotelTotalNum;
    private String mapMsg;
    private String prompt;
    /**
     * Never null: the parser appends to it.
     */
    private ArrayList<String> cityLogos = new ArrayList<String>();
    private City city;
    private UIControl uicontrol;
    private Ad ad;

    /**
     * Returns the list itself, not a copy, so changes the caller makes show in this page.
     */
    public ArrayList<Hotel> getHotels() {
        return hotels;
    }

    public void setHotels(ArrayList<Hotel> hotels) {
        this.hotels = hotels;
    }

    public double getMr() {
        return mr;
    }

    public void setMr(double mr) {
        this.mr = mr;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLnt() {
        return lnt;
    }

    public void setLnt(double lnt) {
        this.lnt = lnt;
    }

    public String getIn() {
        return in;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public String getOut() {
        return out;
    }

    public void setOut(String out) {
        this.out = out;
    }

    public String getSh() {
        return sh;
    }

    public void setSh(String sh) {
        this.sh = sh;
    }

    public String getSinceId() {
        return sinceId;
    }

    public void setSinceId(String sinceId) {
        this.sinceId = sinceId;
    }

    public String getHotelTotalNum() {
        return hotelTotalNum;
    }

    public void setHotelTotalNum(String hotelTotalNum) {
        this.hotelTotalNum = hotelTotalNum;
    }

    public String getMapMsg() {
        return mapMsg;
    }

    public void setMapMsg(String mapMsg) {
        this.mapMsg = mapMsg;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * Also returns the list itself, which is what lets the parser append to it directly.
     */
    public ArrayList<String> getCityLogos() {
        return cityLogos;
    }

    /**
     * Setting null here breaks the never-null rule above, and any later append would then throw.
     */
    public void setCityLogos(ArrayList<String> cityLogos) {
        this.cityLogos = cityLogos;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public UIControl getUicontrol() {
        return uicontrol;
    }

    public void setUicontrol(UIControl uicontrol) {
        this.uicontrol = uicontrol;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    /**
     * Search bar texts; title replaces the city name when set.
     */
    public static class UIControl implements InnModel {
        private String title;
        private String hint;
        private boolean showSearchBox;
        private boolean showDistance;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public boolean isShowSearchBox() {
            return showSearchBox;
        }

        public void setShowSearchBox(boolean showSearchBox) {
            this.showSearchBox = showSearchBox;
        }

        public boolean isShowDistance() {
            return showDistance;
        }

        public void setShowDistance(boolean showDistance) {
            this.showDistance = showDistance;
        }
    }

    /**
     * Header banner of the list; title lines are joined with "###", colors are "#RRGGBB".
     */
    public static class Ad implements InnModel {
        private String title;
        private String logo;
        private String link;
        private String hint;
        private String hintColor;
        private String color;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getHintColor() {
            return hintColor;
        }

        public void setHintColor(String hintColor) {
            this.hintColor = hintColor;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
