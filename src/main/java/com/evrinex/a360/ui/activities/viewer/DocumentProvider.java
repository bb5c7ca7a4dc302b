/*
 * Looks up the properties section for a given part id.
 */
package com.evrinex.a360.ui.activities.viewer;

import com.evrinex.a360.ui.fragments.partproperties.PropertiesSection;

public interface DocumentProvider {
    PropertiesSection findDocument(String partId);
}
