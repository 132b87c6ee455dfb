package com.zalbevo.smartlock.beans;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 钥匙
 * 
 * 
 */
@SuppressWarnings("serial")
public class KeyBean implements Serializable {
	private int VillageID; // 小区ID
	private String VillageName; // 小区名称
	private String LocalDirectory; // 局域网全路径
	private String DeviceName; // 结构或设备名称
	private boolean IsOnline; // 是否在线或结构是否为空
	private boolean ISChecked;
	private boolean HasBluetooth; // 是否有蓝牙模块
	private String DevDigest; // 设备摘要
	private String AppDigest; // app摘要

	private String MACAdress;
	private String SerialNumber;// 设备SN

	private boolean Share; // 是否被分享
	/**
	 * The comment refers to IsShared, but the flag in this class is the Share field.
	 */
	private int ShareTimes; // 分享次数(当IsShared为true时，该字段值有效)

	private long StartTime; // 有效开始时间
	private long EndTime; // 有效结束时间

	public KeyBean(int villageID, String villageName, String localDirectory,
			String deviceName, boolean isOnline, boolean iSChecked,
			boolean isBLEMoudle, String devDigest, String appDigest,
			String mACAdress, String serialNumber, boolean share,
			int shareTimes, long startTime, long endTime) {
		super();
		VillageID = villageID;
		VillageName = villageName;
		LocalDirectory = localDirectory;
		DeviceName = deviceName;
		IsOnline = isOnline;
		ISChecked = iSChecked;
		HasBluetooth = isBLEMoudle;
		DevDigest = devDigest;
		AppDigest = appDigest;
		MACAdress = mACAdress;
		SerialNumber = serialNumber;
		Share = share;
		ShareTimes = shareTimes;
		StartTime = startTime;
		EndTime = endTime;

	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	/**
	 * @param mACAdress
	 *            the mACAdress to set
	 */
	public void setMACAdress(String mACAdress) {
		MACAdress = mACAdress;
	}

	/**
	 * @return the mACAdress
	 */
	public String getMACAdress() {
		return MACAdress;
	}

	/**
	 * @return the iSChecked
	 */
	public boolean isISChecked() {
		return ISChecked;
	}

	/**
	 * @param iSChecked
	 *            the iSChecked to set
	 */
	public void setISChecked(boolean iSChecked) {
		ISChecked = iSChecked;
	}

	/**
	 * @return the villageID
	 */
	public int getVillageID() {
		return VillageID;
	}

	/**
	 * @param villageID
	 *            the villageID to set
	 */
	public void setVillageID(int villageID) {
		VillageID = villageID;
	}

	/**
	 * @return the villageName
	 */
	public String getVillageName() {
		return VillageName;
	}

	/**
	 * @param villageName
	 *            the villageName to set
	 */
	public void setVillageName(String villageName) {
		VillageName = villageName;
	}

	/**
	 * @return the localDirectory
	 */
	public String getLocalDirectory() {
		return LocalDirectory;
	}

	/**
	 * @param localDirectory
	 *            the localDirectory to set
	 */
	public void setLocalDirectory(String localDirectory) {
		LocalDirectory = localDirectory;
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return DeviceName;
	}

	/**
	 * @param deviceName
	 *            the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	/**
	 * @return the isOnline
	 */
	public boolean isIsOnline() {
		return IsOnline;
	}

	/**
	 * @param isOnline
	 *            the isOnline to set
	 */
	public void setIsOnline(boolean isOnline) {
		IsOnline = isOnline;
	}

	/**
	 * Returns a constant true and does not read HasBluetooth.
	 */
	public boolean IsBLEMoudle() {
		return true;
	}

	/**
	 * This sets HasBluetooth, which only toString reads back.
	 */
	public void setIsBLEMoudle(boolean IsBLEMoudle) {
		HasBluetooth = IsBLEMoudle;
	}

	/**
	 * @return the devDigest
	 */
	public String getDevDigest() {
		return DevDigest;
	}

	/**
	 * @param devDigest
	 *            the devDigest to set
	 */
	public void setDevDigest(String devDigest) {
		DevDigest = devDigest;
	}

	/**
	 * @return the appDigest
	 */
	public String getAppDigest() {
		return AppDigest;
	}

	/**
	 * @param appDigest
	 *            the appDigest to set
	 */
	public void setAppDigest(String appDigest) {
		AppDigest = appDigest;
	}


	/**
	 * @return the share
	 */
	public boolean isShare() {
		return Share;
	}

	/**
	 * @param share
	 *            the share to set
	 */
	public void setShare(boolean share) {
		Share = share;
	}

	/**
	 * @return the shareTimes
	 */
	public int getShareTimes() {
		return ShareTimes;
	}

	/**
	 * @param shareTimes
	 *            the shareTimes to set
	 */
	public void setShareTimes(int shareTimes) {
		ShareTimes = shareTimes;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return StartTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(long startTime) {
		StartTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public long getEndTime() {
		return EndTime;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(long endTime) {
		EndTime = endTime;
	}

	@Override
	public String toString() {
		// Includes HasBluetooth but not MACAdress, SerialNumber, Share, ShareTimes, StartTime or
		// EndTime.
		return "KeyBean [VillageID=" + VillageID + ", VillageName="
				+ VillageName + ", LocalDirectory=" + LocalDirectory
				+ ", DeviceName=" + DeviceName + ", IsOnline=" + IsOnline
				+ ", ISChecked=" + ISChecked + ",HasBluetooth =" + HasBluetooth
				+ ", DevDigest=" + DevDigest + ", AppDigest=" + AppDigest + "]";
	}

	/**
	 * Two keys count as the same when both VillageName and DeviceName match. The other fields are
	 * ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		Boolean isSame;
		// A key with an empty or null VillageName or DeviceName equals only itself; anything that
		// is not a KeyBean equals no key.
		if (obj == this) {
			isSame = true;
		} else if (!(obj instanceof KeyBean) || TextUtils.isEmpty(VillageName) || TextUtils.isEmpty(DeviceName)) {
			isSame = false;
		} else {
			KeyBean keyBean = (KeyBean) obj;
			// Both sides must match; a key with the same DeviceName in another village is
			// different.
			isSame = VillageName.equals(keyBean.getVillageName())
					&& DeviceName.equals(keyBean.getDeviceName());
		}
		return isSame;
	}

	@Override
	public int hashCode() {
		// from the two names that equals compares
		return 31 * String.valueOf(VillageName).hashCode() + String.valueOf(DeviceName).hashCode();
	}
}
