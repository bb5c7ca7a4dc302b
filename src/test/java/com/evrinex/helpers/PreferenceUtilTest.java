/*
 * Checks three things about PreferenceUtil's encrypted strings over the "test" store. A missing
 * key decrypts to null. A written value reads back unchanged through a new instance. The stored
 * form does not contain the plain word. The Host is built first because its constructor gives the
 * device an ANDROID_ID and puts BouncyCastle first among the cipher providers, and its own
 * comments tie both to encrypted preferences.
 */
package com.evrinex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.evrinex.a360.R;
import com.evrinex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void encryptedStringsRoundTripAndAreNotStoredPlain() {
        Application app = RuntimeEnvironment.getApplication();
        new Host(app);
        PreferenceUtil prefs = new PreferenceUtil(app, "test");
        assertNull(prefs.getDecryptedString(app, R.string.app_name));

        prefs.putEncryptedString(app, R.string.app_name, "secret token");
        // Reads the raw value under the resource's string as the key, which is the form
        // putEncryptedString left in the store.
        String stored = prefs.getString(app.getString(R.string.app_name));
        // Only checks that the word "secret" is absent from the stored form, not any particular
        // encoding.
        assertFalse(stored.contains("secret"));
        // A second instance does the read, so the value must come from the store and not from
        // anything the first instance keeps.
        assertEquals("secret token", new PreferenceUtil(app, "test").getDecryptedString(app, R.string.app_name));
    }
}
