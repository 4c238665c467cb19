/*
 * Static helpers that report whether external storage is mounted and format the current time as a
 * 17-digit yyyyMMddHHmmssSSS string.
 */
package com.bradano.utils;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Storage and file-name helpers.
 */
public class Utils {

	public static boolean sdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}
}
