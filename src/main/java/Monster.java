/*
 * Drives one enemy on the tile map, and also each projectile an enemy fires, as a state machine
 * over the STATE_ codes. The public constructor decodes kind and weapon from stat 11, scales stats
 * to a level clamped by the hero's stage table, and starts standing. The private constructor
 * builds a projectile that copies its parent's facing, attack stats and state. Each update of a
 * nearby monster lets standing time out into tryAttack or a walk mode rolled from
 * attackChanceTable; attack states run per-kind logic in updateAttack, which tests hitboxes
 * through applyHits or spawns projectiles, and hurt states end in standing or death. After a death
 * animation, update drops loot through trySpawn and checks the layer for bosses.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Projectiles are Monster instances too. The projectile flag sends setState and update down a
 * short separate path, so projectiles never run the walking AI, the level scaling or the death
 * rewards.
 */
public final class Monster extends Actor {

    // constants
    private static final byte STATE_STAND = 0;
    /**
     * State codes passed to setState and read back with getState. Ordinary monsters use all of
     * them; projectiles only act on the three attack codes and STATE_DIE_DONE.
     */
    private static final byte STATE_WALK = 1;
    private static final byte STATE_ATK_MELEE = 2;
    private static final byte STATE_ATK_RANGED = 3;
    private static final byte STATE_ATK_SPECIAL = 4;
    private static final byte STATE_FLINCH = 5;
    private static final byte STATE_KNOCKDOWN = 6;
    private static final byte STATE_DIE_DONE = 7;
    private static final byte STATE_LEVEL_UP_REACTION = 8;

    /**
     * Horizontal reach per kind, indexed by kind 0 to 14. Chase mode stops this far from the hero,
     * evade mode strafes to this distance, and the short-reach test in inRange allows this plus
     * 10. Kind 5 and kind 9 hold 100, so they stop chasing 100 units away and their short test
     * passes under 110.
     */
    private static int[] meleeRanges = new int[]{40, 40, 40, 40, 40,
                                                     100, 40, 40, 40, 100,
                                                     40, 60, 40, 40, 70};

    /**
     * Rows are picked by hero.getStateCode(), so that code must be 0 to 4. Each row holds rising
     * cumulative thresholds. A standing monster rolls 1 to 100 and takes the first column whose
     * threshold is above the roll as its walkMode. With row 0, a roll of 50 fails 35 and passes
     * 70, giving walkMode 1 (chase). A roll of 100 passes no column, so walkMode keeps its old
     * value. Column 0 is also the success chance of the long-reach test in inRange.
     */
    private static int[][] attackChanceTable = new int[][]{
        {35, 70, 80, 95, 100},
        {35, 70, 85, 95, 100},
        {15, 50, 85, 90, 100},
        { 5, 40, 75, 90, 100},
        {25, 35, 40, 75, 100}
    };

    /**
     * Column 0 is the success chance of the short-reach test in inRange. A roll of 1 to 100 below
     * 60 passes, which is 59 rolls in 100.
     */
    private static int[][] dodgeTable = new int[][]{
        {60, 100},
        {60, 100},
        {60, 100},
        {60, 100},
        {60, 100}
    };

    // identity
    private int hp;
    private boolean special;      // true for type 23 objects with id 232
    private boolean projectile;         // true for objects created by spawnProjectile
    private boolean spawned;      // set once the death handling of a special object has run
    private int damage;           // last damage taken, shown by paint
    /**
     * Countdown set to 10 by showDamage and lowered by one on each paint; the number is drawn
     * while it is above zero.
     */
    private int damageTicks;

    // kind and weapon are packed into stat 11
    private int kind;
    /**
     * Id of the object that spawnProjectile looks up as the projectile template; 0 means this
     * monster fires nothing.
     */
    private int weaponId;

    // effects
    private boolean hasLight;
    /**
     * Created only for spriteType 15, which also sets hasLight. paint draws it under the monster
     * while lightVisible holds.
     */
    private EffectPlayer lightEffect;
    /**
     * Loaded only for kind 14.
     */
    private EffectPlayer thunderEffect;

    // shared stats
    private int attackKind;
    /**
     * The map's focus object, cast to Player in both constructors. Every distance check, table
     * row, facing turn and reward below goes through it.
     */
    private Player hero;

    // state timer
    private long stateTime;
    /**
     * stateTime adds up elapsed time while the monster is near the hero, and stateLimit is the
     * random timeout it is compared to. Entering STATE_STAND resets both (limit 500 to 3000), and
     * the walk setup sets 1500 to 3500.
     */
    private long stateLimit;

    // per-kind AI state
    private boolean lightVisible;    // light effect visible; hidden while kind 10 teleports
    private int walkMode;     // 0=wander, 1=chase, 2=evade, 3=pause, 4=retreat
    private int wanderDirection;    // 1-8 wander direction
    private int sideChoice;       // 1 when standing right of the hero, else 0

    /**
     * Builds an ordinary monster from a template sprite at x, y. Type 23 objects stop early, so
     * they get no kind, weapon, level scaling or initial setState call.
     */
    public Monster(Sprite template, int x, int y, TileMap map) {
        super(template, x, y, map);
        this.lightVisible = true;
        this.attackKind = -1;
        this.stateTime = 0;
        // For ordinary monsters this limit is replaced by setState(STATE_STAND) below; type 23
        // objects return before that and keep it.
        this.stateLimit = RmsUtil.randomInt(1000, 5000);

        // SpriteType 15 gets the light effect and, further down, two extra levels.
        if (spriteType == 15) {
            hasLight = true;
            lightEffect = new EffectPlayer();
            lightEffect.load("effect_light.dat");
        } else if (spriteType == 23) {
            hero = (Player) getMap().getFocusObject();
            if (id == 232) special = true;
            // Kind stays 0 here, so tryAttack returns false and updateAttack matches no kind for
            // these objects.
            return;
        }

        // Stat 11 packs two values in decimal: the part above 10000 is the kind and the remainder
        // is the weapon id, so 140305 gives kind 14 and weapon 305. Kind is used as an index into
        // meleeRanges, which has 15 entries, so a packed kind above 14 fails at the first
        // chase or range check.
        kind = getValue(11) / 10000;
        weaponId = getValue(11) % 10000;

        // Only kind 14 loads the thunder effect.
        if (kind == 14) {
            thunderEffect = new EffectPlayer();
            thunderEffect.load("/effect_thunder.dat");
        }

        moveX(4);
        // The hero must be set before the level is derived, since the clamp reads its level and
        // stage row.
        hero = (Player) getMap().getFocusObject();

        int level;
        // Levels at or below column 0 map to column 0, levels at or above column 1 map to column 1,
        // and levels between them add the difficulty to the hero's level.
        if (hero.getStat(0) <= hero.stageTable[hero.stageIndex][0]) {
            level = hero.stageTable[hero.stageIndex][0];
        } else if (hero.getStat(0) >= hero.stageTable[hero.stageIndex][1]) {
            level = hero.stageTable[hero.stageIndex][1];
        } else {
            // Example with stage row {5, 12} and difficulty 2: a hero at level 3 gives 5, at 14
            // gives 12, and at 8 gives 10. The middle branch is not clamped afterward, so a hero
            // at 11 gives 13.
            level = hero.getStat(0) + hero.difficulty;
        }

        // The two extra levels come after the clamp, so light bearers can be above column 1 of the
        // stage row.
        if (hasLight) level += 2;
        setLevel(level);
        // setLevel returns early for level 1 without setting hp, so this line is what seeds hp in
        // that case.
        hp = getStat(1);
        // Entering STATE_STAND plays animation 0 and replaces the timeout with 500 to 3000.
        setState(STATE_STAND);

        // Debug output of kind, level, text 12, hp and weapon id.
        System.out.println("monster_id " + kind + " levle = " + getStat(0) + " " + getText(12) + " " + hp + "weapon_id " + weaponId);
    }

    /**
     * This builds a projectile next to its parent, 10 units toward the way the parent faces.
     * Variant 1 or 2 picks the animation; any other value leaves the template animation.
     */
    private Monster(Sprite template, Monster parent, TileMap map, int variant) {
        super(template, parent.posX, parent.posY, map);
        // This flag sends setState and update down the projectile branches; the constructor does
        // not call setLevel, so only the two copied stats matter.
        this.projectile = true;
        this.lightVisible = true;
        this.attackKind = -1;
        this.stateTime = 0;
        this.stateLimit = RmsUtil.randomInt(1000, 5000);

        // Facing 2 is leftward, because update moves a facing-2 projectile by minus getStep.
        facing = parent.facing;
        if (facing == 2) {
            moveX(-10);
            // Leftward variants use animations 2 and 6, rightward ones 0 and 4. Entering
            // STATE_DIE_DONE plays the next index, so each variant's end animation is 1, 3, 5 or
            // 7.
            if (variant == 1) setAnimation(2);
            else if (variant == 2) setAnimation(6);
        } else {
            moveX(10);
            if (variant == 1) setAnimation(0);
            else if (variant == 2) setAnimation(4);
        }

        // Only stats 6 and 8 are taken from the parent, since those are the only stats the
        // projectile's hits use in applyHits.
        setStat(6, parent.getStat(6));
        setStat(8, parent.getStat(8));

        // The projectile copies the parent's attack state, so when it hits, applyHits picks its
        // damage formula by that state.
        setState(parent.getState());
        // applyHits tests against the hero, so the projectile needs the same reference as its
        // parent.
        hero = (Player) getMap().getFocusObject();
    }

    // ===================================================================
    //  Level scaling
    // ===================================================================

    public final void setLevel(int lvl) {
        // Level 1 leaves every stat, including stat 0, as the template had it. Level 0 or below
        // sets stat 0 but skips the loop.
        if (lvl == 1) return;
        setStat(0, lvl);
        // The loop runs lvl minus 1 times and compounds on the current values, so it must run on
        // fresh template stats; a second call scales again from the already scaled numbers.
        for (int i = 1; i < lvl; i++) {
            // Integer division truncates at each pass. Stat 1 of 100 at level 3 goes 100, 125,
            // 156.
            setStat(1, getStat(1) * 125 / 100);
            // Stat 5 is not compounded; every pass writes the same value, 30 + 8 × (lvl − 1), so
            // level 3 gives 46.
            setStat(5, 30 + ((lvl - 1) << 3));
            setStat(6, getStat(6) * 113 / 100);
            setStat(7, getStat(7) * 113 / 100);
            setStat(8, getStat(8) * 115 / 100);
            setStat(9, getStat(9) * 112 / 100);
            setStat(10, getStat(10) * 115 / 100);
        }
        // hp restarts at the scaled stat 1.
        hp = getStat(1);
    }

    /**
     * attackKind must be stored before setState, because the flinch and death branches read it to
     * pick their animations.
     */
    public final void setAttackKindAndState(int state, int newAttackKind) {
        attackKind = newAttackKind;
        setState(state);
    }

    // ===================================================================
    //  State management
    // ===================================================================

    public final void setState(int newState) {
        // The switch reads the state back through getState after the base class has stored it.
        super.setState(newState);
        // A projectile only reacts to the end state. It plays animation+1, and update removes it
        // once that animation ends.
        if (projectile) {
            switch (getState()) {
                // This uses the raw animation index, with no facing offset, so the end animation
                // sits right after the flight animation chosen in the constructor.
                case STATE_DIE_DONE: setAnimation(animation + 1); break;
                default: break;
            }
        } else {
            switch (getState()) {
                case STATE_STAND:
                    // Every entry into standing restarts the wait, including the returns from
                    // walks and attacks.
                    stateTime = 0;
                    stateLimit = RmsUtil.randomInt(500, 3000);
                    // playAnim adds 12 when facing is 2, so the same code picks the leftward
                    // animation.
                    playAnim(0);
                    break;
                case STATE_WALK:
                    playAnim(1);
                    break;
                case STATE_ATK_MELEE:
                    playAnim(2);
                    break;
                case STATE_ATK_RANGED:
                    playAnim(3);
                    break;
                case STATE_ATK_SPECIAL:
                    playAnim(4);
                    break;
                case STATE_FLINCH:
                    // The monster turns toward the hero and is pushed 5 units away. Right of the
                    // hero it faces left (2) and tryMove(5) steps right. Kind 11 turns but is not
                    // pushed. tryMove undoes the push when blocked or near the map sides.
                    if (posX > hero.posX) {
                        facing = 2;
                        if (kind != 11) tryMove(5);
                    } else {
                        facing = 1;
                        if (kind != 11) tryMove(-5);
                    }
                    int offset = 0;
                    // AttackKind 11, 12 and 13 give flinch animations 8, 9 and 10; any other value
                    // gives 5. Facing 2 with attackKind 12 plays 4 + 5 + 12 = 21.
                    switch (attackKind) {
                        case 11: offset = 3; break;
                        case 12: offset = 4; break;
                        case 13: offset = 5; break;
                    }
                    playAnim(offset + 5);
                    break;
                case STATE_KNOCKDOWN:
                    // Knockdown only turns the monster to face the hero.
                    facing = posX > hero.posX ? 2 : 1;
                    playAnim(7);
                    break;
                case STATE_DIE_DONE:
                    // Type 23 objects pick a side-dependent animation and give no reward. For
                    // id 232, a matching attackKind returns at once without reaching the break.
                    if (spriteType == 23) {
                        offset = 0;
                        // Ids 229 and 230 use offset 4 when right of the hero, giving animations 1
                        // to 3 or 5 to 7 by attackKind. Facing is not set in this branch, so
                        // playAnim uses the facing the monster already had. An attackKind outside
                        // 11 to 13 plays nothing new.
                        if (id == 229 || id == 230) {
                            offset = posX > hero.posX ? 4 : 0;
                            switch (attackKind) {
                                case 11: playAnim(offset + 1); break;
                                case 12: playAnim(offset + 2); break;
                                case 13: playAnim(offset + 3); break;
                            }
                        } else if (id == 232) {
                            // Id 232 uses offset 5, giving animations 1 to 3 or 6 to 8 before the
                            // facing offset.
                            offset = posX > hero.posX ? 5 : 0;
                            switch (attackKind) {
                                case 11:
                                    playAnim(offset + 1);
                                    return;
                                case 12:
                                    playAnim(offset + 2);
                                    return;
                                case 13:
                                    playAnim(offset + 3);
                                    return;
                            }
                        } else if (id == 237 || id == 238) {
                            // Ids 237 and 238 ignore attackKind and play 1, or 3 when right of the
                            // hero.
                            offset = posX > hero.posX ? 2 : 0;
                            playAnim(offset + 1);
                        }
                    } else {
                        // Entering death is what pays out, so every setState(STATE_DIE_DONE) call
                        // on an ordinary monster runs this block again. Money and experience come
                        // from stat 10 and stat 5, which setLevel scaled. They are only given
                        // while hero.getValue(0) is below 30; the kill count and onMonsterKilled
                        // happen either way.
                        facing = posX > hero.posX ? 2 : 1;
                        if (hero.getValue(0) < 30) {
                            hero.addMoney(getStat(10));
                            hero.addExp(getStat(5));
                        }
                        hero.increaseKillCount();
                        hero.onMonsterKilled(this);
                        playAnim(6);
                    }
                    break;
                case STATE_LEVEL_UP_REACTION:
                    facing = posX > hero.posX ? 2 : 1;
                    // Level-up reaction turns toward the hero and plays animation 11; update
                    // returns to standing or death when it ends.
                    playAnim(11);
                    break;
                default: break;
            }
        }
    }

    /**
     * hp is kept apart from stat 1, which only seeds it in the constructor and in setLevel.
     */
    public final int getHp() { return hp; }
    public final void setHp(int hp) { this.hp = hp; }

    // ===================================================================
    //  Ally spawning / movement
    // ===================================================================

    private void spawnProjectile(int variant) {
        // A weaponId of 0 spawns nothing. Otherwise findObjectById(weaponId) supplies the template
        // and the new projectile is added to the map's layer.
        if (weaponId != 0) {
            getMap().addToLayer(new Monster(getMap().findObjectById(weaponId), this, getMap(), variant));
        }
    }

    private void moveUp() {
        Sprite collider = null;
        // The four move helpers share one rule. A step stays unless something is in the way, and
        // 195 is the top walkable row. A step that hits an object which isWalkable allows also
        // stays. A step that is undone, or was refused at the edge, drops the monster back to
        // standing.
        if (posY > 195) {
            // The step is applied first and the collision is tested at the new position; undoing
            // it with the same getStep restores the old y.
            posY -= getStep();
            if ((collider = getMap().findCollision(this)) != null && !isWalkable(collider.spriteType)) {
                posY += getStep();
            } else {
                return;
            }
        }
        setState(STATE_STAND);
    }

    private void moveDown() {
        Sprite collider = null;
        // The lower limit is 10 units above the map height.
        if (posY < getMap().getMapHeight() - 10) {
            posY += getStep();
            if ((collider = getMap().findCollision(this)) != null && !isWalkable(collider.spriteType)) {
                posY -= getStep();
            } else {
                return;
            }
        }
        setState(STATE_STAND);
    }

    private void moveLeft() {
        Sprite collider = null;
        // The left limit is 20 units from the map's left side.
        if (posX > 20) {
            posX -= getStep();
            if ((collider = getMap().findCollision(this)) != null && !isWalkable(collider.spriteType)) {
                posX += getStep();
            } else {
                return;
            }
        }
        setState(STATE_STAND);
    }

    private void moveRight() {
        Sprite collider = null;
        // The right limit is 20 units from the map width.
        if (posX < getMap().getMapWidth() - 20) {
            posX += getStep();
            if ((collider = getMap().findCollision(this)) != null && !isWalkable(collider.spriteType)) {
                posX -= getStep();
            } else {
                return;
            }
        }
        setState(STATE_STAND);
    }

    // ===================================================================
    //  Update
    // ===================================================================

    public final void update(long elapsed) {
        if (projectile) {
            // Projectiles in any state other than the attack states and STATE_DIE_DONE only get
            // the base update.
            super.update(elapsed);
            switch (getState()) {
                case STATE_ATK_MELEE:
                case STATE_ATK_RANGED:
                case STATE_ATK_SPECIAL:
                    // Hits are tested before the move on each tick. The limits use screen x, posX
                    // plus cameraX, and only the side the projectile faces is checked: a leftward
                    // one ends below −240 and a rightward one above 480.
                    applyHits();
                    // The projectile flies the way it faces at its step speed until it is more than
                    // 240 units past the left of the view or 480 past its origin, and then ends. A
                    // hit in applyHits ends it sooner.
                    if (posX + getMap().getCameraX() < -240 && facing == 2) setState(STATE_DIE_DONE);
                    else if (posX + getMap().getCameraX() > 480 && facing == 1) setState(STATE_DIE_DONE);
                    else posX += facing == 2 ? -getStep() : getStep();
                    return;
                case STATE_DIE_DONE:
                    // Removal waits for the end animation set when the projectile entered
                    // STATE_DIE_DONE.
                    if (isAnimDone()) getMap().removeFromLayer(this);
                    return;
            }
        } else {
            // Non-projectile monsters more than 300 units from the hero stay frozen, timers
            // included. Dying ones keep running so their drops and cleanup happen.
            if (Math.abs(posX - hero.posX) < 300 || getState() == STATE_DIE_DONE) {
                // stateTime only grows inside this test, so a frozen monster's timeout resumes
                // where it stopped once the hero comes back within 300.
                super.update(elapsed);
                stateTime += elapsed;
                switch (getState()) {
                    case STATE_STAND: {
                        // Type 23 objects never leave standing by themselves.
                        if (spriteType == 23) break;
                        if (stateTime > stateLimit) {
                            // Kind 11 does not walk. Past its timeout it tries an attack on 40% of
                            // ticks, and since the timer is not reset it tries again every tick
                            // until an attack starts.
                            if (kind != 11) {
                                int roll = RmsUtil.randomInt(1, 100);
                                for (int i = 0; i < 5; i++) {
                                    // With row 1 of the table, a roll of 80 fails 35 and 70,
                                    // passes 85, and gives walkMode 2 (evade).
                                    if (roll < attackChanceTable[hero.getStateCode()][i]) {
                                        walkMode = i;
                                        break;
                                    }
                                }
                                // A successful attack skips the walk setup entirely, so
                                // walkMode only takes effect when no attack was possible.
                                if (!tryAttack()) {
                                    // Only wander and evade need setup; chase, pause and retreat
                                    // act straight from walkMode.
                                    switch (walkMode) {
                                        case 0:
                                            // Directions 1 to 8 are up, down, left, right,
                                            // up-left, down-left, down-right and up-right. Only
                                            // the sideways ones change facing; 1 and 2 keep the
                                            // old facing.
                                            wanderDirection = RmsUtil.randomInt(1, 8);
                                            switch (wanderDirection) {
                                                case 3: case 5: case 6: facing = 2; break;
                                                case 4: case 7: case 8: facing = 1; break;
                                            }
                                            playAnim(1);
                                            break;
                                        case 2:
                                            sideChoice = posX > hero.posX ? 1 : 0;
                                            break;
                                    }
                                    // The walk's own timeout is set before setState, which does
                                    // not touch the timers for STATE_WALK.
                                    stateTime = 0;
                                    stateLimit = RmsUtil.randomInt(1500, 3500);
                                    setState(STATE_WALK);
                                }
                            } else if (RmsUtil.randomInt(0, 100) < 40) {
                                tryAttack();
                            }
                        }
                        break;
                    }
                    case STATE_WALK: {
                        // Set by evade and chase when they try a step, so they can fall back to
                        // standing when already in place.
                        boolean moved = false;
                        switch (walkMode) {
                            case 0: // wander in a random direction
                                switch (wanderDirection) {
                                    // Each move helper switches to standing when its step is
                                    // refused. In the diagonals the second step still runs after
                                    // the first is refused.
                                    case 1: moveUp(); break;
                                    case 2: moveDown(); break;
                                    case 3: moveLeft(); break;
                                    case 4: moveRight(); break;
                                    case 5: moveUp(); moveLeft(); break;
                                    case 6: moveDown(); moveLeft(); break;
                                    case 7: moveDown(); moveRight(); break;
                                    case 8: moveUp(); moveRight(); break;
                                }
                                break;
                            case 2: // strafe & evade
                                // SideChoice 0 means the monster was left of or level with the
                                // hero. With the hero at 200, range 40 and the monster at 150, it
                                // strafes right each tick while its x is below 240.
                                if (sideChoice == 0) {
                                    // In evade mode the monster keeps at least
                                    // meleeRanges[kind] units between itself and the hero on
                                    // the side it started from, and moves vertically toward the
                                    // hero's row.
                                    if (posX < hero.posX + meleeRanges[kind]) {
                                        // Animation 1 is the rightward walk and 13 the leftward
                                        // one, so the walk only restarts when facing changes.
                                        if (animation != 1) { facing = 1; playAnim(1); }
                                        strafeRight(); moved = true;
                                    }
                                } else if (sideChoice == 1) {
                                    // With the hero at 200 and range 40, a monster that started on
                                    // the right strafes left while its x is above 160.
                                    if (posX > hero.posX - meleeRanges[kind]) {
                                        if (animation != 13) { facing = 2; playAnim(1); }
                                        strafeLeft(); moved = true;
                                    }
                                }
                                // Larger y is lower on the map, so a monster more than 10 below
                                // the hero strafes up and one more than 10 above strafes down.
                                if (posY > hero.posY + 10) { if (animation != 13 && animation != 1) playAnim(1); strafeUp(); moved = true; }
                                else if (posY < hero.posY - 10) { if (animation != 13 && animation != 1) playAnim(1); strafeDown(); moved = true; }
                                // With nothing to do on either axis the evade ends at once.
                                if (!moved) setState(STATE_STAND);
                                break;
                            case 1: // chase & position
                                // In chase mode the monster closes in until it is within
                                // meleeRanges[kind] of the hero horizontally and within 10
                                // vertically. Every frame it still tries an attack.
                                if (posX < hero.posX - meleeRanges[kind]) {
                                    if (animation != 1) { facing = 1; playAnim(1); }
                                    moveRight(); moved = true;
                                } else if (posX > hero.posX + meleeRanges[kind]) {
                                    if (animation != 13) { facing = 2; playAnim(1); }
                                    moveLeft(); moved = true;
                                }
                                if (posY > hero.posY + 10) { if (animation != 13 && animation != 1) playAnim(1); moveUp(); moved = true; }
                                else if (posY < hero.posY - 10) { if (animation != 13 && animation != 1) playAnim(1); moveDown(); moved = true; }
                                // The attack test runs on every chase tick, after any steps. If
                                // the monster is in place and no attack starts, it stands.
                                if (!tryAttack() && !moved) setState(STATE_STAND);
                                break;
                            case 3: // pause
                                // A pause is a return to standing, which starts a fresh stand
                                // timeout.
                                setState(STATE_STAND);
                                break;
                            case 4: // move away from the hero
                                // Retreat steps right when right of the hero and left when left of
                                // it; at the same x it does not move. It ends only by its timeout
                                // or a refused step.
                                if (posX > hero.posX) {
                                    if (animation != 1) { facing = 1; playAnim(1); }
                                    moveRight();
                                } else if (posX < hero.posX) {
                                    if (animation != 13) { facing = 2; playAnim(1); }
                                    moveLeft();
                                }
                                break;
                        }
                        // This timeout ends every walk mode, including retreat.
                        if (stateTime > stateLimit) setState(STATE_STAND);
                        break;
                    }
                    case STATE_ATK_MELEE:
                    case STATE_ATK_RANGED:
                    case STATE_ATK_SPECIAL:
                        // Attack states are run per kind in updateAttack and do not use the
                        // timers.
                        updateAttack();
                        return;
                    case STATE_KNOCKDOWN:
                    case STATE_FLINCH:
                    case STATE_LEVEL_UP_REACTION:
                        // The base update must finish the animation before the next state is
                        // chosen, so hp set to 0 during a flinch only counts at its end.
                        if (isAnimDone()) {
                            // Flinch, knockdown and level-up reaction animations run to their end
                            // before hp decides the next state, so lethal damage still plays out
                            // the animation.
                            if (hp <= 0) setState(STATE_DIE_DONE);
                            else setState(STATE_STAND);
                        }
                        return;
                    case STATE_DIE_DONE: {
                        if (isAnimDone()) {
                            // The special type 23 object never leaves this state. trySpawn with
                            // false only draws a roll, so it stays on the layer, and the spawned
                            // flag makes the effect animation start only once.
                            if (special) {
                                if (!spawned) {
                                    trySpawn(false);
                                    spawned = true;
                                    playAnimEffect(4);
                                }
                                break;
                            }
                            // Ids 237 and 238 come back to standing, with effect animation 0
                            // playing over the stand animation. Type 23 objects do not leave
                            // standing by themselves.
                            if (id == 237 || id == 238) {
                                setState(STATE_STAND);
                                playAnimEffect(0);
                                return;
                            }
                            // Each trySpawn(true) path ends with removeFromLayer on this monster.
                            trySpawn(true);
                            // onBossesCleared runs only when no boss (isBoss) is left on the
                            // current layer. It includes this monster only if trySpawn did not
                            // remove it.
                            boolean clear = true;
                            Vector layer = getMap().getCurrentLayer();
                            // The scan stops at the first sprite whose spriteType isBoss accepts.
                            for (int i = 0; i < layer.size(); i++) {
                                Sprite sprite = (Sprite) layer.elementAt(i);
                                if (Actor.isBoss(sprite.spriteType)) {
                                    clear = false;
                                    break;
                                }
                            }
                            if (clear) onBossesCleared();
                        }
                        return;
                    }
                }
            }
        }
    }

    // ===================================================================
    //  AI attack choice
    // ===================================================================

    private boolean tryAttack() {
        // Returns true only when a setState call to an attack state was made. Each inRange call
        // draws its own roll and may turn the monster toward the hero.
        boolean result = true;
        switch (kind) {
            case 1: {
                // Kind 1 picks melee or ranged by the roll, with a roll below 70 giving melee;
                // both use the short-reach test.
                int roll = RmsUtil.randomInt(0, 100);
                if (roll < 70) {
                    if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                    else result = false;
                } else if (inRange(hero, false)) setState(STATE_ATK_RANGED);
                else result = false;
                break;
            }
            case 2: {
                // Kind 2 uses the long-reach test for all three: melee below 50, ranged below 75,
                // special otherwise.
                int roll = RmsUtil.randomInt(0, 100);
                if (roll < 50) {
                    if (inRange(hero, true)) setState(STATE_ATK_MELEE);
                    else result = false;
                } else if (roll < 75) {
                    if (inRange(hero, true)) setState(STATE_ATK_RANGED);
                    else result = false;
                } else if (inRange(hero, true)) setState(STATE_ATK_SPECIAL);
                else result = false;
                break;
            }
            case 3:
                // Each repeated test rolls again, so a second identical check can pass after the
                // first failed.
                if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                else if (inRange(hero, false)) setState(STATE_ATK_RANGED);
                else if (inRange(hero, true)) setState(STATE_ATK_SPECIAL);
                else result = false;
                break;
            case 4: {
                // Kind 4 uses the long-reach test for both choices, with melee below 60.
                int roll = RmsUtil.randomInt(0, 100);
                if (roll < 60) {
                    if (inRange(hero, true)) setState(STATE_ATK_MELEE);
                    else result = false;
                } else if (inRange(hero, true)) setState(STATE_ATK_RANGED);
                else result = false;
                break;
            }
            case 5: {
                int roll = RmsUtil.randomInt(0, 100);
                if (roll < 50) {
                    if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                    else result = false;
                } else if (roll < 75) {
                    if (inRange(hero, false)) setState(STATE_ATK_RANGED);
                    else result = false;
                } else if (inRange(hero, false)) setState(STATE_ATK_SPECIAL);
                else result = false;
                break;
            }
            case 6: {
                int roll = RmsUtil.randomInt(0, 100);
                if (roll < 50) {
                    if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                    else result = false;
                } else if (roll < 75) {
                    if (inRange(hero, false)) setState(STATE_ATK_RANGED);
                    else result = false;
                } else if (inRange(hero, false)) setState(STATE_ATK_SPECIAL);
                else result = false;
                break;
            }
            case 7: {
                int roll = RmsUtil.randomInt(0, 100);
                if (roll < 60) {
                    if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                    else result = false;
                } else if (inRange(hero, false)) setState(STATE_ATK_RANGED);
                else result = false;
                break;
            }
            case 8: {
                int roll = RmsUtil.randomInt(0, 100);
                if (roll < 40) {
                    if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                    else result = false;
                } else if (roll < 65) {
                    if (inRange(hero, true)) setState(STATE_ATK_RANGED);
                    else result = false;
                } else if (inRange(hero, true)) setState(STATE_ATK_SPECIAL);
                else result = false;
                break;
            }
            case 9:
                if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                else if (inRange(hero, false)) setState(STATE_ATK_RANGED);
                else if (inRange(hero, false)) setState(STATE_ATK_SPECIAL);
                else result = false;
                break;
            case 10:
                // The special of kind 10 needs no range. It starts on 30% of the remaining tries,
                // and updateAttack then moves the monster next to the hero.
                if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                else if (inRange(hero, true)) setState(STATE_ATK_RANGED);
                else if (RmsUtil.randomInt(0, 100) < 30) setState(STATE_ATK_SPECIAL);
                else result = false;
                break;
            case 11:
                if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                else if (inRange(hero, true)) setState(STATE_ATK_RANGED);
                else if (inRange(hero, true)) setState(STATE_ATK_SPECIAL);
                else result = false;
                break;
            case 12: {
                int roll = RmsUtil.randomInt(0, 100);
                if (roll < 50) {
                    if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                    else result = false;
                } else if (inRange(hero, false)) setState(STATE_ATK_RANGED);
                else result = false;
                break;
            }
            case 13:
                if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                else if (inRange(hero, true)) setState(STATE_ATK_RANGED);
                else result = false;
                break;
            case 14:
                // The kind 14 special needs no range either and starts on 70% of the tries that
                // reach it.
                if (inRange(hero, false)) setState(STATE_ATK_MELEE);
                else if (inRange(hero, false)) setState(STATE_ATK_RANGED);
                else if (RmsUtil.randomInt(0, 100) < 70) setState(STATE_ATK_SPECIAL);
                else result = false;
                break;
            default:
                // Kinds with no case, such as the 0 of type 23 objects, never start an attack.
                result = false;
                break;
        }
        return result;
    }

    // ===================================================================
    //  Per-kind attack update
    // ===================================================================

    private void updateAttack() {
        // Each case keeps the attack running until isAnimDone and then returns to standing. Kinds
        // with no case here do nothing on these ticks.
        switch (kind) {
            case 1:  case 5: case 6: case 7:
            // These kinds hit only with their own hitboxes, in every attack state.
            case 9:  case 12: case 14: {
                switch (getState()) {
                    case STATE_ATK_MELEE: case STATE_ATK_RANGED: case STATE_ATK_SPECIAL:
                        applyHits();
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                }
                return;
            }
            case 2: {
                switch (getState()) {
                    case STATE_ATK_MELEE:
                        // getMode() == 1 marks the animation's release moment. A projectile is
                        // spawned on every update while that mode holds.
                        if (getMode() == 1) spawnProjectile(1);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                    case STATE_ATK_RANGED: case STATE_ATK_SPECIAL:
                        if (getMode() == 1) spawnProjectile(1);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                }
                return;
            }
            case 3: {
                switch (getState()) {
                    case STATE_ATK_MELEE: case STATE_ATK_RANGED:
                        applyHits();
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                    case STATE_ATK_SPECIAL:
                        // Kind 3 hits directly with melee and ranged but fires a projectile for
                        // its special.
                        if (getMode() == 1) spawnProjectile(1);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                }
                return;
            }
            case 4: {
                switch (getState()) {
                    case STATE_ATK_MELEE:
                        if (getMode() == 1) spawnProjectile(1);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                    case STATE_ATK_RANGED:
                        if (getMode() == 1) spawnProjectile(1);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                }
                return;
            }
            case 8: {
                switch (getState()) {
                    case STATE_ATK_MELEE: case STATE_ATK_RANGED:
                        // Kind 8 fires variant 2 for melee and ranged and variant 1 for its
                        // special.
                        if (getMode() == 1) spawnProjectile(2);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                    case STATE_ATK_SPECIAL:
                        if (getMode() == 1) spawnProjectile(1);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                }
                return;
            }
            case 10: {
                switch (getState()) {
                    case STATE_ATK_MELEE:
                        applyHits();
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                    case STATE_ATK_RANGED:
                        if (getMode() == 1) spawnProjectile(1);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                    case STATE_ATK_SPECIAL: {
                        // Mode 21 places the monster next to the hero and hides the light; mode 22
                        // shows it again. A few tries go to the spots 60 units beside the hero;
                        // when neither is free (the hero by a map edge, the other side taken), or
                        // in the other 30%, random spots near the hero are tried until one passes
                        // the bounds and collision tests.
                        if (getMode() == 21) {
                            // teleport next to the hero until a free spot is found
                            boolean placed = false;
                            // The side spots are tried at most four times, since tries++ < 4 fails
                            // on the fifth test. With the hero at x 30, the left spot −30 fails
                            // the bound and the right spot 90 passes unless something is there.
                            int tries = 0;
                            if (RmsUtil.randomInt(0, 100) < 70) {
                                while (!placed && tries++ < 4) {
                                    if (RmsUtil.randomInt(0, 100) > 50) {
                                        posX = hero.posX - 60;
                                    } else {
                                        posX = hero.posX + 60;
                                    }
                                    posY = hero.posY;
                                    // The side spots keep the hero's y, so only the x bounds and
                                    // collision are tested.
                                    if (posX <= 20 || posX >= getMap().getMapWidth() - 20
                                            || getMap().findCollision(this) != null) continue;
                                    placed = true;
                                }
                            }
                            while (!placed) {
                                // Random spots fall within 100 of the hero's x and 30 of its y.
                                // They must pass the same bounds the move helpers use and a free
                                // collision test.
                                posX = hero.posX + RmsUtil.randomInt(-100, 100);
                                posY = hero.posY + RmsUtil.randomInt(-30, 30);
                                if (posX <= 20 || posX >= getMap().getMapWidth() - 20
                                        || posY <= 195 || posY >= getMap().getMapHeight() - 10
                                        || getMap().findCollision(this) != null) continue;
                                placed = true;
                            }
                            // lightVisible only matters for monsters with hasLight; paint skips
                            // the light while it is false.
                            lightVisible = false;
                        } else if (getMode() == 22) {
                            lightVisible = true;
                        }
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                    }
                }
                return;
            }
            case 11: {
                switch (getState()) {
                    case STATE_ATK_MELEE:
                        applyHits();
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                    case STATE_ATK_RANGED:
                        if (getMode() == 1) spawnProjectile(1);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                    case STATE_ATK_SPECIAL:
                        // Kind 11 fires variant 1 for its ranged attack and variant 2 for its
                        // special.
                        if (getMode() == 1) spawnProjectile(2);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                }
                return;
            }
            case 13: {
                switch (getState()) {
                    case STATE_ATK_MELEE:
                        applyHits();
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                    case STATE_ATK_RANGED:
                        if (getMode() == 1) spawnProjectile(1);
                        if (isAnimDone()) setState(STATE_STAND);
                        break;
                }
                return;
            }
        }
    }

    // ===================================================================
    //  Death drops
    // ===================================================================

    private void trySpawn(boolean dropItems) {
        // One roll serves three thresholds: below 70 tries a mission drop, below 10 a unit, below
        // 50 a consumable. A roll of 5 with no mission match drops a unit, 40 a consumable, and 60
        // nothing. A mission drop, when one is found, replaces the other two.
        int roll = RmsUtil.randomInt(0, 100);
        if (dropItems) {
            if (roll < 70) {
                // try to drop an item matching one of the hero's mission targets
                Vector matchedIds = new Vector(0, 1);
                int dropIdx = -1;
                for (int i = 0; i < hero.getMissionTargets().size(); i++) {
                    // Both lists are read through toString and Integer.parseInt, so a non-numeric
                    // entry throws NumberFormatException.
                    int missionTargetId = Integer.parseInt(hero.getMissionTargets().elementAt(i).toString());
                    System.out.println(" id1 " + missionTargetId);
                    for (int j = 0; j < getDropIds().size(); j++) {
                        int dropTableId = Integer.parseInt(getDropIds().elementAt(j).toString());
                        System.out.println(" id2 " + dropTableId);
                        if (missionTargetId == dropTableId) {
                            matchedIds.addElement(Integer.toString(missionTargetId));
                        }
                    }
                }
                if (matchedIds.size() != 0) {
                    // Matches can repeat when an id appears in both lists more than once, which
                    // weights the pick. The scan keeps the last template whose id matches.
                    int targetId = Integer.parseInt(matchedIds.elementAt(RmsUtil.randomInt(0, matchedIds.size() - 1)).toString());
                    for (int p = 0; p < GameData2.missionItemList.size(); p++) {
                        Item missionItem = (Item) GameData2.missionItemList.elementAt(p);
                        // A target id with no template in missionItemList leaves dropIdx at −1,
                        // and the code falls through to the unit and consumable rolls.
                        if (targetId == missionItem.id) dropIdx = p;
                    }
                }
                if (dropIdx != -1) {
                    // Drops are placed 15 units left of and above the monster's position.
                    Item dropped = new Item((Item) GameData2.missionItemList.elementAt(dropIdx),
                                            posX - 15, posY - 15);
                    // Both paths add the item and remove the monster, so the maxQuantity test has
                    // no effect on the result.
                    if (dropped.maxQuantity == 1 && roll < 30) {
                        getMap().addObject(dropped);
                        getMap().removeFromLayer(this);
                        return;
                    }
                    getMap().addObject(dropped);
                    getMap().removeFromLayer(this);
                    return;
                }
            }
            if (roll < 10) {
                // 10% drop unit
                int unitRoll = RmsUtil.randomInt(0, 100);
                // Bands of the unit roll: below 20 gives index 0, then 16-wide bands give 1 to 4,
                // and 84 or more gives 5. A roll of 40 picks index 2.
                int unitIndex = unitRoll < 20 ? 0 : (unitRoll < 36 ? 1 : (unitRoll < 52 ? 2 : (unitRoll < 68 ? 3 : (unitRoll < 84 ? 4 : 5))));
                Unit dropped = new Unit((Unit) GameData2.equipList.elementAt(unitIndex), posX - 15, posY - 15);
                // The unit is only added when pickItem, given the hero's stat 0, returns true.
                if (dropped.pickItem(hero.getStat(0))) getMap().addObject(dropped);
            } else if (roll < 50) {
                // 40% drop cooldown
                Cooldown dropped = new Cooldown((Cooldown) GameData2.consumableList.elementAt(RmsUtil.randomInt(0, 6)),
                                                posX - 15, posY - 15);
                // Consumables are picked from indices 0 to 6. Type 6 gets value 3 set to 10 to 20
                // times hero.getValue(0), so a roll of 12 with a hero value of 5 gives 60.
                if (dropped.type == 6) dropped.setValue(3, RmsUtil.randomInt(10, 20) * hero.getValue(0));
                getMap().addObject(dropped);
            }
            // The monster is removed whether or not anything dropped.
            getMap().removeFromLayer(this);
        }
    }

    // ===================================================================
    //  Melee hit detection
    // ===================================================================

    private void applyHits() {
        // The box count is forced to 0 unless getMode() is 1, so only those frames can hit.
        // Nothing records a hit, so every such tick and every overlapping box tests and hurts
        // again.
        for (int i = 0; i < (getMode() == 1 ? frameData.getHitBoxCount(animation, frame) : 0); i++) {
            int[] box = frameData.getHitBox(animation, frame, i);
            // Box entries 0 and 1 are offsets from the monster's position; entries 2 and 3 are
            // passed on as they are.
            if (hero.collidesWith(box[0] + posX, box[1] + posY, box[2], box[3])) {
                // The flag is set before hero.setState(5), so the hero's state change can see how
                // it was hit.
                hero.setHitByProjectile(projectile);
                hero.setState(5);
                // The branch depends on whether the hero took state 5. If it did, melee uses stat
                // 6 against the hero's stat 7, and ranged and special use stat 8 against stat 8; a
                // projectile copied both stats and its parent's state, so the formula matches the
                // attacker.
                if (hero.getState() == 5) {
                    if (getState() == STATE_ATK_MELEE) {
                        hero.setHp(hero.getHp() - Actor.calcDamage(getStat(6), hero.getStat(7)));
                    } else if (getState() == STATE_ATK_RANGED) {
                        hero.setHp(hero.getHp() - Actor.calcDamage(getStat(8), hero.getStat(8)));
                    } else if (getState() == STATE_ATK_SPECIAL) {
                        hero.setHp(hero.getHp() - Actor.calcDamage(getStat(8), hero.getStat(8)));
                    }
                } else {
                    // When the hero did not take the hit state, it is turned toward the monster
                    // and useRobot is called instead of damage.
                    if (hero.posX > posX) {
                        hero.facing = 2;
                    } else {
                        hero.facing = 1;
                    }
                    hero.useRobot();
                }
                // A projectile is used up on the first box that hits, but the loop keeps testing
                // the remaining boxes.
                if (projectile) setState(STATE_DIE_DONE);
            }
        }
    }

    // ===================================================================
    //  Animation helpers
    // ===================================================================

    private void playAnim(int anim) {
        // Animations for facing 2 sit 12 indices after their facing 1 counterparts, so walk 1
        // becomes 13 and flinch 5 becomes 17.
        if (facing == 2) anim += 12;
        setAnimation(anim);
    }

    private void playAnimEffect(int animIndex) {
        if (facing == 2) animIndex += 12;
        setAnimation(animIndex);
    }

    /**
     * Runs once no boss is left on the layer; if the one that just died was a boss, the stage is
     * won.
     */
    private void onBossesCleared() {
        // The flag is set only when the dying monster carries the light, that is spriteType 15.
        if (hasLight) BattleState.bossDown = true;
    }

    // The damage number stays over the monster for 10 paints.
    public final void showDamage(int damage) {
        // The value is kept for paint, which draws it 60 units above the monster.
        this.damage = damage;
        damageTicks = 10;
    }

    /**
     * Distances are measured to target, but the facing turn and the table row use hero; every call
     * in this class passes hero.
     */
    private boolean inRange(Sprite target, boolean longReach) {
        boolean inRange = false;
        if (!longReach) {
            // Short reach needs under 20 vertically and under meleeRanges[kind] + 10 horizontally,
            // then the dodgeTable roll. Kind 11 with a gap of 65 passes, since 65 < 70.
            if (Math.abs(posY - target.posY) < 20
                    && Math.abs(posX - target.posX) < meleeRanges[kind] + 10
                    && RmsUtil.randomInt(1, 100) < dodgeTable[hero.getStateCode()][0]) {
                inRange = true;
            }
        } else if (Math.abs(posY - target.posY) < 20
                    && Math.abs(posX - target.posX) < 140
                    && RmsUtil.randomInt(1, 100) < attackChanceTable[hero.getStateCode()][0]) {
            // Long reach needs under 20 vertically and under 140 horizontally, then a roll below
            // column 0 of attackChanceTable; with row 3 only rolls 1 to 4 pass.
            inRange = true;
        }
        if (inRange) {
            // On success the monster turns to face the hero, so the attack animation set next
            // points the right way.
            facing = posX > hero.posX ? 2 : 1;
        }
        return inRange;
    }

    // ===================================================================
    //  Drawing / collision
    // ===================================================================

    public final String getIconPath() {
        // Copies fileName up to its first dot, so "boss1.dat" gives "/boss1_icon.png"; a name with
        // no dot is used whole.
        String base = "";
        for (int i = 0; i < fileName.length(); i++) {
            if (fileName.charAt(i) != '.') base = base + fileName.charAt(i);
            else break;
        }
        return "/" + base + "_icon.png";
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        // The light is drawn before the sprite, so it appears beneath it, at the same screen
        // position.
        if (hasLight && lightVisible) {
            lightEffect.x = posX + cameraX;
            lightEffect.y = posY + cameraY;
            lightEffect.paint(g);
        }
        super.paint(g, cameraX, cameraY);
        if (damageTicks > 0) {
            // The countdown runs per paint, so how long the number shows depends on the paint
            // rate.
            damageTicks--;
            GameData2.drawNumber(g, posX + cameraX, posY + cameraY - 60, damage, GameData2.damageDigits, 10, 20);
        }
    }

    /**
     * The move stays when nothing collides, or when the collider is walkable, as long as the
     * monster stays between 20 and the map width minus 20. The collider is returned either way.
     */
    public final Sprite tryMove(int deltaX) {
        // A zero move tests nothing and returns null.
        if (deltaX == 0) return null;
        posX += deltaX;
        Sprite collider = getMap().findCollision(this);
        if (collider == null || isWalkable(collider.spriteType)) {
            // A free move that ends under 20 or past the map width minus 20 is undone. Moving from
            // 18 by −5 reaches 13 and returns to 18.
            if (posX < 20 || posX > getMap().getMapWidth() - 20) {
                posX -= deltaX;
            }
            return collider;
        }
        // A non-walkable collider undoes the move; the caller still gets the collider.
        posX -= deltaX;
        return collider;
    }

    // ===================================================================
    //  Static init
    // ===================================================================

    static {
        // Same layout as attackChanceTable: five rows of rising cumulative thresholds ending at
        // 100.
        int[][] passiveChance = new int[][]{
            {20, 45, 65, 85, 100},
            {20, 45, 70, 85, 100},
            {20, 40, 70, 75, 100},
            {30, 50, 70, 80, 100},
            {25, 35, 40, 75, 100}
        };
        // Same layout as dodgeTable: five rows of two thresholds ending at 100.
        int[][] aggressiveChance = new int[][]{
            {70, 100},
            {60, 100},
            {60, 100},
            {60, 100},
            {70, 100}
        };
        // Fifteen entries, one per kind index, like meleeRanges.
        int[] spawnProbTable = new int[]{
            0, 50, 50, 50, 50, 50, 50, 50, 80, 50, 50, 50, 50, 50, 50
        };
    }
}
