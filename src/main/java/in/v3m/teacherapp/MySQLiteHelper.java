/*
 * Defines the schema of the app's local SQLite database "teacher.db", with tables for circulars,
 * students, notifications, internal messages and dashboard entries, and creates or rebuilds them.
 * The public name constants let other code build queries against these tables without repeating
 * literal strings. SQLiteOpenHelper calls onCreate when the database file does not exist yet, and
 * calls onUpgrade when the stored version is lower than DATABASE_VERSION. onUpgrade drops every
 * table and then calls onCreate, so an upgrade discards all stored rows.
 */
package in.v3m.teacherapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Extends SQLiteOpenHelper, so the database is opened and, when needed, created or upgraded on the
 * first getWritableDatabase or getReadableDatabase call, not in the constructor.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * Table names. A table added here must also be created in onCreate and dropped in onUpgrade,
	 * or an upgrade will fail when onCreate tries to create a table that already exists.
	 */
	public static final String TABLE_CIRCULARS = "circulars";	
	public static final String TABLE_Students = "students";
	public static final String TABLE_Notification = "notifications";
	public static final String TABLE_IM = "internalMessaging";
	public static final String TABLE_Dashboard = "dashboard";
	
	/**
	 * Columns of the circulars table. The key column is named "_id" because Android's
	 * CursorAdapter requires a column with that name.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_StudentNo = "StudentNo";
	public static final String COLUMN_CircularId = "CircularId";
	public static final String COLUMN_Category = "Category";
	public static final String COLUMN_CircularFor = "CircularFor";
	public static final String COLUMN_StudentClass = "StudentClass";
	public static final String COLUMN_Title = "Title";
	public static final String COLUMN_Content = "Content";
	public static final String COLUMN_PublishDate = "PublishDate";
	public static final String COLUMN_Status = "Status";
	
	/**
	 * Columns of the students table. StuColumn_StudentNo holds the same text as COLUMN_StudentNo,
	 * so either constant names the column in both tables.
	 */
	public static final String StuColumn_StudentNo = "StudentNo";
	public static final String StuColumn_StudentName = "StudentName";
	public static final String StuColumn_ControlNo = "ControlNo";
	public static final String StuColumn_GroupCode = "GroupCode";
	public static final String StuColumn_BranchCode = "BranchCode";
	public static final String StuColumn_ImagePath = "ImagePath";
	public static final String StuColumn_ID = "_id";
	
	/**
	 * Columns of the notifications table. Apart from "_id", every name has an "NT" prefix, and
	 * NTColumn_Responsive and NTColumn_Status are created as integers.
	 */
	public static final String NTColumn_ID = "_id";
	public static final String NTColumn_NotificationId = "NTNotificationId";
	public static final String NTColumn_NT_Message = "NTMessage";
	public static final String NTColumn_Date = "NTDate";
	public static final String NTColumn_Category = "NTCategory";
	public static final String NTColumn_Responsive = "NTResponsive";
	public static final String NTColumn_From = "NTFrom";
	public static final String NTColumn_FromName = "NTFromName";
	public static final String NTColumn_For = "NTFor";
	public static final String NTColumn_ForName = "NTForName";
	public static final String NTColumn_Status = "NTStatus";
	public static final String NTColumn_NT_Image = "NTImage";
	
	/**
	 * Columns of the internalMessaging table. Unlike the notification status, IMColumn_Status is
	 * created as text.
	 */
	public static final String IMColumn_ID = "_id";
	public static final String IMColumn_IMId = "IMID";
	public static final String IMColumn_Message = "IMMessage";
	public static final String IMColumn_Date = "IMDate";
	public static final String IMColumn_Time = "IMTime";
	public static final String IMColumn_FromId = "IMFromId";
	public static final String IMColumn_FromName = "IMFromName";
	public static final String IMColumn_FromImage = "IMFromImage";
	public static final String IMColumn_ForId = "IMForId";
	public static final String IMColumn_ForName = "IMForName";
	public static final String IMColumn_ForImage = "IMForImage";
	public static final String IMColumn_Status = "IMStatus";
	
	/**
	 * Columns of the dashboard table. AppIconOrder is an integer, so entries can be sorted by it
	 * numerically.
	 */
	public static final String DBRColumn_ID = "_id";
	public static final String DBRColumn_AppName = "AppName";
	public static final String DBRColumn_AppIconText = "AppIconText";
	public static final String DBRColumn_AppIconOrder = "AppIconOrder";
	
	
	//CREATE TABLE CIRCULARS
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_CIRCULARS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_StudentNo +" text not null, "+ COLUMN_CircularId +" integer,"+ COLUMN_Category
			+ " text not null, "+ COLUMN_CircularFor +" text not null,"+ COLUMN_StudentClass + " text," + COLUMN_Title + " text not null,"+ COLUMN_Content + " text not null,"+ COLUMN_PublishDate + " text not null,"+ COLUMN_Status + " integer);";
	
	// CREATE TABLE STUDENT
	private static final String CREATE_TABLE_STUDENT = "create table "
			+ TABLE_Students + "(" + StuColumn_ID
			+ " integer primary key autoincrement,"+ StuColumn_StudentNo +" text not null,"+ StuColumn_StudentName +" text not null,"+ StuColumn_ControlNo +" text not null, "+ StuColumn_GroupCode +" text not null,"+ StuColumn_BranchCode + " text not null,"+ StuColumn_ImagePath + " text not null);";
	
	//CREATE TABLE NOTIFICATION
	private static final String CREATE_TABLE_NOTIFICATION = "create table "
			+ TABLE_Notification + "(" + NTColumn_ID
			+ " integer primary key autoincrement, " + NTColumn_NotificationId +" integer,"+ NTColumn_NT_Message
			+ " text not null,"+ NTColumn_Date +" text not null,"+ NTColumn_Category + " text not null, "+ NTColumn_Responsive + " integer,"+ NTColumn_From + " text not null,"+ NTColumn_FromName + " text,"+ NTColumn_For + " text not null,"+ NTColumn_ForName + " text,"+ NTColumn_Status + " integer,"+ NTColumn_NT_Image + " text );";	
	
	//CREATE TABLE INTERNAL MESSAGING
	private static final String CREATE_TABLE_IM = "create table "
			+ TABLE_IM + "(" + IMColumn_ID
			+ " integer primary key autoincrement, "	+ IMColumn_IMId +" integer,"+ IMColumn_Message + " text not null," + IMColumn_Date + " text not null,"+ IMColumn_Time + " text not null, "+ IMColumn_FromId + " text not null,"+ IMColumn_FromName + " text,"+ IMColumn_FromImage + " text,"+ IMColumn_ForId + " text not null,"+ IMColumn_ForName + " text,"+ IMColumn_ForImage + " text,"+ IMColumn_Status + " text );";	
	
	//CREATE TABLE DASHBOARD
	private static final String CREATE_TABLE_Dashboard = "create table "
			+ TABLE_Dashboard + "(" + DBRColumn_ID
			+ " integer primary key autoincrement," + DBRColumn_AppName +" text not null,"+ DBRColumn_AppIconText + " text not null,"+ DBRColumn_AppIconOrder + " integer);";	
	
	
	private static final String DATABASE_NAME = "teacher.db";
	/**
	 * When the stored version is lower than this value, onUpgrade runs on the next open and wipes
	 * all five tables. Raising it therefore erases every local row.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Passes a null CursorFactory, so queries return the default SQLite cursors.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database file is first created. The tables have no foreign keys
		// between them, so the order of these statements does not matter.
		database.execSQL(DATABASE_CREATE);
		database.execSQL(CREATE_TABLE_STUDENT);
		database.execSQL(CREATE_TABLE_NOTIFICATION);
		database.execSQL(CREATE_TABLE_IM);
		database.execSQL(CREATE_TABLE_Dashboard);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs at warning level because every row stored under the old version is lost by the
		// statements below.
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		
		// "IF EXISTS" lets the drop succeed even when a table was never created under an older
		// schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CIRCULARS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Students);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Notification);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Dashboard);
		// Rebuilds every table with the current schema, so after an upgrade the database matches a
		// fresh install.
		onCreate(db);
	}

}
