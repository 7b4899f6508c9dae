/*
 * Holds one person's profile as public string fields, each with a getter and setter that only read
 * or assign it, with no checks or conversion. Most fields start as the empty string, but
 * FatherName and MotherName start as null, so their getters return null until set. Because the
 * fields are public, callers may also read or write them directly and skip the accessors with the
 * same effect. StaffListActivity reuses this model for staff rows and reads the number, name and
 * image path through the getters.
 */
package in.v3m.teacherapp;

//------------------------------------------ Student Profile Data Model Class Start -------------------------------//
public class ProfileModel {
		/**
		 * StaffListActivity shows this as the row number and later sends it on as imFromID. The
		 * adapter there calls toString() on it, so it must not be null for any listed profile.
		 */
		public String StudentNo = "";
	   	public String StudentName = "";
        /**
         * Unlike the fields around them, these two have no initializer, so a new instance holds
         * null here rather than an empty string. Code that concatenates them or calls methods on
         * them must handle null.
         */
        public String FatherName;
        public String MotherName;
	   	public String FatherNo = "";
	   	public String MotherNo = "";
	   	public String ClassSection = "";
	   	public String RollNo = "";
	   	public String CurrentAddress = "";
	   	public String PermanantAddress = "";
	   	/**
	   	 * The staff list passes ImagePath to ImageLoader.DisplayImage for the row thumbnail.
	   	 */
	   	public String ImagePath = "";
        public String FatherImagePath = "";
	   	public String MotherImagePath = "";
	   	/**
	   	 * Dates, times and measures from here on are kept as plain text, exactly as supplied.
	   	 * Nothing in this class parses or validates their format.
	   	 */
	   	public String DOB = "";
	   	public String SMSMobileNo = "";
        public String ClassTeacher = "";
        public String Attendance = "";
        public String AdmissionDate = "";
        public String Discipline = "";
        public String FinancialBalance = "";
        public String MedicalCondition = "";
        public String StuHeight = "";
        public String StuWeight = "";
        public String BMI = "";
        public String ComplaintsMade = "";
        public String HomeworkAvg = "";
        public String ExamAvg = "";
        public String BestSubject = "";
        public String WorstSubject = "";
        public String ClassPosition = "";
        public String SportsActivity = "";
        public String AcademicStandard = "";
        public String ArrivalTime = "";
        public String OutTime = "";
        /**
         * These three fields get their accessors after the constructor. The placement has no
         * effect on behaviour.
         */
        public String Designation = "";
        public String Emailid = "";
        public String ControlNo = "";
            
        /**
         * Each setter stores its argument as given, including null or untrimmed text, and replaces
         * the previous value.
         */
        public void setStudentNo(String StudentNo){
	        this.StudentNo=StudentNo;
	    }
         
	    /**
	     * Returns the current value. On a new instance that is the empty string unless a setter or
	     * a direct assignment changed it.
	     */
	    public String getStudentNo(){
	        return this.StudentNo;
	    }
	    
	    /**
	     * The parameter is named StuName, but the assignment still targets the StudentName field.
	     */
	    public void setStudentName(String StuName){
	        this.StudentName=StuName;
	    }
	 
	    public String getStudentName(){
	        return this.StudentName;
	    }
	 
	    public void setFatherName(String FatherName){
	        this.FatherName=FatherName;
	    }
	     
	    /**
	     * Returns null on an instance where setFatherName was never called, since the field has no
	     * default.
	     */
	    public String getFatherName(){
	        return this.FatherName;
	    }
	    
	    public void setMotherName(String MotherName){
	        this.MotherName=MotherName;
	    }
	     
	    /**
	     * The same null default as the father's name applies here.
	     */
	    public String getMotherName(){
	        return this.MotherName;
	    }
	    
	    public void setFatherNo(String FatherNo){
	        this.FatherNo=FatherNo;
	    }
	    
	    public String getFatherNo(){
	        return this.FatherNo;
	    }
	    
	    public void setMotherNo(String MotherNo){
	        this.MotherNo=MotherNo;
	    }
	     
	    public String getMotherNo(){
	        return this.MotherNo;
	    }
	     
	    public void setClassSection(String ClassSection){
	         this.ClassSection=ClassSection;
	    }
	     
	    public String getClassSection(){
	         return this.ClassSection;
	    }
	     
	    public void setRollNo(String RollNo){
	          this.RollNo=RollNo;
	    }
	 
	    public String getRollNo(){
	          return this.RollNo;
	    }
	     
	    public void setCurrentAddress(String CurrentAddress){
	            this.CurrentAddress=CurrentAddress;
	    }
	 
	    public String getCurrentAddress(){
	            return this.CurrentAddress;
	    }
	    
	    public void setPermanantAddress(String PermanantAddress){
	        this.PermanantAddress=PermanantAddress;
	    }
	    
	    public String getPermanantAddress(){
	        return this.PermanantAddress;
	    }
	 
	    /**
	     * The staff adapter calls toString() on this value before handing it to the image loader,
	     * so it must be a non-null string for any profile shown there.
	     */
	    public void setImagePath(String ImagePath){
	            this.ImagePath=ImagePath;
	    }
	 
	    public String getImagePath(){
	            return this.ImagePath;
	    }
        
        public void setFatherImagePath(String FatherImagePath){
                this.FatherImagePath=FatherImagePath;
        }
         
        public String getFatherImagePath(){
                return this.FatherImagePath;
        }
        
        public void setMotherImagePath(String MotherImagePath){
	        this.MotherImagePath=MotherImagePath;
	    }
	     
	    public String getMotherImagePath(){
	            return this.MotherImagePath;
	    }
	     
	    public void setDOB(String DOB){
	        this.DOB=DOB;
	    }
	     
	    public String getDOB(){
	            return this.DOB;
	    }
	 
	    /**
	     * Stored separately from FatherNo and MotherNo, and nothing in this class keeps them in
	     * step.
	     */
	    public void setSMSMobileNo(String SMSMobileNo){
	            this.SMSMobileNo=SMSMobileNo;
	    }
	 
	    public String getSMSMobileNo(){
	            return this.SMSMobileNo;
	    }
        
        public void setClassTeacher(String ClassTeacher){
                this.ClassTeacher=ClassTeacher;
        }
         
        public String getClassTeacher(){
                return this.ClassTeacher;
        }

        public void setAttendance(String Attendance){
                this.Attendance=Attendance;
        }
         
        public String getAttendance(){
                return this.Attendance;
        }
        
        public void setAdmissionDate(String AdmissionDate){
	        this.AdmissionDate=AdmissionDate;
	    }
	     
	    public String getAdmissionDate(){
	            return this.AdmissionDate;
	    }
	    
	    public void setDiscipline(String Discipline){
	            this.Discipline=Discipline;
	    }
	     
	    public String getDiscipline(){
	            return this.Discipline;
	    }
	    
	    public void setFinancialBalance(String FinancialBalance){
	            this.FinancialBalance=FinancialBalance;
	    }
	     
	    public String getFinancialBalance(){
	            return this.FinancialBalance;
	    }
	    
	    public void setMedicalCondition(String MedicalCondition){
	            this.MedicalCondition=MedicalCondition;
	    }
	     
	    public String getMedicalCondition(){
	            return this.MedicalCondition;
	    }
	    
	    public void setStuHeight(String StuHeight){
	            this.StuHeight=StuHeight;
	    }
	     
	    public String getStuHeight(){
	            return this.StuHeight;
	    }
	    
	    public void setStuWeight(String StuWeight){
	            this.StuWeight=StuWeight;
	    }
	     
	    public String getStuWeight(){
	            return this.StuWeight;
	    }
	    
	    /**
	     * No calculation links this to StuHeight and StuWeight, so callers must set all three for
	     * them to agree.
	     */
	    public void setBMI(String BMI){
	            this.BMI=BMI;
	    }
	     
	    public String getBMI(){
	            return this.BMI;
	    }
	    
	    public void setComplaintsMade(String ComplaintsMade){
	            this.ComplaintsMade=ComplaintsMade;
	    }
	     
	    public String getComplaintsMade(){
	            return this.ComplaintsMade;
	    }
	    
	    public void setHomeworkAvg(String HomeworkAvg){
	            this.HomeworkAvg=HomeworkAvg;
	    }
	     
	    public String getHomeworkAvg(){
	            return this.HomeworkAvg;
	    }
	    
	    public void setExamAvg(String ExamAvg){
	            this.ExamAvg=ExamAvg;
	    }
	     
	    public String getExamAvg(){
	            return this.ExamAvg;
	    }
	    
	    public void setBestSubject(String BestSubject){
	            this.BestSubject=BestSubject;
	    }
	     
	    public String getBestSubject(){
	            return this.BestSubject;
	    }
	    
	    public void setWorstSubject(String WorstSubject){
	            this.WorstSubject=WorstSubject;
	    }
	     
	    public String getWorstSubject(){
	            return this.WorstSubject;
	    }
	    
	    public void setClassPosition(String ClassPosition){
	            this.ClassPosition=ClassPosition;
	    }
	     
	    public String getClassPosition(){
	            return this.ClassPosition;
	    }
	    
	    public void setSportsActivity(String SportsActivity){
	            this.SportsActivity=SportsActivity;
	    }
	     
	    public String getSportsActivity(){
	            return this.SportsActivity;
	    }
	    
	    public void setAcademicStandard(String AcademicStandard){
	            this.AcademicStandard=AcademicStandard;
	    }
	     
	    public String getAcademicStandard(){
	            return this.AcademicStandard;
	    }
	    
	    public void setArrivalTime(String ArrivalTime){
	            this.ArrivalTime=ArrivalTime;
	    }
	     
	    public String getArrivalTime(){
	            return this.ArrivalTime;
	    }
	    
	    public void setOutTime(String OutTime){
	            this.OutTime=OutTime;
	    }
	     
	    public String getOutTime(){
	            return this.OutTime;
	    }
	    
	    public void setDesignation(String Designation){
	            this.Designation=Designation;
	    }
	     
	    public String getDesignation(){
	            return this.Designation;
	    }

	    /**
	     * The empty constructor leaves every field at its declared initial value. That is an empty
	     * string, except for the two parent names, which are null.
	     */
	    public ProfileModel(){
	    	
	    }

		public String getEmailid() {
			return Emailid;
		}

		/**
		 * The assignment has no this qualifier, but the parameter name differs in case, so Emailid
		 * here is the field.
		 */
		public void setEmailid(String emailid) {
			Emailid = emailid;
		}
		
		public String getControlNo() {
			return ControlNo;
		}

		/**
		 * As in setEmailid, the lowercase parameter differs from the field, so the unqualified
		 * ControlNo refers to the field.
		 */
		public void setControlNo(String controlNo) {
			ControlNo = controlNo;
		}
}
//------------------------------------------ Student Profile Data Model Class End -------------------------------//
