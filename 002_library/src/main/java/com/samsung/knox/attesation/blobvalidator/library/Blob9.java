/*
 * Turns a raw attestation blob into a Blob9 and checks it. Blob9Builder.build reads, in a fixed
 * order, an exit code, an error string, a 3-byte version and length header, a type-length-value
 * data section, a 256-byte signature and two length-prefixed certificates, and writes each
 * straight into the Blob9 fields. Verifier takes that Blob9 and a root certificate. It checks that
 * the root signed the device certificate, that the device certificate signed the signing
 * certificate, and that the signing key verifies the blob signature, then builds a Statement from
 * the tamper field and the reason byte. The nested enums map numeric field codes, blob version
 * strings and result messages.
 */
package com.samsung.knox.attesation.blobvalidator.library;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Holds one parsed blob. The builder writes the private fields directly during parsing, and the
 * Verifier reads them back through the getters, so a Blob9 is normally complete before any
 * verification runs.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
class Blob9 {

    // Shared log tag; the nested builder and verifier classes log under it too.
    static final String TAG = Blob9.class.getSimpleName();

    private int version;
    // Raw bytes of the type-length-value section exactly as read. They are signed content, so they
    // must stay untouched after parsing.
    private byte[] data;
    // The 3 header bytes (version, then 2-byte data length) that precede the data section; from
    // version 2 on they are prepended to the data when the signature is checked.
    private byte[] extraData;
    // Always SIGNATURE_LENGTH (256) bytes when built by Blob9Builder.
    private byte[] signature;
    // DER bytes checked against the root certificate passed to the Verifier.
    private byte[] deviceCertificate;
    // DER bytes whose public key verifies the blob signature; it must itself be signed by the
    // device certificate.
    private byte[] knoxCertificate;
    // Taken from the single exit-code byte after the leading byte of the blob.
    private int exitCode;
    private String errorString;
    private byte[] measurements;
    private String verdict;
    private String packageName;
    // Either one entry read from a 1-byte field, or one 4-byte value per digested package.
    private int[] packageVersion;
    private byte[] digestedPackage;
    private byte[] digestedCertificate;
    private String nonce;
    private String nonce32;
    private String chipId;
    private String imei;
    private String wifiMacAddress;
    private String ucmOdeVendorId;
    private byte[] ucmOdePluginSignature;
    private int digestedPackageCount;
    private int digestedCertificateCount;
    // Seeds the warranty state in the verdict; a set WarrantyBit in the reason byte forces that
    // state to 1 regardless of this value.
    private int tamperBit;
    private String kapMode;
    // Only element 0 is read when the verdict is computed; each low bit marks one reason.
    private byte[] reasonVerdictNo;
    // Left null when the dashboard field is absent or lacks the magic byte, and cleared for
    // version 5 and up when the KAP mode is OFF.
    private RkpDashboard rkpDashboard;

    Blob9() {
    }

    int getExitCode() {
        return this.exitCode;
    }

    void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    String getErrorString() {
        return this.errorString;
    }

    void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    int getVersion() {
        return this.version;
    }

    void setVersion(int version) {
        this.version = version;
    }

    byte[] getData() {
        return this.data;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    byte[] getMeasurements() {
        return this.measurements;
    }

    void setMeasurements(byte[] measurements) {
        this.measurements = measurements;
    }

    String getVerdict() {
        return this.verdict;
    }

    void setVerdict(String verdict) {
        this.verdict = verdict;
    }

    String getNonce() {
        return this.nonce;
    }

    void setNonce(String nonce) {
        this.nonce = nonce;
    }

    String getNonce32() {
        return this.nonce32;
    }

    void setNonce32(String nonce32) {
        this.nonce32 = nonce32;
    }

    String getChipId() {
        return this.chipId;
    }

    void setChipId(String chipId) {
        this.chipId = chipId;
    }

    int getTamperBit() {
        return this.tamperBit;
    }

    void setTamperBit(int tamperBit) {
        this.tamperBit = tamperBit;
    }

    String getImei() {
        return this.imei;
    }

    void setImei(String imei) {
        this.imei = imei;
    }

    RkpDashboard getRkpDashboard() {
        return this.rkpDashboard;
    }

    void setRkpDashboard(RkpDashboard rkpDashboard) {
        this.rkpDashboard = rkpDashboard;
    }

    String getWifiMacAddress() {
        return this.wifiMacAddress;
    }

    void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }

    String getKapMode() {
        return this.kapMode;
    }

    void setKapMode(String kapMode) {
        this.kapMode = kapMode;
    }

    byte[] getReasonVerdictNo() {
        return this.reasonVerdictNo;
    }

    void setReasonVerdictNo(byte[] reasonVerdictNo) {
        this.reasonVerdictNo = reasonVerdictNo;
    }

    int getDigestedPackageCount() {
        return this.digestedPackageCount;
    }

    void setDigestedPackageCount(int digestedPackageCount) {
        this.digestedPackageCount = digestedPackageCount;
    }

    byte[] getDigestedPackage() {
        return this.digestedPackage;
    }

    void setDigestedPackage(byte[] digestedPackage) {
        this.digestedPackage = digestedPackage;
    }

    String getPackageName() {
        return this.packageName;
    }

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    int[] getPackageVersion() {
        return this.packageVersion;
    }

    void setPackageVersion(int[] packageVersion) {
        this.packageVersion = packageVersion;
    }

    int getDigestedCertificateCount() {
        return this.digestedCertificateCount;
    }

    void setDigestedCertificateCount(int digestedCertificateCount) {
        this.digestedCertificateCount = digestedCertificateCount;
    }

    byte[] getDigestedCertificate() {
        return this.digestedCertificate;
    }

    void setDigestedCertificate(byte[] digestedCertificate) {
        this.digestedCertificate = digestedCertificate;
    }

    String getUcmOdeVendorId() {
        return this.ucmOdeVendorId;
    }

    void setUcmOdeVendorId(String ucmOdeVendorId) {
        this.ucmOdeVendorId = ucmOdeVendorId;
    }

    byte[] getUcmOdePluginSignature() {
        return this.ucmOdePluginSignature;
    }

    void setUcmOdePluginSignature(byte[] ucmOdePluginSignature) {
        this.ucmOdePluginSignature = ucmOdePluginSignature;
    }

    byte[] getSignature() {
        return signature;
    }

    void setSignature(byte[] signature) {
        this.signature = signature;
    }

    byte[] getDeviceCertificate() {
        return deviceCertificate;
    }

    void setDeviceCertificate(byte[] deviceCertificate) {
        this.deviceCertificate = deviceCertificate;
    }

    byte[] getKnoxCertificate() {
        return knoxCertificate;
    }

    void setKnoxCertificate(byte[] knoxCertificate) {
        this.knoxCertificate = knoxCertificate;
    }

    byte[] getExtraData() {
        return this.extraData;
    }

    void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    // Entry point for parsing: set the raw bytes with data(...) and call build().
    static Blob9Builder builder() {
        return new Blob9Builder();
    }

    // Entry point for checking: set both blob(...) and drkvxRootCertificate(...) before calling
    // verdict() or inspect().
    static Verifier verifier() {
        return new Verifier();
    }

    // Fluent holder for the blob and the trusted root. Both calls share _verify, so the same chain
    // and signature checks run whichever result is wanted.
    static class Verifier {
        private Blob9 blob;
        private Certificate drkvxRootCertificate;

        Verifier blob(Blob9 blob) {
            this.blob = blob;
            return this;
        }

        Verifier drkvxRootCertificate(Certificate drkvxRootCertificate) {
            this.drkvxRootCertificate = drkvxRootCertificate;
            return this;
        }

        /**
         * Runs the full checks and may return Verdict.Yes when neither the warranty nor the
         * measurement state is set.
         */
        Statement verdict() throws BlobParseException {
            return _verify(this.blob, true);
        }

        /**
         * Runs the same checks and fills the same Statement, but the verdict stays Verdict.No.
         */
        Statement inspect() throws BlobParseException {
            return _verify(this.blob, false);
        }

        /**
         * Any failure in certificate parsing, chain checks, signature check or version 6 checks
         * ends as a BlobParseException. Only when all pass are the reason bits decoded into the
         * Statement. The flag chooses whether a Yes verdict can be given.
         */
        private Statement _verify(Blob9 blob, boolean _verdict) throws BlobParseException {
            if (blob == null) {
                throw new BlobParseException("blob is null");
            }

            // Both certificate byte arrays are parsed as X.509 with one factory, and the streams
            // close when the checks finish.
            try (InputStream deviceCert = new ByteArrayInputStream(blob.getDeviceCertificate()); InputStream knoxCert = new ByteArrayInputStream(blob.getKnoxCertificate())) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance(AttestationConstants.CERTIFICATE_INSTANCE_X509);

                Certificate deviceCertificate = certificateFactory.generateCertificate(deviceCert);
                Certificate knoxCertificate = certificateFactory.generateCertificate(knoxCert);

                try {
                    // Links the device certificate to the trusted root; errors here are wrapped
                    // first and then wrapped again by the outer catch.
                    deviceCertificate.verify(this.drkvxRootCertificate.getPublicKey());
                } catch (InvalidKeyException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException | SignatureException ex) {
                    throw new BlobParseException(ex.getMessage(), ex);
                }

                // Second link of the chain: the signing certificate must be signed by the device
                // certificate's key. Its errors go straight to the outer catch.
                knoxCertificate.verify(deviceCertificate.getPublicKey());

                // Returns a Signature already initialised with the signing certificate and fed the
                // signed bytes, so only the final verify remains.
                Signature signature = createSignature(blob, blob.extraData, knoxCertificate);

                // The stored 256-byte signature must match; a mismatch is raised here and turned
                // into a BlobParseException below.
                if (!signature.verify(blob.getSignature())) {
                    Log.d(TAG, "Cannot verify the blob Signature");
                    throw new SignatureException(ResultCode.SIGNATURE_VERIFICATION_FAILED.getMessage());
                }

                // Only blobs of version 6 and up get the digest-count and package-name checks, and
                // they run only after the signature has matched.
                if(blob.getVersion() >= 6) validateBlobForVersion6andAbove(blob);
            } catch (Exception ex) {
                // Every exception from the try block arrives here; it is logged in full, but only
                // its toString text is carried into the new message.
                Log.d(TAG, "verifyBlob Exception: ", ex);
                throw new BlobParseException("verifyBlob Exception: " + ex.toString());
            }

            // Starts from the parsed tamper field; the reason byte below can only raise it to 1,
            // never clear it.
            int mWarranty = blob.getTamperBit();
            // Trust-boot state is 0 unless the Measurement bit is set in the reason byte.
            int mTb = 0;

            byte[] reasonVerdictNo = blob.getReasonVerdictNo();

            // With no reason field, or an empty one, the flags keep their starting values.
            if (reasonVerdictNo != null && reasonVerdictNo.length > 0) {
                String reason = "";
                int reasonCode = ByteUtils.toUnsigned(reasonVerdictNo[0]);
                int index = 0;

                // Only values above zero enter the loop; the byte is read unsigned.
                while (reasonCode > 0) {
                    index++;
                    // Peels off the lowest bit each pass, and index counts which bit it was,
                    // starting at 1.
                    int check = reasonCode % 2;
                    reasonCode = reasonCode / 2;

                    if (check == 1) {
                        if (reason.length() > 0) {
                            reason = reason + "|";
                        }
                        // Example: a reason byte of 5 is binary 101, so pass 1 sets WarrantyBit
                        // (mWarranty = 1), pass 2 finds 0, and pass 3 adds ODE, giving
                        // "WarrantyBit|ODE". The ODE bit changes neither flag.
                        switch (index) {
                            case 1:
                                reason = reason + "WarrantyBit";
                                mWarranty = 1;
                                break;
                            case 2:
                                reason = reason + "Measurement";
                                mTb = 1;
                                break;
                            case 3:
                                reason = reason + "ODE"; break;
                        }
                    }
                }
            }

            int tamperBit = mWarranty;

            int trustBootState = mTb;

            int warrantyFuseStatus = tamperBit;

            // Device ID state is not derived from the blob; it is always reported as -1.
            int deviceIdState = -1;

            Verdict verdict = Verdict.No;

            // Example: tamper field 0 with a reason byte of 2 sets trustBootState to 1, so the
            // result is No even when a verdict is requested.
            if (_verdict) {
                if (warrantyFuseStatus == 0 && trustBootState == 0) verdict = Verdict.Yes;
            }

            Statement statement = new Statement();
            statement.setTrustBootState(trustBootState);
            statement.setWarrantyFuseState(tamperBit);
            statement.setDeviceIdState(deviceIdState);
            statement.setTimestamp(System.currentTimeMillis());
            statement.setVerdict(verdict);
            statement.setAppPackageName(blob.getPackageName());
            // The certificate digests are exposed as one Base64 string covering all digest bytes,
            // or null when the field was absent.
            statement.setAppSignatureDigests(blob.getDigestedCertificate() == null ? null : Base64.getEncoder().encodeToString(blob.getDigestedCertificate()));
            statement.setBlobVersion(blob.getVersion());
            statement.setNonce(blob.nonce);
            statement.setBlob(blob);

            Log.d(TAG, "blob {}", blob);
            Log.d(TAG, "statement {}", statement);

            return statement;
        }

        /**
         * Chooses the algorithm by blob version, initialises it with the signing certificate and
         * feeds the signed bytes. Version 1 or 2 uses plain SHA256withRSA; version 3 and up uses
         * RSA-PSS. Any other version (0) leaves no algorithm and fails with the signature-failure
         * message.
         */
        private Signature createSignature(Blob9 blob, byte[] extraData, Certificate knoxCertificate) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
            Signature signature = null;

            try {
                int version = blob.getVersion();

                if (version == 1 || version == 2) {
                    signature = Signature.getInstance(AttestationConstants.SHA256_WITH_RSA);
                } else if (version >= 3) {
                    // Registers the Spongy Castle provider on each call; Security.addProvider does
                    // nothing when a provider of that name is already installed.
                    Security.addProvider(new BouncyCastleProvider());

                    signature = Signature.getInstance(AttestationConstants.SHA256_WITH_RSA_AND_MGF1, AttestationConstants.SC);

                    // PSS settings: SHA-256 digest, MGF1 with SHA-256, a 32-byte salt and trailer
                    // field 1. The signer must use these exact values for verify to succeed.
                    PSSParameterSpec pssParams = new PSSParameterSpec(AttestationConstants.SHA256, AttestationConstants.MGF1, new MGF1ParameterSpec(AttestationConstants.SHA256), 32, 1);

                    signature.setParameter(pssParams);
                }

                // Reached only for version 0, since the parsed version is an unsigned byte.
                if (signature == null) {
                    throw new SignatureException(ResultCode.SIGNATURE_VERIFICATION_FAILED.getMessage());
                }

                signature.initVerify(knoxCertificate);

                byte[] data = null;

                // Version 1 signs the data section alone; from version 2 the 3 extraData header
                // bytes are passed first to ByteUtils.combineTwoByteArray, followed by the data.
                if (version == 1) {
                    data = blob.getData();
                } else if (version >= 2) {
                    data = ByteUtils.combineTwoByteArray(extraData, blob.getData());
                }

                // With no bytes to sign, update is skipped and the verify runs over empty input.
                if (ArrayUtils.isNotEmpty(data)) {
                    signature.update(data);
                }

                return signature;
            } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | NoSuchProviderException ex) {
                Log.d(TAG, "createSignature Exception: ", ex);
                throw ex;
            } catch (InvalidAlgorithmParameterException ex) {
                // A PSS parameter set the provider rejects is reported as a plain signature
                // failure.
                Log.d(TAG, "Cannot verify the blob Signature for version {}", blob.getVersion());
                throw new SignatureException(ResultCode.SIGNATURE_VERIFICATION_FAILED.getMessage());
            }
        }

        /**
         * Bounds the package and certificate digest fields. Each digest takes 32 bytes, so at most
         * 10 digests fit in 320 bytes. Failures raise InvalidKeyException, which _verify wraps
         * into a BlobParseException.
         */
        private void validateBlobForVersion6andAbove(Blob9 blob) throws InvalidKeyException {
            Log.d(TAG, "Validate Blob for version 6 and above.");

            // Example: a count of 11 fails here even if the digest bytes are absent.
            if (blob.getDigestedPackageCount() > 10) {
                Log.d(TAG, "Package Digest Count [{}] is greater than 10.", blob.getDigestedPackageCount());
                throw new InvalidKeyException("Package Digest count is greater than 10");
            }

            if (blob.getDigestedPackage() != null && blob.getDigestedPackage().length > 320) {
                Log.d(TAG, "Package Digest Count [{}] is greater than 320.", blob.getDigestedPackage());
                throw new InvalidKeyException("Package Digest strings length is greater than 10");
            }

            // Example: a count of 3 needs exactly 96 digest bytes, so 64 bytes fail. With no
            // digest field this check is skipped.
            if (blob.getDigestedPackage() != null && blob.getDigestedPackageCount() * 32 != blob.getDigestedPackage().length) {
                Log.d(TAG, "Package Digest Count does not match number of Package Digest String");
                throw new InvalidKeyException("PackageDigestCount does not match the Number of PackageDigest strings");
            }

            // Counts UTF-16 chars of the decoded name, not encoded bytes.
            if (StringUtils.isNotBlank(blob.getPackageName()) && blob.getPackageName().length() > 1024) {
                Log.d(TAG, "Package name is greater than 1024 bytes");
                throw new InvalidKeyException("PackageName string is greater than 1024 bytes");
            }

            // The name must hold one "|"-separated entry per digested package: "a|b" passes with
            // count 2 and fails with count 3. String.split drops trailing empty pieces, so "a|b|"
            // also counts as 2.
            if (StringUtils.isNotBlank(blob.getPackageName()) && blob.getPackageName().split("\\|").length != blob.getDigestedPackageCount()) {
                Log.d(TAG, "Using delimiter other than '|'");
                throw new InvalidKeyException("Using delimiter other than '|' ");
            }

            // Same three bounds as for packages, applied to the certificate digest count and
            // bytes.
            if (blob.getDigestedCertificateCount() > 10) {
                Log.d(TAG, "Certificate Digest Count is greater than 10");
                throw new InvalidKeyException("Certificate Digest count is greater than 10");
            }

            if (blob.getDigestedCertificate() != null && blob.getDigestedCertificate().length > 320) {
                Log.d(TAG, "Certificate Digest string length is greater than 320");
                throw new InvalidKeyException("Certificate Digest strings length is greater than 10");
            }

            // Example: a count of 2 needs exactly 64 certificate digest bytes.
            if (blob.getDigestedCertificate() != null && blob.getDigestedCertificateCount() * 32 != blob.getDigestedCertificate().length) {
                Log.d(TAG, "Certificate Digest Count does not match number of Certificate Digest String");
                throw new InvalidKeyException("CertificateDigestCount does not match the Number of CertificateDigest strings");
            }
        }

        /**
         * Builds only the label string from a reason code, using the same bit walk as _verify.
         * Example: 6 is binary 110, so pass 1 adds nothing, pass 2 adds Measurement and pass 3
         * adds ODE, giving "Measurement|ODE".
         */
        private String parseReasonCode(int reasonCode) {
            int mWarranty = 0;
            int mTb = 0;

            String reason = "";

            int index = 0;

            while (reasonCode > 0) {
                index++;
                int check = reasonCode % 2;
                reasonCode = reasonCode / 2;

                if (check == 1) {
                    if (reason.length() > 0) {
                        reason = reason + "|";
                    }
                    switch (index) {
                        case 1:
                            reason = reason + "WarrantyBit";
                            mWarranty = 1;
                            break;
                        case 2:
                            reason = reason + "Measurement";
                            mTb = 1;
                            break;
                        case 3:
                            reason = reason + "ODE"; break;
                    }
                }
            }
            return reason;

        }
    }

    // Reads the wire layout in one pass and fills a fresh Blob9; the constants give the fixed
    // field widths.
    static class Blob9Builder {
        /**
         * The exit code is one byte wide.
         */
        static final int ERROR_CODE_LENGTH = 1;

        static final int EXTRA_DATA_LENGTH = 1 + 2; // Version + Data Length

        /**
         * Width of every length prefix in the data section and of the header's data length.
         */
        static final int DATA_SIZE_LENGTH = 2;

        /**
         * The signature block is always read as exactly this many bytes.
         */
        static final int SIGNATURE_LENGTH = 256;

        /**
         * Width of each certificate's length prefix.
         */
        static final int CERTIFICATE_SIZE_LENGTH = 2;

        /**
         * Width of the type code of each data-section field.
         */
        static final int TYPE_LENGTH = 1;

        /**
         * Required value of the first byte of an RKP dashboard field, compared unsigned.
         */
        static final int MAGIC_BYTE = 170;

        static final String PRODUCT_STRING = "UID=PHN-P";

        static final String DRK_V2 = "DRK_V2";

        static final String KAP_MODE_OFF = "OFF";

        static final String UNKNOWN_CERT = "UNKNOWN_CERT";  // Unknown certificate

        static final String KNOWN_TEST_CERT = "KNOWN_TEST_CERT";  //Known Test certificate

        static final String CERTIFICATE_INSTANCE_X509 = "X.509";

        static final String SHA256_WITH_RSA = "SHA256withRSA";

        static final String SHA256_WITH_RSA_AND_MGF1 = "SHA256withRSAandMGF1";

        static final String BC = "BC";

        static final String SHA256 = "SHA-256";

        static final String MGF1 = "MGF1";

        static final String CERT_EXTENSION_DER = "der";

        static final String MD5 = "MD5";

        /**
         * Raw blob bytes; build() refuses to run while this is null.
         */
        private byte[] data;

        Blob9Builder data(byte[] data) {
            this.data = data;
            return this;
        }

        /**
         * Wraps the bytes in a stream and parses them, so a blob that ends early gives short reads
         * that verifyBytesRead turns into a BlobParseException.
         */
        Blob9 build() throws IOException, BlobParseException {
            if (this.data == null) {
                throw new BlobParseException("data is null");
            }

            try (ByteArrayInputStream bis = new ByteArrayInputStream(this.data)) {
                return parse(bis);
            }
        }

        /**
         * Reads the fields in wire order; each fixed or length-prefixed read is checked for its
         * full length, and any bytes after the second certificate are left unread.
         */
        private Blob9 parse(InputStream stream) throws IOException, BlobParseException {
            Blob9 blob = new Blob9();

            Log.d(TAG, "Converting byte array to blob.");

            try {
                // The leading byte is only logged; the version kept on the blob comes from the
                // extraData header instead.
                byte[] buf = new byte[1];
                int bytesRead = stream.read(buf, 0, 1);

                Log.d(TAG, "******** version {}" + buf[0]);

                byte[] errorCodeByte = new byte[ERROR_CODE_LENGTH];

                bytesRead = stream.read(errorCodeByte, 0, ERROR_CODE_LENGTH);

                verifyBytesRead(bytesRead, ERROR_CODE_LENGTH, "ExitCode");

                blob.exitCode = ByteUtils.toUnsignedBigEndian(errorCodeByte);

                // A single unsigned byte, so the error string is at most 255 bytes; -1 means the
                // blob ended.
                int returnStringLength = stream.read();

                if (returnStringLength < 0) {
                    Log.d(TAG, "Invalid error string length: [{}]" + returnStringLength);
                    throw new BlobParseException("Cannot read ErrorString Length");
                }

                // A length of 0 gives an empty error string.
                byte[] returnStringByte = new byte[returnStringLength];

                bytesRead = stream.read(returnStringByte, 0, returnStringLength);

                verifyBytesRead(bytesRead, returnStringLength, "ErrorString");

                blob.errorString = new String(returnStringByte, StandardCharsets.UTF_8);

                // Version and data length are read together so the exact 3 bytes can be kept for
                // signature checking later.
                byte[] extraData = new byte[EXTRA_DATA_LENGTH];

                bytesRead = stream.read(extraData, 0, EXTRA_DATA_LENGTH);

                verifyBytesRead(bytesRead, EXTRA_DATA_LENGTH, "Extra data length");

                blob.extraData = extraData;

                // The version and data length are read back out of the saved header bytes rather
                // than from the main stream.
                try (ByteArrayInputStream extraDataInputStream = new ByteArrayInputStream(extraData)) {
                    int version = extraDataInputStream.read();

                    if (version < 0) {
                        Log.d(TAG, "Invalid version: [{}]", version);
                        throw new BlobParseException("Cannot read version");
                    }

                    blob.version = version;

                    byte[] dataSizeByte = new byte[DATA_SIZE_LENGTH];

                    bytesRead = extraDataInputStream.read(dataSizeByte, 0, DATA_SIZE_LENGTH);

                    verifyBytesRead(bytesRead, DATA_SIZE_LENGTH, "data length");

                    // The data section length comes from 2 bytes, so it cannot exceed 65535.
                    int dataSize = ByteUtils.toUnsignedBigEndian(dataSizeByte);

                    byte[] dataByte = new byte[dataSize];

                    bytesRead = stream.read(dataByte, 0, dataSize);

                    verifyBytesRead(bytesRead, dataSize, "data");

                    blob.data = dataByte;

                    // Decodes the data section into fields before the signature is even read, so a
                    // malformed field fails the whole parse.
                    extractData(dataByte, blob);
                }

                // From version 5 on, a KAP mode of exactly "OFF" discards any dashboard parsed
                // from the data section.
                if(blob.getVersion() > 4) {
                    if (blob.getKapMode() != null && KAP_MODE_OFF.equals(blob.getKapMode())) {
                        blob.rkpDashboard = null;
                    }
                }

                byte[] signatureByte = new byte[SIGNATURE_LENGTH];

                bytesRead = stream.read(signatureByte, 0, SIGNATURE_LENGTH);

                verifyBytesRead(bytesRead, SIGNATURE_LENGTH, "blob data signature");

                blob.signature = signatureByte;

                byte[] deviceCertificateLengthByte = new byte[CERTIFICATE_SIZE_LENGTH];

                bytesRead = stream.read(deviceCertificateLengthByte, 0, CERTIFICATE_SIZE_LENGTH);

                verifyBytesRead(bytesRead, CERTIFICATE_SIZE_LENGTH, "root certificate length");

                // The device certificate's length prefix sets how many bytes are read next; 0
                // gives an empty array that fails later in certificate parsing.
                int deviceCertificateLength = ByteUtils.toUnsignedBigEndian(deviceCertificateLengthByte);

                byte[] deviceCertificateByte = new byte[deviceCertificateLength];

                bytesRead = stream.read(deviceCertificateByte, 0, deviceCertificateLength);

                verifyBytesRead(bytesRead, deviceCertificateLength, "root certificate");

                blob.deviceCertificate = deviceCertificateByte;

                byte[] knoxCertificateLengthByte = new byte[CERTIFICATE_SIZE_LENGTH];

                bytesRead = stream.read(knoxCertificateLengthByte, 0, CERTIFICATE_SIZE_LENGTH);

                verifyBytesRead(bytesRead, CERTIFICATE_SIZE_LENGTH, "signing certificate length");

                // Same length-prefix pattern for the signing certificate, the last field read.
                int knoxCertificateLength = ByteUtils.toUnsignedBigEndian(knoxCertificateLengthByte);

                byte[] knoxCertificateByte = new byte[knoxCertificateLength];

                bytesRead = stream.read(knoxCertificateByte, 0, knoxCertificateLength);

                verifyBytesRead(bytesRead, knoxCertificateLength, "signing certificate");

                blob.knoxCertificate = knoxCertificateByte;
            } catch (IOException ex) {
                throw new BlobParseException("Cannot parse the blob", ex);
            }

            return blob;
        }

        /**
         * Walks the data section as repeated records of a 1-byte type, a 2-byte length and that
         * many value bytes, passing each to assignValueToFieldType.
         */
        private void extractData(byte[] dataByte, Blob9 blob) throws BlobParseException {
            Log.d(TAG, "Extract Data");

            try (ByteArrayInputStream dataInputStream = new ByteArrayInputStream(dataByte)) {
                int totalBytesRead = 0;
                byte[] typeByte = new byte[TYPE_LENGTH];
                byte[] dataSizeByte = new byte[DATA_SIZE_LENGTH];

                // Example: a record with type 3 and length 16 moves totalBytesRead on by 1 + 2 +
                // 16 = 19.
                while (totalBytesRead < dataByte.length) {
                    // Running out exactly at a record boundary ends the walk normally.
                    if (dataInputStream.read(typeByte, 0, TYPE_LENGTH) == -1) {
                        break;
                    }

                    int fieldNextTypeDataSize = dataInputStream.read(dataSizeByte, 0, DATA_SIZE_LENGTH);

                    // A type byte followed by fewer than 2 length bytes means a cut-off record,
                    // which is rejected.
                    if (fieldNextTypeDataSize != DATA_SIZE_LENGTH) {
                        Log.d(TAG, "Data field has left unreadable data.");
                        throw new BlobParseException(ResultCode.BLOB_UNREADABLE_DATA_FIELD.getMessage());
                    }

                    int type = ByteUtils.toUnsignedBigEndian(typeByte);

                    int dataSize = ByteUtils.toUnsignedBigEndian(dataSizeByte);

                    byte[] fieldByte = new byte[dataSize];

                    int fieldNextDataBytesRead = dataInputStream.read(fieldByte, 0, dataSize);

                    if (fieldNextDataBytesRead != dataSize) {
                        Log.d(TAG, "Data field has left unreadable data.");
                        throw new BlobParseException(ResultCode.BLOB_UNREADABLE_DATA_FIELD.getMessage());
                    }

                    totalBytesRead = totalBytesRead + TYPE_LENGTH + DATA_SIZE_LENGTH + dataSize;

                    // Codes not listed in BlobDataFieldType come back null and are only logged.
                    BlobDataFieldType fieldType = BlobDataFieldType.getBlobDataFieldTypeByValue(type);

                    assignValueToFieldType(fieldType, blob, fieldByte, typeByte, dataSizeByte, dataSize);
                }
            } catch (IOException ex) {
                throw new BlobParseException("Cannot read the blob", ex);
            }
        }

        /**
         * Stores one record on the blob. A later record of the same type overwrites an earlier
         * one. Known codes without a case, such as SEANDROID, DASHBOARD, ABOOT_VER and KERNEL_VER,
         * fall to default and are only logged.
         */
        private void assignValueToFieldType(BlobDataFieldType fieldType, Blob9 blob, byte[] fieldByte, byte[] typeByte, byte[] dataSizeByte, int dataSize) throws BlobParseException {
            if (fieldType != null) {
                switch (fieldType) {
                    case RESULT_TYPE_MEASUREMENT:
                        blob.measurements = fieldByte;
                        break;

                    case RESULT_TYPE_VERDICT:
                        blob.verdict = new String(fieldByte, StandardCharsets.UTF_8);
                        break;

                    case RESULT_TYPE_NONCE:
                        // Decoded with the platform default charset, unlike the UTF-8 text fields.
                        blob.nonce = new String(fieldByte);
                        break;

                    case RESULT_TYPE_SERIAL_NUM:
                        // Kept as a hex string of the raw bytes.
                        blob.chipId = ByteUtils.byteArrayToHexString(fieldByte);
                        break;

                    case RESULT_TYPE_TAMPER_FUSE:
                        blob.tamperBit = ByteUtils.toUnsignedBigEndian(fieldByte);
                        break;

                    case RESULT_TYPE_IMEI:
                        // A 32-byte value is stored as hex; any other length is read as UTF-8
                        // text. The MAC field below follows the same rule.
                        blob.imei = (dataSize == 32 ? ByteUtils.byteArrayToHexString(fieldByte) : new String(fieldByte, StandardCharsets.UTF_8));
                        break;

                    case RESULT_TYPE_RKP_DASHBOARD:
                        assignValueToBlobRkpDashboard(blob, fieldByte);
                        break;

                    case RESULT_TYPE_MAC:
                        blob.wifiMacAddress = (dataSize == 32 ? ByteUtils.byteArrayToHexString(fieldByte) : new String(fieldByte, StandardCharsets.UTF_8));
                        break;

                    case RESULT_TYPE_KAP_MODE:
                        blob.kapMode = new String(fieldByte, StandardCharsets.UTF_8);
                        break;

                    case RESULT_TYPE_REASON_VERDICT_NO:
                        blob.reasonVerdictNo = fieldByte;
                        break;

                    case RESULT_TYPE_DIGEST_COUNT:
                        blob.digestedPackageCount = ByteUtils.toUnsignedBigEndian(fieldByte);
                        break;

                    case RESULT_TYPE_DIGEST:
                        blob.digestedPackage = fieldByte;
                        break;

                    case RESULT_TYPE_PACKAGE_NAME:
                        blob.packageName = new String(fieldByte, StandardCharsets.UTF_8);
                        break;

                    case RESULT_TYPE_PACKAGE_VERSION:
                        // Relies on a DIGEST_COUNT record appearing earlier in the data section,
                        // since the count is read at this point. Example: count 3 with 8 bytes
                        // fails because 8 / 4 = 2.
                        if (fieldByte.length != 1 && (blob.getDigestedPackageCount() < 0 || blob.getDigestedPackageCount() > fieldByte.length / 4)) {
                            Log.d(TAG, "Package version length does not match Package Digest Count");
                            throw new BlobParseException("Cannot read package version");
                        }
                        assignValueToBlobPackageVersion(blob, fieldByte);
                        break;

                    case RESULT_TYPE_PACKAGE_CERTIFICATE_DIGEST_COUNT:
                        blob.digestedCertificateCount = ByteUtils.toUnsignedBigEndian(fieldByte);
                        break;

                    case RESULT_TYPE_PACKAGE_CERTIFICATE_DIGEST:
                        blob.digestedCertificate = fieldByte;
                        break;

                    case RESULT_TYPE_UCM_ODE_VENDOR_ID:
                        blob.ucmOdeVendorId = new String(fieldByte, StandardCharsets.UTF_8);
                        break;

                    case RESULT_TYPE_UCM_ODE_PLUGIN_SIGNATURE:
                        blob.ucmOdePluginSignature = fieldByte;
                        break;

                    default:
                        Log.d(TAG, "Not handled Field type: {}", fieldType);
                        Log.d(TAG, "Not handled type: {}", ByteUtils.toUnsignedBigEndian(typeByte));
                        Log.d(TAG, "Not handled length: {}", ByteUtils.toUnsignedBigEndian(dataSizeByte));
                        Log.d(TAG, "Not handled value: {}", ByteUtils.byteArrayToHexString(fieldByte));
                        break;
                }
            } else {
                Log.d(TAG, "Unknown type: {}", ByteUtils.toUnsignedBigEndian(typeByte));
                Log.d(TAG, "Unknown type length: {}", ByteUtils.toUnsignedBigEndian(dataSizeByte));
                Log.d(TAG, "Unknown value: {}", ByteUtils.byteArrayToHexString(fieldByte));
            }
        }

        /**
         * Splits the field into big 4-byte values, one per digested package, unless the field is a
         * single byte.
         */
        private void assignValueToBlobPackageVersion(Blob9 blob, byte[] fieldByte) {
            int[] packageVersion;

            // A 1-byte field yields one version whatever the package count.
            if (fieldByte.length == 1) {
                packageVersion = new int[1];
                packageVersion[0] = ByteUtils.toUnsignedExtraBigEndian(fieldByte);
            } else {
                // With a count of 0 the array is empty. Bytes past count * 4 are ignored.
                packageVersion = new int[blob.getDigestedPackageCount()];

                for (int i = 0; i < packageVersion.length; i++) {
                    byte[] partNextFieldByte = new byte[4];

                    for (int j = 0; j < 4; j++) {
                        partNextFieldByte[j] = fieldByte[j + 4 * i];
                    }

                    packageVersion[i] = ByteUtils.toUnsignedExtraBigEndian(partNextFieldByte);
                }
            }

            blob.packageVersion = packageVersion;
        }

        /**
         * Decodes 12-byte rows: row 0 is the header and rows from offset 12 on are policy entries.
         * Length problems throw, but a missing magic byte just leaves the dashboard unset.
         */
        private void assignValueToBlobRkpDashboard(Blob9 blob, byte[] fieldByte) throws BlobParseException {
            RkpDashboard.RkpDashboardBuilder rkpDashboardBuilder = RkpDashboard.builder();
            // Fewer than 12 bytes cannot hold even the header row.
            if (fieldByte.length < 12) {
                Log.d(TAG, "RKP Dashboard parsing failed.");
                throw new BlobParseException(ResultCode.BLOB_RKP_DASHBOARD_PARSE_FAILED.getMessage());
            }

            // Returns without an error, so rkpDashboard keeps whatever it held before.
            if (ByteUtils.toUnsigned(fieldByte[0]) != MAGIC_BYTE) {
                Log.d(TAG, "Header does not contain the magic byte.");
                return;
            }

            // The header's row count includes the header row itself.
            int numRows = ByteUtils.toUnsignedLittleEndian(fieldByte, 1, 3);

            // Example: a count of 4 needs at least 48 bytes.
            if ((numRows * 12) > fieldByte.length) {
                Log.d(TAG, "RKP Dashboard parsing failed.");
                throw new BlobParseException(ResultCode.BLOB_RKP_DASHBOARD_PARSE_FAILED.getMessage());
            }

            // The version text is built from header bytes 3 to 11.
            rkpDashboardBuilder.version(ByteUtils.toHexStringLittleEndian(fieldByte, 3, 11));
            List<PolicyEntry> violationList = new ArrayList<>();

            for (int pos = 12; pos < fieldByte.length; pos += 12) {
                // Example: numRows 3 reads entries at offsets 12 and 24, then stops at 36 because
                // 36 / 12 = 3.
                if (pos / 12 >= numRows) break;

                int counter = ByteUtils.toUnsignedLittleEndian(fieldByte, pos + 1, pos + 3);

                // Rows whose violation counter is 0 are dropped, so the list holds only rows with
                // violations.
                if (counter > 0) {
                    PolicyEntry entry = PolicyEntry.builder().serialNumber(ByteUtils.toUnsigned(fieldByte[pos])).violationCounter(counter).timestamp(ByteUtils.toHexStringLittleEndian(fieldByte, pos + 3, pos + 11)).build();
                    violationList.add(entry);
                }
            }

            rkpDashboardBuilder.violationList(violationList);
            blob.rkpDashboard = rkpDashboardBuilder.build();
        }

        /**
         * Any count other than the expected one, including -1 at end of stream, aborts parsing
         * with the field's name.
         */
        private void verifyBytesRead(int actual, int expected, String fieldName) throws BlobParseException {
            if (actual != expected) {
                Log.d(TAG, "Cannot read [{}]. actual[{}], expected [{}]" + fieldName + actual + expected);
                throw new BlobParseException("Cannot read " + fieldName);
            }
        }
    }

    // Version text plus the entries with a non-zero violation counter; built only by
    // assignValueToBlobRkpDashboard.
    static class RkpDashboard {
        private String version;
        private List<PolicyEntry> violationList;

        static RkpDashboardBuilder builder() {
            return new RkpDashboardBuilder();
        }

        /**
         * Collects the values and copies them into a new RkpDashboard on build(); its setters
         * return nothing, so calls cannot be chained.
         */
        static class RkpDashboardBuilder {
            private String version;
            private List<PolicyEntry> violationList;

            void version(String version) {
                this.version = version;
            }

            void violationList(List<PolicyEntry> policyEntryList) {
                this.violationList = policyEntryList;
            }

            RkpDashboard build() {
                RkpDashboard rkpDashboard = new RkpDashboard();
                rkpDashboard.setVersion(this.version);
                rkpDashboard.setViolationList(this.violationList);

                return rkpDashboard;
            }
        }

        String getVersion() {
            return this.version;
        }

        void setVersion(String version) {
            this.version = version;
        }

        List<PolicyEntry> getViolationList() {
            return this.violationList;
        }

        public void setViolationList(List<PolicyEntry> violationList) {
            this.violationList = violationList;
        }
    }

    // One dashboard row: the serial byte at the row start, the counter from the next bytes and a
    // timestamp text from the row's last 8 bytes.
    static class PolicyEntry {
        private int serialNumber;
        private int violationCounter;
        private String timestamp;

        static PolicyEntryBuilder builder() {
            return new PolicyEntryBuilder();
        }

        static class PolicyEntryBuilder {
            private int serialNumber;
            private int violationCounter;
            private String timestamp;

            PolicyEntryBuilder serialNumber(int serialNumber) {
                this.serialNumber = serialNumber;
                return this;
            }

            PolicyEntryBuilder violationCounter(int violationCounter) {
                this.violationCounter = violationCounter;
                return this;
            }

            PolicyEntryBuilder timestamp(String timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            PolicyEntry build() {
                PolicyEntry policyEntry = new PolicyEntry();
                policyEntry.setSerialNumber(this.serialNumber);
                policyEntry.setViolationCounter(this.violationCounter);
                policyEntry.setTimestamp(this.timestamp);

                return policyEntry;
            }
        }

        int getSerialNumber() {
            return this.serialNumber;
        }

        void setSerialNumber(int serialNumber) {
            this.serialNumber = serialNumber;
        }

        int getViolationCounter() {
            return this.violationCounter;
        }

        void setViolationCounter(int violationCounter) {
            this.violationCounter = violationCounter;
        }

        String getTimestamp() {
            return this.timestamp;
        }

        void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }

    // Numeric type codes of data-section records. The codes are not contiguous (1 to 14, then 64
    // to 71), so look them up by value, not by ordinal.
    public enum BlobDataFieldType {
        RESULT_TYPE_MEASUREMENT(1),
        RESULT_TYPE_VERDICT(2),
        RESULT_TYPE_NONCE(3),
        RESULT_TYPE_SEANDROID(4),
        RESULT_TYPE_SERIAL_NUM(5),
        RESULT_TYPE_TAMPER_FUSE(6),
        RESULT_TYPE_DASHBOARD(7),
        RESULT_TYPE_IMEI(8),
        RESULT_TYPE_RKP_DASHBOARD(9),
        RESULT_TYPE_MAC(10),
        RESULT_TYPE_ABOOT_VER(11),
        RESULT_TYPE_KERNEL_VER(12),
        RESULT_TYPE_KAP_MODE(13),
        RESULT_TYPE_DIGEST_COUNT(64),
        RESULT_TYPE_DIGEST(65),
        RESULT_TYPE_PACKAGE_NAME(66),
        RESULT_TYPE_PACKAGE_VERSION(67),
        RESULT_TYPE_PACKAGE_CERTIFICATE_DIGEST_COUNT(68),
        RESULT_TYPE_PACKAGE_CERTIFICATE_DIGEST(69),
        RESULT_TYPE_UCM_ODE_VENDOR_ID(70),
        RESULT_TYPE_UCM_ODE_PLUGIN_SIGNATURE(71),
        /**
         * Listed last but keyed by its value 14, so its position does not matter for lookup.
         */
        RESULT_TYPE_REASON_VERDICT_NO(14);

        private final int value;

        /**
         * Filled once after all constants exist; the constructor must not touch it, since it is
         * still null while the constants are created.
         */
        private final static Map<Integer, BlobDataFieldType> lookup = new HashMap<>();

        BlobDataFieldType(int value) {
            this.value = value;
        }

        static {
            // Codes must be unique; a repeated value would replace the earlier constant in the
            // map.
            for (BlobDataFieldType field : BlobDataFieldType.values()) {
                lookup.put(field.value, field);
            }
        }

        /**
         * Returns null for any code without a constant, which callers treat as an unknown type.
         */
        public static BlobDataFieldType getBlobDataFieldTypeByValue(int value) {
            return lookup.get(value);
        }
    }

    // Message texts used when raising parse and signature errors.
    public enum ResultCode {
        API_KEY_INVALID("invalid key"),

        BLOB_EMPTY("Blob is empty"),
        BLOB_EXCEED_SIZE("Blob is too big"),
        BLOB_UNREADABLE_DATA_FIELD("data field has left unreadable data"),
        BLOB_RKP_DASHBOARD_PARSE_FAILED("rkp dashboard parsing failed"),
        BLOB_RKP_DASHBOARD_MAGIC_BYTE_MISSING("Header does not contain the magic byte"),
        BLOB_VALIDATION_FAILED("Blob validation failed"),
        BLOB_PARSING_FAILED("Blob parsing failed"),

        NONCE_EMPTY("nonce is required"),
        NONCE_INVALID("nonce is invalid"),
        NONCE_VALIDATION_FAILED("Nonce validation failed"),

        SIGNATURE_VERIFICATION_FAILED("Cannot verify the blob Signature"),
        ACCOUNT_ID_INVALID("Account ID invalid"),
        BLOB_VERSION_INVALID("Blob version invalid"),
        KNOX_VERSION_INVALID("Knox version invalid"),
        METRIC_FIELD_INVALID("Metric field invalid"),
        SORT_ORDER_INVALID("Sort order invalid. Valid values: [ASC, DESC]"),
        API_KEY_ROLE_INVALID("Api Key Role is not allowed to access the resource");

        private String message;

        ResultCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }
    }

    // Pairs each blob version string with a version label; both maps are filled after the
    // constants are created.
    public enum BlobKnoxVersion {
        KNOX_2_2("4", "Knox 2.2"),
        KNOX_2_4("5", "Knox 2.4"),
        KNOX_2_7("6", "Knox 2.7"),
        KNOX_2_8("7", "Knox 2.8"),
        KNOX_3_0("8", "Knox 3.0"),
        KNOX_3_2("9", "Knox 3.2");

        private String blobVersion;
        private String knoxVersion;

        BlobKnoxVersion(String blobVersion, String knoxVersion) {
            this.blobVersion = blobVersion;
            this.knoxVersion = knoxVersion;
        }

        /**
         * Example: "6" returns KNOX_2_7; unknown strings give null.
         */
        public static BlobKnoxVersion getByBlobVersion(String blobVersion) {
            return blobVersionMap.get(blobVersion);
        }

        /**
         * Looks up by the label text, such as "Knox 3.2"; unknown text gives null.
         */
        public static BlobKnoxVersion getByKnoxVersion(String knoxVersion) {
            return knoxVersionMap.get(knoxVersion);
        }

        /**
         * Matches the constant name, not either string field; Enum.valueOf throws for unknown or
         * null names, which is turned into null here.
         */
        public static BlobKnoxVersion lookup(String blobKnoxVersion) {
            try {
                return BlobKnoxVersion.valueOf(blobKnoxVersion);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Sized to the constant count with load factor 1, so the six entries fit without resizing.
         */
        private static final Map<String, BlobKnoxVersion> blobVersionMap = new HashMap<>(BlobKnoxVersion.values().length, 1);

        private static final Map<String, BlobKnoxVersion> knoxVersionMap = new HashMap<>(BlobKnoxVersion.values().length, 1);

        static {
            // Both maps are filled in one pass, so each constant appears in both.
            for (BlobKnoxVersion blobKnoxVersion : BlobKnoxVersion.values()) {
                blobVersionMap.put(blobKnoxVersion.blobVersion, blobKnoxVersion);
                knoxVersionMap.put(blobKnoxVersion.knoxVersion, blobKnoxVersion);
            }
        }

        public String getKnoxVersion() {
            return this.knoxVersion;
        }
    }

    // Status values paired with the text returned by getMessage.
    public enum BlobCryptoVerificationStatus {
        SUCCESS("OK"),
        FAILURE("ERROR"),
        UNKNOWN("UNKNOWN"),
        PARSE_BLOB_ERROR("PARSE_BLOB_ERROR");

        private final String message;

        BlobCryptoVerificationStatus(String message) {
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }
    }

    // Algorithm and provider names that the Verifier passes to the JCA.
    private static class AttestationConstants {
        public static final String CERTIFICATE_INSTANCE_X509 = "X.509";

        public static final String SHA256_WITH_RSA = "SHA256withRSA";

        public static final String SHA256_WITH_RSA_AND_MGF1 = "SHA256withRSAandMGF1";

        public static final String BC = "BC";

        /**
         * Provider name under which the Spongy Castle provider registers; createSignature asks for
         * PSS from this provider.
         */
        public static final String SC = "SC";

        public static final String SHA256 = "SHA-256";

        public static final String MGF1 = "MGF1";

        public static final String ASCENDING = "ASC";

        public static final String DESCENDING = "DESC";
    }
}
