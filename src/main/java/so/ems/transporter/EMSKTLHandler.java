package so.ems.transporter;

import java.io.IOException;

import so.kernel.client.DesktopMain;

/**
 * Hands the server's messages for one transfer to its channel.
 */
public class EMSKTLHandler implements DesktopMain.WildCardHandler {

    private final EMSChannel channel;

    public EMSKTLHandler(EMSChannel channel) {
        this.channel = channel;
    }

    @Override
    public Object handle(Object message) throws IOException {
        return channel.handle(message);
    }
}
