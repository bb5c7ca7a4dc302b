package com.evrinex.lmv.bridge.model;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

public class JsCmd
{
    /**
     * Only the first getInstance call reaches this constructor. The JSON passed then fixes the
     * scripts for the rest of the process, and a null JSON leaves them null until a later call
     * supplies JSON.
     */
    private JsCmd(WeakReference<WebView> webview, String json)
    {
        webViewGlobal = webview;
        Gson gson = new Gson();
        Commands commands = json == null ? null : gson.fromJson(new StringReader(json), Commands.class);
        // Commands is not a primitive, so wrap returns it unchanged and this is a checked cast to
        // Commands.
        scripts = Primitives.wrap(Commands.class).cast(commands);
    }

    private static final String TAG = "JsCmd";
    /**
     * Does not keep the WebView alive. Once the view is collected, get() returns null and send
     * fails with NullPointerException.
     */
    private static WeakReference<WebView> webViewGlobal;

	//region Commands

	/**
	 * The Commands class should have a json string with all the posible commands structured in this model:
	 * 
	 * For example:
	 * 
	 * {
	 * 	"functionalities":{...},
	 * 	"tools":{...},
	 * 	"settings":{...},
	 * 	"infrastructure":{...},
	 * }
	 * */
	public class Commands
	{
    	public Functionalities functionalities;
		public Settings settings;
		public Infrastructure infrastructure;
		public Tools tools;

		//region functionalities cassess

		//region Functionalities

		public class Functionalities
		{
			public Isolation isolation;
			public Visibility visibility;
			public Selection selection;
			public ScreenShot screenShot;

			///region Selection

			private class Selection
			{
				String selectObjects;
				String clearSelection;
				String getSelection;
			}

			//endregion

			//region ScreenShot

			private class ScreenShot
			{
				String getScreenShot;
			}

			//endregion 

			//region Visibility 

			private class Visibility
			{
				String hide;
				String show;
				String hideLayer;
				String showLayer;
				String showAllLayers;
				String showAllObjects;
			}

			//endregion

			//region Isolation

			private class Isolation
			{
				String isolate;
				String isolateLayer;
				String showAll;
				String focus;
			}

			//endregion
		}

		//endregion

		//endregion

		//region Tools assess

		//region Tools

		public class Tools
		{
			Explode explode;
			Animation animation;
			Sectioning sectioning;

			//region Animation

			public class Animation
			{
				String currentTime;
				String nextFrame;
				String prevFrame;
				String goToTime;
				String duration;
				String playAnimation;
				String pauseAnimation;
			}

			//endregion

			//region Explode

			public class Explode
			{
				String setExplodeScale;
			}

			//endregion

			//region Sectioning

			public class Sectioning
			{
				String activate;
				String deactivate;
			}

			//endregion
		}

		//endregion

		//endregion

		//region Infrastructure assess

		//region Infrastructure 

		public class Infrastructure
		{
			public Navigation navigation;
			public Properties properties;

			//region Navigation

			public class Navigation
			{
				String applyHomeView;
			}

			//endregion

			//region Properties

			public class Properties
			{
				public String getAll;
			}

			//endregion 
		}

		//endregion

		//endregion

		//region Settings assess

		//region Settings

		public class Settings
		{
			public RenderStyle renderStyle;

			//region RenderStyle

			public class RenderStyle
			{
				public String setAmbientShadow;
				public String setGroundReflection;
				public String setGroundShadow;
				public String setEnvironmentLighting;
				public String setSmoothNavigation;
			}

			//endregion
		}

		//endregion

		//endregion
	}

	//endregion

	//region Singletones singletones

	private static JsCmd instance;
	private static Commands scripts;

	/**
	 * Both the parsed scripts and a WebView reference must exist, otherwise this throws.
	 */
	public static Commands commands()
	{
		if(scripts == null || webViewGlobal == null)
            throw new IllegalArgumentException("Must create the singletone first with WebView call getInstance(WebView)");
		return scripts;
	}

	public static JsCmd getInstance()
	{
		// Passes no WebView or JSON, so an earlier registered view and scripts are kept.
		return getInstance(null, null);
	}

	public static JsCmd getInstance(WebView webView, String json)
	{
		// Runs on every call that passes a WebView, so the most recent WebView receives scripts.
		// The json argument is ignored once scripts exist.
		if(webView != null)
			webViewGlobal = new WeakReference<>(webView);
		if(instance == null)
		{
			instance = new JsCmd(webViewGlobal, json);
		}
		else if(scripts == null && json != null)
		{
			scripts = new Gson().fromJson(new StringReader(json), Commands.class);
		}

		return instance;
	}

	//endregion

	//region test
	
	public void getProperties()
	{
		// Reads scripts directly, so a missing setup gives NullPointerException instead of the
		// IllegalArgumentException from commands().
		send(scripts.infrastructure.properties.getAll);
	}

	//endregion

	//region Functionalities Impl

	//region Selection functionalities

	public static void setSelection(long[] ids)
	{
		// Arrays.toString yields a JavaScript array literal, for example {1, 2} becomes "[1, 2]".
		// A null array becomes "null".
		send(String.format(commands().functionalities.selection.selectObjects, Arrays.toString(ids)));
	}

	public static void clearSelection()
	{
		send(commands().functionalities.selection.clearSelection);
	}

	public static void getSelection(ValueCallback callBack)
	{
		send(commands().functionalities.selection.getSelection, callBack);
	}

	//endregion
	
	//region ScreenShot functionalities

	public static void getScreenShot(int width, int height)
	{
		send(String.format(commands().functionalities.screenShot.getScreenShot, width, height));
	}

	//endregion
	
	//region Visibility functionalities

	public static void showAllObjects()
	{
		send(commands().functionalities.visibility.showAllObjects);
	}

	public static void show(long[] ids)
	{
		send(String.format(commands().functionalities.visibility.show, Arrays.toString(ids)));
	}

	public static void hide(long[] ids)
	{
		send(String.format(commands().functionalities.visibility.hide, Arrays.toString(ids)));
	}

	public static void showLayer(long[] ids)
	{
		// String.format ignores arguments beyond the template's placeholders, so the flags are
		// used only if the template consumes them.
		send(String.format(commands().functionalities.visibility.showLayer, Arrays.toString(ids), true, false));
	}

	public static void showAllLayers()
	{
		// A null argument is formatted as the text "null".
		send(String.format(commands().functionalities.visibility.showAllLayers, null, true, false));
	}

	public static void hideLayer(long[] ids)
	{
		send(String.format(commands().functionalities.visibility.hideLayer, Arrays.toString(ids), false, false));
	}

	//endregion
	
	//region Isolation functionalities

	public static void showAll()
	{
		send(commands().functionalities.isolation.showAll);
	}

	public static void focus(long[] ids)
	{
		send(String.format(commands().functionalities.isolation.focus, Arrays.toString(ids), null));
	}

	public static void isolate(long[] ids)
	{
		send(String.format(commands().functionalities.isolation.isolate, Arrays.toString(ids)));
	}

	public static void isolateLayer(long[] ids)
	{
		send(String.format(commands().functionalities.isolation.isolateLayer, Arrays.toString(ids), true, true));
	}

	//endregion

	//endregion

	//region Tools Impl

	//region Animation Tool

    public static void currentAnimationTime(ValueCallback callBack)
    {
        send(commands().tools.animation.currentTime, callBack);
    }

	public static void nextFrame(ValueCallback callBack)
	{
		send(commands().tools.animation.nextFrame, callBack);
	}

	public static void prevFrame(ValueCallback callBack)
	{
		send(commands().tools.animation.prevFrame, callBack);
	}

	public static void goToTime(Double value)
	{
		// Uses Locale.US, so 1.5 becomes "1.50" on every device. A null value prints "null".
		send(String.format(commands().tools.animation.goToTime, String.format(Locale.US, "%.2f", value)));
	}

	public static void duration(ValueCallback callBack)
	{
		send(commands().tools.animation.duration, callBack);
	}

	public static void playAnimation(Double value)
	{
		send(String.format(commands().tools.animation.playAnimation, String.format(Locale.US, "%.2f", value)));
	}

	public static void pauseAnimation()
	{
		send(commands().tools.animation.pauseAnimation);
	}

	//endregion

	//region Explode Tool

	public static void setExplodeScale(Float scale)
	{
		// The template's own specifier decides precision. A null scale prints "null".
		send(String.format(commands().tools.explode.setExplodeScale, scale));
	}

	//endregion

	//region Sectioning Tool

	public void activateSectioning()
	{
		send(scripts.tools.sectioning.activate);
	}

	public void deactivateSectioning()
	{
		send(scripts.tools.sectioning.deactivate);
	}

	//endregion

	//endregion

	//region Settings Impl

	public static void setAmbientShadow(boolean value)
	{
		send(String.format(commands().settings.renderStyle.setAmbientShadow, value));
	}

	public static void setSmoothNavigation(boolean value)
	{
		send(String.format(commands().settings.renderStyle.setSmoothNavigation, value));
	}

	public static void setGroundShadow(boolean value)
	{
		send(String.format(commands().settings.renderStyle.setGroundShadow, value));
	}

	public static void setGroundReflection(boolean value)
	{
		send(String.format(commands().settings.renderStyle.setGroundReflection, value));
	}

	public static void setEnvironmentLighting(int style)
	{
		send(String.format(commands().settings.renderStyle.setEnvironmentLighting, style));
	}

	//endregion

	//region Infrastructure Impl

	public static void applyHomeView()
	{
		send(commands().infrastructure.navigation.applyHomeView);
	}

	//endregion

	//region Send
	
	public static void send(final String script) { send(script, null); }

    /**
     * Android requires evaluateJavascript on the UI thread. A null callback discards the script's
     * result, which otherwise arrives as a JSON string.
     */
    public static void send(final String script, ValueCallback callBack)
    {
        if (scripts == null || webViewGlobal == null) {
            throw new IllegalArgumentException("Must create the singleton first with WebView call getInstance(WebView)");
        }
        // get() returns null once the WebView is collected.
        webViewGlobal.get().evaluateJavascript(script, callBack);
    }
	
	//endregion
}
