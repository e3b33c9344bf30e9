/*
 * Holds the player's character and drives its attributes, items, scoring, missions and save data.
 * The constructor builds the item lists, copies the Actor's base stats, then loads the saved
 * items, missions and kill counts. It sets the level before and after creating the robot. Each
 * frame, update applies active consumables, regenerates HP and MP and runs the current state, and
 * attacking states hit monsters through attackMonsters. setState turns the combo and attack
 * counters into techniqueScore, totalScore and rank whenever the player returns to idle. saveItems
 * writes a byte layout that loadPlayerItems reads back in the same order, then saves the robot and
 * the mission records.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player character: level-scaled attributes, HP, MP and exp, consumables, equipment (in the bag
 * and worn), mission items, robot use, combo scoring and missions, saved to and restored from
 * record stores.
 */
public final class Player extends Actor {
    /**
     * One flag per stage (entry of stageTable); 1 means unlocked. Entry 0 starts unlocked.
     */
    private byte[] unlockedStages = { 1, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * One row per stage (indexed by stageIndex) and one column per difficulty 0..3. Only
     * difficulty 0 starts set; unlockNextDifficulty sets the next column.
     */
    private byte[][] unlockedDifficulties = {
        {1, 0, 0, 0}, {1, 0, 0, 0}, 
        {1, 0, 0, 0}, {1, 0, 0, 0}, 
        {1, 0, 0, 0}, {1, 0, 0, 0}, 
        {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0} 
    };
    
    
    /**
     * Per stage (indexed by stageIndex): [0] is the player level that unlocks it, and [2] is
     * compared with mission value 13 to decide which missions belong to the current stage. Must
     * keep the same length as unlockedStages.
     */
    public byte[][] stageTable = { { 1, 5, 1 }, { 10, 15, 4 },
                                           { 4, 10, 2 }, { 8, 12, 3 },
                                           { 18, 20, 5 }, { 29, 30, 9 },
                                           { 20, 24, 7 }, { 25, 28, 8 }, 
                                           { 15, 18, 6 } };

    /**
     * Difficulty column 0..3 used by unlockedDifficulties, by the totalScore multiplier in
     * setState and by the mission filters, which compare it with mission value 20.
     */
    public int difficulty = 0;
    /**
     * Row used for both stageTable and unlockedDifficulties; the mission filters compare
     * stageTable[stageIndex][2] with mission value 13.
     */
    public int stageIndex = 0;
    
    /**
     * Icon of targetMonster, drawn in the target panel; attackMonsters reloads it only when the
     * monster's icon path differs from iconPath.
     */
    private Image iconImage = null;
    private String iconPath = "";
    /**
     * Loaded from monsterui.dat in the constructor: paint draws [0] as the target panel background
     * and [1] as its life bar.
     */
    private Image[] barImages = null;
    /**
     * Set by levelUp and cleared when levelUpEffect finishes, in either update or paint. While it
     * is true, setState ignores every change and isBusyState reports busy.
     */
    private boolean levelUpPlaying = false;
    
    /**
     * Set by a type 0 consumable on the losing half of its roll; update applies it once, after
     * regeneration, as a loss of 20% of max HP.
     */
    private boolean pendingHpLoss = false;
    
    private EffectPlayer levelUpEffect = null;
    /**
     * Weapon overlay that follows the player's animation, frame and position; attackMonsters
     * passes it to findOverlaps to find what was hit.
     */
    private EffectPlayer weaponEffect = null;
    
    /**
     * -1 means no door; placeAtEntryDoor treats 0..11 in groups of three (left end, right end,
     * above a door, below a door).
     */
    public int entryDoor = -1;
    /** 3 up, 4 down: the last vertical direction pressed. */
    public int verticalDir;
    /** Numbers (as strings) of the missions handed in. */
    public Vector completedMissions = new Vector(0, 1);
    
    /**
     * Snapshot of the Actor's stats at construction. setLevel rebuilds attributes 1..9 from it
     * each time, so the growth never compounds across calls.
     */
    private int[] baseStats;
    private int hp;
    private int mp;
    private boolean dead;
    /**
     * Milliseconds accumulated while MP is below 98% of max; reset after each regeneration tick in
     * update.
     */
    private int mpRegenTimer;
    /**
     * Milliseconds accumulated while HP is more than 2 below max; reset after each regeneration
     * tick.
     */
    private int hpRegenTimer;
    
    
    
    /**
     * When true, paint draws the robot and attackMonsters uses the robot's damage formula.
     * Returning to idle clears it.
     */
    private boolean showRobot;
    private boolean attackFlag;
    
    public Robot robot = null;
    
    /**
     * While true, a hit (state 5) cannot trigger the robot's counter.
     */
    private boolean hitByProjectile = false;
    
    /**
     * Consumables held in the bag as Cooldown entries. An entry whose quantity is 0 or less counts
     * as an empty slot that tryAddItem may reuse.
     */
    public Vector consumables;
    /**
     * Consumables that have been used and not yet finished; update applies each one by type and
     * removes it when done.
     */
    private Vector activeItems;
    /**
     * Three quick slots, each an index into consumables or -1 for empty.
     */
    public int[] equippedSlots;
    /**
     * Equipment in the bag; a unit with visible 0 or less is an empty slot.
     */
    public Vector equipment;
    /**
     * Worn units, one per template 0..5, read by refreshStats for stat bonuses.
     */
    public Vector wornEquipment;
    /**
     * Mission items, stacked by kind up to each entry's maxQuantity.
     */
    public Vector missionItems;
    
    /**
     * Follow-ups queued from animation 3 since the last idle; used in the setState bonus.
     */
    private int attackCount;
    /**
     * Special moves (actions or animations above 8) since the last idle.
     */
    private int specialCount;
    private int techniqueScore;
    private int totalScore;
    /**
     * Hurt states entered since the last idle; two or more cost one technique point when the
     * player returns to idle.
     */
    private int consecutiveHits;
    private int hitsTaken;
    /**
     * Hits in the current chain, capped at 99 by attackMonsters and cleared on return to idle.
     */
    private int comboCount;
    /**
     * Best combo of the run, updated only on return to idle.
     */
    private int maxCombo;
    private int killCount;
    /**
     * Milliseconds spent alive in the run, accumulated in update.
     */
    private int elapsedTime;
    /**
     * 0..6 from hitsTaken, recomputed on every return to idle.
     */
    private int rank;
    
    // animations that may follow the current one, indexed by animation
    private static final int[][] chainableAnimations = {
            { -1 },
            { -1 },
            { 3,  9, 10, 11},
            { 4, 9, 10, 11, 12},
            { -1 },
            { -1 },
            { -1 },
            { -1 },
            { 2, 3,  9, 10, 11, 12 },
            { 2, 3,  10, 11, 12 },
            { 2, 3, 9,  11, 12 },
            { 2, 3, 9, 10,  12 },
            { -1 } };

    static {
        int[] table = { 0, 3, 3, 4, 5, 6, 8, 8, 9, 10, 13, 13, 13, 15, 16, 17, 18, 18, 18,
            19, 20, 21, 22, 24 };
    }
    
    /**
     * Monster shown in the target panel: the first hit target that is not type 23. reset clears
     * it.
     */
    private Monster targetMonster;
    
    private ResourceLoader resourceLoader;
    
    /**
     * Order matters here: the stats must be copied before any setLevel call, and the saved level
     * must be loaded before setLevel reads attribute 0.
     */
    public Player( Sprite sprite, int x, int y, TileMap map ) {
        super( sprite, 120, 257, map );
        
        Vector vector = new Vector(0,1);
        
        consumables = new Vector( 0, 1 );
        activeItems = new Vector( 0, 1 );
        equippedSlots = new int[3];
        equipment = new Vector( 0, 1 );
        wornEquipment = new Vector( 6, 1 );
        missionItems = new Vector( 0, 1 );
        
        targetMonster = null;
        
        resourceLoader = new ResourceLoader();
        
        // baseStats has the Actor's stat count and holds the unscaled values that setLevel and
        // computeGrowth start from.
        baseStats = new int[getStats().length];
        System.arraycopy( getStats(), 0, baseStats, 0, baseStats.length );
        setStep(10);
        
        // The panel images must exist before paint draws the target panel.
        barImages = resourceLoader.loadImages( "monsterui.dat" );
        // Current exp starts at 0; loadPlayerItems overwrites it when a save exists.
        setStat( 5, 0 );
        
        // Reads the saved level into attribute 0, which the setLevel calls below use.
        loadPlayerItems();
        
        weaponEffect = null;
        System.gc();
        // The weapon effect must exist before any setAnimation call, since setAnimation forwards
        // to it.
        weaponEffect = new EffectPlayer();
         weaponEffect.load( "weapon01.dat" );
        
        // robot is still null here, so setLevel skips the robot part bonuses. It still unlocks
        // stages and refreshes stats.
        setLevel(getValue(0), false);
         
        // The robot receives this player and is created after the first setLevel.
        robot = new Robot( this );
         
        // Runs again now that robot exists, so the robot part multipliers are applied to the
        // attributes.
        setLevel(getValue(0), false);
  
        // restoreExp was false, so setLevel did not refill HP and MP; both are set to their new
        // maxima here.
        setHp(getStat(1));
        this.mp = getStat(2);
    }
    
    /**
     * Resets the quick slots and builds the six worn units, then reads the player record. It loads
     * the mission list before mission states and kill counts, because both of those index into the
     * missions that loadMissionData appends.
     */
    private void loadPlayerItems() {
        int i;
        byte[] rmsData;
        Unit unit;
        Cooldown cooldown;
        Unit equipmentUnit;
        Item missionItem;
        
        int j;

        // Without a save, every quick slot stays empty.
        for ( i = 0; i < equippedSlots.length; ++i ) {
            equippedSlots[i] = -1;
        }
        // wornEquipment always holds 6 units from templates 0..5. Only the first is visible until a
        // save says otherwise; refreshStats relies on the size being exactly 6.
        for ( i = 0; i < 6; ++i ) {
            unit = new Unit( (Unit) GameData2.equipList.elementAt( i ) );
            if ( i != 0 ) {
                unit.visible = 0;
            }
            wornEquipment.addElement( unit );
        }
        
        rmsData = RmsUtil.loadRecords( "dnfplayerItem" );
        
        // Byte layout read here, in order: level (1 byte), stat 5 exp (4), money attr 10 (4), then
        // consumables, equipment, wornEquipment, missionItems (each a count byte followed by its
        // entries), 3 equipped slots, then unlockedStages and unlockedDifficulties. saveItems must
        // write the same order.
        if (rmsData != null && rmsData.length != 0) {
            // wornEquipment is not cleared, because the worn entries in the save overwrite the six
            // units built above.
            consumables.removeAllElements();
            equipment.removeAllElements();
            missionItems.removeAllElements();
            
            // 索引
            int index = 0;

            // Attribute 0 (level) is read from one signed byte, which fits the 1..30 range
            // setLevel accepts.
            setValue( 0, rmsData[index++] );
            // 经验值
            int exp = RmsUtil.readInt(rmsData, index);
            System.out.println("load 经验 ---------------------- ："+exp);
            // Current exp goes into stat 5, which refreshStats never overwrites.
            setStat(5, exp);
            
            index += 4;
            
            // Money is attribute 10, read as a 4-byte int.
            setValue( 10, RmsUtil.readInt(rmsData, index ));
            
            index += 4;
            
            // 药水数量
            index++;
            // The count byte was already passed by the increment above, so it is read at index -
            // 1.
            byte potionCount = rmsData[index -1];
            
            for ( i = 0; i < potionCount; ++i ) {
                // Each item is 2 bytes: template index, then quantity (stack count).
                cooldown = new Cooldown((Cooldown) GameData2.consumableList.elementAt(rmsData[index++]));
                // A new Cooldown is copied from the template, so setting quantity here leaves the
                // shared consumableList entry unchanged.
                cooldown.quantity = rmsData[index++];
                consumables.addElement( cooldown );
            }
            
            // 技能
            byte equipmentCount = rmsData[index++];
            for (i = 0; i < equipmentCount; i++) {
                // Each equipment entry is 5 bytes: template index, visible, then three level bytes.
                equipmentUnit = new Unit((Unit) GameData2.equipList.elementAt(rmsData[index++]));
                equipmentUnit.visible = rmsData[index++];
                // The three bytes after visible are passed to equip in order, and a further copy
                // of the unit goes into the bag.
                equipmentUnit.equip( rmsData[ index++ ], rmsData[ index++ ], rmsData[ index++ ] );
                equipment.addElement( new Unit( equipmentUnit ) );
            }
            

            
            // 队伍
            byte wornCount = rmsData[index++];
            for (i = 0; i < wornCount; ++i) {
                // Worn entries pick an existing unit by index and overwrite its state, so an
                // index outside 0..5 in the save would fail.
                Unit wornUnit =
                        (Unit) wornEquipment.elementAt( rmsData[ index++] );
                wornUnit.visible = rmsData[index++];
                wornUnit.equip( rmsData[index++],
                                rmsData[index++],
                                rmsData[index++] );
            }


            
            // Count of mission item entries, despite the name.
            byte equipCount = rmsData[ index++ ];
            for ( i = 0; i < equipCount; ++i ) {
                // Each mission item is 2 bytes: template index, then quantity (count held).
                missionItem = new Item((Item)GameData2.missionItemList.elementAt(rmsData[index++]));
                missionItem.quantity = rmsData[index++];
                missionItems.addElement(missionItem);
            }

            // Three slot bytes follow the mission items; -1 survives the byte round trip as an
            // empty slot.
            for ( i = 0; i < equippedSlots.length; ++i ) {
                equippedSlots[i] = rmsData[ index++ ];
            }

            // Nine stage flags, one per stageTable row, then 9 × 4 difficulty flags, rows first.
            for ( j = 0; j < unlockedStages.length; ++j ) {
                unlockedStages[j] = rmsData[ index++ ];
            }
            
            for ( j = 0; j < unlockedDifficulties.length; ++j ) {
                for (i = 0; i < unlockedDifficulties[j].length; i++) {
                    unlockedDifficulties[j][i] = rmsData[index++];
                }
            }
        } else {
            System.out.println( "player info rms not exist" );
        }
        // These three loaders run whether or not the player record existed, and each returns early
        // when its own store is empty.
        loadMissionData();
        loadMissionState();
        loadKillCounts();
    }

    /**
     * Keeps the weapon overlay on the same animation as the body, so its hit area in
     * attackMonsters matches the move being played.
     */
    public final void setAnimation(int action) {
        super.setAnimation(action);
        weaponEffect.setAnimation(action);
    }
    
    public final void queueAnimation(int anim) {
        super.queueAnimation(anim);
        // The weapon effect mirrors the queued animation as its direction.
        weaponEffect.direction = anim;
    }
    
    public final int getHitsTaken() {
        return hitsTaken;
    }
    
    /**
     * Clears the per-run results. The chain counters (comboCount, attackCount, specialCount) are
     * cleared by returning to idle instead.
     */
    public final void reset() {
        elapsedTime = 0;
        rank = 0;

        killCount = 0;
        maxCombo = 0;
        hitsTaken = 0;
        totalScore = 0;
        consecutiveHits = 0;
        techniqueScore = 0;
        targetMonster = null;
    }
    
    public final void increaseKillCount() {
        killCount++;
    }
    
    public final int getRank() {
        return rank;
    }
    
    public final int getTechniqueScore() {
        return techniqueScore;
    }
    
    public final int getKillCount() {
        return killCount;
    }
    
    
    /**
     * Integer division truncates: 65,900 ms reads as 65 s.
     */
    public final int getElapsedSeconds() {
        return elapsedTime / 1000;
    }
    
    public final int getTotalScore() {
        return totalScore;
    }
    
    public final int getMaxCombo() {
        return maxCombo;
    }
    
    
    public final int[] getRobotCooldownPercents() {
        return robot.getCooldownPercents();
    }

    
    public final void setHitByProjectile( boolean projectile ) {
        hitByProjectile = projectile;
    }
    
    
    /**
     * State changes are dropped while the level-up effect plays, so a hit or a death during that
     * time has no visible reaction.
     */
    public final void setState( int newState ) {
        if ( levelUpPlaying ) {
            return;
        }
        
        super.setState(newState);
        switch ( getState() ) {
            // Returning to idle scores the finished chain. For example, comboCount 12,
            // consecutiveHits 2, attackCount 2 and specialCount 1 add 3, subtract 1, then add 3,
            // for +5.
            case 0:
                // A combo count below 5 and 8..10 both add 2; 5..7 adds 1; 11..13 adds 3; 14 and up
                // adds 4.
                if ( comboCount >= 5 && comboCount < 8 ) {
                    techniqueScore++;
                } else if ( comboCount < 11 ) {
                    techniqueScore += 2;
                } else if ( comboCount < 14 ) {
                    techniqueScore += 3;
                } else {
                    techniqueScore += 4;
                }
                // Two or more hurts since the last idle cost one point.
                if ( consecutiveHits >= 2 ) {
                    techniqueScore--;
                }
                // Bonus from the chain mix: one attack follow-up with 1 or 2+ specials adds 1 or
                // 2, and two or more follow-ups add 3 or 4. With no specials there is no bonus.
                if ( attackCount == 1 ) {
                    if ( specialCount == 1 ) {
                        techniqueScore++;
                    } else if ( specialCount >= 2 ) {
                        techniqueScore += 2;
                    }
                } else if ( attackCount >= 2 ) {
                    if ( specialCount == 1 ) {
                        techniqueScore += 3;
                    } else if ( specialCount >= 2 ) {
                        techniqueScore += 4;
                    }
                }
                // maxCombo is raised before the total is computed, so the chain just finished
                // counts toward the score.
                if ( maxCombo < comboCount ) {
                    maxCombo = comboCount;
                }
                // Score is scaled by difficulty: 0→120%, 1→140%, 2→160%, 3→180%. Example:
                // techniqueScore 10, maxCombo 5, difficulty 1 gives 15 * 140 / 100 = 21. Any
                // other difficulty leaves totalScore unchanged.
                switch ( difficulty ) {
                    case 0:
                        totalScore = ( techniqueScore + maxCombo ) * 120 / 100;
                        break;
                    case 1:
                        totalScore = ( techniqueScore + maxCombo ) * 140 / 100;
                        break;
                    case 2:
                        totalScore = ( techniqueScore + maxCombo ) * 160 / 100;
                        break;
                    case 3:
                        totalScore = ( techniqueScore + maxCombo ) * 180 / 100;
                        break;
                }
                // Rank from hitsTaken: 0 → 0, 1 → 1, 2..3 → 2, 4..5 → 3, 6..8 → 4, 9..10 → 5, and
                // above 10 → 6.
                if ( hitsTaken <= 0 ) {
                    rank = 0;
                } else if ( hitsTaken == 1 ) {
                    rank = 1;
                } else if ( hitsTaken <= 3 ) {
                    rank = 2;
                } else if ( hitsTaken <= 5 ) {
                    rank = 3;
                } else if ( hitsTaken <= 8 ) {
                    rank = 4;
                } else if ( hitsTaken <= 10 ) {
                    rank = 5;
                } else if ( hitsTaken > 10 ) {
                    rank = 6;
                }
                // The chain counters are cleared only after scoring, so the next chain starts from
                // zero.
                attackCount = 0;
                specialCount = 0;
                consecutiveHits = 0;
                comboCount = 0;
                showRobot = false;
                attackFlag = false;
                // Plays idle animation 0, or 13 when facing 2.
                performAction( 0 );
                break;
            case 1:
                setStep(10);
                performAction( 1 );
                break;
            case 2:
                break;
            // Hurt state. A hit from a projectile always takes this path, because the robot
            // counter requires hitByProjectile to be false.
            case 5:
                // Getting hit has a 5% chance (random 1..100 below 6) to trigger the robot instead
                // of the hurt reaction, unless the hit came from a projectile.
                if ( robot.enabled && RmsUtil.randomInt( 1, 100 ) < 6 && !hitByProjectile) {
                    // The robot counter replaces the hurt reaction, so this hit adds nothing to
                    // hitsTaken.
                    useRobot();
                    return;
                }
                // hitsTaken feeds rank and checkHitsTakenMissions.
                hitsTaken++;
                if ( getState() == 5 ) {
                    consecutiveHits++;
                }
                performAction( 5 );
                break;
            // State 6 costs one technique point and plays action 7, while state 7 plays action 6;
            // the numbers cross over.
            case 6:
                techniqueScore--;
                performAction( 7 );
                break;
            // State 7 is the death state: setHp enters it at 0 HP, and update sets dead once its
            // animation ends.
            case 7:
                performAction( 6 );
                break;
        }
    }

    
    
    /**
     * Rebuilds all attributes from baseStats for the given level (valid range 1..30; other values
     * only log, and attributes keep their old values). With restoreExp, exp above the old threshold
     * carries into the new level.
     */
    public final void setLevel( int level, boolean restoreExp ) {
        // Exp beyond the old threshold carries over. For example, exp 1,650 against threshold
        // 1,200 keeps 450. If exp is below the threshold, all of it is kept.
        int keptExp = 0;
        if ( restoreExp ) {
            keptExp = getStat(5) - getValue(5);
            if ( keptExp < 0 ) {
                keptExp = getStat(5);
            }
        }
        
        // An invalid level still reaches the robot, refresh and unlock steps below, using the
        // attributes as they stand.
        if ( level <= 0 || level > 30 ) {
            System.out.println( "level is invalid" );
        } else {
            // Attributes 1..9 are reset to their base values before the growth loop, so repeated
            // calls give the same result for the same level.
            setValue( 0, level );
            setValue( 1, baseStats[1] );
            setValue( 2, baseStats[2] );
            setValue( 3, baseStats[3] );
            setValue( 4, baseStats[4] );
            setValue( 5, baseStats[5] );
            setValue( 6, baseStats[6] );
            setValue( 7, baseStats[7] );
            setValue( 8, baseStats[8] );
            setValue( 9, baseStats[9] );
            // Runs level - 1 growth rounds. For example, base HP 100 at level 3 becomes 110, then
            // 121.
            for ( int k = 1; k < level; k++ ) {
                setValue( 1, getValue(1) * 110 / 100 );
                setValue( 2, getValue(2) * 105 / 100 );
                // Attributes 3, 4 and 9 grow by at least 1 per round: with attr 3 = 5, 5 * 115 /
                // 100 rounds back to 5, so it becomes 6 instead.
                if (getValue(3) * 115 / 100 == getValue(3)) {
                    setValue( 3, getValue(3) + 1 );
                } else {
                    setValue( 3, getValue(3) * 115 / 100 );
                }
                if (getValue(4) * 111 / 100 == getValue(4)) {
                    setValue( 4, getValue(4) + 1 );
                } else {
                    setValue( 4, getValue(4) * 111 / 100 );
                }
                // Each round adds level × 300 to the exp threshold, because attribute 0 already
                // holds the new level. At level 3 that is base + 2 × 900.
                setValue( 5, getValue(5) + getValue(0) * 300 );
                setValue( 6, getValue(6) * 124 / 100 );
                setValue( 7, getValue(7) * 120 / 100 );
                setValue( 8, getValue(8) * 115 / 100 );
                if (getValue(9) * 112 / 100 == getValue(9)) {
                    setValue( 9, getValue(9) + 1 );
                } else {
                    setValue( 9, getValue(9) * 112 / 100 );
                }
            }
        
        }
        
        
        // robot is null during the first constructor call. After that, each robot part scales
        // attributes by its type and level on top of the level growth.
        if ( robot != null ) {
            for ( int partIndex = 0; partIndex < robot.getParts().size(); partIndex++ ) {
                RobotSlot robotSlot = (RobotSlot) robot.getParts().elementAt( partIndex );
                switch ( robotSlot.getType() ) {
                    case 1:
                        // Types 1 and 2 scale HP and MP attributes by statRates[level] percent;
                        // type 3 scales attributes 6 and 8 by attackRates.
                        setValue( 1, getValue(1) * Robot.statRates[robotSlot.getLevel()] / 100 );
                        break;
                    case 2:
                        setValue( 2, getValue(2) * Robot.statRates[robotSlot.getLevel()] / 100 );
                        break;
                    case 3:
                        setValue( 6, getValue(6) * Robot.attackRates[robotSlot.getLevel()] / 100 );
                        setValue( 8, getValue(8) * Robot.attackRates[robotSlot.getLevel()] / 100 );
                        break;
                    case 4:
                        // Type 4 raises attribute 7 by level + 4 percent: a part at level 2 gives
                        // 106%.
                        setValue( 7, getValue(7) * ( robotSlot.getLevel() + 4 + 100 ) / 100 );
                        break;
                }
            }
        }
        // Stats are rebuilt from the new attributes before HP and MP are refilled, so the refill
        // uses the new maxima.
        refreshStats();
        // HP and MP (this.mp) are refilled to the new maxima only on a real level
        // change.
        if ( restoreExp ) {
            // Restored after refreshStats, which leaves stat 5 alone.
            setStat(5,keptExp);
            setHp(getStat(1));
            this.mp = getStat(2);
        }
        // Marks every stage whose required level (column 0) is reached; stages are never locked
        // again here.
        for ( int stage = 0; stage < stageTable.length; stage++ ) {
            if (getValue(0) >= stageTable[stage][0]) {
                unlockedStages[ stage ] = (byte) 1;
            }
        }
        System.out.println( " setlevel 当前经验： " + getStat(5) );
    }
    
    /**
     * Stats are the attributes plus worn-equipment bonuses and derived values. Stat 5 (current exp)
     * is left untouched.
     */
    public final void refreshStats() {
        int i;
        Unit unit;
        
        // Each stat starts equal to its attribute, parsed from the string form of the stored
        // element.
        for ( i = 0; i < statValues.size(); ++i ) {
            if ( i != 5 ) {
                setStat( i, Integer.parseInt( statValues.elementAt( i ).toString() ) );
            }
        }
        
        // Visible worn units add their bonuses; attrs 7, 8, 11..14 feed stats 3, 4, 6..9.
        if ( wornEquipment.size() == 6 ) {
            // Only visible units contribute; worn units that are not visible add nothing.
            for ( i = 0; i < 6; ++i ) {
                unit = (Unit) wornEquipment.elementAt( i );
                if ( unit.visible > 0 ) {
                    addStat( 3, unit.getValue(7) );
                    addStat( 4, unit.getValue(8) );

                    addStat( 6, unit.getValue(11) );
                    addStat( 7, unit.getValue(12) );
                    addStat( 8, unit.getValue(13) );
                    addStat( 9, unit.getValue(14) );
                }
            }
        }
        // Extra points of stat 3 from equipment add 5 HP each, and stat 4 extras add 2 MP each.
        // For example, attr 3 = 20 and stat 3 = 24 give +20 HP.
        addStat( 1, 5 * ( getStat(3) - getValue(3) ) );
        addStat( 2, 2 * ( getStat(4) - getValue(4) ) );
        // Stat 6 becomes base + stat 3 + 30% of the worn equipment's extra; stat 8 likewise uses
        // stat 4.
        setStat( 6, getValue(6) + getStat(3) + ( getStat(6)  - getValue(6) ) * 30 / 100 );
        // For example, attr 8 = 40, stat 4 = 12 and stat 8 = 50 after equipment give 40 + 12 + 10
        // × 30 / 100 = 55.
        setStat( 8, getValue(8) + getStat(4) + ( getStat(8)  - getValue(8) ) * 30 / 100 );
        
        // Stats 7 and 9 keep 30% of their total: 50 becomes 15.
        setStat( 7, getStat(7) * 30 / 100 );
        setStat( 9, getStat(9) * 30 / 100 );
        // Current HP and MP are capped to the maxima that were just recomputed.
        clampStats();
    }
    
    /**
     * Attribute 6 (physical) or 8 as level growth alone would make it, without robot parts or
     * equipment. For example, base 50 physical at level 3 gives 50 → 62 → 76.
     */
    public final int computeGrowth(boolean physical, int level) {
        int value = ( physical ? baseStats[6] : baseStats[8] );
        for ( int k = 1; k < level; k++ ) {
            if ( physical ) {
                value = value * 124 / 100;
            } else {
                value = value * 115 / 100;
            }
        }
        return value;
    }
    
    public final void levelUp() {
        // restoreExp is true, so exp beyond the threshold carries over and HP and MP refill.
        setLevel(getValue(0) + 1, true);
        // Scores and resets the chain and plays idle before levelUpPlaying blocks further state
        // changes.
        setState(0);
        // Set after setState(0) so idle scoring still runs. From here, state changes are held
        // until the level-up effect ends.
        levelUpPlaying = true;
        for ( int i = 0; i < stageTable.length; i++ ) {
            if (getValue(0) >= stageTable[i][0]) {
                unlockedStages[ i ] = (byte) 1;
            }
        }
        // Lets the robot react to the new level after the player's stats are final.
        robot.onLevelUp();
    }

    /**
     * Only the current stage's next column is set, and nothing is set past difficulty 3. For
     * example, stageIndex 2 at difficulty 1 sets [2][2].
     */
    public final void unlockNextDifficulty() {
        if ( difficulty < 3 ) {
            if ( unlockedDifficulties[stageIndex][difficulty + 1] != 1 ) {
                unlockedDifficulties[stageIndex][difficulty + 1] = 1;
            }
        }
    }
    
    public final void paint(Graphics g, int x, int y) {
         super.paint(g, x, y);
         // The weapon overlay is drawn over the body at the same animation and frame, offset by
         // the view origin.
         weaponEffect.paint(g, animation, frame, posX + x, posY + y);
        if ( showRobot ) {
            robot.paint(g, frame, posX + x, posY + y);
        }
        Image image;
        // The panel appears only while the target is alive and the map is not a town map.
        if ( targetMonster != null && targetMonster.getHp() > 0 && !isTownMap() ) {
            image = iconImage;
            int panelX;
            // With touch controls the panel moves right to x 80.
            if ( !GameData2.touchControls ) {
                panelX = 25;
            } else {
                panelX = 80;
            }
            // Anchor 0 draws from the top-left corner. The background is placed left of panelX by
            // the icon width, and the icon is inset by 2 px.
            g.drawImage(barImages[0],
                    panelX - image.getWidth(), 40, 0 );
            g.drawImage(image, panelX + 2 - image.getWidth(), 42, 0 );
            g.setColor( 16777215 );
            // Anchor 36 is the MIDP BOTTOM | LEFT anchor, so the name's baseline area ends at y
            // 60.
            g.drawString( targetMonster.getText( 12 ), panelX + 3, 60, 36 );
            int targetHp =  targetMonster.getHp();
            int targetMaxHp = targetMonster.getStat(1);
            // missingWidth is the width of the missing-life part of the bar. Example: max 200, life
            // 50, bar 40 px gives 150 * 100 * 40 / 200 / 100 = 30. The right-hand remainder is
            // drawn from offset missingWidth.
            int missingWidth = ( targetMaxHp - targetHp ) * 100 * barImages[1].getWidth() / targetMaxHp / 100;
            int barX = panelX + 4;
            // The bar sits 2 px above the bottom edge of the panel background.
            int barY = 40 + barImages[0].getHeight() - 2;
            if ( targetHp > 0 ) {
                // At full life, missingWidth is forced to 2 so the drawn region starts slightly
                // inside the image.
                if ( missingWidth == 0 ) {
                    missingWidth = 2;
                }
                // Only the right-hand part of the bar, from missingWidth on, is drawn, so the bar
                // shrinks from the left as life drops.
                g.drawRegion( barImages[1], missingWidth, 0,
                        barImages[1].getWidth()
                                - missingWidth,
                        barImages[1].getHeight(),
                        0, barX, barY, 36);
            }
        }
        // The effect is drawn at the player's screen position. Its end is checked here as well as
        // in update, so whichever runs first clears the flag.
        if ( levelUpPlaying && levelUpEffect != null ) {
            levelUpEffect.x = posX + x;
            levelUpEffect.y = posY + y;
            levelUpEffect.paint( g );
            if ( levelUpEffect.isFinished( levelUpEffect.animation, levelUpEffect.frame ) ) {
                levelUpEffect = null;
                levelUpPlaying = false;
            }
        }
        // GameData2.comboDigits is a strip of 11 equal glyphs; its last glyph is drawn between the
        // current and best combo numbers.
        int comboX = 240 - 4 * GameData2.comboDigits.getWidth() / 11;
        // separatorShift pulls the separator glyph one glyph left when the current combo has two
        // digits. bestShift of -1 pushes the best number one glyph right when only the best has
        // two digits.
        int separatorShift = 0;
        int bestShift = 0;
        // The counter is drawn only during a chain. comboX is 240 minus four glyph widths: a 110
        // px strip with 10 px glyphs gives 200.
        if ( comboCount != 0 ) {
            // Anchor 10 is the MIDP RIGHT | VCENTER anchor, so the hit label ends at comboX.
            g.drawImage(GameData2.hitImage,
                    comboX - GameData2.hitImage.getWidth(), 100, 10 );
            GameData2.drawNumber( g, comboX, 100, comboCount,
                    GameData2.comboDigits, 11, 10 );
            if ( comboCount >= 10 ) {
                separatorShift = 1;
            } else if ( maxCombo >= 10 ) {
                bestShift = -1;
            }
            // The separator is the last glyph of the strip, placed after the current number. For
            // example, combo 7 with 10 px glyphs puts it at 200 + 10 = 210.
            g.drawRegion( GameData2.comboDigits,
                    GameData2.comboDigits.getWidth() - GameData2.comboDigits.getWidth() / 11, 0,
                    GameData2.comboDigits.getWidth() / 11,
                    GameData2.comboDigits.getHeight(), 0,
                    comboX + ( GameData2.countDigits( comboCount ) - separatorShift ) * ( GameData2.comboDigits.getWidth() / 11 ),
                    100, 10);
            // maxCombo changes only on idle, so during a chain the current count can be higher,
            // and the larger of the two is shown.
            if ( maxCombo > comboCount ) {
                GameData2.drawNumber( g, comboX + GameData2.comboDigits.getWidth() / 11
                        + ( GameData2.countDigits( comboCount ) - bestShift ) * GameData2.comboDigits.getWidth() / 11, 100, maxCombo, GameData2.comboDigits,
                        11, 10 );
            } else {
                GameData2.drawNumber( g, comboX + GameData2.comboDigits.getWidth() / 11
                        + ( GameData2.countDigits( comboCount ) - bestShift ) * GameData2.comboDigits.getWidth() / 11, 100, comboCount, GameData2.comboDigits,
                        11, 10 );
            }
        }
    }
    
    /**
     * First applies and expires active consumables, then ticks cooldowns. When dead,
     * the rest is skipped.
     */
    public final void update( long time ) {
        int i;
        Cooldown cooldown;
        // Items are removed inside the loop, and each removal steps i back so the next item is not
        // skipped.
        for ( i = 0; i < activeItems.size(); ++i ) {
            cooldown = (Cooldown) activeItems.elementAt( i );
            cooldown.elapsed += time;

            switch (cooldown.type) {
                // Type 0 is a gamble: a roll above 50 heals 30% of max HP, otherwise 20% is lost
                // on this update. With max 200, that is +60 or -40.
                case 0:
                    if ( RmsUtil.randomInt( 1, 100 ) > 50 ) {
                        setHp(getHp() + getStat(1) * 30 / 100);
                    } else {
                        pendingHpLoss = true;
                    }
                    activeItems.removeElement( cooldown );
                    --i;
                    break;
                // Type 1 revives: full HP, clears dead, returns to idle and costs 5 technique
                // points.
                case 1:
                    setHp(getStat(1));
                    dead = false;
                     setState(0);
                    activeItems.removeElement( cooldown );
                    techniqueScore -= 5;
                    --i;
                    break;
                case 2:
                    // Types 2 and 3 restore 10% of max HP or MP. MP is added to the field
                    // directly, and clampStats below caps it.
                    setHp(getHp() + getStat(1) * 10 / 100);
                    activeItems.removeElement( cooldown );
                    --i;
                    break;
                case 3:
                    mp = mp + getStat(2) * 10 / 100;
                    activeItems.removeElement( cooldown );
                    --i;
                    break;
                case 4:
                    // Types 4 and 5 raise attr 6 (or 8) by 10% on their first update (elapsed
                    // was set to 0 when used), and divide it back after getValue(6) seconds. The
                    // multiply and divide round separately, so the value may not return exactly.
                    if ( cooldown.elapsed > cooldown.getValue(6) * 1000 ) {
                        // elapsed is reset and the item removed so it can be used again.
                        // resetStats(2) rebuilds stats 6..9 from the restored attribute.
                        cooldown.elapsed = 0;
                        setValue( 6, getValue(6) * 100 / 110 );
                        System.out.println( "物理攻击增加10%，持续15秒   over" );
                        activeItems.removeElement( cooldown );
                        --i;
                         resetStats(2);
                    } else if ( cooldown.elapsed == time ) {
                        // For example, attr 6 = 57 becomes 62 here and later 62 × 100 / 110 = 56.
                        setValue( 6, getValue(6) * 110 / 100 );
                        System.out.println( ("物理攻击增加10%，持续15秒 "
                                        + getValue(6) ));
                        resetStats(2);
                    }
                    break;
                case 5:
                    if ( cooldown.elapsed > cooldown.getValue(6) * 1000 ) {
                        cooldown.elapsed = 0;
                        setValue( 8, getValue(8) * 100 / 110 );
                        System.out.println( "魔法攻击增加10%，持续35秒   over" );
                        activeItems.removeElement( cooldown );
                        --i;
                         resetStats(2);
                     } else if ( cooldown.elapsed == time ) {
                         setValue( 8, getValue(8) * 110 / 100 );
                         System.out.println( ("魔法攻击增加10%，持续35秒 " + getValue(8) ));
                         resetStats(2);
                     }
                     break;
             }
            
            // Runs after every item so a heal never leaves HP or MP above max.
            clampStats();
            
             // Once no items remain, resetStats(0) rebuilds every attribute from base stats for
             // the current level and the loop stops.
             if ( activeItems.size() == 0 ) {
                resetStats(0);
                 break;
             }
         } 

        // Cooldowns of all bag consumables tick even while dead.
        updateItems(time);

        // Once dead, time, animation, the robot and regeneration all stop; only consumables (such
        // as a revive) still run.
        if ( dead ) {
            return;
        }
        elapsedTime += time;
        super.update( time );
        robot.update(time);
        // The overlay copies the body's frame and position each update, so overlap tests use the
        // current pose.
        weaponEffect.frame = frame;
        weaponEffect.x = posX;
        weaponEffect.y = posY;

        // MP regenerates 2% of attr 2 every 2 s while below 98% of its maximum.
        if ( mp < getStat(2) * 98 / 100 ) {
            // Example: attr 2 = 250 gives +5 MP per tick. The timer only advances while MP is
            // below the 98% mark.
            mpRegenTimer += time;
            if ( mpRegenTimer > 2000 ) {
                mp += ( getValue(2) << 1 ) / 100;
                mpRegenTimer = 0;
            }
        }

        // HP regenerates 2% of attribute 1 every 1.8 s, added to the field directly: attr 1 = 500
        // gives +10.
        if ( hp < getStat(1) - 2 ) {
            hpRegenTimer += time;
            if ( hpRegenTimer > 1800 ) {
                hp += ( getValue(1) << 1 ) / 100;
                hpRegenTimer = 0;
            }
        }

        // Applied after regeneration, through setHp, so the loss can bring HP to 0 and enter the
        // death state.
        if(pendingHpLoss){
            pendingHpLoss=false;
            setHp(getHp() - getStat(1) * 20 / 100);
        }
        
        
        switch ( getState() ) {
            // Idle animations are 0 and 13; any other animation while idle restarts idle.
            case 0:
                if ( animation != 0 && animation != 13 ) {
                     setState(0);
                }
                if ( !levelUpPlaying ) {
                    break;
                }
                // The level-up effect is loaded on first need and dropped when finished.
                if ( levelUpEffect == null ) {
                    levelUpEffect = new EffectPlayer();
                    levelUpEffect.load( "effect_levelup.dat" );
                }
                if ( levelUpEffect.isFinished( levelUpEffect.animation, levelUpEffect.frame ) ) {
                    levelUpEffect = null;
                    levelUpPlaying = false;
                    break;
                }
                // While the effect is on frame 3, each actor on the current layer that is not in
                // state 7 is put into state 8. This repeats on every update spent on that frame.
                if ( levelUpEffect.frame == 3 ) {
                    Vector layer = getMap().getCurrentLayer();
                    for ( int j = 0; j < layer.size(); ++j ) {
                        Sprite sprite = (Sprite) layer.elementAt( j );
                        if ( Actor.isActorKind( sprite.spriteType ) ) {
                            if ( ((Actor) sprite).getState() != 7 ) {
                                ((Actor)sprite).setState(8);
                            }
                        }
                    }
                }
                break;
            // Walking animations are 1 and 14; anything else restarts the walk.
            case 1:
                if(animation != 1 && animation != 14)
                     setState(1);
                break;
            case 2:
                // Hits are tested on every update of the attack state; attackMonsters does nothing
                // on frames with no overlap.
                attackMonsters();
                // The attack ends only once the last queued animation is the one playing and it
                // has finished, so chained moves keep the state.
                if(animation == pendingAnimation && isAnimDone()){
                    setState( 0  );
                }
                break;
            // Hurt and knock-down states return to idle when their animation ends.
            case 5:
            case 6:
                if ( isAnimDone() ) {
                     setState(0);
                }
                break;
            case 7:
                if ( isAnimDone() ) {
                    dead = true;
                }
                break;
        }
    }
    
    /**
     * Only on frames that hit something: the combo count rises (capped at 99), the first hit that
     * is not type 23 becomes the displayed target, then damage is applied to each.
     */
    private void attackMonsters() {
        // Every sprite in the list is cast to Monster. Type 23 sprites appear here but take no
        // damage.
        Vector targets = getMap().findOverlaps( this, weaponEffect );
        if ( targets.size() != 0 ) {
            comboCount++;
            if ( comboCount >= 99 ) {
                comboCount = 99;
            }
            for ( int i = 0; i < targets.size(); ++i ) {
                Monster monster = (Monster) targets.elementAt( i );
                if ( monster.spriteType == 23 ) {
                    continue;
                }
                // The icon path is stored before loading, so a failed load is not retried for the
                // same path and iconImage keeps its previous image.
                targetMonster = null;
                targetMonster = (Monster) targets.elementAt( i );
                String name = targetMonster.getIconPath();
                try {
                    if ( !iconPath.equals( name ) ) {
                        iconPath = name;
                        iconImage = Image.createImage( iconPath );
                    }
                } catch ( Exception exception ) {
                    System.out.println( ( "error on load monster icon: "
                            + exception ) );
                }
                // Only the first target that is not type 23 becomes the panel target.
                break;
            }
            for ( int i = 0; i < targets.size(); ++i ) {
                    Monster monster = (Monster) targets.elementAt( i );
                // Type 23 targets only receive reaction 7 in the player's facing and take no
                // damage.
                if ( monster.spriteType
                         == 23 ) {
                        monster.setAttackKindAndState( 7,
                                facing );
                } else {
                    int damage;
                    // Robot damage adds physical against defence stat 7 to magic against stat 9,
                    // times hits, divided by 10. For example, 3 hits with parts giving 20 and 10
                    // deal 9.
                    if ( showRobot && robot.attacking ) {
                        damage = robot.getHits() * ( Actor.calcDamage( robot.getPhysical(),
                                monster.getStat(7) ) + Actor.calcDamage( robot.getMagic(),
                                monster.getStat(9) ) ) / 10;
                        monster.setHp( monster.getHp() - damage );
                    } else {
                        // Normal hits use attack stat 6 against the monster's stat 7.
                        damage = Actor.calcDamage( getStat(6), monster.getStat(7) );
                        monster.setHp( monster.getHp() - damage );
                    }
                    boolean knockDown;
                    // Animations 4 and 17 always knock down; 12 and 25 knock down only when facing
                    // 1. Any other hit gives reaction 5.
                    switch (this.animation) {
                        case 4:
                        case 17:
                            knockDown = true;
                            break;
                        case 12:
                        case 25:
                            knockDown = facing == 1;
                            break;
                        default:
                            knockDown = false;
                            break;
                    }

                    if ( knockDown ) {
                        // A knocked-down monster with no life left goes to state 7, otherwise to
                        // state 6.
                        if ( monster.getHp() <= 0 ) {
                            monster.setState(7);
                        } else {
                            monster.setState(6);
                        }
                    } else {
                        monster.setAttackKindAndState( 5,
                                facing );
                    }
                    // The number shown is the same damage that was subtracted.
                    monster.showDamage( damage );
                }
            }
        }
    }
    
    /**
     * Writes into a fixed 300-byte buffer in the order loadPlayerItems reads. The fixed part takes
     * 61 bytes: 9 for level, exp and money, 4 count bytes, 3 slots and 45 unlock flags. Entries
     * take 2 bytes per consumable, 5 per equipment or worn unit, and 2 per mission item. Values
     * are truncated to bytes.
     */
    public final void saveItems() {
        int i = 0;
        byte[] rmsData = new byte[ 300 ];
        int index = 0;
        // Level goes first as one byte, then exp (stat 5) and money (attribute 10) as 4-byte ints.
        rmsData[ index++ ] = (byte) getValue(0);
        RmsUtil.writeInt( rmsData, index, getStat(5) );
        
        System.out.println( " 当前经验------- :  " + getStat(5) );
        index += 4;
        
        RmsUtil.writeInt( rmsData, index, getValue(10));
        
        index += 4;
        
        // 药水数量
        rmsData[ index++ ] = (byte) consumables.size();
        for ( i = 0; i < consumables.size(); ++i ) {
            rmsData[ index++ ] = (byte) ( (Cooldown) consumables.elementAt( i ) ).type;
            rmsData[ index++ ] = (byte) ( (Cooldown) consumables.elementAt( i ) ).quantity;
        }
        
        
        
        rmsData[ index++ ] = (byte) equipment.size();
        for ( i = 0; i < equipment.size(); ++i ) {
            // Each equipment entry is written as 5 bytes, matching the 5 read per entry on load.
            rmsData[ index++ ] = (byte) ( (Unit) equipment.elementAt( i ) ).kind;
            rmsData[ index++ ] = (byte) ( (Unit) equipment.elementAt( i ) ).visible;
            rmsData[ index++ ] = (byte) ( (Unit) equipment.elementAt( i ) ).phase;
            rmsData[ index++ ] = (byte) ( (Unit) equipment.elementAt( i ) ).getValue( 2 );
            rmsData[ index++ ] = (byte) ( (Unit) equipment.elementAt( i ) ).index;
        }
        
        // All six worn units are written, so load revisits every one of them.
        rmsData[ index++ ] = (byte) wornEquipment.size();
        for ( i = 0; i < wornEquipment.size(); ++i ) {
            rmsData[ index++ ] = (byte) ( (Unit) wornEquipment.elementAt( i ) ).kind;
            rmsData[ index++ ] = (byte) ( (Unit) wornEquipment.elementAt( i ) ).visible;
            rmsData[ index++ ] = (byte) ( (Unit) wornEquipment.elementAt( i ) ).phase;
            rmsData[ index++ ] = (byte) ( (Unit) wornEquipment.elementAt( i ) ).getValue( 2 );
            rmsData[ index++ ] = (byte) ( (Unit) wornEquipment.elementAt( i ) ).index;
        }
        
        rmsData[ index++ ] = (byte) missionItems.size();
        for ( i = 0; i < missionItems.size(); ++i ) {
            // kind is written where load expects the template index of the mission item.
            rmsData[ index++ ] = (byte) ( (Item) missionItems.elementAt( i ) ).kind;
            rmsData[ index++ ] = (byte) ( (Item) missionItems.elementAt( i ) ).quantity;
        }
        
        // Quick slots are saved as bytes; -1 keeps meaning empty.
        for ( i = 0; i < equippedSlots.length; ++i ) {
            rmsData[ index++ ] = (byte) equippedSlots[i];
        }
        
        for ( i = 0; i < unlockedStages.length; ++i ) {
            rmsData[index++] = unlockedStages[i];
        }

        for ( i = 0; i < unlockedDifficulties.length; ++i ) {
            for (int j = 0; j < unlockedDifficulties[i].length; j++) {
                rmsData[index++] = unlockedDifficulties[i][j];
            }
        }
        
        System.out.println(" save rms i = " + index);
        // The whole 300-byte buffer is stored, including the unused tail.
        RmsUtil.saveRecords( "dnfplayerItem",
                rmsData);
        // Robot, mission list, mission states and kill counts go to their own stores after the
        // player record.
        robot.save();
        saveMissionData();
        saveMissionStates();
        saveKillCounts();
    }
    

    
    /**
     * Writes each mission's state as 4 bytes in list order. loadMissionState restores states by
     * position, so this order must match the list loadMissionData rebuilds.
     */
    private void saveMissionStates() {
        int size = missions.size();
        
        // size << 2 gives 4 bytes per mission.
        byte[] buf = new byte[size<<2];
        
        System.out.println("保存主角任务: " + size);
        int missionState = 0;
        
        for (int i = 0; i < size; i++) {
            missionState = getMissionState(i);
            byte[] stateBytes = RmsUtil.intToBytes(missionState);
            for (int j = 0; j < 4; j++) {
                buf[(i<<2) + j] = stateBytes[j];
            }
        }
        RmsUtil.saveRecords("dnfpsmis", buf);
    }

    
    /**
     * Writes each mission's number as 4 bytes in list order; loadMissionData reloads each
     * mission's definition from this number.
     */
    private void saveMissionData() {
        int size = missions.size();
        byte[] buf = new byte[size<<2];
        System.out.println("保存主角任务: " + size);
        int missionNumber = 0;
        for (int i = 0; i < size; i++) {
            missionNumber = getMissionNumber(i);
            System.out.println("主角任务: " + getMissionName(i));
            byte[] numberBytes = RmsUtil.intToBytes(missionNumber);
            for (int j = 0; j < 4; j++ ) {
                buf[(i<<2) + j] = numberBytes[j];
            }
        }
        
        RmsUtil.saveRecords( "dnfpmis", buf );
    }
    
    
    /**
     * Rebuilds the mission list from saved numbers. Each number names a resource /mis_<n>.mi
     * holding a name string, a short field count, then pairs of short keys and strings.
     */
    private void loadMissionData() {
        int i;

        byte[] data = RmsUtil.loadRecords("dnfpmis");
        if (data == null || data.length == 0) {
            System.out.println("无存档或无数据 loadPlayerMission");
            return;
        }
        
        byte[] numberBytes;

        int missionNumber;

        // Each mission takes 4 bytes; trailing bytes beyond a multiple of 4 are ignored.
        for (i = 0; i < data.length / 4; i++) {
            numberBytes = new byte[4];
            numberBytes[0] = data[i << 2];
            numberBytes[1] = data[(i << 2) + 1];
            numberBytes[2] = data[(i << 2) + 2];
            numberBytes[3] = data[(i << 2) + 3];
            missionNumber = RmsUtil.bytesToInt(numberBytes);

            String resourceName = "mis_" + missionNumber + ".mi";
            DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream( "/" + resourceName));
            
            String missionName = TileMap.readString(inputStream);
            System.out.println("任务名: " + missionName);
            Vector missionInfo = new Vector(0,1);
            
            int fieldCount = TileMap.readShort(inputStream);
            Vector fields = new Vector(0,1);
            
            for(int j=0;j<fieldCount;j++){
                Vector field = new Vector(0,1);
                int fieldKey = TileMap.readShort(inputStream);
                String fieldText = TileMap.readString(inputStream);
                // Keys are stored as strings, alongside their text, in a two-element vector.
                field.addElement(Integer.toString(fieldKey));
                field.addElement(fieldText);
                System.out.println("missionModelTitle: " + fieldKey);
         
                fields.addElement(field);
            }
            try {
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            missionInfo.addElement(missionName);
            // Index 1 is the state slot, starting at "2". loadMissionState and setMissionComplete
            // overwrite it.
            missionInfo.addElement("2");
            missionInfo.addElement(fields);
            missionInfo.addElement(Integer.toString(missionNumber));

            // Entry layout is name, state, fields and number, the order the mission accessors on
            // this class read.
            missions.addElement(missionInfo);
        }
    }
    
    /**
     * Restores each state by position; entries beyond the loaded mission count are skipped.
     */
    private void loadMissionState() {
        int i;

        byte[] data = RmsUtil.loadRecords("dnfpsmis");
        byte[] stateBytes;

        if (data == null || data.length == 0) {
            System.out.println("无存档或无数据 loadPlayerMissionState");
            return;
        }

        int missionState;

        for (i = 0; i < data.length / 4; i++) {

            stateBytes = new byte[4];
            stateBytes[0] = data[i << 2];
            stateBytes[1] = data[(i << 2) + 1];
            stateBytes[2] = data[(i << 2) + 2];
            stateBytes[3] = data[(i << 2) + 3];
            missionState = RmsUtil.bytesToInt(stateBytes);
            int missionIndex = i;
            if (missionIndex < missions.size()) {
                ((Vector)missions.elementAt(missionIndex)).setElementAt(Integer.toString(missionState), 1);
            }
        }
    }
    
    /**
     * Kill counts (mission value 9) of missions with value 14 equal to 0 are written as 4-byte
     * ints in list order. 80 bytes leave room for 20 counts.
     */
    private void saveKillCounts() {
        int size = missions.size();
        byte[] result = new byte[80];
        int position = 0;
        for (int i = 0; i < size; i++) {
            if (getMissionValue(i, 14) == 0) {
                int killCount = getMissionValue(i, 9);
                RmsUtil.writeInt(result, position, killCount);
                position += 4;
            }
        }
        
        RmsUtil.saveRecords("dnfkillmonster", result);
    }
    
    
    /**
     * Reads the counts back in the same order and with the same filter as saveKillCounts, so
     * missions must already be loaded.
     */
    private void loadKillCounts() {
        byte[] data = RmsUtil.loadRecords("dnfkillmonster");

        int position = 0;
        int size = missions.size();
        
        for (int i = 0; i < size; i++) {
                if (getMissionValue(i, 14) == 0) {
                    int killCount = RmsUtil.readInt(data, position);
                    setMissionValue(i, 9, killCount);
                    position += 4;
                    }
            }
        }
    
    public final boolean isDead() {
        return dead;
    }
    
    /**
     * Any value of 0 or below becomes 0 and enters death state 7, unless setState is blocked by
     * the level-up effect.
     */
    public final void setHp( int newHp ) {
        hp = newHp;
        if ( hp <= 0 ) {
            hp = 0;
            setState(7);
        }
    }
    
    /**
     * hp is also changed directly by regeneration, so a negative value is zeroed on read.
     */
    public final int getHp() {
        if ( hp < 0 ) {
            hp = 0;
        }
        return hp;
    }
    
    public final void setMp( int newMp ) {
        mp = newMp;
    }
    
    public final int getMp() {
        return mp;
    }
    
    /**
     * Indices of unlocked stages as strings, in stageTable order.
     */
    public final Vector getUnlockedStageList() {
        
        Vector result = new Vector(0, 1);
        
        for (int i = 0; i < unlockedStages.length; i++) {
            if (unlockedStages[i] == 1) {
                result.addElement(Integer.toString(i));
            }
        }
        
        return result;
    }
  
    public final boolean isDifficultyUnlocked ( int stage, int difficultyLevel) {
        return unlockedDifficulties[stage][difficultyLevel] == 1 ? true : false;
    }
    
    /**
     * Actions above 8 count as specials. Facing 2 adds 13 to select the mirrored animation, so
     * action 3 plays 16. If that animation is an attack, the state becomes 2.
     */
    public final void performAction(int action) {
       if ( action > 8 ) {
            specialCount++;
        }
        if ( facing == 2 ) {
            action += 13;
        }
        setAnimation( action );
        if ( isBusyState() ) {
            setState(2);
        }
    }
    
    /**
     * Only queues action if chainableAnimations lists it as a follow-up of the current animation.
     * Animation 3 counts toward attackCount, and anything above 8 toward specialCount.
     */
    public final void chainAction( int action ) {
        // Mirrored animations (13 and up) are folded back to 0..12 to index chainableAnimations.
        int baseAnimation = animation;
        if ( baseAnimation >= 13 ) {
            baseAnimation -= 13;
        }
        if ( !containsValue( action, chainableAnimations[baseAnimation] ) ) {
            return;
        }
        // The count depends on the animation being chained from, not on the new action. From 16
        // (mirrored 3), action 4 is allowed, attackCount rises and 17 is queued.
        if ( baseAnimation == 3 ) {
            attackCount++;
        } else if ( baseAnimation > 8 ) {
            specialCount++;
        }
        if ( facing == 2 ) {
            action += 13;
        }
        queueAnimation( action );
    }
    
    private static boolean containsValue( int value, int[] values ) {
        boolean found = false;
        for ( int j = 0; j < values.length; j++ ) {
            if ( value == values[j] ) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Starts the robot and plays its current skill as an action. Shown robot art then persists
     * until the next idle.
     */
    public final void useRobot() {
        
        robot.start();
        performAction( robot.getSkill() );
        showRobot = true;
    }
    
    /**
     * An empty robot slot (-1) or one cooling down is ignored. Outside an attack, the skill starts
     * at once; during an attack, it is only chained if the current animation allows it. A failed
     * trigger aborts either path.
     */
    public final void useRobotSkill( int skillIndex ) {
        if ( robot.getSlotSkill( skillIndex ) == -1 ) {
            return;
        }
        if ( robot.isCoolingDown( skillIndex ) ) {
            return;
        }
        if ( getState() != 2 ) {
            robot.select( skillIndex );
            if ( !robot.trigger( true ) ) {
                return;
            }
            performAction( robot.getSkill() );
        } else {
            int baseAnimation = animation;
            if ( baseAnimation >= 13 ) {
                baseAnimation -= 13;
            }
            if ( !containsValue( robot.getSlotSkill( skillIndex ), chainableAnimations[baseAnimation] ) ) {
                return;
            }
            robot.select( skillIndex );
            if ( !robot.trigger( true ) ) {
                return;
            }
            chainAction( robot.getSkill() );
        }
        // Skill -1 hides the robot and skills 8..11 show it; any other skill leaves showRobot as
        // it was.
        switch  ( robot.getSkill() ) {
            case -1:
                showRobot = false;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                showRobot = true;
                break;
        }
    }
    
   /**
    * Returns null for an index past the end or for an emptied entry (visible 0 or less).
    */
   public final Unit getEquipmentAt( int i ) {
       if ( i < equipment.size() ) {
           Unit unit = (Unit) equipment.elementAt( i );
            if ( unit.visible > 0 ) {
                return unit;
            }
        }
        return null;
    }
    
    /**
     * Returns null past the end or for an empty stack.
     */
    public final Cooldown getConsumableAt( int i ) {
        if ( i < consumables.size() ) {
            Cooldown item = (Cooldown) consumables.elementAt( i );
            if ( item.quantity > 0 ) {
                return item;
            }
        }
        return null;
    }
    
    /** Worn equipment unit of slot (kind) i. */
    public final Unit getWornEquipmentAt( int i ) {
        // Unlike the other getters, this performs no range check and returns hidden units too.
        return (Unit) wornEquipment.elementAt( i );
    }

    public final Item getMissionItemAt( int i ) {
        if ( i < missionItems.size() ) {
            Item missionItem = (Item) missionItems.elementAt( i );
            if ( missionItem.quantity > 0 ) {
                return missionItem;
            }
        }
        return null;
    }
    
    /**
     * Uses the item in equippedSlots[slot] (an index into consumables). An item already active is
     * not stacked again.
     */
    public final void useEquippedItem(int slot) {
        // slot must be 0..2. Using an item already active does nothing and spends no quantity.
        if (equippedSlots[slot] != -1) {
            Cooldown item =
                    (Cooldown) consumables.elementAt(equippedSlots[slot]);
            if (item.active) {
                return;
            }
            // The item is queued and one unit spent even when not ready; only a ready item is
            // marked active with its timer restarted.
            activeItems.addElement(item);
            item.quantity--;
            if (item.ready) {
                item.active = true;
                item.elapsed = 0;
            }
            
            // When the stack runs out, every quick slot pointing at the same consumable is cleared
            // along with this one.
            if (item.quantity == 0) {
                for (int i = 0; i < 3; i++) {
                    if (i != slot &&
                            equippedSlots[i] == equippedSlots[slot]) {
                        equippedSlots[i] = -1;
                    }
                }
                equippedSlots[slot] = -1;
            }
        }
    }
    
    public final void retryLevel() {
        // Revives at 10% of max HP (450 gives 45) with no score penalty and no item spent.
        setHp(getStat(1) / 10);
        dead = false;
         setState(0);
    }
    
    /**
     * Full revive costing 5 technique points and one unit from the first type 1 stack that still
     * has any.
     */
    public final void onRespawn() {
        setHp(getStat(1));
        dead = false;
        setState(0);
        techniqueScore -= 5;
        for (int i = 0; i < consumables.size(); i++) {
            Cooldown itemCooldown = (Cooldown) consumables.elementAt(i);
            if (itemCooldown.type == 1 && itemCooldown.quantity > 0) {
                itemCooldown.quantity--;
                break;
            }
        }
    }
    
    /**
     * True when a type 1 consumable with quantity above 0 is in the bag.
     */
    public final boolean hasReviveItem() {
        for (int i = 0; i < consumables.size(); i++) {
            Cooldown itemCooldown = (Cooldown) consumables.elementAt(i);
            if (itemCooldown.type == 1) {
                if (itemCooldown.quantity > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every bag consumable's cooldown ticks, whether active or not.
     */
    private void updateItems(long time) {
        for (int i = 0; i < consumables.size(); i++) {
            Cooldown cooldown = (Cooldown) consumables.elementAt(i);
            cooldown.tick(time);
        }
    }

    /**
     * Uses setHp, so capping HP at a positive max never causes death.
     */
    private void clampStats() {

        if (getHp() > getStat(1)) {
            setHp(getStat(1));
        }
        if (mp > getStat(2)) {
            mp = getStat(2);
        }

    }
    
    /**
     * Group 0 rebuilds everything from the level with no exp carry. Groups 1 and 2 reset stats
     * 3..4 or 6..9 to their attributes, then refresh.
     */
    private void resetStats(int group) {
        switch (group) {
            case 0:
                setLevel(getStat(0), false);
                break;
            case 1:
                setStat(3, getValue(3));
                setStat(4, getValue(4));
                refreshStats();
                break;
            case 2:
                setStat(6, getValue(6));
                setStat(7, getValue(7));
                setStat(8, getValue(8));
                setStat(9, getValue(9));
                refreshStats();
                break;
        }
    }
    
    /**
     * Horizontal moves go through moveByStep, vertical ones through moveVertically, using the
     * current step size.
     */
    public final Sprite moveLeft() {
        return moveByStep(-getStep());
    }
    
    public final Sprite moveRight() {
        return moveByStep(getStep());
    }

    public final Sprite moveUp() {
        return moveVertically(-getStep());
    }

    public final Sprite moveDown() {
        return moveVertically(getStep());
    }

    /**
     * The vertical twin of moveByStep: undone on a non-walkable sprite or outside the walkable
     * rows 195 to map height - 10. Returns the collided sprite in every case.
     */
    private Sprite moveVertically(int dy) {
        // The move is applied first so findCollision tests the new position, then undone if
        // rejected.
        posY += dy;
        Sprite collider = getMap().findCollision(this);
        if ((collider == null || isWalkable(collider.spriteType))
                && posY >= 195 && posY <= getMap().getMapHeight() - 10) {
            return collider;
        }
        posY -= dy;
        return collider;
    }
    
    public final Sprite moveByStep(int dx) {
        // A zero step returns null without any collision test.
        if (dx == 0) {
            return null;
        }
        posX += dx;
        Sprite collider = getMap().findCollision(this);
        
        if ((collider == null) ||
                (isWalkable(collider.spriteType))) {
            // Keeps the player at least 20 px from each horizontal map edge. The screen x is posX
            // + cameraX; at 160 or more the map scrolls left, at 80 or less it scrolls right. For
            // example, posX 150 with camera 20 gives 170.
            if ((posX >= 20) && (posX <= getMap().getMapWidth() - 20)) {
                // scroll the map when the player nears a screen edge
                if (posX + getMap().getCameraX() >= 160) {
                    getMap().scrollLeft(getStep());
                    return collider;
                }
                if (posX + getMap().getCameraX() <= 80) {
                    getMap().scrollRight(getStep());
                }
                return collider;
            }
        }
        // Blocked or out-of-range moves are undone; the collider is still returned.
        posX -= dx;
        return collider;
    }
    
    /**
     * Returns 0 when there is nothing to pick up or the sprite is an actor, 1 when the item was
     * added, and 2 when the bag is full.
     */
    public final int tryPickUp() {
        Sprite collider = getMap().findCollision(this);
        return (collider == null) || (Actor.isActorKind(collider.spriteType)) ?
                0 : tryAddItem(collider, true) ? 1 : 2;
    }

    /**
     * Zero quantity marks the entry as an empty slot for tryAddItem to reuse.
     */
    public static void resetItemCount( Cooldown item ) {
        item.quantity = 0;
    }
    
    /**
     * visible 0 marks the unit as an empty bag slot.
     */
    public static void resetEquipmentCount(Unit unit) {
        unit.visible = 0;
    }

    
    /**
     * Adds a picked-up sprite to the matching list and releases it, passing removeFromMap through.
     * Any unhandled sprite type, or a full list, flags the bag as full and returns false.
     */
    public final boolean tryAddItem( Sprite pickup, boolean removeFromMap ) {
        int i;
        


        // Pickup order: stack onto a matching non-full stack, then reuse an emptied entry, then
        // append up to gridCols * gridRows. An empty list always accepts.
        switch ( pickup.spriteType ) {
            case 19:
                Cooldown itemToAdd = (Cooldown) pickup;
                // Consumable type 6 is money: its value 3 is added and nothing enters the bag.
                if ( itemToAdd.type == 6 ) {
                    addMoney(itemToAdd.getValue(3));
                    itemToAdd.release(removeFromMap);
                    return true;
                }
                if ( consumables.size() != 0 ) {
                    for ( i = 0; i < consumables.size(); i++ ) {
                        Cooldown slot =
                                (Cooldown) consumables.elementAt( i );
                        // Stacks only onto live stacks below maxQuantity, so emptied entries are
                        // left for the reuse pass.
                        if ( itemToAdd.type == slot.type && slot.quantity < slot.maxQuantity && slot.quantity > 0 ) {
                             slot.quantity++;
                            itemToAdd.release( removeFromMap );
                            return true;
                        }
                    }
                    for ( i = 0; i < consumables.size(); i++ ) {
                        Cooldown slot =
                                (Cooldown) consumables.elementAt( i );
                        if ( slot.quantity <= 0 ) {
                            consumables.setElementAt( new Cooldown( itemToAdd,  0,  0 ), i );
                            itemToAdd.release( removeFromMap );
                            return true;
                        }
                    }
                    // The bag holds at most gridCols × gridRows entries.
                    if ( consumables.size() < GameData2.gridCols* GameData2.gridRows) {
                        consumables.addElement( new Cooldown( itemToAdd,  0,  0 ) );
                         itemToAdd.release( removeFromMap );
                        return true;
                    }
                } else {
                    consumables.addElement( new Cooldown( itemToAdd,  0,  0 ) );
                     itemToAdd.release( removeFromMap );
                    return true;
                }
                break;
            case 21:
                Unit unitToAdd = (Unit) pickup;
                // Equipment never stacks: it fills the first emptied entry, then appends up to the
                // grid size.
                if ( equipment.size() != 0 ) {
                    for ( i = 0; i < equipment.size(); i++ ) {

                        Unit existing = (Unit) equipment.elementAt( i );
                        if ( existing.visible <= 0) {
                             equipment.setElementAt( new Unit( unitToAdd ), i );
                            unitToAdd.release( removeFromMap );
                            return true;
                        }
                    }
                    if ( equipment.size() < GameData2.gridCols* GameData2.gridRows) {
                        equipment.addElement( new Unit( unitToAdd ) );
                        unitToAdd.release( removeFromMap );
                        return true;
                    }
                } else {
                    equipment.addElement( new Unit( unitToAdd ) );
                    unitToAdd.release( removeFromMap );
                    return true;
                }
                break;
            case 22:
                Item missionItemToAdd = (Item) pickup;
                if ( missionItems.size() != 0 ) {
                    for ( i = 0; i < missionItems.size(); i++ ) {
                        Item existing = (Item) missionItems.elementAt( i );

                        // Mission items stack by kind, the same way consumables stack by type.
                        if ( missionItemToAdd.kind == existing.kind && existing.quantity < existing.maxQuantity && existing.quantity > 0) {
                            existing.quantity++;
                            missionItemToAdd.release( removeFromMap );
                            return true;
                        }
                    }
                    for ( i = 0; i < missionItems.size(); i++ ) {
                        Item existing = (Item) missionItems.elementAt( i );

                        if ( existing.quantity <= 0 ) {
                             missionItems.setElementAt( new Item( missionItemToAdd, 0, 0), i );
                            missionItemToAdd.release( removeFromMap );
                            return true;
                        }
                    }
                    if ( missionItems.size() < GameData2.gridCols* GameData2.gridRows) {
                        missionItems.addElement( new Item( missionItemToAdd, 0, 0 ) );
                        missionItemToAdd.release( removeFromMap );
                        return true;
                    }
                } else {
                    missionItems.addElement( new Item( missionItemToAdd ) );
                    missionItemToAdd.release( removeFromMap );
                    return true;
                }
                break;
        }
        // Reached when the item found no place; the caller gets false and the bag-full message is
        // set.
        GameData2.bagFull = true;
        GameData2.message = "包裹已满";
        return false;
    }
    
    /**
     * Attack animations 2..4 and 8..12, their mirrored versions 15..17 and 21..25, and the whole
     * level-up effect count as busy.
     */
    private boolean isBusyState() {
        if ( levelUpPlaying ) {
            return true;
        }
        switch ( animation ) {
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                return true;
        }
        return false;
    }
    
    /**
     * Adds the hurt animations 5 and 18 to the busy set.
     */
    public final boolean isBusyOrHurt() {
        if ( isBusyState() ) {
            return true;
        }
        switch ( animation ) {
            case 5:
            case 18:
                return true;
        }
        return false;
    }
    
    /**
     * True when the player entered through a door (entryDoor set), so placeAtEntryDoor places it.
     */
    public final boolean hasEntryDoor() {
        // entryDoor is -1 when no door was used.
        return entryDoor != -1;
    }

    public final void placeAtEntryDoor() {
        if ( entryDoor == -1 ) {
            return;
        }
        // Each door group searches the current layer for the first type 3 sprite in an animation
        // range and takes its y less the map's getOriginX value.
        Vector layer = getMap().getCurrentLayer();
        switch ( entryDoor ) {
            // Doors 0..2 put the camera at the left end and use the door sprite with animation
            // 3..5.
            case 0:
            case 1:
            case 2:
                getMap().setCameraX(0);
                for ( int i = 0; i < layer.size(); i++ ) {
                    Sprite sprite = (Sprite) layer.elementAt( i );
                    if ( sprite.spriteType == 3 && sprite.animation >= 3 && sprite.animation <= 5 ) {
                        posY = sprite.posY - getMap().getOriginX();
                        break;
                    }
                }
                break;
            // Doors 3..5 put the camera at the right end (240 − map width) and use the door sprite
            // with animation 0..2.
            case 3:
            case 4:
            case 5:
                getMap().setCameraX(240 - getMap().getMapWidth());
                for ( int i = 0; i < layer.size(); i++ ) {
                    Sprite sprite = (Sprite) layer.elementAt( i );
                    if ( sprite.spriteType == 3 && sprite.animation >= 0 && sprite.animation <= 2 ) {
                        posY = sprite.posY - getMap().getOriginX();
                        break;
                    }
                }
                break;
            case 6:
            case 7:
            case 8:
                for ( int i = 0; i < layer.size(); i++ ) {
                    Sprite sprite = (Sprite) layer.elementAt( i );
                    if ( sprite.spriteType == 3 && sprite.animation >= 9 && sprite.animation <= 11 ) {
                            // Doors 6..8 centre the camera on the door with animation 9..11 and
                            // place the player 64 px above it; doors 9..11 use animation 6..8 and
                            // place the player 64 px below.
                            getMap().setCameraX(120 - sprite.posX);
                            posY = sprite.posY - getMap().getOriginX() - 64;
                        break;
                    }
                }
                break;
            case 9:
            case 10:
            case 11:
                for ( int i = 0; i < layer.size(); i++ ) {
                    Sprite sprite = (Sprite) layer.elementAt( i );
                    if ( sprite.spriteType == 3 && sprite.animation >= 6 && sprite.animation <= 8 ) {
                            getMap().setCameraX(120 - sprite.posX);
                            posY = sprite.posY - getMap().getOriginX() + 64;
                            break;
                    }
                }
                break;
        }
        if ( facing == 1 ) {
            setAnimation( 0 );
        } else {
            setAnimation(13);
        }
        // Puts the player at screen x 120 in idle: with camera -300, posX is 420.
        posX = 120 - getMap().getCameraX();
    }
    
    /**
     * Maps states to the codes 0..4: state 5 gives 3, state 6 gives 4, and any state not listed
     * (including 7) gives 0.
     */
    public final int getStateCode() {
        switch ( getState() ) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 5:
                return 3;
            case 6:
                return 4;
        }
        return 0;
    }
    
    /**
     * Only rewards of kind 19 are returned. An id of -1 picks a random consumable template; any
     * other id adds every template with that id. The template objects themselves are returned.
     */
    public final Vector getMissionRewards( int index ) {
        Vector rewardIds = getMissionIdList( index, 5 );
        Vector rewardKinds = getMissionKindList( index, 5 );
        Vector rewards = new Vector(0,1);
        for ( int i = 0; i < rewardIds.size(); i++ ) {
            Object obj = null;
            if ( Integer.parseInt( rewardKinds.elementAt( i ).toString() ) == 19 ) {
                    if (Integer.parseInt(rewardIds.elementAt(i).toString()) != -1) {
                        for (int k = 0; k < GameData2.consumableList.size(); k++) {
                            Cooldown template =
                                    (Cooldown) GameData2.consumableList.elementAt(k);
                            if (Integer.parseInt(
                                    rewardIds.elementAt(i).toString()) ==
                                    template.id) {
                                rewards.addElement(
                                        (Cooldown) GameData2.consumableList.elementAt(
                                                k));
                            }
                        }
                    } else {
                    rewards.addElement(
                            (Cooldown) GameData2.consumableList.elementAt(
                                    RmsUtil.randomInt(0, GameData2.consumableList.size() - 1)));
                }
            }
        }
        return rewards;
        }

    public final void setMissionComplete(int index, Vector rewards) {
        if (index < missions.size()) {
            // Money is value 4 and exp value 3; the exp may trigger levelUp before the item
            // rewards are added.
            addMoney(getMissionValue(index, 4));
            addExp(getMissionValue(index, 3));
            // Rewards are added without removing anything from the map, and a full bag makes
            // tryAddItem return false, dropping that reward.
            for (int i = 0; i < rewards.size(); ++i) {
                tryAddItem(
                        (Sprite) rewards.elementAt(i),
                        false);
            }
            // Missions with value 11 equal to 2 are removed. Others are marked state 3, and their
            // number is added to completedMissions.
            if (getMissionValue(index, 11) == 2) {
                missions.removeElementAt(index);
            } else {
                ((Vector) missions.elementAt( index)).setElementAt(Integer.toString( 3),
                        1);
                completedMissions.addElement(
                        Integer.toString( getMissionNumber(index)));
            }
        } else {
            // An index past the end only logs and grants nothing.
            System.out.println( "setMissionUnComplete(int index)越界" );
        }
    }
    
    /**
     * The stat and attribute 10 are both set from the stat, so the two stay equal. Nothing stops
     * the result from going negative.
     */
    public final void addMoney( int delta ) {
        int curr = getStat(10);
        System.out.println( "currentMoney: " + curr );
        setStat(10, curr + delta );
        setValue( 10, curr + delta );
        System.out.println( "updataMoney: " + getValue(10) );
    }
    
    /**
     * Like addMoney with a subtraction; the amount is not checked against the balance.
     */
    public final void spendMoney(int amount) {
        int curr = getStat( 10 );
        setStat(10, curr - amount );
        setValue( 10, curr - amount );
        System.out.println( "updataMoney: " + getValue(10) );
    }
    
    public final void addExp(int val) {
        setStat(5, getStat( 5 ) + val );
        // At most one level is gained per call, and none at level 30. For example, threshold 1,200
        // with exp 1,150 + 500 levels up and keeps 450.
        if ( getStat( 5 ) >= getValue( 5 ) && getValue( 0 ) < 30 ) {
            levelUp();
        }
    }
    
    /**
     * Hand-in missions (value 14 is 2 or 5) that are unfinished and whose NPC (id 12) is this
     * sprite take the required item (id 17) from the bag. Returns the first mission that could be
     * paid, or -1.
     */
    public final int findMissionIndex(Sprite target) {
        for (int i = 0; i < missions.size(); i++) {
                if ((getMissionValue(i, 14) == 2 || getMissionValue(i, 14) == 5) &&
                        !isMissionFinished(i)) {
                    int npcId = getMissionId(i, 12);
                    int itemId = getMissionId(i, 17);
                    if (npcId == target.id) {
                        Cooldown cooldown;
                        Unit unit;
                        Item missionItem;
                        // Kind 19 empties the whole matching stack; kind 21 hides the matching
                        // unit.
                        if (getMissionKind(i, 17) == 19) {
                            for (int k = 0; k < consumables.size(); k++) {
                            cooldown = (Cooldown) consumables.elementAt(k);
                            if (cooldown.quantity > 0) {
                                if (cooldown.id == itemId) {
                                    resetItemCount(cooldown);
                                    return i;
                                }
                            }
                        }
                        } else if (getMissionKind(i, 17) == 21) {
                            for (int k = 0; k < equipment.size(); k++) {
                            unit = (Unit) equipment.elementAt(k);
                            if (unit.visible > 0) {
                                if (unit.id == itemId) {
                                    resetEquipmentCount(unit);
                                    return i;
                                }
                            }
                        }
                        } else if (getMissionKind(i, 17) == 22) {
                            // For kind 22, a count of -999 takes all held pieces; otherwise the
                            // item needs at least the count in value 19. With 3 required and 5
                            // held, 2 remain.
                            for (int k = 0; k < missionItems.size(); k++) {
                            missionItem = (Item) missionItems.elementAt(k);
                            if (missionItem.quantity > 0) {
                                if (missionItem.id == itemId) {
                                        int requiredCount;
                                        // -999 means all held pieces are taken
                                        if ((requiredCount = getMissionValue(i, 19)) == -999) {
                                        resetMissionItemCount(
                                                (Item) missionItems.elementAt(k));
                                        return i;
                                    } else if (missionItem.quantity >= requiredCount) {
                                            missionItem.quantity = missionItem.quantity - requiredCount;
                                        return i;
                                    }
                                }
                            }
                        }
                        }
                    }
                }
        }
        return -1;
    }

    public static void resetMissionItemCount(Item item) {
        item.quantity = 0;
    }

    /**
     * Each active kill mission (value 14 is 0) whose target id (id 8) matches loses one from its
     * remaining count (value 9).
     */
    public final void onMonsterKilled(Monster target) {
        for (int i = 0; i < missions.size(); i++) {
            if (isMissionActive(i) &&
                    getMissionValue(i, 14) == 0) {
                if (target.id == getMissionId(i, 8)) {
                    int count = getMissionValue(i, 9);
                    // A count already at 0 is left at 0 and the state is not set again.
                    if (--count >= 0) {
                        setMissionValue(i, 9, count);
                    }

                    // Reaching 0 sets the mission to state 1. With 1 remaining, this kill
                    // completes it.
                    if (count == 0) {
                        setMissionState(i, 1);
                    }
                }
            }
        }
    }

    /**
     * Index of the first unfinished talk mission (value 14 is 1) whose NPC id matches the sprite,
     * or -1.
     */
    public final int findIndexOf(Sprite sprite) {
        for (int i = 0; i < missions.size(); i++) {
            if (getMissionValue(i, 14) == 1 &&
                    !isMissionFinished(i)) {
                if (getMissionId(i, 12) ==
                        sprite.id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void checkHitsTakenMissions() {
        for (int i = 0; i < missions.size(); i++) {
            if (isMissionActive(i) &&
                    getMissionValue(i, 14) == 3 &&
                    getMissionValue(i, 13) == stageTable[stageIndex][2] &&
                    getMissionValue(i, 20) == difficulty) {
                // Completes when hitsTaken is at most the limit in value 15: a limit of 3 with 2
                // hits taken passes.
                if (getMissionValue(i, 15) >= hitsTaken) {
                    setMissionState(i, 1);
                }
            }
        }
    }

    public final void checkComboMissions() {
        for (int i = 0; i < missions.size(); i++) {
            if (isMissionActive(i) &&
                    getMissionValue(i, 14) == 4 &&
                    getMissionValue(i, 13) == stageTable[stageIndex][2] &&
                    getMissionValue(i, 20) == difficulty) {
                // Completes when the best combo is at or below mission value 16.
                if (getMissionValue(i, 16) >= maxCombo) {
                    setMissionState(i, 1);
                }
            }
        }
    }

    /**
     * Only these two map names count as towns; the target panel is hidden on them.
     */
    public final boolean isTownMap() {
        return (getMap().getMapName().equals( "0_2.m" ) ||
                getMap().getMapName().equals( "0_1.m" ));
    }
    
    public final Vector getRobotParts() {
        return robot.getParts();
    }

    public final Vector getRobotLearnedActives() {
        return robot.getLearnedActives();
    }

    public final Vector getRobotOfferedActives() {
        return robot.getOfferedActives();
    }

    public final Vector getRobotOfferedPassives() {
        return robot.getOfferedPassives();
    }

    public final void initState() {
        // Starting on the left half puts the camera at the right end, otherwise at the left end.
        // With map width 720 and the right-end camera at -480, posX becomes 600.
        if ( posX < 120 ) {
            getMap().setCameraX(240 - getMap().getMapWidth());
        } else {
            getMap().setCameraX(0);
        }
        posX = 120 - getMap().getCameraX();
        // The player is placed 50 px above the bottom of the map.
        posY = getMap().getMapHeight() - 50;
    }
    
    public final Vector getMissionTargets() {
        Vector targets = new Vector(0,1);
        for (int i = 0; i < missions.size(); i++) {
            // Item ids (id 17) of unfinished missions for this stage and difficulty, as strings.
            if (getMissionValue(i, 13) == stageTable[stageIndex][2] &&
                    !isMissionFinished(i) &&
                    getMissionValue(i, 20) == difficulty) {
                targets.addElement(
                        Integer.toString(
                                getMissionId(i, 17)));
            }
        }
        return targets;
    }

    /**
     * A mission is active when its value 13 matches the stage's column 2, its value 20 matches the
     * difficulty, and it is not finished.
     */
    private boolean isMissionActive(int index) {
        return (getMissionValue(index, 13) == stageTable[stageIndex][2] &&
                !isMissionFinished(index) &&
                getMissionValue(index, 20) == difficulty);
    }

}
