/*
 * Passes focus, isolate, isolate-layer and show-all requests to JsCmd, which fills the matching
 * script template with the ids and runs it in the registered WebView. The inner callback hands a
 * received Long array to every registered IsolationListener.
 */
package com.evrinex.lmv.bridge.functionalities;

import android.webkit.ValueCallback;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;

public class IsolationFunctionality extends Observer<IsolationFunctionality.IsolationListener>
{
    private IsolationValueCallback isolationValueCallback = new IsolationValueCallback();

    public void focus(long[] objectsIds)
    {
        // Ids reach the template as Arrays.toString text, so {4, 7} becomes "[4, 7]". JsCmd throws
        // IllegalArgumentException until getInstance has supplied a WebView and scripts.
        JsCmd.focus(objectsIds);
    }

    public void isolate(long[] objectsIds)
    {
        JsCmd.isolate(objectsIds);
    }

    public void isolateLayer(long[] objectsIds)
    {
        JsCmd.isolateLayer(objectsIds);
    }

    public void showAll()
    {
        JsCmd.showAll();
    }

    //region Listeners

    public interface IsolationListener
    {
        void getIsolationCallback(Long[] ids);
    }

    //endregion

    //region Callback

    private class IsolationValueCallback implements ValueCallback<Long[]>
    {
        @Override
        public void onReceiveValue(Long[] array)
        {
            for(IsolationListener l : getObservers())
            {
                l.getIsolationCallback(array);
            }
        }
    }

    //endregion
}
