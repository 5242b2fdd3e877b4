/*
 * Checks the HTTPS request-wrapping filter in its mixed and exclusive modes, using an
 * HttpsConfigBean that the filter fetches as "httpsConfigBean" from the Spring root context,
 * reached through the session's servlet context. The helper primes each filter with one request
 * that carries a session so the configuration is loaded, and later requests pass a null session
 * and rely on what the filter kept. In mixed mode a request is refused unless its scheme and port
 * agree with whether its path matches the HTTPS URL patterns. In exclusive mode the request
 * reports the HTTPS out port and redirects are rewritten to https. The response wrapper's URL
 * rewriting is also checked on its own.
 */
package cat.gencat.justicia.architecture.filter.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cat.gencat.ctti.canigo.arch.web.core.exception.HttpsSecurityException;
import cat.gencat.ctti.canigo.arch.web.core.filters.https.HttpsConfigBean;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

public class EjcatHttpsRequestWrapperFilterTest {

	/**
	 * All calls in a test share this response, so verify sees every redirect sent through it.
	 */
	private final HttpServletResponse response = mock(HttpServletResponse.class);

	/**
	 * The HTTPS in and out ports differ (8443 and 9443), so the tests can tell which one the
	 * filter uses.
	 */
	private EjcatHttpsRequestWrapperFilter filter(String mode) {
		HttpsConfigBean config = new HttpsConfigBean();
		config.setHttpsMode(mode);
		config.setHttpPortIn(8080);
		config.setHttpPortOut(8080);
		config.setHttpsPortIn(8443);
		config.setHttpsPortOut(9443);
		config.setHttpsURLs(new ArrayList<>(Arrays.asList("/app/secure/**")));
		WebApplicationContext spring = mock(WebApplicationContext.class);
		when(spring.getBean("httpsConfigBean")).thenReturn(config);
		ServletContext servlet = mock(ServletContext.class);
		when(servlet.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).thenReturn(spring);
		HttpSession session = mock(HttpSession.class);
		when(session.getServletContext()).thenReturn(servlet);
		EjcatHttpsRequestWrapperFilter filter = new EjcatHttpsRequestWrapperFilter();
		// The priming call loads the configuration, and any checked failure becomes an assertion
		// error because the helper declares none.
		try {
			filter.doFilter(request("http://localhost:8080/app/index.xhtml", session), response, mock(FilterChain.class));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return filter;
	}

	/**
	 * Every request after the priming one passes a null session.
	 */
	private static HttpServletRequest request(String url, HttpSession session) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRequestURL()).thenReturn(new StringBuffer(url));
		when(request.getSession()).thenReturn(session);
		when(request.getContextPath()).thenReturn("/app");
		when(request.getServerName()).thenReturn("localhost");
		return request;
	}

	@Test
	public void mixedModeRefusesSchemeAndPortThatDisagreeWithTheHttpsUrls() throws Exception {
		EjcatHttpsRequestWrapperFilter filter = filter("mixed");
		// Each URL conflicts with the configuration: a secure path over http, a plain path over
		// https, and http on port 9000, which is not the configured http port.
		for (String url : new String[] { "http://localhost:8080/app/secure/p.xhtml", "https://localhost:8443/app/p.xhtml",
				"http://localhost:9000/app/p.xhtml" }) {
			try {
				filter.doFilter(request(url, null), response, mock(FilterChain.class));
				fail(url);
			} catch (HttpsSecurityException e) {
				// refused
			}
		}
		FilterChain chain = mock(FilterChain.class);
		// A secure path over https on the in port 8443 is the combination that is passed down the
		// chain.
		filter.doFilter(request("https://localhost:8443/app/secure/p.xhtml", null), response, chain);
		verify(chain).doFilter(any(), any());
	}

	@Test
	public void exclusiveModeSendsEveryRedirectToHttps() throws Exception {
		EjcatHttpsRequestWrapperFilter filter = filter("exclusive");
		filter.doFilter(request("http://localhost:8080/app/index.xhtml", null), response, (req, res) -> {
			// Inside the chain the wrapped request reports the out port 9443, not the 8443 it
			// arrived on.
			assertEquals(9443, req.getServerPort());
			((HttpServletResponse) res).sendRedirect("/app/error.xhtml");
			((HttpServletResponse) res).sendRedirect("http://localhost:8080/app/other.xhtml");
		});
		// A relative path and an absolute http URL on the same host both become https on port
		// 9443, and the path is kept.
		verify(response).sendRedirect("https://localhost:9443/app/error.xhtml");
		verify(response).sendRedirect("https://localhost:9443/app/other.xhtml");
		// An empty context path checks the rewrite without an /app prefix.
		HttpServletRequest root = request("http://localhost:8080/index.xhtml", null);
		when(root.getContextPath()).thenReturn("");
		filter.doFilter(root, response, (req, res) -> {
			((HttpServletResponse) res).sendRedirect("/error.xhtml");
			((HttpServletResponse) res).sendRedirect("http://localhost:8000/other.xhtml");
		});
		verify(response).sendRedirect("https://localhost:9443/error.xhtml");
		// An absolute URL keeps its own port 8000 and only the scheme changes, while a relative
		// path gets the configured 9443.
		verify(response).sendRedirect("https://localhost:8000/other.xhtml");
	}

	@Test
	public void httpsResponseWrapperRewritesEncodedRedirectUrls() {
		when(response.encodeRedirectURL(any())).thenAnswer(i -> i.getArgument(0));
		// With port argument 0, the rewritten URLs carry port 443.
		EjcatHttpsServletResponseWrapperHttps wrapper = new EjcatHttpsServletResponseWrapperHttps(response, true, 0);
		wrapper.setHost("localhost");
		wrapper.setContext("/app");
		assertEquals("https://localhost:443/app/p.xhtml", wrapper.encodeRedirectURL("/app/p.xhtml"));
		// A bare page name, and a slash-rooted path without the context, both get the context
		// added, so all three give /app/p.xhtml.
		assertEquals("https://localhost:443/app/p.xhtml", wrapper.encodeRedirectURL("p.xhtml"));
		assertEquals("https://localhost:443/app/p.xhtml", wrapper.encodeRedirectURL("/p.xhtml"));
		// A URL pointing at another host is returned as it was given.
		assertEquals("http://elsewhere/p.xhtml", wrapper.encodeRedirectURL("http://elsewhere/p.xhtml"));
		// When the flag is false, the wrapper returns the encoded URL unchanged.
		assertEquals("/app/p.xhtml", new EjcatHttpsServletResponseWrapperHttps(response, false, 0).encodeRedirectURL("/app/p.xhtml"));
	}
}
