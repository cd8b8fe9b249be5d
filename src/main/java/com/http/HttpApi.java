/*
 * Sends requests to the backend servers and returns their replies as strings. Endpoint methods
 * call a doRequest helper, which goes through sendhttpAndEncrypt or sendhttpAndNoEncrypt and then
 * down to httpPost, which returns the raw reply bytes. The encrypted path pads the body to an
 * 8-byte multiple and runs it and the reply through the shared Blowfish instance. The static
 * user_url pattern is filled in only by the subclass before user-auth requests. Every doRequest
 * helper swallows exceptions, so a failure anywhere reaches callers as null.
 */
package com.http;

import android.util.Log;

import com.taltavik.rvs.viewer.Blowfish;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpApi {

	/**
	 * MessageFormat pattern whose {0} is replaced by an endpoint path. It stays null until
	 * SendToServerImplement.getImplementInstance assigns it, and formatting a null pattern fails,
	 * so the user-auth helper then returns null.
	 */
	static String  user_url;

	private static HttpApi instance;

	/**
	 * Creates the instance on the first call. It returns a plain HttpApi, not the subclass, and
	 * does not set user_url.
	 */
	public static HttpApi getInstance() {
		if(instance == null){
			instance  = new HttpApi() ;
		}
		return instance;
	}

	/**
	 * Builds a new DefaultHttpClient for every call, with connect and read timeouts of 5 * 60 *
	 * 1000 = 300000 ms. BasicResponseHandler returns the body as a string and throws for a status
	 * of 300 or higher.
	 */
	protected String sendHttpGet(String url) throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(url);
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 5 * 60 * 1000;
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 5 * 60 * 1000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		return httpClient.execute(httpGet, responseHandler);
	}
	

	
	/**
	 * Fetches the body with httpGet and decrypts all of it into a buffer of the same length, then
	 * decodes it as UTF-8. A non-200 status gives a null body, so reading its length throws.
	 */
	protected String sendhttpGetAndEncrypt( String usersystemurl   )throws Exception{
		byte[] response_byte = httpGet(usersystemurl);
		byte[] dec_out = new byte[ response_byte.length];
		Blowfish.getBlowfish().decrypt(response_byte, dec_out);
		String response = new String(dec_out,"utf-8");
		return response;
	}
	
	/**
	 * The order is pad, encrypt, POST, then decrypt the reply. The reply is assumed to be Blowfish
	 * data in whole 8-byte blocks.
	 */
	protected String sendhttpAndEncrypt(String content  , String usersystemurl  )throws Exception {
		Log.i("HttpApi", "request url :\n"+usersystemurl);
		int byteLength = content.getBytes("utf-8").length;
		int paddedLength = byteLength;
		// pad with spaces to a multiple of the 8-byte cipher block
		if (byteLength % 8 != 0) {
			// Rounds up to the next multiple of 8. For example, 13 bytes gives (13+7)/8*8 = 16, so
			// three spaces are appended.
			paddedLength = (byteLength + 7) / 8 * 8;
			for (int i = byteLength; i < paddedLength; i++)
				content += " ";
		}

		// Each appended space is one UTF-8 byte, so enc_in.length equals paddedLength here.
		byte[] enc_in = content.getBytes("utf-8");
		byte[] enc_out = new byte[paddedLength];
		Blowfish.getBlowfish().encrypt(enc_in, enc_out); 
		

		// Sends paddedLength bytes of ciphertext. If the status is not 200, response_byte is null
		// and the next line throws.
		byte[] response_byte = httpPost(usersystemurl, enc_out, paddedLength);

		byte[] dec_out = new byte[ response_byte.length];
		Blowfish.getBlowfish().decrypt(response_byte, dec_out);
		
		String response = new String(dec_out,"utf-8");
		return response;

	}
	
	/**
	 * Sends plaintext JSON, padded with spaces to a multiple of 8 exactly as the encrypted path
	 * does. It logs the URL, the request and the response.
	 */
	protected String sendhttpAndNoEncrypt(String content  , String url  )throws Exception {
		Log.i("HttpApi", "request url :\n"+url);
		Log.i("HttpApi", "request json :\n"+content);
		int byteLength = content.getBytes("utf-8").length;
		int paddedLength = byteLength;
		if (byteLength % 8 != 0) {
			paddedLength = (byteLength + 7) / 8 * 8;
			for (int i = byteLength; i < paddedLength; i++)
				content += " ";
		}

		byte[] enc_in = content.getBytes("utf-8");

		byte[] response_byte = httpPost(url, enc_in, paddedLength);

		String response = new String(response_byte,"utf-8");
		Log.i("HttpApi", "response json :\n"+response);
		return response;

	}
	
	

	/**
	 * POSTs postContent with 20-second connect and read timeouts. It returns the whole reply body
	 * only for HTTP 200, and null for any other status.
	 */
	protected byte[] httpPost(String targetURL, byte[] postContent, int len)
			throws SocketTimeoutException, ConnectTimeoutException,
			MalformedURLException, IOException {
		URL url = new URL(targetURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setDoInput(true);
		conn.setDoOutput(true);

		// Request Headers :POST METHOD Definition; HTTP 1.0+
		conn.setRequestMethod("POST");
		// Request Headers: Telling the Client the Media Type of the
		// Document Received
		conn.setRequestProperty("Content-Type", "application/json");
		// Request Headers/Response Headers; A cache is a program that
		// answers HTTP requests
		conn.setUseCaches(false);

		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		// Request Headers: Telling the Server What User-Agent is
		// Making the Request
		conn.setRequestProperty("User-Agent", "AvsViewer/1.3.0 Android");
		// In fixed-length mode the number of bytes written must equal postContent.length, or the
		// write fails. Callers pass len equal to that length.
		conn.setFixedLengthStreamingMode(postContent.length);
		conn.setRequestProperty("Content-Length",
				String.valueOf(postContent.length));
		conn.setRequestProperty("Connection", "close");
		 
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write ( postContent, 0 , len );
		out.flush();
		out.close();

		 
			int code = conn.getResponseCode();
			Log.i("HttpApi", "status code : "+code);
			// The body is read only for 200. Other statuses return null without touching the error
			// stream.
			if(code == HttpURLConnection.HTTP_OK ){
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream  byos = new ByteArrayOutputStream();
				byte[] bufferbs = new byte[4096];
				// Reads in 4096-byte chunks until read returns -1, collecting the whole body in
				// memory.
				while (true) {
					int n = is.read(bufferbs);
					if (-1 == n)
						break;
					byos.write(bufferbs, 0, n);
				}
				bufferbs = byos.toByteArray();
				byos.close();
				is.close();
				return   bufferbs;
			}
		return null;
	}

	/**
	 * GET counterpart of httpPost, with the same timeouts, the same read loop and the same null
	 * result for a non-200 status.
	 */
	protected byte[] httpGet(String targetURL)
			throws SocketTimeoutException, ConnectTimeoutException,
			MalformedURLException, IOException {
		URL url = new URL(targetURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setUseCaches(false);
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("User-Agent", "AvsViewer/1.3.0 Android");
		int code = conn.getResponseCode();
		Log.i("HttpApi", "status code : "+code);
		if(code == HttpURLConnection.HTTP_OK ){
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream  byos = new ByteArrayOutputStream();
			byte[] bufferbs = new byte[4096];
			while (true) {
					int n = is.read(bufferbs);
					if (-1 == n)
						break;
					byos.write(bufferbs, 0, n);
			}
			bufferbs = byos.toByteArray();
			byos.close();
			is.close();
			return   bufferbs;
		}
		return null;
	}
 
	/**
	 * Copies count bytes starting at begin. It throws ArrayIndexOutOfBoundsException if begin +
	 * count exceeds src.length.
	 */
	protected byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	/**
	 * Fills user_url's {0} with path, so "login" becomes the auth host followed by "/user/login".
	 * Any exception yields null.
	 */
	protected String doRequestForEncryptOnUserAuthServer(String content,
			String path) {
		String response = null;
		try {
			response = sendhttpAndEncrypt(content,
					MessageFormat.format(user_url, path));
		} catch (Exception e) {
		}
		return response;
	}
	
	/**
	 * Plaintext POST to a full URL. Any exception, including a non-200 reply, yields null.
	 */
	protected String doRequestNoEncryptOnFindServer(String content,
			String url) {
		String response = null;
		try {
			response = sendhttpAndNoEncrypt(content,
					url);
		} catch (Exception e) {
		}
		return response;
	}
	
	/**
	 * Encrypted POST to a full URL rather than a user_url path. Any exception yields null.
	 */
	protected String doRequestForEncryptOnIllegalReportServer(String content,
			String url) {
		String response = null;
		try {
			response = sendhttpAndEncrypt(content,url);
		} catch (Exception e) {
		}
		return response;
	}
	
}
