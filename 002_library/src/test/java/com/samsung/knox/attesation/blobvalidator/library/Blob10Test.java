/*
 * Runs version-10 blobs built by TestBlobs through the Blob10 verifier, with the test root as the
 * trust anchor. It checks the verdict, the three device states and each refusal message.
 */
package com.samsung.knox.attesation.blobvalidator.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class Blob10Test {

    private static Statement verify(byte[] blob) throws Exception {
        // Parses the bytes with the builder, then verifies them with sakv1 given the test root.
        // verdict throws BlobParseException when the blob is refused, which is what failure
        // expects.
        return Blob10.verifier().blob(Blob10.builder().data(blob).build()).sakv1(TestBlobs.ROOT).verdict();
    }

    private static String failure(byte[] blob) {
        return assertThrows(BlobParseException.class, () -> verify(blob)).getMessage();
    }

    @Test
    void aSoundDeviceGetsYes() throws Exception {
        Statement statement = verify(TestBlobs.blob10(new TestBlobs.Leaf()));

        assertEquals(Verdict.Yes, statement.getVerdict());
        assertEquals(0, statement.getWarrantyFuseState());
        assertEquals(0, statement.getTrustBootState());
        assertEquals(0, statement.getDeviceIdState());
        assertEquals(TestBlobs.NONCE, statement.getNonce());
        assertEquals("com.example.app", statement.getAppPackageName());
        assertEquals(10, statement.getBlobVersion());
    }

    @Test
    void aBlownWarrantyAnAbnormalBootAndIdGetNo() throws Exception {
        TestBlobs.Leaf leaf = new TestBlobs.Leaf();
        leaf.warranty = 1;
        // trustBoot stays 0 here, yet the trust boot state comes out 1 together with verified boot
        // state 2. The other two states follow warranty and the Abnormal ID text.
        leaf.verifiedBootState = 2;
        leaf.idAttest = "ID_Attestation:Abnormal";
        Statement statement = verify(TestBlobs.blob10(leaf));

        assertEquals(Verdict.No, statement.getVerdict());
        assertEquals(1, statement.getWarrantyFuseState());
        assertEquals(1, statement.getTrustBootState());
        assertEquals(1, statement.getDeviceIdState());
    }

    @Test
    void anAttestRecordOfOtherDataIsAHashMismatch() {
        // The leaf's attest record is 32 bytes that are not the SHA-256 of the data part, so the
        // hash check fails.
        assertEquals("blob hash mismatch", failure(TestBlobs.blob10(new TestBlobs.Leaf(), new byte[32], true)));
    }

    @Test
    void theNonceMustBeSixteenToOneHundredTwentyEightSafeCharacters() {
        TestBlobs.Leaf leaf = new TestBlobs.Leaf();
        leaf.challenge = "short";
        // The nonce comes from the leaf's challenge. Five characters is below 16 and 129 is above
        // 128. The spaced value has a valid length of 26, so only its characters fail.
        assertEquals("nonce is too short. must be at least 16 bytes long", failure(TestBlobs.blob10(leaf)));
        leaf.challenge = "n".repeat(129);
        assertEquals("nonce is too long. must be at most 128 bytes long", failure(TestBlobs.blob10(leaf)));
        leaf.challenge = "nonce with spaces and more";
        assertEquals("nonce contains invalid characters", failure(TestBlobs.blob10(leaf)));
    }

    @Test
    void aMissingRootCertificateIsRefused() {
        // Without the 0x62 root record the blob is refused, even though sakv1 was given a root.
        assertEquals("samsung root certificate is null", failure(TestBlobs.blob10(new TestBlobs.Leaf(), new byte[32], false)));
    }

    @Test
    void anExpectedUidMustBeTheCertificatesUid() throws Exception {
        Blob10 blob = Blob10.builder().data(TestBlobs.blob10(new TestBlobs.Leaf())).build();
        // The expected UID is compared with the UID in the middle certificate's subject, which is
        // SAK_V1_TEST by default.
        assertEquals(Verdict.Yes, Blob10.verifier().blob(blob).sakv1(TestBlobs.ROOT).uid("SAK_V1_TEST").verdict().getVerdict());
        assertEquals("blob uid mismatch", assertThrows(BlobParseException.class,
                () -> Blob10.verifier().blob(blob).sakv1(TestBlobs.ROOT).uid("SAK_V1_OTHER").verdict()).getMessage());
    }
}
