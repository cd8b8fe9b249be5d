/*
 * Static helpers with no state of their own, apart from the saved configuration, which moves
 * between SharedPreferences and ConfigSetting's static fields. The two Blowfish methods are
 * inverses: the encrypt side pads UTF-8 text to whole 8-byte blocks with spaces, and the decrypt
 * side strips trailing spaces. The rest read the display metrics, package info and window of the
 * given context or activity, or decode media files.
 */
package com.prisavan.viewer.camera.utils;

import java.nio.charset.Charset;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.taltavik.rvs.viewer.Blowfish;

/**
 * Helpers shared by the screens: the encryption of stored accounts and camera credentials, screen
 * sizes, the app version, thumbnails and the saved configuration.
 */
public class CommUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Encrypts with Blowfish, the text padded with spaces to whole 8-byte blocks, and gives the
	 * result in Base64. The same text always gives the same result, so it can be searched for.
	 */
	public static String blowfishEcvrypt(String text) {
		if (text == null) {
			text = "";
		}
		StringBuilder padded = new StringBuilder(text);
		// Padding counts UTF-8 bytes, not chars: "abc" gets 5 spaces, one two-byte character gets
		// 6, and empty text gets 8 spaces, so a block is always encrypted.
		while (padded.toString().getBytes(UTF8).length % 8 != 0 || padded.length() == 0) {
			padded.append(' ');
		}
		byte[] src = padded.toString().getBytes(UTF8);
		byte[] dest = new byte[src.length];
		Blowfish.getBlowfish().encrypt(src, dest);
		return Base64.encodeToString(dest, Base64.NO_WRAP);
	}

	/**
	 * @return the text blowfishEcvrypt encrypted, without its padding; "" for an empty or
	 *         unreadable value
	 */
	public static String blowfishDecrypt(String encrypted) {
		if (CommonUtil.isEmpty(encrypted)) {
			return "";
		}
		try {
			// Base64.decode throws IllegalArgumentException on malformed input, which the catch
			// turns into "".
			byte[] src = Base64.decode(encrypted, Base64.NO_WRAP);
			byte[] dest = new byte[src.length];
			Blowfish.getBlowfish().decrypt(src, dest);
			String text = new String(dest, UTF8);
			int end = text.length();
			// Every trailing space goes, including any the original text ended with, so "a " comes
			// back as "a".
			while (end > 0 && text.charAt(end - 1) == ' ') {
				end--;
			}
			return text.substring(0, end);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// giving 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getPixelsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isTablet(Context context) {
		// The large and xlarge screen size buckets both count as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Hides the navigation and status bars for full screen, or shows them again.
	 */
	public static void hideOrShowNavigationBar(Activity activity, boolean hide) {
		View decor = activity.getWindow().getDecorView();
		// IMMERSIVE_STICKY lets a swipe show the bars briefly while keeping full screen; showing
		// sets VISIBLE, which clears all three flags.
		decor.setSystemUiVisibility(hide ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_VISIBLE);
	}

	/**
	 * @return a thumbnail of the video, or null when it cannot be read
	 */
	public static Bitmap getVideoImage(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * @return the picture decoded at about thumbnail size, or null
	 */
	public static Bitmap getPictureImage(String imgPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(imgPath, options);
		// A 4000 x 3000 image gives 15, which the decoder rounds down to a power of two, 8; images
		// under 256 px, or unreadable ones reporting -1, use 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgPath, options);
	}

	public static void saveConfig(SharedPreferences configInfo) {
		// These keys must match the ones getConfig reads; commit writes synchronously.
		configInfo.edit().putString("market_url", ConfigSetting.market_url)
				.putString("local_video_url", ConfigSetting.local_video_url)
				.putString("local_icon_url", ConfigSetting.local_icon_url)
				.putString("local_apk_url", ConfigSetting.local_apk_url)
				.putString("local_cidicon_url", ConfigSetting.local_cidicon_url)
				.putString("local_png_url", ConfigSetting.local_png_url)
				.putInt("app_type", ConfigSetting.app_type)
				.putInt("user_system", ConfigSetting.user_system).commit();
	}

	public static void getConfig(SharedPreferences configInfo) {
		// The current static value is the default, so a key that was never saved leaves that field
		// as it is.
		ConfigSetting.market_url = configInfo.getString("market_url", ConfigSetting.market_url);
		ConfigSetting.local_video_url = configInfo.getString("local_video_url", ConfigSetting.local_video_url);
		ConfigSetting.local_icon_url = configInfo.getString("local_icon_url", ConfigSetting.local_icon_url);
		ConfigSetting.local_apk_url = configInfo.getString("local_apk_url", ConfigSetting.local_apk_url);
		ConfigSetting.local_cidicon_url = configInfo.getString("local_cidicon_url", ConfigSetting.local_cidicon_url);
		ConfigSetting.local_png_url = configInfo.getString("local_png_url", ConfigSetting.local_png_url);
		ConfigSetting.app_type = configInfo.getInt("app_type", ConfigSetting.app_type);
		ConfigSetting.user_system = configInfo.getInt("user_system", ConfigSetting.user_system);
	}
}
