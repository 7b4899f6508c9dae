/*
 * Holds one section a teacher may pick. StudentDisciplineActivity shows classSectionName in its
 * spinner and reads classCode and the accessor-less sectionId directly.
 */
package in.v3m.teacherapp;

public class TeacherClassSection {
	String classCode;
	String classSectionName;
	String sectionId;
	
	public String getClassCode() {
		return classCode;
	}
	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}
	
	
	public String getClassSectionName() {
		return classSectionName;
	}
	public void setClassSectionName(String classSectionName) {
		this.classSectionName = classSectionName;
	}
}
