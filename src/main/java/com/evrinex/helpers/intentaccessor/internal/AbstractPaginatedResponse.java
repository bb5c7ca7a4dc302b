/*
 * Paginated response whose entries list is bound by Jackson and whose actions object is kept only
 * as raw JSON text. A non-empty actions text marks that another page exists.
 */
package com.evrinex.helpers.intentaccessor.internal;

import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

public abstract class AbstractPaginatedResponse<T extends BaseEntity> extends BaseResponse implements PaginatedResponse
{
    public BaseApiEntitiesList<T> entries;

    @JsonIgnore
    public String actionsJson;

    /**
     * Jackson routes the actions property here; when it is absent, actionsJson stays null and
     * isNextPageExist returns false.
     */
    @JsonSetter("actions")
    public void setActions(JsonNode actions)
    {
        if(actions != null)
        {
            this.actionsJson = actions.toString();
        }
    }

    @Override
    public AbstractPaginatedResponse getPaginationResponse()
    {
        return this;
    }

    /**
     * Verifies whether another page exists
     *
     * @return true if there is another page and false otherwise
     */
    public boolean isNextPageExist()
    {
        return !TextUtils.isEmpty(this.actionsJson);
    }
}
