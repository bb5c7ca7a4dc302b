/*
 * Wraps a list of translation messages and answers questions about it: whether errors or warnings
 * exist, how many messages there are, and their texts joined by newlines. update filters out
 * hidden codes in place, so it must run before the counts and strings are read if hidden messages
 * are not to show.
 */
package com.evrinex.sdk.model.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * The messages of a model or sheet.
 */
public class ModelMessageList implements Serializable {

    private static final long serialVersionUID = -2012706117342286431L;

    private final ArrayList<ModelMessageEntity> messages;

    public ModelMessageList(ArrayList<ModelMessageEntity> messages) {
        // A null list becomes an empty one, so every method below can iterate without a null
        // check. A non-null list is kept rather than copied, so update also changes the caller's
        // list.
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

    public boolean isWarningExist() {
        for (ModelMessageEntity message : messages) {
            if (message.getType() == ModelMessageEntity.Type.Warning) {
                return true;
            }
        }
        return false;
    }

    public int getCount() {
        return messages.size();
    }

    /**
     * Drops the messages whose code the app is set not to show.
     */
    public void update(final Set<String> hiddenCodes) {
        // Removing through the iterator avoids the ConcurrentModificationException that a list
        // remove inside a for-each loop would throw.
        for (Iterator<ModelMessageEntity> it = messages.iterator(); it.hasNext(); ) {
            if (hiddenCodes.contains(it.next().code)) {
                it.remove();
            }
        }
    }

    public String getErrorsStrings() {
        return getStrings(ModelMessageEntity.Type.Error, null);
    }

    public String getWarningsStrings() {
        return getStrings(ModelMessageEntity.Type.Warning, null);
    }

    public String getErrorsAndWarningsStrings() {
        return getStrings(ModelMessageEntity.Type.Error, ModelMessageEntity.Type.Warning);
    }

    /**
     * The texts of the messages of the given types, one a line.
     */
    private String getStrings(final ModelMessageEntity.Type type, final ModelMessageEntity.Type otherType) {
        final StringBuilder text = new StringBuilder();
        for (ModelMessageEntity message : messages) {
            // Passing null as otherType selects a single type, since getType never returns null;
            // messages without text lines are skipped. For an Error with ["a","b"] followed by a
            // Warning with ["c"], the errors-and-warnings text is "a\nb\nc".
            if ((message.getType() == type || message.getType() == otherType) && message.getMessages() != null) {
                for (String line : message.getMessages()) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line);
                }
            }
        }
        return text.toString();
    }
}
