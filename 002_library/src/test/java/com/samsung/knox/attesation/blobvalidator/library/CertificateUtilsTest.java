/*
 * Writes the test root's DER encoding to a temporary file and checks that getDrkCerts reads back
 * an equal certificate. JUnit deletes the temporary folder afterwards.
 */
package com.samsung.knox.attesation.blobvalidator.library;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateUtilsTest {

    @Test
    void aDrkFileOfOneCertificateGivesThatCertificate(@TempDir Path folder) throws Exception {
        Path drk = Files.write(folder.resolve("drk.der"), TestBlobs.ROOT.getEncoded());
        assertEquals(TestBlobs.ROOT, CertificateUtils.getDrkCerts(drk.toString()));
    }
}
