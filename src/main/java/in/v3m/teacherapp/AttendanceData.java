/*
 * Holds one student's row on the attendance screen. ProgressTask fills the number, name, status
 * code and control number. The adapter renders them, a toggle rewrites the status, and
 * postInspectionData sends the number and status. Image path, member type and late time are plain
 * holders that nothing in AttendanceActivity sets or reads.
 */
package in.v3m.teacherapp;

public class AttendanceData {
    String ControlNo;
    String studentNo;
    String studentName;
    /**
     * "P", "A" or another status code from the server. It is read through getAttStatus and written
     * through setAttnStatus.
     */
    String attnStatus;
    String ImagePath;
    String MemberType;
    String LateTime;

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getAttStatus() {
        return attnStatus;
    }

    public void setAttnStatus(String attnStatus) {
        this.attnStatus = attnStatus;
    }

    public String getControlNo() {
        return ControlNo;
    }

    public void setControlNo(String controlNo) {
        this.ControlNo = controlNo;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        this.ImagePath = imagePath;
    }

    public String getMemberType() {
        return MemberType;
    }

    public void setMemberType(String memberType) {
        this.MemberType = memberType;
    }

    public String getLateTime() {
        return LateTime;
    }

    public void setLateTime(String lateTime) {
        this.LateTime = lateTime;
    }
}
