/*
 * Stand-in for a CA's OCSP server (see README): listens on a loopback port and answers POSTed OCSP
 * requests for the certificates of its CA with good or revoked (serial numbers in hex, one a line,
 * in a file read at each request), and unknown for another issuer. Answers are signed by the CA key
 * and carry the request's extensions and each single request's extensions.
 * Usage: OcspResponder port ca.pfx password revoked.txt
 */
package com.cg.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public final class OcspResponder {
	private final KeyStore.PrivateKeyEntry ca;
	private final File revoked;

	public OcspResponder(File pfx, String password, File revoked) {
		this.ca = Store.pfx(pfx, password);
		this.revoked = revoked;
	}

	/** Starts answering on 127.0.0.1 at the port (0: a free one); the server's address tells which. */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] answer;
			try {
				answer = answer(exchange.getRequestBody().readAllBytes());
			} catch (Exception e) {
				throw new IOException(e);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}

	byte[] answer(byte[] request) throws Exception {
		OCSPReq req;
		try {
			req = new OCSPReq(request);
		} catch (IOException e) {
			return new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
		}
		X509CertificateHolder caCert = new JcaX509CertificateHolder((X509Certificate) ca.getCertificate());
		Set<BigInteger> serials = new HashSet<>();
		for (String line : Files.readAllLines(revoked.toPath()))
			if (!line.isBlank())
				serials.add(new BigInteger(line.trim(), 16));
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(caCert.getSubject()));
		for (Req r : req.getRequestList()) {
			CertificateStatus status = !r.getCertID().matchesIssuer(caCert, new JcaDigestCalculatorProviderBuilder().build())
					? new UnknownStatus()
					: serials.contains(r.getCertID().getSerialNumber()) ? new RevokedStatus(new Date(), CRLReason.keyCompromise)
							: CertificateStatus.GOOD;
			b.addResponse(r.getCertID(), status, new Date(), null, r.getSingleRequestExtensions());
		}
		b.setResponseExtensions(org.bouncycastle.asn1.ocsp.OCSPRequest.getInstance(request).getTbsRequest().getRequestExtensions());
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivateKey()),
						new X509CertificateHolder[] { caCert }, new Date())).getEncoded();
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = new OcspResponder(new File(args[1]), args[2], new File(args[3])).start(Integer.parseInt(args[0]));
		System.out.println("OCSP responder at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
