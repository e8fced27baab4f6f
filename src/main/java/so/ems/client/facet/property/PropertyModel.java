/*
 * Describes the property table's columns by index: their class, name, column object and count,
 * plus the margin between columns.
 */
package so.ems.client.facet.property;

public interface PropertyModel {
    Class<?> getColumnClass(int columnIndex);

    int getColumnCount();

    String getColumnName(int columnIndex);

    PropertyColumn getColumn(int columnIndex);

    int getColumnMargin();
}
