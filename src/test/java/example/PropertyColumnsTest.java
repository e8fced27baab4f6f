/*
 * Tests for the property columns of the example's second file list and for how its rows map keys.
 * Cell edits go through JTable's editor. They reach the media's resource properties only after the
 * page writes its data back. Row keys with the !!Prop. prefix reach the field row's context.
 * DefaultPropertyModel fires one event for each real change and refuses a column whose identifier
 * is already taken.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import so.ems.MultimediaInfo;
import so.ems.client.facet.DefaultPropertyColumn;
import so.ems.client.facet.DefaultPropertyModel;
import so.ems.client.facet.property.convertor.StringConvertor;
import so.ems.cshared.model.task.Status;
import so.swing.filelist.FileListTableRow;

public class PropertyColumnsTest extends ExampleFixture {

    /**
     * Must be called on the event thread. It fails the test if row 0's cell cannot enter editing
     * or the edit is not accepted. The cast holds only for columns whose editor is a JTextField.
     */
    private static void edit(JTable table, int column, String text) {
        assertTrue(table.editCellAt(0, column));
        ((JTextField) table.getEditorComponent()).setText(text);
        assertTrue(table.getCellEditor().stopCellEditing());
    }

    @Test
    public void editsFilePropertiesThroughTheirColumns() throws Exception {
        // Copies row 0 of the first list into the second list so that the second list has a row to
        // edit.
        assertTrue(onEdt(() -> example.otherList.copyRows(example.list, list(row(example.list, 0)))));
        JTable table = example.otherList.getTable();
        onEdt(() -> {
            // Columns 2 and 3 are Note and Remark, because the example adds the file name and
            // progress columns ahead of them.
            edit(table, 2, "first");
            edit(table, 3, "second");
            return null;
        });
        assertEquals("first", table.getValueAt(0, 2));
        assertEquals("second", table.getValueAt(0, 3));
        // The edits appear in otherFiles' content only after updateData writes the page back.
        example.page.updateData();
        Map<String, String> properties = ((MultimediaInfo) example.otherFiles.getContent()).getResources().next().getProperties();
        assertEquals("first", properties.get("note"));
        assertEquals("second", properties.get("remark"));
        // user was not edited here; it is the same tester value that row 0 carries as !!Prop.user.
        assertEquals("tester", properties.get("user"));
    }

    @Test
    public void rowKeysReachTheFieldRow() {
        FileListTableRow row = row(example.list, 0);
        row.set("!!Prop.note", "n");
        assertEquals("n", tableRow(row).getContext().get("!!Prop.note"));
        assertEquals("tester", row.get("!!Prop.user"));
        assertEquals(Status.READY, row.get("EMS.Status"));
        assertEquals(12L, row.get("!FileLenght"));
        // Context is a key the row refuses to set, and it throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> row.set("Context", null));
        example.page.updateData();
        assertTrue(example.files.getContent() instanceof MultimediaInfo);
    }

    @Test
    public void propertyModelFiresItsChangesAndRefusesATakenIdentifier() {
        DefaultPropertyModel model = new DefaultPropertyModel();
        List<String> events = new ArrayList<String>();
        model.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        model.addFileNameColumn();
        model.setColumnMargin(3);
        // Setting the same margin a second time fires nothing, so events holds only one
        // columnMargin entry.
        model.setColumnMargin(3);
        assertEquals(Arrays.asList("addColumn", "columnMargin"), events);
        // "name" is taken as the identifier by addFileNameColumn, so the column is refused and the
        // count stays at 1.
        assertThrows(IllegalArgumentException.class, () -> model.addColumn(
                new DefaultPropertyColumn("name", "File name", null, StringConvertor.getInstance())));
        assertEquals(1, model.getColumnCount());
    }
}
