/*
 * Maps show, hide and layer-visibility requests onto JsCmd calls. Each call fills a script
 * template with the ids and runs it in the registered WebView.
 */
package com.evrinex.lmv.bridge.functionalities;

import com.evrinex.lmv.bridge.model.JsCmd;

public class VisibiltyFunctionality
{
    public void showObjects(long[] objectsIds)
    {
        JsCmd.show(objectsIds);
    }

    public void hideObjects(long[] objectsIds)
    {
        JsCmd.hide(objectsIds);
    }

    public void showAllObjects()
    {
        JsCmd.showAllObjects();
    }

    public void setObjectsVisibility(long[] ids, Boolean visible)
    {
        // visible is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed here.
        if(visible)
        {
            JsCmd.show(ids);
        }
        else
        {
            JsCmd.hide(ids);
        }
    }

    public void showAllLayers()
    {
        JsCmd.showAllLayers();
    }

    public void setLayerVisibility(long[] ids, boolean visible)
    {
        if(visible)
        {
            JsCmd.showLayer(ids);
        }
        else
        {
            JsCmd.hideLayer(ids);
        }
    }
}
