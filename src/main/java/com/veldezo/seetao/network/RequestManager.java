/*
 * Sends each request through TaskScheduler and delivers the result on the main thread. send wraps
 * the spec and callback in a RequestTask. The task picks a sender by API level, executes it,
 * converts the HttpResponse into a Response and posts it as message 10086 to ResultHandler, which
 * is bound to the main Looper. There the callback gets onSuccess for status 200 and onFailure for
 * any other status.
 */
package com.veldezo.seetao.network;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import com.veldezo.seetao.model.Response;
import com.veldezo.seetao.network.RequestSender.ResponseCallback;
import com.veldezo.seetao.util.ResourceUtil;
import com.veldezo.seetao.util.TaskScheduler;

/**
 * the client to send the request
 */
public final class RequestManager {
	
	/**
	 * Bound to the main Looper, so callbacks run on the main thread.
	 */
	private Handler handler;
	
    /**
     * The instance is created when getInstance first touches this holder, and class initialization
     * guarantees that happens once.
     */
    static final class InstanceHolder {
		public static RequestManager instance = new RequestManager();
	}
    
    private RequestManager() {
    	this.handler = new ResultHandler(this, Looper.getMainLooper());
	}
    
    public static RequestManager getInstance() {
    	return InstanceHolder.instance;
    }
    
    /**
     * The callback may be null; the result is then dropped when it reaches the handler.
     */
    public final void send(ResponseCallback innerListener, ResourceUtil request) {
    	RequestTask task = new RequestTask(handler, request);
    	task.callback = innerListener;
    	TaskScheduler.getInstance().execute(task);
    }
    
	static final class ResultHandler extends Handler {
		
		private RequestManager manager;
		
        ResultHandler(RequestManager manager, Looper looper) {
            super(looper);
            this.manager = manager;
        }

        /**
         * Other message codes are ignored. Status 200 means success. The -10086 set by
         * parseResponse when there was no HttpResponse, and every other code, go to onFailure.
         */
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 10086: {
                    Object[] payload = (Object[]) msg.obj;
                    Response response = (Response) payload[0];
                    ResponseCallback callback = (ResponseCallback) payload[1];
                    	
                    if (200 == response.getStatusCode()) {
                    	if (callback != null) {
                    		callback.onSuccess(response);
                    	}
                    } else {
                    	if (callback != null) {
                    		callback.onFailure(response);
                    	}
                    }
                    break;
                }
            }
        }
    }
	
	/**
	 * One task per send. The callback is set by send after construction and before the task is
	 * scheduled.
	 */
	static final class RequestTask implements Runnable {
		
		private Handler handler;
		
		private ResourceUtil request;
		
		ResponseCallback callback;
		
		public RequestTask(Handler handler, ResourceUtil request) {
			this.handler = handler;
			this.request = request;
		}
		
		/**
		 * A new sender is created on every run.
		 */
		@Override
		public final void run() {
			
			RequestSender sender = null;
			// HttpURLConnection from API 9 (Android 2.3) on, HttpClient below
			if (Build.VERSION.SDK_INT >= 9) {
				sender = new HttpUrlConnectionSender();
			} else {
				sender = new HttpClientSender();
			}
			
			HttpResponse httpResponse = sender.execute(this.request);
			
			Response response = parseResponse(httpResponse, request.getMethod());
			// Copies the API method name onto the response for the callback.
			response.setMethod(request.getMethod());
			
			// The payload order, response then callback, must match the casts in
			// ResultHandler.handleMessage.
			Message message = Message.obtain();
			message.what = 10086;
			message.obj = new Object[] { response, callback };
			
			handler.sendMessage(message);
		}
		
		/**
		 * A null HttpResponse becomes status -10086 with the text "could not find host!".
		 * Otherwise the status is copied, and the body is read only for status 200; other statuses
		 * get an empty responseString. If reading throws, responseString holds the exception text
		 * and no status is set here.
		 */
		private static Response parseResponse(HttpResponse httpResponse, String method) {
			
			Response response = new Response();
			
			Map<String, String> dataMap = new HashMap<String, String>();
			
			if (httpResponse == null) {
				dataMap.put("responseString", "could not find host!");
				response.setStatusCode(-10086);
				response.setData(dataMap);
				
			} else {
				
				InputStream inStream = null;
				BufferedReader reader = null;
				HttpEntity entity = null;
				
				try {
					
					StringBuffer sb = new StringBuffer();
					
					int status = httpResponse.getStatusLine().getStatusCode();
					entity = httpResponse.getEntity();
			        inStream = entity.getContent();
	
			        if (200 == status) {
			        	
			        	// Scans every header. A Set-Cookie on a Client.login response is passed to
			        	// ResourceUtil.saveAsync under "Seetao_Cookie". Any header whose value
			        	// equals "gzip", ignoring case, turns on decompression.
			        	Header[] headers = httpResponse.getAllHeaders();
			        	
			        	String originalSessionId = null;
			        	
			        	boolean gzipContent = false;
	
						if (headers.length > 0) {
	
							for (Header header : headers) {
	
								if ("Set-Cookie".equals(header.getName()) && "Client.login".equals(method)) {
									originalSessionId = header.getValue();
									ResourceUtil.saveAsync("Seetao_Cookie", originalSessionId);
								}
								
								if (header.getValue().equalsIgnoreCase("gzip")) {
									gzipContent = true;
								}
							}
						}
						
						String newLine = System.getProperty("line.separator");
						
						if (gzipContent) {
							GZIPInputStream gzipInputStream = null;
							// A stream that is already a GZIPInputStream is reused, so it is not
							// wrapped in a second decompressor.
							if (inStream instanceof GZIPInputStream) {
								gzipInputStream = (GZIPInputStream) inStream;
							} else {
								gzipInputStream = new GZIPInputStream(inStream);
							}
							reader = new BufferedReader(new InputStreamReader(gzipInputStream, "UTF-8"));
							String line = null;
							while ((line = reader.readLine()) != null) {
								// Each line gets the system line separator appended, so a body
								// "a\nb" read on Android becomes "a\nb\n".
								sb.append(line + newLine);
							}
						} else {
							reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
							String line = null;
				            while ((line = reader.readLine()) != null) {
				                sb.append(line + newLine);
				            }
						}
			        }
	
			        dataMap.put("responseString", sb.toString());
					response.setStatusCode(status);
					response.setData(dataMap);
							        
				} catch (Exception e) {
					Log.e("SeetaoSDK", "parse response failed", e);
					dataMap.put("responseString", String.valueOf(e));
					response.setData(dataMap);
				} finally {
					// Reader, then stream, then entity are released; a failure here is only logged
					// and leaves the response as built.
					try {
						if (reader != null) {
							reader.close();
						}
						
						if (inStream != null) {
							inStream.close();
						}
						
						if (entity != null) {
							entity.consumeContent();
						}
					} catch (Exception e) {
						Log.e("SeetaoSDK", e.getMessage());
					}
				}
			}
			
			return response;
		}
		
	}
	

}
