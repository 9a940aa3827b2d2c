package com.cg.applet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** The applet as a page holds it: made and init()ed once a test class, destroy()ed after it. */
abstract class PageTest {
	static BOTCGCryptoApplet applet;

	/** A fresh root folder (the test run's own), then the page. */
	@BeforeAll
	static void init() throws IOException {
		Path root = Path.of(System.getProperty("cgcrypto.windir"));
		if (Files.exists(root))
			try (Stream<Path> all = Files.walk(root)) {
				all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		applet = new BOTCGCryptoApplet();
		applet.init();
	}

	@AfterAll
	static void destroy() {
		applet.destroy();
	}
}
