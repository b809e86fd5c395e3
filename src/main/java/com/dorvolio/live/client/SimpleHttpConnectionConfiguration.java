package com.dorvolio.live.client;

import com.dorvolio.live.client.impl.HttpClientProvider;

import org.eclipse.jetty.client.HttpClient;

/**
 * HTTP variant of the connection configuration. It adds one Jetty HttpClient to the transport and
 * URL settings kept by the superclass.
 */
public class SimpleHttpConnectionConfiguration extends SimpleConnectionConfiguration implements HttpConnectionConfiguration {

	private final HttpClient httpClient;

	/**
	 * @param httpClientConfiguration the httpClientConfiguration to use
	 * @param clientTransport         the clientTransport to use
	 * @param url                     the URL to connect to
	 */
	public SimpleHttpConnectionConfiguration(HttpClientConfiguration httpClientConfiguration, ClientTransport clientTransport, String url) {
		// The client is built from the configuration through HttpClientProvider, and the URL is
		// fixed by default, as in the four-argument form.
		this(HttpClientProvider.getHttpClient(httpClientConfiguration, true), clientTransport, url, true);
	}

	/**
	 * @param httpClientConfiguration the httpClientConfiguration to use
	 * @param clientTransport         the clientTransport to use
	 * @param url                     url of the server
	 * @param fixURL                  whether or not to fix the given url
	 */
	public SimpleHttpConnectionConfiguration(HttpClientConfiguration httpClientConfiguration, ClientTransport clientTransport, String url, boolean fixURL) {
		this(HttpClientProvider.getHttpClient(httpClientConfiguration, true), clientTransport, url, fixURL);
	}


	/**
	 * @param httpClient      the httpClient to use
	 * @param clientTransport the clientTransport to use
	 * @param url             url of the server
	 */
	public SimpleHttpConnectionConfiguration(HttpClient httpClient, ClientTransport clientTransport, String url) {
		this(httpClient, clientTransport, url, true);
	}

	/**
	 * @param httpClient      the httpClient to use
	 * @param clientTransport the clientTransport to use
	 * @param url             url of the server
	 * @param fixURL          whether or not to fix the given url
	 */
	public SimpleHttpConnectionConfiguration(HttpClient httpClient, ClientTransport clientTransport, String url, boolean fixURL) {
		// URL handling, including fixing when fixURL is true, is done by the superclass before the
		// client is stored.
		super(clientTransport, url, fixURL);
		this.httpClient = httpClient;
	}

	@Override
	public HttpClient getHttpClient() {
		// Always the instance given or built at construction. The field is final, so it is never
		// replaced.
		return this.httpClient;
	}
}
