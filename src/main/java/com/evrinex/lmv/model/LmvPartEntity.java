/*
 * A part row that also serves as an in-memory tree node. The id, name, parent id, level,
 * comma-joined child ids, priority code and properties JSON are saved through toContentValues.
 * Children, parent and the expanded, selected and isolation flags exist only in memory.
 * addChild(part) links a child and sets its level one deeper, while addChild(String) only collects
 * ids that are merged into child_ids on save. setPriorityAsync changes a stored row's priority
 * through the content resolver without loading the part.
 */
package com.evrinex.lmv.model;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.lmv.LmvContentProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LmvPartEntity extends BaseEntity {

    public final static String TABLE_NAME = "LmvPartEntity";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, LmvContentProvider.mAuthority);

    public final static String DEFAULT_PROPERTIES_CATEGORY_NAME = "DEFAULT_CATEGORY";

    @DbPrimaryKey
    @DbBinder(dbName = COLUMNS._ID)
    public Long id;

    @DbBinder(dbName = COLUMNS.PART_NAME)
    public String name;

    @DbBinder(dbName = COLUMNS.PARENT_ID)
    public String parentId;

    @DbBinder(dbName = COLUMNS.LEVEL)
    public int level;

    /**
     * The ids as stored; on save, the ids in childIdsList are appended to this value.
     */
    @DbBinder(dbName = COLUMNS.CHILD_IDS)
    public String childIds;
    public List<String> childIdsList = new ArrayList<>();

    @DbBinder(dbName = COLUMNS.PRIORITY)
    public int priority = PartPropertiesPriority.NotProcessed.getCode();
    @DbBinder(dbName = COLUMNS.PROPERTIES)
    public String propertiesJson;
    /**
     * Written to the properties column only when it holds at least one entry.
     */
    public PartPropertiesData otherProperties = new PartPropertiesData();

    public ArrayList<LmvPartEntity> children = new ArrayList<>();
    public LmvPartEntity parent = null;
    private boolean isExpanded = false;
    public boolean isSelected = false;
    public boolean isIsolated = false;
    public boolean isChildOfIsolated = false;

    // Marks the part as prioritized, but only while it is still not processed
    public static void setPriorityAsync(WeakReference<ContentResolver> cResolver, Long id) {
        // Does nothing once the resolver has been garbage collected.
        if (cResolver.get() != null) {

            // An anonymous subclass with no overrides, so completion of the update is not
            // observed.
            AsyncQueryHandler asyncQuery = new AsyncQueryHandler(cResolver.get()) {
            };
            ContentValues values = new ContentValues();
            values.put(COLUMNS.PRIORITY, PartPropertiesPriority.Prioritized.getCode());
            // Example: a row whose priority is already 2 (Processed) matches the where clause
            // nowhere and stays unchanged.
            asyncQuery.startUpdate(1, null, CONTENT_URI, values, COLUMNS._ID + " = ? AND " + COLUMNS.PRIORITY + " = ? ",
                    new String[]{String.valueOf(id), String.valueOf(PartPropertiesPriority.NotProcessed.getCode())});
        }
    }

    public void addChild(LmvPartEntity part) {
        children.add(part);
        part.setParent(this);
        // The level comes from this node's current level, so building from the root down gives
        // depths 0, 1, 2; levels already set on deeper descendants are not recomputed.
        part.level = this.level + 1;
    }

    public void addChild(String partId) {
        // Only records the id; children and parent are not touched.
        childIdsList.add(partId);
    }

    /**
     * Recursion passes only through expanded nodes, so the descendants of a node that is already
     * collapsed stay as they are.
     */
    public void collapse() {
        if (isExpanded) {
            isExpanded = false;
            for (LmvPartEntity child : children) {
                child.collapse();
            }
        }
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    @Override
    public boolean equals(final Object o) {
        // Two parts compare by id alone; null or any other type falls back to BaseEntity.equals.
        return (o == null
                || !(o instanceof LmvPartEntity))
                ? super.equals(o)
                : ((LmvPartEntity) o).id.equals(id);
    }

    public void expand() {
        isExpanded = true;
    }

    public ArrayList<LmvPartEntity> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }

    public LmvPartEntity getParent() {
        return parent;
    }

    public boolean isDirectChildrenOf(final String id) {
        // A null or empty id asks whether this part has no parent id, so parentId "" counts as top
        // level.
        return (TextUtils.isEmpty(id))
                ? TextUtils.isEmpty(parentId)
                : id.equals(parentId);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isRoot() {
        // A root needs a name, at least one id added through addChild(String), and no parent id;
        // ids held only in the childIds string do not count.
        return (name != null
                && childIdsList.size() > 0
                && isDirectChildrenOf(null));
    }

    public void removeIsolation() {
        isIsolated = false;
        isChildOfIsolated = false;
    }

    public void removeSelection() {
        isSelected = false;
    }

    public void setParent(LmvPartEntity parent) {
        this.parent = parent;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues toContentValues() {

        final ContentValues values = new ContentValues();

        values.put(COLUMNS._ID, id);
        // An empty name is left out of the values, while id, parent id, level and priority are
        // always put.
        if (!TextUtils.isEmpty(name)) {
            values.put(COLUMNS.PART_NAME, name);
        }
        values.put(COLUMNS.PARENT_ID, parentId);
        values.put(COLUMNS.LEVEL, level);
        values.put(COLUMNS.PRIORITY, priority);
        // Example: childIds "a,b" with list [c] gives "a,b,c", and null childIds with list [x,y]
        // gives "x,y"; duplicates are kept.
        String joinedChildIds = childIds;
        if (childIdsList != null && childIdsList.size() > 0) {
            for (String id : childIdsList) {
                if (TextUtils.isEmpty(joinedChildIds)) {
                    joinedChildIds = id;
                } else {
                    joinedChildIds += "," + id;
                }
            }
        }
        values.put(COLUMNS.CHILD_IDS, joinedChildIds);

        if (otherProperties != null && otherProperties.size() > 0) {
            values.put(COLUMNS.PROPERTIES, AppUtils.toJson(otherProperties));
        }

        return values;
    }

    public static class COLUMNS extends BaseEntity.COLUMNS {

        public static final String _ID = "_id";
        public static final String PART_NAME = "part_name";
        public static final String PARENT_ID = "parent_id";
        public static final String LEVEL = "level";
        public static final String CHILD_IDS = "child_ids";
        public static final String PRIORITY = "priority";
        public static final String PROPERTIES = "properties";
    }

    /**
     * These codes are what the priority column stores.
     */
    public enum PartPropertiesPriority {
        NotProcessed(0),
        Prioritized(1),
        Processed(2),
        TooManyProperties(3);

        private final int mCode;

        PartPropertiesPriority(int code) {
            this.mCode = code;
        }

        public final int getCode() {
            return mCode;
        }
    }
}
