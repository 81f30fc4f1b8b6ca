/*
 * Holds one course section as a mutable bean: chapter, course and SCO identifiers and names, video
 * URL, completion and exam flags, and study-time values. The getters and setters do no checks or
 * conversion.
 */
package com.android.kstone.app.bean;

public class CourseInfo {
	private String chaptername;// 小节名称
	private String chapterid;
	private boolean iscomplete;
	/**
	 * Minimum study time kept as a number. It is separate from the String minstudytime below, so
	 * setting one leaves the other unchanged.
	 */
	private long minstudytimed;
	private long laststudytime;// 上次学习时间点
	private String courseNo;
	private String proid;
	private String courseid;
	private String coursename;
	private String videourl;
	/**
	 * String form of the minimum study time, stored as given with no parsing. Callers needing a
	 * number must use minstudytimed or parse this themselves.
	 */
	private String minstudytime;
	private String scoid;
	private String sconame;
	/**
	 * Read and written through getIsExamFlag and setIsExamFlag rather than accessors named after
	 * the field. It defaults to false.
	 */
	private boolean examflag;

	public boolean getIsExamFlag() {
		return examflag;
	}

	public void setIsExamFlag(boolean isexamflag) {
		this.examflag = isexamflag;
	}
	
	
	public String getChaptername() {
		return chaptername;
	}

	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}

	public String getChapterid() {
		return chapterid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	public boolean getIscomplete() {
		return iscomplete;
	}

	public void setIscomplete(boolean iscomplete) {
		this.iscomplete = iscomplete;
	}

	public long getMinStudyTimed() {
		return minstudytimed;
	}

	public void setMinStudyTimed(long minstudytimed) {
		this.minstudytimed = minstudytimed;
	}

	public long getLastStudyTime() {
		return laststudytime;
	}

	public void setLastStudyTime(long laststudytime) {
		this.laststudytime = laststudytime;
	}

	public String getCourseNo() {
		return courseNo;
	}

	public void setCourseNo(String courseNo) {
		this.courseNo = courseNo;
	}

	public String getProid() {
		return proid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getMinstudytime() {
		return minstudytime;
	}

	public void setMinstudytime(String minstudytime) {
		this.minstudytime = minstudytime;
	}

	public String getScoid() {
		return scoid;
	}

	public void setScoid(String scoid) {
		this.scoid = scoid;
	}

	public String getSconame() {
		return sconame;
	}

	public void setSconame(String sconame) {
		this.sconame = sconame;
	}

}
