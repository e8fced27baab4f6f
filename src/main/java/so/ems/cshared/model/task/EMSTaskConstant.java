package so.ems.cshared.model.task;

/**
 * Base of the classes that hold EMS constants.
 */
public class EMSTaskConstant {

    protected EMSTaskConstant() {
    }
}
