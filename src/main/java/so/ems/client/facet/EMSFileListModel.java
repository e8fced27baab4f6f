/*
 * Table data model for file rows whose columns are described by a PropertyModel. The constructor
 * passes the columns' identifiers and the indexes of progress columns to the DefaultFileListModel
 * superclass. It then wraps itself and the property model in a PropertyValueModelImpl, through
 * which cell reads, writes and editability checks are routed. Row removals are reported to its own
 * property listeners as a "remove" event.
 */
package so.ems.client.facet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import so.ems.client.facet.property.PropertyColumn;
import so.ems.client.facet.property.PropertyModel;
import so.swing.filelist.DefaultFileListModel;
import so.swing.filelist.FileListTableRow;

/**
 * Datovy model tabulky ;).
 *
 */
class EMSFileListModel extends DefaultFileListModel {
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final PropertyValueModelImpl valueModel;

    EMSFileListModel(PropertyModel propertyModel) {
        // Names and progress indexes are computed once from the property model at construction.
        // Columns added to the PropertyModel later do not appear in the lists given to the
        // superclass.
        super(columnNames(propertyModel), progressColumns(propertyModel));
        valueModel = new PropertyValueModelImpl(propertyModel, this);
    }

    PropertyValueModelImpl getValueModel() {
        return valueModel;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Editability is decided by the column object, given the value model and the cell
        // position.
        PropertyColumn column = valueModel.getModel().getColumn(columnIndex);
        return column.isCellEditable(valueModel, rowIndex, columnIndex);
    }

    public void setValue(Object aValue, int rowIndex, int columnIndex) {
        valueModel.setValueAt(aValue, rowIndex, columnIndex);
    }

    public Object getValue(int rowIndex, int columnIndex) {
        return valueModel.getValueAt(rowIndex, columnIndex);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void remove(FileListTableRow row) {
        super.remove(row);
        // Fired after the superclass removal, with the removed row as the old value and null as
        // the new value.
        propertyChangeSupport.firePropertyChange("remove", row, null);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    private static List<String> columnNames(PropertyModel propertyModel) {
        List<String> rval = new ArrayList<String>();
        for (int i = 0; i < propertyModel.getColumnCount(); i++) {
            PropertyColumn column = propertyModel.getColumn(i);
            rval.add(column.getIdentifier());
        }
        return rval;
    }

    private static int[] progressColumns(PropertyModel propertyModel) {
        List<Integer> v = new ArrayList<Integer>();
        for (int i = 0; i < propertyModel.getColumnCount(); i++) {
            PropertyColumn column = propertyModel.getColumn(i);
            // Selection goes by class, so a column of another class identified as "Status" is not
            // counted. With the default model this yields {1}.
            if (column instanceof ProgressPropertyColumn) {
                v.add(i);
            }
        }
        // Unboxes the collected indexes into the int array the superclass constructor takes.
        int[] rval = new int[v.size()];
        int i = 0;
        for (int val : v) {
            rval[i++] = val;
        }
        return rval;
    }
}
