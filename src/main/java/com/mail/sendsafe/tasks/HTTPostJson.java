/*
 * Sends a string body as an HTTP POST on a background thread and reports the reply back through an
 * IItemHandler callback. doInBackground runs postRequest, which first checks CacheManager when
 * cacheType is nonzero, then opens a connection via GetConnection, streams the body, and reads a
 * 200 reply into the shared response field. The integer result and response then reach
 * handleResult on the UI thread through onPostExecute. Setters for headers, content type and cache
 * type must be called before execute(), because postRequest reads those fields only once it is
 * running.
 */
package com.mail.sendsafe.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.mail.sendsafe.R;
import com.mail.sendsafe.cache.CacheManager;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.Item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class HTTPostJson extends AsyncTask<String, Long, Integer> {

  private HttpURLConnection conn = null;
  private String requestUrl = null, postData;
  private Item headers = null;
  private IItemHandler callback = null;
  private Context context = null;
  private GetConnection getConn = null;
  private int requestId = 0;
  private DataOutputStream outputStream = null;
  private boolean multipart = true;
  /**
   * response is written by postRequest on the worker thread and read later by handleResult in
   * onPostExecute.
   */
  private String contentType = "application/json", response;
  public HTTPostJson(IItemHandler callback, Context context
      , String postData, int requestId) {
    super();
    this.callback = callback;
    this.context = context;
    this.postData = postData;
    this.requestId = requestId;
  }

  public void enableMutipart(boolean enableMutipart) {
    this.multipart = enableMutipart;
  }

  public void setHeaders(Item headers) {
    this.headers = headers;
  }

  public void setContentType(String type) {
    this.contentType = type;
  }

  private CacheManager mCacheManager = null;
  private Object obj = null;
  /**
   * Zero turns caching off; any other value is passed to CacheManager both for the lookup and for
   * storing the reply.
   */
  private int cacheType = 0;

  public void setCacheType(int mCacheType) {
    cacheType = mCacheType;
  }

  // Result codes: 0 success, 1 general error, 2 socket error or timeout,
  // 3 connect error, 4 malformed URL, 8 response other than 200.
  protected Integer postRequest(String... params) {
    requestUrl = params[0];
    int cResponseCode = 1;
    InputStream postIs = null;
    try {
      // A cache hit returns 0 at once, and the finally block still clears postData even though
      // nothing was sent.
      if (cacheType != 0) {
        mCacheManager = CacheManager.getInstance();
        obj = mCacheManager.getCache(context, requestUrl, cacheType);
        if (obj != null) {
          response = obj.toString();
          cResponseCode = 0;
          return cResponseCode;
        }
      }
      // Method, content type and headers go to GetConnection before getHTTPConnection, so the
      // connection it builds carries them.
      getConn = new GetConnection(context);
      getConn.setRequestMethod("POST");
      getConn.setContentType(contentType);
      getConn.setRequestHeaders(headers);
      conn = getConn.getHTTPConnection(requestUrl);
      // A null connection leaves the code at 1, reported as a general error.
      if (conn == null) {
        return cResponseCode;
      }

      // getBytes uses the platform default charset, while the reply below is decoded as UTF-8.
      postIs = new ByteArrayInputStream(postData.getBytes());
      outputStream = new DataOutputStream(conn.getOutputStream());

      int readBytes = 0;
      byte[] buffer = new byte[1024];
      int pTotal = 0;
      while ((readBytes = postIs.read(buffer)) != -1) {
        pTotal += readBytes;
        // Progress counts whole kilobytes sent, so for a 1500-byte body, 1500 / 1024 gives 1.
        publishProgress((long) (pTotal / 1024));
        outputStream.write(buffer, 0, readBytes);
      }

      int rCode = 0;
      if ((rCode = conn.getResponseCode()) == 0) {
        cResponseCode = rCode;
        return cResponseCode;
      }

      if (rCode == HttpURLConnection.HTTP_OK) {
        InputStream inputStream = conn.getInputStream();
        int lSize = 0;
        byte[] lBuffer = new byte[4096];
        ByteArrayOutputStream lByteBuffer = new ByteArrayOutputStream();

        // The reply is read until read returns -1, so the whole body is held in memory before it
        // is decoded.
        while ((lSize = inputStream.read(lBuffer)) >= 0) {
          lByteBuffer.write(lBuffer, 0, lSize);
        }
        byte[] lData = lByteBuffer.toByteArray();

        response = new String(lData,"UTF-8");
        // The regex matches a backslash followed by a slash, so an escaped JSON slash such as a\/b
        // becomes a/b.
        response = response.replaceAll("\\\\/", "/");
        // Only a 200 reply is cached, after the unescaping, so a later cache hit returns the same
        // text.
        if (cacheType != 0) {
          mCacheManager.setCache(context, requestUrl, cacheType, response);
        }
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (Exception e) {
          }
        }
        cResponseCode = 0;
      } else {
        // The status code itself is dropped; any status other than 200 is reported as 8 and
        // response is left unset.
        cResponseCode = 8;
      }

    } catch (MalformedURLException exception) {
      cResponseCode = 4;
    } catch (ConnectException e) {
      cResponseCode = 3;
    } catch (SocketException e) {
      cResponseCode = 2;
    } catch (SocketTimeoutException e) {
      cResponseCode = 2;
    } catch (Exception e) {
      cResponseCode = 1;
    } finally {
      // Each cleanup step has its own try block, so a failure while closing one resource does not
      // skip the others.
      try {
        if (conn != null) {
          conn.disconnect();
        }
        conn = null;
        if (postIs != null) {
          postIs.close();
        }
      } catch (Exception e) {
      }

      try {
        if (outputStream != null) {
          outputStream.flush();
          outputStream.close();
        }
        outputStream = null;
      } catch (Exception e) {
      }

      try {
        if (getConn != null) {
          getConn.clearConn();
        }
        getConn = null;
      } catch (Exception exception) {
      }
      // postData is nulled after every run, cached or not, so the request body does not outlive
      // the request.
      postData = "";
      postData = null;
    }
    return cResponseCode;
  }

  protected void handleResult(Integer result) {
    // Only code 3 leads to onError; after it, every result, including 3, goes on to onFinish with
    // the current response.
    if (result.intValue() != 0) {
      if (result.intValue() == 3) {
        callback.onError(context.getString(R.string.snr1), requestId);
      }
      if (result.intValue() == 2 && result.intValue() == 6 && result.intValue() == 4
          && result.intValue() == 1 && result.intValue() == 5
          && result.intValue() == 7 && result.intValue() == 8) {
        return;
      }
    }
    callback.onFinish(response, requestId);
  }

  protected void handleProgress(Long... values) {

  }

  @Override
  protected Integer doInBackground(String... params) {
    return postRequest(params);
  }

  @Override
  protected void onProgressUpdate(Long... values) {
    handleProgress(values);
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
  }

  @Override
  protected void onPostExecute(Integer result) {
    handleResult(result);
  }
}
