package cat.gencat.justicia.architecture.web.panels;

/**
 * Enumerator amb els possibles modes d'un component.
 * 
*/
public enum ComponentMode {
	
	/** ComponentMode i mètodes. */
	ADD(Boolean.FALSE), EDIT(Boolean.FALSE), QUERY(Boolean.TRUE);

	/** Defineix la repercussió del mode. */
	private boolean disabled;

	/**
	 * Constructor de mode.
	 * 
	 * @param state indica si el component es disabled o no
	 */
	private ComponentMode(boolean state) {
		// Only QUERY is built disabled; ADD and EDIT leave components editable.
		this.disabled = state;
	}

	/**
	 * @return res Returns true si el component és disabled segons l'estat del modus operandi.
	 */
	public boolean disabled() {
		return this.disabled;
	}
}
