import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameData2 extends GameCanvas implements Runnable {
  private int screenState = 0;
  private long lastTick = -1L;
  private String statusText = "";
  private static String mapFile = "0_1.m";
  private TileMap dataFile = null;
  private Player gameData = null;
  private Vector dialogQueue = new Vector(0, 1);
  private Midlet midlet = null;
  private int loadStep = 0;
  public static int panelWidth = 80;
  public static Vector imageCache = new Vector(0, 1);
  private Image[] hudImages = null;
  private Image[] bgImages = null;
  private Image frameImage = null;
  private Image arrowImage = null;
  private Image bannerImage = null;
  private Image iconImage = null;
  private Image frameImage2 = null;
  private Image selectImage = null;
  private String currentMapName = null;
  private EffectPlayer allDataStore = new EffectPlayer();
  /**
   * Width of one CJK glyph in the small system font; it sets how many characters fit on a
   * conversation line.
   */
  private static int chineseCharWidth = (font = Font.getFont(0, 0, 8)).stringWidth("好");
  private Sprite activeDialog = null;
  private int screenMode = 0;
  private int convState = -1;
  private int convSubState = -1;
  private int selectedIndex = 0;
  private int scrollOffset = 0;
  private String[] conversationLines = null;
  private Vector missionList = new Vector(0, 1);
  private Vector activeMonsters = new Vector(0, 1);
  private String[] animNames = new String[]{"3_7", "3_7", "3_7", "3_7", "3_7", "4_2", "4_2", "4_2", "4_2"};
  private BattleMenu battleMenu;
  private static int frameDelay = 0;
  private int actionIndex2 = 0;
  private int hoverIndex = -1;
  private int npcMissionSubIndex = -1;
  private boolean paused = false;

  private void advanceStep() {
    switch(this.loadStep) {
    case 0:
      ++this.loadStep;
      return;
    case 1:
      ++this.loadStep;
      return;
    case 2:
      ++this.loadStep;
      return;
    case 3:
      // Ranks 0 to 6 map to SSS down to D; any other rank keeps the previous name.
      switch(this.gameData.getComboRank()) {
      case 0:
        this.currentMapName = "SSS";
        break;
      case 1:
        this.currentMapName = "SS";
        break;
      case 2:
        this.currentMapName = "S";
        break;
      case 3:
        this.currentMapName = "A";
        break;
      case 4:
        this.currentMapName = "B";
        break;
      case 5:
        this.currentMapName = "C";
        break;
      case 6:
        this.currentMapName = "D";
      }

      ++this.loadStep;
      return;
    case 4:
      ++this.loadStep;
      return;
    case 5:
      ++this.loadStep;
      return;
    case 6:
      ++this.loadStep;
      return;
    case 7:
      // Effect 6 plays once, on the eighth tick of the sequence.
      this.allDataStore.play(6);
      ++this.loadStep;
      return;
    case 8:
      ++this.loadStep;
      return;
    case 9:
      ++this.loadStep;
      return;
    case 10:
      // After the last step the screen switches to 20 and the counter resets, so the sequence can
      // run again.
      this.enterScreen(20);
      this.loadStep = 0;
    default:
    }
  }

  private static void printMapName() {
    System.out.println("g_strMapToLoad: " + mapFile);
  }

  private void setConversationState(int state, int subState) {
    this.convState = state;
    this.convSubState = subState;
  }

  private void updateConversationState() {
    // State 2 is used only while activeMonsters has entries.
    if (this.activeMonsters.size() > 0) {
      this.setConversationState(2, 0);
    } else {
      this.setConversationState(-1, 0);
    }

  }

  /**
   * Returns null when the image cannot be read.
   */
  private static Image loadImage(String path) {
    Image image = null;

    try {
      image = Image.createImage(path);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return image;
  }

  // Draws the digits of value from a strip of equally wide digit glyphs; anchor 20 lays them out rightwards from x.
  public static void drawNumber(Graphics g, int x, int y, long value, Image digitsImage, int glyphCount, int anchor) {
    int digits = countDigits(value);
    int glyphWidth = digitsImage.getWidth() / glyphCount;
    int glyphHeight = digitsImage.getHeight();

    // Takes digits from the ones place up. With value 305 and anchor 20, the 5 lands at x+2w, the
    // 0 at x+w and the 3 at x. Any other anchor draws the ones digit at x and moves left.
    for(int i = 0; i < digits; ++i) {
      int digit = (int)value % 10;
      value /= 10L;
      if (anchor == 20) {
        g.drawRegion(digitsImage, glyphWidth * digit, 0, glyphWidth, glyphHeight, 0, x + (digits - 1 - i) * glyphWidth, y, anchor);
      } else {
        g.drawRegion(digitsImage, glyphWidth * digit, 0, glyphWidth, glyphHeight, 0, x - i * glyphWidth, y, anchor);
      }
    }

  }

  /**
   * Zero counts as one digit. Any value below 10, negatives included, also gives 1.
   */
  public static int countDigits(long value) {
    int count;
    for(count = 1; value > 9L; ++count) {
      value /= 10L;
    }

    return count;
  }

  private void buildConversationLines() {
    String text = "";
    this.hoverIndex = -1;
    this.npcMissionSubIndex = -1;
    // A match from findIndexOf wins; findMissionIndex is only asked when that returns -1.
    this.hoverIndex = this.gameData.findIndexOf(this.activeDialog);
    if (this.hoverIndex == -1) {
      this.npcMissionSubIndex = this.gameData.findMissionIndex(this.activeDialog);
    }

    int index;
    if (this.hoverIndex != -1) {
      index = this.hoverIndex;
      text = this.gameData.getDialogLine(index, 2);
    } else if (this.npcMissionSubIndex != -1) {
      index = this.npcMissionSubIndex;
      text = this.gameData.getDialogLine(index, 2);
    } else if (this.selectedIndex != -1) {
      // Relies on missionList holding an entry at selectedIndex. If the mission is neither offered
      // nor taken, the text stays empty.
      index = this.getCurrentTaskId(this.missionList);
      if (this.activeDialog.hasMission(index)) {
        text = this.activeDialog.getDialogLine(index, 2);
      } else if (this.activeDialog.isTaken(index)) {
        System.out.println("接受任务对白");
        text = this.activeDialog.getDialogLine(index, 1);
      }
    } else {
      text = this.activeDialog.getDefaultLine(1);
    }

    System.out.println("npcConversation: " + text + "_" + text.length());
    // Characters per line; each page holds two lines.
    int charsPerLine = 180 / chineseCharWidth;
    // Rounds up to whole lines, so an exact multiple adds no blank line. Empty text gives 0 lines
    // and an empty page array.
    int lineCount = text.length() / charsPerLine + 1;
    if (text.length() % charsPerLine == 0) {
      --lineCount;
    }

    // Rounds lines up to whole two-line pages.
    int pageCount = lineCount / 2;
    if (lineCount % 2 > 0) {
      ++pageCount;
    }

    this.conversationLines = new String[pageCount];

    int page;
    for(page = 0; page < pageCount; ++page) {
      this.conversationLines[page] = "";
    }

    for(page = 0; page < pageCount; ++page) {
      if (page == pageCount - 1) {
        // Each page spans two lines, so page p covers chars [2*p*charsPerLine,
        // 2*(p+1)*charsPerLine). With charsPerLine 15 and 40 chars, that gives 3 lines and 2
        // pages: 0..30 and 30..40.
        this.conversationLines[page] = text.substring(page * charsPerLine << 1, text.length());
      } else {
        this.conversationLines[page] = text.substring(page * charsPerLine << 1, (page + 1) * charsPerLine << 1);
      }

      System.out.println("conversationText[" + page + "]: " + this.conversationLines[page] + this.conversationLines[page].length());
    }

  }

  private void loadNpcImage() {
    String baseName = "";
    int npcImageIndex = 0;

    // The base name is scriptName up to its first '.'.
    for(int i = 0; i < this.activeDialog.scriptName.length() && this.activeDialog.scriptName.charAt(i) != '.'; ++i) {
      baseName = baseName + this.activeDialog.scriptName.charAt(i);
    }

    // Unknown names fall back to image 1. For example, npc03 loads "/npc051.png".
    npcImageIndex = 1;
    if (baseName.equals("npc01")) {
      npcImageIndex = 1;
    } else if (baseName.equals("npc02")) {
      npcImageIndex = 2;
    } else if (baseName.equals("npc03")) {
      npcImageIndex = 5;
    } else if (baseName.equals("npc04")) {
      npcImageIndex = 6;
    } else if (baseName.equals("npc05")) {
      npcImageIndex = 4;
    } else if (baseName.equals("npc06")) {
      npcImageIndex = 1;
    } else if (baseName.equals("npc07")) {
      npcImageIndex = 3;
    }

    this.frameImage = loadImage("/npc0" + npcImageIndex + "1.png");
  }

  private void collectAvailableMissions() {
    this.missionList.removeAllElements();
    int completedIndex = 0;

    for(int mission = 0; mission < this.activeDialog.missions.size(); ++mission) {
      // A mission is offered only once stat 0 reaches its field 10 and its id is not in
      // completedIds. The list stores mission indices as strings.
      if (this.activeDialog.getMissionField(mission, 10) <= this.gameData.getStat(0)) {
        // Stops at the first completed id matching this mission.
        for(completedIndex = 0; completedIndex < this.gameData.completedIds.size() && Integer.parseInt(this.gameData.completedIds.elementAt(completedIndex).toString()) != this.activeDialog.getMissionId(mission); ++completedIndex) {
          ;
        }

        if (completedIndex == this.gameData.completedIds.size()) {
          this.missionList.addElement(Integer.toString(mission));
        }
      }
    }

  }

  private void collectMissionsOfType(int type) {
    this.activeMonsters.removeAllElements();

    for(int i = 0; i < this.gameData.missions.size(); ++i) {
      if (this.gameData.getMissionField(i, 11) == type) {
        this.activeMonsters.addElement(Integer.toString(i));
      }
    }

    // The list was rebuilt, so the old selection and scroll no longer apply.
    this.selectedIndex = 0;
    this.scrollOffset = 0;
  }

  /**
   * The first pass drops completed missions. The second marks each mission complete or failed from
   * the player's own mission list. The third untakes taken missions the player no longer holds.
   */
  private void syncMissionStates() {
    int j;
    for(int i = 0; i < this.activeDialog.missions.size(); ++i) {
      for(j = 0; j < this.gameData.completedIds.size(); ++j) {
        if (this.activeDialog.getMissionId(i) == Integer.parseInt(this.gameData.completedIds.elementAt(j).toString())) {
          System.out.println("Mission Finished " + this.activeDialog.getMissionName(i));
          this.activeDialog.removeMission(i);
        }
      }
    }

    for(j = 0; j < this.activeDialog.missions.size(); ++j) {
      for(int k = 0; k < this.gameData.missions.size(); ++k) {
        if (this.activeDialog.getMissionId(j) == this.gameData.getMissionId(k)) {
          if (this.gameData.hasMission(k)) {
            this.activeDialog.completeMission(j);
            System.out.println("Mission Complete " + this.activeDialog.getMissionName(j));
          } else {
            this.activeDialog.failMission(j);
            System.out.println("已接但未完成 " + this.activeDialog.getMissionName(j));
          }
        }
      }

      if (this.activeDialog.isTaken(j)) {
        boolean found = false;

        for(int k = 0; k < this.gameData.missions.size(); ++k) {
          if (this.activeDialog.getMissionId(j) == this.gameData.getMissionId(k)) {
            System.out.println("current mission = " + this.gameData.getMissionName(k));
            found = true;
            break;
          }
        }

        if (!found) {
          System.out.println("UnTaken = " + this.activeDialog.getMissionName(j));
          this.activeDialog.untake(j);
        }
      }
    }

  }

  /**
   * Parses the string index stored at selectedIndex in the given list.
   */
  private int getCurrentTaskId(Vector ids) {
    return Integer.parseInt(ids.elementAt(this.selectedIndex).toString());
  }

  private void markMissionsWithTasks() {
    Vector sprites = this.gameData.getMissionStore().getMissions();

    for(int i = 0; i < sprites.size(); ++i) {
      Sprite sprite = (Sprite)sprites.elementAt(i);
      if (sprite.type == 17) {
        boolean hasMission = false;

        for(int mission = 0; mission < sprite.missions.size(); ++mission) {
          if (sprite.getMissionField(mission, 10) <= this.gameData.getStat(0)) {
            int mismatches = 0;

            // Counts completed ids that differ from this mission's id. If every id differs, the
            // mission is still open. With no completed ids, every eligible mission counts as open.
            for(int k = 0; k < this.gameData.completedIds.size(); ++k) {
              if (Integer.parseInt(this.gameData.completedIds.elementAt(k).toString()) != sprite.getMissionId(mission)) {
                ++mismatches;
              }
            }

            if (mismatches == this.gameData.completedIds.size()) {
              hasMission = true;
              System.out.println("has mission: " + sprite.getMissionName(mission));
              // Status 1 is set on the first open mission; status 0 is set only when none is
              // found.
              sprite.setStatus(1);
              break;
            }
          }
        }

        if (!hasMission) {
          sprite.setStatus(0);
        }
      }
    }

  }

  private static Vector loadCompletedMissions() {
    Vector ids = new Vector(0, 1);
    byte[] data;
    if ((data = RmsUtil.loadRecords("dnfcmis")) != null && data.length != 0) {
      // Each id is stored as four bytes.
      for(int i = 0; i < data.length / 4; ++i) {
        byte[] chunk;
        (chunk = new byte[4])[0] = data[i << 2];
        chunk[1] = data[(i << 2) + 1];
        chunk[2] = data[(i << 2) + 2];
        chunk[3] = data[(i << 2) + 3];
        int id = RmsUtil.bytesToInt(chunk);
        ids.addElement(Integer.toString(id));
        System.out.println("已完成任务ID: " + id);
      }

      return ids;
    } else {
      System.out.println("无存档或无数据 loadCompleteMission");
      return ids;
    }
  }

  private void removeFinishedMissions() {
    Vector sprites = this.gameData.getMissionStore().getMissions();

    for(int i = 0; i < sprites.size(); ++i) {
      Sprite sprite = (Sprite)sprites.elementAt(i);
      if (sprite.type == 17) {
        for(int mission = 0; mission < sprite.missions.size(); ++mission) {
          for(int k = 0; k < this.gameData.completedIds.size(); ++k) {
            if (Integer.parseInt(this.gameData.completedIds.elementAt(k).toString()) == sprite.getMissionId(mission)) {
              sprite.removeMission(mission);
              break;
            }
          }
        }
      }
    }

  }

  private void clearDialogs() {
    this.dialogQueue.removeAllElements();
    this.battleMenu = null;
  }

  private void releaseResources() {
    if (this.dataFile != null) {
      this.dataFile.release();
    }

    System.gc();
  }

  public final void hideNotify() {
    stopMidi();
    this.paused = true;
    // Only screen mode 0 reacts. In battle or a menu, audio stops and the player state resets to
    // 0; otherwise screen 33 is shown.
    if (this.screenMode == 0) {
      if (Actor.inBattle || Actor.inMenu) {
        Audio.stop();
        this.gameData.updateState(0);
      } else {
        this.enterScreen(33);
      }
    }

  }

  public final void showNotify() {
  }
}
