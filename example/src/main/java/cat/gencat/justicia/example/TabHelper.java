package cat.gencat.justicia.example;

import java.io.Serializable;

import javax.annotation.PostConstruct;

/**
 * A bean the second tab receives as a managed property.
 */
public class TabHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String greeting;

	@PostConstruct
	public void init() {
		greeting = "Helper injected";
	}

	public String getGreeting() {
		return greeting;
	}
}
