/*
 * Stand-in for the desktop framework's so.swing.KButton: a plain JButton.
 */
package so.swing;

import javax.swing.JButton;

public class KButton extends JButton {

    private static final long serialVersionUID = 1L;

    public KButton(String text) {
        super(text);
    }
}
