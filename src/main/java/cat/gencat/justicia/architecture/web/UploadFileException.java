package cat.gencat.justicia.architecture.web;

import cat.gencat.ctti.canigo.arch.core.exceptions.ExceptionDetails;
import cat.gencat.justicia.common.util.JusticiaBusinessException;

/**
 *
 * This is a exception type for uploaded file used for the view part.
 *
 */
public class UploadFileException extends JusticiaBusinessException {

    /**
     * Generated serial version id
     */
    private static final long serialVersionUID = -7579144708894375556L;

    /**
     * Constructor
     */
    public UploadFileException() {
    }

    /**
     * 
     * @param e Exception to generate this exception
     * @param msgKey Error message key in properties file
     * @param msgDefault Error type
     * @param msg Extended message 
     * @param msgParams Message extra params
     */
    public UploadFileException(Throwable e, String msgKey, String msgDefault, String msg, Object[] msgParams) {
	// Every constructor passes its arguments unchanged to the same-shaped
	// JusticiaBusinessException constructor; this class adds no fields.
	super(e, msgKey, msgDefault, msg, msgParams);
    }

    /**
     * 
     * @param e Exception to generate this exception
     * @param msgKey Error message key in properties file
     * @param msgDefault Error type
     * @param msg Extended message 
     * @param msgParams Message extra params
     * @param errorPath Path where the exception was throwned
     */
    public UploadFileException(Throwable e, String msgKey, String msgDefault, String msg,
	    Object[] msgParams, String errorPath) {
	super(e, msgKey, msgDefault, msg, msgParams, errorPath);
    }

    /**
     * 
     * @param msgKey Error message key in properties file
     */
    public UploadFileException(String msgKey) {
	// UploadFileBean.validateFile uses this form with literal text, and the faces validator
	// replaces it with the common.error.fileUpload.size message.
	super(msgKey);
    }

    /**
     * 
     * @param msgKey Error message key in properties file
     * @param msgDefault Error type
     * @param msg Extended message 
     */
    public UploadFileException(String msgKey, String msgDefault, String msg) {
	super(msgKey, msgDefault, msg);
    }

    /**
     * 
     * @param msgKey Error message key in properties file
     * @param msgDefault Error type
     * @param msg Extended message 
     * @param msgParams Message extra params
     */
    public UploadFileException(String msgKey, String msgDefault, String msg, Object[] msgParams) {
	super(msgKey, msgDefault, msg, msgParams);
    }

    /**
     * 
     * @param e Exception to generate this exception
     * @param msgKey Error message key in properties file
     */
    public UploadFileException(Throwable e, String msgKey) {
	// UploadFileBean.upload uses this form, passing the IOException and its toString as msgKey.
	super(e, msgKey);
    }

    /**
     * 
     * @param e Exception to generate this exception
     * @param msgKey Error message key in properties file
     * @param msgDefault Error type
     */
    public UploadFileException(Throwable e, String msgKey, String msgDefault) {
	super(e, msgKey, msgDefault);
    }

    /**
     * 
     * @param e Exception to generate this exception
     * @param msgKey Error message key in properties file
     * @param msgDefault Error type
     * @param msg Extended message 
     */
    public UploadFileException(Throwable e, String msgKey, String msgDefault, String msg) {
	super(e, msgKey, msgDefault, msg);
    }

    /**
     * 
     * @param msgKey Error message key in properties file
     * @param msgDefault Error type
     */
    public UploadFileException(String msgKey, String msgDefault) {
	super(msgKey, msgDefault);
    }

    /**
     * 
     * @param msgKey Error message key in properties file
     * @param msgDefault Error type
     * @param msgParams Message extra params
     */
    public UploadFileException(String msgKey, String msgDefault, Object[] msgParams) {
	super(msgKey, msgDefault, msgParams);
    }

    /**
     * 
     * @param ex Exception to generate this exception
     * @param exDetails Common details about excpetions
     */
    public UploadFileException(Throwable ex, ExceptionDetails exDetails) {
	// Details are taken from a Canigo ExceptionDetails object instead of separate key and text
	// arguments.
	super(ex, exDetails);
    }

}
