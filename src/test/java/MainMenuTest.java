/*
 * Tests the logo, title and main menu in one MIDlet run, with the tests in name order: a1 starts
 * the MIDlet, each later test goes out from the main menu and comes back, and a8 exits. The
 * emulator keeps record stores in memory, so the save store dnfplayerItem exists only once a5
 * saves inside this run. a5 builds a player with large values and a handed-in mission, saves it
 * and checks that Continue restores them; a6 and a7 check that the new-game prompt and the sound
 * setting act on that saved state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The start, title and main-menu jobs, in one game session: each test starts and ends on the
 * main menu, except the first (which starts the MIDlet) and the last (which ends it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    @Test
    public void a1StartShowsTheLogoThenTheTitleAndFireOpensTheMainMenu() throws Exception {
        Game.start();
        // Read right after the canvas appears, before the title is awaited.
        assertEquals("the logo comes first", 0, Game.getInt("screenState"));
        assertNotNull(Game.get("logoImages"));
        Game.waitForTitle();
        // The title ignores the left soft key; only FIRE moves on to the menu.
        Game.press(Game.SOFT_LEFT);
        assertEquals("only FIRE leaves the title", 4, Game.getInt("screenState"));
        Game.press(Game.FIRE);
        Game.waitForMenu();
    }

    @Test
    public void a2HelpOpensEachOfTheFiveTopicsAndBackReturns() throws Exception {
        choose(2);
        Game.waitForInt("screenState", 6, 3000);
        String[] texts = {"controlsHelp", "questHelp", "itemHelp", "monsterHelp", "skillHelp"};
        for (int i = 0; i < texts.length; i++) {
            // the topic list opens with its cursor on the first topic
            assertEquals(0, Game.getInt("helpCursor"));
            for (int down = 0; down < i; down++) {
                Game.press(Game.DOWN);
            }
            Game.press(Game.FIRE);
            Game.waitForInt("screenState", 8, 3000);
            // Each topic page must show the canvas's own text field for that topic.
            assertEquals(Game.get(texts[i]), field(Game.get("infoPanel"), "text"));
            Game.press(Game.SOFT_RIGHT);
            Game.waitForInt("screenState", 6, 3000);
        }
        Game.press(Game.SOFT_RIGHT);
        Game.waitForMenu();
    }

    @Test
    public void a3AboutShowsItsPageAndBackReturns() throws Exception {
        choose(4);
        Game.waitForInt("screenState", 7, 3000);
        // FIRE does nothing on the about page; only the right soft key returns.
        Game.press(Game.FIRE);
        assertEquals(7, Game.getInt("screenState"));
        Game.press(Game.SOFT_RIGHT);
        Game.waitForMenu();
    }

    @Test
    public void a4ContinueWithoutASaveStartsAFreshPlayerInTown() throws Exception {
        // No save yet in this run, so Continue must start a fresh player.
        assertFalse(Game.storeExists("dnfplayerItem"));
        choose(1);
        Game.waitForPlay();
        assertFreshPlayerInTown();
        toMainMenu();
    }

    @Test
    public void a5ContinueLoadsTheSavedPlayer() throws Exception {
        newGame();
        Player hero = Game.player();
        hero.addMoney(70000);
        hero.addExp(5000);
        hero.tryAddItem((Sprite) GameData2.consumableList.elementAt(2), false);
        hero.tryAddItem((Sprite) GameData2.consumableList.elementAt(2), false);
        hero.tryAddItem(new Unit((Unit) GameData2.equipList.elementAt(3)), false);
        // take the village chief's first mission as the NPC screen does, and hand it in
        Sprite chief = npcWithMissions();
        String missionName = chief.getMissionName(0);
        hero.missions.addElement(chief.missions.elementAt(0));
        hero.setMissionState(0, 0);
        hero.setMissionComplete(0, new Vector());
        int level = hero.getValue(0);
        int exp = hero.getStat(5);
        int money = hero.getValue(10);
        // Level above 1, experience above 255 and money above 65535, so a save that kept only the
        // low 8 or 16 bits could not read them back.
        assertTrue(level > 1 && exp > 255 && money > 65535);

        systemMenu(4);
        Game.waitForMode(42);
        assertTrue(Game.storeExists("dnfplayerItem"));
        Game.press(Game.FIRE);
        Game.waitForMode(33);
        moveTo("systemMenuIndex", 5);
        Game.press(Game.FIRE);
        Game.waitForMenu();
        // Leaving to the main menu sets the canvas's player to null, so the player checked after
        // Continue is the one read from the store.
        assertNull("the main menu drops the player", Game.get("player"));
        choose(1);
        Game.waitForPlay();

        hero = Game.player();
        assertEquals("0_1.m", ((TileMap) Game.get("tileMap")).getMapName());
        assertEquals(level, hero.getValue(0));
        assertEquals(exp, hero.getStat(5));
        assertEquals(money, hero.getValue(10));
        assertEquals(1, hero.consumables.size());
        assertEquals(2, ((Cooldown) hero.consumables.elementAt(0)).quantity);
        assertEquals(1, hero.equipment.size());
        assertEquals(3, ((Unit) hero.equipment.elementAt(0)).kind);
        assertEquals(1, hero.missions.size());
        assertEquals(missionName, hero.getMissionName(0));
        // The mission was handed in, so its state reads back as 3.
        assertEquals(3, hero.getMissionState(0));
        assertEquals("the handed-in mission is remembered", "[1]", hero.completedMissions.toString());
        // The chief's first mission is now a different one, because the handed-in mission is in
        // completedMissions.
        assertFalse("and the chief no longer offers it", missionName.equals(npcWithMissions().getMissionName(0)));
        toMainMenu();
    }

    @Test
    public void a6NewGameAsksFirstAndYesClearsTheSave() throws Exception {
        choose(0);
        Game.waitForInt("screenState", 9, 3000);
        // The right soft key answers no: the menu returns and the save is kept.
        Game.press(Game.SOFT_RIGHT);
        Game.waitForMenu();
        assertTrue("no keeps the save", Game.storeExists("dnfplayerItem"));

        newGame();
        // Answering yes deletes both stores, the player's and the missions'.
        assertFalse(Game.storeExists("dnfplayerItem"));
        assertFalse(Game.storeExists("dnfpmis"));
        assertFreshPlayerInTown();
        assertEquals(0, Game.player().completedMissions.size());
        toMainMenu();
    }

    @Test
    public void a7SoundOffKeepsTheMusicOffForTheRun() throws Exception {
        choose(1);
        Game.waitForPlay();
        Game.waitFor("the town music", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.get("bgmPlayer") != null;
            }
        }, 3000);
        // With sound on, the town music has been started once play begins.
        assertEquals(javax.microedition.media.Player.STARTED,
                ((javax.microedition.media.Player) Game.get("bgmPlayer")).getState());
        toMainMenu();

        choose(3);
        Game.waitForInt("screenState", 5, 3000);
        // On the sound page (state 5), DOWN sets musicState to 1, off.
        Game.press(Game.DOWN);
        assertEquals("sound off", 1, Game.getInt("musicState"));
        Game.press(Game.SOFT_RIGHT);
        Game.waitForMenu();
        choose(1);
        Game.waitForPlay();
        // Gives the music time to start if it were going to.
        Thread.sleep(500);
        assertNull(Game.get("bgmPlayer"));
        // Opening the pause menu and going back to play must not start the music.
        Game.press(Game.SOFT_LEFT);
        Game.waitForMode(18);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForMode(0);
        assertNull("resuming play keeps it off", Game.get("bgmPlayer"));
        toMainMenu();
        choose(3);
        Game.waitForInt("screenState", 5, 3000);
        assertEquals("the sound page still says off", 1, Game.getInt("musicState"));
        Game.press(Game.SOFT_RIGHT);
        Game.waitForMenu();
    }

    @Test
    public void a8ExitEndsTheMidlet() throws Exception {
        // Kept so the wait can tell when the current MIDlet has changed.
        Object midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue(midlet instanceof Midlet);
        choose(5);
        Game.waitFor("the MIDlet to end", new Game.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        }, 5000);
        // Once the MIDlet ends, the display no longer shows the game's canvas.
        assertFalse(Emulator.current() instanceof GameData2);
    }

    /**
     * Like Game.newGame, but through choose, which first asserts that the main menu is open.
     */
    private static void newGame() throws Exception {
        choose(0);
        Game.waitForInt("screenState", 9, 3000);
        Game.press(Game.SOFT_LEFT);
        Game.waitForPlay();
    }

    /** On the main menu: moves the cursor to the entry and confirms it. */
    private static void choose(int entry) throws Exception {
        // Fails early unless screenState is 1; then presses RIGHT at most 6 times, and the assert
        // below fails if the entry was not reached.
        assertEquals("on the main menu", 1, Game.getInt("screenState"));
        for (int i = 0; i < 6 && Game.getInt("mainMenuIndex") != entry; i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals(entry, Game.getInt("mainMenuIndex"));
        Game.press(Game.FIRE);
    }

    /**
     * Values a new player starts with: map 0_1.m, level 1, no experience, 100 money and empty
     * lists.
     */
    private static void assertFreshPlayerInTown() throws Exception {
        Player hero = Game.player();
        assertEquals("0_1.m", ((TileMap) Game.get("tileMap")).getMapName());
        assertEquals(1, hero.getValue(0));
        assertEquals(0, hero.getStat(5));
        assertEquals(100, hero.getValue(10));
        assertEquals(0, hero.consumables.size());
        assertEquals(0, hero.equipment.size());
        assertEquals(0, hero.missions.size());
    }

    private static Sprite npcWithMissions() throws Exception {
        // Returns the first sprite in the current layer with spriteType 17 and at least one
        // mission; if there is none the test fails.
        Vector layer = ((TileMap) Game.get("tileMap")).getCurrentLayer();
        for (int i = 0; i < layer.size(); i++) {
            Sprite s = (Sprite) layer.elementAt(i);
            if (s.spriteType == 17 && s.missions.size() > 0) {
                return s;
            }
        }
        throw new AssertionError("no NPC with missions");
    }

    /** From play: the pause menu's 菜单, then the system menu entry. */
    private static void systemMenu(int entry) throws Exception {
        // Goes through the pause menu (mode 18) and its entry 4 to the system menu (mode 33), then
        // confirms the given entry.
        Game.press(Game.SOFT_LEFT);
        Game.waitForMode(18);
        moveTo("gameMenuIndex", 4);
        Game.press(Game.FIRE);
        Game.waitForMode(33);
        moveTo("systemMenuIndex", entry);
        Game.press(Game.FIRE);
    }

    private static void toMainMenu() throws Exception {
        systemMenu(5);
        Game.waitForMenu();
    }

    private static void moveTo(String cursor, int value) throws Exception {
        // At most 6 DOWN presses, stopping once the cursor matches; the assert fails if it never
        // does.
        for (int i = 0; i < 6 && Game.getInt(cursor) != value; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(value, Game.getInt(cursor));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // there and not in a superclass.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
