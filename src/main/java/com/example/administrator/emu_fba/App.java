package com.example.administrator.emu_fba;

import android.app.Application;
import android.content.Context;

import com.example.administrator.emu_fba.model.AppInfoDao;
import com.example.administrator.emu_fba.model.DaoSession;
import com.example.administrator.emu_fba.model.DataInfoDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The Application that Android creates from the manifest: opens the statistics database and
 * hands out its DaoSession.
 */
public class App extends Application {

    private static final String DB_NAME = "emu_fba.db";
    private static final int DB_VERSION = 1;

    private static App context;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Database db = new DatabaseOpenHelper(this, DB_NAME, DB_VERSION) {
            @Override
            public void onCreate(Database db) {
                AppInfoDao.createTable(db, false);
                DataInfoDao.createTable(db, false);
            }
        }.getWritableDb();
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs = new HashMap<>();
        configs.put(AppInfoDao.class, new DaoConfig(db, AppInfoDao.class));
        configs.put(DataInfoDao.class, new DaoConfig(db, DataInfoDao.class));
        daoSession = new DaoSession(db, IdentityScopeType.Session, configs);
    }

    public static Context getContext() {
        return context;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
