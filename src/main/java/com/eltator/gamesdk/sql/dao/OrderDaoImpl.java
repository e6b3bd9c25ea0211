/*
 * Stores and reads Order records in the order table through the shared database helper. Each
 * method opens the database and maps Order fields to the helper's column constants. It runs one
 * insert, delete, query or update. Rows are found by order id string, and delete also matches the
 * report-fail flag. replace empties the table inside a transaction and leaves only the given
 * order.
 */
package com.eltator.gamesdk.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltator.gamesdk.sql.MyDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderDaoImpl implements OrderDao {

    MyDatabaseHelper myDatabaseHelper;

    public OrderDaoImpl(Context context) {
        // All DAO instances share one helper and so one underlying database connection.
        myDatabaseHelper = MyDatabaseHelper.getInstance(context);
    }

    @Override
    public void add(Order order) {
        SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDatabaseHelper.ORDER_ID, order.getOrderId());
        values.put(MyDatabaseHelper.ORDER_PAYPARAMS, order.getPayParams());
        values.put(MyDatabaseHelper.ORDER_TYPE, order.getType());
        values.put(MyDatabaseHelper.ORDER_IS_REPORT_FAIL, order.getIsReportFail());
        // The id column is not set, so SQLite assigns it through autoincrement.
        db.insert(MyDatabaseHelper.TABLE_ELTATOR, null, values);
        values.clear();
    }

    @Override
    public void delete(String orderId, int isReportFail) {
        SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
        // Deletes only rows matching both the order id and the flag; the int is turned into a
        // string argument, e.g. 1 becomes "1".
        db.delete(MyDatabaseHelper.TABLE_ELTATOR, MyDatabaseHelper.ORDER_ID + "=? and "+MyDatabaseHelper.ORDER_IS_REPORT_FAIL+ "=?", new String[]{orderId, "" + isReportFail});
    }

    @Override
    public List<Order> query() {
        SQLiteDatabase db = myDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query(MyDatabaseHelper.TABLE_ELTATOR, null, null, null, null, null, null);
        // Stays null only when no cursor is returned; an empty table yields an empty list.
        List<Order> list = null;
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                Order order = new Order();
                order.setId(cursor.getInt(cursor.getColumnIndex(MyDatabaseHelper.ELTATOR_ID)));
                order.setOrderId(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_ID)));
                order.setPayParams(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_PAYPARAMS)));
                order.setType(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_TYPE)));
                order.setIsReportFail(cursor.getInt(cursor.getColumnIndex(MyDatabaseHelper.ORDER_IS_REPORT_FAIL)));

                list.add(order);
            }
        }
        cursor.close();

        return list;
    }

    /**
     * selection is a raw WHERE clause with ? placeholders filled from selectionArgs. Without an
     * orderBy, the returned row is whichever SQLite yields first. No match returns null.
     */
    public Order queryFirst(String selection, String[] selectionArgs) {
        SQLiteDatabase db = myDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query(MyDatabaseHelper.TABLE_ELTATOR, null,selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            Order order = new Order();
            order.setId(cursor.getInt(cursor.getColumnIndex(MyDatabaseHelper.ELTATOR_ID)));
            order.setOrderId(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_ID)));
            order.setPayParams(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_PAYPARAMS)));
            order.setType(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.ORDER_TYPE)));
            order.setIsReportFail(cursor.getInt(cursor.getColumnIndex(MyDatabaseHelper.ORDER_IS_REPORT_FAIL)));
            cursor.close();
            return order;
        } else {
            cursor.close();
            return null;
        }
    }

    @Override
    public void replace(Order order) {
        SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
        // Clearing the table and inserting happen as one unit. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old rows remain.
        db.beginTransaction();
        try {
            db.delete(MyDatabaseHelper.TABLE_ELTATOR, null, null);
            ContentValues values = new ContentValues();
            values.put(MyDatabaseHelper.ORDER_ID, order.getOrderId());
            values.put(MyDatabaseHelper.ORDER_PAYPARAMS, order.getPayParams());
            values.put(MyDatabaseHelper.ORDER_TYPE, order.getType());
            values.put(MyDatabaseHelper.ORDER_IS_REPORT_FAIL, order.getIsReportFail());
            db.insert(MyDatabaseHelper.TABLE_ELTATOR, null, values);
            db.setTransactionSuccessful();
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(Order order) {
        SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDatabaseHelper.ORDER_ID, order.getOrderId());
        values.put(MyDatabaseHelper.ORDER_PAYPARAMS, order.getPayParams());
        values.put(MyDatabaseHelper.ORDER_TYPE, order.getType());
        values.put(MyDatabaseHelper.ORDER_IS_REPORT_FAIL, order.getIsReportFail());
        // Rewrites every column of all rows sharing this order id, including the order id itself.
        db.update(MyDatabaseHelper.TABLE_ELTATOR, values, MyDatabaseHelper.ORDER_ID + "=?", new String[]{String.valueOf(order.getOrderId())});
        values.clear();
    }
}
