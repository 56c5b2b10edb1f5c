/*
 * Keeps DataInfo rows in the t_data table, using startTime to find rows. A save looks up a row
 * with the same startTime and updates it or inserts a new one; a delete finds the row by startTime
 * and then removes it by key. One lazily created shared instance holds the DataInfoDao taken from
 * the App's DaoSession, so that session must exist before the first getInstance call. Database
 * errors are caught and logged, and lead to null results or skipped writes.
 */
package com.example.administrator.emu_fba.model;

import android.util.Log;

import com.example.administrator.emu_fba.App;
import com.example.administrator.emu_fba.utils.DebugLog;

import java.util.List;

public class DataInfoDaoHelper {

    private static final String TAG = "DataInfoDaoHelper";

    private DataInfoDao dataInfoDao;

    public DataInfoDaoHelper() {
        dataInfoDao = ((App) App.getContext()).getDaoSession().getDataInfoDao();
    }

    public static DataInfoDaoHelper appDao;

    public static DataInfoDaoHelper getInstance(){
        if (appDao == null){
            appDao = new DataInfoDaoHelper();
        }
        return appDao;
    }

    /**
     * 保存应用
     * @param datas
     */
    public void saveApps(List<DataInfo> datas){
        // A null or empty list does nothing. Items are saved one by one, and saveApp catches its
        // own errors, so a failure on one item does not stop the rest.
        if (datas != null && datas.size() > 0){
            for (int i=0;i<datas.size();i++){
                DataInfo info = datas.get(i);
                saveApp(info);
            }
        }
    }

    /**
     * 保存应用
     * @param app
     */
    public void saveApp(DataInfo app){
        try {
            // If several rows share this startTime, getAppByStartTime catches the lookup's
            // exception and returns null, so a new row is inserted.
            DataInfo f = getAppByStartTime(app.getStartTime());
            if (f != null){
                // Copying the found key makes update() overwrite that row, whatever key the
                // caller's object held.
                app.setKeyId(f.getKeyId());
                dataInfoDao.update(app);
            }else {
                dataInfoDao.insert(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "保存app应用出现异常");
        }
    }

    /**
     * 根据开始时间查询app应用
     * @param startTime
     */
    public DataInfo getApp(long startTime){
        DataInfo app = null;
        try {
            app = getAppByStartTime(startTime);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "getApp出现异常");
        }
        return app;
    }

    /**
     * 根据开始时间查询app应用
     */
    public DataInfo getAppByStartTime(long startTime){
        DataInfo app = null;
        try {
            // unique() returns null when no row matches and throws when more than one does.
            app = dataInfoDao.queryBuilder().where(DataInfoDao.Properties.StartTime.eq(startTime)).build().unique();
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "根据开始时间查询app应用出现异常");
        }
        return app;
    }

    /**
     * 查询全部app应用
     */
    public List<DataInfo> getAllApp(){
        List<DataInfo> appList = null;
        try {
            appList = dataInfoDao.queryBuilder().list();
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "根据包名查询app应用出现异常");
        }
        DebugLog.log("testDao getAllApp size=" + (appList == null ? 0 : appList.size()));
        return appList;
    }

    /**
     * 删除应用信息
     * @param app
     */
    public void deleteApp(DataInfo app){
        // A null app throws here, outside the try in deleteAppByStartTime.
        deleteAppByStartTime(app.getStartTime());
    }

    /**
     * 删除应用信息
     * @param startTime
     */
    public void deleteAppByStartTime(long startTime){
        try {
            // If several rows share the startTime, unique() fails and nothing is deleted; the
            // failure is logged.
            DataInfo app = dataInfoDao.queryBuilder().where(DataInfoDao.Properties.StartTime.eq(startTime)).build().unique();
            if (app != null){
                dataInfoDao.deleteByKey(app.getKeyId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"删除数据出现异常");
        }
    }
}
