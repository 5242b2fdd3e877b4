/*
 * Drives index.xhtml, broken.xhtml and an ajax call through Browser, checking that each failing
 * action of IndexBean either shows a typed message in appErrors or redirects to an error page with
 * the message, URI and stack.
 */
package cat.gencat.justicia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Failing JSF requests on the index page.
 */
public class ExceptionHandlerIT {

	private final Browser browser = new Browser();

	private String press(String button) throws Exception {
		// The GET gives the session cookie and view state that the post needs.
		browser.get("index.xhtml");
		return browser.post("index.xhtml", "f", "f", "f:" + button, "x");
	}

	private void assertMessage(String button, String type, String text) throws Exception {
		press(button);
		assertEquals(200, browser.status);
		// Expects the first item of appErrors to start with "[type:number:number]" and then the
		// literal text, quoted with \Q and \E so its punctuation is not read as regex.
		assertTrue(browser.body, browser.body.matches("(?s).*<ul id=\"appErrors\"><li>\\s*\\[" + type + ":\\d+:\\d+\\] \\Q" + text + "\\E.*"));
	}

	@Test
	public void failingActionsShowTheTypedBundleMessage() throws Exception {
		assertMessage("business", "B", "La cerca supera el maxim de 100 registres: se n han trobat 300. Afineu la cerca");
		assertMessage("systemBusiness", "B", "Error en restaurar el context: inner");
		assertMessage("system", "S", "Error en el canvi de context: disk full");
		assertMessage("ejb", "E", "Error en el servei de negoci");
		assertMessage("plain", "G", "Error inesperat de l aplicacio");
	}

	@Test
	public void mappedExceptionRedirectsToTheErrorPage() throws Exception {
		press("mapped");
		assertEquals(Browser.BASE + "error.xhtml", browser.location);
		browser.get(browser.location);
		assertEquals("500", browser.text("code"));
		assertEquals("/example/index.xhtml", browser.text("uri"));
		// Unlike the plain case, the page shows the exception's own message, and the stack begins
		// with its class and message.
		assertTrue(browser.text("message").matches("\\[G:\\d+:\\d+\\] Mapped failure"));
		assertTrue(browser.text("stack").startsWith("java.lang.IllegalStateException: Mapped failure"));
	}

	@Test
	public void failingRenderRedirectsToTheApplicationErrorPage() throws Exception {
		// The page fails while BrokenBean's getter renders, yet the GET still ends in a redirect
		// to error.xhtml with the generic message.
		browser.get("broken.xhtml");
		assertEquals(Browser.BASE + "error.xhtml", browser.location);
		browser.get(browser.location);
		assertTrue(browser.text("message").matches("\\[G:\\d+:\\d+\\] Error inesperat de l aplicacio"));
		assertEquals("/example/broken.xhtml", browser.text("uri"));
	}

	@Test
	public void sessionBeanFailureGoesToTheGlobalErrorPageWithTheEncryptedMessage() throws Exception {
		press("session");
		assertTrue(browser.location, browser.location.matches(
				"http://localhost:\\d+/example/global-error\\.xhtml\\?errorFiltre=[A-Za-z0-9_-]{20,}"));
		// The global error page must show the errorFiltre value exactly as it came in the redirect
		// URL.
		String value = browser.location.substring(browser.location.indexOf('=') + 1);
		browser.get(browser.location);
		assertEquals(value, browser.text("errorFiltre"));
	}

	@Test
	public void ajaxFailureIsHandledByThePrimeFacesAjaxHandler() throws Exception {
		browser.get("index.xhtml");
		browser.ajax("index.xhtml", "f:ajax", "@none", "f", "f");
		assertEquals(200, browser.status);
		assertTrue(browser.body, browser.body.contains("<update id=\"ajaxError\"><![CDATA[<span id=\"ajaxError\">Ajax failure</span>"));
	}
}
