/*
 * Public read-only view of a verified blob. Getters are public and setters package-private, so
 * only code in this package fills it, here AttestationService from a Statement. App groups the
 * package name and signature digest string of the attesting application.
 */
package com.samsung.knox.attesation.blobvalidator.library;

public class AttestationResult {
    /**
     * Both fields stay null unless the Statement supplied values for them.
     */
    public static class App {

        private String pkg;
        private String signature;

        public String getSignature() {
            return signature;
        }

        public String getPkg() {
            return pkg;
        }

        void setSignature(String signature) {
            this.signature = signature;
        }

        void setPkg(String pkg) {
            this.pkg = pkg;
        }
    }

    /**
     * Primitive fields stay zero and references null for anything AttestationService does not set.
     */
    private int version;
    private String nonce;
    private Verdict verdict;
    private long timestamp;
    private int warrantyFuseState;
    private int trustBootState;
    private int deviceIdState;
    private App app;

    public int getVersion() {
        return version;
    }

    public String getNonce() {
        return nonce;
    }

    public Verdict getVerdict() {
        return verdict;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWarrantyFuseState() {
        return warrantyFuseState;
    }

    public int getTrustBootState() {
        return trustBootState;
    }

    public int getDeviceIdState() {
        return deviceIdState;
    }

    public App getApp() {
        return app;
    }

    void setVersion(int version) {
        this.version = version;
    }

    void setNonce(String nonce) {
        this.nonce = nonce;
    }

    void setVerdict(Verdict verdict) {
        this.verdict = verdict;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    void setWarrantyFuseState(int warrantyFuseState) {
        this.warrantyFuseState = warrantyFuseState;
    }

    void setTrustBootState(int trustBootState) {
        this.trustBootState = trustBootState;
    }

    void setDeviceIdState(int deviceIdState) {
        this.deviceIdState = deviceIdState;
    }

    void setApp(App app) {
        this.app = app;
    }
}
