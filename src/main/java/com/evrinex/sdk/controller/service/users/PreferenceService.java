/*
 * Reads or updates the account's drive preference through the account network client as an
 * intent-driven service. Callers build an intent with one of the two factory methods, and doWork
 * picks the controller call from the action and the boolean extra. onCreate must run first,
 * because it supplies the controller from the UserSession singleton.
 */
package com.evrinex.sdk.controller.service.users;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;

public class PreferenceService extends BaseService {

	private static final String packageName = PreferenceService.class.getPackage().getName();
	private Application application;
	private static UserSession session;
	private A360NetworkClient controller;

	public static final String EXTRA_SHOW_DRIVE = "INTENT_SHOW_DRIVE";
	public static final String EXTRA_IS_DRIVE_APP = "INTENT_IS_DRIVE_APP";

	public PreferenceService() {
		super("PreferenceService");
	}

	public static Intent createSetDrivePreferenceIntent(final Context context, boolean show){
		final String action = getAction(context, SdkActions.Action_PreferenceService_setDrivePreference, PreferenceService.class);
		final Intent intent = new Intent( action );
		intent.putExtra(EXTRA_SHOW_DRIVE, show);
		return intent;
	}

	public static Intent createGetDrivePreferenceIntent(final Context context, boolean isDriveApp){
		final String action = getAction(context, SdkActions.Action_PreferenceService_getDrivePreference, PreferenceService.class);
		final Intent intent = new Intent( action );
		intent.putExtra(EXTRA_IS_DRIVE_APP, isDriveApp);
		return intent;
	}


	@Override
	protected ServiceResult doWork(final String action, final Bundle extras) {
		ServiceResult serviceResult = null;

		if (actionEqual(SdkActions.Action_PreferenceService_getDrivePreference, action)){
			// The get path only calls the network when the caller marked itself as the drive app.
			// Without the extra, getBoolean yields false and no request is made.
			if (extras.getBoolean(EXTRA_IS_DRIVE_APP)) {
				serviceResult = new ServiceResult(controller.getDrivePreference());
			}
		}else if (actionEqual(SdkActions.Action_PreferenceService_setDrivePreference, action)){
			// The set path requires the show extra to be present, so a missing value never turns
			// into a false update.
			if(extras != null && extras.containsKey(EXTRA_SHOW_DRIVE)){
				boolean show = extras.getBoolean(EXTRA_SHOW_DRIVE);
				serviceResult = new ServiceResult(controller.updateDrivePreference(NovaActionsEnum.setDrivePreference, show));
			}
		}
		return serviceResult;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.application = (Application)getApplicationContext();
		PreferenceService.session = UserSession.getInstance();
		this.controller = PreferenceService.session.accountController;
	}
}
