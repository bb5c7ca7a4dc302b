/*
 * Calls TokenBroadcastReceiver directly with hand-built answer intents. It checks that each answer
 * is routed, by its token, to the callback registered under that token in the static
 * IntentAccessor.callbacks map. The failure extras go in under the broadcast's own keys and are
 * read back under IntentResources' keys, so the receiver must carry them across. No looper or Host
 * is involved; onReceive runs synchronously on the test thread.
 */
package com.evrinex.helpers.intentaccessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import com.evrinex.helpers.util.intentaccessor.IntentResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Sign-in and sign-up hear their service's answer through IntentAccessorCallBack: a failure must
 * reach onError with the code and message the screen shows, a success onSuccess with the result.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentAccessorCallBackTest {

    /**
     * Keeps whichever of the two callbacks ran; the other field stays null.
     */
    static final class Recorder extends IntentAccessor.IntentAccessorCallBack {
        Bundle success;
        Intent error;

        @Override
        public void onSuccess(Bundle data) {
            success = data;
        }

        @Override
        public void onError(Intent intent) {
            error = intent;
        }
    }

    /**
     * Builds an intent the way the service's broadcast looks, with the accessor's action and the
     * token that selects the callback. The keys are spelled out literally, so they must match what
     * the receiver reads.
     */
    private static Intent answer(String token) {
        Intent answer = new Intent("BROADCAST_ACTION_ACCESSOR_BROADCAST");
        answer.putExtra("BROADCAST_INTENT_ACCESSOR_TOKEN", token);
        return answer;
    }

    @Test
    public void serviceAnswerReachesTheScreenCallback() {
        // Assigning a fresh map drops callbacks left by other tests. It also replaces any map a
        // Host installed, including that map's guard against threads of an earlier process.
        IntentAccessor.callbacks = new HashMap<String, ServiceCallback>();
        Recorder failed = new Recorder();
        Recorder succeeded = new Recorder();
        IntentAccessor.callbacks.put("failed", failed);
        IntentAccessor.callbacks.put("succeeded", succeeded);

        Intent failure = answer("failed");
        failure.putExtra("BROADCAST_INTENT_ERROR_CODE", 100);
        failure.putExtra("BROADCAST_INTENT_ERROR_MSG_TO_USER", "wrong credentials");
        new TokenBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), failure);

        Bundle result = new Bundle();
        result.putString("user", "a@b.c");
        Intent success = answer("succeeded");
        success.putExtra("BROADCAST_INTENT_SERVICE_RESULT_BUNDLE", result);
        new TokenBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), success);

        // Reads with a default of 0, so a missing code cannot pass as 100.
        assertEquals(100, failed.error.getIntExtra(IntentResources.RESULT_ERROR_CODE, 0));
        assertEquals("wrong credentials", failed.error.getStringExtra(IntentResources.RESULT_ERROR_HINT));
        // Each token must reach only its own recorder; the untouched field on each one proves the
        // other branch did not run.
        assertNull(failed.success);
        assertEquals("a@b.c", succeeded.success.getString("user"));
        assertNull(succeeded.error);
    }
}
