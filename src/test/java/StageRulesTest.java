/*
 * Tests the game rules directly on objects built in the test, not through key input. Each test
 * gets a fresh copy of stage 0's map with its monsters removed and a level-1 hero at 300,250.
 * Monsters are made from a template, the map's first sprite, which is taken again in every setup.
 * The tests cover damage, exp and levelling, equipment rolls, drops, rank, unlocks, monster
 * levels, monster attacks, revival, potions and skill chaining. The class setup starts a new game
 * once so the GameData and GameData2 tables are loaded; the per-test setup rebuilds map and hero,
 * so tests share no hero or map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules beneath the stage jobs, on a stage map of their own: hits and damage, exp and level
 * growth, rolled equipment, monster drops, ranks and unlocking.
 */
public class StageRulesTest {
    /**
     * Rare, epic and legend tables, indexed by phase - 1, then equipment kind 0 to 5, then row;
     * the roll test compares a rolled unit's name and power with row[0] and row[1].
     */
    static final String[][][][] TABLES = {
        {GameData.RARE_RIGHT_HAND, GameData.RARE_LEFT_HAND, GameData.RARE_NECK, GameData.RARE_BREAST,
            GameData.RARE_HELMET, GameData.RARE_WRISTLET},
        {GameData.EPIC_RIGHT_HAND, GameData.EPIC_LEFT_HAND, GameData.EPIC_NECK, GameData.EPIC_BREAST,
            GameData.EPIC_HELMET, GameData.EPIC_WRISTLET},
        {GameData.LEGEND_RIGHT_HAND, GameData.LEGEND_LEFT_HAND, GameData.LEGEND_NECK, GameData.LEGEND_BREAST,
            GameData.LEGEND_HELMET, GameData.LEGEND_WRISTLET}};
    static Sprite goblin;
    TileMap map;
    Player hero;

    @BeforeClass
    public static void loadTheGame() throws Exception {
        // the game loads the item tables; the rules then run on objects of their own
        Game.toMainMenu();
        Game.newGame();
    }

    /** Stage 0's map without its monsters, with a level-1 hero at 300,250 facing right. */
    @Before
    public void stage() {
        // The first sprite is kept as the monster template before the layer is emptied; removing
        // element 0 until the layer is empty avoids skipping entries as the vector shrinks.
        map = new TileMap("3_7.m");
        Vector layer = map.getCurrentLayer();
        goblin = (Sprite) layer.elementAt(0);
        while (layer.size() > 0) {
            map.removeFromLayer((Sprite) layer.elementAt(0));
        }
        // The hero comes from player.it, is placed, added to the layer and made the map's focus.
        hero = new Player((Sprite) map.loadObjects("player.it").elementAt(0), 0, 0, map);
        hero.posX = 300;
        hero.posY = 250;
        map.addToLayer(hero);
        map.setFocusObject(hero);
    }

    Monster monster(int x, int y) {
        // Each monster is a new object from the template at x - 4 and is added to the layer, so
        // hit checks and drops can see it.
        Monster m = new Monster(goblin, x - 4, y, map);
        map.addToLayer(m);
        return m;
    }

    @Test
    public void aSwingHitsWhatItsHitBoxReachesForAttackLessDefence() {
        // One monster 40 px ahead on the hero's row, one 40 px behind and one 40 px below; only
        // the one ahead is expected to be hit by a swing to the right.
        Monster front = monster(340, 250);
        Monster behind = monster(260, 250);
        Monster below = monster(340, 290);
        int hp = front.getHp();
        // Action 2 starts the swing, and two 100 ms updates carry it through the frame that
        // applies the hit.
        hero.performAction(2);
        hero.update(100);
        hero.update(100);
        // The hit takes calcDamage of the hero's stat 6 against the target's stat 7, and the
        // target goes to state 5.
        assertEquals(hp - Actor.calcDamage(hero.getStat(6), front.getStat(7)), front.getHp());
        assertEquals(5, front.getState());
        assertEquals(hp, behind.getHp());
        assertEquals(hp, below.getHp());
        // facing left, the mirrored swing reaches the one behind
        hero.setState(0);
        hero.facing = 2;
        hero.performAction(2);
        hero.update(100);
        hero.update(100);
        assertTrue(behind.getHp() < hp);
        // a blow never does less than 1
        assertEquals(1, Actor.calcDamage(5, 40));

        // the monster's own blow lands on the hero in front of it
        int heroHp = hero.getHp();
        // The front monster is turned to facing 2, toward the hero at 300, and its attack is
        // started with state 2.
        front.facing = 2;
        front.setState(2);
        front.update(100);
        front.update(100);
        assertEquals(heroHp - Actor.calcDamage(front.getStat(6), hero.getStat(7)), hero.getHp());
        assertEquals(5, hero.getState());
    }

    @Test
    public void expRaisesOneLevelAtATimeAndCarriesTheRest() {
        Monster m = monster(340, 250); // met at level 1
        // A level-1 hero needs 100 exp: 99 leaves level 1; 30 more makes 129, which gives level 2
        // with 29 left over and a next need of 700.
        assertEquals(100, hero.getValue(5));
        hero.addExp(99);
        assertEquals(1, hero.getValue(0));
        int maxHp = hero.getStat(1);
        int attack = hero.getStat(6);
        hero.addExp(30);
        assertEquals(2, hero.getValue(0));
        assertEquals(29, hero.getStat(5));
        assertEquals(700, hero.getValue(5));
        // Levelling raises max HP and attack, and refills HP to the new maximum.
        assertTrue(hero.getStat(1) > maxHp && hero.getStat(6) > attack);
        assertEquals(hero.getStat(1), hero.getHp());

        // a monster three levels up is worth 30 + 8 * 2 exp, and pays it out when it dies
        m.setLevel(3);
        // Setting state 7 pays the monster's exp and money at once, with no update: 29 + 46 = 75
        // exp.
        assertEquals(77, m.getHp());
        assertEquals(46, m.getStat(5));
        int money = hero.getStat(10);
        m.setState(7);
        assertEquals(29 + 46, hero.getStat(5));
        assertEquals(money + m.getStat(10), hero.getStat(10));

        // 75 + 5000 = 5075 exp at level 2 buys only one level, to 3, leaving 5075 - 700 instead of
        // going on.
        hero.addExp(5000);
        assertEquals(3, hero.getValue(0));
        assertEquals(5075 - 700, hero.getStat(5));
    }

    @Test
    public void rolledEquipmentIsRebuiltByEquipFromTheSameTableRow() {
        // For each of six kinds and three hero levels, 60 rolls are made, and a roll that pickItem
        // refuses is skipped. Phase 0 power stays within 2 of the level, while other phases take
        // name and power from their table row. Each roll is rebuilt with equip from its phase,
        // power and row and must match text values 1 to 14.
        for (int kind = 0; kind < 6; kind++) {
            Unit template = (Unit) GameData2.equipList.elementAt(kind);
            int[] levels = {1, 12, 30};
            for (int l = 0; l < levels.length; l++) {
                for (int i = 0; i < 60; i++) {
                    Unit rolled = new Unit(template);
                    if (!rolled.pickItem(levels[l])) {
                        continue;
                    }
                    int power = rolled.getValue(2);
                    if (rolled.phase == 0) {
                        assertTrue(Math.abs(power - levels[l]) <= 2);
                    } else {
                        String[] row = TABLES[rolled.phase - 1][kind][rolled.index];
                        assertEquals(row[0], rolled.getText(1));
                        assertEquals(Integer.parseInt(row[1]), power);
                    }
                    Unit rebuilt = new Unit(template);
                    assertTrue(rebuilt.equip(rolled.phase, power, rolled.index));
                    for (int v = 1; v < 15; v++) {
                        assertEquals("kind " + kind + " value " + v, rolled.getText(v), rebuilt.getText(v));
                    }
                }
            }
        }
    }

    @Test
    public void aDeadMonsterDropsTheMissionItemTheHeroSeeksOrElseLoot() {
        // the village chief's mission 0 asks for goblin teeth (401) from stage 0
        Sprite chief = (Sprite) new TileMap("0_1.m").getCurrentLayer().elementAt(0);
        for (int i = 0; i < chief.missions.size(); i++) {
            if (chief.getMissionNumber(i) == 0) {
                hero.missions.addElement(chief.missions.elementAt(i));
            }
        }
        // In state 0, some of 100 kills must drop category 22 and none drop 21 or 19; in state 1,
        // none drop 22 and some drop each of the other two.
        hero.setMissionState(0, 0);
        int[] seeking = drops(100);
        assertTrue(seeking[22] > 0);
        assertEquals(0, seeking[21] + seeking[19]);
        hero.setMissionState(0, 1);
        int[] done = drops(100);
        assertEquals(0, done[22]);
        assertTrue(done[21] > 0 && done[19] > 0);
    }

    /** Kills n goblins; counts their drops by category, checking each one. */
    int[] drops(int n) {
        // Counts are indexed by spriteType, so 23 entries cover categories 0 to 22.
        int[] count = new int[23];
        Vector layer = map.getCurrentLayer();
        for (int i = 0; i < n; i++) {
            Monster m = monster(340, 250);
            // State 7 starts the death, and up to ten 100 ms updates let the monster leave the
            // layer.
            m.setState(7);
            for (int t = 0; t < 10 && layer.contains(m); t++) {
                m.update(100);
            }
            assertFalse(layer.contains(m));
            // The layer then holds the hero and at most one drop, which sits 15 px up and left of
            // the monster.
            assertTrue(layer.size() <= 2);
            if (layer.size() == 2) {
                Sprite drop = (Sprite) layer.elementAt(1);
                count[drop.spriteType]++;
                assertEquals(m.posX - 15, drop.posX);
                assertEquals(m.posY - 15, drop.posY);
                if (drop.spriteType == 22) {
                    assertEquals(401, drop.id);
                } else if (drop.spriteType == 21) {
                    assertTrue(((Unit) drop).index >= 0);
                } else if (((Cooldown) drop).type == 6) {
                    int level = hero.getValue(0);
                    assertTrue(drop.getValue(3) >= 10 * level && drop.getValue(3) <= 20 * level);
                }
                // Removing the drop keeps the layer at just the hero for the next kill's size
                // checks.
                map.removeFromLayer(drop);
            }
        }
        return count;
    }

    @Test
    public void hitsTakenSetTheRank() {
        // Each hits entry pairs with the rank below it: after reset, the hero enters state 5 that
        // many times, then state 0; for example, 3 hits give rank 2, 8 give 4, and 11 or more give
        // 6.
        int[] hits = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 20};
        int[] rank = {0, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
        for (int i = 0; i < hits.length; i++) {
            hero.reset();
            for (int h = 0; h < hits[i]; h++) {
                hero.setState(5);
            }
            hero.setState(0);
            assertEquals(hits[i] + " hits", rank[i], hero.getRank());
        }
    }

    @Test
    public void levelsUnlockStagesAndAClearUnlocksTheNextDifficulty() {
        // Stages open by level: level 1 gives stage 0, level 4 adds 2, level 10 gives 0 to 3, and
        // level 30 gives all 9.
        assertEquals("[0]", hero.getUnlockedStageList().toString());
        hero.setLevel(4, false);
        assertEquals("[0, 2]", hero.getUnlockedStageList().toString());
        hero.setLevel(10, false);
        assertEquals("[0, 1, 2, 3]", hero.getUnlockedStageList().toString());
        hero.setLevel(30, false);
        assertEquals(9, hero.getUnlockedStageList().size());

        // A clear of stage 2 at difficulty 0 opens difficulty 1 there and nowhere else.
        hero.stageIndex = 2;
        hero.unlockNextDifficulty();
        assertTrue(hero.isDifficultyUnlocked(2, 1));
        assertFalse(hero.isDifficultyUnlocked(2, 2));
        assertFalse(hero.isDifficultyUnlocked(0, 1));
        // At difficulty 3 the call leaves stage 2's difficulty 3 locked and difficulty 0 open.
        hero.difficulty = 3;
        hero.unlockNextDifficulty();
        assertTrue(hero.isDifficultyUnlocked(2, 0) && !hero.isDifficultyUnlocked(2, 3));
    }

    @Test
    public void monstersComeAtTheHerosLevelWithinTheStageBoundsPlusTheDifficulty() {
        // stage 0 holds levels 1 to 5
        assertEquals(1, monster(340, 250).getStat(0));
        hero.setLevel(3, false);
        assertEquals(3, monster(340, 250).getStat(0));
        hero.difficulty = 1;
        assertEquals(4, monster(340, 250).getStat(0));
        hero.setLevel(9, false);
        assertEquals(5, monster(340, 250).getStat(0));
    }

    @Test
    public void otherMonsterKindsEndTheirAttacksAndTheirShotsFlyTheWayTheyFace() {
        // kind 14 (value 11 packs kind * 10000 + weapon) strikes and stands again
        goblin.setValue(11, 140000);
        Monster striker = monster(340, 250);
        striker.setState(2);
        // Updates stop as soon as the attack ends, and ten 100 ms steps are the limit.
        for (int t = 0; t < 10 && striker.getState() == 2; t++) {
            striker.update(100);
        }
        assertEquals(0, striker.getState());
        map.removeFromLayer(striker);

        // kind 2 shoots its weapon, here a goblin, from its hit frame
        goblin.setValue(11, 20051);
        Monster shooter = monster(560, 250);
        shooter.facing = 2;
        shooter.setState(2);
        Vector layer = map.getCurrentLayer();
        // The layer holds the hero and the shooter, and a third element appears when the shot is
        // fired, within four updates.
        for (int t = 0; t < 4 && layer.size() < 3; t++) {
            shooter.update(100);
        }
        Monster shot = (Monster) layer.lastElement();
        assertEquals(2, shot.facing);
        int x = shot.posX;
        shot.update(100);
        shot.update(100);
        // After two updates the shot has moved two steps of getStep toward smaller x, the way it
        // faces.
        assertEquals(x - 2 * shot.getStep(), shot.posX);
    }

    @Test
    public void aRevivalTakesOneCoinAndAStrengthPotionRaisesAttackOnce() {
        // Three coin stacks hold 0, 1 and 1; a revival takes one coin from the first stack that
        // has any, so only the third keeps its 1.
        int[] stages = {0, 1, 1};
        for (int i = 0; i < stages.length; i++) {
            Cooldown coin = new Cooldown((Cooldown) GameData2.consumableList.elementAt(1));
            coin.quantity = stages[i];
            hero.consumables.addElement(coin);
        }
        hero.onRespawn();
        for (int i = 0; i < stages.length; i++) {
            assertEquals("stack " + i, i == 2 ? 1 : 0, ((Cooldown) hero.consumables.elementAt(i)).quantity);
        }

        // 力量药剂: +10 % physical attack for its time, whatever the frame time
        hero.consumables.removeAllElements();
        // With the potion in quick slot 0, five 20 ms updates must leave attack at exactly attack
        // * 110 / 100 (for example 20 becomes 22), so the boost is applied once and not per frame.
        hero.consumables.addElement(new Cooldown((Cooldown) GameData2.consumableList.elementAt(4)));
        hero.equippedSlots[0] = 0;
        int attack = hero.getValue(6);
        hero.useEquippedItem(0);
        for (int t = 0; t < 5; t++) {
            hero.update(20);
        }
        assertEquals(attack * 110 / 100, hero.getValue(6));
    }

    @Test
    public void aSkillKeyDuringAnotherSkillChainsTheSkillOfThatKey() {
        // Skills 0 and 1 get level 1 in the robot table, commitChanges applies them, and MP is
        // filled so cost can't block either one.
        hero.robot.activeSkills[0][1] = 1;
        hero.robot.activeSkills[1][1] = 1;
        hero.robot.commitChanges();
        hero.setMp(hero.getStat(2));
        // Skill 0 starts animation 9; skill 1 pressed during it becomes the pending animation and
        // starts its own cooldown.
        hero.useRobotSkill(0);
        assertEquals(9, hero.animation);
        // skill 2 (animation 10) may follow skill 1, which may not follow itself
        hero.useRobotSkill(1);
        assertTrue(hero.robot.isCoolingDown(1));
        assertEquals(10, hero.pendingAnimation);
    }
}
