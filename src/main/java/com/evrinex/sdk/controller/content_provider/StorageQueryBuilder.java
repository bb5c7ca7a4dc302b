/*
 * Builds SQL for the storage match codes. Codes 101 and 102 read FileEntity or FolderEntity with
 * the owner joined, while 100 and 103 wrap a UNION of several tables in an outer SELECT so callers
 * can filter and sort one combined listing. The inner UNION strings depend only on constant column
 * lists, so each is built on first use, kept in a static field and reused. Every UNION branch must
 * list the same number of columns in the same order, which is why the branches without file data
 * use NULL-aliased copies of the file-only columns.
 */
package com.evrinex.sdk.controller.content_provider;

import android.text.TextUtils;

import java.util.Arrays;

public final class StorageQueryBuilder extends SqlQueryBuilder {

    /**
     * Case 100 union text, null until first built.
     */
    private static String unionQuery ;
    /**
     * Case 103 union text, null until first built.
     */
    private static String searchUnionQuery ;

    private static ColumnList fileColumns = new ColumnList(Arrays.asList(
            "last_sync", "mime_type", "thumbnail", "translated_formats", "version_id", "size_in_bytes",
            "sheet_download_status_json", "download_activity_to_open", "LAST_ACCESSED", "LOCAL_URI",
            "IS_READY_FOR_OFFLINE", "MODIFIED_MS_AT_DOWNLOAD", "translation_status", "local_thumbnail",
            "file_path","permalink", "sample_analytics_value", "sample_title" , "sample_url",
            "sample_is_sample", "sample_is_aec", "SAMPLE_DESIGN_IS_2D", "public_signed_url",
            "extended_info_last_update", "request_translation_update", "request_translation_update_result",
            "request_translation_update_start_time", "messagesRaw", "download_file_data", "local_download_path",
            "pre_upload_file_request", "is_public_link"));

    /**
     * Columns shared by every storage row. With a source, only last_update, _id and hub_id are
     * qualified, so in the search join those three come from the named table.
     */
    private static ColumnList entityColumns(String source) {
        String tableSource = "";
        if (!TextUtils.isEmpty(source)) {
            tableSource = source + ".";
        }
        // Twenty columns, followed in each branch by the 32 file columns.
        return new  ColumnList( Arrays.asList(  tableSource + "last_update", tableSource + "_id", tableSource + "hub_id", "name", "thumbnail", "type",
                "owner_id", "created_ms", "parent", "storage_type", "root_folder_id",
                "entity_source", "external_site", "actions_json", "IS_SYNCING", "upload_status",
                "SYNCING_TYPE",  "owner", "response_version", "last_modified")
        );
    }

    public static String buildQuery(int matchedCase, String[] projection, String selection,
            String sortOrder) {

        StringBuilder stringBuilder = new StringBuilder();

        switch (matchedCase) {
            case 100: {

                if (unionQuery == null) {
                    // Build the columns for FileEntity
                    String[] fileEntityColumns = ColumnList.concatColumns(entityColumns(null).asArray()
                                    , fileColumns.asArray()
                            );

                    // Folders have no file columns, so each of the 32 becomes " null as <name>",
                    // keeping every branch at 52 columns.
                    String[] folderEntityColumns = ColumnList.concatColumns(entityColumns(null).asArray()
                                    , fileColumns.aliasedColumns()
                            );

                    String[] projectEntityColumns = ColumnList.concatColumns(entityColumns(null).asArray()
                                    , fileColumns.aliasedColumns()
                            );

                    // Build the union query
                    unionQuery = String.format("%1$s UNION %2$s UNION %3$s"
                            , buildSelect(fileEntityColumns, null, null, "FileEntity", new String[0])
                            , buildSelect(folderEntityColumns, null, null, "FolderEntity", new String[0])
                            , buildSelect(projectEntityColumns, null, null, "ProjectEntity", new String[0])
                            );
                }

                //Build the projection for the store query
                String fileProjection = "*";
                // Example: projection ["name"] with selection "hub_id =? " yields "SELECT name
                // FROM (<union>) WHERE hub_id =? ".
                if (projection != null && projection.length > 0) {
                    fileProjection = ColumnList.joinColumns(projection);
                }

                stringBuilder = new StringBuilder(String.format("SELECT %1$s FROM (%2$s)", fileProjection, unionQuery));
                appendWhere(selection, stringBuilder);
                appendOrderBy(sortOrder, stringBuilder);

                break;
            }

            case 101:
            {
                return buildSelect(projection, selection, sortOrder, "FileEntity",
                        leftJoinOn("UserInfoEntity", "UserInfoEntity__id", "FileEntity", "owner_id"));
            }

            case 102:
            {
                return buildSelect(projection, selection, sortOrder, "FolderEntity",
                        leftJoinOn("UserInfoEntity", "UserInfoEntity__id", "FolderEntity", "owner_id"));
            }

            case 103:
            {
                if (searchUnionQuery == null) {
                    ColumnList searchEntityColumns = new ColumnList(
                            Arrays.asList(   "search_term", "data_source_type"));

                    // Build the columns for FileEntity
                    String[] fileEntityColumns = ColumnList.concatColumns(entityColumns("StorageSearchEntity").asArray(),
                            fileColumns.asArray(),searchEntityColumns.asArray());

                    String[] folderEntityColumns = ColumnList.concatColumns(entityColumns("StorageSearchEntity").asArray(),
                            fileColumns.aliasedColumns(), searchEntityColumns.asArray());


                    // Build the union query
                    String joinFile = joinOn("StorageSearchEntity", "_id", "FileEntity", "_id",JoinType.INNER);
                    String joinFolder = joinOn("StorageSearchEntity", "_id", "FolderEntity", "_id",JoinType.INNER);
                    searchUnionQuery = String.format("%1$s UNION %2$s"
                            , buildSelect(fileEntityColumns, null, null, "FileEntity", joinFile)
                            , buildSelect(folderEntityColumns, null, null, "FolderEntity", joinFolder)
                    );
                }

                // A null projection becomes "*" here through joinColumns.
                stringBuilder = new StringBuilder(String.format("SELECT %1$s FROM (%2$s)", ColumnList.joinColumns(projection), searchUnionQuery));
                appendWhere(selection, stringBuilder);
                appendOrderBy(sortOrder, stringBuilder);

                break;
            }
        }

        // Any code other than 100–103 returns an empty string.
        return stringBuilder.toString();
    }

    private static void appendOrderBy(String sortOrder, StringBuilder stringBuilder) {
        if (!TextUtils.isEmpty(sortOrder)) {
            stringBuilder.append(" ORDER BY ").append(sortOrder);
        }
    }

    private static void appendWhere(String selection,  StringBuilder stringBuilder ) {
        // A null or empty selection adds no WHERE clause.
        if (!TextUtils.isEmpty(selection)) {
            // In case of storage entity we search on fields from two separate table so remove entity specification from the query.
            if (selection.contains("StorageEntity.hub_id")) {
                // Outside the subquery the union exposes only unqualified names, so
                // "StorageEntity.hub_id =? " must become "hub_id =? "; replace strips every
                // "StorageEntity." in the selection, not only the hub one.
                selection = selection.replace("StorageEntity.", "");
            }
            if (selection.contains("StorageSearchEntity.hub_id")) {
                selection = selection.replace("StorageSearchEntity.", "");
            }
            stringBuilder.append(" WHERE ").append(selection);
        }
    }
}
