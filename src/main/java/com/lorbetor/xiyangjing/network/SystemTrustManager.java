/*
 * An X509TrustManager that forwards every check to the platform's default trust manager. The
 * constructor builds the default TrustManagerFactory over the system trust store and keeps its
 * first X509 manager. SystemTrustSocketFactory installs this object in its TLS context.
 */
package com.lorbetor.xiyangjing.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SystemTrustManager implements X509TrustManager {

	final SystemTrustSocketFactory owner;

	// 系统默认的证书校验
	private final X509TrustManager systemTrustManager;

	SystemTrustManager(SystemTrustSocketFactory owner) throws NoSuchAlgorithmException,
			KeyStoreException {
		this.owner = owner;
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trust store.
		factory.init((KeyStore) null);
		X509TrustManager found = null;
		// Takes the first X509TrustManager found. With none, the constructor throws and
		// HttpClientFactory.create returns null.
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				found = (X509TrustManager) tm;
				break;
			}
		}
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager available");
		}
		systemTrustManager = found;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Client certificate checks go to the same system manager.
		systemTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Delegated unchanged, so rejections follow the system trust store.
		systemTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {

		// The accepted issuers are the ones the system manager reports.
		return systemTrustManager.getAcceptedIssuers();
	}

}
