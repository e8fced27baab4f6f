/*
 * Passes strings through unchanged in both directions and is shared as one stateless instance.
 */
package so.ems.client.facet.property.convertor;

import so.ems.client.facet.property.ValueConvertor;

public class StringConvertor implements ValueConvertor {
 
    private static final ValueConvertor INSTANCE = new StringConvertor();

    @Override
    public Class<?> getValueClass() {
        return String.class;
    }

    @Override
    public Object decode(String encodedString) {
        return encodedString;
    }

    @Override
    public String encode(Object value) {
        // A value that is not a String fails the cast with ClassCastException; null is returned as
        // null.
        return (String)value;
    }

    public static ValueConvertor getInstance() {
        return INSTANCE;
    }

}
