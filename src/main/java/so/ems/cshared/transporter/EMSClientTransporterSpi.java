/*
 * Three operations carry all of EMS's traffic to the server: the transport info sent with each
 * request, named requests sent as KernelEvents to a binder, and a channel started under a key the
 * server returned earlier.
 */
package so.ems.cshared.transporter;

import java.rmi.RemoteException;

import so.ems.transporter.EMSChannel;
import so.ems.transporter.EMSTransportInfo;
import so.kernel.core.KernelEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;

/**
 * The only way EMS talks to its server; found with ServiceLoader.
 */
public interface EMSClientTransporterSpi {

    EMSTransportInfo getEMSTransportInfo();

    void startChannel(EMSChannel channel, Object serverChannelRequestResult) throws RemoteException;

    KernelEvent applyClientEvent(String binderName, KernelEvent kernelEvent) throws RemoteException, ServerTemporaryOutException;
}
