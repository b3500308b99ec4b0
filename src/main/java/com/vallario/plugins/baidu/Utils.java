/*
 * Holds three coordinate-type identifier strings and a public, mutable array of five float
 * weights.
 */
package com.vallario.plugins.baidu;

public class Utils {

    public static final String CoorType_BD09LL = "bd09ll"; // 百度
    public static final String CoorType_BD09MC = "bd09";   // 百度墨卡托
    public static final String CoorType_GCJ02 = "gcj02";   // 国测局地球坐标

    public static float[] EARTH_WEIGHT = {0.1F, 0.2F, 0.4F, 0.6F, 0.8F};


}
