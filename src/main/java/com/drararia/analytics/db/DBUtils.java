package com.drararia.analytics.db;

import android.content.Context;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.DbManagerImpl;
import org.xutils.ex.DbException;

/**
 * The reports waiting to be sent, kept through xUtils.
 */
public class DBUtils {

    private static DBUtils instance;
    private DbManager db;

    private DBUtils(Context context) {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbDir(context.getDir("db", Context.MODE_PRIVATE))
                .setDbName("drararia_analytics")
                .setDbVersion(1);
        db = DbManagerImpl.getInstance(config);
    }

    public static synchronized DBUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DBUtils(context);
        }
        return instance;
    }

    public void insertReport(Object report) {
        try {
            db.save(report);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public <T> List<T> findEventByState(int state, Class<T> clazz) {
        try {
            return db.selector(clazz).where("state", "=", state).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deleteById(int id, Class<?> clazz) {
        try {
            db.deleteById(clazz, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateById(Object report) {
        try {
            db.update(report);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
