package com.cg.applet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** The applet as a page holds it: made and init()ed once a test class, destroy()ed after it. */
abstract class PageTest {
	static BOTCGCryptoApplet applet;

	@BeforeAll
	static void init() {
		applet = new BOTCGCryptoApplet();
		applet.init();
	}

	@AfterAll
	static void destroy() {
		applet.destroy();
	}
}
