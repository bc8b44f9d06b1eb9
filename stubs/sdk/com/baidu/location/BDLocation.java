// Stand-in for the Baidu location SDK's BDLocation: one report of LocationClient (position, city,
// and how it was found).
package com.baidu.location;

public class BDLocation {

    /** 来自 GPS 的位置 */
    public static final int TypeGpsLocation = 61;
    /** 来自网络的位置 */
    public static final int TypeNetWorkLocation = 161;
    /** 没有位置 */
    public static final int TypeCriteriaException = 62;

    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;
    private final int mLocType;

    BDLocation(double latitude, double longitude, String city, int locType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
        mLocType = locType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** 城市名，如“北京市”；没有时为 null */
    public String getCity() {
        return mCity;
    }

    public int getLocType() {
        return mLocType;
    }
}
