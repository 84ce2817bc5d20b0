/*
 * Checks how blobs of version 9 and below are verified against the test root through
 * drkvxRootCertificate. It covers the verdict from the tamper fuse and reason byte, the signature
 * check, the size rules from version 6 on, a blob without certificate digests, and the RKP
 * dashboard parser.
 */
package com.samsung.knox.attesation.blobvalidator.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Blob9Test {

    private static Statement verify(byte[] blob) throws Exception {
        return Blob9.verifier().blob(Blob9.builder().data(blob).build()).drkvxRootCertificate(TestBlobs.ROOT).verdict();
    }

    private static Statement verify(int tamperFuse, Integer reason) throws Exception {
        // A package count of 1 matches the single package digest that data9 writes.
        ByteArrayOutputStream data = TestBlobs.data9(tamperFuse, 1);
        if (reason != null) {
            // The reason byte is added as one more type-14 record after the data9 fields; with
            // null, no such record is written.
            TestBlobs.field(data, 14, new byte[] {reason.byteValue()});
        }
        return verify(TestBlobs.blob9(9, data.toByteArray(), true));
    }

    @Test
    void theVerdictFollowsTheTamperFuseAndTheReasonByte() throws Exception {
        Statement sound = verify(0, null);
        assertEquals(Verdict.Yes, sound.getVerdict());
        assertEquals(TestBlobs.NONCE, sound.getNonce());
        assertEquals("com.example.app", sound.getAppPackageName());
        assertEquals(9, sound.getBlobVersion());

        Statement tampered = verify(1, null);
        assertEquals(Verdict.No, tampered.getVerdict());
        assertEquals(1, tampered.getWarrantyFuseState());
        assertEquals(0, tampered.getTrustBootState());

        // From the assertions: reason 0x02 sets only the trust boot state, while 0x05 and 0x81 set
        // only the warranty fuse state. Each of these gives a verdict of No.
        Statement measurement = verify(0, 0x02);
        assertEquals(Verdict.No, measurement.getVerdict());
        assertEquals(0, measurement.getWarrantyFuseState());
        assertEquals(1, measurement.getTrustBootState());

        Statement warrantyAndOde = verify(0, 0x05);
        assertEquals(Verdict.No, warrantyAndOde.getVerdict());
        assertEquals(1, warrantyAndOde.getWarrantyFuseState());
        assertEquals(0, warrantyAndOde.getTrustBootState());

        Statement highReasonByte = verify(0, 0x81);
        assertEquals(Verdict.No, highReasonByte.getVerdict());
        assertEquals(1, highReasonByte.getWarrantyFuseState());
        assertEquals(0, highReasonByte.getTrustBootState());
    }

    @Test
    void aWrongSignatureFails() {
        // With goodSignature false, one bit of the signature is flipped, so the RSA-PSS check
        // fails with the message below.
        byte[] blob = TestBlobs.blob9(9, TestBlobs.data9(0, 1).toByteArray(), false);
        assertEquals("verifyBlob Exception: java.security.SignatureException: Cannot verify the blob Signature",
                assertThrows(BlobParseException.class, () -> verify(blob)).getMessage());
    }

    @Test
    void theSizeRulesApplyFromVersionSix() throws Exception {
        // A count of 2 with only one digest string: version 5 accepts the mismatch and version 6
        // refuses it.
        byte[] data = TestBlobs.data9(0, 2).toByteArray();
        assertEquals(Verdict.Yes, verify(TestBlobs.blob9(5, data, true)).getVerdict());
        assertEquals("verifyBlob Exception: java.security.InvalidKeyException: PackageDigestCount does not match the Number of PackageDigest strings",
                assertThrows(BlobParseException.class, () -> verify(TestBlobs.blob9(6, data, true))).getMessage());
    }

    @Test
    void aBlobWithoutCertificateDigestsStillGetsAStatement() throws Exception {
        // data9 ends with the certificate digest count and digest records: 4 and 35 bytes.
        byte[] data = TestBlobs.data9(0, 1).toByteArray();
        // blob9 takes the extraData length from the shortened data, so the signature still matches
        // and only the digest records are missing.
        Statement statement = verify(TestBlobs.blob9(9, Arrays.copyOf(data, data.length - 39), true));
        assertEquals(Verdict.Yes, statement.getVerdict());
    }

    @Test
    void theRkpDashboardListsItsViolationsAndNeedsAWholeHeaderRow() throws Exception {
        // A 36-byte dashboard. The assertions expect bytes 10 down to 3 as the version
        // 7f00000000000001, byte 12 as the serial number, byte 13 as the violation counter, and
        // bytes 22 down to 15 as the timestamp.
        byte[] dashboard = new byte[36];
        dashboard[0] = (byte) 170;
        dashboard[1] = 3;
        dashboard[3] = 0x01;
        dashboard[10] = 0x7f;
        dashboard[12] = 5;
        dashboard[13] = 2;
        dashboard[15] = 0x0a;
        dashboard[24] = 6;
        ByteArrayOutputStream data = TestBlobs.data9(0, 1);
        // The dashboard is a type-9 record appended after the data9 fields.
        TestBlobs.field(data, 9, dashboard);
        Blob9.RkpDashboard parsed = Blob9.builder().data(TestBlobs.blob9(9, data.toByteArray(), true)).build().getRkpDashboard();

        assertEquals("7f00000000000001", parsed.getVersion());
        assertEquals(1, parsed.getViolationList().size());
        assertEquals(5, parsed.getViolationList().get(0).getSerialNumber());
        assertEquals(2, parsed.getViolationList().get(0).getViolationCounter());
        assertEquals("000000000000000a", parsed.getViolationList().get(0).getTimestamp());

        ByteArrayOutputStream paddedData = TestBlobs.data9(0, 1);
        // Zero padding up to 48 bytes adds no violation. Eleven bytes is refused, and it is the
        // build itself that throws.
        TestBlobs.field(paddedData, 9, Arrays.copyOf(dashboard, 48));
        Blob9.RkpDashboard padded = Blob9.builder().data(TestBlobs.blob9(9, paddedData.toByteArray(), true)).build().getRkpDashboard();
        assertEquals(1, padded.getViolationList().size());

        ByteArrayOutputStream shortData = TestBlobs.data9(0, 1);
        TestBlobs.field(shortData, 9, new byte[11]);
        byte[] blob = TestBlobs.blob9(9, shortData.toByteArray(), true);
        assertEquals("rkp dashboard parsing failed", assertThrows(BlobParseException.class, () -> Blob9.builder().data(blob).build()).getMessage());
    }
}
