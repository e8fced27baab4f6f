/*
 * Stand-in for the desktop framework's so.util.IOUtil: numbers by type code, strings, byte arrays
 * and lengths on data streams. Strings and byte arrays may be null.
 */
package so.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IOUtil {

    private IOUtil() {
    }

    /**
     * 0 byte, 1 short, 2 int, 3 long, 4 float, 5 double; 6 for null.
     */
    public static int getNumberType(Number n) {
        if (n == null) {
            return 6;
        } else if (n instanceof Byte) {
            return 0;
        } else if (n instanceof Short) {
            return 1;
        } else if (n instanceof Integer) {
            return 2;
        } else if (n instanceof Long) {
            return 3;
        } else if (n instanceof Float) {
            return 4;
        }
        return 5;
    }

    /**
     * Type 6 writes the type that getNumberType picks (-1 for null) and then the value.
     */
    public static void writeNumber(DataOutputStream out, int type, Number n) throws IOException {
        switch (type) {
            case 0:
                out.writeByte(n.byteValue());
                break;
            case 1:
                out.writeShort(n.shortValue());
                break;
            case 2:
                out.writeInt(n.intValue());
                break;
            case 3:
                out.writeLong(n.longValue());
                break;
            case 4:
                out.writeFloat(n.floatValue());
                break;
            case 5:
                out.writeDouble(n.doubleValue());
                break;
            case 6:
                int t = getNumberType(n);
                out.writeByte(t == 6 ? -1 : t);
                if (t != 6) {
                    writeNumber(out, t, n);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown number type " + type);
        }
    }

    public static Number readNumber(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 0:
                return in.readByte();
            case 1:
                return in.readShort();
            case 2:
                return in.readInt();
            case 3:
                return in.readLong();
            case 4:
                return in.readFloat();
            case 5:
                return in.readDouble();
            case 6:
                int t = in.readByte();
                return t < 0 ? null : readNumber(in, t);
            default:
                throw new IOException("Unknown number type " + type);
        }
    }

    public static void writeLen(DataOutputStream out, int len) throws IOException {
        out.writeInt(len);
    }

    public static int readLen(DataInputStream in) throws IOException {
        return in.readInt();
    }

    public static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    public static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    public static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        writeLen(out, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            out.write(bytes);
        }
    }

    public static byte[] readBytes(DataInputStream in) throws IOException {
        int len = readLen(in);
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        in.readFully(bytes);
        return bytes;
    }
}
