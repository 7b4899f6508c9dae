/*
 * Stores chat-style messages in the SQLite table internalMessaging and reads them back as IMModel
 * objects. open must be called before any insert, update or query, because they all use the
 * database field that it sets. Rows go in through createIM and are renamed or status-updated by
 * sender or recipient id. They are read back either as one conversation or as a per-sender summary
 * built by a grouped SQL query.
 */
package in.v3m.teacherapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class IMDataSource {

	    // Database fields
	    private SQLiteDatabase database;
	    private MySQLiteHelper dbHelper;
	    /**
	     * Column order for the row queries; cursorToIM looks each column up by name, so the order
	     * itself is not relied on.
	     */
	    private String[] allColumns = new String[]{"_id","IMID","IMMessage","IMDate","IMTime","IMForId","IMForName","IMForImage","IMFromId","IMFromName","IMFromImage","IMStatus"};

	    public IMDataSource(Context context) {
	        dbHelper = new MySQLiteHelper(context);
	    }

	    /**
	     * getWritableDatabase creates or upgrades the schema through the helper as needed.
	     */
	    public void open() throws SQLException {
	        database = dbHelper.getWritableDatabase();
	    }

	    public void close() {
	        dbHelper.close();
	    }

	    /**
	     * Every value is stored as given, so IMStatus goes in as text; returns the new row id, or
	     * -1 when SQLite rejects the insert.
	     */
	    public long createIM(String IMID,String IMMessage,String IMDate,String IMTime,String IMForId,String IMForName,String IMForImage,String IMFromId,String IMFromName,String IMFromImage,String IMStatus) {
	        ContentValues values = new ContentValues();
	        values.put("IMID", IMID);
	        values.put("IMMessage", IMMessage);
	        values.put("IMDate", IMDate);
	        values.put("IMTime", IMTime);
	        values.put("IMForId", IMForId);
	        values.put("IMForName", IMForName);
	        values.put("IMForImage", IMForImage);
	        values.put("IMFromId", IMFromId);
	        values.put("IMFromName", IMFromName);
	        values.put("IMFromImage", IMFromImage);
	        values.put("IMStatus", IMStatus);
	        return database.insert("internalMessaging", null, values);
	    }

	    /**
	     * Renames the recipient on every row with that recipient id, not just one message.
	     */
	    public void updateIMForName(String IMForId, String IMForName) {
	        ContentValues values = new ContentValues();
	        values.put("IMForName", IMForName);
	        	 database.update("internalMessaging", values, "IMForId" + "=?", new String[] { IMForId }); 
	    }
	    
	    public void updateIMFromName(String IMFromId, String IMFromName) {
	        ContentValues values = new ContentValues();
	        values.put("IMFromName", IMFromName);
	        	 database.update("internalMessaging", values, "IMFromId" + "=?", new String[] { IMFromId }); 
	    }
	    
	    /**
	     * Sets IMStatus to 2 on every message from that sender; the summary query counts only
	     * status '1' as new, so this clears that sender's new count.
	     */
	    public void updateIM(String IMFromId) {
	        ContentValues values = new ContentValues();
	        values.put("IMStatus", 2);
	        	 database.update("internalMessaging", values, "IMFromId" + "=?", new String[] { IMFromId }); 
	    }

	    public List<IMModel> getAllNotification(String IMFromId,String IMForId) {
	        List<IMModel> attendanceNotificationList = new ArrayList<IMModel>();
	        
	        // Returns one conversation direction: rows sent by IMFromId to IMForId, ordered by
	        // IMID.
	        Cursor cursor = database.query("internalMessaging", allColumns," " +"IMForId"+" = ?  and " +"IMFromId"+" = ? ",new String[] { IMForId , IMFromId }, null, null, "IMID"+" ASC");
	        // On an empty result moveToFirst leaves the cursor after the last row, so the loop
	        // does not run and an empty list is returned.
	        cursor.moveToFirst();
	 
	        while (!cursor.isAfterLast()) {
	        	IMModel Notification = cursorToIM(cursor);
	        	attendanceNotificationList.add(Notification);
	            cursor.moveToNext();
	        }
	       cursor.close();
	        return attendanceNotificationList;
	    }
	    
	    public List<IMModel> getGroupByNotification(String CurrentUserID) {
	        List<IMModel> attendanceNotificationList = new ArrayList<IMModel>();
	 
	        // Builds one row per sender other than CurrentUserID, with the number of status '1'
	        // messages, and the date and text of the sender's message with the greatest IMDate
	        // value. The IMDate values are compared as stored values, not as parsed dates.
	        Cursor cursor = database.rawQuery(" SELECT IMFromId,IMFromName,IMFromImage, COUNT(IMID) AS AllCount, (SELECT COUNT(IMID) FROM internalMessaging A1 WHERE A1.IMStatus = '1' and A1.IMFromId = B1.IMFromId ) as NewCount, (SELECT IMDate FROM internalMessaging A2 WHERE A2.IMFromId = B1.IMFromId order by IMDate desc LIMIT 1) as IMDate,"
	        		+ " (SELECT IMMessage FROM internalMessaging A3 WHERE A3.IMFromId = B1.IMFromId order by IMDate desc  LIMIT 1) as IMMessage  "
	        		+ " FROM internalMessaging B1 where B1.IMFromId<>? GROUP BY IMFromId,IMFromName,IMFromImage order by IMDate desc ",new String[] { String.valueOf(CurrentUserID) });
	        
	        cursor.moveToFirst();
	 
	        while (!cursor.isAfterLast()) {
	        	IMModel Notification = cursorToGroupByNotification(cursor);
	        	attendanceNotificationList.add(Notification);
	            cursor.moveToNext();
	        }
	       cursor.close();
	        return attendanceNotificationList;
	    }

	    /**
	     * Fills only sender, count, date and message; the other IMModel fields stay at their
	     * defaults.
	     */
	    private IMModel cursorToGroupByNotification(Cursor cursor) {
	    	IMModel attendanceNotification = new IMModel();
		        attendanceNotification.setIMFromId(cursor.getString(cursor.getColumnIndex("IMFromId")));
		        attendanceNotification.setIMFromName(cursor.getString(cursor.getColumnIndex("IMFromName")));
		        attendanceNotification.setIMFromImage(cursor.getString(cursor.getColumnIndex("IMFromImage")));
		        // Unread count is carried in the IMID field
		        attendanceNotification.setIMID(cursor.getString(cursor.getColumnIndex("NewCount")));
		        attendanceNotification.setIMDate(cursor.getString(cursor.getColumnIndex("IMDate")));
		        attendanceNotification.setIMMessage(cursor.getString(cursor.getColumnIndex("IMMessage")));
	        return attendanceNotification;
	      }
	    
	    private IMModel cursorToIM(Cursor cursor) {
	    IMModel attendanceNotification = new IMModel();
	        attendanceNotification.setId(cursor.getLong(cursor.getColumnIndex("_id")));
	        attendanceNotification.setIMID(cursor.getString(cursor.getColumnIndex("IMID")));
	        attendanceNotification.setIMMessage(cursor.getString(cursor.getColumnIndex("IMMessage")));
	        attendanceNotification.setIMDate(cursor.getString(cursor.getColumnIndex("IMDate")));
	        attendanceNotification.setIMTime(cursor.getString(cursor.getColumnIndex("IMTime")));
	        attendanceNotification.setIMForId(cursor.getString(cursor.getColumnIndex("IMForId")));
	        attendanceNotification.setIMForName(cursor.getString(cursor.getColumnIndex("IMForName")));
	        attendanceNotification.setIMForImage(cursor.getString(cursor.getColumnIndex("IMForImage")));
	        attendanceNotification.setIMFromId(cursor.getString(cursor.getColumnIndex("IMFromId")));
	        attendanceNotification.setIMFromName(cursor.getString(cursor.getColumnIndex("IMFromName")));
	        attendanceNotification.setIMFromImage(cursor.getString(cursor.getColumnIndex("IMFromImage")));
	        attendanceNotification.setIMStatus(cursor.getString(cursor.getColumnIndex("IMStatus")));
	        return attendanceNotification;
	      }
	    
	    /**
	     * Returns the IMID of the row with the highest _id in the whole table, or "0" when the
	     * table is empty; the IMForId argument is not used by the query.
	     */
	    public String getLastIMId(String IMForId) {
	    	String LastID = "0";
	        // The LIMIT clause rides in the orderBy argument, so the cursor holds at most one row
	        // and the loop runs once at most.
	        Cursor cursor = database.query("internalMessaging",
	                allColumns, null, null, null, null, "_id"+" DESC Limit 1");
	        int IMID = cursor.getColumnIndex("IMID");
	 
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	        	LastID = cursor.getString(IMID);
	            cursor.moveToNext();
	        }
	        // Make sure to close the cursor
	        cursor.close();
	       
	        return LastID;
	    }
}
