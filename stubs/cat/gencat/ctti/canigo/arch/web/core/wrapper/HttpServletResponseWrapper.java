package cat.gencat.ctti.canigo.arch.web.core.wrapper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import org.springframework.util.AntPathMatcher;

/**
 * Stand-in for the Canigo framework's mixed-mode response wrapper: a redirect whose path matches
 * one of the https patterns goes to https on httpsPortOut, any other to http on httpPortOut.
 */
public class HttpServletResponseWrapper extends javax.servlet.http.HttpServletResponseWrapper {

	private final int httpPortOut;
	private final int httpsPortOut;
	private final ArrayList<String> httpsURLs;
	private String context;
	private String host;

	public HttpServletResponseWrapper(HttpServletResponse response, int httpPortIn, int httpPortOut, int httpsPortIn,
			int httpsPortOut, ArrayList<String> httpsURLs) {
		super(response);
		this.httpPortOut = httpPortOut;
		this.httpsPortOut = httpsPortOut;
		this.httpsURLs = httpsURLs;
	}

	@Override
	public void sendRedirect(String location) throws IOException {
		String path = location;
		String server = host;
		try {
			URL url = new URL(location);
			server = url.getHost();
			path = url.getFile();
		} catch (MalformedURLException e) {
			if (!location.startsWith("/")) {
				path = context + "/" + location;
			}
		}
		String plain = path.split("[?#;]")[0];
		AntPathMatcher matcher = new AntPathMatcher();
		boolean https = false;
		for (String pattern : httpsURLs) {
			https = https || matcher.match(pattern, plain);
		}
		super.sendRedirect((https ? "https://" : "http://") + server + ":" + (https ? httpsPortOut : httpPortOut) + path);
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
