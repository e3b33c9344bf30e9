import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player character: level-scaled attributes, HP and exp, consumable items, skills, party,
 * equipment, robot use, combo scoring and missions, saved to and restored from record stores.
 */
public final class Player extends Actor {
    /**
     * One flag per entry of levelThresholds; 1 means unlocked. Entry 0 starts unlocked.
     */
    private byte[] unlockedLevels = { 1, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * One row per stage (indexed by stageIndex) and one column per difficulty 0..3. Only
     * difficulty 0 starts set; upgradeSkill sets the next column.
     */
    private byte[][] skillLevels = {
        {1, 0, 0, 0}, {1, 0, 0, 0}, 
        {1, 0, 0, 0}, {1, 0, 0, 0}, 
        {1, 0, 0, 0}, {1, 0, 0, 0}, 
        {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0} 
    };
    
    
    /**
     * Per entry: [0] is the player level that unlocks it, and [2] is compared with mission value
     * 13 to decide which missions belong to the current stage. Must keep the same length as
     * unlockedLevels.
     */
    public byte[][] levelThresholds = { { 1, 5, 1 }, { 10, 15, 4 },
                                           { 4, 10, 2 }, { 8, 12, 3 },
                                           { 18, 20, 5 }, { 29, 30, 9 },
                                           { 20, 24, 7 }, { 25, 28, 8 }, 
                                           { 15, 18, 6 } };

    public int difficulty = 0;
    public int stageIndex = 0;
    
    private Image iconImage = null;
    private String iconPath = "";
    private Image[] barImages = null;
    private boolean needEffectFirst0 = false;
    
    private boolean isRespawning = false;
    
    private EffectPlayer levelUpEffect = null;
    private EffectPlayer effectPlayer = null;
    
    public int entryDoor = -1;
    /** 3 up, 4 down: the last vertical direction pressed. */
    public int verticalDir;
    /** Numbers (as strings) of the missions handed in. */
    public Vector completedMissions = new Vector(0, 1);
    
    private int[] baseStats;
    private int hp;
    private int exp;
    private boolean finished;
    private int expRegenTimer;
    private int hpRegenTimer;
    
    
    
    private boolean showRobot;
    private boolean attackFlag;
    
    public Robot robot = null;
    
    private boolean paused = false;
    
    public Vector items;
    private Vector activeItems;
    public int[] equippedSlots;
    public Vector skills;
    public Vector party;
    public Vector equips;
    
    private int attackCount;
    private int specialCount;
    private int attackPower;
    private int maxDamage;
    private int consecutiveHits;
    private int comboDisplay;
    private int killstreakCount;
    private int maxKillstreak;
    private int killCount;
    private int elapsedTime;
    private int quickChain;
    
    // animations that may follow the current one, indexed by animation
    private static final int[][] jobSkills = {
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
    
    private Monster targetMonster;
    
    private ResourceLoader resourceLoader;
    
    /**
     * The x and y arguments are not used; the player always starts at (120, 257).
     */
    public Player( Sprite sprite, int x, int y, TileMap map ) {
        super( sprite, 120, 257, map );
        
        Vector vector = new Vector(0,1);
        
        items = new Vector( 0, 1 );
        activeItems = new Vector( 0, 1 );
        equippedSlots = new int[3];
        skills = new Vector( 0, 1 );
        party = new Vector( 6, 1 );
        equips = new Vector( 0, 1 );
        
        targetMonster = null;
        
        resourceLoader = new ResourceLoader();
        
        // Copy the unscaled stats before any setLevel call, because setLevel rebuilds every
        // attribute from baseStats on each call.
        baseStats = new int[getStats().length];
        System.arraycopy( getStats(), 0, baseStats, 0, baseStats.length );
        setStep(10);
        
        barImages = resourceLoader.loadImages( "monsterui.dat" );
        setStat( 5, 0 );
        
        loadPlayerItems();
        
        effectPlayer = null;
        System.gc();
        effectPlayer = new EffectPlayer();
         effectPlayer.load( "weapon01.dat" );
        
        // The first call runs while robot is still null, so no robot part bonuses are applied yet.
        setLevel(getValue(0), false);
         
        robot = new Robot( this );
         
        // Called again now that the robot exists, so its part bonuses are applied on top of the
        // level growth.
        setLevel(getValue(0), false);
  
        setHp(getStat(1));
        int exp = getStat(2);
        this.exp = exp;
    }
    
    private void loadPlayerItems() {
        int i;
        byte[] rmsData;
        Unit unit;
        Cooldown cooldown;
        Unit skill;
        Item item;
        
        int j;

        for ( i = 0; i < equippedSlots.length; ++i ) {
            equippedSlots[i] = -1;
        }
        // The party always holds 6 units from templates 0..5. Only the first is visible until a
        // save says otherwise; refreshStats relies on the size being exactly 6.
        for ( i = 0; i < 6; ++i ) {
            unit = new Unit( (Unit) GameData2.equipList.elementAt( i ) );
            if ( i != 0 ) {
                unit.visible = 0;
            }
            party.addElement( unit );
        }
        
        rmsData = RmsUtil.loadRecords( "dnfplayerItem" );
        
        // Byte layout read here, in order: level (1 byte), stat 5 exp (4), money attr 10 (4), then
        // items, skills, party, equips (each a count byte followed by its entries), 3 equipped
        // slots, then unlockedLevels and skillLevels. saveItems must write the same order.
        if (rmsData != null && rmsData.length != 0) {
            items.removeAllElements();
            skills.removeAllElements();
            equips.removeAllElements();
            
            // 索引
            int index = 0;

            // The level byte goes straight into attr 0. Attributes are rebuilt from it later by
            // setLevel in the constructor.
            setValue( 0, rmsData[index++] );
            // 经验值
            int exp = RmsUtil.readInt(rmsData, index);
            System.out.println("load 经验 ---------------------- ："+exp);
            setStat(5, exp);
            
            index += 4;
            
            setValue( 10, RmsUtil.readInt(rmsData, index ));
            
            index += 4;
            
            // 药水数量
            index++;
            // The count byte was already consumed by the index++ above, hence index - 1.
            byte potionCount = rmsData[index -1];
            
            for ( i = 0; i < potionCount; ++i ) {
                // Each item is 2 bytes: template index, then quantity (stack count).
                cooldown = new Cooldown((Cooldown) GameData2.imageCache.elementAt(rmsData[index++]));
                cooldown.quantity = rmsData[index++];
                items.addElement( cooldown );
            }
            
            // 技能
            byte skillcount = rmsData[index++];
            for (i = 0; i < skillcount; i++) {
                // Each skill is 5 bytes: template index, visible, then three level bytes.
                skill = new Unit((Unit) GameData2.equipList.elementAt(rmsData[index++]));
                skill.visible = rmsData[index++];
                skill.equip( rmsData[ index++ ], rmsData[ index++ ], rmsData[ index++ ] );
                skills.addElement( new Unit( skill ) );
            }
            

            
            // 队伍
            byte partycount = rmsData[index++];
            for (i = 0; i < partycount; ++i) {
                // Party entries pick an existing unit by index and overwrite its state, so an
                // index outside 0..5 in the save would fail.
                Unit unit2 =
                        (Unit) party.elementAt( rmsData[ index++] );
                unit2.visible = rmsData[index++];
                unit2.equip( rmsData[index++],
                                rmsData[index++],
                                rmsData[index++] );
            }


            
            byte equipCount = rmsData[ index++ ];
            for ( i = 0; i < equipCount; ++i ) {
                // Each equip is 2 bytes: template index, then quantity (count held).
                item = new Item((Item)GameData2.itemListB.elementAt(rmsData[index++]));
                item.quantity = rmsData[index++];
                equips.addElement(item);
            }

            for ( i = 0; i < equippedSlots.length; ++i ) {
                equippedSlots[i] = rmsData[ index++ ];
            }

            for ( j = 0; j < unlockedLevels.length; ++j ) {
                unlockedLevels[j] = rmsData[ index++ ];
            }
            
            for ( j = 0; j < skillLevels.length; ++j ) {
                for (i = 0; i < skillLevels[j].length; i++) {
                    skillLevels[j][i] = rmsData[index++];
                }
            }
        } else {
            System.out.println( "player info rms not exist" );
        }
        // Mission ids must be loaded first. The state and kill-count loaders apply to missions by
        // position.
        loadMissionData();
        loadMissionState();
        loadKillCounts();
    }

    public final void setAnimation(int action) {
        super.setAnimation(action);
        effectPlayer.setAnimation(action);
    }
    
    public final void queueAnimation(int value) {
        super.queueAnimation(value);
        // The effect player mirrors the queued value as its direction.
        effectPlayer.direction = value;
    }
    
    public final int getHitCount() {
        return comboDisplay;
    }
    
    public final void reset() {
        elapsedTime = 0;
        quickChain = 0;

        killCount = 0;
        maxKillstreak = 0;
        comboDisplay = 0;
        maxDamage = 0;
        consecutiveHits = 0;
        attackPower = 0;
        targetMonster = null;
    }
    
    public final void increaseKillCount() {
        killCount++;
    }
    
    public final int getComboRank() {
        return quickChain;
    }
    
    public final int getAttackPower() {
        return attackPower;
    }
    
    public final int getKillCount() {
        return killCount;
    }
    
    
    /**
     * elapsedTime is kept in milliseconds.
     */
    public final int getElapsedSeconds() {
        return elapsedTime / 1000;
    }
    
    public final int getMaxDamage() {
        return maxDamage;
    }
    
    public final int getMaxKillstreak() {
        return maxKillstreak;
    }
    
    
    public final int[] getRobotStats() {
        return robot.getCooldownPercents();
    }

    
    public final void setPaused( boolean b ) {
        paused = b;
    }
    
    
    /**
     * While the level-up effect is playing, all state changes are ignored, including death (state
     * 7) requested by setHp.
     */
    public final void setState( int i ) {
        if ( needEffectFirst0 ) {
            return;
        }
        
        super.setState(i);
        switch ( getState() ) {
            // Returning to idle ends an attack sequence: score it, then clear the per-sequence
            // counters.
            case 0:
                // Killstreak below 5 and 8..10 both add 2; 5..7 adds 1; 11..13 adds 3; 14 and up
                // adds 4.
                if ( killstreakCount >= 5 && killstreakCount < 8 ) {
                    attackPower++;
                } else if ( killstreakCount < 11 ) {
                    attackPower += 2;
                } else if ( killstreakCount < 14 ) {
                    attackPower += 3;
                } else {
                    attackPower += 4;
                }
                if ( consecutiveHits >= 2 ) {
                    attackPower--;
                }
                if ( attackCount == 1 ) {
                    if ( specialCount == 1 ) {
                        attackPower++;
                    } else if ( specialCount >= 2 ) {
                        attackPower += 2;
                    }
                } else if ( attackCount >= 2 ) {
                    if ( specialCount == 1 ) {
                        attackPower += 3;
                    } else if ( specialCount >= 2 ) {
                        attackPower += 4;
                    }
                }
                if ( maxKillstreak < killstreakCount ) {
                    maxKillstreak = killstreakCount;
                }
                // Score is scaled by difficulty: 0→120%, 1→140%, 2→160%, 3→180%. Example:
                // attackPower 10, maxKillstreak 5, difficulty 1 gives 15 * 140 / 100 = 21. Any
                // other difficulty leaves maxDamage unchanged.
                switch ( difficulty ) {
                    case 0:
                        maxDamage = ( attackPower + maxKillstreak ) * 120 / 100;
                        break;
                    case 1:
                        maxDamage = ( attackPower + maxKillstreak ) * 140 / 100;
                        break;
                    case 2:
                        maxDamage = ( attackPower + maxKillstreak ) * 160 / 100;
                        break;
                    case 3:
                        maxDamage = ( attackPower + maxKillstreak ) * 180 / 100;
                        break;
                }
                // Hits taken map to a rank: 0→0, 1→1, 2..3→2, 4..5→3, 6..8→4, 9..10→5, more→6.
                if ( comboDisplay <= 0 ) {
                    quickChain = 0;
                } else if ( comboDisplay == 1 ) {
                    quickChain = 1;
                } else if ( comboDisplay <= 3 ) {
                    quickChain = 2;
                } else if ( comboDisplay <= 5 ) {
                    quickChain = 3;
                } else if ( comboDisplay <= 8 ) {
                    quickChain = 4;
                } else if ( comboDisplay <= 10 ) {
                    quickChain = 5;
                } else if ( comboDisplay > 10 ) {
                    quickChain = 6;
                }
                attackCount = 0;
                specialCount = 0;
                consecutiveHits = 0;
                killstreakCount = 0;
                showRobot = false;
                attackFlag = false;
                performAction( 0 );
                break;
            case 1:
                setStep(10);
                performAction( 1 );
                break;
            case 2:
                break;
            case 5:
                // Getting hit has a 5% chance (random 1..100 below 6) to trigger the robot instead
                // of the hurt reaction, unless paused.
                if ( robot.enabled && RmsUtil.randomInt( 1, 100 ) < 6 && !paused) {
                    useRobot();
                    return;
                }
                comboDisplay++;
                // Checked again because the call above can change the state.
                if ( getState() == 5 ) {
                    consecutiveHits++;
                }
                performAction( 5 );
                break;
            // States 6 and 7 play animations 7 and 6 respectively, crossed.
            case 6:
                attackPower--;
                performAction( 7 );
                break;
            case 7:
                performAction( 6 );
                break;
        }
    }

    
    
    /**
     * Rebuilds all attributes from baseStats for level i (valid range 1..30; other values only
     * log, and attributes keep their old values). With restoreExp, exp above the old threshold
     * carries into the new level.
     */
    public final void setLevel( int i, boolean restoreExp ) {
        int j = 0;
        if ( restoreExp ) {
            // Surplus is exp minus the old threshold. If exp was below it, the whole amount is
            // kept.
            j = getStat(5) - getValue(5);
            if ( j < 0 ) {
                j = getStat(5);
            }
        }
        
        if ( i <= 0 || i > 30 ) {
            System.out.println( "level is invalid" );
        } else {
            setValue( 0, i );
            setValue( 1, baseStats[1] );
            setValue( 2, baseStats[2] );
            setValue( 3, baseStats[3] );
            setValue( 4, baseStats[4] );
            setValue( 5, baseStats[5] );
            setValue( 6, baseStats[6] );
            setValue( 7, baseStats[7] );
            setValue( 8, baseStats[8] );
            setValue( 9, baseStats[9] );
            // Growth is compounded i - 1 times with integer division. Example: attr 1 at 100 → 110
            // → 121 at level 3.
            for ( int k = 1; k < i; k++ ) {
                setValue( 1, getValue(1) * 110 / 100 );
                setValue( 2, getValue(2) * 105 / 100 );
                // When 15% growth rounds to nothing (e.g. 5 * 115 / 100 = 5), add 1 so small
                // values still rise each level. The same rule applies to attrs 4 and 9.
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
                // attr 0 already holds the target level, so each step adds level * 300. Example:
                // level 3 from base 0 gives 900 + 900 = 1800.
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
        
        
        // Robot parts multiply the leveled values: type 1 → attr 1, type 2 → attr 2, type 3 →
        // attrs 6 and 8, type 4 → attr 7 by (level + 104)%.
        if ( robot != null ) {
            for ( int i1 = 0; i1 < robot.getParts().size(); i1++ ) {
                RobotSlot robotSlot = (RobotSlot) robot.getParts().elementAt( i1 );
                switch ( robotSlot.getType() ) {
                    case 1:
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
                        setValue( 7, getValue(7) * ( robotSlot.getLevel() + 4 + 100 ) / 100 );
                        break;
                }
            }
        }
        refreshStats();
        // HP and the exp pool (this.exp) are refilled to the new maxima only on a real level
        // change.
        if ( restoreExp ) {
            setStat(5,j);
            setHp(getStat(1));
            int l = getStat(2);
            this.exp = l;
        }
        // Reaching a threshold level unlocks it. Entries are never re-locked here.
        for ( int j1 = 0; j1 < levelThresholds.length; j1++ ) {
            if (getValue(0) >= levelThresholds[j1][0]) {
                unlockedLevels[ j1 ] = (byte) 1;
            }
        }
        System.out.println( " setlevel 当前经验： " + getStat(5) );
    }
    
    /**
     * Stats are the attributes plus party bonuses and derived values. Stat 5 (current exp) is left
     * untouched.
     */
    public final void refreshStats() {
        int i;
        Unit unit;
        
        for ( i = 0; i < statValues.size(); ++i ) {
            if ( i != 5 ) {
                setStat( i, Integer.parseInt( statValues.elementAt( i ).toString() ) );
            }
        }
        
        // Visible party members add their bonuses; attrs 7, 8, 11..14 feed stats 3, 4, 6..9.
        if ( party.size() == 6 ) {
            for ( i = 0; i < 6; ++i ) {
                unit = (Unit) party.elementAt( i );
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
        // Each point of stat 3 above its base gives 5 stat 1; each point of stat 4 gives 2 stat 2.
        addStat( 1, 5 * ( getStat(3) - getValue(3) ) );
        addStat( 2, 2 * ( getStat(4) - getValue(4) ) );
        // Stat 6 becomes base + stat 3 + 30% of the party's extra; stat 8 likewise uses stat 4.
        setStat( 6, getValue(6) + getStat(3) + ( getStat(6)  - getValue(6) ) * 30 / 100 );
        setStat( 8, getValue(8) + getStat(4) + ( getStat(8)  - getValue(8) ) * 30 / 100 );
        
        // Stats 7 and 9 keep only 30% of their summed value. Example: 50 → 15.
        setStat( 7, getStat(7) * 30 / 100 );
        setStat( 9, getStat(9) * 30 / 100 );
        clampStats();
    }
    
    /**
     * Returns the base attr 6 (b true) or attr 8 grown to level i, using the same rates as
     * setLevel but without robot bonuses.
     */
    public final int computeGrowth(boolean b, int i) {
        int j = ( b ? baseStats[6] : baseStats[8] );
        for ( int k = 1; k < i; k++ ) {
            if ( b ) {
                j = j * 124 / 100;
            } else {
                j = j * 115 / 100;
            }
        }
        return j;
    }
    
    public final void advanceStage() {
        setLevel(getValue(0) + 1, true);
        setState(0);
        // Set after setState(0) so idle scoring still runs. From here, state changes are held
        // until the level-up effect ends.
        needEffectFirst0 = true;
        for ( int i = 0; i < levelThresholds.length; i++ ) {
            if (getValue(0) >= levelThresholds[i][0]) {
                unlockedLevels[ i ] = (byte) 1;
            }
        }
        robot.onLevelUp();
    }

    public final void upgradeSkill() {
        // Finishing a stage unlocks the next difficulty for that stage; difficulty 3 has nothing
        // above it.
        if ( difficulty < 3 ) {
            if ( skillLevels[stageIndex][difficulty + 1] != 1 ) {
                skillLevels[stageIndex][difficulty + 1] = 1;
            }
        }
    }
    
    public final void paint(Graphics g, int x, int y) {
         super.paint(g, x, y);
         effectPlayer.paint(g, animation, frame, posX + x, posY + y);
        if ( showRobot ) {
            robot.paint(g, frame, posX + x, posY + y);
        }
        Image image;
        if ( targetMonster != null && targetMonster.getHp() > 0 && !isTutorialMap() ) {
            image = iconImage;
            int i;
            if ( !GameData2.debugLog ) {
                i = 25;
            } else {
                i = 80;
            }
            // The target bar is drawn at x 25 on small screens and 80 on large ones, to the right
            // of the monster icon.
            g.drawImage(barImages[0],
                    i - image.getWidth(), 40, 0 );
            g.drawImage(image, i + 2 - image.getWidth(), 42, 0 );
            g.setColor( 16777215 );
            g.drawString( targetMonster.getText( 12 ), i + 3, 60, 36 );
            int j =  targetMonster.getHp();
            int k = targetMonster.getStat(1);
            // l is the width of the missing-life part of the bar. Example: max 200, life 50, bar
            // 40 px gives 150 * 100 * 40 / 200 / 100 = 30. The right-hand remainder is drawn from
            // offset l.
            int l = ( k - j ) * 100 * barImages[1].getWidth() / k / 100;
            int i1 = i + 4;
            int j1 = 40 + barImages[0].getHeight() - 2;
            if ( j > 0 ) {
                // At full life, l is forced to 2 so the drawn region starts slightly inside the
                // image.
                if ( l == 0 ) {
                    l = 2;
                }
                g.drawRegion( barImages[1], l, 0,
                        barImages[1].getWidth()
                                - l,
                        barImages[1].getHeight(),
                        0, i1, j1, 36);
            }
        }
        if ( needEffectFirst0 && levelUpEffect != null ) {
            levelUpEffect.x = posX + x;
            levelUpEffect.y = posY + y;
            levelUpEffect.paint( g );
            // Also cleared in update. Whichever sees the effect finish first drops it.
            if ( levelUpEffect.isFinished( levelUpEffect.animation, levelUpEffect.frame ) ) {
                levelUpEffect = null;
                needEffectFirst0 = false;
            }
        }
        // GameData2.background is a strip of 11 equal glyphs; its last glyph is drawn between the
        // current and best killstreak numbers.
        int k = 240 - 4 * GameData2.background.getWidth() / 11;
        int l = 0;
        int i1 = 0;
        if ( killstreakCount != 0 ) {
            g.drawImage(GameData2.dialogImage,
                    k - GameData2.dialogImage.getWidth(), 100, 10 );
            GameData2.drawNumber( g, k, 100, killstreakCount,
                    GameData2.background, 11, 10 );
            // Shifts the separator and best value by one glyph when either number has two digits.
            if ( killstreakCount >= 10 ) {
                l = 1;
            } else if ( maxKillstreak >= 10 ) {
                i1 = -1;
            }
            g.drawRegion( GameData2.background,
                    GameData2.background.getWidth() - GameData2.background.getWidth() / 11, 0,
                    GameData2.background.getWidth() / 11,
                    GameData2.background.getHeight(), 0,
                    k + ( GameData2.countDigits( killstreakCount ) - l ) * ( GameData2.background.getWidth() / 11 ),
                    100, 10);
            if ( maxKillstreak > killstreakCount ) {
                GameData2.drawNumber( g, k + GameData2.background.getWidth() / 11
                        + ( GameData2.countDigits( killstreakCount ) - i1 ) * GameData2.background.getWidth() / 11, 100, maxKillstreak, GameData2.background,
                        11, 10 );
            } else {
                GameData2.drawNumber( g, k + GameData2.background.getWidth() / 11
                        + ( GameData2.countDigits( killstreakCount ) - i1 ) * GameData2.background.getWidth() / 11, 100, killstreakCount, GameData2.background,
                        11, 10 );
            }
        }
    }
    
    /**
     * First applies and expires active consumables, then ticks cooldowns. When finished (dead),
     * the rest is skipped.
     */
    public final void update( long time ) {
        int i;
        Cooldown cooldown;
        // Consumed entries are removed while iterating, so i is decremented to revisit the same
        // index.
        for ( i = 0; i < activeItems.size(); ++i ) {
            cooldown = (Cooldown) activeItems.elementAt( i );
            cooldown.elapsed += time;

            switch (cooldown.type) {
                case 0:
                    // Type 0 either heals 30% of max HP or, half the time, marks a 20% HP loss
                    // applied later in this update.
                    if ( RmsUtil.randomInt( 1, 100 ) > 50 ) {
                        setHp(getHp() + getStat(1) * 30 / 100);
                    } else {
                        isRespawning = true;
                    }
                    activeItems.removeElement( cooldown );
                    --i;
                    break;
                case 1:
                    setHp(getStat(1));
                    finished = false;
                     setState(0);
                    activeItems.removeElement( cooldown );
                    attackPower -= 5;
                    --i;
                    break;
                case 2:
                    setHp(getHp() + getStat(1) * 10 / 100);
                    activeItems.removeElement( cooldown );
                    --i;
                    break;
                case 3:
                    int j = exp + getStat(2) * 10 / 100;
                    exp = j;
                    activeItems.removeElement( cooldown );
                    --i;
                    break;
                case 4:
                    // Types 4 and 5 raise attr 6 (or 8) by 10% on their first update (elapsed
                    // was set to 0 when used), and divide it back after getValue(6) seconds. The
                    // multiply and divide round separately, so the value may not return exactly.
                    if ( cooldown.elapsed > cooldown.getValue(6) * 1000 ) {
                        cooldown.elapsed = 0;
                        setValue( 6, getValue(6) * 100 / 110 );
                        System.out.println( "物理攻击增加10%，持续15秒   over" );
                        activeItems.removeElement( cooldown );
                        --i;
                         applyUpgrade(2);
                    } else if ( cooldown.elapsed == time ) {
                        setValue( 6, getValue(6) * 110 / 100 );
                        System.out.println( ("物理攻击增加10%，持续15秒 "
                                        + getValue(6) ));
                        applyUpgrade(2);
                    }
                    break;
                case 5:
                    if ( cooldown.elapsed > cooldown.getValue(6) * 1000 ) {
                        cooldown.elapsed = 0;
                        setValue( 8, getValue(8) * 100 / 110 );
                        System.out.println( "魔法攻击增加10%，持续35秒   over" );
                        activeItems.removeElement( cooldown );
                        --i;
                         applyUpgrade(2);
                     } else if ( cooldown.elapsed == time ) {
                         setValue( 8, getValue(8) * 110 / 100 );
                         System.out.println( ("魔法攻击增加10%，持续35秒 " + getValue(8) ));
                         applyUpgrade(2);
                     }
                     break;
             }
            
            clampStats();
            
             // Once no consumable is active, attributes are rebuilt from the level so that no
             // boost outlives its item.
             if ( activeItems.size() == 0 ) {
                applyUpgrade(0);
                 break;
             }
         } 

        updateItems(time);

        if ( finished ) {
            return;
        }
        elapsedTime += time;
        super.update( time );
        robot.update(time);
        effectPlayer.frame = frame;
        effectPlayer.x = posX;
        effectPlayer.y = posY;

        // Exp pool regenerates 2% of attr 2 every 2 s while below 98% of its maximum.
        if ( exp < getStat(2) * 98 / 100 ) {
            expRegenTimer += time;
            if ( expRegenTimer > 2000 ) {
                exp += ( getValue(2) << 1 ) / 100;
                expRegenTimer = 0;
            }
        }

        // HP regenerates 2% of attr 1 every 1.8 s while more than 2 below max. It writes hp
        // directly, so neither the death check nor the clamp runs here.
        if ( hp < getStat(1) - 2 ) {
            hpRegenTimer += time;
            if ( hpRegenTimer > 1800 ) {
                hp += ( getValue(1) << 1 ) / 100;
                hpRegenTimer = 0;
            }
        }

        if(isRespawning){
            isRespawning=false;
            setHp(getHp() - getStat(1) * 20 / 100);
        }
        
        
        switch ( getState() ) {
            case 0:
                // Animations 0 and 13 are the two idle animations; any other animation while idle
                // is reset to idle.
                if ( animation != 0 && animation != 13 ) {
                     setState(0);
                }
                if ( !needEffectFirst0 ) {
                    break;
                }
                if ( levelUpEffect == null ) {
                    levelUpEffect = new EffectPlayer();
                    levelUpEffect.load( "effect_levelup.dat" );
                }
                if ( levelUpEffect.isFinished( levelUpEffect.animation, levelUpEffect.frame ) ) {
                    levelUpEffect = null;
                    needEffectFirst0 = false;
                    break;
                }
                // On frame 3 of the level-up effect, every actor not already dead is switched to
                // state 8.
                if ( levelUpEffect.frame == 3 ) {
                    Vector vector = getMap().getCurrentLayer();
                    for ( int j = 0; j < vector.size(); ++j ) {
                        Sprite sprite = (Sprite) vector.elementAt( j );
                        if ( Actor.isActorKind( sprite.spriteType ) ) {
                            if ( ((Actor) sprite).getState() != 7 ) {
                                ((Actor)sprite).setState(8);
                            }
                        }
                    }
                }
                break;
            case 1:
                if(animation != 1 && animation != 14)
                     setState(1);
                break;
            case 2:
                attackMonsters();
                // The attack ends only when the queued animation has become current and finished,
                // so chained skills keep state 2.
                if(animation == pendingAnimation && isAnimDone()){
                    setState( 0  );
                }
                break;
            case 5:
            case 6:
                if ( isAnimDone() ) {
                     setState(0);
                }
                break;
            case 7:
                if ( isAnimDone() ) {
                    finished = true;
                }
                break;
        }
    }
    
    /**
     * Only on frames that hit something: the killstreak rises (capped at 99), the first hit that
     * is not type 23 becomes the displayed target, then damage is applied to each.
     */
    private void attackMonsters() {
        Vector vector = getMap().findOverlaps( this, effectPlayer );
        if ( vector.size() != 0 ) {
            killstreakCount++;
            if ( killstreakCount >= 99 ) {
                killstreakCount = 99;
            }
            for ( int i = 0; i < vector.size(); ++i ) {
                Monster monster = (Monster) vector.elementAt( i );
                if ( monster.spriteType == 23 ) {
                    continue;
                }
                targetMonster = null;
                targetMonster = (Monster) vector.elementAt( i );
                String name = targetMonster.getIconPath();
                try {
                    // The icon image is reloaded only when the target's icon path changes.
                    if ( !iconPath.equals( name ) ) {
                        iconPath = name;
                        iconImage = Image.createImage( iconPath );
                    }
                } catch ( Exception exception ) {
                    System.out.println( ( "error on load monster icon: "
                            + exception ) );
                }
                break;
            }
            for ( int i = 0; i < vector.size(); ++i ) {
                    Monster monster = (Monster) vector.elementAt( i );
                if ( monster.spriteType
                         == 23 ) {
                        monster.setAttackKindAndState( 7,
                                facing );
                } else {
                    int j;
                    // Robot hits deal hit count times (physical + magic damage) divided by 10.
                    if ( showRobot && robot.attacking ) {
                        j = robot.getHits() * ( Actor.calcDamage( robot.getPhysical(),
                                monster.getStat(7) ) + Actor.calcDamage( robot.getMagic(),
                                monster.getStat(9) ) ) / 10;
                        monster.setHp( monster.getHp() - j );
                    } else {
                        j = Actor.calcDamage( getStat(6), monster.getStat(7) );
                        monster.setHp( monster.getHp() - j );
                    }
                    boolean flag;
                    // Animations 4/17 always knock down; 12/25 only when facing 1. A knockdown
                    // goes to state 7 if lethal, otherwise state 6.
                    switch (this.animation) {
                        case 4:
                        case 17:
                            flag = true;
                            break;
                        case 12:
                        case 25:
                            flag = facing == 1;
                            break;
                        default:
                            flag = false;
                            break;
                    }

                    if ( flag ) {
                        if ( monster.getHp() <= 0 ) {
                            monster.setState(7);
                        } else {
                            monster.setState(6);
                        }
                    } else {
                        monster.setAttackKindAndState( 5,
                                facing );
                    }
                    monster.showDamage( j );
                }
            }
        }
    }
    
    /**
     * Writes the layout that loadPlayerItems reads into a fixed 300-byte buffer; counts and values
     * are cut to one byte each.
     */
    public final void saveItems() {
        int i = 0;
        byte[] rmsData = new byte[ 300 ];
        int index = 0;
        rmsData[ index++ ] = (byte) getValue(0);
        RmsUtil.writeInt( rmsData, index, getStat(5) );
        
        System.out.println( " 当前经验------- :  " + getStat(5) );
        index += 4;
        
        RmsUtil.writeInt( rmsData, index, getValue(10));
        
        index += 4;
        
        // 药水数量
        rmsData[ index++ ] = (byte) items.size();
        for ( i = 0; i < items.size(); ++i ) {
            rmsData[ index++ ] = (byte) ( (Cooldown) items.elementAt( i ) ).type;
            rmsData[ index++ ] = (byte) ( (Cooldown) items.elementAt( i ) ).quantity;
        }
        
        
        
        rmsData[ index++ ] = (byte) skills.size();
        for ( i = 0; i < skills.size(); ++i ) {
            // Each skill is written as 5 bytes, matching the 5 read per skill on load.
            rmsData[ index++ ] = (byte) ( (Unit) skills.elementAt( i ) ).kind;
            rmsData[ index++ ] = (byte) ( (Unit) skills.elementAt( i ) ).visible;
            rmsData[ index++ ] = (byte) ( (Unit) skills.elementAt( i ) ).phase;
            rmsData[ index++ ] = (byte) ( (Unit) skills.elementAt( i ) ).getValue( 2 );
            rmsData[ index++ ] = (byte) ( (Unit) skills.elementAt( i ) ).index;
        }
        
        rmsData[ index++ ] = (byte) party.size();
        for ( i = 0; i < party.size(); ++i ) {
            rmsData[ index++ ] = (byte) ( (Unit) party.elementAt( i ) ).kind;
            rmsData[ index++ ] = (byte) ( (Unit) party.elementAt( i ) ).visible;
            rmsData[ index++ ] = (byte) ( (Unit) party.elementAt( i ) ).phase;
            rmsData[ index++ ] = (byte) ( (Unit) party.elementAt( i ) ).getValue( 2 );
            rmsData[ index++ ] = (byte) ( (Unit) party.elementAt( i ) ).index;
        }
        
        rmsData[ index++ ] = (byte) equips.size();
        for ( i = 0; i < equips.size(); ++i ) {
            // kind is written where load expects the template index of the equip.
            rmsData[ index++ ] = (byte) ( (Item) equips.elementAt( i ) ).kind;
            rmsData[ index++ ] = (byte) ( (Item) equips.elementAt( i ) ).quantity;
        }
        
        for ( i = 0; i < equippedSlots.length; ++i ) {
            rmsData[ index++ ] = (byte) equippedSlots[i];
        }
        
        for ( i = 0; i < unlockedLevels.length; ++i ) {
            rmsData[index++] = unlockedLevels[i];
        }

        for ( i = 0; i < skillLevels.length; ++i ) {
            for (int j = 0; j < skillLevels[i].length; j++) {
                rmsData[index++] = skillLevels[i][j];
            }
        }
        
        System.out.println(" save rms i = " + index);
        RmsUtil.saveRecords( "dnfplayerItem",
                rmsData);
        robot.save();
        saveMissionData();
        saveMissionIds();
        saveKillCounts();
    }
    

    
    /**
     * One 4-byte state per mission, in the same order as missions; read back by loadMissionState.
     */
    private void saveMissionIds() {
        int size = missions.size();
        
        byte[] buf = new byte[size<<2];
        
        System.out.println("保存主角任务: " + size);
        int missionId = 0;
        
        for (int i = 0; i < size; i++) {
            missionId = getMissionState(i);
            byte[] bmissionId = RmsUtil.intToBytes(missionId);
            for (int j = 0; j < 4; j++) {
                buf[(i<<2) + j] = bmissionId[j];
            }
        }
        RmsUtil.saveRecords("dnfpsmis", buf);
    }

    
    /**
     * One 4-byte mission number per mission; on load each becomes a resource named
     * mis_<number>.mi.
     */
    private void saveMissionData() {
        int size = missions.size();
        byte[] buf = new byte[size<<2];
        System.out.println("保存主角任务: " + size);
        int missionCount = 0;
        for (int i = 0; i < size; i++) {
            missionCount = getMissionNumber(i);
            System.out.println("主角任务: " + getMissionName(i));
            byte[] bmissionCount = RmsUtil.intToBytes(missionCount);
            for (int j = 0; j < 4; j++ ) {
                buf[(i<<2) + j] = bmissionCount[j];
            }
        }
        
        RmsUtil.saveRecords( "dnfpmis", buf );
    }
    
    
    private void loadMissionData() {
        int i;

        byte[] data = RmsUtil.loadRecords("dnfpmis");
        if (data == null || data.length == 0) {
            System.out.println("无存档或无数据 loadPlayerMission");
            return;
        }
        
        byte[] bcount;

        int count;

        // Trailing bytes that don't fill a 4-byte entry are ignored.
        for (i = 0; i < data.length / 4; i++) {
            bcount = new byte[4];
            bcount[0] = data[i << 2];
            bcount[1] = data[(i << 2) + 1];
            bcount[2] = data[(i << 2) + 2];
            bcount[3] = data[(i << 2) + 3];
            count = RmsUtil.bytesToInt(bcount);

            String mi = "mis_" + count + ".mi";
            DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream( "/" + mi));
            
            String missionName = TileMap.readString(inputStream);
            System.out.println("任务名: " + missionName);
            Vector missionInfo = new Vector(0,1);
            
            int targetSize = TileMap.readShort(inputStream);
            Vector target = new Vector(0,1);
            
            for(int j=0;j<targetSize;j++){
                Vector vs = new Vector(0,1);
                int missionModelTitle = TileMap.readShort(inputStream);
                String targetName = TileMap.readString(inputStream);
                vs.addElement(Integer.toString(missionModelTitle));
                vs.addElement(targetName);
                System.out.println("missionModelTitle: " + missionModelTitle);
         
                target.addElement(vs);
            }
            try {
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            missionInfo.addElement(missionName);
            // New missions are given state "2" here; loadMissionState overwrites it by position.
            missionInfo.addElement("2");
            missionInfo.addElement(target);
            missionInfo.addElement(Integer.toString(count));

            missions.addElement(missionInfo);
        }
    }
    
    private void loadMissionState() {
        int i;

        byte[] data = RmsUtil.loadRecords("dnfpsmis");
        byte[] bcount;

        if (data == null || data.length == 0) {
            System.out.println("无存档或无数据 loadPlayerMissionState");
            return;
        }

        int count;

        for (i = 0; i < data.length / 4; i++) {

            bcount = new byte[4];
            bcount[0] = data[i << 2];
            bcount[1] = data[(i << 2) + 1];
            bcount[2] = data[(i << 2) + 2];
            bcount[3] = data[(i << 2) + 3];
            count = RmsUtil.bytesToInt(bcount);
            int missionIndex = i;
            if (missionIndex < missions.size()) {
                ((Vector)missions.elementAt(missionIndex)).setElementAt(Integer.toString(count), 1);
            }
        }
    }
    
    /**
     * Only missions with value 14 == 0 (kill missions) are stored, 4 bytes each. The 80-byte
     * buffer holds 20.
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
     * Must walk missions in the same order and with the same filter as saveKillCounts.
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
    
    public final boolean isFinished() {
        return finished;
    }
    
    /**
     * Reaching 0 clamps hp and switches to the death state 7.
     */
    public final void setHp( int i ) {
        hp = i;
        if ( hp <= 0 ) {
            hp = 0;
            setState(7);
        }
    }
    
    public final int getHp() {
        if ( hp < 0 ) {
            hp = 0;
        }
        return hp;
    }
    
    public final void setExp( int e ) {
        exp = e;
    }
    
    public final int getExp() {
        return exp;
    }
    
    public final Vector getUnlockedLevelList() {
        
        Vector result = new Vector(0, 1);
        
        for (int i = 0; i < unlockedLevels.length; i++) {
            if (unlockedLevels[i] == 1) {
                result.addElement(Integer.toString(i));
            }
        }
        
        return result;
    }
  
    public final boolean hasSkill ( int i, int j) {
        return skillLevels[i][j] == 1 ? true : false;
    }
    
    /**
     * Actions above 8 count as specials. Direction 2 uses the mirrored animation (+13). In a busy
     * animation, the player switches to attack state 2.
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
     * Only queues skillType if jobSkills lists it as a follow-up of the current animation.
     * Animation 3 counts toward attackCount, and anything above 8 toward specialCount.
     */
    public final void chainAction( int skillType ) {
        int jobIndex = animation;
        if ( jobIndex >= 13 ) {
            jobIndex -= 13;
        }
        if ( !containsValue( skillType, jobSkills[jobIndex] ) ) {
            return;
        }
        if ( jobIndex == 3 ) {
            attackCount++;
        } else if ( jobIndex > 8 ) {
            specialCount++;
        }
        if ( facing == 2 ) {
            skillType += 13;
        }
        queueAnimation( skillType );
    }
    
    private static boolean containsValue( int i, int[] ai ) {
        boolean flag = false;
        for ( int j = 0; j < ai.length; j++ ) {
            if ( i == ai[j] ) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    
    public final void useRobot() {
        
        robot.start();
        performAction( robot.getSkill() );
        showRobot = true;
    }
    
    /**
     * Outside an attack, the robot skill starts at once. During an attack (state 2), it is
     * accepted only if it can chain from the current animation.
     */
    public final void useRobotSkill( int i ) {
        if ( robot.getSlotSkill( i ) == -1 ) {
            return;
        }
        if ( robot.isCoolingDown( i ) ) {
            return;
        }
        if ( getState() != 2 ) {
            robot.select( i );
            if ( !robot.trigger( true ) ) {
                return;
            }
            performAction( robot.getSkill() );
        } else {
            int j = animation;
            if ( j >= 13 ) {
                j -= 13;
            }
            if ( !containsValue( robot.getSlotSkill( i ), jobSkills[j] ) ) {
                return;
            }
            robot.select( i );
            if ( !robot.trigger( true ) ) {
                return;
            }
            chainAction( robot.getSkill() );
        }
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
    
   public final Unit getItemAt( int i ) {
       if ( i < skills.size() ) {
           Unit skillUnit = (Unit) skills.elementAt( i );
            if ( skillUnit.visible > 0 ) {
                return skillUnit;
            }
        }
        return null;
    }
    
    public final Cooldown getSkillAt( int i ) {
        if ( i < items.size() ) {
            Cooldown skillCooldown = (Cooldown) items.elementAt( i );
            if ( skillCooldown.quantity > 0 ) {
                return skillCooldown;
            }
        }
        return null;
    }
    
    /** Party member i. */
    public final Unit getMember( int i ) {
        return (Unit) party.elementAt( i );
    }

    public final Item getEquipAt( int i ) {
        if ( i < equips.size() ) {
            Item equipItem = (Item) equips.elementAt( i );
            if ( equipItem.quantity > 0 ) {
                return equipItem;
            }
        }
        return null;
    }
    
    /**
     * Uses the item in equippedSlots[slot] (an index into items). An item already active is not
     * stacked again.
     */
    public final void equipItem(int slot) {
        if (equippedSlots[slot] != -1) {
            Cooldown itemToEquip =
                    (Cooldown) items.elementAt(equippedSlots[slot]);
            if (itemToEquip.active) {
                return;
            }
            activeItems.addElement(itemToEquip);
            itemToEquip.quantity--;
            if (itemToEquip.ready) {
                itemToEquip.active = true;
                itemToEquip.elapsed = 0;
            }
            
            // When the stack runs out, every slot pointing at the same item is cleared.
            if (itemToEquip.quantity == 0) {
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
        setHp(getStat(1) / 10);
        finished = false;
         setState(0);
    }
    
    /**
     * Revives at full HP, costs 5 score, and uses up one type-1 item.
     */
    public final void onRespawn() {
        setHp(getStat(1));
        finished = false;
        setState(0);
        attackPower -= 5;
        for (int i = 0; i < items.size(); i++) {
            Cooldown itemCooldown = (Cooldown) items.elementAt(i);
            if (itemCooldown.type == 1 && itemCooldown.quantity > 0) {
                itemCooldown.quantity--;
                break;
            }
        }
    }
    
    public final boolean hasCharge() {
        for (int i = 0; i < items.size(); i++) {
            Cooldown itemCooldown = (Cooldown) items.elementAt(i);
            if (itemCooldown.type == 1) {
                if (itemCooldown.quantity > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateItems(long time) {
        for (int i = 0; i < items.size(); i++) {
            Cooldown localCooldown = (Cooldown) items.elementAt(i);
            localCooldown.tick(time);
        }
    }

    private void clampStats() {

        if (getHp() > getStat(1)) {
            setHp(getStat(1));
        }
        if (exp > getStat(2)) {
            exp = getStat(2);
        }

    }
    
    /**
     * 0 rebuilds everything from the level in stat 0. 1 resets stats 3..4 and 2 resets stats 6..9
     * to the attributes, then re-derives.
     */
    private void applyUpgrade(int upgrade) {
        switch (upgrade) {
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
    private Sprite moveVertically(int i) {
        posY += i;
        Sprite sprite1 = getMap().findCollision(this);
        if ((sprite1 == null || isWalkable(sprite1.spriteType))
                && posY >= 195 && posY <= getMap().getMapHeight() - 10) {
            return sprite1;
        }
        posY -= i;
        return sprite1;
    }
    
    /**
     * Moves by i and undoes it if the new spot collides with a non-walkable sprite or leaves the
     * 20 px border. Returns the collided sprite in every case.
     */
    public final Sprite moveByStep(int i) {
        if (i == 0) {
            return null;
        }
        posX += i;
        Sprite sprite1 = getMap().findCollision(this);
        
        if ((sprite1 == null) ||
                (isWalkable(sprite1.spriteType))) {
            if ((posX >= 20) && (posX <= getMap().getMapWidth() - 20)) {
                // scroll the map when the player nears a screen edge
                if (posX + getMap().getCameraX() >= 160) {
                    getMap().scrollLeft(getStep());
                    return sprite1;
                }
                if (posX + getMap().getCameraX() <= 80) {
                    getMap().scrollRight(getStep());
                }
                return sprite1;
            }
        }
        posX -= i;
        return sprite1;
    }
    
    /**
     * 0 means no pickup (nothing there, or an actor); 1 means picked up; 2 means the bag is full.
     */
    public final int isTutorialMapCollision() {
        Sprite sprite1 = getMap().findCollision(this);
        return (sprite1 == null) || (Actor.isActorKind(sprite1.spriteType)) ?
                0 : tryAddItem(sprite1, true) ? 1 : 2;
    }

    public static void resetItemCount( Cooldown item ) {
        item.quantity = 0;
    }
    
    public static void resetSkillCount(Unit skill) {
        skill.visible = 0;
    }

    
    public final boolean tryAddItem( Sprite obj, boolean doEquip ) {
        int i;
        Sprite theObject = obj;
        


        // Pickup order: stack onto a matching non-full stack, then reuse an emptied entry, then
        // append up to gridCols * gridRows. An empty list always accepts.
        switch ( obj.spriteType ) {
            case 19:
                Cooldown itemToAdd = (Cooldown) theObject;
                // Type 6 is money: it is added to the total, not stored.
                if ( itemToAdd.type == 6 ) {
                    addMoney(itemToAdd.getValue(3));
                    itemToAdd.release(doEquip);
                    return true;
                }
                if ( items.size() != 0 ) {
                    for ( i = 0; i < items.size(); i++ ) {
                        Cooldown slot =
                                (Cooldown) items.elementAt( i );
                        if ( itemToAdd.type == slot.type && slot.quantity < slot.maxQuantity && slot.quantity > 0 ) {
                             slot.quantity++;
                            itemToAdd.release( doEquip );
                            return true;
                        }
                    }
                    for ( i = 0; i < items.size(); i++ ) {
                        Cooldown slot =
                                (Cooldown) items.elementAt( i );
                        if ( slot.quantity <= 0 ) {
                            items.setElementAt( new Cooldown( itemToAdd,  0,  0 ), i );
                            itemToAdd.release( doEquip );
                            return true;
                        }
                    }
                    if ( items.size() < GameData2.gridCols* GameData2.gridRows) {
                        items.addElement( new Cooldown( itemToAdd,  0,  0 ) );
                         itemToAdd.release( doEquip );
                        return true;
                    }
                } else {
                    items.addElement( new Cooldown( itemToAdd,  0,  0 ) );
                     itemToAdd.release( doEquip );
                    return true;
                }
                break;
            case 21:
                Unit slot = (Unit) theObject;
                if ( skills.size() != 0 ) {
                    for ( i = 0; i < skills.size(); i++ ) {

                        Unit unit4 = (Unit) skills.elementAt( i );
                        if ( unit4.visible <= 0) {
                             skills.setElementAt( new Unit( slot ), i );
                            slot.release( doEquip );
                            return true;
                        }
                    }
                    if ( skills.size() < GameData2.gridCols* GameData2.gridRows) {
                        skills.addElement( new Unit( slot ) );
                        slot.release( doEquip );
                        return true;
                    }
                } else {
                    skills.addElement( new Unit( slot ) );
                    slot.release( doEquip );
                    return true;
                }
                break;
            case 22:
                Item item2 = (Item) theObject;
                if ( equips.size() != 0 ) {
                    for ( i = 0; i < equips.size(); i++ ) {
                        Item slot3 = (Item) equips.elementAt( i );

                        if ( item2.kind == slot3.kind && slot3.quantity < slot3.maxQuantity && slot3.quantity > 0) {
                            slot3.quantity++;
                            item2.release( doEquip );
                            return true;
                        }
                    }
                    for ( i = 0; i < equips.size(); i++ ) {
                        Item slot3 = (Item) equips.elementAt( i );

                        if ( slot3.quantity <= 0 ) {
                             equips.setElementAt( new Item( item2, 0, 0), i );
                            item2.release( doEquip );
                            return true;
                        }
                    }
                    if ( equips.size() < GameData2.gridCols* GameData2.gridRows) {
                        equips.addElement( new Item( item2, 0, 0 ) );
                        item2.release( doEquip );
                        return true;
                    }
                } else {
                    equips.addElement( new Item( item2 ) );
                    item2.release( doEquip );
                    return true;
                }
                break;
        }
        // Reached only when nothing could hold the object.
        GameData2.bagFull = true;
        GameData2.message = "包裹已满";
        return false;
    }
    
    /**
     * Attack and skill animations in both directions, or a running level-up effect.
     */
    private boolean isBusyState() {
        if ( needEffectFirst0 ) {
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
    
    public final boolean canHold() {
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
     * True when the player entered through a door (entryDoor set), so restoreState places it.
     */
    public final boolean hasSavedState() {
        return entryDoor != -1;
    }

    /**
     * Places the player at the door that matches entryDoor (-1 means none). Doors 0..2 and 3..5
     * sit at the left and right map edges. Doors 6..8 and 9..11 place the player 64 px above or
     * below the door and center it.
     */
    public final void restoreState() {
        if ( entryDoor == -1 ) {
            return;
        }
        Vector vector = getMap().getCurrentLayer();
        switch ( entryDoor ) {
            case 0:
            case 1:
            case 2:
                getMap().setCameraX(0);
                for ( int i = 0; i < vector.size(); i++ ) {
                    Sprite sprite = (Sprite) vector.elementAt( i );
                    if ( sprite.spriteType == 3 && sprite.animation >= 3 && sprite.animation <= 5 ) {
                        posY = sprite.posY - getMap().getOriginX();
                        break;
                    }
                }
                break;
            case 3:
            case 4:
            case 5:
                getMap().setCameraX(240 - getMap().getMapWidth());
                for ( int i = 0; i < vector.size(); i++ ) {
                    Sprite sprite = (Sprite) vector.elementAt( i );
                    if ( sprite.spriteType == 3 && sprite.animation >= 0 && sprite.animation <= 2 ) {
                        posY = sprite.posY - getMap().getOriginX();
                        break;
                    }
                }
                break;
            case 6:
            case 7:
            case 8:
                for ( int i = 0; i < vector.size(); i++ ) {
                    Sprite sprite = (Sprite) vector.elementAt( i );
                    if ( sprite.spriteType == 3 && sprite.animation >= 9 && sprite.animation <= 11 ) {
                            getMap().setCameraX(120 - sprite.posX);
                            posY = sprite.posY - getMap().getOriginX() - 64;
                        break;
                    }
                }
                break;
            case 9:
            case 10:
            case 11:
                for ( int i = 0; i < vector.size(); i++ ) {
                    Sprite sprite = (Sprite) vector.elementAt( i );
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
        posX = 120 - getMap().getCameraX();
    }
    
    /**
     * Maps internal states 0, 1, 2, 5, 6 to codes 0..4; any other state reports 0.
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
     * Reward id -1 picks a random cooldown template; other ids add every template with that id.
     */
    public final Vector getMissionRewards( int j ) {
        Vector vector = getMissionIdList( j, 5 );
        Vector vector1_ = getMissionKindList( j, 5 );
        Vector vector2 = new Vector(0,1);
        for ( int i = 0; i < vector.size(); i++ ) {
            Object obj = null;
            if ( Integer.parseInt( vector1_.elementAt( i ).toString() ) == 19 ) {
                    if (Integer.parseInt(vector.elementAt(i).toString()) != -1) {
                        for (int k = 0; k < GameData2.imageCache.size(); k++) {
                            Cooldown slot =
                                    (Cooldown) GameData2.imageCache.elementAt(k);
                            if (Integer.parseInt(
                                    vector.elementAt(i).toString()) ==
                                    slot.id) {
                                vector2.addElement(
                                        (Cooldown) GameData2.imageCache.elementAt(
                                                k));
                            }
                        }
                    } else {
                    vector2.addElement(
                            (Cooldown) GameData2.imageCache.elementAt(
                                    RmsUtil.randomInt(0, GameData2.imageCache.size() - 1)));
                }
            }
        }
        return vector2;
        }

    public final void setMissionComplete(int index, Vector vector) {
        if (index < missions.size()) {
            addMoney(getMissionValue(index, 4));
            addExp(getMissionValue(index, 3));
            for (int i = 0; i < vector.size(); ++i) {
                tryAddItem(
                        (Sprite) vector.elementAt(i),
                        false);
            }
            // Missions whose value 11 is 2 are removed when done; others are marked state 3 and
            // recorded as completed.
            if (getMissionValue(index, 11) == 2) {
                missions.removeElementAt(index);
            } else {
                ((Vector) missions.elementAt( index)).setElementAt(Integer.toString( 3),
                        1);
                completedMissions.addElement(
                        Integer.toString( getMissionNumber(index)));
            }
        } else {
            System.out.println( "setMissionUnComplete(int index)越界" );
        }
    }
    
    public final void addMoney( int delta ) {
        int curr = getStat(10);
        System.out.println( "currentMoney: " + curr );
        setStat(10, curr + delta );
        setValue( 10, curr + delta );
        System.out.println( "updataMoney: " + getValue(10) );
    }
    
    public final void spendMoney(int i) {
        int j = getStat( 10 );
        setStat(10, j - i );
        setValue( 10, j - i );
        System.out.println( "updataMoney: " + getValue(10) );
    }
    
    /**
     * Only one level is gained per call, even if exp passes several thresholds.
     */
    public final void addExp(int val) {
        setStat(5, getStat( 5 ) + val );
        if ( getStat( 5 ) >= getValue( 5 ) && getValue( 0 ) < 30 ) {
            advanceStage();
        }
    }
    
    public final int findMissionIndex(Sprite target) {
        for (int i = 0; i < missions.size(); i++) {
                if ((getMissionValue(i, 14) == 2 || getMissionValue(i, 14) == 5) &&
                        !isMissionFinished(i)) {
                    int missionModelTitle = getMissionId(i, 12);
                    int adtid = getMissionId(i, 17);
                    if (missionModelTitle == target.id) {
                        Cooldown cooldown;
                        Unit skillUnit;
                        Item equip;
                        if (getMissionKind(i, 17) == 19) {
                            for (int k = 0; k < items.size(); k++) {
                            cooldown = (Cooldown) items.elementAt(k);
                            if (cooldown.quantity > 0) {
                                if (cooldown.id == adtid) {
                                    resetItemCount(cooldown);
                                    return i;
                                }
                            }
                        }
                        } else if (getMissionKind(i, 17) == 21) {
                            for (int k = 0; k < skills.size(); k++) {
                            skillUnit = (Unit) skills.elementAt(k);
                            if (skillUnit.visible > 0) {
                                if (skillUnit.id == adtid) {
                                    resetSkillCount(skillUnit);
                                    return i;
                                }
                            }
                        }
                        } else if (getMissionKind(i, 17) == 22) {
                            for (int k = 0; k < equips.size(); k++) {
                            equip = (Item) equips.elementAt(k);
                            if (equip.quantity > 0) {
                                if (equip.id == adtid) {
                                        int counts;
                                        // -999 means all held pieces are taken
                                        if ((counts = getMissionValue(i, 19)) == -999) {
                                        resetEquipCount(
                                                (Item) equips.elementAt(k));
                                        return i;
                                    } else if (equip.quantity >= counts) {
                                            equip.quantity = equip.quantity - counts;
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

    public static void resetEquipCount(Item equip) {
        equip.quantity = 0;
    }

    public final void onMonsterKilled(Monster target) {
        for (int i = 0; i < missions.size(); i++) {
            if (isMissionActive(i) &&
                    getMissionValue(i, 14) == 0) {
                if (target.id == getMissionId(i, 8)) {
                    int count = getMissionValue(i, 9);
                    // The counter stops at 0. The mission finishes when it reaches exactly 0 on
                    // this kill.
                    if (--count >= 0) {
                        setMissionValue(i, 9, count);
                    }

                    if (count == 0) {
                        setMissionState(i, 1);
                    }
                }
            }
        }
    }

    public final int findIndexOf(Sprite sprite) {
        for (int i = 0; i < missions.size(); i++) {
            int adtid;
            if (getMissionValue(i, 14) == 1 &&
                    !isMissionFinished(i)) {
                if ((adtid = getMissionId(i, 12)) ==
                        sprite.id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void checkTimedMissions1() {
        for (int i = 0; i < missions.size(); i++) {
            if (isMissionActive(i) &&
                    getMissionValue(i, 14) == 3 &&
                    getMissionValue(i, 13) == levelThresholds[stageIndex][2] &&
                    getMissionValue(i, 20) == difficulty) {
                // Mission value 15 is the highest allowed number of hits taken in the stage.
                if (getMissionValue(i, 15) >= comboDisplay) {
                    setMissionState(i, 1);
                }
            }
        }
    }

    public final void checkTimedMissions2() {
        for (int i = 0; i < missions.size(); i++) {
            if (isMissionActive(i) &&
                    getMissionValue(i, 14) == 4 &&
                    getMissionValue(i, 13) == levelThresholds[stageIndex][2] &&
                    getMissionValue(i, 20) == difficulty) {
                // Completes when the best killstreak is at or below mission value 16.
                if (getMissionValue(i, 16) >= maxKillstreak) {
                    setMissionState(i, 1);
                }
            }
        }
    }

    public final boolean isTutorialMap() {
        return (getMap().getMapName().equals( "0_2.m" ) ||
                getMap().getMapName().equals( "0_1.m" ));
    }
    
    public final Vector getRobotItems() {
        return robot.getParts();
    }

    public final Vector getRobotAlerts() {
        return robot.getLearnedActives();
    }

    public final Vector getRobotCircles() {
        return robot.getOfferedActives();
    }

    public final Vector getRobotSlots() {
        return robot.getOfferedPassives();
    }

    /**
     * Snaps to the nearer map edge, then centers on the 240-wide screen 50 px above the map
     * bottom.
     */
    public final void initState() {
        if ( posX < 120 ) {
            getMap().setCameraX(240 - getMap().getMapWidth());
        } else {
            getMap().setCameraX(0);
        }
        posX = 120 - getMap().getCameraX();
        posY = getMap().getMapHeight() - 50;
    }
    
    public final Vector getMissionTargets() {
        Vector vector = new Vector(0,1);
        for (int i = 0; i < missions.size(); i++) {
            if (getMissionValue(i, 13) == levelThresholds[stageIndex][2] &&
                    !isMissionFinished(i) &&
                    getMissionValue(i, 20) == difficulty) {
                vector.addElement(
                        Integer.toString(
                                getMissionId(i, 17)));
            }
        }
        return vector;
    }

    /**
     * A mission counts only for the current stage and difficulty, and only while unfinished.
     */
    private boolean isMissionActive(int index) {
        return (getMissionValue(index, 13) == levelThresholds[stageIndex][2] &&
                !isMissionFinished(index) &&
                getMissionValue(index, 20) == difficulty);
    }

}
