/*
 * Holds one notification as plain fields, each with a getter and setter; it carries both full
 * table rows and per-category summaries.
 */
package in.v3m.teacherapp;

public class NotificationModel {
  /**
   * Local table row id (_id), set only when a row is read from the table.
   */
  private long Id;
  /**
   * Server NT_SID for a full row; in a per-category summary it holds the status-1 count instead.
   */
  private String NotificationId;
  /**
   * Message text for a full row; in a per-category summary it holds the category's total count.
   */
  private String Message;
  private String NotificationDate;
  private String Category;
  private int Responsive;
    private String From;
    private String FromName;
    private String ForWhome;
    private String ForName;
    /**
     * Rows at status 1 are counted as new per category, and opening a category sets all of its
     * rows to 2.
     */
    private  int Status;

    /**
     * Image address; an empty string makes the details list show a placeholder instead of
     * downloading.
     */
    private String Image;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getNotificationId() {
        return NotificationId;
    }

    public void setNotificationId(String notificationId) {
        NotificationId = notificationId;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getNotificationDate() {
        return NotificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        NotificationDate = notificationDate;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public int getResponsive() {
        return Responsive;
    }

    public void setResponsive(int responsive) {
        Responsive = responsive;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public String getFromName() {
        return FromName;
    }

    public void setFromName(String fromName) {
        FromName = fromName;
    }

    public String getForWhome() {
        return ForWhome;
    }

    public void setForWhome(String forWhome) {
        ForWhome = forWhome;
    }

    public String getForName() {
        return ForName;
    }

    public void setForName(String forName) {
        ForName = forName;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }
}
