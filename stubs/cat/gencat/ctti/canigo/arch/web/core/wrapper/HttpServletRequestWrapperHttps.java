package cat.gencat.ctti.canigo.arch.web.core.wrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Stand-in for the Canigo framework's https request wrapper: in https mode it reports the given
 * port as the server port.
 */
public class HttpServletRequestWrapperHttps extends HttpServletRequestWrapper {

	private final boolean https;
	private final int port;

	public HttpServletRequestWrapperHttps(HttpServletRequest request, boolean https, int port) {
		super(request);
		this.https = https;
		this.port = port;
	}

	@Override
	public int getServerPort() {
		return https ? port : super.getServerPort();
	}
}
