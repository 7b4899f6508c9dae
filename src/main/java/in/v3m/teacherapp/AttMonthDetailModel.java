/*
 * Holds one day's attendance entry within a month as plain strings: date, status, end date,
 * remarks and month name. Fields are public and also have getter/setter pairs. Each starts as ""
 * so reads return a string until a setter is given null.
 */
package in.v3m.teacherapp;

public class AttMonthDetailModel {
	public String MonthName = "";
	public String AttDate = "";
	public String AttStatus = "";
	public String EndDate = "";
	/**
	 * Status and AttStatus are separate fields, and each setter writes only its own field.
	 */
	public String Status = "";
	public String Remarks = "";
	
	public void setMonthName(String monthName) {
		MonthName = monthName;
	}
	public String getMonthName() {
		return MonthName;
	}	
	
	public void setAttDate(String attDate) {
		AttDate = attDate;
	}
	public String getAttDate() {
		return AttDate;
	}
	public void setAttStatus(String attStatus) {
		AttStatus = attStatus;
	}
	public String getAttStatus() {
		return AttStatus;
	}
	
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getEndDate() {
		return EndDate;
	}	
	
	public void setStatus(String status) {
		Status = status;
	}
	public String getStatus() {
		return Status;
	}
	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	public String getRemarks() {
		return Remarks;
	}
	

	
}
