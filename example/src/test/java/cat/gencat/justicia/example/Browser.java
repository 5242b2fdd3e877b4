package cat.gencat.justicia.example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A user of the example running in Jetty: keeps its session cookie and the last JSF view state,
 * and follows no redirect by itself.
 */
public class Browser {

	public static final String BASE = "http://localhost:" + System.getProperty("jetty.port", "8080") + "/example/";

	static {
		// lets a test send another Host header, as a request for a public host name would
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
	}

	private static final Pattern VIEW_STATE = Pattern.compile("ViewState[^>]*(?:value=\"|<!\\[CDATA\\[)([^\"\\]]+)");

	private String cookie;
	private String viewState;
	public int status;
	public String location;
	public String body;

	public String get(String path, String... headers) throws IOException {
		return send(path, null, null, headers);
	}

	/** Posts a form with the current view state: params are name, value pairs. */
	public String post(String path, String... params) throws IOException {
		return send(path, "application/x-www-form-urlencoded", (form(params) + state()).getBytes(StandardCharsets.UTF_8));
	}

	/** Posts a JSF ajax request from the source component, rendering the given ids. */
	public String ajax(String path, String source, String render, String... params) throws IOException {
		String data = form(params) + form("javax.faces.partial.ajax", "true", "javax.faces.source", source,
				"javax.faces.partial.execute", "@all", "javax.faces.partial.render", render, source, source) + state();
		return send(path, "application/x-www-form-urlencoded", data.getBytes(StandardCharsets.UTF_8), "Faces-Request",
				"partial/ajax");
	}

	/** Posts a multipart form with one file and the current view state. */
	public String upload(String path, String field, String name, byte[] content, String... params) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		String[] all = new String[params.length + 2];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = "javax.faces.ViewState";
		all[params.length + 1] = viewState;
		for (int i = 0; i < all.length; i += 2) {
			data.write(("--B\r\nContent-Disposition: form-data; name=\"" + all[i] + "\"\r\n\r\n" + all[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		data.write(("--B\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		data.write(content);
		data.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
		return send(path, "multipart/form-data; boundary=B", data.toByteArray());
	}

	private String form(String... params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		return form.toString();
	}

	private String state() throws IOException {
		return "javax.faces.ViewState=" + URLEncoder.encode(viewState, "UTF-8");
	}

	private String send(String path, String type, byte[] data, String... headers) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(path.startsWith("http") ? path : BASE + path).openConnection();
		http.setInstanceFollowRedirects(false);
		if (cookie != null) {
			http.setRequestProperty("Cookie", cookie);
		}
		for (int i = 0; i < headers.length; i += 2) {
			http.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (data != null) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", type);
			try (OutputStream out = http.getOutputStream()) {
				out.write(data);
			}
		}
		status = http.getResponseCode();
		location = http.getHeaderField("Location");
		String setCookie = http.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie = setCookie.split(";")[0];
		}
		try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				read.write(buffer, 0, n);
			}
			body = new String(read.toByteArray(), StandardCharsets.UTF_8);
		}
		Matcher state = VIEW_STATE.matcher(body);
		if (state.find()) {
			viewState = state.group(1);
		}
		return body;
	}

	/** The text of the element with this id in the last answer. */
	public String text(String id) {
		Matcher element = Pattern.compile("id=\"" + Pattern.quote(id) + "\"[^>]*>([^<]*)<").matcher(body);
		return element.find() ? element.group(1) : null;
	}
}
