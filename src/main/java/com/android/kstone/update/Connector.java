package com.android.kstone.update;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpHost;

/**
 * 网络连接：HttpURLConnection 使用系统代理设置；Apache HttpClient 不读系统代理，由 getProxy 提供
 */
public class Connector {

	public static HttpURLConnection openConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * 系统设置的 HTTP 代理（http.proxyHost / http.proxyPort），没有代理时返回 null
	 */
	public static HttpHost getProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) {
			return null;
		}
		return new HttpHost(host, Integer.getInteger("http.proxyPort", 80));
	}
}
