/*
 * Stand-in for the native libraries and the smart card (see README): the smart-card CSP, through
 * which the Windows store reaches the card in the current reader (the card of Token), and the card
 * enrolment calls of EnrollATL. Like a CSP, it keeps a PIN that passed for the card in its reader,
 * and uses it when a call brings none.
 */
package com.cg.stub;

import static com.cg.crypto.CGCryptoJNI.*;
import static com.cg.stub.Pkcs7.b64;

import com.cg.crypto.CGCryptoJNI;
import com.cg.crypto.EnrollATL;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Card {
	/** The smart-card CSP's name: system property cgcrypto.cardcsp. */
	static String csp() {
		return System.getProperty("cgcrypto.cardcsp", "Smart Card CSP");
	}

	/** The PIN that last passed, by reader. */
	private static final Map<String, String> pins = new ConcurrentHashMap<>();
	/** The reader that ConnectCard connected, and the count of RegSMCert, by EnrollATL. */
	private static final Map<Object, String> connected = new ConcurrentHashMap<>();
	private static final Map<Object, Integer> counts = new ConcurrentHashMap<>();

	private Card() {
	}

	/** The card in the named reader (when it is there), else in the first reader with a card. */
	static File card(String reader) {
		String r = Token.reader(reader);
		if (!Token.present(r))
			throw new Fail(CGP11_RTN_TOKEN_NOT_PRESENT);
		return Token.card(r);
	}

	/** Checks the card's user PIN and keeps it for its reader. */
	static void checkPin(File card, String pin, int wrong) {
		Token.checkPin(new File(card, "pin"), pin, wrong);
		pins.put(card.getParent(), pin);
	}

	/**
	 * The card key of a certificate: needs the card and its user PIN (null or "": the PIN that passed
	 * before; "*": no PIN, so no key).
	 */
	static PrivateKey key(X509Certificate cert, String pin, String reader) {
		File card = card(reader);
		if ("*".equals(pin))
			throw new Fail(CGCAPI_RTN_NO_PRIVATE_KEY);
		checkPin(card, pin == null || pin.isEmpty() ? pins.get(card.getParent()) : pin, CG_RTN_PASSWD_INVALID);
		BigInteger modulus = ((RSAPublicKey) cert.getPublicKey()).getModulus();
		for (Token.Obj o : Token.objects(card))
			if (o.cls() == Token.PRIVATE_KEY) {
				PrivateKey key = Pkcs7.privateKey(o.value());
				if (((RSAPrivateCrtKey) key).getModulus().equals(modulus))
					return key;
			}
		throw new Fail(CGCAPI_RTN_NO_PRIVATE_KEY);
	}

	/** The card of an EnrollATL that ConnectCard connected. */
	static File connected(EnrollATL self) {
		String reader = connected.get(self);
		if (reader == null)
			throw new Fail(CGP11_RTN_SESSION_HANDLE_INVALID);
		if (!Token.present(reader))
			throw new Fail(CGP11_RTN_TOKEN_NOT_PRESENT);
		return Token.card(reader);
	}

	/** The card's certificates into the current user's store under the CSP; returns how many. */
	static int register(File card, String provider) {
		if (!Store.providers().contains(provider))
			throw new Fail(CGCAPI_RTN_CRYPTCONTEXT_ERROR);
		int n = 0;
		for (Token.Obj o : Token.objects(card))
			if (o.cls() == Token.CERTIFICATE) {
				Store.add(false, o.cert(), null, provider);
				n++;
			}
		return n;
	}

	// ---- EnrollATL ----

	public static long ConnectCard(EnrollATL self) {
		connected.put(self, card(null).getParentFile().getName());
		return CG_RTN_SUCCESS;
	}

	public static long DisConnectCard(EnrollATL self) {
		if (connected.remove(self) == null)
			throw new Fail(CGP11_RTN_SESSION_HANDLE_INVALID);
		return CG_RTN_SUCCESS;
	}

	public static long VerifyANPin(EnrollATL self, String pin) {
		checkPin(connected(self), pin, CGP11_RTN_PIN_INCORRECT);
		return CG_RTN_SUCCESS;
	}

	public static long ChangeANPin(EnrollATL self, String oldPin, String newPin) {
		File card = connected(self);
		checkPin(card, oldPin, CGP11_RTN_PIN_INCORRECT);
		Token.text(new File(card, "pin"), newPin);
		pins.put(card.getParent(), newPin);
		return CG_RTN_SUCCESS;
	}

	/** Record n (from 1) of the card's EF1001, one record a line. */
	public static String ReadEF1001(EnrollATL self, long record) {
		String text = Token.text(new File(connected(self), "EF1001"));
		String[] records = text == null ? new String[0] : text.split("\r?\n");
		if (record < 1 || record > records.length)
			throw new Fail(CG_RTN_OBJ_NOT_FOUND);
		return records[(int) record - 1];
	}

	/** Base64 of a SHA-256 MAC over the card's first public key. */
	public static String ReadPKMAC(EnrollATL self) throws Exception {
		for (Token.Obj o : Token.objects(connected(self)))
			if (o.cls() == Token.PUBLIC_KEY)
				return b64(MessageDigest.getInstance("SHA-256").digest(o.value()));
		throw new Fail(CG_RTN_OBJ_NOT_FOUND);
	}

	public static long WriteCertMAC(EnrollATL self, String mac) {
		File card = connected(self);
		Token.text(new File(card, "mac"), b64(Basics.decode(mac)));
		return CG_RTN_SUCCESS;
	}

	public static long RegSMCert(EnrollATL self, String provider) {
		counts.put(self, register(connected(self), provider));
		return CG_RTN_SUCCESS;
	}

	public static long SuccessCount(EnrollATL self) {
		return counts.getOrDefault(self, 0);
	}

	// ---- the smart-card CSP ----

	/** 0 when the provider is the smart-card CSP and a card is in a reader. */
	public static int DetectToken(CGCryptoJNI self, String provider) {
		if (!csp().equals(provider))
			throw new Fail(CGP11_RTN_TOKEN_NOT_PRESENT);
		card(null);
		return CG_RTN_SUCCESS;
	}

	/** The PFX file's key and certificate onto the card, labelled with the certificate's CN. */
	public static long CAPIPFXImportSC(CGCryptoJNI self, String path, String password, String provider, int flags) {
		if (!csp().equals(provider))
			throw new Fail(CGCAPI_RTN_CRYPTCONTEXT_ERROR);
		File card = card(null);
		KeyStore.PrivateKeyEntry e = Store.pfx(new File(path), password);
		X509Certificate cert = (X509Certificate) e.getCertificate();
		String label = Store.cn(cert.getSubjectX500Principal());
		Token.add(card, Token.PRIVATE_KEY, label, "", true, e.getPrivateKey().getEncoded());
		Token.add(card, Token.PUBLIC_KEY, label, "", false, cert.getPublicKey().getEncoded());
		Token.add(card, Token.CERTIFICATE, label, "", false, Pkcs7.der(cert));
		return CG_RTN_SUCCESS;
	}

	public static long CAPIRegisterCertificate(CGCryptoJNI self, String provider, long flags) {
		register(card(null), provider);
		return CG_RTN_SUCCESS;
	}

	/** The store entries of the provider whose certificates are on the card leave the store. */
	public static long CAPIUnRegisterCertificate(CGCryptoJNI self, String provider, long flags) {
		File card = card(null);
		int n = 0;
		for (Store.Entry e : Store.find(false, "", null, provider, 0, false))
			for (Token.Obj o : Token.objects(card))
				if (o.cls() == Token.CERTIFICATE && o.cert().equals(e.cert) && e.file.delete())
					n++;
		if (n == 0)
			throw new Fail(CG_RTN_CERT_NOT_FOUND);
		return CG_RTN_SUCCESS;
	}
}
