/*
 * Turns an error report from the viewer into a message and an ErrorCodes value and passes both to
 * every registered ErrorListener. The report is expected to be JSON with an integer "code" field,
 * which is matched against the enum's numeric values.
 */
package com.evrinex.lmv.bridge.control;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the errors
 * 
 */
public class ErrorHandler extends Observer<ErrorHandler.ErrorListener> {
	/**
	 * 
	 * Listener to the Error event
	 * 
	 */
	public interface ErrorListener {
		void onError(String errorMessage, ErrorCodes errorCode);
	}

	public enum ErrorCodes {
		JS_RUNTIME_ERROR(-1),
		UNKNOWN_FAILURE(1),
		BAD_DATA(2),
		NETWORK_FAILURE(3),
		NETWORK_ACCESS_DENIED(4),
		NETWORK_FILE_NOT_FOUND(5),
		NETWORK_SERVER_ERROR(6),
		NETWORK_UNHANDLED_RESPONSE_CODE(7),
		BROWSER_WEBGL_NOT_SUPPORTED(8),
		BAD_DATA_NO_VIEWABLE_CONTENT(9),
		BROWSER_WEBGL_DISABLED(10),
		BAD_DATA_MODEL_IS_EMPTY(11),
		RTC_ERROR(12),
		UNSUPPORTED_FILE_EXTENSION(13),
		VIEWER_INTERNAL_ERROR(14);
		private int mErrorCode;

		ErrorCodes(int code) {
			mErrorCode = code;
		}

		/**
		 * Searches by the numeric code, not by declaration position: 5 gives
		 * NETWORK_FILE_NOT_FOUND even though it is the seventh constant, and a number that no
		 * constant carries gives null.
		 */
		public static ErrorCodes fromInt(int errorValue) {
			for (ErrorCodes error : ErrorCodes.values()) {
				if (error.getValue() == errorValue)
					return error;
			}
			return null;
		}

		/**
		 * gets error code
		 * 
		 * @return int
		 */
		public final int getValue() {
			return mErrorCode;
		}
	}

	/**
	 * The method is invoked when there's an error
	 */
	public void onError(String errorMessage) {
		ErrorCodes errorCode = ErrorCodes.UNKNOWN_FAILURE;
		// Text that does not parse, or a "code" that is missing or not an integer, throws
		// JSONException, which leaves UNKNOWN_FAILURE and blanks the message.
		try {
			JSONObject json = new JSONObject(errorMessage);
			errorCode = ErrorCodes.fromInt(json.getInt("code"));			
		} catch (JSONException e) {
			errorMessage = "";
		}
	
		for (ErrorListener listener : getObservers()) {
			listener.onError(errorMessage, errorCode);
		}
	}
}
