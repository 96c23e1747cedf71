/*
 * Sends a POST body on a worker thread and delivers the outcome to an IItemHandler on the main
 * thread. userRequest stores the request id, may show a progress dialog and checks connectivity.
 * It then has GetConnection build the connection from this instance's content type and headers,
 * writes the data and reads the body when the status is 200. postUserAction queues each outcome on
 * the main looper, where showUserActionResult closes the dialog and calls onFinish or onError.
 * Headers and content type are read when the worker runs, so set them before calling userRequest.
 */
package com.mail.sendsafe.tasks;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mail.sendsafe.R;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.Item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class HTTPNewPost {

	private Context context = null;
	private IItemHandler callback = null;
	private int requestId = -1;
	/**
	 * Starts true; disableProgress clears it and nothing here sets it back, so the dialog stays
	 * off for every later request on this instance.
	 */
	private boolean progressFlag = true;
	private Item headers = null;
	private String contentType = "";
	private int cacheType = 0;
	/**
	 * Set by showProgress and cleared by dismissProgress.
	 */
	private Dialog dialog = null;

	public void disableProgress(){
		progressFlag = false;
	}

	public String getContentType(){
		return contentType;
	}

	public Item getHeaders(){
		return headers;
	}

	public void setContentType(String contentType){
		this.contentType = contentType;
	}

	public void setHeaders(Item headers){
		this.headers = headers;
	}

	public HTTPNewPost(Context context, IItemHandler handler){
		this.context=context;
		this.callback=handler;
	}

	public void userRequest(final String message, int requestId, final String url, final String data,  int cacheType){
		this.requestId = requestId;
		if (progressFlag)
			showProgress(message,context);
		// When offline, showUserActionResult runs directly on the calling thread. The dialog just
		// shown is dismissed and onError fires before userRequest returns.
		if (!isNetworkAvailable())
			showUserActionResult(-1,context.getString(R.string.nipcyns));
		else{
			Thread t = new Thread(new Runnable() {
				public void run() {
					InputStream inputStream = null;
					DataOutputStream outputStream = null;
					HttpURLConnection urlConnection =null;
					GetConnection getConn = null;
					try{
						String urlEnc=urlEncode(url);
						getConn = new GetConnection(context);
						getConn.setRequestMethod("POST");
						getConn.setContentType(contentType);
						getConn.setRequestHeaders(headers);
						urlConnection =getConn.getHTTPConnection(urlEnc);
						// A null connection from GetConnection is reported through the same error
						// path as a failed request.
						if(urlConnection == null){
							postUserAction(-1,context.getString(R.string.isr));
						}else{
							// data.getBytes() uses the platform default charset while the response
							// is decoded as UTF-8; a null data throws here and is reported below.
							inputStream = new ByteArrayInputStream(data.getBytes());
							outputStream = new DataOutputStream( urlConnection.getOutputStream() );
							// The body is copied in chunks of up to 1024 bytes; for example, a
							// 2500-byte body is written as 1024, 1024 and 452 bytes.
							byte[] bufferOut = new byte[1024];
							int bytesRead = -1;
							while((bytesRead = inputStream.read(bufferOut)) != -1){
								outputStream.write(bufferOut, 0, bytesRead);
							}
							// Writing must be finished before this call, because reading the
							// status completes the request and waits for the server's reply.
							int code = urlConnection.getResponseCode();
							String message = urlConnection.getResponseMessage();
							// Only an exact 200 counts as success; a 201 or 204 goes to onError
							// with the server's reason phrase.
							if(code == HttpURLConnection.HTTP_OK){
								inputStream = urlConnection.getInputStream();							
								byte[] readBuffer = new byte[4096];
								bytesRead = -1;
								ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
								while((bytesRead = inputStream.read(readBuffer)) >= 0){
									byteArrayOutStream.write(readBuffer, 0, bytesRead);
								}
								byte[] idata = byteArrayOutStream.toByteArray();
								String result=new String(idata, "UTF-8");
								// The whole response body is logged at error level.
								Log.e("response::::",""+result.toString());
								postUserAction(0,result);
							}else{
								postUserAction(-1,message);
							}
						}
					}
					catch(MalformedURLException me){
						postUserAction(-1,context.getString(R.string.isr));
					}
					catch(ConnectException x){
						postUserAction(-1,context.getString(R.string.isr));
					}
					catch(SocketException e){
						postUserAction(-1,context.getString(R.string.isr));
					}  
					catch(SocketTimeoutException e){
						postUserAction(-1,context.getString(R.string.isr));
					}  
					catch(Exception e){
						postUserAction(-1,context.getString(R.string.isr));
					}
					finally{
						// Close errors are ignored so the remaining cleanup steps still run.
						if(inputStream != null){
							try{
								inputStream.close();
							}catch(IOException ie){
							}
						}
						if(outputStream != null){
							try{
								outputStream.close();
							}catch(IOException ie){
							}
						}
						if(urlConnection != null){
							urlConnection.disconnect();
						}
						if (getConn != null) {
							getConn.clearConn();
						}
						// getConn is local to this request, so a second request started before this
						// one finishes keeps its own connection.
						getConn = null;
					}
				}});
			t.start();
		}
	}

	private void postUserAction(final int callbackType, final String data){
		// Posting to the main looper keeps dialog dismissal and the callbacks on the UI thread,
		// whichever thread reports the result.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable myRunnable = new Runnable() {

			@Override
			public void run() {
				showUserActionResult(callbackType, data);
			} 
		};
		mainHandler.post(myRunnable);
	}

	private void showUserActionResult(int resultCode,String data){
		dismissProgress();
		// Result codes other than 0 and -1 only dismiss the dialog.
		switch(resultCode){
		case 0:
			// The response body travels in the posted data, so overlapping requests on one
			// instance each receive their own body.
			callback.onFinish(data, requestId);
			break;
		case -1:
			callback.onError(data, requestId);
			break;
		}
	}

	private boolean isNetworkAvailable(){
		// Reports no network when the service is missing or there is no connected active network.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null){
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return(ni != null && ni.isConnected());
		}else{
			return false;
		}
	}

	// Only spaces are escaped; every other character is passed through unchanged.
	private String urlEncode(String input){
		// For example, "/a b?x=1 2" becomes "/a%20b?x=1%202".
		String encOut = "";
		for (int i=0 ; i<input.length(); i++){
			if (input.charAt(i) == ' '){
				encOut += "%20";
			}else{
				encOut += input.charAt(i);
			}
		}
		return encOut;
	}

	private void showProgress(String message, Context context){        
		// Each call builds a new dialog and replaces the stored reference.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The dialog cannot be cancelled with back, so only dismissProgress closes it.
		dialog.setCancelable(false);
		View vi = View.inflate(context, R.layout.processing, null);
		TextView text = (TextView) vi.findViewById(R.id.progrtxt);
		text.setText(message);
		dialog.setContentView(vi);
		dialog.show();
	}

	private void dismissProgress() {
		// Any exception from dismiss is ignored, so the callback that follows in
		// showUserActionResult still runs.
		try{
			if (dialog != null) dialog.dismiss();
			dialog = null;
		}catch(Exception e){}
	}
}
