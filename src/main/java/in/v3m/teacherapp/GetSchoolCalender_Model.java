/*
 * Holds one school calendar record as plain strings: a holiday's name, type, remarks and start and
 * end dates, the school's start and end times, and the session's start and end dates.
 */
package in.v3m.teacherapp;

public class GetSchoolCalender_Model {

	/**
	 * No value is parsed or checked; each field stays null until its setter runs, and the setters
	 * accept null.
	 */
	private String HolidayEndDate;
	private String HolidayName;
	private String HolidayRemarks;
	private String HolidayStartDate;
	private String HolidayType;
	private String SchoolEndTime;
	private String SchoolStartTime;
	private String SessionEndDate;
	private String SessionStartDate;

	public String getSchoolEndTime() {
		return SchoolEndTime;
	}

	public void setSchoolEndTime(String schoolEndTime) {
		SchoolEndTime = schoolEndTime;
	}

	public String getSchoolStartTime() {
		return SchoolStartTime;
	}

	public void setSchoolStartTime(String schoolStartTime) {
		SchoolStartTime = schoolStartTime;
	}

	public String getSessionEndDate() {
		return SessionEndDate;
	}

	public void setSessionEndDate(String sessionEndDate) {
		SessionEndDate = sessionEndDate;
	}

	public String getSessionStartDate() {
		return SessionStartDate;
	}

	public void setSessionStartDate(String sessionStartDate) {
		SessionStartDate = sessionStartDate;
	}

	public String getHolidayEndDate() {
		return HolidayEndDate;
	}

	public void setHolidayEndDate(String holidayEndDate) {
		HolidayEndDate = holidayEndDate;
	}

	public String getHolidayName() {
		return HolidayName;
	}

	public void setHolidayName(String holidayName) {
		HolidayName = holidayName;
	}

	public String getHolidayRemarks() {
		return HolidayRemarks;
	}

	public void setHolidayRemarks(String holidayRemarks) {
		HolidayRemarks = holidayRemarks;
	}

	public String getHolidayStartDate() {
		return HolidayStartDate;
	}

	public void setHolidayStartDate(String holidayStartDate) {
		HolidayStartDate = holidayStartDate;
	}

	public String getHolidayType() {
		return HolidayType;
	}

	public void setHolidayType(String holidayType) {
		HolidayType = holidayType;
	}

}
