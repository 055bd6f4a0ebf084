/*
 * Response model carrying the list of recommended AdwordsItems in rcms.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class AdwordsRecommendResult extends BaseModel{
    public ArrayList<AdwordsItems> rcms;
}
