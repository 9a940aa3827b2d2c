/*
 * Stand-in for the native libraries (see README): XML signatures and the bank's bill signing and
 * verifying calls. One enveloped XML-DSig routine (JDK javax.xml.crypto.dsig, RSA-SHA256, the
 * signer certificate in KeyInfo) and one verifier serve them all; each call only chooses the key,
 * the signature's Id and what it references. A signature over the whole document leaves out every
 * Signature element, so that signatures added later keep the earlier ones valid.
 */
package com.cg.stub;

import static com.cg.crypto.CGCryptoJNI.*;

import com.cg.crypto.CGCryptoJNI;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.Key;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class Xml {
	/** The Id prefix of drawer signatures: SigDrwr{type}_{n}, type 1 bill, 2 allonge, n from 1. */
	static final String DRAWER = "SigDrwr";

	static {
		// Base64 in one line, with no &#13; line breaks, so that a signed document stays one line
		System.setProperty("com.sun.org.apache.xml.internal.security.ignoreLineBreaks", "true");
	}

	private Xml() {
	}

	static Document parse(String xml) {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new Fail(CG_RTN_XMLPARSE_ERROR, e);
		}
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			for (String name : new String[] { "Id", "ID", "id" }) {
				Attr a = e.getAttributeNode(name);
				if (a != null)
					e.setIdAttributeNode(a, true);
			}
		}
		return doc;
	}

	/**
	 * Appends to the document element an enveloped signature with the Id; it references the
	 * elements whose Ids signedIds names (separated by commas or spaces), else the whole document;
	 * either way without the Signature elements in it.
	 * Sets getSignCert, getSignTimestamp and GetTAC.
	 */
	static String sign(CGCryptoJNI self, String xml, String id, String signedIds, Store.Signer s) {
		Document doc = parse(xml);
		try {
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
			DigestMethod sha256 = fac.newDigestMethod(DigestMethod.SHA256, null);
			List<Transform> noSignatures = List.of(fac.newTransform(Transform.XPATH, new XPathFilterParameterSpec(
					"not(ancestor-or-self::ds:Signature)", Map.of("ds", XMLSignature.XMLNS))));
			List<Reference> refs = new ArrayList<>();
			String ids = signedIds == null ? "" : signedIds.trim();
			if (ids.isEmpty())
				refs.add(fac.newReference("", sha256, noSignatures, null, null));
			else
				for (String ref : ids.split("[,;\\s]+")) {
					if (doc.getElementById(ref) == null)
						throw new Fail(CG_RTN_XMLTAG_NOTFOUND);
					refs.add(fac.newReference("#" + ref, sha256, noSignatures, null, null));
				}
			KeyInfoFactory kif = fac.getKeyInfoFactory();
			XMLSignature sig = fac.newXMLSignature(
					fac.newSignedInfo(
							fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
							fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), refs),
					kif.newKeyInfo(List.of(kif.newX509Data(List.of(s.cert)))), null,
					id == null || id.isEmpty() ? null : id, null);
			DOMSignContext ctx = new DOMSignContext(s.key, doc.getDocumentElement());
			ctx.setDefaultNamespacePrefix("ds");
			sig.sign(ctx);
			Basics.setField(self, "mstrSignCert", Pkcs7.b64(s.cert));
			Basics.setField(self, "mstrTimestamp", Store.date(new Date()));
			Basics.setField(self, "strTAC", HexFormat.of().withUpperCase().formatHex(
					MessageDigest.getInstance("SHA-256").digest(sig.getSignatureValue().getValue()), 0, 4));
			StringWriter out = new StringWriter();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Fail e) {
			throw e;
		} catch (Exception e) {
			throw new Fail(CG_RTN_SIGN_ERROR, e);
		}
	}

	/** Takes the key of the certificate in KeyInfo and keeps that certificate. */
	static final class CertSelector extends KeySelector {
		X509Certificate cert;

		@Override
		public KeySelectorResult select(KeyInfo info, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
				throws KeySelectorException {
			if (info != null)
				for (Object o : info.getContent())
					if (o instanceof X509Data)
						for (Object c : ((X509Data) o).getContent())
							if (c instanceof X509Certificate) {
								cert = (X509Certificate) c;
								Key key = cert.getPublicKey();
								return () -> key;
							}
			throw new KeySelectorException("no certificate in KeyInfo");
		}
	}

	/**
	 * Checks every signature whose Id the filter takes: 0 when all are valid and, when a subject
	 * is given, one of them is its; none: CG_RTN_OBJ_NOT_FOUND; else CG_RTN_BAD_SIGNATURE.
	 */
	static int verify(String xml, Predicate<String> ids, String subject) {
		NodeList sigs = parse(xml).getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		boolean signer = false;
		int n = 0;
		for (int i = 0; i < sigs.getLength(); i++) {
			Element e = (Element) sigs.item(i);
			if (!ids.test(e.getAttribute("Id")))
				continue;
			n++;
			CertSelector keys = new CertSelector();
			try {
				DOMValidateContext ctx = new DOMValidateContext(keys, e);
				if (!XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx))
					throw new Fail(CG_RTN_BAD_SIGNATURE);
			} catch (Fail f) {
				throw f;
			} catch (Exception f) {
				throw new Fail(CG_RTN_BAD_SIGNATURE, f);
			}
			signer |= Store.signedBy(keys.cert, subject);
		}
		if (n == 0)
			throw new Fail(CG_RTN_OBJ_NOT_FOUND);
		if (!signer)
			throw new Fail(CG_RTN_BAD_SIGNATURE);
		return CG_RTN_SUCCESS;
	}

	static Store.Signer token(CGCryptoJNI self, String label) {
		return Token.signer(Token.session(self), label);
	}

	static Store.Signer token(CGCryptoJNI self, String lib, String pin, String label, String reader, int replug) {
		return Token.signer(Token.open(self, lib, pin, reader, replug), label);
	}

	static String drawer(String xml, long type) {
		return DRAWER + type + "_" + (count(xml, DRAWER + type + "_") + 1);
	}

	static int count(String xml, String prefix) {
		NodeList sigs = parse(xml).getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		int n = 0;
		for (int i = 0; i < sigs.getLength(); i++)
			if (((Element) sigs.item(i)).getAttribute("Id").startsWith(prefix))
				n++;
		return n;
	}

	// ---- XML signatures ----

	public static String XMLCAPISignTemplate(CGCryptoJNI self, String xml, String id, String subject, String issuer,
			int flags, long usage) {
		return sign(self, xml, id, "", Store.signer(subject, issuer, "", null, usage, null, -1));
	}

	public static String XMLCAPISignTemplateEx(CGCryptoJNI self, String xml, String id, String subject, String issuer,
			int flags, long usage, String reader, String readerList, int replug) {
		return sign(self, xml, id, "", Store.signer(subject, issuer, "", null, usage, reader, replug));
	}

	public static String XMLCAPISignTemplateUpdate(CGCryptoJNI self, String xml, String id) {
		return sign(self, xml, id, "", Store.signer(self));
	}

	public static String XMLCAPIIFXSignEx(CGCryptoJNI self, String xml, String id, String signedIds, String subject,
			String provider, String pin, int flags, int usage, String reader, String readerList, int replug) {
		return sign(self, xml, id, signedIds, Store.signer(subject, "", provider, pin, usage, reader, replug));
	}

	public static String XMLCAPIIFXSignUpdate(CGCryptoJNI self, String xml, String id, String signedIds) {
		return sign(self, xml, id, signedIds, Store.signer(self));
	}

	public static long XMLCAPIIFXVerify(CGCryptoJNI self, String xml, String subject, int flags, int usage, int time) {
		return verify(xml, id -> true, subject);
	}

	public static String P11XMLSignTemplate(CGCryptoJNI self, String label, String xml, String id, long flags) {
		return sign(self, xml, id, "", token(self, label));
	}

	public static String P11XMLSignTemplateEx(CGCryptoJNI self, String xml, String id, String lib, String pin,
			String label, long flags, String reader, String readerList, int replug) {
		return sign(self, xml, id, "", token(self, lib, pin, label, reader, replug));
	}

	public static String P11XMLIFXSign(CGCryptoJNI self, String label, String xml, String id, String signedIds, int flags) {
		return sign(self, xml, id, signedIds, token(self, label));
	}

	public static String P11XMLIFXSignEx(CGCryptoJNI self, String xml, String id, String signedIds, String lib,
			String pin, String label, int flags, String reader, String readerList, int replug) {
		return sign(self, xml, id, signedIds, token(self, lib, pin, label, reader, replug));
	}

	// ---- the bill: each kind's signature has its own Id ----

	public static String signTrnsf(CGCryptoJNI self, String xml, String subject, long flags, long usage) {
		return sign(self, xml, "SigTrnsf", "", Store.signer(subject, "", "", null, usage, null, -1));
	}

	public static String signDep(CGCryptoJNI self, String xml, String subject, long flags, long usage) {
		return sign(self, xml, "SigDep", "", Store.signer(subject, "", "", null, usage, null, -1));
	}

	public static String signTrnBck(CGCryptoJNI self, String xml, String subject, long flags, long usage) {
		return sign(self, xml, "SigTrnBck", "", Store.signer(subject, "", "", null, usage, null, -1));
	}

	public static String signCncl(CGCryptoJNI self, String xml, String subject, long flags, long usage) {
		return sign(self, xml, "SigCncl", "", Store.signer(subject, "", "", null, usage, null, -1));
	}

	public static String signDiscnt(CGCryptoJNI self, String xml, String subject, long flags, long usage) {
		return sign(self, xml, "SigDiscnt", "", Store.signer(subject, "", "", null, usage, null, -1));
	}

	public static String signCnclDiscnt(CGCryptoJNI self, String xml, String subject, long flags, long usage) {
		return sign(self, xml, "SigCnclDiscnt", "", Store.signer(subject, "", "", null, usage, null, -1));
	}

	public static String signDrwr(CGCryptoJNI self, long type, String xml, String subject, long flags, long usage) {
		return sign(self, xml, drawer(xml, type), "", Store.signer(subject, "", "", null, usage, null, -1));
	}

	public static String signTrnsfEx(CGCryptoJNI self, String xml, String subject, long flags, long usage,
			String reader, String readerList, int replug) {
		return sign(self, xml, "SigTrnsf", "", Store.signer(subject, "", "", null, usage, reader, replug));
	}

	public static String signDepEx(CGCryptoJNI self, String xml, String subject, long flags, long usage,
			String reader, String readerList, int replug) {
		return sign(self, xml, "SigDep", "", Store.signer(subject, "", "", null, usage, reader, replug));
	}

	public static String signTrnBckEx(CGCryptoJNI self, String xml, String subject, long flags, long usage,
			String reader, String readerList, int replug) {
		return sign(self, xml, "SigTrnBck", "", Store.signer(subject, "", "", null, usage, reader, replug));
	}

	public static String signCnclEx(CGCryptoJNI self, String xml, String subject, long flags, long usage,
			String reader, String readerList, int replug) {
		return sign(self, xml, "SigCncl", "", Store.signer(subject, "", "", null, usage, reader, replug));
	}

	public static String signDiscntEx(CGCryptoJNI self, String xml, String subject, long flags, long usage,
			String reader, String readerList, int replug) {
		return sign(self, xml, "SigDiscnt", "", Store.signer(subject, "", "", null, usage, reader, replug));
	}

	public static String signCnclDiscntEx(CGCryptoJNI self, String xml, String subject, long flags, long usage,
			String reader, String readerList, int replug) {
		return sign(self, xml, "SigCnclDiscnt", "", Store.signer(subject, "", "", null, usage, reader, replug));
	}

	public static String signDrwrEx(CGCryptoJNI self, long type, String xml, String subject, long flags, long usage,
			String reader, String readerList, int replug) {
		return sign(self, xml, drawer(xml, type), "", Store.signer(subject, "", "", null, usage, reader, replug));
	}

	public static String signTrnsfUpdate(CGCryptoJNI self, String xml) {
		return sign(self, xml, "SigTrnsf", "", Store.signer(self));
	}

	public static String signDepUpdate(CGCryptoJNI self, String xml) {
		return sign(self, xml, "SigDep", "", Store.signer(self));
	}

	public static String signTrnBckUpdate(CGCryptoJNI self, String xml) {
		return sign(self, xml, "SigTrnBck", "", Store.signer(self));
	}

	public static String signCnclUpdate(CGCryptoJNI self, String xml) {
		return sign(self, xml, "SigCncl", "", Store.signer(self));
	}

	public static String signDiscntUpdate(CGCryptoJNI self, String xml) {
		return sign(self, xml, "SigDiscnt", "", Store.signer(self));
	}

	public static String signCnclDiscntUpdate(CGCryptoJNI self, String xml) {
		return sign(self, xml, "SigCnclDiscnt", "", Store.signer(self));
	}

	public static String signDrwrUpdate(CGCryptoJNI self, long type, String xml) {
		return sign(self, xml, drawer(xml, type), "", Store.signer(self));
	}

	public static String P11signDrwr(CGCryptoJNI self, long type, String label, String xml, long flags) {
		return sign(self, xml, drawer(xml, type), "", token(self, label));
	}

	public static String P11signDrwrEx(CGCryptoJNI self, long type, String xml, String lib, String pin, String label,
			long flags, String reader, String readerList, int replug) {
		return sign(self, xml, drawer(xml, type), "", token(self, lib, pin, label, reader, replug));
	}

	// ---- the bank signatures and the drawers ----

	public static long verifyPayingBk(CGCryptoJNI self, String xml, String subject, long flags, long usage, long time) {
		return verify(xml, "SigPayingBk"::equals, subject);
	}

	public static long verifyAcptBk(CGCryptoJNI self, String xml, String subject, long flags, long usage, long time) {
		return verify(xml, "SigAcptBk"::equals, subject);
	}

	public static long verifyGrntBk(CGCryptoJNI self, String xml, String subject, long flags, long usage, long time) {
		return verify(xml, "SigGrntBk"::equals, subject);
	}

	public static long verifyVisaBk(CGCryptoJNI self, String xml, String subject, long flags, long usage, long time) {
		return verify(xml, "SigVisaBk"::equals, subject);
	}

	public static long verifyWdlBk(CGCryptoJNI self, String xml, String subject, long flags, long usage, long time) {
		return verify(xml, "SigWdlBk"::equals, subject);
	}

	public static long verifyDrwrByPart(CGCryptoJNI self, long type, long part, String xml, String subject, long flags,
			long usage, long time) {
		return verify(xml, (DRAWER + type + "_" + part)::equals, subject);
	}

	public static long verifyAllDrwr(CGCryptoJNI self, String xml, String subject, long flags, long usage, long time) {
		return verify(xml, id -> id.startsWith(DRAWER), subject);
	}

	public static long countDrwr(CGCryptoJNI self, long type, String xml) {
		return count(xml, DRAWER + type + "_");
	}
}
