/*
 * Stand-in for the native libraries (see README): the base that the other stand-ins share (error
 * codes, fields that only natives set, the root folder that plays the Windows folder) and the basic
 * natives: GetWINDIR, CAPIEncode/CAPIDecode, ReadFile, ShowDebugMessage, the site-licence check and
 * the enrolment library's version and error code.
 */
package com.cg.stub;

import static com.cg.crypto.CGCryptoJNI.*;

import com.cg.crypto.CGCryptoJNI;
import com.cg.crypto.EnrollATL;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Basics {
	static volatile long debug;
	/** The one table of handles (stores, token objects, lists, requests, OCSP contexts). */
	private static final Map<Integer, Object> handles = new ConcurrentHashMap<>();
	private static final AtomicInteger nextHandle = new AtomicInteger();
	/** The last error code of each EnrollATL, whose GetErrorCode is native. */
	private static final Map<Object, Integer> enrollCodes = new WeakHashMap<>();

	private Basics() {
	}

	static void setErrorCode(Object self, int code) {
		if (self instanceof EnrollATL) {
			synchronized (enrollCodes) {
				enrollCodes.put(self, code);
			}
		} else {
			setField(self, "ErrorCode", code);
		}
	}

	static int handle(Object value) {
		int h = nextHandle.incrementAndGet();
		handles.put(h, value);
		return h;
	}

	static <T> T handle(int h, Class<T> type) {
		Object value = handles.get(h);
		if (!type.isInstance(value))
			throw new Fail(CG_RTN_INVALID_HANDLE);
		return type.cast(value);
	}

	static <T> T release(int h, Class<T> type) {
		T value = handle(h, type);
		handles.remove(h);
		return value;
	}

	/** Sets a private field of CGCryptoJNI that only native code sets. */
	static void setField(Object self, String name, Object value) {
		try {
			field(name).set(self, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object getField(Object self, String name) {
		try {
			return field(name).get(self);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field f = CGCryptoJNI.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The folder that plays the Windows folder: system property cgcrypto.windir, read at each call. */
	static File root() {
		File root = new File(System.getProperty("cgcrypto.windir",
				new File(System.getProperty("java.io.tmpdir"), "cgcrypto").getPath())).getAbsoluteFile();
		root.mkdirs();
		return root;
	}

	/** The charset of the code page that SetCodePage set (UTF-8 until set). */
	static Charset charset(CGCryptoJNI self) {
		int page = (Integer) getField(self, "Codepage");
		if (page == 0 || page == 65001)
			return StandardCharsets.UTF_8;
		for (String name : new String[] { "windows-" + page, "cp" + page })
			if (Charset.isSupported(name))
				return Charset.forName(name);
		throw new Fail(CG_RTN_INVALID_PARAM);
	}

	/** Base64 (PEM with a BEGIN/END title too) to bytes. */
	static byte[] decode(String text) {
		try {
			return Base64.getDecoder().decode(text.replaceAll("-----(BEGIN|END) [^-]*-----", "").replaceAll("\\s", ""));
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new Fail(CG_RTN_BASE64_ERROR, e);
		}
	}

	/** The root, ending in a separator, so that the applet's copy of BOTPKCS11.dll lands in it. */
	public static String GetWINDIR(CGCryptoJNI self) {
		return root().getPath() + File.separator;
	}

	public static String CAPIEncode(CGCryptoJNI self, String content, String title) {
		byte[] data = content.getBytes(charset(self));
		if (title == null || title.isEmpty())
			return Base64.getEncoder().encodeToString(data);
		return "-----BEGIN " + title + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(data)
				+ "\n-----END " + title + "-----";
	}

	public static String CAPIDecode(CGCryptoJNI self, String content, String title) {
		return new String(decode(content), charset(self));
	}

	/** type 1: the file's text; 0: Base64 of its bytes. */
	public static String ReadFile(CGCryptoJNI self, String path, long type) throws IOException {
		File file = new File(path);
		if (!file.isFile())
			throw new Fail(CG_RTN_FILE_NOT_FOUND);
		byte[] data = Files.readAllBytes(file.toPath());
		return type == 1 ? new String(data, charset(self)) : Base64.getEncoder().encodeToString(data);
	}

	public static void ShowDebugMessage(CGCryptoJNI self, long mode) {
		debug = mode;
	}

	/**
	 * The site-licence check: a fresh challenge each time. No vendor secret is here, so the
	 * expected answer is empty and VerifyServerResponse refuses every answer.
	 */
	public static String GetServerAuth(CGCryptoJNI self) {
		byte[] challenge = new byte[20];
		new SecureRandom().nextBytes(challenge);
		setField(self, "ServerResponse", "");
		return Base64.getEncoder().encodeToString(challenge);
	}

	public static long CheckPermission(CGCryptoJNI self) {
		if ((Integer) getField(self, "state") != 1)
			throw new Fail(CG_RTN_INITCODE_NOT_VERIFY);
		return CG_RTN_SUCCESS;
	}

	public static String GetVersion(EnrollATL self) {
		return CGCryptoJNI.Version;
	}

	public static long GetErrorCode(EnrollATL self) {
		synchronized (enrollCodes) {
			return enrollCodes.getOrDefault(self, CG_RTN_SUCCESS);
		}
	}
}
