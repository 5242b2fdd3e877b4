package cat.gencat.justicia.architecture.web.panels;

import cat.gencat.justicia.common.util.JusticiaSystemException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * Estructura de mapeig entre el component DynamicTab o implementació, i el seu Bean del contenidor.
 *
 */
public class TabViewPanel {

	/** Resultat de containsBeanName quan el bean existeix. */
	public static final boolean EXISTS = true;

	/** The Constant NOEXISTS. */
	public static final boolean NOEXISTS = false;

	/** Tret disabled del panel afectat. */
	private boolean disabled;

	/** Tret renderitzat del panel afectat. */
	private boolean rendered;

	/** Marca que el panel no ha de ser mostrat. */
	private boolean hidden;

	/** Classes amb la implementació del panel. */
	private List<Class<?>> implementors;

	/** Nom del bean que gestiona i conté tota la informació del panel. */
	private List<String> beanNames;

	/** Referencia a XTHML, estàtica, per mantenir vínculat les diferents implementacions. */
	private String formId;

	/** The ui comp id. */
	private String uiCompId;
	
	/** Títol del panell. */
	private String title;

	/** Vista amb les implementacions. */
	private String jsf;

	/** Modus operandi quan es renderitzada la tab. */
	private ComponentMode mode;

	/**
	 * Constructor per crear un panell amb l'identificador de formulari derivat de uiCompId.
	 * 
	 * En aquest cas, el panell es creat amb l'estat inicial de disabled, i el mode {@link ComponentMode#QUERY} (consulta). 
	 * 
	 * @param beanName de referencia amb el panel
	 * @param implementor the implementor
	 * @param uiCompId the ui comp id
	 * @param title the title
	 * @param jsf montatge del panell
	 */
	public TabViewPanel(Class<?> implementor, String beanName, String uiCompId, String title, String jsf) {
		// Example: uiCompId "tabA" gives form id "tabA_ejcatform". The panel starts DISABLED and
		// in QUERY mode.
		this(PanelInitalState.DISABLED, ComponentMode.QUERY, implementor, beanName, uiCompId, title, jsf, uiCompId + "_ejcatform");
	}

	/**
	 * Constructor base.
	 *
	 * @param initState the PanelInitalState
	 * @param mode the mode
	 * @param implementor the implementor
	 * @param beanName the bean name
	 * @param uiCompId the ui comp id
	 * @param title the title
	 * @param jsf the jsf
	 * @param formId identificador del formulari que correspon amb les implementacions
	 */
	public TabViewPanel(PanelInitalState initState, ComponentMode mode, Class<?> implementor, String beanName, String uiCompId, String title, String jsf,
			String formId) {
		// Only HIDDEN sets hidden; it also leaves the panel disabled and not rendered. DISABLED is
		// not rendered either. A null initState throws at the switch.
		switch (initState) {
			case ENABLED_NOT_RENDERED:
				this.disabled = Boolean.FALSE;
				this.rendered = Boolean.FALSE;
				this.hidden = Boolean.FALSE;
				break;
			case ENABLED_RENDERED:
				this.disabled = Boolean.FALSE;
				this.rendered = Boolean.TRUE;
				this.hidden = Boolean.FALSE;
				break;
			case DISABLED:
				this.disabled = Boolean.TRUE;
				this.rendered = Boolean.FALSE;
				this.hidden = Boolean.FALSE;
				break;
			default: //HIDDEN
				this.disabled = Boolean.TRUE;
				this.rendered = Boolean.FALSE;
				this.hidden = Boolean.TRUE;
				break;
		}

		this.mode = mode;
		// Implementors and bean names stay paired by position: the first pair is added here, and
		// addBean appends further pairs.
		this.implementors = new ArrayList<>(5);
		this.beanNames = new ArrayList<>(5);
		this.implementors.add(implementor);
		this.beanNames.add(beanName);
		this.uiCompId = uiCompId;

		this.formId = formId;
		this.title = title;
		this.jsf = jsf;

		// Runs last, so every field is already assigned when checked.
		validate();
	}

	/**
	 * Valida que el valor de conté seran vàlids per atendre una consistent addició
	 * de l'instància al tabView.
	 */
	protected void validate() {
		// All problems are gathered into one message and thrown once. Example: blank title and jsf
		// give "title is mandatory, jsf (JSF page with the content) is mandatory".
		StringBuilder str = new StringBuilder(125);
		String aux = this.beanNames.get(0);
		if (aux == null || aux.trim().length() == 0) {
			str.append("beanName is mandatory");
		}

		aux = this.uiCompId;
		if (aux == null || aux.trim().length() == 0) {
			str.append(str.length() > 0 ? ", " : "").append("uiCompId (UI component identifier) is mandatory");
		}

		aux = this.formId;
		if (aux == null || aux.trim().length() == 0) {
			str.append(str.length() > 0 ? ", " : "").append("formId (form identifier) is mandatory");
		}

		aux = this.title;
		if (aux == null || aux.trim().length() == 0) {
			str.append(str.length() > 0 ? ", " : "").append("title is mandatory");
		}

		aux = this.jsf;
		if (aux == null || aux.trim().length() == 0) {
			str.append(str.length() > 0 ? ", " : "").append("jsf (JSF page with the content) is mandatory");
		}

		// The implementor must implement DynamicTab, because the bean lookups below cast each bean
		// to that interface.
		if (this.implementors.get(0) == null || !DynamicTab.class.isAssignableFrom(this.implementors.get(0))) {
			str.append(str.length() > 0 ? ", " : "").append("implementor is mandatory, and must implements DynamicTab interface");
		}

		if (str.length() > 0) {
			throw new JusticiaSystemException("app.error.tabview.init", "error", str.toString());
		}
	}

	/**
	 * Atributs status.
	 *
	 * @return the disabled
	 */
	public boolean isDisabled() {
		return this.disabled;
	}

	/**
	 * Sets the disabled.
	 *
	 * @param disabled the disabled to set
	 */
	public void setDisabled(boolean disabled) {
		// Beans are updated before the flag. If one bean is missing from the view map the call
		// throws and the flag keeps its old value.
		diabledBeans(disabled);
		this.disabled = disabled;
	}

	/**
	 * Disabled beans.
	 *
	 * @param disabled the disabled
	 */
	protected void diabledBeans(boolean disabled) {
		Map<String, Object> data = FacesContext.getCurrentInstance().getViewRoot().getViewMap();
		// Beans are looked up in the view map only. Every registered name must be present there
		// and implement DynamicTab.
		for (String s : this.beanNames) {
			((DynamicTab) data.get(s)).setDisabled(disabled);
		}
	}

	/**
	 * Checks if is rendered.
	 *
	 * @return the rendered
	 */
	public boolean isRendered() {
		return this.rendered;
	}

	/**
	 * Sets the rendered.
	 *
	 * @param rendered the rendered to set
	 */
	public void setRendered(boolean rendered) {
		// Same order as setDisabled: beans first, then the flag.
		renderedBeans(rendered);
		this.rendered = rendered;
	}

	/**
	 * Rendered beans.
	 *
	 * @param rendered the rendered
	 */
	protected void renderedBeans(boolean rendered) {
		Map<String, Object> data = FacesContext.getCurrentInstance().getViewRoot().getViewMap();
		// Same lookup rule as diabledBeans: each name must be in the view map.
		for (String s : this.beanNames) {
			((DynamicTab) data.get(s)).setRendered(rendered);
		}
	}

	/**
	 * Checks if is hidden.
	 *
	 * @return the hidden
	 */
	public boolean isHidden() {
		return this.hidden;
	}

	/**
	 * Sets the hidden.
	 *
	 * @param hidden the hidden to set
	 */
	public void setHidden(boolean hidden) {
		// Unlike disabled and rendered, hiding does not touch the beans.
		this.hidden = hidden;
	}

	/**
	 * Gets the implementor.
	 *
	 * @param ndx the index
	 * @return the implementor
	 */
	@SuppressWarnings("unchecked")
	public Class<DynamicTab> getImplementor(int ndx) {
		return (Class<DynamicTab>) this.implementors.get(ndx);
	}

	/**
	 * Gets the bean name.
	 *
	 * @param ndx the index
	 * @return the beanName
	 */
	public String getBeanName(int ndx) {
		return this.beanNames.get(ndx);
	}

	/**
	 * Contains bean name.
	 *
	 * @param bName the bean name
	 * @return true, if successful
	 */
	public boolean containsBeanName(String bName) {
		for (String s : this.beanNames) {
			// Matching is exact and case-sensitive.
			if (s.equals(bName)) {
				return EXISTS;
			}
		}

		return NOEXISTS;
	}

	/**
	 * Gets the implementors.
	 *
	 * @return the implementors
	 */
	public List<Class<?>> getImplementors() {
		// Returns the live list, so changes made through it affect this panel.
		return implementors;
	}

	/**
	 * Gets the bean names.
	 *
	 * @return the beanNames
	 */
	public List<String> getBeanNames() {
		// Returns the live list; keep it the same length as the implementors list.
		return beanNames;
	}

	/**
	 * Gets the uiCompId.
	 *
	 * @return the uiCompId
	 */
	public String getUiCompId() {
		return uiCompId;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Gets the jsf.
	 *
	 * @return the jsf
	 */
	public String getJsf() {
		return jsf;
	}

	/**
	 * Gets the form id.
	 *
	 * @return the formId
	 */
	public String getFormId() {
		return formId;
	}

	/**
	 * Gets the mode.
	 *
	 * @return the mode
	 */
	public ComponentMode getMode() {
		return mode;
	}

	/**
	 * Adds the bean.
	 *
	 * @param clazz the clazz
	 * @param beanName the bean name
	 */
	public void addBean(Class<?> clazz, String beanName) {
		implementors.add(clazz);
		beanNames.add(beanName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Builds a JSON-like text with every value quoted, for example { "disabled":"true",
		// "rendered":"false", ... }.
		StringBuilder str = new StringBuilder(128);
		str.append("{ \"disabled\":\"").append(disabled).append("\", \"rendered\":\"").append(rendered).append("\", \"hidden\":\"").append(hidden)
				.append("\", \"beanNames\": [ ");
		int c = 0;
		for (String s : this.beanNames) {
			str.append(c == 0 ? "\"" : ", \"").append(s).append("\"");
			c++;
		}
		
		str.append(" ], \"formId\":\"").append(formId).append("\", \"uiCompId\":\"").append(uiCompId).append("\", \"title\":\"")
				.append(title).append("\", \"jsf\":\"").append(jsf).append("\", \"implemententors\": [ ");
		c = 0;
		for (Class<?> clazz : this.implementors) {
			str.append(c == 0 ? "\"" : ", \"").append(clazz.getName()).append("\"");
			c++;
		}
		
		str.append(" ] }");
		
		return str.toString();
	}

	
}
