/*
 * Exercises the token side of the applet against a card folder under the cgcrypto.windir property,
 * which mocks two readers with a card only in the first. A one-time setup builds the readers and a
 * CA; before every test the card in Reader 1 is formatted afresh with user PIN 1234 and logged in.
 * So no PIN, key or object from one test reaches the next, and each test can assume an empty,
 * logged-in token.
 */
package com.cg.applet;

import static com.cg.crypto.CGCryptoJNI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TokenTest extends PageTest {
	static Ca ca;
	static File card;
	@TempDir
	static File dir;

	/** Reader 1 with a card, Reader 2 without. */
	@BeforeAll
	static void insertCard() throws Exception {
		ca = new Ca("Token CA");
		// Reader names come from the folder names under readers, so Reader 1 and Reader 2 are the
		// only two slots.
		File readers = new File(System.getProperty("cgcrypto.windir"), "readers");
		card = new File(readers, "Reader 1/card");
		card.mkdirs();
		new File(readers, "Reader 2").mkdirs();
		// Two lines that dataObjects later expects back from P11HPCGetBasicData, one array element
		// per line.
		Files.writeString(new File(card, "basicdata").toPath(), "Holder Name\nA123456789\n");
	}

	/** A formatted card, the user logged in. */
	@BeforeEach
	void session() {
		assertEquals(0, applet.P11Init("BOTPKCS11.dll"));
		assertEquals(0, applet.P11SetSlotByReaderName("Reader 1"));
		assertEquals(0, applet.P11SessionOpen());
		// Formatting sets SO PIN so and user PIN 1234, which undoes any PIN change made by the
		// previous test.
		assertEquals(0, applet.P11TokenFormat("so", "1234"));
		assertEquals(0, applet.P11Login("1234"));
	}

	@Test
	void readersAndReplug() throws Exception {
		assertArrayEquals(new String[] { "Reader 1", "Reader 2" }, applet.ListReaders());
		assertEquals("Reader 2", applet.ReaderListDlg("Reader 2"));
		// An unknown reader name falls back to the first reader rather than failing.
		assertEquals("Reader 1", applet.ReaderListDlg("No Such Reader"));
		assertEquals(0, applet.utilDetectICCard("BOTPKCS11.dll", 0, 0));
		// Slot 1 is Reader 2, which has no card folder.
		assertEquals(CGP11_RTN_TOKEN_NOT_PRESENT, applet.utilDetectICCard("BOTPKCS11.dll", 1, 0));
		Thread replug = replug(card);
		// The replug thread removes and restores the card within the five-second wait; join before
		// the next call so that the one-second wait sees no replug and times out.
		assertEquals(0, applet.DetectReplug("", "Reader 1", "", 0, 5));
		replug.join();
		assertEquals(CG_RTN_REPLUG_TIMEOUT, applet.DetectReplug("", "Reader 1", "", 0, 1));
	}

	@Test
	void sessionAndPins() throws Exception {
		assertEquals(CG_RTN_FILE_NOT_FOUND, applet.P11Init("missing.dll"));
		File outside = new File(dir, "other.dll");
		assertTrue(outside.createNewFile());
		// A DLL found outside the expected location is refused like a missing one.
		assertEquals(CG_RTN_FILE_NOT_FOUND, applet.P11Init(outside.getPath()));
		assertEquals(0, applet.P11InitEx("BOTPKCS11.dll", 0));
		assertEquals(0, applet.P11SetCurrentSlot(1));
		assertEquals(CGP11_RTN_TOKEN_NOT_PRESENT, applet.P11SessionOpenEx(0));
		// Only slots 0 and 1 exist, so 2 is invalid.
		assertEquals(CGP11_RTN_SLOT_ID_INVALID, applet.P11SetCurrentSlot(2));
		assertEquals(0, applet.P11SetCurrentSlot(0));
		assertEquals(0, applet.P11SessionOpen());
		assertEquals(CGP11_RTN_PIN_INCORRECT, applet.P11Login("bad"));
		assertEquals(CGP11_RTN_PIN_INCORRECT, applet.P11SOLogin("bad"));
		assertEquals(0, applet.P11SOLogin("so"));
		assertEquals(CGP11_RTN_PIN_INCORRECT, applet.P11ChangePin("bad", "5678"));
		assertEquals(0, applet.P11ChangePin("1234", "5678"));
		assertEquals(0, applet.P11Logout());
		// After the change the old PIN 1234 no longer works until the next format.
		assertEquals(CGP11_RTN_PIN_INCORRECT, applet.P11Login("1234"));
		assertEquals(0, applet.P11Login("5678"));
		assertEquals(0, applet.P11SessionClose());
		// Once the session is closed, login fails on the session handle rather than on the PIN.
		assertEquals(CGP11_RTN_SESSION_HANDLE_INVALID, applet.P11Login("5678"));
		assertEquals(0, applet.P11MTInit("BOTPKCS11.dll"));
		assertEquals(0, applet.P11Final());
	}

	@Test
	void keysRequestsAndCertificates() throws Exception {
		assertEquals(0, applet.P11CryptGenerateKeyPair("k1", "01", "k1", "01", 1024));
		int req = applet.CryptGenerateCertRequest(applet.P11CryptGetPrivateKey("k1"), applet.P11CryptGetPublicKey("k1"), "Req One");
		assertEquals("CN=Req One", applet.CryptCertGetSubject(req, 0));

		// The request for k2 is signed by the test CA, written under the label new, then accepted;
		// reading it back under k2 shows acceptance ties the certificate to its key's label.
		X509Certificate issued = ca.issue(applet.P11GenerateCertRequestEx("k2", "", "k2", "", 1024, "Token Two", 0), Ca.SIGN);
		assertEquals(0, applet.P11WriteX509Cert(Ca.b64(issued), "new", ""));
		assertEquals(0, applet.P11AcceptCert(applet.P11DetectObject("new", 2, 0), 0));
		assertEquals(Ca.b64(issued), applet.P11ReadCertificate("k2", 0));
		// The stranger's key pair is fresh and not on the card, so accepting its certificate
		// reports a key mismatch.
		X509Certificate stranger = ca.issue("Stranger", Ca.rsa().getPublic(), Ca.SIGN);
		applet.P11WriteX509Cert(Ca.b64(stranger), "s", "");
		assertEquals(CG_RTN_UNMATCH_CERT_KEY, applet.P11AcceptCert(applet.P11DetectObject("s", 2, 0), 0));

		assertEquals(0, applet.P11WriteP7Cert(Ca.p7(ca.cert, stranger), "p7", ""));
		assertEquals(0, applet.P11ChangeObjectLabel("p7", "p7b", -1));
		// Of the two certificates in the PKCS7, the read returns the stranger's, not the CA's.
		assertEquals(Ca.b64(stranger), applet.P11ReadCertificateEx("p7b", "BOTPKCS11.dll", 0, "Reader 1", "", -1));
		assertEquals(0, applet.P11CryptDeleteCertificate(applet.P11DetectObject("p7b", 2, 0), 0));
		assertNull(applet.P11ReadCertificate("p7b", 0));
		// A read that returns null leaves OBJ_NOT_FOUND as the applet's last error.
		assertEquals(CG_RTN_OBJ_NOT_FOUND, applet.GetErrorCode());

		applet.P11Login("1234");
		String pfx = Base64.getEncoder().encodeToString(Files.readAllBytes(ca.pfx(new File(dir, "t.pfx"), "PFX Card", "pw", 0).toPath()));
		assertEquals(CG_RTN_PASSWD_INVALID, applet.P11PFXImportSC(pfx, "bad", "pfx", 0));
		assertEquals(0, applet.P11PFXImportSC(pfx, "pw", "pfx", 0));
		// With type 2, DetectObject returns a positive handle when found; with type 0 after
		// deletion it returns 0 and sets OBJ_NOT_FOUND.
		assertTrue(applet.P11DetectObject("pfx", 2, 0) > 0);
		assertEquals(0, applet.P11CryptDeleteObject(0, "pfx", 0, 0, 1));
		assertEquals(0, applet.P11DetectObject("pfx", 0, 0));
		assertEquals(CG_RTN_OBJ_NOT_FOUND, applet.GetErrorCode());
		assertEquals(0, applet.P11CryptGenerateKey("aes", 1, 0, 1));
		// Object list type 4 holds only the secret key just generated.
		assertEquals(List.of("aes"), labels(applet.P11GetObjectList(4)));
	}

	/**
	 * Reads labels by index until the applet returns null; the list's current size is the next
	 * index, so labels come back in list order.
	 */
	static List<String> labels(int list) {
		List<String> labels = new ArrayList<>();
		for (String l; (l = applet.P11GetObjectListLabel(list, labels.size())) != null;)
			labels.add(l);
		return labels;
	}

	@Test
	void objectLists() {
		applet.P11CryptGenerateKeyPair("pri", "", "pub", "", 1024);
		applet.P11WriteData("x", "data", 0, 0);
		int list = applet.P11GetObjectList(-1);
		// Type -1 lists every object in creation order; running past the end sets OBJ_NOT_FOUND.
		assertEquals(List.of("pri", "pub", "data"), labels(list));
		assertEquals(CG_RTN_OBJ_NOT_FOUND, applet.GetErrorCode());
		assertEquals(3, applet.P11GetObjectListObjectType(list, 0));
		assertEquals(0, applet.P11GetObjectListObjectType(list, 2));
		assertEquals(0, applet.P11ReleaseObjectList(list, 3));
		// A released list handle is unusable and reports CG_RTN_INVALID_HANDLE.
		assertNull(applet.P11GetObjectListLabel(list, 0));
		assertEquals(CG_RTN_INVALID_HANDLE, applet.GetErrorCode());
		applet.P11Logout();
		// Without login the private key drops out of the list while the public key and data object
		// stay.
		assertEquals(List.of("pub", "data"), labels(applet.P11GetObjectList(-1)));
	}

	@Test
	void dataObjects() {
		assertEquals(0, applet.P11WriteData("公開 text", "open", 0, 0));
		// Flag 1 makes the object private: readable and writable only while logged in.
		assertEquals(0, applet.P11WriteData("secret", "mine", 1, 0));
		assertEquals("secret", applet.P11ReadData("mine", 1, 0));
		applet.P11Logout();
		// Non-ASCII text survives the write and read unchanged.
		assertEquals("公開 text", applet.P11ReadData("open", 0, 0));
		assertNull(applet.P11ReadData("mine", 1, 0));
		assertEquals(CGP11_RTN_USER_NOT_LOGGED_IN, applet.GetErrorCode());
		assertEquals(CGP11_RTN_USER_NOT_LOGGED_IN, applet.P11WriteData("x", "y", 1, 0));
		assertArrayEquals(new String[] { "Holder Name", "A123456789" }, applet.P11HPCGetBasicData(0));
	}

	@Test
	void signAndDecrypt() throws Exception {
		KeyPair pair = Ca.rsa();
		X509Certificate cert = ca.issue("Card Signer", pair.getPublic(), 0);
		String pfx = Base64.getEncoder().encodeToString(Files.readAllBytes(ca.pfx(new File(dir, "s.pfx"), "Card Signer", "pw", 0).toPath()));
		applet.P11PFXImportSC(pfx, "pw", "signer", 0);
		String sig = applet.P11Sign("signer", 0, "UTF8", "hello", 0);
		assertEquals(0, applet.CAPIVerify(sig, "", "Card Signer", 0, 1, 0));
		String detached = applet.P11SignEx("data", "UTF8", "BOTPKCS11.dll", "1234", "signer", 1, 0, "Reader 1", "", -1);
		assertEquals(0, applet.CAPIVerify(detached, "data", "", 0, 1, 0));
		// A wrong PIN in the Ex form yields null and PIN_INCORRECT instead of using the session's
		// login.
		assertNull(applet.P11SignEx("data", "UTF8", "BOTPKCS11.dll", "0000", "signer", 1, 0, "Reader 1", "", -1));
		assertEquals(CGP11_RTN_PIN_INCORRECT, applet.GetErrorCode());
		applet.P11Login("1234");
		String mine = applet.P11ReadCertificate("signer", 0);
		assertEquals("機密", applet.P11Decrypt("signer", applet.CAPICertEncrypt(mine, "機密", 0), 0));
		// The certificate from the start of this test belongs to a key that is not on the card, so
		// decryption finds no matching certificate.
		assertNull(applet.P11Decrypt("signer", applet.CAPICertEncrypt(Ca.b64(cert), "x", 0), 0));
		assertEquals(CG_RTN_CERT_NOT_FOUND, applet.GetErrorCode());
		assertNull(applet.P11Sign("no label", 0, "UTF8", "hello", 0));
		assertEquals(CG_RTN_OBJ_NOT_FOUND, applet.GetErrorCode());
	}
}
