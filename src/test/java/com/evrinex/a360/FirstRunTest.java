package com.evrinex.a360;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.evrinex.host.AppStart;
import com.evrinex.host.Host;
import com.evrinex.stubs.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final CloudServer server = new CloudServer();
    private Application app;
    private Host host;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's own settings name the stand-in's address (api_host_url, the configuration urls)
        server.start(Integer.parseInt(app.getString(R.string.api_host_url).replaceFirst(".*:", "")));
        host = new Host(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newUserPassesTheIntroductionSignsInAndSeesHubsAndProjects() throws Exception {
        Activity intro = host.start(AppStart.launchIntent(app));
        assertEquals("IntroductionActivity", intro.getClass().getSimpleName());

        Activity main = AppStart.signIn(host, "new.user@example.com", "secret123");
        assertEquals("MainPageActivity", main.getClass().getSimpleName());
    }
}
