package so.ems.client.facet;

import so.ems.cshared.model.task.EMSTaskConstant;

/**
 * The TR_ constants are row keys. For TR_CONTEXT, EMSFileListTableRow.get returns the whole row
 * context and set refuses the key.
 */
public final class EMSFacetConstant extends EMSTaskConstant {

    /**
     * Nazev kontextu radku.
     */
    public static final String TR_CONTEXT = "Context";

    /**
     * Nazev modelu a instance ressourcu
     */
    public static final String TR_EMSRESMODEL = "EMS.ResourceModel";

    /**
     * Status ressource.
     */
    public static final String TR_EMSSTATUS = "EMS.Status";

    /**
     * Operace nad ressourcemi.
     */
    public static final String TR_EMSOPERATIONS = "EMS.Operations";

    /**
     * Nelze vytvaret instance.
     */
    private EMSFacetConstant() {
    }
}
