/*
 * Stand-in for the desktop framework's so.kernel.client.VisualDocument: the window side of a
 * document, with the group of its final actions.
 */
package so.kernel.client;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import so.kernel.core.Binder;
import so.kernel.core.Document;

public class VisualDocument {

    private final Document document;
    private final FinalActionGroup finalActionGroup = new FinalActionGroup();

    public VisualDocument(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public Binder getBinder() {
        return document;
    }

    public FinalActionGroup getFinalActionGroup() {
        return finalActionGroup;
    }

    /**
     * Disabled while any key holds it off.
     */
    public static class FinalActionGroup {

        private final Set<Object> disabledBy = new CopyOnWriteArraySet<Object>();

        public void setEnabled(Object key, boolean enabled) {
            if (enabled) {
                disabledBy.remove(key);
            } else {
                disabledBy.add(key);
            }
        }

        public boolean isEnabled() {
            return disabledBy.isEmpty();
        }
    }
}
