import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 主游戏画布类，负责按键处理、背景音乐及场景切换。
 */
public final class GameData2 extends GameCanvas implements Runnable {

  /** 当前游戏屏状态 */
  private int screenState = 0;
  private long lastTick = -1L;
  private String textBuffer = "";
  /** 当前地图文件名 */
  private static String mapFile = "0_1.m";
  /** 为 0 时播放背景音乐 */
  private static int musicState = 0;
  private TileMap dataFile = null;
  private Hero gameData = null;
  /** 游戏主循环执行线程 */
  private Thread gameThread = new Thread(this);
  private Midlet midlet = null;
  private int loadStep = 0;
  public static int panelWidth = 80;
  /**
   * Entries are read back as Item and as Cooldown.
   */
  public static Vector imageCache = new Vector(0, 1);
  /** 装备列表 */
  public static Vector equipList = new Vector(0, 1);
  public static Vector itemListB = new Vector(0, 1);
  /** logo 画面帧集合 */
  private Image[] logoImages = null;
  private Image tabImage = null;
  private Image[] gameStateImages = null;
  private Image coinIcon = null;
  private static Image blueText = null;
  public static Image background = null;
  private Image[] panelImages = null;
  private Image lockImagea = null;
  private Image[] buttonImages = null;
  private Image clueImage2 = null;
  private Image space = null;
  /** 滚动条图片 */
  private Image scrollBarImage = null;
  private Image[] effectImages = null;
  public static Image linders = null;
  private Image maskImage = null;
  private Image[] itemKeyImages = null;
  private Image moneyBoxImage = null;
  private Image extraImage = null;
  private Image hintImage = null;
  public static Image arrowImage = null;
  private Image[] menuWordImages = null;
  private EffectPlayer allDataStore = new EffectPlayer();
  private EffectPlayer altCommandMenu = new EffectPlayer();
  private ResourceLoader resourceLoader = new ResourceLoader();
  private Entity activeDialog = null;
  private int subState = 0;
  private int menuIndex = 0;
  private Vector menuItems = new Vector(0, 1);
  private int selectedIndex = 0;
  /**
   * Rows shown at once in the mission list; scrollOffset is the first shown row.
   */
  private int visibleRows = 6;
  private int scrollOffset = 0;
  private int skillCursor = 0;
  private int skillScroll = 0;
  private int skillPage = 0;
  private int chosenMission = 0;
  private int pauseMenuIndex = 0;
  private String[] conversationLines = null;
  private int lineIndex = 0;
  private Vector missionList = new Vector(0, 1);
  private int menuCursor = 0;
  private int pointerX;
  private int pointerY;
  private int hoveredIndex = -1;
  /** 各关卡对应的脚本名 */
  private String[] animNames = {"3_7", "3_7", "3_7", "3_7", "3_7", "4_2", "4_2", "4_2", "4_2"};
  private Vector stageList = new Vector(0, 1);
  private int dialogIndex = 0;
  private BattleMenu battleMenu;
  private Vector completedMissions = new Vector(0, 1);
  /** 商店处于出售状态 */
  private boolean hasSkills = false;
  /** 商店货品 */
  private Vector deckCards = new Vector(0, 1);
  private int helpPage = 0;
  private int pageOffset = 0;
  private int itemIndex = 0;
  private final String[] mainMenuNames = {"技能", "个人", "背包", "任务", "菜单"};
  private int taskPage;
  /**
   * Shop stock is gridRows * gridCols.
   */
  public static int gridRows = 5;
  public static int gridCols = 5;
  private static int screenCount = 42;
  private static int tickCount = 0;
  /**
   * -1 means no pending mission; the same holds for pendingNpcMission.
   */
  private int pendingMission = -1;
  private int pendingNpcMission = -1;
  /** true 时左右键切换关卡，否则切换难度 */
  private boolean selectingStage = true;
  private Player bgmPlayer = null;

  /**
   * Mission list with a window of visibleRows rows starting at scrollOffset; up and down wrap
   * around.
   */
  private void handleMissionKeys(int keyCode) {
    switch (keyCode) {
      case -7:
        this.enterScreen(3);
        return;
      case -6:
      case 8:
      case 53:
        this.enterScreen(14);
        break;
      case 1:
      case 50:
        if (this.selectedIndex > 0) {
          --this.selectedIndex;
          if (this.selectedIndex < this.scrollOffset) {
            --this.scrollOffset;
          }
        } else {
          // Wrapping to the end scrolls so the last row is visible, e.g. 10 missions and 6 rows
          // give scrollOffset 4. An empty list leaves selectedIndex at -1.
          this.selectedIndex = this.missionList.size() - 1;
          if (this.missionList.size() > this.visibleRows) {
            this.scrollOffset = this.missionList.size() - this.visibleRows;
          } else {
            this.scrollOffset = 0;
          }
        }
        break;
      case 6:
      case 56:
        if (this.selectedIndex < this.missionList.size() - 1) {
          ++this.selectedIndex;
          // Scroll by one only when the cursor would fall just below the window.
          if (this.selectedIndex - this.scrollOffset == this.visibleRows) {
            ++this.scrollOffset;
          }
        } else {
          this.selectedIndex = 0;
          this.scrollOffset = 0;
        }
    }

  }

  /**
   * A completed task goes to hand-in; an untaken one goes to screen 16; a taken but unfinished one
   * does nothing.
   */
  private void handleTaskKeys(int keyCode) {
    switch (keyCode) {
      case -7:
        this.enterScreen(4);
        break;
      case -6:
      case 8:
      case 53:
        int taskId = this.getCurrentTaskId(this.missionList);
        if (this.activeDialog.isComplete(taskId)) {
          System.out.println("交任务");
          this.enterScreen(2);
          return;
        }
        if (!this.activeDialog.isTaken(taskId)) {
          // When this state is 2, every item whose typeId matches the target is given, from
          // imageCache for type 19 and from itemListB for type 22; several matches mean several
          // items.
          if (this.activeDialog.getMissionState(taskId, 14) == 2) {
            int targetId = this.activeDialog.getTargetId(taskId, 17);
            int taskType = this.activeDialog.getTaskType(taskId, 17);
            if (taskType == 19) {
              for (int i = 0; i < imageCache.size(); ++i) {
                Item item = (Item) imageCache.elementAt(i);
                if (item.typeId == targetId) {
                  this.gameData.tryAddItem(item, false);
                }
              }
            } else if (taskType == 22) {
              for (int i = 0; i < itemListB.size(); ++i) {
                Item item = (Item) itemListB.elementAt(i);
                if (item.typeId == targetId) {
                  this.gameData.tryAddItem(item, false);
                }
              }
            }
          }

          this.enterScreen(16);
          return;
        }
        break;
    }
  }

  private void handleExitKey(int keyCode) {
    if (keyCode == 8 || keyCode == 53) {
      this.enterScreen(0);
      this.backupHitAreas();
    }

  }

  private void handleMissionAccept(int keyCode) {
    switch (keyCode) {
      case -7:
        this.enterScreen(14);
        this.backupHitAreas();
        break;
      case -6:
        this.chosenMission = this.getCurrentTaskId(this.missionList);
        // The hero stores the same Vector the dialog holds, and the mark goes on its new last
        // index.
        Vector mission = (Vector) this.activeDialog.entries.elementAt(this.chosenMission);
        this.gameData.entries.addElement(mission);
        this.gameData.markMission(this.gameData.entries.size() - 1);
        System.out.println("mission name: " + mission.elementAt(0));
        this.activeDialog.markMission(this.chosenMission);
        // The placeholder text in slot 1 means there is no follow-up dialog, so the game screen is
        // entered directly.
        if (!this.activeDialog.getText(this.chosenMission, 1).equals("未找到匹配项")) {
          this.enterScreen(2);
        } else {
          this.enterScreen(0);
        }

        this.backupHitAreas();
    }

  }

  private void handleMenuKeys(int keyCode) {
    switch (keyCode) {
      case -7:
        this.enterScreen(0);
        return;
      case -6:
      case 8:
      case 53:
        // Options are matched by their label text, so labels added to menuItems must be spelled
        // exactly like these.
        if (this.menuItems.elementAt(this.menuIndex).equals("商店")) {
          // Stock size comes from the grid, 5 * 5 = 25 slots with the defaults.
          int stockCount = gridCols * gridRows;
          this.deckCards.removeAllElements();

          for (int i = 0; i < stockCount; ++i) {
            Entity stockItem;
            // Roughly 30% of slots get equipment, the rest a consumable.
            if (RmsUtil.randomInt(0, 100) < 30) {
              // A copy is made so re-rolling does not alter the template in equipList.
              stockItem = new Unit((Unit) equipList.elementAt(RmsUtil.randomInt(0, equipList.size() - 1)));
              boolean picked = false;

              // 反复尝试，直到生成接近玩家等级的装备
              while (!picked) {
                // Target level is the hero's stat 0 plus a random -3..3, e.g. level 10 asks for
                // 7..13; the loop ends only when pickItem accepts.
                picked = ((Unit) stockItem).pickItem(this.gameData.getLevelStat(0) + RmsUtil.randomInt(-3, 3));
              }
            } else {
              // The upper bound of size - 2 keeps the last imageCache entry out of the shop.
              stockItem = (Cooldown) imageCache.elementAt(RmsUtil.randomInt(0, imageCache.size() - 2));
            }

            this.deckCards.addElement(stockItem);
          }

          this.enterScreen(8);
          break;
        }

        if (this.menuItems.elementAt(this.menuIndex).equals("出售")) {
          this.hasSkills = true;
          this.enterScreen(19);
          break;
        }

        if (this.menuItems.elementAt(this.menuIndex).equals("修理")) {
          this.enterScreen(9);
          break;
        }

        if (this.menuItems.elementAt(this.menuIndex).equals("学习")) {
          this.enterScreen(5);
          break;
        }

        if (this.menuItems.elementAt(this.menuIndex).equals("任务")) {
          this.enterScreen(4);
        }

        return;
      case 1:
      case 50:
        if (this.menuIndex == 0) {
          this.menuIndex = this.menuItems.size() - 1;
        } else {
          --this.menuIndex;
        }
        break;
      case 6:
      case 56:
        if (this.menuIndex == this.menuItems.size() - 1) {
          this.menuIndex = 0;
          break;
        }

        ++this.menuIndex;
    }
  }

  /**
   * Conversation lines must be set before confirming. After the last line the first pending source
   * wins: pendingMission, then pendingNpcMission, then the selected task, then the NPC menu.
   */
  private void handleOptionKeys(int keyCode) {
    if (keyCode == 8 || keyCode == 53) {
      if (this.lineIndex < this.conversationLines.length - 1) {
        ++this.lineIndex;
      } else if (this.pendingMission != -1) {
        // completedMissions holds the reward list shown by screen 25.
        this.completedMissions = this.gameData.getItemsByType(this.pendingMission);
        if (this.gameData.getMissionState(this.pendingMission, 11) != 2) {
          this.gameData.resetMissionAt(this.pendingMission);
        }

        this.gameData.completeMission(this.pendingMission, this.gameData.getItemsByType(this.pendingMission));
        this.enterScreen(25);
      } else if (this.pendingNpcMission != -1) {
        this.completedMissions = this.gameData.getItemsByType(this.pendingNpcMission);
        if (this.gameData.getMissionState(this.pendingNpcMission, 11) != 2) {
          this.gameData.resetMissionAt(this.pendingNpcMission);
        }

        this.gameData.completeMission(this.pendingNpcMission,
            this.gameData.getItemsByType(this.pendingNpcMission));
        this.enterScreen(25);
      } else if (this.selectedIndex != -1) {
        int taskId = this.getCurrentTaskId(this.missionList);
        if (this.activeDialog.isComplete(taskId)) {
          for (int i = 0; i < this.gameData.entries.size(); ++i) {
            // Only the first hero entry with the same mission id is settled; if its state 11 is 2
            // the dialog task is marked untaken instead of completed.
            if (this.activeDialog.getMissionId(taskId) == this.gameData.getMissionId(i)) {
              this.completedMissions = this.collectQuestRewards(this.activeDialog);
              if (this.gameData.getMissionState(i, 11) != 2) {
                this.gameData.completeMission(i, this.collectQuestRewards(this.activeDialog));
              } else {
                this.activeDialog.resetTaken(taskId);
                System.out.println("setMissionUnTaken = " + this.activeDialog.getName(taskId));
              }
              break;
            }
          }

          this.enterScreen(25);
        } else {
          if (!this.activeDialog.isTaken(taskId)) {
            return;
          }

          this.enterScreen(0);
        }
      } else if (this.menuItems.size() > 0) {
        this.enterScreen(3);
      } else {
        this.enterScreen(0);
      }
    }

  }

  private void handleSaveKeys(int keyCode) {
    switch (keyCode) {
      case -7:
        this.menuCursor = 0;
        this.enterScreen(18);
        return;
      case -6:
        if (((Unit) this.gameData.party.elementAt(this.menuCursor)).visible > 0) {
          this.enterScreen(24);
        }
        return;
      case 2:
      case 52:
        --this.menuCursor;
        break;
      case 5:
      case 54:
        ++this.menuCursor;
    }

    // Cursor wraps over 0..5, so party needs at least 6 entries.
    this.menuCursor = RmsUtil.wrapIndex(this.menuCursor, 6);
    // Only a visible party member shows the conversation state 2.
    if (((Unit) this.gameData.party.elementAt(this.menuCursor)).visible > 0) {
      this.setConversationState(2, 0);
    } else {
      this.setConversationState(-1, 0);
    }

  }

  private void handleSaveConfirm(int keyCode) {
    switch (keyCode) {
      case -7:
        this.clearDialogs();
        this.releaseResources();
        // Keeps the current map name in the static mapFile before reloading through screen 3.
        mapFile = this.dataFile.getMapName();
        this.setScreen(3);
        break;
      case -6:
      case 8:
        // stageIndex must stay within animNames, 0..8.
        this.setScriptName(this.animNames[this.gameData.stageIndex]);
        this.setScreen(3);
        this.gameData.reset();
        this.battleMenu = new BattleMenu(this.resourceLoader.loadFile("/tipmap.dat"));
        // tipmap tips are indexed from 0 while the threshold table stores them from 1.
        this.battleMenu.tipIndex = this.gameData.levelThresholds[this.gameData.stageIndex][2] - 1;
        break;
      case 1:
      case 50:
        // Up and down switch between choosing the stage and choosing the difficulty.
        this.selectingStage = !this.selectingStage;
        break;
      case 2:
      case 52:
        if (this.selectingStage) {
          --this.dialogIndex;
          this.dialogIndex = RmsUtil.wrapIndex(this.dialogIndex, this.stageList.size());
          // The stage id is parsed from the list entry, and difficulty restarts at 0 for each
          // stage.
          this.gameData.stageIndex = Integer.parseInt(this.stageList.elementAt(this.dialogIndex).toString());
          this.gameData.difficulty = 0;
        } else if (this.gameData.difficulty > 0) {
          if (this.gameData.hasSkill(this.gameData.stageIndex, this.gameData.difficulty - 1)) {
            --this.gameData.difficulty;
          }
        } else if (this.gameData.hasSkill(this.gameData.stageIndex, 3)) {
          this.gameData.difficulty = 3;
        } else if (this.gameData.hasSkill(this.gameData.stageIndex, 2)) {
          this.gameData.difficulty = 2;
        } else if (this.gameData.hasSkill(this.gameData.stageIndex, 1)) {
          this.gameData.difficulty = 1;
        }
        break;
      case 5:
      case 54:
        if (this.selectingStage) {
          ++this.dialogIndex;
          this.dialogIndex = RmsUtil.wrapIndex(this.dialogIndex, this.stageList.size());
          this.gameData.stageIndex = Integer.parseInt(this.stageList.elementAt(this.dialogIndex).toString());
          this.gameData.difficulty = 0;
        } else if (this.gameData.difficulty < 3) {
          if (this.gameData.hasSkill(this.gameData.stageIndex, this.gameData.difficulty + 1)) {
            ++this.gameData.difficulty;
          } else if (this.gameData.hasSkill(this.gameData.stageIndex, 0)) {
            this.gameData.difficulty = 0;
          }
        } else if (this.gameData.hasSkill(this.gameData.stageIndex, 0)) {
          this.gameData.difficulty = 0;
        }
        break;
      case 6:
      case 56:
        this.selectingStage = !this.selectingStage;
    }

  }

  private void handleMainMenu(int keyCode) {
    switch (keyCode) {
      case -7:
        this.enterScreen(18);
        return;
      case -6:
      case 8:
      case 53:
        // helpPage picks one of six entries, 0..5, wrapping on up and down.
        switch (this.helpPage) {
          case 0:
            this.enterScreen(0);
            this.playMusic();
            break;
          case 1:
            this.enterScreen(38);
            break;
          case 2:
            this.enterScreen(39);
            break;
          case 3:
            this.clearDialogs();
            this.setScriptName("0_1");
            this.setScreen(3);
            break;
          case 4:
            RmsUtil.clearAllRecords();
            int count;
            // Each completed id takes 4 bytes, so 3 ids make a 12-byte record with id i at offset
            // 4 * i.
            byte[] data = new byte[(count = this.gameData.completedIds.size()) << 2];
            System.out.println("保存已完成任务: " + count);

            for (int i = 0; i < count; ++i) {
              int missionId = Integer.parseInt(this.gameData.completedIds.elementAt(i).toString());
              System.out.println("已完成任务ID: " + missionId);
              byte[] idBytes = RmsUtil.intToBytes(missionId);

              for (int j = 0; j < 4; ++j) {
                data[(i << 2) + j] = idBytes[j];
              }
            }

            // The record store name is the key the packed ids are written under.
            RmsUtil.saveRecords("dnfcmis", data);
            this.gameData.saveItems();
            this.enterScreen(42);
            break;
          case 5:
            this.setScreen(1);
            this.altCommandMenu.setIndex(2);
        }
        return;
      case 1:
      case 50:
        if (this.helpPage > 0) {
          --this.helpPage;
          return;
        }

        this.helpPage = 5;
        return;
      case 6:
      case 56:
        if (this.helpPage < 5) {
          ++this.helpPage;
          return;
        }

        this.helpPage = 0;
      default:
        return;
    }
  }

  private void handleMainMenuRoot(int keyCode) {
    // In sub-state 36, the left key respawns in place and the right key retries; elsewhere only
    // FIRE or 5 retries.
    if (this.subState == 36) {
      if (keyCode == -6) {
        this.gameData.onRespawn();
        this.enterScreen(0);
        this.backupHitAreas();
        return;
      }

      if (keyCode != -7) {
        return;
      }
    } else if (keyCode != 8 && keyCode != 53) {
      return;
    }

    // Retrying replays the opening script "0_1" through the loading screen.
    this.gameData.retryLevel();
    this.clearDialogs();
    this.setScriptName("0_1");
    this.setScreen(3);
    this.backupHitAreas();
  }

  private void handleMenuKey2Root(int keyCode) {
    if (keyCode == -7) {
      this.playMusic();
      this.enterScreen(0);
    } else if (keyCode != 6 && keyCode != 56) {
      if (keyCode == 1 || keyCode == 50) {
        if (this.pauseMenuIndex > 0) {
          --this.pauseMenuIndex;
        } else {
          this.pauseMenuIndex = this.mainMenuNames.length - 1;
        }
      }
    } else if (this.pauseMenuIndex < this.mainMenuNames.length - 1) {
      ++this.pauseMenuIndex;
    } else {
      this.pauseMenuIndex = 0;
    }

    // Confirm acts on the index after any move above; indices follow mainMenuNames.
    if (keyCode == 8 || keyCode == -6 || keyCode == 53) {
      switch (this.pauseMenuIndex) {
        case 0:
          this.enterScreen(10);
          this.skillPage = 0;
          this.skillCursor = 0;
          this.skillScroll = 0;
          return;
        case 1:
          this.enterScreen(1);
          return;
        case 2:
          this.enterScreen(19);
          return;
        case 3:
          this.taskPage = 0;
          this.enterScreen(13);
          return;
        case 4:
          this.enterScreen(33);
      }
    }

  }

  /**
   * Only when musicState is 0. Maps 0_1.m and 0_2.m play 0.mid, every other map plays 1.mid.
   */
  private void playMusic() {
    if (musicState == 0) {
      if (this.dataFile.getMapName().equals("0_1.m") || this.dataFile.getMapName().equals("0_2.m")) {
        this.startMidi(0, -1);
        return;
      }

      this.startMidi(1, -1);
    }

  }

  /**
   * Reuses the held player unless it is CLOSED (state 0); a missing /<track>.mid resource or any
   * creation error yields false.
   */
  private boolean loadMidi(int track) {
    if (this.bgmPlayer != null && this.bgmPlayer.getState() != 0) {
      return true;
    } else {
      try {
        InputStream stream;
        if ((stream = this.getClass().getResourceAsStream("/" + track + ".mid")) == null) {
          return false;
        } else {
          this.bgmPlayer = Manager.createPlayer(stream, "audio/midi");
          return true;
        }
      } catch (Exception e) {
        return false;
      }
    }
  }

  /**
   * Stops a STARTED (400) player and closes a PREFETCHED (300) one; the reference is always
   * dropped, so the next loadMidi creates a fresh player. Returns true only when a player was
   * held.
   */
  private boolean stopMidi() {
    try {
      if (this.bgmPlayer != null) {
        if (this.bgmPlayer.getState() == 400) {
          this.bgmPlayer.stop();
          this.bgmPlayer.close();
        } else if (this.bgmPlayer.getState() == 300) {
          this.bgmPlayer.close();
        }

        this.bgmPlayer = null;
        return true;
      }
    } catch (Exception e) {
    }

    return false;
  }

  /**
   * Stopping first clears bgmPlayer, so loadMidi never reuses a player that is still playing.
   */
  private void startMidi(int track, int mode) {
    this.stopMidi();
    if (this.loadMidi(track)) {
      try {
        // Loop forever; MMAPI rejects a loop count once the player is started, so this must
        // precede start().
        this.bgmPlayer.setLoopCount(-1);
        // UNREALIZED (100) needs realize then prefetch; REALIZED (200) only prefetch; a prefetched
        // player can start directly.
        if (this.bgmPlayer.getState() == 100) {
          this.bgmPlayer.realize();
          this.bgmPlayer.prefetch();
        } else if (this.bgmPlayer.getState() == 200) {
          this.bgmPlayer.prefetch();
        }

        this.bgmPlayer.start();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Every screen change first resets the conversation state.
   */
  private void setScreen(int screen) {
    this.screenState = screen;
    this.setConversationState(-1, -1);
    switch (this.screenState) {
      case 0:
        this.logoImages = this.resourceLoader.loadFile("/logo.dat");
        return;
      case 1:
        this.clearDialogs();
        this.releaseResources();
        // The hero's back references are cleared before it is dropped.
        if (this.gameData != null) {
          Hero hero = this.gameData;
          hero.dataRef = null;
          hero.threadRef = null;
        }

        this.gameData = null;
        // The menu player is built here only when absent; screen 4 always rebuilds it.
        if (this.altCommandMenu == null) {
          this.altCommandMenu = new EffectPlayer();
          this.altCommandMenu.load("DNF1.dat");
        }

        this.menuWordImages = this.resourceLoader.loadFile("/menuword.dat");
        return;
      case 2:
        this.enterScreen(0);
        this.playMusic();
        return;
      case 3:
        // Restarts the loading sequence from its first step with the tick clock at 0 and music
        // stopped.
        this.loadStep = 0;
        loadCompletedMissions();
        this.stopMidi();
        this.lastTick = 0L;
        return;
      case 4:
        loadStaticImage("/extraframe.png");
        this.gameStateImages = this.resourceLoader.loadFile("/GameStateUI.dat");
        this.coinIcon = loadStaticImage("/number02.png");
        blueText = loadStaticImage("/number01.png");
        background = loadStaticImage("/number05.png");
        linders = loadStaticImage("/numberred.png");
        this.space = loadStaticImage("/icon_itemBlock.png");
        this.maskImage = loadStaticImage("/select01.png");
        this.panelImages = this.resourceLoader.loadFile("talkFrame.dat");
        this.lockImagea = loadStaticImage("/talk_background.png");
        this.buttonImages = this.resourceLoader.loadFile("npcMenu.dat");
        this.effectImages = ResourceLoader.loadImageSheet("/skillicon.png", 13, 16);
        this.scrollBarImage = loadStaticImage("/gundongtiao02.png");
        arrowImage = loadStaticImage("/hit.png");
        this.allDataStore = new EffectPlayer();
        this.allDataStore.load("All.dat");
        this.tabImage = loadStaticImage("/info_equip.png");
        this.clueImage2 = loadStaticImage("/select03.png");
        this.itemKeyImages = this.resourceLoader.loadFile("/itemkey.dat");
        this.moneyBoxImage = loadStaticImage("/moneybox.png");
        this.reloadSkillImages();
        this.altCommandMenu = new EffectPlayer();
        this.altCommandMenu.load("DNF1.dat");
        return;
      case 5:
        this.allDataStore.setIndex(0);
        this.setConversationState(-1, 0);
        return;
      case 6:
        this.itemIndex = 0;
        this.allDataStore.setIndex(0);
        this.setConversationState(7, 0);
        return;
      case 7:
        loadStaticImage("/about.png");
        this.allDataStore.setIndex(0);
        this.setConversationState(-1, 0);
        return;
      case 8:
        this.allDataStore.setIndex(0);
        this.setConversationState(-1, 0);
        return;
      case 9:
        this.setConversationState(14, 15);
    }

  }
}
