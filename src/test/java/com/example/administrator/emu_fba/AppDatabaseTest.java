/*
 * Robolectric tests for the play-session store that DataInfoDaoHelper keeps in the database. Each
 * test gets the helper through getInstance after clearing its static DAO field, saves DataInfo
 * rows, then reads or deletes them by start time. The tests show that start time works as the
 * row's key: saving the same start time again replaces the row instead of adding a second one. One
 * test checks that the App's DAO session has created both the t_app and t_data tables.
 */
package com.example.administrator.emu_fba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.example.administrator.emu_fba.model.DataInfo;
import com.example.administrator.emu_fba.model.DataInfoDaoHelper;

import org.greenrobot.greendao.database.Database;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private DataInfoDaoHelper helper;

    @Before
    public void setUp() {
        // Resets the helper's static DAO field before getInstance, so no test starts with the DAO
        // an earlier test left set.
        DataInfoDaoHelper.appDao = null;
        helper = DataInfoDaoHelper.getInstance();
    }

    private static DataInfo play(long startTime, long onlineTime, String status) {
        // Only start time, online time and status vary between tests; the remaining fields are
        // fixed because no test reads them back.
        return new DataInfo(null, startTime, onlineTime, status, "phone", "10.0.0.1", "7", "s");
    }

    @Test
    public void appStartsWithBothTables() {
        assertSame(RuntimeEnvironment.getApplication(), App.getContext());
        Database db = ((App) App.getContext()).getDaoSession().getDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name",
                new String[]{"table"});
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        // The trailing space after each name keeps a match from succeeding on a longer table name
        // that merely begins with t_app or t_data.
        assertTrue(names.toString(), names.toString().contains("t_app "));
        assertTrue(names.toString(), names.toString().contains("t_data "));
    }

    @Test
    public void savingTheSameStartTimeTwiceUpdatesTheRow() {
        helper.saveApp(play(100, 5, "start"));
        helper.saveApp(play(100, 60, "end"));

        List<DataInfo> all = helper.getAllApp();
        assertEquals(1, all.size());
        assertEquals(60, all.get(0).getOnlineTime());
        assertEquals("end", helper.getApp(100).getStatus());
    }

    @Test
    public void savesManyThenDeletesByStartTimeAndByEntity() {
        helper.saveApps(Arrays.asList(play(1, 10, "a"), play(2, 20, "b"), play(3, 30, "c")));
        assertEquals(3, helper.getAllApp().size());

        helper.deleteAppByStartTime(1);
        // This entity carries only start time 2 and a null status, yet it removes the row saved
        // with status b, so the delete matches by start time.
        helper.deleteApp(play(2, 0, null));

        assertNull(helper.getApp(1));
        assertNull(helper.getApp(2));
        assertEquals(30, helper.getApp(3).getOnlineTime());
        assertEquals(1, helper.getAllApp().size());
    }

    @Test
    public void unknownStartTimeGivesNull() {
        assertNull(helper.getApp(42));
    }
}
