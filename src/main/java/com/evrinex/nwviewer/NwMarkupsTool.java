/*
 * Forwards markup settings and commands to native code through the given view. Shader preparation,
 * clearing and text redline creation are queued to the view, while the getters, setters and
 * touch-handling switches call native code directly on the caller's thread. SVG export goes
 * through runAndReturnValue, which passes the export call and a fallback value of the matching
 * type.
 */
package com.evrinex.nwviewer;

import android.content.Context;

import java.util.concurrent.Callable;

public class NwMarkupsTool {

    private NwView m_view;

    public NwMarkupsTool(Context context, NwView glview) {
        m_view = glview;
    }

    public void prepareMarkupShader() {
        m_view.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativePrepareMarkupShader();
            }
        });
    }
    protected native void nativePrepareMarkupShader();

    public void restoreTouchHandling() {
        // Unlike the queued methods, this native call runs on whatever thread calls
        // restoreTouchHandling, and setTouchHandling does the same.
        nativeRestoreTouchHandling();
    }
    protected native void nativeRestoreTouchHandling();

    public void setTouchHandling() {
        nativeSetTouchHandling();
    }
    protected native void nativeSetTouchHandling();

    public int getLinePattern() {
        return nativeGetLinePattern();
    }
    protected native int nativeGetLinePattern();

    public void setLinePattern(int value) {
        nativeSetLinePattern(value);
    }
    protected native void nativeSetLinePattern(int value);

    public double[] getLineColor() {
        return nativeGetLineColor();
    }
    protected native double[] nativeGetLineColor();

    public void setColor(double red, double green, double blue) {
        nativeSetColor(red, green, blue);
    }
    protected native void nativeSetColor(double red, double green, double blue);

    public int getLineThickness() {
        return nativeGetLineThickness();
    }
    protected native int nativeGetLineThickness();

    public void setLineThickness(int value) {
        nativeSetLineThickness(value);
    }
    protected native void nativeSetLineThickness(int value);

    protected native boolean nativeCreateTextRedline(String text, double ndcCenterX, double ndcCenterY, boolean fillIn);
    protected native String nativeConvertMarkupsToSvg();
    protected native boolean nativeSaveMarkupsToSvgFile(String fullPath);
    protected native void nativeClearMarkups();

    public void clearMarkups() {
        m_view.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeClearMarkups();
            }
        });
    }

    public String convertMarkupsToSvg() {

        // The no-argument overload returns the markups as SVG text, with null handed to
        // runAndReturnValue alongside the call.
        return m_view.runAndReturnValue(null, new Callable<String>(){
            @Override
            public String call() {
                return nativeConvertMarkupsToSvg();
            }
        });
    }

    public boolean convertMarkupsToSvg(final String filename) {
        // This overload writes the SVG to the given path and returns whether saving succeeded,
        // with false handed to runAndReturnValue alongside the call.
        return m_view.runAndReturnValue(false, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nativeSaveMarkupsToSvgFile(filename);
            }
        });
    }

    public void createTextRedline(final String text, final double ndcCenterX, final double ndcCenterY, final boolean forceVisible) {
        m_view.queueEvent(new Runnable() {
            @Override
            public void run() {
                // forceVisible is passed as the native fillIn argument, and the native boolean
                // result is discarded because the call is queued.
                nativeCreateTextRedline(text, ndcCenterX, ndcCenterY, forceVisible);
            }
        });
    }
}
