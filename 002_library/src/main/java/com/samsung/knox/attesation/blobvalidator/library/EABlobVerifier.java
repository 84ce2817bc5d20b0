/*
 * Public entry point: it rejects a null nonce, verifies the blob through AttestationService, then
 * requires the nonce inside the blob to equal the caller's.
 */
package com.samsung.knox.attesation.blobvalidator.library;

public class EABlobVerifier {
    private static final String TAG = EABlobVerifier.class.getSimpleName();

    public static AttestationResult verify( String nonce,  byte[] blob) throws Exception {
        if (nonce == null) {
            throw new Exception( "nonce is null" );
        }
        AttestationResult attestationResult = AttestationService.attest(blob);

        // A result with a null nonce never equals a non-null string, so it counts as a mismatch
        // too.
        if ( !nonce.equals( attestationResult.getNonce()) ) {
            throw new Exception( "nonce mismatch" );
        }

        Log.d(TAG,  "attestation response: " + attestationResult );
        return attestationResult;

    }

}
