package cat.gencat.ctti.canigo.arch.web.core.filters.https;

import java.util.ArrayList;

/**
 * Stand-in for the Canigo framework's https settings, set from a Spring context: the mode
 * ("exclusive", "mixed", anything else is off), the ports and the Ant patterns of the https URLs.
 */
public class HttpsConfigBean {

	private String httpsMode;
	private int httpPortIn;
	private int httpPortOut;
	private int httpsPortIn;
	private int httpsPortOut;
	private ArrayList<String> httpsURLs = new ArrayList<>();

	public boolean isHttpsModeExclusive() {
		return "exclusive".equalsIgnoreCase(httpsMode);
	}

	public boolean isHttpsModeMixed() {
		return "mixed".equalsIgnoreCase(httpsMode);
	}

	public String getHttpsMode() {
		return httpsMode;
	}

	public void setHttpsMode(String httpsMode) {
		this.httpsMode = httpsMode;
	}

	public int getHttpPortIn() {
		return httpPortIn;
	}

	public void setHttpPortIn(int httpPortIn) {
		this.httpPortIn = httpPortIn;
	}

	public int getHttpPortOut() {
		return httpPortOut;
	}

	public void setHttpPortOut(int httpPortOut) {
		this.httpPortOut = httpPortOut;
	}

	public int getHttpsPortIn() {
		return httpsPortIn;
	}

	public void setHttpsPortIn(int httpsPortIn) {
		this.httpsPortIn = httpsPortIn;
	}

	public int getHttpsPortOut() {
		return httpsPortOut;
	}

	public void setHttpsPortOut(int httpsPortOut) {
		this.httpsPortOut = httpsPortOut;
	}

	public ArrayList<String> getHttpsURLs() {
		return httpsURLs;
	}

	public void setHttpsURLs(ArrayList<String> httpsURLs) {
		this.httpsURLs = httpsURLs;
	}
}
