/*
 * Stand-in for the desktop framework's AbstractVisualFacet: binds a Swing component to a Data of a
 * visual page. The page is the one in the thread context while the host builds the page's facets.
 */
package so.kernel.core.client.facets;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import so.kernel.client.VisualPage;
import so.kernel.core.Data;
import so.util.Context;

public abstract class AbstractVisualFacet<T extends Component> implements PropertyChangeListener {

    protected Data data;
    protected T component;
    private final VisualPage visualPage;
    private boolean guiInit;

    protected AbstractVisualFacet(Data data, T component) {
        this.data = data;
        this.component = component;
        this.visualPage = (VisualPage) Context.getThreadContext().get(VisualPage.class);
    }

    /**
     * Runs initImpl() only when called by the concrete class's constructor.
     */
    protected final void init(Class<?> caller) {
        if (getClass() == caller) {
            initImpl();
        }
    }

    protected void initImpl() {
        data.addPropertyChangeListener(this);
        if (visualPage != null) {
            visualPage.addPropertyChangeListener(this);
        }
    }

    public VisualPage getVisualPage() {
        return visualPage;
    }

    public Data getData() {
        return data;
    }

    public T getComponent() {
        return component;
    }

    protected boolean isGuiInit() {
        return guiInit;
    }

    /**
     * Shows the Data's content in the component.
     */
    public void dataGUIInit() {
        guiInit = true;
        updateComponent(data.getContent());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("content".equals(evt.getPropertyName())) {
            updateComponent(evt.getNewValue());
        }
    }

    protected abstract void updateComponent(Object value);

    protected abstract void updateData();

    public void uninstallFacet() {
        data.removePropertyChangeListener(this);
        if (visualPage != null) {
            visualPage.removePropertyChangeListener(this);
        }
    }

    public void setEnabled(boolean enabled) {
        component.setEnabled(enabled);
    }
}
