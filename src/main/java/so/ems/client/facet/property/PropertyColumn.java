/*
 * Describes one property table column: its key, identifier and localized name, width limits,
 * colors, and its editor, renderer, value convertor and validator. It also holds a per-cell
 * editability check that is given the value model, row and column.
 */
package so.ems.client.facet.property;

import java.awt.Color;

import so.i18n.IntlObj;

public interface PropertyColumn {
    
    PropertyCellEditor getCellEditor();

    PropertyCellRenderer getCellRenderer();

    String getKey();

    String getIdentifier();

    IntlObj getColumnName();

    int getMaxWidth();

    int getMinWidth();

    int getPreferredWidth();

    boolean isResizable();

    int getWidth();

    Color getBackground();

    Color getForeground();

    ValueConvertor getConvertor();

    CellValidator getCellValidator();

    boolean isCellEditable(PropertyValueModel model, int row, int column);

    void setWidth(int width);
    
}
