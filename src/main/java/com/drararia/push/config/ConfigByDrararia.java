/*
 * Holds shared constants and lazily created resources for the push module: the xUtils database
 * handle, the download and icon folders, and string settings kept in one private SharedPreferences
 * file. Folders go under external storage when it is mounted and under an app-private directory
 * otherwise. Each folder getter creates its folder on demand.
 */
package com.drararia.push.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.db.DbManagerImpl;

public class ConfigByDrararia {

    public static final int MAX_ERROR_COUNT = 5;
    private static File mDownPath;
    /**
     * One hour in milliseconds: 1000*60*60 = 3,600,000.
     */
    public static long CHECK_TIME_INV = 1000*60*60;// 60 min
    /**
     * Three seconds in milliseconds.
     */
    public static long LISTENER_TIME = 1000*3;
    public static final String PRE_PACKAGES = "pre_packages";
    public static final String DEVICE_TONKEN_KEY = "deviceToken";
    public static final String MAINURL = "http://api.pushservice.example:8089/imSdk/restfulApi/";
    public static final String CONFIGNAME = "drararia_config";
    public final static String mDownFoldName = "downApk";
    public final static String mIconFoldName = "icon";
    public final static String mMainfoldName = "drararia";

    private static DbManager mDb;

    public static final String APPDETAIL = "http://api.pushservice.example:8089/imSdk/restfulApi/appDetail";

    /**
     * Builds the database handle on the first call and reuses it afterwards; the files live in the
     * app-private db directory, and the schema version is 4.
     */
    public static DbManager getDbManager(Context context){
        if (mDb == null) {
            DbManager.DaoConfig mDbConfig = new DbManager.DaoConfig()
                    .setDbDir(context.getDir("db", Context.MODE_PRIVATE))
                    .setDbName("imnetdb")
                    .setDbVersion(4);
            mDb = DbManagerImpl.getInstance(mDbConfig);
        }
        return mDb;
    }

    /**
     * The path is computed once and cached, so the storage choice made on the first call holds for
     * the life of the process even if the external storage state changes later.
     */
    public synchronized static File getDownPath(Context context){
        if (mDownPath == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mDownPath = new File(Environment.getExternalStorageDirectory(), mMainfoldName+"/"+mDownFoldName);
            } else {
                mDownPath = new File(context.getDir(mMainfoldName, Context.MODE_PRIVATE), mDownFoldName);
            }
            if (!mDownPath.exists()) {
                mDownPath.mkdirs();
            }
        }
        return mDownPath;
    }

    /**
     * Unlike getDownPath, this re-checks the storage state and builds a new File on every call.
     */
    public static File getIconCacheFile(Context context){
        File cacheFile;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheFile = new File(Environment.getExternalStorageDirectory(), mMainfoldName+"/"+mIconFoldName);
        } else {
            cacheFile = new File(context.getDir(mMainfoldName, Context.MODE_PRIVATE), mIconFoldName);
        }
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cacheFile;
    }

    /**
     * Returns an empty string when the key was never saved.
     */
    public static String getByPreferences(Context context,String key){
        SharedPreferences preferences = context.getSharedPreferences(CONFIGNAME, Context.MODE_PRIVATE);
        return preferences.getString(key,"");
    }

    public static boolean saveByPreferences(Context context,String key,String value){
        SharedPreferences preferences = context.getSharedPreferences(CONFIGNAME, Context.MODE_PRIVATE);
        // commit writes synchronously and reports whether the write succeeded.
        return preferences.edit().putString(key,value).commit();
    }

}
