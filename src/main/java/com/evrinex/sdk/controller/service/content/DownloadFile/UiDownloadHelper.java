/*
 * Decides, for one file the user wants to open, whether the local copy can be opened, a download
 * is already running, or the service must be asked for a manifest or a download, and reports the
 * result through DownloadListener. When online, model files first go through a freshness check
 * that sets fetchManifest. The download status, the translation status and that flag then pick
 * between listener callbacks and an intent to DownloadFileService. Service replies come back
 * through ServiceCallback and become further listener calls. When offline, only the stored
 * download status is used.
 */
package com.evrinex.sdk.controller.service.content.DownloadFile;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.session.AccountSession;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FileEntity.ModelType;
import com.evrinex.sdk.model.entities.FileEntity.TranslationStatus;
import com.evrinex.sdk.model.entities.ModelMessageList;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.responses.DownloadFileData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class UiDownloadHelper {
  /**
   * Calls at most one listener method directly; when an intent is sent, any further call comes
   * later from the service callback. When offline with a null downloadResult, nothing is reported.
   */
  public static void openOrDownload(final WeakReference<Context> contextWeakReference, final FileEntity fileEntity, final String intentFilterAction, final AccountSession accountSession, final DownloadListener listener) {
    if (HttpRequests.isNetworkConnected(contextWeakReference.get())) {
      boolean fetchManifest = false;
      // fetchManifest is set only inside this block, so it stays false for non-model files and for
      // model files without an entitySource.
      if (fileEntity.isModelFile() && fileEntity.entitySource != null) {
        manifestCheck:
        {
          // Any status other than Ready or ReadyForOffline, including null, forces a manifest
          // fetch.
          if (fileEntity.downloadResult == null || !fileEntity.downloadResult.equals(DownloadStatus.Ready) && !fileEntity.downloadResult.equals(DownloadStatus.ReadyForOffline)) {
            fetchManifest = true;
          } else {
            if (fileEntity.isOldServerVersion()) {
              fetchManifest = true;
            } else {
              // An LMV copy counts as complete only if translation finished, a sheet list exists,
              // no sheet is in progress and every sheet has downloadFileData. The first check that
              // fails breaks out of the block with fetchManifest true.
              if (fileEntity.modelType == ModelType.LMV) {
                if (fileEntity.translatedStatus != TranslationStatus.Finished) {
                  fetchManifest = true;
                  break manifestCheck;
                }

                if (fileEntity.sheetsList == null) {
                  fetchManifest = true;
                  break manifestCheck;
                }

                if (fileEntity.sheetsList.isAnySheetInProgress()) {
                  fetchManifest = true;
                  break manifestCheck;
                }

                Iterator sheetListIterator = fileEntity.sheetsList.mSheets.iterator();

                while (sheetListIterator.hasNext()) {
                  SheetEntity sheetEntity = (SheetEntity) sheetListIterator.next();
                  if (sheetEntity.downloadFileData == null) {
                    fetchManifest = true;
                    break manifestCheck;
                  }
                }
              }

              // Reached by non-LMV files and by LMV files that passed every check. Example: with
              // manifestRequestTimeStamp 2000 and an expiration of 1500, fetchManifest stays
              // false. A timestamp of 1000, or a null one, forces a fetch.
              if (fileEntity != null && fileEntity.manifestRequestTimeStamp != null && fileEntity.manifestRequestTimeStamp > fileEntity.expirationDateForEntitySource) {
                fetchManifest = false;
              } else {
                fetchManifest = true;
              }
            }
          }
        }
      }

      // Opening locally needs both fetchManifest false and a ready status. A ready file with
      // fetchManifest true falls through to the translation handling below.
      if (!fetchManifest && fileEntity.downloadResult != null && (fileEntity.downloadResult.equals(DownloadStatus.Ready) || fileEntity.downloadResult.equals(DownloadStatus.ReadyForOffline))) {
        Log.wtf("UIDownloadHelper", "Fetch manifest - open local file");
        listener.onReadyToOpen();
      } else if (fileEntity.downloadResult != null && (fileEntity.downloadResult.equals(DownloadStatus.Pending) || fileEntity.downloadResult.equals(DownloadStatus.Downloading))) {
        listener.onDownloading();
      } else {
        // From here on, the file can neither be opened nor is it pending or downloading.
        boolean shouldDownloadFile = false;
        UserSession sharedInstance = UserSession.getInstance();
        if (fileEntity.isModelFile()) {
          // LMV files that are still translating or that failed to translate still request the
          // manifest, so its messages and status can be reported.
          if (fileEntity.modelType != null && fileEntity.modelType.equals(ModelType.LMV) && fileEntity.translatedStatus != null) {
            if (fileEntity.translatedStatus.equals(TranslationStatus.InProgress)) {
              Log.wtf("UIDownloadHelper", "Lmv file is InProgress - consider ready");
              shouldDownloadFile = true;
            } else if (fileEntity.translatedStatus.equals(TranslationStatus.Failed)) {
              Log.wtf("UIDownloadHelper", "Lmv file failed to translate - fetch manifest to get messages");
              shouldDownloadFile = true;
            }
          }

          // LMV files already handled above skip the generic status handling
          if (!shouldDownloadFile) {
            // Finished or Unknown marks the file for download. Each other status maps to one
            // listener callback and sends no request, and a null status matches none of them, so
            // nothing is reported.
            if (fileEntity.translatedStatus == TranslationStatus.Finished || fileEntity.translatedStatus == TranslationStatus.Unknown) {
              Log.wtf("UIDownloadHelper", "file translation finished");
              shouldDownloadFile = true;
            } else if (fileEntity.translatedStatus == TranslationStatus.InProgress) {
              Log.wtf("UIDownloadHelper", "file In progress (not lmv)");
              listener.onInProgress();
            } else if (fileEntity.translatedStatus == TranslationStatus.Canceled) {
              Log.wtf("UIDownloadHelper", "file translation canceled");
              listener.onCanceled();
            } else if (fileEntity.translatedStatus == TranslationStatus.Failed) {
              Log.wtf("UIDownloadHelper", "file translation failed");
              listener.onFailed();
            } else if (fileEntity.translatedStatus == TranslationStatus.NotSupported) {
              Log.wtf("UIDownloadHelper", "file translation not supported");
              listener.onNotSupported();
            } else if (fileEntity.translatedStatus == TranslationStatus.NoTranslation) {
              Log.wtf("UIDownloadHelper", "file with translation");
              listener.onNoTranslation();
            }
          }

          // A model file's manifest is requested only when both flags are set. If fetchManifest is
          // false here, for example because entitySource is null, no intent is sent and the
          // listener is not called.
          if (shouldDownloadFile && fetchManifest) {
            IntentAccessor.send(contextWeakReference.get(), DownloadFileService.createManifestIntent(contextWeakReference.get(), fileEntity.id, fileEntity.externalSite, fileEntity.version_id, intentFilterAction, fileEntity.name, sharedInstance.getHub().id, fileEntity.modelType, fileEntity.getLastModified(), accountSession, fileEntity.entitySource, fileEntity.actionsJson), new ServiceCallback() {
              public void onServiceSuccess(Bundle payload) {
                // Manifest messages are passed on as soon as they arrive, and isErrorExist is set
                // only when the payload carries them.
                boolean isErrorExist = false;
                ArrayList messages;
                if (payload != null && payload.containsKey("RESPONSE_MANIFEST_MESSAGES")) {
                  messages = (ArrayList)payload.getSerializable("RESPONSE_MANIFEST_MESSAGES");
                  if (messages != null) {
                    listener.onManifestMessages(messages);
                  }

                  ModelMessageList modelMessageList = new ModelMessageList(messages);
                  isErrorExist = modelMessageList.isErrorExist();
                }

                // A status in the payload takes precedence over the one stored on the entity.
                FileEntity.TranslationStatus status = fileEntity.translatedStatus;
                if (payload != null && payload.containsKey("RESPONSE_MANIFEST_TRANSLATION_STATUS")) {
                  status = (FileEntity.TranslationStatus)payload.getSerializable("RESPONSE_MANIFEST_TRANSLATION_STATUS");
                }

                // Without the sheets key, no further callback is made. modelType must not be null
                // here, since equals is called on it.
                if (payload != null && payload.containsKey("RESPONSE_FILE_SHEETS")) {
                  FileEntity.SheetsList fileSheets = (FileEntity.SheetsList)payload.getSerializable("RESPONSE_FILE_SHEETS");
                  // The branch is skipped only when the sheets are null, the status is Failed and
                  // the messages contain an error.
                  if (fileEntity.modelType.equals(FileEntity.ModelType.LMV) && (fileSheets != null || status != FileEntity.TranslationStatus.Failed || !isErrorExist)) {
                    // A sheet list that is ready for viewing replaces the entity's list before
                    // onReady is called. Otherwise, the status picks onInProgress or onFailed, and
                    // any other status reports nothing.
                    if (fileSheets != null && fileSheets.isReadyForViewing()) {
                      fileEntity.sheetsList = fileSheets;
                      listener.onReady(fileEntity);
                    } else if (status == FileEntity.TranslationStatus.InProgress) {
                      listener.onInProgress();
                    } else if (status == FileEntity.TranslationStatus.Failed) {
                      listener.onFailed();
                    }
                  }
                }

              }

              public void onServiceFailure(int errorCode, String message) {
                listener.onError(errorCode, message);
              }
            });
          }
        } else {
          // Non-model files skip the manifest and go straight to a download request. Download
          // metadata is passed only for public links and is null otherwise.
          DownloadFileData publicLink = null;
          if (fileEntity.isPublicLink()) {
            publicLink = fileEntity.downloadMetaData;
          }

          IntentAccessor.send(contextWeakReference.get(), DownloadFileService.createDownloadIntent(contextWeakReference.get(), sharedInstance, fileEntity.id, fileEntity.parent, fileEntity.version_id, fileEntity.externalSite, fileEntity.entitySource, fileEntity.name, fileEntity.sizeInBytes, publicLink, intentFilterAction), new ServiceCallback() {
            // Success is not reported to the listener from this callback.
            public void onServiceSuccess(Bundle payload) {
            }

            public void onServiceFailure(int errorCode, String message) {
              listener.onError(errorCode, message);
            }
          });
        }
      }
    } else if (fileEntity.downloadResult != null) {
      // Offline, a ShouldSync file is opened like a ready one, and any other non-null status gets
      // onUnknownState.
      if (fileEntity.downloadResult.equals(DownloadStatus.Ready) || fileEntity.downloadResult.equals(DownloadStatus.ReadyForOffline)) {
        listener.onReadyToOpen();
      } else if (fileEntity.downloadResult.equals(DownloadStatus.ShouldSync)) {
        listener.onReadyToOpen();
      } else {
        listener.onUnknownState();
      }
    }

  }
}
