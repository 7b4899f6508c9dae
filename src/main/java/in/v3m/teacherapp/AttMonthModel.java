/*
 * Holds a month's attendance summary: the month's name and year, and the day totals for present,
 * absent and marked days, all stored as strings. It also holds that month's day-level
 * AttMonthDetailModel entries as a child list. The string fields start as "". The child list
 * starts null until setChildren is called.
 */
package in.v3m.teacherapp;

import java.util.ArrayList;

public class AttMonthModel {
	public String MonthYear = "";
	public String MonthName = "";
	/**
	 * Counts are kept as strings, so any arithmetic on them requires parsing first.
	 */
	public String TotalDays = "";
	public String TotalPresent = "";
	public String TotalAbsent = "";
	public String AttMarkedDays = "";
	private ArrayList<AttMonthDetailModel> children;
	
	public void setMonthYear(String monthYear) {
		MonthYear = monthYear;
	}
	public String getMonthYear() {
		return MonthYear;
	}	
	
	public void setMonthName(String monthName) {
		MonthName = monthName;
	}
	public String getMonthName() {
		return MonthName;
	}
	
	public void setTotalDays(String totalDays) {
		TotalDays = totalDays;
	}
	public String getTotalDays() {
		return TotalDays;
	}	
	
	public void setTotalPresent(String totalPresent) {
		TotalPresent = totalPresent;
	}
	public String getTotalPresent() {
		return TotalPresent;
	}
	public void setTotalAbsent(String totalAbsent) {
		TotalAbsent = totalAbsent;
	}
	public String getTotalAbsent() {
		return TotalAbsent;
	}
	public void setAttMarkedDays(String attMarkedDays) {
		AttMarkedDays = attMarkedDays;
	}
	public String getAttMarkedDays() {
		return AttMarkedDays;
	}
	
	
	/**
	 * Returns null until setChildren is called. Otherwise it returns the same list that was passed
	 * in, so changes through either reference are shared.
	 */
	public ArrayList<AttMonthDetailModel> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<AttMonthDetailModel> children) {
		this.children = children;
	}
	
}
