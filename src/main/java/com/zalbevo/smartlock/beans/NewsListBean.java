/*
 * Holds one news item that can be passed between screens as Serializable. Its fields are
 * read-only, and only the ID decides whether two items are equal.
 */
package com.zalbevo.smartlock.beans;

import java.io.Serializable;

/**
 * 资讯; two items are the same item when their ids match.
 */
@SuppressWarnings("serial")
public class NewsListBean implements Serializable {
	private int ID;
	private String Title;
	private String Intro;
	private String Picture;
	private String Banner;
	private String Content;
	private long PublishDate;

	public String getTitle() {
		return Title;
	}

	public String getIntro() {
		return Intro;
	}

	public String getPicture() {
		return Picture;
	}

	public String getBanner() {
		return Banner;
	}

	public String getContent() {
		return Content;
	}

	public long getPublishDate() {
		return PublishDate;
	}

	@Override
	public boolean equals(Object obj) {
		// Only ID is compared, so two copies whose title or content differ still count as equal;
		// hashCode returns the same ID, which keeps HashMap and HashSet lookups in line with this
		// method.
		return obj instanceof NewsListBean && ((NewsListBean) obj).ID == ID;
	}

	@Override
	public int hashCode() {
		return ID;
	}
}
