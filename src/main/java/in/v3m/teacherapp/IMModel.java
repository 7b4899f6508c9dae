/*
 * Holds one message as plain string fields behind getter and setter pairs. IMDetailsActivity's
 * fetch task fills it from each JSON object, and the row adapter reads it back to render the list.
 */
package in.v3m.teacherapp;

public class IMModel {
    private long Id;
    private String IMID;
    private String IMMessage;
    private String IMDate;
    /**
     * IMDetailsActivity fills this from the NT_Category key, not from a time value.
     */
    private String IMTime;
    private String IMForId;
    private String IMForName;
    private String IMForImage;
    /**
     * The adapter compares this against MainModel.userName, ignoring case, to decide whether the
     * message is the user's own.
     */
    private String IMFromId;
    private String IMFromName;
    private String IMFromImage;
    /**
     * Kept as a string; the adapter treats "1" as received and "2" as read.
     */
    private String IMStatus;
    private String IMGroupId;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getIMID() {
        return IMID;
    }

    public void setIMID(String IMID) {
        this.IMID = IMID;
    }

    public String getIMMessage() {
        return IMMessage;
    }

    public void setIMMessage(String IMMessage) {
        this.IMMessage = IMMessage;
    }

    public String getIMDate() {
        return IMDate;
    }

    public void setIMDate(String IMDate) {
        this.IMDate = IMDate;
    }

    public String getIMTime() {
        return IMTime;
    }

    public void setIMTime(String IMTime) {
        this.IMTime = IMTime;
    }

    public String getIMForId() {
        return IMForId;
    }

    public void setIMForId(String IMForId) {
        this.IMForId = IMForId;
    }

    public String getIMForName() {
        return IMForName;
    }

    public void setIMForName(String IMForName) {
        this.IMForName = IMForName;
    }

    public String getIMForImage() {
        return IMForImage;
    }

    public void setIMForImage(String IMForImage) {
        this.IMForImage = IMForImage;
    }

    public String getIMFromId() {
        return IMFromId;
    }

    public void setIMFromId(String IMFromId) {
        this.IMFromId = IMFromId;
    }

    public String getIMFromName() {
        return IMFromName;
    }

    public void setIMFromName(String IMFromName) {
        this.IMFromName = IMFromName;
    }

    public String getIMFromImage() {
        return IMFromImage;
    }

    public void setIMFromImage(String IMFromImage) {
        this.IMFromImage = IMFromImage;
    }

    public String getIMStatus() {
        return IMStatus;
    }

    public void setIMStatus(String IMStatus) {
        this.IMStatus = IMStatus;
    }

    public String getIMGroupId() {
        return IMGroupId;
    }

    public void setIMGroupId(String IMGroupId) {
        this.IMGroupId = IMGroupId;
    }
}
