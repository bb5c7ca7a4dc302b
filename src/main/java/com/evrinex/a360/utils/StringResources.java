package com.evrinex.a360.utils;

import android.content.res.Resources;

import com.evrinex.a360.R;

public final class StringResources {

	/**
	 * Purpose of this method is to allow for formatting a string resource by using the app name string resource as formatting argument.
	 * @param res Resource
	 * @param formatResId String resource to use as formatting idiom
	 * @return final formatted String
	 */
	public static String formatWithAppName(Resources res, int formatResId) {
		// app_name_param is the only format argument, so the format string should reference
		// exactly one argument.
		return formatString(res, formatResId, R.string.app_name_param);
	}

	/**
	 * Purpose of this method is to allow for formatting a string resource by using one or more string resources as formatting arguments.
	 * @param res Resource
	 * @param formatResId String resource to use as formatting idiom
	 * @param argResIds String resources to use as formatting arguments
	 * @return final formatted String
	 */
	public static String formatString(Resources res, int formatResId, int... argResIds) {
		// Every argument id is resolved to its string before formatting. With no ids, the format
		// string is used with an empty argument array, and an unknown id throws
		// Resources.NotFoundException.
		String[] args = new String[argResIds.length]; 
		for(int i=0; i<argResIds.length; i++){
			args[i] = res.getString(argResIds[i]);			
		}
		
		return res.getString(formatResId, args);

	}

}
