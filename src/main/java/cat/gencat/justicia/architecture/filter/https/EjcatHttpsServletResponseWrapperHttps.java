package cat.gencat.justicia.architecture.filter.https;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

public class EjcatHttpsServletResponseWrapperHttps extends HttpServletResponseWrapper { 
    private static final Log LOGGER = LogFactory.getLog(EjcatHttpsServletResponseWrapperHttps.class);

	private String context;

	private String host;
	private boolean https = false;
    /**
     * Outbound HTTPS port written into every rewritten URL.
     */
    private  int port; 
	private int realPort;
	
	private static final int  DEFAULT_HTTPS_PORT = 443;
	
	private HttpServletRequest servletRequest; 
	
	public EjcatHttpsServletResponseWrapperHttps(HttpServletResponse response , boolean https , int port) {
		super(response);
        this.https= https;	
		
        this.port =port;
        // With https on, a port of zero or less falls back to 443.
        if (https && port <=0 ){
        	this.port = DEFAULT_HTTPS_PORT; 
        }
	}

    @Override
	public void sendRedirect(String location) throws IOException { 
       
	
      String valor=location;
        
      if (https && location.startsWith("http://")) {
        	  
            valor=replace(location,"http://","https://" );
            valor=valor.replaceAll(":8080\\b",":"+Integer.toString(port));
            valor=valor.replaceAll(":80\\b",":"+Integer.toString(port));
        	  
      } else if (https && location.startsWith("/")) {            
            String serverUrl = this.servletRequest.getRequestURL().toString();   
            
            int contextPathIndex = serverUrl.indexOf('/', serverUrl.indexOf("//") + 2);
            serverUrl = serverUrl.substring(0, contextPathIndex);
            
            LOGGER.info("sendRedirect :: serverUrl("+serverUrl+")");
            
            String urlLocation = serverUrl + location;

            LOGGER.info("sendRedirect :: location("+urlLocation+")");
          
            valor=replace(urlLocation,"http://","https://" );
            valor=valor.replaceAll(":8080\\b",":"+Integer.toString(port));
            valor=valor.replaceAll(":80\\b",":"+Integer.toString(port));
      } 
        
      LOGGER.info("sendRedirect("+valor+")");        
        
      super.sendRedirect(valor);
	}

    @Override
	public String encodeRedirectURL(String url) {

        LOGGER.info("encodeRedirectURL("+url+")");
        
        StringBuffer valor= new StringBuffer(url);
        if (https && url !=null && !url.startsWith("http") ){
        	valor= new StringBuffer("https://");
        	valor.append(host);
        	valor.append(":");
        	valor.append(port);
        	// The context is added only if the URL does not already contain it, so "/app/x" is not
        	// prefixed twice.
        	if (url.indexOf(context) == -1){
        		valor.append(context);
        	}
        	// Inserts a "/" separator for URLs such as "login.jsf" so they do not run into the
        	// context path.
        	if (!url.startsWith("/") && !valor.toString().endsWith("/")) {
        		valor.append("/").append(url);
        	}else{
        		valor.append(url);
        	}
        }
         return super.encodeRedirectURL(valor.toString());
	}

	public boolean isHttps() {
		return https;
	}

	public void setHttps(boolean https) {
		LOGGER.info("setHttps("+https+")");	
		
		this.https = https;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getRealPort() {
		return realPort;
	}

	public void setRealPort(int realPort) {
		this.realPort = realPort;
	}

	private static String replace(String source, String pattern, String replace) {
		// Maps a null result to an empty string, so callers always get a String back.
		String result = StringUtils.replace(source, pattern, replace);
		return result == null ? "" : result;
	}
	
	public void setContext(String val) {
		context = val;
	}

	public HttpServletRequest getServletRequest() {
		return servletRequest;
	}

	public void setServletRequest(HttpServletRequest servletRequest) {
		this.servletRequest = servletRequest;
	}
}
