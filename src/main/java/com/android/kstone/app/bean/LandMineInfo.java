/*
 * Holds one news item tied to a stock, with text fields that default to empty strings and a
 * numeric sort key derived from the publish time. The full constructor computes sortTime once from
 * pubTime. setPubTime does not recompute it later, and the no-argument constructor leaves it at
 * zero. compareDate uses that key to order items.
 */
package com.android.kstone.app.bean;

/**
 * 埋地雷信息
 * 
 */
public class LandMineInfo {
	private String recordId = "", myStockString = "", title = "", source = "",
			author = "", pubTime = "", url = "";
	private String recordtime;//奖励时间
	private boolean isClicked = false;
	public String stockName = "";
	private long sortTime;

	public LandMineInfo() {
	};

	public LandMineInfo(String recordId, String mystock, String title,
			String source, String author, String pubTime, String url) {
		super();
		this.recordId = recordId;
		this.myStockString = mystock;
		this.title = title;
		this.source = source;
		this.author = author;
		this.pubTime = pubTime;
		this.url = url;
		// This is the only place sortTime is set, so a null or non-numeric pubTime makes this
		// constructor throw.
		sortTime = formateTime(pubTime);
	}

	// 时间转化为long
	private Long formateTime(String time) {
		// Removes spaces, hyphens and colons and parses what remains, so "1-2 3:4" gives 1234. Any
		// other character left over raises NumberFormatException.
		return Long.parseLong(time.replace(" ", "").replace("-", "").replace(":", ""));
	}

	@Override
	public String toString() {
		String info = "LandMineInfo [recordId=" + recordId + ", myStockString="
				+ myStockString + ", title=" + title + ", source=" + source
				+ ", author=" + author + ", pubTime=" + pubTime + ", url="
				+ url + ", isClicked=" + isClicked + "]";
		return info;
	}

	public long getSortTime() {
		return sortTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getMyStockString() {
		return myStockString;
	}

	public void setMyStockString(String myStock) {
		this.myStockString = myStock;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	/**
	 * True only when this item's sort key is strictly greater than the other's; equal keys give
	 * false.
	 */
	public boolean compareDate(LandMineInfo landMineInfo) {
		return this.getSortTime() > landMineInfo.getSortTime();
	}

	public String getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}

}
