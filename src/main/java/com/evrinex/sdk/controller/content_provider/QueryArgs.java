/*
 * Mutable selection and argument pair built by MainContentProvider.buildSelection, whose fields
 * the provider reads when it forwards the scoped call.
 */
package com.evrinex.sdk.controller.content_provider;

/**
 * Holds a <b>selection</b> and its <b>selectionArgs</b> after hub scoping has been applied.
 */
final class QueryArgs {
    final MainContentProvider provider;
    String selection;
    String[] selectionArgs;

    public QueryArgs(MainContentProvider provider,
      String selection, String[] selectionArgs) {
            this.provider = provider;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
  }
}
