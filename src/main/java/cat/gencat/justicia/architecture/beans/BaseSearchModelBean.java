package cat.gencat.justicia.architecture.beans;

import java.io.Serializable;

/**
 * Base de les condicions de cerca que les aplicacions estenen.
 */
public abstract class BaseSearchModelBean implements Serializable {

	private static final long serialVersionUID = 1L;

}
