/*
 * Groups homework for one date: the stored and displayed date, a count, a status and a
 * class-section, all kept as strings. It also holds a list of HomeworkDetailsModel children, and
 * its accessors store and return values as given.
 */
package in.v3m.teacherapp;

import java.util.ArrayList;

public class HomeworkListModel {
    public String HomeworkDisplayDate;
    public String HomeworkDate;
    /**
     * The count is text and is not checked against the size of the children list.
     */
    public String NoOfHomeWork;
    public String HomeworkStatus;
    public String ClassSection;
    /**
     * The list is held by reference. setChildren keeps the caller's list and getChildren returns
     * that same list, so changes made through either are seen by both; it is null until set.
     */
    private ArrayList<HomeworkDetailsModel> children;

    public void setHomeworkDate(String HomeworkDate) {
        this.HomeworkDate = HomeworkDate;
    }

    public String getHomeworkDate() {
        return HomeworkDate;
    }

    public void setHomeworkDisplayDate(String HomeworkDisplayDate) {
        this.HomeworkDisplayDate = HomeworkDisplayDate;
    }

    public String getHomeworkDisplayDate() {
        return HomeworkDisplayDate;
    }

    public void setNoOfHomeWork(String NoOfHomeWork) {
        this.NoOfHomeWork = NoOfHomeWork;
    }

    public String getNoOfHomeWork() {
        return NoOfHomeWork;
    }

    public void setHomeworkStatus(String HomeworkStatus) {
        this.HomeworkStatus  = HomeworkStatus;
    }

    public String getHomeworkStatus() {
        return HomeworkStatus;
    }

    public ArrayList<HomeworkDetailsModel> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<HomeworkDetailsModel> children) {
        this.children = children;
    }

    public String getClassSection() {
        return ClassSection;
    }

    public void setClassSection(String classSection) {
        ClassSection = classSection;
    }
}
