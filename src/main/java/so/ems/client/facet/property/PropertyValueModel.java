/*
 * Gives row-and-column access to property values, their editability, the column model and a shared
 * context.
 */
package so.ems.client.facet.property;

import so.util.Context;

public interface PropertyValueModel {
    Context getContext();

    PropertyModel getModel();

    int getRowCount();
    
    Object getValueAt(int rowIndex, int columnIndex);

    boolean isCellEditable(int rowIndex, int columnIndex);

    void setValueAt(Object value, int rowIndex, int columnIndex);
}
