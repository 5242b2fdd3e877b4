package cat.gencat.justicia.architecture.web.panels;

/**
 * Enumerador amb els possibles estats inicials en que es pot crear un panell de tabView.
 *
 */
public enum PanelInitalState {

	/** PanelInitalState i mètodes. */
	DISABLED, ENABLED_RENDERED, ENABLED_NOT_RENDERED, HIDDEN;
}
