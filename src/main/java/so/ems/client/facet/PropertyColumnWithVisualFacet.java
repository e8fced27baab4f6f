/*
 * Provides a property-table column whose cells are drawn and edited through a visual facet made by
 * a VisualFacetBuilder. The column installs its own renderer and editor and refuses replacements.
 * Facets are cached per value model: getRow keeps a Columns map in the model's Context, which
 * creates one Rows holder per column on demand, and Rows builds a single facet on first use that
 * all rows of the column share. The editor loads the cell value into the facet's Data and shows
 * the facet component; on commit it calls the facet's updateData by reflection, then reads the
 * Data content back.
 */
package so.ems.client.facet;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.EventObject;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

import so.ems.client.facet.property.PropertyCellEditor;
import so.ems.client.facet.property.PropertyCellRenderer;
import so.ems.client.facet.property.PropertyValueModel;
import so.ems.client.facet.property.ValueConvertor;
import so.i18n.IntlObj;
import so.kernel.core.Data;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.VisualFacetCalendarChooser;
import so.swing.i18n.format.DateFormatProxy;
import so.util.Context;
import so.util.concurrent.Builder;
import so.util.concurrent.LazyConcurrentHashMap;
import so.util.concurrent.LazyInit;

public class PropertyColumnWithVisualFacet extends DefaultPropertyColumn {

    private final VisualFacetBuilder builder;

    public PropertyColumnWithVisualFacet(String key, String identity, IntlObj columnName, ValueConvertor convertor, VisualFacetBuilder builder) {
        super(key, identity, columnName, convertor);
        this.builder = builder;
        // Goes through the superclass setters because this class's own overrides throw, so the
        // renderer and editor chosen here are fixed for the column's lifetime.
        super.setCellRenderer(new CellRendererImpl());
        super.setCellEditor(new CellEditorImpl());
    }

    @Override
    public final void setCellRenderer(PropertyCellRenderer cellRenderer) {
        throw new UnsupportedOperationException("Cannot set cell renterer of this column");
    }

    @Override
    public final PropertyCellRenderer getCellRenderer() {
        return super.getCellRenderer();
    }

    @Override
    public void setCellEditor(PropertyCellEditor cellEditor) {
        throw new UnsupportedOperationException("Cannot set cell editor of this column");
    }

    @Override
    public final PropertyCellEditor getCellEditor() {
        return super.getCellEditor();
    }

    /**
     * Returns this column's facet holder for one value model. The Columns map is stored in the
     * model's Context under the key Columns.class and created when absent, so each value model
     * keeps its own facets, and each column instance gets its own Rows inside that map.
     */
    private Rows getRow(PropertyValueModel model) {
        Context ctx = model.getContext();
        Columns columns = (Columns) ctx.get(Columns.class);
        if (columns == null) {
            columns = new Columns();
            ctx.set(Columns.class, columns);
        }
        return columns.get(this);
    }

    /**
     * Called by the Columns builder when a column has no Rows yet.
     */
    private Rows createRows() {
        return new Rows();
    }

    private class CellRendererImpl extends DefaultTableCellRenderer implements PropertyCellRenderer {

        private static final long serialVersionUID = 5057471045682356771L;

        @Override
        public Component getPropertyCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, PropertyValueModel model, int row, int column) {
            Rows rows = getRow(model);
            AbstractVisualFacet<?> facet = rows.getFacet(row);
            // A Date shown in a calendar chooser cell is turned into text with that facet's own
            // DateFormatProxy, so the displayed text follows the facet's format; any other value
            // or facet reaches the default renderer unchanged.
            if (facet instanceof VisualFacetCalendarChooser && value instanceof Date) {
                VisualFacetCalendarChooser vfcc = (VisualFacetCalendarChooser) facet;
                DateFormatProxy format = vfcc.getFormat();
                value = format.format((Date) value);
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    private class CellEditorImpl extends AbstractCellEditor implements PropertyCellEditor {

        private static final long serialVersionUID = 1986798236992561957L;

        /**
         * comp and facet hold what the latest getPropertyCellEditorComponent call produced;
         * getCellEditorValue, isCellEditable and shouldSelectCell read them, and facet stays null
         * until the first edit.
         */
        private Component comp;

        private transient AbstractVisualFacet<?> facet = null;

        @Override
        public Component getPropertyCellEditorComponent(JTable table, Object value, boolean isSelected, PropertyValueModel model, int row, int column) {
            Rows rows = getRow(model);
            this.facet = rows.getFacet(row);
            Data d = facet.getData();
            // All rows share one facet, so writing this cell's value into its Data before
            // dataGUIInit is what makes the component show the row being edited.
            d.tryToSetContent(value);
            comp = facet.getComponent();
            facet.dataGUIInit();
            // The editor component takes the table's orientation so it lines up with the cell.
            comp.setComponentOrientation(table.getComponentOrientation());
            return comp;
        }

        /**
         * Looks for a no-argument method named updateData declared on the facet's runtime class,
         * then on each superclass in turn until one is found, makes it accessible and invokes it
         * inside a privileged block. Every class without the method logs a SEVERE entry before the
         * search moves up, and reflection failures are logged rather than thrown, so the caller
         * still goes on to read the Data.
         */
        private void invokeUpdateData(final AbstractVisualFacet<?> facet) {
            AccessController.doPrivileged(new PrivilegedAction<Object>() {

                @Override
                public Object run() {
                    try {
                        Class<?> clazz = facet.getClass();
                        Method m = null;
                        Class<?> parameterTypes[] = new Class[0];
                        while (m == null && clazz != null) {
                            try {
                                m = clazz.getDeclaredMethod("updateData", parameterTypes);
                            } catch (NoSuchMethodException ex) {
                                Logger.getLogger(PropertyColumnWithVisualFacet.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (SecurityException sex) {
                                Logger.getLogger(PropertyColumnWithVisualFacet.class.getName()).log(Level.SEVERE, null, sex);
                            }
                            clazz = clazz.getSuperclass();
                        }

                        if (m != null) {
                            m.setAccessible(true);
                            m.invoke(facet);
                        }
                    } catch (IllegalAccessException e) {
                        Logger.getLogger(PropertyColumnWithVisualFacet.class.getName()).log(Level.SEVERE, null, e);
                    } catch (IllegalArgumentException e) {
                        Logger.getLogger(PropertyColumnWithVisualFacet.class.getName()).log(Level.SEVERE, null, e);
                    } catch (InvocationTargetException e) {
                        Logger.getLogger(PropertyColumnWithVisualFacet.class.getName()).log(Level.SEVERE, null, e);
                    } catch (SecurityException e) {
                        Logger.getLogger(PropertyColumnWithVisualFacet.class.getName()).log(Level.SEVERE, null, e);
                    }
                    return null;
                }

            });
        }

        @Override
        public Object getCellEditorValue() {
            // Needs a prior getPropertyCellEditorComponent call, since facet is only assigned
            // there; updateData runs first so whatever it writes into Data is part of the returned
            // content.
            invokeUpdateData(facet);
            Data d = facet.getData();
            return d.getContent();
        }

        @Override
        public boolean isCellEditable(EventObject anEvent) {
            if (anEvent instanceof MouseEvent) {

                // Mouse starts need one click, or two when the last edited facet's component is a
                // JTextField; for example, a single click on such a cell returns false. Before any
                // edit facet is null and one click is enough, and any non-mouse event starts
                // editing.
                int clickCountToStart = 1;
                if (facet != null && facet.getComponent() instanceof JTextField) {
                    // JTextField has it's component editor.
                    clickCountToStart = 2;
                }
                return ((MouseEvent) anEvent).getClickCount() >= clickCountToStart;
            }
            return true;
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent) {
            // Only a combo box editor refuses selection, and only for drag events; clicks and
            // non-mouse events still select the cell.
            if (comp instanceof JComboBox) {
                if (anEvent instanceof MouseEvent) {
                    MouseEvent e = (MouseEvent) anEvent;
                    // A mouse drag over the combo box does not select the cell
                    return e.getID() != MouseEvent.MOUSE_DRAGGED;
                }
            }
            return true;
        }
    }

    private class Rows {

        /**
         * Built on the first getValue: the builder makes the component first, then the facet
         * around it with a new Data.
         */
        private final LazyInit<AbstractVisualFacet> facet = new LazyInit<AbstractVisualFacet>(new Callable<AbstractVisualFacet>() {

            @Override
            public AbstractVisualFacet call() {
                Component comp = builder.makeComponent();
                Data data = new Data();
                return builder.makeFacet(data, comp);
            }
        });

        /**
         * The row index selects nothing; every row of this column within one value model receives
         * the same facet instance.
         */
        private AbstractVisualFacet<?> getFacet(int row) {
            return facet.getValue();
        }
    }

    private static class Columns {

        /**
         * Keyed by column instance; getAndCreateIfAbsent calls make for a missing key, which asks
         * that column for a new Rows.
         */
        private final LazyConcurrentHashMap<PropertyColumnWithVisualFacet, Rows> rows
                = new LazyConcurrentHashMap<PropertyColumnWithVisualFacet, Rows>(new Builder<PropertyColumnWithVisualFacet, Rows>() {

                    @Override
                    public Rows make(PropertyColumnWithVisualFacet key) {
                        return key.createRows();
                    }
                });

        Rows get(PropertyColumnWithVisualFacet key) {
            return rows.getAndCreateIfAbsent(key);
        }
    }
}
