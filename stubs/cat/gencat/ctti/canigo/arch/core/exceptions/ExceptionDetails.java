package cat.gencat.ctti.canigo.arch.core.exceptions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Canigo framework's exception details: the message key as error code, the
 * message arguments and extra properties (the extended message under "missatge").
 */
public class ExceptionDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	private final Object[] errorMessageArguments;

	private final Map<String, Object> properties = new HashMap<>(2);

	public ExceptionDetails(String errorCode, Object[] errorMessageArguments, String message) {
		this.errorCode = errorCode;
		this.errorMessageArguments = errorMessageArguments == null ? new Object[0] : errorMessageArguments;
		properties.put("missatge", message);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Object[] getErrorMessageArguments() {
		return errorMessageArguments;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
