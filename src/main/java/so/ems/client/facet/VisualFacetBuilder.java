/*
 * Creates a Swing component, then the visual facet that binds it to a Data object.
 */
package so.ems.client.facet;

import java.awt.Component;

import so.kernel.core.Data;
import so.kernel.core.client.facets.AbstractVisualFacet;

public interface VisualFacetBuilder<T extends Component> {

    T makeComponent();

    AbstractVisualFacet<T> makeFacet(Data data, T component);
}
