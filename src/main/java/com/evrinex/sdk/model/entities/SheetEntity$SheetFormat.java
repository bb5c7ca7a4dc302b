package com.evrinex.sdk.model.entities;

public enum SheetEntity$SheetFormat {
    FYSC(0), // Firefly
    LMV(1); // LMV

    private Integer mCode;

    SheetEntity$SheetFormat(int code) {
        mCode = code;
    }

    public final int getCode() {
        return this.mCode;
    }

    /**
     * Returns null for a code with no entry, for example 2, so isLmv and isFirefly are then false.
     */
    public static SheetEntity$SheetFormat findByCode(int code) {
        for (SheetEntity$SheetFormat entry : SheetEntity$SheetFormat.values()) {
            if (entry.getCode() == code) {
                return entry;
            }
        }
        return null;
    }
}
