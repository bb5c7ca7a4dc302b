/*
 * Keeps a WebView's resource files on local storage so they can be served without the network.
 * setupOffline installs an HTTP response cache and a WebViewClient that streams an already stored
 * file for each eligible request, or else records the request and fetches it directly. Files are
 * written only when replyRequest runs each recorded request again in an AsyncReplier, which saves
 * the body under the same concatFullResourceStorageName path that the interceptor checks.
 */
package com.evrinex.lmv.bridge.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class OfflineHandler {
	class AsyncReplier extends AsyncTask<WebResourceRequest, Integer, Boolean> {
		final OfflineHandler offlineHandler;

		AsyncReplier(OfflineHandler handler) {
			offlineHandler = handler;
		}

		/**
		 * Creates any missing folders, then overwrites the file in 4096-byte chunks. A failure
		 * while writing or closing deletes the partial file instead of propagating, and the input
		 * stream is always closed.
		 */
		private void readInputStreamToFile(InputStream inputStream, String fileName) throws IOException {
			try {
				File file = new File(fileName);
				if (!file.exists()) {
					File dir = new File(file.getParent());
					dir.mkdirs();
					file.createNewFile();
				}
				OutputStream outputStream = new FileOutputStream(file, false);
				try {
					try {
						int bytesRead = -1;
						byte[] buffer = new byte[4096];
						while ((bytesRead = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, bytesRead);
						}
						outputStream.flush();
					} finally {
						outputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				}
			} finally {
				inputStream.close();
			}
		}

		@Override
		protected Boolean doInBackground(WebResourceRequest... params) {
			HashMap<String, String> headers = new HashMap<String, String>();
			// The URL's path names the file, so resources in different folders keep apart.
			String s_fileName = offlineHandler.concatFullResourceStorageName(params[0].getUrl());
			try {
				InputStream inputStream = offlineHandler.getInputStream(params[0], headers);
				readInputStreamToFile(inputStream, s_fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This is also true when the file already existed before this fetch.
			File f = new File(s_fileName);
			return f.exists();
		}
	}

	public final static String TAG = "OfflineHandler";
	private final String mPersistentPath;
	private final String mCachePath;
	ArrayList<WebResourceRequest> mInterceptedRequests;

	public OfflineHandler(Context context, String s_cacheFolderName) {
		this(context.getExternalFilesDir(null).getPath(), context.getExternalCacheDir().getPath(), s_cacheFolderName);
	}

	public OfflineHandler(String s_persistentRoot, String s_CacheRoot, String s_cacheFolderName) {
		// The URL path is appended after the trailing slash, so /a/b.bin gives a doubled
		// separator, which File normalizes.
		mPersistentPath = s_persistentRoot.concat("/Autodesk/Viewer/").concat(s_cacheFolderName).concat("/");
		mCachePath = s_CacheRoot.concat("/Autodesk/Cache/").concat(s_cacheFolderName).concat("/");
		mInterceptedRequests = new ArrayList<WebResourceRequest>();
	}

	final String concatFullResourceStorageName(Uri url) {
		String fileStorageName = url.getPath();
		return mPersistentPath.concat(fileStorageName);
	}

	/**
	 * Canonicalizing resolves .. segments, so a URL path like /../x.bin that climbs out of the
	 * folder returns false. The added separator stops a sibling folder that shares the name prefix
	 * from matching, and an IOException also gives false.
	 */
	private boolean isInsidePersistentPath(String fileName) {
		try {
			String base = new File(mPersistentPath).getCanonicalPath() + File.separator;
			return new File(fileName).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Repeats the request's method and headers on a new connection. Opening the body throws
	 * IOException on failure, including HTTP error statuses; after that, the first value of each
	 * response header is copied into headers.
	 */
	final InputStream getInputStream(WebResourceRequest request, HashMap<String, String> headers) throws IOException {
		URL url = new URL(request.getUrl().toString());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(request.getMethod());
		// Add Headers
		for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
			connection.setRequestProperty(entry.getKey(), entry.getValue());
		}
		InputStream inputStream = new BufferedInputStream(connection.getInputStream());

		for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet())
			headers.put(entry.getKey(), entry.getValue().get(0));
		return inputStream;
	}

	final boolean shouldSaveRequestToOffline(WebResourceRequest request) {
		final String url_r = request.getUrl().getLastPathSegment().toLowerCase();
		// A name qualifies if it has an extension other than scripts, pages, stylesheets, DDS
		// textures, icons or the string table, and its storage path stays inside the persistent
		// folder. For example, MESH.PF lowercases to mesh.pf and qualifies, while viewer.js does
		// not.
		return (url_r.contains(".") && !url_r.endsWith(".js") && !url_r.endsWith(".html") && !url_r.endsWith(".css") && !url_r.endsWith(".dds")
				&& !url_r.endsWith(".ico") && !url_r.endsWith("allstrings.json")
				&& isInsidePersistentPath(concatFullResourceStorageName(request.getUrl())));
	}

	private void turnOnCache() {
		final String CACHE_DIR_NAME = "http";
		// 600 * 1024 * 1024 is 629,145,600 bytes, which fits in int range. An install failure is
		// only logged.
		final long MAXIMUM_CACHE_SIZE_IN_BYTES = 600 * 1024 * 1024;
		try {
			File cacheDir = new File(mCachePath, CACHE_DIR_NAME);
			HttpResponseCache.install(cacheDir, MAXIMUM_CACHE_SIZE_IN_BYTES);
		} catch (IOException e) {
			Log.i(TAG, "HTTP response cache installation failed:" + e);
		}
	}

	public void replyRequest() {
		TrafficStats.setThreadStatsTag(0x02);
		// Locked because the interceptor adds to this list from WebView request threads.
		synchronized (mInterceptedRequests) {
			for (WebResourceRequest t : mInterceptedRequests) {
				Log.w(TAG, "Replying requests, file: " + t.getUrl().getLastPathSegment());
				new AsyncReplier(this).execute(t);
			}
		}
	}

	public void setupOffline(final WebView webView) {
		turnOnCache();
		TrafficStats.setThreadStatsTag(0x01);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// This default is kept for ineligible requests and whenever no stream could be
				// opened, so the WebView loads the resource itself.
				WebResourceResponse ret = super.shouldInterceptRequest(view, request);
				if (shouldSaveRequestToOffline(request)) {
					InputStream inputStream = null;
					HashMap<String, String> headers = new HashMap<String, String>();
					boolean exists = false;

					try {
						{
							String s_fileName = concatFullResourceStorageName(request.getUrl());
							File f = new File(s_fileName);
							exists = f.exists();
							// The request is queued before fetching, so it stays queued even if
							// the fetch fails. The fetched stream goes to the WebView and is not
							// saved here.
							if (!exists) {
								synchronized (mInterceptedRequests) {
									mInterceptedRequests.add(request);
								}
								inputStream = getInputStream(request, headers);
							} else {
								inputStream = new FileInputStream(f);
								headers.put("Access-Control-Allow-Origin", "*");
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (inputStream != null) {
						Log.i(TAG, String.format("WebView Request (%2$s): %1$s ", request.getUrl().toString(),
								exists ? "Local" : request.getMethod()));
						// Both branches answer 200 with no MIME type or encoding. Local files get
						// only the CORS header, while fetched ones carry the server's headers.
						ret = new WebResourceResponse(null, null, HttpURLConnection.HTTP_OK, "OK", headers, inputStream);
					}
				}
				return ret;
			}
		});
	};
}
