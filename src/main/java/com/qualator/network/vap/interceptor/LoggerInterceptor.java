/*
 * Logs each request and response line and their headers. At BODY level it also logs a
 * pretty-printed JSON rendering of the body, then returns the response unchanged. The level starts
 * at BODY and is copied into a local once per call. The request body is written into a scratch
 * buffer for logging. The response body is read from a clone of the buffered source, so the caller
 * can still consume it.
 */
package com.qualator.network.vap.interceptor;

import com.alibaba.fastjson.JSON;
import com.jalnelix.vap.android.VapClient;
import com.jalnelix.vap.android.VapUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.platform.Platform;
import okio.Buffer;
import okio.BufferedSource;

/**
 * An OkHttp interceptor which logs request and response information.
 * Bodies are decrypted with the X-SignKey header, unzipped when X-Gzip is 1
 * and printed as formatted JSON.
 */
public class LoggerInterceptor implements Interceptor {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public LoggerInterceptor() {
		this(Logger2.DEFAULT_LOGGER);
	}

	public interface Logger2 {
		void log(String message);

		/**
		 * The default sink writes at INFO level through OkHttp's platform logger.
		 */
		LoggerInterceptor.Logger2 DEFAULT_LOGGER = new Logger2() {
			@Override
			public void log(String message) {
				Platform.get().log(Platform.INFO, message, null);
			}
		};
	}

	public enum Level {
		/**
		 * No logs.
		 */
		NONE,
		/**
		 * Logs request and response lines.
		 */
		BASIC,
		/**
		 * Logs request and response lines and their respective headers.
		 */
		HEADERS,
		/**
		 * Logs request and response lines and their respective headers and bodies (if present).
		 */
		BODY
	}

	private final Logger2 logger;

	private volatile Level level = Level.BODY;

	public LoggerInterceptor(Logger2 logger) {
		this.logger = logger;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Level level = this.level;

		Request request = chain.request();
		if (level == Level.NONE) {
			return chain.proceed(request);
		}

		boolean logBody = (level == Level.BODY);
		// HEADERS logs headers without bodies; BASIC logs only the start and end lines.
		boolean logHeaders = (level == Level.BODY || level == Level.HEADERS);

		RequestBody requestBody = request.body();
		boolean hasRequestBody = requestBody != null;

		Connection connection = chain.connection();
		// Application interceptors see no connection, so the line then shows HTTP/1.1 whatever
		// protocol is really used.
		Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
		String requestStartMessage = "--> " + request.method() + ' ' + request.url() + ' ' + protocol;

		// Without headers, the body size goes on the start line; it shows -1 when the length is
		// unknown.
		if (!logHeaders && hasRequestBody) {
			requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
		}
		logger.log(requestStartMessage);

		if (logHeaders) {
			if (hasRequestBody) {
				if (requestBody.contentType() != null) {
					logger.log("Content-Type: " + requestBody.contentType());
				}
				if (requestBody.contentLength() != -1) {
					logger.log("Content-Length: " + requestBody.contentLength());
				}
			}

			Headers headers = request.headers();
			for (int i = 0, count = headers.size(); i < count; i++) {
				String name = headers.name(i);
				// Skip headers from the request body as they are explicitly logged above.
				if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
					logger.log(name + ": " + headers.value(i));
				}
			}

			// Any failure while decrypting, unzipping or parsing the request body is only printed,
			// so logging never stops the request from being sent.
			try {
				if (!logBody || !hasRequestBody) {
					logger.log("--> END " + request.method());
				} else if (isEncoded(request.headers())) {
					logger.log("--> END " + request.method() + " (encoded body omitted)");
				} else {
					Buffer buffer = new Buffer();
					requestBody.writeTo(buffer);

					Charset charset = UTF8;
					MediaType contentType = requestBody.contentType();
					if (contentType != null) {
						contentType.charset(UTF8);
					}
					byte[] bytes = buffer.readByteArray();
					// Decryption runs before unzipping, so the body is taken to be gzipped content
					// that was then encrypted.
					String isGzip = headers.get("X-Gzip");
					String secret = headers.get("X-SignKey");
					if (VapUtils.isNotEmpty(secret)){
						bytes =VapClient.getDecryptor().decrypt(bytes,secret);
					}
					if ("1".equals(isGzip)){
						bytes = VapUtils.ungzip(bytes);
					}

					logger.log("");
					// Parsing and re-serialising with pretty format reindents the body; a body
					// that is not JSON throws and lands in the catch.
					logger.log(JSON.toJSONString(JSON.parse(bytes), true));

					logger.log("--> END " + request.method()
							+ " (" + requestBody.contentLength() + "-byte body)");
				}
			}catch (Exception e)
			{
				e.printStackTrace();

			}
		}

		long startNs = System.nanoTime();
		// The elapsed time covers the rest of the chain, including the network and any later
		// interceptors.
		Response response = chain.proceed(request);
		long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

		ResponseBody responseBody = response.body();
		// Read before logging; -1 means unknown and is shown as unknown-length.
		long contentLength = responseBody.contentLength();
		String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";


		logger.log("<-- " + response.code() + ' ' + response.message() + ' '
				+ response.request().url() + " (" + tookMs + "ms"
				+ (!logHeaders ? ", " + bodySize + " body" : "") + ')');
		Protocol responseProtocol = response.protocol();
		logger.log("<-- responseProtocol:" + responseProtocol + "");

		if (logHeaders) {
			Headers headers = response.headers();
			for (int i = 0, count = headers.size(); i < count; i++) {
				logger.log(headers.name(i) + ": " + headers.value(i));
			}

			// hasBody is false for HEAD requests and for 204 or 304 responses without a length, so
			// those end without a body dump.
			if (!logBody || !HttpHeaders.hasBody(response)) {
				logger.log("<-- END HTTP");
			} else if (isEncoded(response.headers())) {
				logger.log("<-- END HTTP (encoded body omitted)");
			} else {
				BufferedSource source = responseBody.source();
				source.request(Long.MAX_VALUE); // Buffer the entire body.
				Buffer buffer = source.buffer();

				Charset charset = UTF8;
				MediaType contentType = responseBody.contentType();
				if (contentType != null) {
					try {
						contentType.charset(UTF8);
					} catch (UnsupportedCharsetException e) {
						logger.log("");
						logger.log("Couldn't decode the response body; charset is likely malformed.");
						logger.log("<-- END HTTP");

						return response;
					}
				}

				try {
					// A declared length of 0 skips decoding, while -1 (unknown) still decodes
					// whatever was buffered.
					if (contentLength != 0) {
						logger.log("");

						// clone() leaves the buffered bytes in place for the caller; reading the
						// buffer directly would drain the body.
						byte[] bytes = buffer.clone().readByteArray();
						// Here X-Gzip and X-SignKey come from the response headers, not the
						// request's.
						String isGzip = headers.get("X-Gzip");
						String secret = headers.get("X-SignKey");
						if (VapUtils.isNotEmpty(secret)){
							bytes =VapClient.getDecryptor().decrypt(bytes,secret);
						}
						if ("1".equals(isGzip)){
							bytes = VapUtils.ungzip(bytes);
						}
						logger.log("");
						logger.log(JSON.toJSONString(JSON.parse(bytes), true));
					}

					logger.log("<-- END HTTP (" + buffer.size()
							+ "-byte body)");
				} catch (Exception e) {
					// Decode or parse errors are printed, and the response is still returned.
					e.printStackTrace();
				}
			}
		}

		return response;
	}

	/**
	 * Any Content-Encoding other than identity (e.g. gzip) counts as encoded, and such bodies are
	 * not dumped.
	 */
	private boolean isEncoded(Headers headers) {
		String contentEncoding = headers.get("Content-Encoding");
		return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
	}
}
