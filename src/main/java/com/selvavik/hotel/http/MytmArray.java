/*
 * An X509TrustManager whose client and server checks return without throwing and whose list of
 * accepted issuers is empty.
 */
package com.selvavik.hotel.http;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 信任所有证书，用于https绕过证书验证
 */
public class MytmArray implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// A fresh empty array on each call, never null.
		return new X509Certificate[0];
	}
}
