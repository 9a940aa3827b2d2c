package com.cg.applet;

import java.io.File;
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

	/** Pulls the card out of its reader and puts it back, in the background. */
	static Thread replug(File card) {
		Thread replug = new Thread(() -> {
			File out = new File(card.getParentFile(), "out");
			try {
				Thread.sleep(300);
				card.renameTo(out);
				Thread.sleep(300);
				out.renameTo(card);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		replug.start();
		return replug;
	}

	@AfterAll
	static void destroy() {
		applet.destroy();
	}
}
