package com.evrinex.lmv.controller;

/**
 * Single action; the event carries the tapped partId and its origin.
 */
public enum LmvViewerBus$PartInteractionEvent$ACTION {
    PartTapped                        // user tapped a part
}
