/*
 * Describes a released version as three read-only values: its number, whether the update is
 * forced, and its download link.
 */
package com.zalbevo.smartlock.beans;

/**
 * 已发布的版本
 */
public class VersionBean {
	private int VersionNumber;
	private boolean ForceUpdate;
	private String DownloadLink;

	public int getVersionNumber() {
		return VersionNumber;
	}

	public boolean isForceUpdate() {
		return ForceUpdate;
	}

	public String getDownloadLink() {
		return DownloadLink;
	}
}
