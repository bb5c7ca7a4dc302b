/*
 * Drives LmvFragment through the singleton LmvViewerBus using a view whose 2D and markup-pin tools
 * write each call into a shared list, then compares that list with the expected calls in order.
 * The fragment is never attached to its activity: its view is set directly and it is registered on
 * the bus by hand, so only its event handling is exercised. The assertions come straight after the
 * posts, so this bus delivers events inside post.
 */
package com.evrinex.lmv.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.controller.LmvViewerBus.PinEvent.ToViewer;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.nwviewer.Nw2DTools;
import com.evrinex.nwviewer.NwMarkupPinsTool;
import com.evrinex.nwviewer.NwView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bus events the viewer fragment turns into viewer tool calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LmvFragmentEventsTest {

    /**
     * Shared by every tool object a RecordingView hands out. It starts empty in each test because
     * JUnit builds a new test instance for every test method.
     */
    private final List<String> calls = new ArrayList<>();
    private LmvFragment fragment;

    /** A view whose tools record what they are asked to do. */
    class RecordingView extends NwView {
        RecordingView(final Context context) {
            super(context, "a360://host/items/x", "guid", false, null, null);
        }

        @Override
        public String GetCurrentCamera() {
            // the renderer's thread answers this on a device; there is none here
            return null;
        }

        @Override
        public Nw2DTools get2DTools() {
            // Handing out a new tools object on each call is harmless, because the only state is
            // the outer calls list.
            return new Nw2DTools(getContext(), this) {
                @Override
                public void ShowLayer(final int layerId, final boolean visible) {
                    calls.add("layer " + layerId + " " + visible);
                }

                @Override
                public void ShowAllLayers(final boolean visible) {
                    calls.add("all layers " + visible);
                }
            };
        }

        @Override
        public NwMarkupPinsTool getMarkupPinsTool() {
            return new NwMarkupPinsTool(getContext(), this) {
                @Override
                public void AddMarkupPin(final int pinId, final long[] partIds, final int partCount, final float[] point) {
                    calls.add("pin " + pinId + " on " + Arrays.toString(partIds) + " at " + Arrays.toString(point));
                }

                @Override
                public void AddMarkupPin(final int pinId, final long[] partIds, final int partCount) {
                    calls.add("pin " + pinId + " on " + Arrays.toString(partIds));
                }

                @Override
                public void AddMarkupPinAtPoint(final int pinId, final float[] point) {
                    calls.add("pin " + pinId + " at " + Arrays.toString(point));
                }

                @Override
                public void HidePin(final int pinId, final boolean hide) {
                    // ShowPin also arrives here, as hide false, and the pin test relies on that.
                    calls.add("hide pin " + pinId + " " + hide);
                }
            };
        }
    }

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = new LmvFragment();
        fragment.mNwView = new RecordingView(activity);
        // The bus is a process-wide singleton, so this registration must be undone in tearDown.
        // Otherwise this fragment would keep receiving events posted by later tests.
        LmvViewerBus.getInstance().register(fragment);
    }

    @After
    public void tearDown() {
        LmvViewerBus.getInstance().unregister(fragment);
    }

    @Test
    public void isolatingALayerHidesAllThenShowsIt() {
        // Layer ids travel as strings and reach the tools as ints. Isolating records two calls:
        // all layers hidden, then the one layer shown.
        LmvInteractions.LayerVisibilityEvent.postIsolateLayer(EventOrigin.LayersList, "7");
        LmvInteractions.LayerVisibilityEvent.postHideLayer(EventOrigin.LayersList, "3");
        LmvInteractions.AllLayerVisibilityEvent.postShowAllLayers(EventOrigin.LayersList);

        assertEquals(Arrays.asList("all layers false", "layer 7 true", "layer 3 false", "all layers true"), calls);
    }

    @Test
    public void pinKindFollowsItsPartsAndPointAndPinZeroIsIgnored() {
        final ToViewer onPart = new ToViewer(ToViewer.ACTION.AddMarkupPin, 1);
        onPart.partIds = new long[]{42};
        final ToViewer onPartAtPoint = new ToViewer(ToViewer.ACTION.AddMarkupPin, 2);
        onPartAtPoint.partIds = new long[]{42};
        onPartAtPoint.pointsArray = new float[]{1, 2, 3};
        final ToViewer atPoint = new ToViewer(ToViewer.ACTION.AddMarkupPin, 3);
        atPoint.pointsArray = new float[]{4, 5, 6};
        // Pin id 0 with parts produces no call at all, so six events yield only five entries.
        final ToViewer noPin = new ToViewer(ToViewer.ACTION.AddMarkupPin, 0);
        noPin.partIds = new long[]{42};
        for (final ToViewer event : new ToViewer[]{onPart, onPartAtPoint, atPoint, noPin,
                new ToViewer(ToViewer.ACTION.HidePin, 2), new ToViewer(ToViewer.ACTION.ShowPin, 2)}) {
            LmvViewerBus.getInstance().post(event);
        }

        assertEquals(Arrays.asList("pin 1 on [42]", "pin 2 on [42] at [1.0, 2.0, 3.0]", "pin 3 at [4.0, 5.0, 6.0]",
                "hide pin 2 true", "hide pin 2 false"), calls);
    }

    @Test
    public void tappedPartsReachTheHostAsTheSelection() {
        final long[][] selected = new long[1][];
        // A dynamic proxy implements the whole host interface but records only onPartsSelected.
        // Every other method returns null.
        fragment.setLmvInterface((LmvFragment.LmvInterface) Proxy.newProxyInstance(LmvFragment.LmvInterface.class.getClassLoader(),
                new Class<?>[]{LmvFragment.LmvInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPartsSelected")) {
                        selected[0] = (long[]) args[0];
                    }
                    return null;
                }));

        // The callback is built directly on the fragment. The part ids are the third argument and
        // must reach the host unchanged.
        new LmvFragment.InteractionCallbackImplementation(fragment)
                .onObjectSelected(new float[]{1, 2}, new float[]{3, 4, 5}, new long[]{5, 6}, -1, null, 5);

        assertArrayEquals(new long[]{5, 6}, selected[0]);
    }
}
