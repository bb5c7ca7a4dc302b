/*
 * Robolectric tests of the model viewer, each one driven the way a user reaches it: a file is
 * uploaded to the test server, FileOpener opens it from the main page, and the test works with the
 * ViewerActivity that results. Most tests first call rendered() so the viewer believes its surface
 * has drawn. Tests of what the app tells the renderer register a Renderer on LmvFragment's event
 * bus, act, unregister it, and then compare the ordered list of recorded calls. Panels load on
 * their own threads, so helpers poll with until() and bind list rows directly. After each test
 * every screen is finished, so that no activity stays subscribed to the long-lived buses.
 */
package com.evrinex.a360.ui.activities.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.controller.ConfigService;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.main.MainPageTest;
import com.evrinex.lmv.ui.fragments.LmvFragment;
import com.evrinex.a360.ui.fragments.viewer.LmvViewerFragment;
import com.evrinex.firefly.fragment.FireflyFragment;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.stubs.server.CloudStore;

import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrinex.a360.ui.fragments.measure.MeasureFragment;
import com.evrinex.a360.ui.fragments.partproperties.PartPropertiesFragment;
import com.evrinex.a360.ui.activities.viewpager.ViewerTutorialActivity;
import com.evrinex.a360.ui.fragments.viewersheet.ViewerSheetsFragment;
import com.evrinex.a360.ui.fragments.viewercomments.ImageViewerFragment;
import com.evrinex.nwviewer.NwViewerError;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.nwviewer.NwOptions;
import com.evrinex.nwviewer.NwView;
import com.evrinex.nwviewer.ScreenshotListener;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.squareup.otto.Subscribe;

import android.app.AppOpsManager;
import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import com.evrinex.a360.ui.fragments.dialogs.MessageDialogFragment;
import com.evrinex.a360.ui.fragments.fusion.FusionAnimationFragment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

/**
 * The model viewer's jobs, from a translated model opened as the app opens a file. (It runs in the
 * default graphics mode: the viewer's native stand-in loads once per JVM, in one Robolectric sandbox.)
 */
public class ViewerJobsTest extends StandInFileTest {

    /** The screens close, as they leave the viewer's buses that outlive a test. */
    @After
    public void closeScreens() {
        // Each finish needs a settle before host.current() moves down to the activity below, so
        // the loop ends once no activity is left.
        while (host.current() != null) {
            host.current().finish();
            host.settle();
        }
    }

    /** Uploads and translates a model, then opens it from the main page as a tap on its row does. */
    private ViewerActivity open(String name, byte[] bytes) throws Exception {
        // The file id of the translated sheet is enough for view() to find the file's local row.
        return view(translatedSheet(name, bytes).fileId);
    }

    /** Opens the file of that id from the main page as a tap on its row does. */
    private ViewerActivity view(String fileId) throws Exception {
        // The file is read from the app's local content provider, so it must already have been
        // synced before this call. The test passes the same entity a tap on its row would pass.
        FileEntity file = row(FileEntity.class, FileEntity.CONTENT_URI, fileId);
        Activity main = host.start(new Intent(app, MainPageActivity.class));
        new FileOpener().openFile(file, main);
        host.settle();
        // Sheet downloads started by the opener are completed here. After that, the top activity
        // must be the viewer, or the cast throws.
        host.completeDownloads();
        return (ViewerActivity) host.current();
    }

    @Test
    public void modelOpensInTheViewer() throws Exception {
        ViewerActivity viewer = open("bracket.stl", "solid bracket\nendsolid bracket\n".getBytes(StandardCharsets.UTF_8));
        // the manifest's sheets were stored and downloaded, and the 3D sheet went to the LMV strategy
        assertEquals(DownloadStatus.ReadyForOffline, row(FileEntity.class, FileEntity.CONTENT_URI, viewer.viewerModel.file.id).downloadResult);
        // A plain STL yields one sheet, which is 3D and handled by LMV.
        assertTrue(viewer.currentSheet.isLmv() && viewer.currentSheet.is3D());
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_content) instanceof LmvFragment);
    }

    @Test
    public void eachSheetKindAndTheWebGlSettingGetTheirRenderer() throws Exception {
        // a native model's sheet is downloaded whole and drawn from the device
        ViewerActivity viewer = open("plant.nwd", "navisworks model".getBytes(StandardCharsets.UTF_8));
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_content) instanceof FireflyFragment);
        // The first viewer is closed before the second model opens, so host.current() later refers
        // to the new viewer.
        closeScreens();
        // a translated model in a project (the WebGL viewer never shows the drive's files), opened the
        // first time once the remote configuration turns the WebGL viewer on
        CloudStore store = server.store();
        // This takes the first project in the store's project map.
        CloudStore.Project project = store.projects.values().iterator().next();
        CloudStore.Item bracket = store.putFile(store.items.get(project.rootFolderId), "bracket.stl",
                "solid bracket\nendsolid bracket\n".getBytes(StandardCharsets.UTF_8), project.ownerId);
        bracket.translationStatus = 1;
        // The root storage and then the project's folder are synced, so that the new file's row
        // exists locally before view() reads it.
        send(StorageService.getStorageIntent(app, "A360_Android_root_storage_ID", null, false, false));
        send(StorageService.getFolderContentsIntent(app, project.id, null, false, session.getHub().id));
        // The remote flag is applied before the file is opened, because the renderer is chosen as
        // the viewer opens.
        ConfigService.applyConfigJson(app, "{\"enable_web_gl_viewer\": true}");
        viewer = view(bracket.id);
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_content) instanceof LmvViewerFragment);
    }

    private ViewerActivity openBracket() throws Exception {
        return open("bracket.stl", "solid bracket\nendsolid bracket\n".getBytes(StandardCharsets.UTF_8));
    }

    private <T> T panel(ViewerActivity viewer, Class<T> type) {
        // The left panel's fragment is cast to the expected type. A different fragment there makes
        // the cast throw.
        return type.cast(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_left_panel));
    }

    /** Settles until the condition holds: the panels' loaders read the database on threads of their own. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // The loop makes at most 200 rounds of a 10 ms sleep followed by a settle. The final
        // assert fails the test if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void tap(ViewerActivity viewer, int id) {
        // The click runs first, then the settle lets any fragments, dialogs or events it started
        // finish before the caller checks anything.
        viewer.findViewById(id).performClick();
        host.settle();
    }

    @Test
    public void sheetsAreListedAPickedSheetOpensAndAFailedSheetIsRefreshedOrRetried() throws Exception {
        // a drawing with a paper-space layout beside its model space
        String dxf = "0\nSECTION\n2\nOBJECTS\n0\nLAYOUT\n100\nAcDbLayout\n1\nModel\n0\nLAYOUT\n100\nAcDbLayout\n1\nSite plan\n"
                + "0\nENDSEC\n0\nEOF\n";
        // Two LAYOUT entries, "Model" and "Site plan", give the drawing two sheets.
        ViewerActivity viewer = open("plan.dxf", dxf.getBytes(StandardCharsets.UTF_8));
        Object model = viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_content);
        tap(viewer, R.id.viewer_docked_bar_sheets);
        ListView list = (ListView) panel(viewer, ViewerSheetsFragment.class).getView().findViewById(R.id.viewer_right_panel_sheets);
        // The list must hold more than one row, so the sheet loader has finished.
        until(() -> list.getAdapter().getCount() > 1);
        // text() ends each string with ';', so the first row's title reads "plan;", the file name
        // without its extension.
        assertEquals("plan;", text(list.getAdapter().getView(0, null, list).findViewById(R.id.viewer_sheet_title)));
        View row = list.getAdapter().getView(1, null, list);
        // The wrapper of row 1 is the clickable part that switches the viewer to the "Site plan"
        // sheet.
        row.findViewById(R.id.viewer_sheet_wrapper).performClick();
        host.settle();
        assertEquals("Site plan", viewer.currentSheet.title);
        // Opening another sheet must put a new fragment in the content area, replacing the
        // previous sheet's fragment.
        assertTrue(model != viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_content));

        // the renderer fails: the sheet's download data is refreshed and it opens again
        viewer.onNwViewerError(NwViewerError.createError(-4, "lost"));
        host.settle();
        // One automatic retry is counted. The error view stays hidden, because the refreshed sheet
        // opened again.
        assertEquals(1, viewer.retryCount);
        assertEquals(View.GONE, viewer.errorView.getVisibility());
        // offline the refresh fails: the error shows with a retry button, which opens the sheet again
        int port = server.port();
        server.stop();
        viewer.onNwViewerError(NwViewerError.createError(-4, "lost"));
        host.settle();
        // With the server down, the refresh fails and the retry button becomes the user's way out.
        assertEquals(View.VISIBLE, viewer.retryButton.getVisibility());
        server.start(port);
        // The retry opens the sheet again now that the server is back, so the error view hides.
        tap(viewer, R.id.viewer_retry_button);
        assertEquals(View.GONE, viewer.errorView.getVisibility());

        // the drawing is translated anew while the sheets are listed: pulling the list down shows it
        tap(viewer, R.id.viewer_docked_bar_sheets);
        ViewerSheetsFragment sheets = panel(viewer, ViewerSheetsFragment.class);
        CloudStore.Item plan = server.store().items.get(viewer.currentSheet.fileId);
        // The item is marked untranslated again, with readiness an hour ahead on the store's
        // clock, so the refreshed list must show the sheet as in progress.
        plan.translationStatus = 0;
        plan.translationReadyAt = server.store().now() + 60 * 60 * 1000;
        View pull = sheets.getView().findViewById(R.id.viewer_right_panel_sheets_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        ListView again = (ListView) sheets.getView().findViewById(R.id.viewer_right_panel_sheets);
        // Row 0 must show the string for a translation in progress.
        until(() -> text(again.getAdapter().getView(0, null, again)).contains(app.getString(R.string.viewer_sheet_translation_status_in_progress)));
    }

    /** The renderer's part: its surface loads the model, and once it is drawn it tells the view, which tells the app. */
    private void rendered(ViewerActivity viewer) {
        // The NwView is first told its surface exists, with null arguments, and then that a frame
        // has finished. The viewer treats the model as shown only after that second call.
        NwView view = find(viewer.findViewById(R.id.viewer_content), NwView.class);
        view.onSurfaceCreated(null, null);
        view.onRenderFinished();
        host.settle();
    }

    /**
     * The search is depth-first and pre-order, and returns the first view of the type, the view
     * itself included. It returns null if none is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A row of the list the panel shows, bound as the list binds it. */
    private static View row(RecyclerView list, int position) {
        // A fresh holder is created and bound for the position, just as the adapter would. This
        // reads a row whether or not the RecyclerView has laid it out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** What the app hands the renderer through the viewer's event bus. */
    public final class Renderer {
        final List<String> calls = new ArrayList<>();

        @Subscribe
        public void isolation(LmvInteractions.PartIsolationEvent e) {
            // Arrays.toString prints a null array as "null". So a clear-isolation event without
            // ids is recorded as "ClearIsolation null", while an isolation of part 1 is
            // "PartIsolation [1]".
            calls.add(e.action + " " + Arrays.toString(e.partIds));
        }

        @Subscribe
        public void visibility(LmvInteractions.PartVisibilityEvent e) {
            calls.add(e.action + " " + Arrays.toString(e.partId));
        }

        @Subscribe
        public void layer(LmvInteractions.LayerVisibilityEvent e) {
            calls.add(e.action + " " + e.layerId);
        }

        @Subscribe
        public void pin(LmvViewerBus.PinEvent.ToViewer e) {
            calls.add(e.action.toString());
        }

        @Subscribe
        public void camera(LmvViewerBus.CameraEvent.ToViewer e) {
            calls.add(e.action.toString());
        }

        @Subscribe
        public void measure(LmvViewerBus.MeasureEvent e) {
            // Units and tool are added only when set. For example, "SetUnits DecimalInches" or
            // "SelectMeasureTool TOOL_MEASURE_POINT_TO_POINT", but just "ClearMeasurement".
            calls.add(e.action + (e.units != null ? " " + e.units : "") + (e.tool != null ? " " + e.tool : ""));
        }

        @Subscribe
        public void layers(LmvInteractions.AllLayerVisibilityEvent e) {
            calls.add(e.action.toString());
        }

        @Subscribe
        public void focalLength(LmvViewerBus.FocalLengthEvent e) {
            calls.add(e.action.toString());
        }

        @Subscribe
        public void viewCube(LmvViewerBus.ViewCubeEvent e) {
            // The view option is appended when present. Picking item 4 from the view-cube menu is
            // recorded as "SetViewOption 4".
            calls.add(e.action + (e.viewOption != null ? " " + e.viewOption : ""));
        }
    }

    @Test
    public void partsTreeIsolatesHidesAndShowsAll() throws Exception {
        // The two solids become the parts "left" (id 1) and "right" (id 2) of the parts tree.
        ViewerActivity viewer = open("pair.stl", "solid left\nendsolid left\nsolid right\nendsolid right\n".getBytes(StandardCharsets.UTF_8));
        rendered(viewer);
        Renderer renderer = new Renderer();
        // Registration comes after rendered(), so only the events caused by the taps below are
        // recorded.
        LmvFragment.getEventBus().register(renderer);
        tap(viewer, R.id.viewer_docked_bar_parts);
        RecyclerView tree = (RecyclerView) viewer.findViewById(R.id.viewer_right_panel_parts_recycler_view);
        View root = row(tree, 0);
        assertEquals("left", ((TextView) root.findViewById(R.id.expandable_item_text)).getText().toString());
        // A tap on the row's body isolates part 1. The hide button then hides it, and Show All
        // clears the isolation and shows everything again.
        root.findViewById(R.id.expandable_item_inner_container).performClick();
        root.findViewById(R.id.item_hide_show_button).performClick();
        tap(viewer, R.id.viewer_right_panel_parts_show_all);
        LmvFragment.getEventBus().unregister(renderer);
        assertEquals("[PartIsolation [1], HidePart [1], ClearIsolation null, ShowPart [1], ShowAll []]", renderer.calls.toString());
    }

    @Test
    public void partTappedInTheViewerIsSelectedInThePartsTree() throws Exception {
        ViewerActivity viewer = open("pair.stl", "solid left\nendsolid left\nsolid right\nendsolid right\n".getBytes(StandardCharsets.UTF_8));
        rendered(viewer);
        tap(viewer, R.id.viewer_docked_bar_parts);
        LmvFragment lmv = (LmvFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_content);
        // The renderer reports that part 2 was picked. The tree must then show row 1, "right", in
        // the selected text colour.
        new LmvFragment.InteractionCallbackImplementation(lmv).onObjectSelected(new float[]{1, 2}, new float[]{3, 4, 5}, new long[]{2}, -1, null, 1);
        host.settle();
        RecyclerView tree = (RecyclerView) viewer.findViewById(R.id.viewer_right_panel_parts_recycler_view);
        TextView right = (TextView) row(tree, 1).findViewById(R.id.expandable_item_text);
        assertEquals("right", right.getText().toString());
        assertEquals(app.getResources().getColor(R.color.viewer_drawer_item_text_selected), right.getCurrentTextColor());
    }

    @Test
    public void propertiesOfTheTappedPartAreListed() throws Exception {
        ViewerActivity viewer = open("pair.stl", "solid left\nendsolid left\nsolid right\nendsolid right\n".getBytes(StandardCharsets.UTF_8));
        rendered(viewer);
        tap(viewer, R.id.viewer_docked_bar_properties);
        // the renderer reports the part under the finger to the viewer fragment
        LmvFragment lmv = (LmvFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_content);
        // Part 1 is reported as picked. The properties panel then lists that part's properties,
        // with "Source" read as "part:1" in row 1.
        new LmvFragment.InteractionCallbackImplementation(lmv).onObjectSelected(new float[]{1, 2}, new float[]{3, 4, 5}, new long[]{1}, -1, null, 1);
        host.settle();
        RecyclerView list = find(panel(viewer, PartPropertiesFragment.class).getView(), RecyclerView.class);
        // The panel's adapter is set only once its loader thread has read the properties.
        until(() -> list.getAdapter() != null);
        assertEquals("Source;part:1;", text(row(list, 1)));
    }

    @Test
    public void drawingLayersAreShownHiddenAndIsolated() throws Exception {
        // The table defines the layers "Walls" and "Doors". The layer list shows Walls first, with
        // layer id 1.
        String dxf = "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n0\nLAYER\n2\nWalls\n0\nLAYER\n2\nDoors\n0\nENDTAB\n0\nENDSEC\n0\nEOF\n";
        ViewerActivity viewer = open("plan.dxf", dxf.getBytes(StandardCharsets.UTF_8));
        rendered(viewer);
        Renderer renderer = new Renderer();
        LmvFragment.getEventBus().register(renderer);
        tap(viewer, R.id.viewer_docked_bar_layers);
        ListView list = (ListView) viewer.findViewById(R.id.viewer_layer_and_object_listView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View walls = list.getAdapter().getView(0, null, list);
        assertEquals("Walls;", text(walls));
        // The first tap on the row selects it. The two taps on its eye button then hide and show
        // it, and the panel's buttons isolate it and show all layers.
        walls.performClick();
        host.settle();
        walls.findViewById(R.id.layer_object_visibility).performClick();
        walls.findViewById(R.id.layer_object_visibility).performClick();
        tap(viewer, R.id.viewer_layer_and_object_isolate);
        tap(viewer, R.id.viewer_layer_and_object_showAll);
        LmvFragment.getEventBus().unregister(renderer);
        assertEquals("[HideLayer 1, ShowLayer 1, IsolateLayer 1, ShowAllLayers]", renderer.calls.toString());
    }

    /** Ann's comment "Check the hole" on the viewer's sheet, listed in the opened comments panel. */
    private RecyclerView commented(ViewerActivity viewer) throws Exception {
        SheetEntity sheet = viewer.currentSheet;
        // The comment is posted through the same service the app uses, against the viewer's
        // current sheet, file version and sheet guid.
        send(FileCommentsService.createAddCommentIntent(app, sheet.fileId, sheet.fileVersionId, "Check the hole", sheet.guid, null,
                null, null, null, null));
        tap(viewer, R.id.viewer_docked_bar_comments);
        RecyclerView list = (RecyclerView) viewer.findViewById(R.id.viewer_comments_recycler);
        // The list must hold more than one item. The tests read the first comment at row 1.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list;
    }

    @Test
    public void commentsAreListedAndShowTheirPins() throws Exception {
        ViewerActivity viewer = openBracket();
        rendered(viewer);
        Renderer renderer = new Renderer();
        LmvFragment.getEventBus().register(renderer);
        RecyclerView list = commented(viewer);
        // The row's texts are joined in view order, so the author, the age, the count and the
        // message must appear in this sequence.
        assertTrue(text(row(list, 1)).startsWith("AN;Ann;0 minutes ago;1;Check the hole;"));
        // a comment shows its pin and puts the camera where it was made
        row(list, 1).performClick();
        // The toggle starts at "hide all". Each tap of the button flips both its label and the
        // pins, giving HideAllPins and then ShowAllPins.
        TextView toggle = (TextView) viewer.findViewById(R.id.viewer_comments_toggle_all_text);
        assertEquals(app.getString(R.string.comments_comment_hide_all), toggle.getText().toString());
        tap(viewer, R.id.viewer_comments_hide_all_button);
        assertEquals(app.getString(R.string.comments_comment_show_all), toggle.getText().toString());
        tap(viewer, R.id.viewer_comments_hide_all_button);
        assertEquals(app.getString(R.string.comments_comment_hide_all), toggle.getText().toString());
        assertEquals("[ShowAll [], SelectMarkupPinById, ClearMarkupSvg, ChangeCurrentCamera, HideAllPins, "
                + "ClearMarkupPinSelection, ShowAllPins]", renderer.calls.toString());
        LmvFragment.getEventBus().unregister(renderer);
    }

    @Test
    public void commentAddedFromThePanelIsListed() throws Exception {
        ViewerActivity viewer = openBracket();
        rendered(viewer);
        tap(viewer, R.id.viewer_docked_bar_comments);
        // The add button opens the comment dialog tagged TAG_DIALOG, and write() then types into
        // it and posts.
        tap(viewer, R.id.viewer_comments_add_comment_button);
        write(viewer, "Round the edge");
        // The store holds only this comment, so the first value in its map is the one just posted.
        assertEquals("Round the edge", server.store().comments.values().iterator().next().message);
        RecyclerView list = (RecyclerView) viewer.findViewById(R.id.viewer_comments_recycler);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        assertTrue(text(row(list, 1)).contains("Round the edge;"));
    }

    @Test
    public void replySentOfflineTellsTheUser() throws Exception {
        ViewerActivity viewer = openBracket();
        rendered(viewer);
        // Replies are enabled before the panel opens, because the reply button appears only while
        // they are on.
        ConfigService.applyConfigJson(app, "{\"is_replies_enabled\": true}");
        RecyclerView list = commented(viewer);
        row(list, 1).findViewById(R.id.viewer_comment_reply_button).performClick();
        host.settle();
        // The server stops after the reply dialog opens, so posting the reply fails and the app
        // shows the failure toast.
        server.stop();
        write(viewer, "Drilled");
        assertEquals(app.getString(R.string.comments_failed_to_post_comment), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsAttachmentShowsInTheImageViewer() throws Exception {
        ViewerActivity viewer = openBracket();
        rendered(viewer);
        // a comment that is a picture only, as another client posts it
        SheetEntity sheet = viewer.currentSheet;
        CloudStore store = server.store();
        // The comment is built straight in the store with no message, only one PNG attachment, so
        // it stands for one posted by another client.
        CloudStore.Item model = store.items.get(sheet.fileId);
        CloudStore.Comment photo = new CloudStore.Comment();
        photo.id = store.newId("comment");
        photo.fileId = model.id;
        photo.ownerId = model.ownerId;
        photo.sheetGuid = sheet.guid;
        photo.versionId = model.versionId;
        // Index 1 makes this the sheet's first comment.
        photo.index = 1;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        photo.attachmentBlobs.add(store.putBlob(png.toByteArray(), "image/png").key);
        store.comments.put(photo.id, photo);
        tap(viewer, R.id.viewer_docked_bar_comments);
        RecyclerView list = (RecyclerView) viewer.findViewById(R.id.viewer_comments_recycler);
        // The panel fetches the comment from the server and lists it after the comment list's
        // first item.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // A tap on a comment with an attachment opens the image viewer over the whole activity.
        row(list, 1).performClick();
        host.settle();
        // the image viewer shows the attachment and offers it to share once it is loaded
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ImageViewerFragment);
        until(() -> ((Toolbar) viewer.findViewById(R.id.image_viewer_toolbar)).getMenu()
                .findItem(R.id.menu_action_image_viewer_share_image).isEnabled());
    }

    /** Types into the comment dialog showing and posts it. */
    private void write(ViewerActivity viewer, String text) {
        // The dialog is found by its tag, TAG_DIALOG. The post button is located from the layout:
        // the root's last child holds the buttons, and the last of them posts. If that layout
        // changes, this helper clicks the wrong view.
        View dialog = ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG")).getView();
        find(dialog, EditText.class).setText(text);
        // the dialog ends with its buttons, the post button last
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog).getChildAt(((ViewGroup) dialog).getChildCount() - 1);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        host.settle();
    }

    @Test
    public void commentIsAddedOnAPartRepliedToAndRetriedAfterFailing() throws Exception {
        ViewerActivity viewer = openBracket();
        rendered(viewer);
        // the viewer reports the part the user put a pin on
        LmvViewerBus.PinEvent.FromViewer.postObjectSelected(new long[]{1}, null, null, "{}");
        host.settle();
        write(viewer, "Check the hole");
        CloudStore.Comment hole = server.store().comments.values().iterator().next();
        assertEquals("Check the hole", hole.message);

        // replies are on in the remote configuration
        ConfigService.applyConfigJson(app, "{\"is_replies_enabled\": true}");
        tap(viewer, R.id.viewer_docked_bar_comments);
        RecyclerView list = (RecyclerView) viewer.findViewById(R.id.viewer_comments_recycler);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        row(list, 1).findViewById(R.id.viewer_comment_reply_button).performClick();
        host.settle();
        write(viewer, "Drilled");
        // The reply "Drilled" must point back to the first comment through its parent id.
        assertEquals(hole.id, server.store().comments.values().stream().filter(c -> "Drilled".equals(c.message)).findFirst().get().parentId);

        // offline the comment is kept as failed; its retry sends it
        int port = server.port();
        server.stop();
        // With the server down, the pin and the post still happen. The app keeps the comment
        // locally and marks it as failed.
        LmvViewerBus.PinEvent.FromViewer.postObjectSelected(new long[]{1}, null, null, "{}");
        host.settle();
        write(viewer, "Offline remark");
        server.start(port);
        tap(viewer, R.id.viewer_docked_bar_comments);
        RecyclerView again = (RecyclerView) viewer.findViewById(R.id.viewer_comments_recycler);
        // After the restart, the list holds three items, and the failed remark sits at row 2.
        until(() -> again.getAdapter() != null && again.getAdapter().getItemCount() > 2);
        View failed = row(again, 2);
        assertTrue(text(failed).contains("Offline remark;0;View all replies;Reply;Failed to post the comment;"));
        failed.findViewById(R.id.viewer_comment_retry_button).performClick();
        host.settle();
        // The retry posts the kept comment, giving the store three comments: the first comment,
        // its reply and the remark.
        assertEquals(3, server.store().comments.size());

        // the comment's menu deletes it once the user says yes
        row(again, 1).findViewById(R.id.viewer_comment_menu_button).performClick();
        // The comment's menu opens in a popup window. Item 0 is clicked, and the confirm dialog's
        // positive button deletes the comment.
        ListView menu = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        menu.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(hole.deleted);
    }

    private ViewerActivity openPlan() throws Exception {
        // This drawing has a single layer, "Walls". The callers only need some opened and rendered
        // drawing.
        String dxf = "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n0\nLAYER\n2\nWalls\n0\nENDTAB\n0\nENDSEC\n0\nEOF\n";
        ViewerActivity viewer = open("plan.dxf", dxf.getBytes(StandardCharsets.UTF_8));
        rendered(viewer);
        return viewer;
    }

    @Test
    public void drawingIsMeasuredInTheChosenUnits() throws Exception {
        ViewerActivity viewer = openPlan();
        Renderer renderer = new Renderer();
        LmvFragment.getEventBus().register(renderer);
        tap(viewer, R.id.viewer_docked_bar_measure);
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_overlay) instanceof MeasureFragment);
        // the measure settings: units, then decimal feet
        tap(viewer, R.id.measure_settings);
        // The measure settings dialog is found by its fragment tag, and its decor view holds the
        // units row and its choices.
        View settings = ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("MeasureSettingsFragment")).getDialog().getWindow().getDecorView();
        settings.findViewById(R.id.fragment_measure_settings_units_wrapper).performClick();
        // The unit is picked by the visible text of the decimal-feet option.
        MainPageTest.find(settings, app.getString(R.string.measure_tool_settings_unit_decimal_feet)).performClick();
        host.settle();
        tap(viewer, R.id.measure_close);
        // measuring again starts in the unit chosen
        tap(viewer, R.id.viewer_docked_bar_measure);
        LmvFragment.getEventBus().unregister(renderer);
        // The first seven calls cover opening in the default decimal inches, switching to feet,
        // and closing. Calls from index 7 on come from measuring again, which must start in feet.
        List<String> calls = renderer.calls;
        assertEquals("[SetUnits DecimalInches, SetAngle, SetPrecision, SelectMeasureTool TOOL_MEASURE_POINT_TO_POINT, "
                + "SetUnits DecimalFeet, ClearMeasurement, DeselectMeasureTool]", calls.subList(0, 7).toString());
        assertTrue(calls.subList(7, calls.size()).toString().contains("SetUnits DecimalFeet, SetAngle, SetPrecision"));
    }

    @Test
    public void modelIsMeasuredIn3D() throws Exception {
        ViewerActivity viewer = openBracket();
        rendered(viewer);
        tap(viewer, R.id.viewer_docked_bar_measure);
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_overlay) instanceof MeasureFragment);
    }

    @Test
    public void walkthroughStartsAndGravityIsSwitched() throws Exception {
        ViewerActivity viewer = openBracket();
        rendered(viewer);
        // The walkthrough button appears only once the model is rendered.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_walking_man_button).getVisibility());
        tap(viewer, R.id.viewer_walking_man_button);
        assertTrue(viewer.viewCubeController.walkthroughRunning);
        View gravity = viewer.findViewById(R.id.viewer_walkthrough_gravity_button);
        assertEquals(View.VISIBLE, gravity.getVisibility());
        // Gravity is checked against its state before the tap, so the test does not depend on the
        // default. Both the controller flag and the button's selected state must flip.
        boolean before = viewer.viewCubeController.gravityEnabled;
        tap(viewer, R.id.viewer_walkthrough_gravity_button);
        assertEquals(!before, viewer.viewCubeController.gravityEnabled);
        assertEquals(!before, gravity.isSelected());
        assertEquals("Gravity on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeResetsTheCameraTheViewCubeMenuTurnsItAndTheAngleButtonSwitchesViews() throws Exception {
        ViewerActivity viewer = openBracket();
        rendered(viewer);
        Renderer renderer = new Renderer();
        LmvFragment.getEventBus().register(renderer);
        tap(viewer, R.id.viewer_docked_bar_home);
        // The home button first shows the toast that the camera was reset.
        assertEquals(app.getString(R.string.viewer_home_button_on_click), ShadowToast.getTextOfLatestToast());
        // a tap on the renderer's view cube opens the standard views; "Top" (4) turns the camera
        find(viewer.findViewById(R.id.viewer_content), NwView.class).onViewcubeSingleTap(5, 5);
        // The cube tap at (5, 5) opens the popup menu of standard views.
        host.settle();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(4, 0);
        LmvFragment.getEventBus().unregister(renderer);
        assertEquals("[ClearMarkupPinSelection, FocalLengthReset, SelectViewOption, SetViewOption 4]", renderer.calls.toString());
        // The angle button stays selected after it is tapped, which shows it switched views.
        tap(viewer, R.id.viewer_docked_bar_angle_expand);
        assertTrue(viewer.findViewById(R.id.viewer_docked_bar_angle_expand).isSelected());
    }

    @Test
    public void snapshotIsSharedAndTakenAgain() throws Exception {
        ViewerActivity viewer = openBracket();
        rendered(viewer);
        NwView view = find(viewer.findViewById(R.id.viewer_content), NwView.class);
        // The pending request is read from NwView's private field, because the snapshot request is
        // only visible there.
        Field request = NwView.class.getDeclaredField("mScreenshotListener");
        request.setAccessible(true);
        tap(viewer, R.id.viewer_docked_bar_snapshot);
        // the renderer takes the request and hands over the frame
        ScreenshotListener listener = (ScreenshotListener) request.get(view);
        // The field is cleared after the frame is handed over. That way the final check proves the
        // second tap made a new request.
        request.set(view, null);
        listener.screenshotTaken(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        host.settle();
        // The last outside intent wraps the share in EXTRA_INTENT. The inner intent must be
        // ACTION_SEND, with a PNG file as its stream.
        Intent share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".png"));
        tap(viewer, R.id.viewer_docked_bar_snapshot);
        assertNotNull(request.get(view));
    }

    @Test
    public void animationSheetPlaysInThePlayerOnANewInstall() throws Exception {
        // the configuration the app fetched as it started names the stand-in's WebGL support page
        ConfigService.applyConfigJson(app, new String(new java.net.URL(server.baseUrl() + "config/environment.json").openStream().readAllBytes(), StandardCharsets.UTF_8));
        // A Fusion file gives a sheet list with an animation sheet at row 1, which shows a play
        // icon.
        ViewerActivity viewer = open("gearbox.f3d", "solid gear\nendsolid gear\n".getBytes(StandardCharsets.UTF_8));
        // the viewer started the check: the device's browser has WebGL, so the page's detectWebGL() gives 1
        host.browse(viewer.webGlSupportChecker.webView, "1");
        tap(viewer, R.id.viewer_docked_bar_sheets);
        ListView list = (ListView) panel(viewer, ViewerSheetsFragment.class).getView().findViewById(R.id.viewer_right_panel_sheets);
        until(() -> list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.viewer_sheet_play).getVisibility());
        row.findViewById(R.id.viewer_sheet_wrapper).performClick();
        host.settle();
        FusionAnimationFragment player = (FusionAnimationFragment) viewer.getSupportFragmentManager().findFragmentById(android.R.id.content);
        WebView page = (WebView) player.getView().findViewById(R.id.fusion_animation_webview);
        // The animation page loads with a "t" query parameter, and the picked sheet is the default
        // one.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("animation.html?t="));
        assertTrue(viewer.currentSheet.isDefault);
    }

    @Test
    public void viewerSettingsChangeTheViewersOptions() throws Exception {
        ViewerActivity viewer = openBracket();
        NwView view = find(viewer.findViewById(R.id.viewer_content), NwView.class);
        rendered(viewer);
        // The view's private focal-length callback is invoked with 35.0 before the settings open.
        ReflectionHelpers.callInstanceMethod(view, "onFocalLengthChanged", ReflectionHelpers.ClassParameter.from(double.class, 35.0));
        host.settle();
        Renderer renderer = new Renderer();
        LmvFragment.getEventBus().register(renderer);
        tap(viewer, R.id.viewer_settings_button);
        // The viewer settings dialog uses the shared tag TAG_DIALOG.
        View settings = ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG")).getDialog().getWindow().getDecorView();
        // each switch hands the renderer new options (the dialog changes one shared object)
        assertEquals(NwOptions.OrbitTypesEnum.FREE, change(view, settings, R.id.fragment_viewer_settings_orbit_free).orbitType);
        assertEquals(NwOptions.WalkThroughEnum.WALKTHROUGH_WITHOUT_GRAVITY, change(view, settings, R.id.fragment_viewer_settings_walkthrough).walkType);
        assertEquals(NwOptions.WalkThroughEnum.WALKTHROUGH_WITH_GRAVITY, change(view, settings, R.id.fragment_viewer_settings_gravity).walkType);
        assertEquals(NwOptions.BackgroundTypeEnum.DARK, change(view, settings, R.id.fragment_viewer_settings_dark_background_toggle).backgroundType);
        // the view cube and the focal length go to the renderer through the viewer's bus
        settings.findViewById(R.id.fragment_viewer_settings_viewcube).performClick();
        settings.findViewById(R.id.fragment_viewer_settings_focal_length_reset).performClick();
        host.settle();
        LmvFragment.getEventBus().unregister(renderer);
        assertEquals("[HideViewCube, FocalLengthReset]", renderer.calls.toString());
    }

    /** Leaves the renderer a copy of its options, taps a setting and returns the options the renderer then holds. */
    private NwOptions change(NwView view, View settings, int id) {
        NwOptions o = view.getDisplayOptions();
        // The renderer is handed a fresh copy first. If it held the same object the dialog edits,
        // the returned options would change even if nothing was submitted.
        view.setDisplayOptionsAndSubmitToViewer(new NwOptions(o.orbitType, o.walkType, o.backgroundType, o.isHorizonVisible));
        settings.findViewById(id).performClick();
        host.settle();
        return view.getDisplayOptions();
    }

    @Test
    public void tutorialOpensFromTheViewer() throws Exception {
        ViewerActivity viewer = openBracket();
        tap(viewer, R.id.viewer_tutorial_button);
        Activity tutorial = host.current();
        assertTrue(tutorial instanceof ViewerTutorialActivity);
        ViewPager pager = find(tutorial.getWindow().getDecorView(), ViewPager.class);
        // The tutorial pager must hold three pages.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void modelWithoutTranslationShowsTheErrorReport() throws Exception {
        CloudStore.Item model = upload("plant.stl", "solid plant\nendsolid plant\n".getBytes(StandardCharsets.UTF_8), hourlyChecks());
        model.translationStatus = 6; // never asked for
        // The file's information is fetched so the local row carries the untranslated status
        // before the file is opened.
        send(StorageService.getFileInformationIntent(app, model.id));
        Activity main = host.start(new Intent(app, MainPageActivity.class));
        new FileOpener().openFile(row(FileEntity.class, FileEntity.CONTENT_URI, model.id), main);
        host.settle();
        ViewerActivity viewer = (ViewerActivity) host.current();
        DialogFragment report = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG");
        // The report's text is matched only up to its opening parenthesis, so whatever follows it
        // does not affect the check.
        assertTrue(text(report.getDialog().getWindow().getDecorView()).contains("The file has no viewable data ("));
        // its OK closes the viewer
        ((AlertDialog) report.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // OK finishes the viewer, leaving the main page on top.
        assertTrue(host.current() instanceof MainPageActivity);
    }

    @Test
    public void markupDrawnOnTheModelIsSavedAsAComment() throws Exception {
        ViewerActivity viewer = openBracket();
        rendered(viewer);
        // a second tap on Markup opens no second toolbar
        tap(viewer, R.id.viewer_docked_bar_create_markup);
        // The second tap must not stack another markup toolbar in the overlay.
        tap(viewer, R.id.viewer_docked_bar_create_markup);
        assertEquals(1, ((ViewGroup) viewer.findViewById(R.id.viewer_overlay)).getChildCount());
        // a stroke drawn on the model enables Post
        NwView view = find(viewer.findViewById(R.id.viewer_content), NwView.class);
        // The three actions have the values 0, 2 and 1. Touches at x = 10 + action therefore fall
        // at 10, 12 and 11, making a short stroke.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + action, 10, 0));
        }
        // Post becomes enabled only after the stroke reaches the markup, which can take more than
        // one settle.
        until(() -> viewer.findViewById(R.id.markup_post).isEnabled());
        // closing, the user keeps editing each time the markup is asked for
        tap(viewer, R.id.markup_close);
        // Every prompt is answered with its positive button, which keeps the user editing, until
        // no dialog is showing. The overlay must still be there afterwards.
        while (ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.settle();
        }
        assertNotNull(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_overlay));
        // the selected brush button opens its popup and closes it again
        tap(viewer, R.id.markup_tools_brush);
        tap(viewer, R.id.markup_tools_brush);
        PopupWindow brush = shadowOf(viewer.getApplication()).getLatestPopupWindow();
        assertTrue(brush.isShowing());
        tap(viewer, R.id.markup_tools_brush);
        assertFalse(brush.isShowing());
        // Post asks the renderer for a frame. The screenshot listener set by that request then
        // receives a bitmap.
        tap(viewer, R.id.markup_post);
        // the renderer hands over the frame it was asked for
        Field request = NwView.class.getDeclaredField("mScreenshotListener");
        request.setAccessible(true);
        ((ScreenshotListener) request.get(view)).screenshotTaken(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        host.settle();
        // The saved comment carries the markup and one attachment, the frame. Posting then removes
        // the overlay.
        CloudStore.Comment markup = server.store().comments.values().iterator().next();
        assertNotNull(markup.markupBlob);
        assertEquals(1, markup.attachmentBlobs.size());
        assertNull(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_overlay));
        // closed without drawing, the toolbar goes too
        tap(viewer, R.id.viewer_docked_bar_create_markup);
        // Closing with nothing drawn removes the toolbar without any prompt.
        tap(viewer, R.id.markup_close);
        assertNull(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_overlay));
    }

    /** Uploads a model and opens it from the main page before anything of it was fetched. */
    private ViewerActivity openUploaded(String name, byte[] bytes, boolean translated) throws Exception {
        // An hour's translation time keeps an upload untranslated unless finishTranslations is
        // called.
        server.store().translationMillis = 60 * 60 * 1000;
        CloudStore.Item model = upload(name, bytes, hourlyChecks());
        if (translated) {
            server.store().finishTranslations();
        }
        // The information is fetched before view() reads the file's local row, so the row holds
        // the server's current state.
        send(StorageService.getFileInformationIntent(app, model.id));
        return view(model.id);
    }

    @Test
    public void modelBeingTranslatedOffersToNotifyWhenReady() throws Exception {
        ViewerActivity viewer = openUploaded("plant.stl", "solid plant\nendsolid plant\n".getBytes(StandardCharsets.UTF_8), false);
        DialogFragment report = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG");
        ((AlertDialog) report.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // the file is checked until it is ready, then the user is notified
        assertEquals(FileEntity.RequestTranslationType.Requested.code, row(FileEntity.class, FileEntity.CONTENT_URI, viewer.viewerModel.file.id).requestTranslationType);
        assertEquals(app.getString(R.string.file_error_translation_notification_requested), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof MainPageActivity);
    }

    @Test
    public void notifyingWithNotificationsOffLeadsToTheAppSettings() throws Exception {
        ViewerActivity viewer = openUploaded("plant.stl", "solid plant\nendsolid plant\n".getBytes(StandardCharsets.UTF_8), false);
        // Notifications are turned off for the app through AppOps. The OP_POST_NOTIFICATION
        // constant is hidden and is read by reflection.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                (Integer) ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_POST_NOTIFICATION"), app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_IGNORED);
        DialogFragment report = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG");
        ((AlertDialog) report.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        DialogFragment enable = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag(MessageDialogFragment.TAG_NOTIFICATION_ENABLE_DIALOG_FRAGMENT);
        // The message view's text must be exactly the "enable notifications" string, with the ';'
        // that text() adds.
        assertEquals(app.getString(R.string.enable_application_notification) + ";", text(enable.getDialog().findViewById(android.R.id.message)));
        ((AlertDialog) enable.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The dialog's positive button sends the user to the app settings, and that is the last
        // outside intent recorded.
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, host.external.get(host.external.size() - 1).getAction());
    }

    @Test
    public void modelWarningsAreShown() throws Exception {
        // The OBJ file names a material library that was never uploaded, so its translation
        // produces a warning.
        ViewerActivity viewer = openUploaded("chair.obj", "mtllib chair.mtl\no seat\n".getBytes(StandardCharsets.UTF_8), true);
        tap(viewer, R.id.viewer_warnings_button);
        DialogFragment warnings = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG");
        // The warnings dialog shows the missing library by name.
        assertEquals("Material library chair.mtl was not found;", text(warnings.getDialog().findViewById(android.R.id.message)));
    }

    /** The texts a row shows, each followed by ';'. */
    private static String text(View view) {
        // A TextView contributes its text plus ';', and a ViewGroup contributes its children's
        // texts in order. Any other view adds nothing, so a row with "Walls" and an icon reads
        // "Walls;".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + ";";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
