package cat.gencat.justicia.example;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

/**
 * A bean whose getter fails while its page renders.
 */
@ManagedBean
@RequestScoped
public class BrokenBean {

	public String getValue() {
		throw new RuntimeException("Render failure");
	}
}
