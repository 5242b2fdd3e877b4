package cat.gencat.justicia.common.util;

import cat.gencat.ctti.canigo.arch.core.exceptions.ExceptionDetails;

/**
 * Stand-in for the Justicia common business exception: unchecked, its details holding the message
 * key, the message parameters and the extended message.
 */
public class JusticiaBusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ExceptionDetails exceptionDetails;

	public JusticiaBusinessException() {
		this(null, null, null, null, null);
	}

	public JusticiaBusinessException(Throwable e, String msgKey, String msgDefault, String msg, Object[] msgParams) {
		this(e, new ExceptionDetails(msgKey, msgParams, msg));
	}

	public JusticiaBusinessException(Throwable e, String msgKey, String msgDefault, String msg, Object[] msgParams,
			String errorPath) {
		this(e, msgKey, msgDefault, msg, msgParams);
	}

	public JusticiaBusinessException(String msgKey) {
		this(null, msgKey, null, msgKey, null);
	}

	public JusticiaBusinessException(String msgKey, String msgDefault, String msg) {
		this(null, msgKey, msgDefault, msg, null);
	}

	public JusticiaBusinessException(String msgKey, String msgDefault, String msg, Object[] msgParams) {
		this(null, msgKey, msgDefault, msg, msgParams);
	}

	public JusticiaBusinessException(Throwable e, String msgKey) {
		this(e, msgKey, null, msgKey, null);
	}

	public JusticiaBusinessException(Throwable e, String msgKey, String msgDefault) {
		this(e, msgKey, msgDefault, msgKey, null);
	}

	public JusticiaBusinessException(Throwable e, String msgKey, String msgDefault, String msg) {
		this(e, msgKey, msgDefault, msg, null);
	}

	public JusticiaBusinessException(String msgKey, String msgDefault) {
		this(null, msgKey, msgDefault, msgKey, null);
	}

	public JusticiaBusinessException(String msgKey, String msgDefault, Object[] msgParams) {
		this(null, msgKey, msgDefault, msgKey, msgParams);
	}

	public JusticiaBusinessException(Throwable ex, ExceptionDetails exDetails) {
		super((String) exDetails.getProperties().get("missatge"), ex);
		exceptionDetails = exDetails;
	}

	public ExceptionDetails getExceptionDetails() {
		return exceptionDetails;
	}
}
