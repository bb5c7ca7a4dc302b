/*
 * Deserialized message record whose type stays the raw server string; getType maps that string to
 * the enum, and getMessages exposes the text lines.
 */
package com.evrinex.sdk.model.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A message the translation left on a model or sheet: its type, code, how often it occurred and
 * its texts.
 */
public class ModelMessageEntity implements Serializable {

    private static final long serialVersionUID = 1873390466210557137L;

    public enum Type {
        Error, Warning, Info
    }

    public String type;
    public String code;
    public int occurrences;
    public ArrayList<String> message;

    /**
     * Matching ignores case, so "warning" gives Warning; null or an unrecognised string such as
     * "Fatal" falls back to Info.
     */
    public Type getType() {
        if (type != null) {
            for (Type value : Type.values()) {
                if (value.name().equalsIgnoreCase(type)) {
                    return value;
                }
            }
        }
        return Type.Info;
    }

    public ArrayList<String> getMessages() {
        return message;
    }
}
