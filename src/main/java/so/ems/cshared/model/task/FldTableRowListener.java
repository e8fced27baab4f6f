package so.ems.cshared.model.task;

/**
 * Told of every progress or status change of a row.
 */
public interface FldTableRowListener {

    void update(EMSFldTableRow row);
}
