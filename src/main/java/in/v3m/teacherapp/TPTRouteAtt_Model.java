/*
 * Plain holder for one passenger's route-attendance row (ids, control number, name, type, image
 * and two attendance flags), read and written only through its getters and setters.
 */
package in.v3m.teacherapp;

public class TPTRouteAtt_Model {
	
	/**
	 * Public, and starts as "" rather than null, like IsAttendanceDone. The package-private fields
	 * start as null until set.
	 */
	public String AttRouteId = "";
	String PassengerId;
	String PassengerControlNo;
	String PassengerName;
	String PassengerType;
	String PassengerImage;
	public String IsAttendanceDone = "";
	
	/**
	 * Separate from IsAttendanceDone; each flag has its own getter and setter.
	 */
	String IsAttendanceMarked;
	
	public void setAttRouteId(String temp){
		AttRouteId =temp;		
	}
	
	public String getAttRouteId(){
		return AttRouteId;
	}
	
	public String getPassengerId() {
		return PassengerId;
	}
	public void setPassengerId(String passengerId) {
		PassengerId = passengerId;
	}
	
	
	public String getPassengerControlNo() {
		return PassengerControlNo;
	}
	public void setPassengerControlNo(String passengerControlNo) {
		PassengerControlNo = passengerControlNo;
	}
	
	
	public String getPassengerName() {
		return PassengerName;
	}
	public void setPassengerName(String passengerName) {
		PassengerName = passengerName;
	}
	
	
	public String getPassengerType() {
		return PassengerType;
	}
	public void setPassengerType(String passengerType) {
		PassengerType = passengerType;
	}
	
	
	public String getPassengerImage() {
		return PassengerImage;
	}
	public void setPassengerImage(String passengerImage) {
		PassengerImage = passengerImage;
	}
	
	
	public String getIsAttendanceMarked() {
		return IsAttendanceMarked;
	}
	public void setIsAttendanceMarked(String isAttendanceMarked) {
		IsAttendanceMarked = isAttendanceMarked;
	}	
	
	public void setIsAttendanceDone(String temp){
		IsAttendanceDone =temp;		
	}
	
	public String getIsAttendanceDone(){		
		return IsAttendanceDone;
	}
}
