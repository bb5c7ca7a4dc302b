/*
 * Plain serializable holder, with public fields and no logic, for the translation-check settings
 * of one upload.
 */
package com.evrinex.sdk.controller.service.content;

import java.io.Serializable;

/**
 * How an upload's translation is checked afterwards: whether to check at all, and the delays
 * between checks, which grow by factor from minDelay until maxDelay is passed.
 */
public class UploadCallbackInfo implements Serializable {

    /**
     * Kept fixed so that a serialized instance stays readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -4403226930858312370L;

    public boolean shouldCheckTranslation;
    public boolean checkMetaData;
    public long minDelay;
    public long maxDelay;
    public float factor;
}
