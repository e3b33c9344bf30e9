/*
 * Checks that a player's state survives a save and reload. The one test builds up a hero in a
 * fresh game, calls saveItems, then builds a second Player from the map's player.it object and
 * compares the two field by field. The class setup starts a new game once, so Game.player() and
 * the GameData2 item lists are in place before the test runs. The helper unit() copies an
 * equipment template and rebuilds it through equip, and assertUnits compares two equipment vectors
 * position by position. The comparison covers level, stats, money, the three bag lists, worn
 * equipment, quick slots, stage and difficulty unlocks, and taken missions with their states and
 * counters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The save layout: what Player.saveItems writes, a new Player's loadPlayerItems reads back.
 */
public class PlayerSaveTest {
    @BeforeClass
    public static void startAGame() throws Exception {
        // The hero and the item tables used below come from this new game, which is set up once
        // for the class.
        Game.toMainMenu();
        Game.newGame();
    }

    @Test
    public void aSavedPlayerIsReadBackTheSame() throws Exception {
        Player hero = Game.player();
        hero.setLevel(12, false);
        // Stat 5 is set to a large value, so the loaded copy must carry more than a small number;
        // it is read back through getStat(5).
        hero.setStat(5, 70000);
        hero.addMoney(1234567);
        // bag: potions (one kind stacked), then equipment of each rarity, then quest items
        hero.tryAddItem((Sprite) GameData2.consumableList.elementAt(2), false);
        // A second add of the same consumable stacks onto the first, which is why three adds leave
        // consumables.size() at 2.
        hero.tryAddItem((Sprite) GameData2.consumableList.elementAt(2), false);
        hero.tryAddItem((Sprite) GameData2.consumableList.elementAt(4), false);
        // unit(kind, phase, power, row) builds pieces at phases 0, 2 and 3; the three adds give
        // the 3 equipment entries checked below.
        hero.tryAddItem(unit(0, 0, 7, 6), false);
        hero.tryAddItem(unit(2, 2, 10, 1), false);
        hero.tryAddItem(unit(4, 3, 25, 2), false);
        // Each mission item is a new Item copied from the list; the two copies of entry 1 stack,
        // so three adds leave 2 missionItems entries.
        hero.tryAddItem(new Item((Item) GameData2.missionItemList.elementAt(1)), false);
        hero.tryAddItem(new Item((Item) GameData2.missionItemList.elementAt(1)), false);
        hero.tryAddItem(new Item((Item) GameData2.missionItemList.elementAt(3)), false);
        // a rare shield worn, quick slots, a cleared stage difficulty
        hero.wornEquipment.setElementAt(unit(1, 1, 9, 8), 1);
        // Quick slot 0 points at bag entry 1 and slot 2 at entry 0; the whole array is compared
        // after loading.
        hero.equippedSlots[0] = 1;
        hero.equippedSlots[2] = 0;
        // unlockNextDifficulty works on stageIndex, so with stage 2 it opens difficulty 1 there,
        // checked after loading as isDifficultyUnlocked(2, 1).
        hero.stageIndex = 2;
        hero.unlockNextDifficulty();
        // two of the chief's missions, taken as the NPC screen takes them, one with a kill counted
        Vector layer = ((TileMap) Game.get("tileMap")).getCurrentLayer();
        for (int i = 0; i < layer.size(); i++) {
            Sprite npc = (Sprite) layer.elementAt(i);
            if (npc.spriteType == 17 && npc.missions.size() >= 2) {
                hero.missions.addElement(npc.missions.elementAt(0));
                hero.missions.addElement(npc.missions.elementAt(1));
                break;
            }
        }
        // If no such sprite is on the current map, the loop adds nothing and the test fails here.
        assertEquals(2, hero.missions.size());
        // Mission 0 gets state 0 and mission 1 gets state 1, and mission 0's value 9 is set to 2,
        // so the reload must keep per-mission states and counters.
        hero.setMissionState(0, 0);
        hero.setMissionState(1, 1);
        hero.setMissionValue(0, 9, 2);
        assertEquals(2, hero.consumables.size());
        assertEquals(3, hero.equipment.size());
        assertEquals(2, hero.missionItems.size());

        // saveItems writes the layout; the new Player built from the first object of player.it
        // reads it back through its constructor on the same map.
        hero.saveItems();
        TileMap map = (TileMap) Game.get("tileMap");
        Player loaded = new Player((Sprite) map.loadObjects("player.it").elementAt(0), 0, 0, map);

        assertEquals(12, loaded.getValue(0));
        assertEquals(70000, loaded.getStat(5));
        // Money is compared with the hero instead of a fixed sum, because the new game may already
        // hold some before addMoney.
        assertEquals(hero.getValue(10), loaded.getValue(10));
        assertEquals(hero.consumables.size(), loaded.consumables.size());
        // Stacks are compared by position, so the load must keep their order as well as type and
        // quantity.
        for (int i = 0; i < hero.consumables.size(); i++) {
            Cooldown a = (Cooldown) hero.consumables.elementAt(i);
            Cooldown b = (Cooldown) loaded.consumables.elementAt(i);
            assertEquals(a.type, b.type);
            assertEquals(a.quantity, b.quantity);
        }
        assertUnits(hero.equipment, loaded.equipment);
        assertUnits(hero.wornEquipment, loaded.wornEquipment);
        assertEquals(hero.missionItems.size(), loaded.missionItems.size());
        for (int i = 0; i < hero.missionItems.size(); i++) {
            Item a = (Item) hero.missionItems.elementAt(i);
            Item b = (Item) loaded.missionItems.elementAt(i);
            assertEquals(a.kind, b.kind);
            assertEquals(a.quantity, b.quantity);
        }
        assertArrayEquals(hero.equippedSlots, loaded.equippedSlots);
        assertEquals(hero.getUnlockedStageList(), loaded.getUnlockedStageList());
        assertTrue(loaded.isDifficultyUnlocked(2, 1));
        // The full grid of 9 stages by 4 difficulties is compared, so a load that opened any extra
        // difficulty would fail.
        for (int stage = 0; stage < 9; stage++) {
            for (int difficulty = 0; difficulty < 4; difficulty++) {
                assertEquals(hero.isDifficultyUnlocked(stage, difficulty), loaded.isDifficultyUnlocked(stage, difficulty));
            }
        }
        assertEquals(2, loaded.missions.size());
        // For each of the two missions, the number, name, state and counter 9 must match.
        for (int i = 0; i < 2; i++) {
            assertEquals(hero.getMissionNumber(i), loaded.getMissionNumber(i));
            assertEquals(hero.getMissionName(i), loaded.getMissionName(i));
            assertEquals(hero.getMissionState(i), loaded.getMissionState(i));
            assertEquals(hero.getMissionValue(i, 9), loaded.getMissionValue(i, 9));
        }
    }

    /** Equipment of the given kind, rebuilt at a rarity phase, power and table row. */
    private static Unit unit(int kind, int phase, int power, int row) {
        // A fresh copy of the equipList template for this kind; equip must accept the phase, power
        // and row, or the test fails here.
        Unit unit = new Unit((Unit) GameData2.equipList.elementAt(kind));
        assertTrue(unit.equip(phase, power, row));
        return unit;
    }

    private static void assertUnits(Vector saved, Vector loaded) {
        assertEquals(saved.size(), loaded.size());
        for (int i = 0; i < saved.size(); i++) {
            Unit a = (Unit) saved.elementAt(i);
            Unit b = (Unit) loaded.elementAt(i);
            // The message names the unit index, so a mismatch points at its position in the
            // vector.
            assertEquals("unit " + i, a.statValues, b.statValues);
            assertEquals(a.kind, b.kind);
            assertEquals(a.visible, b.visible);
            assertEquals(a.phase, b.phase);
            assertEquals(a.index, b.index);
        }
    }
}
