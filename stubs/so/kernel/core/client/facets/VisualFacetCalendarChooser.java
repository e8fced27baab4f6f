/*
 * Stand-in for the desktop framework's calendar chooser facet: a date field shown in its format.
 */
package so.kernel.core.client.facets;

import javax.swing.JComponent;

import so.kernel.core.Data;
import so.swing.i18n.format.DateFormatProxy;

public abstract class VisualFacetCalendarChooser extends AbstractVisualFacet<JComponent> {

    protected VisualFacetCalendarChooser(Data data, JComponent component) {
        super(data, component);
    }

    public abstract DateFormatProxy getFormat();
}
