/*
 * Plays town 0_1 from one new game through simulated key presses: walking, NPC talk, shop,
 * selling, repair, missions, training and the door. Tests run in name order and each starts where
 * the last one stopped, keeping the screen, position, money, bag and missions it left. Helpers
 * move the player with short taps, page through talk, move menu and shop cursors by reading canvas
 * fields through Game.get and Game.getInt, and wait for screen modes. Several helpers are also
 * used by TownRulesTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The town 0_1 jobs, in one game from a new game: walking, talking, the shop, selling, repair,
 * missions, learning a skill and the door to stage select. NPCs: chief at x 80, merchant at 150,
 * trainer at 200, all with their feet at y 248; the player talks from one row below.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownTest {
    /**
     * Each value is an NPC's x from the class comment plus 10, the spot the player talks from.
     */
    static final int CHIEF = 90, MERCHANT = 160, TRAINER = 210;

    @BeforeClass
    public static void newGame() throws Exception {
        Game.toMainMenu();
        Game.newGame();
    }

    static Player hero() throws Exception {
        return Game.player();
    }

    static int money() throws Exception {
        // Stat 10 is the money that the shop and mission checks below compare.
        return hero().getStat(10);
    }

    static void key(int code) throws Exception {
        Game.press(code);
    }

    /** Short taps (one step or none each) until the player stands at x (row y 270). */
    static void walkTo(int x) throws Exception {
        // Row 270 is reached first, then the column; each loop stops after 200 taps, and only the
        // x is asserted.
        for (int i = 0; i < 200 && hero().posY != 270; i++) {
            tap(hero().posY < 270 ? Game.DOWN : Game.UP);
        }
        for (int i = 0; i < 200 && hero().posX != x; i++) {
            tap(hero().posX < x ? Game.RIGHT : Game.LEFT);
        }
        assertEquals(x, hero().posX);
    }

    static void tap(int code) throws Exception {
        // The key is held 60 ms, then 60 ms pass before the next tap, so a tap moves at most one
        // step.
        Emulator.press(code, 60);
        Thread.sleep(60);
    }

    /** Walks below the NPC standing at x, talks, pages through its words to its menu. */
    static void openMenu(int x) throws Exception {
        walkTo(x);
        key(Game.FIRE);
        Game.waitForMode(2);
        // FIRE turns one talk page per press, however many pages the NPC has, until the mode
        // leaves 2.
        while (Game.getInt("screenMode") == 2) {
            key(Game.FIRE);
        }
        Game.waitForMode(3);
    }

    static void choose(String entry) throws Exception {
        Vector items = (Vector) Game.get("menuItems");
        // Presses DOWN until the highlighted entry matches; there is no bound, so the entry must
        // be in the menu.
        while (!items.elementAt(Game.getInt("menuIndex")).equals(entry)) {
            key(Game.DOWN);
        }
        key(Game.FIRE);
    }

    static void leave() throws Exception {
        // FIRE closes talk in mode 2 and SOFT_RIGHT backs out of any other screen, at most 9
        // presses in all.
        for (int i = 0; i < 9 && Game.getInt("screenMode") != 0; i++) {
            key(Game.getInt("screenMode") == 2 ? Game.FIRE : Game.SOFT_RIGHT);
        }
        Game.waitForMode(0);
    }

    /** Names of the missions the NPC's mission list shows. */
    static Vector offered() throws Exception {
        Sprite npc = (Sprite) Game.get("activeNpc");
        Vector list = (Vector) Game.get("missionList");
        Vector names = new Vector();
        for (int i = 0; i < list.size(); i++) {
            // The list holds mission numbers whose text parses as int; each maps to a name through
            // the active NPC.
            names.addElement(npc.getMissionName(Integer.parseInt(list.elementAt(i).toString())));
        }
        return names;
    }

    /** From the NPC's mission list: moves to the named mission and opens its detail. */
    static void detail(String name) throws Exception {
        // selectedIndex indexes the offered list, so the cursor moves down until it rests on the
        // named mission.
        while (!offered().elementAt(Game.getInt("selectedIndex")).equals(name)) {
            key(Game.DOWN);
        }
        key(Game.FIRE);
        Game.waitForMode(14);
    }

    /** How many of the named item the bag holds, over all its stacks. */
    static int count(String name) throws Exception {
        int n = 0;
        for (int i = 0; i < hero().consumables.size(); i++) {
            Cooldown c = (Cooldown) hero().consumables.elementAt(i);
            // Only stacks whose text equals the name count, each adding its whole quantity.
            n += c.toString().equals(name) ? c.quantity : 0;
        }
        return n;
    }

    /** The first cells of the reward row that the quest detail paints, painted anew. */
    static int[] rewardRow() throws Exception {
        Image screen = Image.createImage(240, 320);
        // The whole canvas is repainted for each call, so comparing two calls shows whether the
        // painted rewards change.
        Game.canvas.paint(screen.getGraphics());
        int[] row = new int[100 * 32];
        // Reads a 100x32 block at x 15 whose top sits two text lines above y 280; a line height of
        // 16 puts it at y 248.
        screen.getRGB(row, 0, 100, 15, 280 - 2 * Game.getInt("fontLineHeight"), 100, 32);
        return row;
    }

    static int price(Sprite s) {
        // Type 21 items are priced by value 4 and the rest by value 3; selling equipment also pays
        // value 4.
        return s.getValue(s.spriteType == 21 ? 4 : 3);
    }

    /** In the shop: moves the cursor to cell i and opens its detail. */
    static void cell(int i) throws Exception {
        // The shop grid has 5 columns: cell 7 is row 1, column 2; the cursor moves only down and
        // right.
        while (Game.getInt("cursorRow") != i / 5) {
            key(Game.DOWN);
        }
        while (Game.getInt("cursorCol") != i % 5) {
            key(Game.RIGHT);
        }
        key(Game.FIRE);
    }

    static int cheapest(Vector stock, int type) {
        int best = -1;
        for (int i = 0; i < stock.size(); i++) {
            Sprite s = (Sprite) stock.elementAt(i);
            // The strict comparison keeps the first of equally cheap items; -1 comes back when no
            // item has the type.
            if (s.spriteType == type && (best < 0 || price(s) < price((Sprite) stock.elementAt(best)))) {
                best = i;
            }
        }
        return best;
    }

    @Test
    public void a_walksFourWaysWithArrowsAndDigitsBlockedByNpcsWhileTheCameraFollows() throws Exception {
        Player p = hero();
        // Each entry is a key code and the direction expected on x and y; the digit keys are raw
        // character codes.
        int[][] moves = { { Game.UP, 0, -1 }, { '8', 0, 1 }, { '2', 0, -1 }, { Game.DOWN, 0, 1 },
            { Game.RIGHT, 1, 0 }, { '6', 1, 0 }, { Game.LEFT, -1, 0 }, { '4', -1, 0 } };
        for (int i = 0; i < moves.length; i++) {
            int x = p.posX, y = p.posY;
            Game.hold(moves[i][0], 500);
            // A move passes when either axis changed in the expected direction.
            assertTrue("key " + moves[i][0], (p.posX - x) * moves[i][1] > 0 || (p.posY - y) * moves[i][2] > 0);
        }
        TileMap map = (TileMap) Game.get("tileMap");
        Game.hold(Game.RIGHT, 2000);
        // After the long walk right the map has scrolled, and the player's screen x is at most
        // 165.
        assertTrue("camera follows right", map.getCameraX() < 0 && p.posX + map.getCameraX() <= 165);
        walkTo(CHIEF);
        assertTrue("camera follows left", map.getCameraX() > -20 && p.posX + map.getCameraX() >= 75);
        assertEquals(270, p.posY);
        int y = p.posY;
        Game.hold(Game.UP, 500);
        // The chief stands directly above the talking spot, so holding UP leaves y unchanged.
        assertEquals("the chief blocks the way up", y, p.posY);
    }

    @Test
    public void b_fireBesideAnNpcOpensItsWordsInTwoLinePagesThenItsMenu() throws Exception {
        // The player still stands below the chief from the previous test.
        key(Game.FIRE);
        Game.waitForMode(2);
        assertNotNull("portrait", Game.get("npcImage"));
        String[] pages = (String[]) Game.get("conversationLines");
        assertEquals(2, pages.length);
        key(Game.FIRE);
        assertEquals(1, Game.getInt("conversationPage"));
        key(Game.FIRE);
        Game.waitForMode(3);
        // At level 1 the chief's menu has the mission entry alone.
        assertEquals("[任务]", Game.get("menuItems").toString());
        leave();
    }

    @Test
    public void c_shopSellsEquipmentAndConsumablesForMoneyAndRefusesWhatMoneyCannotPay() throws Exception {
        openMenu(MERCHANT);
        choose("商店");
        Game.waitForMode(8);
        Vector stock = (Vector) Game.get("shopStock");
        int[] buys = { cheapest(stock, 19), cheapest(stock, 21) };
        // The screen modes seen after opening the detail and after the first SOFT_LEFT, per item
        // type in buys.
        int[][] screens = { { 29, 31 }, { 28, 30 } };
        for (int b = 0; b < 2; b++) {
            Sprite item = (Sprite) stock.elementAt(buys[b]);
            int before = money();
            cell(buys[b]);
            Game.waitForMode(screens[b][0]);
            key(Game.SOFT_LEFT);
            Game.waitForMode(screens[b][1]);
            key(Game.SOFT_LEFT);
            Game.waitForMode(8);
            assertEquals(item.getText(0), before - price(item), money());
        }
        assertEquals(1, hero().consumables.size());
        assertEquals(1, hero().equipment.size());
        int dear = 0;
        for (int i = 0; i < stock.size(); i++) {
            // Finds the priciest stock item; the strict comparison keeps the first of equals.
            dear = price((Sprite) stock.elementAt(i)) > price((Sprite) stock.elementAt(dear)) ? i : dear;
        }
        // Capping money one below that price makes the refusal certain whatever the stock holds.
        int before = Math.min(money(), price((Sprite) stock.elementAt(dear)) - 1); // the stock is random
        hero().setStat(10, before);
        cell(dear);
        key(Game.SOFT_LEFT);
        assertEquals("金币不足", Game.get("dialogText"));
        assertEquals(before, money());
        key(Game.FIRE);
        // After FIRE the refusal dialog is gone; two SOFT_RIGHT presses return to the shop, then
        // to the merchant menu.
        assertFalse(((Boolean) Game.get("messageShown")).booleanValue());
        key(Game.SOFT_RIGHT);
        Game.waitForMode(8);
        key(Game.SOFT_RIGHT);
        Game.waitForMode(3);
    }

    @Test
    public void d_sellingFromTheBagPaysThePriceAfterAConfirm() throws Exception {
        // The equipment and the consumable bought in the previous test, each sold below.
        Unit unit = (Unit) hero().equipment.elementAt(0);
        Cooldown food = (Cooldown) hero().consumables.elementAt(0);
        int before = money();
        choose("出售");
        Game.waitForMode(19);
        assertEquals("equipment tab", 0, Game.getInt("tabIndex"));
        key(Game.FIRE);
        key(Game.FIRE);
        Game.waitForMode(22);
        key(Game.FIRE);
        Game.waitForMode(26);
        key(Game.SOFT_LEFT);
        Game.waitForMode(19);
        assertEquals(0, unit.visible);
        key(Game.SOFT_RIGHT);
        // SOFT_RIGHT leaves the sold equipment's screen; RIGHT switches to the consumables tab.
        key(Game.RIGHT);
        key(Game.FIRE);
        key(Game.FIRE);
        Game.waitForMode(21);
        key(Game.FIRE);
        Game.waitForMode(27);
        key(Game.SOFT_LEFT);
        Game.waitForMode(19);
        assertEquals(0, food.quantity);
        // One piece of food was bought, so the total is the equipment's value 4 plus one piece at
        // value 3.
        assertEquals(before + unit.getValue(4) + food.getValue(3), money());
        key(Game.SOFT_RIGHT);
        key(Game.SOFT_RIGHT);
        Game.waitForMode(3);
    }

    @Test
    public void e_repairOnlyGoesBack() throws Exception {
        int before = money();
        choose("修理");
        Game.waitForMode(9);
        // FIRE keeps the repair screen open and changes no money; only SOFT_RIGHT leaves it.
        key(Game.FIRE);
        assertEquals(9, Game.getInt("screenMode"));
        key(Game.SOFT_RIGHT);
        Game.waitForMode(3);
        assertEquals(before, money());
        leave();
    }

    @Test
    public void f_missionsListedByLevelAreAcceptedIntoTheQuestLog() throws Exception {
        openMenu(CHIEF);
        // Animation 1 on the chief marks him as having missions on offer.
        assertEquals("chief's marker", 1, ((Sprite) Game.get("activeNpc")).animation);
        choose("任务");
        Game.waitForMode(4);
        assertEquals("[讨伐哥布林, 拜访商人, 收集哥布林之牙]", offered().toString());
        String[] accept = { "讨伐哥布林", "拜访商人" };
        for (int i = 0; i < accept.length; i++) {
            detail(accept[i]);
            // The assertion message names 5 as the 接受 label.
            assertEquals("soft key 接受", 5, Game.getInt("leftSoftKeyLabel"));
            if (i == 1) {
                // the random reward of 拜访商人 is rolled when the detail opens, not at each repaint
                int[] row = rewardRow();
                for (int k = 0; k < 10; k++) {
                    assertTrue(Arrays.equals(row, rewardRow()));
                }
            }
            // The first SOFT_LEFT accepts, the second closes the next screen into talk, and FIRE
            // ends it.
            key(Game.SOFT_LEFT);
            Game.waitForMode(16);
            key(Game.SOFT_LEFT);
            Game.waitForMode(2);
            key(Game.FIRE);
            Game.waitForMode(0);
            if (i == 0) {
                // Talking ended after the first acceptance, so the chief's list is reopened for
                // the second.
                openMenu(CHIEF);
                choose("任务");
            }
        }
        assertEquals(2, hero().missions.size());
        assertEquals("拜访商人", hero().getMissionName(1));
        // SOFT_LEFT on the map opens the game menu; its entry 3 leads to the quest log.
        key(Game.SOFT_LEFT);
        Game.waitForMode(18);
        while (Game.getInt("gameMenuIndex") != 3) {
            key(Game.DOWN);
        }
        key(Game.FIRE);
        Game.waitForMode(13);
        // Only one of the two accepted missions lands on the main-line tab.
        assertEquals("main-line tab", 1, ((Vector) Game.get("playerMissionList")).size());
        leave();
    }

    @Test
    public void g_talkMissionsCompleteWithTheRewardsShownAndOpenTheNextLevel() throws Exception {
        int before = money();
        walkTo(MERCHANT);
        key(Game.FIRE);
        Game.waitForMode(2);
        // Talking to the merchant completes 拜访商人 right after the first page and shows the rewards.
        key(Game.FIRE);
        Game.waitForMode(25);
        Cooldown reward = (Cooldown) ((Vector) Game.get("missionRewards")).elementAt(0);
        // When the rolled reward's value 1 is 19, it pays 50 more coins instead of an item.
        boolean coin = reward.getValue(1) == 19;
        assertEquals(before + 50 + (coin ? 50 : 0), money());
        assertEquals("100 exp: level 2", 2, hero().getStat(0));
        assertTrue(hero().completedMissions.contains("2"));
        assertTrue("the reward shown is the one given", coin
            || ((Cooldown) hero().consumables.elementAt(hero().consumables.size() - 1)).id == reward.id);
        key(Game.FIRE);
        Game.waitForMode(0);

        openMenu(CHIEF);
        choose("任务");
        Game.waitForMode(4);
        // Level 2 brings 拜访训练师 into the chief's list.
        assertEquals("[讨伐哥布林, 拜访训练师, 收集哥布林之牙]", offered().toString());
        detail("拜访训练师");
        key(Game.SOFT_LEFT);
        key(Game.SOFT_LEFT);
        Game.waitForMode(2);
        leave();
        before = money();
        walkTo(TRAINER);
        key(Game.FIRE);
        Game.waitForMode(2);
        key(Game.FIRE);
        Game.waitForMode(25);
        // Completing 拜访训练师 by talking pays 500 and adds a bread.
        assertEquals(before + 500, money());
        assertEquals("面包", hero().consumables.lastElement().toString());
        key(Game.FIRE);
        Game.waitForMode(0);
    }

    @Test
    public void h_aMetGoalIsCompletedFromTheDetailForItsRewards() throws Exception {
        hero().setMissionState(0, 1); // the three goblins of 讨伐哥布林 killed in a stage
        int before = money(), exp = hero().getStat(5), apples = count("苹果");
        openMenu(CHIEF);
        choose("任务");
        Game.waitForMode(4);
        detail("讨伐哥布林");
        // The assertion message names 6 as the 完成 label, shown once the goal is met.
        assertEquals("soft key 完成", 6, Game.getInt("leftSoftKeyLabel"));
        key(Game.SOFT_LEFT);
        Game.waitForMode(2);
        key(Game.FIRE);
        Game.waitForMode(25);
        assertEquals(before + 200, money());
        // Stat 5 is the exp, 100 more after completing 讨伐哥布林.
        assertEquals(exp + 100, hero().getStat(5));
        assertEquals("one apple (it stacks on one the random reward gave)", apples + 1, count("苹果"));
        assertTrue(hero().completedMissions.contains("1"));
        key(Game.FIRE);
        Game.waitForMode(0);
        Vector npcs = ((TileMap) Game.get("tileMap")).getCurrentLayer();
        for (int i = 0; i < npcs.size(); i++) {
            Sprite npc = (Sprite) npcs.elementAt(i);
            if (npc.spriteType == 17) {
                // Of the type 17 sprites, only the chief, id 31, still shows a marker.
                assertEquals("marker of " + npc.getText(0), npc.id == 31 ? 1 : 0, npc.animation);
            }
        }
    }

    @Test
    public void i_theTrainerTeachesASkillTheLevelAllowsForItsPrice() throws Exception {
        int before = money();
        openMenu(TRAINER);
        choose("学习");
        Game.waitForMode(5);
        // At level 2 the trainer offers one active and one passive skill.
        assertEquals(1, hero().getRobotOfferedActives().size());
        assertEquals("passive skill 0 opens at level 2", 1, hero().getRobotOfferedPassives().size());
        key(Game.FIRE);
        Game.waitForMode(6);
        key(Game.SOFT_LEFT);
        Game.waitForMode(43);
        // Learning charges the 500 fee that the 499 in TownRulesTest falls short of.
        assertEquals(before - 500, money());
        assertEquals(1, hero().getRobotLearnedActives().size());
        key(Game.FIRE);
        Game.waitForMode(5);
        leave();
    }

    @Test
    public void j_theDoorLeadsThroughLoadingToStageSelect() throws Exception {
        boolean loading = false;
        // RIGHT is held with no release while the mode is polled every 30 ms, at most 300 times.
        Emulator.display().keyPressed(Game.RIGHT);
        for (int i = 0; i < 300 && Game.getInt("screenMode") != 34; i++) {
            // Mode 35 has to show up at least once before mode 34 is reached.
            loading |= Game.getInt("screenMode") == 35;
            Thread.sleep(30);
        }
        Emulator.display().keyReleased(Game.RIGHT);
        assertTrue("loading", loading);
        assertEquals(34, Game.getInt("screenMode"));
        assertEquals(2, Game.getInt("screenState"));
    }
}
