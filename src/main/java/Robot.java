import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player's robot helper. It has four active skills (keys 1, 3, 7 and 9, played as player
 * animations 9..12) and four passive skills, its parts (1 HP, 2 MP, 3 attack and magic attack,
 * 4 defence), each with a level from 0 (not learned) to MAX_LEVEL. The skill-learning NPC offers
 * the next level of a skill once the player's level allows it. When the player is hit, the robot
 * may step in with animation 8. Its skill levels are saved with the player in record store
 * "dnfrobot".
 */
public class Robot {
    private static final String STORE = "dnfrobot";
    private static final int MAX_LEVEL = 5;
    // player animation of each active skill
    private static final int[] SKILLS = { 9, 10, 11, 12 };
    // cooldown of each active skill, in ms
    private static final int[] COOLDOWNS = { 3000, 5000, 8000, 12000 };
    // MP cost of each active skill, in percent of the player's max MP
    private static final int[] COSTS = { 10, 15, 20, 30 };

    // part bonus in percent, by part level: HP and MP parts, and attack parts
    public static int[] statRates = { 100, 105, 110, 115, 120, 125 };
    /**
     * Indexed by part level 0..MAX_LEVEL, e.g. an attack part at level 3 gives 112 percent.
     */
    public static int[] attackRates = { 100, 104, 108, 112, 116, 120 };

    // at least one active skill is learned
    public boolean enabled;
    // a robot attack is under way (cleared when the player leaves attack state 2)
    public boolean attacking;
    // active skills, by index: {learned (1 or 0), level}
    public int[][] activeSkills = new int[4][2];
    // passive skills, by index: {learned (1 or 0), level}
    public int[][] passiveSkills = new int[4][2];

    private Player player;
    private EffectPlayer animation = new EffectPlayer();
    // learned passive skills
    private Vector parts = new Vector();
    // learned active skills
    private Vector learnedActives = new Vector();
    // active skills the NPC offers
    private Vector offeredActives = new Vector();
    // passive skills the NPC offers
    private Vector offeredPassives = new Vector();
    // cooldown left per active skill, in ms
    private int[] cooldowns = new int[4];
    // cooldown left per active skill, in percent (getCooldownPercents)
    private int[] cooldownPercents = new int[4];
    private int selected;
    private int skill = -1;
    private int hits;

    public Robot(Player player) {
        this.player = player;
        animation.load("robot.dat");
        byte[] data = RmsUtil.loadRecords(STORE);
        // Four bytes per skill: active learned flag, active level, passive learned flag, passive
        // level. That makes 16 bytes in all, matching save.
        if (data != null && data.length != 0) {
            for (int i = 0; i < 4; i++) {
                activeSkills[i][0] = data[4 * i];
                activeSkills[i][1] = data[4 * i + 1];
                passiveSkills[i][0] = data[4 * i + 2];
                passiveSkills[i][1] = data[4 * i + 3];
            }
        }
        // Must run after player is set, since rebuild reads the player's level.
        rebuild();
    }

    /**
     * Rebuilds the skill lists from the skill tables and the player's level.
     */
    private void rebuild() {
        int level = player.getValue(0);
        parts.removeAllElements();
        learnedActives.removeAllElements();
        offeredActives.removeAllElements();
        offeredPassives.removeAllElements();
        enabled = false;
        for (int i = 0; i < 4; i++) {
            int active = activeSkills[i][1];
            if (active > 0) {
                // The learned flag follows the level. It is set whenever the level is above 0 and
                // is never cleared here.
                activeSkills[i][0] = 1;
                learnedActives.addElement(new RobotSlot(i, active, 0, active));
                enabled = true;
            }
            // level L of active skill i needs player level 1 + 3i + 5(L - 1)
            if (active < MAX_LEVEL && level >= 1 + 3 * i + 5 * active) {
                // Price is 500 * (i + 1) * (new level), e.g. i = 2 to level 2 costs 3000. Learned
                // entries carry price 0.
                offeredActives.addElement(new RobotSlot(i, active + 1, 500 * (i + 1) * (active + 1), active + 1));
            }
            int passive = passiveSkills[i][1];
            if (passive > 0) {
                passiveSkills[i][0] = 1;
                parts.addElement(new RobotSlot(i, passive, 0, passive));
            }
            // level L of passive skill i needs player level 2 + 3i + 5(L - 1)
            if (passive < MAX_LEVEL && level >= 2 + 3 * i + 5 * passive) {
                // For example, passive i = 0 at level 0 offers level 1 from player level 2, for a
                // price of 400.
                offeredPassives.addElement(new RobotSlot(i, passive + 1, 400 * (i + 1) * (passive + 1), passive + 1));
            }
        }
    }

    /**
     * Takes in skill table changes (a skill bought): rebuilds the lists and reapplies the part
     * bonuses to the player.
     */
    public void commitChanges() {
        rebuild();
        // Setting the player to its own level again, without a level-up, reapplies the part
        // bonuses.
        player.setLevel(player.getValue(0), false);
    }

    /**
     * A higher player level may open new skill levels.
     */
    public void onLevelUp() {
        rebuild();
    }

    public void save() {
        // Levels are stored as bytes; MAX_LEVEL 5 fits.
        byte[] data = new byte[16];
        for (int i = 0; i < 4; i++) {
            data[4 * i] = (byte) activeSkills[i][0];
            data[4 * i + 1] = (byte) activeSkills[i][1];
            data[4 * i + 2] = (byte) passiveSkills[i][0];
            data[4 * i + 3] = (byte) passiveSkills[i][1];
        }
        RmsUtil.saveRecords(STORE, data);
    }

    public Vector getParts() {
        return parts;
    }

    public Vector getLearnedActives() {
        return learnedActives;
    }

    public Vector getOfferedActives() {
        return offeredActives;
    }

    public Vector getOfferedPassives() {
        return offeredPassives;
    }

    /**
     * Cooldown left of each active skill (keys 1, 3, 7 and 9), in percent of its cooldown.
     */
    public int[] getCooldownPercents() {
        for (int i = 0; i < 4; i++) {
            // Integer percent, rounded down, e.g. 1500 ms left of 3000 gives 50. The same array is
            // overwritten on every call.
            cooldownPercents[i] = cooldowns[i] * 100 / COOLDOWNS[i];
        }
        return cooldownPercents;
    }

    public void update(long time) {
        for (int i = 0; i < 4; i++) {
            // The compound assignment narrows the long result to int. Cooldowns are clamped at 0
            // on the next line.
            cooldowns[i] -= time;
            if (cooldowns[i] < 0) {
                cooldowns[i] = 0;
            }
        }
        // Any state other than 2 ends the robot's attack.
        if (player.getState() != 2) {
            attacking = false;
        }
    }

    /**
     * Draws the robot for the player's current animation at the given frame.
     */
    public void paint(Graphics g, int frame, int x, int y) {
        animation.paint(g, player.animation, frame, x, y);
    }

    /**
     * The robot steps in when the player is hit: animation 8.
     */
    public void start() {
        skill = 8;
        hits = 10;
        attacking = true;
    }

    /**
     * The player animation of the current robot action, or -1 for none.
     */
    public int getSkill() {
        return skill;
    }

    /**
     * The player animation of active skill i, or -1 while it is not learned.
     */
    public int getSlotSkill(int i) {
        return activeSkills[i][1] > 0 ? SKILLS[i] : -1;
    }

    public boolean isCoolingDown(int i) {
        return cooldowns[i] > 0;
    }

    /**
     * Makes active skill i the current action.
     */
    public void select(int i) {
        // No check of cooldown, learned state or MP here. Callers use getSlotSkill, isCoolingDown
        // and trigger first.
        selected = i;
        skill = SKILLS[i];
        // For example, level 3 gives 25 hits, which is 2.5 times (physical + magic) damage.
        hits = 10 + 5 * activeSkills[i][1];
    }

    /**
     * False when the player lacks the MP for the selected skill. Otherwise, with consume, takes
     * the MP and starts the cooldown.
     */
    public boolean trigger(boolean consume) {
        // Percent of max MP (stat 2), rounded down, e.g. max MP 200 at 30 percent costs 60. A
        // small max MP can make the cost 0.
        int cost = player.getStat(2) * COSTS[selected] / 100;
        if (player.getMp() < cost) {
            return false;
        }
        // With consume false this only checks the MP, with no side effects.
        if (consume) {
            player.setMp(player.getMp() - cost);
            cooldowns[selected] = COOLDOWNS[selected];
            attacking = true;
        }
        return true;
    }

    /**
     * Damage of a robot hit is getHits() * (physical + magic damage) / 10.
     */
    public int getHits() {
        return hits;
    }

    public int getPhysical() {
        return player.getStat(6);
    }

    public int getMagic() {
        return player.getStat(8);
    }
}
