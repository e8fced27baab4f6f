package so.ems.cshared.model.task;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The actions a row keeps in its context under this class.
 */
public class ResourceActions extends CopyOnWriteArrayList<ResourceAction> {

    private static final long serialVersionUID = 1L;
}
