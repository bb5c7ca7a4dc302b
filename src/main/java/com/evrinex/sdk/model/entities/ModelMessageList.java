package com.evrinex.sdk.model.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The messages of a model or sheet.
 */
public class ModelMessageList implements Serializable {

    private static final long serialVersionUID = -2012706117342286431L;

    private final ArrayList<ModelMessageEntity> messages;

    public ModelMessageList(ArrayList<ModelMessageEntity> messages) {
        this.messages = messages != null ? messages : new ArrayList<ModelMessageEntity>();
    }

    public ArrayList<ModelMessageEntity> getMessages() {
        return messages;
    }

    public boolean isErrorExist() {
        for (ModelMessageEntity message : messages) {
            if (message.getType() == ModelMessageEntity.Type.Error) {
                return true;
            }
        }
        return false;
    }
}
