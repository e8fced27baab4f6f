package so.ems.cshared.model.task;

/**
 * Work queued on a row, run once its file has been downloaded.
 */
public interface ResourceAction {

    void run(EMSFldTableRow row);
}
