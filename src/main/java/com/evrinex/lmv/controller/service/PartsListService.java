/*
 * Runs as an intent-driven background service that turns a model's JSON part tables into part and
 * layer rows in content providers. doWork dispatches on the intent action. For the part-list
 * action, the four asset files are found in the cache or downloaded; parseLmvPartsJsons and
 * processLmvParts read them into the shared arrays mOffsets, mAttributeValues, mValues and
 * mAttributeTypes; insertParts writes the tree; and for 3D models loadModelProperties then fills
 * each part's properties page by page. The layers action downloads and caches a metadata file and
 * inserts one layer row per entry. Every reader of the shared arrays needs processLmvParts to have
 * run first in the same request.
 */
package com.evrinex.lmv.controller.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.util.DownloadUtils;
import com.evrinex.helpers.util.ManifestData;
import com.evrinex.helpers.util.ManifestAsset;
import com.evrinex.helpers.util.ManifestLoader;
import com.evrinex.helpers.util.ManifestRequest;
import com.evrinex.helpers.util.ManifestResult;
import com.evrinex.lmv.R;
import com.evrinex.lmv.model.LmvLayerEntity;
import com.evrinex.lmv.model.LmvPartEntity;
import com.evrinex.lmv.model.PartJson;
import com.evrinex.lmv.model.PartPropertyData;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Inherits getAction, actionEqual and the doWork entry point from BaseService; each request's
 * outcome is returned as a ServiceResult.
 */
public class PartsListService extends BaseService {
    /**
     * Negative failure codes carried in a ServiceResult when layer loading fails.
     */
    public static final int LAYERS_PROCESS_FAILED_DECOMPRESS = -5;
    public static final int LAYERS_PROCESS_FAILED_DOWNLOAD = -4;
    public static final int LAYERS_PROCESS_FAILED_UNZIP = -6;
    public static final int LAYERS_PROCESS_FAILURE = -7;

    /**
     * Returned when the offsets file lists more parts than the limit taken from the max-parts
     * extra.
     */
    public static final int TOO_MANY_PARTS = -2;
    public static final int TOO_MANY_PROPERTIES = -3;

    public static final int PARTS_GENERAL_FAILURE = -1;
    public static final int PARTS_SAMPLE_MODEL_FAILURE = -9;
    public static final int PARTS_INCOMPLETE_MANIFEST = -10;
    public static final int PARTS_UNAVAILABLE_ASSETS = -11;
    public static final int PARTS_MISSING_ATTRIBUTE_TYPES = -12;
    public static final int PARTS_LOCAL_FILES_READ_FAILURE = -13;

    /**
     * Layer metadata asset name, also used as the asset_name key of its cached PartJson row and as
     * the prefix of the downloaded file name.
     */
    private static final String META_DATA_FILE_NAME = "metadata.json.gz";
    private static final String META_DATA_FOLDER = "MetaDataFiles";

    private static final String RELATIVE_PATH_UP_SIGN = "..\\";
    private static final String RELATIVE_PATH_UP_SIGN_REVERSE = "../";

    /**
     * URL-encoded slash, used as the path separator of non-sample model URLs; see getSeperator.
     */
    private static final String ENCODED_SEPARATOR = "%2F";
    private static final String MANIFEST_FILE_NAME = "manifest.json";
    /**
     * Asset names of the four part tables: avs holds (attribute, value) index pairs, vals the
     * value pool, offs each part's first pair, and attrs the attribute definitions.
     */
    private static final String AVS_JSON = "objects_avs.json";
    private static final String VALS_JSON = "objects_vals.json";
    private static final String OFFS_JSON = "objects_offs.json";
    private static final String ATTR_JSON = "objects_attrs.json";
    /**
     * Used both as the level limit that lets loadSons recurse without bound and as the part-count
     * limit that processLmvParts does not check.
     */
    private static final int NO_LIMIT_FOR_LEVELS = -1;
    /**
     * Parent id meaning the whole model; processLmvParts inserts the tree only for this id or
     * null.
     */
    private static final String NO_PARENT = "0";
    /**
     * Internal names in the attributes file that mark structural attributes; readAttributesFile
     * records the index of each one it finds.
     */
    private static final String NAME_ATTRIBUTE_STRING = "__name__";
    private static final String CHILD_ATTRIBUTE_STRING = "__child__";
    private static final String PARENT_ATTRIBUTE_STRING = "__parent__";
    private static final String INSTANCE_OF_ATTRIBUTE_STRING = "__instanceof__";

    private static final String VIEWABLE_IN_ATTRIBUTE_STRING = "__viewable_in__";
    private static final String EXTERNAL_REF_ATTRIBUTE_STRING = "__externalref__";
    /**
     * Marks a structural attribute that is missing from the attributes file; indices that are
     * found start at 1.
     */
    private static final int UNINITIALIZED_ATTRIBUTE_INDEX = -1;

    private static boolean DEBUG = true;

    /**
     * Extra keys carry the fully qualified class name as a prefix, so they stay distinct from
     * other extras in the same Bundle.
     */
    private static final String INTENT_EXTRA_FILE_URL = PartsListService.class.getName() + "INTENT_EXTRA_FILE";
    private static final String INTENT_EXTRA_PARENT_ID = PartsListService.class.getName() + "INTENT_EXTRA_PARENT_ID";
    private static final String INTENT_EXTRA_GUID = PartsListService.class.getName() + "INTENT_EXTRA_GUID";
    private static final String INTENT_RESOURCE_URL = PartsListService.class.getName() + "INTENT_RESOURCE_URL";
    private static final String INTENT_EXTRA_AUTH_HEADERS = PartsListService.class.getName() + "INTENT_EXTRA_AUTH_HEADERS";
    private static final String INTENT_EXTRA_IS_SAMPLE_DESIGN = PartsListService.class.getName() + "INTENT_EXTRA_IS_SAMPLE_DESIGN";
    /**
     * doWork reads this value as levelLimit, and processLmvParts compares it with the part count;
     * the embedded-sample intent stores its levelLimit here too.
     */
    private static final String INTENT_EXTRA_MAX_PARTS_TO_LOAD = PartsListService.class.getName() + "INTENT_EXTRA_MAX_PARTS_TO_LOAD";
    private static final String INTENT_EXTRA_MAX_PROPERTIES_TO_LOAD = PartsListService.class.getName() + "INTENT_EXTRA_MAX_PROPERTIES_TO_LOAD";
    private static final String INTENT_EXTRA_IS_2D = PartsListService.class.getName() + "INTENT_EXTRA_IS_2D";

    private static final String TXT_EXT = ".txt";

    private static final String UNNAMED_OBJECT_PREFIX = "Object ";

    /**
     * Keys of the values that processLmvParts and doWork place in the result Bundle.
     */
    public static final String INTENT_RESPONSE_PARTS_COUNT = PartsListService.class.getName() + "INTENT_RESPONSE_PARTS_COUNT";
    public static final String INTENT_RESPONSE_TOO_MANY_PROPERTIES_COUNT = PartsListService.class.getName() + "INTENT_RESPONSE_TOO_MANY_PROPERTIES_COUNT";
    public static final String INTENT_RESPONSE_TOO_MANY_PROPERTIES_MINIMUM = PartsListService.class.getName() + "INTENT_RESPONSE_TOO_MANY_PROPERTIES_MINIMUM";
    public static final String INTENT_RESPONSE_TOO_MANY_PROPERTIES_MAXIMUM = PartsListService.class.getName() + "INTENT_RESPONSE_TOO_MANY_PROPERTIES_MAXIMUM";
    public static final String INTENT_RESPONSE_IS_JSON_LOCALLY = PartsListService.class.getName() + "INTENT_RESPONSE_IS_JSON_LOCALLY";
    public static final String INTENT_RESPONSE_LAYERS_ERROR_MESSAGE = PartsListService.class.getName() + "INTENT_RESPONSE_LAYERS_ERROR_MESSAGE";

    /**
     * Actions of local broadcasts; each broadcast carries the model URL under
     * BROADCAST_EXTRA_MODEL_URL.
     */
    public static final String BROADCAST_PARTS_LOADED_SUCCESSFULLY = PartsListService.class.getName() + "BROADCAST_PARTS_LOADED_SUCCESSFULLY";
    public static final String BROADCAST_EXTERNAL_IDS_LOADED_SUCCESSFULLY = PartsListService.class.getName() + "BROADCAST_EXTERNAl_IDS_LOADED_SUCCESSFULLY";
    public static final String BROADCAST_EXTRA_MODEL_URL = PartsListService.class.getName() + "BROADCAST_EXTRA_MODEL_URL";

    /**
     * Unit-type codes from column 2 of the attributes file that formatValue handles specially.
     */
    public static final int AttributeTypeBool = 1;
    public static final int AttributeTypeDouble = 3;
    public static final int NO_LIMIT_FOR_PARTS_COUNT = -1;
    /**
     * Integer.MAX_VALUE, so no int count can exceed it, and getPartExtraProperties also skips the
     * count check when this is the limit.
     */
    public static final int NO_LIMIT_FOR_PROPERTIES_COUNT = Integer.MAX_VALUE;

    /**
     * Model URL and guid of the current part-list request; modelUrl also goes out in the
     * broadcasts and in the read-failure message.
     */
    String modelUrl;
    String guid;

    String mOffsetsFileUrl = null;
    String mAvsFileUrl = null;
    String mValuesFileUrl = null;
    String mAttrFileUrl = null;
    boolean mIs2D = false;
    /**
     * Set when the part tables were already cached locally; reported back as
     * INTENT_RESPONSE_IS_JSON_LOCALLY.
     */
    boolean mIsJsonsExistLocally = false;

    /**
     * Tables parsed by processLmvParts and read by getPartEntity, getPartExtraProperties and
     * getPropertiesCount. mOffsets[i] is part i's first pair in mAttributeValues, counted in
     * pairs; mAttributeValues alternates attribute index and value index; mValues holds the
     * values; mAttributeTypes is indexed by attribute index, with slot 0 left null.
     */
    Integer[] mOffsets;
    Integer[] mAttributeValues;
    Object[] mValues;
    AttributeObject[] mAttributeTypes;

    /**
     * Maps part id to property count for each part over MAX_PROPERTIES_TO_PROCESS; doWork reports
     * its size, minimum and maximum.
     */
    HashMap<Long, Integer> tooManyPropertiesMap = new HashMap<>();
    /**
     * Per-request property limit, set from the intent at the start of doWork.
     */
    int MAX_PROPERTIES_TO_PROCESS = Integer.MAX_VALUE;

    /**
     * Attribute indices of the structural attributes, found by readAttributesFile; name, child and
     * parent must all be found before parsing goes on.
     */
    private int mNameAttribute = UNINITIALIZED_ATTRIBUTE_INDEX;
    private int mChildAttribute = UNINITIALIZED_ATTRIBUTE_INDEX;
    private int mParentAttribute = UNINITIALIZED_ATTRIBUTE_INDEX;
    private int mInstanceOfAttribute = UNINITIALIZED_ATTRIBUTE_INDEX;
    private int mViewableInAttribute = UNINITIALIZED_ATTRIBUTE_INDEX;
    private int mExternalRefAttribute = UNINITIALIZED_ATTRIBUTE_INDEX;

    public PartsListService() {
        super(PartsListService.class.getSimpleName());
    }

    /**
     * A null selection clears every layer row, not only one model's rows, so only the latest
     * model's layers remain.
     */
    private int deleteAllLayers() {
        return getContentResolver().delete(LmvLayerEntity.CONTENT_URI, null, null);
    }

    /**
     * Deletes every part row whatever its model; processLmvParts calls this before it loads a new
     * tree.
     */
    private int deleteAllParts() {
        return getContentResolver().delete(LmvPartEntity.CONTENT_URI, null, null);
    }

    /**
     * Removes the cached metadata row for this model URL, so that a fresh row can be inserted
     * without a duplicate.
     */
    private void deleteLayersJsons(String filePath) {
        int count = getContentResolver().delete(PartJson.CONTENT_URI,
                "model_url = ? AND asset_name = ? ",
                new String[]{filePath, META_DATA_FILE_NAME});
        if (DEBUG) {
            new StringBuilder().append("Deleted  ").append(count).append(" old layers files");
        }
    }

    /**
     * Drops the cached rows of the part tables for the model URL before the manifest is loaded
     * again.
     */
    private void deletePartsJsons(String filePath) {
        int count = getContentResolver().delete(PartJson.CONTENT_URI,
                "model_url =? AND asset_name IN (" + makePlaceholders(5) + ")",
                new String[]{filePath, AVS_JSON, ATTR_JSON, VALS_JSON, OFFS_JSON});
        if (DEBUG) {
            new StringBuilder().append("Deleted ").append(count).append(" files for parts jsons");
        }
    }


    /**
     * Collects each part that has no parent attribute and passes isRoot. While exactly one root
     * exists, that root is replaced by its children, at most twice; each pass hands loadSons its
     * pass number as the level limit. For a root at level 0, the first pass returns its direct
     * children at level 1 and a second pass their direct children at level 2, so a lone wrapper
     * above a lone wrapper is skipped.
     */
    private BaseApiEntitiesList<LmvPartEntity> findRoots() {
        BaseApiEntitiesList<LmvPartEntity> roots = new BaseApiEntitiesList<>();
        for (int partIndex = 0; partIndex < mOffsets.length; partIndex++) {
            LmvPartEntity part = getPartEntity(partIndex, true, false);
            if (part != null) {
                roots.add(part);
            }
        }

        int level = 1;
        while (level <= 2 && roots.size() == 1){
            roots = loadSons(roots.get(0), level);
            level++;
        }

        // Promoted children keep the parentId and level that loadSons gave them, so they are reset
        // to look like true roots before insertion.
        for (LmvPartEntity root : roots) {
            root.parentId = null;
            root.level = 0;
        }

        return roots;
    }

    /**
     * Turns a raw value into display form by unit type. For the bool type, a Boolean or an Integer
     * becomes the localized yes or no string (Integer 0 is no, anything else yes); other kinds
     * pass through. Other types with a non-empty unit become "value unit"; for the double type, ^2
     * and ^3 become superscripts and Doubles round to 2 places, so 12.3456 with m^2 gives "12.35
     * m²". Without a unit, Doubles of the double type round to 3 places (1.23456 to 1.235) and
     * stay numbers. Null returns null.
     */
    private Object formatValue(Object value, String unit, int unitType) {

        Object returnVal = value;

        if (value == null ) {
            returnVal = value;
        } else if (unitType == AttributeTypeBool) {
            if (value instanceof Boolean) {
                if ((Boolean) value) {
                    returnVal = getString(R.string.yes);
                } else {
                    returnVal = getString(R.string.no);
                }
            } else if (value instanceof Integer) {
                if (value.equals(0)) {
                    returnVal = getString(R.string.no);
                } else {
                    returnVal = getString(R.string.yes);
                }
            }
        } else {
            if (unit != null && unit instanceof String && unit.length() > 0) {
                if (unitType == AttributeTypeDouble) {
                    unit = unit.replace("^2", "²");
                    unit = unit.replace("^3", "³");
                    if (unitType == AttributeTypeDouble) {
                        if (value instanceof Double) {
                            value = trimDecimalPlaces((Double) value, 2);
                        }
                    }
                }
                returnVal = value + " " + unit;
            } else {
                if (unitType == AttributeTypeDouble) {
                    if (value instanceof Double) {
                        value = trimDecimalPlaces((Double) value, 3);
                    }
                }
                returnVal = value;
            }
        }

        return returnVal;
    }

    /**
     * Builds the four table paths as siblings of filePath and parses them straight from disk,
     * without the PartJson cache; if any one file is missing, the result is
     * PARTS_SAMPLE_MODEL_FAILURE.
     */
    private ServiceResult getEmbeddedSampleDesignParts(String filePath, int levelLimit) {
        ServiceResult result;
        File file = new File(filePath);
        File parent = file.getParentFile();

        File av = new File(parent + File.separator + AVS_JSON);
        File values = new File(parent + File.separator + VALS_JSON);
        File offset = new File(parent + File.separator + OFFS_JSON);
        File attributes = new File(parent + File.separator + ATTR_JSON);

        if (av.exists() && values.exists() && offset.exists() && attributes.exists()) {
            result = processLmvParts(av.getAbsolutePath(), values.getAbsolutePath(), offset.getAbsolutePath(), attributes.getAbsolutePath(), NO_PARENT, levelLimit);
        } else {
            result = new ServiceResult(PARTS_SAMPLE_MODEL_FAILURE, "Fetching parts json from embedded model finished unsuccessfully. Path to the model was " + filePath);
        }
        return result;
    }

    /**
     * Builds an intent for the embedded-sample action; levelLimit travels under the max-parts key,
     * which doWork reads back as its levelLimit.
     */
    public static Intent getEmbeddedSampleDesignPartsListIntent(Context context, String fileUrl, int levelLimit) {
        String action = getAction(context, R.string.Action_PartsListService_getPartsForEmbeddedSampleDesign, PartsListService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_EXTRA_FILE_URL, fileUrl);
        intent.putExtra(INTENT_EXTRA_IS_SAMPLE_DESIGN, true);
        intent.putExtra(INTENT_EXTRA_MAX_PARTS_TO_LOAD, levelLimit);
        return intent;
    }

    /**
     * Carries only the embedded-sample action, with no extras.
     */
    public static Intent getEmbeddedSampleDesignsStopServiceIntent(Context context) {
        String action = getAction(context, R.string.Action_PartsListService_getPartsForEmbeddedSampleDesign, PartsListService.class);
        return new Intent(action);
    }

    /**
     * Returns the MetaDataFiles folder under the app's files directory and creates it, along with
     * any missing parents, on first use.
     */
    private String getFilesFolder() {
        String folder = getFilesDir() + File.separator + META_DATA_FOLDER;
        File theFolder = new File(folder);
        if (!theFolder.exists()) {
            theFolder.mkdirs();
        }
        return folder;
    }

    /**
     * Builds a layers request; the headers go in as a Serializable extra and come back through
     * getSerializable in doWork.
     */
    public static Intent getLayersListIntent(Context context, String fileUrl, String guid, boolean isSampleDesign, HashMap<String, String> headers) {
        String action = getAction(context, R.string.Action_PartsListService_getLayers, PartsListService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_EXTRA_FILE_URL, fileUrl);
        intent.putExtra(INTENT_EXTRA_GUID, guid);
        intent.putExtra(INTENT_EXTRA_IS_SAMPLE_DESIGN, isSampleDesign);
        intent.putExtra(INTENT_EXTRA_AUTH_HEADERS, headers);
        return intent;
    }

    /**
     * Returns the largest property count among parts over the limit, or 0 when the map is empty;
     * with {7=120, 9=300} it returns 300.
     */
    private int getMaximumTooManyParts(HashMap<Long, Integer> tooManyPropertiesMap) {
        Map.Entry<Long, Integer> maxEntry = null;
        for (Map.Entry<Long, Integer> entry : tooManyPropertiesMap.entrySet()) {
            if (maxEntry == null || maxEntry.getValue() < entry.getValue()) {
                maxEntry = entry;
            }
        }
        return maxEntry != null ? maxEntry.getValue() : 0;
    }

    /**
     * Returns the smallest property count among parts over the limit, or 0 when the map is empty;
     * with {7=120, 9=300} it returns 120.
     */
    private int getMinimumTooManyParts(HashMap<Long, Integer> tooManyPropertiesMap) {
        Map.Entry<Long, Integer> minEntry = null;
        for (Map.Entry<Long, Integer> entry : tooManyPropertiesMap.entrySet()) {
            if (minEntry == null || minEntry.getValue() > entry.getValue()) {
                minEntry = entry;
            }
        }
        return minEntry != null ? minEntry.getValue() : 0;
    }

    /**
     * Builds part partIndex from its slice of the pair table. Its pairs run from
     * mOffsets[partIndex]*2 up to the next part's start, or to the end of mAttributeValues for the
     * last part; with offsets [0, 2, 5], part 1 reads indices 4 to 9, which is three pairs. Name,
     * parent and child attributes fill name, parentId and the child list. With onlyRoots, null
     * comes back as soon as a parent appears or when isRoot fails. A part with no name gets
     * "Object <id>".
     */
    private LmvPartEntity getPartEntity(int partIndex, boolean onlyRoots, boolean isExtraProperties) {

        int i = mOffsets[partIndex] * 2;
        int limit;

        if (partIndex < mOffsets.length - 1)
            limit = mOffsets[partIndex + 1] * 2;
        else
            limit = mAttributeValues.length;

        LmvPartEntity part = new LmvPartEntity();
        part.id = (long) partIndex;

        for (; i < limit; i += 2) {
            int attributeIndex = mAttributeValues[i];
            int valueIndex = mAttributeValues[i + 1];

            if (attributeIndex == mNameAttribute) {
                part.name = String.valueOf(mValues[valueIndex]).trim();
            }
            else if (attributeIndex == mParentAttribute) {
                part.parentId = String.valueOf(mValues[valueIndex]);
                if (onlyRoots)
                    return null;
            }
            else if (attributeIndex == mChildAttribute) {
                part.addChild(String.valueOf(mValues[valueIndex]));
            }
        }
        if (onlyRoots && !part.isRoot())
            return null;

        if (TextUtils.isEmpty(part.name))
            part.name = UNNAMED_OBJECT_PREFIX + part.id;

        // Extra properties are added only when requested, and only if part.parent has not been
        // marked TooManyProperties.
        return isExtraProperties && (part.parent == null || part.parent.priority != LmvPartEntity.PartPropertiesPriority.TooManyProperties.getCode()) ? getPartExtraProperties(part) : part;
    }

    /**
     * Fills part.otherProperties from each non-structural attribute of the part. When the pair
     * count is over MAX_PROPERTIES_TO_PROCESS, it only sets the TooManyProperties priority and
     * records the count in tooManyPropertiesMap. An id outside mOffsets, or a call made before the
     * tables are loaded, returns the part unchanged.
     */
    private LmvPartEntity getPartExtraProperties(LmvPartEntity part) {
        if (part == null) {
            return part;
        }

        if (TextUtils.isEmpty(String.valueOf(part.id)) || mOffsets == null || part.id >= mOffsets.length) {
            new StringBuilder().append("Attempt to access ").append(part.id).append(" for getPartExtraProperties");
            return part;
        }

        // part.id is a long; the round trip through String turns it back into an int table index.
        int partIndex = Integer.valueOf(String.valueOf(part.id));

        // The count is checked before any pair is read, so an oversized part costs only two offset
        // lookups.
        if (MAX_PROPERTIES_TO_PROCESS != NO_LIMIT_FOR_PROPERTIES_COUNT && getPropertiesCount(partIndex) > MAX_PROPERTIES_TO_PROCESS) {
            int actualAttrs = getPropertiesCount(partIndex);
            if (DEBUG) {
                new StringBuilder().append("Part ").append(partIndex).append(" has ").append(actualAttrs).append(" Exceeded properties count of ").append(MAX_PROPERTIES_TO_PROCESS);
            }
            part.priority = LmvPartEntity.PartPropertiesPriority.TooManyProperties.getCode();
            tooManyPropertiesMap.put(part.id, actualAttrs);
            return part;
        }

        int i = mOffsets[partIndex] * 2;
        int limit;

        if (partIndex < mOffsets.length - 1) {
            limit = mOffsets[partIndex + 1] * 2;
        } else {
            limit = mAttributeValues.length;
        }

        LmvPartEntity instanceOfEntity = null;


        for (; i < limit; i += 2) {
            int attributeIndex = mAttributeValues[i];
            int valueIndex = mAttributeValues[i + 1];

            if (attributeIndex == mNameAttribute || attributeIndex == mParentAttribute || attributeIndex == mChildAttribute) {
                continue;
            }

            // An __instanceof__ value points at a definition part, whose properties load
            // recursively with extra properties, so its own instance chain is followed too; they
            // are merged in after the loop.
            if (attributeIndex == mInstanceOfAttribute) {
                instanceOfEntity = getPartEntity((Integer) mValues[valueIndex], false, true);
            }
            else if (attributeIndex == mExternalRefAttribute || attributeIndex == mViewableInAttribute) {
                continue;
            }
            else {
                // An attribute with neither a usable display name nor a usable name is skipped.
                // The internal name serves as the category, and DEFAULT_CATEGORY replaces it when
                // it is empty or is the literal "null" that String.valueOf gives for a JSON null.
                String propertyName = mAttributeTypes[attributeIndex].getDisplayName();
                if (propertyName != null) {
                    Object propertyValue = formatValue(mValues[valueIndex], mAttributeTypes[attributeIndex].getUnits(), mAttributeTypes[attributeIndex].getUnitType());
                    String category = mAttributeTypes[attributeIndex].getInternalName();
                    if (!isCategoryValid(category)) {
                        category = "DEFAULT_CATEGORY";
                    }
                    PartPropertyData partPropertyData = new PartPropertyData(category, propertyName, propertyValue);
                    part.otherProperties.add(partPropertyData);

                }
            }
        }

        // A definition property is appended only when no equal entry is already present, as judged
        // by PartPropertyData.equals, so the instance's own entries stay first in the list.
        if (instanceOfEntity != null && instanceOfEntity.otherProperties != null && instanceOfEntity.otherProperties.size() > 0) {
            for (PartPropertyData properties : instanceOfEntity.otherProperties) {
                if (!part.otherProperties.contains(properties)) {
                    part.otherProperties.add(properties);
                }
            }
        }

        part.priority = LmvPartEntity.PartPropertiesPriority.Processed.getCode();

        return part;
    }

    /**
     * Builds the main part-list request; maxParts becomes doWork's levelLimit and maxProperties
     * becomes its MAX_PROPERTIES_TO_PROCESS.
     */
    public static Intent getPartsListIntent(Context context, String fileUrl, String guid, String resourceUrl, boolean isSampleDesign, boolean is2D, int maxParts, int maxProperties, HashMap<String, String> headers) {
        String action = getAction(context, R.string.Action_PartsListService_get, PartsListService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_EXTRA_FILE_URL, fileUrl);
        intent.putExtra(INTENT_EXTRA_GUID, guid);
        intent.putExtra(INTENT_RESOURCE_URL, resourceUrl);
        intent.putExtra(INTENT_EXTRA_IS_SAMPLE_DESIGN, isSampleDesign);
        intent.putExtra(INTENT_EXTRA_IS_2D, is2D);
        intent.putExtra(INTENT_EXTRA_MAX_PARTS_TO_LOAD, maxParts);
        intent.putExtra(INTENT_EXTRA_MAX_PROPERTIES_TO_LOAD, maxProperties);
        intent.putExtra(INTENT_EXTRA_AUTH_HEADERS, headers);
        return intent;
    }


    /**
     * Counts the part's (attribute, value) pairs, using the same slice bounds as getPartEntity;
     * offsets 5 and 9 for parts 3 and 4 give (18 - 10) / 2 = 4 properties for part 3.
     */
    private int getPropertiesCount(int partIndex) {
        int index = Integer.valueOf(String.valueOf(partIndex));

        int i = mOffsets[index] * 2;
        int limit;

        if (index < mOffsets.length - 1) {
            limit = mOffsets[index + 1] * 2;
        } else {
            limit = mAttributeValues.length;
        }

        return (limit - i) / 2;
    }

    /**
     * Reads the top-level part rows, those with a null parent_id, back from the provider as
     * entities.
     */
    private ArrayList<LmvPartEntity> getRootsFromDB() {
        String[] projection = new String[]{"_id", "part_name", "parent_id", "child_ids"};
        String whereClause = "parent_id is null";
        Cursor cursor = getContentResolver().query(LmvPartEntity.CONTENT_URI, projection, whereClause, null, null);
        cursor.moveToNext();
        return BaseApiEntitiesList.fillFromCursor(LmvPartEntity.class, cursor);
    }

    /**
     * Sample designs use the platform file separator, while other model URLs are split on the
     * encoded "%2F".
     */
    private String getSeperator(boolean isSampleDesign) {
        String separator = File.separator;
        if (!isSampleDesign) {
            separator = ENCODED_SEPARATOR;
        }
        return separator;
    }

    /**
     * Carries only the part-list action, with no extras.
     */
    public static Intent getStopPartsListServiceIntent(Context context) {
        String action = getAction(context, R.string.Action_PartsListService_get, PartsListService.class);
        return new Intent(action);
    }

    /**
     * Writes the part tree and returns how many rows were inserted. 2D models insert every part
     * flat, with properties computed at once. 3D models insert the roots from findRoots, then
     * every descendant that loadSons gathers up to levelLimit, and leave the properties to
     * loadModelProperties.
     */
    private int insertParts(int levelLimit) {
        int insertedParts;

        if (mIs2D) {
            BaseApiEntitiesList<LmvPartEntity> sons = new BaseApiEntitiesList<>();
            for (int partIndex = 0; partIndex < mOffsets.length; partIndex++) {
                LmvPartEntity part = getPartEntity(partIndex, false, true);
                sons.add(part);
            }
            int addedSons = getContentResolver().bulkInsert(LmvPartEntity.CONTENT_URI, sons.toContentValues());
            if (DEBUG) {
                new StringBuilder().append("Found and inserted : ").append(addedSons).append(" sons for 2d");
            }
            insertedParts = addedSons;
        } else {
            BaseApiEntitiesList<LmvPartEntity> roots = findRoots();
            int addedRoots = getContentResolver().bulkInsert(LmvPartEntity.CONTENT_URI, roots.toContentValues());
            if (DEBUG) {
                new StringBuilder().append("Found and inserted : ").append(addedRoots).append(" roots for 3d");
            }
            BaseApiEntitiesList<LmvPartEntity> sons = new BaseApiEntitiesList<>();
            for (LmvPartEntity root : roots) {
                sons.addAll(loadSons(root, levelLimit));
            }
            // trimToSize drops the list's spare capacity, and System.gc asks the VM to reclaim
            // memory around the bulk insert, which can hold every part of the model.
            sons.trimToSize();
            System.gc();
            int addedSons = getContentResolver().bulkInsert(LmvPartEntity.CONTENT_URI, sons.toContentValues());
            new StringBuilder().append("Found and inserted : ").append(addedSons).append(" sons for 3d");
            System.gc();
            insertedParts = addedRoots + addedSons;
        }
        return insertedParts;
    }


    /**
     * Returns true only when the cursor yields at least four PartJson rows and each of them has a
     * non-empty localUri, that is, when all the part tables are already on disk.
     */
    private boolean isAllUriExist(Cursor partJsonCursor) {
        ArrayList<PartJson> partJsonUrls = BaseApiEntitiesList.fillFromCursor(PartJson.class, partJsonCursor);
        if (DEBUG) {
            new StringBuilder().append("found ").append(partJsonUrls.size()).append(" files for parts");
        }
        boolean isExist = partJsonUrls != null && partJsonUrls.size() >= 4;

        for (PartJson json : partJsonUrls) {
            isExist = isExist && !TextUtils.isEmpty(json.localUri);
        }
        return isExist;
    }

    /**
     * Rejects null, empty text and any casing of "null", which is the text a JSON null becomes
     * through String.valueOf.
     */
    private boolean isCategoryValid(String category) {
        return category != null && !category.isEmpty() && !category.toLowerCase().equals("null");
    }

    /**
     * Replaces the layer rows with those of this model. The metadata file comes from the PartJson
     * cache when it is there. Otherwise its URL is formed by swapping the model file name for
     * metadata.json.gz, so a/b%2Fmodel becomes a/b%2Fmetadata.json.gz, and the download is stored
     * and recorded. A missing or empty layers map still returns success and inserts no rows.
     */
    private ServiceResult loadLayers(String fileUrl, String guid, HashMap<String,String> headers, boolean isSampleDesign) {
        deleteAllLayers();
        PartJson json = getLocalFile(fileUrl, guid, META_DATA_FILE_NAME);
        if (json == null) {
            String separator = getSeperator(isSampleDesign);
            String folderUrl = fileUrl.substring(0, fileUrl.lastIndexOf(separator));
            String layersDownloadUrl = folderUrl.concat(separator + META_DATA_FILE_NAME);
            // The millisecond suffix gives each download its own file name in the metadata folder.
            String layersLocalPath = DownloadUtils.downloadFile(layersDownloadUrl, getFilesFolder() + File.separator + META_DATA_FILE_NAME + System.currentTimeMillis(), headers , true);

            if (layersLocalPath == null) {
                return new ServiceResult(LAYERS_PROCESS_FAILED_DOWNLOAD, "Failed to download layers file from : " + layersDownloadUrl);
            }

            json = new PartJson(fileUrl, guid, META_DATA_FILE_NAME, META_DATA_FILE_NAME);
            json.url = layersDownloadUrl;
            json.localUri = layersLocalPath;
            // Any stale cache row for this URL is removed before the new one goes in, so only one
            // cached metadata row remains for the URL.
            deleteLayersJsons(fileUrl);
            getContentResolver().insert(PartJson.CONTENT_URI, json.toContentValues());
        }

        MetaDataContent metadata;
        try {
            metadata = readFile(json.localUri, MetaDataContent.class);
        } catch (IOException e) {
            e.printStackTrace();
            return new ServiceResult(LAYERS_PROCESS_FAILURE, "Failed to read metadata json for : " + json.localUri);
        }

        if (metadata != null && metadata.layers != null && metadata.layers.size() > 0) {
            new StringBuilder().append("Loaded ").append(metadata.layers.size()).append(" layers meta data for : ").append(fileUrl);

            BaseApiEntitiesList<LmvLayerEntity> layers = new BaseApiEntitiesList<>();

            for (Map.Entry<String, MetaDataContent.Layer> layer : metadata.layers.entrySet()) {
                // The map key and the entry's name go into the layer row together with the model
                // URL and guid.
                LmvLayerEntity lmvLayerEntity = new LmvLayerEntity(layer.getKey(), layer.getValue().name, fileUrl, guid);
                layers.add(lmvLayerEntity);
            }
            getContentResolver().bulkInsert(LmvLayerEntity.CONTENT_URI, layers.toContentValues());
        }
        return ServiceResult.success();
    }

    /**
     * Uses the cached PartJson rows when all four tables are present with local files. Otherwise
     * it drops the partial cache, asks ManifestLoader for the four assets, records each manifest
     * entry as a PartJson row, and parses only when every entry came back with a local path. A
     * non-zero manifest code is passed through as the result code; I/O errors become
     * PARTS_GENERAL_FAILURE.
     */
    private ServiceResult loadModelParts(int levelLimit, String modelUri, String modelGuid, String resourceUrl, boolean isSampleDesign, HashMap<String,String> authHeaders) {
        Cursor avsUrisCursor = getContentResolver().query(PartJson.CONTENT_URI, null,
                "model_guid = ? AND model_url = ? And asset_name IN (" + makePlaceholders(5) + ") ",
                new String[]{modelGuid, modelUri, AVS_JSON, ATTR_JSON, VALS_JSON, OFFS_JSON}, null);

        ServiceResult result;

        // moveToNext returns false on an empty cursor, which sends the request straight to the
        // download path.
        if (avsUrisCursor.moveToNext() && isAllUriExist(avsUrisCursor)) {
            mIsJsonsExistLocally = true;
            result = parseLmvPartsJsons(modelGuid, modelUri, NO_PARENT, levelLimit);
        } else {

            deletePartsJsons(modelUri);

            if (TextUtils.isEmpty(modelUri)) {
                result = new ServiceResult(PARTS_GENERAL_FAILURE, "FileUrl from intent is empty");
            } else {
                try {

                    String assetNames[] = new String[]{
                            AVS_JSON,
                            VALS_JSON,
                            ATTR_JSON,
                            OFFS_JSON
                    };

                    ManifestResult manifestResult = ManifestLoader.loadManifest(this, new ManifestRequest(modelUri, resourceUrl, modelGuid, authHeaders, isSampleDesign), assetNames);

                    int resultCode = manifestResult.code;
                    if (resultCode != 0) {
                        result = new ServiceResult(resultCode, manifestResult.message);
                    } else {
                        ManifestData manifestData = manifestResult.manifest;

                        BaseApiEntitiesList<PartJson> partJsonUrls = new BaseApiEntitiesList<>();
                        // Each manifest entry becomes a cache row, and its localUri is what the
                        // download check below reads.
                        for (ManifestAsset manifestFile : manifestData.entries.results) {
                            partJsonUrls.add(new PartJson(manifestFile));
                        }

                        int insertedParts = getContentResolver().bulkInsert(PartJson.CONTENT_URI, partJsonUrls.toContentValues());

                        if (DEBUG) {
                            new StringBuilder().append("Downloaded and inserted ").append(insertedParts).append(" jsons");
                        }

                        boolean isDownloadSuccessful = true;

                        // A single entry without a local path fails the whole load, since
                        // processLmvParts needs all four tables.
                        for (PartJson partJsonUrl : partJsonUrls) {
                            isDownloadSuccessful = isDownloadSuccessful && !TextUtils.isEmpty(partJsonUrl.localUri);
                        }

                        if (isDownloadSuccessful) {
                            result = parseLmvPartsJsons(modelGuid, modelUri, NO_PARENT, levelLimit);
                        } else {
                            result = new ServiceResult(PARTS_GENERAL_FAILURE, "Download parts json finished unsuccessfully");
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = new ServiceResult(PARTS_GENERAL_FAILURE, e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    result = new ServiceResult(PARTS_GENERAL_FAILURE, e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Fills the properties of 3D parts that are already inserted. It counts the rows, then walks
     * _id ranges of 1000 at a time: [0, 1000), then [1000, 2000), and so on. Before each page, it
     * first handles any rows marked Prioritized whose properties are still null, so those rows are
     * served ahead of the paging. The loop ends when a page comes back empty or the running count
     * reaches zero.
     */
    private ServiceResult loadModelProperties() {
        int modelPartsCount = 0;
        Cursor partsCursor = null;
        try {
            partsCursor = getContentResolver().query(LmvPartEntity.CONTENT_URI, new String[]{"COUNT (*)"}, null, null, null);
            if (partsCursor != null && partsCursor.getCount() > 0) {
                partsCursor.moveToFirst();
                modelPartsCount = partsCursor.getInt(0);
            }
        } finally {
            AppUtils.closeCursor(partsCursor);
        }

        int pageSize = 1000;
        int start = 0;
        int end = start + pageSize;
        // countRunner tracks the rows that paging has not yet reached; only page queries lower it.
        int countRunner = modelPartsCount;

        do {

            Cursor cursor = getContentResolver().query(LmvPartEntity.CONTENT_URI, null, "priority = ? AND properties is null",
                    new String[]{String.valueOf(LmvPartEntity.PartPropertiesPriority.Prioritized.getCode())}, null);

            if (cursor.getCount() > 0) {
                if (DEBUG) {
                    new StringBuilder().append("Prioritize count : ").append(cursor.getCount());
                }
                processPartsProperties(cursor);
            } else {
                AppUtils.closeCursor(cursor);
                cursor = getContentResolver().query(LmvPartEntity.CONTENT_URI, null, "_id < ? AND _id >= ? ",
                        new String[]{String.valueOf(end), String.valueOf(start)}, null);

                int count = cursor.getCount();

                if (count <= 0) {
                    AppUtils.closeCursor(cursor);
                    if (DEBUG) {
                    }
                    break;
                }

                processPartsProperties(cursor);

                countRunner -= count;

                if (DEBUG) {
                    new StringBuilder().append("count is ").append(count).append(" for ").append(start).append("-").append(end).append(" Left : ").append(countRunner);
                }

                start += pageSize;
                end += pageSize;
            }
        } while (countRunner > 0);
        // Reached only through the break on an empty page while rows are still uncounted, such as
        // when the ids skip a whole range of 1000; this pass then handles every row still without
        // properties.
        if (countRunner > 0) {
            Cursor cursor = getContentResolver().query(LmvPartEntity.CONTENT_URI, null, "properties is null", null, null);
            processPartsProperties(cursor);
        }

        return ServiceResult.success();
    }

    /**
     * Returns root's descendants depth first, each placed right after its parent, with level set
     * to the parent's level + 1. Recursion below a child goes on only while its level is under
     * levelLimit, or without bound for NO_LIMIT_FOR_LEVELS; with limit 2 and a root at level 0,
     * its children and grandchildren come back. Child ids are parsed as part indices.
     */
    private BaseApiEntitiesList<LmvPartEntity> loadSons(LmvPartEntity root, int levelLimit) {
        BaseApiEntitiesList<LmvPartEntity> parts = new BaseApiEntitiesList<>();
        if (root.childIdsList != null && root.childIdsList.size() > 0) {
            for (String childId : root.childIdsList) {
                LmvPartEntity child = getPartEntity(Integer.valueOf(childId), false, false);
                if (child != null) {
                    child.level = root.level + 1;
                    parts.add(child);
                    if (levelLimit == NO_LIMIT_FOR_LEVELS || child.level < levelLimit) {
                        parts.addAll(loadSons(child, levelLimit));
                    }
                }
            }
        }
        return parts;
    }

    /**
     * Looks up the cached table paths for this model and hands them to processLmvParts; fewer than
     * four rows gives PARTS_GENERAL_FAILURE.
     */
    private ServiceResult parseLmvPartsJsons(String modelGuid, String modelUri, String parentId, int levelLimit) {
        String[] projection = new String[]{"json_local_uri", "asset_name"};
        String selectionClause = "model_guid=? AND model_url=?";
        String[] selectionArgs = {modelGuid, modelUri};
        Cursor cursor = getContentResolver().query(PartJson.CONTENT_URI, projection, selectionClause, selectionArgs, null);
        cursor.moveToNext();
        ArrayList<PartJson> partJsonUrls = BaseApiEntitiesList.fillFromCursor(PartJson.class, cursor);
        boolean isMissingFiles = partJsonUrls == null || partJsonUrls.size() < 4;
        return isMissingFiles ? new ServiceResult(PARTS_GENERAL_FAILURE, "json part files not found in db") : processLmvParts(partJsonUrls, parentId, levelLimit);
    }

    /**
     * Builds a tree-style line for a part, indented by two dashes plus two more per level, so
     * level 2 gives "------> ".
     */
    private void printPart(String tag, LmvPartEntity part) {
        String s = "--";
        for (int i = 0; i < part.level; i++) {
            s += "--";
        }
        new StringBuilder().append(tag).append(s).append("> ").append(part.id).append(", name : ").append(part.name).append(" parent : ").append(part.parentId).append(", children - ").append(part.childIds).append(" properties - ").append(part.otherProperties);
    }

    /**
     * Loads the four tables into the shared fields and, for a whole-model request, inserts the
     * tree. The order matters: attributes come first, since the structural indices must exist;
     * then offsets, whose length is the part count checked against levelLimit before the larger
     * pair and value tables are read. Any read or parse Throwable, out-of-memory included, returns
     * PARTS_LOCAL_FILES_READ_FAILURE with the stack trace in the message.
     */
    private ServiceResult processLmvParts(String mAvsFileUrl, String mValuesFileUrl, String mOffsetsFileUrl, String mAttrFileUrl, String parentId, int levelLimit) {

        this.mAvsFileUrl = mAvsFileUrl;
        this.mValuesFileUrl = mValuesFileUrl;
        this.mOffsetsFileUrl = mOffsetsFileUrl;
        this.mAttrFileUrl = mAttrFileUrl;

        // All existing part rows are deleted first, so a failed read leaves the table empty rather
        // than holding another model's parts.
        int deletedForCurrentModel = deleteAllParts();
        if (DEBUG) {
            new StringBuilder().append("Deleted : ").append(deletedForCurrentModel).append(" parts from the DB");
        }

        try {
            boolean foundRequiredAttributes = readAttributesFile(mAttrFileUrl);

            if (!foundRequiredAttributes) {
                return new ServiceResult(PARTS_MISSING_ATTRIBUTE_TYPES, "Attributes file did not contain needed fields");
            }

            mOffsets = readValuesFile(mOffsetsFileUrl, Integer[].class);
            if (DEBUG) {
                new StringBuilder().append("read : ").append(mOffsetsFileUrl).append(" (").append(mOffsets.length).append(" parts)");
            }

            // Here levelLimit caps the number of parts: with a limit of 5000, a model of 6000
            // parts returns TOO_MANY_PARTS before the pair and value tables are read.
            if (levelLimit != NO_LIMIT_FOR_LEVELS && mOffsets.length > levelLimit) {
                new StringBuilder().append("TOO many parts : ").append(mOffsets.length);
                return new ServiceResult(TOO_MANY_PARTS, 
                        "Too many parts to be displayed. (" + mOffsets.length + ") for file - " + mOffsetsFileUrl);
            }

            mAttributeValues = readValuesFile(mAvsFileUrl, Integer[].class);
            if (DEBUG) {
                new StringBuilder().append("read : ").append(mAvsFileUrl).append(" (").append(mAttributeValues.length / 2).append(" attribute-values)");
            }

            mValues = readValuesFile(mValuesFileUrl, Object[].class);
            if (DEBUG) {
                new StringBuilder().append("read : ").append(mValuesFileUrl).append(" (").append(mValues.length).append(" values)");
            }

        } catch (Throwable throwable) {

            new StringBuilder().append("Parts exception : ").append(throwable.getMessage());
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();

            return new ServiceResult(PARTS_LOCAL_FILES_READ_FAILURE, "Read local jsons for : " + modelUrl + " failed : " + exceptionAsString);
        }

        int insertedParts = 0;
        // A parent-specific request only reloads the tables, and the result then reports 0
        // inserted parts.
        if (parentId == null || parentId.equals(NO_PARENT)) {
            insertedParts = insertParts(NO_LIMIT_FOR_LEVELS);
        }

        Bundle bundle = new Bundle();
        bundle.putString(INTENT_EXTRA_PARENT_ID, parentId);
        bundle.putBoolean(INTENT_RESPONSE_IS_JSON_LOCALLY, mIsJsonsExistLocally);
        bundle.putInt(INTENT_RESPONSE_PARTS_COUNT, insertedParts);
        return new ServiceResult(bundle);
    }

    /**
     * Maps the cached rows to table paths by asset-name prefix. A table with no row stays null,
     * and opening it fails inside processLmvParts, giving PARTS_LOCAL_FILES_READ_FAILURE.
     */
    private ServiceResult processLmvParts(ArrayList<PartJson> partJsonUrls, String parentId, int levelLimit) {

        String offsetsUrl = null;
        String valuesUrl = null;
        String avsUrl = null;
        String attrUrl = null;

        for (PartJson partJson : partJsonUrls) {
            if (partJson.assetName.startsWith(AVS_JSON)) {
                avsUrl = partJson.localUri;
            } else if (partJson.assetName.startsWith(VALS_JSON)) {
                valuesUrl = partJson.localUri;
            } else if (partJson.assetName.startsWith(OFFS_JSON)) {
                offsetsUrl = partJson.localUri;
            } else if (partJson.assetName.startsWith(ATTR_JSON)) {
                attrUrl = partJson.localUri;
            }
        }

        return processLmvParts(avsUrl, valuesUrl, offsetsUrl, attrUrl, parentId, levelLimit);
    }

    /**
     * Recomputes the properties of each row in the cursor and writes the rows back through
     * bulkInsert; each row's id serves as its index into the shared tables.
     */
    private void processPartsProperties(Cursor cursor) {
        cursor.moveToFirst();
        ArrayList<LmvPartEntity> partEntities = BaseApiEntitiesList.fillFromCursor(LmvPartEntity.class, cursor);
        BaseApiEntitiesList<LmvPartEntity> entityList = new BaseApiEntitiesList<>();
        for (LmvPartEntity item : partEntities) {
            LmvPartEntity part = getPartExtraProperties(item);
            entityList.add(part);
        }
        getContentResolver().bulkInsert(LmvPartEntity.CONTENT_URI, entityList.toContentValues());
    }

    /**
     * Parses the attributes file, a JSON array whose entry 0 is skipped. Each other entry is an
     * array read as name, internal name, unit type, units and, at position 5, display name;
     * position 4 is not read. The structural indices are reset first, so values from an earlier
     * model cannot survive, and then set wherever an internal name matches. Returns true only when
     * the name, child and parent attributes were all found.
     */
    private boolean readAttributesFile(String filePath) throws IOException, JSONException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "r");
        try {
            byte[] buffer = new byte[(int) randomAccessFile.length()];
            randomAccessFile.readFully(buffer);
            String jsonObjectBuf = new String(buffer);
            JSONArray jsonArray = new JSONArray(jsonObjectBuf);
            mAttributeTypes = new AttributeObject[jsonArray.length()];
            mNameAttribute = mChildAttribute = mParentAttribute = mInstanceOfAttribute = mViewableInAttribute = mExternalRefAttribute = UNINITIALIZED_ATTRIBUTE_INDEX;

            for (int i = 1; i < jsonArray.length(); i++) {
                JSONArray attr = jsonArray.getJSONArray(i);
                mAttributeTypes[i] = new AttributeObject();
                mAttributeTypes[i].name = String.valueOf(attr.get(0));
                mAttributeTypes[i].internalName = String.valueOf(attr.get(1));
                // A unit type that is not a JSON integer makes this cast throw, and
                // processLmvParts reports that as a read failure.
                mAttributeTypes[i].unitType = (int) attr.get(2);
                mAttributeTypes[i].units = String.valueOf(attr.get(3));
                mAttributeTypes[i].displayName = String.valueOf(attr.get(5));
                if (DEBUG) {
                    new StringBuilder().append("Attribute : ").append(mAttributeTypes[i].name).append(mAttributeTypes[i].internalName);
                }

                Object object = attr.get(1);
                if (object.equals(NAME_ATTRIBUTE_STRING)) {
                    mNameAttribute = i;
                } else if (object.equals(CHILD_ATTRIBUTE_STRING)) {
                    mChildAttribute = i;
                } else if (object.equals(PARENT_ATTRIBUTE_STRING)) {
                    mParentAttribute = i;
                }
                else if (object.equals(INSTANCE_OF_ATTRIBUTE_STRING)) {
                    mInstanceOfAttribute = i;
                }
                else if (object.equals(VIEWABLE_IN_ATTRIBUTE_STRING)) {
                    mViewableInAttribute = i;
                }
                else if (object.equals(EXTERNAL_REF_ATTRIBUTE_STRING)) {
                    mExternalRefAttribute = i;
                }
            }
            if (DEBUG) {
                new StringBuilder().append("Name : ").append(mNameAttribute).append(", child : ").append(mChildAttribute).append(", parent : ").append(mParentAttribute);
            }

        } finally {
            randomAccessFile.close();
        }

        return mNameAttribute != UNINITIALIZED_ATTRIBUTE_INDEX && mChildAttribute != UNINITIALIZED_ATTRIBUTE_INDEX && mParentAttribute != UNINITIALIZED_ATTRIBUTE_INDEX;
    }

    /**
     * Reads the whole file into memory, decodes it with the platform default charset, strips
     * control characters through AppUtils and deserializes the text into type; the file size must
     * fit in an int-sized buffer.
     */
    private <T> T readFile(String filePath, Class type) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "r");
        byte[] buffer = new byte[(int) randomAccessFile.getChannel().size()];

        try {
            randomAccessFile.readFully(buffer);
            String jsonObjectBuf = new String(buffer);
            jsonObjectBuf = AppUtils.stripControlChars(jsonObjectBuf);
            return (T) AppUtils.fromJson(jsonObjectBuf, type);
        } finally {
            randomAccessFile.close();
        }
    }

    /**
     * Works like readFile for a top-level JSON array and returns T[]: Integer[] for the offsets
     * and pairs, Object[] for the values.
     */
    private <T> T[] readValuesFile(String filePath, Class type) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "r");
        byte[] buffer = new byte[(int) randomAccessFile.getChannel().size()];

        try {
            randomAccessFile.readFully(buffer);
            String jsonObjectBuf = new String(buffer);
            jsonObjectBuf = AppUtils.stripControlChars(jsonObjectBuf);
            return (T[]) AppUtils.fromJson(jsonObjectBuf, type);
        } finally {
            randomAccessFile.close();
        }
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers in this app's process get the
     * broadcast, tagged with modelUrl.
     */
    private void sendSuccessfulExternalIdsLoadingBroadcast() {
        Intent intent = new Intent(BROADCAST_EXTERNAL_IDS_LOADED_SUCCESSFULLY);
        intent.putExtra(BROADCAST_EXTRA_MODEL_URL, modelUrl);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendSuccessfulPartsLoadingBroadcast() {
        Intent intent = new Intent(BROADCAST_PARTS_LOADED_SUCCESSFULLY);
        intent.putExtra(BROADCAST_EXTRA_MODEL_URL, modelUrl);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Rounds half up at the given decimal place: 12.3456 with 2 becomes 1234.56, which rounds to
     * 1235 and gives 12.35.
     */
    private double trimDecimalPlaces(double toRound, int decimalPlace) {
        double power = Math.pow(10, decimalPlace);

        double aux = toRound * power;
        aux = Math.round(aux);

        return aux / power;
    }

    /**
     * Dispatches one request by action. levelLimit defaults to -1, the same value as
     * NO_LIMIT_FOR_LEVELS, and the property limit defaults to unbounded. For the part-list action,
     * the parts load, the success broadcast goes out, 3D properties follow, the
     * too-many-properties statistics join the result, and the large tables are released. Unknown
     * actions return success without doing any work.
     */
    @Override
    protected ServiceResult doWork(String action, Bundle extras) {
        ServiceResult result;
        int levelLimit = extras.getInt(INTENT_EXTRA_MAX_PARTS_TO_LOAD, -1);
        MAX_PROPERTIES_TO_PROCESS = extras.getInt(INTENT_EXTRA_MAX_PROPERTIES_TO_LOAD, NO_LIMIT_FOR_PROPERTIES_COUNT);

        if (actionEqual(R.string.Action_PartsListService_get, action)) {
            modelUrl = extras.getString(INTENT_EXTRA_FILE_URL);
            guid = extras.getString(INTENT_EXTRA_GUID);
            mIs2D = extras.getBoolean(INTENT_EXTRA_IS_2D);
            boolean isSampleDesign = extras.getBoolean(INTENT_EXTRA_IS_SAMPLE_DESIGN);
            String resourceUrl = extras.getString(INTENT_RESOURCE_URL);
            HashMap<String,String> authHeaders = (HashMap<String,String>)extras.getSerializable(INTENT_EXTRA_AUTH_HEADERS);
            // Sample designs are keyed by their URL in place of a guid, the same rule the
            // parent-specific action uses below.
            if (isSampleDesign) {
                guid = modelUrl;
            }
            result = loadModelParts(levelLimit, modelUrl, guid, resourceUrl, isSampleDesign, authHeaders);

            if (result.isSuccess()) {
                sendSuccessfulPartsLoadingBroadcast();
            }

            // For 3D models, properties are filled only after the part rows exist, since
            // loadModelProperties reads them back from the provider.
            if (!mIs2D) {
                loadModelProperties();
            }

            result.getBundle().putInt(INTENT_RESPONSE_TOO_MANY_PROPERTIES_COUNT, tooManyPropertiesMap.size());
            if (tooManyPropertiesMap.size() > 0) {
                result.getBundle().putInt(INTENT_RESPONSE_TOO_MANY_PROPERTIES_MINIMUM, getMinimumTooManyParts(tooManyPropertiesMap));
                result.getBundle().putInt(INTENT_RESPONSE_TOO_MANY_PROPERTIES_MAXIMUM, getMaximumTooManyParts(tooManyPropertiesMap));
            }

            // Releasing the tables after the properties are done frees the model's largest arrays
            // between requests; mAttributeTypes stays until the next attributes read.
            mOffsets = null;
            mAttributeValues = null;
            mValues = null;
        }
        else if (actionEqual(R.string.Action_PartsListService_getLayers, action)) {
            String fileUrl = extras.getString(INTENT_EXTRA_FILE_URL);
            String guid = extras.getString(INTENT_EXTRA_GUID);
            HashMap<String,String> authHeaders = (HashMap<String,String>)extras.getSerializable(INTENT_EXTRA_AUTH_HEADERS);
            boolean isSampleDesign = extras.getBoolean(INTENT_EXTRA_IS_SAMPLE_DESIGN);
            result = loadLayers(fileUrl, guid, authHeaders, isSampleDesign);
        }
        else if (actionEqual(R.string.Action_PartsListService_getPartsForParent, action)) {
            String parentId = extras.getString(INTENT_EXTRA_PARENT_ID);

            String fileUrl = extras.getString(INTENT_EXTRA_FILE_URL);

            boolean isSampleDesign = extras.getBoolean(INTENT_EXTRA_IS_SAMPLE_DESIGN);
            String modelGuid = isSampleDesign ? fileUrl : extras.getString(INTENT_EXTRA_GUID);

            result = parseLmvPartsJsons(modelGuid, fileUrl, parentId, levelLimit);
        }
        else if (actionEqual(R.string.Action_PartsListService_getPartsForEmbeddedSampleDesign, action)) {
            String fileUrl = extras.getString(INTENT_EXTRA_FILE_URL);
            result = getEmbeddedSampleDesignParts(fileUrl, levelLimit);
        }
        else {
            result = ServiceResult.success();
        }
        return result;
    }

    /**
     * Returns the cached PartJson row for one asset of a model, or null when no row matches; the
     * entity is built from the first row before the cursor is closed in finally.
     */
    public PartJson getLocalFile(String modelId, String modelGuid, String fileName) {
        Cursor c = null;
        try {
            String[] projection = null;
            String clause = "model_url = ? AND model_guid = ? AND asset_name = ? ";
            String[] selectionArgs = new String[]{modelId, modelGuid, fileName};

            c = getContentResolver().query(PartJson.CONTENT_URI, projection, clause, selectionArgs, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    return PartJson.createFromCursor(PartJson.class, c);
                }
            }
        } finally {
            AppUtils.closeCursor(c);
        }
        return null;
    }

    /**
     * Typed view of one attributes-file entry; its getters treat an empty string or the literal
     * "null" as missing and cache their answer. ignoreUnknown lets Jackson skip fields it does not
     * map when this class is deserialized.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AttributeObject {
        String name;
        String internalName;
        public int unitType;
        String units = null;
        String displayName;

        private String actualUnits;
        private String actualDisplayName;

        /**
         * Prefers displayName, falls back to name, and returns null when neither is usable; a null
         * answer is not cached, so it is worked out again on each call.
         */
        public String getDisplayName() {
            if (actualDisplayName != null) {
                return actualDisplayName;
            }

            if (displayName != null && !TextUtils.isEmpty(displayName) && !displayName.equals("null")) {
                actualDisplayName = displayName;
            } else if (name != null && !TextUtils.isEmpty(name) && !name.equals("null")) {
                actualDisplayName = name;
            }

            return actualDisplayName;
        }

        public String getInternalName() {
            return internalName;
        }

        public int getUnitType() {
            return unitType;
        }

        /**
         * Returns the units, or "" when they are missing, which formatValue treats as no unit; the
         * first answer is cached.
         */
        public String getUnits() {
            if (actualUnits != null) {
                return actualUnits;
            }

            if (units != null && !TextUtils.isEmpty(units) && !units.equals("null")) {
                actualUnits = units;
            } else {
                actualUnits = "";
            }
            return actualUnits;
        }
    }

    /**
     * Holds PartJson rows for the part tables; isSuccess needs at least four rows and a non-empty
     * jsonName on each non-null row.
     */
    public static class PartsUriList {
        private static final int PARTS_JSONS_COUNT = 4;
        public BaseApiEntitiesList<PartJson> mPartsUriList = new BaseApiEntitiesList<>();

        public boolean isSuccess() {
            boolean isSuccess = mPartsUriList != null && mPartsUriList.size() >= PARTS_JSONS_COUNT;

            if (isSuccess) {
                for (PartJson item : mPartsUriList) {
                    isSuccess = isSuccess && (item == null || !TextUtils.isEmpty(item.jsonName));
                }
            }
            return isSuccess;
        }
    }

    /**
     * Builds a comma-separated list of len SQL placeholders for an IN clause, so 3 gives "?,?,?".
     * len must be at least 1, since the capacity len * 2 - 1 is negative for 0.
     */
    String makePlaceholders(int len) {
        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }
}
