/*
 * Holds what an error page shows after a failure: a message, the request URI and the stack trace,
 * turned into text when the bean is built so the bean keeps no Throwable.
 */
package cat.gencat.justicia.architecture.web;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * Error desat a la sessió pel gestor d'excepcions, que la pàgina d'error mostra.
 */
public class JusticiaErrorBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String message;
	private final String requestUri;
	private final String stackTrace;

	public JusticiaErrorBean(String message, String requestUri, Throwable error) {
		this.message = message;
		this.requestUri = requestUri;
		StringWriter swriter = new StringWriter();
		// The text starts with the exception's class and message, as
		// "java.lang.IllegalStateException: Mapped failure"; a null error throws here.
		error.printStackTrace(new PrintWriter(swriter));
		this.stackTrace = swriter.toString();
	}

	public String getMessage() {
		return message;
	}

	public String getRequestUri() {
		return requestUri;
	}

	public String getStackTrace() {
		return stackTrace;
	}
}
