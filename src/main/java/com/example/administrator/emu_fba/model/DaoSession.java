/*
 * Builds the DAOs for the AppInfo and DataInfo entities from a shared map of configs and registers
 * each DAO under its entity class, so the base session can route generic entity calls to it. Each
 * DAO works on a clone of its config with an identity scope of the requested type. clear() empties
 * both scopes.
 */
package com.example.administrator.emu_fba.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appInfoDaoConfig;
    private final DaoConfig dataInfoDaoConfig;

    private final AppInfoDao appInfoDao;
    private final DataInfoDao dataInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope off the config held in the map. If the map
        // has no entry for the class, get returns null and the clone call throws.
        appInfoDaoConfig = daoConfigMap.get(AppInfoDao.class).clone();
        appInfoDaoConfig.initIdentityScope(type);

        dataInfoDaoConfig = daoConfigMap.get(DataInfoDao.class).clone();
        dataInfoDaoConfig.initIdentityScope(type);

        appInfoDao = new AppInfoDao(appInfoDaoConfig, this);
        dataInfoDao = new DataInfoDao(dataInfoDaoConfig, this);

        registerDao(AppInfo.class, appInfoDao);
        registerDao(DataInfo.class, dataInfoDao);
    }
    
    public void clear() {
        appInfoDaoConfig.clearIdentityScope();
        dataInfoDaoConfig.clearIdentityScope();
    }

    public AppInfoDao getAppInfoDao() {
        return appInfoDao;
    }

    public DataInfoDao getDataInfoDao() {
        return dataInfoDao;
    }

}
