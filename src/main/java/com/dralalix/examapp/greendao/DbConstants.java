/*
 * Names the SQLite database file that stores saved users.
 */
package com.dralalix.examapp.greendao;

public class DbConstants {

    public static final String DB_NAME="user_db";

}
