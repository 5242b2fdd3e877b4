package cat.gencat.justicia.architecture.web;

/**
 *
 * Exception specific to session scoped bean. When a session bean has any wrong
 * and it could not recover and process properly a client call an instance of
 * this exception will be thrown.
 *
 */
public class SessionScopeBeanException extends RuntimeException {

    /**
     * serial version id
     */
    private static final long serialVersionUID = -3233795715778580030L;

    /**
     * Default constructor
     */
    public SessionScopeBeanException() {
	// Unchecked, so bean methods can throw it without declaring it.
	super();

    }

    /**
     * Constructor with message parameter
     *
     * @param message
     */
    public SessionScopeBeanException(String message) {
	super(message);

    }

    /**
     * Constructor with cause exception
     *
     * @param cause
     */
    public SessionScopeBeanException(Throwable cause) {
	// With only a cause, Throwable uses the cause's toString as the message.
	super(cause);

    }

    /**
     * Constructor with message and cause
     *
     * @param message
     * @param cause
     */
    public SessionScopeBeanException(String message, Throwable cause) {
	super(message, cause);

    }

    /**
     * constructor with message, cause and extra flags
     *
     * @param message
     * @param cause
     * @param enableSuppression
     * @param writableStackTrace
     */
    public SessionScopeBeanException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
	// writableStackTrace false leaves it without a stack trace; enableSuppression false makes
	// addSuppressed ignore further exceptions.
	super(message, cause, enableSuppression, writableStackTrace);

    }

}
