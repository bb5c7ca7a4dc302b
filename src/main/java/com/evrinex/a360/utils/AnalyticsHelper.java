/*
 * Turns files, sheets, folders, uploads, searches, comments and notifications into string-keyed
 * parameter maps and logs them as named events through Analytics, with most keys, labels and event
 * names read from string resources. File status and failure events share one builder chain:
 * buildFileStatusParams and getFileParams go through buildFileEventParams into
 * buildFileDetailParams, which trackFireflyStepError also calls directly. That last builder adds
 * the extension, MIME type, network, sheet type, source, translation fields, retry count and
 * either an encrypted sheet URN or the file id. A static map filled by setCachedStatus holds
 * per-file cache flags, so it must be set before an open or status event if the cache key is to
 * appear. Sizes, durations and network types are turned into bucket labels before logging.
 */
package com.evrinex.a360.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.WebGlSupportStatus;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.DurationBucket;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.CipherUtil;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;
import com.evrinex.sdk.model.entities.ModelMessageList;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AnalyticsHelper {
	public AnalyticsHelper() {
	}
	
	/**
	 * Static map from file id to a cache flag, shared by every caller in the process. It is
	 * written only by setCachedStatus and read by the status and open-params builders. Nothing
	 * shown removes entries, so a flag stays until it is overwritten for the same id. A file with
	 * no entry simply gets no cache key.
	 */
	private static HashMap<String, Boolean> cachedFileStatus = new HashMap<String, Boolean>();
	
	public static String getYesNoLabel(final Context context, boolean b) {
		return b ? context.getString(R.string.analytics_value_yes) : context.getString(R.string.analytics_value_no);
	}
	
	/**
	 * Returns the lowercased MIME type, or the shared "n/a" label when the file is null or has an
	 * empty MIME type.
	 */
	public static String getMimeTypeLowerCase(final FileEntity file, final Context context) {
		return (file != null && !TextUtils.isEmpty(file.getMimeType())) ?
			       file.getMimeType().toLowerCase() : 
			       context.getString(R.string.analytics_value_na);
	}
	
	/**
	 * The name is checked for emptiness rather than the MIME type because FileTypeHelper derives
	 * the extension mainly from the name. The result is uppercased, so "part.dwg" gives "DWG".
	 */
	public static String getFileExtension(final FileEntity file, final Context context) {
		return (file != null && !TextUtils.isEmpty(file.name)) 
			        ? FileTypeHelper.getFileExtension(file.name, file.getMimeType()).toUpperCase()
			        : context.getString(R.string.analytics_value_extension_na);
	}
	
	/**
	 * Returns a resource id, not text, so callers resolve it themselves. 2D is tested before 3D,
	 * so a sheet reporting both counts as 2D. A null sheet, or one that is neither, gives the
	 * "n/a" resource.
	 */
	public static int getSheetDimensionRes(final SheetEntity sheet) {
		if (sheet != null) {
			if (sheet.is2D()) {
				return R.string.analytics_value_type_2d;
			}
			
			if (sheet.is3D()) {
				return R.string.analytics_value_type_3d;
			}
		}
		
		return R.string.analytics_value_type_na;
	}

	/**
	 * Uses decimal thresholds and fixed English labels, unlike getFileSizeLabel, which uses binary
	 * megabytes and resources. For example, 1500 bytes skips the 1000 check, passes the 10000
	 * check and returns "1K-10K". 1000 itself is "Up to 1K" because each bound is inclusive.
	 * Negative sizes fall into "Up to 1K".
	 */
	public static String getFileSizeRange(final int sizeInBytes) {
		if(sizeInBytes == 0) {
			return "None";
		}
		else if(sizeInBytes <= 1000) {
			return "Up to 1K";
		}
		else if(sizeInBytes <= 10000) {
			return "1K-10K";
		}
		else if(sizeInBytes <= 100000) {
			return "10K-100K";
		}
		else if(sizeInBytes <= 500000) {
			return "100K-500K";
		}
		else {
			return "500K+";
		}
	}

	/**
	 * Passes 0 as the viewer resource, so status events never carry a viewer key. The resulting
	 * map is logged under the open-file-status event name.
	 */
	private static void trackFileStatus(final Context context, final int statusRes,
			final int retryCount, final FileEntity file, final SheetEntity sheet, boolean isSample) {
		final ArrayMap<String, String> params =
			buildFileStatusParams(context, statusRes, retryCount, file, sheet, 0, isSample);
	
		Analytics.logEvent(context, TrackingMode.MODE_ONE, 
				           context.getString(R.string.analytics_event_name_data_open_file_status), 
				           params);
	}

	/**
	 * The base map comes from buildFileEventParams with category, step, description and both error
	 * codes set to 0 and a null message, so none of those keys appear. That base already holds
	 * extension, network, sheet type, retry count and is-sample. A statusRes of 0 or less leaves
	 * out the status key. A negative retryCount is still written by the base builder, while a
	 * non-negative one is rewritten here with the same value.
	 */
	public static ArrayMap<String, String> buildFileStatusParams(final Context context, final int statusRes,
		final int retryCount, final FileEntity file, final SheetEntity sheet, final int viewerRes, boolean isSample) {
		final ArrayMap<String, String> params = buildFileEventParams(context, file, sheet, viewerRes, 0, 0, 0, 0, 0, null, retryCount, isSample);
		
		if (statusRes > 0) {
			params.put(context.getString(R.string.analytics_key_status), context.getString(statusRes));
		}
		
		if (retryCount >= 0) {
			params.put(context.getString(R.string.analytics_key_retry_count), String.valueOf(retryCount));
		}
		
		if (file != null) {
			// Size and source are written only with a file, since both read file fields.
			params.put(context.getString(R.string.analytics_key_size), getFileSizeLabel(context, file.sizeInBytes));
		}
		
		if (file != null) {
			params.put(context.getString(R.string.analytics_key_file_source), getFileSource(context, file));
		}
		
		params.put(context.getString(R.string.analytics_key_network), getNetworkLabel(context));
		
		// The cache key appears only when setCachedStatus was called earlier for this exact file
		// id.
		if (file != null && cachedFileStatus.containsKey(file.id)) {
			final int cacheLabel = cachedFileStatus.get(file.id) ? R.string.analytics_value_yes : R.string.analytics_value_no;
			params.put(context.getString(R.string.analytics_key_cache), context.getString(cacheLabel));
		}
		
		// Connectivity comes from isNetworkConnected, separate from the network-type label above,
		// so both online/offline and the transport type are logged. Offline is the default and is
		// replaced only when a connection is reported.
		int connectivityStringId = R.string.analytics_value_connectivity_offline;
		final boolean connected = HttpRequests.isNetworkConnected(context);
		if (connected) {
			connectivityStringId = R.string.analytics_value_connectivity_online;
		}
		
		params.put(context.getString(R.string.analytics_key_connectivity), context.getString(connectivityStringId));
			
		return params;
	}
	
	/**
	 * Any type code other than the three listed falls through to the network "n/a" label. Type 0
	 * reuses the offline connectivity label rather than a network-specific one.
	 */
	private static String getNetworkLabel(final Context context) {
		final int type = HttpRequests.getNetworkType(context);
		
		// 0: no network, 1: wifi, 2: cellular
		switch (type) {
			case 0:
				return context.getString(R.string.analytics_value_connectivity_offline);
			case 1:
				return context.getString(R.string.analytics_value_network_wifi);
			case 2:
				return context.getString(R.string.analytics_value_network_cellular);
		}
		
		return context.getString(R.string.analytics_value_network_na);
	}

	/**
	 * Uses binary megabyte limits with strict less-than. For example, 5 MiB is 5,242,880 bytes: it
	 * fails the 1 MiB test and passes the 10 MiB test, giving "medium". Exactly 1,048,576 bytes is
	 * already "medium". A negative size counts as "small".
	 */
	public static String getFileSizeLabel(final Context context, final int sizeInBytes) {
		if (sizeInBytes == 0) {
			return context.getString(R.string.analytics_value_size_empty);
		} else if (sizeInBytes < (1024 * 1024)) {
			return context.getString(R.string.analytics_value_size_small);
		} else if (sizeInBytes < (10 * 1024 * 1024)) {
			return context.getString(R.string.analytics_value_size_medium);
		} else if (sizeInBytes < (100 * 1024 * 1024)) {
			return context.getString(R.string.analytics_value_size_big);
		} else {
			return context.getString(R.string.analytics_value_size_huge);
		}
	}
	
	/**
	 * Logs a file-status event with no file and no sheet, so only the status, retry count 0,
	 * network, connectivity, extension "n/a", sheet type "n/a" and is-sample "no" are sent.
	 */
	public static void trackEvent(final Context context, final int statusRes) {
		trackFileEvent(context, statusRes, null, null);
	}
	
	/**
	 * Firefly is checked before Lmv. Within each, any sheet that is not 2D is labelled 3D. A null
	 * sheet, or one that is neither Firefly nor Lmv, gets "n/a".
	 */
	public static String getSheetTypeLabel(final Context context, final SheetEntity sheet) {
		if (sheet != null) {
			if (sheet.isFirefly()) {
				return sheet.is2D() ?
					       context.getString(R.string.analytics_value_sheet_type_2d_firefly) :
					       context.getString(R.string.analytics_value_sheet_type_3d_firefly);
			} else if (sheet.isLmv()) {
				return sheet.is2D() ?
					       context.getString(R.string.analytics_value_sheet_type_2d_lmv) :
					       context.getString(R.string.analytics_value_sheet_type_3d_lmv);
			}
		}
		
		return context.getString(R.string.analytics_value_na);
	}
	
	public static void trackFileEvent(final Context context, final int statusRes, final FileEntity file) {
		// The cast chooses the four-argument overload, which uses retry count 0 and is-sample
		// false.
		trackFileEvent(context, statusRes, file, (SheetEntity) null);
	}
	
	public static void trackFileEvent(final Context context, final int statusRes, final FileEntity file, final SheetEntity sheet) {
		trackFileStatus(context, statusRes, 0, file, sheet, false);
	}
	
	public static void trackFileEvent(final Context context, final int statusRes, final FileEntity file, 
			final SheetEntity sheet, final int retryCount, boolean isSample) {
		trackFileStatus(context, statusRes, retryCount, file, sheet, isSample);
	}
	
	public static void trackFileProtectionEvent(final Context context, final int eventResId,
			final FileEntity file) {
		trackFileProtectionEvent(context, eventResId, file, null);
	}
	
	/**
	 * Uses a separate flat map, not the shared builders, so only the password flag, MIME type and
	 * extension can appear. A null isPasswordProtected leaves out the password key, which is how
	 * the three-argument overload logs without it. Unlike buildFileDetailParams, the MIME type is
	 * put even when empty.
	 */
	public static void trackFileProtectionEvent(final Context context, final int eventResId, 
			final FileEntity file, final Boolean isPasswordProtected) {
		final Map<String, String> params = new ArrayMap<String, String>();
		
		if (isPasswordProtected != null) {
			params.put(context.getString(R.string.analytics_key_password_protected), 
				       context.getString(isPasswordProtected.booleanValue() ? 
				       R.string.analytics_value_yes : R.string.analytics_value_no));
		}
		
		if (file != null) {
			params.put(context.getString(R.string.analytics_key_mime_type), file.getMimeType());
			params.put(context.getString(R.string.analytics_key_extension), FileTypeHelper.getEntityExtension(file));
		}
		
		Analytics.logEvent(context, TrackingMode.MODE_ONE, 
				           context.getString(eventResId), 
				           params);
	}

	public static ArrayMap<String, String> addElapsedTime(final Context context, 
			final ArrayMap<String, String> params, final long start) {
		// Takes the current wall-clock time as the end point.
		return addElapsedTime(context, params, start, System.currentTimeMillis());
	}
	
	/**
	 * Fills a new map when params is null; otherwise it changes and returns the caller's map.
	 * Elapsed milliseconds are truncated to whole seconds, so start 1000 and end 3999 give 2. That
	 * number is stored as-is and also as a short-duration bucket label.
	 */
	public static ArrayMap<String, String> addElapsedTime(final Context context, 
			final ArrayMap<String, String> params, final long start, final long end) {
		final ArrayMap<String, String> resultParams = params != null ? params : new ArrayMap<String, String>();
		
		final int elapsed = (int)((end - start) / 1000);
		resultParams.put(context.getString(R.string.analytics_key_time), DurationBucket.shortDurationBucket(elapsed));
		resultParams.put(context.getString(R.string.analytics_key_time_actual), String.valueOf(elapsed));
		
		return resultParams;
	}
	
	/**
	 * An error code equal to FileAlreadyExists replaces the given status with the already-exists
	 * label, whatever statusRes was. The error code is logged in every case, including 0.
	 */
	public static void trackUploadTime(final Context context, final long start, final long end, 
			final int targetRes, final int folderRes, final int statusRes, final String fileExt, final int errCode) {
		final ArrayMap<String, String> params = new ArrayMap<String, String>();
		final int actualStatusRes = errCode == ErrorEnum.FileAlreadyExists.getErrorCode() ?
			                        R.string.analytics_value_source_already_exists :
			                        statusRes;
		
		addElapsedTime(context, params, start, end);
		params.put(context.getString(R.string.analytics_key_target), context.getString(targetRes));
		params.put(context.getString(R.string.analytics_key_folder), context.getString(folderRes));
		params.put(context.getString(R.string.analytics_key_status), context.getString(actualStatusRes));
		params.put(context.getString(R.string.analytics_key_extension), !TextUtils.isEmpty(fileExt) ? fileExt.toUpperCase() : context.getString(R.string.analytics_value_extension_na));
		params.put(context.getString(R.string.analytics_key_error_code), String.valueOf(errCode));
		
		Analytics.logEvent(context, TrackingMode.MODE_ONE, 
				           context.getString(R.string.analytics_event_name_time_upload_file), 
				           params);
	}
	
	/**
	 * The extension is always present because getFileExtension falls back to "n/a", but size needs
	 * a file. The viewer is "n/a" unless both sheet and file are given. Otherwise Lmv sheets
	 * become WebGL or Lmv depending on useWebgl, and every other sheet becomes Firefly. Elapsed
	 * time is measured from start up to this call.
	 */
	public static void trackFileOpenTime(final FileEntity file, final SheetEntity sheet, 
			final long start, final Context context, final boolean useWebgl) {
		final ArrayMap<String, String> params = new ArrayMap<String, String>();
		
		params.put(context.getString(R.string.analytics_key_extension), getFileExtension(file, context));
		if (file != null) {
			params.put(context.getString(R.string.analytics_key_size), getFileSizeLabel(context, file.sizeInBytes));
		}
		params.put(context.getString(R.string.analytics_key_viewer), 
			       context.getString((sheet != null && file != null) ? (
					       sheet.isLmv() ? 
					       (useWebgl ? R.string.analytics_value_viewer_webgl : R.string.analytics_value_viewer_lmv) : 
					       R.string.analytics_value_viewer_firefly) : 
					       R.string.analytics_value_viewer_na));
		params.put(context.getString(R.string.analytics_key_source), getFileSource(context, file));
		
		addElapsedTime(context, params, start);
		
		Analytics.logEvent(context, TrackingMode.MODE_ONE, 
				           context.getString(R.string.analytics_event_name_time_open_file_time), 
				           params);
	}
	
	/**
	 * The file is dereferenced before the try block, so a null file throws here instead of being
	 * swallowed. Failures inside the try, including in buildFileOpenParams, are dropped.
	 */
	public static void trackFileOpened(final FileEntity file, final Context context) {
		final int openCountKey = file.isSampleDesignFile ?
				                 R.string.analytics_key_user_property_open_samples_count :
				                 R.string.analytics_key_user_property_open_files_count;
		
		try {
			final ArrayMap<String, String> params = buildFileOpenParams(context, file);
			
			Analytics.logEvent(context, TrackingMode.MODE_ONE, 
					           context.getString(R.string.analytics_event_name_data_open_file), 
					           params);
			
			// Passes the resolved text of the chosen open-count key to Analytics.setUserId,
			// picking the samples key for sample design files and the files key for all others.
			Analytics.setUserId(context, context.getString(openCountKey));
		} catch (Exception ex) {
			// errors while tracking are ignored
		}
	}
	
	public static ArrayMap getFileOpenParams(final Context context, final FileEntity file) {
		return buildFileOpenParams(context, file);
	}
	
	/**
	 * Requires a non-null file: its MIME type, size and id are read without checks. The cache key
	 * follows the same rule as in buildFileStatusParams.
	 */
	private static ArrayMap<String, String> buildFileOpenParams(final Context context, final FileEntity file) {
		final ArrayMap<String, String> params = new ArrayMap<String, String>();

		((A360Application) context.getApplicationContext()).getPreferences().getInt(R.string.pref_last_navigation_tab, 0);

		final String fileExt = getFileExtension(file, context);
		params.put(context.getString(R.string.analytics_key_extension), fileExt);
		params.put(context.getString(R.string.analytics_key_mime_type), file.getMimeType());
		
		final String size = getFileSizeLabel(context, file.sizeInBytes);
		params.put(context.getString(R.string.analytics_key_size), size);
		
		params.put(context.getString(R.string.analytics_key_network), getNetworkLabel(context));
		
		if (cachedFileStatus.containsKey(file.id)) {
			final int cacheLabel = cachedFileStatus.get(file.id) ? R.string.analytics_value_yes : R.string.analytics_value_no;
			params.put(context.getString(R.string.analytics_key_cache), context.getString(cacheLabel));
		}
		
		params.put(context.getString(R.string.analytics_key_file_source), getFileSource(context, file));
		
		return params;
	}
	
	public static String getFileSource(final Context context, final FileEntity file) {
		// A null file passes a null source to SearchSourceLabels.
		return SearchSourceLabels.getSearchSourceLabel(context, file != null ? file.entitySource : null);
	}
	
	/**
	 * A file opened from a link into the app; file is null when it could not be found.
	 */
	public static void trackUrlSchemeFile(final Context context, final int eventResId, final FileEntity file) {
		// An empty map is sent when there is no file, so the event is still counted without file
		// details.
		Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(eventResId),
				file != null ? buildFileOpenParams(context, file) : new ArrayMap<String, String>());
	}

	/**
	 * Only folders in the root folder log an event. The checks run in order, Nitrogen, then
	 * Buzzsaw, then Qontext, so the first match wins and a root folder matching none logs nothing.
	 * A null folder throws inside the try and is ignored.
	 */
	public static void trackFolderOpened(final FolderEntity folder, final Context context) {
		try {
			if (folder.isInRootFolder()) {
				if(folder.isNitrogen()) {
					Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(R.string.analytics_event_name_data_open_my_drive));
				}
				else if(folder.isBuzzsaw()) {
					Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(R.string.analytics_event_name_data_open_buzzsaw));
				}
				else if(folder.isQontext()) {
					Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(R.string.analytics_event_name_data_open_project));					
				}
			}
		} catch (Exception ex) {
			// errors while tracking are ignored
		}
	}
	
	/**
	 * Overwrites any earlier flag for the same id. The value only shows up in events built after
	 * this call.
	 */
	public static void setCachedStatus(final String fileId, final boolean status) {
		cachedFileStatus.put(fileId, status);
	}
	
	public static void trackWebglSupport(final Context context, final WebGlSupportStatus status) {
		final ArrayMap<String, String> params = new ArrayMap<String, String>();
		
		// Logs the enum constant's name, so renaming a WebGlSupportStatus constant changes the
		// tracked value.
		params.put(context.getString(R.string.analytics_key_webview_support), status.name());

		Analytics.logEvent(context, TrackingMode.MODE_ONE, 
				           context.getString(R.string.analytics_event_name_viewer_debug_webview_webgl_support), 
				           params);
	}
	
	/**
	 * Requires a non-null file. The time is logged raw and as a long-duration bucket, unlike
	 * addElapsedTime, which uses the short buckets. The event name is passed as a resource id, not
	 * resolved text.
	 */
	public static void trackProgressiveManifestErrors(final Context context, final FileEntity file, final int errorCode, final long time) {
		final Map<String, String> params = new ArrayMap<String, String>();
		
		params.put(context.getString(R.string.analytics_key_error_code), String.valueOf(errorCode));
		params.put(context.getString(R.string.analytics_key_file_source), SearchSourceLabels.getSearchSourceLabel(context, file.entitySource));
		params.put(context.getString(R.string.analytics_key_time_actual), String.valueOf(time));
		params.put(context.getString(R.string.analytics_key_time), DurationBucket.longDurationBucket(time));

		// A null MIME type is passed, so the extension depends only on the name.
		final String fileExt = FileTypeHelper.getFileExtension(file.name, null).toUpperCase();
		params.put(context.getString(R.string.analytics_key_extension), TextUtils.isEmpty(fileExt) ?
			       context.getString(R.string.analytics_value_extension_na) : fileExt.toUpperCase());
		
		Analytics.logEvent(context, 
				           TrackingMode.MODE_ONE, 
				           R.string.analytics_event_name_debug_progressive_manifest_errors, 
				           params);
	}
	
	/**
	 * Builds through getFileParams, so a non-zero descriptionResId is resolved to text and zero
	 * values for category, step, viewer and codes leave those keys out.
	 */
	public static void trackFileOpenFailure(final Context context, final FileEntity file, final SheetEntity sheet, 
			final int viewerResId, final int categoryResId, final int stepResId, final int descriptionResId, final int novaErrorCode, final int errorCode, 
			final String errorMessage, final int retries, boolean isSample) {
		trackDataOpenFileFailure(context, getFileParams(context, file, sheet, viewerResId, categoryResId, stepResId, 
				descriptionResId, novaErrorCode, errorCode, errorMessage, retries, isSample));
	}
	
	public static void trackFireflyStepError(final Context context, final FileEntity file, final SheetEntity sheet, 
		final String errMessage, final int errCode, final int retries, boolean isSample) {
		// Calls the detail builder directly because the message here is already description text,
		// not a resource id. The message fills the description, and the error-message argument is
		// null, so no error key is added.
		trackDataOpenFileFailure(context, buildFileDetailParams(context, file, sheet, 
			R.string.analytics_value_viewer_firefly, 
			R.string.analytics_value_category_nova, 
			R.string.analytics_value_step_viewing_service, 
			errMessage, 
			0, 
			errCode, 
			null, 
			retries, 
			isSample));
	}
	
	/**
	 * A null context logs nothing. The params map is sent as given.
	 */
	public static void trackDataOpenFileFailure(final Context context, final ArrayMap<String, String> params) {
		if (context != null) {
			Analytics.logEvent(context, 
					           TrackingMode.MODE_ONE, 
					           context.getString(R.string.analytics_event_name_data_open_file_failure), 
					           params);
		}
	}
	
	public static void trackEmptyStateCta(final Context context, final int typeResId, final int ctaResId) {
		final ArrayMap<String, String> params = new ArrayMap<String, String>();
		
		params.put(context.getString(R.string.analytics_key_type), context.getString(typeResId));
		params.put(context.getString(R.string.analytics_key_cta_action), context.getString(ctaResId));
		
		Analytics.logEvent(context, 
				           TrackingMode.MODE_ONE, 
				           context.getString(R.string.analytics_event_name_empty_state_cta_click), 
				           params);
	}
	
	public static void trackEmptyStateCtaAppear(final Context context, final int typeResId) {
		final ArrayMap<String, String> params = new ArrayMap<String, String>();
		
		params.put(context.getString(R.string.analytics_key_type), context.getString(typeResId));
		
		Analytics.logEvent(context, 
				           TrackingMode.MODE_ONE, 
				           context.getString(R.string.analytics_event_name_empty_state_cta_appear), 
				           params);
	}
	/**
	 * Returns the input unchanged unless it is a JSON object whose "message" field contains "url".
	 * For {"message":"bad url: x"}, splitting at the first colon gives "bad url" and " x". Only
	 * the second part is passed through CipherUtil.encrypt, and the result is rejoined as "bad url
	 * : " plus that output. A message with no colon is encrypted whole. Input that fails to parse,
	 * or that the encryptor rejects, is printed and returned as it was.
	 */
	public static String hashUrlsInMessage(final String errorMessage) {
		String parsedMessage = errorMessage;
		try {
			final JSONObject jsonInfo = new JSONObject(errorMessage);
			if (jsonInfo.has("message")) {
				final String message = jsonInfo.getString("message");
				if (!TextUtils.isEmpty(message) && message.contains("url")) {
					final String[] warning = message.split(":", 2);
					if (warning != null && warning.length == 2) {
						jsonInfo.put("message", warning[0] + " : " + CipherUtil.encrypt(warning[1]));
					} else {
						jsonInfo.put("message", CipherUtil.encrypt(message));
					}

					parsedMessage = jsonInfo.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return parsedMessage;
	}
	
	/**
	 * Public alias of buildFileEventParams with the same arguments and result.
	 */
	public static ArrayMap<String, String> getFileParams(final Context context, final FileEntity file, final SheetEntity sheet, 
			final int viewerResId, final int categoryResId, final int stepResId, final int descriptionResId, final int novaErrorCode, final int errorCode, 
			final String errorMessage, final int retries, boolean isSample) {
		return buildFileEventParams(context, file, sheet, viewerResId, categoryResId, stepResId, descriptionResId, 
				novaErrorCode, errorCode, errorMessage, retries, isSample);
	}
	
	public static ArrayMap<String, String> buildFileEventParams(final Context context, final FileEntity file, final SheetEntity sheet, 
			final int viewerResId, final int categoryResId, final int stepResId, final int descriptionResId, final int novaErrorCode, final int errorCode, 
			final String errorMessage, final int retries, boolean isSample) {
		
		// A descriptionResId of 0 becomes an empty string, which the detail builder then leaves
		// out.
		return buildFileDetailParams(context, file, sheet, viewerResId, categoryResId, stepResId, 
				(descriptionResId != 0 ? context.getString(descriptionResId) : ""), novaErrorCode, errorCode, 
				errorMessage, retries, isSample);
	}
	
	/**
	 * Builds a fresh map each call. Zero resource ids and codes, and empty strings, leave their
	 * keys out. Extension, network, application version, sheet type, retry count and is-sample are
	 * always present.
	 */
	private static ArrayMap<String, String> buildFileDetailParams(final Context context, final FileEntity file, final SheetEntity sheet, 
			final int viewerResId, final int categoryResId, final int stepResId, final String description, final int novaErrorCode, final int errorCode, 
			final String errorMessage, final int retries, boolean isSample) {
		
		final ArrayMap<String, String> params = new ArrayMap<String, String>();
		
		if (categoryResId != 0) {
			params.put(context.getString(R.string.analytics_key_category), context.getString(categoryResId));
		}
		
		if (!TextUtils.isEmpty(description)) {
			params.put(context.getString(R.string.analytics_key_description), description);
		}
		
		if (stepResId != 0) {
			params.put(context.getString(R.string.analytics_key_step), context.getString(stepResId));
		}
		
		if (viewerResId != 0) {
			params.put(context.getString(R.string.analytics_key_viewer), context.getString(viewerResId));
		}
		
		final String defaultExt = context.getString(R.string.analytics_value_extension_na);
		final String fileExt = (file == null || TextUtils.isEmpty(file.name)) 
				               ? defaultExt
				               : FileTypeHelper.getFileExtension(file.name, file.getMimeType()).toUpperCase();
		params.put(context.getString(R.string.analytics_key_extension), fileExt);
		
		if (file != null && !TextUtils.isEmpty(file.getMimeType())) {
			params.put(context.getString(R.string.analytics_key_mime_type), file.getMimeType());
		}
		
		params.put(context.getString(R.string.analytics_key_network), AnalyticsHelper.getNetworkLabel(context));
		params.put(context.getString(R.string.analytics_key_application_version), "3.4.2 -Git Commit: gdf0999fc6");
		
		if (file != null && !TextUtils.isEmpty(file.version_id)) {
			params.put(context.getString(R.string.analytics_key_version_id), file.version_id);
		}
		
		if(novaErrorCode != 0) {
			params.put(context.getString(R.string.analytics_key_nova_error_code), String.valueOf(novaErrorCode));
		}
		
		if(errorCode != 0) {
			params.put(context.getString(R.string.analytics_key_error_code), String.valueOf(errorCode));
		}

		if (!TextUtils.isEmpty(errorMessage)) {
			final String errorMessageToTrack;
			// Only error text from the WebGL viewer goes through hashUrlsInMessage; other viewers'
			// text is logged as given.
			if (viewerResId == R.string.analytics_value_viewer_webgl) {
				errorMessageToTrack = hashUrlsInMessage(errorMessage); 
			} else {
				errorMessageToTrack = errorMessage;
			}
			
			params.put(context.getString(R.string.analytics_key_error), errorMessageToTrack);
		}
		
		params.put(context.getString(R.string.analytics_key_sheet_type), getSheetTypeLabel(context, sheet));
		
		if (file != null) {
			params.put(context.getString(R.string.analytics_key_file_source), getFileSource(context, file));
		}
		
		if (file != null && !TextUtils.isEmpty(file.translatedFormats)) {
			params.put(context.getString(R.string.analytics_key_translate_format), file.translatedFormats);
		}
		
		if (file != null && file.translatedStatus != null) {
			params.put(context.getString(R.string.analytics_key_translate_status), file.translatedStatus.toString());
		}

		params.put(context.getString(R.string.analytics_key_retry_count), String.valueOf(retries));
		
		params.put(context.getString(R.string.analytics_key_is_sample), isSample ? context.getString(R.string.analytics_value_yes) : context.getString(R.string.analytics_value_no));
		
		// The two identifiers are alternatives: an encrypted sheet key is sent when the sheet has
		// a file URL and the hash preference is on, which defaults to off. Otherwise, the file id
		// is sent under the file-name key. WebGL uses the sheet's viewing-service URN; other
		// viewers use the file URL.
		if (sheet != null && !TextUtils.isEmpty(sheet.getFileUrl())
				&& ((A360Application) context.getApplicationContext()).getPreferences().getBoolean(R.string.hash_analytics_fields_enabled, false)) {
			final String urn = viewerResId == R.string.analytics_value_viewer_webgl ? sheet.vieweingServiceUrn : sheet.getFileUrl();
			final String encryptedKey = CipherUtil.encrypt(urn);
			params.put(context.getString(R.string.analytics_key_error_full_info_hash), encryptedKey);
		} else if (file != null && !TextUtils.isEmpty(file.id)) {
			params.put(context.getString(R.string.analytics_key_file_name), file.id);
		}
		
		return params;
	}

	public static void trackSearch(final Context context, final StorageEntity.EntitySource source, final String folderId) {
		final ArrayMap<String, String> params = new ArrayMap<String, String>();

		params.put(context.getString(R.string.analytics_key_type), context.getString(R.string.analytics_value_search_type_data));

		// Only the exact root-storage id string counts as root. A null or any other id is reported
		// as a folder-level search.
		final String level = (folderId != null && "A360_Android_root_storage_ID".equals(folderId)) ? context.getString(R.string.analytics_value_search_source_root) : context.getString(R.string.analytics_value_search_source_folder);

		params.put(context.getString(R.string.analytics_key_level), level);
		final String trackerSource;

		// The Fusion label is used only when the Fusion product type's name equals the literal
		// "A360". Otherwise the label comes from the search source.
		if ("A360".equals(ProductType.Fusion.name())) {
			trackerSource = context.getString(R.string.analytics_value_search_source_fusion);
		} else {
			trackerSource = SearchSourceLabels.getSearchSourceLabel(context, source);
		}

		params.put(context.getString(R.string.analytics_key_source), trackerSource);

		Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(R.string.analytics_event_name_search), params);
	}
	
	public static void trackCommentSelect(final Context context, final FileCommentEntity comment, final int sourceResId) {
		final Map<String, String> params = new ArrayMap<String, String>();
		
		// Checks run in a fixed order: markup, then object (has an Lmv part), then point, then
		// plain text. A markup comment with a point is therefore reported as markup.
		final int typeResId = comment.isMarkupComment() ?
			                  R.string.analytics_value_comment_type_markup :
		                      comment.hasLmvPart() ?
			                  R.string.analytics_value_comment_type_object :
		                      comment.hasPoint() ?
		                      R.string.analytics_value_comment_type_point :
		                      R.string.analytics_value_comment_type_textual;

		params.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));
		params.put(context.getString(R.string.analytics_key_type), context.getString(typeResId));
		
		Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(R.string.analytics_event_name_viewer_comments_select), params);
	}
	
	public static void trackModelMessagesForModel(final Context context, 
			final ModelMessageList messages, final ArrayMap params) {
		trackModelMessages(context, messages, R.string.analytics_value_level_model, params);
	}
	
	public static void trackSheetMessages(final Context context, final ModelMessageList messages, final ArrayMap params) {
		trackModelMessages(context, messages, R.string.analytics_value_level_sheet, params);
	}
	
	/**
	 * Logs one event per message, reusing the caller's map and changing it in place. Keys from an
	 * earlier message stay set unless overwritten, so the occurrence count from a previous message
	 * carries over when the current one has zero. A null list logs nothing.
	 */
	@SuppressWarnings("unchecked")
	private static void trackModelMessages(final Context context, final ModelMessageList messages, 
			final int levelResId, final ArrayMap params) {
		if (messages != null) {
			for (final ModelMessageEntity message : messages.getMessages()) {
				final int occurrences = message.occurrences;
				
				params.put(context.getString(R.string.analytics_key_level), context.getString(levelResId));
				params.put(context.getString(R.string.analytics_key_original_code), message.code);
			
				// Any type other than Error, including null, is labelled as a warning.
				final int typeResId = ModelMessageEntity.Type.Error.equals(message.getType()) ? R.string.analytics_value_type_error : R.string.analytics_value_type_warning;
			
				params.put(context.getString(R.string.analytics_key_type), context.getString(typeResId));
				params.put(context.getString(R.string.analytics_key_parsed_message), message.getMessages());
				
				if (occurrences > 0) {
					params.put(context.getString(R.string.analytics_key_num_of_occurrences), String.valueOf(occurrences));
				}
				
				Analytics.logEvent(context, TrackingMode.MODE_ONE, R.string.analytics_event_name_data_translation_message, params);
			}
		}
	}
	
	/**
	 * Id and message are logged exactly as given, with no null or empty checks.
	 */
	public static void trackNotificationReceived(final Context context, final String id, final String message) {
		final ArrayMap<String, String> params = new ArrayMap<String, String>();

		params.put(context.getString(R.string.analytics_key_notification_id), id);
		params.put(context.getString(R.string.analytics_key_notification_message), message);
		
		Analytics.logEvent(context, TrackingMode.MODE_ONE, 
				           context.getString(R.string.analytics_event_name_notification_receive), 
				           params);
	}
	
	public static void trackNotificationOpened(final Context context, final String id, final String message) {
		final ArrayMap<String, String> params = new ArrayMap<String, String>();

		params.put(context.getString(R.string.analytics_key_notification_id), id);
		params.put(context.getString(R.string.analytics_key_notification_message), message);
		
		Analytics.logEvent(context, TrackingMode.MODE_ONE, 
				           context.getString(R.string.analytics_event_name_notification_open), 
				           params);
	}
	
	/**
	 * The notification type is fixed to translation-completed and the action to open. This event
	 * name differs from the one used by the two-argument trackNotificationOpened.
	 */
	public static void trackNotificationOpened(final Context context) {
		final ArrayMap<String, String> params = new ArrayMap<String, String>();

		final int notificationType = R.string.analytics_value_notification_type_translation_completed;
		
		params.put(context.getString(R.string.analytics_key_type), context.getString(notificationType));
		params.put(context.getString(R.string.analytics_key_notification_action), context.getString(R.string.analytics_value_open));
		
		Analytics.logEvent(context, TrackingMode.MODE_ONE, 
				           context.getString(R.string.analytics_event_name_notification_opened), 
				           params);
	}
	
	/**
	 * The source is fixed to "other app". The extension is logged as passed, without uppercasing
	 * or an "n/a" fallback.
	 */
	public static void trackAssemblyMessage(final Context context, final String fileExtension, final boolean uploadedFile) {
		final Map<String, String> params = new ArrayMap<String, String>();
		
		params.put(context.getString(R.string.analytics_key_source), context.getString(R.string.analytics_value_source_other_app));
		params.put(context.getString(R.string.analytics_key_extension), fileExtension);
		params.put(context.getString(R.string.analytics_key_uploaded), context.getString(uploadedFile ? R.string.analytics_value_yes : R.string.analytics_value_no));
		
		Analytics.logEvent(context, TrackingMode.MODE_ONE, R.string.analytics_event_name_data_assembly_message, params);
	}
	
	/**
	 * descriptionResId is a string resource used as the description. Step and nova code are 0, so
	 * they are omitted. The WebGL viewer id means the detail text gets its URL part encrypted.
	 */
	public static void trackViewerFunctionError(final Context context, final FileEntity file, final SheetEntity sheet, 
			final int descriptionResId, final int errCode, final String errMessageDetail, final int retries, final boolean isSample) {
		// The WebGL viewer id also controls which sheet identifier the detail builder encrypts,
		// when hashing is enabled.
		final ArrayMap<String, String> params = getFileParams(context, file, sheet, 
				R.string.analytics_value_viewer_webgl, 
				R.string.analytics_value_category_viewer, 
				0, 
				descriptionResId,
				0,
				errCode,
				errMessageDetail,
				retries, 
				isSample);
		
		if (context != null) {
			Analytics.logEvent(context, 
					           TrackingMode.MODE_ONE, 
					           context.getString(R.string.analytics_event_name_viewer_function_error), 
					           params);
		}
	}
	
	/**
	 * Uses a plain HashMap and an event resource id instead of resolved text. The only key is the
	 * retry flag.
	 */
	public static void trackRenderingException(final Context context, final boolean isRetrying) {
		final HashMap<String, String> params = new HashMap<String, String>();
		
		params.put(context.getString(R.string.analytics_key_is_retrying), context.getString(isRetrying ? R.string.analytics_value_yes : R.string.analytics_value_no));
		
		Analytics.logEvent(context, TrackingMode.MODE_ONE, R.string.analytics_event_name_debug_viewer_rendering_exception, params);
	}
}
