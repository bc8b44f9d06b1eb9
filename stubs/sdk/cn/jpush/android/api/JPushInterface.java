// Stand-in for the JPush SDK's JPushInterface: the push service is not rebuilt; setting the alias and
// tags answers success (code 0) on the main thread, and stopping push has nothing to stop.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static void stopPush(Context context) {
        // 没有推送服务可停
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
