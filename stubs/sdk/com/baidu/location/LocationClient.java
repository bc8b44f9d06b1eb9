// Stand-in for the Baidu location SDK's LocationClient: the Baidu positioning service is not rebuilt.
// After start() it reports, on the main thread, the device's last known position from Android's
// LocationManager (GPS, then network) and its city from android.location.Geocoder; with a scan span
// of 1000 ms or more it reports again every span until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            mHandler.removeCallbacks(this);
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
        mGeocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mReport);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** 读取最后已知位置，再反查城市 */
    private BDLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            Location last = null;
            try {
                last = manager == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // 没有定位权限
            } catch (IllegalArgumentException e) {
                // 没有这个定位方式
            }
            if (last != null) {
                int type = LocationManager.GPS_PROVIDER.equals(provider)
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                // The coordinates are Android's raw ones and the option's coordinate type is
                // ignored, unlike the Baidu SDK, which converts them to the type set with
                // setCoorType.
                return new BDLocation(last.getLatitude(), last.getLongitude(),
                        cityOf(last.getLatitude(), last.getLongitude()), type);
            }
        }
        return new BDLocation(0, 0, null, BDLocation.TypeCriteriaException);
    }

    private String cityOf(double latitude, double longitude) {
        try {
            // The city is looked up even when setIsNeedAddress was never called; the Baidu SDK
            // fills address fields only when it was set to true.
            List<Address> addresses = mGeocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            // 反查失败时没有城市
        } catch (IllegalArgumentException e) {
            // 坐标不合法时没有城市
        }
        return null;
    }
}
