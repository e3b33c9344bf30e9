import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas: sets up each screen, runs the frame loop and handles the in-game keys.
 */
public final class GameData2 extends GameCanvas implements Runnable {

    private int    screenState           = 0;
    private long   lastTick              = -1L;
    private String statusText            = "";
    private static String mapFile        = "0_1.m";
    private TileMap gameData2DataFile    = null;

    private Player gameData              = null;
    private Vector dialogQueue           = new Vector(0, 1);
    private Midlet midlet                = null;

    private long  lastFrameTime          = 0L;
    private long  elapsedTime            = 0L;
    private int   loadStep               = 0;
    public  static int panelWidth        = 80;

    private Image[] hudImages            = null;
    private Image[] bgImages             = null;
    public  static Vector equipList      = new Vector(0, 1);
    public  static Vector itemListB      = new Vector(0, 1);
    private Image[] logoImages           = null;
    private int cursorIndex              = 0;
    private Image backgroundImage2       = null;
    private Image[] gameStateImages      = null;
    private static Image barImage        = null;
    public  static Image background      = null;
    private Image frameImage             = null;
    private Image arrowImage             = null;
    private Image[] barImages            = null;
    private Image bannerImage            = null;
    private Image iconImage              = null;
    private Image frameImage2            = null;
    private Image selectImage            = null;
    public  static Image dialogImage     = null;
    private Image[] bossImages           = null;
    private String currentMapName        = null;

    private EffectPlayer allDataStore    = new EffectPlayer();
    private EffectPlayer altCommandMenu  = new EffectPlayer();

    private ResourceLoader resourceLoader = new ResourceLoader();
    private Sprite activeDialog           = null;
    private int screenMode                = 0;
    private int menuIndex                 = 0;
    private Vector menuItems              = new Vector(0, 1);
    private int convSubState              = -1;
    private int selectedIndex             = 0;

    private int scrollOffset              = 0;
    private int listScroll                = 0;
    private int detailIndex               = 0;
    private int cursorIndex2              = 0;
    private int actionIndex3               = 0;
    private boolean cursorWraps           = true;

    private int cameraX                   = 0;
    private int animFrame                 = 0;
    private Vector missionList            = new Vector(0, 1);
    private Vector activeMonsters         = new Vector(0, 1);
    private int menuCursor                = 0;
    private int cursorPanel               = -1;
    private String[] animNames            = { "3_7","3_7","3_7","3_7","3_7","4_2","4_2","4_2","4_2" };
    private String[] difficultyNames      = { "普通级","冒险级","勇士级","王者级" };
    private String[] levelRanges          = { "Lv.1-5","Lv.10-15","Lv.4-10","Lv.8-12","Lv.18-20","Lv.29-30","Lv.20-24","Lv.25-28","Lv.15-18" };
    private Vector dropList = new Vector(0, 1);
    private int confirmIndex              = 0;
    private BattleMenu battleMenu;
    private Vector completedMissions      = new Vector(0, 1);
    private boolean hasSkills             = false;
    private boolean confirmed             = false;
    private int helpCursor                = 0;
    private int actionIndex;
    private final String[] skillTypeNames = { "主动技能","被动技能" };
    private static boolean autoAttack     = false;
    public  static boolean bagFull        = false;
    public  static String  message        = "";
    private static int difficultyCode     = 42;
    private static int frameDelay         = 0;
    private int actionIndex2              = 0;
    private boolean hasMusic              = false;

    private TextBox infoPanel             = new TextBox(this.gameData2Font);

    private boolean paused                = false;

    /**
     * Sets screenMode and prepares the screen: soft keys are cleared first and Keys reset, so each
     * case sets only the soft keys it needs.
     */
    private void enterScreen(int mode) {
        this.screenMode = mode;
        setSoftKeys(-1, -1);

        Keys.reset();

        switch (this.screenMode) {
            case 0:
                break;
            case 1:
                // The fields are joined with '|'. The values are read only when the screen opens,
                // so later stat changes show only after the screen is entered again.
                String s="角色名：鬼剑士|职业：鬼剑士|经验值："+this.gameData.getStat(5)+"|等级："+this.gameData.getStat(0)+
                        "|HP："+this.gameData.getHp()+"|力量："+this.gameData.getStat(3)+"|物理攻击："+this.gameData.getStat(6)+
                        "|魔法攻击："+this.gameData.getStat(8)+"|MP："+this.gameData.getMp()+"|智力："+this.gameData.getStat(4)+
                        "|物理防御："+this.gameData.getStat(7)+"|魔法防御："+this.gameData.getStat(9);
                this.infoPanel.setText(s,10,45,220,181);
                // menuCursor must be a valid index into party. Soft key 2 is offered only when the
                // selected unit's count is above zero.
                Unit2 temp0 = (Unit2) this.gameData.party.elementAt(this.menuCursor);

                if (temp0.count > 0) {
                    this.setSoftKeys(2, 0);
                } else {
                    this.setSoftKeys(-1, 0);
                }

                this.allDataStore.setMode(2);
                break;
            case 2:
                // Replaced rather than cleared, so the list starts empty before collectMissions
                // runs.
                completedMissions = new Vector(0, 1);
                collectMissions();
                loadMissionAssets();

                this.animFrame = 0;
                break;
            case 3:
                this.menuIndex = 0;

                this.selectedIndex = 0;
                break;
            case 4:
                this.setSoftKeys(2, 0);
                this.allDataStore.setMode(0);
                loadMenuImages();

                buildMenuItems();

                this.selectedIndex = 0;
                this.scrollOffset = 0;
                break;
            case 5:
                this.cursorIndex2 = 0;
                this.listScroll = 0;
                this.detailIndex = 0;

                reloadSkillImages();

                this.setSoftKeys(2, 0);
                this.allDataStore.setMode(4);

                // With cursorWraps the tab starts at the first entry of skillTypeNames, otherwise
                // at the last (index 1, since it has two entries).
                if (this.cursorWraps) {
                    this.actionIndex = 0;
                } else {
                    this.actionIndex = this.skillTypeNames.length - 1;
                }
                break;
            case 6:
            case 7:
                this.allDataStore.setMode(0);
                setSoftKeys(11, 0);
                break;
            case 8:
                this.setSoftKeys(2, 0);
                this.allDataStore.setMode(1);
                break;
            case 9:
                this.setSoftKeys(2, 0);

                this.allDataStore.setMode(3);
                this.actionIndex = 1;
                break;
            case 10:
                reloadSkillImages();

                this.setSoftKeys(2, 0);
                this.allDataStore.setMode(4);

                if (this.cursorWraps) {
                    this.actionIndex = 0;
                } else {
                    this.actionIndex = this.skillTypeNames.length - 1;
                }
                break;
            case 11:
                this.actionIndex3 = 0;
                this.setSoftKeys(-1, 0);

                this.allDataStore.setMode(0);
                // detailIndex must be a valid index into getRobotAlerts(). Column 2 of the
                // matching activeInfo row is the text shown.
                this.infoPanel.setText(SkillTable.activeInfo[((SkillSlot) this.gameData.getRobotAlerts().elementAt(this.detailIndex)).getId()][2],15,78,210,202);
                break;
            case 12:
                // detailIndex must be a valid index into getRobotItems(). Column 2 of the matching
                // passiveInfo row is shown.
                this.infoPanel.setText(SkillTable.passiveInfo[((SkillSlot) this.gameData.getRobotItems().elementAt(this.detailIndex)).getId()][2],15,78,210,202);
                this.setSoftKeys(-1, 0);

                this.allDataStore.setMode(0);
                break;
            case 13:
                this.allDataStore.setMode(5);
                this.selectSkillTab(this.actionIndex);

                loadSkillPage();
                break;
            case 14:
                // cameraX is reused to hold the current task id. Soft key 6 is shown when the task
                // is done, none while it is active, and 5 otherwise.
                this.cameraX = this.getCurrentTaskId(this.missionList);
                if (this.activeDialog.isTaskDone(this.cameraX)) {
                    setSoftKeys(6, 0);
                } else if (this.activeDialog.isTaskActive(this.cameraX)) {
                    setSoftKeys(-1, 0);
                } else {
                    setSoftKeys(5, 0);
                }
                this.allDataStore.setMode(0);
                break;
            case 15:
                this.cameraX = this.getCurrentTaskId(this.activeMonsters);
                // Soft key 4 is offered only for a task that is neither accepted nor done.
                if(!this.gameData.isTaskAccepted(this.cameraX)
                        && !this.gameData.isTaskDone(this.cameraX)){
                    setSoftKeys(4, 0);
                } else {
                    this.setSoftKeys(-1, 0);
                }

                this.allDataStore.setMode(0);
                break;
            case 16:
            case 17:
                setSoftKeys(14, 15);
            break;
            case 18:
                this.stopMidi();

                this.selectedIndex = 0;
                break;
            case 19:
                if (this.cursorPanel != -1) {
                    this.setSoftKeys(2, 0);
                } else {
                    this.setSoftKeys(7, 0);
                }
                this.allDataStore.setMode(3);
                break;
            case 20:
                setSoftKeys(-1, 0);
                break;
            case 21:
                this.actionIndex3 = 0;
                this.reloadSkillImages();
                if (this.hasSkills) {
                    this.setSoftKeys(9, 0);
                } else {
                    this.setSoftKeys(12, 0);
                }
                this.allDataStore.setMode(0);
                break;
            case 22:
                if (this.hasSkills) {
                    this.setSoftKeys(9, 0);
                } else {
                    this.setSoftKeys(12, 0);
                }
                updateItemInfo();
                this.allDataStore.setMode(0);
                break;
            case 23:
                if (this.hasSkills) {
                    this.setSoftKeys(9, 0);
                } else {
                    this.setSoftKeys(13, 0);
                }
                this.allDataStore.setMode(0);
                break;
            case 24:
                if (this.menuCursor != 0) {
                    this.setSoftKeys(8, 0);
                } else {
                    this.setSoftKeys(-1, 0);
                }
                updateItemInfo();
                this.allDataStore.setMode(0);
                break;
            case 25:
                markMissionsWithTasks();
                break;
            case 26:
                this.setSoftKeys(14, 15);
                break;
            case 27:
                setSoftKeys(14, 15);
                break;
            case 28:
                this.setSoftKeys(10, 0);
                this.confirmed = false;
                this.backupHitAreas();
                updateItemInfo();
                this.allDataStore.setMode(0);
                break;
            case 29:
                this.setSoftKeys(10, 0);
                this.confirmed = false;
                this.backupHitAreas();
                this.allDataStore.setMode(0);
                break;
            case 30:
                setSoftKeys(14, 15);
                break;
            case 31:
                setSoftKeys(14, 15);
                break;
            case 32:
                setSoftKeys(14, 15);
                break;
            case 33:
                stopMidi();
                break;
            case 34:
                releaseResources();
                // The stage index starts at the first unlocked level. The list must not be empty,
                // because Vector.firstElement throws NoSuchElementException, and its first entry
                // must parse as an int.
                this.dropList = this.gameData.getUnlockedLevelList();
                this.gameData.stageIndex = Integer.parseInt(this.dropList.firstElement().toString());
                this.setSoftKeys(7, 0);
                this.allDataStore.setMode(0);
                break;
            case 35:
                // Zeroing loadStep and lastTick makes run() wait until nextTickTime passes 400
                // before the first load step. With one call per frame that is the ninth frame (9 ×
                // 50 = 450).
                this.loadStep = 0;

                this.stopMidi();
                this.lastTick = 0L;
                printMapName();
                break;
            case 36:
                this.setSoftKeys(14, 15);
                break;
            case 37:
                break;
            case 38:
                this.helpCursor = 0;
                this.allDataStore.setMode(0);
                this.setSoftKeys(7, 0);
                break;
            case 39:
                this.allDataStore.setMode(0);
                this.setSoftKeys(-1, 0);
                break;
            case 40:
                this.allDataStore.setMode(0);
                this.setSoftKeys(-1, 0);
                break;
            case 41:
                // Same start as screen 35, except resources are released before loading begins.
                this.loadStep = 0;

                this.stopMidi();
                releaseResources();
                this.lastTick = 0L;
                printMapName();
                break;
            case 44:
                this.setSoftKeys(14, 15);
                break;
        }
    }

    /**
     * Sets mapFile to flag + ".m". Map "0_1" is the only one with hasMusic false. mapFile is
     * static, so every instance shares it.
     */
    private void setScriptName(String flag) {
        GameData2.mapFile = flag + ".m";
        if (flag.equals("0_1")) {
            this.hasMusic = false;
        } else {
            this.hasMusic = true;
        }
    }

    /**
     * Reacts only to events reaching the player, and only to event type 3.
     */
    private  void handleEvent(Sprite target, Sprite event) {
        if (target != this.gameData) {
            return;
        }
        switch (event.type) {
            case 3:
                // The command is stored and the event activated for every type-3 event, including
                // sub-types that stay on the current map.
                this.gameData.pendingCommand = event.subType;
                if (event.activeState != 1) {
                    event.activate();
                }
                String nextMapName = event.getParam(0);
                // Param "999" skips the normal map switch and opens loading screen 35 with 999.m.
                if (nextMapName.equals("999")) {
                    GameData2.mapFile = "999.m";
                    this.enterScreen(35);
                    return;
                }

                if (event.subType == 2 || event.subType == 5
                        || event.subType == 8 || event.subType == 11) {
                    ; // these sub-types do not switch maps
                } else {
                    // The next map name is param 0. battleMenu gets the command before screen 3
                    // loads mapFile.
                    this.setScriptName(event.getParam(0));
                    if (this.battleMenu != null) {
                        this.battleMenu.setCommand(this.gameData.pendingCommand);
                    }
                    this.setScreen(3);
                }
                break;
        }
    }

    /**
     * Adds 50 to lastTick on every call and returns the new value. A caller that calls it twice in
     * one frame advances it by 100.
     */
    private long nextTickTime() {
        this.lastTick += 50L;
        return this.lastTick;
    }

    /**
     * Frame loop, which never returns: poll keys, step the current screen state, sleep out the
     * rest of panelWidth ms, then repaint.
     */
    public final void run() {
        while (true) {
            Keys.poll();

            // While paused the loop only repaints and yields. There is no pacing sleep and
            // lastFrameTime stays old, so the first frame after resuming does not sleep.
            if (this.paused) {
                this.repaint();
                this.serviceRepaints();
                try {
                    Thread.yield();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            switch (this.screenState) {
                case 0:
                    // Logo screen: cursorIndex grows by 100 per frame. cursorIndex / 2000 > 2
                    // first holds at 6000, which is 60 frames from 0.
                    this.cursorIndex += 100;
                    if (this.cursorIndex / 2000 > 2) {
                        // Logo images are dropped and gc is requested before screen 4 loads its
                        // own images.
                        for (int i = 0; i < this.logoImages.length; i++) {
                        	this.logoImages[i] = null;
                        }
                        this.logoImages = null;
                        System.gc();

                        this.setScreen(4);
                    }
                    break;

                case 2:
                    switch (this.screenMode) {
                        case 0:
                            // While bagFull is set, the whole play step is skipped, including
                            // input, sprite and map updates.
                            if (!bagFull) {
                                if (this.gameData.getState() != 7) {
                                    // With no key and not busy, the player returns to state 0.
                                    // Presses here only set facing and state 1; the actual steps
                                    // happen in the held-key block below.
                                    if (!Keys.anyPressed() && !this.gameData.isBusy()) {
                                        if (this.gameData.getState() != 0) {
                                            this.gameData.updateState(0);
                                        }
                                    } else if (!this.gameData.isBusy()) {
                                        // 8 or 1024 face direction 1, and 4 or 256 face direction
                                        // 2. Below, 1 or 64 set verticalDir 3 and 2 or 4096 set 4;
                                        // a vertical press changes state only from state 0.
                                        if (Keys.isPressed(8) || Keys.isPressed(1024)) {
                                            this.gameData.horizontalDir = 1;
                                            this.gameData.updateState(1);
                                        } else if (Keys.isPressed(4) || Keys.isPressed(256)) {
                                            this.gameData.horizontalDir = 2;
                                            this.gameData.updateState(1);
                                        }
                                        if (Keys.isPressed(1) || Keys.isPressed(64)) {
                                            this.gameData.verticalDir = 3;
                                            if (this.gameData.getState() == 0) {
                                                this.gameData.updateState(1);
                                            }
                                        } else {
                                            if (Keys.isPressed(2) || Keys.isPressed(4096)) {
                                                this.gameData.verticalDir = 4;
                                                if (this.gameData.getState() == 0) {
                                                    this.gameData.updateState(1);
                                                }
                                            }
                                        }
                                    }
                                } else if (this.gameData.isFinished()) {
                                    // In state 7, once isFinished is true, screen 36 opens when
                                    // hasCharge holds, otherwise screen 37.
                                    if (this.gameData.hasCharge()) {
                                        this.enterScreen(36);
                                    } else {
                                        this.enterScreen(37);
                                   }
                                }

                                // attack, item and equipment keys are ignored on maps 0_1 and 0_2
                                keyActions:
                                if (!mapFile.equals("0_2.m") && !mapFile.equals("0_1.m")) {
                                    // Collision result 1 cancels the attack. Result 2 sets the
                                    // bag-full message and flag, which halts the play step from
                                    // the next frame on. An exception from getCollisionResult is
                                    // swallowed and the attack goes ahead.
                                    if (Keys.isPressed(262144) || Keys.isPressed(512)) {
                                        try {
                                            if (this.gameData.getCollisionResult() == 1){
                                                break keyActions;
                                            }
                                            if (this.gameData.getCollisionResult() == 2) {
                                                message = "包裹已满";
												bagFull = true;
                                                break keyActions;
                                            }
                                        } catch (Exception e) {
                                        }
                                        switch (this.gameData.subType) {
                                            case 0:
                                            case 1:
                                            case 13:
                                            case 14:
                                                this.gameData.triggerAction(2);
											    break;
                                            case 2:
                                            case 15:
                                                this.gameData.useSkill(3);
										        break;
                                            case 3:
                                            case 16:
                                                this.gameData.useSkill(4);
											    break;
                                            default:
                                                this.gameData.useSkill(2);
										    	break;
                                        }
                                    }

                                    // An else-if chain, so at most one item or equip action runs
                                    // per frame in this order. Key 16 equips slot 1 only when none
                                    // of 32, 128, 2048, 8192 or 16384 is pressed.
                                    if (Keys.isPressed(32)) {
                                        this.gameData.tryUseItem(0);
                                    } else if (Keys.isPressed(128)) {
                                        this.gameData.tryUseItem(1);
                                    } else if (Keys.isPressed(2048)) {
                                        this.gameData.tryUseItem(2);
                                    } else if (Keys.isPressed(8192)) {
                                        this.gameData.tryUseItem(3);
                                    } else if (Keys.isPressed(16384)) {
                                        this.gameData.equipItem(0);
                                    } else if (Keys.isPressed(16)) {
                                        this.gameData.equipItem(1);
                                    } else if (Keys.isPressed(32768)) {
                                        this.gameData.equipItem(2);
                                    }

                                    // Checked apart from the chain above, so key 16 reaches
                                    // advanceStage even when a higher-priority item key took the
                                    // frame.
                                    if (GameData2.autoAttack) {
                                        if (Keys.isPressed(16)) {
                                            this.gameData.advanceStage();
                                        }
                                    }
                                }

                                for (int j = 0; j < this.gameData2DataFile.getSprites().size(); j++) {
                                    Sprite mp = (Sprite) this.gameData2DataFile.getSprites().elementAt(j);
                                    // Every sprite advances a fixed 100 per frame, not the
                                    // measured frame time.
                                    mp.update(100L);
                                }

                                {
                                    Player p = this.gameData;

                                    // horizontal movement while a key is held
                                    Sprite moveEvent = null;
                                    if (this.gameData.getState() != 7) {
                                    	if (this.gameData.isBusy()) {
                                    		// no movement while busy
                                    	} else if (Keys.isHeld(8) && Keys.isHeld(4)) {
                                    		if (p.getState() != 1) {
                                                p.updateState(1);
                                            }
                                    		if (p.horizontalDir == 1) {
	                                    		moveEvent = p.moveRight();
	                                        } else {
	                            		     	moveEvent = p.moveLeft();
	                                        }
                                    	} else if (Keys.isHeld(8)) {
                                    		if (p.horizontalDir != 1) {
                                    			p.horizontalDir = 1;
                                    			p.updateState(1);
                                    		}
                                    		if (p.getState() != 1) {
                                    			p.updateState(1);
                                    		}
                                    		moveEvent = p.moveRight();
                                    	} else if (Keys.isHeld(4)) {
                                    		if (p.horizontalDir != 2) {
                                    			p.horizontalDir = 2;
                                    			p.updateState(1);
                                    		}
                                            if (p.getState() != 1) {
                                                p.updateState(1);
                                            }
                                            moveEvent = p.moveLeft();
                                        }
                                    }
                                    // A move can return a sprite met on the way. It goes through
                                    // handleEvent, which may switch maps.
                                    if (moveEvent != null) {
                                    	this.handleEvent(this.gameData, moveEvent);
                                    }

                                    Player p1 = this.gameData;

                                    // vertical movement while a key is held
                                    Sprite moveUpDownEvent = null;
                                    if (this.gameData.getState() != 7) {
                                    	if (this.gameData.isBusy()) {
                                    		// no movement while busy
                                    	} else if (Keys.isHeld(1) && Keys.isHeld(2)) {
                                    		if (p1.getState() != 1) {
                                                p1.updateState(1);
                                            }
                                            if (p1.verticalDir != 3) {
                                                moveUpDownEvent = p1.moveDown();
                                            } else {
                                                moveUpDownEvent = p1.moveUp();
                                            }
                                    	} else {
                                    	    // Only one of keys 1 and 2 can be held here, so at
                                    	    // most one of these two blocks moves the player.
                                    	    if (Keys.isHeld(2)) {
                                    	        if (p1.verticalDir != 4) {
                                    	            p1.verticalDir = 4;
                                    	        }
                                                if (p1.getState() != 1) {
                                                    p1.updateState(1);
                                                }
                                                moveUpDownEvent = p1.moveDown();
                                            }

                                    	    if (Keys.isHeld(1)) {
                                    	        if (p1.verticalDir != 3) {
                                                    p1.verticalDir = 3;
                                                }
                                                if (p1.getState() != 1) {
                                                    p1.updateState(1);
                                                }
                                                moveUpDownEvent = p1.moveUp();
    								        }
                                    	}
                                    }

                                    if (moveUpDownEvent != null) {
                                    	this.handleEvent(this.gameData, moveUpDownEvent);
                                    }
                                }

                                // While bossDown is set, one queued entry is removed per frame and
                                // upgradeSkill runs each time. With N entries queued, upgradeSkill
                                // runs N + 1 times before the flag clears.
                                if (BattleState.bossDown) {
                                    this.gameData.upgradeSkill();
                                    if (BattleState.bossQueue.size() == 0) {
                                        this.gameData.checkTimedMissions1();
                                        this.gameData.checkTimedMissions2();
                                        BattleState.bossDown = false;
                                        System.out.println("BOSS KILLED");
                                        // Restores the 80 ms frame period.
                                        GameData2.panelWidth = 80;
                                        BattleState.bossCleared = true;
                                        this.lastTick = 0L;

                                    } else {
                                        BattleState.bossQueue.removeElementAt(0);
                                    }
                                }
                                if (this.gameData2DataFile != null) {
                                    this.gameData2DataFile.update();
                                }
                            }
                            break;

                        case 35:
                            // Loading runs one step per frame once nextTickTime passes 400. A step
                            // that throws keeps its loadStep, so it is retried on the next frame.
                            if (this.nextTickTime() > 400L) {
                                try {
                                    switch (this.loadStep) {
                                        case 0:
                                            this.loadStep++;
                                            break;
                                        case 1:
                                            this.loadStep++;
                                            break;
                                        case 2:

                                            this.loadStep++;
                                            break;
                                        case 3:

                                            this.loadStep++;
                                            break;
                                        case 4:
                                            this.loadStep++;
                                            break;
                                        case 5:

                                            this.loadStep++;
                                            break;
                                        case 6:

                                            this.loadStep++;
                                            break;
                                        case 7:
                                            this.loadStep++;
                                            break;
                                        case 8:

                                            this.selectImage = loadImage("/select06.png");
                                            this.loadStep++;
                                            break;
                                        case 9:
                                            this.loadStep++;
                                            break;

                                        case 10:
                                        	// The last step opens stage select (34) and resets
                                        	// loadStep, so the next load starts again from step 0.
                                        	this.enterScreen(34);
                                            this.confirmIndex = 0;
                                            this.gameData.stepCount = 0;
                                            this.loadStep = 0;
                                            break;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 41:
                            if (this.nextTickTime() > 400L) {
                                try {

                                    this.advanceStep();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                    break;

                case 3:
                    // nextTickTime is called twice per frame here, so lastTick climbs 100 per
                    // frame. From 0, frames 1 and 2 release resources (50 and 150 are below 200),
                    // and frame 5 loads the map (500 > 400).
                    if (this.nextTickTime() < 200L) {
                    	this.releaseResources();
                        // altCommandMenu, bossImages and currentMapName are cleared along with the
                        // release on every frame that passes this check.
                        this.altCommandMenu = null;
                        this.bossImages = null;
                        this.currentMapName = null;
                    }

                    if (this.nextTickTime() > 400L) {
                        try {
                                loadMap(mapFile);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            this.elapsedTime = System.currentTimeMillis();
            // Sleeps out the rest of panelWidth ms. A pass that took 30 ms with panelWidth 80
            // sleeps 50 ms; a pass that takes longer does not sleep.
            if (this.elapsedTime - this.lastFrameTime < GameData2.panelWidth) {
                try {
                    Thread.sleep(GameData2.panelWidth - (this.elapsedTime - this.lastFrameTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.lastFrameTime = System.currentTimeMillis();

            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Queues each name only once. A name already in dialogQueue is not added again; instead layers
     * 6 and 14 are removed from the map and the player state is restored.
     */
    private void recordName(String name) {
        for (int i = 0; i < this.dialogQueue.size(); i++) {
            String str = (String) this.dialogQueue.elementAt(i);
            if (str.equals(name)) {
                this.gameData2DataFile.removeLayer(6);
                this.gameData2DataFile.removeLayer(14);
                this.gameData.restoreState();
                return;
            }
        }
        this.dialogQueue.addElement(name);
    }

    /**
     * Drops the old skill images and requests gc before loading, so the old and new big icon are
     * not held at once. barImages is always null at the check, so both skillBlock images are
     * always reloaded.
     */
    private void reloadSkillImages() {
        if (this.barImages != null) {
            this.barImages = null;
        }
        this.frameImage2 = null;
        System.gc();
        this.frameImage2 = loadImage("/skillicon_big.png");

        if (this.barImages == null) {
            this.barImages = new Image[2];
            for (int i = 0; i < this.barImages.length; i++) {
                this.barImages[i] = loadImage("/skillBlock" + i + ".png");
            }
        }
    }
}
