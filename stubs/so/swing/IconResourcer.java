/*
 * Stand-in for the desktop framework's so.swing.IconResourcer: loads icons from the class path.
 */
package so.swing;

import java.net.URL;

import javax.swing.ImageIcon;

public final class IconResourcer {

    private IconResourcer() {
    }

    /**
     * The path is a class-path resource such as "img/sign_none.gif"; a missing resource gives null.
     */
    public static ImageIcon getIcon(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        URL url = IconResourcer.class.getClassLoader().getResource(name);
        return url == null ? null : new ImageIcon(url);
    }
}
