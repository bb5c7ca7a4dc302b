package com.evrinex.sdk.model.entities;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SheetEntity$ObjectNode implements Serializable {
    public Map<String, String> properties = new HashMap<>();
    /**
     * Objects start visible.
     */
    public boolean isVisible = true;

    /**
     * Keeps only the first array element of each field, as text. Fields with no first element are
     * skipped.
     */
    @JsonSetter("properties")
    public void setProperties(JsonNode propertiesJson) {
        if (propertiesJson != null) {
            JsonNode properties = propertiesJson.get("");
            Iterator<Map.Entry<String, JsonNode>> fields = properties.fields();

            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> next = fields.next();
                if (next != null && next.getValue() != null && next.getValue().get(0) != null) {
                    this.properties.put(next.getKey(), next.getValue().get(0).asText());
                }
            }
        }
    }
}
