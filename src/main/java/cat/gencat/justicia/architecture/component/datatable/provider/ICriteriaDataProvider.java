package cat.gencat.justicia.architecture.component.datatable.provider;

import java.util.List;

/**
 * Proveïdor de dades que les aplicacions implementen per a les taules lazy.
 *
 * @param <T> tipus de les files
 * @param <C> tipus de les condicions
 */
public interface ICriteriaDataProvider<T, C> {

	/**
	 * @param criteria criteris de cerca
	 * @return nombre de files que compleixen els criteris
	 */
	int obtenirNumFilesAmbFiltre(DataCriteria<C> criteria);

	/**
	 * @param first primera fila a retornar
	 * @param pageSize nombre de files a retornar
	 * @param criteria criteris de cerca
	 * @return les files de la pàgina
	 */
	List<T> obtenirFilesAmbFiltre(int first, int pageSize, DataCriteria<C> criteria);
}
