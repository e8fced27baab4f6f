/*
 * Stand-in for the desktop framework's so.kernel.core.Binder: what a visual document is bound to.
 * A null transaction means the document is only opened for viewing or modifying.
 */
package so.kernel.core;

public class Binder {

    public Object getTransaction() {
        return null;
    }
}
