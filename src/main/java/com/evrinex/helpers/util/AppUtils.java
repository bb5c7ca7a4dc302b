/*
 * Static helpers for views, units, JSON, files, strings and arrays. The JSON methods share one
 * lazily created Jackson ObjectMapper, which initMapper configures on first use, so every parse
 * and write sees the same settings. Several helpers report failure by returning null, 0 or an
 * empty value and printing or logging the exception instead of throwing. formatByteSize,
 * checkNotEmpty, fromJson and fromJsonList do throw.
 */
package com.evrinex.helpers.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AppUtils {
	private static ObjectMapper mapper;

	/**
	 * U+200F, the Unicode right-to-left mark.
	 */
	public static final Character rtlMark = (char) 0x200F;
	/**
	 * stripOauthSuffix returns any user id containing this text unchanged.
	 */
	private static final CharSequence serviceName = "viewingservice";

	/**
	 * A null view is ignored, so show, hide and gone all accept null.
	 */
	private static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static void show(View view) {
		setViewVisibility(view, View.VISIBLE);
	}

	public static void hide(View view) {
		setViewVisibility(view, View.INVISIBLE);
	}

	public static void gone(View view) {
		setViewVisibility(view, View.GONE);
	}

	/**
	 * Scales by the display density and truncates toward zero; for example, 10 dp at density 1.5
	 * gives 15, and 7 dp at 1.5 gives 10.5, which becomes 10.
	 */
	public static int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    } 

	public static int getDbVersionCode(Context context) {
		int dbVersionCode = 0;

		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// If the meta-data bundle is null, the NullPointerException is caught and 0 is
			// returned; a missing key also yields 0 because Bundle.getInt defaults to 0.
			dbVersionCode = Integer.valueOf(metaData.getInt("app.database.incremental.version.code"));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUtils", "Failed to load dbVersionCode, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e("AppUtils", "Failed to load dbVersionCode, NullPointer: " + e.getMessage());
		}

		return dbVersionCode;
	}

	/**
	 * Format a bytes amount
	 * It returns a String value with at most three fractional digits.<br/>
	 * If the bytes amount is smaller than 1024 then it returns "1 KB", otherwise it returns:<br/>
	 * <br/>"KB" if the bytes amount is smaller than 1024 * 1024
	 * <br/>"MB" if the bytes amount is smaller than 1024 * 1024 * 1024
	 * <br/>"GB" otherwise
	 * 
	 */
	public static String formatByteSize(int bytesCount) throws IllegalArgumentException {
		String ret = null;
		final String byteSizeFormat;
		if(bytesCount < 0) {
			throw new IllegalArgumentException();
		}

		// Everything below 1024, including 0, reports "1 KB". The KB range shows no fraction, so
		// 1536 bytes gives 1.5, which rounds half-even to "2 KB", while 1572864 bytes gives "1.5
		// MB".
		if (bytesCount < 1024) {
			ret = "1 KB";

		} else if (bytesCount < 1048576){
			byteSizeFormat = "##";
			ret = (new DecimalFormat(byteSizeFormat)).format((double)bytesCount / 1024) + " KB";

		} else if (bytesCount < 1073741824) {
			byteSizeFormat = "##.##";
			ret = (new DecimalFormat(byteSizeFormat)).format((double)bytesCount / 1024 / 1024) + " MB";

		} else {
			// An int ends just below 2 GiB, so this branch yields "1 GB" up to "2 GB".
			byteSizeFormat = "##.###";
			ret = (new DecimalFormat(byteSizeFormat)).format((double)bytesCount / 1024 / 1024 / 1024) + " GB";
		}

		return ret;
	}

	/**
	 * Check if the external storage is mounted or not
	 * @return TRUE if external storage is mounted; FALSE otherwise
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static <T> T fromJson(String jsonPacket, Class<T> valueType)
			throws IOException {
		initMapper();
		return mapper.readValue(jsonPacket, valueType);
	}

	/**
	 * Returns null for null or empty input and for any parse failure, after printing the stack
	 * trace.
	 */
	public static <T> T fromJsonSafe(String jsonPacket, Class<T> valueType) {
		T ret = null;
		if(jsonPacket != null && !TextUtils.isEmpty(jsonPacket)) {
			try {
				ret = fromJson(jsonPacket, valueType); 
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Builds the ArrayList<T> type so that elements bind to valueType; because
	 * ACCEPT_SINGLE_VALUE_AS_ARRAY is on, a lone JSON object parses as a one-element list.
	 */
	public static <T> ArrayList<T> fromJsonList(String jsonPacket, Class<T> valueType)
			throws IOException {
		initMapper();
		JavaType javaType = mapper.getTypeFactory().
				constructParametricType(ArrayList.class, valueType);

		return mapper.readValue(jsonPacket, javaType);
	}

	/**
	 * Unknown JSON properties are ignored, a single value is accepted where an array is expected,
	 * and neither constructors nor setters are auto-detected for binding.
	 */
	private static void initMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(MapperFeature.AUTO_DETECT_CREATORS, false);
			mapper.configure(MapperFeature.AUTO_DETECT_SETTERS, false);
			mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		}
	}

	/**
	 * Returns null if serialization throws.
	 */
	public static String toJson(Object object) {
		String ret = null;

		initMapper();
		try {
			ret = mapper.writeValueAsString(object);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sizes the buffer from available(), fills it with one read and decodes it with the platform
	 * default charset. Any exception, such as a missing resource id, yields null.
	 */
	public static String readRawResource(int resource, Context context) {
		String ret = null;

		try {
			Resources resources = context.getResources();
			InputStream rawResource = resources.openRawResource(resource);

			byte[] buffer = new byte[rawResource.available()];
			rawResource.read(buffer);
			ret = new String(buffer);
			rawResource.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Maps the older ISO 639 codes for Hebrew, Indonesian and Yiddish to their newer forms in
	 * upper case, so "iw" becomes "HE". Any other language is returned exactly as getLanguage()
	 * gives it.
	 */
	public static String toLegacyLanguageCode(Locale currentLocale) {
		String ret = currentLocale.getLanguage();
		final String hebrewOld = "IW";
		final String indonesianOld = "IN";
		final String yiddishOld = "JI";
		final String hebrewNew = "HE";
		final String indonesianNew = "ID";
		final String yiddishNew = "YI";
		if (ret.equalsIgnoreCase(hebrewOld)) {
			// translate the old ISO language codes to the new ones
			ret = hebrewNew;
		} else if (ret.equalsIgnoreCase(indonesianOld)) {
			ret = indonesianNew;
		} else if (ret.equalsIgnoreCase(yiddishOld)) {
			ret = yiddishNew;
		}
		return ret;
	}

	/**
	 * Null elements become the string "null"; a null or empty array gives an empty list.
	 */
	public static List<String> toStringList(Object[] souceArray) {
		List<String> ret = new ArrayList<>();
		if (souceArray != null && souceArray.length > 0) {
			for (Object object : souceArray) {
				ret.add(String.valueOf(object));
			}
		}
		return ret;
	}

	/**
	 * Elements that are not Long, such as an Integer 5 or null, are silently dropped.
	 */
	public static List<Long> toLongList(Object[] souceArray) {
		List<Long> ret = new ArrayList<>();
		if (souceArray != null && souceArray.length > 0) {
			for (Object object : souceArray) {
				if (object instanceof Long) {
					ret.add((Long) object);
				}
			}
		}
		return ret;
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Returns false when no view has focus or the focused view has no window token; otherwise it
	 * returns the result of hideSoftInputFromWindow.
	 */
	public static boolean hideKeyboard(Activity activity) {
		boolean ret = false;
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null) {
			if (activity.getCurrentFocus().getWindowToken() != null) {
				ret = manager.hideSoftInputFromWindow(
						activity.getCurrentFocus().getWindowToken(), 0);
			}
		}
		return ret;
	}

	/**
	 * Cuts the id just before the character preceding "oauth" and re-appends the text from the
	 * last underscore. For example, "abc_oauth_7" gives postfix "_7" and prefix "abc", so the
	 * result is "abc_7".
	 */
	public static String stripOauthSuffix(String userId) {
		String ret = userId;

		if (userId != null) {
			int index = userId.lastIndexOf('_');
			// Suffix from the last underscore, re-appended after the oauth part is cut off
			String postfix = "";
			// An underscore at position 0 does not count as a suffix.
			if (index > 0) {
				postfix = ret.substring(index);
			}
			if (!ret.contains(AppUtils.serviceName)) {
				if (ret.contains("oauth")) {
					// Math.max stops the end index going negative when the id starts with "oauth",
					// so "oauth_9" becomes "" + "_9".
					ret = ret.substring(0, Math.max(ret.indexOf("oauth") - 1, 0));
					ret += postfix;
				}
			}
		}

		return ret;
	}

	/**
	 * Accepts either a file URI or a plain path, because only the path part of the parsed Uri is
	 * used. Existing content is overwritten, and an IOException is dropped without any log.
	 */
	public static void writeFile(String fileContent, String filePath) {
		FileWriter writer = null;
		try {
			File file = new File(Uri.parse(filePath).getPath());
			writer = new FileWriter(file.getPath());
			writer.write(fileContent);
			writer.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Lines are joined without separators, so "a\nb" reads as "ab". On an IOException the method
	 * logs and returns "", so the result is never null.
	 */
	public static String readFile(String filePath) {
		String ret = null;

		try {
			File file = new File(Uri.parse(filePath).getPath());
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}			
			in.close();
			ret = sb.toString();
		} catch (IOException e) {
			Log.e(AppUtils.class.getName(), "File " + filePath + " not found!");
			ret = "";
		}

		return ret;
	}

	/**
	 * Accepts strings such as "7" and "-12.5" but rejects "+3", "1.", ".5" and "1e3"; a null
	 * string throws NullPointerException.
	 */
	public static boolean isNumeric(String string) {
		return string.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * A null array gives null, and a null element throws NullPointerException when it is unboxed.
	 */
	public static long[] toPrimitiveLongs(Long[] array) {
		long[] ret = null;
		if (array != null) {
			ret = new long[array.length];
			for (int i=0; i<array.length; i++) { 
				ret[i] = array[i];
			}			
		}
		return ret;
	}

	public static Long[] toBoxedLongs(long[] array) {
		Long[] ret = null;
		if (array != null) {
			ret = new Long[array.length];
			for (int i=0; i<array.length; i++) { 
				ret[i] = array[i];
			}			
		}
		return ret;
	}

	/**
	 * Throws for an empty string as well as for null.
	 */
	public static void checkNotEmpty(String name, String value) {
		if (TextUtils.isEmpty(value)) {
			throw new IllegalArgumentException(name + " cannot be null");
		}
	}

	/**
	 * Drops characters with code 0 to 31, such as tab, newline and carriage return, and keeps code
	 * 127 and above; null input throws.
	 */
	public static String stripControlChars(String dirtyString) {
		StringBuilder cleaned = new StringBuilder(dirtyString.length());
		for (char character : dirtyString.toCharArray()) {			
			if (character > 31){			
				cleaned.append(character);
			}
		}
		return cleaned.toString();
	}
}
