package com.evrinex.sdk.model.entities;

import com.evrinex.sdk.model.entities.activity.BaseHubEntity$COLUMNS;

public class BaseNovaModel$COLUMNS extends BaseHubEntity$COLUMNS {
    /**
     * Must stay equal to the dbName on BaseNovaModel.id.
     */
    public static final String ID = "_id";
}
