/*
 * Checks what EABlobVerifier refuses before or instead of the per-version checks. The nonce must
 * be present and the version byte known, and blobs must chain to its embedded roots rather than to
 * the test root.
 */
package com.samsung.knox.attesation.blobvalidator.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EABlobVerifierTest {

    private static final byte[] BLOB10 = TestBlobs.blob10(new TestBlobs.Leaf());

    @Test
    void aNullNonceIsRefusedBeforeParsing() {
        assertEquals("nonce is null", assertThrows(Exception.class, () -> EABlobVerifier.verify(null, BLOB10)).getMessage());
    }

    @Test
    void anUnknownVersionIsRefused() {
        byte[] blob = BLOB10.clone();
        // The first byte is the version, and 11 is outside the versions the verifier supports.
        blob[0] = 11;
        assertEquals("blob version unknown: 11 not supported",
                assertThrows(BlobParseException.class, () -> EABlobVerifier.verify(TestBlobs.NONCE, blob)).getMessage());
    }

    @Test
    void blobsNotRootedInTheEmbeddedCertificatesAreRefused() {
        // This blob chains to the test root rather than an embedded one, so it is refused.
        assertInstanceOf(BlobParseException.class, assertThrows(Exception.class, () -> EABlobVerifier.verify(TestBlobs.NONCE, BLOB10)));

        TestBlobs.Leaf unknownRoot = new TestBlobs.Leaf();
        // Changing only the middle certificate's UID turns the refusal into this message.
        unknownRoot.sakUid = "SAK_TEST";
        assertEquals("blob root cert is not authentic", assertThrows(BlobParseException.class,
                () -> EABlobVerifier.verify(TestBlobs.NONCE, TestBlobs.blob10(unknownRoot))).getMessage());

        byte[] blob9 = TestBlobs.blob9(9, TestBlobs.data9(0, 1).toByteArray(), true);
        // A version-9 blob from the test root fails as well; only the end of its message is fixed.
        assertTrue(assertThrows(BlobParseException.class, () -> EABlobVerifier.verify(TestBlobs.NONCE, blob9)).getMessage()
                .endsWith("BlobParseException: Signature does not match."));
    }
}
