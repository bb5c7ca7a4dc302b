/*
 * Callback contract for UiDownloadHelper's file-opening flow. Each method signals one outcome:
 * onManifestMessages and onReady carry the translation's messages or the resulting file, and
 * onError carries a numeric code with its text.
 */
package com.evrinex.sdk.controller.service.content.DownloadFile;

import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;

import java.util.ArrayList;

/**
 * Told by UiDownloadHelper how opening a file goes: whether it can be opened now, is being
 * downloaded or translated, or failed.
 */
public interface DownloadListener {

    void onReadyToOpen();

    void onDownloading();

    void onInProgress();

    void onCanceled();

    void onFailed();

    void onNotSupported();

    void onNoTranslation();

    void onManifestMessages(ArrayList<ModelMessageEntity> messages);

    void onReady(FileEntity fileEntity);

    void onError(int errorCode, String message);

    void onUnknownState();
}
