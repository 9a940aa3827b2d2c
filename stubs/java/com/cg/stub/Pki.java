/*
 * Stand-in for the native libraries (see README): OCSP queries (to the CA's OCSP server, or the
 * OCSP responder stand-in), certificate chains with CRLs, and signing, verifying and enveloping
 * with software keys given as strings (a certificate and a PKCS#8 key, encrypted when a password
 * is given).
 */
package com.cg.stub;

import static com.cg.crypto.CGCryptoJNI.*;
import static com.cg.stub.Pkcs7.b64;
import static com.cg.stub.Pkcs7.unicode;

import com.cg.crypto.CGCryptoJNI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public final class Pki {
	/** An OCSP request in the making, and the answer it got. */
	static final class Request {
		X509Certificate requestor, cert, issuer;
		String url;
		final List<Extension> extensions = new ArrayList<>(), single = new ArrayList<>();
		BasicOCSPResp response;
		CertificateID id;
	}

	/** A store of CA certificates and CRLs for chain checks. */
	static final class Chain {
		final List<X509Certificate> certs = new ArrayList<>();
		final List<X509CRL> crls = new ArrayList<>();
	}

	private Pki() {
	}

	/** Certificates from a PKCS#7 bundle or one certificate; none when empty. */
	static List<X509Certificate> certs(String text) {
		if (text == null || text.isBlank())
			return new ArrayList<>();
		try {
			return Pkcs7.bundle(text);
		} catch (Fail notBundle) {
			return new ArrayList<>(List.of(Pkcs7.cert(text)));
		}
	}

	/** A PKCS#8 key (Base64 or PEM); encrypted under the password when one is given. */
	static PrivateKey key(String text, String password) {
		byte[] der = Basics.decode(text);
		if (password == null || password.isEmpty())
			return Pkcs7.privateKey(der);
		try {
			return new JcaPEMKeyConverter().getPrivateKey(new PKCS8EncryptedPrivateKeyInfo(der)
					.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider())
							.build(password.toCharArray())));
		} catch (Exception e) {
			throw new Fail(CG_RTN_PASSWD_INVALID, e);
		}
	}

	static X509Certificate issuer(X509Certificate cert, List<X509Certificate> candidates) {
		for (X509Certificate c : candidates)
			if (c.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
				try {
					cert.verify(c.getPublicKey());
					return c;
				} catch (Exception e) {
					// another key of the same name
				}
		throw new Fail(CG_RTN_CERT_NOISSUER);
	}

	// ---- OCSP ----

	static byte[] post(String url, byte[] body) {
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setConnectTimeout(10000);
			http.setReadTimeout(10000);
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/ocsp-request");
			try (OutputStream out = http.getOutputStream()) {
				out.write(body);
			}
			try (InputStream in = http.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			throw new Fail(CG_RTN_BAD_NETPATH, e);
		}
	}

	/**
	 * Signs the request with the requestor's key, sends it, checks the answer's signature (the VA
	 * certificate when given, else the issuer's) and keeps it: 0 good, else CG_RTN_CERT_REVOKED or
	 * CG_RTN_CERT_NOISSUER (unknown to the responder).
	 */
	static int query(Request r, PrivateKey key, String va, String url) {
		BasicOCSPResp basic;
		try {
			r.id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
					new JcaX509CertificateHolder(r.issuer), r.cert.getSerialNumber());
			OCSPReqBuilder b = new OCSPReqBuilder();
			b.addRequest(r.id, r.single.isEmpty() ? null : new Extensions(r.single.toArray(new Extension[0])));
			if (!r.extensions.isEmpty())
				b.setRequestExtensions(new Extensions(r.extensions.toArray(new Extension[0])));
			JcaX509CertificateHolder requestor = new JcaX509CertificateHolder(r.requestor);
			b.setRequestorName(requestor.getSubject());
			byte[] request = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key),
					new X509CertificateHolder[] { requestor }).getEncoded();
			OCSPResp resp = new OCSPResp(post(url, request));
			if (resp.getStatus() != OCSPResp.SUCCESSFUL)
				throw new Fail(CG_RTN_VERIFY_ERROR);
			basic = (BasicOCSPResp) resp.getResponseObject();
			X509Certificate signer = va == null || va.isEmpty() ? r.issuer : Pkcs7.cert(va);
			if (!basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(signer)))
				throw new Fail(CG_RTN_VERIFY_ERROR);
		} catch (Fail e) {
			throw e;
		} catch (Exception e) {
			throw new Fail(CG_RTN_VERIFY_ERROR, e);
		}
		r.response = basic;
		SingleResp single = single(r);
		if (single.getCertStatus() == CertificateStatus.GOOD)
			return CG_RTN_SUCCESS;
		throw new Fail(single.getCertStatus() instanceof RevokedStatus ? CG_RTN_CERT_REVOKED : CG_RTN_CERT_NOISSUER);
	}

	static SingleResp single(Request r) {
		if (r.response == null)
			throw new Fail(CG_RTN_OBJ_NOT_FOUND);
		for (SingleResp s : r.response.getResponses())
			if (s.getCertID().equals(r.id))
				return s;
		throw new Fail(CG_RTN_VERIFY_ERROR);
	}

	/** rootCerts: the CA certificates (a PKCS#7 bundle or one certificate); VA cert: "" for the issuer. */
	public static int CryptOCSPVerifyCert(CGCryptoJNI self, String requestorCert, String requestorKey, String password,
			String cert, String rootCerts, String vaCert, String url) {
		Request r = new Request();
		r.requestor = Pkcs7.userCert(certs(requestorCert));
		r.cert = Pkcs7.cert(cert);
		r.issuer = issuer(r.cert, certs(rootCerts));
		return query(r, key(requestorKey, password), vaCert, url);
	}

	/** A request handle for the token certificate whose CN is the subject. */
	@Bridge.Handle
	public static int P11CryptCreateOCSPRequest(CGCryptoJNI self, String requestorCert, String subject,
			String rootChain, String url, int flags) {
		Request r = new Request();
		for (Token.Obj o : Token.find(Token.session(self), Token.CERTIFICATE, null))
			if (Store.cn(o.cert().getSubjectX500Principal()).equals(subject))
				r.cert = o.cert();
		if (r.cert == null)
			throw new Fail(CG_RTN_CERT_NOT_FOUND);
		r.requestor = Pkcs7.userCert(certs(requestorCert));
		r.issuer = issuer(r.cert, certs(rootChain));
		r.url = url;
		return Basics.handle(r);
	}

	static Extension extension(String oid, String value, int critical) {
		try {
			return new Extension(new ASN1ObjectIdentifier(oid), critical != 0,
					new DEROctetString(value.getBytes(StandardCharsets.UTF_8)));
		} catch (IllegalArgumentException e) {
			throw new Fail(CG_RTN_INVALID_PARAM, e);
		}
	}

	public static int CryptOCSPReqAddReqExtensionByOID(CGCryptoJNI self, int handle, String oid, String value, int critical) {
		Basics.handle(handle, Request.class).extensions.add(extension(oid, value, critical));
		return CG_RTN_SUCCESS;
	}

	public static int CryptOCSPReqAddSingleReqExtensionByOID(CGCryptoJNI self, int handle, String oid, String value,
			int critical) {
		Basics.handle(handle, Request.class).single.add(extension(oid, value, critical));
		return CG_RTN_SUCCESS;
	}

	/** Signs the request with the token key of the label; url "" is the one given at creation. */
	public static int P11CryptOCSPVerifyCertByOCSPReq(CGCryptoJNI self, int handle, String label, String vaCert,
			String url, int flags) {
		Request r = Basics.handle(handle, Request.class);
		Token.Session s = Token.session(self);
		Token.loggedIn(s);
		PrivateKey key = Pkcs7.privateKey(Token.one(s, Token.PRIVATE_KEY, label).value());
		return query(r, key, vaCert, url == null || url.isEmpty() ? r.url : url);
	}

	/** Sets getExtValue (the value as text) and getCritical (1 or 0). */
	static int found(CGCryptoJNI self, Extension e) {
		if (e == null)
			throw new Fail(CG_RTN_OBJ_NOT_FOUND);
		Basics.setField(self, "gblobRSP_p", new String(e.getExtnValue().getOctets(), StandardCharsets.UTF_8));
		Basics.setField(self, "giCritical", e.isCritical() ? 1 : 0);
		return CG_RTN_SUCCESS;
	}

	public static int CryptOCSPRspGetRspExtensionByOID(CGCryptoJNI self, int handle, String oid, int flags) {
		Request r = Basics.handle(handle, Request.class);
		single(r);
		return found(self, r.response.getExtension(new ASN1ObjectIdentifier(oid)));
	}

	public static int CryptOCSPRspGetSingleRspExtensionByOID(CGCryptoJNI self, int handle, String oid, int flags) {
		return found(self, single(Basics.handle(handle, Request.class)).getExtension(new ASN1ObjectIdentifier(oid)));
	}

	// ---- chains ----

	static X509CRL crl(String text) {
		try {
			return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(Basics.decode(text)));
		} catch (Fail e) {
			throw e;
		} catch (Exception e) {
			throw new Fail(CG_RTN_INVALID_CRL, e);
		}
	}

	@Bridge.Handle
	public static long CryptLoadStore(CGCryptoJNI self, String certs, String crls) {
		Chain chain = new Chain();
		chain.certs.addAll(certs(certs));
		if (crls != null)
			for (String crl : crls.split("(?=-----BEGIN)"))
				if (!crl.isBlank())
					chain.crls.add(crl(crl));
		return Basics.handle(chain);
	}

	/** Adds a token certificate to the store. */
	public static int CryptAddCertToStore(CGCryptoJNI self, int store, int cert) {
		Basics.handle(store, Chain.class).certs.add(Token.object(cert, Token.CERTIFICATE).cert());
		return CG_RTN_SUCCESS;
	}

	public static int CryptAddCRLToStore(CGCryptoJNI self, String crl, long store) {
		Basics.handle((int) store, Chain.class).crls.add(crl(crl));
		return CG_RTN_SUCCESS;
	}

	public static long CryptVerifyCertChain(CGCryptoJNI self, int cert, int store, int flags, int time) {
		return chain(Token.object(cert, Token.CERTIFICATE).cert(), store, flags);
	}

	/**
	 * Checks a certificate's chain up to a self-signed certificate of the store, each
	 * certificate's validity and, when flags has CG_FLAG_VERIFY_CRL, the issuer's CRL, which
	 * must not be past its nextUpdate.
	 */
	static int chain(X509Certificate c, int store, int flags) {
		Chain chain = Basics.handle(store, Chain.class);
		for (int depth = 0; depth < 16; depth++) {
			try {
				c.checkValidity();
			} catch (Exception e) {
				throw new Fail(CG_RTN_CERT_EXPIRED, e);
			}
			if (c.getSubjectX500Principal().equals(c.getIssuerX500Principal()) && chain.certs.contains(c))
				return CG_RTN_SUCCESS;
			X509Certificate issuer = issuer(c, chain.certs);
			if ((flags & CG_FLAG_VERIFY_CRL) != 0)
				revoked(c, issuer, chain.crls);
			c = issuer;
		}
		throw new Fail(CG_RTN_CERT_NOISSUER);
	}

	static void revoked(X509Certificate cert, X509Certificate issuer, List<X509CRL> crls) {
		for (X509CRL crl : crls)
			if (crl.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
				try {
					crl.verify(issuer.getPublicKey());
				} catch (Exception e) {
					throw new Fail(CG_RTN_CRL_BAD_SIGNATURE, e);
				}
				if (crl.getNextUpdate() != null && crl.getNextUpdate().before(new Date()))
					throw new Fail(CG_RTN_CRL_EXPIRED);
				if (crl.isRevoked(cert))
					throw new Fail(CG_RTN_CERT_REVOKED);
				return;
			}
		throw new Fail(CG_RTN_CRL_NOT_FOUND);
	}

	// ---- software keys ----

	/** Attached unless flags has CG_FLAG_DETACHMSG. */
	public static String CryptSign(CGCryptoJNI self, String cert, String key, String password, int store, byte[] data,
			int flags, int usage) {
		return Pkcs7.sign(data, key(key, password), Pkcs7.cert(cert), (flags & CG_FLAG_DETACHMSG) == 0);
	}

	/** The signature, then with CG_FLAG_VERIFY_CERTCHAIN or CG_FLAG_VERIFY_CRL the signer's chain in the store. */
	public static int CryptVerify(CGCryptoJNI self, int store, String signature, byte[] data, String subject, int flags,
			int usage, int time) {
		X509Certificate signer = Store.verify(self, signature, data, subject);
		return (flags & CG_FLAG_VERIFY_FULL) == 0 ? CG_RTN_SUCCESS : chain(signer, store, flags);
	}

	public static String CryptCertEncrypt(CGCryptoJNI self, String cert, byte[] data, int flags, int usage) {
		return Pkcs7.envelope(Pkcs7.cert(cert), unicode(data), StandardCharsets.UTF_8);
	}

	public static String CryptCertDecrypt(CGCryptoJNI self, String cert, String key, String password, String enveloped,
			int flags, int usage) {
		X509Certificate c = Pkcs7.cert(cert);
		PrivateKey k = key(key, password);
		return Pkcs7.open(enveloped, id -> Pkcs7.names(id, c) ? k : null, StandardCharsets.UTF_8);
	}

	/** A file's text (PEM or Base64) or DER as Base64. */
	static String file(String path) {
		try {
			byte[] data = Files.readAllBytes(new File(path).toPath());
			return data.length > 0 && data[0] == 0x30 ? b64(data) : new String(data, StandardCharsets.US_ASCII);
		} catch (IOException e) {
			throw new Fail(CG_RTN_FILE_NOT_FOUND, e);
		}
	}

	/** A certificate file and its PKCS#8 key file (encrypted under the password, or plain) into a PFX under the password. */
	public static long CryptNBDisk2PFX(CGCryptoJNI self, String certPath, String keyPath, String password, String pfxPath,
			long flags) {
		X509Certificate cert = Pkcs7.cert(file(certPath));
		String key = file(keyPath);
		PrivateKey k = key.contains("ENCRYPTED") ? key(key, password) : key(key, "");
		Store.pfx(new File(pfxPath), k, new Certificate[] { cert }, password);
		return CG_RTN_SUCCESS;
	}

	/** The certificate's extensions, "OID=hex of the value" each, joined by ';'. */
	public static String CryptCertGetExtension(CGCryptoJNI self, String cert, int flags) {
		X509Certificate c = Pkcs7.cert(cert);
		List<String> out = new ArrayList<>();
		for (Set<String> oids : Arrays.asList(c.getCriticalExtensionOIDs(), c.getNonCriticalExtensionOIDs()))
			if (oids != null)
				for (String oid : oids)
					out.add(oid + "=" + HexFormat.of().withUpperCase().formatHex(c.getExtensionValue(oid)));
		return String.join(";", out);
	}
}
