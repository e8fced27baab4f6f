/*
 * Stand-in for the desktop framework's so.swing.filelist.PlayButtons: which of Play, Pause and Stop
 * are enabled. There is one instance per combination, so instances compare with ==.
 */
package so.swing.filelist;

public final class PlayButtons {

    private static final PlayButtons[] INSTANCES = new PlayButtons[8];

    static {
        for (int i = 0; i < INSTANCES.length; i++) {
            INSTANCES[i] = new PlayButtons((i & 4) != 0, (i & 2) != 0, (i & 1) != 0);
        }
    }

    public static final PlayButtons NOTHING = getInstance(false, false, false);
    public static final PlayButtons PLAY = getInstance(true, false, false);
    public static final PlayButtons ALL = getInstance(true, true, true);

    private final boolean play;
    private final boolean pause;
    private final boolean stop;

    private PlayButtons(boolean play, boolean pause, boolean stop) {
        this.play = play;
        this.pause = pause;
        this.stop = stop;
    }

    public static PlayButtons getInstance(boolean play, boolean pause, boolean stop) {
        return INSTANCES[(play ? 4 : 0) | (pause ? 2 : 0) | (stop ? 1 : 0)];
    }

    /**
     * The buttons enabled in both.
     */
    public PlayButtons and(PlayButtons other) {
        return getInstance(play && other.play, pause && other.pause, stop && other.stop);
    }

    public boolean isPlay() {
        return play;
    }

    public boolean isPause() {
        return pause;
    }

    public boolean isStop() {
        return stop;
    }
}
