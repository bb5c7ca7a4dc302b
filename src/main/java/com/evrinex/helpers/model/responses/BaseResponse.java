/*
 * Models a response whose success depends only on whether an error object was deserialized. The
 * error's message is exposed for users and its description for debugging.
 */
package com.evrinex.helpers.model.responses;

import com.evrinex.helpers.model.interfaces.BaseResponseInterface;

import java.io.Serializable;

public class BaseResponse implements BaseResponseInterface {

	public Error error;

	@Override
	public boolean isSuccess() {
		return error == null;
	}

	@Override
	public String getErrorToUser() {
		return error.message;
	}

	@Override
	public String getErrorToDebug() {
		return error.description;
	}

	public static class Error implements Serializable {

		private static final long serialVersionUID = 6689645428626933972L;

		public int code;

		public String message;

		public String description;

	}

}
