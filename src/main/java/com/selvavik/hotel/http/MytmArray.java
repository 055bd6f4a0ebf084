/*
 * Hands every X509 trust decision to the platform's default trust manager, so HTTPS connections
 * using it accept only what the system trust store accepts. The constructor builds that manager
 * once, and each check method passes its arguments through unchanged, letting any
 * CertificateException propagate.
 */
package com.selvavik.hotel.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 按系统信任的证书验证https
 */
public class MytmArray implements X509TrustManager {

	private final X509TrustManager system;

	public MytmArray() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trust store.
			factory.init((KeyStore) null);
			system = (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			// A missing algorithm or a failed init leaves no manager to delegate to, so
			// construction fails outright.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		system.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		system.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return system.getAcceptedIssuers();
	}
}
