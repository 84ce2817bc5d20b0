/*
 * Mutable holder for what a blob verifier reports. It is filled through package-private setters
 * and read by AttestationService when building an AttestationResult. Its int states and timestamp
 * default to zero and its references to null until set. toString lists every field and prints blob
 * through its own toString.
 */
package com.samsung.knox.attesation.blobvalidator.library;

class Statement {
    /**
     * Stays null unless a verifier sets it; AttestationService copies it as is.
     */
    private Verdict verdict;
    private int trustBootState;
    private int warrantyFuseState;
    private int deviceIdState;
    /**
     * Unlike the other three state ints, this one is not copied into AttestationResult by
     * AttestationService.
     */
    private int verifiedBootState;
    private long timestamp;
    /**
     * EABlobVerifier compares this, by way of AttestationResult, with the nonce of the caller
     * using String.equals.
     */
    private String nonce;
    private String auk;
    private String appPackageName;
    /**
     * Passed unchanged to AttestationResult.App as its signature.
     */
    private String appSignatureDigests;
    /**
     * Copied into the version of AttestationResult; the parser itself is chosen from the first
     * blob byte, not from this field.
     */
    private int blobVersion;
    /**
     * Held as Object, so any parsed form can be stored, and callers need a cast to use it.
     */
    private Object blob;
    private String uid;

    Verdict getVerdict() {
        return verdict;
    }

    void setVerdict(Verdict verdict) {
        this.verdict = verdict;
    }

    int getTrustBootState() {
        return trustBootState;
    }

    void setTrustBootState(int trustBootState) {
        this.trustBootState = trustBootState;
    }

    int getWarrantyFuseState() {
        return warrantyFuseState;
    }

    void setWarrantyFuseState(int warrantyFuseState) {
        this.warrantyFuseState = warrantyFuseState;
    }

    int getDeviceIdState() {
        return deviceIdState;
    }

    void setDeviceIdState(int deviceIdState) {
        this.deviceIdState = deviceIdState;
    }

    int getVerifiedBootState() {
        return verifiedBootState;
    }

    void setVerifiedBootState(int verifiedBootState) {
        this.verifiedBootState = verifiedBootState;
    }

    long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    String getNonce() {
        return nonce;
    }

    void setNonce(String nonce) {
        this.nonce = nonce;
    }

    String getAuk() {
        return auk;
    }

    void setAuk(String auk) {
        this.auk = auk;
    }

    String getAppPackageName() {
        return appPackageName;
    }

    void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    String getAppSignatureDigests() {
        return appSignatureDigests;
    }

    void setAppSignatureDigests(String appSignatureDigests) {
        this.appSignatureDigests = appSignatureDigests;
    }

    int getBlobVersion() {
        return blobVersion;
    }

    void setBlobVersion(int blobVersion) {
        this.blobVersion = blobVersion;
    }

    Object getBlob() {
        return blob;
    }

    void setBlob(Object blob) {
        this.blob = blob;
    }

    String getUid() {
        return uid;
    }

    void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * String fields print inside single quotes, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "Statement{" +
                "verdict=" + verdict +
                ", trustBootState=" + trustBootState +
                ", warrantyFuseState=" + warrantyFuseState +
                ", deviceIdState=" + deviceIdState +
                ", verifiedBootState=" + verifiedBootState +
                ", timestamp=" + timestamp +
                ", nonce='" + nonce + '\'' +
                ", auk='" + auk + '\'' +
                ", appPackageName='" + appPackageName + '\'' +
                ", appSignatureDigests='" + appSignatureDigests + '\'' +
                ", blobVersion=" + blobVersion +
                ", blob=" + blob +
                ", uid='" + uid + '\'' +
                '}';
    }
}
