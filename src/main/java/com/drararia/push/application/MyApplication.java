package com.drararia.push.application;

import android.app.Application;
import android.content.Context;

import com.drararia.push.actionlistener.ActionListenerManager;
import com.drararia.push.config.ConfigByDrararia;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // arms the periodic package check
        ActionListenerManager.getInstance(this);
    }

    /**
     * Sets ImageLoader up on the first call, with its disk cache in the app's icon folder.
     */
    public static void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .diskCache(new UnlimitedDiskCache(ConfigByDrararia.getIconCacheFile(context)))
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }
}
