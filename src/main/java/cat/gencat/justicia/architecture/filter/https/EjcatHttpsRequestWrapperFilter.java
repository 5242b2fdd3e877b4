/*
 * Applies the HTTPS policy held in an HttpsConfigBean to each request. On the first request the
 * bean is looked up in the Spring web application context and cached in a field. In exclusive mode
 * the request and response are wrapped so redirects leave as HTTPS on the configured port. In
 * mixed mode the URL is first checked against the configured HTTPS path patterns and inbound ports
 * by matchesURL, which throws on a mismatch, and then both are wrapped with the port settings and
 * patterns. Any other mode passes the request through unwrapped.
 */
package cat.gencat.justicia.architecture.filter.https;

import cat.gencat.ctti.canigo.arch.core.exceptions.CoreException;
import cat.gencat.ctti.canigo.arch.web.core.exception.HttpsSecurityException;
import cat.gencat.ctti.canigo.arch.web.core.filters.https.HttpsConfigBean;
import cat.gencat.ctti.canigo.arch.web.core.wrapper.HttpServletRequestWrapperHttps;
import cat.gencat.ctti.canigo.arch.web.core.wrapper.HttpServletResponseWrapper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

final public class EjcatHttpsRequestWrapperFilter implements Filter {
	
	private static final Log LOGGER = LogFactory.getLog(EjcatHttpsRequestWrapperFilter.class);
	
	/**
	 * Null until a lookup finds a bean of the right type; after that it is reused for every
	 * request.
	 */
	private HttpsConfigBean httpsConfigBean = null;

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;

        if(httpsConfigBean == null) {
        	// getSession() creates a session if the request has none, just to reach the servlet
        	// context.
        	WebApplicationContext appContext = 
        			WebApplicationContextUtils.getWebApplicationContext(httpRequest.getSession().getServletContext());
        	
    		Object tmpObj = appContext.getBean("httpsConfigBean");
    		// A null bean is logged and the request passes through unchanged, leaving the field
    		// null so the next request looks again; a non-null bean of another type raises
    		// CoreException.
    		if (!(tmpObj instanceof HttpsConfigBean)) {
    			if(tmpObj == null) {
    				LOGGER.fatal("no existeix el bean httpsConfigBean");
    				chain.doFilter(request, response);
    				return;
    			}
    			throw new CoreException("Bean httpsConfigBean type is not supported");
    		}
            httpsConfigBean = (HttpsConfigBean) tmpObj;
            LOGGER.info("httpsMode=" + httpsConfigBean.getHttpsMode());
        }
        LOGGER.debug("getRequestURL=" + httpRequest.getRequestURL());

        if(httpsConfigBean.isHttpsModeExclusive()) {
            int port = httpsConfigBean.getHttpsPortOut();
            // Every redirect leaving through this wrapper is rewritten to HTTPS on the configured
            // outbound port.
            EjcatHttpsServletResponseWrapperHttps  myWrappedResponse = new EjcatHttpsServletResponseWrapperHttps(httpResponse, true, port);
            HttpServletRequestWrapperHttps myWrappedReq = new HttpServletRequestWrapperHttps(httpRequest, true, port);
            // The wrapper needs the port reported by the wrapped request, the context path, the
            // host and the unwrapped request; sendRedirect uses the unwrapped request to resolve
            // relative locations.
            myWrappedResponse.setRealPort(myWrappedReq.getServerPort());
            
            myWrappedResponse.setContext(myWrappedReq.getContextPath());
            myWrappedResponse.setHost(myWrappedReq.getServerName()); 
            
            myWrappedResponse.setServletRequest(httpRequest);
            
            chain.doFilter(myWrappedReq, myWrappedResponse);
        } else if(httpsConfigBean.isHttpsModeMixed()) {
        	int httpPortIn = httpsConfigBean.getHttpPortIn();
            int httpPortOut = httpsConfigBean.getHttpPortOut();
            int httpsPortIn = httpsConfigBean.getHttpsPortIn();
            int httpsPortOut = httpsConfigBean.getHttpsPortOut();
			ArrayList<String> httpsURLs = httpsConfigBean.getHttpsURLs();
            String url = httpRequest.getRequestURL().toString();

            // Its return value is not used; only the HttpsSecurityException it throws on a
            // mismatch changes the flow, ending the request before the chain runs.
            matchesURL(url, httpsURLs, httpPortIn, httpPortOut, httpsPortIn, httpsPortOut);

            
            HttpServletResponseWrapper myWrappedResponse = new HttpServletResponseWrapper(httpResponse, 
                    httpPortIn, httpPortOut, httpsPortIn, httpsPortOut, httpsURLs);
            // The plain servlet wrapper adds no behaviour, but it supplies the context path and
            // server name for the response wrapper.
            HttpServletRequestWrapper myWrappedReq = new HttpServletRequestWrapper(httpRequest);
            
            myWrappedResponse.setContext(myWrappedReq.getContextPath());
            myWrappedResponse.setHost(myWrappedReq.getServerName());         
            
            chain.doFilter(myWrappedReq, myWrappedResponse);
        } else {
            // Neither exclusive nor mixed mode: no wrapping at all.
            chain.doFilter(request, response);
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }

    private boolean matchesURL(String url, ArrayList <String> httpsURLs, int httpPortIn, int httpPortOut, int httpsPortIn, int httpsPortOut)
        throws HttpsSecurityException
    {
        AntPathMatcher matcher = new AntPathMatcher();
        
        // If the string is not a valid URL, the patterns are matched against the whole string.
        String path = url;
        try{
            URL laUrl = new URL(url);
            path=laUrl.getPath();
        }catch(MalformedURLException e)
        {
            // the whole url is matched as path
        }
        // A matching pattern whose URL carries neither inbound port literally does not end the
        // loop; later patterns are still tried, then the checks after the loop apply.
        for(int i = 0; i < httpsURLs.size(); i++)
        {
            String urlPattern = httpsURLs.get(i);
            boolean matched = matcher.match(urlPattern, path);
            LOGGER.debug("[matchesURL] url=" + url + " path=" + path + " match=" + matched);
            if(matched)
            {
                if(url.indexOf(":" + httpsPortIn + "/") != -1)
                    return true;
                if(url.indexOf(":" + httpPortIn + "/") != -1)
                {
                    LOGGER.warn("[matchesURL] La URL s'ha definit a canigo-services-https.xml per\u00c3\u00b2 l'esquema \u00c3\u00a9s HTTP url=" + url + " httpPortIn=" + httpPortIn);
                    throw new HttpsSecurityException("La URL s'ha definit a canigo-services-https.xml per\u00c3\u00b2 l'esquema \u00c3\u00a9s HTTP");
                }
            }
        }

        // Reached only when no pattern accepted the URL: an unlisted path arriving on the HTTPS
        // port is rejected.
        if(url.indexOf(":" + httpsPortIn + "/") != -1)
        {
            LOGGER.warn("[matchesURL] La URL no s'ha definit a canigo-services-https.xml i l'esquema \u00c3\u00a9s HTTPS url=" + url + " httpsPortIn=" + httpsPortIn);
            throw new HttpsSecurityException("La URL no s'ha definit a canigo-services-https.xml i l'esquema \u00c3\u00a9s HTTPS");
        }
        if(url.indexOf(":" + httpPortIn + "/") == -1)
        {
            LOGGER.warn("[matchesURL] La URL no s'ha definit a canigo-services-https.xml i l'esquema no \u00c3\u00a9s HTTP url=" + url + " httpsPortIn=" + httpsPortIn);
            throw new HttpsSecurityException("La URL no s'ha definit a canigo-services-https.xml i l'esquema no \u00c3\u00a9s HTTP");
        }
        return true;
    }
}
