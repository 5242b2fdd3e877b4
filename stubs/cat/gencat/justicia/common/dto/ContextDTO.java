package cat.gencat.justicia.common.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the Justicia common change-context data: where to go, what to send there, where to
 * come back and the parameters kept for the return (serialized by the change-context service).
 */
public class ContextDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Stand-in for the kinds of context change. */
	public enum TipusCanviContext {
		APLICACIO
	}

	private Map<String, Serializable> paramsRetorn;
	private String paramsRetornSerialitzat;
	private String urlDesti;
	private String urlRetorn;
	private Map<String, String> paramsDesti;
	private String idUnitatTreball;
	private TipusCanviContext tipusCanviContext;

	public Map<String, Serializable> getParamsRetorn() {
		return paramsRetorn;
	}

	public void setParamsRetorn(Map<String, Serializable> paramsRetorn) {
		this.paramsRetorn = paramsRetorn;
	}

	public String getParamsRetornSerialitzat() {
		return paramsRetornSerialitzat;
	}

	public void setParamsRetornSerialitzat(String paramsRetornSerialitzat) {
		this.paramsRetornSerialitzat = paramsRetornSerialitzat;
	}

	public String getUrlDesti() {
		return urlDesti;
	}

	public void setUrlDesti(String urlDesti) {
		this.urlDesti = urlDesti;
	}

	public String getUrlRetorn() {
		return urlRetorn;
	}

	public void setUrlRetorn(String urlRetorn) {
		this.urlRetorn = urlRetorn;
	}

	public Map<String, String> getParamsDesti() {
		return paramsDesti;
	}

	public void setParamsDesti(Map<String, String> paramsDesti) {
		this.paramsDesti = paramsDesti;
	}

	public void setIdUnitatTreball(String idUnitatTreball) {
		this.idUnitatTreball = idUnitatTreball;
	}

	public void setTipusCanviContext(TipusCanviContext tipusCanviContext) {
		this.tipusCanviContext = tipusCanviContext;
	}
}
