/*
 * Holds the fields of one homework entry as public strings, each with a matching getter and setter
 * that store or return the value unchanged. Dates, marks and flags stay as text, so callers parse
 * them where needed. Any field that is never set stays null.
 */
package in.v3m.teacherapp;

public class HomeworkDetailsModel {
    /**
     * The fields are public and also have accessors, so a value written one way is seen the other
     * way.
     */
    public String HomeWorkId;
    public String HomeWorkName;   //Homework Title
    public String HomeWorkDescription;    //Content
    public String HomeworkFile;
    public String SubjectName;      //Subject Name
    public String HwType;           //HWType
    public String CompletionDate;   //Completion Date
    public String HomeWorkDate;
    /**
     * No checks are made here: a flag, marking type or mark is stored exactly as the string given.
     */
    public String IsMarkingRequired;
    public String MarkingType;
    public String HomeworkStatus;
    public String MarksObtained;
    public String ClassSection;

    public void setHomeWorkId(String HomeWorkId) {
        this.HomeWorkId = HomeWorkId;
    }

    public String getHomeWorkId() {
        return HomeWorkId;
    }

    public void setHomeWorkName(String HomeWorkName) {
        this.HomeWorkName  = HomeWorkName;
    }

    public String getHomeWorkName() {
        return HomeWorkName;
    }

    public void setSubjectName(String SubjectName) {
        this.SubjectName = SubjectName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setHomeWorkDescription(String HomeWorkDescription) {
        this.HomeWorkDescription  = HomeWorkDescription;
    }

    public String getHomeWorkDescription() {
        return HomeWorkDescription;
    }

    public void setHwType(String HwType) {
        this.HwType = HwType;
    }

    public String getHwType() {
        return HwType;
    }

    public void setHomeworkFile(String HomeworkFile) {
        this.HomeworkFile = HomeworkFile;
    }

    public String getHomeworkFile() {
        return HomeworkFile;
    }

    public void setCompletionDate(String CompletionDate) {
        this.CompletionDate = CompletionDate;
    }

    public String getCompletionDate() {
        return CompletionDate;
    }

    public void setHomeWorkDate(String HomeWorkDate) {
        this.HomeWorkDate  = HomeWorkDate;
    }

    public String getHomeWorkDate() {
        return HomeWorkDate;
    }

    public void setIsMarkingRequired(String IsMarkingRequired) {
        this.IsMarkingRequired  = IsMarkingRequired;
    }

    public String getIsMarkingRequired() {
        return IsMarkingRequired;
    }

    public void setMarkingType(String MarkingType) {
        this.MarkingType  = MarkingType;
    }

    public String getMarkingType() {
        return MarkingType;
    }

    public void setHomeworkStatus(String HomeworkStatus) {
        this.HomeworkStatus = HomeworkStatus;
    }

    public String getHomeworkStatus() {
        return HomeworkStatus;
    }

    public void setMarksObtained(String MarksObtained) {
        this.MarksObtained  = MarksObtained;
    }

    public String getMarksObtained() {
        return MarksObtained;
    }

    public String getClassSection() {
        return ClassSection;
    }

    /**
     * The parameter name differs from the field ClassSection, so the assignment needs no this
     * prefix.
     */
    public void setClassSection(String classSection) {
        ClassSection = classSection;
    }
}
