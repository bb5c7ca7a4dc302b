/*
 * Fetches the signed-in account's hubs from the network, picks a default hub and writes the result
 * to the HubEntity and UserInfoEntity content providers. fetchContent routes each service action
 * to fetchHubs in one of three list modes, and the extended mode then reads the stored hubs back
 * to set analytics user properties. fetchHubs marks one hub as default, using either the session's
 * current hub or a priority search, and then stores either that single hub or the whole list.
 * onCreate must run before fetchContent, because it fills the static session and the controller
 * that the fetch paths use.
 */
package com.evrinex.sdk.controller.service.users;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ContentSource;
import com.evrinex.helpers.intentaccessor.RefreshableService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.responses.HubResponse;
import com.evrinex.sdk.model.responses.SingleHubResponse;

public class HubService extends RefreshableService {
	private static final String packageName =
		HubService.class.getPackage().getName();

	private Application application;
	private static UserSession session;
	private A360NetworkClient controller;

	public HubService() {
		super("HubService");
	}

	/**
	 * Builds the request intent: true asks for the default-hub action and false for the
	 * extended-hub action, and the refresh-rate extra is always set to false.
	 */
	public static Intent getHubsIntent(final Context context, boolean defaultHub) {
		final String action = BaseService.getAction( context, defaultHub ? SdkActions.Action_HubService_getDefaultHub : SdkActions.Action_HubService_getExtendedHub, HubService.class);
		final Intent intent = new Intent( action );
        RefreshableService.putRefreshRateExtra( intent, false );
		return intent;
	}

	/**
	 * Always copies the actions string into the bundle, even when it is null, and sets the failure
	 * flag only when the result is not a success.
	 */
	private static ServiceResult withHubActions(ServiceResult result, String actionsString) {
		if (!result.isSuccess()) {
			result.getBundle().putBoolean("HubServiceRESPONSE_ACCOUNT_CREATION_FAILED_ON_GET_HUBS", true);
		}
		result.getBundle().putString("HubServiceBUNDLE_EXTRA_HUBS_ACTIONS", actionsString);
		return result;
	}

	/**
	 * A null response gets a bare ServiceResult with neither the actions string nor the failure
	 * flag.
	 */
	private static ServiceResult createResult(HubResponse response) {
		ServiceResult result = new ServiceResult(response);
		return response != null ? withHubActions(result, response.actionsJson) : result;
	}

	/**
	 * Hub list modes other than HUBS, which are EXTENDED and DEFAULT, both request the extended
	 * hub list.
	 */
	public static ServiceResult fetchHubs(A360NetworkClient controller,
										   ContentResolver contentResolver,
										   UserSession session,
										   int hubListMode,
										   boolean resolveConflicts) {
		HubResponse response = null;
		if (hubListMode == HubListMode.HUBS) {
			response = controller
					.requestAction(
							session.getAccountInfo().getAction(NovaActionsEnum.getHubs),
							HubResponse.class,
							controller.createAuthBundle());
		} else {
			response = controller
					.requestAction(
							session.getAccountInfo().getAction(NovaActionsEnum.getHubsExtended),
							HubResponse.class,
							controller.createAuthBundle());
		}
		if (response != null && response.isSuccess()) {
			if (response.hubsList != null && response.hubsList.size() > 0) {
				// save the userInfo to ContentProvider and store the id
				if (hubListMode == HubListMode.EXTENDED) {
					for (HubEntity hub : response.hubsList) {
						saveUserInfo(hub, contentResolver, session);
					}
				}
				BaseApiEntitiesList<HubEntity> hubsList = response.hubsList;
				if (hubsList != null ) {
					// if we have an existing hub ID be sure to mark it as the default before we continue.
					String existingDefaultId = null;
					// This check reads the static session set in onCreate, not the session
					// argument, and keeping the current hub takes precedence over the priority
					// search.
					if ( HubService.session != null && HubService.session.getHub() != null ) {
						existingDefaultId = HubService.session.getHub().id;
						markDefaultHub( hubsList, existingDefaultId );
					} else if ( resolveConflicts && hubsList.size() > 1 ) {
						// The search keeps the first hub with priority 1, otherwise the last hub
						// of the best class seen. For example, priorities 3, 2, 4 give: the first
						// hub is taken and the best becomes 3, the second replaces it and the best
						// becomes 2, and the third is skipped because 2 is not greater than 3.
						int hubHighestPriority = 4;
						String hubToSaveId = null;
						// a lower priority value wins; priority 1 ends the search
						for (HubEntity hub : hubsList) {
							// Fills in the hub's derived fields, which getHubPriorityByType reads.
							hub.setHubExtraFields();

							int priority = hub.getHubPriorityByType();
							if (priority == 1) {
								hubToSaveId = hub.id;
								break;
							}
							if (priority == 2) {
								hubToSaveId = hub.id;
								hubHighestPriority = priority;
								continue;
							}
							if (priority == 3 && hubHighestPriority > 2) {
								hubToSaveId = hub.id;
								hubHighestPriority = priority;
								continue;
							}
							if (priority == 4 && hubHighestPriority > 3) {
								hubToSaveId = hub.id;
								hubHighestPriority = priority;
							}
						}
						if ( !TextUtils.isEmpty( hubToSaveId ) ) {
							existingDefaultId = hubToSaveId;
							markDefaultHub( hubsList, existingDefaultId );
						}
					}
				}
				
				if (hubListMode == HubListMode.DEFAULT) {
					// In DEFAULT mode the table is cleared and at most one hub is stored: an LDAP
					// hub first, then a hub flagged as default. If neither matches, the table
					// stays empty and the code falls through to the result at the end.
					session.ready = true;
					contentResolver.delete(HubEntity.CONTENT_URI, null, null);
					session.ready = true;
					if (saveMatchingHub(contentResolver, session, response, HubMatchMode.LDAP)) {
						return createResult(response);
					}
					if (saveMatchingHub(contentResolver, session, response, HubMatchMode.DEFAULT)) {
						return createResult(response);
					}
				} else {
					// The other modes store every hub, and the session is only marked ready when
					// there is exactly one hub, since then no choice is needed.
					contentResolver.bulkInsert(HubEntity.CONTENT_URI,
							response.hubsList.toContentValues());
					session.ready = response.hubsList.size() == 1;
				}

			} else {
				// A successful response with a null or empty list returns early and carries an
				// extra flag so callers can tell it apart.
				ServiceResult result = createResult(response);
				result.getBundle().putBoolean("HubServiceBUNDLE_EXTRA_EMPTY_HUBS_LIST", true);
				return result;
			}
		}
		return createResult(response);
	}

	/**
	 * After this loop only hubs whose id equals the chosen id are flagged, and if the id is absent
	 * from the list no hub stays flagged as default.
	 */
	private static void markDefaultHub(BaseApiEntitiesList<HubEntity> hubsList, String existingDefaultId) {
		for (HubEntity hub : hubsList) {
            if ( hub.id.equals( existingDefaultId ) ) {
                hub.isDefault = true;
            } else {
                hub.isDefault = false;
            }
		}
	}

	/**
	 * Stores the hub's embedded user info and links its id to the hub. If the session's current
	 * hub has the same id, that hub is replaced by this object, which now carries the userInfoId.
	 */
	private static void saveUserInfo(HubEntity hub, ContentResolver contentResolver, UserSession session) {
		if (hub.userInfo != null) {
			contentResolver.insert(UserInfoEntity.CONTENT_URI, hub.userInfo.toContentValues());
			hub.userInfoId = hub.userInfo.id;
			if (session.getHub() != null && session.getHub().id.equals(hub.id)) {
				session.setHub(hub);
			}		
		}
	}

	/**
	 * Stops at the first hub, in list order, that matches the mode. Because setHub runs before
	 * saveUserInfo, the id check in saveUserInfo matches and the same hub is set again with its
	 * userInfoId filled in.
	 */
	private static boolean saveMatchingHub(ContentResolver contentResolver, UserSession session, HubResponse response, int matchMode) {
		boolean isFound = false;
		for (HubEntity hub : response.hubsList) {		
			if (matchMode == HubMatchMode.DEFAULT && hub.isDefault) {
				contentResolver.insert(HubEntity.CONTENT_URI, hub.toContentValues());
				session.setHub(hub);
				saveUserInfo(hub, contentResolver, session);
				isFound = true;
				break;
			}
			if (matchMode == HubMatchMode.LDAP && hub.isLdap) {
				contentResolver.insert(HubEntity.CONTENT_URI, hub.toContentValues());
				session.setHub(hub);
				saveUserInfo(hub, contentResolver, session);
				new StringBuilder("Found hub with isLdap: ").append(hub.name);
				isFound = true;
				break;
			}		
		}
		return isFound;
	}

    /**
     * Delegates in HUBS mode, so this requests the getHubs action, not the extended list.
     */
    public static ServiceResult fetchDefaultHubs(A360NetworkClient controller,
										   ContentResolver contentResolver,
										   UserSession session,
										   boolean resolveConflicts) {
        return fetchHubs(controller, contentResolver, session, HubListMode.HUBS, resolveConflicts);
    }

	public static SingleHubResponse fetchSingleHub(A360NetworkClient controller, ContentResolver contentResolver, UserSession session, NovaSingleAction action) {
		SingleHubResponse response = controller.requestAction(
				action,
				SingleHubResponse.class,
				controller.createAuthBundle());

		// Inserts the single hub without clearing the table, and returns the raw response instead
		// of a ServiceResult.
		if (response != null && response.isSuccess() && response.hubEntity != null) {
			session.ready = true;
			contentResolver.insert(HubEntity.CONTENT_URI, response.hubEntity.toContentValues());
		}

		return response;
	}

	@Override
	protected final ContentSource getContentSource(final String action) {
		return null;
	}

	@Override
	protected final ServiceResult fetchContent(final String action, final Bundle extras) {
		// The fusion flag defaults to true when the extra is missing, and it is passed to
		// fetchHubs as resolveConflicts.
		boolean isfusion = extras.getBoolean("IS_FUSION_APP", true);
		ServiceResult retVal;

		if (actionEqual(SdkActions.Action_HubService_getHubsList, action)) {
			retVal = fetchHubs(controller, getContentResolver(), session, HubListMode.HUBS, isfusion);
		} else if (actionEqual(SdkActions.Action_HubService_getExtendedHub, action)) {
			retVal = fetchHubs(controller, getContentResolver(), session, HubListMode.EXTENDED, isfusion);

			// Reads back every stored hub, not only the ones from this request, to find the
			// highest hub type code and whether any hub has a Fusion entitlement.
			Cursor cursor = getContentResolver().query(HubEntity.CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				HubEntity.HubType hubType = HubEntity.HubType.Personal;
				boolean isFusionUser = false;
				do {
					HubEntity hub = BaseEntity.createFromCursor(HubEntity.class,cursor);
					// The type starts at Personal and is replaced only by a strictly greater code,
					// so ties keep the earlier type.
					if (hub.type.getHubTypeCode() > hubType.getHubTypeCode()) {
						hubType = hub.type;
					}
					if (hub.entitlementType == HubEntity.HubEntitlementType.Fusion) {
						isFusionUser = true;
					}
				} while (cursor.moveToNext());

				// Only a positive value is ever written for the fusion property. It is never
				// cleared here.
				if (isFusionUser) {
					Analytics.setUserProperty(this, getString(SdkActions.analytics_key_user_property_fusion_user), getString(SdkActions.analytics_value_yes));
				}
				int subscription = SdkActions.analytics_value_subscription_type_free;
				switch (hubType) {
					case Business:
						subscription = SdkActions.analytics_value_subscription_type_team;
						break;
					case Enterprise:
						subscription = SdkActions.analytics_value_subscription_type_enterprise;
						break;
					case Personal:
						subscription = SdkActions.analytics_value_subscription_type_free;
						break;
				}
				Analytics.setUserProperty(this, getString(SdkActions.analytics_key_user_property_subscription), getString(subscription));
			}
			// The cursor is closed outside the moveToFirst check, so an empty cursor is also
			// released.
			if (cursor != null) {
				cursor.close();
			}
		} else if (actionEqual(SdkActions.Action_HubService_getDefaultHub, action)) {
			retVal = fetchHubs(controller, getContentResolver(), session, HubListMode.DEFAULT, isfusion);
		} else {
			retVal = ServiceResult.failure();
		}

		// Applies the actions string already stored by createResult a second time, so the failure
		// flag is also set on unrecognised actions and on null responses.
		return withHubActions(retVal, retVal.getBundle().getString("HubServiceBUNDLE_EXTRA_HUBS_ACTIONS"));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.application = (Application)getApplicationContext();
		// Fills the static session shared by all instances. fetchHubs reads it when it keeps the
		// existing default hub.
		HubService.session = UserSession.getInstance();
		this.controller = HubService.session.accountController;
	}
}
