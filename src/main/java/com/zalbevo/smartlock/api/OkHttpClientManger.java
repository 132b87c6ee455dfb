/*
 * Lazily builds one shared OkHttpClient with a response cache in a folder on external storage, and
 * hands every caller of getOkHttpClient that same instance.
 */
package com.zalbevo.smartlock.api;

import android.os.Environment;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import java.io.File;

/**
 * @Description:OkHttpClient管理类
 * 
 */
public class OkHttpClientManger {
	private static volatile OkHttpClient sClient;
	private OkHttpClientManger() {
	}
	private static String cacheDirectory = Environment.getExternalStorageDirectory()
			+ "/smlcaches";
	private static final long cacheSize = 20 * 1024 * 1024;
	private static Cache cache = new Cache(new File(cacheDirectory), cacheSize);
	public static OkHttpClient getOkHttpClient() {
		if (sClient == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// building a client. Because sClient is volatile, the finished client is visible to
			// both threads.
			synchronized (OkHttpClientManger.class) {
				if (sClient == null) {
					OkHttpClient.Builder builder = new OkHttpClient.Builder();
					builder.cache(cache);
					sClient = builder.build();
				}
			}
		}
		return sClient;
	}
}
