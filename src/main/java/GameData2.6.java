import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas whose handlers take MIDP key codes: 50, 52, 53, 54 and 56 are KEY_NUM2, 4, 5, 6 and
 * 8, while 1, 2, 5, 6 and 8 are the UP, LEFT, RIGHT, DOWN and FIRE game actions. Each handler
 * treats a digit and its matching game action as the same input, -6 or 53 (often with 8) as
 * confirm, and -7 as back.
 */
public final class GameData2 extends GameCanvas implements Runnable {
    private int screenState = 0;

    private String messageText = "";

    private static String mapFile = "0_1.m";

    private Player gameData = null;

    private Midlet midlet = null;

    private int loadStep = 0;

    public static int baseValue = 80;

    private Image[] buttonImages = null;

    private Image frameImage = null;

    private Image arrowImage = null;

    private Image[] barImages = null;

    private Image bannerImage = null;

    private Image iconImage = null;

    private Image frameImage2 = null;

    private Image selectImage = null;

    private EffectPlayer altCommandMenu = new EffectPlayer();

    // Also sets up the shared small font; the value is the width of one CJK glyph in it.
    private static int charWidth = (font = Font.getFont(0, 0, 8)).stringWidth("\u597d");

    private InGameObject activeDialog = null;

    private int selectedIndex = 0;

    private int visibleRows = 6;

    private int scrollOffset = 0;

    private int listScroll = 0;

    private int detailIndex = 0;

    /**
     * Number of rows visible in the two-list screens.
     */
    private int maxLevel = 6;

    private int cursorIndex2 = 0;

    private int actionIndex3 = 0;

    private boolean cursorWraps = true;

    private int cameraX = 0;

    private int z0 = 0;

    private Vector activeMonsters = new Vector(0, 1);

    private boolean needsRefresh = false;

    private int menuCursor = 0;

    private int cursorCol;

    private int cursorRow;

    /**
     * -1 means no inventory tab is open; otherwise it is the tab index in tabNames.
     */
    private int openedTab = -1;

    private Scene scene;

    private boolean hasSkills = false;

    private Item itemPanel = null;

    private Unit activeCard = null;

    private Cooldown itemView = null;

    private Vector deckCards = new Vector(0, 1);

    private String dialogText = "";

    /**
     * True while a message in dialogText is up and waiting for 8 or 53.
     */
    private boolean confirmed = false;

    private String[] helpTitles = new String[]{"基本操作", "任务说明", "物品装备", "怪物说明", "细节说明"};

    private int helpCursor = 0;

    private int actionIndex;

    private final String[] tabNames = new String[]{"装备", "消耗", "任务"};

    private final String[] missionTypeNames = new String[]{"主线任务", "支线任务", "公共任务"};

    /**
     * Row stride used to turn a grid cursor into a slot index.
     */
    public static int gridRows = 5;

    public static int gridCols = 5;

    private static int difficultyCode = 42;

    private static int frameDelay = 0;

    /**
     * True while the actionNames menu (equip or discard) is open.
     */
    private boolean confirmPending = false;

    private static String[] actionNames = new String[]{"装备", "丢掉"};

    private int actionIndex2 = 0;

    private TextBox infoPanel = new TextBox(font);

    private void handleMenuKey2(int paramInt) {
        switch (paramInt) {
            case -7:
                // Screen state 6 returns with setScreen and plays effect 3, while other states go
                // through enterScreen.
                if (this.screenState == 6) {
                    this.altCommandMenu.playEffect(3);
                    setScreen(1);
                    return;
                }
                enterScreen(33);
                return;
            case -6:
            case 8:
            case 53:
                // Every help page uses the same text box: x 15, y 45, 210 wide and 230 high.
                switch (this.helpCursor) {
                    case 0:
                        this.infoPanel.setContent(this.controlsHelp, 15, 45, 210, 230);
                        break;
                    case 1:
                        this.infoPanel.setContent(this.questHelp, 15, 45, 210, 230);
                        break;
                    case 2:
                        this.infoPanel.setContent(this.itemHelp, 15, 45, 210, 230);
                        break;
                    case 3:
                        this.infoPanel.setContent(this.monsterHelp, 15, 45, 210, 230);
                        break;
                    case 4:
                        this.infoPanel.setContent(this.skillHelp, 15, 45, 210, 230);
                        break;
                }
                if (this.screenState == 6) {
                    setScreen(8);
                } else {
                    enterScreen(40);
                }
                return;
            case 1:
            case 50:
                if (this.helpCursor > 0) {
                    this.helpCursor--;
                    return;
                }
                // Up from the first title wraps to the last one, and down from the last wraps to
                // the first.
                this.helpCursor = this.helpTitles.length - 1;
                return;
            case 6:
            case 56:
                if (this.helpCursor < this.helpTitles.length - 1) {
                    this.helpCursor++;
                    return;
                }
                this.helpCursor = 0;
                return;
        }
    }

    private void handleActionKey(int paramInt) {
        // A first confirm only opens the actionNames menu, which has two entries. While it is
        // open, this branch takes every key and the grid keys below are not reached.
        if (this.confirmPending) {
            switch (paramInt) {
                case 6:
                case 56:
                    this.actionIndex2++;
                    this.actionIndex2 = RmsUtil.wrapIndex(this.actionIndex2, actionNames.length);
                    return;
                case 1:
                case 50:
                    this.actionIndex2--;
                    this.actionIndex2 = RmsUtil.wrapIndex(this.actionIndex2, actionNames.length);
                    return;
                case -6:
                case 8:
                case 53:
                    if (this.actionIndex2 == 0) {
                        this.itemView = this.gameData.getItemAt(this.cursorRow * gridRows + this.cursorCol);
                        if (!this.hasSkills) {
                            if (this.itemView.ready)
                                this.gameData.equippedSlots[this.actionIndex3] = this.cursorRow * gridRows + this.cursorCol;
                        } else {
                            enterScreen(27);
                        }
                    } else if (this.actionIndex2 == 1) {
                        // Discarding must also clear any of the three equipped slots that point at
                        // this cell, using -1 for empty, before the item's stage is zeroed.
                        for (int b = 0; b < 3; b++) {
                            if (this.gameData.equippedSlots[b] == this.cursorRow * gridRows + this.cursorCol)
                                this.gameData.equippedSlots[b] = -1;
                        }
                        this.gameData.getItemAt(this.cursorRow * gridRows + this.cursorCol).stage = 0;
                        enterScreen(19);
                    }
                    this.confirmPending = false;
                    return;
                case -7:
                    this.confirmPending = false;
                    setConversationState(12, 0);
                    return;
            }
            return;
        }
        switch (paramInt) {
            case 5:
            case 54:
                this.actionIndex3++;
                break;
            case 2:
            case 52:
                this.actionIndex3--;
                break;
            case -6:
            case 8:
            case 53:
                this.itemView = this.gameData.getItemAt(this.cursorRow * gridRows + this.cursorCol);
                if (!this.hasSkills) {
                    if (!this.confirmPending) {
                        this.confirmPending = true;
                        return;
                    }
                    if (this.itemView.ready)
                        this.gameData.equippedSlots[this.actionIndex3] = this.cursorRow * gridRows + this.cursorCol;
                } else {
                    enterScreen(27);
                }
                break;
            case -7:
                enterScreen(19);
                break;
        }
        // There are three equip slots, so actionIndex3 wraps within 0..2 here. handleSlotNavKey
        // lets it reach 3.
        this.actionIndex3 = RmsUtil.wrapIndex(this.actionIndex3, 3);
    }

    private void handleShopKey(int paramInt) {
        // While a message box from dialogText is up, only 8 and 53 dismiss it; every other key, -6
        // included, is swallowed.
        if (this.confirmed) {
            if (paramInt == 8 || paramInt == 53) {
                this.confirmed = false;
                backupHitAreas();
            }
            return;
        }
        if (this.confirmPending) {
            switch (paramInt) {
                case 6:
                case 56:
                    this.actionIndex2++;
                    this.actionIndex2 = RmsUtil.wrapIndex(this.actionIndex2, actionNames.length);
                    return;
                case 1:
                case 50:
                    this.actionIndex2--;
                    this.actionIndex2 = RmsUtil.wrapIndex(this.actionIndex2, actionNames.length);
                    return;
                case -6:
                case 8:
                case 53:
                    if (this.actionIndex2 == 0) {
                        if (!this.confirmed) {
                            this.activeCard = this.gameData.getSkillAt(this.cursorRow * gridRows + this.cursorCol);
                            if (!this.hasSkills) {
                                // getPrice(2) is compared with getStat(0), and failing shows
                                // "等级不够" (level too low). The party slot is replaced only when the
                                // unit now in it has visible == 0; otherwise screen 32 is shown.
                                // Stats refresh on both paths.
                                if (this.activeCard.getPrice(2) <= this.gameData.getStat(0)) {
                                    Unit unit = (Unit) this.gameData.party.elementAt(this.activeCard.partySlot);
                                    if (unit.visible == 0) {
                                        this.gameData.party.setElementAt(new Unit(this.activeCard), this.activeCard.partySlot);
                                        this.activeCard.visible = 0;
                                        enterScreen(19);
                                    } else {
                                        enterScreen(32);
                                    }
                                } else {
                                    this.dialogText = "等级不够";
                                    this.confirmed = true;
                                }
                                this.gameData.refreshStats();
                            } else {
                                enterScreen(26);
                            }
                        }
                    } else if (this.actionIndex2 == 1) {
                        this.gameData.getSkillAt(this.cursorRow * gridRows + this.cursorCol).visible = 0;
                        enterScreen(19);
                    }
                    this.confirmPending = false;
                    return;
                case -7:
                    this.confirmPending = false;
                    setConversationState(12, 0);
                    return;
            }
            return;
        }
        switch (paramInt) {
            case -7:
                if (!this.confirmed) {
                    enterScreen(19);
                    return;
                }
                break;
            case -6:
            case 8:
            case 53:
                if (!this.confirmed) {
                    this.activeCard = this.gameData.getSkillAt(this.cursorRow * gridRows + this.cursorCol);
                    if (!this.hasSkills) {
                        if (!this.confirmPending) {
                            this.confirmPending = true;
                            setConversationState(7, 0);
                            return;
                        }
                        if (this.activeCard.getPrice(2) <= this.gameData.getStat(0)) {
                            Unit unit = (Unit) this.gameData.party.elementAt(this.activeCard.partySlot);
                            if (unit.visible == 0) {
                                this.gameData.party.setElementAt(new Unit(this.activeCard), this.activeCard.partySlot);
                                this.activeCard.visible = 0;
                                enterScreen(19);
                            } else {
                                enterScreen(32);
                            }
                        } else {
                            this.dialogText = "等级不够";
                            this.confirmed = true;
                        }
                        this.gameData.refreshStats();
                        return;
                    }
                    enterScreen(26);
                }
                break;
        }
    }

    private void handleSellKey(int paramInt) {
        switch (paramInt) {
            case -7:
                enterScreen(19);
                return;
            case 53:
            case -6:
                // With hasSkills set, the chosen slot is kept in itemPanel for screen 44.
                // Otherwise the slot's state is cleared after entering screen 19.
                if (this.hasSkills) {
                    this.itemPanel = this.gameData.getItemSlot(this.cursorRow * gridRows + this.cursorCol);
                    enterScreen(44);
                    return;
                }
                enterScreen(19);
                this.gameData.getItemSlot(this.cursorRow * gridRows + this.cursorCol).state = 0;
                break;
        }
    }

    private void handleUseItemKey(int paramInt) {
        switch (paramInt) {
            case -6:
            case 53:
                // The credit is read from activeCard before resetSkillCount is called on it.
                this.gameData.addMoney(this.activeCard.getPrice(4));
                Player.resetSkillCount(this.activeCard);
                enterScreen(19);
                backupHitAreas();
                return;
            case -7:
                enterScreen(22);
                backupHitAreas();
                return;
        }
    }

    private void handleBuyKey(int paramInt) {
        switch (paramInt) {
            case -6:
            case 53:
                // Credit is price 3 times stage, so price 20 at stage 3 gives 60. Stage is read
                // before resetItemCount runs on the same item.
                this.gameData.addMoney(this.itemView.getPrice(3) * this.itemView.stage);
                Player.resetItemCount(this.itemView);
                enterScreen(19);
                backupHitAreas();
                return;
            case -7:
                enterScreen(21);
                backupHitAreas();
                return;
        }
    }

    private void handlePartyKey(int paramInt) {
        switch (paramInt) {
            case -7:
                enterScreen(1);
                return;
            case -6:
            case 8:
            case 53:
                // Entry 0 of the party cannot be chosen here. The unit is hidden only when
                // tryAddItem accepts it.
                if (this.menuCursor > 0) {
                    if (this.gameData.tryAddItem((Unit) this.gameData.party.elementAt(this.menuCursor), false)) {
                        Unit unit = (Unit) this.gameData.party.elementAt(this.menuCursor);
                        unit.visible = 0;
                    }
                    enterScreen(1);
                    this.gameData.refreshStats();
                }
                break;
        }
    }

    /**
     * actionIndex3 cycles through four positions, 0 to 3, wrapping at both ends.
     */
    private void handleSlotNavKey(int paramInt) {
        switch (paramInt) {
            case 2:
            case 52:
                if (this.actionIndex3 > 0) {
                    this.actionIndex3--;
                    return;
                }
                this.actionIndex3 = 3;
                return;
            case 5:
            case 54:
                if (this.actionIndex3 < 3) {
                    this.actionIndex3++;
                    return;
                }
                this.actionIndex3 = 0;
                return;
            case -7:
                enterScreen(10);
                return;
        }
    }

    private void handleListKey(int paramInt) {
        // This size belongs to list 0; the cases below replace it when list 1 is shown.
        int i = this.gameData.getRobotCircles().size();
        switch (paramInt) {
            case 2:
            case 52:
            case 5:
            case 54:
                // Left or right flips between the two lists, and all three cursor fields restart
                // at 0 so an index from the longer list never reaches the shorter one.
                if (this.actionIndex == 0) {
                    this.cursorWraps = false;
                    this.actionIndex = 1;
                } else if (this.actionIndex == 1) {
                    this.cursorWraps = true;
                    this.actionIndex = 0;
                }
                this.cursorIndex2 = 0;
                this.listScroll = 0;
                this.detailIndex = 0;
                return;
            case 56:
            case 6:
                if (this.actionIndex == 1)
                    i = this.gameData.getRobotSlots().size();
                // detailIndex is the absolute list position, cursorIndex2 the visible row and
                // listScroll the first shown entry, with maxLevel rows in view. With 10 entries,
                // moving from 5 to 6 raises listScroll to 1 and cursorIndex2 stays 5; listScroll
                // stops at size - maxLevel, here 4.
                if (this.detailIndex < i - 1) {
                    this.detailIndex++;
                    if (this.detailIndex >= this.maxLevel && this.listScroll < i - this.maxLevel)
                        this.listScroll++;
                    if (this.cursorIndex2 < this.maxLevel - 1) {
                        this.cursorIndex2++;
                        return;
                    }
                }
                return;
            case 50:
            case 1:
                if (this.actionIndex == 1)
                    i = this.gameData.getRobotSlots().size();
                if (this.detailIndex > 0) {
                    this.detailIndex--;
                    if (this.detailIndex < i - this.maxLevel && this.listScroll > 0)
                        this.listScroll--;
                    if (this.cursorIndex2 > 0) {
                        this.cursorIndex2--;
                        return;
                    }
                }
                return;
            case -6:
            case 8:
            case 53:
                if (this.actionIndex == 0) {
                    if (this.gameData.getRobotCircles().size() > 0)
                        enterScreen(6);
                } else if (this.actionIndex == 1 && this.gameData.getRobotSlots().size() > 0) {
                    enterScreen(7);
                }
                return;
            case -7:
                this.cursorWraps = true;
                enterScreen(3);
                return;
        }
    }

    private void handleBuyListKey(int paramInt) {
        if (this.confirmed) {
            if (paramInt == 8 || paramInt == 53) {
                this.confirmed = false;
                backupHitAreas();
            }
            return;
        }
        switch (paramInt) {
            case -6:
                Unit2 unit2 = (Unit2) this.gameData.getRobotCircles().elementAt(this.detailIndex);
                if (unit2.getPrice() > this.gameData.getStat(10)) {
                    this.dialogText = "金钱不足";
                    this.confirmed = true;
                    return;
                }
                // The price is subtracted by adding its negative. The check above ensures it is
                // not more than getStat(10), which is the same stat the message calls money.
                this.gameData.addMoney(-1 * unit2.getPrice());
                this.gameData.robot.background[unit2.getIndex()][1] = unit2.getValue();
                this.cursorIndex2 = 0;
                this.listScroll = 0;
                this.detailIndex = 0;
                this.gameData.robot.commitChanges();
                this.gameData.robot.saveChanges();
                enterScreen(43);
                return;
            case -7:
                enterScreen(5);
                return;
        }
    }

    private void handleRedeemKey(int paramInt) {
        if (this.confirmed) {
            if (paramInt == 8 || paramInt == 53) {
                this.confirmed = false;
                backupHitAreas();
            }
            return;
        }
        switch (paramInt) {
            case -6:
                // Only -6 buys here; 8 and 53 have no effect unless a message box is up.
                Unit2 unit21 = (Unit2) this.gameData.getRobotSlots().elementAt(this.detailIndex);
                if (unit21.getPrice() > this.gameData.getStat(10)) {
                    this.dialogText = "金钱不够";
                    this.confirmed = true;
                } else {
                    this.gameData.addMoney(-1 * unit21.getPrice());
                    // The list shrinks here, so the cursor fields are reset to 0 below to keep
                    // detailIndex in range. unit21 was read before the removal, so its index and
                    // value stay usable.
                    this.gameData.getRobotSlots().removeElementAt(this.detailIndex);
                    this.gameData.robot.backgroundImage[unit21.getIndex()][0] = 1;
                    this.gameData.robot.backgroundImage[unit21.getIndex()][1] = unit21.getValue();
                    this.cursorIndex2 = 0;
                    this.listScroll = 0;
                    this.detailIndex = 0;
                    this.gameData.robot.commitChanges();
                    this.gameData.robot.saveChanges();
                    this.gameData.tryAddItem(this.gameData.getMember(0), false);
                    enterScreen(43);
                }
                return;
            case -7:
                enterScreen(5);
                return;
        }
    }

    private void handleSecondListKey(int paramInt) {
        int i = this.gameData.getRobotAlerts().size();
        switch (paramInt) {
            case 2:
            case 52:
            case 5:
            case 54:
                if (this.actionIndex == 0) {
                    this.cursorWraps = false;
                    this.actionIndex = 1;
                } else if (this.actionIndex == 1) {
                    this.cursorWraps = true;
                    this.actionIndex = 0;
                }
                this.cursorIndex2 = 0;
                this.listScroll = 0;
                this.detailIndex = 0;
                return;
            case 56:
            case 6:
                if (this.actionIndex == 1)
                    i = this.gameData.getRobotItems().size();
                if (this.detailIndex < i - 1) {
                    this.detailIndex++;
                    if (this.detailIndex >= this.maxLevel && this.listScroll < i - this.maxLevel)
                        this.listScroll++;
                    if (this.cursorIndex2 < this.maxLevel - 1) {
                        this.cursorIndex2++;
                        return;
                    }
                }
                return;
            case 50:
            case 1:
                if (this.actionIndex == 1)
                    i = this.gameData.getRobotItems().size();
                if (this.detailIndex > 0) {
                    this.detailIndex--;
                    if (this.detailIndex < i - this.maxLevel && this.listScroll > 0)
                        this.listScroll--;
                    if (this.cursorIndex2 > 0) {
                        this.cursorIndex2--;
                        return;
                    }
                }
                return;
            case -6:
            case 8:
            case 53:
                if (this.actionIndex == 0) {
                    if (this.gameData.getRobotAlerts().size() > 0)
                        enterScreen(11);
                } else if (this.actionIndex == 1 && this.gameData.getRobotItems().size() > 0) {
                    enterScreen(12);
                }
                return;
            case -7:
                this.cursorWraps = true;
                enterScreen(18);
                return;
        }
    }

    private void handleGridKey(int paramInt) {
        switch (paramInt) {
            case 2:
            case 52:
                this.cursorCol--;
                break;
            case 5:
            case 54:
                this.cursorCol++;
                break;
            case 1:
            case 50:
                this.cursorRow--;
                break;
            case 6:
            case 56:
                this.cursorRow++;
                break;
            case -6:
            case 8:
            case 53: {
                // Cells past the end of deckCards are empty and ignore confirm. The slot index is
                // row * gridRows + col, so with both sizes 5, row 2 col 3 is slot 13.
                int i = this.cursorRow * gridRows + this.cursorCol;
                if (i < this.deckCards.size()) {
                    InGameObject aInGameObject = (InGameObject) this.deckCards.elementAt(i);
                    // The cast depends on kind: 21 entries are Units and 19 entries are Cooldowns.
                    // Any other kind does nothing.
                    if (aInGameObject.kind == 21) {
                        Unit unit = (Unit) this.deckCards.elementAt(i);
                        if (unit.visible > 0)
                            enterScreen(28);
                        break;
                    }
                    if (aInGameObject.kind == 19) {
                        Cooldown cooldown = (Cooldown) this.deckCards.elementAt(i);
                        if (cooldown.stage > 0)
                            enterScreen(29);
                    }
                }
                break;
            }
            case -7:
                this.cursorCol = 0;
                this.cursorRow = 0;
                enterScreen(3);
                break;
        }
        // Wrapping runs after every key, including back, so the cursor never leaves the gridCols
        // by gridRows area. One step left from col 0 lands on col 4.
        this.cursorCol = RmsUtil.wrapIndex(this.cursorCol, gridCols);
        this.cursorRow = RmsUtil.wrapIndex(this.cursorRow, gridRows);
    }

    private void handleSellConfirmKey(int paramInt) {
        switch (paramInt) {
            case -7:
                enterScreen(29);
                backupHitAreas();
                return;
            case -6: {
                int i = this.cursorRow * gridRows + this.cursorCol;
                InGameObject aItem = (Cooldown) this.deckCards.elementAt(i);
                // Money is spent only when tryAddItem accepts the item, so a rejected add costs
                // nothing.
                if (this.gameData.tryAddItem(aItem, false))
                    this.gameData.spendMoney(aItem.getPrice(3));
                enterScreen(8);
                backupHitAreas();
                break;
            }
        }
    }

    /**
     * Back leaves only when no message box is up, then falls through the checks below without
     * effect. Confirm with -6 while a message box is up is ignored.
     */
    private void handleConfirmKey(int paramInt) {
        switch (paramInt) {
            case -7:
                if (!this.confirmed)
                    enterScreen(8);
                break;
        }
        if ((paramInt == 8 || paramInt == 53) && this.confirmed) {
            this.confirmed = false;
            backupHitAreas();
        } else if (paramInt == 8 || paramInt == 53 || paramInt == -6) {
            if (!this.confirmed) {
                Unit unit = (Unit) this.deckCards.elementAt(this.cursorRow * gridRows + this.cursorCol);
                // The buy is blocked when getStat(10) is below the unit's price 4, and "金币不足" (not
                // enough gold) is shown instead of screen 30.
                if (this.gameData.getStat(10) < unit.getPrice(4)) {
                    this.dialogText = "金币不足";
                    this.confirmed = true;
                } else {
                    enterScreen(30);
                }
            }
        }
    }

    private void handleSellItemKey(int paramInt) {
        switch (paramInt) {
            case -7:
                enterScreen(23);
                backupHitAreas();
                return;
        }
        if (paramInt == 8 || paramInt == 53 || paramInt == -6) {
            // The credit here is a fixed 1. The screen returns to 19 after resetEquipCount.
            this.gameData.addMoney(1);
            Player.resetEquipCount(this.itemPanel);
            enterScreen(19);
            backupHitAreas();
        }
    }

    private void handleBuyConfirmKey(int paramInt) {
        switch (paramInt) {
            case -7:
                if (!this.confirmed)
                    enterScreen(8);
                break;
        }
        if ((paramInt == 8 || paramInt == 53) && this.confirmed) {
            this.confirmed = false;
            backupHitAreas();
        } else if (paramInt == 8 || paramInt == 53 || paramInt == -6) {
            if (!this.confirmed) {
                Cooldown cooldown = (Cooldown) this.deckCards.elementAt(this.cursorRow * gridRows + this.cursorCol);
                // Same gate as the unit purchase, but using the Cooldown's price 3, before screen
                // 31.
                if (this.gameData.getStat(10) < cooldown.getPrice(3)) {
                    this.dialogText = "金币不足";
                    this.confirmed = true;
                } else {
                    enterScreen(31);
                }
            }
        }
    }

    /**
     * openedTab == -1 means the tab row has focus and the keys pick a tab. Once a tab is opened,
     * the keys move the grid cursor.
     */
    private void handleInventoryKey(int paramInt) {
        // No tab opened yet: the keys move between the tabs
        if (this.openedTab == -1) {
            switch (paramInt) {
                case -7:
                    if (!this.hasSkills) {
                        enterScreen(18);
                        return;
                    }
                    // Back while hasSkills is set clears the flag and returns to screen 3 rather
                    // than 18.
                    this.hasSkills = false;
                    enterScreen(3);
                    return;
                case -6:
                case 8:
                case 53:
                    setConversationState(2, 0);
                    this.openedTab = this.actionIndex;
                    return;
                case 2:
                case 52:
                    this.actionIndex--;
                    this.actionIndex = RmsUtil.wrapIndex(this.actionIndex, this.tabNames.length);
                    return;
                case 5:
                case 54:
                    this.actionIndex++;
                    this.actionIndex = RmsUtil.wrapIndex(this.actionIndex, this.tabNames.length);
                    break;
            }
            return;
        }
        switch (paramInt) {
            case -7:
                setConversationState(7, 0);
                // Closing a tab also puts the grid cursor back at the top-left cell, so the next
                // tab opens at slot 0.
                this.openedTab = -1;
                this.cursorCol = 0;
                this.cursorRow = 0;
                break;
            case -6:
            case 8:
            case 53:
                // The lookup follows actionIndex, which equals openedTab, because actionIndex is
                // not changed while a tab is open. A null result means an empty cell, and no
                // screen opens.
                switch (this.actionIndex) {
                    case 0:
                        if (this.gameData.getSkillAt(this.cursorRow * gridRows + this.cursorCol) != null)
                            enterScreen(22);
                        break;
                    case 1:
                        if (this.gameData.getItemAt(this.cursorRow * gridRows + this.cursorCol) != null)
                            enterScreen(21);
                        break;
                    case 2:
                        if (this.gameData.getItemSlot(this.cursorRow * gridRows + this.cursorCol) != null)
                            enterScreen(23);
                        break;
                }
                break;
            case 1:
            case 50:
                this.cursorRow--;
                break;
            case 2:
            case 52:
                this.cursorCol--;
                break;
            case 5:
            case 54:
                this.cursorCol++;
                break;
            case 6:
            case 56:
                this.cursorRow++;
                break;
        }
        this.cursorCol = RmsUtil.wrapIndex(this.cursorCol, gridCols);
        this.cursorRow = RmsUtil.wrapIndex(this.cursorRow, gridRows);
    }

    private void handleDiscardKey(int paramInt) {
        switch (paramInt) {
            case -6:
            case 8:
            case 53:
                // Screen 17 is entered only when cameraX is neither a skill nor an item already
                // held; otherwise confirm does nothing.
                if (this.gameData.hasSkill(this.cameraX) || this.gameData.hasItem(this.cameraX))
                    return;
                enterScreen(17);
                return;
            case -7:
                enterScreen(13);
                return;
        }
    }

    private void handleDiscardConfirmKey(int paramInt) {
        switch (paramInt) {
            case -6:
            case 8:
            case 53:
                this.gameData.learnSkill(this.cameraX);
                enterScreen(13);
                backupHitAreas();
                return;
            case -7:
                enterScreen(15);
                backupHitAreas();
                return;
        }
    }

    private void handleMissionKey(int paramInt) {
        switch (paramInt) {
            case 2:
            case 52:
                this.actionIndex--;
                this.actionIndex = RmsUtil.wrapIndex(this.actionIndex, this.missionTypeNames.length);
                // A type change rebuilds activeMonsters for the new type before the conversation
                // state is updated.
                collectMissionsOfType(this.actionIndex);
                updateConversationState();
                break;
            case 5:
            case 54:
                this.actionIndex++;
                this.actionIndex = RmsUtil.wrapIndex(this.actionIndex, this.missionTypeNames.length);
                collectMissionsOfType(this.actionIndex);
                updateConversationState();
                break;
            case 50:
            case 1:
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    if (this.selectedIndex < this.scrollOffset)
                        this.scrollOffset--;
                    break;
                }
                // Up from the top wraps to the last entry and scrolls so it is visible. With 10
                // entries and 6 rows, selectedIndex becomes 9 and scrollOffset 4. On an empty list
                // this sets selectedIndex to -1.
                this.selectedIndex = this.activeMonsters.size() - 1;
                if (this.activeMonsters.size() > this.visibleRows) {
                    this.scrollOffset = this.activeMonsters.size() - this.visibleRows;
                    break;
                }
                this.scrollOffset = 0;
                break;
            case 56:
            case 6:
                if (this.selectedIndex < this.activeMonsters.size() - 1) {
                    this.selectedIndex++;
                    // The view scrolls once the selection would be one row below the visible
                    // window.
                    if (this.selectedIndex - this.scrollOffset == this.visibleRows)
                        this.scrollOffset++;
                    break;
                }
                this.selectedIndex = 0;
                this.scrollOffset = 0;
                break;
            case -6:
            case 8:
            case 53:
                // Confirm is ignored on an empty mission list.
                if (this.activeMonsters.size() > 0)
                    enterScreen(15);
                break;
            case -7:
                enterScreen(18);
                break;
        }
        System.out.println(" missionPointer " + this.scrollOffset);
    }
}
