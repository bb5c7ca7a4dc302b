/*
 * Waits for an asynchronous delete to finish, then inserts one file row for each sample design in
 * the given list. For each sample it looks for a local thumbnail in the sample's expansion folder
 * and copies the path onto the entity if one is found. It then wraps the entity in a new
 * FileEntity and starts an asynchronous insert into the file content URI. If the fragment has no
 * activity or content resolver when the delete completes, nothing is inserted.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evrinex.a360.utils.expansion.ExpansionUtils;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SampleDesignEntity;

import java.io.File;
import java.util.List;

final class SampleDesignDeleteHandler

        extends AsyncQueryHandler {
    final StorageListFragment fragment;
    final List samples;

    SampleDesignDeleteHandler(StorageListFragment fragment, ContentResolver cr, List samples) {
        super(cr);
        this.fragment = fragment;
        this.samples = samples;
    }

    @Override
    protected final void onDeleteComplete(int token, Object cookie, int result) {
        super.onDeleteComplete(token, cookie, result);
        // Checked once before the loop. Every insert uses the activity's resolver, so a detached
        // fragment skips them all.
        if (fragment.getActivity() != null && fragment.getActivity().getContentResolver() != null) {
            for (Object o : samples) {
                // Each element must be a SampleDesignEntity; any other type throws a
                // ClassCastException here.
                SampleDesignEntity sampleDesignEntity = (SampleDesignEntity) o;
                if (sampleDesignEntity != null) {
                    FragmentActivity activity = fragment.getActivity();
                    String filename = sampleDesignEntity.getFilename();
                    // Look for a file named "thumbnail" in the sample's expansion folder
                    String thumbnail = null;
                    if (!TextUtils.isEmpty(filename)) {
                        File sampleFolder = ExpansionUtils.getSampleDesignFolder(activity, filename);
                        if (sampleFolder.exists() && sampleFolder.isDirectory()) {
                            // Only direct children are scanned, and the first regular file named
                            // exactly "thumbnail" is used. Subfolders are not searched.
                            for (File child : sampleFolder.listFiles()) {
                                if (!child.isDirectory() && child.getName().equals("thumbnail")) {
                                    thumbnail = child.getAbsolutePath();
                                    break;
                                }
                            }
                        }
                    }
                    // If no thumbnail is found, the entity keeps its existing value.
                    if (!TextUtils.isEmpty(thumbnail)) {
                        sampleDesignEntity.thumbnail = thumbnail;
                    }
                }

                FileEntity fileEntity = new FileEntity();
                fileEntity.setSampleDesign(sampleDesignEntity);

                AsyncQueryHandler fileInsertQueryHandle = new AsyncQueryHandler(
                        fragment.getActivity().getContentResolver()) {
                };
                // Token -1 and a null cookie are used. The anonymous handler overrides nothing, so
                // completion of the insert is not observed.
                fileInsertQueryHandle.startInsert(
                        -1, null, FileEntity.CONTENT_URI,
                        fileEntity.toContentValues());
                String className = fragment.className;
                new StringBuilder("Insert sample design: ").append(fileEntity.name);
            }
        } else {
            String className = fragment.className;
        }
    }
}
