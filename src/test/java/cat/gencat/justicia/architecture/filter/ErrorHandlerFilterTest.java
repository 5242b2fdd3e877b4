/*
 * Checks the error-handling servlet filter with mocked servlet objects, covering which request
 * URLs count as intranet and what happens when the downstream chain throws. An AJAX request
 * (header X-Requested-With set to XMLHttpRequest) that has no session gets a JSF partial-response
 * redirect body written to the response. Other failures get a redirect to the context's error.jsf,
 * and the exception is stored in the session under GLOBAL_RENDER_ERROR so the error page can read
 * it.
 */
package cat.gencat.justicia.architecture.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cat.gencat.justicia.architecture.Faces;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class ErrorHandlerFilterTest {

	private final ErrorHandlerFilter filter = new ErrorHandlerFilter();

	/**
	 * The mock stubs only the full request URL, which is all the intranet check reads here.
	 */
	private HttpServletRequest request(String url) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRequestURL()).thenReturn(new StringBuffer(url));
		return request;
	}

	@Test
	public void intranetHostsAreRecognisedByName() {
		assertTrue(filter.isIntranetRequest(request("http://app.intranet.example:8080/x")));
		assertTrue(filter.isIntranetRequest(request("http://localhost:8080/x")));
		assertTrue(filter.isIntranetRequest(request("https://srv.des.local/x")));
		assertFalse(filter.isIntranetRequest(request("https://www.example.org/x")));
	}

	@Test
	public void ajaxRequestWithoutSessionGetsAPartialResponseRedirect() throws Exception {
		HttpServletRequest request = request("http://localhost:8080/app/secure/p.xhtml");
		when(request.getHeader("X-Requested-With")).thenReturn("XMLHttpRequest");
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter out = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(out));
		// The mocked encodeRedirectURL returns its argument, so the body shows exactly the URL the
		// filter built.
		when(response.encodeRedirectURL(any())).thenAnswer(i -> i.getArgument(0));
		FilterConfig config = mock(FilterConfig.class);
		when(config.getServletContext()).thenReturn(mock(ServletContext.class));
		filter.init(config); // no entorn settings: the defaults stay
		FilterChain chain = mock(FilterChain.class);
		// The chain throws only for this exact request and response pair, which drives the filter
		// into its failure path.
		doThrow(new IllegalStateException("x")).when(chain).doFilter(request, response);
		// getSession(false) is not stubbed, so the mock returns null and the filter sees a request
		// with no session.
		filter.doFilter(request, response, chain);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><partial-response><redirect url=\"/error.jsf\"></redirect></partial-response>",
				out.toString().trim());
	}

	@Test
	public void otherFailuresAreKeptInTheSessionForTheErrorPage() throws Exception {
		// The Faces fixture supplies the session map that the filter writes the failure into.
		Faces faces = new Faces("");
		// Covers the two cases that do not get the XML body: an AJAX request that still has a
		// session, and a plain request with no session.
		for (boolean ajax : new boolean[] { true, false }) {
			HttpServletRequest request = request("http://localhost:8080/app/p.xhtml");
			when(request.getHeader("X-Requested-With")).thenReturn(ajax ? "XMLHttpRequest" : null);
			when(request.getSession(false)).thenReturn(ajax ? mock(HttpSession.class) : null);
			when(request.getContextPath()).thenReturn("/app");
			HttpServletResponse response = mock(HttpServletResponse.class);
			IllegalStateException error = new IllegalStateException("x" + ajax);
			filter.doFilter(request, response, (req, res) -> {
				throw error;
			});
			// Both cases redirect to the context path plus /error.jsf, so "/app" gives
			// "/app/error.jsf".
			verify(response).sendRedirect("/app/error.jsf");
			// The exception object itself is stored, not its message, and the second pass replaces
			// the first one's entry under the same key.
			assertEquals(error, faces.session.get("GLOBAL_RENDER_ERROR"));
		}
	}
}
