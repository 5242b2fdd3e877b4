package cat.gencat.justicia.common.util;

import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the Justicia common logger factory.
 */
public final class LogManager {

	private LogManager() {
	}

	public static Logger getLogger(String name) {
		return new Logger(LogFactory.getLog(name));
	}
}
