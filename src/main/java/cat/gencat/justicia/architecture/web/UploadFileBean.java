package cat.gencat.justicia.architecture.web;

import cat.gencat.ctti.canigo.arch.core.config.PropertiesConfiguration;
import cat.gencat.ctti.canigo.arch.core.i18n.CustomResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;
import cat.gencat.justicia.common.util.LogManager;
import cat.gencat.justicia.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Random;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

import org.apache.myfaces.custom.fileupload.UploadedFile;

/**
 * Managed bean to handle the multipart uploaded file.
 * The constructor <code>UploadFileBean(String, String)</code> and the method <code>doinit()</code>
 * must be used to provide the target folder and target name.
 *
 * System temp folder will be used (java.io.tmpdir) instead target folder and a unique filename is generated
 * when the target name folder is not provided.
 *
 */
public class UploadFileBean {

    /**
     * The path separator
     */
    public static final String PATHSEP = System.getProperty("file.separator");
    /**
     * The system temp directory
     */
    public static final String TEMPDIR = System.getProperty("java.io.tmpdir");

    /**
     * Default prefix of temporal saved files name
     */
    public static final String FILE_PREFIX = "ejcat_";
    /**
     * Keyword for file name used as targetName when upload/save operation is processed
     */
    public static final String UP_FILENAME = "_source_file_";
    /**
     * Read block length for saving uploaded files
     */
    public static final int READ_BLOCK = 100*1024;

    /**
     * Maximum length value for unlimited uploads
     */
    public static final long NOLIMIT = 0;

    /**
     * Value of the byte
     */
    public static final long BYTE = 1;
    /**
     * Value of the Kbyte
     */
    public static final long KBYTE = 1024;
    /**
     * Value of the Mbyte
     */
    public static final long MBYTE = 1024*1024;
    /**
     * Value of the Gbyte
     */
    public static final long GBYTE = 1024l*1024l*1024l;

    
    /**
     * Logger definition
     */
    private static final Logger LOG = LogManager.getLogger("cat.gencat.justicia.architecture.web.UploadFileBean");


    /**
     * Seeded from the clock and shared by every instance to build generated file names.
     */
    private static final Random RANDOM = new Random(System.currentTimeMillis());
    /**
     * Pads to 20 digits without grouping: 42 formats as 00000000000000000042, and a 19-digit long
     * gains one leading zero.
     */
    static final MessageFormat MSGFMT = new MessageFormat("{0,number,00000000000000000000}");
    static final Object[] FMTDATA = new Object[1];
    private static final I18nResourceBundleMessageSource MSGS = initBundles();
    /**
     * Static fields initialise in text order and readMaxSize reads CONFIG, so CONFIG must stay
     * above MAX_SIZE; MSGS and CONFIG also need a current FacesContext at class load.
     */
    private static final PropertiesConfiguration CONFIG = initConfig();
    /**
     * Maximum upload file length (NOLIMIT for unlimited uploads)
     */
    private static final long MAX_SIZE = readMaxSize();


    /**
     * File for upload
     */
    private UploadedFile file;

    /**
     * File name (if provided)
     */
    private String fileName;

    /**
     * File size
     */
    private long fileSize;

    /**
     * Target folder when saving the file
     */
    private String targetFolder;

    /**
     * Target name when saving the file
     */
    private String targetName;

    private File savedFile;


    /**
     * Read the max upload size property.
     * The value is readed from canigo configuration service and parsed.
     *
     * @return The length of max upload file
     */
    private static long readMaxSize() {
	// read property with max upload value
	String strnum = CONFIG.getProperty("fileUpload.maxUploadSize");
	String str = strnum;
	// A missing or blank property means no limit. One trailing k, m or g scales the number, case
	// ignored: " 10 M" gives 10 * 1048576 = 10485760 bytes.
	if ( str != null && str.trim().length() > 0) {
	    // lowercase, trim str to it could be parsed
	    str = str.toLowerCase().trim();
	    // search if any size scale is informed: only one allowed, use last one
	    int strl = str.length()-1;
	    long scale;
	    char endchr = str.charAt(strl);
	    switch (endchr) {
	    case 'g':
		scale = GBYTE;
		str = str.substring(0, strl).trim();
		break;
	    case 'k':
		scale = KBYTE;
		str = str.substring(0, strl).trim();
		break;
	    case 'm':
		scale = MBYTE;
		str = str.substring(0, strl).trim();
		break;
	    default:
		// Any other trailing non-digit, as in "10kb", makes parsing fail and the result NOLIMIT.
		if(endchr < '0' || endchr > '9') {
		    // bad format value
		    str = "error";
		}
		scale = BYTE;
	    }
	    try {
		// A negative number parses, and validateFile then treats it like no limit.
		return scale*Long.parseLong(str);
	    }
	    catch (NumberFormatException e) {
		LOG.error("Invalid maximum file length found: {0}", strnum);
		// return explicitly no limit upload
		return NOLIMIT;
	    }
	}
	// blank string informed: no limit
	return NOLIMIT;
    }


    /**
     * Initialize i18n messages properties
     *
     * @return The panel with i18n values
     */
    private static I18nResourceBundleMessageSource initBundles() {
	return (CustomResourceBundleMessageSource) FacesContext.getCurrentInstance().getApplication()
		.evaluateExpressionGet(FacesContext.getCurrentInstance(),
			"#{messageSource}", I18nResourceBundleMessageSource.class);
    }

    /**
     * Initialize configuration panel
     *
     * @return The panel with properties values
     */
    private static PropertiesConfiguration initConfig() {
	return FacesContext.getCurrentInstance().getApplication()
		.evaluateExpressionGet(FacesContext.getCurrentInstance(),
			"#{propertiesConfiguration}", PropertiesConfiguration.class);
    }


    /**
     * Generates an unique id with the format 20 digits.
     *
     * @return The unique id
     */
    private static synchronized String getUniqueId() {
	FMTDATA[0] = RANDOM.nextLong();
	if((Long) FMTDATA[0] < 0) {
	    FMTDATA[0] = -1l*(Long) FMTDATA[0];
	}
	return MSGFMT.format(FMTDATA);
    }


    /**
     * Constructor without target name and target folder.
     * A unique file name will be generated inside system temp folder
     */
    public UploadFileBean() {
	// Null folder and name: saved to the temp directory under a generated name.
	doinit(null, null);
    }


    /**
     * Constructor with target folder and target name
     *
     * @param folder : the target folder
     * @param name : the target name
     */
    public UploadFileBean(String folder, String name) {
	doinit(folder, name);
    }


    /**
     * Initialize the bean
     *
     * @param folder : the target folder
     * @param name : the target name
     */
    public void doinit(String folder, String name) {
	LOG.debug("Initializing bean");
	// obtain target folder to save the file
	targetFolder = folder;
	// obtain target name
	targetName = name;
	// reset saved file and name
	fileName = "";
	fileSize = 0;
	savedFile = null;
	LOG.debug("Bean initialized {0}", toString());
    }


    /**
     * EL method to upload and store the file in the target folder
     *
     * @throws UploadFileException If saving the file any error happens
     */
    public void upload()  throws UploadFileException {
	LOG.debug("uploading file");
	// A null file is skipped: nothing is saved and savedFile stays as it was.
	if(file != null) {
	    // Set before save, which builds the target name from fileName.
	    fileName = file.getName();
	    fileSize = file.getSize();
	    LOG.debug("upload file {0} ({1})", fileName, fileSize);
	    try {
		// save to target
		this.save();
	    }
	    catch (IOException e) {
		// wraps io exception in application custom exception
		throw new UploadFileException(e, e.toString());
	    }
	}
    }


    /**
     * EL validation file method
     *
     * @param fctx The faces context
     * @param comp The component used for the validation
     * @param value The upoladed object to be validated
     */
    public void validateFile(FacesContext fctx, UIComponent comp, Object value) {
	try
	{
	    validateFile((UploadedFile) value);
	}
	catch(UploadFileException e) {
	    // fileName and fileSize were set by the failing validation, so the message reports the
	    // rejected file against MAX_SIZE.
	    FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR,
		    MSGS.getMessage("common.error.fileUpload.size",
			    new Object[]{fileName, fileSize, MAX_SIZE},FacesContext.getCurrentInstance().getViewRoot().getLocale())
		    ,"error");
	    throw new ValidatorException(msg);
	}
    }

    /**
     * Programmatically validate file method
     *
     * @param upfile The upoladed object to be validated
     * @throws UploadFileException If the uploaded file has invalid size
     */
    public void validateFile(UploadedFile upfile) throws UploadFileException {
	LOG.debug("Validating uploaded file: {0}", upfile.getName());
	// Checked only when MAX_SIZE is positive; zero or negative means no limit.
	if ( NOLIMIT < MAX_SIZE ) {
	    if ( upfile.getSize() > MAX_SIZE ) {
		// Name and size are recorded only on rejection, for the validator's error message.
		fileName = upfile.getName();
		fileSize = upfile.getSize();
		throw new UploadFileException("invalid file length");
	    }
	}
	// no limit upload or valid file
	LOG.debug("File validated: {0}", fileName);
    }


    /**
     * Gets the uploaded file
     *
     * @return The uploaded file
     */
    public UploadedFile getFile() {
	return file;
    }

    /**
     * Set the uploaded file to this bean
     *
     * @param file The file to upload
     */
    public void setFile(UploadedFile file) {
	this.file = file;
    }

    /**
     * Gets the maximum upload size
     *
     * @return The maximum upload size defined in property file
     */
    public long getMaxSize() {
	return MAX_SIZE;
    }


    /**
     * Return the uploaded file size
     *
     * @return The uploaded file length
     */
    public long geFileSize() {
	return fileSize;
    }

    /**
     * Return the uploaded file name
     *
     * @return The uploaded file name
     */
    public String getFileName() {
	return fileName;
    }

    /**
     * Gets the saved file.
     * Uploaded file is saved to <code>targetFolder</code> with <code>targetName</code>.
     * If <code>targetFolder</code> is null the file is saved to system temporal directory.
     * If <code>targetName</code> is null an unique name will be generated
     * to the saved file
     *
     * @return The temporal file created with the uploaded file
     */
    public File getSavedFile() {
	return savedFile;
    }

    /**
     * Save uploaded file to the target folder.
     * An existing file with the same name is replaced.
     *
     * @throws IOException If any error occur about the file while saving it
     */
    protected void save() throws IOException {
	LOG.debug("Saving file");
	// A null or blank targetFolder falls back to the system temp directory.
	String sfolder = (targetFolder!=null && targetFolder.trim().length() != 0) ? targetFolder+PATHSEP : TEMPDIR+PATHSEP;
	// keep only the last path element of the client file name
	String safeName = fileName == null ? null : new File(fileName).getName();
	String sname = null;
	// A non-blank targetName wins; UP_FILENAME, in any case, reuses the last path element of the
	// client name; otherwise a name like ejcat_00000000000000000042_report.pdf is generated.
	if(targetName != null && targetName.trim().length() != 0) {
	    if(UP_FILENAME.equalsIgnoreCase(targetName)) {
		sname = safeName;
	    }
	    else {
		sname = targetName;
	    }
	}
	else {
	    sname = FILE_PREFIX+getUniqueId()+"_"+safeName;
	}
	LOG.debug("Temporal file: {0}, {1}", sfolder, sname);
	// generate the saved file
	File saved = new File(sfolder+sname);
	// Only an existing regular file is deleted before being created again.
	if (saved.exists() && saved.isFile()) {
	    // remove the old file
	    saved.delete();
	}
	FileOutputStream fos = null;
	long read = 0;
	saved.createNewFile();
	LOG.debug("Save file to: {0}", saved.toString());
	InputStream inputStream = file.getInputStream();
	// The copy length is the upload's size; the loop reads it in chunks of at most
	// READ_BLOCK, so 250000 bytes go as 102400, 102400 and 45200 when each read fills its block.
	long pending = file.getSize();
	try {
	    fos = new FileOutputStream(saved);
	    while ( pending > 0 ) {
		byte[] data;
		if (pending > READ_BLOCK) {
		    // read max allowed values
		    data = new byte[READ_BLOCK];
		}
		else {
		    // read just remaining values
		    data = new byte[(int) pending];
		}
		// read input stream; a read may return fewer bytes than asked
		int count = inputStream.read(data);
		if (count < 0) {
		    break;
		}
		read += count;
		pending -= count;
		// write input bytes to output stream
		fos.write(data, 0, count);
	    }
	    // ensure that all bytes were really written to set the file length
	    fos.flush();
	}
	finally {
	    inputStream.close();
	    if(fos != null) {
		fos.close();
	    }
	}
	// read counts bytes returned by the stream and is only logged.
	LOG.debug("File saved {0} (read/total: {1}/{2}) to {3}", fileName, read, fileSize, saved.toString());
	// Set only after the output closes without error; on IOException savedFile keeps its previous
	// value.
	savedFile = saved;
    }

    @Override
    public String toString() {
	StringBuilder str = new StringBuilder(128);
	str.append("{ \"targetFolder\":\"")
	.append((targetFolder==null?TEMPDIR:targetFolder)).append("\", \"targetName\":").append(targetName)
	.append("\", \"maxSize\":").append(MAX_SIZE).append(" }");
	return str.toString();
    }


}
