/*
 * Gson model for one homework record returned by the homework service, with each field filled from
 * the JSON key named in its SerializedName annotation. The adapter reads the text, date, file URL
 * and file size, and passes the type and completion date on to the details screen.
 */
package in.v3m.teacherapp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HWResult {

    /**
     * Keys must match the JSON exactly, case included, so a renamed server field is left null
     * instead of raising an error.
     */
    @SerializedName("HomeWorkId")
    @Expose
    private String HomeWorkId;

    @SerializedName("HomeWorkName")
    @Expose
    private String HomeWorkName;

    @SerializedName("SubjectName")
    @Expose
    private String SubjectName;

    @SerializedName("ClassSection")
    @Expose
    private String ClassSection;

    @SerializedName("HomeWorkDescription")
    @Expose
    private String HomeWorkDescription;

    @SerializedName("HwType")
    @Expose
    private String HwType;

    @SerializedName("CompletionDate")
    @Expose
    private String CompletionDate;

    @SerializedName("HomeWorkDate")
    @Expose
    private String HomeWorkDate;

    @SerializedName("HomeworkFile")
    @Expose
    private String HomeworkFile;

    @SerializedName("HomeworkFileSize")
    @Expose
    private String HomeworkFileSize;

    /**
     * Unset fields stay null, including those of the no-argument instance that the adapter uses as
     * its loading placeholder.
     */
    @SerializedName("HomeworkStatus")
    @Expose
    private String HomeworkStatus;

    public String getHomeWorkId() {
        return HomeWorkId;
    }

    public void setHomeWorkId(String homeWorkId) {
        HomeWorkId = homeWorkId;
    }

    public String getHomeWorkName() {
        return HomeWorkName;
    }

    public void setHomeWorkName(String homeWorkName) {
        HomeWorkName = homeWorkName;
    }

    public String getClassSection() {
        return ClassSection;
    }

    public void setClassSection(String classSection) {
        ClassSection = classSection;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getHomeWorkDescription() {
        return HomeWorkDescription;
    }

    public void setHomeWorkDescription(String homeWorkDescription) {
        HomeWorkDescription = homeWorkDescription;
    }

    public String getHwType() {
        return HwType;
    }

    public void setHwType(String hwType) {
        HwType = hwType;
    }

    /**
     * Holds the full attachment URL, or "" when there is none; the adapter splits it on slashes
     * and calls equals on it, so for real rows it should be non-null.
     */
    public String getHomeworkFile() {
        return HomeworkFile;
    }

    public void setHomeworkFile(String homeworkFile) {
        HomeworkFile = homeworkFile;
    }

    public String getCompletionDate() {
        return CompletionDate;
    }

    public void setCompletionDate(String completionDate) {
        CompletionDate = completionDate;
    }



    public String getHomeWorkDate() {
        return HomeWorkDate;
    }

    public void setHomeWorkDate(String homeWorkDate) {
        HomeWorkDate = homeWorkDate;
    }

    /**
     * Kept as text and shown unchanged next to the file name.
     */
    public String getHomeworkFileSize() {
        return HomeworkFileSize;
    }

    public void setHomeworkFileSize(String homeworkFileSize) {
        HomeworkFileSize = homeworkFileSize;
    }

    public String getHomeworkStatus() {
        return HomeworkStatus;
    }

    public void setHomeworkStatus(String homeworkStatus) {
        HomeworkStatus = homeworkStatus;
    }

}
