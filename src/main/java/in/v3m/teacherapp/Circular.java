// Model of one circular row (or of one category row, where title/content hold the counts).
package in.v3m.teacherapp;

/**
 * Plain holder with getters and setters only; nothing is validated, so any field stays null until
 * its setter is called.
 */
public class Circular {
	private long id;
	/**
	 * All values are kept as raw strings. PublishDate must stay in a form that Date(String) can
	 * read, because CircularDetails parses it that way for the date badge.
	 */
	private String StudentNo, CircularId, Category, CircularFor, StudentClass, Title, Content, PublishDate;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getStudentNo() { return StudentNo; }
	/**
	 * This setter is spelled with a lower-case n, unlike getStudentNo, so callers must use this
	 * exact name.
	 */
	public void setStudentno(String studentNo) { StudentNo = studentNo; }
	public String getCircularId() { return CircularId; }
	public void setCircularId(String circularId) { CircularId = circularId; }
	public String getCategory() { return Category; }
	public void setCategory(String category) { Category = category; }
	public String getCircularFor() { return CircularFor; }
	public void setCircularFor(String circularFor) { CircularFor = circularFor; }
	public String getStudentClass() { return StudentClass; }
	public void setStudentClass(String studentClass) { StudentClass = studentClass; }
	public String getTitle() { return Title; }
	public void setTitle(String title) { Title = title; }
	public String getContent() { return Content; }
	public void setContent(String content) { Content = content; }
	public String getPublishDate() { return PublishDate; }
	public void setPublishDate(String publishDate) { PublishDate = publishDate; }
}
