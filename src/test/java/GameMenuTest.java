/*
 * Drives one game session through the in-game menu, with the tests run in name order. The class
 * setup starts the MIDlet, begins a new game and keeps its Player. Each test then presses keys
 * through Game, waits for the screenMode values the canvas reaches, and checks the player's state
 * or the info panel's text. Later tests build on earlier ones: b equips the shield that c takes
 * off, f uses the apples from d, h takes back the mission that g abandons, and k reloads a save
 * made from everything before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-game menu (left soft key in play): 技能 / 个人 / 背包 / 任务 / 菜单, driven through the
 * canvas in one game session, test after test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
    /**
     * Shared by every test; k replaces it with the Player loaded from the save.
     */
    private static Player player;

    /**
     * Runs once, so every test shares one MIDlet, one map and one player.
     */
    @BeforeClass
    public static void startNewGame() throws Exception {
        Game.toMainMenu();
        Game.newGame();
        player = Game.player();
    }

    /** Each test starts in play; after a failure, backs out of whatever screen it left. */
    @Before
    public void backToPlay() throws Exception {
        // Presses the right soft key until screenMode is 0, at most 20 times, so a test that
        // failed deep in a submenu does not leave the next one stranded.
        pressUntil(Game.SOFT_RIGHT, () -> Game.getInt("screenMode") == 0);
    }

    /** From play: opens the in-game menu and confirms entry (0 技能 .. 4 菜单). */
    private static void menu(int entry) throws Exception {
        // Left soft key opens the menu; mode 18 is awaited before the cursor is read, and
        // pressUntil presses DOWN only while gameMenuIndex differs from entry.
        Game.press(Game.SOFT_LEFT);
        Game.waitForMode(18);
        pressUntil(Game.DOWN, () -> Game.getInt("gameMenuIndex") == entry);
        Game.press(Game.FIRE);
    }

    /** In the bag's tab row: opens tab (0 equipment, 1 consumables, 2 quest items), cursor on cell. */
    private static void openTab(int tab, int cell) throws Exception {
        // RIGHT steps tabIndex through the tab row; FIRE opens the chosen tab before the cursor
        // moves.
        pressUntil(Game.RIGHT, () -> Game.getInt("tabIndex") == tab);
        Game.press(Game.FIRE);
        toCell(cell);
    }

    /** In an open bag tab: moves the cursor to cell (row-major, 5 a row) and confirms it. */
    private static void toCell(int cell) throws Exception {
        // Column first, then row: cell 7 gives column 7 % 5 = 2 and row 7 / 5 = 1, so RIGHT is
        // pressed until cursorCol is 2 and DOWN until cursorRow is 1.
        pressUntil(Game.RIGHT, () -> Game.getInt("cursorCol") == cell % 5);
        pressUntil(Game.DOWN, () -> Game.getInt("cursorRow") == cell / 5);
        Game.press(Game.FIRE);
    }

    /**
     * The condition is checked before each press, so no key is sent when it already holds; after
     * 20 presses without it holding the test fails with the key code.
     */
    private static void pressUntil(int key, Game.Condition done) throws Exception {
        for (int i = 0; !done.holds(); i++) {
            assertTrue("no effect from key " + key, i < 20);
            Game.press(key);
        }
    }

    /**
     * Right soft key, then waits up to 3000 ms for the given screenMode.
     */
    private static void back(int mode) throws Exception {
        Game.press(Game.SOFT_RIGHT);
        Game.waitForMode(mode);
    }

    /**
     * TextBox.setText stores the raw string in the private field text, before any wrapping at '|',
     * so reading that field shows exactly what the canvas handed to its infoPanel.
     */
    private static String panelText() throws Exception {
        java.lang.reflect.Field f = TextBox.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(Game.get("infoPanel"));
    }

    private static int stat(int i) {
        return player.getStat(i);
    }

    /**
     * Elements of the shared template list GameData2.equipList, indexed by kind; b copies one
     * before changing it.
     */
    private static Unit equipment(int kind) {
        return (Unit) GameData2.equipList.elementAt(kind);
    }

    private static Cooldown consumable(int type) {
        return (Cooldown) GameData2.consumableList.elementAt(type);
    }

    @Test
    public void a_skillsShowActiveAndPassiveDetails() throws Exception {
        // setup: two active robot skills and a passive one, as if learned from G.S.D
        player.robot.activeSkills[0][1] = 1;
        player.robot.activeSkills[1][1] = 1;
        player.robot.passiveSkills[0][1] = 1;
        player.robot.commitChanges();

        menu(0);
        Game.waitForMode(10);
        // The skills screen opens on tab 0, the active skills; DOWN moves to the second one, which
        // matches activeSkills[1] and activeInfo[1].
        assertEquals(0, Game.getInt("tabIndex"));
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitForMode(11);
        assertEquals(SkillTable.activeInfo[1][2], panelText());
        back(10);
        // RIGHT switches to tab 1, the passive skills, whose first entry matches passiveSkills[0]
        // and passiveInfo[0].
        Game.press(Game.RIGHT);
        assertEquals(1, Game.getInt("tabIndex"));
        Game.press(Game.FIRE);
        Game.waitForMode(12);
        assertEquals(SkillTable.passiveInfo[0][2], panelText());
        back(10);
        back(18);
        back(0);
    }

    @Test
    public void b_bagEquipsEquipmentOrReplacesTheCurrentOneAfterAConfirm() throws Exception {
        // setup: a shield (its slot is free) and a rare sword (the player wears a plain one), as
        // the shop rolls them
        Unit rareSword = new Unit(equipment(0));
        rareSword.equip(1, 1, 0);
        // The shield lands in bag cell 0 and the rare sword in cell 1; toCell(0) and toCell(1)
        // below rely on that order.
        assertTrue(player.tryAddItem(equipment(1), false));
        assertTrue(player.tryAddItem(rareSword, false));
        // Stats taken before equipping, so the asserts below check only the change the shield
        // makes.
        int strength = stat(3);
        int hp = stat(1);
        int defence = stat(7);

        menu(2);
        Game.waitForMode(19);
        openTab(0, 0);
        Game.waitForMode(22);
        Game.press(Game.FIRE); // 操作
        Game.press(Game.FIRE); // 装备
        Game.waitForMode(19);
        Unit shield = player.getWornEquipmentAt(1);
        assertTrue(shield.visible > 0);
        assertEquals(1, shield.getKind());
        // Equipping moves the shield out of bag cell 0, which leaves that cell empty.
        assertEquals(null, player.getEquipmentAt(0));
        assertEquals(strength + equipment(1).getValue(7), stat(3));
        // Each point of strength adds 5 HP: a shield with 3 strength raises stat 3 by 3 and stat 1
        // by 15.
        assertEquals(hp + 5 * equipment(1).getValue(7), stat(1)); // 5 HP a point of strength
        assertTrue(stat(7) > defence);

        Unit oldSword = player.getWornEquipmentAt(0);
        int intelligence = stat(4);
        // The slot holds the plain sword, so confirming here asks first (mode 32) and the left
        // soft key accepts the swap.
        toCell(1);
        Game.waitForMode(22);
        Unit newSword = player.getEquipmentAt(1);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.waitForMode(32);
        Game.press(Game.SOFT_LEFT);
        Game.waitForMode(19);
        assertSame(newSword, player.getWornEquipmentAt(0));
        assertSame(oldSword, player.getEquipmentAt(1));
        // Intelligence changes by the difference between the two swords' value 8; the plain sword
        // goes back into bag cell 1.
        assertEquals(intelligence + rareSword.getValue(8) - oldSword.getValue(8), stat(4));
        back(19);
        back(18);
        back(0);
    }

    @Test
    public void c_characterShowsStatsAndThePartyAndUnequipsAMember() throws Exception {
        int strength = stat(3);
        // Entry 1 opens the character screen, mode 1, whose panel lists strength after the label
        // 力量：.
        menu(1);
        Game.waitForMode(1);
        String text = panelText();
        assertTrue(text, text.indexOf("力量：" + strength) >= 0);
        Game.press(Game.RIGHT);
        // RIGHT moves the worn-equipment cursor to slot 1, where b put the shield.
        assertEquals(1, Game.getInt("wornEquipmentCursor"));
        Game.press(Game.SOFT_LEFT);
        Game.waitForMode(24);
        Unit shield = player.getWornEquipmentAt(1);
        Game.press(Game.SOFT_LEFT); // 卸下
        Game.waitForMode(1);
        // Taking the shield off sets visible back to 0 and puts it in bag cell 0, which b left
        // empty.
        assertEquals(0, shield.visible);
        assertEquals(1, player.getEquipmentAt(0).getKind());
        assertEquals(strength - equipment(1).getValue(7), stat(3));
        text = panelText();
        // The panel is rebuilt at once, so its text already shows the lowered strength.
        assertTrue(text, text.indexOf("力量：" + stat(3)) >= 0);
        back(18);
        back(0);
    }

    @Test
    public void d_bagPutsAConsumableOnAQuickSlotOrDiscardsIt() throws Exception {
        // setup: two apples in cell 0 and a bread in cell 1
        player.tryAddItem(consumable(0), false);
        player.tryAddItem(consumable(0), false);
        player.tryAddItem(consumable(2), false);
        assertEquals(2, player.getConsumableAt(0).quantity);

        menu(2);
        Game.waitForMode(19);
        openTab(1, 0);
        Game.waitForMode(21);
        Game.press(Game.RIGHT); // the second quick slot, key 0
        Game.press(Game.FIRE); // 操作
        Game.press(Game.FIRE); // 装备
        // equippedSlots holds bag cell indexes: quick slot 1 now points at cell 0, the apples.
        assertEquals(0, player.equippedSlots[1]);
        back(19);

        toCell(1);
        Game.waitForMode(21);
        Game.press(Game.FIRE); // 操作, 装备: the bread goes on the first quick slot, key *
        Game.press(Game.FIRE);
        assertEquals(1, player.equippedSlots[0]);
        // The second FIRE on 操作 opens the choices again, DOWN selects 丢掉 and FIRE discards the
        // bread.
        Game.press(Game.FIRE); // 操作, 丢掉: and off it again
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitForMode(19);
        // Discarding empties cell 1 and resets to -1 only the quick slot that pointed at it; slot
        // 1 still points at the apples in cell 0.
        assertEquals(null, player.getConsumableAt(1));
        assertEquals(-1, player.equippedSlots[0]);
        assertEquals(0, player.equippedSlots[1]);
        back(19);
        back(18);
        back(0);
    }

    @Test
    public void e_bagShowsAQuestItem() throws Exception {
        // Element 0 of missionItemList; its name is the one the panel text below must show.
        player.tryAddItem((Item) GameData2.missionItemList.elementAt(0), false);
        menu(2);
        Game.waitForMode(19);
        openTab(2, 0);
        Game.waitForMode(23);
        // the text is set when the detail is drawn
        Game.waitFor("the quest item's text", () -> "任务物品：哥布林之牙".equals(panelText()), 3000);
        // One right soft key leaves the detail (mode 19 again) and the item stays in the bag; the
        // second closes the open tab, and the third goes back to the menu (mode 18).
        back(19);
        assertTrue(player.getMissionItemAt(0) != null);
        back(19);
        back(18);
        back(0);
    }

    @Test
    public void f_aQuickSlotUsesOneOfTheStackAndClearsEverySlotOfAnEmptyStack() throws Exception {
        // Apples from d: quantity 2 in cell 0, already on quick slot 1.
        Cooldown apples = player.getConsumableAt(0);
        player.equippedSlots[0] = 0;
        player.equippedSlots[2] = 0;
        // Slot 1 points at cell 0: the stack drops from 2 to 1 and active becomes true.
        player.useEquippedItem(1);
        assertEquals(1, apples.quantity);
        assertTrue(apples.active);
        // Slot 0 points at the same stack, which is still active, so the quantity stays 1.
        player.useEquippedItem(0); // still in use: not used again
        assertEquals(1, apples.quantity);
        apples.active = false;
        // With active cleared by hand, slot 2 uses the last apple (1 to 0), and all three slots
        // that pointed at cell 0 are reset to -1.
        player.useEquippedItem(2);
        assertEquals(0, apples.quantity);
        assertEquals(-1, player.equippedSlots[0]);
        assertEquals(-1, player.equippedSlots[1]);
        assertEquals(-1, player.equippedSlots[2]);
    }

    /** Talks to the chief (the player stands below him) and opens his mission's detail. */
    private static void chiefMissionDetail() throws Exception {
        // Each hold of LEFT lasts 150 ms; walking stops once posX is 105 or less, after at most 10
        // holds.
        for (int i = 0; player.posX > 105; i++) {
            assertTrue("walking to the chief", i < 10);
            Game.hold(Game.LEFT, 150);
        }
        // FIRE talks to the chief (mode 2); FIRE is pressed through the dialogue until the mode
        // changes, and the first menu item must be 任务.
        Game.press(Game.FIRE);
        Game.waitForMode(2);
        pressUntil(Game.FIRE, () -> Game.getInt("screenMode") != 2);
        assertEquals("任务", ((Vector) Game.get("menuItems")).elementAt(0));
        Game.press(Game.FIRE);
        Game.waitForMode(4);
        Game.press(Game.FIRE);
        Game.waitForMode(14);
    }

    /**
     * FIRE on the detail leads to mode 16, the left soft key accepts, and the answer dialogue is
     * pressed through until play resumes.
     */
    private static void acceptMission() throws Exception {
        Game.press(Game.FIRE);
        Game.waitForMode(16);
        Game.press(Game.SOFT_LEFT);
        Game.waitForMode(2);
        pressUntil(Game.FIRE, () -> Game.getInt("screenMode") != 2);
        Game.waitForMode(0);
    }

    @Test
    public void g_questLogShowsTheTabsAndAbandonsAMissionAfterAConfirm() throws Exception {
        // setup: the chief's main mission, accepted from him
        chiefMissionDetail();
        acceptMission();
        assertEquals(1, player.missions.size());

        menu(3);
        Game.waitForMode(13);
        // Records each tab's list while pressing RIGHT three times; the assert that follows shows
        // three presses wrap tabIndex back to 0.
        int[] sizes = new int[3];
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(tab, Game.getInt("tabIndex"));
            sizes[tab] = ((Vector) Game.get("playerMissionList")).size();
            Game.press(Game.RIGHT);
        }
        // Only tab 0 holds the accepted mission.
        assertEquals(1, sizes[0]);
        assertEquals(0, sizes[1] + sizes[2]);
        assertEquals(0, Game.getInt("tabIndex"));
        Game.press(Game.FIRE);
        Game.waitForMode(15);
        // Abandoning asks first (mode 17); the right soft key below declines and keeps the
        // mission.
        Game.press(Game.FIRE); // 放弃
        Game.waitForMode(17);
        back(15);
        assertEquals(1, player.missions.size());
        Game.press(Game.FIRE);
        Game.waitForMode(17);
        // A second FIRE at the prompt removes the mission and returns to the list, mode 13.
        Game.press(Game.FIRE);
        Game.waitForMode(13);
        assertEquals(0, player.missions.size());
        back(18);
        back(0);
    }

    @Test
    public void h_theChiefOffersAnAbandonedMissionAgain() throws Exception {
        chiefMissionDetail();
        Sprite chief = (Sprite) Game.get("activeNpc");
        // The chief's own state for the mission, read before the player takes it back.
        assertEquals(2, chief.getMissionState(0));
        acceptMission();
        assertEquals(0, chief.getMissionState(0));
        assertEquals(1, player.missions.size());
    }

    /** In the system menu: confirms entry (0 继续游戏 .. 5 返回主菜单). */
    private static void system(int entry) throws Exception {
        // DOWN only, until systemMenuIndex equals entry; pressUntil fails after 20 presses.
        pressUntil(Game.DOWN, () -> Game.getInt("systemMenuIndex") == entry);
        Game.press(Game.FIRE);
    }

    @Test
    public void i_systemMenuContinuesShowsHelpAndSettingsAndGoesBackToTown() throws Exception {
        menu(4);
        Game.waitForMode(33);
        // Entry 0 leaves the menus straight back to play.
        system(0);
        Game.waitForMode(0);

        menu(4);
        Game.waitForMode(33);
        system(1);
        Game.waitForMode(38);
        // The second help topic; its page must show the canvas's questHelp text.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitForMode(40);
        assertEquals(Game.get("questHelp"), panelText());
        back(38);
        back(33);

        system(2);
        Game.waitForMode(39);
        // UP flips musicState, so from 0 two presses give 1 and then 0 again.
        int music = Game.getInt("musicState");
        Game.press(Game.UP);
        assertEquals(1 - music, Game.getInt("musicState"));
        Game.press(Game.UP);
        assertEquals(music, Game.getInt("musicState"));
        back(33);

        // Entry 3 loads a new tileMap object but keeps the same Player.
        Object town = Game.get("tileMap");
        system(3);
        Game.waitForPlay();
        assertNotSame(town, Game.get("tileMap"));
        assertSame(player, Game.player());
    }

    @Test
    public void j_hideNotifyPausesTheGameAndFireResumesIt() throws Exception {
        // Called directly, as the platform would when the canvas is hidden: it sets paused and
        // opens the system menu, mode 33.
        Game.canvas.hideNotify();
        assertTrue(((Boolean) Game.get("paused")).booleanValue());
        assertEquals(33, Game.getInt("screenMode"));
        int entry = Game.getInt("systemMenuIndex");
        // While paused DOWN is ignored and the cursor stays; FIRE clears paused and leaves the
        // menu open.
        Game.press(Game.DOWN);
        assertTrue(((Boolean) Game.get("paused")).booleanValue());
        assertEquals(entry, Game.getInt("systemMenuIndex"));
        Game.press(Game.FIRE);
        assertFalse(((Boolean) Game.get("paused")).booleanValue());
        assertEquals(33, Game.getInt("screenMode"));
        back(18);
        back(0);
    }

    @Test
    public void k_saveIsReadBackByContinueFromTheMainMenu() throws Exception {
        // setup: three apples on quick slot #
        for (int i = 0; i < 3; i++) {
            // Three more apples; the empty stack f left in cell 0 is expected to read back as
            // quantity 3.
            player.tryAddItem(consumable(0), false);
        }
        player.equippedSlots[2] = 0;
        player.addMoney(77);
        player.addExp(30);
        player.setMissionValue(0, 9, 2); // one goblin of three killed
        // Read after addMoney, so it includes the 77 added above.
        int money = player.getStat(10);

        menu(4);
        Game.waitForMode(33);
        // Entry 4 saves and shows mode 42; FIRE closes it, then entry 5 returns to the main menu,
        // where entry 1 loads the save.
        system(4);
        Game.waitForMode(42);
        Game.press(Game.FIRE);
        Game.waitForMode(33);
        system(5);
        Game.waitForInt("screenState", 1, 3000);
        Game.waitForMenu();
        Game.chooseMainMenu(1);
        Game.waitForPlay();

        // The old player is kept to compare against what was read back.
        Player saved = player;
        player = Game.player();
        assertNotSame(saved, player);
        assertEquals(money, player.getStat(10));
        assertEquals(30, player.getStat(5));
        // Every worn slot from 0 to 5 must match in visibility and name, whether filled or empty.
        for (int i = 0; i < 6; i++) {
            assertEquals(saved.getWornEquipmentAt(i).visible, player.getWornEquipmentAt(i).visible);
            assertEquals(saved.getWornEquipmentAt(i).getText(1), player.getWornEquipmentAt(i).getText(1));
        }
        for (int i = 0; i < 2; i++) {
            assertEquals(saved.getEquipmentAt(i).getText(1), player.getEquipmentAt(i).getText(1));
        }
        assertEquals(3, player.getConsumableAt(0).quantity);
        assertEquals(0, player.equippedSlots[2]);
        assertEquals(saved.getMissionItemAt(0).getText(0), player.getMissionItemAt(0).getText(0));
        assertEquals(1, player.missions.size());
        assertEquals(saved.getMissionNumber(0), player.getMissionNumber(0));
        assertEquals(0, player.getMissionState(0));
        assertEquals(2, player.getMissionValue(0, 9));
        // Two learned actives, from the robot skills a wrote before the save.
        assertEquals(2, player.getRobotLearnedActives().size());
        assertEquals(1, player.getRobotParts().size());
    }
}
