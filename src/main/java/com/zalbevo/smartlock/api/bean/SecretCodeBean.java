/*
 * Holds one one-time password record as plain fields with getters and setters, and is Serializable
 * so the whole record can be passed along. The four-argument constructor fills in the device
 * directory, the validity window and the use limit. The code itself, the counters and the account
 * and device details are set afterwards through setters. Validity times are kept as strings and
 * are never parsed here.
 */
package com.zalbevo.smartlock.api.bean;

import java.io.Serializable;

/**
 * 一次性密码
 * 
 * 
 */
public class SecretCodeBean implements Serializable {
	// 结构SN
	private String DeviceLocalDirectory;
	// 密码
	private String SecretCode;
	// 一次性密码起始生效时间
	private String ValidStartTime;
	// 一次性密码截至生效时间
	private String ValidEndTime;
	// 最大可用次数
	private int MaxAvailableTimes;
	// 已经使用了多少次
	private int UnlockCounter;

	public int getUnlockSecretCodeID() {
		return UnlockSecretCodeID;
	}

	public void setUnlockSecretCodeID(int unlockSecretCodeID) {
		UnlockSecretCodeID = unlockSecretCodeID;
	}

	/**
	 * SecretCode, UnlockCounter, UnlockSecretCodeID, DeviceID, AccountType, IsEnabled and the
	 * other strings are not set here. They start as null, 0 or false until a setter runs.
	 */
	public SecretCodeBean(String deviceLocalDirectory, String validStartTime,
			String validEndTime, int maxAvailableTimes) {
		super();
		DeviceLocalDirectory = deviceLocalDirectory;
		ValidStartTime = validStartTime;
		ValidEndTime = validEndTime;
		MaxAvailableTimes = maxAvailableTimes;
	}

	public String getDeviceLocalDirectory() {
		return DeviceLocalDirectory;
	}

	public void setDeviceLocalDirectory(String deviceLocalDirectory) {
		DeviceLocalDirectory = deviceLocalDirectory;
	}

	public String getSecretCode() {
		return SecretCode;
	}

	public void setSecretCode(String secretCode) {
		SecretCode = secretCode;
	}

	public String getValidStartTime() {
		return ValidStartTime;
	}

	public void setValidStartTime(String validStartTime) {
		ValidStartTime = validStartTime;
	}

	public String getValidEndTime() {
		return ValidEndTime;
	}

	public void setValidEndTime(String validEndTime) {
		ValidEndTime = validEndTime;
	}

	public int getMaxAvailableTimes() {
		return MaxAvailableTimes;
	}

	public void setMaxAvailableTimes(int maxAvailableTimes) {
		MaxAvailableTimes = maxAvailableTimes;
	}

	public int getUnlockCounter() {
		return UnlockCounter;
	}

	public void setUnlockCounter(int unlockCounter) {
		UnlockCounter = unlockCounter;
	}

	/**
	 * The getter name repeats the prefix because the field is named IsEnabled. It returns false
	 * until setIsEnabled is called.
	 */
	public boolean isIsEnabled() {
		return IsEnabled;
	}

	public void setIsEnabled(boolean isEnabled) {
		IsEnabled = isEnabled;
	}

	public int getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupID) {
		GroupID = groupID;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public String getApplicantAccount() {
		return ApplicantAccount;
	}

	public void setApplicantAccount(String applicantAccount) {
		ApplicantAccount = applicantAccount;
	}

	public int getAccountType() {
		return AccountType;
	}

	public void setAccountType(int accountType) {
		AccountType = accountType;
	}

	/**
	 * None of these account, device and ID fields is set by the constructor.
	 */
	private int AccountType;
	private int DeviceID;
	private String DeviceName;
	private boolean IsEnabled;
	private String GroupID;
	private String ApplicantAccount;
	private int UnlockSecretCodeID;

	@Override
	public String toString() {
		// Builds a one-line dump of every field except GroupID, including the secret code itself.
		// Null strings print as "null".
		return "SecretCodeBean [UnlockSecretCodeID=" + UnlockSecretCodeID
				+ ", DeviceID=" + DeviceID + ", ApplicantAccount="
				+ ApplicantAccount + ", AccountType=" + AccountType
				+ ", DeviceLocalDirectory=" + DeviceLocalDirectory
				+ ", SecretCode=" + SecretCode + ", ValidStartTime="
				+ ValidStartTime + ", ValidEndTime=" + ValidEndTime
				+ ", MaxAvailableTimes=" + MaxAvailableTimes
				+ ", UnlockCounter=" + UnlockCounter + ", IsEnabled="
				+ IsEnabled + ", DeviceName=" + DeviceName + "]";
	}

}
