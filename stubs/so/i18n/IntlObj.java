/*
 * Stand-in for the desktop framework's so.i18n.IntlObj: a text key in a bundle. There are no
 * translation bundles here, so toString() gives the key itself.
 */
package so.i18n;

public class IntlObj {

    private final String key;

    public IntlObj(String base, String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
