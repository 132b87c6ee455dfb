/*
 * Converts a KeyBean into a Key, and reformats a digest string into colon-separated two-character
 * groups.
 */
package com.zalbevo.smartlock.beans;

import com.example.administrator.bluetest.fvblue.http.bean.Key;

/**
 * description: KeyBean 转成 Key对象
 */

public class KeyBeanToKey {
	/**
	 * Copies the names, digests, local directory and village ID from the bean. The location,
	 * personnel name, tenant code and serial number are fixed constants, so the bean's own
	 * SerialNumber is not carried over.
	 */
	public static Key getKey(KeyBean keyBean) {
		Key key = new Key();
		key.AppDigest = keyBean.getAppDigest();
		key.DevDigest = keyBean.getDevDigest();
		key.DeviceName = keyBean.getDeviceName();
		key.Latitude = "9999999999";
		key.Longitude = "9999999999";
		key.PersonnelName = "default";
		key.LocalDirectory = keyBean.getLocalDirectory();
		key.TenantCode = "T0001";
		key.SerialNumber = "3333333333";
		key.VillageID = keyBean.getVillageID();
		key.VillageName = keyBean.getVillageName();
		return key;
	}

	// 摘要可以整除的话,可以调用该方法转换,进行进来的数据
	public static String transferDigest(String digest) {
		// Expects an even length, as the method's comment says. Trace for "abcdef": j is 3, and
		// the loop stores "ab" and then "cd". At i=4 the test 6 >= 5 holds, so it stores "ef" and
		// stops, giving "ab:cd:ef". An empty string returns an empty string, and null throws here.
		int length = digest.length();
		int j = (int) Math.ceil((float) length / 2.0f);
		String[] strings = new String[j];

		int i = 0;
		while (i < length) {

			if (i + 2 >= length - 1) {
				strings[i / 2] = digest.substring(i, i + 2);
				break;
			} else {
				strings[i / 2] = digest.substring(i, i + 2);

			}
			i += 2;
		}
		StringBuilder newDigest = new StringBuilder();
		for (int k = 0; k < j; k++) {
			if (k == j - 1) {
				newDigest.append(strings[k]);
			} else {

				newDigest.append(strings[k]).append(":");
			}
		}
		return newDigest.toString();
	}
}
