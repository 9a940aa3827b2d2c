/*
 * Stand-in for the native libraries and the devices they drive (see README): the card readers and
 * the smart card behind the PKCS#11 module BOTPKCS11.dll. A reader is a folder under readers/ in
 * the root; a card is in it while its card/ folder exists. The card holds its user PIN (file pin),
 * its SO PIN (sopin), the issuer's files (basicdata, EF1001) and its objects, one .properties file
 * each under objects/. PKCS#11 slots are the readers in name order.
 */
package com.cg.stub;

import static com.cg.crypto.CGCryptoJNI.*;
import static com.cg.stub.Pkcs7.b64;
import static com.cg.stub.Pkcs7.unicode;

import com.cg.crypto.CGCryptoJNI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public final class Token {
	/** PKCS#11 object classes (CKO_*), as P11GetObjectListObjectType gives them. */
	static final int DATA = 0, CERTIFICATE = 1, PUBLIC_KEY = 2, PRIVATE_KEY = 3, SECRET_KEY = 4;

	/** A token object: one file of the card. */
	static final class Obj {
		final File file;
		final Properties p;

		Obj(File file) {
			this.file = file;
			this.p = Store.read(file);
		}

		int cls() {
			return Integer.parseInt(p.getProperty("class"));
		}

		String label() {
			return p.getProperty("label");
		}

		boolean priv() {
			return Boolean.parseBoolean(p.getProperty("private"));
		}

		byte[] value() {
			return Basics.decode(p.getProperty("value"));
		}

		X509Certificate cert() {
			try {
				return (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(value()));
			} catch (Exception e) {
				throw new Fail(CG_RTN_INVALID_CERT, e);
			}
		}
	}

	/** The PKCS#11 state of one CGCryptoJNI: its module, its slot's reader, session and logins. */
	static final class Session {
		File module;
		String reader;
		boolean open, user;
	}

	private static final Map<Object, Session> sessions = new WeakHashMap<>();

	private Token() {
	}

	// ---- readers and cards ----

	static File readersDir() {
		File dir = new File(Basics.root(), "readers");
		dir.mkdirs();
		return dir;
	}

	static List<String> readers() {
		String[] names = readersDir().list((d, n) -> new File(d, n).isDirectory());
		Arrays.sort(names);
		return List.of(names);
	}

	static File card(String reader) {
		return new File(new File(readersDir(), reader), "card");
	}

	static boolean present(String reader) {
		return reader != null && card(reader).isDirectory();
	}

	/** The named reader when it is there, else the first reader with a card. */
	static String reader(String name) {
		if (name != null && readers().contains(name))
			return name;
		for (String r : readers())
			if (present(r))
				return r;
		throw new Fail(CGP11_RTN_TOKEN_NOT_PRESENT);
	}

	static String text(File file) {
		try {
			return file.isFile() ? Files.readString(file.toPath()).trim() : null;
		} catch (IOException e) {
			throw new Fail(CGP11_RTN_DEVICE_ERROR, e);
		}
	}

	static void text(File file, String text) {
		try {
			Files.writeString(file.toPath(), text + "\n");
		} catch (IOException e) {
			throw new Fail(CGP11_RTN_DEVICE_ERROR, e);
		}
	}

	static List<Obj> objects(File card) {
		File[] files = new File(card, "objects").listFiles();
		List<Obj> list = new ArrayList<>();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files)
				list.add(new Obj(f));
		}
		return list;
	}

	static Obj add(File card, int cls, String label, String id, boolean priv, byte[] value) {
		Properties p = new Properties();
		p.setProperty("class", Integer.toString(cls));
		p.setProperty("label", label);
		p.setProperty("id", id == null ? "" : id);
		p.setProperty("private", Boolean.toString(priv));
		p.setProperty("value", b64(value));
		File file = new File(card, String.format("objects/%016x.properties", System.nanoTime()));
		Store.write(file, p);
		return new Obj(file);
	}

	// ---- sessions ----

	static Session session(Object self) {
		synchronized (sessions) {
			return sessions.computeIfAbsent(self, k -> new Session());
		}
	}

	/** The module file; a bare name is looked up where the applet copied BOTPKCS11.dll. */
	static File module(String lib) {
		File file = new File(lib);
		if (!file.isAbsolute())
			file = new File(Basics.GetWINDIR(null) + "\\" + lib);
		if (!file.isFile())
			throw new Fail(CG_RTN_FILE_NOT_FOUND);
		return file;
	}

	static Session init(Object self, String lib) {
		File module = module(lib);
		Session s = session(self);
		s.module = module;
		s.open = s.user = false;
		return s;
	}

	static Session initialized(Object self) {
		Session s = session(self);
		if (s.module == null)
			throw new Fail(CGP11_RTN_CRYPTOKI_NOT_INITIALIZED);
		return s;
	}

	static Session open(Session s) {
		s.reader = reader(s.reader);
		if (!present(s.reader))
			throw new Fail(CGP11_RTN_TOKEN_NOT_PRESENT);
		s.open = true;
		s.user = false;
		return s;
	}

	/** The card of an open session; a pulled card ends the session. */
	static File card(Session s) {
		if (s.module == null)
			throw new Fail(CGP11_RTN_CRYPTOKI_NOT_INITIALIZED);
		if (!s.open)
			throw new Fail(CGP11_RTN_SESSION_HANDLE_INVALID);
		if (!present(s.reader)) {
			s.open = s.user = false;
			throw new Fail(CGP11_RTN_DEVICE_REMOVED);
		}
		return card(s.reader);
	}

	static File card(Object self) {
		return card(session(self));
	}

	static File loggedIn(Session s) {
		File card = card(s);
		if (!s.user)
			throw new Fail(CGP11_RTN_USER_NOT_LOGGED_IN);
		return card;
	}

	/** A PIN (the file pin or sopin of a card) that must match, else the code wrong. */
	static void checkPin(File pinFile, String pin, int wrong) {
		if (pin == null || !pin.equals(text(pinFile)))
			throw new Fail(wrong);
	}

	static void login(Session s, String pin) {
		checkPin(new File(card(s), "pin"), pin, CGP11_RTN_PIN_INCORRECT);
		s.user = true;
	}

	/** The objects of a class (-1: any) and label (null: any) that the session sees. */
	static List<Obj> find(Session s, int cls, String label) {
		List<Obj> found = new ArrayList<>();
		for (Obj o : objects(card(s)))
			if ((cls < 0 || o.cls() == cls) && (label == null || label.equals(o.label())) && (s.user || !o.priv()))
				found.add(o);
		return found;
	}

	/** The objects of a class and label, at least one; a private one needs the user's login. */
	static List<Obj> all(Session s, int cls, String label) {
		List<Obj> found = find(s, cls, label);
		if (!found.isEmpty())
			return found;
		for (Obj o : objects(card(s)))
			if ((cls < 0 || o.cls() == cls) && label.equals(o.label()))
				throw new Fail(CGP11_RTN_USER_NOT_LOGGED_IN);
		throw new Fail(CG_RTN_OBJ_NOT_FOUND);
	}

	static Obj one(Session s, int cls, String label) {
		return all(s, cls, label).get(0);
	}

	static Obj object(int handle, int cls) {
		Obj o = Basics.handle(handle, Obj.class);
		if (!o.file.isFile() || (cls >= 0 && o.cls() != cls))
			throw new Fail(CGP11_RTN_OBJECT_HANDLE_INVALID);
		return o;
	}

	/** CKO class 0 to 4, else any. */
	static int cls(int type) {
		return type >= DATA && type <= SECRET_KEY ? type : -1;
	}

	// ---- readers ----

	/** "" when there is no reader: the applet splits the answer unchecked. */
	public static String ListReaders(CGCryptoJNI self, String separator) {
		return String.join(separator, readers());
	}

	public static String ReaderListDlg(CGCryptoJNI self, String topMost) {
		return reader(topMost);
	}

	/** 0 when a card is in the slot's reader (the module must exist); the flags are not read. */
	public static long utilDetectICCard(CGCryptoJNI self, String lib, int slot, int flags) {
		module(lib);
		List<String> readers = readers();
		if (slot < 0 || slot >= readers.size())
			throw new Fail(CGP11_RTN_SLOT_ID_INVALID);
		if (!present(readers.get(slot)))
			throw new Fail(CGP11_RTN_TOKEN_NOT_PRESENT);
		return CG_RTN_SUCCESS;
	}

	public static int DetectReplug(CGCryptoJNI self, String provider, String reader, String readerList, int flags,
			int seconds) {
		replug(reader, seconds);
		return CG_RTN_SUCCESS;
	}

	/** Waits up to seconds (0: 30, below 0: no wait) for the reader's card to be pulled and put back. */
	static void replug(String reader, int seconds) {
		if (seconds < 0)
			return;
		String r = reader(reader);
		long end = System.currentTimeMillis() + 1000L * (seconds == 0 ? 30 : seconds);
		boolean pulled = false;
		while (System.currentTimeMillis() < end) {
			pulled |= !present(r);
			if (pulled && present(r))
				return;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new Fail(CG_RTN_REPLUG_TIMEOUT, e);
			}
		}
		throw new Fail(CG_RTN_REPLUG_TIMEOUT);
	}

	// ---- module, slots, sessions and PINs ----

	public static int P11Init(CGCryptoJNI self, String lib) {
		init(self, lib);
		return CG_RTN_SUCCESS;
	}

	public static int P11InitEx(CGCryptoJNI self, String lib, int zero) {
		return P11Init(self, lib);
	}

	public static int P11MTInit(CGCryptoJNI self, String lib) {
		return P11Init(self, lib);
	}

	public static int P11SetCurrentSlot(CGCryptoJNI self, int slot) {
		Session s = initialized(self);
		List<String> readers = readers();
		if (slot < 0 || slot >= readers.size())
			throw new Fail(CGP11_RTN_SLOT_ID_INVALID);
		s.reader = readers.get(slot);
		return CG_RTN_SUCCESS;
	}

	public static int P11SetSlotByReaderName(CGCryptoJNI self, String reader) {
		Session s = initialized(self);
		if (!readers().contains(reader))
			throw new Fail(CGP11_RTN_SLOT_ID_INVALID);
		s.reader = reader;
		return CG_RTN_SUCCESS;
	}

	public static int P11SessionOpen(CGCryptoJNI self) {
		open(initialized(self));
		return CG_RTN_SUCCESS;
	}

	public static int P11SessionOpenEx(CGCryptoJNI self, int rw) {
		return P11SessionOpen(self);
	}

	public static int P11Login(CGCryptoJNI self, String pin) {
		login(session(self), pin);
		return CG_RTN_SUCCESS;
	}

	public static int P11SOLogin(CGCryptoJNI self, String soPin) {
		checkPin(new File(card(self), "sopin"), soPin, CGP11_RTN_PIN_INCORRECT);
		return CG_RTN_SUCCESS;
	}

	public static int P11Logout(CGCryptoJNI self) {
		Session s = session(self);
		card(s);
		s.user = false;
		return CG_RTN_SUCCESS;
	}

	public static int P11SessionClose(CGCryptoJNI self) {
		Session s = initialized(self);
		if (!s.open)
			throw new Fail(CGP11_RTN_SESSION_HANDLE_INVALID);
		s.open = s.user = false;
		return CG_RTN_SUCCESS;
	}

	public static int P11Final(CGCryptoJNI self) {
		initialized(self);
		synchronized (sessions) {
			sessions.remove(self);
		}
		return CG_RTN_SUCCESS;
	}

	public static int P11ChangePin(CGCryptoJNI self, String oldPin, String newPin) {
		File card = card(self);
		checkPin(new File(card, "pin"), oldPin, CGP11_RTN_PIN_INCORRECT);
		text(new File(card, "pin"), newPin);
		return CG_RTN_SUCCESS;
	}

	/** Wipes the token's objects and sets both PINs; a card that has an SO PIN needs it. */
	public static int P11TokenFormat(CGCryptoJNI self, String soPin, String userPin) {
		Session s = session(self);
		File card = card(s);
		String old = text(new File(card, "sopin"));
		if (old != null && !old.equals(soPin))
			throw new Fail(CGP11_RTN_PIN_INCORRECT);
		for (Obj o : objects(card))
			o.file.delete();
		text(new File(card, "sopin"), soPin);
		text(new File(card, "pin"), userPin);
		s.user = false;
		return CG_RTN_SUCCESS;
	}

	// ---- keys, requests and certificates ----

	static KeyPair keyPair(Session s, String priLabel, String priId, String pubLabel, String pubId, int bits) {
		File card = loggedIn(s);
		KeyPair pair = Pkcs7.rsa(bits);
		add(card, PRIVATE_KEY, priLabel, priId, true, pair.getPrivate().getEncoded());
		add(card, PUBLIC_KEY, pubLabel, pubId, false, pair.getPublic().getEncoded());
		return pair;
	}

	public static int P11CryptGenerateKeyPair(CGCryptoJNI self, String priLabel, String priId, String pubLabel,
			String pubId, int bits) {
		keyPair(session(self), priLabel, priId, pubLabel, pubId, bits);
		return CG_RTN_SUCCESS;
	}

	/** A secret key: flags 1 AES-256, else AES-128; private when priv is not 0. */
	public static int P11CryptGenerateKey(CGCryptoJNI self, String label, int priv, int alg, int flags) {
		Session s = session(self);
		byte[] key = new byte[flags == 1 ? 32 : 16];
		new SecureRandom().nextBytes(key);
		add(priv != 0 ? loggedIn(s) : card(s), SECRET_KEY, label, "", priv != 0, key);
		return CG_RTN_SUCCESS;
	}

	@Bridge.Handle
	public static int P11CryptGetPublicKey(CGCryptoJNI self, String label) {
		return Basics.handle(one(session(self), PUBLIC_KEY, label));
	}

	@Bridge.Handle
	public static int P11CryptGetPrivateKey(CGCryptoJNI self, String label) {
		return Basics.handle(one(session(self), PRIVATE_KEY, label));
	}

	/** A handle to the PKCS#10 request made with the two key handles. */
	@Bridge.Handle
	public static int CryptGenerateCertRequest(CGCryptoJNI self, int hPri, int hPub, String subject) {
		KeyPair pair = new KeyPair(Pkcs7.publicKey(object(hPub, PUBLIC_KEY).value()),
				Pkcs7.privateKey(object(hPri, PRIVATE_KEY).value()));
		return Basics.handle(Pkcs7.pkcs10(subject, pair));
	}

	public static String P11GenerateCertRequest(CGCryptoJNI self, String priLabel, String priId, String pubLabel,
			String pubId, int bits, String subject) throws IOException {
		return b64(Pkcs7.pkcs10(subject, keyPair(session(self), priLabel, priId, pubLabel, pubId, bits)).getEncoded());
	}

	public static String P11GenerateCertRequestEx(CGCryptoJNI self, String priLabel, String priId, String pubLabel,
			String pubId, int bits, String subject, int flags) throws IOException {
		return P11GenerateCertRequest(self, priLabel, priId, pubLabel, pubId, bits, subject);
	}

	public static int P11WriteX509Cert(CGCryptoJNI self, String cert, String label, String keyId) {
		add(card(self), CERTIFICATE, label, keyId, false, Pkcs7.der(Pkcs7.cert(cert)));
		return CG_RTN_SUCCESS;
	}

	public static int P11WriteP7Cert(CGCryptoJNI self, String p7, String label, String keyId) {
		add(card(self), CERTIFICATE, label, keyId, false, Pkcs7.der(Pkcs7.userCert(Pkcs7.bundle(p7))));
		return CG_RTN_SUCCESS;
	}

	public static String P11ReadCertificate(CGCryptoJNI self, String label, int flags) {
		return b64(one(session(self), CERTIFICATE, label).value());
	}

	/** Reads with its own module and reader (the named one, else the first with a card). */
	public static String P11ReadCertificateEx(CGCryptoJNI self, String label, String lib, int flags, String reader,
			String readerList, int replug) {
		Session s = init(self, lib);
		s.reader = reader(reader);
		replug(s.reader, replug);
		return b64(one(open(s), CERTIFICATE, label).value());
	}

	/** The key and certificate of a Base64 PFX onto the card under the label. */
	public static long P11PFXImportSC(CGCryptoJNI self, String pfx, String password, String label, int flags) {
		File card = loggedIn(session(self));
		KeyStore.PrivateKeyEntry e = Store.pfx(Basics.decode(pfx), password);
		add(card, PRIVATE_KEY, label, "", true, e.getPrivateKey().getEncoded());
		add(card, PUBLIC_KEY, label, "", false, e.getCertificate().getPublicKey().getEncoded());
		add(card, CERTIFICATE, label, "", false, Pkcs7.der((X509Certificate) e.getCertificate()));
		return CG_RTN_SUCCESS;
	}

	/** type 1: a data object, 2: a certificate, else any; a handle, or 0. */
	@Bridge.Handle
	public static int P11DetectObject(CGCryptoJNI self, String label, int type, int priv) {
		return Basics.handle(one(session(self), type == 1 ? DATA : type == 2 ? CERTIFICATE : -1, label));
	}

	/** flags 1: every object of the label; else type 1 its private key, -1 its public key, other values all. */
	public static int P11CryptDeleteObject(CGCryptoJNI self, String label, int type, int priv, int flags) {
		int cls = (flags & 1) != 0 ? -1 : type == 1 ? PRIVATE_KEY : type == -1 ? PUBLIC_KEY : -1;
		for (Obj o : all(session(self), cls, label))
			o.file.delete();
		return CG_RTN_SUCCESS;
	}

	public static int P11CryptDeleteCertificate(CGCryptoJNI self, int hCert, int id) {
		card(self);
		object(hCert, CERTIFICATE).file.delete();
		return CG_RTN_SUCCESS;
	}

	public static int P11ChangeObjectLabel(CGCryptoJNI self, String oldLabel, String newLabel, int type) {
		for (Obj o : all(session(self), cls(type), oldLabel)) {
			o.p.setProperty("label", newLabel);
			Store.write(o.file, o.p);
		}
		return CG_RTN_SUCCESS;
	}

	/** The certificate of the handle joins its key pair on the card: it takes the key's label and id. */
	public static int P11AcceptCert(CGCryptoJNI self, int hCert, int flags) {
		Obj cert = object(hCert, CERTIFICATE);
		byte[] key = cert.cert().getPublicKey().getEncoded();
		for (Obj o : find(session(self), PUBLIC_KEY, null))
			if (Arrays.equals(key, o.value())) {
				cert.p.setProperty("label", o.label());
				cert.p.setProperty("id", o.p.getProperty("id"));
				Store.write(cert.file, cert.p);
				return CG_RTN_SUCCESS;
			}
		throw new Fail(CG_RTN_UNMATCH_CERT_KEY);
	}

	/** The subject DN of a certificate object or a PKCS#10 request. */
	public static String CryptCertGetSubject(CGCryptoJNI self, int handle, int encode) {
		Object o = Basics.handle(handle, Object.class);
		if (o instanceof PKCS10CertificationRequest)
			try {
				return new X500Principal(((PKCS10CertificationRequest) o).getSubject().getEncoded()).getName();
			} catch (IOException e) {
				throw new Fail(CG_RTN_INVALID_CERTREQ, e);
			}
		return object(handle, CERTIFICATE).cert().getSubjectX500Principal().getName();
	}

	// ---- object lists ----

	/** A list handle of the objects of a CKO class (other values: all). */
	@Bridge.Handle
	public static int P11GetObjectList(CGCryptoJNI self, int type) {
		List<Obj> list = find(session(self), cls(type), null);
		int h = Basics.handle(list);
		Basics.setField(self, "pObjectListArray", h);
		Basics.setField(self, "ObjectListCount", list.size());
		return h;
	}

	static Obj listed(int list, int index) {
		List<?> l = Basics.handle(list, List.class);
		if (index < 0 || index >= l.size())
			throw new Fail(CG_RTN_OBJ_NOT_FOUND);
		return (Obj) l.get(index);
	}

	public static String P11GetObjectListLabel(CGCryptoJNI self, int list, int index) {
		return listed(list, index).label();
	}

	public static int P11GetObjectListObjectType(CGCryptoJNI self, int list, int index) {
		return listed(list, index).cls();
	}

	public static int P11ReleaseObjectList(CGCryptoJNI self, int list, int count) {
		Basics.release(list, List.class);
		return CG_RTN_SUCCESS;
	}

	// ---- data ----

	/** A data object with the text; private (the user's) when priv is not 0. */
	public static int P11WriteData(CGCryptoJNI self, byte[] data, String label, int priv, int flags) {
		Session s = session(self);
		add(priv != 0 ? loggedIn(s) : card(s), DATA, label, "", priv != 0,
				unicode(data).getBytes(StandardCharsets.UTF_8));
		return CG_RTN_SUCCESS;
	}

	public static String P11ReadData(CGCryptoJNI self, String label, int priv, int flags) {
		return new String(one(session(self), DATA, label).value(), StandardCharsets.UTF_8);
	}

	/** The fields of the card's basicdata file, one a line. */
	public static String[] P11HPCGetBasicData(CGCryptoJNI self, int flags) {
		String data = text(new File(card(self), "basicdata"));
		if (data == null)
			throw new Fail(CG_RTN_OBJ_NOT_FOUND);
		return data.split("\r?\n");
	}

	// ---- signing and decrypting ----

	/** A session of its own module, the named reader (else the first with a card), the replug and the user's PIN. */
	static Session open(Object self, String lib, String pin, String reader, int replug) {
		Session s = init(self, lib);
		s.reader = reader(reader);
		replug(s.reader, replug);
		login(open(s), pin);
		return s;
	}

	/** The label's private key and certificate; needs the user's login. */
	static Store.Signer signer(Session s, String label) {
		loggedIn(s);
		PrivateKey key = Pkcs7.privateKey(one(s, PRIVATE_KEY, label).value());
		return new Store.Signer(one(s, CERTIFICATE, label).cert(), key, true);
	}

	static String sign(Session s, String label, byte[] data, boolean attached) {
		Store.Signer signer = signer(s, label);
		return Pkcs7.sign(data, signer.key, signer.cert, attached);
	}

	public static String P11Sign(CGCryptoJNI self, String label, int hStore, byte[] data, int flags) {
		return sign(session(self), label, data, flags != 1);
	}

	/** Module, PIN, label and reader in one call; flags 0 ATTACH, 1 DETACH. */
	public static String P11SignEx(CGCryptoJNI self, byte[] data, String lib, String pin, String label, int flags,
			int hStore, String reader, String readerList, int replug) {
		return sign(open(self, lib, pin, reader, replug), label, data, flags == 0);
	}

	/** Opens an envelope made for the label's certificate with the label's key. */
	public static String P11Decrypt(CGCryptoJNI self, String label, byte[] enveloped, int flags) {
		Store.Signer s = signer(session(self), label);
		return Pkcs7.open(unicode(enveloped), id -> Pkcs7.names(id, s.cert) ? s.key : null, StandardCharsets.UTF_8);
	}
}
