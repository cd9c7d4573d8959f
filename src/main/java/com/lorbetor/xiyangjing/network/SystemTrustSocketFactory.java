/*
 * An Apache SSLSocketFactory whose sockets come from its own TLS context backed by
 * SystemTrustManager. The layered createSocket wraps an existing connection in TLS and checks the
 * host name with the base class's verifier before returning the socket.
 */
package com.lorbetor.xiyangjing.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class SystemTrustSocketFactory extends SSLSocketFactory {

	/**
	 * Field initializers run after super(truststore) and before the constructor body uses the
	 * context.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	
	/**
	 * The truststore goes only to the base class constructor.
	 */
	public SystemTrustSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		// The manager gets this factory as its owner before the context is initialized.
		TrustManager tm = new SystemTrustManager(this);

		// Sockets come from this context, so server certificates are judged by SystemTrustManager,
		// not by the keystore passed to super.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		
		// verify throws on a mismatch, so a socket for the wrong host is never returned.
		Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// 校验证书中的主机名
		getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket, and no hostname check happens on this path.
		return sslContext.getSocketFactory().createSocket();
	}
}
