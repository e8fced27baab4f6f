/*
 * Stand-in for the desktop framework's so.kernel.core.Operation: a document's final operations.
 */
package so.kernel.core;

public enum Operation {
    COMMIT,
    CLOSE
}
