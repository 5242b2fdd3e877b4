package cat.gencat.justicia.canviContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the change-context service's return leg: on a request with fromCC=yes it puts the
 * DTO that CanviContext kept in the session into the request attribute "ccDTO".
 */
public class CanviContextFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			javax.servlet.ServletException {
		HttpSession session = ((HttpServletRequest) request).getSession(false);
		if ("yes".equals(request.getParameter("fromCC")) && session != null) {
			request.setAttribute(CanviContext.DTO_KEY, session.getAttribute(CanviContext.DTO_KEY));
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}
