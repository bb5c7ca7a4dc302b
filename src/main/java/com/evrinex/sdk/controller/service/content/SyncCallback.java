/*
 * Steps of one upload, which UploadFileService calls in order: getFileId, prepareUpload when the
 * id is empty, markSyncing, showNotification, performUpload, onResponse, then handleUploadResult
 * and handleFileInfo.
 */
package com.evrinex.sdk.controller.service.content;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;

public interface SyncCallback<T extends BaseEntity, T1 extends BaseResponse> {

    UploadStatusTarget getStatusTarget();

    void onResponse(BaseResponse response);

    T prepareUpload();

    boolean handleUploadResult(T1 response);

    T1 performUpload();

    void handleFileInfo(BaseResponse baseResponse);

    void showNotification();

    String getFileId();

    void markSyncing();
}
