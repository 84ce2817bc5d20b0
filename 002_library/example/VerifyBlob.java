/*
 * Command-line check of one attestation blob. It reads the blob file and has EABlobVerifier check
 * it against the given nonce. It then prints the verdict and the device states, or the reason
 * verification failed.
 */
import com.samsung.knox.attesation.blobvalidator.library.AttestationResult;
import com.samsung.knox.attesation.blobvalidator.library.EABlobVerifier;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Verifies one attestation blob: java VerifyBlob.java <nonce> <blob-file>
 */
public class VerifyBlob {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: VerifyBlob <nonce> <blob-file>");
            // Exit code 2 means bad usage, and exit code 1 means a blob that failed verification.
            System.exit(2);
        }
        // The file is read outside the try, so a missing file ends main with its IO exception
        // rather than the not-verified message.
        byte[] blob = Files.readAllBytes(Paths.get(args[1]));
        try {
            AttestationResult result = EABlobVerifier.verify(args[0], blob);
            System.out.println("version:       " + result.getVersion());
            System.out.println("nonce:         " + result.getNonce());
            System.out.println("verdict:       " + result.getVerdict());
            System.out.println("timestamp:     " + result.getTimestamp());
            System.out.println("warranty fuse: " + result.getWarrantyFuseState());
            System.out.println("trust boot:    " + result.getTrustBootState());
            System.out.println("device id:     " + result.getDeviceIdState());
            System.out.println("app package:   " + result.getApp().getPkg());
            System.out.println("app signature: " + result.getApp().getSignature());
        } catch (Exception e) {
            System.out.println("not verified: " + e.getMessage());
            System.exit(1);
        }
    }
}
