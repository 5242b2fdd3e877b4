/*
 * Checks where the error page bean takes its details from, in this order: a JusticiaErrorBean that
 * the exception handler left in the session, then the servlet error attributes in the request,
 * then the render error kept in the session under CTTI_KEY.
 */
package cat.gencat.justicia.architecture.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cat.gencat.justicia.architecture.Faces;

import org.junit.Before;
import org.junit.Test;

public class ErrorBeanTest {

	private Faces faces;

	@Before
	public void faces() throws Exception {
		faces = new Faces("");
	}

	/**
	 * initialize reads the sources, so the bean is built only after the test has filled the maps.
	 */
	private ErrorBean bean() {
		ErrorBean bean = new ErrorBean();
		bean.initialize();
		return bean;
	}

	@Test
	public void handlerErrorIsShownOnceWithCode500() {
		faces.session.put("justicia.exception.handler", new JusticiaErrorBean("[G:1:0] m", "/app/p.xhtml", new IllegalStateException("boom")));
		ErrorBean bean = bean();
		assertEquals("500", bean.getErrorCode());
		assertEquals("[G:1:0] m", bean.getMessage());
		assertEquals("/app/p.xhtml", bean.getRequestUri());
		assertTrue(bean.getStackTrace().startsWith("java.lang.IllegalStateException: boom"));
		// The handler's entry is removed once it has been read, so the error is shown only once.
		assertFalse(faces.session.containsKey("justicia.exception.handler"));
	}

	@Test
	public void servletErrorAttributesComeNext() {
		faces.request.put(ErrorBean.EXCEPTION_KEY, new IllegalArgumentException("servlet"));
		faces.request.put(ErrorBean.MESSAGE_KEY, "msg");
		faces.request.put(ErrorBean.REQURI_KEY, "/app/x");
		faces.request.put(ErrorBean.STCODE_KEY, 404);
		// A session render error is also present, to show that the request attributes take
		// precedence over it.
		faces.session.put(ErrorBean.CTTI_KEY, new IllegalStateException("render"));
		ErrorBean bean = bean();
		assertEquals("msg", bean.getMessage());
		assertEquals("404", bean.getErrorCode());
		assertEquals("/app/x", bean.getRequestUri());
		assertTrue(bean.getStackTrace().startsWith("java.lang.IllegalArgumentException: servlet"));
	}

	@Test
	public void renderErrorInTheSessionIsTheLastSource() {
		faces.session.put(ErrorBean.CTTI_KEY, new IllegalStateException("render"));
		ErrorBean bean = bean();
		assertTrue(bean.getStackTrace().startsWith("java.lang.IllegalStateException: render"));
		// When only the render error is present, the code is 500.
		assertEquals("500", bean.getErrorCode());
		faces.session.clear();
		// With nothing stored, the stack trace is an empty string rather than null.
		assertEquals("", bean().getStackTrace());
	}
}
