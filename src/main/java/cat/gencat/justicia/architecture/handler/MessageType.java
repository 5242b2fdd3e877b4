package cat.gencat.justicia.architecture.handler;

/**
 * Tipus d'excepció.
 * S: error de sistema {@link JusticiaSystemException}
 * B: error de negoci {@link JusticiaBusinessException}
 * E: excepció {@link EJBException}
 * G: excepció general
 */
public enum MessageType {
	
	/**
	 * The constant name is the letter that getMesageId prints, so renaming one changes the ids in
	 * logs and on screen.
	 */
	B, S, E, G;

}
