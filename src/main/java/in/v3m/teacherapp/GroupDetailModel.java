/*
 * Plain holder for one attendance entry. Every field is a public String that starts as "", so a
 * getter returns an empty string until its setter runs, and callers may read or write the fields
 * directly or through the accessors.
 */
package in.v3m.teacherapp;

public class GroupDetailModel {

    /**
     * Public and pre-set to "", so an unset value reads as an empty string rather than null; the
     * setters store whatever they are given, null included.
     */
    public String MonthName = "";
    public String AttDate = "";
    public String AttStatus = "";
    public String EndDate = "";
    public String Status = "";
    public String TeacherNote = "";
    public String Remarks = "";

    public void setMonthName(String strMonthName){
        this.MonthName = strMonthName;
    }

    public String getMonthName(){
        return this.MonthName;
    }

    public void setAttDate(String strAttDate){
        this.AttDate = strAttDate;
    }

    public String getAttDate(){
        return this.AttDate;
    }

    public void setAttStatus(String strAttStatus){
        this.AttStatus = strAttStatus;
    }

    public String getAttStatus(){
        return this.AttStatus;
    }

    public void setEndDate(String strEndDate){
        this.EndDate = strEndDate;
    }

    public String getEndDate(){
        return this.EndDate;
    }

    public void setStatus(String strStatus){
        this.Status = strStatus;
    }

    public String getStatus(){
        return this.Status;
    }

    public void setTeacherNote(String strTeacherNote){
        this.TeacherNote = strTeacherNote;
    }

    public String getTeacherNote(){
        return this.TeacherNote;
    }

    public void setRemarks(String strRemarks){
        this.Remarks = strRemarks;
    }

    public String getRemarks(){
        return this.Remarks;
    }
}
