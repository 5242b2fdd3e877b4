/*
 * Turns any Exception thrown further down the filter chain into a redirect instead of an error
 * response. init reads the error page from a servlet context parameter and two login-error URLs
 * from a properties file chosen by the "entorn" system property. If the failing request is an Ajax
 * call whose session no longer exists, doFilter writes a JSF partial-response XML redirect to one
 * of the login-error URLs, picked by whether the host looks like an intranet or local host.
 * Otherwise it reuses or builds a FacesContext, stores the exception in the session and sends a
 * redirect to the context path plus errorPage.
 */
package cat.gencat.justicia.architecture.filter;

import cat.gencat.justicia.sso.DadesUsuariGUSFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;

import javax.faces.FactoryFinder;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filter de tractament d'errors. S'utilitza per a poder redirigir adequadament el client quan sha produeix un error en
 * una peticio JSF.
 */
public class ErrorHandlerFilter
    implements Filter
{
    private static final Log LOG = LogFactory.getLog(ErrorHandlerFilter.class);

    private ServletContext servletContext;

    /**
     * Path relative to the context path; doFilter prefixes request.getContextPath() when
     * redirecting, and init replaces it with the "errorPage" context parameter when that is set.
     */
    private String errorPage = "/error.jsf";
    
    /**
     * Redirect target for expired Ajax sessions on intranet or local hosts; init overwrites it
     * from the properties file, so a missing key leaves it null rather than the default.
     */
    private String errorLogin = "/error.jsf";

    /**
     * Redirect target for expired Ajax sessions on every other host; init overwrites it the same
     * way, and a missing key also leaves it null.
     */
    private String errorIAPLogin = "/error.jsf";
    
    
    public void init(FilterConfig filterConfig) throws ServletException
    {
        LOG.debug("*******ENTERING THE ERROR HANDLER FILTER");

        servletContext = filterConfig.getServletContext();
        String errorPage = servletContext.getInitParameter("errorPage");

        if (errorPage != null)
        {
            this.errorPage = errorPage;
        }
        Properties props = new Properties();
        // With -Dentorn=dev this becomes "/configurationDades.dev.properties"; if the property is
        // unset, concatenation puts "null" in the name.
        String fitxer = "/configurationDades." + System.getProperty("entorn") + ".properties";
        try {
        	// The leading "/" makes the lookup start at the classpath root, so the class used only
        	// supplies the class loader.
        	InputStream stream = DadesUsuariGUSFilter.class.getResourceAsStream(fitxer);
        	if (stream == null) {
        		throw new IOException("No s'ha trobat " + fitxer);
        	}
        	props.load(stream);
        	errorLogin=props.getProperty("urlError.FMO");
        	errorIAPLogin= props.getProperty("urlErrorIAP.FMO");
        }catch (IOException e) { 
        	// A missing or unreadable file is only logged; the filter still starts and the two
        	// login URLs keep their defaults.
        	LOG.error("Inizialitzant filter.",e);
        }
    }

    /**
     * FacesContext.setCurrentInstance is protected, so this nested subclass exists only to expose
     * it through a static method the filter can call.
     */
    private static abstract class InnerFacesContext
        extends FacesContext
    {
        protected static void setFacesContextAsCurrentInstance(FacesContext facesContext)
        {
            FacesContext.setCurrentInstance(facesContext);
        }
    }

    /**
     * <p>Return the <code>FacesContext</code> instance for the
     * specified <code>ServletRequest</code> instance, creating a new
     * one (and the corresponding associated objects) if necessary.</p>
     * 
     * @param request
     *          The <code>ServletRequest</code> for which to
     *          return a <code>FacesContext</code>
     * @param response
     *          The <code>ServletResponse</code> for which to
     *          return a <code>FacesContext</code>
     * @return The FacesContext instance.
     */
    private FacesContext getFacesContext(ServletRequest request, ServletResponse response)
    {

        // Is there already a FacesContext for this request?
        FacesContext ic = FacesContext.getCurrentInstance();

        // Reuse the context already bound to this thread so a second one is not created for the
        // same request.
        if (ic != null)
        {
            return (ic);
        }

        // Look up the required factories we will need
        FacesContextFactory icf;
        icf = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);

        LifecycleFactory lcf;
        lcf = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);

        Lifecycle lc = lcf.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

        // Construct a FacesContext instance for this request
        ic = icf.getFacesContext(servletContext, request, response, lc);
        // Binding the new context makes FacesContext.getCurrentInstance return it for the rest of
        // this thread's work.
        InnerFacesContext.setFacesContextAsCurrentInstance(ic);
        // Make sure a UIViewRoot is available
        UIViewRoot view = ic.getApplication().getViewHandler().createView(ic, "error");
        ic.setViewRoot(view);
        return (ic);

    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) 
	  throws IOException, ServletException
    {
        LOG.debug("ENTERING the doFilter of ErrorhandlerFilter");

        try
        {
            // Only Exception is caught; Errors from the chain still propagate.
            filterChain.doFilter(servletRequest, servletResponse);
        }
        catch (Exception ex)
        {
            // The session check runs after the chain, so a session created while handling the
            // request counts as present; only Ajax requests get the XML reply, and normal requests
            // fall through to the redirect.
            if ( isSessionExpired((HttpServletRequest)servletRequest) &&
                     isAjaxrequeast((HttpServletRequest) servletRequest )){  
                //handling ajax request with expired session
                String redurl;
                if (isIntranetRequest((HttpServletRequest)servletRequest)){
                redurl = ((HttpServletResponse)servletResponse).encodeRedirectURL(errorLogin);
                
                 }else{
                    redurl = ((HttpServletResponse)servletResponse).encodeRedirectURL(errorIAPLogin);
                            
                }
                
                StringBuilder xml = new StringBuilder(512);
                    // A JSF partial-response with a redirect element makes the JSF Ajax client
                    // navigate the browser to that URL, which a plain HTTP redirect on an Ajax
                    // call would not do.
                    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><partial-response><redirect url=\"").append(redurl).append("\"></redirect></partial-response>");

                    //return response
                    servletResponse.setCharacterEncoding("UTF-8");
                    servletResponse.setContentType("text/xml");
                    PrintWriter pwr = servletResponse.getWriter();
                    pwr.println(xml.toString());
                    pwr.flush();
                    // Returning without rethrowing means the client receives this XML instead of
                    // the original error.
                    return;
            }
            
            FacesContext context = getFacesContext(servletRequest, servletResponse);

            if (context != null)
            {
                // The exception is placed in the session under "GLOBAL_RENDER_ERROR" so the error
                // page rendered after the redirect can read it.
                context.getExternalContext().getSessionMap().put("GLOBAL_RENDER_ERROR", ex);
                HttpServletRequest request = (HttpServletRequest)servletRequest;
                ((HttpServletResponse)servletResponse).sendRedirect(request.getContextPath() + errorPage);
                // Released after the redirect, whether the context was reused or created here.
                context.release();
            }
            return;
        } finally
        {
            LOG.debug("ENDING the doFilter of ErrorhandlerFilter");
        }

    }

    protected boolean isSessionExpired(HttpServletRequest req) {
        // getSession(false) returns null instead of creating a session, so this is true whenever
        // the request has none.
        return null == req.getSession(Boolean.FALSE);
    }

    protected boolean isAjaxrequeast(HttpServletRequest req) {
        // Only the exact header value "XMLHttpRequest" counts; a missing header gives false.
        return "XMLHttpRequest".equals(req.getHeader("X-Requested-With"));
    }

    protected boolean isIntranetRequest(HttpServletRequest req) {

        String fullurl = req.getRequestURL().toString();

        int ndx = fullurl.indexOf("://");
        String requrl = fullurl.substring(ndx + 3);

        ndx = requrl.indexOf("/");
        requrl = requrl.substring(0, ndx);

        if (requrl.indexOf(".intranet.") < 0) {
            // si no te la paraula intranet
            if (requrl.indexOf("localhost") < 0 && requrl.indexOf("127.0.0.1") < 0 
                                                && requrl.indexOf(".des.local") < 0) {
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    public void destroy() {

    }

}
