/*
 * Stand-in for the desktop framework's so.kernel.core.Data: one field of a document, with its
 * content and the content it was loaded with.
 */
package so.kernel.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Data {

    private final PropertyChangeSupport pcSupport = new PropertyChangeSupport(this);
    private final String name;
    private final String longName;
    private final Object originalContent;
    private Object content;

    public Data() {
        this(null, null, null);
    }

    public Data(String name, String longName, Object content) {
        this.name = name;
        this.longName = longName;
        this.originalContent = content;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    public Object getContent() {
        return content;
    }

    public Object getOriginalContent() {
        return originalContent;
    }

    /**
     * Fires "content" to the listeners when the content changes.
     */
    public void tryToSetContent(Object content) {
        Object old = this.content;
        this.content = content;
        pcSupport.firePropertyChange("content", old, content);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.removePropertyChangeListener(listener);
    }
}
