/*
 * Holds a translation manifest: progress, the viewing URN, the sheets, and the raw status and
 * message JSON. The status reported to callers is derived from the sheets, not from the
 * translation_status field. Each sheet is initialized, wrapped in a SheetsList and classified as
 * finished, failed or in progress.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FileEntity.SheetsList;
import com.evrinex.sdk.model.entities.FileEntity.TranslationStatus;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

public class ManifestResponse extends BaseResponse implements TranslationResultInterface{
	
	@JsonIgnore
	public TranslationStatus translationStatus;
	
	@JsonIgnore
    public String messagesRaw;
	
	@JsonProperty("progress")
	public int translationProgress;
	
	@JsonProperty("viewing_service_urn")
	public String viewingServiceUrn;
	
	public BaseApiEntitiesList<SheetEntity> sheets;
	
	public ManifestResponse(){}

	/**
	 * A manifest has no file entity, so this always returns null.
	 */
	@Override
	public FileEntity getFileInfo() {
		return null;
	}
	
	/**
	 * Parses the node's text as an integer code. For example, a node holding 2 gives
	 * findByCode(2).
	 */
	@JsonSetter("translation_status")
	public void setTranslatedStatus(JsonNode translationStatus){
		
		if (translationStatus != null) {
			String statusStr = translationStatus.toString();
			if (statusStr != null) {
				this.translationStatus = TranslationStatus.findByCode(Integer.valueOf(statusStr));
			}
		}
		
	}
	
	@JsonSetter("messages")
	public void setMessageRaw(JsonNode messageRaw){
		
		if (messageRaw != null) {
			this.messagesRaw = messageRaw.toString();
		}
	}

	@Override
	public boolean isTranslationStatusAvailable() {
		return isSuccess() && sheets != null && sheets.size() > 0;
	}

	/**
	 * Returns null without sheets. Otherwise it first runs each sheet's cursor-initialization
	 * hook, then wraps the sheets in a SheetsList for the checks.
	 */
	@Override
	public TranslationStatus getTranslationStatus() {
		if (sheets == null) {
			return null;
		}
		
		for(SheetEntity sheet :sheets) {		
			sheet.OnInitiatingFromCursor();
		}
		
		SheetsList sheetsList = new SheetsList(sheets);
		
		if (sheetsList.isReadyForViewing()) {
			return TranslationStatus.Finished; 
		} else if(!sheetsList.isEmpty() && !sheetsList.isAnySheetInProgress()){
			return TranslationStatus.Failed;
		}
		return TranslationStatus.InProgress;
	}

	@Override
	public BaseResponse getResponse() {
		return this;
	}

}
