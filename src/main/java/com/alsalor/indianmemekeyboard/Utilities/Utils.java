package com.alsalor.indianmemekeyboard.Utilities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Utils {
	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/* Checks if external storage is available to at least read */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the text after the last dot, so "a.tar.gz" gives "gz". With no dot, lastIndexOf is
	 * -1 and the whole name comes back.
	 */
	public static String getFileExtension(String utf8FileName) {
		return  utf8FileName.substring(utf8FileName.lastIndexOf(".") + 1, utf8FileName.length());
	}

	/**
	 * A single shared dialog. showProgressDialog dismisses any one still showing before replacing
	 * it.
	 */
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String message) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions are only logged, including a call made before any dialog was shown.
	 */
	public static void dismissProgressDialog() {
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null uri. When the query gives no cursor, an empty one or one without the
	 * data column, it falls back to the uri's own path. The cursor is always closed.
	 */
	public static String getPathFromUri(Uri contentUri, Context context) {
		String imageURL = null;
		if (contentUri == null) {
			imageURL = null;
		} else {

			String[] proj = {MediaStore.Images.Media.DATA};
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(contentUri, proj, null, null, null);

			if (cursor != null) {
				try {
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					imageURL = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : contentUri.getPath();
				} finally {
					cursor.close();
				}
			} else {
				imageURL = contentUri.getPath();
			}
		}

		return imageURL;
	}

	public static void createAppFolders() {
		try {
			File folder = new File(AppConstants.memeImagesFolderPath);
			if (!folder.exists()) {
				boolean created = folder.mkdirs();
				if (created) {
					Log.v("Utils", "Category folder created");
				}
			} else {
				// The .nomedia marker is made only when the folder already existed. createNewFile
				// returns false once the marker exists, so the report fires once.
				File noMedia = new File(folder, ".nomedia");
				boolean hidden = noMedia.createNewFile();

				if (hidden) {
					com.crashlytics.android.Crashlytics.log("Old MemeBoard folder hidden from gallery!");
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}

	public static Typeface getRegularFont(Context context) {
		return  Typeface.createFromAsset(context.getAssets(), "fonts/NunitoSans-Regular.ttf");
	}

	public static Typeface getSemiBoldFont(Context context) {
		return  Typeface.createFromAsset(context.getAssets(), "fonts/NunitoSans-SemiBold.ttf");
	}

	/**
	 * Null or unknown extensions give an empty string. jpg and jpeg both map to image/jpg.
	 */
	public static String getMimeType(String fileExtension) {
		if (fileExtension == null) {
			return "";
		} else if (fileExtension.equals("png") || fileExtension.equals("PNG")) {
			return "image/png";
		} else if (fileExtension.toLowerCase().equals("jpg") || fileExtension.toLowerCase().equals("jpeg")) {
			return "image/jpg";
		} else if (fileExtension.toLowerCase().equals("gif")) {
			return "image/gif";
		}
		return "";
	}

	public static void copyFile(File sourceFile, File destFile) throws IOException {
		FileChannel source = null;
		FileChannel destination = null;

		// The source opens before the try and the destination inside it, so a destination that
		// can't be opened still closes the source. transferTo copies from offset 0 for the
		// source's full size, and the destination is truncated first.
		source = new FileInputStream(sourceFile).getChannel();
		try {
			destination = new FileOutputStream(destFile).getChannel();
			source.transferTo(0, source.size(), destination);
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}

	}

}
