/*
 * Sends intents through IntentAccessor to EchoService and checks that what doWork produces reaches
 * the ServiceCallback. A result bundle goes to onServiceSuccess. A ServiceResult with a code goes
 * to onServiceFailure with that code and message. A thrown exception also goes to
 * onServiceFailure, with code 99999 and "General Error". The service runs only inside Host.settle,
 * so each send settles before its Answer is read. After a success, no request may still be
 * pending.
 */
package com.evrinex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentAccessorTest {

    /**
     * Chooses its answer from the extras: "throw" raises, "fail" returns code 42 with "refused",
     * and otherwise the "text" extra comes back under "echo". For example, text "hello" yields
     * echo "hello".
     */
    public static class EchoService extends BaseService {
        public EchoService() {
            super("EchoService");
        }

        @Override
        public ServiceResult doWork(String action, Bundle bundle) {
            if (bundle.getBoolean("throw")) {
                throw new IllegalStateException("broken");
            }
            if (bundle.getBoolean("fail")) {
                return new ServiceResult(42, "refused");
            }
            Bundle answer = new Bundle();
            answer.putString("echo", bundle.getString("text"));
            return new ServiceResult(answer);
        }
    }

    /**
     * Each field stays null until its own callback runs, so a null field shows that branch was
     * never taken.
     */
    static class Answer implements ServiceCallback {
        Bundle success;
        Integer code;
        String message;

        @Override
        public void onServiceSuccess(Bundle extras) {
            success = extras;
        }

        @Override
        public void onServiceFailure(int errorCode, String msg) {
            code = errorCode;
            message = msg;
        }
    }

    /**
     * Builds a fresh Answer for every send, so results from an earlier send cannot leak into later
     * asserts.
     */
    private Answer send(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Answer answer = new Answer();
        IntentAccessor.send(app, intent, answer);
        // Host's constructor copies whatever IntentAccessor.callbacks already holds into its new
        // map, so a callback registered by send survives building the host here. settle then runs
        // the service and delivers its answer.
        new Host(app).settle();
        return answer;
    }

    private Intent echo() {
        // An explicit component lets Host.resolve skip the package manager query. The "echo"
        // action is what doWork receives as its action.
        return new Intent(RuntimeEnvironment.getApplication(), EchoService.class).setAction("echo");
    }

    @Test
    public void successComesBackToItsCallback() {
        Answer answer = send(echo().putExtra("text", "hello"));
        assertEquals("hello", answer.success.getString("echo"));
        assertNull(answer.code);
        // Checks that the answered request is no longer counted as pending once its callback has
        // run.
        assertEquals(false, IntentAccessor.hasPendingRequests());
    }

    @Test
    public void failuresComeBackWithTheirCode() {
        Answer refused = send(echo().putExtra("fail", true));
        assertNull(refused.success);
        assertEquals(Integer.valueOf(42), refused.code);
        assertEquals("refused", refused.message);

        Answer broken = send(echo().putExtra("throw", true));
        // The exception thrown in doWork does not reach the caller. It comes back as a failure
        // with these fixed code and message values.
        assertEquals(Integer.valueOf(99999), broken.code);
        assertEquals("General Error", broken.message);
    }
}
