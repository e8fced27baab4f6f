/*
 * Stand-in for the desktop framework's so.swing.filelist.AbstractFileListModel: a Swing table model
 * of file list rows.
 */
package so.swing.filelist;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractFileListModel extends AbstractTableModel implements FileListModel {

    private static final long serialVersionUID = 1L;

    /**
     * Tells the table that a row changed. Callable from any thread: the event is fired on the Swing
     * thread, and dropped if the row is gone by then.
     */
    public void fireFileListUpdateRow(final int row) {
        Runnable fire = new Runnable() {

            @Override
            public void run() {
                if (row >= 0 && row < getRowCount()) {
                    fireTableRowsUpdated(row, row);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            fire.run();
        } else {
            SwingUtilities.invokeLater(fire);
        }
    }
}
