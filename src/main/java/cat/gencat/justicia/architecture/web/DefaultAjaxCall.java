package cat.gencat.justicia.architecture.web;

/**
 * An interface for action classes that tell whether a request is a default ajax call.
 *
 */
public interface DefaultAjaxCall {
	
	
    /**
     * Returns true if this Ajax request is a default Ajax call.
     */
    boolean isDefaultAjaxCall();

}
