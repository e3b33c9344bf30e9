import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameData2 extends GameCanvas implements Runnable {
    private int screenState = 0;
    private long lastTime = -1L;
    private String statusText = "";
    private static String mapFile = "0_1.m";
    private static int musicState = 0;
    private PlayerData pLayer = null;
    private Midlet midlet = null;
    private int loadStep = 0;
    public static Vector imageCache = new Vector(0, 1);
    private Image[] hudImages = null;
    private Image[] bgImages = null;
    private Image coinIcon = null;
    public static Image background = null;
    private Image[] panelImages = null;
    private Image tipImage = null;
    private Image frameImage = null;
    private Image cellImage = null;
    private Image arrowImage = null;
    private Image[] barImages = null;
    private Image bannerImage = null;
    private Image iconImage = null;
    private Image frameImage2 = null;
    private Image selectImage = null;
    public static Image dialogImage = null;
    private Image[] bossImages = null;
    private String currentMapName = null;
    private EffectPlayer allDataStore = new EffectPlayer();
    private EffectPlayer altCommandMenu = new EffectPlayer();
    private static Font font;
    private static int fontLineHeight = font.getHeight() + 2;
    private static int fontHeight = font.getHeight();
    private static int boxHeight = font.getHeight() + 4;
    private Entity activeDialog = null;
    private int screenMode = 0;
    private Vector menuItems = new Vector(0, 1);
    private int selectedIndex = 0;
    private int listScroll = 0;
    private int detailIndex = 0;
    private int maxLevel = 6;
    private int cursorIndex2 = 0;
    private int actionIndex3 = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    private int animFrame = 0;
    private Vector missionList = new Vector(0, 1);
    private boolean needsRefresh = false;
    private int menuCursor = 0;
    private int cursorCol;
    private int cursorRow;
    private int cursorPanel = -1;
    private String[] difficultyNames = {"普通级", "冒险级", "勇士级", "王者级"};
    private String[] levelRanges = {
        "Lv.1-5", "Lv.10-15", "Lv.4-10",
        "Lv.8-12", "Lv.18-20", "Lv.29-30",
        "Lv.20-24", "Lv.25-28", "Lv.15-18"
    };
    private int confirmIndex = 0;
    private Vector completedMissions = new Vector(0, 1);
    private Unit activeCard = null;
    private Vector deckCards = new Vector(0, 1);
    private int helpPage = 0;
    private int dialogIndex = 0;
    private int helpCursor = 0;
    private int actionIndex;
    /* touch input is handled only while this is set */
    public static boolean debugLog = true;
    public static boolean bagFull = false;
    /* number of cells in one row of the item grid */
    public static int gridRows = 5;
    private static int difficultyCode = 42;
    private Unit equipMenu = null;
    private static int frameDelay = 0;
    private boolean confirmPending = false;
    private boolean extendedGrid = false;
    /* information box */
    private ScrollText infoPanel = new ScrollText(font);
    private boolean blinkPhase = true;
    private boolean pauseState = false;

    private static void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws the end-of-run summary. pLayer.difficulty must be 0..3 to index difficultyNames.
     */
    private void drawStats(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.drawString("总分:  " + pLayer.getScore(), 30, 40, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("操作:  " + pLayer.getActionCount(), 30, 66, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("被击数:  " + pLayer.getHitCount(), 30, 89, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("击杀数量:  " + pLayer.getKillCount(), 30, 112, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("最高连击数:  " + pLayer.getMaxCombo(), 30, 135, Graphics.LEFT | Graphics.TOP);
        // Play time is in seconds and is split without zero padding, so 125 prints as 2'5".
        int minutes = pLayer.getPlayTime() / 60;
        int seconds = pLayer.getPlayTime() % 60;
        // An anchor of 0 is treated by MIDP as TOP | LEFT, the same as the other lines.
        graphics.drawString("用时:  " + minutes + "\'" + seconds + "\"", 30, 158, 0);
        graphics.drawString("难度:  " + difficultyNames[pLayer.difficulty], 30, 181, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("评分:  " + currentMapName, 30, 204, Graphics.LEFT | Graphics.TOP);
    }

    private void drawMissions(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        drawFramedPanel(graphics, panelImages, null, 0, 70, 240, 180, 0);
        drawConfirmButton(graphics, 250);
        drawOutlinedText(graphics, "完成任务", 0x463D36, 0xFFFFFF, 120, 80, 17);

        graphics.setColor(0xFFFFFF);

        // Each entry takes column i even when it is neither type 19 nor 21, so skipped types leave
        // an empty gap. With a 28-pixel cell, entry 2 starts at x = 15 + 2 * 30 = 75.
        for (int i = 0; i < completedMissions.size(); i++) {
            if (((Entity) completedMissions.elementAt(i)).type == 19) {
                Cooldown cd = (Cooldown) completedMissions.elementAt(i);

                graphics.drawImage(cellImage,
                    15 + i * (cellImage.getWidth() + 2),
                    70 + boxHeight + cellImage.getHeight() / 3,
                    20);
                cd.drawIcon(graphics,
                    19 + i * (cellImage.getWidth() + 2),
                    70 + boxHeight + 4 + cellImage.getHeight() / 3,
                    20);

                // The label sits 5 pixels right of its cell, centred on the cell's height.
                graphics.drawString(cd.getLabel(0),
                    15 + i * (cellImage.getWidth() + 2) + cellImage.getWidth() + 5,
                    70 + boxHeight + cellImage.getHeight() / 2 - fontLineHeight / 2 + cellImage.getHeight() / 3,
                    20);
            } else if (((Entity) completedMissions.elementAt(i)).type == 21) {
                Unit unit = (Unit) completedMissions.elementAt(i);

                graphics.drawImage(cellImage,
                    15 + i * (cellImage.getWidth() + 2),
                    70 + boxHeight + cellImage.getHeight() / 3,
                    20);
                unit.drawImage(graphics,
                    19 + i * (cellImage.getWidth() + 2),
                    70 + boxHeight + 4 + cellImage.getHeight() / 3,
                    20);

                graphics.drawString(unit.getLabel(0),
                    15 + i * (cellImage.getWidth() + 2) + cellImage.getWidth() + 5,
                    70 + boxHeight + cellImage.getHeight() / 2 - fontLineHeight / 2 + cellImage.getHeight() / 3,
                    20);
            }
        }
    }

    /**
     * Slots 3..5 of buttonLayout show equippedSlots 0..2. A value of -1 is an empty slot; any
     * other value indexes pLayer.items.
     */
    private void drawSkillSlots(Graphics graphics) {
        /* equipped item slots */
        for (int i = 3; i < 6; i++) {
            /* slot box */
            graphics.drawImage(cellImage, buttonLayout[i][0] + 14, buttonLayout[i][1] + 14, 3);

            if (pLayer.equippedSlots[i - 3] != -1) {
                Cooldown cd = (Cooldown) pLayer.items.elementAt(pLayer.equippedSlots[i - 3]);
                cd.drawIcon(graphics, buttonLayout[i][0] + 14, buttonLayout[i][1] + 14, 3);

                /* item level */
                drawNumber(graphics, buttonLayout[i][0] + 28, buttonLayout[i][1] + 28,
                    cd.stage, coinIcon, 10, 40);
            }
        }

        /* skill slots */
        for (int i = 6; i < 10; i++) {
            /* slot box */
            graphics.drawImage(cellImage, buttonLayout[i][0] + 14, buttonLayout[i][1] + 14, 3);

            /* skill icon */
            graphics.drawRegion(frameImage2, 0, (i - 6) * 28, 28, 28,
                0, buttonLayout[i][0] + 14, buttonLayout[i][1] + 14, 3);
        }
    }

    private void drawLevelSelect(Graphics graphics) {
        clearScreen(graphics);
        allDataStore.paint(graphics);

        graphics.setColor(0xFFFFFF);
        // Anchor 33 is HCENTER | BOTTOM. areaIndex must be 0..8 for levelRanges and must also be
        // valid for areaNames.
        graphics.drawString(levelRanges[pLayer.areaIndex], 120, 160 - (boxHeight << 1), 33);
        drawOutlinedText(graphics, areaNames[pLayer.areaIndex], 0xA98847, 0xFFFFFF, 120, 160 - boxHeight, 33);

        graphics.setColor(0xA98847);
        graphics.drawString(difficultyNames[pLayer.difficulty], 120, 160, 33);

        /* blink effect */
        if (blinkPhase) {
            // Transform 2 is Sprite.TRANS_MIRROR, so the left arrow is the right one flipped.
            graphics.drawRegion(selectImage,
                0, 0, selectImage.getWidth(), selectImage.getHeight(),
                2,
                120 - font.stringWidth(difficultyNames[pLayer.difficulty]),
                160 - fontHeight / 2 - boxHeight, 3);

            graphics.drawImage(selectImage,
                120 + font.stringWidth(difficultyNames[pLayer.difficulty]),
                160 - fontHeight / 2 - boxHeight, 3);
            return;
        }
        graphics.drawRegion(selectImage,
            0, 0, selectImage.getWidth(), selectImage.getHeight(),
            2,
            120 - font.stringWidth(difficultyNames[pLayer.difficulty]),
            160 - fontHeight / 2, 3);

        graphics.drawImage(selectImage,
            120 + font.stringWidth(difficultyNames[pLayer.difficulty]),
            160 - fontHeight / 2, 3);
    }

    /* restore the touch areas from the button layout */
    private void backupHitAreas() {
        // Copies only columns 0..3 (x, y, width, height) of each row. Column 4, the key code, is
        // left as it is in defaultButtonLayout.
        for (int i = 0; i < buttonLayout.length; i++) {
            for (int j = 0; j < 4; j++) {
                defaultButtonLayout[i][j] = buttonLayout[i][j];
            }
        }
    }

    /**
     * search the button under the given point, return its key code
     */
    private int hitKeyAt(int x, int y) {
        /* only the first row of buttons, unless the extended grid is active */
        int hitAreas = 3;
        if (extendedGrid) {
            hitAreas = 10;
        }

        // Edges are inclusive, so a box at x = 10 with width 20 takes x = 10..30. Where boxes
        // share an edge, the lower index wins. A return of 0 means no hit and is never forwarded
        // as a key.
        for (int i = 0; i < hitAreas; i++) {
            if (x >= defaultButtonLayout[i][0] && y >= defaultButtonLayout[i][1] &&
                x <= defaultButtonLayout[i][0] + defaultButtonLayout[i][2] &&
                y <= defaultButtonLayout[i][1] + defaultButtonLayout[i][3]) {
                return defaultButtonLayout[i][4];
            }
        }
        return 0;
    }

    protected final void pointerPressed(int x, int y) {
        if (debugLog) {
            System.out.println("pointerPressed  x " + x + " y " + y);

            int key;
            if ((key = hitKeyAt(x, y)) != 0) {
                keyPressed(key);
            }
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (debugLog) {
            System.out.println("pointerReleased  x " + x + " y " + y);

            int key;
            if ((key = hitKeyAt(x, y)) != 0) {
                keyReleased(key);
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // Codes -6 and -7 and every code from 35 up are kept raw. This keeps '#' (35) and the
        // digit codes 48..57 that Canvas.KEY_NUM* compare against. Other codes become game actions
        // such as UP, LEFT or FIRE.
        if (keyCode != -6 &&
            keyCode != -7 &&
            keyCode < 35) {
            keyCode = getGameAction(keyCode);
        }

        // Receives the mapped code, so press and release reach Audio in the same form.
        Audio.onKeyReleased(keyCode);
    }

    public final void keyPressed(int keyCode) {
        System.out.println("keyPressed ");

        if (keyCode != -6 &&
            keyCode != -7 &&
            keyCode < 35) {
            keyCode = getGameAction(keyCode);
        }

        int key = keyCode;

        // While paused, every key except FIRE is dropped before Audio sees it. Music restarts only
        // if Actor.canResume allows it.
        if (pauseState) {
            if (key == Canvas.FIRE) {
                pauseState = false;
                if (Actor.canResume) {
                    playMusic();
                }
            }
            return;
        }

        Audio.onKeyPressed(key);

        switch (screenState) {
            case 1: {
                if (altCommandMenu.getState() == 3) {
                    switch (key) {
                        case Canvas.LEFT:
                        case Canvas.KEY_NUM4:
                            // dialogIndex wraps at both ends over bossImages.length entries.
                            if (dialogIndex > 0) {
                                dialogIndex--;
                                break;
                            }
                            dialogIndex = bossImages.length - 1;
                            break;
                        case Canvas.RIGHT:
                        case Canvas.KEY_NUM6:
                            if (dialogIndex < bossImages.length - 1) {
                                dialogIndex++;
                                break;
                            }
                            dialogIndex = 0;
                            break;
                        default:
                            break;
                    }
                    // Tested after the arrow switch, on the same key, so an arrow key never
                    // confirms. -6 confirms as well as FIRE and 5.
                    if (key == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6) {
                        switch (dialogIndex) {
                            case 0:
                                setScreen(9);
                                break;
                            case 1:
                                // Starts the first map with needsRefresh cleared. Screen 9
                                // confirmed with -6 does the same with it set. initGame runs
                                // before the script name is set.
                                needsRefresh = false;
                                initGame();
                                setScriptName("0_1");
                                setScreen(3);
                                break;
                            case 2:
                                setScreen(6);
                                break;
                            case 3:
                                setScreen(5);
                                break;
                            case 4:
                                setScreen(7);
                                break;
                            case 5:
                                midlet.notifyDestroyed();
                                break;
                            default:
                                break;
                        }
                    }
                }
            } break;
            case 2: {
                // While bagFull is set, keys other than FIRE or 5 leave the outer switch.
                // Confirming returns early, so handleMenuKey never scrolls the panel in this
                // state.
                if (bagFull) {
                    if (key != Canvas.FIRE && key != Canvas.KEY_NUM5) {
                        break;
                    }
                    bagFull = false;
                    Audio.resetKeys();
                    backupHitAreas();
                    return;
                }
                switch (screenMode) {
                    case 0: {
                        // -6 opens the pause screen only when Actor.canResume is false. When
                        // Actor.pauseLocked is set, the break also skips the interaction search
                        // below.
                        if (key == -6 && !Actor.canResume) {
                            if (Actor.pauseLocked) {
                                break;
                            }

                            System.out.println("KEY_PAUSE");

                            enterScreen(18);
                        }

                        if (pLayer.canInteract() &&
                            (key == Canvas.FIRE ||
                             key == Canvas.KEY_NUM5)) {
                            // Searches for a type-17 neighbour. It tries previousSprite, then
                            // steps forward twice with nextSprite, and finally checks the side
                            // given by getDirection. Every miss is followed by the opposite step.
                            Entity target;
                            if ((target = pLayer.previousSprite()) == null || target.getType() != 17) {
                                pLayer.nextSprite();
                                if ((target = pLayer.nextSprite()) == null || target.getType() != 17) {
                                    target = null;
                                    pLayer.previousSprite();
                                }
                            }

                            if (target == null) {
                                if (pLayer.getDirection() == 1) {
                                    if ((target = pLayer.moveRight()) == null || target.getType() != 17) {
                                        target = null;
                                        pLayer.moveLeft();
                                    }
                                } else if ((target = pLayer.moveLeft()) == null || target.getType() != 17) {
                                    target = null;
                                    pLayer.moveRight();
                                }
                            }

                            activeDialog = target;
                            if (activeDialog != null && activeDialog.getType() == 17) {
                                menuItems.removeAllElements();
                                int count = 0;
                                // Attributes 2..5 equal to 1 enable shop, sell, repair and learn,
                                // in that order.
                                if (activeDialog.getAttr(2) == 1) {
                                    count++;
                                    menuItems.addElement("商店");
                                }
                                if (activeDialog.getAttr(3) == 1) {
                                    menuItems.addElement("出售");
                                    count++;
                                }
                                if (activeDialog.getAttr(4) == 1) {
                                    menuItems.addElement("修理");
                                    count++;
                                }
                                if (activeDialog.getAttr(5) == 1) {
                                    menuItems.addElement("学习");
                                    count++;
                                }
                                if (activeDialog.getList().size() > 0) {
                                    collectAvailableMissions();
                                    // The mission entry appears only if collectAvailableMissions
                                    // leaves at least one mission.
                                    if (missionList.size() > 0) {
                                        menuItems.addElement("任务");
                                    }
                                }

                                /* drop missions the player already has */
                                for (int i = 0; i < activeDialog.getList().size(); i++) {
                                    for (int j = 0; j < pLayer.getMissionIdList().size(); j++) {
                                        // Mission ids are stored as objects and compared through
                                        // their toString form. A non-numeric id throws
                                        // NumberFormatException.
                                        int id = Integer.parseInt(pLayer.getMissionIdList().elementAt(j).toString());
                                        if (activeDialog.getValue(i) == id) {
                                            System.out.println("rebuild mission: " + activeDialog.getName(i));
                                            activeDialog.removeAt(i);
                                        }
                                    }
                                }
                                // Set to -1 before screen 2 is entered.
                                selectedIndex = -1;
                                enterScreen(2);
                            }
                        }
                    } break;
                    case 1:
                        handleMode1Key(key);
                        break;
                    case 2:
                        handleNpcMenuKey(key);
                        break;
                    case 3:
                        handleMode3Key(key);
                        break;
                    case 4:
                        handleMode4Key(key);
                        break;
                    case 5:
                        handleMode5Key(key);
                        break;
                    case 6:
                        handleMode6Key(key);
                        break;
                    case 7:
                        handleMode7Key(key);
                        break;
                    case 8:
                        handleMode8Key(key);
                        break;
                    case 9: {
                        if (key == -7) {
                            enterScreen(3);
                        }
                    } break;
                    case 10:
                        handleMode10Key(key);
                        break;
                    case 11:
                        handleMode11Key(key);
                        break;
                    // Modes 11 and 12 share one handler.
                    case 12:
                        handleMode11Key(key);
                        break;
                    case 13:
                        handleMode13Key(key);
                        break;
                    case 14:
                        handleMode14Key(key);
                        break;
                    case 15:
                        handleMode15Key(key);
                        break;
                    case 16:
                        handleMode16Key(key);
                        break;
                    case 17:
                        handleMode17Key(key);
                        break;
                    case 18:
                        handlePauseMenuKey(key);
                        break;
                    case 19:
                        handleMode19Key(key);
                        break;
                    case 20: {
                        if (key == -7) {
                            /* back to the first map */
                            initGame();
                            pLayer.reset();
                            setScriptName("0_1");
                            setScreen(3);
                        }
                    } break;
                    case 21:
                        handleMode21Key(key);
                        break;
                    case 22:
                        handleMode22Key(key);
                        break;
                    case 23:
                        handleMode23Key(key);
                        break;
                    case 24:
                        handleMode24Key(key);
                        break;
                    case 25:
                        handleMode25Key(key);
                        break;
                    case 26:
                        handleMode26Key(key);
                        break;
                    case 27:
                        handleMode27Key(key);
                        break;
                    case 28:
                        handleMode28Key(key);
                        break;
                    case 29:
                        handleMode29Key(key);
                        break;
                    case 30: {
                        switch (key) {
                            case -7:
                                enterScreen(28);
                                backupHitAreas();
                                break;
                            case -6: {
                                // gridRows is the number of cells per row, so row 1, column 2 is
                                // index 7.
                                int index = cursorRow * gridRows + cursorCol;
                                Entity item = (Unit) deckCards.elementAt(index);
                                // The cost is paid only when addToBag accepts the item. Screen 8
                                // follows either way.
                                if (pLayer.addToBag(item, false)) {
                                    pLayer.payCost(item.getAttr(4));
                                }
                                enterScreen(8);
                                backupHitAreas();
                            } break;
                            default:
                                break;
                        }
                    } break;
                    case 31:
                        handleMode31Key(key);
                        break;
                    case 32: {
                        switch (key) {
                            case -7:
                                enterScreen(22);
                                backupHitAreas();
                                break;
                            case -6: {
                                /* swap the chosen unit with the one in its slot */
                                Unit previous = (Unit) pLayer.equipped.elementAt(activeCard.getSlot());
                                pLayer.equipped.setElementAt(activeCard, activeCard.getSlot());
                                pLayer.bagItems.setElementAt(previous, cursorRow * gridRows + cursorCol);
                                enterScreen(19);
                                backupHitAreas();
                            } break;
                            default:
                                break;
                        }
                    } break;
                    case 33:
                        handleMode33Key(key);
                        break;
                    case 34:
                        handleMode34Key(key);
                        break;
                    // Modes 36 and 37 share one handler.
                    case 36:
                    case 37:
                        handleMode36Key(key);
                        break;
                    case 38:
                        handleMode38Key(key);
                        break;
                    case 39:
                        handleSelectKey(key);
                        break;
                    case 40:
                        handleBackKey(key);
                        break;
                    case 42: {
                        if (key != Canvas.FIRE && key != Canvas.KEY_NUM5) {
                            break;
                        }
                        enterScreen(33);
                        backupHitAreas();
                    } break;
                    case 43: {
                        switch (key) {
                            case -6:
                            case Canvas.FIRE:
                            case Canvas.KEY_NUM5:
                                backupHitAreas();
                                enterScreen(5);
                                break;
                            default:
                                break;
                        }
                    } break;
                    case 44:
                        handleMode44Key(key);
                        break;
                    default:
                        break;
                }

                /* infoPanel scroll key */
                handleMenuKey(key);
            } break;
            case 3:
                // Any key only repaints here.
                repaint();
                break;
            case 4: {
                // Advances only from state 1 and only on FIRE. Setting state 2 before switching to
                // screen 1 keeps screen 1's menu inactive until its state becomes 3.
                if (altCommandMenu.getState() == 1 && key == Canvas.FIRE) {
                    altCommandMenu.setState(2);
                    setScreen(1);
                }
            } break;
            case 5:
                handleSelectKey(key);
                break;
            case 6:
                handleMode38Key(key);
                break;
            case 7: {
                if (key == -7) {
                    // Screen 1 accepts menu keys only in state 3, so the state is set before
                    // switching.
                    altCommandMenu.setState(3);
                    setScreen(1);
                }
            } break;
            case 8:
                handleBackKey(key);
                break;
            case 9: {
                switch (key) {
                    case -7:
                        setScreen(1);
                        // The hit areas are copied after the screen change, which is the order
                        // every caller here uses.
                        backupHitAreas();
                        break;
                    case -6:
                        needsRefresh = true;
                        initGame();
                        setScriptName("0_1");
                        setScreen(3);
                        backupHitAreas();
                        break;
                    default:
                        break;
                }
            } break;
            default:
                break;
        }
    }

    private void handleMenuKey(int key) {
        // While a confirmation is pending, UP and DOWN do not scroll the panel.
        if (confirmPending) {
            return;
        }

        switch (key) {
            case Canvas.UP:
            case Canvas.KEY_NUM2: {
                infoPanel.scrollUp();
            } break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8: {
                infoPanel.scrollDown();
            } break;
            default:
                break;
        }
    }

    /**
     * Shared by screen 5 and mode 39. -7 returns to screen 1 from screen 5 and to mode 33 from
     * mode 39.
     */
    private void handleSelectKey(int key) {
        switch (key) {
            case -7: {
                if (screenState == 5) {
                    altCommandMenu.setState(3);
                    setScreen(1);
                } else {
                    enterScreen(33);
                }
            } break;
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8: {
                // UP and DOWN toggle musicState. stopMidi is called only when switching from 0 to
                // 1.
                if (musicState == 0) {
                    musicState = 1;
                    stopMidi();
                } else {
                    musicState = 0;
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Shared by screen 8 and mode 40. -7 leads to screen 6 outside screen 2 and to mode 38 inside
     * it.
     */
    private void handleBackKey(int key) {
        switch (key) {
            case -7: {
                if (screenState != 2) {
                    setScreen(6);
                } else {
                    enterScreen(38);
                }
            } break;
            case Canvas.UP:
            case Canvas.KEY_NUM2: {
                infoPanel.scrollUp();
            } break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8: {
                infoPanel.scrollDown();
            } break;
            default:
                break;
        }
    }
}
