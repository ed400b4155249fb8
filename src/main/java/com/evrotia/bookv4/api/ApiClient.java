/*
 * Sends GET requests whose query string is built from a parameter map, and multipart POSTs of
 * fields and files, then turns an HTTP 200 body into a Result. Both paths end in read(), which
 * rejects any other status, reads the body as UTF-8 and tries the server's JSON envelope before
 * falling back to the raw text. Every I/O failure, a bad status included, leaves as an
 * AppException whose message is the request URL.
 */
package com.evrotia.bookv4.api;

import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * HTTP to the book server. A reply is the JSON object {"Success", "Content", "ErrorMsg"}; a body that
 * is not such an object (a web page, another service's JSON) comes back whole as the Content of a
 * successful Result.
 * Parameter values are sent as the callers give them: those that need it are URL-encoded already.
 */
public class ApiClient {
	/**
	 * Connect and read timeouts in milliseconds (15 s), set on every connection opened here.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Same as the five-argument form with isKeepChangeLine false, so the reply's lines are joined
	 * with no separator.
	 */
	public static Result http_get(String url, Map<String, Object> params, boolean a, boolean b)
			throws AppException {
		return http_get(url, params, a, b, false);
	}

	public static Result http_get(String url, Map<String, Object> params, boolean a, boolean b,
			boolean isKeepChangeLine) throws AppException {
		// Built before the try so that the exception below can carry the full address, query
		// included.
		String full = buildUrl(url, params);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn, isKeepChangeLine);
		} catch (IOException e) {
			// A non-200 status thrown by read() ends up here too, wrapped with the full request
			// URL as its message.
			throw new AppException(full, e);
		}
	}

	/** A multipart form: the params as fields, the files as file parts. */
	public static Result _post(String url, Map<String, Object> params, Map<String, File> files, boolean x)
			throws AppException {
		// The boundary uses the current time in milliseconds, so it differs from one post to the
		// next. It must not occur inside any field value or file, or the server would split the
		// part there.
		String boundary = "----bookv4" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Try-with-resources closes the request stream before read() asks for the response
			// code, so the whole body has been written first.
			try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
				if (params != null) {
					for (Map.Entry<String, Object> e : params.entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n")
								.getBytes(StandardCharsets.UTF_8));
					}
				}
				if (files != null) {
					for (Map.Entry<String, File> e : files.entrySet()) {
						// Null entries and paths that are not regular files (missing files,
						// directories) are skipped without failing the post.
						if (e.getValue() == null || !e.getValue().isFile()) {
							continue;
						}
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"; filename=\"" + e.getValue().getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
						// The whole file is read into memory at once, so memory use grows with the
						// file's size.
						out.write(Files.readAllBytes(e.getValue().toPath()));
						out.write("\r\n".getBytes(StandardCharsets.UTF_8));
					}
				}
				// The closing delimiter is the boundary followed by "--". Without it the server
				// cannot tell that the last part has ended.
				out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			return read(conn, false);
		} catch (IOException e) {
			throw new AppException(url, e);
		}
	}

	/** The url with the params as its query string. */
	public static String buildUrl(String url, Map<String, Object> params) {
		String query = toQuery(params);
		// Example: url "a?x=1" with params {p=2} gives "a?x=1&p=2", and "a" gives "a?p=2". Null or
		// empty params return the url unchanged.
		return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
	}

	private static String toQuery(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys are appended as given and only values are escaped. A null value gives
				// "key=" with nothing after it.
				sb.append(e.getKey()).append('=').append(escape(e.getValue() == null ? "" : e.getValue().toString()));
			}
		}
		return sb.toString();
	}

	/** Escapes only what can't stand in a URL (spaces, non-ASCII, '&', '#'), so encoded values stay as they are. */
	private static String escape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Example: "a b" becomes "a%20b", while "%41" is left as it is, so values that are
			// already encoded are not encoded twice.
			if (c <= ' ' || c >= 0x7f || c == '&' || c == '#') {
				// URLEncoder writes a space as "+", and the replace turns that into "%20". A
				// non-ASCII character becomes its UTF-8 bytes, for example "é" becomes "%C3%A9".
				sb.append(URLEncoder.encode(String.valueOf(c), StandardCharsets.UTF_8).replace("+", "%20"));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static Result read(HttpURLConnection conn, boolean keepLines) throws IOException {
		// Asking for the code sends the request if it has not gone yet. Any status but 200,
		// including other 2xx codes, disconnects and fails.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		StringBuilder body = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings. With keepLines the lines are joined with '\n' and
				// no trailing newline; without it "a\nb" becomes "ab".
				if (keepLines && body.length() > 0) {
					body.append('\n');
				}
				body.append(line);
			}
		}
		Result result = new Result();
		try {
			JSONObject json = new JSONObject(body.toString());
			// A JSON object without "Success" goes to the catch below, the same as a body that is
			// not JSON at all.
			if (!json.has("Success")) {
				throw new JSONException("not the book server's reply");
			}
			// Any value other than a boolean or a "true"/"false" string reads as false.
			result.Success = json.optBoolean("Success");
			// Absent or JSON null becomes "". A nested object or array is kept as its JSON text,
			// for the caller to parse again.
			result.Content = json.isNull("Content") ? "" : json.get("Content").toString();
			result.ErrorMsg = json.isNull("ErrorMsg") ? "" : json.get("ErrorMsg").toString();
		} catch (JSONException e) {
			// A parse failure, such as for a JSON array or an HTML page, is not an error here: the
			// raw body becomes the Content of a successful Result.
			result.Success = true;
			result.Content = body.toString();
		}
		return result;
	}
}
