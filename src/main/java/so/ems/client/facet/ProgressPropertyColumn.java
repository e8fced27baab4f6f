/*
 * Describes the fixed "Status" column holding a row's progress. It is neither editable nor
 * resizable, and has no editor, renderer, validator or colours of its own. Its width is the only
 * state that changes. EMSFileListModel recognises columns of this class and passes their indexes
 * to its superclass as progress columns.
 */
package so.ems.client.facet;

import java.awt.Color;

import so.ems.client.facet.property.CellValidator;
import so.ems.client.facet.property.PropertyCellEditor;
import so.ems.client.facet.property.PropertyCellRenderer;
import so.ems.client.facet.property.PropertyColumn;
import so.ems.client.facet.property.PropertyValueModel;
import so.ems.client.facet.property.ValueConvertor;
import so.i18n.IntlObj;

/**
 * Column representing the progress of the file row.
 *
 */
class ProgressPropertyColumn implements PropertyColumn {

    /**
     * Preferred width 60 and minimum 50; the maximum of Integer.MAX_VALUE sets no practical limit.
     */
    private static final int PREFERED_SIZE = 60;
    private static final int MAX_WIDTH = Integer.MAX_VALUE;
    private static final int MIN_WIDTH = 50;
    private static final IntlObj COLUMN_NAME = VisualFacetEMS.lng("Status");

    private int width;

    public PropertyCellEditor getCellEditor() {
        return null;
    }

    public PropertyCellRenderer getCellRenderer() {
        return null;
    }

    public String getKey() {
        // Matches the context key that EMSFileListTableRow binds to the wrapped row's progress.
        return "Status";
    }

    public String getIdentifier() {
        return "Status";
    }

    public IntlObj getColumnName() {
        return COLUMN_NAME;
    }

    public int getMaxWidth() {
        return MAX_WIDTH;
    }

    public int getMinWidth() {
        return MIN_WIDTH;
    }

    public int getPreferredWidth() {
        return PREFERED_SIZE;
    }

    public boolean isResizable() {
        // Users cannot resize this column, unlike the file-name column.
        return false;
    }

    public int getWidth() {
        return width;
    }

    public Color getBackground() {
        return null;
    }

    public Color getForeground() {
        return null;
    }

    public ValueConvertor getConvertor() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public CellValidator getCellValidator() {
        return null;
    }

    public boolean isCellEditable(PropertyValueModel model, int rowIndex, int columnIndex) {
        return false;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
