/*
 * Sends a screenshot request of the given size through JsCmd and passes any base64 image given to
 * onScreenShotTaken on to each registered ScreenShotListener.
 */
package com.evrinex.lmv.bridge.functionalities;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;

public class ScreenShotFunctionality extends Observer<ScreenShotFunctionality.ScreenShotListener>
{
    public void getScreenShot(int width, int height)
    {
        JsCmd.getScreenShot(width, height);
    }

    /**
     * The request is sent without a callback, so the image reaches listeners only through this
     * method.
     */
    public void onScreenShotTaken(String base64)
    {
        for(ScreenShotListener l : getObservers())
        {
            l.onScreenShotTaken(base64);
        }
    }

    //region Listeners

    public interface ScreenShotListener
    {
        void onScreenShotTaken(String base64);
    }

    //endregion
}
