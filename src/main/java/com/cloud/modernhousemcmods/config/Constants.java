package com.cloud.modernhousemcmods.config;

/**
 * Record keys. An addon record holds exactly the favourites table's five columns, so a favourite
 * read back from the table opens like one from the server; a category record holds name and link.
 */
public class Constants {
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_IMAGES = "images";
    public static final String KEY_LINK = "link";
    public static final String KEY_TITLE = KEY_NAME;
    public static final String KEY_CATEGORY = KEY_NAME;
    public static final String KEY_FILES = KEY_IMAGES;
    public static final String KEY_DOWNLOADS = KEY_LINK;
    public static final String KEY_FILE_NAME = "file_name";

    public static final String COLUMN_ID = KEY_ID;
    public static final String COLUMN_TITLE = KEY_NAME;
    public static final String COLUMN_LINK = KEY_LINK;
    public static final String COLUMN_IMAGE = KEY_IMAGES;
    public static final String COLUMN_DESCRIPTION = KEY_DESCRIPTION;
}
