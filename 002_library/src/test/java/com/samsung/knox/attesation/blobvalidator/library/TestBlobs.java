/*
 * Builds RSA keys, X.509 certificates and the byte layouts of attestation blobs for the library
 * tests. Three key pairs make every chain: the self-signed root signs the middle certificate, the
 * middle key signs the leaf, and the leaf key signs the version-9 data. Version-10 blobs carry the
 * device facts in extensions of the leaf certificate, set through a Leaf. Version-9 blobs carry
 * them as TLV records from data9 behind an RSA-PSS signature.
 */
package com.samsung.knox.attesation.blobvalidator.library;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Date;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Enumerated;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBoolean;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keys, certificates and blobs for the tests. The embedded roots can't sign here, so every chain
 * ends in a root made by the tests.
 */
class TestBlobs {

    /**
     * Fresh 2048-bit pairs are made on each run, so no certificate or signature is fixed between
     * runs.
     */
    static final KeyPair ROOT_KEYS = keyPair();
    static final KeyPair MIDDLE_KEYS = keyPair();
    static final KeyPair LEAF_KEYS = keyPair();
    static final X509Certificate ROOT = certificate("CN=Test Root", ROOT_KEYS.getPublic(), "CN=Test Root", ROOT_KEYS.getPrivate(), null);

    /**
     * 22 characters of letters, digits and dashes, inside the 16 to 128 characters the verifier
     * allows.
     */
    static final String NONCE = "nonce-0123456789abcdef";

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A certificate of subject, signed with issuerKey, with the given extensions (oid, value) if any. */
    static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey, Object[] extensions) {
        try {
            // The serial comes from System.nanoTime, so certificates made in one run differ.
            // Validity runs from a minute in the past, so the certificate is already valid when
            // checked, to a day ahead.
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(System.nanoTime()),
                    new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000), new X500Name(subject), key);
            // Extensions come as pairs, an OID string followed by its value, and each is added as
            // non-critical; null means none.
            for (int i = 0; extensions != null && i < extensions.length; i += 2) {
                builder.addExtension(new ASN1ObjectIdentifier((String) extensions[i]), false, (ASN1Encodable) extensions[i + 1]);
            }
            return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static ASN1Encodable tagged(int tag, ASN1Encodable value) {
        return new DERTaggedObject(true, tag, value);
    }

    static ASN1Encodable sequence(ASN1Encodable... values) {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        for (ASN1Encodable value : values) {
            vector.add(value);
        }
        return new DERSequence(vector);
    }

    /** A type-length-value record: one type byte, a two-byte length, then the value. */
    static void field(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type);
        // The length goes in two big-endian bytes. write keeps only the low eight bits of each
        // int, so a value must stay below 65536 bytes.
        out.write(value.length >> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /** What a version-10 leaf certificate says about the device. */
    static class Leaf {
        /**
         * The defaults describe a sound device: the shared nonce, the UID the tests pass to uid,
         * ID attestation OK, and zero states.
         */
        String challenge = NONCE;
        String sakUid = "SAK_V1_TEST";
        String idAttest = "ID_Attestation:OK";
        int trustBoot;
        int warranty;
        int verifiedBootState;
    }

    /** The TLV data part of a version-10 blob: its version byte, package name and signature digests. */
    static byte[] data10() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(10);
        field(data, 0x42, "com.example.app".getBytes());
        field(data, 0x44, new byte[] {1});
        field(data, 0x45, new byte[32]);
        return data.toByteArray();
    }

    /** A version-10 blob whose leaf carries attestRecord as the hash of its data part. */
    static byte[] blob10(Leaf leaf, byte[] attestRecord, boolean withRoot) {
        // The challenge is the fifth item of the key description and carries leaf.challenge. Tag
        // 704 holds a sequence that ends in leaf.verifiedBootState.
        ASN1Encodable keyDescription = sequence(new ASN1Integer(3), new ASN1Enumerated(1), new ASN1Integer(4), new ASN1Enumerated(1),
                new DEROctetString(leaf.challenge.getBytes()), new DEROctetString(new byte[0]), sequence(),
                sequence(tagged(702, new ASN1Integer(0)),
                        tagged(704, sequence(new DEROctetString(new byte[32]), DERBoolean.TRUE, new ASN1Enumerated(leaf.verifiedBootState)))));
        // The ID attestation text goes under tag 4, the trust boot and warranty states as the
        // first two values under tag 5, and attestRecord under tag 6.
        ASN1Encodable knoxExtension = sequence(tagged(4, new DEROctetString(leaf.idAttest.getBytes())),
                tagged(5, sequence(tagged(0, new ASN1Enumerated(leaf.trustBoot)), tagged(1, new ASN1Enumerated(leaf.warranty)),
                        tagged(2, new ASN1Enumerated(0)), tagged(3, new ASN1Enumerated(0)), tagged(4, new ASN1Enumerated(0)))),
                tagged(6, new DEROctetString(attestRecord)));
        // The UID in the middle certificate's subject is what uid() on the Blob10 verifier is
        // compared with, and what EABlobVerifierTest alters.
        String middle = "CN=Test Attestation,UID=" + leaf.sakUid;
        X509Certificate middleCert = certificate(middle, MIDDLE_KEYS.getPublic(), "CN=Test Root", ROOT_KEYS.getPrivate(), null);
        X509Certificate leafCert = certificate("CN=Test Key", LEAF_KEYS.getPublic(), middle, MIDDLE_KEYS.getPrivate(),
                new Object[] {"1.3.6.1.4.1.11129.2.1.17", keyDescription, "1.3.6.1.4.1.236.11.3.23.7", knoxExtension});
        try {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            blob.write(data10());
            // The blob is the data part followed by the 0x60 leaf record, the 0x61 middle record
            // and, unless withRoot is false, the 0x62 root record.
            field(blob, 0x60, leafCert.getEncoded());
            field(blob, 0x61, middleCert.getEncoded());
            if (withRoot) {
                field(blob, 0x62, ROOT.getEncoded());
            }
            return blob.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] blob10(Leaf leaf) {
        // data10 returns the same bytes on each call, so this hash matches the data part that
        // blob10 writes.
        return blob10(leaf, ByteUtils.SHA256(data10()), true);
    }

    /**
     * A blob of version 9 or below: lead byte, exit code, error string, extraData (version and
     * data length), data, an RSA-PSS signature over extraData and data by the signing key, then
     * the device certificate (signed by the test root) and the signing certificate (signed by the
     * device key).
     */
    static byte[] blob9(int version, byte[] data, boolean goodSignature) {
        try {
            // extraData holds the version and the data length in two big-endian bytes, and it is
            // signed ahead of the data.
            byte[] extraData = {(byte) version, (byte) (data.length >> 8), (byte) data.length};
            Signature signer = Signature.getInstance("RSASSA-PSS");
            // RSA-PSS with SHA-256 for both the digest and MGF1, a 32-byte salt and trailer field
            // 1.
            signer.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
            signer.initSign(LEAF_KEYS.getPrivate());
            signer.update(extraData);
            signer.update(data);
            byte[] signature = signer.sign();
            if (!goodSignature) {
                // Flipping the lowest bit of the first byte keeps the length intact but breaks
                // verification.
                signature[0] ^= 1;
            }
            // The device certificate holds the middle public key and is signed by the test root.
            // The signing certificate holds the leaf public key and is signed by the middle key.
            X509Certificate device = certificate("CN=Test Device", MIDDLE_KEYS.getPublic(), "CN=Test Root", ROOT_KEYS.getPrivate(), null);
            X509Certificate signing = certificate("CN=Test Signing", LEAF_KEYS.getPublic(), "CN=Test Device", MIDDLE_KEYS.getPrivate(), null);

            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            blob.write(version);
            blob.write(0);
            // 2 is the length of the "OK" text that follows.
            blob.write(2);
            blob.write("OK".getBytes());
            blob.write(extraData);
            blob.write(data);
            // The signature has no length prefix; for a 2048-bit key it is 256 bytes.
            blob.write(signature);
            for (byte[] certificate : new byte[][] {device.getEncoded(), signing.getEncoded()}) {
                blob.write(certificate.length >> 8);
                blob.write(certificate.length);
                blob.write(certificate);
            }
            return blob.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Data of a version-9-or-below blob: nonce, tamper fuse, package digests and names. */
    static ByteArrayOutputStream data9(int tamperFuse, int packageCount) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Types 64 and 65 hold the package digest count and one 32-byte digest. A count of 2, as
        // Blob9Test writes, disagrees with that single digest.
        field(data, 3, NONCE.getBytes());
        field(data, 6, new byte[] {(byte) tamperFuse});
        field(data, 64, new byte[] {(byte) packageCount});
        field(data, 65, new byte[32]);
        field(data, 66, "com.example.app".getBytes());
        field(data, 68, new byte[] {1});
        field(data, 69, new byte[32]);
        // The stream is returned so tests can append further records before taking its bytes.
        return data;
    }
}
