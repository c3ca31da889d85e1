/*
 * Sends requests through Apache HttpClient. The constructor builds one pooled DefaultHttpClient.
 * execute turns a ResourceUtil spec into a GET or POST, adds fixed headers and returns the raw
 * HttpResponse, or null when the request cannot be built or an IOException occurs. For both
 * methods, buildRequest puts the shared parameters from RequestSender.buildParams into the URL
 * query. The spec's extras go into the query for GET, or into a UTF-8 body written by
 * PostBodyProducer for POST. Errors are logged under the SeetaoSDK tag instead of being thrown.
 */
package com.veldezo.seetao.network;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.http.entity.ContentProducer;

import com.veldezo.seetao.util.ResourceUtil;

import javax.net.ssl.X509TrustManager;

/**
 * request sender based on Apache HttpClient
 */
public final class HttpClientSender extends RequestSender {

    /**
     * Built once per instance in the constructor; null when createHttpClient failed.
     */
    private HttpClient client;
    
    public HttpClientSender() {
    	this.client = this.createHttpClient();
    }
    
    /**
     * Builds a client backed by a ThreadSafeClientConnManager, with http on port 80 and https on
     * port 443, so one client can serve several threads. The pool allows 5000 connections in total
     * and 5000 per route. Waiting for a pooled connection times out after 5000 ms, and connecting
     * and reading after 20000 ms each. Any exception during setup is logged and null is returned.
     */
    private DefaultHttpClient createHttpClient() {
    	DefaultHttpClient httpClient = null;
    	
    	try {
	    	SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
	    	
	    	BasicHttpParams httpParams = new BasicHttpParams();
			// 最大连接数
			ConnManagerParams.setMaxTotalConnections(httpParams, 5000);
			// 每个路由的最大连接数
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(5000);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
			// 设置获取连接的最大等待时间
			ConnManagerParams.setTimeout(httpParams, 5000);
			// 设置连接超时时间
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			// SO_LINGER of 10 seconds when a socket is closed.
			HttpConnectionParams.setLinger(httpParams, 10);

			SchemeRegistry schreg = new SchemeRegistry();
			schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schreg.register(new Scheme("https", sslSocketFactory, 443));
			
			ClientConnectionManager conman = new ThreadSafeClientConnManager(httpParams, schreg);
			httpClient = new DefaultHttpClient(conman, httpParams);
	    	
    	} catch (Exception e) {
    		Log.e("SeetaoSDK", e.getMessage());
    	}
    	
    	return httpClient;
    }
    
	/**
	 * Sets the cookie policy and drops expired pooled connections before each call, so expired
	 * ones are not handed out for this request. Returns null both when buildRequest fails and when
	 * the client throws an IOException; RequestManager.parseResponse turns that null into status
	 * -10086.
	 */
	@Override
	public final HttpResponse execute(ResourceUtil spec) {
    	
    	HttpResponse response = null;
    	try {
    		
    		// The "compatibility" cookie policy is written into the shared client params on every
    		// call, not only at construction.
    		client.getParams()
			.setParameter("http.protocol.cookie-policy", "compatibility");
    		
    		client.getConnectionManager().closeExpiredConnections();
    		
			HttpUriRequest request = buildRequest(spec);
			if (request == null) {
				return response;
			}
			// Asks for gzip or deflate; the reader of the response decides on decompression by
			// looking for a "gzip" header value.
			request.addHeader("connection", "Keep-Alive");
			request.addHeader("Accept-Language", "zh-cn,zh;q=0.5");
			request.addHeader("Accept-Encoding", "gzip,deflate");
			request.addHeader("user-agent", "seetao/1.0");
			request.addHeader("Accept", "*/*");
			response = client.execute(request);
		} catch (IOException e) {
			Log.e("SeetaoSDK", e.getMessage());
		}
		
		return response;
	}
	
	
	/**
	 * Returns null if any step throws, including the spec accessors or URI parsing in the HttpGet
	 * and HttpPost constructors. With spec URL U, shared parameters aid=1&t=5 and extras k=v, a
	 * POST targets U + "aid=1&t=5" with body "k=v". A GET targets U + "aid=1&t=5&k=v". With no
	 * extras, the GET URL ends in "&".
	 */
	private HttpUriRequest buildRequest(ResourceUtil spec) {
		
		HttpUriRequest httpUriRequest = null;
		
		try {
			if ("POST".equals(spec.getHttpMethod())) {
				String query = new StringBuffer().append(spec.getUrl())
				.append(toQueryString(buildParams(spec.getMethod(), spec.getTimestamp())))
				.toString();
				
				HttpPost post = new HttpPost(query);
				
				String body = encodeRequestParams(spec);
				// EntityTemplate calls PostBodyProducer.writeTo while the request is being sent,
				// so the body string is encoded to bytes at send time.
				post.setEntity(new EntityTemplate(new PostBodyProducer(body)));
				
				httpUriRequest = post;
				
			} else {		
				StringBuffer sb = new StringBuffer().append(spec.getUrl())
						.append(toQueryString(buildParams(spec.getMethod(), spec.getTimestamp())))
						.append("&")
						.append(encodeRequestParams(spec));
				httpUriRequest = new HttpGet(sb.toString());
			}
		} catch (Exception e) {
			Log.e("SeetaoSDK", e.getMessage());
		}

		return httpUriRequest;
	}
	
    /**
     * Writes the request body as UTF-8.
     */
    final class PostBodyProducer implements ContentProducer {
    	
    	private final String body;
    	
		PostBodyProducer(String body) {
			this.body = body;
        }

        /**
         * Flushes instead of closing. The writer buffers characters, so without the flush the body
         * may never reach the stream, and closing would also close the stream that the HTTP
         * library owns.
         */
        public void writeTo(OutputStream outputstream) throws IOException {
            OutputStreamWriter writer = new OutputStreamWriter(outputstream, "UTF-8");
            writer.write(body);
            writer.flush();
        }
    }
    
    public final class TrustAllSocketFactory extends SSLSocketFactory {
	    private SSLContext sslContext = SSLContext.getInstance("TLS");
	
	    public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	        super((KeyStore) null);
	        TrustManager tm = new AllTrustingTrustManager();
	        sslContext.init(null, new TrustManager[]{tm}, null);
	    }
	
	    @Override
	    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
	        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	    }
	
	    @Override
	    public final Socket createSocket() throws IOException {
	        return sslContext.getSocketFactory().createSocket();
	    }
	    
	    final class AllTrustingTrustManager implements X509TrustManager {
	    	
	        @Override
	        public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
	
	        @Override
	        public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
	
	        @Override
	        public final X509Certificate[] getAcceptedIssuers() {
	            return null;
	        }
	        
	    }
    
	}

}
