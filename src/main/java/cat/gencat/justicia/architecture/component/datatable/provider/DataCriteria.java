package cat.gencat.justicia.architecture.component.datatable.provider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Criteris de cerca per a un proveïdor de dades: les condicions de negoci i l'ordenació, en
 * l'ordre en què s'afegeix.
 *
 * @param <C> tipus de les condicions
 */
public class DataCriteria<C> {

	private C conditions;

	private final Map<String, String> orders = new LinkedHashMap<>(4);

	public void setConditions(C conditions) {
		this.conditions = conditions;
	}

	public C getConditions() {
		return conditions;
	}

	/**
	 * @param field camp a ordenar
	 * @param order nom del sentit de l'ordenació (ASCENDING, DESCENDING, UNSORTED)
	 */
	public void addOrder(String field, String order) {
		orders.put(field, order);
	}

	public Map<String, String> getOrders() {
		return orders;
	}
}
