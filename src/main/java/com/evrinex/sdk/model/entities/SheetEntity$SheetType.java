package com.evrinex.sdk.model.entities;

public enum SheetEntity$SheetType {
    VIEW_2D(0),
    VIEW_3D(1);

    private Integer mCode;

    SheetEntity$SheetType(int code) {
        mCode = code;
    }

    public final int getSheetTypeCode() {
        return this.mCode;
    }

    /**
     * Returns null for a code with no entry, for example 2, so is2D and is3D are then false.
     */
    public static SheetEntity$SheetType findByCode(int code) {
        for (SheetEntity$SheetType entry : SheetEntity$SheetType.values()) {
            if (entry.getSheetTypeCode() == code) {
                return entry;
            }
        }
        return null;
    }
}
