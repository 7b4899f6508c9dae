/*
 * Reads and writes rows of the "dashboard" SQLite table through MySQLiteHelper. open must be
 * called before createDashboard, deleteDashboard or getAllDashboard, because it sets the database
 * field they use. close closes the helper.
 */
package in.v3m.teacherapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DashboardDataSource {
	  // Database fields
	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  private String[] allColumns = { "_id", "AppName",
	      "AppIconText", "AppIconOrder" };

	  public DashboardDataSource(Context context) {
	    dbHelper = new MySQLiteHelper(context);
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  /**
	   * Returns the row id from SQLiteDatabase.insert, which is -1 if the insert fails.
	   */
	  public long createDashboard(String AppName, String AppIconText, int AppIconOrder) {
	    ContentValues values = new ContentValues();
	    values.put("AppName", AppName);
	    values.put("AppIconText", AppIconText);
	    values.put("AppIconOrder", AppIconOrder);
	    return database.insert("dashboard", null, values);
	  }

	  public void deleteDashboard(String AppName) {
	    database.delete("dashboard", "AppName=?", new String[]{AppName});
	  }

	  /**
	   * Returns the rows whose AppName matches, sorted by AppIconOrder ascending. With no match,
	   * moveToFirst leaves the cursor after the last row and the list is empty.
	   */
	  public List<DashboardDomain> getAllDashboard(String AppName) {
	    List<DashboardDomain> dashboardDomainList = new ArrayList<DashboardDomain>();

	    Cursor cursor = database.query("dashboard",
	        allColumns, "AppName=?", new String[]{AppName}, null, null, "AppIconOrder asc");
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      DashboardDomain dashboromDomain = cursorToDashboard(cursor);
	      dashboardDomainList.add(dashboromDomain);
	      cursor.moveToNext();
	    }
	    // Make sure to close the cursor
	    cursor.close();
	    return dashboardDomainList;
	  }

	  /**
	   * Copies only AppIconText into the result; id, name and order keep their default values.
	   */
	  private DashboardDomain cursorToDashboard(Cursor cursor) {
		  DashboardDomain dashboardDomain = new DashboardDomain();
		  dashboardDomain.setAppIconText(cursor.getString(cursor.getColumnIndex("AppIconText")));
	    return dashboardDomain;
	  }
}
