/*
 * Adds a non-null string primary key, bound to the "_id" column, on top of BaseHubEntity, and adds
 * that column name to the inherited constants for subclasses.
 */
package com.evrinex.sdk.model.entities;


import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;

import java.io.Serializable;

public abstract class BaseNovaModel extends BaseHubEntity implements Serializable {

    private static final long serialVersionUID = 6877507131561330907L;

    @DbBinder(dbName = "_id", isNullable = false)
    @DbPrimaryKey
    public String id;

    public static class COLUMNS extends BaseHubEntity.COLUMNS {
        public static final String ID = "_id";
    }
}
