package cat.gencat.ctti.canigo.arch.web.core.exception;

import cat.gencat.ctti.canigo.arch.core.exceptions.CoreException;

/**
 * Stand-in for the Canigo framework's exception for a request whose scheme or port disagrees with
 * the https configuration.
 */
public class HttpsSecurityException extends CoreException {

	private static final long serialVersionUID = 1L;

	public HttpsSecurityException(String message) {
		super(message);
	}
}
