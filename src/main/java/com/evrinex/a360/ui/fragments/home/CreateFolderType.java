/*
 * The only kind of folder-creation request that CreateFolderEvent carries.
 */
package com.evrinex.a360.ui.fragments.home;

public enum CreateFolderType {
    CreateNewFolder
}
