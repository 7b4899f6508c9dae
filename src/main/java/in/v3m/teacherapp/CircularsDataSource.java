/*
 * Stores circulars in the SQLite table "circulars" through MySQLiteHelper. It inserts fetched
 * records, lists one student's circulars in a category, counts all and unseen circulars per
 * category, marks a category as seen, and finds the CircularId of the most recently inserted row.
 * open() must be called before any other method, because they all use the database it sets;
 * close() closes the helper.
 */
package in.v3m.teacherapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CircularsDataSource {
	
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	
	/**
	 * Rows are mapped by column name, not by position in this array.
	 */
	private String[] allColumns = { "_id",
		    "StudentNo", "CircularId", "Category",
		    "CircularFor", "StudentClass", "Title", 
		    "Content", "PublishDate", "Status" };
	
	
	public CircularsDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}
	
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	public long createCircular(String StudentNo,String CircularId, String Category, String CircularFor, String StudentClass,String Title, String Content, String PublishDate, int Status) {
		
		ContentValues values = new ContentValues();
		values.put("StudentNo", StudentNo);
		values.put("CircularId", CircularId);
		values.put("Category", Category);
		values.put("CircularFor", CircularFor);
		values.put("StudentClass", StudentClass);
		values.put("Title", Title);
		values.put("Content", Content);
		values.put("PublishDate", PublishDate);
		values.put("Status", Status); // 0 = unseen, 1 = seen
		
		
		// The insert id is returned to the caller as is; SQLiteDatabase.insert returns -1 when the
		// insert fails.
		long insertId = database.insert("circulars", null, values);
		
		return insertId;
	}
	
	public void deleteCircular(Circular circular) {
	    long id = circular.getId();
	    // Matches on the local _id, not on the server's CircularId.
	    database.delete("circulars", "_id = " + id, null);
	} 
	
	public List<Circular> getAllCirculars(String studentNo, String groupTitle) {
		List<Circular> circulars = new ArrayList<Circular>();

		// Returns only rows matching both student number and category, ordered by CircularId
		// descending.
		Cursor cursor = database.query("circulars", allColumns, "StudentNo=? AND Category = ?", new String[]{studentNo, groupTitle}, null, null, "CircularId DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Circular circular = cursorToCircular(cursor);
			circulars.add(circular);
			cursor.moveToNext();
		}
		
		cursor.close();
		return circulars;
	}
	
	public void updateCircularCategory(String Category, String StudentNo) {
		ContentValues values = new ContentValues();
		// Marks every row of the category for that student as seen, so its unseen count in
		// getGroupByCircularType drops to 0.
		values.put("Status", 1);
		
		database.update("circulars", values, "Category=? AND StudentNo = ? " , new String[]{Category,StudentNo});
	} 
	
	public List<Circular> getGroupByCircularType(String studentNo) {
		List<Circular> group = new ArrayList<Circular>();

		// Returns one row per category for the student. AllCount counts that category's rows, and
		// the correlated subquery counts those with Status 0 for the same category and student.
		// For example, 3 "Exam" rows with 1 unseen give AllCount 3 and NewCount 1.
		Cursor cursor = database.rawQuery("SELECT Category, COUNT(CircularId) AS AllCount, (SELECT COUNT(CircularId) FROM circulars A1 WHERE A1.Status = 0 and A1.Category = B1.Category and A1.StudentNo = B1.StudentNo) as NewCount "
   		                                    +"    FROM circulars B1" 
                                            +"     WHERE B1.StudentNo = ? "
    	                                    +"     GROUP BY Category", new String[]{String.valueOf(studentNo)});
		
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Circular circular = cursorToGroupByCircularType(cursor);
			group.add(circular);
			cursor.moveToNext();
		}
		
		cursor.close();
		return group;
	}
	
	/**
	 * The counts are read as strings. CircularTypeActivity's adapter parses Title back into an
	 * int.
	 */
	private Circular cursorToGroupByCircularType(Cursor cursor) {
		Circular cCircular = new Circular();
		cCircular.setCategory(cursor.getString(cursor.getColumnIndex("Category")));
		cCircular.setContent(cursor.getString(cursor.getColumnIndex("AllCount"))); // it is used to hold the all count
		cCircular.setTitle(cursor.getString(cursor.getColumnIndex("NewCount"))); // it is used to hold the new status count
		
		return cCircular;
	}
	
	private Circular cursorToCircular(Cursor cursor) {
		Circular cCircular = new Circular();
		cCircular.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		cCircular.setStudentno(cursor.getString(cursor.getColumnIndex("StudentNo")));
		cCircular.setCircularId(cursor.getString(cursor.getColumnIndex("CircularId")));
		cCircular.setCategory(cursor.getString(cursor.getColumnIndex("Category")));
		cCircular.setCircularFor(cursor.getString(cursor.getColumnIndex("CircularFor")));
		cCircular.setStudentClass(cursor.getString(cursor.getColumnIndex("StudentClass")));
		cCircular.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
		cCircular.setContent(cursor.getString(cursor.getColumnIndex("Content")));
		cCircular.setPublishDate(cursor.getString(cursor.getColumnIndex("PublishDate")));
		return cCircular;
	}
	
	public String getLastCircularId(String studentNo) {
		
		// "Limit 1" is appended to the sort order, so only the row with the highest _id, the
		// latest inserted, is read.
		Cursor cursor = database.query("circulars", allColumns, "StudentNo=?", new String[]{studentNo}, null, null, "_id DESC Limit 1");

		int commentId = cursor.getColumnIndex("CircularId");
		
		// Returned as is when the student has no stored rows.
		String commentIdStr = "0";
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			commentIdStr = cursor.getString(commentId);
			cursor.moveToNext();
		}
		cursor.close();
		return commentIdStr;
	}
	
}
