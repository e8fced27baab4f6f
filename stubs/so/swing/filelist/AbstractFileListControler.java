/*
 * Stand-in for the desktop framework's so.swing.filelist.AbstractFileListControler: the base of
 * file list controllers, with their texts.
 */
package so.swing.filelist;

import java.text.MessageFormat;

import so.i18n.IntlObj;

public abstract class AbstractFileListControler implements FileListControler {

    /**
     * The bundle of this controller's texts.
     */
    protected abstract String getI18NBaseName();

    /**
     * The text of the pattern in this controller's bundle, formatted with the arguments.
     */
    protected String lng(String pattern, Object[] args) {
        return MessageFormat.format(new IntlObj(getI18NBaseName(), pattern).toString(), args);
    }
}
