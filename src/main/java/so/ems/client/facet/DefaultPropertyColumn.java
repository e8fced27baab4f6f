/*
 * Holds the settings of one table column as plain mutable state. Key, identifier, localized name
 * and value convertor are fixed at construction. Editor, renderer, widths, colours and validator
 * are set afterwards through the setters and read back through the PropertyColumn getters. Every
 * cell of such a column reports itself editable, whatever model, row or column is passed.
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
 * Class holding the properties of the column.
 *
 */
public class DefaultPropertyColumn implements PropertyColumn {

    /**
     * Returned by getKey and kept apart from the identifier. DefaultPropertyModel uses the
     * identifier, not this key, for duplicate checks and as the column name.
     */
    private final String key;
    // Identifier is used as the name of the table column
    private final String identity;
    /**
     * Localized display name, distinct from the identifier string.
     */
    private final IntlObj columnName;

    private PropertyCellEditor cellEditor;
    private PropertyCellRenderer cellRenderer;
    /**
     * Defaults to Integer.MAX_VALUE, so the column has no real upper bound until setMaxWidth is
     * called. minWidth and width start at 0 and preferredWidth at 50.
     */
    private int maxWidth = Integer.MAX_VALUE;

    private int minWidth;
    private int preferredWidth = 50;
    private boolean resizable = true;
    /**
     * Starts at 0 and changes only through setWidth.
     */
    private int width;

    /**
     * Both colours stay null unless their setters are called.
     */
    private Color background;
    private Color foreground;
    /**
     * Fixed at construction. DefaultPropertyModel.getColumnClass calls getValueClass on it, so it
     * must be non-null for the column to be used there.
     */
    private final ValueConvertor convertor;
    private CellValidator cellValidator;

    public DefaultPropertyColumn(String key, String identity, IntlObj columnName, ValueConvertor convertor) {
        this.key = key;
        this.identity = identity;
        this.columnName = columnName;
        this.convertor = convertor;
    }

    /** 
     * {@inheritDoc }
     */
    @Override
    public String getKey() {
        return key;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getIdentifier() {
        return identity;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public IntlObj getColumnName() {
        return columnName;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public PropertyCellEditor getCellEditor() {
        return cellEditor;
    }

    public void setCellEditor(PropertyCellEditor cellEditor) {
        this.cellEditor = cellEditor;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public PropertyCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    public void setCellRenderer(PropertyCellRenderer cellRenderer) {
        this.cellRenderer = cellRenderer;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int getPreferredWidth() {
        return preferredWidth;
    }

    public void setPreferredWidth(int preferedWidth) {
        this.preferredWidth = preferedWidth;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int getWidth() {
        return width;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    @Override
    public ValueConvertor getConvertor() {
        return convertor;
    }

    @Override
    public CellValidator getCellValidator() {
        return cellValidator;
    }

    public void setCellValidator(CellValidator cellValidator) {
        this.cellValidator = cellValidator;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean isCellEditable(PropertyValueModel model, int rowIndex, int columnIndex) {
        // Returns true whatever the arguments, so every cell of this column counts as editable.
        // EMSFileListModel.isCellEditable forwards to this method.
        return true;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }
}
