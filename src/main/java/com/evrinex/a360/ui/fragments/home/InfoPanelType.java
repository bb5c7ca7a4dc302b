/*
 * Info panel actions; as HomeBus posts them, only the two open actions carry an entity.
 */
package com.evrinex.a360.ui.fragments.home;

public enum InfoPanelType {
    OpenFolderInfo,
    OpenFileInfo,
    CloseInfoPanel
}
