/*
 * Wraps the local SQLite table "notifications", reached through MySQLiteHelper. open() must be
 * called before any other method, because every query and write goes through the database handle
 * it sets; close() releases the helper. Fetched items are added with createNotification, and
 * updateNotification switches all of a category's rows to status 2. The read methods build
 * NotificationModel objects either one per row or one summary per category.
 */
package in.v3m.teacherapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class NotificationDataSource
 {

    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Projection for the row-level queries; cursorToNotification looks up each of these names, so
     * the two lists must stay in step with each other and with the table.
     */
    private String[] allColumns = { "_id",
            "NTNotificationId"
            ,"NTMessage"
            ,"NTDate"
            ,"NTCategory"
            ,"NTFor"
            ,"NTForName"
            ,"NTFrom"
            ,"NTFromName"
            ,"NTImage"
            ,"NTResponsive"
            ,"NTStatus" };

    public NotificationDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public long createNotification(String ntId, String ntMessage,String ntDate,String ntCatg,
                                   String ntFor,String ntForName, String ntFrom,String ntFromName,String ntImage,
                                   int ntResponsive,int ntStatus ) {
        ContentValues values = new ContentValues();
        values.put("NTNotificationId", ntId);
        values.put("NTMessage", ntMessage);
        values.put("NTDate", ntDate);
        values.put("NTCategory", ntCatg);
        values.put("NTFor", ntFor);
        values.put("NTForName", ntForName);
        values.put("NTFrom", ntFrom);
        values.put("NTFromName", ntFromName);
        values.put("NTImage",ntImage);
        values.put("NTResponsive", ntResponsive);
        values.put("NTStatus", ntStatus);
        // insert returns the new row id, or -1 if the row could not be written.
        long insertId= database.insert("notifications", null,values);
        return insertId;
    }

    public void updateNotification(String CatVal) {
        ContentValues values=new ContentValues();
        // Every row of the category gets status 2, whatever its status was, which drops it from
        // NewCount in getGroupByNotification; no other column changes and the number of rows
        // changed is not returned.
        values.put("NTStatus", 2);
        String where="NTCategory"+"=?";
        database.update("notifications",values,where,new String[]{CatVal});
    }
     public List<NotificationModel> getAllNotification(String category) {
        List<NotificationModel> ntList = new ArrayList<NotificationModel>();
         String where="NTCategory"+"=?";
        // Rows of one category, ordered by notification id descending; an unknown category gives
        // an empty list.
        Cursor cursor = database.query("notifications",allColumns, where, new String[]{category}, null, null, "NTNotificationId"+ " DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
             NotificationModel ntObj = cursorToNotification(cursor);
             ntList.add(ntObj);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return ntList;
    }

     public List<NotificationModel> getGroupByNotification()
     {
         List<NotificationModel> ntList = new ArrayList<NotificationModel>();
         // One row per category: AllCount counts all of its rows, and the correlated subquery
         // counts only those whose NTStatus is 1. For example, "Exam" with five rows, two of them
         // at status 1, gives AllCount 5 and NewCount 2.
         Cursor cursor = database.rawQuery("SELECT NTCategory, COUNT(NTNotificationId) AS AllCount, (SELECT COUNT(NTNotificationId) FROM notifications A1 WHERE A1.NTStatus = 1 and A1.NTCategory = B1.NTCategory ) as NewCount " +
                 "    FROM notifications B1" +
                 "    GROUP BY NTCategory", null);
         cursor.moveToFirst();
         while (!cursor.isAfterLast()) {
             NotificationModel ntObj = cursorToGroupByNotification(cursor);
             ntList.add(ntObj);
             cursor.moveToNext();
         }

         // make sure to close the cursor
         cursor.close();
         return ntList;
     }
     /**
      * Reuses model fields for the summary: the message holds AllCount and the notification id
      * holds NewCount, both as strings, for example "5" and "2".
      */
     private NotificationModel cursorToGroupByNotification(Cursor cursor) {
         NotificationModel ntObj = new NotificationModel();
         ntObj.setCategory(cursor.getString(cursor.getColumnIndex("NTCategory")));
         ntObj.setMessage(cursor.getString(cursor.getColumnIndex("AllCount")));
         ntObj.setNotificationId(cursor.getString(cursor.getColumnIndex("NewCount")));
         return ntObj;
     }
    private NotificationModel cursorToNotification(Cursor cursor) {
        NotificationModel ntObj = new NotificationModel();
        ntObj.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        ntObj.setNotificationId(cursor.getString(cursor.getColumnIndex("NTNotificationId")));
        ntObj.setMessage(cursor.getString(cursor.getColumnIndex("NTMessage")));
        ntObj.setNotificationDate(cursor.getString(cursor.getColumnIndex("NTDate")));
        ntObj.setCategory(cursor.getString(cursor.getColumnIndex("NTCategory")));
        ntObj.setForWhome(cursor.getString(cursor.getColumnIndex("NTFor")));
        ntObj.setForName(cursor.getString(cursor.getColumnIndex("NTForName")));
        ntObj.setFrom(cursor.getString(cursor.getColumnIndex("NTFrom")));
        ntObj.setFromName(cursor.getString(cursor.getColumnIndex("NTFromName")));
        ntObj.setImage(cursor.getString(cursor.getColumnIndex("NTImage")));
        ntObj.setResponsive(cursor.getInt(cursor.getColumnIndex("NTResponsive")));
        ntObj.setStatus(cursor.getInt(cursor.getColumnIndex("NTStatus")));
        return ntObj;
    }

     /**
      * Returns NTNotificationId of the newest local row (highest _id) for this recipient, or "0"
      * when there is none, whatever its category: alerts of every category come in one fetch.
      */
     public String getLastNotificationId(String notificationFor) {
         String where="NTFor"+"=?";
         // The limit is written into the order-by text, so the cursor holds at most one row and
         // the loop below reads it at most once.
         Cursor c=database.query("notifications",allColumns, where, new String[]{notificationFor},null,null,"_id"+ " DESC Limit 1");
         int index=c.getColumnIndex("NTNotificationId");
         c.moveToFirst();
         String lastId="0";
         while (!c.isAfterLast()) {
             lastId=c.getString(index);
             c.moveToNext();
         }
         c.close();
        return lastId;
     }
}
