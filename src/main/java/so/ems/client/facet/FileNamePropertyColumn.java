/*
 * Describes the fixed, read-only "File name" column. Its key, identifier, widths and string
 * convertor are constant, and it has no editor or validator. Its renderer adds a signature-status
 * icon. The renderer expects a PropertyValueModelImpl so it can fetch the EMSFileListTableRow
 * being drawn and read its file state and "!Verified" value.
 */
package so.ems.client.facet;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import so.ems.client.facet.property.CellValidator;
import so.ems.client.facet.property.PropertyCellEditor;
import so.ems.client.facet.property.PropertyCellRenderer;
import so.ems.client.facet.property.PropertyColumn;
import so.ems.client.facet.property.PropertyValueModel;
import so.ems.client.facet.property.ValueConvertor;
import so.ems.client.facet.property.convertor.StringConvertor;
import so.i18n.IntlObj;
import so.swing.IconResourcer;

/**
 * Column representing the file name of file. Shows not only the file name but
 * also an icon representing the digital signature of the file.
 *
 */
class FileNamePropertyColumn implements PropertyColumn {

    /**
     * Preferred width 200 and minimum 50; the maximum of Integer.MAX_VALUE means no practical
     * limit.
     */
    private static final int PREFERED_SIZE = 200;
    private static final int MAX_WIDTH = Integer.MAX_VALUE;
    private static final int MIN_WIDTH = 50;
    private static final PropertyCellRenderer CELL_RENDERER = new FileNameCellRenderer();
    /**
     * Localized once, when the class is loaded.
     */
    private static final IntlObj COLUMN_NAME = VisualFacetEMS.lng("File name");

    /**
     * The only per-instance state; every other property is constant.
     */
    private int width;

    public PropertyCellEditor getCellEditor() {
        return null;
    }

    public PropertyCellRenderer getCellRenderer() {
        return CELL_RENDERER;
    }

    public String getKey() {
        return "File name";
    }

    public String getIdentifier() {
        // Same as the key. DefaultPropertyModel rejects a second column with this identifier.
        return "File name";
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
        return true;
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
        // Values are handled as strings, so DefaultPropertyModel.getColumnClass reports the
        // StringConvertor's value class.
        return StringConvertor.getInstance();
    }

    public CellValidator getCellValidator() {
        return null;
    }

    public boolean isCellEditable(PropertyValueModel model, int rowIndex, int columnIndex) {
        // Never editable, in line with the missing editor.
        return false;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    private static class FileNameCellRenderer extends DefaultTableCellRenderer implements PropertyCellRenderer {

        private static final long serialVersionUID = 1551304158632760495L;

        public Component getPropertyCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                PropertyValueModel model,
                int row,
                int column) {
            // The cast throws ClassCastException if another PropertyValueModel implementation is
            // passed.
            PropertyValueModelImpl propertyValueModel = (PropertyValueModelImpl) model;
            EMSFileListTableRow tableRow = propertyValueModel.getTableRow(row);
            // The base renderer supplies text, colours and selection state and returns this same
            // label for every cell. That is why the icon is cleared each time.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            label.setIcon(null);
            // signature icon only for downloaded files
            if (1 == tableRow.getFileState()) {
                // A file-state id of 1 gets the neutral icon to start with. A "!Verified" of true
                // picks the valid icon, false picks the invalid one, and null keeps the neutral
                // one.
                String imagePath = "img/sign_none.gif";
                // The cast throws if the context holds a value other than a Boolean under this
                // key.
                Boolean verified = (Boolean) tableRow.get("!Verified");
                if (verified != null) {
                    if (verified) {
                        imagePath = "img/sign_valid.gif";
                    } else {
                        imagePath = "img/sign_invalid.gif";
                    }
                }
                if (imagePath != null) {
                    ImageIcon icon = IconResourcer.getIcon(imagePath);
                    label.setIcon(icon);
                    // Places the text to the right of the icon.
                    label.setHorizontalTextPosition(SwingConstants.RIGHT);
                }
            }
            return label;
        }
    }
}
