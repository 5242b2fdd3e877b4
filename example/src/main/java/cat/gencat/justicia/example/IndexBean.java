/*
 * Gives the index page one action per kind of failure; each method only throws, and
 * ExceptionHandlerIT checks how the handler answers each one.
 */
package cat.gencat.justicia.example;

import cat.gencat.justicia.architecture.web.DefaultAjaxCall;
import cat.gencat.justicia.architecture.web.SessionScopeBeanException;
import cat.gencat.justicia.common.util.JusticiaBusinessException;
import cat.gencat.justicia.common.util.JusticiaSystemException;

import java.io.Serializable;

import javax.ejb.EJBException;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * Actions that fail in each of the ways the exception handler tells apart.
 */
@ManagedBean
@ViewScoped
public class IndexBean implements DefaultAjaxCall, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isDefaultAjaxCall() {
		return true;
	}

	public String getTitle() {
		return "Exception handler";
	}

	public void business() {
		// The two arguments fill the message's placeholders in order: the test expects "maxim de
		// 100 registres: se n han trobat 300".
		throw new JusticiaBusinessException("error.export.limit", "error", "Too many rows", new Object[] { 100, 300 });
	}

	public void systemWrappingBusiness() {
		// The test expects a business message, "[B:...] Error en restaurar el context: inner", so
		// the wrapped business exception's key and argument are shown instead of the outer system
		// ones.
		throw new JusticiaSystemException(new JusticiaBusinessException("common.error.restore.context", "error", "Wrapped",
				new Object[] { "inner" }), "common.error.change.context", "error", "Outer");
	}

	public void system() {
		throw new JusticiaSystemException("common.error.change.context", "error", "System failure", "disk full");
	}

	public void ejb() {
		throw new EJBException("EJB failure");
	}

	public void plain() {
		throw new RuntimeException("Plain failure");
	}

	public void mapped() {
		throw new IllegalStateException("Mapped failure");
	}

	public void session() {
		throw new SessionScopeBeanException("Session bean failure");
	}

	/**
	 * Throws the same type as plain; the test calls it through an ajax request, and the answer is
	 * a partial update of ajaxError with "Ajax failure".
	 */
	public void ajax() {
		throw new RuntimeException("Ajax failure");
	}
}
