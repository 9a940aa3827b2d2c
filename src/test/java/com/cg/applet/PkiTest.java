/*
 * Exercises the applet's software PKI calls against a test CA. These are OCSP checks answered by a
 * local HTTP responder, chain verification with CRLs, signing and verifying with keys given as
 * PEM, envelopes, and building a PFX from certificate and key files. Setup issues three
 * certificates and lists the revoked one's serial for the responder, then starts the responder on
 * a free port. It then formats and logs into a token in Reader P for the tests that keep objects
 * there. Good and Revoked share one key pair, so only their certificates tell them apart.
 */
package com.cg.applet;

import static com.cg.crypto.CGCryptoJNI.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cg.stub.OcspResponder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PkiTest extends PageTest {
	static Ca ca;
	/**
	 * The requestor keys sign OCSP requests, and keys belongs to both Good and Revoked.
	 */
	static KeyPair requestorKeys = Ca.rsa(), keys = Ca.rsa();
	static X509Certificate requestor, good, revoked;
	static HttpServer responder;
	static String url;
	@TempDir
	static File dir;

	/** The CA's OCSP responder stand-in on a free loopback port, and a card in Reader P. */
	@BeforeAll
	static void responder() throws Exception {
		ca = new Ca("Pki CA");
		requestor = ca.issue("Requestor", requestorKeys.getPublic(), Ca.SIGN);
		good = ca.issue("Good", keys.getPublic(), Ca.SIGN | Ca.ENCRYPT);
		revoked = ca.issue("Revoked", keys.getPublic(), Ca.SIGN);
		// The file handed to the responder holds Revoked's serial as lowercase hex, followed by a
		// newline.
		File list = Files.writeString(new File(dir, "revoked.txt").toPath(), revoked.getSerialNumber().toString(16) + "\n").toFile();
		// The responder gets the CA's key and certificate as a PFX. Port 0 lets the system pick a
		// free port, which is read back to build the URL.
		responder = new OcspResponder(Ca.pfx(new File(dir, "ca.pfx"), ca.keys.getPrivate(), "pw", ca.cert), "pw", list).start(0);
		url = "http://127.0.0.1:" + responder.getAddress().getPort() + "/";
		// A card folder in Reader P gives the PKCS#11 calls a token. The module is loaded, a
		// session is opened, and the token is formatted before the login with 1234.
		new File(System.getProperty("cgcrypto.windir"), "readers/Reader P/card").mkdirs();
		applet.P11Init("BOTPKCS11.dll");
		applet.P11SessionOpen();
		applet.P11TokenFormat("so", "1234");
		applet.P11Login("1234");
	}

	@AfterAll
	static void stop() {
		responder.stop(0);
	}

	static String pem(String crl) {
		return "-----BEGIN X509 CRL-----\n" + crl + "\n-----END X509 CRL-----\n";
	}

	int ocsp(X509Certificate cert, String roots, String key, String password, String va, String at) throws Exception {
		// The Requestor certificate is always the one sent, and key and password must belong to
		// it. roots lists the trusted issuers and at is the responder URL.
		return applet.CryptOCSPVerifyCert(Ca.b64(requestor), key, password, Ca.b64(cert), roots, va, at);
	}

	@Test
	void oneShotOcsp() throws Exception {
		String key = Ca.pkcs8(requestorKeys.getPrivate(), ""), roots = Ca.p7(ca.cert);
		// Good passes, Revoked is reported revoked, and without roots the issuer stays unknown.
		assertEquals(0, ocsp(good, roots, key, "", "", url));
		assertEquals(CG_RTN_CERT_REVOKED, ocsp(revoked, roots, key, "", "", url));
		assertEquals(CG_RTN_CERT_NOISSUER, ocsp(good, "", key, "", "", url));
		Ca other = new Ca("Other CA");
		X509Certificate stranger = other.issue("Stranger", keys.getPublic(), 0);
		// A certificate from another CA fails verification even with its own root. Passing the Pki
		// CA certificate as va changes the result to NOISSUER.
		assertEquals(CG_RTN_VERIFY_ERROR, ocsp(stranger, Ca.b64(other.cert), key, "", "", url));
		assertEquals(CG_RTN_CERT_NOISSUER, ocsp(stranger, Ca.b64(other.cert), key, "", Ca.b64(ca.cert), url));
		// A key encrypted with kp works only with that password.
		assertEquals(0, ocsp(good, roots, Ca.pkcs8(requestorKeys.getPrivate(), "kp"), "kp", "", url));
		assertEquals(CG_RTN_PASSWD_INVALID, ocsp(good, roots, Ca.pkcs8(requestorKeys.getPrivate(), "kp"), "bad", "", url));
		// A request to port 1 on loopback gives BAD_NETPATH.
		assertEquals(CG_RTN_BAD_NETPATH, ocsp(good, roots, key, "", "", "http://127.0.0.1:1/"));
	}

	@Test
	void ocspWithTokenKeyAndExtensions() throws Exception {
		byte[] pfx = Files.readAllBytes(Ca.pfx(new File(dir, "h.pfx"), keys.getPrivate(), "pw", good).toPath());
		// Imports Good's key and certificate onto the token under the label holder, which the
		// verify call names later.
		applet.P11PFXImportSC(Base64.getEncoder().encodeToString(pfx), "pw", "holder", 0);
		// The handle collects request extensions now and the response's extensions after
		// verification.
		int h = applet.P11CryptCreateOCSPRequest(Ca.b64(good), "Good", Ca.b64(ca.cert), url, 0);
		assertTrue(h > 0);
		assertEquals(0, applet.CryptOCSPReqAddReqExtensionByOID(h, "1.2.3.4", "request value", 1));
		assertEquals(0, applet.CryptOCSPReqAddSingleReqExtensionByOID(h, "1.2.3.5", "single value", 0));
		assertEquals(CG_RTN_OBJ_NOT_FOUND, applet.CryptOCSPRspGetRspExtensionByOID(h, "1.2.3.4", 0));
		assertEquals(0, applet.P11CryptOCSPVerifyCertByOCSPReq(h, "holder", "", "", 0));
		// After verification the response carries both extensions with their values and
		// criticality. Each lookup sets what getExtValue and getCritical return next.
		assertEquals(0, applet.CryptOCSPRspGetRspExtensionByOID(h, "1.2.3.4", 0));
		assertEquals("request value", applet.getExtValue());
		assertEquals(1, applet.getCritical());
		assertEquals(0, applet.CryptOCSPRspGetSingleRspExtensionByOID(h, "1.2.3.5", 0));
		assertEquals("single value", applet.getExtValue());
		assertEquals(0, applet.getCritical());
		assertEquals(CG_RTN_OBJ_NOT_FOUND, applet.CryptOCSPRspGetSingleRspExtensionByOID(h, "1.2.3.9", 0));
		// A label the token lacks yields handle 0 and CERT_NOT_FOUND.
		assertEquals(0, applet.P11CryptCreateOCSPRequest(Ca.b64(good), "Nobody", Ca.b64(ca.cert), url, 0));
		assertEquals(CG_RTN_CERT_NOT_FOUND, applet.GetErrorCode());
	}

	@Test
	void chainsWithCrls() throws Exception {
		applet.P11WriteX509Cert(Ca.b64(good), "leaf", "");
		applet.P11WriteX509Cert(Ca.b64(ca.cert), "root", "");
		// DetectObject returns a handle to the token certificate with that label, which is the
		// form CryptVerifyCertChain takes.
		int leaf = applet.P11DetectObject("leaf", 2, 0);
		int store = (int) applet.CryptLoadStore("", "");
		// An empty store knows no issuer until the root is added to it.
		assertEquals(CG_RTN_CERT_NOISSUER, applet.CryptVerifyCertChain(leaf, store, 0, 0));
		assertEquals(0, applet.CryptAddCertToStore(store, applet.P11DetectObject("root", 2, 0)));
		assertEquals(0, applet.CryptVerifyCertChain(leaf, store, 0, 0));
		// With the CRL flag a CRL from the issuer is required, and an empty one from this CA is
		// enough.
		assertEquals(CG_RTN_CRL_NOT_FOUND, applet.CryptVerifyCertChain(leaf, store, CG_FLAG_VERIFY_CRL, 0));
		assertEquals(0, applet.CryptAddCRLToStore(ca.crl(1), store));
		assertEquals(0, applet.CryptVerifyCertChain(leaf, store, CG_FLAG_VERIFY_CRL, 0));
		// The store accepts CRLs either as concatenated PEM blocks or as one bare Base64 CRL. This
		// CA's revoking CRL decides the result even when another CA's CRL comes first.
		String others = pem(new Ca("Other CA").crl(1)), revoking = pem(ca.crl(1, good));
		int revokedStore = (int) applet.CryptLoadStore(Ca.p7(ca.cert), others + revoking);
		assertEquals(CG_RTN_CERT_REVOKED, applet.CryptVerifyCertChain(leaf, revokedStore, CG_FLAG_VERIFY_CRL, 0));
		// crl(-1) has its next update in the past.
		int expired = (int) applet.CryptLoadStore(Ca.p7(ca.cert), ca.crl(-1));
		assertEquals(CG_RTN_CRL_EXPIRED, applet.CryptVerifyCertChain(leaf, expired, CG_FLAG_VERIFY_CRL, 0));
		// days -1 issues a certificate whose validity ended a day ago.
		applet.P11WriteX509Cert(Ca.b64(ca.issue("Old", keys.getPublic(), 0, false, -1)), "old", "");
		assertEquals(CG_RTN_CERT_EXPIRED, applet.CryptVerifyCertChain(applet.P11DetectObject("old", 2, 0), store, 0, 0));
	}

	@Test
	void softwareSignAndVerify() throws Exception {
		String cert = Ca.b64(good), key = Ca.pkcs8(keys.getPrivate(), "");
		// Flag 0 embeds the data in the signature, while CG_FLAG_DETACHMSG leaves it out, so
		// verification must then be given the data.
		String attached = applet.CryptSign(cert, key, "", 0, "data", 0, 1);
		// Naming Good as the expected signer passes and returns the signer certificate. Naming
		// Revoked, which shares the key, fails with BAD_SIGNATURE.
		assertEquals(0, applet.CryptVerify(0, attached, "", "Good", 0, 1, 0));
		assertEquals(cert, applet.GetVerifyRtnSignerCert());
		String detached = applet.CryptSign(cert, key, "", 0, "data", CG_FLAG_DETACHMSG, 1);
		assertEquals(0, applet.CryptVerify(0, detached, "data", "", 0, 1, 0));
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.CryptVerify(0, detached, "date", "", 0, 1, 0));
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.CryptVerify(0, attached, "", "Revoked", 0, 1, 0));
		// Data given for an attached signature must match the embedded content.
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.CryptVerify(0, attached, "other data", "", 0, 1, 0));
		int bare = (int) applet.CryptLoadStore("", ""), full = (int) applet.CryptLoadStore(Ca.p7(ca.cert), ca.crl(1));
		// With CG_FLAG_VERIFY_FULL the store must hold the issuer, and a CRL listing Good turns
		// the result into CERT_REVOKED.
		assertEquals(CG_RTN_CERT_NOISSUER, applet.CryptVerify(bare, attached, "", "", CG_FLAG_VERIFY_FULL, 1, 0));
		assertEquals(0, applet.CryptVerify(full, attached, "", "", CG_FLAG_VERIFY_FULL, 1, 0));
		int revoking = (int) applet.CryptLoadStore(Ca.p7(ca.cert), ca.crl(1, good));
		assertEquals(CG_RTN_CERT_REVOKED, applet.CryptVerify(revoking, attached, "", "", CG_FLAG_VERIFY_FULL, 1, 0));
	}

	@Test
	void softwareEnvelopes() throws Exception {
		// Encrypts to Good. The key is passed encrypted with pw and opened with that password,
		// while the Requestor is no recipient, which gives CERT_NOT_FOUND.
		String cipher = applet.CryptCertEncrypt(Ca.b64(good), "機密 data", 0, 2);
		assertEquals("機密 data", applet.CryptCertDecrypt(Ca.b64(good), Ca.pkcs8(keys.getPrivate(), "pw"), "pw", cipher, 0, 2));
		assertNull(applet.CryptCertDecrypt(Ca.b64(requestor), Ca.pkcs8(requestorKeys.getPrivate(), ""), "", cipher, 0, 2));
		assertEquals(CG_RTN_CERT_NOT_FOUND, applet.GetErrorCode());
	}

	@Test
	void pfxFromCertificateAndKeyFiles() throws Exception {
		File cert = Files.write(new File(dir, "nb.cer").toPath(), good.getEncoded()).toFile();
		File key = Files.writeString(new File(dir, "nb.key").toPath(), Ca.pkcs8(keys.getPrivate(), "pw")).toFile();
		// Combines the DER certificate file and the encrypted PEM key into a PFX. The PFX is then
		// imported into the user store and matched to Good by digest.
		assertEquals(0, applet.CryptNBDisk2PFX(cert.getPath(), key.getPath(), "pw", new File(dir, "nb.pfx").getPath(), 0));
		assertEquals(0, applet.CAPIImportPKCS12("pw", dir.getPath(), "nb.pfx", 0));
		assertEquals(applet.CAPICertGetDigest(Ca.b64(good), 1), applet.CAPICertGetDigest(applet.CAPIGetCerts("", "Good", 3, 1, 0)[0], 1));
		assertEquals(CG_RTN_FILE_NOT_FOUND, applet.CryptNBDisk2PFX(cert.getPath() + "x", key.getPath(), "pw", new File(dir, "x.pfx").getPath(), 0));
		// issue adds only the key usage extension to non-CA certificates, so extension 0 is the
		// key usage OID.
		assertTrue(applet.CryptCertGetExtension(Ca.b64(good), 0).startsWith("2.5.29.15="));
	}
}
