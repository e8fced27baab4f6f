/*
 * Binds a KFileList to a Data value holding EMS field information. The constructor builds an
 * EMSFileListModel, its value model and an EMSFileListControler, installs them on the component
 * and hands the controller a field table model derived from the data. Property change events drive
 * the rest: "EMSFldModel" moves listeners and rebuilds the list rows, while "Facet.UpdateData" and
 * "UpdateData" copy the field model's state back into Data. updateComponent, updateData and
 * uninstallFacet synchronize on the facet, and uninstallFacet puts a default controller and model
 * back on the component.
 */
package so.ems.client.facet;

import java.beans.PropertyChangeEvent;

import so.ems.client.facet.property.PropertyModel;
import so.ems.client.model.EMSVDModel;
import so.ems.convertor.EMSTypeConvertor;
import so.ems.cshared.model.EMSFldModel;
import so.ems.cshared.model.task.EMSFldTableModel;
import so.ems.cshared.model.task.EMSFldTableRow;
import so.i18n.IntlObj;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualPage;
import so.kernel.core.Binder;
import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.swing.filelist.DefaultFileListControler;
import so.swing.filelist.DefaultFileListModel;
import so.swing.filelist.FileListControler;
import so.swing.filelist.FileListTableRow;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;
import so.util.Context;

public class VisualFacetEMS extends AbstractVisualFacet<KFileList> {

    private EMSFileListControler controler;

    private final EMSTypeConvertor convertor;

    public VisualFacetEMS(VisualPage visualPage, Data data, KFileList component, EMSTypeConvertor convertor,
            KFileFilter fileFilter, boolean autoDownload, boolean autoUpload, KFileList.Buttons... disabledButtons) {
        // Uses the default property columns when the caller gives no PropertyModel.
        this(visualPage, data, component, convertor, fileFilter, autoDownload, autoUpload,
                DefaultPropertyModel.createModelWithDefaultColumns(), disabledButtons);
    }

    public VisualFacetEMS(VisualPage visualPage, Data data, KFileList component, EMSTypeConvertor convertor,
            KFileFilter fileFilter, boolean autoDownload, boolean autoUpload, PropertyModel propertyModel, KFileList.Buttons... disabledButtons) {
        super(data, component);
        // The convertor is needed later by updateComponent to build field models, so a null one
        // fails at construction.
        if (convertor == null) {
            throw new NullPointerException("The argument convertor must be not null value.");
        }
        this.convertor = convertor;

        EMSVDModel emsModel = EMSVDModel.getInstance(getVisualPage().getVisualDocument());

        // When this page is the one stored in the thread context under "VisualPage.loadDesktop",
        // the data content is reset to its original content before the field model is built from
        // it.
        if (visualPage == Context.getThreadContext().get("VisualPage.loadDesktop", VisualPage.class)) {
            data.tryToSetContent(data.getOriginalContent());
        }

        EMSFldTableModel emsField = emsModel.getFieldTableModel(data, convertor);

        // Setup model, data and control for component
        component.setEditable(true);
        EMSFileListModel model = new EMSFileListModel(propertyModel);
        PropertyValueModelImpl propertyValueModel = model.getValueModel();
        controler = new EMSFileListControler(propertyValueModel, model, fileFilter, autoDownload, autoUpload);
        // Listening is set up before setEMSFldModel below, so any property change the controller
        // fires from that call already reaches propertyChange.
        controler.addPropertyChangeListener(this);
        component.setControler(controler);
        component.setModel(model);

        controler.setEMSFldModel(emsField);

        init(VisualFacetEMS.class);

        component.setVisibleButtons(false, disabledButtons);
    }

    @Override
    protected void initImpl() {
        super.initImpl();
        // Copies list state into Data first, then initialises the GUI if that has not happened and
        // the document has no open transaction.
        updateData();
        if (!isGuiInit() && isDetailViewOperation()) {
            dataGUIInit();
        }
    }

    /**
     * Detaches this facet from the old field model, clears the list, then attaches to the new
     * model and adds one row per field entry, made by the controller; a null new model leaves the
     * list empty.
     */
    private void updateModel(EMSFldTableModel oldModel, EMSFldTableModel newModel) {
        if (oldModel != null) {
            oldModel.removePropertyChangeListener(this);
            oldModel.unuse(controler);
        }
        EMSFileListModel model = (EMSFileListModel) component.getModel();
        model.clear();
        if (newModel != null) {
            newModel.addPropertyChangeListener(this);
            newModel.use(controler);
            for (int i = 0; i < newModel.size(); i++) {
                EMSFldTableRow tableRow = newModel.get(i);
                FileListTableRow row = controler.createRow(component, tableRow);
                model.add(row);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // "Facet.UpdateData" and "EMSFldModel" are handled here alone and skip the superclass;
        // every other event goes to the superclass first, and "UpdateData" also triggers
        // updateData afterwards.
        if ("Facet.UpdateData".equals(evt.getPropertyName())) {
            updateData();
            return;
        }
        if ("EMSFldModel".equals(evt.getPropertyName())) {
            updateModel((EMSFldTableModel) evt.getOldValue(), (EMSFldTableModel) evt.getNewValue());
            return;
        }
        super.propertyChange(evt);
        if ("UpdateData".equals(evt.getPropertyName())) {
            updateData();
        }
    }

    @Override
    public void uninstallFacet() {
        FileListControler flc = component.getControler();
        synchronized (this) {
            // Runs only while the component still uses this facet's controller, so a second
            // uninstall does nothing here.
            if (flc == controler) {
                controler.getEMSFldModel().unuse(controler);
                controler.getEMSFldModel().removePropertyChangeListener(this);

                component.setControler(new DefaultFileListControler());
                component.setModel(new DefaultFileListModel());
            }
        }
        super.uninstallFacet();
    }

    protected synchronized void updateComponent(Object value) {
        if(component == null) return;
        EMSFileListControler controler = (EMSFileListControler) this.component.getControler();
        // Requires that the component's controller is still the one this facet installed.
        if (controler != this.controler) {
            throw new IllegalStateException("Different controllers");
        }

        EMSFldTableModel fldTableModel = controler.getEMSFldModel();
        if(fldTableModel == null) {
            return;
        }
        EMSVDModel emsModel = EMSVDModel.getInstance(getVisualPage().getVisualDocument());
        // Builds a field table model from the given value; installing it on the controller
        // replaces the list content.
        EMSFldTableModel emsField = emsModel.getFieldTableModel(data, value, convertor);
        controler.setEMSFldModel(emsField);
    }

    protected synchronized void updateData() {
        // Editing is stopped before the field model is read.
        component.stopEditiong();
        EMSFldModel emsField = ((EMSFileListControler) component.getControler()).getEMSFldModel().getFldModel();
        if (emsField.isModified()) {
            getData().tryToSetContent(emsField.getMultimediaInfoForCommit());
        } else {
            Object val = getData().getOriginalContent();
            // Unmodified field model: Data goes back to its original content, except when the
            // content is null and the original is not; for example original "A" with content null
            // returns and leaves the content null.
            if (getData().getContent() == null && val != null) {
                return;
            }
            getData().tryToSetContent(getData().getOriginalContent());
        }
    }

    public String typeVerification(Object value) {
        /* ems info is not viable */
        return null;
    }

    /**
     * @return true, when the operation on document is detail open or modify
     */
    private boolean isDetailViewOperation() {
        VisualDocument visualDocument = getVisualPage().getVisualDocument();
        // True when a document exists and its binder has no transaction.
        return visualDocument != null
                && visualDocument.getBinder().getTransaction() == null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (component == null || data == null) return;
        VisualDocument visualDocument = getVisualPage().getVisualDocument();
        if (visualDocument == null) {
            return;
        }

        Binder binder = visualDocument.getBinder();

        // A committed Document goes to the superclass; an uncommitted one only toggles list
        // editability, and a binder that is not a Document changes nothing.
        if (binder instanceof Document) {
            Document doc = (Document) binder;
            if (doc.isDocumentCommited()) {
                // Document cannot be modified
                super.setEnabled(enabled);
                return;
            }
            component.setEditable(enabled);
        }
    }

    public void setVisibleButtons(boolean visible, KFileList.Buttons... buttons) {
        getComponent().setVisibleButtons(visible, buttons);
    }

    static IntlObj lng(String key) {
        // Wraps the key in an IntlObj under the "EMS" name.
        return new IntlObj("EMS", key);
    }
}
