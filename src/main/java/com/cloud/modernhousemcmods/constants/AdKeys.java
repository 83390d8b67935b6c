/*
 * Holds the string keys used to read fields of the ad-settings JSON answer; each constant's value
 * is the field name itself.
 */
package com.cloud.modernhousemcmods.constants;

/**
 * Field names of the ad-settings answer.
 */
public class AdKeys {
    public static final String APP_ID = "app_id";
    public static final String BANNER_LIST = "banner_list";
    public static final String BANNER = "banner";
    public static final String FULL = "full";
    public static final String VIDEO = "video";
    public static final String TYPE = "type";
    public static final String COUNTRY_SUB = "country_sub";
    public static final String COUNTRY_CONTENT = "country_content";
}
