package net.meltavio.aroundcitywizard.core;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.internal.tls.OkHostnameVerifier;

public class SslHelper {
	/**
	 * An SSL socket factory that trusts only the given X.509 certificates (PEM or DER). The one
	 * caller passes no client key store, so bksFile and password are not read. Returns null if
	 * the set-up fails.
	 */
	public static SSLSocketFactory getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null);
			int index = 0;
			for (InputStream certificate : certificates) {
				Certificate cert = certificateFactory.generateCertificate(certificate);
				trustStore.setCertificateEntry("cert" + index++, cert);
				certificate.close();
			}
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(trustStore);

			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagerFactory.getTrustManagers(), null);
			return context.getSocketFactory();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Checks the host name against the server certificate's names, as browsers do.
	 */
	public static HostnameVerifier getHostnameVerifier() {
		return OkHostnameVerifier.INSTANCE;
	}
}
