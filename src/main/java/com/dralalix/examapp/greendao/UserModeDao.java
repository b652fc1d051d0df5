/*
 * greenDAO access object that maps UserMode to the USER_MODE table. Properties fixes each field's
 * column index and name. createTable's SQL, bindValues and readEntity must all follow that same
 * order, because statements bind by 1-based position and cursors are read by 0-based offset.
 * getKey reads the row id from an entity, and updateKeyAfterInsert writes the SQLite rowid back
 * after an insert.
 */
package com.dralalix.examapp.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_MODE".
 */
public class UserModeDao extends AbstractDao<UserMode, Long> {

    public static final String TABLENAME = "USER_MODE";

    /**
     * Properties of entity UserMode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserPhone = new Property(1, String.class, "userPhone", false, "USER_PHONE");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property Hx_passWord = new Property(3, String.class, "hx_passWord", false, "HX_PASS_WORD");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static Property AvatarUrl = new Property(5, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property Token = new Property(6, String.class, "token", false, "TOKEN");
        public final static Property Sex = new Property(7, Integer.class, "sex", false, "SEX");
        public final static Property Vip = new Property(8, Integer.class, "vip", false, "VIP");
    }

    public UserModeDao(DaoConfig config) {
        super(config);
    }

    public UserModeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of raising
        // an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An _id declared INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a null id
        // lets SQLite assign one.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_MODE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"USER_PHONE\" TEXT," +
                "\"USER_NAME\" TEXT," +
                "\"HX_PASS_WORD\" TEXT," +
                "\"NICK_NAME\" TEXT," +
                "\"AVATAR_URL\" TEXT," +
                "\"TOKEN\" TEXT," +
                "\"SEX\" INTEGER," +
                "\"VIP\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing table causes no error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_MODE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserMode entity) {
        // The statement is cleared first because it is reused. Any parameter skipped below then
        // stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // Statement parameters are 1-based, one ahead of the Properties index: id goes to 1 and
        // vip goes to 9.
        bindLong(stmt, 1, entity.getId());
        bindString(stmt, 2, entity.getUserPhone());
        bindString(stmt, 3, entity.getUserName());
        bindString(stmt, 4, entity.getHx_passWord());
        bindString(stmt, 5, entity.getNickName());
        bindString(stmt, 6, entity.getAvatarUrl());
        bindString(stmt, 7, entity.getToken());
        // Integer fields are widened to Long so they can share the null-skipping bindLong. A null
        // sex is stored as NULL.
        bindLong(stmt, 8, entity.getSex() == null ? null : entity.getSex().longValue());
        bindLong(stmt, 9, entity.getVip() == null ? null : entity.getVip().longValue());
    }

    private static void bindLong(SQLiteStatement stmt, int index, Long value) {
        // A skipped parameter is NULL because of the clearBindings call in bindValues.
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected UserMode readEntity(Cursor cursor, int offset) {
        UserMode entity = new UserMode();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, UserMode entity, int offset) {
        // Each column is read at offset plus its Properties index. With offset 0, token is column
        // 6 and vip is column 8.
        entity.setId(readKey(cursor, offset));
        entity.setUserPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHx_passWord(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatarUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSex(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setVip(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(UserMode entity, long rowId) {
        // Storing the rowid SQLite assigned lets the same object be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UserMode entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
