/*
 * Stand-in for the desktop framework's so.kernel.core.ConnectionToServer: the client's line to the
 * server.
 */
package so.kernel.core;

import java.rmi.RemoteException;

import so.kernel.core.exceptions.ServerTemporaryOutException;

public interface ConnectionToServer {

    KernelEvent applyClientEvent(String binderName, KernelEvent event) throws RemoteException, ServerTemporaryOutException;
}
