/*
 * Opens and versions the SQLite file that stores pending orders in one table. A single shared
 * helper is built on first request. A fresh install gets the full version-2 schema from onCreate.
 * Older databases get the two version-2 columns added in onUpgrade.
 */
package com.eltator.gamesdk.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltator.gamesdk.utils.LogUtil;

public class MyDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_ELTATOR = "eltator_order_table";
    // 订单号
    public static final String ORDER_ID = "order_id";
    // 订单数据
    public static final String ORDER_PAYPARAMS = "pay_params";
    // 自增主键
    public static final String ELTATOR_ID = "id";
    // 订单类型
    public static final String ORDER_TYPE = "type";
     // 上报是否失败
    public static final String ORDER_IS_REPORT_FAIL = "is_report_fail";

    private static final String DB_NAME = "eltator.db";
    /**
     * Holds every column of the current schema, so new installs never go through onUpgrade.
     */
    public static final String CREATE_ORDER_TABLE = "create table "+TABLE_ELTATOR+" ( " +
            ELTATOR_ID + " integer primary key autoincrement, " +
            ORDER_ID + " text, " +
            ORDER_PAYPARAMS + " text," +
            ORDER_TYPE + " text," +
            ORDER_IS_REPORT_FAIL + " integer)";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, which needs
     * a matching case below.
     */
    private static final int DB_VERSION = 2;

    private static MyDatabaseHelper sInstance;

    /**
     * Only the Context passed on the first call builds the helper; contexts from later calls are
     * ignored.
     */
    public static MyDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MyDatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new MyDatabaseHelper(context);
                }
            }
        }
        return sInstance;
    }

    private MyDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.e("数据表格创建成功");
        db.execSQL(CREATE_ORDER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.e("更新数据表");
        // Keyed on newVersion: upgrading to 2 adds both columns. Existing rows receive '' for type
        // and 0 for the report-fail flag. Case 2 falls through to the empty default.
        switch (newVersion) {
            case 2:
                String sql1 = "alter table "+ TABLE_ELTATOR + " add column "+ ORDER_TYPE +" text default ''";
                db.execSQL(sql1);
                String sql2 = "alter table "+ TABLE_ELTATOR + " add column "+ ORDER_IS_REPORT_FAIL +" integer default 0";
                db.execSQL(sql2);
            default:
        }

    }
}
