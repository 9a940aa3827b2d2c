/*
 * Checks the applet's basic behaviour on the instance PageTest creates once for this class. It
 * covers init() unpacking the native libraries and destroy() removing them, Base64 and PEM coding
 * under a code page, reading files under the home folder, debug logging, the licence check and the
 * version strings. Tests that change a system property or System.err restore it in a finally
 * block, because later tests share these settings and the applet.
 */
package com.cg.applet;

import static com.cg.crypto.CGCryptoJNI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BasicsTest extends PageTest {
	static File[] libraries;

	@Test
	void initLoadsTheLibraries() {
		libraries = new File[] { applet.JNItemporary, applet.BOTtemporary, applet.BOTP11 };
		for (File library : libraries)
			assertTrue(library.exists(), library.getPath());
		// The PKCS#11 module sits directly in the folder named by cgcrypto.windir.
		assertEquals(new File(System.getProperty("cgcrypto.windir")).getAbsoluteFile(), applet.BOTP11.getParentFile());
		assertEquals("1,1,10,531", applet.FSCAPIGetAppletVersion());
	}

	/** A module copy that init() cannot write is not the applet's: destroy() leaves it. */
	@Test
	void destroyKeepsAModuleItCouldNotWrite(@TempDir Path root) throws Exception {
		// A directory created under the module's file name keeps init() from writing the module
		// there.
		Path module = Files.createDirectory(root.resolve("\\BOTPKCS11.dll"));
		String windir = System.getProperty("cgcrypto.windir");
		// init() takes its folder from this property, so this page works in the temporary root.
		// The old value is restored in finally so that later pages use the shared root.
		System.setProperty("cgcrypto.windir", root.toString());
		try {
			BOTCGCryptoApplet page = new BOTCGCryptoApplet();
			page.init();
			page.destroy();
		} finally {
			System.setProperty("cgcrypto.windir", windir);
		}
		assertTrue(Files.isDirectory(module));
	}

	@AfterAll
	static void destroyRemovesTheLibraries() {
		// Calls the shared destroy() here so the files can be checked at once; JUnit runs the
		// inherited @AfterAll only after this method.
		PageTest.destroy();
		for (File library : libraries)
			assertFalse(library.exists(), library.getPath());
	}

	@Test
	void encodeAndDecodeInTheCodePage() {
		// An empty label gives bare Base64, and a label such as CERTIFICATE wraps the result in
		// PEM armour with that label, which decoding must be given again.
		assertEquals("aGVsbG8g5LiW55WM", applet.CAPIEncode("hello 世界", ""));
		String pem = applet.CAPIEncode("hello", "CERTIFICATE");
		assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\n"), pem);
		assertEquals("hello", applet.CAPIDecode(pem, "CERTIFICATE"));
		// A successful call leaves error code 0, while a failed decode returns null and sets the
		// code.
		assertEquals(0, applet.GetErrorCode());
		assertNull(applet.CAPIDecode("not*base64", ""));
		assertEquals(CG_RTN_BASE64_ERROR, applet.GetErrorCode());
		// Code page 950 turns the same characters into other bytes, so the Base64 differs. The
		// code page is reset to 0 because the rest of the class shares the applet.
		applet.SetCodePage(950);
		assertEquals("pUCsyQ==", applet.CAPIEncode("世界", ""));
		assertEquals("世界", applet.CAPIDecode("pUCsyQ==", ""));
		applet.SetCodePage(0);
	}

	@Test
	void readFileAsTextOrBase64InTheHomeFolder(@TempDir Path dir) throws Exception {
		Path home = Files.createDirectory(dir.resolve("home"));
		Path file = Files.write(home.resolve("a.txt"), "abc\n".getBytes(StandardCharsets.UTF_8));
		String userHome = System.getProperty("user.home");
		// ReadFile serves files under user.home: mode 1 returns text and mode 0 returns Base64. A
		// missing file gives FILE_NOT_FOUND, and a file beside home gives ACCESS_DENIED.
		System.setProperty("user.home", home.toString());
		try {
			assertEquals("abc\n", applet.ReadFile(file.toString(), 1));
			assertEquals("YWJjCg==", applet.ReadFile(file.toString(), 0));
			assertNull(applet.ReadFile(home.resolve("missing").toString(), 1));
			assertEquals(CG_RTN_FILE_NOT_FOUND, applet.GetErrorCode());
			Path outside = Files.write(dir.resolve("b.txt"), "abc\n".getBytes(StandardCharsets.UTF_8));
			assertNull(applet.ReadFile(outside.toString(), 1));
			assertEquals(CG_RTN_ACCESS_DENIED, applet.GetErrorCode());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void debugModePrintsOneLineACall() {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			applet.ShowDebugMessage(1);
			applet.CAPIDecode("!", "");
			applet.ShowDebugMessage(0);
			applet.CAPIEncode("x", "");
		} finally {
			System.setErr(old);
		}
		// Only calls made while debug is on print a line, giving the name and a number, so
		// ShowDebugMessage(0) appears and the later CAPIEncode does not. Carriage returns are
		// removed so the comparison holds on any platform.
		assertEquals("ShowDebugMessage 0\nCAPIDecode 5008\n", err.toString().replace("\r", ""));
	}

	@Test
	void siteLicenceStaysInForce() {
		String challenge = applet.GetServerAuth();
		assertNotNull(challenge);
		// Each GetServerAuth call yields a new challenge.
		assertNotEquals(challenge, applet.GetServerAuth());
		// Neither an empty response nor the echoed challenge is accepted, so the licence stays
		// unverified.
		assertEquals(CG_RTN_BAD_INITCODE, applet.VerifyServerResponse(""));
		assertEquals(CG_RTN_BAD_INITCODE, applet.VerifyServerResponse(challenge));
		assertEquals(CG_RTN_INITCODE_NOT_VERIFY, applet.CheckPermission());
		assertEquals(CG_RTN_INITCODE_NOT_VERIFY, applet.GetErrorCode());
	}

	@Test
	void enrolmentVersionAndErrorCode() {
		assertEquals("1,1,10,222", applet.GetVersion());
		assertEquals(0, applet.GetErrorCode());
	}
}
