/*
 * Maps DataInfo objects to rows of the t_data table through greenDAO. The static methods create or
 * drop the table, bindValues writes an entity into an insert or update statement, and readEntity
 * and readKey rebuild entities from a cursor. Properties, the CREATE statement, the bind indexes
 * and the cursor offsets all share one column order, so a change to one must be made in all four.
 * The key is a nullable Long; a null key is left to SQLite's AUTOINCREMENT and written back by
 * updateKeyAfterInsert.
 */
package com.example.administrator.emu_fba.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_data".
*/
public class DataInfoDao extends AbstractDao<DataInfo, Long> {

    public static final String TABLENAME = "t_data";

    /**
     * Properties of entity DataInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag mark keyId as the key. Its column is the lowercase
         * "id" used in createTable, unlike the upper-case names of the other columns.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "id");
        /**
         * startTime and onlineTime are primitive longs, matching their NOT NULL columns, so
         * readEntity reads them without a null check.
         */
        public final static Property StartTime = new Property(1, long.class, "startTime", false, "START_TIME");
        public final static Property OnlineTime = new Property(2, long.class, "onlineTime", false, "ONLINE_TIME");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property PhoneSign = new Property(4, String.class, "phoneSign", false, "PHONE_SIGN");
        public final static Property Ip = new Property(5, String.class, "ip", false, "IP");
        public final static Property Game_id = new Property(6, String.class, "game_id", false, "GAME_ID");
        public final static Property Sign = new Property(7, String.class, "sign", false, "SIGN");
    }


    public DataInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DataInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS guard lets the call succeed when the table already exists; without it
        // a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_data\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: keyId
                "\"START_TIME\" INTEGER NOT NULL ," + // 1: startTime
                "\"ONLINE_TIME\" INTEGER NOT NULL ," + // 2: onlineTime
                "\"STATUS\" TEXT," + // 3: status
                "\"PHONE_SIGN\" TEXT," + // 4: phoneSign
                "\"IP\" TEXT," + // 5: ip
                "\"GAME_ID\" TEXT," + // 6: game_id
                "\"SIGN\" TEXT);"); // 7: sign
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_data\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DataInfo entity) {
        // Bindings are cleared first so that a column skipped below for a null value binds SQL
        // NULL. Otherwise, if the statement is reused, it would keep a value left from an earlier
        // entity.
        stmt.clearBindings();
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            // Bind positions are 1-based, so column 0 (id) is bound at 1. With a null key, id
            // stays NULL and SQLite assigns the next row id.
            stmt.bindLong(1, keyId);
        }
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getOnlineTime());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String phoneSign = entity.getPhoneSign();
        if (phoneSign != null) {
            stmt.bindString(5, phoneSign);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(6, ip);
        }
 
        String game_id = entity.getGame_id();
        if (game_id != null) {
            stmt.bindString(7, game_id);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(8, sign);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DataInfo entity) {
        // Same bindings as the DatabaseStatement overload, for the raw SQLite statement; the two
        // must stay in step.
        stmt.clearBindings();
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getOnlineTime());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String phoneSign = entity.getPhoneSign();
        if (phoneSign != null) {
            stmt.bindString(5, phoneSign);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(6, ip);
        }
 
        String game_id = entity.getGame_id();
        if (game_id != null) {
            stmt.bindString(7, game_id);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(8, sign);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DataInfo readEntity(Cursor cursor, int offset) {
        // Values are passed in column order, 0 to 7; the key and the string columns become null
        // where the cursor holds NULL.
        DataInfo entity = new DataInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.getLong(offset + 1), // startTime
            cursor.getLong(offset + 2), // onlineTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phoneSign
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ip
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // game_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // sign
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DataInfo entity, int offset) {
        // Fills an existing entity in place, using the same offsets as the readEntity that
        // constructs one.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartTime(cursor.getLong(offset + 1));
        entity.setOnlineTime(cursor.getLong(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoneSign(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGame_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSign(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DataInfo entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so a later update or delete
        // finds the row.
        entity.setKeyId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DataInfo entity) {
        // A null entity yields a null key here, while hasKey below throws on null.
        if(entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DataInfo entity) {
        return entity.getKeyId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() on DataInfo rows, which DataInfoDaoHelper.saveApp relies
        // on.
        return true;
    }
    
}
