package com.evrinex.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import com.evrinex.helpers.intentaccessor.CipherUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Helper for the building android SharedPreference object
 */
public final class PreferenceUtil {
    /**
     * Holds the Resources used to turn every int key into its preference key string.
     */
    private Resources resources;
    /**
     * Public and not final, so any caller may read it directly or swap it for another
     * SharedPreferences instance.
     */
    public SharedPreferences preferences;

    /**
     * build a preference util based on the context and preference name
     *
     * @param context current context
     * @param preferenceName name of the preference
     */
    public PreferenceUtil(final Context context, final String preferenceName) {
        resources = context.getResources();
        // MODE_PRIVATE keeps the preference file to this app's own user id.
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * build a preference util based on resources and an existing SharedPreference object
     * @param resources resources
     * @param preferences shared preference
     */
    public PreferenceUtil(final Resources resources, final SharedPreferences preferences) {
        this.resources = resources;
        this.preferences = preferences;
    }

    /**
     * get Integer value from preferenial resource
     *
     * @param key preferenial resource id, [ex] R.string.{name}
     * @param defaultValue default interger value
     * @return Integer value in the preference
     */
    public final int getInt(final int key, final int defaultValue) {
        // The int key is a string resource id whose text is the real preference key. An unknown id
        // throws Resources.NotFoundException, and a value stored under another type throws
        // ClassCastException.
        return preferences.getInt(resources.getString(key), defaultValue);
    }

    /**
     * get Long value from preferenial key
     *
     * @param key preferenial resource id, [ex] R.string.{name}
     * @param defaultValue default long value
     * @return long value in the preference
     */
    public final long getLong(final int key, final long defaultValue) {
        return preferences.getLong(resources.getString(key), defaultValue);
    }


    /**
     * get String value from preferenial key
     *
     * @param key preferenial resource id, [ex] R.string.{name}
     * @param defaultValue default string value
     * @return string value in the preference
     */
    public final String getString(final int key, final String defaultValue) {
        return preferences.getString(resources.getString(key), defaultValue);
    }

    /**
     * get the decrypt string from the preferences
     *
     * @param context context
     * @param key preferenial resource id, [ex] R.string.{name}
     * @return value string
     */
    public final String getDecryptedString(final Context context, final int key){
        // If nothing is stored under the key, null is what gets passed on to the decrypt call.
        return CipherUtil.decryptWithDeviceId(context, getString(key, null));
    }

    /**
     * get String value from plain key.
     * To access resource key string in form like R.string.{name},
     * use getString(int key, String defaultValue)
     *
     * @param key the String plain key to access the preference cache
     * @return String value in the preference
     */
    public final String getString(final String key) {
        // The key is used as given, not resolved as a resource id. Returns null when the key is
        // absent.
        return preferences.getString(key, null);
    }

    /**
     * store encrypted string into preference
     *
     * @param context current context
     * @param key preference resource id, [ex] R.string.{name}
     * @param value string value to be encrypted and stored
     */
    public final void putEncryptedString(final Context context, final int key, final String value) {
        // The stored text is only meaningful when read back through getDecryptedString with the
        // same resource key.
        String encryptedValue = CipherUtil.encryptWithDeviceId(context, value);
        // commit() blocks until the write finishes. Its success result is discarded.
        preferences.edit().putString(resources.getString(key), encryptedValue).commit();
    }

    /**
     * store string value into preference
     * @param key preference key
     * @param value value to store
     */
    public final void putString(final String key, final String value) {
        // apply() makes the value visible in memory at once and writes to disk later. A failed
        // disk write is never reported here.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * write a map into the given editor, nested maps are flattened
     *
     * @param map map object
     * @param editor editor
     */
    public final void putAll(final Map<String, Object> map, final Editor editor) {
        // Writes only into the given editor; nothing is saved until the caller calls commit() or
        // apply(). With nested maps, the inner keys land at the top level and the outer key is
        // dropped. A later key with the same name overwrites an earlier one, in the map's
        // iteration order.
        for (String key : map.keySet()) {
            Object entry = map.get(key);
            if (entry instanceof String) {
                editor.putString(key, (String) entry);
            } else if (entry instanceof Boolean) {
                editor.putBoolean(key, (Boolean) entry);
            } else if (entry instanceof Integer) {
                editor.putInt(key, (Integer) entry);
            } else if (entry instanceof Float) {
                editor.putFloat(key, (Float) entry);
            } else if (entry instanceof Double) {
                // Stored as a float, so it must be read back with getFloat and loses precision:
                // 0.1d comes back as 0.1f.
                editor.putFloat(key, ((Double) entry).floatValue());
            } else if (entry instanceof Long) {
                editor.putLong(key, (Long) entry);
            } else if (entry instanceof Map) {
                // The nested map must have String keys, or iterating it throws ClassCastException.
                putAll((Map<String, Object>) entry, editor);
            } else if (entry instanceof List) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Lists are stored as JSON text, e.g. a list of 1 and 2 becomes "[1,2]".
                    editor.putString(key, objectMapper.writeValueAsString(entry));
                } catch (JsonProcessingException e) {
                    // If serialising fails, this key is left unwritten and the loop goes on.
                    e.printStackTrace();
                }
            } else {
                // unsupported value types are skipped
                if (entry != null && entry.getClass() != null && entry.getClass().getSimpleName() != null) {
                    entry.getClass().getSimpleName();
                }
            }
        }
    }

    /**
     * check if resource key is in preferences
     *
     * @param key preference resource id, [ex] R.string.{name}
     * @return true if exist and vice versa
     */
    public final boolean contains(final int key) {
        // True for a value of any type stored under the key.
        return preferences.contains(resources.getString(key));
    }

    /**
     * get boolean value from preferenial
     *
     * @param key preference resource id, [ex] R.string.{name}
     * @param defaultValue default boolean value
     * @return boolean value in the preference
     */
    public final boolean getBoolean(final int key, final boolean defaultValue) {
        return preferences.getBoolean(resources.getString(key), defaultValue);
    }

    /**
     * remove preference by resource key
     * Use commit() instead of apply() to make the call synchronous.
     * @param key preference resource id, [ex] R.string.{name}
     */
    public final void remove(final int key) {
        preferences.edit().remove(resources.getString(key)).commit();
    }

    /**
     * store the int value to preference
     *
     * @param key preference key id
     * @param value int value
     */
    public final void putInt(final int key, final int value) {
        preferences.edit().putInt(resources.getString(key), value).apply();
    }

    /**
     * store the long value to the preference
     *
     * @param key preference key id
     * @param value long value
     */
    public final void putLong(final int key, final long value) {
        preferences.edit().putLong(resources.getString(key), value).apply();
    }

    /**
     * store the string value to the preference
     *
     * @param key preference key id
     * @param value String value
     */
    public final void putString(final int key, final String value) {
        // Goes through the plain-key overload, so this write is asynchronous too.
        putString(resources.getString(key), value);
    }

    /**
     * store the boolean value to the preference
     *
     * @param key preference key id
     * @param value boolean value
     */
    public final void putBoolean(final int key, final boolean value) {
        // The put* setters use apply() and return at once; the commit* setters below block until
        // written.
        preferences.edit().putBoolean(resources.getString(key), value).apply();
    }

    public final long getLongOrMin(final int keyResource) {
        // Long.MIN_VALUE stands for "absent". A stored Long.MIN_VALUE cannot be told apart from a
        // missing key.
        return getLong(keyResource, Long.MIN_VALUE);
    }

    /**
     * commit() makes the write synchronous, so it is on disk before this returns. Its success
     * result is ignored.
     */
    public final void commitInt(final int key, final int value) {
        Editor editor = preferences.edit();
        editor.putInt(resources.getString(key), value).commit();
    }

    public final void commitLong(final int key, final long value) {
        Editor editor = preferences.edit();
        editor.putLong(resources.getString(key), value).commit();
    }

    public final void commitString(final int key, final String value) {
        Editor editor = preferences.edit();
        editor.putString(resources.getString(key), value).commit();
    }

    public final void commitBoolean(final int key, final boolean value) {
        Editor editor = preferences.edit();
        editor.putBoolean(resources.getString(key), value).commit();
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PreferenceUtil.class.getSimpleName()).append("\n");
        // Every stored entry is listed, encrypted strings in their stored form. Order follows
        // getAll() and is not defined.
        Map<String, ?> allEntries = preferences.getAll();
        for (Entry<String, ?> entry : allEntries.entrySet()) {
            // A null value is appended as the text "null".
            stringBuilder.append("Key: ").append(entry.getKey()).append(" Value: ").append((entry.getValue() != null) ? entry.getValue().toString() : entry.getValue()).append("\n");
        }
        return stringBuilder.toString();
    }
}
