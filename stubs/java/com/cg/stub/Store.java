/*
 * Stand-in for the native libraries (see README): the Windows certificate store and its CSPs, as
 * plain files under the root folder: store/user and store/machine hold one entry a certificate
 * (the certificate, its private key and the CSP that holds the key), requests/ the pending request
 * keys. The natives here are the store, PKCS#7, PKCS#12 and enrolment jobs.
 */
package com.cg.stub;

import static com.cg.crypto.CGCryptoJNI.*;
import static com.cg.stub.Pkcs7.b64;
import static com.cg.stub.Pkcs7.unicode;

import com.cg.crypto.CGCryptoJNI;
import com.cg.crypto.EnrollATL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;


public final class Store {
	/** The software CSP: the applet's default providerName. */
	static final String SOFTWARE_CSP = "Microsoft Enhanced Cryptographic Provider v1.0";

	/** One store certificate with its private key (null when its CSP keeps the key elsewhere). */
	static final class Entry {
		final File file;
		final X509Certificate cert;
		final PrivateKey key;
		final String provider;

		Entry(File file, X509Certificate cert, PrivateKey key, String provider) {
			this.file = file;
			this.cert = cert;
			this.key = key;
			this.provider = provider;
		}
	}

	/** The signer that MultiSignInit chose, until MultiSignFinal. */
	static final class Signer {
		final X509Certificate cert;
		final PrivateKey key;
		final boolean attached;

		Signer(X509Certificate cert, PrivateKey key, boolean attached) {
			this.cert = cert;
			this.key = key;
			this.attached = attached;
		}
	}

	private static final Map<Object, Signer> signers = new WeakHashMap<>();
	private static final Map<Object, Integer> keyLengths = new WeakHashMap<>();
	/** The session that CAPIMultiSignInit opened for the page, until CAPIMultiSignFinal. */
	private static final Map<Object, Integer> multiSigns = new WeakHashMap<>();

	private Store() {
	}

	// ---- the store files ----

	static List<String> providers() {
		return List.of(SOFTWARE_CSP, Card.csp());
	}

	static File folder(boolean machine) {
		File dir = new File(Basics.root(), machine ? "store/machine" : "store/user");
		dir.mkdirs();
		return dir;
	}

	static Properties read(File file) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new Fail(CG_RTN_ERROR, e);
		}
		return p;
	}

	static void write(File file, Properties p) {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		} catch (IOException e) {
			throw new Fail(CG_RTN_ERROR, e);
		}
	}

	static List<Entry> entries(boolean machine) {
		List<Entry> list = new ArrayList<>();
		File[] files = folder(machine).listFiles((d, n) -> n.endsWith(".properties"));
		Arrays.sort(files);
		for (File f : files) {
			Properties p = read(f);
			String key = p.getProperty("key");
			list.add(new Entry(f, Pkcs7.cert(p.getProperty("cert")),
					key == null ? null : Pkcs7.privateKey(Basics.decode(key)), p.getProperty("provider")));
		}
		return list;
	}

	static void add(boolean machine, X509Certificate cert, PrivateKey key, String provider) {
		Properties p = new Properties();
		p.setProperty("cert", b64(cert));
		if (key != null)
			p.setProperty("key", b64(key.getEncoded()));
		p.setProperty("provider", provider);
		write(new File(folder(machine), Pkcs7.thumbprint(Pkcs7.der(cert)) + ".properties"), p);
	}

	static String cn(X500Principal name) {
		try {
			for (Rdn rdn : new LdapName(name.getName()).getRdns())
				if (rdn.getType().equalsIgnoreCase("CN"))
					return rdn.getValue().toString();
		} catch (Exception e) {
			throw new Fail(CG_RTN_INVALID_CERT, e);
		}
		return "";
	}

	/** Key usage 1 SIGN, 2 ENCRY; a certificate without the extension serves both, other values any. */
	static boolean serves(X509Certificate cert, long usage) {
		boolean[] ku = cert.getKeyUsage();
		if (ku == null || (usage != 1 && usage != 2))
			return true;
		return usage == 1 ? ku[0] || ku[1] : ku[2] || ku[3];
	}

	/** subject: a CN, or "cn;issuer cn"; empty parts match all; partial matches a part of the CN. */
	static boolean matches(Entry e, String subject, String issuer, String provider, long usage, boolean partial) {
		String name = subject == null ? "" : subject;
		if (name.contains(";")) {
			if (issuer == null || issuer.isEmpty())
				issuer = name.substring(name.indexOf(';') + 1);
			name = name.substring(0, name.indexOf(';'));
		}
		String cn = cn(e.cert.getSubjectX500Principal());
		return (name.isEmpty() || (partial ? cn.contains(name) : cn.equals(name)))
				&& (issuer == null || issuer.isEmpty() || cn(e.cert.getIssuerX500Principal()).equals(issuer))
				&& (provider == null || provider.isEmpty() || provider.equals(e.provider)) && serves(e.cert, usage);
	}

	static List<Entry> find(boolean machine, String subject, String issuer, String provider, long usage, boolean partial) {
		List<Entry> found = new ArrayList<>();
		for (Entry e : entries(machine))
			if (matches(e, subject, issuer, provider, usage, partial))
				found.add(e);
		return found;
	}

	static Entry select(boolean machine, String subject, String issuer, String provider, long usage) {
		List<Entry> found = find(machine, subject, issuer, provider, usage, false);
		if (found.isEmpty())
			throw new Fail(CG_RTN_CERT_NOT_FOUND);
		return found.get(0);
	}

	/** A signing or decrypting certificate: the current user's store first, then the machine's. */
	static Entry select(String subject, String issuer, String provider, long usage) {
		List<Entry> found = find(false, subject, issuer, provider, usage, false);
		found.addAll(find(true, subject, issuer, provider, usage, false));
		if (found.isEmpty())
			throw new Fail(CG_RTN_CERT_NOT_FOUND);
		return found.get(0);
	}

	/** The private key of an entry, from the CSP that holds it (the smart-card CSP: the card's). */
	static PrivateKey key(Entry e, String pin, String reader) {
		if (e.key != null)
			return e.key;
		if (Card.csp().equals(e.provider))
			return Card.key(e.cert, pin, reader);
		throw new Fail(CGCAPI_RTN_NO_PRIVATE_KEY);
	}

	/** A store certificate and its key, from the CSP that holds it; a card key first waits for the replug. */
	static Signer signer(String subject, String issuer, String provider, String pin, long usage, String reader,
			int replug) {
		Entry e = select(subject, issuer, provider, usage);
		if (Card.csp().equals(e.provider))
			Token.replug(reader, replug);
		return new Signer(e.cert, key(e, pin, reader), true);
	}

	/** Whether the certificate is the subject's: its CN ("cn;issuer": the part before ';'), or any for none. */
	static boolean signedBy(X509Certificate cert, String subject) {
		return subject == null || subject.isEmpty() || cn(cert.getSubjectX500Principal()).equals(subject.split(";")[0]);
	}

	/** Verifies a SignedData, sets strSignerCert, checks that a subject given is the signer's, and returns the signer. */
	static X509Certificate verify(CGCryptoJNI self, String signature, byte[] data, String subject) {
		X509Certificate signer = Pkcs7.verify(signature, data);
		Basics.setField(self, "strSignerCert", b64(signer));
		if (!signedBy(signer, subject))
			throw new Fail(CG_RTN_BAD_SIGNATURE);
		return signer;
	}

	// ---- PKCS#7 signing and verifying ----

	public static String CAPISign(CGCryptoJNI self, byte[] data, String subject, String issuer, String provider,
			String pin, int flags, int usage, int replug) {
		Signer s = signer(subject, issuer, provider, pin, usage, null, replug);
		return Pkcs7.sign(data, s.key, s.cert, flags == 1);
	}

	public static String CAPISignEx(CGCryptoJNI self, byte[] data, String subject, String issuer, String provider,
			String pin, int flags, int usage, String reader, String readerList, int replug) {
		Signer s = signer(subject, issuer, provider, pin, usage, reader, replug);
		return Pkcs7.sign(data, s.key, s.cert, flags == 1);
	}

	/** Detached signatures are checked over the text in the code page. A subject given must be the signer's. */
	public static int CAPIVerify(CGCryptoJNI self, String signature, byte[] data, String subject, int flags,
			int usage, int timeout) {
		verify(self, signature, unicode(data).getBytes(Basics.charset(self)), subject);
		return CG_RTN_SUCCESS;
	}

	/** flags 0 signs attached, else detached. */
	public static int MultiSignInit(CGCryptoJNI self, String subject, String issuer, String provider, String pin,
			int flags, int usage, String reader, String readerList, int replug) {
		Signer chosen = signer(subject, issuer, provider, pin, usage, reader, replug);
		Signer s = new Signer(chosen.cert, chosen.key, flags == 0);
		synchronized (signers) {
			signers.put(self, s);
		}
		return CG_RTN_SUCCESS;
	}

	static Signer signer(CGCryptoJNI self) {
		synchronized (signers) {
			Signer s = signers.get(self);
			if (s == null)
				throw new Fail(CG_RTN_INVALID_HANDLE);
			return s;
		}
	}

	public static String MultiSignUpdate(CGCryptoJNI self, byte[] data, int flags) {
		Signer s = signer(self);
		return Pkcs7.sign(data, s.key, s.cert, s.attached);
	}

	public static int MultiSignFinal(CGCryptoJNI self) {
		synchronized (signers) {
			if (signers.remove(self) == null)
				throw new Fail(CG_RTN_INVALID_HANDLE);
		}
		return CG_RTN_SUCCESS;
	}

	@Bridge.Handle
	public static int CAPIMultiSignInit(CGCryptoJNI self, String provider, int flags) {
		if (!providers().contains(provider))
			throw new Fail(CGCAPI_RTN_CRYPTCONTEXT_ERROR);
		int handle = Basics.handle(provider);
		synchronized (multiSigns) {
			multiSigns.put(self, handle);
		}
		return handle;
	}

	/** Ends the page's session; the flags are reserved. */
	public static void CAPIMultiSignFinal(CGCryptoJNI self, int flags) {
		Integer handle;
		synchronized (multiSigns) {
			handle = multiSigns.remove(self);
		}
		if (handle == null)
			throw new Fail(CG_RTN_INVALID_HANDLE);
		Basics.release(handle, String.class);
	}

	// ---- enveloping ----

	/** CAPIEncrypt's and CAPIDecrypt's flags: 0 the text in Unicode (UTF-16LE), else in UTF-8. */
	static Charset text(int flags) {
		return flags == 0 ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8;
	}

	/** store 2: the machine's, else the current user's; selFlags: the key usage, 0 for ENCRY. */
	public static String CAPIEncrypt(CGCryptoJNI self, String subject, int store, int selFlags, byte[] content,
			int flags, int usage) {
		Entry e = select(store == 2, subject, null, null, selFlags == 0 ? 2 : selFlags);
		return Pkcs7.envelope(e.cert, unicode(content), text(flags));
	}

	public static String CAPICertEncrypt(CGCryptoJNI self, String cert, byte[] data, int flags) {
		return Pkcs7.envelope(Pkcs7.cert(cert), unicode(data), StandardCharsets.UTF_8);
	}

	public static String CAPIDecrypt(CGCryptoJNI self, String enveloped, int flags, int usage) {
		List<Entry> all = entries(false);
		all.addAll(entries(true));
		return Pkcs7.open(enveloped, id -> {
			for (Entry e : all)
				if (Pkcs7.names(id, e.cert))
					return key(e, null, null);
			return null;
		}, text(flags));
	}

	/** 0 AES-128, 1 AES-256, GCM; the key is PBKDF2 of the password. Base64 of salt, IV and cipher text. */
	public static String CAPISymmetricEncrypt(CGCryptoJNI self, int alg, String password, byte[] content) throws Exception {
		byte[] salt = new byte[16], iv = new byte[12];
		new SecureRandom().nextBytes(salt);
		new SecureRandom().nextBytes(iv);
		byte[] text = symmetric(Cipher.ENCRYPT_MODE, alg, password, salt, iv)
				.doFinal(unicode(content).getBytes(StandardCharsets.UTF_8));
		return b64(ByteBuffer.allocate(28 + text.length).put(salt).put(iv).put(text).array());
	}

	public static String CAPISymmetricDecrypt(CGCryptoJNI self, int alg, String password, String cipher) throws Exception {
		byte[] data = Basics.decode(cipher);
		if (data.length < 28)
			throw new Fail(CG_RTN_DECRYPT_ERROR);
		Cipher c = symmetric(Cipher.DECRYPT_MODE, alg, password, Arrays.copyOf(data, 16), Arrays.copyOfRange(data, 16, 28));
		try {
			return new String(c.doFinal(data, 28, data.length - 28), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Fail(CG_RTN_DECRYPT_ERROR, e);
		}
	}

	private static Cipher symmetric(int mode, int alg, String password, byte[] salt, byte[] iv) throws Exception {
		if (alg != 0 && alg != 1)
			throw new Fail(CG_RTN_INVALID_PARAM);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, alg == 1 ? 256 : 128)).getEncoded();
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return c;
	}

	// ---- certificate fields ----

	public static String CAPICertGetSerialNumber(CGCryptoJNI self, String cert, int flags) {
		String hex = Pkcs7.cert(cert).getSerialNumber().toString(16).toUpperCase();
		return hex.length() % 2 == 0 ? hex : "0" + hex;
	}

	public static String CAPICertGetDigest(CGCryptoJNI self, String cert, int flags) {
		return Pkcs7.thumbprint(Pkcs7.der(Pkcs7.cert(cert)));
	}

	public static String CAPICertGetSubject(CGCryptoJNI self, String cert, int flags) {
		return Pkcs7.cert(cert).getSubjectX500Principal().getName();
	}

	public static String CAPICertGetIssuer(CGCryptoJNI self, String cert, int flags) {
		return Pkcs7.cert(cert).getIssuerX500Principal().getName();
	}

	public static String CAPICertGetNotBefore(CGCryptoJNI self, String cert, int flags) {
		return date(Pkcs7.cert(cert).getNotBefore());
	}

	public static String CAPICertGetNotAfter(CGCryptoJNI self, String cert, int flags) {
		return date(Pkcs7.cert(cert).getNotAfter());
	}

	/** Dates as yyyy/MM/dd HH:mm:ss in UTC. */
	static String date(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	public static String CAPIPKCS7GetUserCertificate(CGCryptoJNI self, String p7) {
		return b64(Pkcs7.userCert(Pkcs7.bundle(p7)));
	}

	// ---- the store's certificates ----

	/** flag 3: the current user's store, else the machine's; usage 0 is SIGN; subject matches a part of the CN. */
	public static String CAPIGetCerts(CGCryptoJNI self, String separator, String provider, String subject, int flag,
			int usage, int disableAT) {
		List<String> certs = new ArrayList<>();
		for (Entry e : find(flag != 3, subject, null, provider, usage == 0 ? 1 : usage, true))
			certs.add(b64(e.cert));
		if (certs.isEmpty())
			throw new Fail(CG_RTN_CERT_NOT_FOUND);
		return String.join(separator, certs);
	}

	/** flags 0: the current user's store, 1: the machine's. */
	public static long CAPIDeleteUsrCert(CGCryptoJNI self, String provider, String subject, int flags, int usage) {
		List<Entry> found = find(flags == 1, subject, null, provider, usage, false);
		if (found.isEmpty())
			throw new Fail(CG_RTN_CERT_NOT_FOUND);
		for (Entry e : found)
			if (!e.file.delete())
				throw new Fail(CG_RTN_DELETE_USR_CERT_ERROR);
		return CG_RTN_SUCCESS;
	}

	/** flags 3: the current user's store, 2: the machine's. */
	public static String CAPIUsrCertGetProvName(CGCryptoJNI self, String subject, int flags, int usage) {
		return select(flags == 2, subject, null, null, usage).provider;
	}

	// ---- PKCS#12 ----

	static KeyStore.PrivateKeyEntry pfx(File file, String password) {
		try {
			return pfx(Files.readAllBytes(file.toPath()), password);
		} catch (IOException e) {
			throw new Fail(CG_RTN_FILE_NOT_FOUND, e);
		}
	}

	/** The key entry of a PFX; a wrong password is CG_RTN_PASSWD_INVALID. */
	static KeyStore.PrivateKeyEntry pfx(byte[] data, String password) {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(data), password.toCharArray());
			for (String alias : Collections.list(ks.aliases()))
				if (ks.isKeyEntry(alias))
					return (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(password.toCharArray()));
		} catch (IOException e) {
			throw new Fail(e.getCause() instanceof UnrecoverableKeyException ? CG_RTN_PASSWD_INVALID : CG_RTN_INVALID_PKCS12, e);
		} catch (Exception e) {
			throw new Fail(CG_RTN_INVALID_PKCS12, e);
		}
		throw new Fail(CG_RTN_INVALID_PKCS12);
	}

	static void pfx(File file, PrivateKey key, Certificate[] chain, String password) {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry(cn(((X509Certificate) chain[0]).getSubjectX500Principal()), key, password.toCharArray(), chain);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ks.store(out, password.toCharArray());
			Files.write(file.toPath(), out.toByteArray());
		} catch (NoSuchFileException e) {
			throw new Fail(CG_RTN_PATH_NOT_FOUND, e);
		} catch (Exception e) {
			throw new Fail(CG_RTN_ERROR, e);
		}
	}

	/** flags 2: the machine's store, else the current user's; usage 0 is SIGN. */
	public static int CAPIExportPKCS12(CGCryptoJNI self, String subject, int flags, int usage, String password,
			byte[] path, String name) {
		Entry e = select(flags == 2, subject, null, null, usage == 0 ? 1 : usage);
		if (e.key == null)
			throw new Fail(CGCAPI_RTN_UNEXPORTABLE);
		pfx(new File(unicode(path), name), e.key, new Certificate[] { e.cert }, password);
		return CG_RTN_SUCCESS;
	}

	/** The PFX at path + name into the current user's store, its key in the software CSP. */
	public static int CAPIImportPKCS12(CGCryptoJNI self, String password, String path, String name, int flags) {
		KeyStore.PrivateKeyEntry e = pfx(new File(path, name), password);
		add(false, (X509Certificate) e.getCertificate(), e.getPrivateKey(), SOFTWARE_CSP);
		return CG_RTN_SUCCESS;
	}

	public static long CAPIChangeP12Pwd(CGCryptoJNI self, byte[] path, String oldPassword, String newPassword, long flags) {
		File file = new File(unicode(path));
		KeyStore.PrivateKeyEntry e = pfx(file, oldPassword);
		pfx(file, e.getPrivateKey(), e.getCertificateChain(), newPassword);
		return CG_RTN_SUCCESS;
	}

	/** An attached signature of the Base64 data's bytes with the PFX file's key. */
	public static String CAPIPFXSign(CGCryptoJNI self, byte[] path, String password, byte[] data, long flags, long usage) {
		KeyStore.PrivateKeyEntry e = pfx(new File(unicode(path)), password);
		return Pkcs7.sign(Basics.decode(unicode(data)), e.getPrivateKey(),
				(X509Certificate) e.getCertificate(), true);
	}

	// ---- enrolment ----

	static File requests() {
		File dir = new File(Basics.root(), "requests");
		dir.mkdirs();
		return dir;
	}

	public static String createPkcs10(EnrollATL self, String commonName, String provider, long type, long keySpec,
			long exportFlag, long protectFlag) throws Exception {
		if (!providers().contains(provider))
			throw new Fail(CGCAPI_RTN_CRYPTCONTEXT_ERROR);
		KeyPair pair;
		synchronized (keyLengths) {
			pair = Pkcs7.rsa(keyLengths.getOrDefault(self, 2048));
		}
		Properties p = new Properties();
		if (provider.equals(Card.csp())) {
			File card = Card.card(null);
			Token.add(card, Token.PRIVATE_KEY, commonName, "", true, pair.getPrivate().getEncoded());
			Token.add(card, Token.PUBLIC_KEY, commonName, "", false, pair.getPublic().getEncoded());
		} else {
			p.setProperty("key", b64(pair.getPrivate().getEncoded()));
		}
		p.setProperty("provider", provider);
		write(new File(requests(), Pkcs7.thumbprint(pair.getPublic().getEncoded()) + ".properties"), p);
		return b64(Pkcs7.pkcs10(commonName, pair).getEncoded());
	}

	public static long setRsaKeyLength(EnrollATL self, long length) {
		synchronized (keyLengths) {
			keyLengths.put(self, (int) length);
		}
		return CG_RTN_SUCCESS;
	}

	public static String enumProviders(EnrollATL self, long index) {
		if (index < 0 || index >= providers().size())
			throw new Fail(CG_RTN_OBJ_NOT_FOUND);
		return providers().get((int) index);
	}

	/**
	 * The issued certificate (alone or in a PKCS#7) into a store, beside its pending request key
	 * (which a card keeps when the smart-card CSP made it; writeToCsp puts the certificate there too).
	 */
	static int accept(String issued, boolean machine, boolean deleteRequest, boolean writeToCsp) {
		X509Certificate cert;
		try {
			cert = Pkcs7.userCert(Pkcs7.bundle(issued));
		} catch (Fail notPkcs7) {
			cert = Pkcs7.cert(issued);
		}
		File request = new File(requests(), Pkcs7.thumbprint(cert.getPublicKey().getEncoded()) + ".properties");
		if (!request.isFile())
			throw new Fail(CG_RTN_UNMATCH_CERT_KEY);
		Properties p = read(request);
		String key = p.getProperty("key");
		add(machine, cert, key == null ? null : Pkcs7.privateKey(Basics.decode(key)), p.getProperty("provider"));
		if (key == null && writeToCsp)
			Token.add(Card.card(null), Token.CERTIFICATE, cn(cert.getSubjectX500Principal()), "", false, Pkcs7.der(cert));
		if (deleteRequest)
			request.delete();
		return CG_RTN_SUCCESS;
	}

	public static long installCert(EnrollATL self, String cert) {
		return accept(cert, false, true, true);
	}

	/** flags: DeleteRequestCert (1) | WriteCertToCSP (2); into the current user's store. */
	public static int acceptPKCS7(CGCryptoJNI self, String p7, int flags) {
		return accept(p7, false, (flags & CG_FLAG_DELETE_REQUEST_CERT) != 0, (flags & CG_FLAG_WRITE_CERT_TO_CSP) != 0);
	}

	/** flags 1: the current user's store, 2: the machine's. */
	public static long CAPIAcceptPKCS7(CGCryptoJNI self, String p7, long flags) {
		return accept(p7, flags == 2, true, true);
	}
}
