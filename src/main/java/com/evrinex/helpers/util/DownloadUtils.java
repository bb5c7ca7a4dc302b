/*
 * Fetches a URL to a local file over HttpURLConnection, optionally through a gzip decompressor. It
 * also translates Android DownloadManager status and reason codes into DownloadStatus values and
 * readable messages. downloadFile does its network and file work synchronously on the calling
 * thread. The two mapping methods are plain switches, each with a fallback for codes it does not
 * know.
 */
package com.evrinex.helpers.util;

import android.app.DownloadManager;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class DownloadUtils {
    /**
     * Always advertises gzip, then adds the caller's headers with addRequestProperty, which
     * appends values instead of replacing them. The destination path is returned in every case,
     * including after an IOException, which is only printed.
     */
    public static String downloadFile(String address, String fileDestination, HashMap<String, String> headers, boolean decompress) {

        int bytesRead = -1;

        HttpURLConnection connection = null;
        try {

            URL url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();

            connection.addRequestProperty("Accept-Encoding", "gzip");

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            InputStream in = connection.getInputStream();

            // The body is gunzipped when the caller asks for it or when the server reports gzip
            // content encoding.
            if (decompress || "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }

            InputStream bis = new BufferedInputStream(in);
            OutputStream output = new FileOutputStream(fileDestination);
            // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually
            // read in each pass.
            byte[] buf = new byte[1024];
            while ((bytesRead = bis.read(buf)) != -1)
                output.write(buf, 0, bytesRead);
            output.flush();
            output.close();
            bis.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected on both the success path and the failure path.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return fileDestination;
    }

    /**
     * Maps DownloadManager pause and error reasons, plus HTTP 403, to names. Any other code, for
     * example 999, gives "error code: 999 .Unknown reason".
     */
    public static String errorMessage(int code) {
        String message = "error code: " + code + " .Unknown reason";
        switch (code) {
            case DownloadManager.PAUSED_UNKNOWN:
                message = "PAUSED_UNKNOWN";
                break;
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                message = "PAUSED_QUEUED_FOR_WIFI";
                break;
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                message = "PAUSED_WAITING_FOR_NETWORK";
                break;
            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                message = "PAUSED_WAITING_TO_RETRY";
                break;
            case DownloadManager.ERROR_FILE_ERROR:
                message = "ERROR_FILE_ERROR";
                break;
            case DownloadManager.ERROR_CANNOT_RESUME:
                message = "ERROR_CANNOT_RESUME";
                break;
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                message = "ERROR_DEVICE_NOT_FOUND ";
                break;
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                message = "ERROR_TOO_MANY_REDIRECTS ";
                break;
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                message = "ERROR_HTTP_DATA_ERROR";
                break;
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                message = "ERROR_FILE_ALREADY_EXISTS";
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                message = "ERROR_INSUFFICIENT_SPACE";
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                message = "Unhandled HTTP response. Forbidden";
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * STATUS_PAUSED maps to FailedRetrying, and any unrecognized code maps to ShouldDownload, so
     * the result is never null.
     */
    public static DownloadStatus statusFromCode(int code) {
        DownloadStatus status;
        switch (code) {
            case DownloadManager.STATUS_SUCCESSFUL:
                status = DownloadStatus.Ready;
                break;
            case DownloadManager.STATUS_RUNNING:
                status = DownloadStatus.Downloading;
                break;
            case DownloadManager.STATUS_PENDING:
                status = DownloadStatus.Pending;
                break;
            case DownloadManager.STATUS_PAUSED:
                status = DownloadStatus.FailedRetrying;
                break;
            case DownloadManager.STATUS_FAILED:
                status = DownloadStatus.Failed;
                break;
            default:
                status = DownloadStatus.ShouldDownload;
                break;
        }
        return status;
    }
}
