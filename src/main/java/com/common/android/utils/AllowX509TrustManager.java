/*
 * Supplies an X509TrustManager whose server check defers to the platform's default trust store,
 * plus static helpers that wrap it in an SSLContext. Both helpers lazily create the shared
 * trustManagers array and pass it to SSLContext.init. getSSLSocketFactory returns the resulting
 * factory, while allowAllSSL installs one as the default for HttpsURLConnection. Server validation
 * failures are logged by kind and rethrown, so the handshake still fails.
 */
package com.common.android.utils;

import com.common.android.ads.tools.TLog;

import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AllowX509TrustManager implements X509TrustManager {

	/**
	 * Holds one instance of this class, created on first use by either static helper and reused
	 * for every later context.
	 */
	private static TrustManager[] trustManagers;

	private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};
	private static final String TAG = "AllowX509TrustManager";

	/**
	 * Returns without inspecting the chain, so no client chain is rejected here.
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}


	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// The narrower catches must come before CertificateException or they could never be
		// reached; each one logs and then rethrows the same exception unchanged.
		try {
			platformTrustManager().checkServerTrusted(chain, authType);
		} catch (CertificateExpiredException e) {
			TLog.w(TAG,"checkServerTrusted: CertificateExpiredException:" + e.getLocalizedMessage());
			throw e;
		} catch(CertificateNotYetValidException e) {
			TLog.w(TAG,"checkServerTrusted: CertificateNotYetValidException:" + e.getLocalizedMessage());
			throw e;
		} catch (CertificateException e) {
			TLog.w(TAG, "checkServerTrusted: CertificateException:" +  e.getLocalizedMessage());
			throw e;
		}
	}

	/**
	 * Builds a fresh factory on every call. Calling init with a null KeyStore loads the platform's
	 * default trust anchors, and the first X509TrustManager found is returned. Factory errors, or
	 * finding none, become a CertificateException.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateException(e);
		} catch (KeyStoreException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}


	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return _AcceptedIssuers;
	}
	
	public static SSLSocketFactory getSSLSocketFactory() {
		if (trustManagers == null) {
			trustManagers = new TrustManager[] { new AllowX509TrustManager() };
		}
		SSLContext context = null;
		
		try {
			context = SSLContext.getInstance("Default");
			context.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		
		// Context is null only when getInstance itself failed, and in that case null is returned.
		if(null != context){
			return context.getSocketFactory();
		}

		return null;
		
	}
	
	public static void allowAllSSL() {
		if (trustManagers == null) {
			trustManagers = new TrustManager[] { new AllowX509TrustManager() };
		}
		SSLContext context = null;
		
		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		
	    // Affects HttpsURLConnection instances created after this call.
	    HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}
}
