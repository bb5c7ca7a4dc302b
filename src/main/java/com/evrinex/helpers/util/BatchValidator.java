/*
 * Reports whether the collected results number at least as many as the required names and each
 * non-null result has a message.
 */
package com.evrinex.helpers.util;

import android.text.TextUtils;

import java.util.ArrayList;

public final class BatchValidator {
    private final String[] requiredNames;
    public ArrayList<ManifestAsset> results = new ArrayList<>();

    public BatchValidator(String[] requiredNames) {
        this.requiredNames = requiredNames;
    }

    public final boolean isComplete() {
        // Only the count is compared, not the names, and null entries count toward the size while
        // skipping the message check.
        boolean valid = results != null && results.size() >= requiredNames.length;
        if (valid) {
            for (ManifestAsset r : results) {
                if (r != null && TextUtils.isEmpty(r.message)) {
                    valid = false;
                }
            }
        }
        return valid;
    }
}
