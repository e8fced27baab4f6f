/*
 * Client-side EMS transport wiring to the desktop kernel. It reports a KTL transport carrying the
 * current desktop user id, and registers an EMSKTLHandler for a channel under the result the
 * server returned for the channel request. Client events are forwarded over the desktop's current
 * server connection.
 */
package so.ems.client.transporter;

import java.rmi.RemoteException;

import so.ems.cshared.transporter.EMSClientTransporterSpi;
import so.ems.transporter.EMSChannel;
import so.ems.transporter.EMSKTLHandler;
import so.ems.transporter.EMSTransportInfo;
import so.kernel.client.DesktopMain;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.KernelEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;

public class EMSClientTransporterSpiImpl implements EMSClientTransporterSpi {
    public EMSTransportInfo getEMSTransportInfo() {
        EMSTransportInfo transportInfo = new EMSTransportInfo();
        transportInfo.setTransportType(EMSTransportInfo.TransportType.KTL);
        transportInfo.setUserId(DesktopMain.getUserId());
        return transportInfo;
    }

    /**
     * The server's request result is passed unchanged as the wildcard registration key.
     */
    public void startChannel(EMSChannel channel, Object serverChannelRequestResult) throws RemoteException {
        DesktopMain.registerWildCard(serverChannelRequestResult, new EMSKTLHandler(channel));
    }

    public KernelEvent applyClientEvent(String binderName, KernelEvent kernelEvent) throws RemoteException, ServerTemporaryOutException {
        return getConnection().applyClientEvent(binderName, kernelEvent);
    }
    /**
     * The connection is fetched from DesktopMain on each call rather than cached, so events use
     * whatever connection it currently holds.
     */
    private ConnectionToServer getConnection() {
        return DesktopMain.getConnection();
    }
}
