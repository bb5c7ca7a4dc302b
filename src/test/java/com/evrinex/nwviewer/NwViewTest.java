/*
 * Checks NwView's error reporting, its authorization header lookup and its one-time screenshot
 * delivery, on views attached to a real Robolectric activity. Error reports reach StatusCallbacks
 * through the main looper, so the tests idle that looper before reading what was recorded.
 */
package com.evrinex.nwviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NwViewTest {

    /** Records what the view reports; the rest of the interface is unused here. */
    static class Status implements StatusCallbacks {
        final List<String> calls = new ArrayList<>();
        public void onLoadProgress(float loadTime) { }
        public void onLoadMessage(String message) { }
        public void onLoadFinished(boolean success) { calls.add("finished " + success); }
        public void onRenderingStarted() { }
        public void onRenderingFinished() { }
        public void onTexturesPending() { }
        public void onPendingTexturesCompleted() { }
        public void onViewerLoadError(NwViewerError error) { calls.add("loadError " + error.getErrorCode()); }
        public void onViewerException(NwViewerError error) { calls.add("exception " + error.getErrorCode()); }
        public double getUsedMemorySize() { return 0; }
    }

    private NwView attachedView(Status status, AuthorizationInterface auth) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is set as the activity's content so that it is attached to a window.
        NwView view = new NwView(activity, "a360://host/items/x", "guid", false, auth, status, null);
        activity.setContentView(view);
        return view;
    }

    @Test
    public void errorCodesWithHighBitsOrNegativeFailAndAreReportedExcept2048() {
        Status status = new Status();
        NwView view = attachedView(status, null);

        // Code 5 returns false and reports nothing. Codes 64 and 2048 both fail, but only 64
        // appears in the recorded calls.
        assertFalse(view.checkAndReportError(5, null));
        assertTrue(view.checkAndReportError(64, "bad"));
        assertTrue(view.checkAndReportError(2048, null));
        // Idling here delivers the 64 report while mIsLoadingComplete is still false. It therefore
        // counts as a load error whether its kind is decided at the call or at delivery.
        ShadowLooper.idleMainLooper();
        view.mIsLoadingComplete = true;
        assertTrue(view.checkAndReportError(-5, "render"));
        ShadowLooper.idleMainLooper();

        // before the model loaded an error is a load error, afterwards a viewer exception
        assertEquals(java.util.Arrays.asList("loadError 64", "exception -5"), status.calls);
    }

    @Test
    public void authHeaderComesFromTheHandlerForTheEncodedHttpsUrl() {
        final List<String> asked = new ArrayList<>();
        NwView view = attachedView(new Status(), new AuthorizationInterface() {
            public String getAuthorizationHeader(String url, boolean failure) {
                asked.add(url + " " + failure);
                return "Authorization:Bearer t";
            }
        });
        // The a360 scheme becomes https and the part after items/ is form-encoded, so the space
        // turns into + and the slash into %2F. The failure flag is passed through unchanged.
        assertEquals("Authorization:Bearer t", view.doOAuth("a360://host/items/a b/c", true));
        assertEquals("https://host/items/a+b%2Fc true", asked.get(0));
        // Without a handler the view answers with the fixed dummy:dummy header and asks no one.
        assertEquals("dummy:dummy", attachedView(new Status(), null).doOAuth("a360://host/items/x", false));
    }

    @Test
    public void screenshotGoesToTheLastListenerOnce() {
        NwView view = attachedView(new Status(), null);
        final List<Bitmap> taken = new ArrayList<>();
        view.requestScreenshot(new ScreenshotListener() {
            public void screenshotTaken(Bitmap bitmap) { taken.add(bitmap); }
        });
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
        // The task runs twice on purpose. The first run hands the bitmap over and clears the
        // listener, so the second run finds no listener.
        new ScreenshotReadyTask(view, bitmap).run();
        new ScreenshotReadyTask(view, bitmap).run();
        assertEquals(1, taken.size());
        assertNull(view.mScreenshotListener);
    }
}
