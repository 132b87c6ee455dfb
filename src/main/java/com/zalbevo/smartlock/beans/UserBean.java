/*
 * Holds an account's profile fields as read-only values. It has no setters, so the fields are
 * filled by reflection, as a JSON mapper such as Gson does.
 */
package com.zalbevo.smartlock.beans;

/**
 * 用户信息
 */
public class UserBean {
	private String UserName;
	private String Mobile;
	private String Name;
	private String CertificateCardNo;

	public String getUserName() {
		return UserName;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getName() {
		return Name;
	}

	public String getCertificateCardNo() {
		return CertificateCardNo;
	}
}
