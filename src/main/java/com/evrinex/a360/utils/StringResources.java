package com.evrinex.a360.utils;

import android.content.res.Resources;

import com.evrinex.a360.R;

public final class StringResources {

	/**
	 * Purpose of this method is to allow for formatting a string resource by using the app name string resource as formatting argument.
	 * @param res Resource
	 * @param formatAsmString String resource to use as formatting idiom
	 * @return final formatted String
	 */
	public static String formatWithAppName(Resources res, int formatAsmString) {
		// app_name_param is the only format argument, so the format string should reference
		// exactly one argument.
		return formatString(res, formatAsmString, R.string.app_name_param);
	}

	/**
	 * Purpose of this method is to allow for formatting a string resource by using one or more string resources as formatting arguments.
	 * @param res Resource
	 * @param formatAsmString String resource to use as formatting idiom
	 * @param argsString String resources to use as formatting arguments
	 * @return final formatted String
	 */
	public static String formatString(Resources res, int formatAsmString, int... argsString) {
		// Every argument id is resolved to its string before formatting. With no ids, the format
		// string is used with an empty argument array, and an unknown id throws
		// Resources.NotFoundException.
		String[] args = new String[argsString.length]; 
		for(int i=0; i<argsString.length; i++){
			args[i] = res.getString(argsString[i]);			
		}
		
		return res.getString(formatAsmString, args);

	}

}
