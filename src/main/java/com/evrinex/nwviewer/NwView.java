/*
 * Hosts a natively implemented model viewer inside a GLSurfaceView that is also its own renderer
 * and draws only when a render is requested. Calls from the UI side reach native code on the
 * render thread through queueEvent, which counts pending events. When a caller needs the result,
 * it waits through RunAndReturnValue or GetCameraTask. Callbacks into this view are forwarded to
 * the UI thread through the view's handler. onSurfaceCreated sets up or resumes the native context
 * and then loads the model; after that, onDrawFrame renders and runIdle keeps calling the native
 * idle step until work arrives. Tools are created lazily and share this view, and one-shot timers
 * wait on a thread pool before being queued onto the render thread.
 */
package com.evrinex.nwviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NwView extends GLSurfaceView implements GLSurfaceView.Renderer {
	static {
		// Loaded in the static initializer so the library is present before any native method of
		// any instance runs; if it cannot be found, class initialization fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("viewer.android.jni");
	}
	public static String TAG = NwView.class.getSimpleName();
	private static final String URI_PREFIX_A360 = "a360";
	private static final String URI_PREFIX_HTTP = "http";
	private static final String URI_PREFIX_HTTPS = "https";
	private static final String CHARSET_NAME = "utf-8";
	private static final String URN_PATH_SECTION = "items/";
	private static final double DEFAULT_TARGET_FRAME_RATE = 1. / 6.;	
	/**
	 * Zero until onSurfaceCreated records the GL thread. While it is zero,
	 * setDisplayOptionsAndSubmitToViewer only stores options; otherwise it compares this with the
	 * current thread to call native code directly or to queue the call.
	 */
	long mRenderThreadId = 0;
	private boolean mIsStopped = false;
	private String mUri;
	boolean mIsLoadingComplete;
	private boolean mIsCurrentlyRendering = false;
	// Set while a delayed render request is queued
	boolean mRequestedDelayedRedraw = false;
	/**
	 * Set by requestScreenshot and cleared at the end of a rendered frame. While it and mMoveSent
	 * are both true, onTouchEvent drops ACTION_MOVE events so moves do not pile up ahead of that
	 * frame.
	 */
	boolean mRenderPending = false;
	boolean mMoveSent = false;
	private double mTargetFrameRate = DEFAULT_TARGET_FRAME_RATE;
	private int width = 0;
	private int height = 0;
	private boolean mScreenshot;
	private boolean mContextIsCreated = false;
	boolean mIsSuspended = false;
	boolean mIsBackgroundNeedsRemoving = true;
	boolean mIsInitialRenderingFinished = false;
	
	/**
	 * Maps timer IDs to their scheduled futures so cancelOneShotTimer can find them. Hashtable
	 * makes single operations thread-safe, and mTimersLock guards the check-then-remove in
	 * cancelOneShotTimer.
	 */
	Hashtable<Integer, ScheduledFuture<?>> mTimersList = new Hashtable<Integer, ScheduledFuture<?>>();
	ReentrantLock mTimersLock = new ReentrantLock();
	/**
	 * Runs one-shot timer delays. Its tasks only queue work for the render thread, and destroy
	 * stops the pool with shutdownNow.
	 */
	private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(50);
		
	ScreenshotListener mScreenshotListener;
	
	private NwMeasureTool mMeasureTool = null;
	private NwMarkupPinsTool mMarkupPinsTool = null;
	private NwMarkupsTool mMarkupsTool = null;
	private NwViewcubeTool mViewcubeTool = null;
	private NwWalkTool mWalkTool = null;
	private NwSelectTool mSelectTool = null;
	private Nw2DTools m2DTools = null;
	private NwIsolateTool mIsolateTool = null;

	private String mGuid;

	/**
	 * Called on the caller's thread rather than queued to the render thread.
	 */
	public String getManifestJson() {
		return nativeGetManifestJson();
	}
	
	protected native String nativeGetManifestJson();
	
	private NwOptions mDisplayOptions;

	public void setInteractionCallback(InteractionCallbacks callbacks) {
		mInteractionsCallbacks = callbacks;
}
	
	public NwOptions getDisplayOptions() {
		return mDisplayOptions;
	}

	/**
	 * Each tool getter creates its tool on the first call, passing this view, and returns that
	 * same instance afterwards.
	 */
	public NwWalkTool getWalkTool() {
		if (mWalkTool == null) {
			mWalkTool = new NwWalkTool(getContext(), this);
		}
		return mWalkTool;
	}

	public NwSelectTool getSelectTool() {		
		if (mSelectTool == null) {
			mSelectTool = new NwSelectTool(getContext(), this);
		}
		return mSelectTool;
	}
	
	public Nw2DTools get2DTools() {		
		if (m2DTools == null) {
			m2DTools = new Nw2DTools(getContext(), this);
		}
		return m2DTools;
	}

	public NwIsolateTool getIsolateTool() {		
		if (mIsolateTool == null) {
			mIsolateTool = new NwIsolateTool(getContext(), this);
		}
		return mIsolateTool;
	}
	
	public NwMeasureTool getMeasureTool() {
		if (mMeasureTool == null) {
			mMeasureTool = new NwMeasureTool(getContext(), this);
		}
		return mMeasureTool;
	}

	public NwMarkupPinsTool getMarkupPinsTool() {
		if (mMarkupPinsTool == null) {
			mMarkupPinsTool = new NwMarkupPinsTool(getContext(), this);
		}
		return mMarkupPinsTool;
	}
	
	public NwMarkupsTool getMarkupsTool() {
		if (mMarkupsTool == null) {
			mMarkupsTool = new NwMarkupsTool(getContext(), this);
		}
		return mMarkupsTool;
	}

	public NwViewcubeTool getViewcubeTool() {
		if (mViewcubeTool == null) {
			mViewcubeTool = new NwViewcubeTool(getContext(), this);
		}
		return mViewcubeTool;
	}

	protected NwGestureBridge mGestureBridge;
	private AuthorizationInterface mAuthHandler;
	InteractionCallbacks mInteractionsCallbacks;
	StatusCallbacks mStatusCallbacks;

	/**
	 * Uses NwOptions.getOtherOptions() and the default frame rate.
	 */
	public NwView(Context context, final String uri, final String guid,
			final boolean isUrlEncoded, final AuthorizationInterface authHandler,
			final StatusCallbacks statusCallbacks,
			final InteractionCallbacks interactionsCallbacks) {
		this(context, uri, guid, isUrlEncoded, authHandler, statusCallbacks,
				interactionsCallbacks, NwOptions.getOtherOptions(), DEFAULT_TARGET_FRAME_RATE);
	}

	public NwView(Context context, final String uri, final String guid,
			final boolean isUrlEncoded, final AuthorizationInterface authHandler,
			final StatusCallbacks statusCallbacks,
			final InteractionCallbacks interactionsCallbacks, double targetFPS) {
		this(context, uri, guid, isUrlEncoded, authHandler, statusCallbacks,
				interactionsCallbacks, NwOptions.getOtherOptions(), targetFPS);
	}
	
	public NwView(Context context, final String uri, final String guid,
			final boolean isUrlEncoded, final AuthorizationInterface authHandler,
			final StatusCallbacks statusCallbacks,
			final InteractionCallbacks interactionsCallbacks, final NwOptions displayOptions,
			double targetFPS) {
		super(context);
		mDisplayOptions = displayOptions;
        mTargetFrameRate = targetFPS;
		
		getHolder().setFormat(PixelFormat.RGBA_8888);
		this.mGuid = guid;
		this.mUri = uri;
		// If decoding throws, mUri keeps the undecoded value assigned just above.
		if (isUrlEncoded) {
			try {
				this.mUri = URLDecoder.decode(uri, CHARSET_NAME);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();				
			}
		}

		mGestureBridge = new NwGestureBridge(getContext(), this);
		this.mAuthHandler = authHandler;
		this.mStatusCallbacks = statusCallbacks;
		this.mInteractionsCallbacks = interactionsCallbacks;
		// GLSurfaceView requires the client version and the config chooser to be set before
		// setRenderer, and the render mode after it, so these calls keep this order.
		setEGLContextClientVersion(nativeGetOpenGlVersion());
		// Eight bits per colour channel match the RGBA_8888 holder format, with a 16-bit depth
		// buffer and no stencil.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(this);
		// Frames are drawn only when requested, so every redraw goes through requestRender.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setInitialBacground();
		checkForGpuReservedMemory();
	}

    /**
     * Passes a null authorization handler, so doOAuth returns its placeholder header.
     */
    public NwView(Context context, final String uri, final String guid,
            final boolean isUrlEncoded,
            final StatusCallbacks statusCallbacks,
            final InteractionCallbacks interactionsCallbacks) {
        this(context, uri, guid, isUrlEncoded, null, statusCallbacks,
                interactionsCallbacks, NwOptions.getOtherOptions(), DEFAULT_TARGET_FRAME_RATE);
    }
	
	public NwView(Context context, final String uri, final String guid,
			final boolean isUrlEncoded,
			final StatusCallbacks statusCallbacks,
			final InteractionCallbacks interactionsCallbacks, final NwOptions displayOptions) {
		this(context, uri, guid, isUrlEncoded, null, statusCallbacks, interactionsCallbacks, displayOptions, DEFAULT_TARGET_FRAME_RATE);
	}

	/**
	 * Returns true on failure so callers can skip follow-up work. Examples: 0 and 63 pass, since
	 * 63 & 0xffc0 is 0. 64 fails, since 64 & 0xffc0 is 64. -4 fails for being negative. 2048 fails
	 * but is not posted as an error.
	 */
	final boolean checkAndReportError(int error, String details) {
		// Negative codes or any bit of 0xffc0 set count as failure
		boolean failed = ((error >= 0) && ((error & 0xffc0) == 0)) ? false : true;
		// code 2048 is a failure that is not reported
		if (failed && error != 2048) {
			final NwViewerError err = NwViewerError.createError(error, details);
			// This function can be called from render thread but the error
			// handling needs to run in the UI thread...
			runOnUiThread(new ReportErrorTask(this, error, err));
		}
		return failed;
	}
		
	@SuppressLint("NewApi")
	private void setInitialBacground() {
		mIsBackgroundNeedsRemoving = true;
		GradientDrawable drawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xffdedede, 0xffcbcbcb });
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    setBackground(drawable);
		} else {
			setBackgroundColor(Color.GRAY);
		}
	}
	
	/**
	 * Tells native code about reserved GPU memory only for one device model on API 18 or later. It
	 * is called from the constructor, so it runs before onSurfaceCreated creates the native
	 * context.
	 */
	private void checkForGpuReservedMemory() {
		if ((Build.MODEL.equals("Nexus 10")) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2))
			nativeSetHasGpuReservedMemory();
	}
	
	// -----------------------------------------------------------------------------------------------	
	private void loadModel() {
		mIsInitialRenderingFinished = false;		
		if (isStopped() == false) {
			String details = null;
			int error = 0;
			try {
				new StringBuilder().append( "nativeLoad called with mUri = ").append( mUri).append( " mGuid = ").append( mGuid);
		    	error = nativeLoad(mUri, mGuid, mTargetFrameRate);
				}
		    catch (Throwable t)
			{
				error = -4;
		    	details = t.getMessage();
			}
			if (!checkAndReportError(error, details)) {
				mIsLoadingComplete = true;
				setOverlayScale();
				setDisplayOptionsAndSubmitToViewer(mDisplayOptions);
			}
		}
		runOnUiThread(new ModelLoadedTask(this));
	}
	
 	private void removeInitialBackground() {
		if (mIsBackgroundNeedsRemoving == false)
			return;
		runOnUiThread(new RemoveInitialBackgroundTask(this));
 	}
 	
 	/**
 	 * Called after every frame on the render thread. It keeps calling nativeOnIdle while that
 	 * reports more steps, but stops as soon as an event is queued, a render is pending or the view
 	 * is suspended, so idle work never delays them. When idle work ends, one IdleTimerTask is
 	 * posted 500 ms later; m_timer_active keeps a second one from being posted meanwhile.
 	 */
 	final void runIdle() {
 	
		for (;;) {
			// queueEvent and requestRender write these fields under this same monitor from other
			// threads.
			synchronized (this) {
				if ((m_queued_events != 0) || (m_render_pending) || mIsSuspended)
					break;
			}
 			if (nativeOnIdle()) {
				// a long idle is in progress ; run the next step
				continue;
			}

 			// queue an event to call onIdle later
 			// so that the timer won't execute immediately
 			if (m_timer_active == false) {
 				m_timer_tick.postDelayed(new IdleTimerTask(this), IDLE_TIMER_TICK_MSEC);
 				m_timer_active = true;
 			}
 			break;
 		}

 	 }
 	
  	protected native int nativeSurfaceCreated(Surface surface, String loadedAssetsDir, String MainFilesDir);
	protected native int nativeResume(Surface surface);
	protected native int nativeLoad(String uri, String token, double targetFPS);
	protected native int nativeSuspend();
	protected native int nativeRender();
	protected native boolean nativeOnIdle();
	protected native int nativeOnTimer(int timerId);
	protected native int nativeApplyHomeView();
	protected native int nativeRestoreFov();

	protected native boolean nativeIsOutOfMemory();
	
	protected native void nativeSizeChanged(int x, int y);
	protected native void nativeTerminate();
	protected native void nativeStop();
	protected native void nativeSetDisplayOptions(boolean preserveUprightOrbit, boolean highlightOrbit, boolean walkthrough, boolean keepGravity, boolean darkBackground);
	protected native void nativeSetOverlayScale(float rate);
	protected native void nativeSetHasGpuReservedMemory();
	
	protected native void nativeClearOutOfMemory();
	
	protected native String nativeGetNovaReadyCameraFromNavis();
	protected native void nativeSetNavisCameraFromNova(String person_camera_json, boolean orient_up_to_cam, String pivot_mode);
	protected native void nativeSetPivotPoint(float x, float y, boolean create_redline);
	protected native String[] nativeGetSavedViewNames();
	protected native boolean nativeSetViewFromSavedViewIndex(int index);
	protected native boolean nativeSetViewFromSavedViewName(String name);
	
	protected native void nativeBeginHide(int count, long[] dbIds);
	protected native void nativeEndHide(int count, long[] dbIds);
	protected native boolean nativeIsHidden(int count, long[] dbIds);
	protected native void nativeResetAllHiddenItems();
	
	protected native boolean nativeUndo();
	protected native boolean nativeHasUndo();
	protected native boolean nativeRedo();
	protected native boolean nativeHasRedo();
	protected native String nativeNextUndo();
	protected native String nativeNextRedo();
	protected native void nativeClearUndo();
		
	protected native void nativeSetTool(int m_tool);
	protected native int nativeGetTool();
	protected native int nativeGetOpenGlVersion();
	
	/**
	 * Incremented by queueEvent before each event is handed to GLSurfaceView; any non-zero value
	 * makes runIdle yield.
	 */
	int m_queued_events;
	private boolean m_render_pending;
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the view, so
	 * construction needs a thread with a Looper; the idle timer tasks run there.
	 */
	private Handler m_timer_tick = new Handler();
	boolean m_timer_active = false;
	private final long IDLE_TIMER_TICK_MSEC = 500;
	// -----------------------------------------------------------------------------------------------
	public void onResume() {
		super.onResume();
		setInitialBacground(); 
	}

	/**
	 * Suspension is queued to the render thread. Once it runs, mIsSuspended stops runIdle and
	 * makes the next onSurfaceCreated resume the existing native context instead of creating one.
	 */
	@Override
	public void onPause() {
		queueEvent(new Runnable() {
			public void run() {
				nativeSuspend();
				mIsSuspended = true;
			}
		});
		super.onPause();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean success = false;
		if (mIsLoadingComplete == false)
			return success;
		int mask = event.getActionMasked();
		if (mask == MotionEvent.ACTION_MOVE) {
			if ((mRenderPending == true) && (mMoveSent == true))
				return success;
			else
				mMoveSent = true;
		}
		success = mGestureBridge.receiveTouchEvent(event);
		return success;
	}
	
	/**
	 * Runs native calls on the calling thread rather than queueing them. shutdownNow stops pending
	 * one-shot timers, and removing all handler callbacks drops UI tasks already posted, so none
	 * of them run against the terminated viewer.
	 */
	public void destroy() {
		nativeClearOutOfMemory();
		mGestureBridge.destroy();	
		nativeTerminate();
		mStatusCallbacks = null;
		mAuthHandler = null;
		mScheduler.shutdownNow();
		if (getHandler() != null) {
			getHandler().removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		new StringBuilder().append( "Size changed! : ").append( width).append( ",").append( height);
		this.width = width;
		this.height = height;
		nativeSizeChanged(width, height);
	}

	/**
	 * Walks the asset tree recursively. A path whose listing is non-empty is treated as a
	 * directory and created; any other path is opened and streamed into dir through the shared
	 * buffer. Each recursive call catches its own IOException, so one unreadable entry does not
	 * stop its siblings.
	 */
	private void copyAssets(File dir, String path, byte[] buffer) {
		AssetManager assetManager = getContext().getAssets();
		String[] files = null;
		try {
			files = assetManager.list(path);
			if (files.length > 0) {
				dir.mkdirs();
				for (String filename : files) {
					copyAssets(new File(dir, filename), path + "/" + filename,
							buffer);
				}
			} else {
				InputStream in = assetManager.open(path);
				OutputStream out = new FileOutputStream(dir);
				int read;
				while ((read = in.read(buffer, 0, buffer.length)) >= 0) {
					out.write(buffer, 0, read);
				}
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// unreadable assets are skipped
		}
	}

	// Copies the viewer assets into the given folder unless the version marker file exists
	private void copyViewerAssets(String mainDir) {
		try {
			File assets_dir = new File(mainDir, "Assets");
			File flag = new File(assets_dir, "v1.1");
			// The marker is created only after the copy. An interrupted copy therefore leaves no
			// marker, and the whole folder is deleted and copied again next time.
			if (flag.exists() == false) {
				deleteFolders(assets_dir);
				byte[] buffer = new byte[16 * 1024];
				copyAssets(assets_dir, "viewer_assets", buffer);
				flag.createNewFile();
			}
		} catch (IOException e) {
			// the marker file is created again on the next start
		}
	}

	/**
	 * Deletes depth-first because File.delete fails on a non-empty directory.
	 */
	private void deleteFolders(File folder) {
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();

			for (File file : files) {
				deleteFolders(file);
			}
		}

		if (folder.exists())
			folder.delete();
	}	

	/**
	 * Runs on the render thread right after nativeRender, so glReadPixels reads the frame just
	 * drawn. OpenGL returns rows bottom-up, and setPixels with offset screenshotSize-width and
	 * stride -width flips them. For width 4 and height 3, the first bitmap row comes from ints 8
	 * to 11, the next from 4 to 7 and the last from 0 to 3.
	 */
	private void takeScreenshot(GL10 gl) {
		
		int format = GLES20.GL_RGBA;
		int type = GLES20.GL_UNSIGNED_BYTE;
		int screenshotSize = width * height;
		ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
		bb.order(ByteOrder.nativeOrder());
		gl.glReadPixels(0, 0, width, height, format, type, bb);
		int[] pixelsBuffer = new int[screenshotSize];
		bb.asIntBuffer().get(pixelsBuffer);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.setPixels(pixelsBuffer, screenshotSize-width, -width, 0, 0, width, height);
		short[] pixels = new short[pixelsBuffer.length];
		int pix;
		ShortBuffer sb;
		short sColor;
		sb = ShortBuffer.wrap(pixels);
		bitmap.copyPixelsToBuffer(sb);
		// Making created bitmap (from OpenGL points) compatible with
		// Android bitmap
		for (int i = 0; i < pixels.length; ++i) {
			pix = pixels[i];
			// On a little-endian device, RGBA bytes read as ints reach the bitmap with red and
			// blue exchanged. Each RGB_565 pixel therefore swaps its top five bits with its bottom
			// five and keeps the six green bits; 0xF800 becomes 0x001F.
			sColor = (short) ((pix & 0xF800) >> 11 | (pix & 0x001F) << 11 | (pix & 0x07E0));
			pixels[i] = sColor;
		}
		sb.rewind();
		bitmap.copyPixelsFromBuffer(sb);	
		runOnUiThread(new ScreenshotReadyTask(this, bitmap));
	}
		

	/**
	 * m_render_pending is cleared first, under the lock, so a requestRender arriving during this
	 * frame sets it again and keeps runIdle from starting. Rendering is skipped while stopped or
	 * still loading, but runIdle still runs. A RuntimeException from nativeRender becomes error
	 * -5.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			m_render_pending = false;
		}
		if (isStopped() == false && mIsLoadingComplete) {
			onRenderStarted();
			String details = null;
			int error = 0;
			try {
				error = nativeRender();
			}
			catch (RuntimeException e) {
				details = e.getMessage();
				error = -5;
			}
			checkAndReportError(error, details);
			removeInitialBackground();
			// Checked after nativeRender so the capture contains this frame; a request made while
			// the frame is rendering is served by this frame.
			if (mScreenshot) {
				takeScreenshot(gl);
				mScreenshot = false;
			}
			mRenderPending = false;
		}
		runIdle();
	}

	// -----------------------------------------------------------------------------------------------
	public void applyHomeView() {
		if (mIsLoadingComplete && mIsInitialRenderingFinished)
			queueEvent(new ApplyHomeViewTask(this));
	}

	public void restoreFov() {
		if (mIsLoadingComplete && mIsInitialRenderingFinished)
			queueEvent(new Runnable() {
				public void run() {
					nativeRestoreFov();
				}
			});
	}
	
	/**
	 * mIsStopped is set at once on the calling thread. The next onModelLoadProgress therefore
	 * returns false, and loadModel skips nativeLoad. The cancel task itself runs later on the
	 * render thread.
	 */
	public void cancelLoading() {
		mIsStopped = true;
		queueEvent(new CancelLoadingTask(this));
	}
	 
	/**
	 * start and stop only clear or set the flag; they do not start loading or rendering by
	 * themselves.
	 */
	public void start() {
		 mIsStopped = false;
	}

	public void stop() {
		 mIsStopped = true;
	}
	 
	/**
	 * View.getHandler returns null while the view is not attached to a window, so actions posted
	 * then are dropped, not delayed.
	 */
	private void runOnUiThread(Runnable action) {
		if (getHandler() != null)
			getHandler().post(action);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mRenderThreadId = Thread.currentThread().getId();
        String details = null;
		int error = 0;
		if (mContextIsCreated)
		{
			if (mIsSuspended)
			{
				try {
					error = nativeResume(getHolder().getSurface());
					details = "caught in nwView::nativeResume";
				}
				catch (Exception e) {
					error = -9;
					details= "caught in nwView::viewerResume: " + e.getStackTrace() + " : " + e.getMessage();
				}
				checkAndReportError(error, details);
				mIsSuspended = false;
			}
		}
		else
		{
			try {
				// getExternalFilesDir can return null when external storage is unavailable; the
				// resulting exception is reported as -3.
				String mainDir = getContext().getExternalFilesDir(null).getPath();
				String pkgDir = getContext().getFilesDir().getAbsolutePath();
				NwViewerError.initializeBreakpad(mainDir);
				copyViewerAssets(mainDir);
				error = nativeSurfaceCreated(getHolder().getSurface(), mainDir, pkgDir);
				if (error != 0)
				{
					new StringBuilder().append( "Surface creation problem, GL ERROR = ").append( gl.glGetError());
					runOnUiThread(new SurfaceErrorTask(this));
					return;
				}
				mContextIsCreated = true;
				mIsSuspended = false;
			}
			catch (Exception e) {
				error = -3;
				details = e.getMessage();
			}
			checkAndReportError(error, details);
		}
		// Loading starts on the first successful surface creation. It starts again after any later
		// surface event while the model is not yet loaded.
		if (!mIsLoadingComplete)
			loadModel();
	}
		
	/**
	 * Returns false once mIsStopped is set; this is how cancelLoading and stop reach the caller
	 * that reports progress.
	 */
	public boolean onModelLoadProgress(float loadTime) {
		runOnUiThread(new LoadProgressTask(this, loadTime));
		return !mIsStopped;
	}
	
	public void onModelLoadMessage(String message) {
		runOnUiThread(new LoadMessageTask(this, message));
	}
	
	// -----------------------------------------------------------------------------------------------
	
	public int getDisplayDPI() {
		return getResources().getDisplayMetrics().densityDpi;
	}

	public void setOverlayScale() {
		nativeSetOverlayScale(getResources().getDisplayMetrics().density);
	}

	/**
	 * Options are always stored. Before the render thread exists they are only kept, and loadModel
	 * submits them after a successful load. The booleans are derived on the calling thread, so a
	 * queued call uses this moment's values even if the options object changes later. Example:
	 * WALKTHROUGH_WITH_GRAVITY makes walkthrough and keepGravity both true, and WALKTHROUGH_OFF
	 * makes both false.
	 */
	public void setDisplayOptionsAndSubmitToViewer(NwOptions displayOptions) {
		mDisplayOptions = displayOptions;
		if (mRenderThreadId == 0)
			return;
		final boolean preserveUprightOrbit = mDisplayOptions.orbitType == NwOptions.OrbitTypesEnum.CONSTRAINT;
		final boolean horizonVisible = mDisplayOptions.isHorizonVisible;
		final boolean walkthrough = mDisplayOptions.walkType != NwOptions.WalkThroughEnum.WALKTHROUGH_OFF;
		final boolean keepGravity = mDisplayOptions.walkType == NwOptions.WalkThroughEnum.WALKTHROUGH_WITH_GRAVITY;
		final boolean darkBackground = mDisplayOptions.backgroundType == NwOptions.BackgroundTypeEnum.DARK;
		// apply directly on the render thread, otherwise queue it there
		if (mRenderThreadId == Thread.currentThread().getId()) {
			nativeSetDisplayOptions(preserveUprightOrbit, horizonVisible, walkthrough, keepGravity, darkBackground);
		} else {
			queueEvent(new Runnable() {
				public void run() {
					nativeSetDisplayOptions(preserveUprightOrbit, horizonVisible, walkthrough, keepGravity, darkBackground);
				}
			});
		}
	}
	
	public void setPivotPoint(float x, float y, boolean create_redline) {
		nativeSetPivotPoint(x, y, create_redline);
		}

	public void clearMarkups() {
		getMarkupsTool().clearMarkups();
	}
	
	public boolean isStopped() {
		return mIsStopped;
	}

	public boolean isLoadingComplete() {
		return mIsLoadingComplete;
	}
		
	/**
	 * The counter is raised before the event is handed over, so runIdle sees pending work and
	 * yields. Each event is wrapped in a QueuedEventTask.
	 */
	public void queueEvent(Runnable r) {
		synchronized (this) {
			++m_queued_events;
		}
		super.queueEvent(new QueuedEventTask(this, r));
	}
	 
	/**
	 * nativeGetTool is called on the calling thread. When it returns 1 or 2, the tap also sets the
	 * pivot with create_redline true, and the listener is then notified on the UI thread.
	 */
	public void onSingleTap(final float x, final float y) {
		int tool = nativeGetTool();
		if (tool == 1 || tool == 2) {
			setPivotPoint(x, y, true);
		}
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onSingleTap(new float[] { x, y });
				}				
			}
		});
	}
	
	/**
	 * This and the forwarding methods below post to the UI thread and check the listener there, so
	 * a listener cleared in between is simply skipped.
	 */
	public void onViewcubeSingleTap(final float x, final float y) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onViewcubeSingleTap(new float[] { x, y });
				}				
			}
		});
	}

	public void onDoubleTap() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onDoubleTap();
				}				
			}
		});
	}

	void onBeganInteractive() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onBeganInteractive();
				}
			}
		});
	}

	void onEndedInteractive() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onEndedInteractive();
				}
			}
		});
	}

	void onFocalLengthChanged(final double focalLength) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onFocalLengthChanged(focalLength);
				}
			}
		});
	}

	public void onMeasurementAnchorAdded(final long anchor_count) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onMeasurementAnchorAdded(anchor_count);
				}
			}
		});
	}

	public void onMeasurementResultChanged(final double total, final double x, final double y, final double z) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onMeasurementResultChanged(total, x, y, z);
				}
			}
		});
	}

	void walkStatusChanged(final boolean isNavisWalk, final boolean isEmbeddedWalk) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.walkStatusChanged(isNavisWalk, isEmbeddedWalk);
				}
			}
		});
	}

	public void walkthroughDisabled() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.walkthroughDisabled();
				}				
			}
		});
	}

	/**
	 * The listener gets the touch point and the hit point, then the select tool's nodes read on
	 * the UI thread. It then gets objectIdentifier as layerId, the center point as offset and
	 * parentIdentifier as objectId.
	 */
	public void onObjectSelected(final float touchX, final float touchY, float hitX, float hitY, float hitZ,
			final long objectIdentifier, float centerX, float centerY, float centerZ, final long parentIdentifier) {
		final float[] hitPoint = new float[] {hitX, hitY, hitZ};
		final float[] centerPoint = new float[] {centerX, centerY, centerZ};
		
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onObjectSelected(new float[] { touchX, touchY }, hitPoint,
            				getSelectTool().getSelectedNodes(), objectIdentifier, centerPoint, parentIdentifier);
				}
			}
		});
	}

	public void onObjectUnselected(final float x, final float y) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onObjectUnselected(new float[] { x, y });
				}
			}
		});
	}

	public void onRedlinesChanged() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onRedlinesChanged();
				}
			}
		});
	}

	public void onRedlinesDrawingBegan() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onRedlinesDrawingBegan();
				}
			}
		});
	}

	/**
	 * mIsCurrentlyRendering is read by requestScreenshot to decide whether a new render request is
	 * needed.
	 */
	public void onRenderFinished() {
		mIsCurrentlyRendering = false;
		runOnUiThread(new RenderFinishedTask(this));
	}

	public void onRenderStarted() {
		mIsCurrentlyRendering = true;
		runOnUiThread(new RenderStartedTask(this));
	}

	public void onMarkupPinSelectionChanged(final int selectedID) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.onMarkupPinSelectionChanged(selectedID);
				}
			}
		});
	}

	public void onModelTexturesPending() {
		runOnUiThread(new TexturesPendingTask(this));
	}

	public void onModelPendingTexturesCompleted() {
		runOnUiThread(new PendingTexturesCompletedTask(this));
	}

	public void BeginShow(final int dbids_size, final long[] dbids) {
		queueEvent(new Runnable()
		{
			public void run() {
				nativeEndHide(dbids_size, dbids);
			}
		});
	}

	public void BeginHide(final int dbids_size, final long[] dbids) {
		queueEvent(new Runnable()
		{
			public void run() {
				nativeBeginHide(dbids_size, dbids);
			}
		});
	}

	public void ResetAllHiddenItems() {
		queueEvent(new Runnable()
		{
			public void run() {
				nativeResetAllHiddenItems();
			}
		});
	}

	/**
	 * Blocks the caller until the render thread answers; returns false if the native call throws.
	 */
	public boolean isHidden(final int size, final long[] dbIds) {
		return runAndReturnValue(false, new Callable<Boolean>(){
			public Boolean call() { return nativeIsHidden(size, dbIds); }
		});

	}

	/**
	 * Reads the names on the calling thread instead of queueing the call.
	 */
	public String[] getSavedViewNames() {
		return nativeGetSavedViewNames();
	}
	
	public boolean setViewFromSavedView(final int index) {
		return runAndReturnValue(false, new Callable<Boolean>(){
			public Boolean call() { return nativeSetViewFromSavedViewIndex(index); }
		});

	}

	public boolean setViewFromSavedView(final String name) {
		return runAndReturnValue(false, new Callable<Boolean>(){
			public Boolean call() { return nativeSetViewFromSavedViewName(name); }
		});

	}

	/**
	 * result stays null until run stores it and wakes the waiter under this task's monitor.
	 */
	private class GetCameraTask implements Runnable {
		private NwView mNwView;
		public String result;
		
		public GetCameraTask(NwView nwView) {
			mNwView = nwView;
		}
		public void run() {
			synchronized (this) {
				result = mNwView.nativeGetNovaReadyCameraFromNavis();
				notifyAll();
			}
		}
	}
	
	/**
	 * Queues the task and blocks until the render thread fills result. The check runs under the
	 * task's monitor, so a task that already finished is not waited on. Calling this from the
	 * render thread would make it wait on itself.
	 */
	public String GetCurrentCamera()
	{
		GetCameraTask task = new GetCameraTask(this);
		queueEvent(task);
		synchronized (task) {
			if (task.result == null) {
				try {task.wait();} catch (InterruptedException e) {}
			}
		}
		return task.result;
	}
 	
	public void SetCurrentCamera(final String cam_json, final boolean point_what,  final String point_to)
	{
		queueEvent(new Runnable()
		{
			public void run() {
				nativeSetNavisCameraFromNova(cam_json, point_what, point_to);
			}
		});
	}
	
	public void requestDelayedRender() {
		// No point in having more than one request pending at a time
		if (mRequestedDelayedRedraw == false) {
			mRequestedDelayedRedraw = true;
			queueEvent(new DelayedRenderTask(this));
		}
	}
	
	/**
	 * Marks the render pending under the lock before asking GLSurfaceView to draw, so an idle loop
	 * already running breaks out before the frame.
	 */
	public void requestRender() {
		synchronized (this) {
			m_render_pending = true;
		}
		super.requestRender();
	}
	
	/**
	 * While a frame is rendering, only the flag is set, and that frame captures after
	 * nativeRender. Otherwise a render is requested and mMoveSent is reset, so at most one move
	 * passes before it.
	 */
	public void requestScreenshot(final ScreenshotListener listener) {
		mScreenshotListener = listener;
		mScreenshot = true;
		if (mIsCurrentlyRendering == false) {
			mRenderPending = true;
			mMoveSent = false;
			requestRender();
		}
	}
		
	public boolean isRequestDelayedRenderPending() {
		return mRequestedDelayedRedraw;
	}

	/**
	 * Queues function for the render thread and blocks until it has run. defaultVal is returned if
	 * the callable throws or the wait is interrupted. It must not be called from the render
	 * thread, which would wait on itself.
	 */
	public <T> T runAndReturnValue(T defaultVal, Callable<T> function) {
		RunAndReturnValue<T> task = new RunAndReturnValue<T>(defaultVal, function);
		queueEvent(task);
		return task.waitAndReturnValue();
	}

	/**
	 * Returns 0 if the native call throws.
	 */
	public int getTool() { 
		return runAndReturnValue(0, new Callable<Integer>(){
			public Integer call() { return nativeGetTool(); }
		});
	}
	
	public void setTool(final int applyTool) {
		queueEvent(new Runnable()
		{
			public void run() {
				nativeSetTool(applyTool);
			}
		});
	}
	
	public boolean hasUndo() {
		return runAndReturnValue(false, new Callable<Boolean>(){
			public Boolean call() { return nativeHasUndo(); }
		});
	}
	
	/**
	 * Returns null if the native call throws.
	 */
	public String nextUndo() {
		return runAndReturnValue(null, new Callable<String>()
		{
			public String call() { return nativeNextUndo(); }
		});
	}

	public void clearUndo() {
		queueEvent(new Runnable()
		{
			public void run() {
				nativeClearUndo();
			}
		});
	}

	public boolean hasRedo() {
		return runAndReturnValue(false, new Callable<Boolean>(){
			public Boolean call() { return nativeHasRedo(); }
		});
	}

	public boolean undo() {
		return runAndReturnValue(false, new Callable<Boolean>(){
			public Boolean call() { return nativeUndo(); }
		});
	}
	
	public String nextRedo() {
		return runAndReturnValue(null, new Callable<String>(){
			public String call() { return nativeNextRedo(); }
		});
	}

	public boolean redo() {
		return runAndReturnValue(false, new Callable<Boolean>(){
			public Boolean call() { return nativeRedo(); }
		});
	}
	
	/**
	 * Without an authorization handler, the fixed placeholder "dummy:dummy" is returned. Otherwise
	 * the URN is encoded and the handler decides, with failure passed on.
	 */
	public String doOAuth(String urn, boolean failure) {
		String result = "dummy:dummy";
		if (mAuthHandler != null) {
			String new_urn = encodeUrn(urn);
			result = mAuthHandler.getAuthorizationHeader(new_urn, failure);
		}
		return result;
	}
	
	public String encodeUrn(String urn) {
		String modifiedUrn = urn.replaceFirst(URI_PREFIX_A360, URI_PREFIX_HTTPS);
		int startInx = modifiedUrn.indexOf(URN_PATH_SECTION);
		String path = modifiedUrn.substring(startInx + URN_PATH_SECTION.length());
		try {
			String encodedUrn = URLEncoder.encode(path, CHARSET_NAME);
			modifiedUrn = modifiedUrn.replace(path, encodedUrn);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return modifiedUrn;
	}
	
	public double getUsedStatus() {
		return mStatusCallbacks.getUsedMemorySize();
	}
	
	/**
	 * Looks up a string resource by name in the app package; getIdentifier returns 0 when none
	 * exists, which gives null.
	 */
	public String onViewerFindString(String name) {
		int id = getResources().getIdentifier(name, "string", getContext().getPackageName());
		if (id == 0)
			return null;
		else
			return getResources().getString(id);
	}
	
	/**
	 * Only forwards the position to the listener on the UI thread and returns null at once; the
	 * text is not returned through this method.
	 */
	public String promptUserForRedlineText(TextMarkupInfo markups) {
		final double x = markups.x;
		final double y = markups.y;
		runOnUiThread(new Runnable() {
			public void run() {
				if (mInteractionsCallbacks != null) {
					mInteractionsCallbacks.createTextRedline(x, y);
				}
			}
		});
		return null;
	}
	
// ------ Timer API ------
	
 private final class OneShotTimerTask implements Runnable {
    	private int mTimerID;
    	private NwView mNwView;
    	
    	private OneShotTimerTask(NwView nwView, int timerID) {
    		this.mNwView = nwView;
    		mTimerID = timerID;
    	}
    	
        public void run() {
        	mNwView.queueEvent(new OneShotTimerRunnable(mNwView, mTimerID));
        }
    };
    
    /**
     * Converts seconds to nanoseconds: 0.5 gives 500,000,000 ns, while 0, a negative value or
     * anything under 0.0001 seconds is raised to 100,000 ns. The future is stored under timerID
     * for cancelOneShotTimer.
     */
    public void requestOneShotTimer(int timerID, float seconds) {
        final double NSECS_PER_SEC = Math.pow(10, 9);
        long nsec_delay = (long)(seconds * NSECS_PER_SEC );
        long min_delay = 100000; // min delay is 0.1 ms
        if (nsec_delay < min_delay)
        	nsec_delay = min_delay;

        ScheduledFuture<?> sf = mScheduler.schedule(new OneShotTimerTask(this, timerID), nsec_delay, TimeUnit.NANOSECONDS);
        mTimersList.put(timerID, sf);
    }
     
    /**
     * Returns true whenever the ID is stored, even if the timer already fired. cancel(false) does
     * not interrupt a running task, and an event already queued to the render thread still runs.
     * The entry is removed only here.
     */
    public boolean cancelOneShotTimer(int timerID) {
    	boolean bCanceled = false;
    	mTimersLock.lock();
    	if (mTimersList.containsKey(timerID)) {
    		mTimersList.get(timerID).cancel(false);
    		mTimersList.remove(timerID);
    		bCanceled = true;
    	}
    	mTimersLock.unlock();
         return bCanceled;
    }
	

}
