/*
 * Handles the result of an asynchronous content query for the viewer's pin-comment flow, then
 * opens the new-comment dialog. When the cursor has rows, it turns them into LmvExternalDataEntity
 * objects and builds one external-ID FileCommentObjectInfo. That object's id, hidden and isolated
 * lists get the external IDs of entities that match the viewer's part ID, the hidden IDs and the
 * isolated IDs. The info is appended to the caller's objectInfos list before that same list is
 * handed to showNewCommentDialog.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.sdk.model.entities.LmvExternalDataEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ViewerActivity$10 extends AsyncQueryHandler
{

    ViewerActivity$10(ViewerActivity activity, ContentResolver cr,
    		LmvViewerBus.PinEvent.FromViewer viewer, List hiddenIds,
    		List isolatedIds, ArrayList objectInfos, CommentType source,
    		ArrayList pinIds) {
		super(cr);
		this.activity = activity;
		this.viewer = viewer;
		this.hiddenIds = hiddenIds;
		this.isolatedIds = isolatedIds;
		this.objectInfos = objectInfos;
		this.source = source;
		this.pinIds = pinIds;
	}

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        super.onQueryComplete(token, cookie, cursor);
        // A null or empty cursor skips building the info, but the analytics params are still set
        // and the dialog still opens.
        if(cursor != null && cursor.moveToFirst())
        {
            ArrayList lmvExternalDataEntities = BaseApiEntitiesList.fillFromCursor(LmvExternalDataEntity.class, cursor);
            FileCommentObjectInfo info = new FileCommentObjectInfo(FileCommentObjectInfo.CommentObjectTypeEnum.ID_TYPE_EXTERNAL.code, 0);
            info.hidden = new ArrayList();
            info.isolated = new ArrayList();
         
            LmvExternalDataEntity entity;
            for(Iterator iterator = lmvExternalDataEntities.iterator(); iterator.hasNext(); )
            {
                if((entity = (LmvExternalDataEntity)iterator.next()) == null)
                    continue;
                // Matching uses the entity's local id, but the lists receive its externalId, and
                // one entity can land in several lists.
                if(viewer.getPartId() == entity.id.longValue())
                    info.id.add(entity.externalId);
                if(hiddenIds.contains(entity.id))
                    info.hidden.add(entity.externalId);
                if(isolatedIds.contains(entity.id))
                    info.isolated.add(entity.externalId);
            }

            objectInfos.add(info);
        }
        activity.analyticsParams = activity.createSheetAnalyticsParams(source);
        activity.showNewCommentDialog(viewer, objectInfos, pinIds);
    }

    final ViewerActivity activity;
	final LmvViewerBus.PinEvent.FromViewer viewer;
	final List hiddenIds;
	final List isolatedIds;
	final ArrayList objectInfos;
	final CommentType source;
	final ArrayList pinIds;
}
