/*
 * An OkHttp interceptor that writes each request and its response to a Logger as text lines, with
 * detail chosen by Level. The request line, headers and body are logged before chain.proceed; the
 * status line with elapsed time, headers and body are logged after it. Bodies are printed only
 * when their first bytes look like text.
 */
package com.mirero.ecloud.RetrofitUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 网络请求日志拦截器：按 Level 把请求和响应（行、头、正文）交给 Logger 输出。
 */
public class LoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        /** 不输出 */
        NONE,
        /** 只输出请求行和响应行 */
        BASIC,
        /** 请求行、响应行和头 */
        HEADERS,
        /** 请求行、响应行、头和正文 */
        BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    private volatile Level level = Level.NONE;

    public LoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public LoggingInterceptor setLevel(Level level) {
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once, so a single call uses one level even if setLevel runs meanwhile.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        String requestStart = "--> " + request.method() + ' ' + request.url();
        // At BASIC the size goes on the request line. contentLength can be -1 when the length is
        // unknown.
        if (!logHeaders && requestBody != null) {
            requestStart += " (" + requestBody.contentLength() + "-byte body)";
        }
        logger.log(requestStart);

        if (logHeaders) {
            logHeaders(request.headers());
            if (!logBody || requestBody == null) {
                logger.log("--> END " + request.method());
            } else {
                Buffer buffer = new Buffer();
                // The body is written into a separate in-memory buffer for logging; the request
                // passed to chain.proceed is unchanged.
                requestBody.writeTo(buffer);
                Charset charset = charsetOf(requestBody.contentType());
                logger.log("");
                if (isPlaintext(buffer)) {
                    logger.log(buffer.readString(charset));
                    logger.log("--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    logger.log("--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        // -1 when there is no body or the body reports an unknown length.
        long contentLength = responseBody != null ? responseBody.contentLength() : -1L;
        // The status message is appended only when it is non-empty. At BASIC the byte count ends
        // the line, e.g. "<-- 200 OK <url> (35ms, 512-byte body)".
        logger.log("<-- " + response.code() + (response.message().isEmpty() ? "" : ' ' + response.message())
                + ' ' + response.request().url() + " (" + tookMs + "ms"
                + (!logHeaders ? ", " + contentLength + "-byte body" : "") + ')');

        if (logHeaders) {
            logHeaders(response.headers());
            if (!logBody || responseBody == null) {
                logger.log("<-- END HTTP");
            } else {
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // 读入整个正文，响应本身不受影响
                Buffer buffer = source.buffer();
                if (!isPlaintext(buffer)) {
                    logger.log("");
                    logger.log("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    // Binary responses return here, after the body was buffered but without
                    // printing it.
                    return response;
                }
                // A declared length of 0 skips printing, while an unknown length of -1 still
                // prints.
                if (contentLength != 0) {
                    logger.log("");
                    // clone reads a copy, leaving the bytes in the source buffer for whoever
                    // consumes the response.
                    logger.log(buffer.clone().readString(charsetOf(responseBody.contentType())));
                }
                logger.log("<-- END HTTP (" + buffer.size() + "-byte body)");
            }
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            logger.log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static Charset charsetOf(MediaType contentType) {
        Charset charset = contentType != null ? contentType.charset(UTF8) : null;
        return charset != null ? charset : UTF8;
    }

    /**
     * 取前 64 个字符判断正文是否为可读文本。
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // At most 64 bytes are copied and at most 16 code points are examined. JSON text
            // passes, while a leading NUL byte, a control character that is not whitespace,
            // returns false.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (java.io.EOFException e) {
            // A prefix that runs out inside a multi-byte UTF-8 sequence throws EOFException and is
            // treated as binary.
            return false;
        }
    }
}
