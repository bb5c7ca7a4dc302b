/*
 * Walks the manifest's com.evrinex.sdk services and checks each meta-data key that is also the
 * name of a string resource. Each such key is turned into an action with BaseService.getAction,
 * and WakefulService must resolve that action back to the same service class. The count of 49
 * fixes how many such keys exist, so adding or removing one changes the expected number. The last
 * check covers the action HubService.getHubsIntent builds when passed true.
 */
package com.evrinex.sdk.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.internal.WakefulService;
import com.evrinex.sdk.controller.service.users.HubService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every action key an sdk service reads (a string resource naming its manifest meta-data) gives an
 * action that starts that service.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceActionsTest {

    @Test
    public void everyServiceActionStartsItsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_META_DATA).services;
        int checked = 0;
        for (ServiceInfo service : services) {
            // Services with no meta-data or from other packages carry no sdk action keys and are
            // skipped.
            if (service.metaData == null || !service.name.startsWith("com.evrinex.sdk.")) {
                continue;
            }
            for (String key : service.metaData.keySet()) {
                int keyResId = app.getResources().getIdentifier(key, "string", app.getPackageName());
                // getIdentifier returns 0 when no string resource has that name, so such a key is
                // not an action key.
                if (keyResId == 0) {
                    continue;
                }
                String action = BaseService.getAction(app, keyResId, Class.forName(service.name));
                Intent explicit = WakefulService.createExplicitFromImplicitIntent(app, new Intent(action));
                // The key is the assertion message, so a failure names the meta-data key that
                // resolved to the wrong component.
                assertEquals(key, service.name, explicit.getComponent().getClassName());
                checked++;
            }
        }
        assertEquals(49, checked);
        assertTrue(HubService.getHubsIntent(app, true).getAction().endsWith("HubService_getDefaultHub"));
    }
}
