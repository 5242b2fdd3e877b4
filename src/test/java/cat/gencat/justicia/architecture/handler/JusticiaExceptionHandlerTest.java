/*
 * Checks how the JSF exception handler chooses the exception to report and builds its message.
 * getRootCause removes FacesException, ELException and EJBException wrappers only while each has a
 * cause. isInSessionScopeBean searches the whole cause chain. processException builds a summary of
 * the form "[type:n:n] text", where the type letter depends on the exception kind and the text
 * comes from the message bundle with the arguments filled in. getRequestUrl cuts a request URL
 * down to scheme, host and any non-default port.
 */
package cat.gencat.justicia.architecture.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cat.gencat.justicia.architecture.Faces;
import cat.gencat.justicia.architecture.web.SessionScopeBeanException;
import cat.gencat.justicia.common.util.JusticiaBusinessException;
import cat.gencat.justicia.common.util.JusticiaSystemException;

import javax.ejb.EJBException;
import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.context.ExceptionHandler;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

public class JusticiaExceptionHandlerTest {

	/**
	 * The delegate handler is a bare mock because these tests call the helper methods directly.
	 */
	private final JusticiaExceptionHandler handler = new JusticiaExceptionHandler(mock(ExceptionHandler.class));

	@Before
	public void faces() throws Exception {
		new Faces("");
	}

	@Test
	public void rootCauseUnwrapsOnlyFacesElAndEjbWrappers() {
		RuntimeException business = new JusticiaBusinessException("k");
		// Three wrapper layers, in mixed order, are removed down to the business exception.
		assertSame(business, handler.getRootCause(new ELException(new EJBException(new FacesException(business)))));
		IllegalStateException other = new IllegalStateException(new RuntimeException());
		// Unwrapping stops at the first exception that is not a wrapper, even if that one has a
		// cause of its own.
		assertSame(other, handler.getRootCause(new FacesException(other)));
		EJBException alone = new EJBException("no cause");
		// An EJBException with no cause is itself the root.
		assertSame(alone, handler.getRootCause(new ELException(alone)));
	}

	@Test
	public void sessionScopeBeanExceptionIsFoundAnywhereInTheChain() {
		SessionScopeBeanException session = new SessionScopeBeanException("s");
		// The session-bean exception is found two levels down the chain.
		assertSame(session, handler.isInSessionScopeBean(new RuntimeException(new IllegalStateException(session))));
		RuntimeException plain = new RuntimeException(new IllegalStateException());
		// When no such exception is in the chain, the argument itself is returned.
		assertSame(plain, handler.isInSessionScopeBean(plain));
	}

	@Test
	public void processExceptionTypesTheMessageAndTakesTheBundleText() {
		// Business exceptions get type B, and the arguments 100 and 300 are placed into the bundle
		// text.
		assertMessage("B", "La cerca supera el maxim de 100 registres: se n han trobat 300. Afineu la cerca",
				new JusticiaBusinessException("error.export.limit", "error", "m", new Object[] { 100, 300 }));
		// A business exception nested in a system exception inside a RuntimeException still gives
		// B with the inner key and argument, so the business error wins over the system error that
		// wraps it.
		assertMessage("B", "Error en restaurar el context: inner", new RuntimeException(new JusticiaSystemException(
				new JusticiaBusinessException("common.error.restore.context", "error", "m", new Object[] { "inner" }),
				"common.error.change.context", "error", "outer")));
		// A business exception's key and arguments are used even when it carries a cause.
		assertMessage("B", "Error en restaurar el context: wrapped", new JusticiaBusinessException(new IllegalStateException("x"),
				"common.error.restore.context", "error", "m", new Object[] { "wrapped" }));
		// System exceptions give S with their argument. An EJBException gives E without a cause
		// and G with one, and any other exception gives G with a generic text.
		assertMessage("S", "Error en el canvi de context: disk", new JusticiaSystemException(new IllegalStateException("x"),
				"common.error.change.context", "error", "m", "disk"));
		assertMessage("E", "Error en el servei de negoci", new EJBException("ejb"));
		assertMessage("G", "Error en la crida al servei de negoci", new EJBException(new IllegalStateException("x")));
		assertMessage("G", "Error inesperat de l aplicacio", new IllegalStateException("x"));
		// A key that is missing from the bundle is shown wrapped in ?? markers.
		assertMessage("B", "??missing.key??", new JusticiaBusinessException("missing.key"));
	}

	private void assertMessage(String type, String text, Throwable error) {
		String message = handler.processException(error).getSummary();
		// The two numbers in the prefix vary, so the check is a regex, and \Q..\E makes the text's
		// punctuation match literally.
		assertTrue(message, message.matches("\\[" + type + ":\\d+:\\d+\\] \\Q" + text + "\\E"));
	}

	@Test
	public void requestUrlKeepsSchemeHostAndOnlyANonDefaultPort() {
		// Port 80 for http and 443 for https are dropped. Port 80 under https is kept because it
		// is not that scheme's default. A URL with no port gives just scheme and host.
		assertEquals("http://host", requestUrl("http://host:80/app/page.xhtml"));
		assertEquals("https://host", requestUrl("https://host:443/app/page.xhtml"));
		assertEquals("https://host:80", requestUrl("https://host:80/app/page.xhtml"));
		assertEquals("http://host:8080", requestUrl("http://host:8080/app/page.xhtml"));
		assertEquals("http://host", requestUrl("http://host/app"));
	}

	private String requestUrl(String url) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRequestURL()).thenReturn(new StringBuffer(url));
		return handler.getRequestUrl(request);
	}
}
