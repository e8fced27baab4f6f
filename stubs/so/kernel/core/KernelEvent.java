/*
 * Stand-in for the desktop framework's so.kernel.core.KernelEvent: a named message with arguments
 * between client and server.
 */
package so.kernel.core;

public class KernelEvent {

    private final String name;
    private final Object[] args;

    public KernelEvent(String name, Object... args) {
        this.name = name;
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public Object getArg(int index) {
        return args[index];
    }
}
