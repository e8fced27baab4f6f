package so.ems.cshared.model.task;

/**
 * The transfer state of a row.
 */
public enum Status {
    READY,
    STARTED,
    PAUSED,
    STOPPED,
    FINISHED,
    FAILED
}
