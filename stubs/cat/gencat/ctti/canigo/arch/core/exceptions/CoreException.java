package cat.gencat.ctti.canigo.arch.core.exceptions;

/**
 * Stand-in for the Canigo framework's core exception: unchecked, with a message.
 */
public class CoreException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CoreException(String message) {
		super(message);
	}
}
