/*
 * Turns a raw blob into an AttestationResult. It picks a parser and verifier from the first byte
 * of the blob and verifies against root certificates from CertificateUtils. It then copies the
 * fields of the resulting Statement into the public result. Version 10 uses Blob10 with three root
 * certificate sets, lower versions use Blob9 with the DRK set, and higher versions are rejected.
 */
package com.samsung.knox.attesation.blobvalidator.library;

import java.io.IOException;

class AttestationService {

    private static final String TAG = AttestationService.class.getSimpleName();


    static AttestationResult attest(byte[] b) throws IOException, BlobParseException {
        Statement statement;
        // The version is the first byte; an empty array throws ArrayIndexOutOfBoundsException here
        // before any parsing.
        int version =b[0];
        if(version ==10){

           Blob10 blob10 = Blob10.builder().data(b).build();
             statement = Blob10.verifier()
                    .blob(blob10)
                    .sakv1(CertificateUtils.getRootCerts(CertificateUtils.ROOT_KEY_TYPE.SAK_V1))
                    .sakv2(CertificateUtils.getRootCerts(CertificateUtils.ROOT_KEY_TYPE.SAK_V2))
                    .sakmv1(CertificateUtils.getRootCerts(CertificateUtils.ROOT_KEY_TYPE.SAKmV1))
                    .verdict();
        }else if(version < 10){
            Blob9 blob9= Blob9.builder().data(b).build();
             statement = Blob9.verifier().blob(blob9).drkvxRootCertificate(CertificateUtils.getRootCerts(CertificateUtils.ROOT_KEY_TYPE.DRK)).verdict();
        }else{
            // Versions above 10 fail before any root certificates are loaded, with a null cause.
            throw new BlobParseException("blob version unknown: "+version + " not supported", null);
        }


        // A null Statement from either verifier becomes a BlobParseException rather than a result.
        if (statement == null) {
            throw new BlobParseException("fail to verify blob : state is null");
        }

        AttestationResult.App app = new AttestationResult.App();
        app.setPkg(statement.getAppPackageName());
        app.setSignature(statement.getAppSignatureDigests());


        // Only these fields carry over; the verifiedBootState, auk, uid and blob of the Statement
        // are left behind.
        AttestationResult attestationResult = new AttestationResult();
        attestationResult.setApp(app);
        attestationResult.setDeviceIdState(statement.getDeviceIdState());
        attestationResult.setNonce(statement.getNonce());
        attestationResult.setTimestamp(statement.getTimestamp());
        attestationResult.setTrustBootState(statement.getTrustBootState());
        attestationResult.setVerdict(statement.getVerdict());
        attestationResult.setVersion(statement.getBlobVersion());
        attestationResult.setWarrantyFuseState(statement.getWarrantyFuseState());

        return attestationResult;

    }
}
