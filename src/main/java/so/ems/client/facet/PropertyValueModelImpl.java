/*
 * Adapts an EMSFileListModel to the PropertyValueModel interface, mapping each cell to a property
 * column and an entry in the list row. The file name and progress columns read fixed row values
 * and reject writes; any other column stores a string under "!!Prop." plus its key, converted with
 * that column's ValueConvertor. The Context lives as long as this model and holds per-model state
 * used by columns.
 */
package so.ems.client.facet;

import so.ems.client.facet.property.PropertyColumn;
import so.ems.client.facet.property.PropertyModel;
import so.ems.client.facet.property.PropertyValueModel;
import so.ems.client.facet.property.ValueConvertor;
import so.util.Context;

class PropertyValueModelImpl implements PropertyValueModel {

    private final Context context = new Context();

    private final PropertyModel model;

    private final EMSFileListModel emsModel;

    PropertyValueModelImpl(PropertyModel model, EMSFileListModel emsModel) {
        this.model = model;
        this.emsModel = emsModel;
    }

    EMSFileListTableRow getTableRow(int rowIndex) {
        // Entries in emsModel must be EMSFileListTableRow, or the cast fails.
        return (EMSFileListTableRow) emsModel.get(rowIndex);
    }

    EMSFileListModel getEMSModel() {
        return emsModel;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public PropertyModel getModel() {
        return model;
    }

    @Override
    public int getRowCount() {
        return emsModel.getRowCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        EMSFileListTableRow row = (EMSFileListTableRow) emsModel.get(rowIndex);
        PropertyColumn pc = model.getColumn(columnIndex);
        if (pc instanceof FileNamePropertyColumn) {
            return row.getFileName();
        } else if (pc instanceof ProgressPropertyColumn) {
            return row.get("Status");
        } else {
            // get property from the fileListTableRow
            String key = pc.getKey();
            // Example: a column with key "size" reads the row entry "!!Prop.size" as a String and
            // returns its convertor's decode of that string.
            String s = (String) row.get("!!Prop." + key);
            ValueConvertor convertor = pc.getConvertor();
            return convertor.decode(s);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        PropertyColumn column = model.getColumn(columnIndex);
        // Editability is decided by the column itself, which receives this model along with the
        // cell position.
        return column.isCellEditable(this, rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        EMSFileListTableRow row = (EMSFileListTableRow) emsModel.get(rowIndex);
        PropertyColumn pc = model.getColumn(columnIndex);
        if (pc instanceof FileNamePropertyColumn) {
            // cannot edit that property
            throw new IllegalArgumentException("Cannot modify file name");
        } else if (pc instanceof ProgressPropertyColumn) {
            // cannot edit that property
            throw new IllegalArgumentException("Cannot modify file name");
        }
        String key = pc.getKey();
        ValueConvertor convertor = pc.getConvertor();
        // Inverse of getValueAt: the value is encoded to a string and stored under the same
        // prefixed key.
        String s = convertor.encode(aValue);
        row.set("!!Prop." + key, s);
    }

}
