package so.ems.cshared.model;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import so.ems.MultimediaInfo;
import so.ems.convertor.EMSTypeConvertor;
import so.ems.cshared.model.task.EMSFldTableModel;
import so.ems.cshared.model.task.EMSFldTableRow;
import so.ems.cshared.model.task.Status;
import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.DocumentRule;
import so.kernel.core.Operation;

/**
 * The EMS state of one document: the table model of each of its fields, and the rule that keeps the
 * document's final action from running while files are not uploaded.
 */
public abstract class AbstractEMSVDModel {

    private static final String TITLE = "EMS";

    private final Document document;
    /**
     * Table models by media id, and those of fields that have no media yet by their Data.
     */
    private final Map<Number, EMSFldTableModel> models = new HashMap<Number, EMSFldTableModel>();
    private final Map<Data, EMSFldTableModel> newModels = new IdentityHashMap<Data, EMSFldTableModel>();

    protected AbstractEMSVDModel(Document document) {
        this.document = document;
        init(document);
    }

    /**
     * On commit, offers to upload the files not uploaded yet, then waits for the running uploads.
     */
    protected void init(Document doc) {
        doc.addRule(new DocumentRule() {

            @Override
            public boolean apply(Document document, Operation operation) {
                if (operation != Operation.COMMIT) {
                    return false;
                }
                return createStartFVAction("Upload", "{0} file(s) are not uploaded yet.", operation,
                        Status.READY, Status.PAUSED, Status.STOPPED, Status.FAILED).process()
                        || createUploadingFVAction("Skip", "{0} file(s) are being uploaded.", operation,
                                Status.STARTED).process();
            }
        }, 300);
    }

    public EMSFldTableModel getFieldTableModel(Data data, EMSTypeConvertor convertor) {
        return getFieldTableModel(data, data.getContent(), convertor);
    }

    /**
     * A value with a media id gives that media's model; one without gives the model kept for the
     * Data.
     */
    public EMSFldTableModel getFieldTableModel(Data data, Object value, EMSTypeConvertor convertor) {
        Number id = value instanceof MultimediaInfo
                ? ((MultimediaInfo) value).getMediaId() : convertor.convertToNumber(value);
        if (id != null) {
            return getFldTableModel(id);
        }
        synchronized (models) {
            EMSFldTableModel model = newModels.get(data);
            if (model == null) {
                model = new EMSFldTableModel(document.getName(), null);
                newModels.put(data, model);
            }
            return model;
        }
    }

    /**
     * Loaded from the server once; a new field's model is taken once the server gave it this id.
     */
    public EMSFldTableModel getFldTableModel(Number id) {
        synchronized (models) {
            EMSFldTableModel model = models.get(id);
            if (model == null) {
                for (EMSFldTableModel newModel : newModels.values()) {
                    if (id.equals(newModel.getFldModel().getMediaId())) {
                        model = newModel;
                    }
                }
                if (model == null) {
                    model = EMSFldTableModel.load(document.getName(), id);
                }
                models.put(id, model);
            }
            return model;
        }
    }

    /**
     * The rows of every field of the document.
     */
    private List<EMSFldTableRow> getRows() {
        List<EMSFldTableModel> tableModels;
        synchronized (models) {
            tableModels = new ArrayList<EMSFldTableModel>(models.values());
            for (EMSFldTableModel model : newModels.values()) {
                if (!tableModels.contains(model)) {
                    tableModels.add(model);
                }
            }
        }
        List<EMSFldTableRow> rows = new ArrayList<EMSFldTableRow>();
        for (EMSFldTableModel tableModel : tableModels) {
            for (int i = 0; i < tableModel.size(); i++) {
                rows.add(tableModel.get(i));
            }
        }
        return rows;
    }

    protected abstract boolean canFree();

    protected abstract void blockVDFinalAction();

    protected abstract void unblockVDFinalAction();

    protected abstract FVAction createStartFVAction(String actionButton, String messagePattern, Operation finalAction, Status... status);

    protected abstract FVAction createUploadingFVAction(String actionButton, String messagePattern, Operation finalAction, Status... status);

    /**
     * Asks the user about the document's upload rows in some of the states, before a final action.
     */
    public static abstract class FVAction {

        protected final AbstractEMSVDModel model;
        protected final Operation finalAction;
        private final String actionButton;
        private final String messagePattern;
        private final List<Status> status;

        public FVAction(AbstractEMSVDModel model, String actionButton, String messagePattern, Operation finalAction, Status... status) {
            this.model = model;
            this.actionButton = actionButton;
            this.messagePattern = messagePattern;
            this.finalAction = finalAction;
            this.status = Arrays.asList(status);
        }

        /**
         * @return true to veto the final action
         */
        public boolean process() {
            List<EMSFldTableRow> rows = new ArrayList<EMSFldTableRow>();
            for (EMSFldTableRow row : model.getRows()) {
                if (row.getFileState() == EMSFldTableRow.FileState.UPLOAD && status.contains(row.getStatus())) {
                    rows.add(row);
                }
            }
            if (rows.isEmpty()) {
                return false;
            }
            String message = MessageFormat.format(messagePattern, rows.size());
            int result = showDialog(rows, message, TITLE, getOptions(rows));
            return processResult(rows, result);
        }

        protected Object[] getOptions(List<EMSFldTableRow> rows) {
            return new Object[]{getUIObject(actionButton), getUIObject("Cancel")};
        }

        /**
         * Shows the message with a progress over the futures, and closes itself with the close
         * option once they are all done. The document's final action is blocked meanwhile.
         */
        protected int closableDialog(final List<Future<Boolean>> futures, String message, String title,
                final Object[] options, int closeOption, final int from, boolean closeEnabled) {
            final Object close = options[closeOption];
            final AtomicBoolean closed = new AtomicBoolean();
            model.blockVDFinalAction();
            try {
                Object progress = createProgress(from, futures.size());
                setEnabled(close, closeEnabled);
                startTaks(new Runnable() {

                    @Override
                    public void run() {
                        int done = from;
                        for (Future<Boolean> future : futures) {
                            setProgerss(done, done + " / " + futures.size());
                            try {
                                future.get();
                            } catch (Exception ex) {
                                // a failed transfer counts as done
                            }
                            done++;
                        }
                        setProgerss(done, done + " / " + futures.size());
                        setEnabled(close, true);
                        // clicked again until the dialog has taken the click
                        while (!closed.get()) {
                            doClick(close);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                                return;
                            }
                        }
                    }
                });
                return showOptionDialog(new Object[]{message, progress}, title, options);
            } finally {
                closed.set(true);
                model.unblockVDFinalAction();
            }
        }

        protected abstract int showDialog(List<EMSFldTableRow> rows, String message, String title, Object[] options);

        protected abstract boolean processResult(List<EMSFldTableRow> rows, int result);

        protected abstract Object getUIObject(String type);

        protected abstract Object createProgress(int from, int to);

        protected abstract void setProgerss(int value, String text);

        protected abstract void setEnabled(Object button, boolean value);

        protected abstract void doClick(Object button);

        protected abstract Thread startTaks(Runnable task);

        protected abstract int showOptionDialog(Object message, String title, Object[] options);
    }

    /**
     * The action button starts every row; anything else vetoes.
     */
    public static abstract class AbstractStartFVAction extends FVAction {

        public AbstractStartFVAction(AbstractEMSVDModel model, String actionButton, String messagePattern, Operation finalAction, Status... status) {
            super(model, actionButton, messagePattern, finalAction, status);
        }

        @Override
        protected boolean processResult(List<EMSFldTableRow> rows, int result) {
            if (result != 0) {
                return true;
            }
            for (EMSFldTableRow row : rows) {
                row.start();
            }
            return false;
        }
    }

    /**
     * The action button skips the rows; anything else vetoes.
     */
    public static abstract class AbstractUploadingFVAction extends FVAction {

        public AbstractUploadingFVAction(AbstractEMSVDModel model, String actionButton, String messagePattern, Operation finalAction, Status... status) {
            super(model, actionButton, messagePattern, finalAction, status);
        }

        /**
         * @return true to veto the final action
         */
        protected abstract boolean skipAction(List<EMSFldTableRow> rows);

        @Override
        protected boolean processResult(List<EMSFldTableRow> rows, int result) {
            return result == 0 ? skipAction(rows) : true;
        }
    }

    /**
     * On close, stops every row and frees the model from the document.
     */
    public static class CloseDocument implements DocumentRule {

        private final AbstractEMSVDModel model;

        protected CloseDocument(AbstractEMSVDModel model) {
            this.model = model;
        }

        @Override
        public boolean apply(Document document, Operation operation) {
            if (operation == Operation.CLOSE && model.canFree()) {
                for (EMSFldTableRow row : model.getRows()) {
                    row.stop();
                }
                document.getContext().set(model.getClass().getName(), null);
            }
            return false;
        }
    }
}
