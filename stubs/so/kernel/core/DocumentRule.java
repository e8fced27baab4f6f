/*
 * Stand-in for the desktop framework's document rule: checked before an operation runs.
 */
package so.kernel.core;

public interface DocumentRule {

    /**
     * @return true to veto the operation
     */
    boolean apply(Document document, Operation operation);
}
