package com.evrinex.lmv.controller;

/**
 * Prompt carries only coordinates; Add carries them plus the text.
 */
public enum LmvViewerBus$TextMarkupEvent$ACTION {
    PromptTextMarkup,    // Move to "text entry mode", where we prompt for text to add at the current mark location
    AddTextMarkup,
}
