package so.ems.transporter;

/**
 * Sent as the first argument of every request: how the files travel and for which user.
 */
public class EMSTransportInfo {

    public enum TransportType {
        KTL
    }

    private TransportType transportType;
    private String userId;

    public TransportType getTransportType() {
        return transportType;
    }

    public void setTransportType(TransportType transportType) {
        this.transportType = transportType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
