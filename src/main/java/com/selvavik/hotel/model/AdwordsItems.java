/*
 * One recommendation entry with its type, display texts, hid, location and InnLocation;
 * showRecommendTitle starts false.
 */
package com.selvavik.hotel.model;

import com.selvavik.hotel.location.InnLocation;

public class AdwordsItems implements InnModel{
    public int type;
    public String icon;
    public String sitename,source,tag,hid,location;
    public InnLocation innLocation;
    public String title;
    public boolean showRecommendTitle = false;
}
