/*
 * Stand-in for the native libraries (see README): the CMS (PKCS#7) work that every signing and
 * enveloping native shares, done with BouncyCastle, and the certificate and key parsing.
 */
package com.cg.stub;

import static com.cg.crypto.CGCryptoJNI.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Function;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

final class Pkcs7 {
	private Pkcs7() {
	}

	static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Text that the applet passed as "UNICODE" bytes (UTF-16 with a BOM). */
	static String unicode(byte[] data) {
		return new String(data, StandardCharsets.UTF_16);
	}

	/** A certificate as Base64 or PEM. */
	static X509Certificate cert(String text) {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Basics.decode(text)));
		} catch (Exception e) {
			throw new Fail(CG_RTN_INVALID_CERT, e);
		}
	}

	static String b64(X509Certificate cert) {
		return b64(der(cert));
	}

	static byte[] der(X509Certificate cert) {
		try {
			return cert.getEncoded();
		} catch (Exception e) {
			throw new Fail(CG_RTN_INVALID_CERT, e);
		}
	}

	static X509Certificate cert(X509CertificateHolder holder) {
		try {
			return new JcaX509CertificateConverter().getCertificate(holder);
		} catch (Exception e) {
			throw new Fail(CG_RTN_INVALID_CERT, e);
		}
	}

	static PrivateKey privateKey(byte[] pkcs8) {
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
		} catch (Exception e) {
			throw new Fail(CG_RTN_INVALID_KEY, e);
		}
	}

	static PublicKey publicKey(byte[] spki) {
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki));
		} catch (Exception e) {
			throw new Fail(CG_RTN_INVALID_KEY, e);
		}
	}

	static KeyPair rsa(int bits) {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(bits);
			return gen.generateKeyPair();
		} catch (Exception e) {
			throw new Fail(CG_RTN_GENKEY_ERROR, e);
		}
	}

	/** A PKCS#10 request signed with the pair's key; the subject is a DN, or a CN when it has no '='. */
	static PKCS10CertificationRequest pkcs10(String subject, KeyPair pair) {
		try {
			X500Name name = subject.contains("=") ? new X500Name(subject)
					: new X500NameBuilder().addRDN(BCStyle.CN, subject).build();
			return new JcaPKCS10CertificationRequestBuilder(name, pair.getPublic())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()));
		} catch (Exception e) {
			throw new Fail(CG_RTN_INVALID_CERTREQ, e);
		}
	}

	static String thumbprint(byte[] der) {
		try {
			return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(der));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The certificates of a PKCS#7 bundle (Base64 or PEM). */
	static List<X509Certificate> bundle(String text) {
		try {
			List<X509Certificate> certs = new ArrayList<>();
			for (X509CertificateHolder h : new CMSSignedData(Basics.decode(text)).getCertificates().getMatches(null))
				certs.add(cert(h));
			return certs;
		} catch (CMSException e) {
			throw new Fail(CG_RTN_INVALID_PKCS7, e);
		}
	}

	/** The end-entity certificate of a bundle: the one that issued none of the others. */
	static X509Certificate userCert(Collection<X509Certificate> certs) {
		for (X509Certificate c : certs) {
			boolean issuer = false;
			for (X509Certificate other : certs)
				issuer |= other != c && other.getIssuerX500Principal().equals(c.getSubjectX500Principal());
			if (!issuer)
				return c;
		}
		throw new Fail(CG_RTN_PKCS7_NO_CERTIFICATE);
	}

	/** Base64 CMS SignedData (SHA-256 with RSA) carrying the signer certificate. */
	static String sign(byte[] data, PrivateKey key, X509Certificate cert, boolean attached) {
		try {
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, cert));
			gen.addCertificate(new JcaX509CertificateHolder(cert));
			return b64(gen.generate(new CMSProcessableByteArray(data), attached).getEncoded("DER"));
		} catch (Exception e) {
			throw new Fail(CG_RTN_SIGN_ERROR, e);
		}
	}

	/**
	 * Verifies a SignedData over the given data, else (none given) over the content that it
	 * carries, and returns the signer certificate.
	 */
	static X509Certificate verify(String signature, byte[] data) {
		CMSSignedData signed;
		try {
			signed = new CMSSignedData(Basics.decode(signature));
			if (data.length > 0 || signed.getSignedContent() == null)
				signed = new CMSSignedData(new CMSProcessableByteArray(data), signed.getEncoded());
		} catch (Exception e) {
			throw new Fail(CG_RTN_INVALID_PKCS7, e);
		}
		X509Certificate signer = null;
		for (SignerInformation si : signed.getSignerInfos().getSigners()) {
			Collection<X509CertificateHolder> match = signed.getCertificates().getMatches(si.getSID());
			if (match.isEmpty())
				throw new Fail(CG_RTN_PKCS7_NO_CERTIFICATE);
			signer = cert(match.iterator().next());
			try {
				if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer)))
					throw new Fail(CG_RTN_BAD_SIGNATURE);
			} catch (Fail e) {
				throw e;
			} catch (Exception e) {
				throw new Fail(CG_RTN_BAD_SIGNATURE, e);
			}
		}
		if (signer == null)
			throw new Fail(CG_RTN_PKCS7_NO_SIGNERINFO);
		return signer;
	}

	/** Base64 CMS EnvelopedData (AES-256, RSA key transport) of the text, in the charset, for the certificate. */
	static String envelope(X509Certificate recipient, String text, Charset charset) {
		try {
			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
			gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient));
			return b64(gen.generate(new CMSProcessableByteArray(text.getBytes(charset)),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build()).toASN1Structure().getEncoded("DER"));
		} catch (Exception e) {
			throw new Fail(CG_RTN_ENCRYPT_ERROR, e);
		}
	}

	/**
	 * Opens an EnvelopedData with the key that keys gives for one of its recipients (issuer and
	 * serial number), and reads its text in the charset; fails with CG_RTN_CERT_NOT_FOUND when it
	 * has none of them.
	 */
	static String open(String enveloped, Function<KeyTransRecipientId, PrivateKey> keys, Charset charset) {
		CMSEnvelopedData env;
		try {
			env = new CMSEnvelopedData(Basics.decode(enveloped));
		} catch (CMSException e) {
			throw new Fail(CG_RTN_INVALID_PKCS7, e);
		}
		for (RecipientInformation r : env.getRecipientInfos().getRecipients()) {
			PrivateKey key = r.getRID() instanceof KeyTransRecipientId ? keys.apply((KeyTransRecipientId) r.getRID()) : null;
			if (key == null)
				continue;
			try {
				return new String(r.getContent(new JceKeyTransEnvelopedRecipient(key)), charset);
			} catch (CMSException e) {
				throw new Fail(CG_RTN_DECRYPT_ERROR, e);
			}
		}
		throw new Fail(CG_RTN_CERT_NOT_FOUND);
	}

	/** Whether the recipient id names this certificate. */
	static boolean names(KeyTransRecipientId id, X509Certificate cert) {
		try {
			return id.match(new JcaX509CertificateHolder(cert));
		} catch (Exception e) {
			return false;
		}
	}
}
