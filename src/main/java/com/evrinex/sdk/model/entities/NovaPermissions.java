/*
 * Parses a JSON array of permission entries into a list and answers whether a given permission is
 * granted. Each entry is an object whose "type" integer is mapped to a NovaPermissionsEnum
 * constant and whose "value" boolean records whether that permission is allowed. The list is built
 * once, by the constructor, and isPermissionAllowed only reads it afterwards.
 */
package com.evrinex.sdk.model.entities;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovaPermissions implements Serializable {
    private static ObjectMapper sJsonMapper;
    /**
     * Stays null when the constructor receives a null token, so isPermissionAllowed then answers
     * false for every permission.
     */
    public ArrayList<NovaSinglePermission> mPermissions;

    public static class NovaSinglePermission implements Serializable {
        private static final String TYPE = "type";
        private static final String VALUE = "value";
        /**
         * Null when the entry's type code matches no enum constant; isPermissionAllowed skips such
         * entries.
         */
        public NovaPermissionsEnum permission;
        public boolean permissionAllowed;

        public NovaSinglePermission(int type, boolean allowed) {
            this.permission = NovaPermissionsEnum.findByValue(type);
            this.permissionAllowed = allowed;
        }
    }

    /**
     * A parse failure on any entry stops the loop, but entries added before it stay in the list,
     * so the list can be partial rather than empty.
     */
    public NovaPermissions(String arrayToken) {
        if (arrayToken != null) {
            this.mPermissions = new ArrayList();
            try {
                JSONArray jsonArray = new JSONArray(arrayToken);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject singlePermission = jsonArray.getJSONObject(i);
                    this.mPermissions.add(new NovaSinglePermission(singlePermission.getInt(NovaSinglePermission.TYPE), singlePermission.getBoolean(NovaSinglePermission.VALUE)));
                }
            } catch (JSONException e) {
                // The error is only printed, and the object is still constructed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans every entry without stopping early, so the last matching entry decides the answer: for
     * [{"type":1,"value":true},{"type":1,"value":false}], downloadFile returns false. It returns
     * false when there is no match, for a null argument, or for a null list.
     */
    public boolean isPermissionAllowed(NovaPermissionsEnum permissionRequested) {
        if (!(permissionRequested == null || this.mPermissions == null)) {
            boolean permissionAllowed = false;
            Iterator it = this.mPermissions.iterator();
            while (it.hasNext()) {
                NovaSinglePermission permission = (NovaSinglePermission) it.next();
                if (permission.permission != null && permission.permission.getPermissionValue() == permissionRequested.getPermissionValue()) {
                    permissionAllowed = permission.permissionAllowed;
                }
            }
            return permissionAllowed;
        }
        return false;
    }

    public enum NovaPermissionsEnum {
        like(0),
        downloadFile(1),
        postComments(2),
        viewLikes(3),
        viewComments(4);
        
        private final int mEnumValue;

        private NovaPermissionsEnum(int enumValue) {
            this.mEnumValue = enumValue;
        }

        /**
         * Linear search over the constants; a code outside 0 to 4, such as 7, returns null instead
         * of throwing.
         */
        public static NovaPermissionsEnum findByValue(int enumValue) {
            for (NovaPermissionsEnum permissionsEnum : values()) {
                if (permissionsEnum.getPermissionValue() == enumValue) {
                    return permissionsEnum;
                }
            }
            return null;
        }

        public final int getPermissionValue() {
            return this.mEnumValue;
        }
    }
}
