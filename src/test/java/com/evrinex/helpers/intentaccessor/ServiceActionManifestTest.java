package com.evrinex.helpers.intentaccessor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.evrinex.a360.R;
import com.evrinex.helpers.intentaccessor.internal.WakefulService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Service work is sent by action: the action is read from the service's manifest meta-data under
 * the key string, and the action must resolve back to that service.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceActionManifestTest {

    @Test
    public void actionFromMetaDataResolvesToItsService() {
        Context context = RuntimeEnvironment.getApplication();
        String service = "com.evrinex.lmv.controller.service.PartsListService";
        String action = BaseService.getAction(context, context.getString(R.string.Action_PartsListService_getLayers), service);

        Intent explicit = WakefulService.createExplicitFromImplicitIntent(context, new Intent(action));

        assertEquals(service, explicit.getComponent().getClassName());
    }
}
