/*
 * Holds one client model per document and links it to the visual document once one is known.
 * Lookups are keyed by this class in the document's context and made under that context's lock, so
 * every caller shares the same instance. The visual document supplies the final action group that
 * the model enables and disables. Two inner action classes carry out the shared base class's hooks
 * with Swing parts: option dialogs parented on the desktop window, buttons, progress bars and
 * plain threads. The factory methods at the end hand these to the base class.
 */
package so.ems.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JProgressBar;

import so.ems.cshared.model.AbstractEMSVDModel;
import so.ems.cshared.model.task.EMSFldTableRow;
import so.ems.cshared.model.task.Status;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.swing.KButton;
import so.swing.KOptionPane;
import so.util.Context;

final public class EMSVDModel extends AbstractEMSVDModel {

    /**
     * Null until a visual document is attached; the overridden init, canFree and the final-action
     * methods all depend on it.
     */
    private VisualDocument doc;

    private int uploading = 0;

    EMSVDModel(Document document) {
        super(document);
    }

    /**
     * The field must be set before the document-level init runs, because that override does
     * nothing while the field is still null.
     */
    private void init(VisualDocument doc) {
        this.doc = doc;
        init(doc.getDocument());
    }

    @Override
    protected void init(Document doc) {
        // This is the field, not the parameter. Without a visual document, no close rule is added
        // and the base init is skipped.
        if (this.doc != null) {
            doc.addRule(new CloseDocument(this) {}, 290);
            super.init(doc);
        }
    }

    /**
     * True only when a visual document is attached and it still holds a document.
     */
    protected boolean canFree() {
        return doc != null && doc.getDocument() != null;
    }

    /**
     * Needs an attached visual document; with the field still null this call throws
     * NullPointerException.
     */
    protected void blockVDFinalAction() {
        doc.getFinalActionGroup().setEnabled(this, false);
    }

    protected void unblockVDFinalAction() {
        doc.getFinalActionGroup().setEnabled(this, true);
    }

    /**
     * Attaches the visual document only on the first call that finds none. Later calls return the
     * same model and leave the attached document as it is.
     */
    public static EMSVDModel getInstance(VisualDocument doc) {
        EMSVDModel model = getInstance(doc.getDocument());
        if (model.doc == null) {
            model.init(doc);
        }
        return model;
    }

    /**
     * The context lock makes the lookup and the store one step, so two threads asking for the same
     * document cannot create two models.
     */
    public static EMSVDModel getInstance(Document doc) {
        Context docCtx = doc.getContext();
        synchronized (docCtx) {
            EMSVDModel model = (EMSVDModel) docCtx.get(EMSVDModel.class);
            if (model == null) {
                model = new EMSVDModel(doc);
                docCtx.set(EMSVDModel.class, model);
            }
            return model;
        }
    }

    /**
     * Carries out the base start action's UI hooks with Swing widgets.
     */
    private class StartFVAction extends AbstractStartFVAction {

        protected JProgressBar progressBar;

        StartFVAction(String actionButton, String messagePattern, Operation finalAction, Status... status) {
            super(EMSVDModel.this, actionButton, messagePattern, finalAction, status);
        }

        /**
         * The rows are not used here; only the message, title and options reach the warning
         * dialog.
         */
        protected int showDialog(List<EMSFldTableRow> rows, String message, String title, Object[] options) {
            return KOptionPane.showOptionDialog(DesktopMain.sharedInstance(),
                    message, title, KOptionPane.DEFAULT_OPTION,
                    KOptionPane.WARNING_MESSAGE, null, options,
                    null);
        }

        /**
         * "OK" gets a KButton and any other type gets a plain JButton labelled with that type.
         */
        protected Object getUIObject(String type) {
            if ("OK".equals(type)) {
                return new KButton("OK");
            }
            return new JButton(type);
        }

        /**
         * Keeps the new bar, which setProgerss later updates, so this must be called first.
         */
        protected Object createProgress(int from, int to) {
            progressBar = new JProgressBar(from, to);
            progressBar.setStringPainted(true);
            return progressBar;
        }

        /**
         * Sets both the numeric value and the painted text shown on the bar.
         */
        protected void setProgerss(int value, String text) {
            progressBar.setValue(value);
            progressBar.setString(text);
        }

        protected void setEnabled(Object button, boolean value) {
            ((JButton)button).setEnabled(value);
        }

        protected void doClick(Object button) {
            ((JButton)button).doClick();
        }

        /**
         * The task starts at once on a new thread, and that thread is returned to the caller.
         */
        protected Thread startTaks(Runnable task) {
            Thread t= new Thread(task);
            t.start();
            return t;
        }

        protected int showOptionDialog(Object message, String title, Object[] options) {
            return KOptionPane.showOptionDialog(DesktopMain.sharedInstance(),
                message, title, KOptionPane.DEFAULT_OPTION,
                KOptionPane.WARNING_MESSAGE, null, options,
                null);
        }

    }

    /**
     * Carries out the upload action's hooks. It starts every row when the dialog opens and adds a
     * Finish button when a final action exists.
     */
    private class UploadingFVAction extends AbstractUploadingFVAction {

        protected JProgressBar progressBar;

        UploadingFVAction(String actionButton, String messagePattern, Operation finalAction, Status... status) {
            super(EMSVDModel.this, actionButton, messagePattern, finalAction, status);
        }

        /**
         * Asks every row to stop, then checks their status after one second. It returns true if
         * any row has not reached STOPPED; an empty list returns false.
         */
        protected boolean skipAction(List<EMSFldTableRow> rows) {
            for (EMSFldTableRow row : rows) {
                row.stop();
            }
            // The pause gives the rows time to stop. If it is interrupted, the exception is logged
            // and the status check still runs.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(EMSVDModel.class.getName()).log(Level.SEVERE, null, ex);
            }
            for (EMSFldTableRow row : rows) {
                if (row.getStatus() != Status.STOPPED) {
                    return true;
                }
            }
            return false;
        }

        /**
         * With a final action, the base options get a disabled Finish button added at the end. For
         * example, two base options become three, with Finish at index 2.
         */
        @Override
        protected Object[] getOptions(List<EMSFldTableRow> rows) {
            if (finalAction != null) {
                Object[] options = super.getOptions(rows);
                Object[] rval = new Object[options.length + 1];
                System.arraycopy(options, 0, rval, 0, options.length);
                JButton finish = new JButton("Finish");
                finish.setEnabled(false);
                rval[rval.length - 1] = finish;
                return rval;
            } else {
                // Without a final action, the only choice is a single OK button.
                return new Object[]{new KButton("OK")};
            }
        }

        /**
         * Every row's task starts before the dialog opens. The futures collected here let the
         * dialog follow the rows as they finish.
         */
        protected int showDialog(List<EMSFldTableRow> rows, String message, String title, Object[] options) {
            List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>();
            for (EMSFldTableRow row : rows) {
                futures.add(row.start());
            }
            // With a final action, the index passed is that of the Finish button, the last option;
            // otherwise index 0 is passed.
            if (finalAction != null) {
                return closableDialog(futures, message, title, options, options.length - 1, 0, false);
            }
            return closableDialog(futures, message, title, options, 0, 0, false);
        }

        @Override
        protected boolean processResult(List<EMSFldTableRow> rows, int result) {
            if (finalAction != null) {
                // Builds the options again only to learn their count, so the Finish index matches
                // the one getOptions gives.
                if (result == getOptions(rows).length - 1) {
                    return false;
                }

                return super.processResult(rows, result);
            }
            return false;
        }

        protected Object getUIObject(String type) {
            if ("OK".equals(type)) {
                return new KButton("OK");
            }
            return new JButton(type);
        }

        protected Object createProgress(int from, int to) {
            progressBar = new JProgressBar(from, to);
            progressBar.setStringPainted(true);
            return progressBar;
        }

        protected void setProgerss(int value, String text) {
            progressBar.setValue(value);
            progressBar.setString(text);
        }

        protected void setEnabled(Object button, boolean value) {
            ((JButton)button).setEnabled(value);
        }

        protected void doClick(Object button) {
            ((JButton)button).doClick();
        }

        protected Thread startTaks(Runnable task) {
            Thread t= new Thread(task);
            t.start();
            return t;
        }

        protected int showOptionDialog(Object message, String title, Object[] options) {
            return KOptionPane.showOptionDialog(DesktopMain.sharedInstance(),
                message, title, KOptionPane.DEFAULT_OPTION,
                KOptionPane.WARNING_MESSAGE, null, options,
                null);
        }

    }

    /**
     * Hook that the base model calls to get the Swing start action bound to this model.
     */
    protected FVAction createStartFVAction(String actionButton, String messagePattern, Operation finalAction, Status... status) {
        return new StartFVAction(actionButton, messagePattern, finalAction, status);
    }

    protected FVAction createUploadingFVAction(String actionButton, String messagePattern, Operation finalAction, Status... status) {
        return new UploadingFVAction(actionButton, messagePattern, finalAction, status);
    }

}
