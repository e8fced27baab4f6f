/*
 * Defines a Swing cell editor that also receives the property value model when building its
 * editing component.
 */
package so.ems.client.facet.property;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JTable;

public interface PropertyCellEditor extends CellEditor {
    Component getPropertyCellEditorComponent(JTable table, Object value,
            boolean isSelected, PropertyValueModel model, int row, int column);
}
