/*
 * Converts property values of one class to encoded strings and back.
 */
package so.ems.client.facet.property;

public interface ValueConvertor {

    Class<?> getValueClass();

    Object decode(String encodedString);

    String encode(Object value);

}
