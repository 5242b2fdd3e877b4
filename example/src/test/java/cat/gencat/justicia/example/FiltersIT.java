/*
 * Checks the filters through plain http requests: a secure URL asked over http, an ajax request
 * for it without a session, and the mixed-mode redirect that applies only under the secure path.
 */
package cat.gencat.justicia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The error filter and the mixed https mode (the example's default).
 */
public class FiltersIT {

	private static final String SECURE = Browser.BASE + "secure/page.xhtml";

	private final Browser browser = new Browser();

	@BeforeClass
	public static void firstRequestLoadsTheHttpsSettings() throws Exception {
		new Browser().get("index.xhtml");
	}

	@Test
	public void httpRequestForAnHttpsUrlEndsOnTheErrorPageWithItsStackTrace() throws Exception {
		// Six users, each with its own session, all fail before any reads its error page, so each
		// page must still show its own stack trace; the last index request shows the application
		// still answers.
		Browser[] users = { new Browser(), new Browser(), new Browser(), new Browser(), new Browser(), new Browser() };
		for (Browser user : users) {
			user.get(SECURE, "Connection", "close");
			assertEquals(302, user.status);
			assertEquals(Browser.BASE + "error.xhtml", user.location);
		}
		for (Browser user : users) {
			user.get(user.location);
			assertTrue(user.text("stack"), user.text("stack").startsWith(
					"cat.gencat.ctti.canigo.arch.web.core.exception.HttpsSecurityException"));
		}
		browser.get("index.xhtml");
		assertEquals(200, browser.status);
	}

	@Test
	public void ajaxRequestWithoutSessionGetsAPartialResponseRedirect() throws Exception {
		browser.get(SECURE, "X-Requested-With", "XMLHttpRequest");
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><partial-response><redirect url=\"/example/index.xhtml\">"
				+ "</redirect></partial-response>", browser.body.trim());
		// The Host header can be replaced because Browser sets
		// sun.net.http.allowRestrictedHeaders; with that host the redirect goes to error.xhtml
		// instead of the index.
		browser.get(SECURE, "X-Requested-With", "XMLHttpRequest", "Host", "public.example.test:" + System.getProperty("jetty.port", "8080"));
		assertTrue(browser.body, browser.body.contains("<redirect url=\"/example/error.xhtml\">"));
	}

	@Test
	public void mixedModeRedirectsToHttpsOnlyUnderTheHttpsUrls() throws Exception {
		browser.get("index.xhtml");
		browser.post("index.xhtml", "f", "f", "f:toSecure", "x");
		assertEquals("https://localhost:8443/example/secure/page.xhtml", browser.location);
		browser.get("index.xhtml");
		// The same form posting a failing action stays on http: only the secure path is sent to
		// port 8443.
		browser.post("index.xhtml", "f", "f", "f:mapped", "x");
		assertEquals(Browser.BASE + "error.xhtml", browser.location);
	}
}
