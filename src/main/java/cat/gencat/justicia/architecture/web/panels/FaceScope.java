package cat.gencat.justicia.architecture.web.panels;

/**
 * L'abast (ambit) dels beans instanciats en cada tab (panel).
 *
 */
public enum FaceScope {
	
	/**
	 * Defineix que la instancia del bean serà vàlida només en aquesta vista.
	 * 
	 * Aquestes beans neixen i moren durant la vida del view que els conté, i com és habitual
	 * el sets en els components s'ha de fer d'aquesta manera:
	 * 
	 * <code>
	    &lt;SubmitButton ... &gt;
	 *      &lt;f:setPropertyActionListener target="#{executeGobService.idPeticio}" value="#{formRepresentant.id}"/&gt;
	 *  &lt;/SubmitButton&gt; 
	 *  </code>
	 */
	VIEW, 
	
	/**
	 * Defineix que la instancia del bean serà vàlida durant tota la sessió i sobreviurà
	 * a disparar un view remote call, accedint així al valor mantingut en el bean amb abast
	 * en view:
	 * 
	 * <code>
	    &lt;SubmitButton ... /&gt;
	 *  </code>
	 */
	SESSION;
}
