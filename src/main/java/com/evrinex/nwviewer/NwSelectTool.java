package com.evrinex.nwviewer;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Selection changes are queued on the view's event queue and return at once. Only getSelectedNodes
 * returns a result, through runAndReturnValue.
 */
public class NwSelectTool {

    protected NwView mGLView;

    /**
     * The constructor.
     *
     * @param  context    the context
     * @param  glView     the view the tool works on
     */
    public NwSelectTool(Context context, NwView glView) {
        mGLView = glView;
    }

    native protected void nativeSelectObjects(int objectsCount, long[] objectsArr);
    native protected void nativeZoomToSelectedItems(double factor, double duration);
    native protected long[] nativeGetSelectedNodes();
    native protected void nativeClearSelection();


    /**
     * Select objects in the glview.
     * @param objectsCount number of objects.
     * @param objectsArr database IDs.
     */
    public void selectObjects(final int objectsCount, final long[] objectsArr) {
        // objectsArr is not copied. objectsCount is passed to native code separately from the
        // array's length.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSelectObjects(objectsCount, objectsArr);
            }
        });
    }

    /**
     * Zoom to the selected objects.
     * @param factor zoom factor.
     * @param duration duration of the zoom.
     */
    public void zoomToSelectedItems( final double factor, final double duration) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeZoomToSelectedItems(factor, duration);
            }
        });
    }

    /**
     * Clear selection in the glview.
     */
    public void clearSelection() {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeClearSelection();
            }
        });
    }


    /**
     * Get selected object DBIDs.
     * @return list of longs with the selected DBIDs.
     */
    public long[] getSelectedNodes(){
        // Passes null as runAndReturnValue's first argument.
        return mGLView.runAndReturnValue(null, new Callable<long[]>() {
            @Override
            public long[] call() {
                return nativeGetSelectedNodes();
            }
        });
    }
}
