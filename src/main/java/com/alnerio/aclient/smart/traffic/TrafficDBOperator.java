/*
 * Keeps a search history in the traffic_history table of the WirelessDBHelper database. Rows with
 * flag 0 are start/end pair searches, and rows with flag 1 are train-number searches. Each save
 * method reads the current rows of its kind, drops the first pair or train number returned when
 * ten or more exist, removes any earlier copy of the new entry and then inserts it. The query
 * methods turn matching rows into TrainSHistory objects and return null when nothing matches.
 */
package com.alnerio.aclient.smart.traffic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alnerio.aclient.smart.db.WirelessDBHelper;

import java.util.ArrayList;
import java.util.List;

public class TrafficDBOperator {

    private static TrafficDBOperator mInstance = null;

    private WirelessDBHelper mDbHelper = null;

    public TrafficDBOperator() {
        mDbHelper = WirelessDBHelper.getInstance();
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static TrafficDBOperator getInstance() {
        if (mInstance == null) {
            mInstance = new TrafficDBOperator();
        }
        return mInstance;
    }

    /**
     * 删除交通信息
     * @param start 出发地，用于规划
     * @param end 到达地，用于规划
     */
    public void deleteTSHSS(String start, String end) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // Rows are matched by start and end only, with no flag in the condition.
            String sqlString = "delete from traffic_history where ts_start = ?"
                + " AND " + "ts_end = ?";
            // String.valueOf turns a null start or end into the text "null", so the delete runs
            // without throwing.
            db.execSQL(sqlString, new Object[] { String.valueOf(start),
                String.valueOf(end) });
            db.close();
        } catch (Exception e) {
            Log.v("WirelessCity", "deleteTSHSS", e);
        }
    }

    /**
     * 删除火车查询的信息
     * @param trainid 车次
     */
    public void deleteTSHTD(String trainid) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.delete("traffic_history", "ts_trainid = ?",
                new String[] { String.valueOf(trainid) });
            db.close();
        } catch (Exception e) {
            Log.v("WirelessCity", "deleteTSHTD", e);
        }
    }

    /**
     * 保存火车票换乘信息
     */
    public void saveSSInfo(String start, String end) {
        // 删除旧的记录，只保留最新的10条
        List<TrainSHistory> ltd = querySSInfo();

        try {
            // Example: with 10 saved pairs, every row matching the first pair returned is deleted,
            // leaving 9. The insert below then brings the total back to 10.
            if (ltd != null && ltd.size() > 9) {
                deleteTSHSS(ltd.get(0).getStart(), ltd.get(0).getEnd());
            }
            // Deleting the same pair first keeps a single row for it, so a repeated search is
            // stored as a new row.
            deleteTSHSS(start, end);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ts_start", start);
            values.put("ts_end", end);
            // Flag "0" is the value querySSInfo selects on.
            values.put("flag", "0");
            values.put("ts_trainid", "999");
            db.insert("traffic_history", null, values);
            db.close();
        } catch (Exception e) {
            Log.v("WirelessCity", "saveSSInfo", e);
        }
    }

    /**
     * 保存火车票查询信息
     */
    public void saveTDInfo(String trainId) {
        // 删除旧的记录，只保留最新的10条
        List<TrainSHistory> ltd = queryTDInfo();
        if (ltd != null && ltd.size() > 9) {
            deleteTSHTD(ltd.get(0).getTrinId());
        }
        // Trimming before both the delete and the insert makes " K21 " and "K21" one entry. A null
        // trainId throws here, and this method catches nothing.
        deleteTSHTD(trainId.trim());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Fixed start and end texts fill the pair columns. queryTDInfo tells these rows apart by
        // flag 1 alone.
        values.put("ts_start", "hello");
        values.put("ts_end", "world");
        values.put("flag", "1");
        values.put("ts_trainid", trainId.trim());
        db.insert("traffic_history", null, values);
        db.close();
    }

    /**
     * 查询火车票换乘信息
     * @return
     */
    public List<TrainSHistory> querySSInfo() {
        List<TrainSHistory> tsh = new ArrayList<TrainSHistory>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // No ORDER BY is given, so the row order, and with it the row that saveSSInfo trims first,
        // is whatever SQLite returns.
        Cursor cursor = db.query("traffic_history", new String[] { "ts_start",
            "ts_end", "ts_trainid", "flag" }, "flag=0", null, null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            tsh.add(new TrainSHistory(cursor.getString(0), cursor.getString(1),
                cursor.getString(2), Integer.parseInt(cursor.getString(3))));
            cursor.moveToNext();
        }
        cursor.close();
        // An empty result becomes null, so callers must check for null rather than for an empty
        // list.
        if (tsh.size() <= 0) {
            tsh = null;
        }
        return tsh;
    }

    /**
     * 查询火车票查询信息
     * @return
     */
    public List<TrainSHistory> queryTDInfo() {
        List<TrainSHistory> tsh = new ArrayList<TrainSHistory>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query("traffic_history", new String[] { "ts_start",
            "ts_end", "ts_trainid", "flag" }, "flag=1", null, null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            tsh.add(new TrainSHistory(cursor.getString(0), cursor.getString(1),
                cursor.getString(2), Integer.parseInt(cursor.getString(3))));
            cursor.moveToNext();
        }
        cursor.close();
        if (tsh.size() <= 0) {
            tsh = null;
        }
        return tsh;
    }

    /**
     * 查询所有的信息
     * @return
     */
    public List<TrainSHistory> queryAllInfo() {
        List<TrainSHistory> tsh = new ArrayList<TrainSHistory>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // A null selection returns rows of both kinds, flag 0 and flag 1.
        Cursor cursor = db.query("traffic_history", new String[] { "ts_start",
            "ts_end", "ts_trainid", "flag" }, null, null, null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            tsh.add(new TrainSHistory(cursor.getString(0), cursor.getString(1),
                cursor.getString(2), Integer.parseInt(cursor.getString(3))));
            cursor.moveToNext();
        }
        cursor.close();
        if (tsh.size() <= 0) {
            tsh = null;
        }
        return tsh;
    }
}
