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
   private Midlet midlet = null;
   public static int panelWidth = 80;
   /**
    * Shared by all instances. Reward lookup reads imageCache entries as Cooldown items and
    * equipList entries as Unit templates.
    */
   public static Vector imageCache = new Vector(0, 1);
   public static Vector equipList = new Vector(0, 1);
   private Image backgroundImage2 = null;
   private Image[] gameStateImages = null;
   private Image coinIcon = null;
   private static Image barImage = null;
   private Image tipImage = null;
   private Image frameImage = null;
   private Image buttonImage = null;
   private Image cellImage = null;
   private Image arrowImage = null;
   private Image[] barImages = null;
   private Image[] effectImages = null;
   private Image bannerImage = null;
   private Image[] itemKeyImages = null;
   private Image iconImage = null;
   private Image frameImage2 = null;
   private Image selectImage = null;
   private EffectPlayer allDataStore = new EffectPlayer();
   /**
    * The font is assigned inside this initializer. Static fields initialise in textual order, so
    * the three height fields below depend on this line running first.
    */
   private static int chineseCharWidth = (font = Font.getFont(0, 0, 8)).stringWidth("\u597d");
   private static int fontLineHeight = GameData2.font.getHeight() + 2;
   private static int fontHeight = GameData2.font.getHeight();
   private static int boxHeight = GameData2.font.getHeight() + 4;
   private static int[] borderColors = new int[]{0, 9868675, 4866607, 13876386, 10124633, 16639677};
   private Sprite activeDialog = null;
   private int screenMode = 0;
   private int convSubState = -1;
   private int selectedIndex = 0;
   private int visibleRows = 6;
   private int scrollOffset = 0;
   private int cursorIndex2 = 0;
   private int actionIndex3 = 0;
   private int cameraX = 0;
   private Vector missionList = new Vector(0, 1);
   private int menuCursor = 0;
   private int cursorCol;
   private int cursorRow;
   private int cursorPanel = -1;
   private boolean hasSkills = false;
   private Item itemPanel = null;
   private Unit activeCard = null;
   private Vector deckCards = new Vector(0, 1);
   private String dialogText = "";
   private boolean confirmed = false;
   private int actionIndex;
   private final String[] itemCategories = new String[]{"装备", "消耗", "任务"};
   private final String[] menuLabels = new String[]{"主线", "支线", "公共"};
   public static int gridRows = 5;
   public static int gridCols = 5;
   private static int difficultyCode = 42;
   private Unit equipMenu = null;
   private static int frameDelay = 0;
   private TextBox infoPanel = new TextBox(font);

   private void drawBottomBar(Graphics g) {
      // The bar is anchored to the bottom of a 320 px tall screen.
      int y = 320 - this.gameStateImages[0].getHeight();
      g.drawImage(this.gameStateImages[0], 0, y, 20);
      GameData2 gameDataInstance = this;

      int hpPercent;
      int hp = gameDataInstance.gameData.getHp();
      int maxHp;
      int position = y + gameDataInstance.gameStateImages[0].getHeight();
      // hpBarHeight is the missing share of HP scaled to the bar image height. With maxHp 200, hp
      // 150 and a 40 px image: 50*100*40/200/100 = 10 px. maxHp must be nonzero.
      int range = (maxHp = gameDataInstance.gameData.getMaxValue(1)) - hp;
      hpPercent = range * 100 * gameDataInstance.gameStateImages[1].getHeight();
      int hpBarHeight = hpPercent / maxHp / 100;
      // The clipped overlay is skipped at zero HP and whenever the missing part would cover the
      // whole bar.
      if (hp > 0 && hpBarHeight < gameDataInstance.gameStateImages[1].getHeight()) {
         this.drawClippedImage(g, this.gameStateImages[1], 4, position - 3, hpBarHeight, 2);
      }

      gameDataInstance = this;
      int exp = gameDataInstance.gameData.getExp();
      int maxExp;
      position = y + gameDataInstance.gameStateImages[0].getHeight();
      int heightValue = (maxExp = gameDataInstance.gameData.getMaxValue(2)) - exp;
      hpPercent = heightValue * 100 * gameDataInstance.gameStateImages[1].getHeight();
      int expBarHeight = hpPercent / maxExp / 100;
      if (exp > 0 && expBarHeight < gameDataInstance.gameStateImages[1].getHeight()) {
         // The exp bar uses image 4 but measures against the height of image 1. It is
         // right-aligned inside the frame with a 4 px inset.
         this.drawClippedImage(
            g,
            gameDataInstance.gameStateImages[4],
            0 + gameDataInstance.gameStateImages[0].getWidth() - gameDataInstance.gameStateImages[4].getWidth() - 4,
            position - 3,
            expBarHeight,
            2
         );
      }

      gameDataInstance = this;
      this.drawNumber(g, 80, y + 16, gameDataInstance.gameData.getValue(0), barImage, 10, 10);
      gameDataInstance = this;
      g.setColor(16645554);
      // The width reduces to 61*max/value, so getValue(5) must be nonzero. With max 50 and value
      // 100 it is 30 px. The three fills of heights 5, 3 and 1, each starting 2 px lower, give a
      // layered bar.
      g.fillRect(
         142,
         294,
         61 * 100 * gameDataInstance.gameData.getMaxValue(5) / (100 * gameDataInstance.gameData.getValue(5)),
         5
      );
      g.setColor(9754431);
      g.fillRect(
         142,
         296,
         61 * 100 * gameDataInstance.gameData.getMaxValue(5) / (100 * gameDataInstance.gameData.getValue(5)),
         3
      );
      g.setColor(2921486);
      g.fillRect(
         142,
         298,
         61 * 100 * gameDataInstance.gameData.getMaxValue(5) / (100 * gameDataInstance.gameData.getValue(5)),
         1
      );

      // A slot value of -1 means no item is bound. Slots sit 16 px apart (i << 4).
      for (int i = 0; i < 3; i++) {
         gameDataInstance = this;
         if (gameDataInstance.gameData.equippedSlots[i] != -1) {
            Cooldown item = (Cooldown)gameDataInstance.gameData.items.elementAt(gameDataInstance.gameData.equippedSlots[i]);
            item.drawBar(g, 44 + (i << 4), 300, 17);
            this.drawNumber(g, 44 + (i << 4) + 6, 305, item.stage, gameDataInstance.coinIcon, 10, 10);
         }
      }

      g.drawImage(this.gameStateImages[2], 39, 320 - this.gameStateImages[2].getHeight(), 20);
      gameDataInstance = this;
      int[] robotStats = gameDataInstance.gameData.getRobotStats();

      for (int i = 0; i < 4; i++) {
         if (gameDataInstance.gameData.robot.parts[i] != null) {
            g.drawImage(
               gameDataInstance.effectImages[gameDataInstance.gameData.robot.parts[i].getKind()],
               148 + (i << 4),
               316,
               33
            );
            // Part fill height is 16 px scaled by the stat percentage, so 75 gives 12 px. It is
            // cropped from the top of the overlay at effectImages[kind + 4].
            g.drawRegion(
               gameDataInstance.effectImages[gameDataInstance.gameData.robot.parts[i].getKind() + 4],
               0,
               0,
               gameDataInstance.effectImages[0].getWidth(),
               16 * robotStats[i] / 100,
               0,
               148 + (i << 4),
               300,
               17
            );
         }
      }

      g.drawImage(this.gameStateImages[3], 145, 320 - this.gameStateImages[3].getHeight(), 20);
   }

   private void drawCardRow(Graphics g) {
      int y = 280 - this.backgroundImage2.getHeight();
      g.drawImage(this.backgroundImage2, 120, y, 3);

      // party must hold at least 6 units. Cards are spaced 32 px apart (i << 5), starting 5/12 of
      // the background width left of centre. A 192 px background starts them at x = 40.
      for (int i = 0; i < 6; i++) {
         ((Unit)this.gameData.party.elementAt(i))
            .drawImage(g, 120 - this.backgroundImage2.getWidth() * 5 / 12 + (i << 5), y, 3);
      }

      g.drawImage(this.bannerImage, 120 - this.backgroundImage2.getWidth() * 5 / 12 + (this.menuCursor << 5), y, 3);
   }

   private void drawTabbedGrid(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      this.allDataStore.draw(g);
      this.drawOutlinedText(g, this.itemCategories[this.actionIndex], 4603190, 16777215, 120, 55 - fontHeight / 2, 17);
      g.setColor(13282439);

      for (int i = 0; i < gridRows; i++) {
         for (int j = 0; j < gridCols; j++) {
            g.drawImage(this.cellImage, difficultyCode + j * 39, 97 + i * 39, 3);
         }
      }

      int x;
      int y;
      switch (this.actionIndex) {
         case 0:
            int limit = this.gameData.skills.size();
            GameData2 gameDataInstance = this;

            // Cells fill row-major at index k*gridCols + l. Once the index reaches the list size,
            // both counters are set to their limits so both loops end.
            for (int k = 0; k < gridRows; k++) {
               for (int l = 0; l < gridCols; l++) {
                  if (k * gridCols + l < limit) {
                     Unit target = (Unit)this.gameData.skills.elementAt(k * gridCols + l);
                     // Only entries with a positive visible count are drawn; their cells stay
                     // empty otherwise.
                     if (target.visible > 0) {
                        target.drawImage(g, difficultyCode + l * 39, 97 + k * 39, 3);
                     }
                  } else {
                     // list exhausted: leave both loops
                     k = gridRows;
                     l = gridCols;
                  }
               }
            }

            if (gameDataInstance.cursorPanel == 0) {
               g.drawImage(
                  this.bannerImage,
                  difficultyCode + gameDataInstance.cursorCol * 39,
                  97 + gameDataInstance.cursorRow * 39,
                  3
               );
            }
            break;
         case 1:
            limit = this.gameData.items.size();
            gameDataInstance = this;

            for (x = 0; x < gridRows; x++) {
               for (y = 0; y < gridCols; y++) {
                  if (x * gridCols + y < limit) {
                     Cooldown itemx = (Cooldown)this.gameData.items.elementAt(x * gridCols + y);
                     // Items with a zero stage leave their cell blank. Otherwise the stage is
                     // drawn as a count 14 px right and 10 px below the icon centre.
                     if (itemx.stage > 0) {
                        itemx.drawIcon(g, difficultyCode + y * 39, 97 + x * 39, 3);
                        this.drawNumber(g, difficultyCode + y * 39 + 14, 97 + x * 39 + 10, itemx.stage, gameDataInstance.coinIcon, 10, 10);
                     }
                  } else {
                     x = gridRows;
                     y = gridCols;
                  }
               }
            }

            if (gameDataInstance.cursorPanel == 1) {
               g.drawImage(
                  this.bannerImage,
                  difficultyCode + gameDataInstance.cursorCol * 39,
                  97 + gameDataInstance.cursorRow * 39,
                  3
               );
            }
            break;
         case 2:
            limit = this.gameData.equipList.size();
            gameDataInstance = this;

            for (x = 0; x < gridRows; x++) {
               for (y = 0; y < gridCols; y++) {
                  if (x * gridCols + y < limit) {
                     Item itemx = (Item)this.gameData.equipList.elementAt(x * gridCols + y);
                     if (itemx.state > 0) {
                        itemx.drawIcon(g, difficultyCode + y * 39, 97 + x * 39, 3);
                        this.drawNumber(g, difficultyCode + y * 39 + 14, 97 + x * 39 + 10, itemx.state, gameDataInstance.coinIcon, 10, 10);
                     }
                  } else {
                     x = gridRows;
                     y = gridCols;
                  }
               }
            }

            if (gameDataInstance.cursorPanel == 2) {
               g.drawImage(
                  this.bannerImage,
                  difficultyCode + gameDataInstance.cursorCol * 39,
                  97 + gameDataInstance.cursorRow * 39,
                  3
               );
            }
      }

      this.drawBottomBar2(g);
   }

   private void drawSlotBar(Graphics g, int centerX, int bottomY) {
      // The left x of three slots centred on x = 120, each slot its image width plus 5 px. A 40 px
      // image gives 120 - 135/2 = 53.
      int x = 120 - 3 * (this.barImages[0].getWidth() + 5) / 2;

      for (int i = 0; i < 3; i++) {
         g.drawImage(this.barImages[0], x + i * (this.barImages[0].getWidth() + 5), bottomY, 17);
         g.drawImage(
            this.itemKeyImages[i],
            x + i * (this.barImages[0].getWidth() + 5),
            bottomY - this.itemKeyImages[i].getHeight() + 2,
            17
         );
         if (this.gameData.equippedSlots[i] >= 0) {
            Cooldown item = this.gameData.getItemAt(this.gameData.equippedSlots[i]);
            item.drawBar(g, x + i * (this.barImages[0].getWidth() + 5), bottomY + 5, 17);
         }
      }

      g.drawImage(this.barImages[1], x + this.actionIndex3 * (this.barImages[1].getWidth() + 3), bottomY, 17);
   }

   private void drawItemDetail(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(13282439);
      Cooldown item;
      // Modes 29 and 31 read from deckCards instead of the player's inventory. They also show a
      // price in place of the shortcut-key bar.
      if (this.screenMode != 29 && this.screenMode != 31) {
         // The linear index uses gridRows as the row stride. It matches the drawing grid, which
         // uses gridCols, only while both are equal (5 and 5).
         item = this.gameData.getItemAt(this.cursorRow * gridRows + this.cursorCol);
      } else {
         item = (Cooldown)this.deckCards.elementAt(this.cursorRow * gridRows + this.cursorCol);
      }

      g.drawImage(this.cellImage, 30, 60, 3);
      item.drawIcon(g, 30, 60, 3);
      g.drawString(item.getText(0), 120, 78, 33);
      int y = 240 - this.buttonImage.getHeight();
      // The text box runs from y = 78 down to the top of the button image.
      this.infoPanel.setText(item.getText(7), 10, 78, 220, y - 78);
      this.infoPanel.textColor = 11110471;
      this.infoPanel.draw(g);
      if (this.hasSkills || this.screenMode == 29 || this.screenMode == 31) {
         g.setColor(16777215);
         g.drawString("价格：" + item.getField(3), 10, 280, 36);
      } else {
         g.drawImage(this.buttonImage, 120, y, 17);
         g.setColor(11119017);
         g.drawString("选择快捷键", 120, y + this.buttonImage.getHeight() / 2 - fontLineHeight / 2, 17);
         this.drawSlotBar(g, 120, y + this.buttonImage.getHeight() + 15);
      }

      this.allDataStore.draw(g);
      this.drawBottomBar2(g);
      if (this.confirmed) {
         this.drawBannerText(g, this.dialogText);
         y = this.tipImage.getHeight();
         // 160 - y/2 + y equals 160 + y/2. A 40 px tip image places the button at y = 180.
         this.drawConfirmButton(g, 160 - y / 2 + y);
      }

      this.drawItemMenu(g);
   }

   private void updateItemInfo() {
      if (this.screenMode == 24) {
         // Mode 24 shows the party member under menuCursor. Modes 28 and 30 show a deck card, and
         // all other modes show a skill at the grid cursor.
         this.equipMenu = (Unit)this.gameData.party.elementAt(this.menuCursor);
      } else if (this.screenMode != 28 && this.screenMode != 30) {
         this.equipMenu = this.gameData.getSkillAt(this.cursorRow * gridRows + this.cursorCol);
      } else {
         this.equipMenu = (Unit)this.deckCards.elementAt(this.cursorRow * gridRows + this.cursorCol);
      }

      String statsText = "耐久度："
         + this.equipMenu.getStat(5)
         + "|+HP/秒："
         + this.equipMenu.getStat(9)
         + "|力量："
         + this.equipMenu.getStat(7)
         + "|物攻强度："
         + this.equipMenu.getStat(11)
         + "|魔攻强度："
         + this.equipMenu.getStat(13)
         + "|价格："
         + this.equipMenu.getStat(4)
         + "|+MP/秒："
         + this.equipMenu.getStat(10)
         + "|智力："
         + this.equipMenu.getStat(8)
         + "|物攻防御："
         + this.equipMenu.getStat(12)
         + "|魔攻防御："
         + this.equipMenu.getStat(14);
      this.infoPanel.setText(statsText, 10, 78, 220, 202 - boxHeight);
   }

   private void drawCardDetail(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      this.allDataStore.draw(g);
      g.setColor(13282439);
      g.drawImage(this.cellImage, 30, 60, 3);
      this.equipMenu.drawImage(g, 30, 60, 3);
      g.drawString(this.equipMenu.getText(1), 120, 78, 33);
      g.drawString("Lv." + this.equipMenu.getStat(2), 30 + this.cellImage.getWidth() / 2 + 5, 78, 36);
      this.infoPanel.textColor = 11110471;
      this.infoPanel.draw(g);
      this.drawBottomBar2(g);
      GameData2 gameDataInstance = this;
      if (gameDataInstance.hasSkills || gameDataInstance.screenMode == 28) {
         g.setColor(16777215);
         g.drawString("价格：" + gameDataInstance.equipMenu.getStat(4), 10, 280, 36);
      }

      if (gameDataInstance.confirmed) {
         gameDataInstance.drawBannerText(g, gameDataInstance.dialogText);
         int y = gameDataInstance.tipImage.getHeight();
         gameDataInstance.drawConfirmButton(g, 160 - y / 2 + y);
      }

      gameDataInstance.drawItemMenu(g);
   }

   private void drawSkillDetail(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      this.allDataStore.draw(g);
      g.setColor(13282439);
      Item item = this.gameData.getEquipAt(this.cursorRow * gridRows + this.cursorCol);
      g.drawImage(this.cellImage, 30, 60, 3);
      item.drawIcon(g, 30, 60, 3);
      g.drawString(item.getText(0), 120, 78, 33);
      this.infoPanel.setText(item.getText(4), 10, 78, 220, 162);
      this.infoPanel.textColor = 11110471;
      this.infoPanel.draw(g);
      GameData2 gameDataInstance = this;
      if (gameDataInstance.hasSkills || gameDataInstance.screenMode == 28 || gameDataInstance.screenMode == 30) {
         g.setColor(16777215);
         g.drawString("价格：1", 10, 280, 36);
      }
   }

   private void drawQuestList(Graphics g) {
      int y = 55 + boxHeight;
      this.clearScreen(g);
      g.setColor(16777215);
      g.drawString("任务", 120, 55, 17);
      g.drawImage(
         this.buttonImage, 10, y + (this.selectedIndex - this.scrollOffset) * (this.buttonImage.getHeight() - 1), 20
      );
      int end = this.visibleRows;
      // end is clamped so a short list never reads past its last entry.
      if (end >= this.missionList.size()) {
         end = this.missionList.size();
      } else {
         // list longer than the visible rows: draw the scroll bar
         frameDelay = this.buttonImage.getHeight() - 1;
         frameDelay = frameDelay * this.visibleRows - 28;
         g.setColor(11904388);
         g.fillRect(223, 73, 15, frameDelay + 38);
         // The divisor is positive here because this branch only runs when the list is longer than
         // visibleRows. With buttons 30 px tall and 6 rows, the track is 29*6-28 = 146. With 10
         // quests and scrollOffset 2, the arrow sits at 76 + 146*2/4 = 149.
         g.drawImage(this.arrowImage, 230, 76 + frameDelay * this.scrollOffset / (this.missionList.size() - this.visibleRows), 24);
      }

      for (int row = 0; row < end; row++) {
         // missionList holds quest ids whose string form must parse as an int.
         int questId = Integer.parseInt(this.missionList.elementAt(this.scrollOffset + row).toString());
         // Quests with status 2 are drawn in white; all others are grey.
         if (this.activeDialog.getStatus(questId) == 2) {
            g.setColor(16777215);
         } else {
            g.setColor(12961221);
         }

         g.drawString(this.menuLabels[this.activeDialog.getIndex(questId, 11)], 10, y + this.buttonImage.getHeight() / 2 - fontLineHeight / 2 + row * this.buttonImage.getHeight(), 20);
         if (this.activeDialog.isDone(questId)) {
            g.setColor(16763904);
            // Operator precedence makes this x equal to (10 + chineseCharWidth) << 1, twice the
            // sum; a 12 px glyph gives 44.
            g.drawString(this.activeDialog.getName(questId) + "[完成]", 10 + chineseCharWidth << 1, y + this.buttonImage.getHeight() / 2 - fontLineHeight / 2 + row * this.buttonImage.getHeight(), 20);
         }

         if (this.activeDialog.isAccepted(questId)) {
            g.setColor(16763904);
            g.drawString(this.activeDialog.getName(questId) + "[已接]", 10 + chineseCharWidth << 1, y + this.buttonImage.getHeight() / 2 - fontLineHeight / 2 + row * this.buttonImage.getHeight(), 20);
         } else {
            g.drawString(this.activeDialog.getName(questId), 10 + chineseCharWidth << 1, y + this.buttonImage.getHeight() / 2 - fontLineHeight / 2 + row * this.buttonImage.getHeight(), 20);
         }
      }

      this.allDataStore.draw(g);
   }

   private void drawQuestDetail(Graphics g) {
      this.clearScreen(g);
      int y = 280 - (fontLineHeight << 1) - this.buttonImage.getHeight();
      g.drawImage(this.buttonImage, 120, y, 17);
      this.activeDialog.getIndex(this.cameraX, 20);
      this.allDataStore.draw(g);
      g.setColor(16777215);
      g.drawString(this.menuLabels[this.activeDialog.getIndex(this.cameraX, 11)], 10, 40, 20);
      g.drawString(this.activeDialog.getName(this.cameraX), 120, 40, 17);
      this.infoPanel.setText(this.activeDialog.getText(this.cameraX, 6), 10, 40 + fontLineHeight, 220, y - (fontLineHeight << 1) - 40);
      this.infoPanel.textColor = 11110471;
      this.infoPanel.draw(g);
      g.drawString("任务奖励", 120, y + this.buttonImage.getHeight() / 2 - fontLineHeight / 2, 17);
      this.drawRewardList(g, 15, y + this.buttonImage.getHeight(), this.activeDialog);
   }

   /**
    * A kind of 19 matches items in imageCache by id, and a kind of 21 matches units in equipList.
    * Every id match is added, and other kinds give nothing. kinds must be at least as long as
    * values.
    */
   private Vector collectQuestRewards(Sprite quest) {
      Vector values = quest.getValueList(this.cameraX, 5);
      Vector kinds = quest.getKindList(this.cameraX, 5);
      Vector result = new Vector(0, 1);

      int rewardId;
      for (int i = 0; i < values.size(); i++) {
         Sprite sprite = null;
         if (Integer.parseInt(kinds.elementAt(i).toString()) == 19) {
            // a value of -1 stands for a random reward of that kind
            if (Integer.parseInt(values.elementAt(i).toString()) != -1) {
               for (int j = 0; j < imageCache.size(); j++) {
                  Cooldown item = (Cooldown)imageCache.elementAt(j);
                  if (Integer.parseInt(values.elementAt(i).toString()) == item.id) {
                     // The shared imageCache instance itself is added. Kind 21 rewards, by
                     // contrast, are built as new Unit objects from the template.
                     sprite = (Cooldown)imageCache.elementAt(j);
                     result.addElement(sprite);
                  }
               }
            } else {
               // The bounds passed are 0 and the last index of imageCache.
               rewardId = RmsUtil.randomInt(0, imageCache.size() - 1);
               sprite = (Cooldown)imageCache.elementAt(rewardId);
               result.addElement(sprite);
            }
         } else if (Integer.parseInt(kinds.elementAt(i).toString()) == 21) {
            if (Integer.parseInt(values.elementAt(i).toString()) != -1) {
               for (int j = 0; j < equipList.size(); j++) {
                  Unit unit = (Unit)equipList.elementAt(j);
                  if (Integer.parseInt(values.elementAt(i).toString()) == unit.id) {
                     sprite = new Unit((Unit)equipList.elementAt(j));
                     result.addElement(sprite);
                  }
               }
            } else {
               rewardId = RmsUtil.randomInt(0, equipList.size() - 1);
               sprite = new Unit((Unit)equipList.elementAt(rewardId));
               result.addElement(sprite);
            }
         }
      }

      return result;
   }

   private void drawRewardList(Graphics g, int x, int y, Sprite quest) {
      g.setColor(16777215);
      Vector rewards = this.collectQuestRewards(quest);

      for (int i = 0; i < rewards.size(); i++) {
         Sprite sprite = (Sprite)rewards.elementAt(i);
         if (sprite.kind == 19) {
            Cooldown item = (Cooldown)rewards.elementAt(i);
            // Rewards are laid out in one row, each cell its width plus 2 px apart, with the icon
            // inset 4 px.
            g.drawImage(this.cellImage, x + i * (this.cellImage.getWidth() + 2), y, 20);
            item.drawIcon(g, x + 4 + i * (this.cellImage.getWidth() + 2), y + 4, 20);
         } else {
            sprite = (Sprite)rewards.elementAt(i);
            if (sprite.kind == 21) {
               Unit unit = (Unit)rewards.elementAt(i);
               g.drawImage(this.cellImage, x + i * (this.cellImage.getWidth() + 2), y, 20);
               unit.drawImage(g, x + 4 + i * (this.cellImage.getWidth() + 2), y + 4, 20);
            }
         }
      }

      // The coin and experience amounts are read from fields 4 and 3 of the current quest. They
      // are drawn right-aligned at x = 230.
      long coins = quest.getIndex(this.cameraX, 4);
      long levelup = quest.getIndex(this.cameraX, 3);
      g.drawString("金币" + " +" + coins, 230, y, 24);
      g.drawString("经验" + " +" + levelup, 230, y + fontLineHeight, 24);
   }
}
