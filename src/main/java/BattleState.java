import java.util.Vector;

/**
 * Boss state of the current stage, read by the frame loop.
 */
public final class BattleState {
    // set when a boss has been killed; the frame loop then settles the stage
    public static boolean bossDown;
    // entries still to settle while bossDown is set; the frame loop removes one per frame
    public static Vector bossQueue = new Vector();
    // set once the boss is settled; starts the stage exit countdown
    public static boolean bossCleared;
}
