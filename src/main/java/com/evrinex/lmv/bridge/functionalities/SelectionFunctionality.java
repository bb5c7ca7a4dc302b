/*
 * Sets, clears and reads the viewer's selection through JsCmd script templates. A read runs the
 * getSelection script with selectionValueCallback attached. The callback parses the returned JSON
 * into a Long array and gives it to each listener's getSelectionCallback. Pushed changes arrive
 * separately through onSelectionChanged.
 */
package com.evrinex.lmv.bridge.functionalities;

import android.webkit.ValueCallback;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;
import com.google.gson.Gson;

public class SelectionFunctionality extends Observer<SelectionFunctionality.SelectionListener>
{
    public SelectionValueCallback selectionValueCallback = new SelectionValueCallback();

    public void selectObjects(long[] objectsIds)
    {
        JsCmd.setSelection(objectsIds);
    }

    public void clearSelection()
    {
        JsCmd.clearSelection();
    }

    public void getCurrentSelection()
    {
        // The result arrives later, asynchronously, through selectionValueCallback rather than as
        // a return value.
        JsCmd.getSelection(selectionValueCallback);
    }

    public void onSelectionChanged(long[] ids)
    {
        // Pushed changes carry primitive long[], unlike the boxed Long[] parsed for
        // getSelectionCallback.
        for(SelectionListener l : getObservers())l.onSelectionChanged(ids);
    }

    //region Listeners

    public interface SelectionListener
    {
        void getSelectionCallback(Long[] ids);
        void onSelectionChanged(long[] ids);
    }

    //endregion

    //region Callback

    public class SelectionValueCallback implements ValueCallback<String>
    {
        public SelectionValueCallback()
        {
        }

        /**
         * The script's result arrives as JSON text, for example "[4,7]".
         */
        @Override
        public void onReceiveValue(String json)
        {
            // A null JSON string or the text "null" gives a null array, and listeners receive that
            // null.
            Long[] arrayOfIds = new Gson().fromJson(json, Long[].class);
            for(SelectionListener l : getObservers())
            {
                l.getSelectionCallback(arrayOfIds);
            }
        }
    }

    //endregion
}
