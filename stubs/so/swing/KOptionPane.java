/*
 * Stand-in for the desktop framework's so.swing.KOptionPane: a JOptionPane whose option dialog is
 * also closed by a click on a button passed as an option.
 */
package so.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class KOptionPane extends JOptionPane {

    private static final long serialVersionUID = 1L;

    public KOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    /**
     * Answers the index of the chosen option, or CLOSED_OPTION. A click on a button given as an
     * option, by the user or by doClick() from any thread, closes the dialog and answers that
     * button's index; a click after this call but before the dialog shows closes it once shown.
     * The dialog always runs on the Swing thread.
     */
    public static int showOptionDialog(final Component parent, final Object message, final String title,
            final int optionType, final int messageType, final Icon icon, final Object[] options, final Object initialValue) {
        final ButtonChoice choice = new ButtonChoice();
        // Listen at once, on the calling thread, so no click is missed while the dialog is built.
        setListening(options, choice, true);
        try {
            return onSwing(new DialogTask() {

                @Override
                int show() {
                    return showOptionDialogImpl(parent, message, title, optionType, messageType, icon, options, initialValue, choice);
                }
            });
        } finally {
            setListening(options, choice, false);
        }
    }

    public static int showConfirmDialog(final Component parent, final Object message, final String title,
            final int optionType, final int messageType) {
        return onSwing(new DialogTask() {

            @Override
            int show() {
                return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
            }
        });
    }

    private static int showOptionDialogImpl(Component parent, Object message, String title, int optionType,
            int messageType, Icon icon, Object[] options, Object initialValue, final ButtonChoice choice) {
        KOptionPane pane = new KOptionPane(message, messageType, optionType, icon, options, initialValue);
        JDialog dialog = pane.createDialog(parent, title);
        choice.pane = pane;
        choice.dialog = dialog;
        dialog.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                choice.close();
            }
        });
        try {
            pane.selectInitialValue();
            dialog.setVisible(true);
        } finally {
            dialog.dispose();
        }
        Object value = choice.clicked.get() != null ? choice.clicked.get() : pane.getValue();
        if (value == null || value == UNINITIALIZED_VALUE) {
            return CLOSED_OPTION;
        }
        for (int i = 0; i < options.length; i++) {
            if (value.equals(options[i])) {
                return i;
            }
        }
        return CLOSED_OPTION;
    }

    private static void setListening(Object[] options, ActionListener listener, boolean listen) {
        for (Object option : options) {
            if (option instanceof AbstractButton) {
                if (listen) {
                    ((AbstractButton) option).addActionListener(listener);
                } else {
                    ((AbstractButton) option).removeActionListener(listener);
                }
            }
        }
    }

    private static int onSwing(DialogTask dialog) {
        if (SwingUtilities.isEventDispatchThread()) {
            return dialog.show();
        }
        try {
            SwingUtilities.invokeAndWait(dialog);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
        return dialog.result;
    }

    /**
     * Shows a dialog; run() keeps its answer, CLOSED_OPTION until then.
     */
    private abstract static class DialogTask implements Runnable {

        private int result = CLOSED_OPTION;

        abstract int show();

        @Override
        public void run() {
            result = show();
        }
    }

    /**
     * The first button option clicked; it closes the dialog on the Swing thread once the dialog is
     * visible.
     */
    private static final class ButtonChoice implements ActionListener {

        private final AtomicReference<Object> clicked = new AtomicReference<Object>();
        private volatile JOptionPane pane;
        private volatile JDialog dialog;

        @Override
        public void actionPerformed(ActionEvent e) {
            clicked.compareAndSet(null, e.getSource());
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    close();
                }
            });
        }

        void close() {
            if (clicked.get() != null && dialog != null && dialog.isVisible()) {
                pane.setValue(clicked.get());
                dialog.setVisible(false);
            }
        }
    }
}
