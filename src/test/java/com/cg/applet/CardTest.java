/*
 * Drives the applet against a smart card kept as folders under cgcrypto.windir/readers. A reader
 * folder holding a card folder counts as an inserted card, and files in that folder hold the PIN,
 * the EF1001 records and the MAC. Before each test the card is reset to a blank state and
 * disconnected, so each test connects for itself. The tests cover connecting and PINs, record and
 * MAC access, enrolment and key use on the card, and PFX import with certificate registration.
 */
package com.cg.applet;

import static com.cg.crypto.CGCryptoJNI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CardTest extends PageTest {
	static final String CSP = "Smart Card CSP";
	static Ca ca;
	static File card;
	@TempDir
	static File dir;

	@BeforeAll
	static void reader() throws Exception {
		ca = new Ca("Card CA");
		// Empty Reader gets no card folder, so it is a reader with nothing inserted.
		File readers = new File(System.getProperty("cgcrypto.windir"), "readers");
		card = new File(readers, "Card Reader/card");
		new File(readers, "Empty Reader").mkdirs();
	}

	/** A blank card with PIN 1234 and two EF1001 records in the reader, not connected. */
	@BeforeEach
	void insertCard() throws Exception {
		// listFiles is null until the card folder first exists. Only plain files are deleted here,
		// and the objects folder is emptied next.
		for (File f : card.listFiles() == null ? new File[0] : card.listFiles())
			if (!f.isDirectory())
				f.delete();
		// mkdirs also creates the card folder, so the writes below succeed on the first run.
		new File(card, "objects").mkdirs();
		for (File f : new File(card, "objects").listFiles())
			f.delete();
		Files.writeString(new File(card, "pin").toPath(), "1234");
		Files.writeString(new File(card, "EF1001").toPath(), "rec one\nrec two\n");
		// Leaves each test unconnected, whatever the previous test did.
		applet.DisConnectCard();
	}

	@Test
	void connectAndPins() {
		// PIN calls need a connected session, and a second disconnect fails with the same code.
		assertEquals(CGP11_RTN_SESSION_HANDLE_INVALID, applet.VerifyANPin("1234"));
		assertEquals(0, applet.ConnectCard());
		assertEquals(CGP11_RTN_PIN_INCORRECT, applet.VerifyANPin("bad"));
		assertEquals(0, applet.VerifyANPin("1234"));
		assertEquals(0, applet.ChangeANPin("1234", "5678"));
		assertEquals(CGP11_RTN_PIN_INCORRECT, applet.VerifyANPin("1234"));
		assertEquals(0, applet.DisConnectCard());
		assertEquals(CGP11_RTN_SESSION_HANDLE_INVALID, applet.DisConnectCard());
		File out = new File(card.getParentFile(), "out");
		// Renaming the card folder away counts as pulling the card out. It is renamed back in
		// finally so later tests find it.
		card.renameTo(out);
		try {
			assertEquals(CGP11_RTN_TOKEN_NOT_PRESENT, applet.ConnectCard());
			assertEquals(CGP11_RTN_TOKEN_NOT_PRESENT, applet.DetectToken(CSP));
		} finally {
			out.renameTo(card);
		}
		assertEquals(0, applet.DetectToken(CSP));
		// The default provider has no token, unlike the Smart Card CSP.
		assertEquals(CGP11_RTN_TOKEN_NOT_PRESENT, applet.DetectToken(applet.providerName));
	}

	@Test
	void recordsAndMacs() throws Exception {
		applet.ConnectCard();
		// Records are numbered from 1, one per line of EF1001, and the card holds two lines, so
		// record 3 does not exist.
		assertEquals("rec two", applet.ReadEF1001(2));
		assertNull(applet.ReadEF1001(3));
		assertEquals(CG_RTN_OBJ_NOT_FOUND, applet.GetErrorCode());
		// No MAC exists until createPkcs10 makes a key on the card; after that ReadPKMAC returns
		// 32 bytes.
		assertNull(applet.ReadPKMAC());
		applet.createPkcs10("Mac Key", CSP, 1, 1, 0, 0);
		assertEquals(32, Base64.getDecoder().decode(applet.ReadPKMAC()).length);
		assertEquals(CG_RTN_BASE64_ERROR, applet.WriteCertMAC("not*mac"));
		assertEquals(0, applet.WriteCertMAC("AAECAw=="));
		// WriteCertMAC stores the Base64 exactly as given in the card's mac file.
		assertEquals("AAECAw==", Files.readString(new File(card, "mac").toPath()).trim());
	}

	@Test
	void enrolOnTheCardAndUseItsKey() throws Exception {
		assertEquals(CSP, applet.enumProviders(1));
		String csr = applet.createPkcs10("Card Holder", CSP, 1, 1, 0, 0);
		// The flag is set before acceptPKCS7; afterwards the issued certificate is found under the
		// card's provider.
		applet.WriteCertToCSP = CG_FLAG_WRITE_CERT_TO_CSP;
		assertEquals(0, applet.acceptPKCS7(Ca.p7(ca.issue(csr, Ca.SIGN | Ca.ENCRYPT))));
		assertEquals(1, applet.CAPIGetCerts(CSP, "Card Holder", 3, 1, 0).length);
		String sig = applet.CAPISign("pay", "UTF8", "Card Holder", "", CSP, "1234", 1, 1, -1);
		assertEquals(0, applet.CAPIVerify(sig, "", "Card Holder", 0, 1, 0));
		assertNull(applet.CAPISign("pay", "UTF8", "Card Holder", "", CSP, "9999", 1, 1, -1));
		assertEquals(CG_RTN_PASSWD_INVALID, applet.GetErrorCode());
		// An empty PIN still signs, while a wrong PIN or * gives null.
		assertNotNull(applet.CAPISign("pay", "UTF8", "Card Holder", "", CSP, "", 1, 1, -1));
		// The last CAPISignEx argument bounds a wait for the card in the named reader to be pulled
		// and reinserted. With 1 and no replug the call times out; with 5 the background replug,
		// which takes about 600 ms, completes in time. With -1 the call signs without waiting.
		assertNull(applet.CAPISignEx("pay", "UTF8", "Card Holder", "", CSP, "1234", 1, 1, "Card Reader", "", 1));
		assertEquals(CG_RTN_REPLUG_TIMEOUT, applet.GetErrorCode());
		Thread replug = replug(card);
		assertNotNull(applet.CAPISignEx("pay", "UTF8", "Card Holder", "", CSP, "1234", 1, 1, "Card Reader", "", 5));
		// Joining ensures the card is back in its reader before the next calls.
		replug.join();
		assertNull(applet.CAPISign("pay", "UTF8", "Card Holder", "", CSP, "*", 1, 1, -1));
		assertNull(applet.CAPISignEx("pay", "UTF8", "Card Holder", "", CSP, "1234", 1, 1, "Empty Reader", "", -1));
		assertEquals(CGP11_RTN_TOKEN_NOT_PRESENT, applet.GetErrorCode());
		assertNotNull(applet.CAPISignEx("pay", "UTF8", "Card Holder", "", CSP, "1234", 1, 1, "Card Reader", "", -1));
		assertEquals(0, applet.MultiSignInit("Card Holder", "", CSP, "1234", 0, 1, "", "", -1));
		assertEquals(0, applet.CAPIVerify(applet.MultiSignUpdate("a", "UTF8", 0), "", "", 0, 1, 0));
		applet.MultiSignFinal();
		String envelope = applet.CAPIEncrypt("Card Holder", 3, 2, "card text", 0, 2);
		assertEquals("card text", applet.CAPIDecrypt(envelope, 0, 2));
		// ChangeANPin needs a connected card, and the envelope still opens after the PIN has
		// changed.
		applet.ConnectCard();
		assertEquals(0, applet.ChangeANPin("1234", "5678"));
		assertEquals("card text", applet.CAPIDecrypt(envelope, 0, 2));
	}

	@Test
	void pfxOntoTheCardAndRegistration() throws Exception {
		String pfx = ca.pfx(new File(dir, "c.pfx"), "PFX Holder", "pw", 0).getPath();
		// The PFX was made with key usage 0, so its certificate has no key usage extension.
		assertEquals(CG_RTN_PASSWD_INVALID, applet.CAPIPFXImportSC(pfx, "bad", CSP, 0));
		assertEquals(0, applet.CAPIPFXImportSC(pfx, "pw", CSP, 0));
		applet.ConnectCard();
		// RegSMCert reports one registered certificate through SuccessCount. Unregistering hides
		// the certificate from CAPIGetCerts until it is registered again.
		assertEquals(0, applet.RegSMCert(CSP));
		assertEquals(1, applet.SuccessCount());
		assertEquals(CSP, applet.CAPIUsrCertGetProvName("PFX Holder", 3, 1));
		assertEquals(0, applet.CAPIUnRegisterCertificate(CSP, 0));
		assertNull(applet.CAPIGetCerts(CSP, "PFX Holder", 3, 1, 0));
		assertEquals(0, applet.CAPIRegisterCertificate(CSP, 0));
		assertEquals(1, applet.CAPIGetCerts(CSP, "PFX Holder", 3, 1, 0).length);
	}
}
