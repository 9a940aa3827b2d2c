/*
 * Tests the applet's XML signing, with certificates from the Windows store or from a token key,
 * and checks results through XMLCAPIIFXVerify and the per-kind verify calls. A one-time setup
 * imports two signers into the store and one onto a card in Reader X, under label tx. Most tests
 * go one of two ways. Either they chain several signing calls on one document and then verify it
 * once, or they wrap the Update forms in MultiSignInit and MultiSignFinal, with the signer named
 * in MultiSignInit.
 */
package com.cg.applet;

import static com.cg.crypto.CGCryptoJNI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlTest extends PageTest {
	/**
	 * Only Body carries an Id, so Memo lies outside any element-scoped signature while Amt lies
	 * inside.
	 */
	static final String XML = "<Trn><Body Id=\"b1\"><Amt>100</Amt></Body><Memo>m</Memo></Trn>";
	static Ca ca;
	@TempDir
	static File dir;

	/** "Xml Signer" and "Bank Signer" in the store; "Token Xml" (label tx) on a card in Reader X. */
	@BeforeAll
	static void signers() throws Exception {
		ca = new Ca("Xml CA");
		for (String cn : new String[] { "Xml Signer", "Bank Signer" }) {
			ca.pfx(new File(dir, cn + ".pfx"), cn, "pw", 0);
			applet.CAPIImportPKCS12("pw", dir.getPath(), cn + ".pfx", 0);
		}
		new File(System.getProperty("cgcrypto.windir"), "readers/Reader X/card").mkdirs();
		applet.P11Init("BOTPKCS11.dll");
		applet.P11SessionOpen();
		applet.P11TokenFormat("so", "1234");
		applet.P11Login("1234");
		byte[] pfx = Files.readAllBytes(ca.pfx(new File(dir, "t.pfx"), "Token Xml", "pw", 0).toPath());
		assertEquals(0, applet.P11PFXImportSC(Base64.getEncoder().encodeToString(pfx), "pw", "tx", 0));
	}

	@Test
	void templateSignatures() {
		String signed = applet.XMLCAPISignTemplate(XML, "sig1", "Xml Signer", "Xml CA", 0, 1);
		// The chosen signature Id appears in the output, which later tests rely on to count or
		// find signatures.
		assertTrue(signed.contains("Id=\"sig1\""), signed);
		assertEquals(0, applet.XMLCAPIIFXVerify(signed, "Xml Signer", 0, 1, 0));
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.XMLCAPIIFXVerify(signed.replace("100", "900"), "", 0, 1, 0));
		// Naming a different expected signer fails as a bad signature, not as a missing one.
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.XMLCAPIIFXVerify(signed, "Bank Signer", 0, 1, 0));
		applet.MultiSignInit("Bank Signer", "", "", "", 0, 1, "", "", -1);
		// The Ex call signs as Xml Signer; the Update call then signs as the Bank Signer named in
		// MultiSignInit. Both signatures verify, even when Bank Signer is the name passed in.
		String twice = applet.XMLCAPISignTemplateUpdate(applet.XMLCAPISignTemplateEx(signed, "sig2", "Xml Signer", "", 0, 1, "", "", -1), "sig3");
		applet.MultiSignFinal();
		assertEquals(0, applet.XMLCAPIIFXVerify(twice, "Bank Signer", 0, 1, 0));
		assertNull(applet.XMLCAPISignTemplate("<not xml", "s", "Xml Signer", "", 0, 1));
		assertEquals(CG_RTN_XMLPARSE_ERROR, applet.GetErrorCode());
	}

	@Test
	void ifxSignsTheNamedElements() {
		String signed = applet.XMLCAPIIFXSignEx(XML, "ifx1", "b1", "Xml Signer", "", "", 0, 1, "", "", -1);
		// Only element b1 is signed, so editing Memo still verifies while editing Amt does not.
		assertEquals(0, applet.XMLCAPIIFXVerify(signed.replace(">m<", ">changed<"), "", 0, 1, 0));
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.XMLCAPIIFXVerify(signed.replace("100", "900"), "", 0, 1, 0));
		// An Id with no matching element returns null and XMLTAG_NOTFOUND.
		assertNull(applet.XMLCAPIIFXSignEx(XML, "ifx1", "zz", "Xml Signer", "", "", 0, 1, "", "", -1));
		assertEquals(CG_RTN_XMLTAG_NOTFOUND, applet.GetErrorCode());
		// The referenced Id may sit on the root element.
		String order = applet.XMLCAPIIFXSignEx("<Order Id=\"o1\"><Body>x</Body></Order>", "o", "o1", "Xml Signer", "", "", 0, 1, "", "", -1);
		assertEquals(0, applet.XMLCAPIIFXVerify(order, "", 0, 1, 0));
		applet.MultiSignInit("Xml Signer", "", "", "", 0, 1, "", "", -1);
		assertEquals(0, applet.XMLCAPIIFXVerify(applet.XMLCAPIIFXSignUpdate(XML, "ifx2", ""), "Xml Signer", 0, 1, 0));
		applet.MultiSignFinal();
	}

	@Test
	void tokenKeysSignXml() {
		String signed = applet.P11XMLSignTemplate("tx", XML, "t1", 0);
		signed = applet.P11XMLIFXSign("tx", signed, "t2", "b1", 0);
		signed = applet.P11XMLSignTemplateEx(signed, "t3", "BOTPKCS11.dll", "1234", "tx", 0, "Reader X", "", -1);
		signed = applet.P11XMLIFXSignEx(signed, "t4", "", "BOTPKCS11.dll", "1234", "tx", 0, "Reader X", "", -1);
		// The first drawer signature on part 1; the next line adds a second, which is why
		// countDrwr reports 2.
		signed = applet.P11signDrwrEx(1, signed, "BOTPKCS11.dll", "1234", "tx", 0, "Reader X", "", -1);
		signed = applet.P11signDrwr(1, "tx", signed, 0);
		assertEquals(0, applet.XMLCAPIIFXVerify(signed, "Token Xml", 0, 1, 0));
		assertEquals(2, applet.countDrwr(1, signed));
		// A wrong PIN in the Ex form returns null with PIN_INCORRECT even though setup logged in.
		assertNull(applet.P11XMLSignTemplateEx(XML, "t5", "BOTPKCS11.dll", "0000", "tx", 0, "Reader X", "", -1));
		assertEquals(CGP11_RTN_PIN_INCORRECT, applet.GetErrorCode());
	}

	@Test
	void billSignaturesAndTheirGetters() throws Exception {
		String xml = applet.signTrnsf(XML, "Xml Signer", 0, 1);
		// After a bill signature, getSignCert returns the signer's certificate as the store lists
		// it.
		assertEquals(applet.CAPIGetCerts("", "Xml Signer", 3, 1, 0)[0], applet.getSignCert());
		assertNotNull(applet.getSignTimestamp());
		// The TAC is eight uppercase hex digits.
		assertTrue(applet.GetTAC().matches("[0-9A-F]{8}"), applet.GetTAC());
		xml = applet.signDepEx(applet.signDep(xml, "Xml Signer", 0, 1), "Xml Signer", 0, 1, "", "", -1);
		xml = applet.signTrnBck(applet.signCncl(applet.signDiscnt(applet.signCnclDiscnt(xml, "Xml Signer", 0, 1), "Xml Signer", 0, 1), "Xml Signer", 0, 1), "Xml Signer", 0, 1);
		xml = applet.signTrnsfEx(applet.signTrnBckEx(applet.signCnclEx(applet.signDiscntEx(applet.signCnclDiscntEx(xml,
				"Xml Signer", 0, 1, "", "", -1), "Xml Signer", 0, 1, "", "", -1), "Xml Signer", 0, 1, "", "", -1), "Xml Signer", 0, 1, "", "", -1), "Xml Signer", 0, 1, "", "", -1);
		applet.MultiSignInit("Xml Signer", "", "", "", 0, 1, "", "", -1);
		xml = applet.signTrnsfUpdate(applet.signDepUpdate(applet.signTrnBckUpdate(applet.signCnclUpdate(applet.signDiscntUpdate(applet.signCnclDiscntUpdate(xml))))));
		applet.MultiSignFinal();
		// Each of the six bill kinds leaves its fixed Id in the document.
		for (String id : new String[] { "SigTrnsf", "SigDep", "SigTrnBck", "SigCncl", "SigDiscnt", "SigCnclDiscnt" })
			assertTrue(xml.contains("Id=\"" + id + "\""), id);
		assertEquals(0, applet.XMLCAPIIFXVerify(xml, "Xml Signer", 0, 1, 0));
		assertNull(applet.signTrnsf(XML, "Nobody", 0, 1));
		assertEquals(CG_RTN_CERT_NOT_FOUND, applet.GetErrorCode());
	}

	@Test
	void bankSignatures() {
		String[] kinds = { "SigPayingBk", "SigAcptBk", "SigGrntBk", "SigVisaBk", "SigWdlBk" };
		for (int i = 0; i < kinds.length; i++) {
			String signed = applet.XMLCAPIIFXSignEx(XML, kinds[i], "", "Bank Signer", "", "", 0, 1, "", "", -1);
			long[] results = { applet.verifyPayingBk(signed, "Bank Signer", 0, 1, 0), applet.verifyAcptBk(signed, "Bank Signer", 0, 1, 0),
					applet.verifyGrntBk(signed, "Bank Signer", 0, 1, 0), applet.verifyVisaBk(signed, "Bank Signer", 0, 1, 0),
					applet.verifyWdlBk(signed, "Bank Signer", 0, 1, 0) };
			for (int j = 0; j < kinds.length; j++)
				assertEquals(i == j ? 0 : CG_RTN_OBJ_NOT_FOUND, results[j], kinds[i] + " " + kinds[j]);
		}
		String paying = applet.XMLCAPIIFXSignEx(XML, "SigPayingBk", "", "Bank Signer", "", "", 0, 1, "", "", -1);
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.verifyPayingBk(paying, "Xml Signer", 0, 1, 0));
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.verifyPayingBk(paying.replace("100", "1000"), "Bank Signer", 0, 1, 0));
	}

	@Test
	void drawers() {
		String xml = applet.signDrwr(1, XML, "Xml Signer", 0, 1);
		// Part 1 gets Xml Signer then Bank Signer, and part 2 gets Xml Signer.
		xml = applet.signDrwrEx(2, applet.signDrwr(1, xml, "Bank Signer", 0, 1), "Xml Signer", 0, 1, "", "", -1);
		applet.MultiSignInit("Xml Signer", "", "", "", 0, 1, "", "", -1);
		xml = applet.signDrwrUpdate(1, xml);
		applet.MultiSignFinal();
		assertEquals(3, applet.countDrwr(1, xml));
		assertEquals(1, applet.countDrwr(2, xml));
		// Drawer Ids take the form SigDrwr, part, underscore, index from 1; part 1's third
		// signature comes from the Update call.
		assertTrue(xml.contains("Id=\"SigDrwr1_3\"") && xml.contains("Id=\"SigDrwr2_1\""));
		// Index 2 of part 1 is the Bank Signer's, so naming Xml Signer fails.
		assertEquals(0, applet.verifyDrwrByPart(1, 2, xml, "Bank Signer", 0, 1, 0));
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.verifyDrwrByPart(1, 2, xml, "Xml Signer", 0, 1, 0));
		// Part 2 has only one signature, so index 2 is not found.
		assertEquals(CG_RTN_OBJ_NOT_FOUND, applet.verifyDrwrByPart(2, 2, xml, "", 0, 1, 0));
		assertEquals(0, applet.verifyAllDrwr(xml, "", 0, 1, 0));
		// Editing Memo breaks a drawer signature, so these signatures cover content outside Body.
		assertEquals(CG_RTN_BAD_SIGNATURE, applet.verifyAllDrwr(xml.replace(">m<", ">x<"), "", 0, 1, 0));
	}
}
