package cat.gencat.justicia.architecture.web.panels;

/**
 * An interface to be implemented by all controller Beans of a TabView component displayed
 * dynamically.
 * 
 */
public interface DynamicTab {

	/**
	 * Indica si el panel està disabled.
	 * 
	 * @return true si el panell de tabView és disabled
	 */
	boolean isDisabled();

	/**
	 * Estableix el marcador de panell disabled.
	 * 
	 * @param disabled estat del tabView panell
	 */
	void setDisabled(boolean disabled);

	/**
	 * Indica si el panel està renderitzat.
	 * 
	 * @return true si el panell de tabView està renderitzat
	 */
	boolean isRendered();

	/**
	 * Estableix el marcador de panell renderitzat.
	 * 
	 * @param rendered estat del tabView panell
	 **/
	void setRendered(boolean rendered);

	/**
	 * Indica si el component ha estat inicialitzat.
	 * 
	 * @return true si el panell de tabView va ser inicialitzat
	 **/
	boolean isInitialized();

	/**
	 * Estableix si el component ha estat inicialitzat.
	 * 
	 * @param initialized si el component ha estat inicialitzat
	 **/
	void setInitialized(boolean initialized);

	/**
	 * Estableix en l'implementació del bean la referencia al tabView pare.
	 * 
	 * @param parent tabView pare
	 **/
	void setParent(Object parent);
	
	/**
	 * Crida al initalize del bean de contingut.
	 */
	void initInstance();
	
	/**
	 * Cal seleccionar registres en la interfície amb el valor seleccionat en la capçalera de la pàgina.
	 */
	void updateContent();
}
