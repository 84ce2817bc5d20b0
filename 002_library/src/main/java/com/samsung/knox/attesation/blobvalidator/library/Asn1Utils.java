/*
 * Static helpers that turn ASN.1 objects parsed by SpongyCastle into Java values. Each helper
 * throws CertificateParsingException when the object has an unexpected type or holds a number out
 * of range. The numeric readers share two private range checks that accept only values from zero
 * up to the maximum of the Java type. The byte-level entry points parse a DER buffer with
 * ASN1InputStream and wrap any IOException. The sequence reader expects an octet string whose
 * contents are themselves a complete encoded SEQUENCE.
 */
package com.samsung.knox.attesation.blobvalidator.library;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateParsingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.spongycastle.asn1.ASN1Boolean;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Enumerated;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;

class Asn1Utils {
    /**
     * Accepts INTEGER or ENUMERATED and sends the value through bigIntegerToInt, so -1 or
     * 2147483648 throws instead of wrapping; a null argument reaches getClass() in the message and
     * throws NullPointerException.
     */
    static int getIntegerFromAsn1(ASN1Encodable asn1Value) throws CertificateParsingException {
        if (asn1Value instanceof ASN1Integer) {
            return bigIntegerToInt(((ASN1Integer) asn1Value).getValue());
        } else if (asn1Value instanceof ASN1Enumerated) {
            return bigIntegerToInt(((ASN1Enumerated) asn1Value).getValue());
        } else {
            throw new CertificateParsingException("Integer value expected, " + asn1Value.getClass().getName() + " found.");
        }
    }

    /**
     * Unlike the int reader, only INTEGER is accepted here, and the checked long is returned
     * boxed.
     */
    static Long getLongFromAsn1(ASN1Encodable asn1Value) throws CertificateParsingException {
        if (asn1Value instanceof ASN1Integer) {
            return bigIntegerToLong(((ASN1Integer) asn1Value).getValue());
        } else {
            throw new CertificateParsingException("Integer value expected, " + asn1Value.getClass().getName() + " found.");
        }
    }

    /**
     * A tagged object is unwrapped one level with getObject before the type test. Both octet and
     * printable strings yield their raw bytes; any other type, and null, throws.
     */
    static byte[] getByteArrayFromAsn1(ASN1Encodable asn1Encodable) throws CertificateParsingException {
        if(asn1Encodable == null){
            throw new CertificateParsingException("Expected DEROctetString");
        }
        if (asn1Encodable instanceof ASN1TaggedObject) {
            asn1Encodable = ((ASN1TaggedObject) asn1Encodable).getObject();
        }
        if (asn1Encodable instanceof DEROctetString) {
            ASN1OctetString derOctetString = (ASN1OctetString) asn1Encodable;
            return derOctetString.getOctets();
        } else if (asn1Encodable instanceof DERPrintableString) {
            DERPrintableString derPrintableString = (DERPrintableString) asn1Encodable;
            return derPrintableString.getOctets();

        } else
            throw new CertificateParsingException("Expected DEROctetString");
    }

    static ASN1Encodable getAsn1EncodableFromBytes(byte[] bytes) throws CertificateParsingException {
        try {
            // Try-with-resources closes the stream even when readObject throws. Only the first
            // encoded object is read, and any trailing bytes are ignored.
            try (ASN1InputStream asn1InputStream = new ASN1InputStream(bytes)) {
                return asn1InputStream.readObject();
            }
        } catch (IOException e) {
            throw new CertificateParsingException("Failed to parse SEQUENCE", e);
        }
    }

    static ASN1Sequence getAsn1SequenceFromBytes(byte[] bytes) throws CertificateParsingException {
        try {
            try (ASN1InputStream asn1InputStream = new ASN1InputStream(bytes)) {
                return getAsn1SequenceFromStream(asn1InputStream);
            }
        } catch (IOException e) {
            throw new CertificateParsingException("Failed to parse SEQUENCE", e);
        }
    }

    /**
     * Two-stage decode: the outer object must be an OCTET STRING, and its octets are parsed again
     * and must start with a SEQUENCE. For example, OCTET STRING { SEQUENCE { INTEGER 1 } } returns
     * the inner SEQUENCE. Only the inner stream is closed here; the caller owns the outer one.
     */
    static ASN1Sequence getAsn1SequenceFromStream(ASN1InputStream asn1InputStream) throws IOException, CertificateParsingException {
        ASN1Primitive asn1Primitive = asn1InputStream.readObject();

        if (!(asn1Primitive instanceof ASN1OctetString)) {
            throw new CertificateParsingException("Expected octet stream, found " + asn1Primitive.getClass().getName());
        }

        try (ASN1InputStream seqInputStream = new ASN1InputStream(((ASN1OctetString)asn1Primitive).getOctets())) {
            asn1Primitive = seqInputStream.readObject();
            if (!(asn1Primitive instanceof ASN1Sequence)) {
                throw new CertificateParsingException("Expected sequence, found " + asn1Primitive.getClass().getName());
            }
            return (ASN1Sequence)asn1Primitive;
        }
    }

    /**
     * The number is taken as milliseconds since the epoch, as java.util.Date expects. Negative
     * values are already rejected by bigIntegerToLong.
     */
    static Date getDateFromAsn1(ASN1Primitive value) throws CertificateParsingException {
        return new Date(getLongFromAsn1(value));
    }

    static String getStringFromAsn1OctetStreamAssumingUTF8(ASN1Encodable encodable) throws CertificateParsingException, UnsupportedEncodingException {
        if (!(encodable instanceof ASN1OctetString)) {
            throw new CertificateParsingException("Expected octet string, found " + encodable.getClass().getName());
        }

        ASN1OctetString octetString = (ASN1OctetString)encodable;
        // The bytes are decoded as UTF-8; malformed sequences become replacement characters rather
        // than an error.
        return new String(octetString.getOctets(), StandardCharsets.UTF_8);
    }

    static boolean getBooleanFromAsn1(ASN1Encodable value) throws CertificateParsingException {
        if (!(value instanceof ASN1Boolean)) {
            throw new CertificateParsingException("Expected boolean, found " + value.getClass().getName());
        }

        return ((ASN1Boolean)value).isTrue();
    }

    /**
     * Allowed range is 0 to Integer.MAX_VALUE inclusive, so intValue after the check cannot
     * truncate.
     */
    private static int bigIntegerToInt(BigInteger bigInt) throws CertificateParsingException {
        if (bigInt.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0 || bigInt.compareTo(BigInteger.ZERO) < 0) {
            throw new CertificateParsingException("INTEGER out of bounds");
        }
        return bigInt.intValue();
    }

    private static long bigIntegerToLong(BigInteger bigInt) throws CertificateParsingException {
        if (bigInt.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 || bigInt.compareTo(BigInteger.ZERO) < 0) {
            throw new CertificateParsingException("INTEGER out of bounds");
        }
        return bigInt.longValue();
    }

    /**
     * Duplicate values collapse in the HashSet and element order is lost; each element is cast to
     * ASN1Integer before conversion.
     */
    static Set<Integer> getIntegersFromAsn1Set(ASN1Encodable set) throws CertificateParsingException {
        if (!(set instanceof ASN1Set)) {
            throw new CertificateParsingException("Expected set, found " + set.getClass().getName());
        }
        Set<Integer> integers = new HashSet<>();
        Enumeration<?> e = ((ASN1Set)set).getObjects();
        while (e.hasMoreElements()) {
            integers.add(getIntegerFromAsn1((ASN1Integer)e.nextElement()));
        }
        return integers;
    }


}
