/*
 * Immutable holder for a license key with an encryption key and IV, all set once in the
 * constructor and only readable afterwards.
 */
package com.norroria.flynetwork.model.licensedetails;

import kotlin.jvm.internal.Intrinsics;

import androidx.annotation.Keep;

@Keep
public final class LicenseDetailRequestModel {
    private final String licenseKey;
    private final String encryptKey;
    private final String encryptIv;
    
    public LicenseDetailRequestModel(String licenseKey, String encryptKey, String encryptIv) {
        // Each argument is checked with its own name before any field is assigned, so the
        // fields are set only after all three calls return.
        Intrinsics.checkNotNullParameter(licenseKey, "licenseKey");
        Intrinsics.checkNotNullParameter(encryptKey, "encryptKey");
        Intrinsics.checkNotNullParameter(encryptIv, "encryptIv");
        this.licenseKey = licenseKey;
        this.encryptKey = encryptKey;
        this.encryptIv = encryptIv;
    }
    
    public final String getEncryptIv() {
        return encryptIv;
    }
    
    public final String getEncryptKey() {
        return encryptKey;
    }
    
    public final String getLicenseKey() {
        return licenseKey;
    }
}
