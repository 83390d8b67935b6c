package com.cloud.modernhousemcmods.config;

/**
 * Preference keys that the addon lists are stored under: the first category's list goes to
 * DATA_MAPS, the others to data_mods.
 */
public class KeyConstants {
    public static final String DATA_MAPS = "data_maps";
    public static final String FIRST_KEY = DATA_MAPS;
    public static final String SECOND_KEY = "data_mods";
}
