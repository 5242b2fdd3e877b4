package cat.gencat.justicia.architecture.utils;

import java.util.List;

/**
 * 
 * This class lets a client to accomplish a logic across executions when working
 * with selected records with features of multiriw selection working in LazyDataModels.
 *
 * @param <T>
 *            , The type that manages the Lazy loading.
 */
public interface ProcessSelectedHandler<T> {
    
    /**
     * This method is called when a record is processed. 
     * Client should find if it is selected, and mark it as selected
     * @param data
     * @return the data updated. 
     */
    T processRecord(T data);

    /**
     * This method is called to record the past elements
     * @param selectedElements the selected elements coming from the last view
     */
    void storeSelected(List<T> selectedElements);
    
    /**
     * 
     * @return the object with all the selected values
     */
    Object getSelected();
    
    /**
     * This method is called to reset the selected data.
     * @param currentData
     */
    void reset(List<T> currentData);

}
