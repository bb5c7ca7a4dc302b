/*
 * Queues native isolation commands to the view so they run on its event queue rather than on the
 * calling thread. Isolation is started for given object ids, for the current selection of the
 * view's select tool, or ended.
 */
package com.evrinex.nwviewer;

import android.content.Context;

public class NwIsolateTool {

    protected NwView mGLView;

     /**
     * The constructor.
     *
     * @param  context    the context
     * @param  glView     the view the tool works on
     */
    public NwIsolateTool(Context context, NwView glView) {
        mGLView = glView;
    }

    protected native void nativeBeginIsolate(int objectsCount, long[] objectsArr);
    public void BeginIsolate(final int objectsCount, final long[] objectsArr) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeBeginIsolate(objectsCount, objectsArr);
            }
        });
    }

    protected native void nativeEndIsolate();
    public void EndIsolate() {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeEndIsolate();
            }
        });
    }

    public void BeginIsolateSelected() {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The selection is read when the queued task runs, not when BeginIsolateSelected
                // is called, so the ids come from the select tool's state at that later moment.
                NwSelectTool selTool = mGLView.getSelectTool();
                long[] selArr = selTool.getSelectedNodes();
                nativeBeginIsolate(selArr.length, selArr);
            }
        });
    }

}
