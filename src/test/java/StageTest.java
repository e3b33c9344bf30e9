/*
 * Plays one session through the emulator by key presses, with the tests run in name order so each
 * continues from where the previous one left the game. The session goes through stage select into
 * stage 8, combat and items, death with and without a revival coin, then the boss stage, the
 * result screen, the next difficulty, saving and continuing. The class setup starts a new game and
 * a daemon thread that every 10 ms records the hero's current animation and whether the level-up
 * effect is playing, so tests can check short-lived effects afterward. Helpers walk to stage
 * select, approach a monster, press the attack combo and kill listed monsters, reading game state
 * through Game and reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The stage jobs, played in one session from a new game: stage select, combat, death and
 * revival, the boss and the result screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {
    /**
     * Rank names indexed by getRank(); the result screen's rank text is compared against this
     * table.
     */
    static final String[] RANKS = {"SSS", "SS", "S", "A", "B", "C", "D"};
    static Player p;
    // what the frame loop showed between two looks: player animations, and the level-up effect
    static final boolean[] seenAnimation = new boolean[26];
    /**
     * Volatile so the test thread sees the watcher's writes; the watcher only ever sets it.
     */
    static volatile boolean seenLevelUp;

    @BeforeClass
    public static void newGame() throws Exception {
        Game.toMainMenu();
        Game.newGame();
        p = Game.player();
        // The watcher reads p again on each pass, so it follows the new Player after the last test
        // assigns p; any exception ends the thread.
        Thread watcher = new Thread() {
            public void run() {
                while (true) {
                    Player hero = p;
                    try {
                        if (hero != null) {
                            seenAnimation[hero.animation] = true;
                            seenLevelUp |= ((Boolean) field(hero, "levelUpPlaying")).booleanValue();
                        }
                        Thread.sleep(10);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        };
        // As a daemon, the endless watcher does not keep the JVM alive once the tests finish.
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * Searches the object's class, then each superclass, for a declared field of that name and
     * returns its value, so inherited private fields can be read.
     */
    static Object field(Object o, String name) throws Exception {
        Class c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    static Vector layer() throws Exception {
        return ((TileMap) Game.get("tileMap")).getCurrentLayer();
    }

    /**
     * Collects the current layer's sprites whose spriteType equals the category.
     */
    static Vector monsters(int category) throws Exception {
        Vector found = new Vector();
        Vector layer = layer();
        for (int i = 0; i < layer.size(); i++) {
            Sprite s = (Sprite) layer.elementAt(i);
            if (s.spriteType == category) {
                found.addElement(s);
            }
        }
        return found;
    }

    /** Walks down below the NPCs, then right until the town door opens stage select. */
    static void toStageSelect() throws Exception {
        // Holds down for 800 ms, then right for up to ten 800 ms holds while screenMode is 0, then
        // waits for mode 34 and pauses briefly.
        Game.hold(Game.DOWN, 800);
        for (int i = 0; i < 10 && Game.getInt("screenMode") == 0; i++) {
            Game.hold(Game.RIGHT, 800);
        }
        Game.waitForMode(34);
        Thread.sleep(300);
    }

    /** Walks to the monster's row and stops 15 to 50 px before it, facing it. */
    static void approach(Monster m) throws Exception {
        // Up to 60 steps: it first gets within 8 px of the monster's row, then closes the
        // horizontal gap to 50 px, backs off if closer than 15, and finally taps to face it (1
        // right, 2 left). Hold times scale at 8 ms per px with a cap; for example, dy 40 gives a
        // 320 ms hold.
        for (int i = 0; i < 60; i++) {
            int dx = m.posX - p.posX;
            int dy = m.posY - p.posY;
            if (Math.abs(dy) > 8) {
                Game.hold(dy > 0 ? Game.DOWN : Game.UP, Math.min(500, Math.abs(dy) * 8));
            } else if (Math.abs(dx) > 50) {
                // Subtracting 30 aims to stop about 30 px away; dx 130 gives (130 - 30) * 8 = 800
                // ms.
                Game.hold(dx > 0 ? Game.RIGHT : Game.LEFT, Math.min(800, (Math.abs(dx) - 30) * 8));
            } else if (Math.abs(dx) < 15) {
                Game.hold(dx > 0 ? Game.LEFT : Game.RIGHT, 200);
            } else if (p.facing != (dx > 0 ? 1 : 2)) {
                Emulator.press(dx > 0 ? Game.RIGHT : Game.LEFT, 30);
                Thread.sleep(150);
            } else {
                return;
            }
        }
        throw new AssertionError("could not reach the monster at " + m.posX + "," + m.posY);
    }

    /** Quick presses of 5: the attack, then its two follow-ups. */
    static void combo() throws Exception {
        // Six presses about 110 ms apart keep the key coming while the chain runs; then it waits
        // up to 3 s for the hero to leave state 2.
        for (int i = 0; i < 6; i++) {
            Emulator.press('5', 40);
            Thread.sleep(70);
        }
        Game.waitFor("the attack to end", new Game.Condition() {
            public boolean holds() {
                return p.getState() != 2;
            }
        }, 3000);
    }

    static void killAll(Vector targets) throws Exception {
        for (int i = 0; i < targets.size(); i++) {
            Monster m = (Monster) targets.elementAt(i);
            // Attacks the same monster until it leaves the layer, waiting instead of attacking
            // once its HP is 0, and fails after 30 tries.
            for (int tries = 0; layer().contains(m); tries++) {
                assertTrue("the monster outlived 30 attacks", tries < 30);
                if (m.getHp() > 0) {
                    approach(m);
                    combo();
                } else {
                    Thread.sleep(100);
                }
            }
        }
    }

    static Cooldown item(int type) {
        return new Cooldown((Cooldown) GameData2.consumableList.elementAt(type));
    }

    @Test
    public void test1StageSelectOffersTheUnlockedStagesAndLoadsTheChosenMap() throws Exception {
        p.setLevel(15, false);
        p.setHp(p.getStat(1));
        toStageSelect();
        // right walks the unlocked stages only (level 15 unlocks 0, 1, 2, 3 and 8)
        String visited = "";
        for (int i = 0; i < 5; i++) {
            Game.press(Game.RIGHT);
            visited += p.stageIndex;
        }
        assertEquals("12380", visited);
        // down moves to the difficulty row, where right finds nothing above 普通级 yet
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        assertEquals(0, p.difficulty);
        // Back on the stage row, left from 0 wraps to 8, and soft-left enters stage 8, whose map
        // 4_2.m holds four monsters of categories 6 and 15.
        Game.press(Game.UP);
        Game.press(Game.LEFT);
        assertEquals(8, p.stageIndex);
        Game.press(Game.SOFT_LEFT);
        Game.waitForPlay();
        assertEquals("4_2.m", Game.get("mapFile"));
        assertEquals(4, monsters(6).size() + monsters(15).size());
    }

    @Test
    public void test2CombatHitsKillsLootsAndUsesSkillsAndItems() throws Exception {
        Monster m = (Monster) monsters(6).elementAt(0);
        int money = p.getStat(10);
        // Exp is set one short of the level-up need, so the first kill reaches level 16; the later
        // exp check subtracts that 1.
        p.setStat(5, p.getValue(5) - 1);
        // 5, 5, 5: the attack and its two follow-ups (2 -> 3 -> 4) land three hits, each showing
        // its damage over the monster (tried again if a monster's blow cuts the chain)
        int damage = Actor.calcDamage(p.getStat(6), m.getStat(7));
        int hp = 0;
        // Up to four tries until getMaxCombo reaches 3; hp is read just before each combo, so the
        // difference covers only the last one's three hits.
        for (int i = 0; i < 4 && p.getMaxCombo() < 3; i++) {
            approach(m);
            hp = m.getHp();
            combo();
        }
        assertEquals(3, p.getMaxCombo());
        assertTrue(seenAnimation[3] || seenAnimation[16]);
        assertTrue(seenAnimation[4] || seenAnimation[17]);
        assertEquals(3 * damage, hp - m.getHp());
        // The monster's private damage field holds the amount shown for the last hit.
        assertEquals(damage, ((Integer) field(m, "damage")).intValue());

        Vector one = new Vector();
        one.addElement(m);
        killAll(one);
        // each kill (a blow may catch two) paid money and exp; the first reached level 16 and
        // played its effect
        int kills = p.getKillCount();
        // Money and exp are checked against the kill count, because one blow may kill two
        // monsters.
        assertEquals(money + kills * m.getStat(10), p.getStat(10));
        assertEquals(16, p.getValue(0));
        assertEquals(kills * m.getStat(5) - 1, p.getStat(5));
        assertTrue(seenLevelUp);

        // 5 on a drop puts it into the bag
        p.consumables.removeAllElements();
        // The consumable is placed 8 px up and left of the hero, where 5 can pick it up.
        Cooldown bread = new Cooldown(item(2), p.posX - 8, p.posY - 8);
        ((TileMap) Game.get("tileMap")).addObject(bread);
        Game.press('5');
        assertFalse(layer().contains(bread));
        assertEquals(1, p.consumables.size());
        assertEquals(2, ((Cooldown) p.consumables.elementAt(0)).type);

        // quick items: *, 0 and # use slots 0, 1 and 2
        p.tryAddItem(item(3), false);
        p.tryAddItem(item(5), false);
        for (int i = 0; i < 3; i++) {
            // Quick slots 0 to 2 point at bag entries 0 to 2; each key uses its slot's item,
            // leaving the entry at quantity 0 and the slot at -1.
            p.equippedSlots[i] = i;
        }
        p.setHp(p.getStat(1) / 2);
        Game.press('*');
        assertTrue(p.getHp() >= p.getStat(1) / 2 + p.getStat(1) / 10);
        Game.press('0');
        Game.press('#');
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, p.equippedSlots[i]);
            assertEquals(0, ((Cooldown) p.consumables.elementAt(i)).quantity);
        }

        // a full bag leaves the drop where it is and says so until 5 is pressed
        p.consumables.removeAllElements();
        // 25 full stacks of type 3 fill the bag, so the apple can't be taken; the flag and message
        // stay until 5 is pressed again.
        for (int i = 0; i < 25; i++) {
            Cooldown full = item(3);
            full.quantity = full.maxQuantity;
            p.consumables.addElement(full);
        }
        Cooldown apple = new Cooldown(item(0), p.posX - 8, p.posY - 8);
        ((TileMap) Game.get("tileMap")).addObject(apple);
        Game.press('5');
        assertTrue(GameData2.bagFull);
        assertEquals("包裹已满", GameData2.message);
        assertTrue(layer().contains(apple));
        Game.press('5');
        assertFalse(GameData2.bagFull);
        p.consumables.removeAllElements();

        // skill 1 (learned into the robot's table) costs 10 % MP and fills its cooldown bar
        p.robot.activeSkills[0][1] = 1;
        p.robot.commitChanges();
        // (the MP pool regenerates a little every 2 s once below its maximum)
        p.setMp(p.getStat(2));
        // Expected MP after skill 1 is full MP less 10 %, for example 200 - 20 = 180; regeneration
        // can only raise it, hence the >= check.
        int mp = p.getMp() - p.getStat(2) * 10 / 100;
        Game.press('1');
        assertTrue(seenAnimation[9] || seenAnimation[22]);
        assertTrue(p.getMp() >= mp && p.getMp() < p.getStat(2));
        // The cooldown bar starts above half and reaches 0 within 3 s; a second press during
        // cooldown takes no MP.
        int bar = p.getRobotCooldownPercents()[0];
        assertTrue(bar > 50 && bar <= 100);
        mp = p.getMp();
        Game.press('1');
        assertTrue(p.getMp() >= mp);
        Thread.sleep(3000);
        assertEquals(0, p.getRobotCooldownPercents()[0]);
    }

    @Test
    public void test3DeathRevivesWithACoinAndOtherwiseGoesBackToTown() throws Exception {
        // With one revival item in the bag, HP 0 leads to screen 36, and soft-left revives in
        // place above three quarters of max HP, using up the item.
        p.consumables.removeAllElements();
        p.tryAddItem(item(1), false);
        p.setHp(0);
        Game.waitForInt("screenMode", 36, 8000);
        Game.press(Game.SOFT_LEFT);
        assertEquals(0, Game.getInt("screenMode"));
        assertTrue(p.getHp() > p.getStat(1) * 3 / 4);
        assertFalse(p.hasReviveItem());

        // Without the item, HP 0 leads to screen 37, and fire returns to the town map 0_1.m with
        // under a fifth of max HP.
        p.setHp(0);
        Game.waitForInt("screenMode", 37, 8000);
        Game.press(Game.FIRE);
        Game.waitForPlay();
        assertEquals("0_1.m", Game.get("mapFile"));
        assertTrue(p.getHp() > 0 && p.getHp() < p.getStat(1) / 5);
    }

    @Test
    public void test4BossEndsTheStageWithResultsAndUnlocksTheNextDifficulty() throws Exception {
        // Stage select now starts on stage 0, whose map is 3_7.m; killing the category 15 monsters
        // sets bossCleared, then screen 41 comes, and screen 20 shows the results.
        toStageSelect();
        Game.press(Game.SOFT_LEFT);
        Game.waitForPlay();
        assertEquals("3_7.m", Game.get("mapFile"));
        killAll(monsters(15));
        // the 15 s exit countdown, then the result screen
        Game.waitFor("the boss to be settled", new Game.Condition() {
            public boolean holds() {
                return BattleState.bossCleared;
            }
        }, 3000);
        Game.waitForInt("screenMode", 41, 40000);
        Game.waitForInt("screenMode", 20, 10000);
        // The result screen's rank text matches RANKS at the hero's rank, and the difficulty is
        // still 0.
        assertEquals(RANKS[p.getRank()], Game.get("rankName"));
        assertTrue(p.getKillCount() >= 1);
        assertEquals(0, p.difficulty);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPlay();
        assertEquals("0_1.m", Game.get("mapFile"));

        toStageSelect();
        // The clear opened difficulty 1 of stage 0, so right on the difficulty row now reaches 1.
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        assertEquals(1, p.difficulty);
        Game.press(Game.UP);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPlay();

        // save (pause menu 菜单 -> 保存游戏), then continue from the main menu
        Game.press(Game.SOFT_LEFT);
        Game.waitForMode(18);
        // Each menu index is stepped with DOWN until it reaches the wanted entry: mode 18 is the
        // pause menu and 33 the system menu, whose entry 4 leads to mode 42, where fire returns to
        // 33.
        while (Game.getInt("gameMenuIndex") != 4) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitForMode(33);
        while (Game.getInt("systemMenuIndex") != 4) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitForMode(42);
        Game.press(Game.FIRE);
        Game.waitForMode(33);
        while (Game.getInt("systemMenuIndex") != 5) {
            Game.press(Game.DOWN);
        }
        // System entry 5 leaves the game: screenState becomes 1 and Game.player() is null until a
        // game is continued.
        Game.press(Game.FIRE);
        Game.waitForInt("screenState", 1, 5000);
        assertNull(Game.player());
        Game.waitForMenu();
        // Main menu entry 1 continues the saved game; the loaded hero keeps level 16 and stage 0's
        // difficulty 1 but not 2.
        Game.chooseMainMenu(1);
        Game.waitForPlay();
        p = Game.player();
        assertEquals(16, p.getValue(0));
        assertTrue(p.isDifficultyUnlocked(0, 1));
        assertFalse(p.isDifficultyUnlocked(0, 2));
    }
}
