/*
 * Drives one new game to check mission offers, rewards, money checks and a full bag, partly
 * through game state and partly through key presses. Tests run in name order and share hero and
 * chief, so each starts from what the previous one left: level, money, bag and screen. Private
 * canvas methods of GameData2 are called by reflection to rebuild the chief's mission list and
 * marker without walking to him. Shop, selling and training screens are reached with TownTest's
 * helpers and checked through screen-mode waits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules under the town jobs, in one new game: which missions an NPC offers (and marks), what
 * completing one gives, the money check on buying and selling, and a full bag.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownRulesTest {
    /**
     * Set once in newGame and shared by all tests in this class.
     */
    static Player hero;
    static Sprite chief;

    @BeforeClass
    public static void newGame() throws Exception {
        Game.toMainMenu();
        Game.newGame();
        hero = Game.player();
        Vector layer = ((TileMap) Game.get("tileMap")).getCurrentLayer();
        for (int i = 0; i < layer.size(); i++) {
            // The chief is the layer sprite with id 31; if several match, the last one wins.
            if (((Sprite) layer.elementAt(i)).id == 31) {
                chief = (Sprite) layer.elementAt(i);
            }
        }
    }

    /**
     * Looks up a no-argument method declared on GameData2, lifts the access check and runs it on
     * Game.canvas, which must therefore be a GameData2.
     */
    static void call(String method) throws Exception {
        Method m = GameData2.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(Game.canvas);
    }

    /** The chief's mission list as the canvas builds it, and his marker. */
    static String offers() throws Exception {
        // The chief is made the active NPC first, because TownTest.offered resolves mission names
        // through the active NPC.
        Game.set("activeNpc", chief);
        call("collectAvailableMissions");
        call("markNpcsWithMissions");
        // Gives, for example, "[讨伐哥布林, 拜访商人, 收集哥布林之牙] marker 1": the names from the rebuilt list
        // plus the chief's animation value.
        return TownTest.offered() + " marker " + chief.animation;
    }

    @Test
    public void a_anNpcOffersAndMarksOnlyMissionsTheLevelAllowsAndNotFinished() throws Exception {
        assertEquals("[讨伐哥布林, 拜访商人, 收集哥布林之牙] marker 1", offers());
        // Completed missions are stored as number strings; with "1" and "2" done, only 收集哥布林之牙
        // remains on offer.
        hero.completedMissions.addElement("1");
        hero.completedMissions.addElement("2");
        assertEquals("[收集哥布林之牙] marker 1", offers());
        hero.completedMissions.addElement("0");
        // With "0" done as well, nothing is offered at level 1 and the marker drops to 0.
        assertEquals("mis_3 waits for level 2", "[] marker 0", offers());
        hero.setStat(0, 2);
        assertEquals("[拜访训练师] marker 1", offers());
        // Level 1 and an empty completed list are restored so the next test starts from the new
        // game's state.
        hero.setStat(0, 1);
        hero.completedMissions.removeAllElements();
    }

    @Test
    public void b_aPublicMissionIsPaidButNotKeptAndExpPastTheThresholdLevelsUp() throws Exception {
        int money = hero.getStat(10);
        hero.missions.addElement(chief.missions.elementAt(3)); // 收集哥布林之牙, public
        // The rewards are computed for the hero's mission at index 0 and handed straight to
        // setMissionComplete.
        hero.setMissionComplete(0, hero.getMissionRewards(0));
        assertEquals(money + 100, hero.getStat(10));
        assertEquals(80, hero.getStat(5));
        assertEquals("面包", hero.consumables.lastElement().toString());
        assertEquals(0, hero.missions.size());
        assertEquals(0, hero.completedMissions.size());
        // Since a public mission is not recorded as completed, the chief offers it again.
        assertTrue(offers().indexOf("收集哥布林之牙") >= 0);

        hero.missions.addElement(chief.missions.elementAt(0)); // 讨伐哥布林: 100 exp
        hero.setMissionComplete(0, hero.getMissionRewards(0));
        assertEquals(2, hero.getStat(0));
        // 80 exp plus 100 makes 180; crossing the 100 needed raises the level to 2 and leaves 80.
        assertEquals("exp past the 100 needed", 80, hero.getStat(5));
        assertEquals("[1]", hero.completedMissions.toString());
        // Unlike the public one, this mission stays in the log at index 0 with state 3, and its
        // number "1" is recorded.
        assertEquals(3, hero.getMissionState(0));
    }

    /** Opens the merchant's shop and the detail of its cheapest consumable. */
    static Cooldown shopConsumable() throws Exception {
        TownTest.openMenu(TownTest.MERCHANT);
        TownTest.choose("商店");
        Game.waitForMode(8);
        Vector stock = (Vector) Game.get("shopStock");
        // Type 19 stock entries are used as Cooldown consumables here; the cheapest one is chosen.
        int i = TownTest.cheapest(stock, 19);
        TownTest.cell(i);
        Game.waitForMode(29);
        return (Cooldown) stock.elementAt(i);
    }

    /**
     * The first press acts on the open item detail and the second on the confirm screen that
     * follows it.
     */
    static void buy() throws Exception {
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.SOFT_LEFT);
    }

    @Test
    public void c_buyingNeedsThePriceSellingPaysPricePerPieceLearningNeedsTheFee() throws Exception {
        Cooldown item = shopConsumable();
        int price = item.getValue(3);
        // One coin short of the price: the purchase is refused with 金币不足 and no money is taken.
        hero.setStat(10, price - 1);
        buy();
        assertEquals("金币不足", Game.get("dialogText"));
        assertEquals(price - 1, hero.getStat(10));
        // FIRE dismisses the refusal before the retry at exactly the price, which must leave 0.
        Game.press(Game.FIRE);
        hero.setStat(10, price);
        buy();
        Game.waitForMode(8);
        assertEquals(0, hero.getStat(10));
        hero.consumables.removeAllElements();
        // The bag is reset to a single stack of the bought item, set to 3 pieces directly.
        hero.tryAddItem(item, false);
        ((Cooldown) hero.consumables.elementAt(0)).quantity = 3;
        TownTest.leave();

        TownTest.openMenu(TownTest.MERCHANT);
        TownTest.choose("出售");
        Game.waitForMode(19);
        Game.press(Game.RIGHT);
        assertEquals("consumables tab", 1, Game.getInt("tabIndex"));
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.waitForMode(21);
        Game.press(Game.FIRE);
        Game.waitForMode(27);
        Game.press(Game.SOFT_LEFT);
        Game.waitForMode(19);
        // Money was 0 before the sale, so 3 * price shows the whole stack sold at the buying price
        // for each piece.
        assertEquals("a stack of 3", 3 * price, hero.getStat(10));
        TownTest.leave();

        // The hero reached level 2 in the previous test; 499 is one short of the 500 the trainer
        // charges in TownTest.
        hero.setStat(10, 499);
        TownTest.openMenu(TownTest.TRAINER);
        TownTest.choose("学习");
        Game.press(Game.FIRE);
        Game.waitForMode(6);
        Game.press(Game.SOFT_LEFT);
        assertEquals("金钱不足", Game.get("dialogText"));
        assertEquals(499, hero.getStat(10));
        assertEquals(0, hero.getRobotLearnedActives().size());
        Game.press(Game.FIRE);
        TownTest.leave();
    }

    @Test
    public void d_aFullBagTakesNoMoreAndCostsNothing() throws Exception {
        Cooldown item = shopConsumable();
        hero.consumables.removeAllElements();
        for (int i = 0; i < 25; i++) {
            // Each new stack is filled to maxQuantity right after it is added, so the bag ends at
            // 25 full stacks.
            hero.tryAddItem(item, false);
            ((Cooldown) hero.consumables.lastElement()).quantity = item.maxQuantity;
        }
        hero.setStat(10, 1000);
        buy();
        Game.waitForMode(8);
        assertEquals(1000, hero.getStat(10));
        assertEquals(25, hero.consumables.size());
        // The refused purchase keeps the money and the 25 stacks, and raises the bagFull flag with
        // its message instead.
        assertTrue(GameData2.bagFull);
        assertEquals("包裹已满", GameData2.message);
        Game.press(Game.SOFT_RIGHT);
        // SOFT_RIGHT is swallowed while the notice shows: the mode stays 8 until FIRE clears the
        // flag.
        assertEquals("keys wait for the notice", 8, Game.getInt("screenMode"));
        Game.press(Game.FIRE);
        assertFalse(GameData2.bagFull);
    }

    @Test
    public void e_missionsHandedInLeaveTheChiefsListInAnyOrder() throws Exception {
        // The previous test ends inside the shop, so the player is walked back to the map first.
        TownTest.leave();
        hero.completedMissions.removeAllElements();
        // Done out of numeric order, to show the removal does not depend on list order.
        String[] done = {"0", "2", "1"};
        for (int i = 0; i < done.length; i++) {
            hero.completedMissions.addElement(done[i]);
        }
        // the mission list's pass, on a chief fresh from the map, then the talk's own pass
        Sprite fresh = (Sprite) new TileMap("0_1.m").getCurrentLayer().elementAt(0);
        Game.set("activeNpc", fresh);
        call("syncMissionStates");
        assertEquals(1, fresh.missions.size());
        assertEquals(3, fresh.getMissionNumber(0));
        TownTest.openMenu(TownTest.CHIEF);
        assertEquals(1, chief.missions.size());
        assertEquals(3, chief.getMissionNumber(0));
        TownTest.leave();
    }
}
