package com.quarero.dada.user.utils;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用的 Application：保存全局实例，提供全应用共用的 SharedPreferences，并初始化图片加载器。
 */
public class AppContext extends Application {

    private static final String PREFERENCES_NAME = "dada_user";

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 全应用共用的一个配置文件。
     */
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    }
}
