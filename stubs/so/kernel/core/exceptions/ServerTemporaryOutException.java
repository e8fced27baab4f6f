/*
 * Stand-in for the desktop framework's ServerTemporaryOutException: the server cannot answer now.
 */
package so.kernel.core.exceptions;

public class ServerTemporaryOutException extends Exception {

    private static final long serialVersionUID = 1L;
}
