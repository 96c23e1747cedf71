/*
 * Uploads one local file as a multipart/form-data POST on a background thread and reports
 * progress, errors and the server's reply to an IDownloadCallback on the main thread. Callers
 * build it with a context and callback, may call setFileName, then call userRequest, and may call
 * cancelRequest from another thread to stop the copy loop. The worker thread opens the connection
 * through getHTTPConnection's retry loop, streams the file in 2 KB chunks while publishProgress
 * sends state 1, and finishes through postUserAction with state 0 and the body, or -1 and a
 * message. requestId, startTime and cancelRequest are per-instance state, so a second userRequest
 * on the same object overwrites them.
 */
package com.mail.sendsafe.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.security.ProviderInstaller;
import com.mail.sendsafe.R;
import com.mail.sendsafe.callbacks.IDownloadCallback;
import com.mail.sendsafe.utils.TimeUtils;
import com.mail.sendsafe.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class FileUploader {

  private Context context = null;
  private IDownloadCallback callback = null;
  /**
   * Stays -1 until userRequest stores the caller's id; every callback echoes it back.
   */
  private int requestId = -1;
  String lineEnd = "\r\n";
  String boundaryDashes = "--";
  /**
   * The same boundary goes into the Content-Type header and the body delimiters, so the server can
   * split the parts only while both agree.
   */
  String boundary = "*****";
  String fieldName = "";
  String fileName = "";
  
  /**
   * Set by cancelRequest() and read by the worker thread once per chunk; userRequest resets it to
   * false before starting.
   */
  public boolean cancelRequest = false;

  public FileUploader(Context context, IDownloadCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  /**
   * Opens and connects a POST connection with multipart headers, giving up early on a malformed
   * URL and otherwise retrying by error type.
   */
  private HttpURLConnection getHTTPConnection(String apiURL) throws Exception {
    int CONN_SOCKET_NUM = 0;
    int CONN_EXCEPTION_NUM = 0;
    // Timeouts alone allow three passes (i = 0, 1, 2); on the third the exception is rethrown.
    for (int i = 0; i <= 2; i++) {
      try {
        URL url = new URL(apiURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //Work for TLS
        ProviderInstaller.installIfNeeded(this.context);

        if (conn != null) {
        conn.setDoInput(true);  
	    conn.setDoOutput(true);  
	    conn.setUseCaches(false);  
  
	    conn.setRequestMethod("POST");  
	    conn.setRequestProperty("Connection", "Keep-Alive");  
	    conn.setRequestProperty("ENCTYPE", "multipart/form-data");  
	    conn.setRequestProperty("Content-Type",  
	                            "multipart/form-data;boundary=" + this.boundary);  
	    conn.setRequestProperty("photo_file",this.fileName);
        conn.setRequestProperty("X-BSECURE-UTIME", "" + 
        		TimeUtils.getDeviceDateTime("yyyy-MM-dd hh:mm:ss a"));
        conn.setRequestProperty("X-BSECURE-UZONE", "" + TimeUtils.getTimeZone());
        // Chunk length 0 selects the default chunk size, so the body streams without a known
        // Content-Length.
        conn.setChunkedStreamingMode(0);
        conn.connect();
	    return conn;
        }
        
      } catch (MalformedURLException urlException) {
        urlException.printStackTrace();
        throw urlException; // exit out immediately
      } catch (SocketTimeoutException e) {
        e.printStackTrace();
        if (i >= 2) {
          throw e;
        }
        continue;
      } catch (SocketException e) {
        // Retry 3 more times...
        e.printStackTrace();
        // The counter goes 0 to 3 across three retries, so the fourth SocketException is rethrown;
        // resetting i also restores the timeout budget.
        if (CONN_SOCKET_NUM > 2)
          throw e; // throw error
        else {
          CONN_SOCKET_NUM++; // increment counter
          i = 0; // reset variables
          continue;
        }
      } catch (Exception e) {
        // Retry 3 more times...
        e.printStackTrace();
        if (CONN_EXCEPTION_NUM > 2)
          throw e; // throw error
        else {
          CONN_EXCEPTION_NUM++; // increment counter
          i = 0; // reset variables
          continue;
        }
      }
    }
    // Reached only when no pass returns a connection or throws; userRequest treats null as a
    // failure.
    return null;
  }
  
  /**
   * Set once the connection is open and used by the progress loop to measure elapsed time.
   */
  long startTime = 0;

  /**
   * Reports false when the connectivity service is missing or there is no active network, as well
   * as when that network is not connected.
   */
  private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) this.context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean isNetworkAvailable = false;
    if (connectivityManager == null)
      isNetworkAvailable = false;
    else {
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      isNetworkAvailable = (networkInfo != null) ? networkInfo.isConnected() : false;
    }
    return isNetworkAvailable;
  }

  /**
   * Moves a final result from the worker thread onto the main looper, where the callback is
   * invoked.
   */
  private void postUserAction(final int responseCode, final String responseMsg) {  
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      public void run() {
        showUserActionResult(responseCode, responseMsg);
      }
    });
  }

  /**
   * Sends state 1 with the five-element progress array on the main thread; the array is freshly
   * created for each chunk.
   */
  private void publishProgress(final Long... values) {
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      public void run() {
        callback.onStateChange(1, 0, 0, values, requestId);
      }
    });
  }

  /**
   * Dismisses any progress dialog, then maps -1 to an error callback and 0 to a success callback;
   * any other code only dismisses the dialog.
   */
  private void showUserActionResult(int result, String errorMsg) {  
    // Check for a dialog running and dismiss it.
    Utils.dismissProgress();
    switch (result) {
    case -1:
      callback.onStateChange(-1, 0, 0, errorMsg, requestId);
      break;
    case 0:
      callback.onStateChange(0, 0, 0, errorMsg, requestId);
      break;
    default:
      break;
    }
  }
  
  /**
   * Replaces only spaces, e.g. "a b.jpg" becomes "a%20b.jpg"; other characters pass through
   * unchanged, and a null argument fails on length().
   */
  public static String urlEncode( String result )
  {
      int MAX = result.length();
      String mout="";
      for(int atI=0; atI< MAX; atI++)
      {
          if(result.charAt(atI)==' ')
              mout+="%20";
          else
              mout+=result.charAt(atI);
      }
      return mout;
  }
  
  public void cancelRequest() 
  {
	  cancelRequest = true;
  }
  
  /**
   * The file name goes both into the photo_file request header and into the filename attribute of
   * the body part.
   */
  public void setFileName(String key, String fileName)
  {
	  fieldName = key;
	  this.fileName = fileName;
  }
  
  /**
   * The method argument is not read; the upload is always a POST.
   */
  public void userRequest(String method, int requestId, 
		  final String strURL, final String filePath) {  

	this.requestId = requestId;	  
	cancelRequest = false;
	
    if (!isNetworkAvailable()) {
      // Runs synchronously on the caller's thread, unlike the worker's results, which are posted.
      showUserActionResult(-1, this.context.getString(R.string.nipcyns));
    } else {

    	Thread mZScanThread = new Thread(new Runnable() {
      	  public void run() { 
      		  InputStream is=null;
      		  HttpURLConnection conn = null;
      		  DataOutputStream dos = null;
      		  FileInputStream mFileInputStream = null;
            try { 
            	String encodedURL = urlEncode(strURL); 
	            conn = getHTTPConnection(encodedURL);
	            // A null connection ends the upload with the isr message before any body is
	            // written.
	            if (conn == null) {
	              	postUserAction(-1, context.getString(R.string.isr));
	              	return;
	            }            
	            startTime = System.currentTimeMillis();
                
                dos = new DataOutputStream( conn.getOutputStream() );  
      
                
                  // Part header: boundary line, Content-Disposition with a fixed field name, then
                  // a blank line before the file bytes.
                  dos.writeBytes(boundaryDashes + boundary + lineEnd);  
                  dos.writeBytes("Content-Disposition: form-data; name=photo_file;" +
                		          "filename=" + fileName + ""  
                                  + lineEnd);  
                  dos.writeBytes(lineEnd);   
                
                
                mFileInputStream = new FileInputStream(new File(filePath));  
  
                // available() serves as the total size for both the percentage and the remaining
                // time.
                int bytesAvailable = mFileInputStream.available();  
                long totalLength = bytesAvailable;
                int maxBufferSize = 2*1024;
                byte[] buffer = new byte[maxBufferSize];  
                int bytesRead;
                long totalSent = 0;
                // The read happens before the cancel flag is checked, so a chunk read after
                // cancellation is dropped rather than written.
                while ( (bytesRead = mFileInputStream.read(buffer)) != -1 
                	&& !cancelRequest) {  
                	totalSent += (long)bytesRead;
                    Long[] values = new Long[5]; 
                    // When the size is 0 all five entries stay null; for 10000 bytes, 2048 sent
                    // after 0.5 s gives 20 percent, 4096 B/s, 500 ms elapsed and 1941 ms
                    // remaining.
                    if(bytesAvailable > 0) {
                      values[0] = (totalSent * 100) / bytesAvailable;
                      values[2] = (long) totalLength;
                      values[1] = (long) totalSent;
	                      double timeDiffInSeconds = (System
	                          .currentTimeMillis() - startTime) / 1000.0;
	                      // bytes per second
	                      double bytesPerSecond = values[1] / timeDiffInSeconds;
	                      // time remaining
	                      double secondsRemaining = bytesPerSecond > 0 ? (bytesAvailable - values[1]) / bytesPerSecond
	                          : -1;
	                      values[3] = (long) (timeDiffInSeconds * 1000);
	                      values[4] = (long) (secondsRemaining * 1000);
                    }
                    dos.write(buffer, 0, bytesRead);
                    publishProgress(values);
                }
                // A cancelled upload sends no closing boundary and no final callback; finally
                // still releases the streams.
                if (cancelRequest) return;  
  
                  dos.writeBytes(lineEnd);  
                  // The closing delimiter ends with an extra "--" to mark the last part.
                  dos.writeBytes(boundaryDashes + boundary + boundaryDashes + lineEnd);
                
                int respCode = conn.getResponseCode();  
                String respMsg = conn.getResponseMessage();
                // Any status other than 200 reports the server's reason phrase, which becomes
                // "null" when absent.
                if (respCode != HttpURLConnection.HTTP_OK) {
                  postUserAction(-1, respMsg + "");
                    return;
                }
                // No errors, return the response string.
                is = conn.getInputStream();
                byte[] data = new byte[4096];
                int nRead;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The whole response body is buffered and decoded as UTF-8 before the success
                // callback.
                while ((nRead = is.read(data)) >= 0) {
                  output.write(data, 0, nRead);
                }
                byte[] outputByte = output.toByteArray();
                String respStr = new String(outputByte, "UTF-8");
                postUserAction(0, respStr);
            	
            } catch (MalformedURLException urlException) {
          	      urlException.printStackTrace();
          	      postUserAction(-1, context.getString(R.string.iurl));
        	  } catch (ConnectException coEx) {
        		  coEx.printStackTrace();
        		  postUserAction(-1, context.getString(R.string.snr1));
          } catch (SocketException socketEx) {
        	  socketEx.printStackTrace();
        	  postUserAction(-1, context.getString(R.string.snr2));
          } catch (SocketTimeoutException timeEx) {
        	  timeEx.printStackTrace();
        	  postUserAction(-1, context.getString(R.string.sct));
          } catch (Exception e) {
        	  e.printStackTrace();
        	  postUserAction(-1, context.getString(R.string.snr3));
          } finally {
        	  // Each resource is closed in its own try so one failure does not skip the rest.
        	  if(is!=null) {
        		  try {
        			  is.close();
        		  } catch(IOException ioex) {
        			  ioex.printStackTrace();
        		  }
        	  }
        	  if (conn != null) {
        		  conn.disconnect();
        	  }  
        	  if (dos != null) {
        		  try {
        			  dos.flush();
        			  dos.close();
        		  } catch (IOException ioEx) {
        			  ioEx.printStackTrace();
        		  }
        	  }
        	  if (mFileInputStream != null) {
        		  try {
        			  mFileInputStream.close();
        		  } catch (IOException ioEx) {
        			  ioEx.printStackTrace();
        		  }
        	  }
          }    
      }
      });
      mZScanThread.start();
    }
  }  
  
}
