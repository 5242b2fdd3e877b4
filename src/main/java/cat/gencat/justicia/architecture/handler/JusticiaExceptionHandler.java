package cat.gencat.justicia.architecture.handler;

import cat.gencat.ctti.canigo.arch.core.config.PropertiesConfiguration;
import cat.gencat.ctti.canigo.arch.core.exceptions.ExceptionDetails;
import cat.gencat.justicia.architecture.web.DefaultAjaxCall;
import cat.gencat.justicia.architecture.web.JusticiaErrorBean;
import cat.gencat.justicia.architecture.web.SessionScopeBeanException;
import cat.gencat.justicia.common.util.ApplicationContextProvider;
import cat.gencat.justicia.common.util.CriptoHelper;
import cat.gencat.justicia.common.util.JusticiaBusinessException;
import cat.gencat.justicia.common.util.JusticiaSystemException;
import cat.gencat.justicia.common.util.LogManager;
import cat.gencat.justicia.common.util.Logger;

import java.io.IOException;
import java.security.SignatureException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.EJBException;
import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEvent;
import javax.faces.event.ExceptionQueuedEventContext;
import javax.faces.event.PhaseId;
import javax.servlet.http.HttpServletRequest;

import org.primefaces.application.exceptionhandler.ExceptionInfo;
import org.primefaces.application.exceptionhandler.PrimeExceptionHandler;
import org.primefaces.context.RequestContext;

/**
 * Gestió centralitzada de les excepcions generades durant 
 * les peticions dels usuaris.
 */
public class JusticiaExceptionHandler extends PrimeExceptionHandler {

	public static final String START_ID = "["; //$NON-NLS-1$
	public static final String END_ID = "] "; //$NON-NLS-1$
	public static final String SEP_ID = ":"; //$NON-NLS-1$
	public static final String MSG_KEY = "missatge"; //$NON-NLS-1$
	public static final String BUNDLE_KEY = "config.i18n.applicationResources"; //$NON-NLS-1$
	
	public static final String S_QUOTE = "'"; //$NON-NLS-1$
	public static final String D_QUOTE = "''";//$NON-NLS-1$
	public static final String MISSING_KEY = "??"; //$NON-NLS-1$
	public static final String JSFMESSAGES_ID = "appErrors"; //$NON-NLS-1$
	public static final String FATAL_ERROR = "Could not handle exception!"; //$NON-NLS-1$
	
	public static final String ERROR_EJB_KEY = "app.error.ejb"; //$NON-NLS-1$
	public static final String ERROR_FROM_EJB_KEY = "app.error.noejb"; //$NON-NLS-1$
	public static final String ERROR_OTHERS_KEY = "app.error.generic"; //$NON-NLS-1$
	public static final String ERROR_INITSESSBEAN_KEY = "app.error.init.sessionbean"; //$NON-NLS-1$
	public static final Object[] NO_PARAMS = new Object[0];
	public static final String EXC_BEAN_KEY = "justicia.exception.handler"; //$NON-NLS-1$
	public static final String GLOBAL_ERR_PAGE_KEY = "global.error.page"; //$NON-NLS-1$
	public static final String ERR_PAGE_KEY = "application.error.page"; //$NON-NLS-1$

	public static final String DEF_GLOBAL_ERR_PAGE = "portal/AppJava/autentificacion.do?reqCode=errorSSO&errorFiltre="; //$NON-NLS-1$
	public static final String DEF_ERR_PAGE = "/AppJava/views/error.xhtml"; //$NON-NLS-1$

	public static final String HTTP_PROTOCOL = "http"; //$NON-NLS-1$
	public static final String HTTP_PORT = ":80"; //$NON-NLS-1$
	public static final String HTTPS_PROTOCOL = "https"; //$NON-NLS-1$
	public static final String HTTPS_PORT = ":443"; //$NON-NLS-1$
	public static final String NO_PORT = ""; //$NON-NLS-1$
	public static final String PROTOCOL_SEP = "://"; //$NON-NLS-1$
	public static final String PORT_SEP = ":"; //$NON-NLS-1$

	private static final Logger LOG = LogManager.getLogger(JusticiaExceptionHandler.class.getName()) ;

	protected static final Map<String,ResourceBundle> BUNDLES = new ConcurrentHashMap<String, ResourceBundle>(5);

	/**
	 * Resolved once when the class loads, so a change to the property needs a restart. Both calls
	 * log through LOG, so LOG must stay declared above these fields or it is still null here.
	 */
	private static final String ERROR_PAGE = getErrorPage();
	private static final String GLOBAL_ERROR_PAGE = getGlobalErrorPage();
	/**
	 * Shared by every handler instance, so message ids keep counting up across requests and views.
	 */
	private static final AtomicLong counter = new AtomicLong();

	public JusticiaExceptionHandler(ExceptionHandler wrapped) {
		super(wrapped);
	}

	/**
	 * Gestiona l'excepció. S'obté l'excepció original (sense
	 * ningún embolcall), es formatejen i es presenten els missatges 
	 * d'error i es redirigeix a una pàgina d'error
	 */
	@Override
	public void handle() throws FacesException {
		final FacesContext context = FacesContext.getCurrentInstance();
		LOG.debug("Executing handler for phase {0}", context.getCurrentPhaseId()); //$NON-NLS-1$
		// A redirect or completed response from earlier handling leaves nothing more to write.
		if (context.getResponseComplete()) {
			return;
		}
		
		Throwable err = null;
		
		final Iterable<ExceptionQueuedEvent> exceptionQueuedEvents = getUnhandledExceptionQueuedEvents();
		if (exceptionQueuedEvents == null || exceptionQueuedEvents.iterator() == null)
			return;

		final Iterator<ExceptionQueuedEvent> unhandledExceptionQueuedEvents = exceptionQueuedEvents.iterator();
		FacesMessage fmsg = null;
		// Only the first queued event is handled; the rest are drained by the loop below.
		if (unhandledExceptionQueuedEvents.hasNext()) {
			/*
			 * The queued exception usually arrives wrapped (ELException, FacesException,
			 * EJBException); getRootCause unwraps it to the original cause.
			 */
		    // take first (we handle only one)
			final ExceptionQueuedEvent event = unhandledExceptionQueuedEvents.next();
			final ExceptionQueuedEventContext ctx = event.getContext();
			err = ctx.getException ();
			Throwable root = getRootCause (err);
			try {
				// The AJAX path is taken only when a view-scoped DefaultAjaxCall bean reports a
				// default call. Otherwise even AJAX requests get the redirect handling.
				if (context.getPartialViewContext().isAjaxRequest() && isDefaultAjaxCall(context)) {
					final ExceptionInfo errorInfo = createExceptionInfo (root);
					handleAjaxException (context, root, errorInfo);
					// Here the message is only logged, and clearing err stops the render-phase
					// redirect at the end.
					processException(root);
					err = null;
				} else {
					// Any SessionScopeBeanException deeper in the chain replaces the root cause
					// and routes to the global error page.
					root = isInSessionScopeBean(root);
					String errorPage = getErrorPage (context, root);
					final boolean isGlobal = root instanceof SessionScopeBeanException;
					if (isGlobal) {
						errorPage = GLOBAL_ERROR_PAGE;
					}
					// With no configured error page, the event is consumed and the message is
					// queued for the "appErrors" component. err stays set, so during
					// RENDER_RESPONSE the redirect below still runs with this fmsg.
					if (errorPage == null) {
						unhandledExceptionQueuedEvents.remove();
						fmsg = processException(root);
						context.addMessage(JSFMESSAGES_ID, fmsg);
					} else {
						sendResponse(isGlobal, errorPage, context, root, createExceptionInfo (root));
						err = null;
					}
				}
			} catch (final Exception e) {
				/* also render error page, so we dont have a blank page if we cannot handle the exception */
				LOG.error(FATAL_ERROR, e);
			}
		}
		
		// clear the queue to enable writing navigation cases
		while (unhandledExceptionQueuedEvents.hasNext()) {
			unhandledExceptionQueuedEvents.next();
			unhandledExceptionQueuedEvents.remove();
		}
		
		// The redirect happens only in the render phase. err is the exception as queued, not its
		// root cause.
		if (err != null && PhaseId.RENDER_RESPONSE == context.getCurrentPhaseId()) {
			sendResponse(context, fmsg, (err.getCause() == null ? err : err.getCause()));
		}
	}

	/**
	 * Obté el causal de l'excepció original sense embolcalls
	 * 
	 * @param throwable Excepció original 
	 * @return Excepció original sense embolcalls
	 */
	public Throwable getRootCause(Throwable throwable) {
		// Unwrapping stops at the first type outside these three, or at a null cause. ELException
		// -> EJBException -> JusticiaBusinessException yields the JusticiaBusinessException.
		Throwable result = throwable;

		while ((ELException.class.isInstance(result) || 
				FacesException.class.isInstance(result) ||
				EJBException.class.isInstance(result) ) && 
				result.getCause() != null) {
			result = result.getCause();
	    }
		
	    return result;
	}

	/**
	 * Tractament sobre el bean {@link SessionScopeBeanException} o 
	 * d'altra manera retorna l'excepció original 
	 * 
	 * @param err Excepció
	 * @return Excepció original sense embolcalls
	 */
	protected Throwable isInSessionScopeBean(Throwable err) {
		boolean doloop = Boolean.TRUE;
		Throwable act = err;
		Throwable next = act;
		// Walks the whole cause chain, stopping at a null cause or one that refers to itself. It
		// returns the first SessionScopeBeanException found, or err unchanged.
		while (doloop) {
			if (next instanceof SessionScopeBeanException) {
				return next;
			}
			next = act.getCause();
			if (next == null || next == act) {
				doloop = Boolean.FALSE;
			}
			act = next;
		}
		return err;
	}

	/**
	 * Processa els missatges d'error per ser llistats 
	 * en la interfície d'usuari
	 * 
	 * @param err Missatge d'error
	 * @return Missatge d'error formatejat per l'interfície d'usuari
	 */
	protected FacesMessage processException(Throwable err) {
		// A Justicia exception is typed by itself; any other error looks only one level down. A
		// JusticiaSystemException that wraps a JusticiaBusinessException is reported as type B.
		final Throwable cause = (err.getCause() == null || err instanceof JusticiaSystemException
				|| err instanceof JusticiaBusinessException ? err : err.getCause());
		final FacesMessage fmsg;
		final String msgId, msg;
		final Throwable tolog;
		if (cause instanceof JusticiaSystemException) {
			final JusticiaSystemException jserr = (JusticiaSystemException)cause;
			final Throwable cause2 = jserr.getCause();
			if (cause2 instanceof JusticiaBusinessException) {
				final JusticiaBusinessException jberr = (JusticiaBusinessException)cause2;
				final ExceptionDetails details = jberr.getExceptionDetails();
				final Object args[] = (Object[])details.getErrorMessageArguments();
				msgId = getMesageId(MessageType.B);
				// The "missatge" property only goes to the log. The user sees the id plus the
				// bundle text for the error code.
				msg = (String)jberr.getExceptionDetails().getProperties().get(MSG_KEY);
				fmsg =  new FacesMessage(msgId + 
										getMessageResourceString(details.getErrorCode(), args));
				tolog = jberr;
			} else {
				final ExceptionDetails details = jserr.getExceptionDetails();
				final Object args[] = (Object[])details.getErrorMessageArguments();
				msg = (String)jserr.getExceptionDetails().getProperties().get(MSG_KEY);
				msgId = getMesageId(MessageType.S);
				fmsg = new FacesMessage(msgId + 
										getMessageResourceString(details.getErrorCode(), args));
				tolog = jserr;
			}
		} else if (cause instanceof JusticiaBusinessException) {
			final JusticiaBusinessException jberr = (JusticiaBusinessException)cause;
			final ExceptionDetails details = jberr.getExceptionDetails();
			final Object args[] = (Object[])details.getErrorMessageArguments();
			msg = (String)jberr.getExceptionDetails().getProperties().get(MSG_KEY);
			msgId = getMesageId(MessageType.B);
			fmsg = new FacesMessage(msgId + 
									getMessageResourceString(details.getErrorCode(), args));
			tolog = jberr;
		} else if (err instanceof EJBException) {
			if (err.getCause() == null) {
				msgId = getMesageId(MessageType.E);
				fmsg = new FacesMessage(msgId + getMessageResourceString(ERROR_EJB_KEY));
				msg = err.getMessage();
				tolog = err;
			} else {
				msgId = getMesageId(MessageType.G);
				fmsg = new FacesMessage(msgId + getMessageResourceString(ERROR_FROM_EJB_KEY));
				msg = cause.getMessage();
				tolog = cause;
			}
		} else {
			msgId = getMesageId(MessageType.G);
			fmsg = new FacesMessage(msgId + getMessageResourceString(ERROR_OTHERS_KEY));
			msg = err.getMessage();
			tolog = err;
		}
		fmsg.setSeverity(FacesMessage.SEVERITY_ERROR);
		LOG.error(msgId + msg, tolog);
		return fmsg;
	}

	
	/**
	 * Genera l'identificador del missatge amb el format
	 * [tipus:mil·lisegons:comptador]
	 * 
	 * @param type Tipus d'excepció
	 * @return Identificador de l'excepció
	 */
	protected String getMesageId(MessageType type) {
		final long ctm = System.currentTimeMillis();
		// Example: "[G:<millis>:7] ". The trailing space separates the id from the message text.
		return START_ID + type + SEP_ID + String.valueOf(ctm) + SEP_ID + String.valueOf(counter.getAndIncrement()) + END_ID;
	}

	/**
	 * Obté el valor del missatge buscat en la clau 
	 * {@code key} sense paràmetres adicionals
	 * 
	 * @param key Identificador del missatge
	 * @return Text del missatge
	 */
	protected static String getMessageResourceString(String key) {
		return getMessageResourceString(key, NO_PARAMS);
	}

	/**
	 * Obté el valor del missatge buscat en la clau {@code key} 
	 * i passa els paràmetres adicionals 
	 * 
	 * @param key Identificador del missatge
	 * @param params Paràmetres
	 * @return Text del missatge
	 */
	protected static String getMessageResourceString(String key, Object[] params) {
		String text = null;
		final Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
		// Bundles are cached by language only. The first locale loaded for a language also serves
		// its country variants.
		ResourceBundle bundle = BUNDLES.get(locale.getLanguage());
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(BUNDLE_KEY, locale, getCurrentClassLoader(params));
			BUNDLES.put(locale.getLanguage(), bundle);
		}
		try {
			text = bundle.getString(key);
			if (params != null) {
				// Single quotes are doubled so MessageFormat prints them literally ("l'error {0}"
				// keeps its apostrophe). As a result, quotes cannot be used to escape braces in
				// bundle texts.
				final MessageFormat mf = new MessageFormat(text.replace(S_QUOTE, D_QUOTE), locale);
				text = mf.format(params);
			}
		} catch (MissingResourceException e) {
			// A missing key shows as "??key??" instead of failing.
			text = MISSING_KEY + key + MISSING_KEY;
		}
		return text;
	}

	/**
	 * Obtenció del ClassLoader del currentThread 
	 * 
	 * @param defaultObject Objecte per defecte en l'obtenció del ClassLoader
	 * @return ClassLoader
	 */
	protected static ClassLoader getCurrentClassLoader(Object defaultObject) {
		// Falls back to the FacesContext implementation's loader, then to the loader of
		// defaultObject's class.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = FacesContext.getCurrentInstance().getClass().getClassLoader();
			if (loader == null && defaultObject != null) {
				loader = defaultObject.getClass().getClassLoader();
			}
		}
		return loader;
	}

	/**
	 * Obtenció de l'error de pàgina 
	 * 
	 * @param context Contexte de l'aplicació
	 * @param rootCause Excepció original
	 * @return Error de pàgina
	 */
	protected String getErrorPage(FacesContext context, Throwable rootCause) {
		String errorPage = null;
		final Map<String,String> errorPages = RequestContext.getCurrentInstance().getApplicationContext().getConfig().getErrorPages();
		// Matches only the exact class name, not superclasses. The entry with a null key acts as
		// the default page.
		errorPage = errorPages.get(rootCause.getClass().getName());
		if (errorPage == null) {
			errorPage = errorPages.get(null);
		}
		return errorPage;
	}

	/**
	 * Indica si la crida és una crida AJAX del defecte 
	 * 
	 * @param context Contexte de l'aplicació
	 * @return Condició de si és o no és crida AJAX per defecte
	 */
	protected boolean isDefaultAjaxCall(FacesContext context) {
		final Map<String, Object> beans = 
				context.getViewRoot()
				.getViewMap(false);
		if (beans != null && beans.size() > 0) {
			for (Map.Entry<String, Object> b : beans.entrySet()) {
				final Object obj = b.getValue();
				if (obj instanceof DefaultAjaxCall ) {
					final DefaultAjaxCall dac = (DefaultAjaxCall)obj;
					// The first DefaultAjaxCall bean found decides; any others are ignored.
					return dac.isDefaultAjaxCall();
				}
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Obté l'error de pàgina per la clau de l'aplicació
	 * 
	 * @return Error de pàgina
	 */
	protected static String getErrorPage() {
		String errpg = DEF_ERR_PAGE; //$NON-NLS-1$
		final PropertiesConfiguration props = ApplicationContextProvider.getPropertiesConfiguration();
		if (props != null) {
			// When the property is absent, null falls through to the default below.
			errpg = (String)props.getProperty(ERR_PAGE_KEY);
		}
		if (errpg == null || errpg.trim().length() == 0) {
			errpg = DEF_ERR_PAGE;
		}
		LOG.info("Error page for the application: {0}", errpg); //$NON-NLS-1$
		return errpg;
	}

	/**
	 * Obté l'error global de pàgina per la clau de l'aplicació
	 * 
	 * @return Error global de pàgina
	 */
	protected static String getGlobalErrorPage() {
		String errpg = DEF_GLOBAL_ERR_PAGE; //$NON-NLS-1$
		final PropertiesConfiguration props = ApplicationContextProvider.getPropertiesConfiguration();
		if (props != null) {
			errpg = (String)props.getProperty(GLOBAL_ERR_PAGE_KEY);
		}
		if (errpg == null || errpg.trim().length() == 0) {
			errpg = DEF_GLOBAL_ERR_PAGE;
		}
		LOG.info("Global error page for the application: {0}", errpg); //$NON-NLS-1$
		return errpg;
	}

	/**
	 * Obté l'error de pàgina per la clau de l'aplicació 
	 * i genera el missatge d'error per l'interfície d'usuari
	 *  
	 * @param context Contexte de l'aplicació
	 * @param message Missatge d'error
	 * @param error Error
	 */
	protected void sendResponse(FacesContext context, FacesMessage message, Throwable error) {
		// A null message means the exception has not been processed (logged and formatted) yet.
		final FacesMessage fmsg = (message == null ? processException(error) : message);
		final ExternalContext extContext = context.getExternalContext();
		final String msg =  (fmsg.getDetail() == null ? "" : fmsg.getDetail());
		JusticiaErrorBean errbean = new JusticiaErrorBean(
				msg, ((HttpServletRequest)extContext.getRequest()).getRequestURI(), error);
		// The error page reads this bean from the session under EXC_BEAN_KEY.
		extContext.getSessionMap().put(EXC_BEAN_KEY, errbean);
		
		// Redirect to error page.
		try {
			context.getExternalContext().redirect(extContext.getRequestContextPath() + ERROR_PAGE);
			context.responseComplete();
		} catch (final IOException e) {
			LOG.error(e.toString(), e);
		}
		
	}

	/**
	 * Obté l'error de pàgina per la clau de l'aplicació 
	 * i genera el missatge d'error per l'interfície d'usuari
	 *  
	 * @param isGlobal Indica si és d'àmbit global
	 * @param errorPage Error de pàgina
	 * @param context Contexte de l'aplicació
	 * @param error Error
	 * @param info Error de {@link ExceptionInfo}
	 */
	protected void sendResponse(boolean isGlobal, String errorPage, FacesContext context, Throwable error, ExceptionInfo info) {
		final ExternalContext extContext = context.getExternalContext();
		final String msgId = getMesageId(MessageType.G);
		LOG.error("{0} {1}", error, msgId, //$NON-NLS-1$
				  (error.getMessage() == null ? "unknown" : error.getMessage())); //$NON-NLS-1$
		final String msg = (info.getMessage() == null ? "" : info.getMessage()); 
		// The id is also written into info, so what PrimeFaces reports carries the same id as the
		// log.
		info.setMessage(msgId + " " + msg); //$NON-NLS-1$
		JusticiaErrorBean errbean = new JusticiaErrorBean(
				msgId + msg, ((HttpServletRequest)context.getExternalContext().getRequest()).getRequestURI(), error);
		extContext.getSessionMap().put(EXC_BEAN_KEY, errbean);
		try {
			String errPg;
			if (errorPage == null || errorPage.trim().length() == 0) {
				errPg = ERROR_PAGE;
			} else {
				errPg = errorPage;
			}
			// The global page is absolute: scheme, host and port, without the context path. The
			// encrypted text is appended directly, as the value of the trailing errorFiltre= in
			// the default. Outside this branch, errorPage is not null because it is always
			// GLOBAL_ERROR_PAGE.
			if (isGlobal) {
				final String sourceUrl = getRequestUrl((HttpServletRequest)extContext.getRequest());
				final String text = getMessageResourceString(ERROR_INITSESSBEAN_KEY);
				String rootPath;
				if (errorPage.startsWith ("/")) { //$NON-NLS-1$
					rootPath = sourceUrl + errorPage + encodedMessage("-0|error.init.uncontrolled|" + text); //$NON-NLS-1$
				} else {
					rootPath = sourceUrl + "/" + errorPage + encodedMessage("-0|error.init.uncontrolled|" + text); //$NON-NLS-1$
				}
				context.getExternalContext().redirect(rootPath);
			} else {
				// Non-global pages are relative to the application context path.
				context.getExternalContext().redirect(extContext.getRequestContextPath() + errPg);
			}
			context.responseComplete();
		} catch (final IOException e) {
			LOG.error(e.toString(), e);
		}
	} 

	/**
	 * Obté l'URL d'origen de la petició i els seus paràmetres: 
	 * Protocol, nom de màquina i port
	 *  
	 * @param request Petició
	 * @return URL d'origen de la petició
	 */
	protected String getRequestUrl(HttpServletRequest request) {
		final StringBuilder info = new StringBuilder(64);
		final String reqUrl = request.getRequestURL().toString();
		String aux = reqUrl; 
		int ndx = reqUrl.indexOf(":");  //$NON-NLS-1$
		final String protocol = aux.substring(0, ndx);
		// Skips the "://" after the scheme. The host part ends at the first '/' of the path.
		aux = aux.substring(ndx + 3);
		ndx = aux.indexOf('/');
		aux = aux.substring(0, ndx);
		ndx = aux.indexOf(":"); //$NON-NLS-1$
		String hostname;
		String hostport = NO_PORT;
		if (ndx > 0) {
			hostname = aux.substring(0, ndx);
			hostport = PORT_SEP + aux.substring(ndx + 1);
			if (HTTP_PROTOCOL.equalsIgnoreCase(protocol) 
					&& HTTP_PORT.equals(hostport)) {
				hostport = NO_PORT;
			} else if (HTTPS_PROTOCOL.equalsIgnoreCase(protocol)
					&&
					HTTPS_PORT.equals(hostport)) {
				hostport = NO_PORT;
			}
		} else {
			hostname = aux;
			hostport = NO_PORT;
		}
		info.append(protocol)
			.append(PROTOCOL_SEP)
			.append(hostname)
			.append(hostport);
		return info.toString();
	} 

	/**
	 * Obtenció del missatge codificat
	 * 
	 * @param text Text sense codificar
	 * @return Text codificat
	 */
	protected String encodedMessage(String text) {
		String info;
		try {
			info = CriptoHelper.encriptar(text);  
		} catch (final SignatureException e) {
			// If encryption fails, the page receives an empty value instead of an error.
			info = ""; //$NON-NLS-1$
		}
		return info;
	} 
}
