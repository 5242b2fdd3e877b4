package cat.gencat.justicia.architecture.web;

import cat.gencat.justicia.architecture.beans.BaseSearchModelBean;
import cat.gencat.justicia.architecture.component.datatable.provider.DataCriteria;
import cat.gencat.justicia.architecture.component.datatable.provider.ICriteriaDataProvider;
import cat.gencat.justicia.architecture.utils.Bundle;
import cat.gencat.justicia.architecture.utils.ProcessSelectedHandler;
import cat.gencat.justicia.common.util.JusticiaSystemException;
import cat.gencat.justicia.common.util.LogManager;
import cat.gencat.justicia.common.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

/**
 * Intermidiate class which handles the lazy model for the primefaces datatables
 *
 * @param <T>
 *            Type of elements defined in the data model
 */
public abstract class JusticiaLazyDataModel<T> extends LazyDataModel<T> {
    /**
     * serial version id
     */
    private static final long serialVersionUID = 2545848864094953441L;

    /**
     * logger object
     */
    private static final Logger LOG = LogManager.getLogger("cat.gencat.justicia.architecture.web.JusticiaLazyDataModel");

    /**
     * Maximum of rows fetched by default when it is called the load method
     */
    public final int DEF_MAX_ROWS = 250;
    /**
     * Maximum of rows allowed to be set
     */
    public final int MAX_ROWS_ALLOWED = 25000;
    /**
     * The maximum number of records recovered from load method
     */
    private int maxRows = DEF_MAX_ROWS;
    /**
     * Message data (internationalized) when the number of rows exceed maxRows limit
     */
    private String maxRowsExceededMsg;
    /**
     * Flag to flag that number of records exceeded the maxRows limit
     */
    private boolean maxRowsExceeded;

    /**
     * current first returned element in the page
     */
    protected int currentFirst = 0;
    /**
     * current number of elements[instances] requested to show
     */
    protected int currentPageSize = 0;

    /**
     * Set by setFromPageChange and cleared near the end of executeLoad; the early return when
     * maxRows is exceeded leaves it set for the next load.
     */
    private boolean fromPageChange = Boolean.FALSE;

    /**
     * While this is null, both load methods return null without querying the data provider.
     */
    private BaseSearchModelBean conditions = null;

    /**
     * Sets the maximum row limit to receive from database. Its maximum allowed value is defined by <code>MAX_ROWS_ALLOWED</code>
     *
     * @param maxRows
     *            number of rows allowed
     * @throws JusticiaSystemException
     *             If maxRows value is greater than <code>MAX_ROWS_ALLOWED</code> limit
     */
    public final void setMaxRows(int maxRows) {
        // Only the upper bound is checked: setMaxRows(30000) throws with params {30000, 25000},
        // while zero or negative values are stored as given.
        if (MAX_ROWS_ALLOWED < maxRows) {
            Object[] params = { maxRows, MAX_ROWS_ALLOWED };
            String str = "No es pot establir un valor tan alt, {0}, de registres a recuperar de la BBDD. El maxim permes es {1}";
            throw new JusticiaSystemException("common.error.export.invalid.max", "2", MessageFormat.format(str, params), params);
        } else {
            this.maxRows = maxRows;
        }
    }

    /**
     * Sets business conditions to perform the search in data layer.
     *
     * @param conditions
     *            business conditions
     */
    public final void setConditions(BaseSearchModelBean conditions) {
        this.conditions = conditions;
    }

    /**
     * @return the conditions
     */
    public final BaseSearchModelBean getConditions() {
        return conditions;
    }

    /**
     * Returns true if export button should be disabled.
     *
     * @return true if export button should be disabled
     */
    public final boolean isExportDisabled() {
        // Disabled when nothing was counted or the count exceeds maxRows; executeLoad resets the
        // count to 0 on overflow, which also disables it.
        return (getRowCount() <= 0 || getRowCount() > maxRows);
    }

    /**
     * @return the maxRowsExceededMsg
     */
    public final String getMaxRowsExceededMsg() {
        return maxRowsExceededMsg;
    }

    /**
     * @return the maxRowsExceeded
     */
    public final boolean getMaxRowsExceeded() {
        return maxRowsExceeded;
    }

    /**
     * Gets first record currently shown
     *
     * @return first record index currently shown
     */
    public final int getFirst() {
        return this.currentFirst;
    }

    /**
     * 
     * Sets the first record to be shown
     *
     * @param first
     *            record to be shown
     */
    public final void setFirst(int first) {
        this.currentFirst = first;
    }

    /**
     * 
     * @return number of elements to be shown
     */
    public final int getPageSize() {
        return this.currentPageSize;
    }

    /**
     * Flags the next load as coming from a page change, so the total number of rows is not counted again and the
     * selected records are kept.
     */
    public void setFromPageChange() {
        this.fromPageChange = Boolean.TRUE;
    }

    /**
     * Null whenever no selection handler is supplied, which is the default.
     */
    public Object getSelected() {
        if (getProcessSelectedHandler() == null) {
            return null;
        }
        return getProcessSelectedHandler().getSelected();
    }

    /**
     * @see org.primefaces.model.LazyDataModel#load(int, int, java.lang.String, org.primefaces.model.SortOrder,
     *      java.util.Map)
     */
    @Override
    public final List<T> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) {

        LOG.debug("Consulte {0}, {1}, {2}", first, pageSize, sortField);
        List<T> datasource = null;
        // Returns null, not an empty list, when conditions or the data provider are missing.
        if (conditions != null && getConcreteDP() != null) {
            DataCriteria<BaseSearchModelBean> criteria = createCriteria(first, pageSize, sortField, sortOrder, filters);
            datasource = executeLoad(first, pageSize, criteria);
        }
        return datasource;
    }

    /**
     * @see org.primefaces.model.LazyDataModel#load(int, int, java.util.List, java.util.Map)
     */
    @Override
    public final List<T> load(int first, int pageSize, List<SortMeta> multiSortMeta, Map<String, Object> filters) {
        LOG.debug("Consulte {0}, {1}", first, pageSize);
        List<T> datasource = null;
        if (conditions != null && getConcreteDP() != null) {
            DataCriteria<BaseSearchModelBean> criteria = createCriteria(first, pageSize, multiSortMeta, filters);
            datasource = executeLoad(first, pageSize, criteria);
        }
        return datasource;
    }

    /**
     * Method to perform the search. This uses the <code>criteria</code> on <code>first</code> and <code>pageSize</code>.
     * If the pagina differs from current, or the records are not loaded yet, it calculates the amount of records and
     * notify if exceeds the <code>maxRows</code> limit.
     *
     * @param first
     *            the number of fist row to be returned
     * @param pageSize
     *            the number of rows to be returned from first
     * @param criteria
     *            the criteria used to filter the values
     * @return List<T> The list of objects to be returned according to search criteria
     */
    protected final List<T> executeLoad(int first, int pageSize, DataCriteria<BaseSearchModelBean> criteria) {
        LOG.debug("Executant consulte {0}, {1}", first, pageSize);
        // reinit and get values
        this.maxRowsExceeded = Boolean.FALSE;
        this.maxRowsExceededMsg = null;
        List<T> datasource = null;
        this.currentPageSize = pageSize;
        // Conditions are set again here, replacing whatever createCriteria stored.
        criteria.setConditions(this.conditions);
        // find total number of rows

        if (!this.fromPageChange || getRowCount() <= 0) {
            // The count runs on every load except a page change with a positive known count, so a
            // page change after an empty or reset count still recounts.
            LOG.debug("Obtenir nombre de registres");
            int rowCount = getConcreteDP().obtenirNumFilesAmbFiltre(criteria);
            setRowCount(rowCount);
            // Over the limit no page is fetched: the count becomes 0 and an empty list is
            // returned, with the message also added to the faces context.
            if (this.maxRows < getRowCount()) {
                // set error message and return
                this.maxRowsExceeded = Boolean.TRUE;
                this.maxRowsExceededMsg = Bundle.getMessage("error.export.limit", new Object[] { this.maxRows, getRowCount() });
                createErrorMessage(this.maxRowsExceededMsg);
                this.setRowCount(0);
                return new ArrayList<>(0);
            }

        }
        // call data provider if new value of first is less that the row count.
        if (first > 0 && first >= getRowCount()) {
            // new rowCount can be less, thus we need to recalculate when it is not less
            this.currentFirst = ((getRowCount() - 1) / pageSize) * pageSize;
            // first is moved to the start of the last page: 47 rows with pageSize 10 turn a
            // requested first of 60 into 40.
            LOG.warn("Setting first to {0}, and not to {1}", this.currentFirst, first);
        } else {
            this.currentFirst = first;
        }
        // The previous page is still the wrapped data here, so its selection is stored before the
        // new page replaces it.
        if (this.fromPageChange && this.getProcessSelectedHandler() != null) {
            getProcessSelectedHandler().storeSelected((List<T>) this.getWrappedData());
        }
        // Fetches from currentFirst, which may differ from the requested first.
        datasource = getConcreteDP().obtenirFilesAmbFiltre(currentFirst, pageSize, criteria);
        if (this.fromPageChange && this.getProcessSelectedHandler() != null) {
            for (T t : datasource) {
                getProcessSelectedHandler().processRecord(t);
            }
        }
        // reset class flags
        this.fromPageChange = Boolean.FALSE;
        // The wrapped page is what the next page change or resetSelected passes to the handler.
        setWrappedData(datasource);
        return datasource;
    }

    /**
     * Adds the message to the current context, and generates an exception to log the error.
     *
     * @param msg
     *            message
     */
    protected final void createErrorMessage(String msg) {
        FacesContext context = FacesContext.getCurrentInstance();
        FacesMessage message = new FacesMessage(msg);
        message.setSeverity(FacesMessage.SEVERITY_ERROR);
        // Attached to the client id "appErrors".
        context.addMessage("appErrors", message);
        // The exception is thrown only to give the log entry a stack trace.
        try {
            throw new Exception();
        } catch (Exception e) {
            LOG.error(msg, e);
        }
    }

    /**
     * creates a <code>DataCriteria</code> with the provided criteria and the business conditions.
     *
     * @param first
     * @param pageSize
     * @param sortField
     * @param sortOrder
     * @param filters
     * @return the created <code>DataCriteria</code>
     */
    protected DataCriteria<BaseSearchModelBean> createCriteria(int first, int pageSize, String sortField, SortOrder sortOrder,
            Map<String, Object> filters) {
        DataCriteria<BaseSearchModelBean> criteria = new DataCriteria<>();

        // adding order, if sort exists
        if (sortField != null) {
            // Sort order goes as the SortOrder enum name; first, pageSize and filters are not
            // placed in the criteria.
            criteria.addOrder(sortField, sortOrder.name());
        }
        criteria.setConditions(this.conditions);

        return criteria;
    }

    /**
     * creates a <code>DataCriteria</code> with the provided criteria and the business conditions.
     *
     * @param first
     * @param pageSize
     * @param multiSortMeta
     * @param filters
     * @return the created <code>DataCriteria</code>
     */
    protected DataCriteria<BaseSearchModelBean> createCriteria(int first, int pageSize, List<SortMeta> multiSortMeta,
            Map<String, Object> filters) {
        DataCriteria<BaseSearchModelBean> criteria = new DataCriteria<>();

        // adding order, if sort exists
        if (null != multiSortMeta) {
            for (SortMeta order : multiSortMeta) {
                // Each sort entry is added in list order.
                criteria.addOrder(order.getSortField(), order.getSortOrder().name());
            }
        }
        criteria.setConditions(this.conditions);

        return criteria;
    }

    /**
     * Data provider instance which executes the search to the data layer.
     * When the class is extended, this method should be replaced by the extended class method
     *
     * @return the concrete data provider
     */
    protected abstract ICriteriaDataProvider<T, BaseSearchModelBean> getConcreteDP();

    /**
     * 
     * @return the handler to accomplish a logic across executions when working with selected records, or
     *         <code>null</code> since multi row selection has no support.
     */
    protected ProcessSelectedHandler<T> getProcessSelectedHandler() {
        // Default null turns off all selection handling in this class.
        return null;
    }

    /**
     * Updates the handler to store the selected values in the view
     * 
     * @param list
     */
    public void updateCurrentSelected(List<T> list) {
        if (this.getProcessSelectedHandler() != null) {
            this.getProcessSelectedHandler().storeSelected(list);
        }
    }

    /**
     * resets the selection
     */
    public void resetSelected() {
        if (this.getProcessSelectedHandler() != null) {
            // The handler is reset with the currently wrapped page.
            this.getProcessSelectedHandler().reset((List<T>) this.getWrappedData());
        }
    }

}
