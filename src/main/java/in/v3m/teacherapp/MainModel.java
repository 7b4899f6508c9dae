/*
 * Shares login and session state across screens through static fields that LoginActivity's tasks
 * and its saved-session restore write. The lists start empty, so readers need no null checks on
 * them.
 */
package in.v3m.teacherapp;

import java.util.ArrayList;
import java.util.List;

public class MainModel {
public static ArrayList<TPTRouteAtt_Model> AttendanceList;
public static Integer selectedRouteIndex;
public static String userName;
public static String groupCode;
public static String branchCode;
public static String displayName;
public static String employeeImage;
public static String loginStatus;
public static String schoolImage;
public static String service_url;
public static String schoolCode;
public static Integer smsConfig;

public static List<TPTRouteAtt_Model> RouteList = new ArrayList<TPTRouteAtt_Model>();
public static List<TeacherClassSection> teacherClassSection = new ArrayList<TeacherClassSection>();

static {
	
	// Starts empty rather than null before any lookup sets it.
	service_url="";
	AttendanceList = new ArrayList<TPTRouteAtt_Model>();
}
}
