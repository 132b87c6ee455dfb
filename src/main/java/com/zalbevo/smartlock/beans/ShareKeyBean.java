package com.zalbevo.smartlock.beans;

/**
 * 分享的钥匙: the window in milliseconds as text, the shared KeyBean as JSON text, and the uses left.
 */
public class ShareKeyBean {
	/**
	 * Both times are text, so parse them to long before doing arithmetic or comparisons.
	 */
	private String CreatedDate;
	private String ExpireTime;
	private String Key;
	private int Times;

	public String getCreatedDate() {
		return CreatedDate;
	}

	public String getExpireTime() {
		return ExpireTime;
	}

	public String getKey() {
		return Key;
	}

	public int getTimes() {
		return Times;
	}
}
