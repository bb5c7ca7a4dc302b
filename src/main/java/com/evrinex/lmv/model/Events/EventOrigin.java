/*
 * Plain constants with no fields, so two origins are equal only when they are the same constant.
 */
package com.evrinex.lmv.model.Events;

/**
 * Where a viewer event came from: the viewer itself or one of the panels around it. Handlers
 * compare it to skip the events they posted themselves.
 */
public enum EventOrigin {
    ViewerCore,
    ContextualMenu,
    PartsList,
    LayersList,
    Comment
}
