/*
 * Runs one HTTP GET or POST on an AsyncTask and announces completion through a per-request
 * EventCenter. Callers set the method, parameters and timeouts, add listeners, then call start;
 * the background task builds a query string or POST body, reads the whole body into responseData
 * and records the status. On the main thread onPostExecute dispatches REQUEST_DONE with this
 * request, and when resendOnFail is set and the code is not 200 it schedules a fresh task after
 * resendTimeout seconds.
 */
package com.alvolor.sharedlibraries.kaHttpRequest;

import android.os.AsyncTask;
import android.os.Handler;

import com.alvolor.sharedlibraries.kaEvents.EventCenter;
import com.alvolor.sharedlibraries.kaEvents.EventListener;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class KaHttpRequest {
	public static final String REQUEST_DONE = "KAHTTPREQUEST_REQUEST_DONE";
	
	// Enums
	public enum KaHttpRequestMethod {
		GET,
		POST
	}
	
	// Members
	private RunRequestTask requestTask;
	private String urlString;
	private KaHttpRequestMethod method = KaHttpRequestMethod.GET;
	private HashMap<String, String> parameters = new HashMap<String,String>();
	private byte[] responseData;
	private int responseCode;
	private Object userData;
	/**
	 * Each request has its own center, so its listeners hear only this request's REQUEST_DONE.
	 */
	protected EventCenter eventCenter = new EventCenter();
	
	private int connectTimeout = 0;	//in seconds.  0 means no timeout.
	private int readTimeout = 0;	//in seconds.  0 means no timeout.
	private int resendTimeout = 0; //in seconds. 0 means resend immediately.
	private boolean resendOnFail = false;
	
	// Constructors
	public KaHttpRequest(String urlString) {
		this.urlString = urlString;
		// A task can run only once, so the resend path below replaces this field before starting
		// again.
		this.requestTask = new RunRequestTask();
	}
	
	// Functions
	public void start() {
		// isRunning is also true once the task has finished, so start does nothing on a completed
		// request unless the task was replaced.
		if(!this.isRunning()) {
			this.requestTask.execute(this.urlString);
		}
	}
	
	public void cancel() {
		// A cancelled AsyncTask does not call onPostExecute, so no REQUEST_DONE is dispatched and
		// no resend is scheduled.
		requestTask.cancel(true);
	}
	
	public Boolean isRunning() {
		return this.requestTask.getStatus() != AsyncTask.Status.PENDING;
	}
	
	
	public void addParameter(String key, String value) {
		this.parameters.put(key, value);
	}
	
	public HashMap<String, String> getParameters() {
		// A copy is returned, so changing it does not alter the parameters that will be sent.
		return new HashMap<String, String>(this.parameters);
	}
	
	public void addListener(EventListener listener) {
		eventCenter.addListener(KaHttpRequest.REQUEST_DONE, listener);
	}
	
	public void removeListener(EventListener listener) {
		eventCenter.removeListener(KaHttpRequest.REQUEST_DONE, listener);
	}
	
	public void setMethod(KaHttpRequestMethod method) {
		this.method = method;
	}
	
	public KaHttpRequestMethod getMethod() {
		return this.method;
	}
	
	public byte[] getResponseData() {
		return this.responseData;
	}
	
	public String getResponseString() {
		if (this.responseData == null) {
			return null;
		} else {
			// Decoded with the platform default charset.
			return new String(this.responseData);
		}
	}
	
	public int getResponseCode() {
		return this.responseCode;
	}
	
	public Object getUserData() {
		return this.userData;
	}
	
	public void setUserData(Object userData) {
		this.userData = userData;
	}
	
	
	
	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectionTimeout) {
		this.connectTimeout = connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	
	public int getResendTimeout() {
		return resendTimeout;
	}

	public void setResendTimeout(int resendTimeout) {
		this.resendTimeout = resendTimeout;
	}

	public boolean getResendOnFail() {
		return resendOnFail;
	}

	public void setResendOnFail(boolean resendOnFail) {
		this.resendOnFail = resendOnFail;
	}

	protected void onRequestDone() {
		eventCenter.dispatchEvent(KaHttpRequest.REQUEST_DONE, this);
	}
	
	// Private Functions
	private class RunRequestTask extends AsyncTask<String, Void, Void> {

		
		@Override
		protected Void doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			try {
				
				URL url = null;
				// GET puts the parameters in the URL query, while POST leaves the URL bare and
				// writes them into the body below.
				if (method == KaHttpRequestMethod.GET) {
					url = generateUrl(parameters, urlString);
					
					urlConnection = (HttpURLConnection) url.openConnection();
					// Seconds are turned into milliseconds, and 0 means no timeout to
					// HttpURLConnection, matching the fields' comments.
					urlConnection.setConnectTimeout(connectTimeout*1000);
					urlConnection.setReadTimeout(readTimeout*1000);
				} else {
					url = new URL(urlString);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(connectTimeout*1000);
					urlConnection.setReadTimeout(readTimeout*1000);
				}
				
				urlConnection.setUseCaches(false);
				
				if (method == KaHttpRequestMethod.POST) {
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					
					OutputStream os = urlConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(getPostQuery(parameters));
					writer.close();
					os.close();
				}
				
				// An error status makes getInputStream throw, so its code is kept before; a success
				// code is kept only once its body has been read whole.
				int code = urlConnection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) responseCode = code;
				InputStream is = urlConnection.getInputStream();
				responseData = inputStreamToBytes(is);
				responseCode = code;
				is.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Also closes the connection's streams when reading or writing threw.
				if (urlConnection != null) urlConnection.disconnect();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			onRequestDone();
			
			// Runs after REQUEST_DONE, so listeners see every failed attempt, including code 0
			// after an exception. The Handler is created here on the main thread, where
			// onPostExecute runs.
			if(resendOnFail && responseCode != 200) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// A finished AsyncTask cannot run again, so resend with a fresh task.
						requestTask = new RunRequestTask();
						start();
					}
				}, resendTimeout*1000);
			}
			
		}
	}
	
	// Static
	private static byte[] inputStreamToBytes(InputStream input) throws IOException {
		byte[] buffer = new byte[1024];
		int n = 0;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// read returns -1 only at end of stream, so the loop copies the body in chunks of up to
		// 1024 bytes.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		
		return output.toByteArray();
	}
	
	private static String getPostQuery(HashMap<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		// Same encoding as generateUrl but without the leading "?"; order follows HashMap
		// iteration, which is not fixed.
		for (String key : params.keySet()) {
			String value = params.get(key);

			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(key, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(value, "UTF-8"));
		}

		return result.toString();
	}

	private static URL generateUrl(HashMap<String, String> params, String url)
			throws MalformedURLException, UnsupportedEncodingException {
		String paramString = "";

		if (params.size() > 0) {
			paramString = "?";
		}

		for (String paramKey : params.keySet()) {
			String value = params.get(paramKey);
			// The first pair is detected by paramString still being just "?". Example: {a=1, b="x
			// y"} gives "?a=1&b=x+y", since URLEncoder turns spaces into "+".
			if (!paramString.equals("?")) {
				paramString += "&";
			}
			paramString += (URLEncoder.encode(paramKey, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));

		}

		return new URL(url + paramString);
	}
	
}
