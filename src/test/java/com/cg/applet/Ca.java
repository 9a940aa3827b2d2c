/*
 * Builds a throwaway RSA certificate authority with BouncyCastle for the tests. The constructor
 * makes a key pair and a self-signed CA certificate, and the issue overloads sign leaf
 * certificates, including ones for Base64 PKCS#10 requests. The other helpers package results in
 * forms the applet takes: PKCS#12 files, Base64 CRLs, PEM PKCS#8 keys and certificates-only PKCS#7
 * bundles. Serial numbers come from one static counter shared by every Ca in the JVM, so
 * certificates from different CAs in a run do not repeat a serial.
 */
package com.cg.applet;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/** A test CA, made with BouncyCastle: issues certificates, PFX files and PKCS#7 bundles. */
final class Ca {
	/**
	 * Key usage bit sets for leaf certificates; issue takes 0 to leave the extension out.
	 */
	static final int SIGN = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
	static final int ENCRYPT = KeyUsage.keyEncipherment | KeyUsage.dataEncipherment;
	/**
	 * Seeded with the clock and incremented once for each certificate issued.
	 */
	private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
	final String name;
	/**
	 * Field initializers run before the constructor body, so the self-signed issue there can
	 * already sign with this key.
	 */
	final KeyPair keys = rsa();
	final X509Certificate cert;

	Ca(String name) throws Exception {
		this.name = name;
		// Issuer and subject are both this CA's name and the key is its own, so the certificate is
		// self-signed. It may sign certificates and CRLs and is valid for a year.
		cert = issue(name, keys.getPublic(), KeyUsage.keyCertSign | KeyUsage.cRLSign, true, 365);
	}

	static KeyPair rsa() {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			return gen.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** keyUsage 0: no key usage extension; days below 0: already expired. */
	X509Certificate issue(String cn, PublicKey key, int keyUsage, boolean ca, int days) throws Exception {
		// Validity starts a day back and moves further back only for negative days. With days 30
		// it runs from now-1d to now+30d; with days -1 it runs from now-2d to now-1d, so the
		// certificate is already expired.
		long now = System.currentTimeMillis(), day = 86_400_000L;
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=" + name),
				BigInteger.valueOf(serial.incrementAndGet()), new Date(now - day + Math.min(days, 0) * day),
				new Date(now + days * day), new X500Name("CN=" + cn), key);
		// Both extensions are marked critical.
		if (keyUsage != 0)
			b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		if (ca)
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		return new JcaX509CertificateConverter()
				.getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	X509Certificate issue(String cn, PublicKey key, int keyUsage) throws Exception {
		return issue(cn, key, keyUsage, false, 30);
	}

	/** Signs a Base64 PKCS#10 request, as a CA outside would. */
	X509Certificate issue(String csr, int keyUsage) throws Exception {
		JcaPKCS10CertificationRequest req = new JcaPKCS10CertificationRequest(
				new PKCS10CertificationRequest(Base64.getDecoder().decode(csr)));
		// substring(3) drops the leading CN=, which assumes the request subject is a single CN, so
		// CN=Alice Enrol becomes Alice Enrol. The certificate is a non-CA one valid for 30 days.
		return issue(req.getSubject().toString().substring(3), req.getPublicKey(), keyUsage);
	}

	/** A PFX file with a new key and its certificate. */
	File pfx(File file, String cn, String password, int keyUsage) throws Exception {
		KeyPair pair = rsa();
		// The chain stored is the new leaf followed by this CA's certificate.
		return pfx(file, pair.getPrivate(), password, issue(cn, pair.getPublic(), keyUsage), cert);
	}

	static File pfx(File file, PrivateKey key, String password, Certificate... chain) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// An empty PKCS12 store must be loaded before entries can be set.
		ks.load(null, null);
		// One password protects both the key entry and the file.
		ks.setKeyEntry("key", key, password.toCharArray(), chain);
		try (FileOutputStream out = new FileOutputStream(file)) {
			ks.store(out, password.toCharArray());
		}
		return file;
	}

	/** A Base64 CRL of this CA revoking the certificates, its next update days from now. */
	String crl(int days, X509Certificate... revoked) throws Exception {
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name("CN=" + name), new Date());
		// A negative days value puts the next update in the past, which gives an expired CRL. The
		// long constant makes days times milliseconds a long product, so it cannot overflow int.
		b.setNextUpdate(new Date(System.currentTimeMillis() + days * 86400000L));
		for (X509Certificate c : revoked)
			b.addCRLEntry(c.getSerialNumber(), new Date(), CRLReason.keyCompromise);
		// The DER CRL comes back as bare Base64; callers that need PEM add the armour themselves.
		return Base64.getEncoder().encodeToString(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
	}

	/** A PKCS#8 key as Base64 PEM, encrypted (AES-256) when a password is given. */
	static String pkcs8(PrivateKey key, String password) throws Exception {
		StringWriter out = new StringWriter();
		try (JcaPEMWriter pem = new JcaPEMWriter(out)) {
			// An empty password gives a null encryptor and so an unencrypted key block; any other
			// password gives AES-256-CBC encryption.
			pem.writeObject(new JcaPKCS8Generator(key, password.isEmpty() ? null
					: new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(new BouncyCastleProvider())
							.setPassword(password.toCharArray()).build()));
		}
		return out.toString();
	}

	static String b64(X509Certificate cert) throws Exception {
		return Base64.getEncoder().encodeToString(cert.getEncoded());
	}

	/** A Base64 PKCS#7 bundle of the certificates. */
	static String p7(X509Certificate... certs) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addCertificates(new JcaCertStore(java.util.List.of(certs)));
		// With no signers and absent content, the bundle carries only the certificates.
		return Base64.getEncoder().encodeToString(gen.generate(new org.bouncycastle.cms.CMSAbsentContent()).getEncoded());
	}
}
