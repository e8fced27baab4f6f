package so.ems;

/**
 * The digital signature of a stored file, as encoded bytes.
 */
public class EMSDigitSignature {

    private final byte[] encoded;

    public EMSDigitSignature(byte[] encoded) {
        this.encoded = encoded;
    }

    public byte[] getEncoded() {
        return encoded;
    }
}
