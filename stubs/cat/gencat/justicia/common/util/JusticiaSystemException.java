package cat.gencat.justicia.common.util;

import cat.gencat.ctti.canigo.arch.core.exceptions.ExceptionDetails;

/**
 * Stand-in for the Justicia common system exception: unchecked, its details holding the message
 * key, the message parameters and the extended message.
 */
public class JusticiaSystemException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ExceptionDetails exceptionDetails;

	public JusticiaSystemException(String msgKey, String msgDefault, String msg, Object... msgParams) {
		this(null, msgKey, msgDefault, msg, msgParams);
	}

	public JusticiaSystemException(Throwable e, String msgKey, String msgDefault, String msg, Object... msgParams) {
		super(msg, e);
		exceptionDetails = new ExceptionDetails(msgKey, msgParams, msg);
	}

	public ExceptionDetails getExceptionDetails() {
		return exceptionDetails;
	}
}
