/*
 * Keeps an ordered list of PropertyColumn objects and answers table-model questions (count, name,
 * class) by index into that list. Registered PropertyChangeListeners hear about each added column
 * and each real margin change. Columns are appended through addColumn, which rejects a column
 * whose identifier is already present. createModelWithDefaultColumns builds a model with the
 * file-name column first and the progress column second.
 */
package so.ems.client.facet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import so.ems.client.facet.property.PropertyColumn;
import so.ems.client.facet.property.PropertyModel;

/**
 * Default implementation of class hold information about EMS facet table
 * properties.
 *
 */
public class DefaultPropertyModel implements PropertyModel {

    /**
     * Property name fired only when the margin value actually changes.
     */
    public static final String PROP_COLUMNMARGIN = "columnMargin";
    
    /**
     * Property name fired after each added column, with null as the old value and the column as
     * the new value.
     */
    public static final String PROP_ADDCOLUMN = "addColumn";

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final List<PropertyColumn> columns = new ArrayList<PropertyColumn>();
    private int columnMargin;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // An index outside the list propagates the list's IndexOutOfBoundsException.
        PropertyColumn pc = columns.get(columnIndex);
        // The class comes from the column's convertor, not from the column itself.
        return pc.getConvertor().getValueClass();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getColumnName(int columnIndex) {
        PropertyColumn pc = columns.get(columnIndex);
        // The identifier, not the localized column name, serves as the table column name.
        return pc.getIdentifier();
    }
    
    @Override
    public PropertyColumn getColumn(int columnIndex) {
        return columns.get(columnIndex);
    }

    @Override
    public int getColumnMargin() {
        return columnMargin;
    }

    public void setColumnMargin(int columnMargin) {
        int oldColumnMargin = this.columnMargin;
        this.columnMargin = columnMargin;
        // Setting the same margin again fires nothing. For example, 0 then 0 is silent, while 0
        // then 4 fires with old 0 and new 4.
        if (columnMargin != oldColumnMargin) {
            propertyChangeSupport.firePropertyChange(PROP_COLUMNMARGIN, oldColumnMargin, columnMargin);
        }
    }

    public void addColumn(PropertyColumn column) {
        // check if column not added twice
        for (PropertyColumn pc : columns) {
            if (pc.getIdentifier().equals(column.getIdentifier())) {
                throw new IllegalArgumentException("Cannot add one column twice");
            }
        }
        columns.add(column);
        propertyChangeSupport.firePropertyChange(PROP_ADDCOLUMN, null, column);
    }

    public void addFileNameColumn() {
        addColumn(new FileNamePropertyColumn());
    }
    
    public void addProgressColumn() {
        addColumn(new ProgressPropertyColumn());
    }

    /**
     * The call order fixes the indexes: the file name becomes column 0 and the status column
     * becomes column 1.
     */
    public static PropertyModel createModelWithDefaultColumns() {
        DefaultPropertyModel model = new DefaultPropertyModel();
        model.addFileNameColumn();
        model.addProgressColumn();
        return model;
    }
}
