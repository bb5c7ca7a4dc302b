package com.evrinex.a360.ui.fragments.activities2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.base.BaseWebPageActivity;
import com.evrinex.sdk.StandInTest;
import com.evrinex.stubs.server.CloudStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

/** The activity feeds as the main page shows them: the hub's Activity tab and a project's. */
public class FeedTest extends StandInTest {

    /**
     * Set by seedFeed or openPost and read by later steps; the assertions rely on edits made
     * through it after sign-in being what the app fetches next.
     */
    private CloudStore store;
    private CloudStore.Project project;
    private String ann;

    /** The signed-in session outlives the test in this process: tests from the launcher start without it. */
    @After
    public void signOut() {
        session.accountInfo = null;
        session.cachedToken = null;
        session.ready = false;
        session.setHub(null);
    }

    /** Settles, also waiting for the lists' cursor loaders, which load on background threads. */
    private void settle() throws Exception {
        // The pool is a private static field, so it is read by reflection; host.settle drains only
        // the main looper, not these threads.
        ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(
                Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        // The loop repeats because a finished load posts its result to the main looper, and that
        // can start further loads; it ends only when a pass leaves the main looper idle.
        do {
            host.settle();
            // Both running and queued tasks are checked, since a task can wait in the queue before
            // a thread takes it.
            while (loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty()) {
                Thread.sleep(5);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Ann, signed in, with one activity of each kind in her first project. */
    private void seedFeed() {
        signIn("ann@example.com");
        store = server.store();
        // seedFeed and openPost both add their activities to the first project the store yields.
        project = store.projects.values().iterator().next();
        ann = store.userByEmail("ann@example.com").id;
        store.addActivity(project, ann, "0", "Hello").body = "First message";
        CloudStore.Activity link = store.addActivity(project, ann, "1", "Spec sheet");
        // The test only checks that the link card hands this exact URL to an external viewer, so
        // nothing ever fetches it.
        link.url = "http://127.0.0.1:9/spec";
        link.description = "The spec";
        CloudStore.Activity event = store.addActivity(project, ann, "3", "Review");
        event.location = "Room 4";
        event.startTimeMs = store.now();
        store.addWiki(project.id, ann, "Guide", "How we work");
        CloudStore.Item folder = store.items.get(project.rootFolderId);
        CloudStore.Activity files = store.addActivity(project, ann, "6", "Two files");
        // Each putFile both stores a file in the root folder and, as the eight-card count shows,
        // adds its own card; the two ids then make this activity the several-files card.
        files.fileIds.add(store.putFile(folder, "plan.pdf", new byte[]{1, 2}, ann).id);
        files.fileIds.add(store.putFile(folder, "photo.png", new byte[]{3}, ann).id);
    }

    /** The Activity tab of the screen the main page's home shows. */
    private ListView feed(Activity main) throws Exception {
        View home = main.findViewById(R.id.frament_home_fragment_container);
        ((ViewPager) home.findViewById(R.id.fragment_view_pager_slidingpager)).setCurrentItem(1);
        settle();
        return (ListView) home.findViewById(R.id.data_list_activites);
    }

    /** The texts of every card the feed's adapter makes, one line each. */
    private static String cards(ListView list) {
        StringBuilder all = new StringBuilder();
        // Each card is built by the adapter with no recycled view, so every position is rendered,
        // including rows scrolled off screen; each card's text ends with a newline.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), all);
            all.append("\n");
        }
        return all.toString();
    }

    /**
     * Appends each visible TextView's text in depth-first order, each followed by a bar, so an
     * assertion can match a run such as a title, body and comment count. Only a TextView's own
     * visibility is checked, so text inside a hidden container is still collected.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The user flings the list to its end and lets go. */
    private void scrollToEnd(ListView list) throws Exception {
        // Calling the feed's own scroll listener directly plays the user's fling.
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        int count = list.getAdapter().getCount();
        // Reports the first visible row as 0, with all count rows visible out of count, so the
        // last card counts as on screen; with four cards loaded this is onScroll(list, 0, 4, 4).
        listener.onScroll(list, 0, count, count);
        // Reaching the idle state is the letting go; settle then waits for whatever page request
        // the listener starts.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** Eight cards: a message, a link, an event, a wiki page, two files, several files, the project's creation. */
    private static void assertEveryKind(ListView list) {
        String cards = cards(list);
        // Eight cards: the four activities added directly, the wiki page, one card for each of the
        // two uploaded files, and the project's creation.
        assertEquals(8, list.getAdapter().getCount());
        // The texts are searched in the joined dump of all cards, so neither their order nor which
        // card holds them is asserted; the expected text doubles as the failure message.
        for (String shown : new String[]{"First message", "127.0.0.1", "Room 4", "How we work", "plan.pdf", "photo.png", "Uploaded 2 files", "created the project"}) {
            assertTrue(shown, cards.contains(shown));
        }
    }

    @Test
    public void userAndProjectFeedsShowEveryKindOfCardPageByPage() throws Exception {
        seedFeed();
        // The page size is set after seeding and before the activity starts, so the first load
        // returns four of the eight cards and one more page of four completes the feed.
        store.pageSize = 4;
        Activity main = host.start(new Intent(app, MainPageActivity.class));
        ListView list = feed(main);
        assertEquals(4, list.getAdapter().getCount());
        // a page that fails offline is asked for again at the next scroll
        int port = server.port();
        // With the server stopped, the next page request fails and the count stays at four;
        // restarting on the same port lets the following scroll ask for the page again.
        server.stop();
        scrollToEnd(list);
        assertEquals(4, list.getAdapter().getCount());
        server.start(port);
        scrollToEnd(list);
        assertEveryKind(list);

        // the Data tab: the user opens the project
        ((ViewPager) main.findViewById(R.id.fragment_view_pager_slidingpager)).setCurrentItem(0);
        settle();
        GridView projects = (GridView) main.findViewById(R.id.fragment_storage_gridview_grid);
        projects.getChildAt(0).findViewById(R.id.component_storage_folder_cell).performClick();
        settle();
        ListView projectFeed = feed(main);
        // The project feed pages with the same size, so it also shows four cards before the scroll
        // and all eight after it.
        assertEquals(4, projectFeed.getAdapter().getCount());
        scrollToEnd(projectFeed);
        assertEveryKind(projectFeed);
    }

    /** Ann's feed holds one message, with Bob's comment, as its newest card; the card is tapped. */
    private Activity openPost() throws Exception {
        signIn("ann@example.com");
        store = server.store();
        project = store.projects.values().iterator().next();
        ann = store.userByEmail("ann@example.com").id;
        CloudStore.Activity hello = store.addActivity(project, ann, "0", "Hello");
        hello.body = "First message";
        CloudStore.ActivityComment comment = new CloudStore.ActivityComment();
        comment.id = store.newId("acomment");
        comment.ownerId = ann;
        comment.content = "Nice one";
        comment.dateMs = store.now();
        hello.comments.add(comment);
        ListView list = feed(host.start(new Intent(app, MainPageActivity.class)));
        // Child 0 is the top row on screen. The post's main layout is tapped, not the row itself,
        // so the card's own click handler opens the post page.
        list.getChildAt(0).findViewById(R.id.activities_post_main_layout).performClick();
        settle();
        // Returns whatever activity is on top after the tap; the callers check that it is the post
        // page.
        return host.current();
    }

    @Test
    public void postPageShowsThePostWithItsComments() throws Exception {
        Activity post = openPost();
        assertEquals("PostPageActivity", post.getClass().getSimpleName());
        StringBuilder page = new StringBuilder();
        texts(post.findViewById(R.id.post_page_listView), page);
        // Because the walk joins texts with bars, this checks that the title, the body and the
        // comment count appear in that order with no visible text between them.
        assertTrue(page.toString(), page.toString().contains("Hello|First message|1 comment|"));
        assertTrue(page.toString(), page.toString().contains("Nice one"));
    }

    @Test
    public void aCommentIsPostedFromThePostPageAndABlankOneIsRefused() throws Exception {
        Activity post = openPost();
        post.findViewById(R.id.item_list_activities_base_comment_button).performClick();
        settle();
        Activity form = host.current();
        TextView text = (TextView) form.findViewById(R.id.fragment_new_comment_content);
        View send = form.findViewById(R.id.fragment_new_comment_post);

        // Whitespace only: the send button ends up disabled and the form stays on top.
        text.setText("   ");
        send.performClick();
        settle();
        assertFalse(send.isEnabled());
        assertSame(form, host.current());

        text.setText("Looks good");
        send.performClick();
        settle();
        // After a successful post the form closes and the same post page instance is back on top,
        // now showing two comments. The store check confirms the new comment was added after the
        // seeded one, at index 1.
        assertSame(post, host.current());
        StringBuilder page = new StringBuilder();
        texts(post.findViewById(R.id.post_page_listView), page);
        assertTrue(page.toString(), page.toString().contains("2 comments|"));
        assertTrue(page.toString(), page.toString().contains("|Looks good|"));
        CloudStore.Activity hello = store.activities.values().stream().filter(a -> "Hello".equals(a.subject)).findFirst().get();
        assertEquals("Looks good", hello.comments.get(1).content);
    }

    /** The card at the given position of the feed, laid out as the list shows it. */
    private View card(ListView list, int position) throws Exception {
        // setSelection scrolls the list until the position is visible; the child index is taken
        // relative to the first visible row, because a ListView has children only for the rows on
        // screen.
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void cardsOpenTheirFileWikiPageAndLink() throws Exception {
        seedFeed();
        Activity main = host.start(new Intent(app, MainPageActivity.class));
        ListView list = feed(main);

        card(list, 0).findViewById(R.id.item_list_activities_file_thumbnail).performClick();
        settle();
        assertEquals("ImageViewerActivity", host.current().getClass().getSimpleName());
        assertEquals("photo.png", ((AppCompatActivity) host.current()).getSupportActionBar().getTitle());
        host.current().onBackPressed();
        settle();

        card(list, 3).findViewById(R.id.item_list_activities_wiki_go_to_page).performClick();
        settle();
        BaseWebPageActivity wiki = (BaseWebPageActivity) host.current();
        assertEquals("Guide", wiki.getSupportActionBar().getTitle());
        // host.browse must return text that contains the wiki body, so this checks the page
        // content was loaded and not just the title.
        assertTrue(host.browse(wiki.webView, null).contains("How we work"));
        wiki.onBackPressed();
        settle();

        // The main page must be back on top before the link card is tapped; the link's view intent
        // is then recorded in host.external instead of starting an activity.
        assertSame(main, host.current());
        card(list, 5).findViewById(R.id.item_list_activities_link_container).performClick();
        settle();
        assertEquals(Intent.ACTION_VIEW, host.external.get(0).getAction());
        assertEquals("http://127.0.0.1:9/spec", host.external.get(0).getDataString());
    }
}
