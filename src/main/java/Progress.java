/**
 * Saved game progress.
 */
public final class Progress {

    /**
     * Erases the saved game (every record store), for a new game.
     */
    public static void reset() {
        // Clears every record store, including the robot's "dnfrobot", not only one record.
        RmsUtil.clearAllRecords();
    }
}
