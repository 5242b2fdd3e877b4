package cat.gencat.justicia.common.util;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;

/**
 * Stand-in for the Justicia common logger: MessageFormat patterns ({0}, {1}...) handed on to
 * commons-logging.
 */
public class Logger {

	private final Log log;

	Logger(Log log) {
		this.log = log;
	}

	public void debug(String pattern, Object... args) {
		if (log.isDebugEnabled()) {
			log.debug(format(pattern, args));
		}
	}

	public void info(String pattern, Object... args) {
		if (log.isInfoEnabled()) {
			log.info(format(pattern, args));
		}
	}

	public void warn(String pattern, Object... args) {
		log.warn(format(pattern, args));
	}

	public void error(String pattern, Object... args) {
		log.error(format(pattern, args));
	}

	public void error(String pattern, Throwable error, Object... args) {
		log.error(format(pattern, args), error);
	}

	private static String format(String pattern, Object[] args) {
		return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
	}
}
