/*
 * Tests the applet's store-based calls, with keys in the default provider and certificates in the
 * current user's store and a second store. It covers enrolment by PKCS#10, installing or accepting
 * the issued certificate, single and multi-part signing, envelopes, password-based symmetric
 * encryption, certificate field readers, and PKCS#12 export and password changes. Bob's PFX is
 * imported once for the class, and many tests sign or decrypt as him. All tests share one applet,
 * so a setting changed in one test carries into the tests that run after it.
 */
package com.cg.applet;

import static com.cg.crypto.CGCryptoJNI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoreTest extends PageTest {
	static Ca ca;
	@TempDir
	static File dir;

	/** "Bob Store" (sign and encrypt) in the current user's store, from a PFX. */
	@BeforeAll
	static void importBob() throws Exception {
		ca = new Ca("Store CA");
		// Key usage 0 leaves the extension out, so Bob's certificate serves both for signing and
		// for encryption.
		ca.pfx(new File(dir, "bob.pfx"), "Bob Store", "pw", 0);
		assertEquals(0, applet.CAPIImportPKCS12("pw", dir.getPath(), "bob.pfx", 0));
	}

	@Test
	void enrolSignAndVerify() throws Exception {
		// createPkcs10 makes a new key in the default provider and returns a Base64 request, which
		// the CA signs with signing usage only.
		String csr = applet.createPkcs10("Alice Enrol", applet.providerName, 1, 1, 0, 0);
		X509Certificate issued = ca.issue(csr, Ca.SIGN);
		assertEquals(0, applet.installCert(Ca.b64(issued)));
		String[] certs = applet.CAPIGetCerts(applet.providerName, "Alice Enrol", 3, 1, 0);
		assertArrayEquals(new String[] { Ca.b64(issued) }, certs);
		String sig = applet.CAPISign("hello", "UTF8", "Alice Enrol", "", "", "", 1, 1, -1);
		assertEquals(0, applet.CAPIVerify(sig, "", "Alice Enrol", 0, 1, 0));
		assertEquals(Ca.b64(issued), applet.GetVerifyRtnSignerCert());
		// Installing the same certificate a second time is refused with UNMATCH_CERT_KEY.
		assertEquals(CG_RTN_UNMATCH_CERT_KEY, applet.installCert(Ca.b64(issued)));
		// Changing the eighth argument from 1 to 2 finds no certificate, and Alice's certificate
		// has only signing usage.
		assertNull(applet.CAPISign("hello", "UTF8", "Alice Enrol", "", "", "", 1, 2, -1));
		assertEquals(CG_RTN_CERT_NOT_FOUND, applet.GetErrorCode());
	}

	@Test
	void acceptIntoEitherStoreAndDelete() throws Exception {
		// The 1024-bit length applies to Carol's request only, and is reset to 2048 so that later
		// requests in the class are unaffected.
		assertEquals(0, applet.setRsaKeyLength(1024));
		String p7 = Ca.p7(ca.cert, ca.issue(applet.createPkcs10("Carol Machine", applet.providerName, 1, 1, 0, 0), Ca.SIGN));
		applet.setRsaKeyLength(2048);
		// Store 2 receives the certificate. It is found there, even by the partial name Carol, but
		// not in store 3.
		assertEquals(0, applet.CAPIAcceptPKCS7(p7, 2));
		assertEquals(applet.providerName, applet.CAPIUsrCertGetProvName("Carol Machine", 2, 1));
		assertNull(applet.CAPIGetCerts("", "Carol Machine", 3, 1, 0));
		assertEquals(CG_RTN_CERT_NOT_FOUND, applet.GetErrorCode());
		String[] machine = applet.CAPIGetCerts("", "Carol", 2, 1, 0);
		// The modulus length shows that the key length setting took effect.
		assertEquals(1024, ((java.security.interfaces.RSAPublicKey) applet_cert(machine[0]).getPublicKey()).getModulus().bitLength());
		// After the delete the certificate is no longer found in store 2.
		assertEquals(0, applet.CAPIDeleteUsrCert("", "Carol Machine", 1, 1));
		assertNull(applet.CAPIGetCerts("", "Carol Machine", 2, 1, 0));

		// This flag stays set on the shared applet for the tests that run after this one.
		applet.DeleteRequestCert = CG_FLAG_DELETE_REQUEST_CERT;
		String p7user = Ca.p7(ca.issue(applet.createPkcs10("Dan Accept", applet.providerName, 1, 1, 0, 0), Ca.SIGN));
		assertEquals(0, applet.acceptPKCS7(p7user));
		assertEquals(1, applet.CAPIGetCerts("", "Dan Accept", 3, 1, 0).length);
		// Provider index 0 is the default provider, and an index past the list gives null.
		assertEquals(applet.providerName, applet.enumProviders(0));
		assertNull(applet.enumProviders(9));
	}

	/**
	 * Parses a Base64 DER certificate.
	 */
	static X509Certificate applet_cert(String b64) throws Exception {
		return (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(b64)));
	}

	@Test
	void detachedSignatureAndTampering() {
		// A seventh argument of 0 gives a detached signature, which verifies only with matching
		// data.
		String sig = applet.CAPISignEx("data", "UTF8", "Bob Store;Store CA", "", applet.providerName, "", 0, 1, "", "", -1);
		assertEquals(0, applet.CAPIVerify(sig, "data", "", 0, 1, 0));
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.CAPIVerify(sig, "other", "", 0, 1, 0));
		String attached = applet.CAPISign("data", "UTF8", "Bob Store", "", "", "", 1, 1, -1);
		// An attached signature also fails when the data given differs from its content.
		assertEquals(0, applet.CAPIVerify(attached, "data", "", 0, 1, 0));
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.CAPIVerify(attached, "other", "", 0, 1, 0));
		byte[] der = java.util.Base64.getDecoder().decode(attached);
		// Flipping one bit near the end of the DER breaks verification.
		der[der.length - 10] ^= 1;
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.CAPIVerify(java.util.Base64.getEncoder().encodeToString(der), "", "", 0, 1, 0));
		// Adding ;Store CA to the name finds Bob, while ;Other CA finds no certificate.
		assertNull(applet.CAPISignEx("data", "UTF8", "Bob Store;Other CA", "", "", "", 0, 1, "", "", -1));
		assertEquals(CG_RTN_CERT_NOT_FOUND, applet.GetErrorCode());
	}

	@Test
	void multiSign() {
		// Each MultiSignUpdate returns a complete signature that verifies alone. After
		// MultiSignFinal, further updates fail with INVALID_HANDLE.
		assertEquals(0, applet.MultiSignInit("Bob Store", "", "", "", 0, 1, "", "", -1));
		for (String data : new String[] { "one", "two" })
			assertEquals(0, applet.CAPIVerify(applet.MultiSignUpdate(data, "UTF8", 0), "", "Bob Store", 0, 1, 0));
		assertEquals(0, applet.MultiSignFinal());
		assertNull(applet.MultiSignUpdate("three", "UTF8", 0));
		assertEquals(CG_RTN_INVALID_HANDLE, applet.GetErrorCode());

		// CAPIMultiSignInit returns a positive handle. A second finish fails with INVALID_HANDLE,
		// and an unknown provider gives CRYPTCONTEXT_ERROR.
		int h = applet.CAPIMultiSignInit(applet.providerName, 0);
		assertTrue(h > 0);
		applet.CAPIMultiSignFinal(0);
		assertEquals(0, applet.GetErrorCode());
		applet.CAPIMultiSignFinal(0);
		assertEquals(CG_RTN_INVALID_HANDLE, applet.GetErrorCode());
		applet.CAPIMultiSignInit("No Such CSP", 0);
		assertEquals(CGCAPI_RTN_CRYPTCONTEXT_ERROR, applet.GetErrorCode());
	}

	@Test
	void envelopeAndOpen() throws Exception {
		// Either value of the fifth argument round-trips, as long as encrypt and decrypt use the
		// same value.
		assertEquals("秘密 text", applet.CAPIDecrypt(applet.CAPIEncrypt("Bob Store", 3, 2, "秘密 text", 0, 2), 0, 2));
		assertEquals("秘密 text", applet.CAPIDecrypt(applet.CAPIEncrypt("Bob Store", 3, 2, "秘密 text", 1, 2), 1, 2));
		// A message built with BouncyCastle for Bob's encryption certificate, using AES-128-CBC
		// over UTF-16LE plaintext, also opens to the same text.
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(applet_cert(applet.CAPIGetCerts("", "Bob Store", 3, 2, 0)[0])));
		String utf16 = Base64.getEncoder().encodeToString(gen.generate(new CMSProcessableByteArray("秘密 text".getBytes(StandardCharsets.UTF_16LE)),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded());
		assertEquals("秘密 text", applet.CAPIDecrypt(utf16, 0, 2));
		String bob = applet.CAPIGetCerts("", "Bob Store", 3, 2, 0)[0];
		// CAPICertEncrypt takes the recipient certificate directly. Encrypting to the CA, whose
		// key is not in the store, leaves CAPIDecrypt with no matching certificate.
		assertEquals("given", applet.CAPIDecrypt(applet.CAPICertEncrypt(bob, "given", 0), 1, 2));
		String stranger = applet.CAPICertEncrypt(Ca.b64(ca.cert), "x", 0);
		assertNull(applet.CAPIDecrypt(stranger, 0, 2));
		assertEquals(CG_RTN_CERT_NOT_FOUND, applet.GetErrorCode());
	}

	@Test
	void symmetricWithPassword() {
		// Algorithm codes 0 and 1 both round-trip, and a wrong password yields null with
		// DECRYPT_ERROR.
		for (int alg = 0; alg <= 1; alg++) {
			String cipher = applet.CAPISymmetricEncrypt(alg, "pass", "plain 文字");
			assertEquals("plain 文字", applet.CAPISymmetricDecrypt(alg, "pass", cipher));
			assertNull(applet.CAPISymmetricDecrypt(alg, "wrong", cipher));
			assertEquals(CG_RTN_DECRYPT_ERROR, applet.GetErrorCode());
		}
	}

	@Test
	void certificateFields() throws Exception {
		X509Certificate c = ca.issue("Field Cert", Ca.rsa().getPublic(), Ca.SIGN);
		String pem = "-----BEGIN CERTIFICATE-----\n" + Ca.b64(c) + "\n-----END CERTIFICATE-----";
		// The serial is expected as upper-case hex of the two's-complement bytes, so a leading 00
		// appears when the top bit is set.
		assertEquals(HexFormat.of().withUpperCase().formatHex(c.getSerialNumber().toByteArray()), applet.CAPICertGetSerialNumber(pem, 1));
		// The digest string is 40 characters long, and the field readers accept PEM as well as
		// bare Base64.
		assertEquals(40, applet.CAPICertGetDigest(Ca.b64(c), 1).length());
		assertEquals("CN=Field Cert", applet.CAPICertGetSubject(pem, 1));
		assertEquals("CN=Store CA", applet.CAPICertGetIssuer(pem, 1));
		assertTrue(applet.CAPICertGetNotBefore(pem, 1).compareTo(applet.CAPICertGetNotAfter(pem, 1)) < 0);
		// From a bundle holding the CA and c, the user certificate returned is c.
		assertEquals(Ca.b64(c), applet.CAPIPKCS7GetUserCertificate(Ca.p7(ca.cert, c)));
		// Base64 that is not a certificate gives null and INVALID_CERT.
		assertNull(applet.CAPICertGetSubject("bm90IGEgY2VydA==", 1));
		assertEquals(CG_RTN_INVALID_CERT, applet.GetErrorCode());
	}

	@Test
	void pkcs12ExportImportAndPasswords() {
		// Exports Bob protected with the password out. The file then imports only with its current
		// password.
		assertEquals(0, applet.CAPIExportPKCS12("Bob Store", 3, 1, "out", dir.getPath(), "out.pfx"));
		String pfx = new File(dir, "out.pfx").getPath();
		assertEquals(CG_RTN_PASSWD_INVALID, applet.CAPIImportPKCS12("wrong", dir.getPath(), "out.pfx", 0));
		// After the change from out to new, out no longer counts as the old password.
		assertEquals(0, applet.CAPIChangeP12Pwd(pfx, "out", "new", 0));
		assertEquals(CG_RTN_PASSWD_INVALID, applet.CAPIChangeP12Pwd(pfx, "out", "x", 0));
		assertEquals(0, applet.CAPIImportPKCS12("new", dir.getPath(), "out.pfx", 0));
		// CAPIPFXSign takes the data as Base64 and signs with the PFX key. Bad Base64 and the
		// outdated password each fail with their own code.
		String sig = applet.CAPIPFXSign(pfx, "new", "aGVsbG8=", 0, 0);
		assertEquals(0, applet.CAPIVerify(sig, "hello", "Bob Store", 0, 1, 0));
		assertNull(applet.CAPIPFXSign(pfx, "new", "not*base64", 0, 0));
		assertEquals(CG_RTN_BASE64_ERROR, applet.GetErrorCode());
		assertNull(applet.CAPIPFXSign(pfx, "out", "aGVsbG8=", 0, 0));
		assertEquals(CG_RTN_PASSWD_INVALID, applet.GetErrorCode());
	}
}
