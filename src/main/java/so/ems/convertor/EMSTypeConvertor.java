package so.ems.convertor;

import so.ems.MultimediaInfo;

/**
 * Converts a field's content to its media id.
 */
public class EMSTypeConvertor {

    /**
     * Null gives null, a number itself, a MultimediaInfo its media id; anything else is refused.
     */
    public Number convertToNumber(Object content) {
        if (content == null || content instanceof Number) {
            return (Number) content;
        }
        if (content instanceof MultimediaInfo) {
            return ((MultimediaInfo) content).getMediaId();
        }
        throw new IllegalArgumentException("Cannot convert " + content.getClass().getName() + " to a media id");
    }
}
