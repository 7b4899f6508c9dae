/*
 * Holds one month's attendance summary together with the list of GroupDetailModel entries for that
 * month. The counts are kept as strings exactly as given, and nothing here checks that present
 * plus absent matches the other totals.
 */
package in.v3m.teacherapp;

import java.util.ArrayList;

/**
 * Defaults to "" like its siblings; the date and status fields are stored as text with no parsing
 * or checking here.
 */
public class GroupModel {
    public String MonthYear = "";
    public String MonthName = "";
    /**
     * Counts are strings, so "30" and "thirty" are equally accepted; any arithmetic needs parsing
     * by the caller.
     */
    public String TotalDays = "";
    public String TotalPresent = "";
    public String TotalAbsent = "";
    public String AttMarkedDays = "";
    /**
     * Null until setChildren runs, unlike the String fields, so getChildren can return null.
     */
    private ArrayList<GroupDetailModel> children;

    public void setMonthYear(String strMonthYear){
        this.MonthYear = strMonthYear;
    }

    public String getMonthYear(){
        return this.MonthYear;
    }

    public void setMonthName(String strMonthName){
        this.MonthName = strMonthName;
    }

    public String getMonthName(){
        return this.MonthName;
    }

    public void setTotalDays(String strTotalDays){
        this.TotalDays = strTotalDays;
    }

    public String getTotalDays(){
        return this.TotalDays;
    }

    public void setTotalPresent(String strTotalPresent){
        this.TotalPresent = strTotalPresent;
    }

    public String getTotalPresent(){
        return this.TotalPresent;
    }

    public void setTotalAbsent(String strTotalAbsent){
        this.TotalAbsent = strTotalAbsent;
    }

    public String getTotalAbsent(){
        return this.TotalAbsent;
    }

    public void setAttMarkedDays(String strAttMarkedDays){
        this.AttMarkedDays = strAttMarkedDays;
    }

    public String getAttMarkedDays(){
        return this.AttMarkedDays;
    }

    public ArrayList<GroupDetailModel> getChildren() {
        return children;
    }
    public void setChildren(ArrayList<GroupDetailModel> children) {
        // Keeps the caller's list itself, so later changes to that list show through getChildren.
        this.children = children;
    }

}
