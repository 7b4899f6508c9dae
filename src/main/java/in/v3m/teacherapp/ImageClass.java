/*
 * Describes the JSON shape of a homework image upload, using Gson names to map lowercase keys to
 * fields, with only the response field readable through a getter.
 */
package in.v3m.teacherapp;

import com.google.gson.annotations.SerializedName;

public class ImageClass {
    /**
     * Each SerializedName maps the lowercase JSON key to its field; the other fields have no
     * accessors, so only Gson reflection fills or reads them.
     */
    @SerializedName("response")
    private String Response;

    @SerializedName("branchcode")
    private String BranchCode;

    @SerializedName("classcode")
    private String ClassCode;

    @SerializedName("sectioncode")
    private String SectionCode;

    @SerializedName("groupcode")
    private String GroupCode;

    @SerializedName("subjectcode")
    private String SubjectCode;

    @SerializedName("homeworkid")
    private String HomeworkId;

    @SerializedName("homeworktitle")
    private String HomeworkTitle;

    @SerializedName("homeworkdescription")
    private String HomeworkDescription;

    @SerializedName("imagefile")
    private String ImageFile;

    @SerializedName("homeworkdate")
    private String HomeworkDate;

    @SerializedName("homeworktype")
    private String HomeworkType;

    @SerializedName("username")
    private String UserName;

    public String getResponse() {
        return Response;
    }
}
