/*
 * Groups the numbers that make up an error report's code, with one enum per position. Each
 * constant carries its digit in a public final field, which the report dialog reads.
 */
package com.evrinex.a360.model;

/**
 * The parts of the error code ErrorReportDialogFragment shows, so that a user's report says what
 * failed where: action, category, subcategory (the viewer), file source and error code source,
 * one digit each, followed by the original error code. Example: opening a Buzzsaw LMV sheet whose
 * manifest was not found gives " (13111-404)".
 */
public final class ErrorReportParams {

    private ErrorReportParams() {
    }

    public enum Action {
        /**
         * In the example " (13111-404)" the digits are OpenFile 1, GetManifest 3, LMV 1, file
         * source 1 and Nova 1, followed by 404.
         */
        OpenFile(1);

        public final int actionCode;

        Action(final int actionCode) {
            this.actionCode = actionCode;
        }
    }

    public enum Category {
        /**
         * Each code must stay a single digit, because each part takes one digit in the code.
         */
        CheckTranslation(1),
        GetExtendedInfo(2),
        GetManifest(3);

        public final int categoryCode;

        Category(final int categoryCode) {
            this.categoryCode = categoryCode;
        }
    }

    public enum Subcategory {
        /**
         * Unknown is 0 here, as is UNKNOWN in Source, so an unidentified viewer or file source
         * still yields a digit.
         */
        Unknown(0),
        LMV(1),
        Firefly(2);

        public final int subCategoryCode;

        Subcategory(final int subCategoryCode) {
            this.subCategoryCode = subCategoryCode;
        }
    }

    public enum Source {
        UNKNOWN(0),
        Buzzsaw(1),
        Fusion(2),
        Nitrogen(3),
        Qontext(4);

        public final int sourceCode;

        Source(final int sourceCode) {
            this.sourceCode = sourceCode;
        }
    }

    public enum ErrorCodeSource {
        Nova(1);

        public final int sourceCode;

        ErrorCodeSource(final int sourceCode) {
            this.sourceCode = sourceCode;
        }
    }
}
