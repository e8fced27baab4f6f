/*
 * Stand-in for the desktop framework's so.kernel.client.VisualPage: one page of a visual document.
 * Its facets listen to it; the host's commit first sends them "UpdateData".
 */
package so.kernel.client;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class VisualPage {

    private final PropertyChangeSupport pcSupport = new PropertyChangeSupport(this);
    private final VisualDocument visualDocument;

    public VisualPage(VisualDocument visualDocument) {
        this.visualDocument = visualDocument;
    }

    public VisualDocument getVisualDocument() {
        return visualDocument;
    }

    /**
     * Asks every facet of the page to write its component's state into its Data.
     */
    public void updateData() {
        pcSupport.firePropertyChange("UpdateData", null, null);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.removePropertyChangeListener(listener);
    }
}
