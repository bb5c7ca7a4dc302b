/*
 * Database helper for the part, part JSON and layer tables. getContracts supplies the three entity
 * contracts once and then reuses them, and onUpgrade migrates by comparing the old version code
 * against integer thresholds. The upgrade steps are cumulative and run in ascending order, so an
 * old database receives every step whose threshold it falls under.
 */
package com.evrinex.lmv.controller.content_provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.ColumnMigrator;
import com.evrinex.helpers.util.database.provider.DatabaseHelper;
import com.evrinex.lmv.model.LmvLayerEntity;
import com.evrinex.lmv.model.LmvPartEntity;
import com.evrinex.lmv.model.PartJson;

import java.util.ArrayList;

public class LmvMainDb extends DatabaseHelper {


    public final static int VERSION_1_2 = 1203016;
    public final static int VERSION_2_3 = 2309999;
    public final static int VERSION_2_4 = 2409999;
    public final static int VERSION_2_5 = 2509999;
    public final static int VERSION_2_9 = 2900003;

    public final static int Next_Version = 99999999;


    public LmvMainDb(final Context context, final String schemaName, final int dbVersionCode) {
        super(context, schemaName, dbVersionCode);
    }

    public ArrayList<BaseEntity> mContracts;
    @Override
    public ArrayList<BaseEntity> getContracts() {
        // Built lazily on first call and reused afterwards; the three entities are added in a
        // fixed order.
        if(mContracts == null) {
            mContracts = new ArrayList<>();
            mContracts.add(new LmvPartEntity());
            mContracts.add(new PartJson());
            mContracts.add(new LmvLayerEntity());
        }
        return mContracts;

    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {

        new StringBuilder("onUpgrade with getDbVersionCode ").append(oldVersion).append(" to ").append(newVersion);

        // A downgrade or an equal version does nothing.
        if(newVersion > oldVersion) {

            // Creates any missing table first, so the column and drop steps below find their
            // tables.
            createTablesIfNotExists(sqLiteDatabase);

            // Example: oldVersion 1203016 gets the properties column added, then, being at or
            // below 2309999, has its part table dropped and recreated, then, being below 2900003,
            // has its part JSON table rebuilt as well.
            if (oldVersion <= VERSION_1_2) {
                ColumnMigrator.addColumnIfMissing(sqLiteDatabase, LmvPartEntity.TABLE_NAME, LmvPartEntity.COLUMNS.PROPERTIES);
            }

            if (oldVersion <= VERSION_2_3) {
                // All stored parts are lost here; the recreated table takes the current entity
                // columns.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + LmvPartEntity.TABLE_NAME);
                createTablesIfNotExists(sqLiteDatabase);
            }

            // Strictly less than, so a database already at 2900003 keeps its part JSON rows.
            if (oldVersion < VERSION_2_9) {
                new StringBuilder("Updating Database from version ").append(oldVersion).append(" to version 2900003");
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PartJson.TABLE_NAME);
                createTablesIfNotExists(sqLiteDatabase);
            }

        }
    }
}
