/*
 * Defines a yes-or-no check that a property cell applies to a candidate value.
 */
package so.ems.client.facet.property;

public interface CellValidator {

    boolean validate(Object value);
}
