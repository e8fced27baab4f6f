/*
 * Defines a property cell renderer whose component factory also receives the property value model
 * along with the usual table arguments.
 */
package so.ems.client.facet.property;

import java.awt.Component;

import javax.swing.JTable;

public interface PropertyCellRenderer {

    Component getPropertyCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, PropertyValueModel model,
            int row, int column);
}
