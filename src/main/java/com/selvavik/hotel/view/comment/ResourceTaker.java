/*
 * Holds a SharedPreferences file name and three key names tied to new, edited and custom tag
 * tutorials; the class contains only these constants.
 */
package com.selvavik.hotel.view.comment;

/**
 * 资源获取器
 */
public class ResourceTaker {

    public final static String SHARED_PREFERENCES_NAME = "tag_view";
    public final static String SHARED_PREFERENCES_NEW_TAG_TUTORIAL = "SHARED_PREFERENCES_NEW_TAG_TUTORIAL";
    public final static String SHARED_PREFERENCES_EDIT_TAG_TUTORIAL = "SHARED_PREFERENCES_EDIT_TAG_TUTORIAL";
    public final static String SHARED_PREFERENCES_CUSTOM_TAG_TUTORIAL = "SHARED_PREFERENCES_CUSTOM_TAG_TUTORIAL";
}
