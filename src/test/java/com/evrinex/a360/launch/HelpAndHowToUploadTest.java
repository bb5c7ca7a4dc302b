/*
 * Each test adds a device account, launches straight to the main page and clicks one menu item
 * through menu(). Help must load the help_desk_default address from the server's environment
 * configuration into the in-app web view. The tutorial must offer more than one slide.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.evrinex.a360.R;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.authenticator.AccountHelper;

import org.junit.Test;

/** Help and the how-to-upload tutorial from the main page's menu. */
public class HelpAndHowToUploadTest extends LaunchTestBase {

    /**
     * The account is added before launch, so the start routes to the main page whose menu holds
     * the item. Settling lets the new screen come up before host.current() is read.
     */
    private Activity menu(int item) {
        AccountHelper.addAccount(app, UserSession.getInstance(), "learner@example.com", "secret123");
        shadowOf(launch()).clickMenuItem(item);
        host.settle();
        return host.current();
    }

    @Test
    public void helpShowsTheConfiguredHelpPageInTheApp() throws Exception {
        Activity help = menu(R.id.menu_action_help);
        assertEquals("HelpWebPageActivity", help.getClass().getSimpleName());
        WebView page = help.findViewById(R.id.base_web_page_web_view);
        assertEquals(server.store().envConfig.get("help_desk_default"), shadowOf(page).getLastLoadedUrl());
        assertNotNull(host.browse(page, null));
    }

    @Test
    public void howToUploadShowsItsSlides() {
        Activity tutorial = menu(R.id.menu_how_to_upload);
        assertEquals("HowToUploadActivity", tutorial.getClass().getSimpleName());
        ViewPager pager = tutorial.findViewById(R.id.activity_view_pager_viewpager);
        // More than one page means the tutorial is not a single static screen.
        assertTrue(pager.getAdapter().getCount() > 1);
    }
}
