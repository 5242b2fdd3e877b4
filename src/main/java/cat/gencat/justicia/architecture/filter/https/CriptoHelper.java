package cat.gencat.justicia.architecture.filter.https;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Base64;

/**
 * Lectura dels paràmetres de retorn que el servei de canvi de context serialitza.
 */
public final class CriptoHelper {

	private CriptoHelper() {
	}

	/**
	 * @param data objecte serialitzat en Base64
	 * @return l'objecte
	 */
	public static Object deserializarObject(String data) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
			return in.readObject();
		}
	}
}
