/*
 * Parses a binary attestation blob and checks it against the certificate chain the blob carries,
 * producing a Statement with a Yes or No verdict. Builder.build reads one version byte and then a
 * run of records, each a one-byte type, a two-byte length and a value. It stores the recognised
 * data fields and three DER certificates, and hashes the leading data bytes with SHA-256.
 * Verifier.verdict parses the certificates, checks each signature against the next one, and reads
 * the leaf's attestation extensions through Measurement. It then requires the challenge, record
 * hash, identifier and pinned top certificate to agree before scoring the boot, warranty and
 * ID-attestation states. Callers run builder().data(...).build() first and pass its result to
 * verifier().blob(...), since the Verifier only reads what the parser stored.
 */
package com.samsung.knox.attesation.blobvalidator.library;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Enumerated;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1SequenceParser;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DERTaggedObject;

/**
 * Holds the fields decoded from one blob. Builder.parse writes the private fields directly, and
 * Verifier reads them only through the getters.
 */
class Blob10 {

	/**
	 * Log tag shared by the parser and verifier debug output.
	 */
	private static final String TAG = Blob10.class.getSimpleName();
	/**
	 * Unsigned value of the first blob byte, which is read before any type-length-value record.
	 */
	private int version;
	/**
	 * Value of record 0x40. It also sets how many four-byte words a multi-byte 0x43 record is
	 * split into.
	 */
	private int packageDigestCount;
	/**
	 * Raw value of record 0x41, kept without copying.
	 */
	private byte[] packageDigest;
	/**
	 * Value of record 0x42, decoded with the platform default charset because it is built by new
	 * String(byte[]).
	 */
	private String packageName;
	/**
	 * From record 0x43: one entry for a one-byte value, otherwise one entry per counted package
	 * digest.
	 */
	private int[] packageVersions;
	/**
	 * Value of record 0x44.
	 */
	private int signatureDigestCount;
	/**
	 * Raw value of record 0x45. The Verifier Base64-encodes it into the Statement.
	 */
	private byte[] signatureDigests;
	/**
	 * Raw value of record 0x10.
	 */
	private byte[] secTimerBase;
	/**
	 * Raw value of record 0x11.
	 */
	private byte[] secTimerStatus;
	/**
	 * Hex SHA-256 of the leading data bytes, set at the end of parse. The transient keyword keeps
	 * it out of Java serialization.
	 */
	private transient String hash;

	/**
	 * DER value of record 0x60. The Verifier checks that this certificate is signed by the 0x61
	 * certificate.
	 */
	private byte[] applicationCertificate;
	/**
	 * DER value of record 0x61. It must itself be signed by the 0x62 certificate.
	 */
	private byte[] attestationRootCertificate;
	/**
	 * DER value of record 0x62, the top of the chain. The Verifier checks it against one of three
	 * pinned certificates.
	 */
	private byte[] samsungRootCertificate;

	int getVersion() {
		return version;
	}

	void setVersion(int version) {
		this.version = version;
	}

	int getPackageDigestCount() {
		return packageDigestCount;
	}

	void setPackageDigestCount(int packageDigestCount) {
		this.packageDigestCount = packageDigestCount;
	}

	byte[] getPackageDigest() {
		return packageDigest;
	}

	void setPackageDigest(byte[] packageDigest) {
		this.packageDigest = packageDigest;
	}

	String getPackageName() {
		return packageName;
	}

	void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	int[] getPackageVersions() {
		return packageVersions;
	}

	void setPackageVersions(int[] packageVersions) {
		this.packageVersions = packageVersions;
	}

	int getSignatureDigestCount() {
		return signatureDigestCount;
	}

	void setSignatureDigestCount(int signatureDigestCount) {
		this.signatureDigestCount = signatureDigestCount;
	}

	byte[] getSignatureDigests() {
		return signatureDigests;
	}

	void setSignatureDigests(byte[] signatureDigests) {
		this.signatureDigests = signatureDigests;
	}

	byte[] getSecTimerBase() {
		return secTimerBase;
	}

	void setSecTimerBase(byte[] secTimerBase) {
		this.secTimerBase = secTimerBase;
	}

	byte[] getSecTimerStatus() {
		return secTimerStatus;
	}

	void setSecTimerStatus(byte[] secTimerStatus) {
		this.secTimerStatus = secTimerStatus;
	}

	String getHash() {
		return hash;
	}

	void setHash(String hash) {
		this.hash = hash;
	}

	byte[] getApplicationCertificate() {
		return applicationCertificate;
	}

	void setApplicationCertificate(byte[] applicationCertificate) {
		this.applicationCertificate = applicationCertificate;
	}

	byte[] getAttestationRootCertificate() {
		return attestationRootCertificate;
	}

	void setAttestationRootCertificate(byte[] attestationRootCertificate) {
		this.attestationRootCertificate = attestationRootCertificate;
	}

	byte[] getSamsungRootCertificate() {
		return samsungRootCertificate;
	}

	void setSamsungRootCertificate(byte[] samsungRootCertificate) {
		this.samsungRootCertificate = samsungRootCertificate;
	}

	/**
	 * Each call returns a new Builder, so parse state is not carried from one blob to the next.
	 */
	static Builder builder() {
		return new Builder();
	}

	/**
	 * Each call returns a new Verifier with all inputs unset.
	 */
	static Verifier verifier() {
		return new Verifier();
	}

	/**
	 * Holds the raw blob between data() and build(). parse() reads records from a stream over this
	 * array but slices the same array again for hashing, so the array must not change in between.
	 */
	static class Builder {
		private byte[] data;

		/**
		 * Null is accepted here and only rejected when build() runs.
		 */
		Builder data(byte[] data) {
			this.data = data;
			return this;
		}

		/**
		 * Rejects a null array with BlobParseException before reading anything. It then parses
		 * from a ByteArrayInputStream that try-with-resources closes afterwards. Truncated records
		 * surface as BlobParseException from parse().
		 */
		Blob10 build() throws IOException, BlobParseException {
			if (data == null) {
				throw new BlobParseException("blob is null", null);
			}
			try (final ByteArrayInputStream bis = new ByteArrayInputStream(data)) {
				return parse(bis);
			}
		}

		/**
		 * Single pass over the stream: version byte, then records until the stream ends exactly at
		 * a record boundary, then the hash over the counted prefix.
		 */
		private Blob10 parse(InputStream is) throws IOException, BlobParseException {
			final Blob10 blob = new Blob10();
			// Starts at 1 to count the version byte. Each recognised data record adds its three
			// header bytes plus its length. Example: a 0x40 record of length 1 followed by a 0x42
			// record of length 5 gives 1 + 4 + 8 = 13.
			int dataOctets = 1;

			final byte[] version = new byte[1];
			// For an empty array, read returns -1 rather than 1, so an empty blob fails here.
			if (is.read(version, 0, 1) != 1) {
				throw new BlobParseException("data field has left unreadable data", null);
			}
			blob.version = ByteUtils.toUnsignedBigEndian(version);
			Log.d(TAG, "version:" + blob.version);

			int totalBytesRead = 0;

			int nextType = 0;
			int nextLen = 0;
			// Both header buffers are reused on every pass, while the value buffer is newly
			// allocated each time.
			byte[] type = new byte[1];
			byte[] length = new byte[2];

			// The loop ends when read returns -1 for the type byte. A blob that stops after a type
			// byte or inside a value throws instead of ending quietly.
			while ((is.read(type, 0, 1)) != -1) {
				nextType = ByteUtils.toUnsignedBigEndian(type);
				Log.d(TAG, "type:" + nextType);
				// A type byte without two length bytes after it is a truncated header.
				if (is.read(length, 0, 2) != 2) {
					throw new BlobParseException("data field has left unreadable data", null);
				}

				// The two length bytes are read big-endian, so a value is at most 65535 bytes long
				// if the conversion is unsigned.
				nextLen = ByteUtils.toUnsignedBigEndian(length);
				Log.d(TAG, "size:" + nextLen);
				// A fresh array each pass matters because the stored fields keep a reference to
				// nextField rather than a copy.
				byte[] nextField = new byte[nextLen];

				// ByteArrayInputStream returns fewer than nextLen bytes only when the blob ends
				// early, and that case is reported as a parse error.
				if (is.read(nextField, 0, nextLen) != nextLen) {
					throw new BlobParseException("data field has left unreadable data", null);
				}

				totalBytesRead = totalBytesRead + nextLen + 3;

				// Data types 0x40–0x45, 0x10 and 0x11 grow dataOctets. Certificate and unknown
				// types are stored or logged but not counted toward the hash.
				switch (nextType) {
				case 0x40:
					dataOctets += nextLen + 3;
					blob.packageDigestCount = ByteUtils.toUnsignedBigEndian(nextField);
					break;
				case 0x41:
					dataOctets += nextLen + 3;
					blob.packageDigest = nextField;
					break;
				case 0x42:
					dataOctets += nextLen + 3;
					blob.packageName = new String(nextField);
					break;
				case 0x43:
					dataOctets += nextLen + 3;
					// A one-byte value gives a single version and does not depend on the package
					// digest count.
					if (nextField.length == 1) {
						final int[] packageVersion = new int[1];
						packageVersion[0] = ByteUtils.toUnsignedExtraBigEndian(nextField);
						blob.packageVersions = packageVersion;
					} else {
						// The multi-byte form cuts the value into four-byte words, one per package
						// digest, so record 0x40 must already have been read. Without it the count
						// is 0 and the array is empty. Example: count 2 with 8 value bytes gives
						// words from bytes 0–3 and 4–7. A value shorter than 4 × count throws
						// ArrayIndexOutOfBoundsException.
						final int[] packageVersion = new int[blob.packageDigestCount];
						for (int i = 0; i < packageVersion.length; i++) {
							final byte[] partNextField = new byte[0x4];
							for (int j = 0; j < 0x4; j++) {
								partNextField[j] = nextField[j + 0x4 * i];
							}
							packageVersion[i] = ByteUtils.toUnsignedExtraBigEndian(partNextField);
						}
						blob.packageVersions = packageVersion;
					}
					break;
				case 0x44:
					dataOctets += nextLen + 3;
					blob.signatureDigestCount = ByteUtils.toUnsignedBigEndian(nextField);
					break;
				case 0x45:
					dataOctets += nextLen + 3;
					blob.signatureDigests = nextField;
					break;
				case 0x10:
					dataOctets += nextLen + 3;
					blob.secTimerBase = nextField;
					break;
				case 0x11:
					dataOctets += nextLen + 3;
					blob.secTimerStatus = nextField;
					break;
				// Certificate records are kept whole and add nothing to dataOctets, so they stay
				// outside the hashed prefix.
				case 0x60: // Leaf_cert
					blob.applicationCertificate = nextField;
					Log.d(TAG, "value:" + ByteUtils.byteArrayToHexString(blob.applicationCertificate));
					break;
				case 0x61: // Intermediate_cert
					blob.attestationRootCertificate = nextField;
					Log.d(TAG, "value:" + ByteUtils.byteArrayToHexString(blob.attestationRootCertificate));
					break;
				case 0x62: // Root_cert
					blob.samsungRootCertificate = nextField;
					Log.d(TAG, "value:" + ByteUtils.byteArrayToHexString(blob.samsungRootCertificate));
					break;
				// Unknown types are logged and skipped. Their bytes are consumed but not counted
				// in dataOctets.
				default:
					Log.d(TAG, "*unknown type : " + ByteUtils.toUnsignedBigEndian(type));
					Log.d(TAG, "*unknown type length : " + ByteUtils.toUnsignedBigEndian(length));
					Log.d(TAG, "*unknown value : " + ByteUtils.byteArrayToHexString(nextField));
					break;
				}
			}

			// Hash of the version byte and the data fields (certificates excluded),
			// compared against the attest record hash during verification
			final byte[] dataToHash = Arrays.copyOfRange(data, 0, dataOctets);
			// Stored as a hex string produced by the same helper that formats the certificate's
			// record hash, so the Verifier can compare the two with String.equals.
			blob.hash = ByteUtils.byteArrayToHexString(ByteUtils.SHA256(dataToHash));
			return blob;
		}

	}

	/**
	 * Collects a parsed blob, an optional expected identifier and three pinned certificates.
	 * verdict() then runs every check in a fixed order and throws BlobParseException at the first
	 * one that fails.
	 */
	static class Verifier {

		/**
		 * Identifier prefixes, six characters each, that select which pinned certificate the top
		 * of the chain must match. Since all three differ within those six characters, the order
		 * of the tests does not change the choice.
		 */
		private static final String SAK_V1_UID_PREFIX = "SAK_V1";
		private static final String SAK_V2_UID_PREFIX = "SAK_V2";
		private static final String SAK_MV1_UID_PREFIX = "SAKmV1";
		private static final String RE_NONCE = "^[a-zA-Z_0-9-.]+$"; // Matches
																	// alphanumeric
																	// characters
																	// with
																	// underscore,
																	// dash,
																	// and dot
		private static final String IDAttestationOK = "ID_Attestation:OK";
		/**
		 * Exact strings compared with the ID-attestation bytes from the leaf certificate; any
		 * other text maps to state 2.
		 */
		private static final String IDAttestationNS = "ID_Attestation:NS";
		private static final String IDAttestationAbnormal = "ID_Attestation:Abnormal";

		/**
		 * Blob from Builder.build. A null blob is rejected in _verify.
		 */
		private Blob10 blob;
		/**
		 * Expected identifier. When null, the identifier comparison is skipped.
		 */
		private String uid;
		/**
		 * Pinned certificate for identifiers starting with SAK_V1. Its public key is read, so it
		 * must be set before verdict() for such identifiers.
		 */
		private Certificate sakv1;
		/**
		 * Pinned certificate for identifiers starting with SAK_V2, under the same rule.
		 */
		private Certificate sakv2;
		/**
		 * Pinned certificate for identifiers starting with SAKmV1, under the same rule.
		 */
		private Certificate sakmv1;

		Verifier blob(Blob10 blob) {
			this.blob = blob;
			return this;
		}

		Verifier uid(String uid) {
			this.uid = uid;
			return this;
		}

		Verifier sakv1(Certificate sakv1) {
			this.sakv1 = sakv1;
			return this;
		}

		Verifier sakv2(Certificate sakv2) {
			this.sakv2 = sakv2;
			return this;
		}

		Verifier sakmv1(Certificate sakmv1) {
			this.sakmv1 = sakmv1;
			return this;
		}

		/**
		 * Runs the full check on the blob set through blob(). It returns a Statement whenever
		 * every check passes, even when the verdict is No.
		 */
		Statement verdict() throws BlobParseException {
			return this._verify(this.blob);
		}

		/**
		 * Order: certificates present, chain signatures, leaf extensions parsed, nonce rules,
		 * record hash, identifier, pinned root, key origin, then scoring. Only the final states
		 * feed the verdict; every earlier step either passes or throws.
		 */
		private Statement _verify(Blob10 blob) throws BlobParseException {
			if (blob == null) {
				throw new BlobParseException("blob is null", null);
			}

			// All three certificate arrays are checked before parsing so that no
			// ByteArrayInputStream is built over null.
			if (blob.getApplicationCertificate() == null) {
				throw new BlobParseException("appication certificate is null");
			}

			if (blob.getAttestationRootCertificate() == null) {
				throw new BlobParseException("attestation root certificate is null");
			}

			if (blob.getSamsungRootCertificate() == null) {
				throw new BlobParseException("samsung root certificate is null");
			}

			final Certificate applicationCert;
			final Certificate attestationRootCert;
			final Certificate samsungRootCert;

			try (final InputStream applicationCert_in = new ByteArrayInputStream(blob.getApplicationCertificate());
					final InputStream attestationRootCert_in = new ByteArrayInputStream(
							blob.getAttestationRootCertificate());
					final InputStream samsungRootCert_in = new ByteArrayInputStream(
							blob.getSamsungRootCertificate())) {
				// One X.509 factory parses all three DER arrays.
				final CertificateFactory cf = CertificateFactory.getInstance("X.509");

				applicationCert = cf.generateCertificate(applicationCert_in);
				attestationRootCert = cf.generateCertificate(attestationRootCert_in);

				samsungRootCert = cf.generateCertificate(samsungRootCert_in);

				// The leaf must be signed by the 0x61 certificate, and that one by the 0x62
				// certificate. verify throws SignatureException on a mismatch. The top
				// certificate's own authenticity is checked later against the pinned certificate.
				applicationCert.verify(attestationRootCert.getPublicKey());
				attestationRootCert.verify(samsungRootCert.getPublicKey());

			} catch (InvalidKeyException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException
					| SignatureException ex) {
				// Parsing and signature failures alike become BlobParseException with the cause
				// kept.
				throw new BlobParseException(ex.getMessage(), ex);
			} catch (IOException ex) {
				throw new BlobParseException(ex.getMessage(), ex);
			}

			final Measurement measurement;
			try {
				// The cast holds because the factory is X.509. Missing attestation extensions
				// raise CertificateParsingException here.
				measurement = Measurement.builder().certificate((X509Certificate) applicationCert).build();
			} catch (CertificateParsingException ex) {
				throw new BlobParseException(ex.getMessage(), ex);
			}

			// The attestation challenge decoded with the platform default charset. The limits
			// below count characters, not bytes.
			final String nonce = new String(measurement.getChallenge());
			if (nonce == null || nonce.length() < 1) {
				throw new BlobParseException("nonce is empty", null);
			} else if (nonce.length() < 16) {
				throw new BlobParseException("nonce is too short. must be at least 16 bytes long");
			} else if (nonce.length() > 128) {
				throw new BlobParseException("nonce is too long. must be at most 128 bytes long");
			} else if (!nonce.matches(RE_NONCE)) {
				throw new BlobParseException("nonce contains invalid characters");
			}

			// Hex of the hash stored in tagged entry [6] of the second extension. It ties the
			// blob's data records to the signed certificate.
			final String originalHash = ByteUtils.byteArrayToHexString(measurement.getKnoxAttestRecord());
			Log.d(TAG, "org-hash:{}: " + originalHash);
			// Any change to a counted data record, or a different record order, changes the blob
			// hash and fails here.
			if (!blob.getHash().equals(originalHash)) {
				throw new BlobParseException("blob hash mismatch");
			}

			// Identifier taken from the UID component of the leaf certificate's issuer name.
			final String sakUid = new String(measurement.getSakUID());

			Log.d(TAG, "sslUid {}: " + this.uid);
			Log.d(TAG, "sakUid {}: " + sakUid);
			// An expected device identifier, when one is given, must be the certificate's.
			if (this.uid != null && !this.uid.equals(sakUid)) {
				throw new BlobParseException("blob uid mismatch");
			}
			// Stays false when the identifier starts with none of the three prefixes, which ends
			// in the not-authentic error.
			boolean authentic = false;
			try {
				if (sakUid.startsWith(SAK_V1_UID_PREFIX)) {
					// Two conditions must hold: the pinned key must verify the top certificate's
					// signature, and the two certificates must be equal. Certificate.equals
					// compares their encoded forms.
					samsungRootCert.verify(this.sakv1.getPublicKey());
					authentic = samsungRootCert.equals(this.sakv1);
				} else if (sakUid.startsWith(SAK_V2_UID_PREFIX)) {
					samsungRootCert.verify(this.sakv2.getPublicKey());
					authentic = samsungRootCert.equals(this.sakv2);
				} else if (sakUid.startsWith(SAK_MV1_UID_PREFIX)) {
					samsungRootCert.verify(this.sakmv1.getPublicKey());
					authentic = samsungRootCert.equals(this.sakmv1);
				}
			} catch (InvalidKeyException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException
					| SignatureException ex) {
				throw new BlobParseException(ex.getMessage(), ex);
			}

			if (!authentic) {
				throw new BlobParseException("blob root cert is not authentic");
			}

			// The key origin from the hardware-enforced list must be 0, the value the
			// authorization-list builder names KM_ORIGIN_GENERATED.
			final int origin = measurement.getTeeEnforced().getOrigin();
			if (origin != 0) {
				throw new BlobParseException("origin is not TZ");
			}

			// Raw ID-attestation bytes read as text, then compared against the three status
			// strings.
			final String deviceIdAttestationStatus = new String(measurement.getIdAttest());
			// Warranty comes from the integrity status and is -1 when that entry was absent.
			final int warrantyFuseStatus = measurement.getKnoxIntegrity().getWarranty();
			final int verifiedBootState = measurement.getTeeEnforced().getRootOfTrust().getVerifiedBootState();
			// 0 only when the integrity trust-boot value and the verified boot state are both 0.
			// Example: trust boot 0 with verified boot state 2 gives 1.
			final int trustBootState = measurement.getKnoxIntegrity().getTrustBoot() == 0 && verifiedBootState == 0 ? 0
					: 1;
			final int deviceIdState;

			// OK maps to 0, NS to -1, Abnormal to 1, and anything else to 2.
			if (IDAttestationOK.equals(deviceIdAttestationStatus)) {
				deviceIdState = 0;
			} else if (IDAttestationNS.equals(deviceIdAttestationStatus)) {
				deviceIdState = -1;
			} else if (IDAttestationAbnormal.equals(deviceIdAttestationStatus)) {
				deviceIdState = 1;
			} else {
				deviceIdState = 2;
			}

			// Time of verification in epoch milliseconds, not a time taken from the blob.
			long timestamp = System.currentTimeMillis();
			// Yes needs device ID state -1 or 0 and warranty, verified boot and trust boot all 0.
			// Example: state -1, warranty 0, boot states 0 gives Yes; warranty 1 gives No. A zero
			// trustBootState already implies a zero verifiedBootState.
			final Verdict verdict = (deviceIdState == -1 || deviceIdState == 0)
					&& warrantyFuseStatus == 0
					&& verifiedBootState == 0
					&& trustBootState == 0 ? Verdict.Yes : Verdict.No;

			// Copies the scores together with the blob's package name, digests, version, nonce and
			// identifier into the returned Statement.
			Statement statement = new Statement();
			statement.setTrustBootState(trustBootState);
			statement.setWarrantyFuseState(warrantyFuseStatus);
			statement.setDeviceIdState(deviceIdState);
			statement.setVerifiedBootState(verifiedBootState);
			statement.setTimestamp(timestamp);
			statement.setAppPackageName(blob.getPackageName());
			// Standard Base64 with padding over the raw 0x45 bytes.
			statement.setAppSignatureDigests(Base64.getEncoder().encodeToString(blob.getSignatureDigests()));
			statement.setBlobVersion(blob.getVersion());
			statement.setNonce(nonce);
			statement.setBlob(blob);
			statement.setUid(sakUid);
			statement.setVerdict(verdict);

			Log.d(TAG, "blob {}" + blob);
			Log.d(TAG, "statement {}" + statement);

			return statement;
		}
	}

	/**
	 * Model of the attestation application id: package entries and signing digests, both kept in
	 * sorted order.
	 */
	private static class ApplicationId {
		private List<ApplicationPackage> packageInfos;
		private List<byte[]> signatureDigests;

		public static ApplicationIdBuilder builder() {
			return new ApplicationIdBuilder();
		}

		/**
		 * Reads an ASN.1 sequence whose element 0 is a set of package entries and element 1 is a
		 * set of digests.
		 */
		public static class ApplicationIdBuilder {
			private static final int PACKAGE_INFOS_INDEX = 0;
			private static final int SIGNATURE_DIGESTS_INDEX = 1;
			private ASN1Encodable asn1Encodable;

			public ApplicationIdBuilder asn1Encodable(ASN1Encodable asn1Encodable) {
				this.asn1Encodable = asn1Encodable;
				return this;
			}

			/**
			 * A non-sequence input throws CertificateParsingException. Because lists are sorted
			 * after parsing, differently ordered sets yield the same lists.
			 */
			public ApplicationId build() throws CertificateParsingException {
				ApplicationId model = new ApplicationId();

				if (!(asn1Encodable instanceof ASN1Sequence)) {
					throw new CertificateParsingException(
							"Expected sequence for AttestationApplicationId, found " + asn1Encodable.getClass().getName());
				}

				ASN1Sequence sequence = (ASN1Sequence) asn1Encodable;
				model.packageInfos = parseAttestationPackageInfos(sequence.getObjectAt(PACKAGE_INFOS_INDEX));
				// A null comparator sorts by ApplicationPackage.compareTo, meaning name first,
				// then version.
				model.packageInfos.sort(null); // sort the list before returning it
				model.signatureDigests = parseSignatures(sequence.getObjectAt(SIGNATURE_DIGESTS_INDEX));
				// Digests sort by length first, then bytewise.
				model.signatureDigests.sort(new ByteArrayComparator()); // sort the list before returning it
				return model;
			}

			private List<ApplicationPackage> parseAttestationPackageInfos(ASN1Encodable asn1Encodable)
					throws CertificateParsingException {
				// Each builder step checks the ASN.1 type before casting, so malformed input
				// throws CertificateParsingException rather than ClassCastException.
				if (!(asn1Encodable instanceof ASN1Set)) {
					throw new CertificateParsingException(
							"Expected set for AttestationApplicationsInfos, found " + asn1Encodable.getClass().getName());
				}

				ASN1Set set = (ASN1Set) asn1Encodable;
				List<ApplicationPackage> result = new ArrayList<>();
				// Any malformed entry aborts the whole id, because the builder's exception
				// propagates out of the loop.
				for (ASN1Encodable e : set) {
					result.add(ApplicationPackage.builder().asn1Encodable(e).build());
				}
				return result;
			}

			private List<byte[]> parseSignatures(ASN1Encodable asn1Encodable) throws CertificateParsingException {
				if (!(asn1Encodable instanceof ASN1Set)) {
					throw new CertificateParsingException(
							"Expected set for Signature digests, found " + asn1Encodable.getClass().getName());
				}

				ASN1Set set = (ASN1Set) asn1Encodable;
				List<byte[]> result = new ArrayList<>();
				for (ASN1Encodable e : set) {
					result.add(Asn1Utils.getByteArrayFromAsn1(e));
				}
				return result;
			}

			/**
			 * Orders shorter arrays first, and equal lengths by signed byte values. Example:
			 * {0x01} sorts before {0x00, 0x00}, and {(byte) 0x80} sorts before {0x7F} because 0x80
			 * is -128 as a Java byte.
			 */
			private class ByteArrayComparator implements Comparator<byte[]> {
				@Override
				public int compare(byte[] a, byte[] b) {
					int res = Integer.compare(a.length, b.length);
					if (res != 0) {
						return res;
					} else {
						// Equal length means a[i] and b[i] are both in range for every i.
						for (int i = 0; i < a.length; i++) {
							res = Byte.compare(a[i], b[i]);
							if (res != 0) {
								return res;
							}
						}
					}
					// Returns 0 when lengths and every byte match.
					return res;
				}
			}
		}
	}

	/**
	 * One package entry: a name and a version. Its ordering is used to sort ApplicationId lists.
	 */
	private static class ApplicationPackage implements Comparable<ApplicationPackage> {
		private String packageName;
		private long version;

		@Override
		public int compareTo(ApplicationPackage other) {
			// Compares names first, then versions. Example: ("a", 2) sorts before ("b", 1), and
			// ("a", 1) before ("a", 2).
			int res = this.packageName.compareTo(other.packageName);
			if (res != 0) {
				return res;
			}
			res = Long.compare(this.version, other.version);
			if (res != 0) {
				return res;
			}
			return res;
		}

		public static PackageInfoBuilder builder() {
			return new PackageInfoBuilder();
		}

		/**
		 * Reads a sequence holding the name at index 0 and the version at index 1.
		 */
		public static class PackageInfoBuilder {
			private static final int PACKAGE_NAME_INDEX = 0;
			private static final int VERSION_INDEX = 1;
			private ASN1Encodable asn1Encodable;

			public PackageInfoBuilder asn1Encodable(ASN1Encodable asn1Encodable) {
				this.asn1Encodable = asn1Encodable;
				return this;
			}

			public ApplicationPackage build() throws CertificateParsingException {
				ApplicationPackage model = new ApplicationPackage();

				if (!(asn1Encodable instanceof ASN1Sequence)) {
					throw new CertificateParsingException(
							"Expected sequence for AttestationPackageInfo, found " + asn1Encodable.getClass().getName());
				}

				ASN1Sequence sequence = (ASN1Sequence) asn1Encodable;
				try {
					// The name is an octet string decoded as UTF-8. An encoding failure is
					// rewrapped as CertificateParsingException.
					model.packageName = Asn1Utils.getStringFromAsn1OctetStreamAssumingUTF8(sequence.getObjectAt(PACKAGE_NAME_INDEX));
				} catch (UnsupportedEncodingException ex) {
					throw new CertificateParsingException(
							"Converting octet stream to String triggered an UnsupportedEncodingException", ex);
				}
				model.version = Asn1Utils.getLongFromAsn1(sequence.getObjectAt(VERSION_INDEX));
				return model;
			}
		}
	}

	/**
	 * Root-of-trust entry from an authorization list. Only the verified boot state is exposed; the
	 * Verifier requires it to be 0 for a Yes verdict.
	 */
	private static class RootOfTrust {
		private byte[] verifiedBootKey;
		private boolean deviceLocked;
		private int verifiedBootState;

		public int getVerifiedBootState() {
			return verifiedBootState;
		}

		public void setVerifiedBootState(int verifiedBootState) {
			this.verifiedBootState = verifiedBootState;
		}

		public static RootOfTrustBuilder builder() {
			return new RootOfTrustBuilder();
		}

		public static class RootOfTrustBuilder {
			private static final int VERIFIED_BOOT_KEY_INDEX = 0;
			private static final int DEVICE_LOCKED_INDEX = 1;
			private static final int VERIFIED_BOOT_STATE_INDEX = 2;
			private ASN1Encodable asn1Encodable;

			public RootOfTrustBuilder asn1Encodable(ASN1Encodable asn1Encodable) {
				this.asn1Encodable = asn1Encodable;
				return this;
			}

			/**
			 * Reads the sequence positionally: boot key, locked flag, then verified boot state.
			 */
			public RootOfTrust build() throws CertificateParsingException {
				RootOfTrust model = new RootOfTrust();

				if (!(asn1Encodable instanceof ASN1Sequence)) {
					throw new CertificateParsingException(
							"Expected sequence for root of trust, found " + asn1Encodable.getClass().getName());
				}

				ASN1Sequence sequence = (ASN1Sequence) asn1Encodable;
				model.verifiedBootKey = Asn1Utils.getByteArrayFromAsn1(sequence.getObjectAt(VERIFIED_BOOT_KEY_INDEX));
				model.deviceLocked = Asn1Utils.getBooleanFromAsn1(sequence.getObjectAt(DEVICE_LOCKED_INDEX));
				model.verifiedBootState = Asn1Utils.getIntegerFromAsn1(sequence.getObjectAt(VERIFIED_BOOT_STATE_INDEX));

				return model;
			}
		}
	}

	/**
	 * Fields of a keymaster authorization list. Each field stays null or false when its tag is
	 * absent from the sequence.
	 */
	private static class AuthorizationList {
		public Integer getOrigin() {
			return origin;
		}

		public void setOrigin(Integer origin) {
			this.origin = origin;
		}

		public RootOfTrust getRootOfTrust() {
			return rootOfTrust;
		}

		public void setRootOfTrust(RootOfTrust rootOfTrust) {
			this.rootOfTrust = rootOfTrust;
		}

		// Tag::PURPOSE
		private Set<Integer> purpose;

		// Tag::ALGORITHM
		private Integer algorithm;

		// Tag::KEY_SIZE
		private Integer keySize;

		// Tag::DIGEST
		private Set<Integer> digest;

		// Tag::PADDING
		private Set<Integer> paddingMode;

		// Tag::EC_CURVE
		private Integer ecCurve;

		// Tag::RSA_PUBLIC_EXPONENT
		private Long rsaPublicExponent;

		// Tag::ACTIVE_DATETIME
		private Date activeDateTime;

		// Tag::ORIGINATION_EXPIRE_DATETIME
		private Date originationExpireDateTime;

		// Tag::USAGE_EXPIRE_DATETIME
		private Date usageExpireDateTime;

		// Tag::NO_AUTH_REQUIRED
		private boolean noAuthRequired;

		// Tag::USER_AUTH_TYPE
		private Integer userAuthType;

		// Tag::AUTH_TIMEOUT
		private Integer authTimeout;

		// Tag::ALLOW_WHILE_ON_BODY
		private boolean allowWhileOnBody;

		// Tag::ALL_APPLICATIONS
		private boolean allApplications;

		// Tag::APPLICATION_ID
		private byte[] applicationId;

		// Tag::CREATION_DATETIME
		private Date creationDateTime;

		// Tag::ORIGIN
		private Integer origin;

		// Tag::ROLLBACK_RESISTANT
		private boolean rollbackResistant;

		// Tag::ROOT_OF_TRUST
		private RootOfTrust rootOfTrust;

		// Tag::OS_VERSION
		private Integer osVersion;

		// Tag::OS_PATCHLEVEL
		private Integer osPatchLevel;

		// Tag::ATTESTATION_APPLICATION_ID
		private ApplicationId attestationApplicationId;

		private String brand;
		private String device;
		private String product;
		private String meid;
		private String manufacturer;
		private String model;
		private Integer vendorPatchLevel;
		private Integer bootPatchLevel;

		/**
		 * Each call returns a new builder.
		 */
		static AuthorizationListBuilder builder() {
			return new AuthorizationListBuilder();
		}

		/**
		 * Decodes a sequence of explicitly tagged entries. The tag number selects the field, and
		 * entries of a given kind repeat for set-valued tags.
		 */
		public static class AuthorizationListBuilder {
			/**
			 * Values of the origin field. The Verifier accepts only KM_ORIGIN_GENERATED.
			 */
			public static final int KM_ORIGIN_GENERATED = 0;
			public static final int KM_ORIGIN_IMPORTED = 2;
			public static final int KM_ORIGIN_UNKNOWN = 3;
			/**
			 * The top four bits of a tag constant hold its value type. Example: KM_ENUM | 2 is
			 * 0x10000002.
			 */
			private static final int KM_ENUM = 1 << 28;
			private static final int KM_ENUM_REP = 2 << 28;
			private static final int KM_UINT = 3 << 28;
			private static final int KM_ULONG = 5 << 28;
			private static final int KM_DATE = 6 << 28;
			private static final int KM_BOOL = 7 << 28;
			/**
			 * 9 << 28 sets the sign bit, so KM_BYTES and every tag built from it are negative
			 * ints.
			 */
			private static final int KM_BYTES = 9 << 28;
			/**
			 * Clears the four type bits. Example: KM_TAG_ROOT_OF_TRUST & mask gives 704, and
			 * KM_TAG_PURPOSE & mask gives 1.
			 */
			private static final int KEYMASTER_TAG_TYPE_MASK = 0x0FFF_FFFF;
			private static final int KM_TAG_PURPOSE = KM_ENUM_REP | 1;
			private static final int KM_TAG_ALGORITHM = KM_ENUM | 2;
			private static final int KM_TAG_KEY_SIZE = KM_UINT | 3;
			private static final int KM_TAG_DIGEST = KM_ENUM_REP | 5;
			private static final int KM_TAG_PADDING = KM_ENUM_REP | 6;
			private static final int KM_TAG_EC_CURVE = KM_ENUM | 10;
			private static final int KM_TAG_RSA_PUBLIC_EXPONENT = KM_ULONG | 200;
			private static final int KM_TAG_ACTIVE_DATETIME = KM_DATE | 400;
			private static final int KM_TAG_ORIGINATION_EXPIRE_DATETIME = KM_DATE | 401;
			private static final int KM_TAG_USAGE_EXPIRE_DATETIME = KM_DATE | 402;
			private static final int KM_TAG_NO_AUTH_REQUIRED = KM_BOOL | 503;
			private static final int KM_TAG_USER_AUTH_TYPE = KM_ENUM | 504;
			private static final int KM_TAG_ALLOW_WHILE_ON_BODY = KM_BOOL | 506;
			private static final int KM_TAG_AUTH_TIMEOUT = KM_UINT | 505;
			private static final int KM_TAG_ALL_APPLICATIONS = KM_BOOL | 600;
			private static final int KM_TAG_APPLICATION_ID = KM_BYTES | 601;
			private static final int KM_TAG_CREATION_DATETIME = KM_DATE | 701;
			private static final int KM_TAG_ORIGIN = KM_ENUM | 702;
			private static final int KM_TAG_ROLLBACK_RESISTANT = KM_BOOL | 703;
			private static final int KM_TAG_ROOT_OF_TRUST = KM_BYTES | 704;
			private static final int KM_TAG_OS_VERSION = KM_UINT | 705;
			private static final int KM_TAG_OS_PATCHLEVEL = KM_UINT | 706;
			private static final int KM_TAG_ATTESTATION_APPLICATION_ID = KM_BYTES | 709;
			private static final int KM_TAG_ATTESTATION_ID_BRAND = KM_BYTES | 710;
			private static final int KM_TAG_ATTESTATION_ID_DEVICE = KM_BYTES | 711;
			private static final int KM_TAG_ATTESTATION_ID_PRODUCT = KM_BYTES | 712;
			private static final int KM_TAG_ATTESTATION_ID_SERIAL = KM_BYTES | 713;
			private static final int KM_TAG_ATTESTATION_ID_IMEI = KM_BYTES | 714;
			private static final int KM_TAG_ATTESTATION_ID_MEID = KM_BYTES | 715;
			private static final int KM_TAG_ATTESTATION_ID_MANUFACTURER = KM_BYTES | 716;
			private static final int KM_TAG_ATTESTATION_ID_MODEL = KM_BYTES | 717;
			private static final int KM_TAG_VENDOR_PATCHLEVEL = KM_UINT | 718;
			private static final int KM_TAG_BOOT_PATCHLEVEL = KM_UINT | 719;
			private static final int KM_PURPOSE_ENCRYPT = 0;
			private static final int KM_PURPOSE_DECRYPT = 1;
			private static final int KM_PURPOSE_SIGN = 2;
			private static final int KM_PURPOSE_VERIFY = 3;
			private static final int KM_PURPOSE_WRAP = 5;
			private static final int KM_DIGEST_NONE = 0;
			private static final int KM_DIGEST_MD5 = 1;
			private static final int KM_DIGEST_SHA1 = 2;
			private static final int KM_DIGEST_SHA_2_224 = 3;
			private static final int KM_DIGEST_SHA_2_256 = 4;
			private static final int KM_DIGEST_SHA_2_384 = 5;
			private static final int KM_DIGEST_SHA_2_512 = 6;
			private static final int KM_PAD_NONE = 1;
			private static final int KM_PAD_RSA_OAEP = 2;
			private static final int KM_PAD_RSA_PSS = 3;
			private static final int KM_PAD_RSA_PKCS1_1_5_ENCRYPT = 4;
			private static final int KM_PAD_RSA_PKCS1_1_5_SIGN = 5;
			private static final int KM_PAD_PKCS7 = 64;
			private static final int KM_ALGORITHM_RSA = 1;
			private static final int KM_ALGORITHM_EC = 3;
			private ASN1Encodable asn1Encodable;

			public AuthorizationListBuilder asn1Encodable(ASN1Encodable asn1Encodable) {
				this.asn1Encodable = asn1Encodable;
				return this;
			}

			/**
			 * A non-sequence input throws. Any entry that is not a tagged object throws as well.
			 */
			public AuthorizationList build() throws CertificateParsingException {
				AuthorizationList model = new AuthorizationList();

				if (!(asn1Encodable instanceof ASN1Sequence)) {
					throw new CertificateParsingException(
							"Expected sequence for authorization list, found " + asn1Encodable.getClass().getName());
				}

				// A streaming parser reads the entries one at a time instead of indexing the
				// sequence.
				ASN1SequenceParser parser = ((ASN1Sequence) asn1Encodable).parser();
				// The loop stops when the parser returns null at the end of the sequence. Each
				// later entry with the same tag overwrites the earlier field.
				for (ASN1TaggedObject entry = parseAsn1TaggedObject(parser); entry != null; entry = parseAsn1TaggedObject(parser)) {
					int tag = entry.getTagNo();
					// The explicit tag's inner object, which is passed to the Asn1Utils helpers.
					ASN1Primitive value = entry.getObject();
					// the ASN.1 tag number carries the keymaster tag without its type bits
					switch (tag) {
					case KM_TAG_PURPOSE & KEYMASTER_TAG_TYPE_MASK:
						model.purpose = Asn1Utils.getIntegersFromAsn1Set(value);
						break;

					case KM_TAG_ALGORITHM & KEYMASTER_TAG_TYPE_MASK:
						model.algorithm = Asn1Utils.getIntegerFromAsn1(value);
						break;

					case KM_TAG_KEY_SIZE & KEYMASTER_TAG_TYPE_MASK:
						model.keySize = Asn1Utils.getIntegerFromAsn1(value);
						break;

					case KM_TAG_DIGEST & KEYMASTER_TAG_TYPE_MASK:
						model.digest = Asn1Utils.getIntegersFromAsn1Set(value);
						break;

					case KM_TAG_PADDING & KEYMASTER_TAG_TYPE_MASK:
						model.paddingMode = Asn1Utils.getIntegersFromAsn1Set(value);
						break;

					case KM_TAG_EC_CURVE & KEYMASTER_TAG_TYPE_MASK:
						model.ecCurve = Asn1Utils.getIntegerFromAsn1(value);
						break;

					case KM_TAG_RSA_PUBLIC_EXPONENT & KEYMASTER_TAG_TYPE_MASK:
						model.rsaPublicExponent = Asn1Utils.getLongFromAsn1(value);
						break;

					case KM_TAG_ACTIVE_DATETIME & KEYMASTER_TAG_TYPE_MASK:
						model.activeDateTime = Asn1Utils.getDateFromAsn1(value);
						break;

					case KM_TAG_ORIGINATION_EXPIRE_DATETIME & KEYMASTER_TAG_TYPE_MASK:
						model.originationExpireDateTime = Asn1Utils.getDateFromAsn1(value);
						break;

					case KM_TAG_USAGE_EXPIRE_DATETIME & KEYMASTER_TAG_TYPE_MASK:
						model.usageExpireDateTime = Asn1Utils.getDateFromAsn1(value);
						break;

					// Boolean tags are set to true by their presence alone; their value is not
					// read.
					case KM_TAG_NO_AUTH_REQUIRED & KEYMASTER_TAG_TYPE_MASK:
						model.noAuthRequired = true;
						break;

					case KM_TAG_USER_AUTH_TYPE & KEYMASTER_TAG_TYPE_MASK:
						model.userAuthType = Asn1Utils.getIntegerFromAsn1(value);
						break;

					case KM_TAG_AUTH_TIMEOUT & KEYMASTER_TAG_TYPE_MASK:
						model.authTimeout = Asn1Utils.getIntegerFromAsn1(value);
						break;

					case KM_TAG_ALLOW_WHILE_ON_BODY & KEYMASTER_TAG_TYPE_MASK:
						model.allowWhileOnBody = true;
						break;

					case KM_TAG_ALL_APPLICATIONS & KEYMASTER_TAG_TYPE_MASK:
						model.allApplications = true;
						break;

					case KM_TAG_APPLICATION_ID & KEYMASTER_TAG_TYPE_MASK:
						model.applicationId = Asn1Utils.getByteArrayFromAsn1(value);
						break;

					case KM_TAG_CREATION_DATETIME & KEYMASTER_TAG_TYPE_MASK:
						model.creationDateTime = Asn1Utils.getDateFromAsn1(value);
						break;

					case KM_TAG_ORIGIN & KEYMASTER_TAG_TYPE_MASK:
						model.origin = Asn1Utils.getIntegerFromAsn1(value);
						break;

					case KM_TAG_ROLLBACK_RESISTANT & KEYMASTER_TAG_TYPE_MASK:
						model.rollbackResistant = true;
						break;

					case KM_TAG_ROOT_OF_TRUST & KEYMASTER_TAG_TYPE_MASK:
						// The root of trust is a nested sequence parsed by its own builder.
						model.rootOfTrust = RootOfTrust.builder().asn1Encodable(value).build();
						break;

					case KM_TAG_OS_VERSION & KEYMASTER_TAG_TYPE_MASK:
						model.osVersion = Asn1Utils.getIntegerFromAsn1(value);
						break;

					case KM_TAG_OS_PATCHLEVEL & KEYMASTER_TAG_TYPE_MASK:
						model.osPatchLevel = Asn1Utils.getIntegerFromAsn1(value);
						break;

					// The value is an octet string whose bytes are themselves DER. They are
					// decoded again into the sequence that ApplicationId expects.
					case KM_TAG_ATTESTATION_APPLICATION_ID & KEYMASTER_TAG_TYPE_MASK:
						model.attestationApplicationId = ApplicationId.builder()
								.asn1Encodable(Asn1Utils.getAsn1EncodableFromBytes(Asn1Utils.getByteArrayFromAsn1(value)))
								.build();
						break;

					case KM_TAG_ATTESTATION_ID_BRAND & KEYMASTER_TAG_TYPE_MASK:
						model.brand = getStringFromAsn1Value(value);
						break;

					case KM_TAG_ATTESTATION_ID_DEVICE & KEYMASTER_TAG_TYPE_MASK:
						model.device = getStringFromAsn1Value(value);
						break;

					case KM_TAG_ATTESTATION_ID_PRODUCT & KEYMASTER_TAG_TYPE_MASK:
						model.product = getStringFromAsn1Value(value);
						break;

					case KM_TAG_ATTESTATION_ID_MEID & KEYMASTER_TAG_TYPE_MASK:
						model.meid = getStringFromAsn1Value(value);
						break;

					case KM_TAG_ATTESTATION_ID_MANUFACTURER & KEYMASTER_TAG_TYPE_MASK:
						model.manufacturer = getStringFromAsn1Value(value);
						break;

					case KM_TAG_ATTESTATION_ID_MODEL & KEYMASTER_TAG_TYPE_MASK:
						model.model = getStringFromAsn1Value(value);
						break;

					case KM_TAG_VENDOR_PATCHLEVEL & KEYMASTER_TAG_TYPE_MASK:
						model.vendorPatchLevel = Asn1Utils.getIntegerFromAsn1(value);
						break;

					case KM_TAG_BOOT_PATCHLEVEL & KEYMASTER_TAG_TYPE_MASK:
						model.bootPatchLevel = Asn1Utils.getIntegerFromAsn1(value);
						break;

					// Tags without a case, such as KM_TAG_ATTESTATION_ID_SERIAL and
					// KM_TAG_ATTESTATION_ID_IMEI, are skipped.
					default:
						break;

					}
				}
				return model;
			}

			/**
			 * Null means the sequence is exhausted and passes through as a null tagged object. Any
			 * other non-tagged element throws.
			 */
			private static ASN1TaggedObject parseAsn1TaggedObject(ASN1SequenceParser parser) throws CertificateParsingException {
				ASN1Encodable asn1Encodable = parseAsn1Encodable(parser);
				if (asn1Encodable != null && !(asn1Encodable instanceof ASN1TaggedObject)) {
					throw new CertificateParsingException("Expected tagged object, found " + asn1Encodable.getClass().getName());
				}
				return (ASN1TaggedObject) asn1Encodable;
			}

			/**
			 * Turns the parser's IOException into CertificateParsingException so callers handle a
			 * single exception type.
			 */
			private static ASN1Encodable parseAsn1Encodable(ASN1SequenceParser parser) throws CertificateParsingException {
				try {
					return parser.readObject();
				} catch (IOException ex) {
					throw new CertificateParsingException("Failed to parse ASN1 sequence", ex);
				}
			}

			/**
			 * Decodes an attestation ID value as UTF-8. An encoding failure becomes
			 * CertificateParsingException.
			 */
			private String getStringFromAsn1Value(ASN1Primitive value) throws CertificateParsingException {
				try {
					return Asn1Utils.getStringFromAsn1OctetStreamAssumingUTF8(value);
				} catch (UnsupportedEncodingException ex) {
					throw new CertificateParsingException("Error parsing ASN.1 value", ex);
				}
			}

		}
	}

	/**
	 * Integrity statuses from tagged entry [5] of the second extension. The Verifier reads trust
	 * boot and warranty from it.
	 */
	private static class IntegrityStatus {
		static final int STATUS_NORMAL = 0;
		static final int STATUS_ABNORMAL = 1;

		int getTrustBoot() {
			return trustBoot;
		}

		void setTrustBoot(int trustBoot) {
			this.trustBoot = trustBoot;
		}

		int getWarranty() {
			return warranty;
		}

		void setWarranty(int warranty) {
			this.warranty = warranty;
		}

		int getIcd() {
			return icd;
		}

		void setIcd(int icd) {
			this.icd = icd;
		}

		int getKernelStatus() {
			return kernelStatus;
		}

		void setKernelStatus(int kernelStatus) {
			this.kernelStatus = kernelStatus;
		}

		int getSystemStatus() {
			return systemStatus;
		}

		void setSystemStatus(int systemStatus) {
			this.systemStatus = systemStatus;
		}

		AuthResult getAuthResult() {
			return authResult;
		}

		void setAuthResult(AuthResult authResult) {
			this.authResult = authResult;
		}

		/**
		 * Every status starts at -1, so an entry missing from the sequence can never look normal.
		 */
		private int trustBoot = -1;
		private int warranty = -1;
		private int icd = -1;
		private int kernelStatus = -1;
		private int systemStatus = -1;
		private AuthResult authResult = null;

		/**
		 * True only when all five statuses are 0. authResult is not considered, and any value
		 * still -1 makes it false.
		 */
		boolean isNormal() {
			return this.trustBoot == STATUS_NORMAL && this.warranty == STATUS_NORMAL && this.icd == STATUS_NORMAL
					&& this.kernelStatus == STATUS_NORMAL && this.systemStatus == STATUS_NORMAL;
		}

		static IntegrityStatusBuilder builder() {
			return new IntegrityStatusBuilder();
		}

		static class IntegrityStatusBuilder {
			private static final int TRUST_BOOT = 0;
			private static final int WARRANTY = 1;
			private static final int ICD = 2;
			private static final int KERNEL_STATUS = 3;
			private static final int SYSTEM_STATUS = 4;
			private static final int AUTH_RESULT = 5;
			private ASN1Primitive asn1Encodable;

			IntegrityStatusBuilder asn1Encodable(ASN1Primitive asn1Encodable) {
				this.asn1Encodable = asn1Encodable;
				return this;
			}

			/**
			 * Assigns values by position among the enumerated entries, not by tag number.
			 */
			IntegrityStatus build() throws CertificateParsingException {
				IntegrityStatus model = new IntegrityStatus();

				if (!(asn1Encodable instanceof ASN1Sequence)) {
					throw new CertificateParsingException(
							"Expected sequence for integrity status, found " + asn1Encodable.getClass().getName());
				}

				ASN1Sequence sequence = (ASN1Sequence) asn1Encodable;
				final Enumeration seqEnum = sequence.getObjects();
				int i = 0;
				while (seqEnum.hasMoreElements()) {
					// Each element must be a tagged object; anything else fails the cast with
					// ClassCastException.
					ASN1TaggedObject derObj = (ASN1TaggedObject) seqEnum.nextElement();
					// Entries whose inner object is not enumerated are skipped and do not advance
					// i. Example: [0] ENUM 0, [1] INTEGER, [2] ENUM 1 gives trustBoot 0 and
					// warranty 1, with icd and the remaining values left at -1.
					if (derObj.getObject() instanceof ASN1Enumerated) {
						final ASN1Enumerated asn1Enum = (ASN1Enumerated) derObj.getObject();
						switch (i) {
						case TRUST_BOOT:
							model.trustBoot = asn1Enum.getValue().intValue();
							break;
						case WARRANTY:
							model.warranty = asn1Enum.getValue().intValue();
							break;
						case ICD:
							model.icd = asn1Enum.getValue().intValue();
							break;
						case KERNEL_STATUS:
							model.kernelStatus = asn1Enum.getValue().intValue();
							break;
						case SYSTEM_STATUS:
							model.systemStatus = asn1Enum.getValue().intValue();
							break;
						case AUTH_RESULT:
							model.authResult = AuthResult.builder().asn1Encodable(asn1Enum).build();
							break;
						default:
							break;
						}
						i++;
					}
				}

				return model;
			}
		}
	}

	/**
	 * Caller authentication details. Both integers start at -1 and both byte fields start as a
	 * single zero byte until tags overwrite them.
	 */
	private static class AuthResult {
		public static final int STATUS_NORMAL = 0;
		public static final int STATUS_ABNORMAL = 1;
		public static final int STATUS_NOT_SUPPORT = 2;
		private int callerAuthResult = -1;
		private byte[] callingPackage = { 0x00 };
		private byte[] callingPackageSigs = { 0x00 };
		private int callingPackageAuthResult = -1;

		public static AuthResultBuilder builder() {
			return new AuthResultBuilder();
		}

		public static class AuthResultBuilder {
			private static final String TAG = "AKS_AuthResult";
			private static final int CALLER_AUTH_RESULT = 0;
			private static final int CALLING_PACKAGE = 1;
			private static final int CALLING_PACKAGE_SIGS = 2;
			private static final int CALLING_PACKAGE_AUTH_RESULT = 3;
			private ASN1Primitive asn1Encodable;

			public AuthResultBuilder asn1Encodable(ASN1Primitive asn1Encodable) {
				this.asn1Encodable = asn1Encodable;
				return this;
			}

			/**
			 * Unlike IntegrityStatus, this builder selects fields by tag number. Order in the
			 * sequence does not matter, and a repeated tag overwrites the earlier value.
			 */
			public AuthResult build() throws CertificateParsingException {
				AuthResult model = new AuthResult();

				if (!(asn1Encodable instanceof ASN1Sequence)) {
					throw new CertificateParsingException(
							"Expected sequence for auth result, found " + asn1Encodable.getClass().getName());
				}

				ASN1Sequence sequence = (ASN1Sequence) asn1Encodable;
				final Enumeration seqEnum = sequence.getObjects();
				while (seqEnum.hasMoreElements()) {
					// Each element must be a DERTaggedObject, otherwise the cast throws
					// ClassCastException.
					DERTaggedObject derObj = (DERTaggedObject) seqEnum.nextElement();
					// Tags other than 0 to 3 match no case and are ignored.
					switch (derObj.getTagNo()) {
					case CALLER_AUTH_RESULT:
						model.callerAuthResult = ((ASN1Enumerated) derObj.getObject()).getValue().intValue();
						break;
					case CALLING_PACKAGE:
						model.callingPackage = Asn1Utils.getByteArrayFromAsn1(derObj);
						break;
					case CALLING_PACKAGE_SIGS:
						model.callingPackageSigs = Asn1Utils.getByteArrayFromAsn1(derObj);
						break;
					case CALLING_PACKAGE_AUTH_RESULT:
						model.callingPackageAuthResult = ((ASN1Enumerated) derObj.getObject()).getValue().intValue();
						break;
					}
				}
				return model;
			}
		}
	}

	/**
	 * Values read from the leaf certificate: the key description sequence, the second extension's
	 * tagged entries, and the issuer's UID.
	 */
	private static class Measurement {
		// Tag::ATTESTATION_VERSION
		private int attestationVersion;

		// Tag::ATTESTATION_SECURITY_LEVEL
		private int attestationSecurityLevel;

		// Tag::KEYMASTER_VERSION
		private int keymasterVersion;

		// Tag::KEYMASTER_SECURITY_LEVEL
		private int keymasterSecurityLevel;

		// Tag::ATTESTATION_CHALLENGE
		private byte[] challenge;

		// Tag::UNIQUE_ID
		private byte[] uniqueId;

		// Tag::SW_ENFORCED
		private AuthorizationList softwareEnforced;

		// Tag::TEE_ENFORCED
		private AuthorizationList teeEnforced;

		// Knox TEE properties, read from the tagged entries [0]..[6] of the
		// Knox extension; [5] holds the integrity status sequence

		private byte[] knoxChallenge;
		private byte[] knoxCreator;
		private byte[] knoxAdministrators;
		private byte[] knoxAccessors;
		private byte[] idAttest;
		private IntegrityStatus knoxIntegrity;
		/**
		 * Hash bytes from entry [6]. The Verifier compares their hex form with the blob hash.
		 */
		private byte[] knoxAttestRecord;

		/**
		 * Issuer UID component as bytes. It stays null when no issuer component contains "UID".
		 */
		private byte[] sakUID;

		int getAttestationVersion() {
			return attestationVersion;
		}

		void setAttestationVersion(int attestationVersion) {
			this.attestationVersion = attestationVersion;
		}

		int getAttestationSecurityLevel() {
			return attestationSecurityLevel;
		}

		void setAttestationSecurityLevel(int attestationSecurityLevel) {
			this.attestationSecurityLevel = attestationSecurityLevel;
		}

		int getKeymasterVersion() {
			return keymasterVersion;
		}

		void setKeymasterVersion(int keymasterVersion) {
			this.keymasterVersion = keymasterVersion;
		}

		int getKeymasterSecurityLevel() {
			return keymasterSecurityLevel;
		}

		void setKeymasterSecurityLevel(int keymasterSecurityLevel) {
			this.keymasterSecurityLevel = keymasterSecurityLevel;
		}

		byte[] getChallenge() {
			return challenge;
		}

		void setChallenge(byte[] challenge) {
			this.challenge = challenge;
		}

		byte[] getUniqueId() {
			return uniqueId;
		}

		void setUniqueId(byte[] uniqueId) {
			this.uniqueId = uniqueId;
		}

		AuthorizationList getSoftwareEnforced() {
			return softwareEnforced;
		}

		void setSoftwareEnforced(AuthorizationList softwareEnforced) {
			this.softwareEnforced = softwareEnforced;
		}

		AuthorizationList getTeeEnforced() {
			return teeEnforced;
		}

		void setTeeEnforced(AuthorizationList teeEnforced) {
			this.teeEnforced = teeEnforced;
		}

		byte[] getKnoxChallenge() {
			return knoxChallenge;
		}

		void setKnoxChallenge(byte[] knoxChallenge) {
			this.knoxChallenge = knoxChallenge;
		}

		byte[] getKnoxCreator() {
			return knoxCreator;
		}

		void setKnoxCreator(byte[] knoxCreator) {
			this.knoxCreator = knoxCreator;
		}

		byte[] getKnoxAdministrators() {
			return knoxAdministrators;
		}

		void setKnoxAdministrators(byte[] knoxAdministrators) {
			this.knoxAdministrators = knoxAdministrators;
		}

		byte[] getKnoxAccessors() {
			return knoxAccessors;
		}

		void setKnoxAccessors(byte[] knoxAccessors) {
			this.knoxAccessors = knoxAccessors;
		}

		byte[] getIdAttest() {
			return idAttest;
		}

		void setIdAttest(byte[] idAttest) {
			this.idAttest = idAttest;
		}

		IntegrityStatus getKnoxIntegrity() {
			return knoxIntegrity;
		}

		void setKnoxIntegrity(IntegrityStatus knoxIntegrity) {
			this.knoxIntegrity = knoxIntegrity;
		}

		byte[] getKnoxAttestRecord() {
			return knoxAttestRecord;
		}

		void setKnoxAttestRecord(byte[] knoxAttestRecord) {
			this.knoxAttestRecord = knoxAttestRecord;
		}

		byte[] getSakUID() {
			return sakUID;
		}

		void setSakUID(byte[] sakUID) {
			this.sakUID = sakUID;
		}

		static MeasurementBuilder builder() {
			return new MeasurementBuilder();
		}

		/**
		 * Builds a Measurement from one X.509 certificate. Both extensions must be present, or
		 * build() throws CertificateParsingException.
		 */
		static class MeasurementBuilder {
			private static final String KNOX_EXTENSION_OID = "1.3.6.1.4.1.236.11.3.23.7";
			/**
			 * Tag numbers of the second extension's entries, matched against getTagNo rather than
			 * positions.
			 */
			private static final int KNOX_TEE_PROPERTIES_CHALLENGE_INDEX = 0;
			private static final int KNOX_TEE_PROPERTIES_CREATOR_INDEX = 1;
			private static final int KNOX_TEE_PROPERTIES_ADMINISTRATORS_INDEX = 2;
			private static final int KNOX_TEE_PROPERTIES_ACCESSORS_INDEX = 3;
			private static final int KNOX_TEE_PROPERTIES_ID_ATTEST_INDEX = 4;
			private static final int KNOX_TEE_PROPERTIES_INTEGRITY_STATUS = 5;
			private static final int KNOX_TEE_PROPERTIES_ATTEST_RECORD_HASH = 6;
			private static final String KEY_DESCRIPTION_OID = "1.3.6.1.4.1.11129.2.1.17";
			/**
			 * Fixed positions in the key description sequence. A shorter sequence fails in
			 * getObjectAt.
			 */
			private static final int ATTESTATION_VERSION_INDEX = 0;
			private static final int ATTESTATION_SECURITY_LEVEL_INDEX = 1;
			private static final int KEYMASTER_VERSION_INDEX = 2;
			private static final int KEYMASTER_SECURITY_LEVEL_INDEX = 3;
			private static final int ATTESTATION_CHALLENGE_INDEX = 4;
			private static final int UNIQUE_ID_INDEX = 5;
			private static final int SW_ENFORCED_INDEX = 6;
			private static final int TEE_ENFORCED_INDEX = 7;
			private X509Certificate certificate;

			MeasurementBuilder certificate(X509Certificate certificate) {
				this.certificate = certificate;
				return this;
			}

			/**
			 * Three passes: fixed positions of the key description, tagged entries of the second
			 * extension, then the issuer name.
			 */
			Measurement build() throws CertificateParsingException {
				Measurement model = new Measurement();

				ASN1Sequence seq = getAttestationSequence(certificate);
				model.attestationVersion = Asn1Utils.getIntegerFromAsn1(seq.getObjectAt(ATTESTATION_VERSION_INDEX));
				model.attestationSecurityLevel = Asn1Utils
						.getIntegerFromAsn1(seq.getObjectAt(ATTESTATION_SECURITY_LEVEL_INDEX));
				model.keymasterVersion = Asn1Utils.getIntegerFromAsn1(seq.getObjectAt(KEYMASTER_VERSION_INDEX));
				model.keymasterSecurityLevel = Asn1Utils
						.getIntegerFromAsn1(seq.getObjectAt(KEYMASTER_SECURITY_LEVEL_INDEX));
				model.challenge = Asn1Utils.getByteArrayFromAsn1(seq.getObjectAt(ATTESTATION_CHALLENGE_INDEX));
				model.uniqueId = Asn1Utils.getByteArrayFromAsn1(seq.getObjectAt(UNIQUE_ID_INDEX));
				model.softwareEnforced = AuthorizationList.builder().asn1Encodable(seq.getObjectAt(SW_ENFORCED_INDEX))
						.build();
				// The hardware-enforced list supplies the origin and root of trust that the
				// Verifier scores.
				model.teeEnforced = AuthorizationList.builder().asn1Encodable(seq.getObjectAt(TEE_ENFORCED_INDEX))
						.build();

				// Entries are matched by tag number, so their order does not matter. Untagged
				// entries and tags above 6 are skipped, and a repeated tag keeps its last value.
				ASN1Sequence knoxExtSeq = getKnoxExtensionSequence(certificate);
				for (int i = 0; i < knoxExtSeq.size(); i++) {
					ASN1Encodable entry = knoxExtSeq.getObjectAt(i);
					if (entry instanceof ASN1TaggedObject) {
						switch (((ASN1TaggedObject) entry).getTagNo()) {
						case KNOX_TEE_PROPERTIES_CHALLENGE_INDEX:
							model.knoxChallenge = Asn1Utils.getByteArrayFromAsn1(entry);
							break;
						case KNOX_TEE_PROPERTIES_CREATOR_INDEX:
							model.knoxCreator = Asn1Utils.getByteArrayFromAsn1(entry);
							break;
						case KNOX_TEE_PROPERTIES_ADMINISTRATORS_INDEX:
							model.knoxAdministrators = Asn1Utils.getByteArrayFromAsn1(entry);
							break;
						case KNOX_TEE_PROPERTIES_ACCESSORS_INDEX:
							model.knoxAccessors = Asn1Utils.getByteArrayFromAsn1(entry);
							break;
						case KNOX_TEE_PROPERTIES_ID_ATTEST_INDEX:
							model.idAttest = Asn1Utils.getByteArrayFromAsn1(entry);
							break;
						case KNOX_TEE_PROPERTIES_INTEGRITY_STATUS:
							// The integrity builder gets the tagged entry's inner object, which
							// must be a sequence.
							model.knoxIntegrity = IntegrityStatus.builder()
									.asn1Encodable(((ASN1TaggedObject) entry).getObject()).build();
							break;
						case KNOX_TEE_PROPERTIES_ATTEST_RECORD_HASH:
							model.knoxAttestRecord = Asn1Utils.getByteArrayFromAsn1(entry);
							break;
						default:
							break;

						}
					}
				}

				// Splits the issuer name's string form on commas and takes the first component
				// containing "UID". Example: the component UID="abc" becomes abc once the UID=
				// prefix and the quotes are removed.
				final String[] issuerDNs = certificate.getIssuerDN() != null
						? certificate.getIssuerDN().toString().split(",")
						: null;
				if (issuerDNs != null) {
					for (String item : issuerDNs) {
						if (item.contains("UID")) {
							// The bytes use the platform default charset, and the Verifier turns
							// them back into a string the same way.
							model.sakUID = item.replace("UID=", "").replace("\"", "").getBytes();
							break;
						}
					}
				}

				return model;
			}

			/**
			 * getExtensionValue returns the extension bytes still wrapped in an OCTET STRING.
			 * Those bytes go to Asn1Utils, and an absent or empty extension throws.
			 */
			private ASN1Sequence getAttestationSequence(X509Certificate x509Cert) throws CertificateParsingException {
				byte[] attestationExtensionBytes = x509Cert.getExtensionValue(KEY_DESCRIPTION_OID);
				if (attestationExtensionBytes == null || attestationExtensionBytes.length == 0) {
					throw new CertificateParsingException("Did not find extension with OID " + KEY_DESCRIPTION_OID);
				}
				return Asn1Utils.getAsn1SequenceFromBytes(attestationExtensionBytes);
			}

			/**
			 * Same lookup for the second extension. A missing extension fails the whole
			 * Measurement, so verification cannot go on without it.
			 */
			private ASN1Sequence getKnoxExtensionSequence(X509Certificate x509Cert) throws CertificateParsingException {
				byte[] knoxExtensionSequence = x509Cert.getExtensionValue(KNOX_EXTENSION_OID);
				if (knoxExtensionSequence == null || knoxExtensionSequence.length == 0) {
					throw new CertificateParsingException("Did not find extension with OID " + KNOX_EXTENSION_OID);
				}
				return Asn1Utils.getAsn1SequenceFromBytes(knoxExtensionSequence);
			}

		}
	}
}
