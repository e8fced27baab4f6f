/*
 * Stand-in for the desktop framework's signature service: only the process type that a plug-in
 * reads from the thread context under "Sign:ProcessType".
 */
package so.kernel.core.notary;

public interface SignatureService {

    enum ProcessType {
        SIGN,
        VERIFY
    }
}
