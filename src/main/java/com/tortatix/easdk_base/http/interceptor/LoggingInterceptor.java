/*
 * OkHttp interceptor that logs each call in two steps through Logger. Before sending, it logs the
 * URL, the body of a POST that has one, and the request headers. After chain.proceed returns, it
 * logs the status code, the elapsed time, the response headers and the response body
 * pretty-printed as JSON. The response is then returned unchanged to the next stage.
 */
package com.tortatix.easdk_base.http.interceptor;

import com.tortatix.easdk_base.util.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSource;

public class LoggingInterceptor implements Interceptor {
  private static final Charset UTF8 = Charset.forName("UTF-8");
  
  @Override public okhttp3.Response intercept(Chain chain) throws IOException {
    long startNs = System.nanoTime();
    Request request = chain.request();
    // Default text for the params line, so any non-POST request, or a POST without a body, logs
    // the literal "GET".
    String paramsStr="GET";
    if (request.method().equals("POST")&&request.body()!=null) {
      Buffer requestBuffer = new Buffer();
      RequestBody requestBody = request.body();
      // Writes the body into a separate Buffer, so it can be decoded to text for the log.
      request.body().writeTo(requestBuffer);
      Charset charset = Charset.forName("UTF-8");
      MediaType contentType = requestBody.contentType();
      if (contentType != null) {
         // Takes the charset from the Content-Type parameter and falls back to UTF-8 when the type
         // names none.
         charset = contentType.charset(UTF8);
      }

      if (charset!=null){
        paramsStr = requestBuffer.readString(charset);
      }
    }

    // Each "&" starts a new "paramsStr->" line, so a form body "a=1&b=2" prints as two lines.
    Logger.logDebug("------请求日志------"+"\nurl->  "
            +request.url().toString()+"\nparamsStr->  "+paramsStr.replace("&", "\nparamsStr->  ")+"\n\nrequest headers->  \n"+request.headers().toString());

    // The timer started before the request-body logging, so the elapsed time includes that work as
    // well as the network call.
    okhttp3.Response response = chain.proceed(request);
    long endNs = System.nanoTime();

    //响应日志
    if (response.body() !=null){
      BufferedSource source = response.body().source();
      // Asking for Long.MAX_VALUE bytes loads the whole body into the source's buffer, so a clone
      // of it can be read without consuming what the caller reads later.
      source.request(Long.MAX_VALUE); // Buffer the entire body.
      Buffer buffer = source.buffer();
      // (endNs-startNs)/1e6 converts nanoseconds to milliseconds; for example, 12,345,678 ns prints
      // "12.3ms".
      Logger.logDebug("------响应日志------"+"\nurl->  "
              +request.url().toString()+"\nnetwork code->  "+response.code()+
              "\ntime->  "+String.format(Locale.getDefault(),"%.1fms",(endNs-startNs)/1e6d)+"\n\nrequest headers->  \n"+response.headers().toString() );

      // Reads from a clone so the buffered bytes stay in place. When logging is active, formatJson
      // is run on the body.
      Logger.logJson(buffer.clone().readString(UTF8));
    }

    return response;
  }
}
