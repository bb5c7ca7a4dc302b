package com.evrinex.sdk.model.entities;

/**
 * Receives the outcome of a QueryEntityById lookup: the built entity or a failure.
 */
public interface BaseCommonEntity$QueryEntityById$QueryEntityByIdListener<T extends BaseCommonEntity> {
    void onQueryComplete(T entity);
    void onQueryFailed();
}
