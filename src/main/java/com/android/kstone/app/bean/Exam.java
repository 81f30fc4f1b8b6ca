/*
 * Carries one question, or one exam entry in a list, between screens and into storage. As a
 * Parcelable, writeToParcel and the private Parcel constructor write and read the same fields in
 * the same order, with the choice list encoded as a count followed by string arrays. CREATOR is
 * how Android rebuilds it from a Parcel. As a Serializable, it needs every field to be
 * serializable, which is why choiceList is typed ArrayList rather than List.
 */
package com.android.kstone.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 试题（练习、考试）；在考试列表里也用作一条考试记录。
 * Parcelable for intents and bundles, Serializable for the error book that KStonePreference
 * writes with ObjectOutputStream.
 */
public class Exam implements Parcelable, Serializable {

	/**
	 * Fixed so that stored error books keep deserializing as long as field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 题目id（quid）；考试列表里是考试id
	private int sortno;// 题号；考试列表里是剩余次数
	private int type;// 题型：1单选，2多选；考试列表里是proid
	private String title;// 题目
	private String correctresult;// 正确答案，如"B"或"A,C"
	private String resultexplain;// 题解析
	private ArrayList<String[]> choiceList;// 选项{choiceorder, choicetitle}
	private String answer;// 用户的答案
	private String score;// 考试时间
	private String ordertime;// 剩余次数
	private String url;// 图片

	public Exam() {
	}

	/**
	 * Reads must mirror writeToParcel field by field; adding a field to only one of the two shifts
	 * every later read.
	 */
	private Exam(Parcel in) {
		id = in.readInt();
		sortno = in.readInt();
		type = in.readInt();
		title = in.readString();
		correctresult = in.readString();
		resultexplain = in.readString();
		int size = in.readInt();
		// A count of -1 restores null and 0 restores an empty list, so the two stay distinct
		// across a parcel.
		if (size >= 0) {
			choiceList = new ArrayList<String[]>(size);
			for (int i = 0; i < size; i++) {
				choiceList.add(in.createStringArray());
			}
		}
		answer = in.readString();
		score = in.readString();
		ordertime = in.readString();
		url = in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSortno() {
		return sortno;
	}

	public void setSortno(int sortno) {
		this.sortno = sortno;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getcorrectresult() {
		return correctresult;
	}

	public void setcorrectresult(String correctresult) {
		this.correctresult = correctresult;
	}

	public String getResultexplain() {
		return resultexplain;
	}

	public void setResultexplain(String resultexplain) {
		this.resultexplain = resultexplain;
	}

	/**
	 * Returns the internal list, so edits by the caller change this exam.
	 */
	public List<String[]> getChoiceList() {
		return choiceList;
	}

	public void setChoiceList(List<String[]> choiceList) {
		// Kept as an ArrayList so that the exam stays serializable.
		this.choiceList = choiceList == null ? null : new ArrayList<String[]>(choiceList);
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(sortno);
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(correctresult);
		dest.writeString(resultexplain);
		// A count of -1 marks a null list; two choices write 2, then each {choiceorder,
		// choicetitle} array in order.
		if (choiceList == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(choiceList.size());
			for (String[] choice : choiceList) {
				dest.writeStringArray(choice);
			}
		}
		dest.writeString(answer);
		dest.writeString(score);
		dest.writeString(ordertime);
		dest.writeString(url);
	}

	/**
	 * Parcel finds this field by its name, so it must stay public static and be called CREATOR.
	 */
	public static final Parcelable.Creator<Exam> CREATOR = new Parcelable.Creator<Exam>() {
		@Override
		public Exam createFromParcel(Parcel source) {
			return new Exam(source);
		}

		@Override
		public Exam[] newArray(int size) {
			return new Exam[size];
		}
	};
}
