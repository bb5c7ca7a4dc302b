/*
 * Resolves a set of named JSON assets and downloads each one into the app's external Downloads
 * directory. buildManifest fetches the zip at request.url, reads its manifest.json into an
 * ItemList through AppUtils.fromJson and keeps the entries whose key is a requested name. If that
 * set is incomplete or no base path was found, it switches to "<name>.gz" assets under
 * fallbackPath. loadManifest then resolves each asset path against the base path, downloads it and
 * gunzips it to a text file. The ManifestResult carries either the data or an error code of -8,
 * -10 or -11.
 */
package com.evrinex.helpers.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ManifestLoader {

	private static boolean verbose = false;


	/**
	 * Downloads and decompresses the assets listed in the manifest or, as a fallback, in the resource file.
	 * Caller must delete the files.
	 */
	public static ManifestResult loadManifest(final Context context, final ManifestRequest request, String[] names) throws IOException {
		// Separator is URL encoded unless plain separators are requested
		String symbol = !request.plainSeparator ? "%2F" : "/";

		// The chosen separator is used both to cut the base path from the URL and to climb out of
		// it for each leading "../".
		ManifestData manifest = buildManifest(context, request, symbol, names);
		// When the entry set is incomplete or the base path is empty, nothing is downloaded and
		// -10 is returned.
		if (manifest.entries.isComplete() && !TextUtils.isEmpty(manifest.basePath)) {
			String basePath = manifest.basePath;
			for (ManifestAsset result : manifest.entries.results) {


				String lastJSONName = result.path;
				String currentBasePath = basePath;

				// Each leading "../" or "..\" removes one separator-delimited segment from the
				// base. With separator "/", base "root/a/b" and path "../c.json" give url
				// "root/a/c.json". Having more of these prefixes than segments makes lastIndexOf
				// return -1 and substring throw.
				while (lastJSONName.startsWith("..\\") || lastJSONName.startsWith("../")) {
					String prefix = "..\\";
					if (lastJSONName.startsWith("../")) {
						prefix = "../";
					}
					lastJSONName = lastJSONName.substring(prefix.length(), lastJSONName.length());
					currentBasePath = currentBasePath.substring(0, currentBasePath.lastIndexOf(symbol));
				}


				result.url = currentBasePath.concat(
						symbol +
								lastJSONName);

				// The millisecond timestamp prefixes the downloaded file name and suffixes the
				// decompressed one, keeping the files of successive runs apart.
				result.timestamp = System.currentTimeMillis();
				File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				// Both file names are canonicalized against the Downloads directory. A path such
				// as "x/../../y" resolves outside that directory and ends the whole load with -11.
				if (!isInsideFolder(downloadDir, result.timestamp + lastJSONName)
						|| !isInsideFolder(downloadDir, lastJSONName + result.timestamp + ".txt")) {
					final String message = "Could not fetch json : " + result.url;
					return new ManifestResult(-11, message);
				}
				// Download the resource
				String resourcePath = DownloadUtils.downloadFile(result.url,
						downloadDir.getPath() + "/" +
								result.timestamp + lastJSONName,  request.headers, false);
				if (resourcePath == null) {
					final String message = "Could not fetch json : " + result.url;
					return new ManifestResult(-11, message);
				}

				// The decompressed file is named lastJSONName + timestamp + ".txt" and sits beside
				// the download. A null result, meaning the gzip file was missing or the target
				// already existed, is reported as -8.
				result.localPath = decompressGzipFile(resourcePath, lastJSONName + result.timestamp + ".txt");
				if (result.localPath == null) {
					final String message = "Could not decompress asset : " + lastJSONName + " from json : " + result.url;
					return new ManifestResult(-8, message);
				}
			}

			// On success, every asset in the returned ManifestData has its url, timestamp and
			// localPath filled in.
			return new ManifestResult(manifest);
		}

		// else return error
		final String error = "Could not find all needed Jsons in manifest or resource file : " + request.fallbackPath;
		return new ManifestResult(-10, error);

	}

	/**
	 * Appending the separator makes the prefix test reject sibling folders that merely start with
	 * the same text, such as "Download2" next to "Download".
	 */
	private static boolean isInsideFolder(File folder, String name) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return new File(folder, name).getCanonicalPath().startsWith(base);
	}

	private static ManifestData buildManifest(final Context context, final ManifestRequest request, final String symbol, final String[] names) {
		final String svfUrl = request.url;
		final String fallbackPath = request.fallbackPath;
		final String prefix = request.prefix;

		ManifestData manifest = new ManifestData();
		manifest.entries = new BatchValidator(names);

		// The base path is the URL up to, but not including, the last separator. A URL without the
		// separator leaves it null, which forces the fallback or the -10 error.
		if (svfUrl != null && svfUrl.contains(symbol)) {
			manifest.basePath = svfUrl.substring(0, svfUrl.lastIndexOf(symbol));
		}

		// A failed archive read or unparseable manifest JSON arrives here as an IOException and is
		// treated the same as having no manifest.
		ItemList itemList = null;
		try {
			itemList = parseManifest(context, request);
		} catch (IOException e) {
		}
		if (itemList != null && itemList.items != null) {
			for (Item item : itemList.items) {
				if (!TextUtils.isEmpty(item.key)) {
					String resourceName = null;
					// Keys that were not requested are skipped, and the scan stops as soon as
					// entries reports complete.
					for (String str : names) {
						if (item.key.equals(str)) {
							resourceName = str;
							break;
						}
					}
					if (!TextUtils.isEmpty(resourceName)) {
						manifest.entries.results.add(new ManifestAsset(svfUrl, prefix, item.value, item.key));
					}

					if (manifest.entries.isComplete()) {
						break;
					}
				}
			}
		}

		// for handling fallbacks
		if (fallbackPath != null && (!manifest.entries.isComplete() || TextUtils.isEmpty(manifest.basePath))) {
			// Partial matches are dropped, so the fallback list holds exactly one "<name>.gz"
			// asset for each element of names. Its base is fallbackPath up to its last separator;
			// fallbackPath must contain that separator, or substring throws.
			manifest.entries.results.clear();

			// remove the .svf from the base path
			manifest.basePath = fallbackPath.substring(0, fallbackPath.lastIndexOf(symbol));

			for (String item : names) {
				manifest.entries.results.add(new ManifestAsset(svfUrl, prefix, item + ".gz", item));
			}
		}

		return manifest;
	}

	/**
	 * Downloads the archive to "<millis>svf.zip" and extracts manifest.json into a sibling
	 * "<millis>manifest.json" before parsing it. Returns null for a null request, a download that
	 * is not a zip, or an archive without manifest.json.
	 */
	private static ItemList parseManifest(final Context context, ManifestRequest request) throws IOException {
		ItemList ret = null;

		if (request != null) {
			String url = request.url;
			HashMap<String, String> headers = request.headers;
			//Here we download the archive
			final String archiveFilePath = DownloadUtils.downloadFile(url,
					context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" +
							System.currentTimeMillis() + "svf.zip", headers, false);
			// The temp file's directory is everything in the archive path before the last "/".
			File manifestTemp = new File(archiveFilePath.substring(0, archiveFilePath.lastIndexOf("/")) + "/" + System.currentTimeMillis() + "manifest.json");
			FileOutputStream manifestOut = new FileOutputStream(manifestTemp);

			InputStream in = null;

			ZipFile zipFile;
			try {
				zipFile = new ZipFile(archiveFilePath);
			} catch (ZipException e) {
				if (verbose) {
					Log.v("ManifestLoader", "ignore : " + url + " - it's not a zip");
				}

				manifestOut.close();
				return ret;
			}

			ZipEntry entry = zipFile.getEntry("manifest.json");
			if (entry == null) {
				manifestOut.close();
				zipFile.close();
			}
			if (entry != null) {
				in = zipFile.getInputStream(entry);

				byte[] buffer = new byte[1024];
				int len;

				// read the data from the input stream and write it to the output
				// stream
				while ((len = in.read(buffer)) > 0) {
					manifestOut.write(buffer, 0, len);
				}

				in.close();
				manifestOut.close();
				zipFile.close();

				// The extracted copy is read into memory in one piece and parsed. A parse
				// exception skips the deletes below, so both temp files are removed only after a
				// successful parse.
				RandomAccessFile file = new RandomAccessFile(manifestTemp, "r");
				try {
					byte[] bytes = new byte[(int) file.length()];
					file.readFully(bytes);
					String content = new String(bytes);
					ret = AppUtils.fromJson(content, ItemList.class);
					new File(archiveFilePath).delete();
					manifestTemp.delete();
				} finally {
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Writes the decompressed bytes next to gzipFile under decompressedFileName by replacing the
	 * last path segment, so "dir/T.gz" with name "a.txt" becomes "dir/a.txt". Returns null when
	 * the source is missing or the target already exists.
	 */
	private static String decompressGzipFile(String gzipFile, String decompressedFileName) throws IOException {
		Uri fixedUri = Uri.parse(gzipFile);
		gzipFile = fixedUri.toString();

		String newFile = gzipFile;
		newFile = newFile.replace(
				newFile.substring(newFile.lastIndexOf("/") + 1, newFile.length()), decompressedFileName);

		File destFile = new File(newFile);

		byte[] buffer = new byte[1024];

		// createNewFile returns false when the target exists, so an existing output is never
		// overwritten.
		if(destFile.createNewFile()) {
			GZIPInputStream gzis;
			try {
				gzis = new GZIPInputStream(new FileInputStream(gzipFile));
			} catch (FileNotFoundException e) {
				return null;
			}
			FileOutputStream out = new FileOutputStream(destFile);
			int len;
			while ((len = gzis.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			gzis.close();
			out.flush();
			out.close();
			return destFile.getPath();
		} else {
			return null;
		}
	}
}
