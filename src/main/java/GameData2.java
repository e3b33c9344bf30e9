import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameData2 extends GameCanvas implements Runnable {
    private int screenState;
    private long lastTick;
    private String statusText;
    private static String mapFile = "0_1.m";
    private static int musicState = 0;
    private TileMap dataFile;
    private Player gameData;
    private Vector dialogQueue;
    private Thread gameThread;
    private Midlet midlet;
    private long lastFrameTime;
    private long elapsedTime;
    private int loadStep;
    public static int panelWidth = 80;
    /**
     * Vector(0, 1) starts empty and grows by one slot per addition, trading speed for memory.
     */
    public static Vector imageCache = new Vector(0, 1);
    private Image[] hudImages;
    private Image[] bgImages;
    private Image[] missionIcons;
    public static Vector equipList = new Vector(0, 1);
    private Vector playerItemList;
    public static Vector itemListB = new Vector(0, 1);
    private Image[] logoImages;
    private int cursorIndex;
    private Image backgroundImage2;
    private Image[] gameStateImages;
    private Image coinIcon;
    private static Image barImage = null;
    public static Image background = null;
    private Image[] panelImages;
    private Image tipImage;
    private Image[] buttonImages;
    private Image frameImage;
    private Image buttonImage;
    private Image cellImage;
    private Image arrowImage;
    private Image[] barImages;
    private Image[] effectImages;
    public static Image backgroundImage = null;
    private Image bannerImage;
    private Image[] itemKeyImages;
    private Image iconImage;
    private Image frameImage2;
    private Image selectImage;
    public static Image dialogImage = null;
    private Image[] bossImages;
    private String currentMapName;
    private EffectPlayer allDataStore;
    private EffectPlayer altCommandMenu;
    private ResourceLoader resourceLoader;
    /**
     * MIDP constants: face 0 is system, style 0 is plain, size 16 is large and size 8 is small.
     */
    private static Font largeFont = Font.getFont(0, 0, 16);
    private static Font font = Font.getFont(0, 0, 8);
    /**
     * All text metrics below are taken from the small font, once, when the class loads.
     */
    private static int chineseCharWidth = font.stringWidth("\u597d");
    private static int fontLineHeight = font.getHeight() + 2;
    private static int fontHeight = font.getHeight();
    /**
     * A box is four pixels taller than the font, while a text line is two pixels taller.
     */
    private static int boxHeight = font.getHeight() + 4;
    private static int[] borderColors = {0, 9868675, 4866607, 13876386, 10124633, 16639677};

    private Sprite activeDialog;

    private int screenMode;
    private int menuIndex;
    private Vector menuItems;
    private int convState;
    private int convSubState;
    private int selectedIndex;
    private int visibleRows;
    private int scrollOffset;
    private int listScroll;
    private int detailIndex;
    private int maxLevel;
    private int cursorIndex2;
    private int actionIndex3;
    private boolean cursorWraps;
    private int cameraX;
    private int cameraY;
    private String[] conversationLines;
    private int animFrame;
    private Vector missionList;
    private Vector activeMonsters;
    private boolean needsRefresh;
    private int menuCursor;
    private int cursorCol;
    private int cursorRow;
    private int cursorPanel;
    private String[] animNames;
    private String[] chapterNames;
    private String[] difficultyNames;
    private String[] levelRanges;
    private Vector dropList;
    private int confirmIndex;
    private BattleMenu battleMenu;
    private Vector completedMissions;
    private boolean hasSkills;
    private Item itemPanel;
    private Unit activeCard;
    private Cooldown itemView;
    private Vector deckCards;
    private String dialogText;
    private boolean confirmed;
    private int helpPage;
    private int dialogIndex;
    private String[] helpTitles;
    private int helpCursor;
    private String controlsHelp;
    private String questHelp;
    private String itemHelp;
    private String monsterHelp;
    private String skillHelp;
    private final String[] soundLabels;
    private final String[] systemMenu;
    private final String[] mainMenuNames;
    private final String[] actionLabels;
    private int actionIndex;
    private final String[] skillTypeNames;
    private final String[] itemCategories;
    private final String[] missionTabNames;
    private final String[] menuLabels;
    public static boolean debugLog = true;
    private static boolean autoAttack = false;
    public static boolean bagFull = false;
    public static String message = "";
    public static int gridRows = 5;
    public static int gridCols = 5;
    private static int difficultyCode = 42;
    private Unit equipMenu;
    private static int frameDelay = 0;
    private boolean confirmPending;
    private static String[] actionNames = new String[] {"\u88c5\u5907", "\u4e22\u6389"};
    private int actionIndex2;
    private int healthBarX;
    private boolean extendedGrid;
    private int[][] buttonLayout;
    private int[][] defaultButtonLayout;
    private TextBox infoPanel;
    private int hoverIndex;
    private int npcMissionSubIndex;
    private boolean showCursor;
    private javax.microedition.media.Player bgmPlayer;
    private boolean paused;

    static {
        int[] numskc = new int[] {117, 109, 106, 114, 116, 121, 102, 103, 104, 118, 98, 110};
        int[] numsk = new int[] {42, 48, 35, 49, 50, 51, 52, 53, 54, 55, 56, 57};
    }

    GameData2(Midlet midlet) {
        super(false);
        screenState = 0;
        lastTick = -1L;
        statusText = "";
        dataFile = null;
        gameData = null;
        dialogQueue = new Vector(0, 1);
        gameThread = new Thread(this);
        this.midlet = null;
        lastFrameTime = 0L;
        elapsedTime = 0L;
        loadStep = 0;
        hudImages = null;
        bgImages = null;
        missionIcons = null;
        playerItemList = new Vector(0, 1);
        logoImages = null;
        cursorIndex = 0;
        backgroundImage2 = null;
        gameStateImages = null;
        coinIcon = null;
        panelImages = null;
        tipImage = null;
        buttonImages = null;
        frameImage = null;
        buttonImage = null;
        cellImage = null;
        arrowImage = null;
        barImages = null;
        effectImages = null;
        bannerImage = null;
        itemKeyImages = null;
        iconImage = null;
        frameImage2 = null;
        selectImage = null;
        bossImages = null;
        currentMapName = null;
        allDataStore = new EffectPlayer();
        altCommandMenu = new EffectPlayer();
        resourceLoader = new ResourceLoader();
        activeDialog = null;
        screenMode = 0;
        menuIndex = 0;
        menuItems = new Vector(0, 1);
        convState = -1;
        convSubState = -1;
        selectedIndex = 0;
        // This is only a starting value. The constructor recomputes it from the font height.
        visibleRows = 6;
        scrollOffset = 0;
        listScroll = 0;
        detailIndex = 0;
        maxLevel = 6;
        cursorIndex2 = 0;
        actionIndex3 = 0;
        cursorWraps = true;
        cameraX = 0;
        cameraY = 0;
        conversationLines = null;
        animFrame = 0;
        missionList = new Vector(0, 1);
        activeMonsters = new Vector(0, 1);
        needsRefresh = false;
        menuCursor = 0;
        cursorPanel = -1;
        // This has the same nine entries as chapterNames and levelRanges. Keep the three arrays
        // the same length when a chapter changes.
        animNames = new String[] {"3_7", "3_7", "3_7", "3_7", "3_7", "4_2", "4_2", "4_2", "4_2"};
        chapterNames = new String[] {"\u6d1b\u5170\u6df1\u5904", "\u96f7\u9e23\u5e9f\u589f", "\u5e7d\u6697\u5bc6\u6797", "\u5bc6\u6797\u6df1\u5904", "\u683c\u62c9\u5361", "\u57ce\u4e3b\u5bab\u6bbf", "\u60ac\u7a7a\u57ce", "\u9ed1\u6697\u8d70\u5eca", "\u706b\u9f99\u4e4b\u5854"};
        difficultyNames = new String[] {"\u666e\u901a\u7ea7", "\u5192\u9669\u7ea7", "\u52c7\u58eb\u7ea7", "\u738b\u8005\u7ea7"};
        levelRanges = new String[] {"Lv.1-5", "Lv.10-15", "Lv.4-10", "Lv.8-12", "Lv.18-20", "Lv.29-30", "Lv.20-24", "Lv.25-28", "Lv.15-18"};
        dropList = new Vector(0, 1);
        confirmIndex = 0;
        completedMissions = new Vector(0, 1);
        hasSkills = false;
        itemPanel = null;
        activeCard = null;
        itemView = null;
        deckCards = new Vector(0, 1);
        dialogText = "";
        confirmed = false;
        helpPage = 0;
        dialogIndex = 0;
        helpTitles = new String[] {"\u57fa\u672c\u64cd\u4f5c", "\u4efb\u52a1\u8bf4\u660e", "\u7269\u54c1\u88c5\u5907", "\u602a\u7269\u8bf4\u660e", "\u7ec6\u8282\u8bf4\u660e"};
        helpCursor = 0;
        // Each '|' separates one line of this help text from the next.
        controlsHelp = "2\uff0c4\uff0c6\uff0c8: \u4e0a\uff0c\u5de6\uff0c\u53f3\uff0c\u4e0b|\u5de6\u8f6f\u952e: \u8c03\u51fa\u83dc\u5355|5/\u4e2d\u95f4\u952e\uff1a\u653b\u51fb\u3001\u62fe\u53d6\u3001\u786e\u8ba4\u7b49\u64cd\u4f5c\u3002|1\uff0c3\uff0c7\uff0c9\u952e\uff1a\u89e6\u53d1\u6280\u80fd\u3002|0\uff0c#\uff0c*\u952e\uff1a\u7269\u54c1\u4f7f\u7528\uff0c\u5728\u80cc\u5305\u754c\u9762\u4efb\u610f\u66f4\u6362\u9009\u62e9\u3002";
        questHelp = "1\uff1a\u4efb\u52a1\u9886\u53d6\u4e0e\u5b8c\u6210\uff1a\u5728\u57ce\u9547\u4e2d\uff0c\u4eba\u7269\u5934\u4e0a\u51fa\u73b0\u5377\u8f74\u65f6\uff0c\u8868\u793a\u8be5\u4eba\u7269\u6709\u53ef\u9886\u53d6\u7684\u4efb\u52a1\u6216\u53ef\u4ea4\u4ed8\u7684\u4efb\u52a1\u3002|2\uff1a\u4efb\u52a1\u8bf4\u660e\uff1a\u8ddf\u6709\u4efb\u52a1\u7684\u4eba\u7269\u5bf9\u8bdd\u540e\uff0c\u9009\u62e9\u201c\u4efb\u52a1\u201d\uff0c\u9886\u53d6\u6216\u4ea4\u4ed8\u4efb\u52a1\u3002|3\uff1a\u4efb\u52a1\u5206\u7c7b\uff1a\u4e3b\u7ebf\u3001\u652f\u7ebf\u3001\u516c\u5171\u4efb\u52a1\u3002\u4e3b\u7ebf\u652f\u7ebf\u4efb\u52a1\u5b8c\u6210\u540e\u4e0d\u53ef\u518d\u6b21\u9886\u53d6\u3002\u516c\u5171\u4efb\u52a1\u53ef\u4ee5\u53cd\u590d\u9886\u53d6\u3002|\uff14\uff1a\u5173\u5361\u8bf4\u660e\uff1a\u5206\u4e3a\u666e\u901a\u7ea7\u3001\u5192\u9669\u7ea7\u3001\u52c7\u58eb\u7ea7\u3001\u738b\u8005\u7ea7\u56db\u4e2a\u7ea7\u522b\u96be\u5ea6\uff0c\u53ea\u6709\u5b8c\u6210\u4e0a\u4e00\u7ea7\u522b\u96be\u5ea6\u624d\u53ef\u5f00\u542f\u4e0b\u4e00\u7ea7\u522b\u96be\u5ea6\u3002";
        itemHelp = "1\uff1a\u88c5\u5907\uff1a\u589e\u52a0\u4eba\u7269\u5404\u9879\u5c5e\u6027\u3002\u4e0d\u540c\u989c\u8272\uff0c\u4e0d\u540c\u7b49\u7ea7\u7684\u88c5\u5907\uff0c\u5c5e\u6027\u503c\u5404\u4e0d\u76f8\u540c\u3002|2\uff1a\u98df\u7269\uff1a\u73a9\u5bb6\u5728\u6218\u6597\u4e2d\u53ef\u4ee5\u98df\u7528\uff0c\u589e\u52a0\u73a9\u5bb6\u5404\u9879\u5c5e\u6027\u503c\uff0c\u5982\u56de\u590d\u751f\u547d\u503c\uff0c\u589e\u52a0\u653b\u51fb\u529b\u7b49\u3002|3\uff1a\u7269\u54c1\u83b7\u5f97\uff1a\u602a\u7269\u6b7b\u540e\u6389\u843d\uff0c\u73a9\u5bb6\u53ef\u4ee5\u62fe\u53d6\uff0c\u6216\u8005\u5b8c\u6210\u4efb\u52a1\u540e\uff0c\u83b7\u5f97\u5956\u52b1\u7269\u54c1\u3002";
        monsterHelp = "1\uff1a\u6ca1\u6709\u5149\u73af\u7684\u602a\u7269\u4e3a\u666e\u901a\u602a\u7269\uff0c\u5e26\u6709\u6df1\u7ea2\u8272\u5149\u73af\u7684\u662fBOSS\u7ea7\u602a\u7269\u3002|2\uff1aBOSS\u7ea7\u602a\u7269\u51fa\u73b0\u5728\u7ea2\u8272\u4f20\u9001\u95e8\u5185\u3002";
        skillHelp = "1.\u6280\u80fd\u9700\u8981\u73a9\u5bb6\u6839\u636e\u4e2a\u4eba\u7b49\u7ea7\u627eG.S.D\u5b66\u4e60\u3002|2.\u6bcf\u4e2a\u6280\u80fd\u653b\u51fb\u8303\u56f4\u548c\u653b\u51fb\u529b\u4e0d\u540c\uff0c\u51b7\u5374\u65f6\u95f4\u4e0d\u540c\u3002|3.\u6280\u80fd\u5206\u4e3a\u8fde\u7eed\u6280\u548c\u7ec8\u7ed3\u6280\uff0c\u8fde\u7eed\u6280\u53ef\u4ee5\u8fde\u63a5\u4e0b\u4e00\u6b21\u653b\u51fb\uff0c\u7ec8\u7ed3\u6280\u53ef\u5c06\u602a\u7269\u51fb\u5012\uff0c\u4f46\u6709\u4e9b\u602a\u7269\u662f\u65e0\u6cd5\u88ab\u51fb\u5012\u7684\u3002|4.\u4eba\u7269\u7b49\u7ea7\u6ee1\u7ea7\u522b\u4e3a30\u7ea7\uff0c\u5c06\u4e0d\u518d\u83b7\u5f97\u7ecf\u9a8c\u503c\u3002";
        soundLabels = new String[] {"\u58f0\u97f3\u5f00", "\u58f0\u97f3\u5173"};
        systemMenu = new String[] {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u57ce\u9547", "\u4fdd\u5b58\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        mainMenuNames = new String[] {"\u6280\u80fd", "\u4e2a\u4eba", "\u80cc\u5305", "\u4efb\u52a1", "\u83dc\u5355"};
        actionLabels = new String[] {"\u8fd4\u56de", "\u88c5\u5907", "\u67e5\u770b", "\u80cc\u5305", "\u653e\u5f03", "\u63a5\u53d7", "\u5b8c\u6210", "\u786e\u5b9a", "\u5378\u4e0b", "\u51fa\u552e", "\u8d2d\u4e70", "\u5b66\u4e60", "\u64cd\u4f5c", "\u4e22\u6389", "\u662f", "\u5426"};
        skillTypeNames = new String[] {"\u4e3b\u52a8\u6280\u80fd", "\u88ab\u52a8\u6280\u80fd"};
        itemCategories = new String[] {"\u88c5\u5907", "\u6d88\u8017", "\u4efb\u52a1"};
        missionTabNames = new String[] {"\u4e3b\u7ebf\u4efb\u52a1", "\u652f\u7ebf\u4efb\u52a1", "\u516c\u5171\u4efb\u52a1"};
        menuLabels = new String[] {"\u4e3b\u7ebf", "\u652f\u7ebf", "\u516c\u5171"};
        equipMenu = null;
        confirmPending = false;
        actionIndex2 = 0;
        // The right soft-key area is three glyphs wide and ends at x = 240. A glyph width of 12
        // gives 240 - 36 = 204.
        healthBarX = 240 - 3 * chineseCharWidth;
        extendedGrid = false;
        // Each row is {x, y, width, height, key code}. The last column matches MIDP Canvas key
        // codes for '5', '*', '0', '#', '1', '3', '7' and '9'.
        buttonLayout = (new int[][] {
            {
                0, 290, 3 * chineseCharWidth, 30, -6
            }, {
                healthBarX, 290, 3 * chineseCharWidth, 30, -7
            }, {
                0, 0, 0, 0, 53
            }, {
                7, 30, 28, 28, 42
            }, {
                7, 70, 28, 28, 48
            }, {
                7, 110, 28, 28, 35
            }, {
                205, 30, 28, 28, 49
            }, {
                205, 70, 28, 28, 51
            }, {
                205, 110, 28, 28, 55
            }, {
                205, 150, 28, 28, 57
            }
        });
        // The first two rows copy values out of buttonLayout, so later changes to buttonLayout
        // leave this default untouched.
        defaultButtonLayout = (new int[][] {
            {
                buttonLayout[0][0], buttonLayout[0][1], buttonLayout[0][2], buttonLayout[0][3], buttonLayout[0][4]
            }, {
                buttonLayout[1][0], buttonLayout[1][1], buttonLayout[1][2], buttonLayout[1][3], buttonLayout[1][4]
            }, {
                0, 0, 0, 0, 53
            }, {
                7, 30, 28, 28, 42
            }, {
                7, 70, 28, 28, 48
            }, {
                7, 110, 28, 28, 35
            }, {
                205, 30, 28, 28, 49
            }, {
                205, 70, 28, 28, 51
            }, {
                205, 110, 28, 28, 55
            }, {
                205, 150, 28, 28, 57
            }
        });
        infoPanel = new TextBox(font);
        hoverIndex = -1;
        npcMissionSubIndex = -1;
        showCursor = true;
        bgmPlayer = null;
        paused = false;
        this.midlet = midlet;
        // The "cheat" application property switches the cheat mode on
        String s = ((MIDlet)this.midlet).getAppProperty("cheat");
        // getAppProperty returns null when the property is absent. The resulting exception is
        // caught and the mode stays off, and only the exact value "true" turns it on.
        try {
            if(s.equals("true"))
                autoAttack = true;
        } catch(Exception exception) {
            autoAttack = false;
        }
        System.out.println((new StringBuffer()).append("\u4F5C\u5F0A ").append(autoAttack).toString());
        setFullScreenMode(true);
        // This is the number of 30-pixel rows that fit in 280 pixels after one text line and 55
        // pixels are taken. For example, a font height of 14 gives (280 - 16 - 55) / 30 = 6, with
        // integer division.
        maxLevel = (280 - fontLineHeight - 55) / 30;
        visibleRows = maxLevel;
        // These statics outlive any one canvas, so they are set again here for each new instance.
        gridRows = 5;
        gridCols = 5;
        difficultyCode = 42;
        setScreen(0);
        // The thread starts only after every field and the first screen are set up, because run()
        // executes on it concurrently.
        gameThread.start();
        debugLog = false;
    }

    // Loads the scene one step per call; the last step resets the counter and switches the screen
    private void loadImage(String sceneName) {
        switch(loadStep) {
        case 0: 
            loadStep++;
            return;

        case 1: 
            loadStep++;
            return;

        case 2: 
            dataFile = new TileMap(sceneName);
            loadStep++;
            return;

        case 3:
            // imageCache, equipList and itemListB are static and filled only while empty. Later
            // scenes rebind the existing entries instead of reading the .it files again.
            if(imageCache.size() == 0)
            {
                hudImages = resourceLoader.loadImages("/item_icon_small.dat");
                bgImages = resourceLoader.loadImages("/item_icon_big.dat");
                System.out.println((new StringBuffer()).append("imgItemIconBig ").append(bgImages.length).toString());
                Vector itemPool = dataFile.loadObjects("item.it");
                for (int i = 0; i < itemPool.size(); i++)
                {
                    // The pool's last entry is always cached and always uses icon 0, whatever its
                    // index. Earlier entries are cached only at indices 0, 1, 4, 5, 12 and 17,
                    // which map to icons 0 to 5, so both icon arrays need at least six images.
                    if (i == itemPool.size() - 1)
                    {
                        imageCache.addElement(new Cooldown((Sprite)itemPool.elementAt(i), 0, 0, dataFile, bgImages[0], hudImages[0]));
                    }
                    else
                    {
                        int typeId = -1;
                        switch(i)
                        {
                         case 0:
                             typeId = 0;
                             break;

                         case 1:
                             typeId = 1;
                             break;

                         case 4:
                             typeId = 2;
                             break;

                         case 5:
                             typeId = 3;
                             break;

                         case 12:
                             typeId = 4;
                             break;

                         case 17:
                             typeId = 5;
                             break;
                        }
                        if (typeId != -1)
                            imageCache.addElement(new Cooldown((Sprite)itemPool.elementAt(i), 0, 0, dataFile, bgImages[typeId], hudImages[typeId]));
                    }
                }

                ((Cooldown)imageCache.elementAt(1)).setText(7, (new StringBuffer()).append(((Cooldown)imageCache.elementAt(1)).getText(7)).append("\u3002\u65E0\u9700\u88C5\u5907\u3002").toString());
            } else
            {
                // The items are static and outlive the map they were built with. Each one is
                // re-pointed at the map created in step 2.
                for (int j = 0; j < imageCache.size(); j++)
                {
                    Cooldown item = (Cooldown)imageCache.elementAt(j);
                    TileMap tempDataFile = dataFile;
                    // Clearing the reference before System.gc() lets the previous map be collected
                    // before the reference is set to the current map.
                    item.tileMap = null;
                    System.gc();
                    item.tileMap = tempDataFile;
                }

            }
            loadStep++;
            return;
        case 4:
            if(equipList.size() == 0)
            {
                Vector equipPool = dataFile.loadObjects("equip.it");
                for (int k = 0; k < equipPool.size(); k++)
                    equipList.addElement(new Unit((Sprite)equipPool.elementAt(k), 0, 0, dataFile));

            } else
            {
                for (int l = 0; l < equipList.size(); l++)
                {
                    Unit unit = (Unit)equipList.elementAt(l);
                    TileMap tempDataFile = dataFile;
                    unit.tileMap = null;
                    System.gc();
                    unit.tileMap = tempDataFile;
                }

            }
            loadStep++;
            return;

        case 5:
            if(itemListB.size() == 0)
            {
                missionIcons = resourceLoader.loadImages("/missionitem.dat");
                Vector itemListBPool = dataFile.loadObjects("mission.it");
                for (int il = 0; il < itemListBPool.size(); il++)
                {
                    Sprite missionSprite = (Sprite)itemListBPool.elementAt(il);
                    int itemType = missionSprite.getIntValue(2);
                    // Sprite value 2 indexes missionIcons directly and must lie within the loaded
                    // icon array.
                    itemListB.addElement(new Item(missionSprite, 0, 0, dataFile, missionIcons[itemType]));
                }

            } else
            {
                for (int i1 = 0; i1 < itemListB.size(); i1++)
                {
                    Item missionItem = (Item)itemListB.elementAt(i1);
                    TileMap tempDataFile = dataFile;
                    missionItem.tileMap = null;
                    System.gc();
                    missionItem.tileMap = tempDataFile;
                }

            }
            loadStep++;
            return;

        case 6:
            // When needsRefresh is set, progress and the saved list are wiped instead of loaded.
            // The flag is cleared so the next load reads saved missions again.
            if(!needsRefresh)
                playerItemList = loadCompletedMissions();
            else
            {
                Progress.reset();
                playerItemList.removeAllElements();
                needsRefresh = false;
            }
            // The player is built only once and then reused across scenes. The start position 120,
            // 257 applies only to that first build.
            if(gameData == null)
                gameData = new Player((Sprite)dataFile.loadObjects("player.it").elementAt(0), 120, 257, dataFile);
            loadStep++;
            return;

        // The reused player is attached to each newly loaded map and made its focus before its
        // state is restored or initialised.
        case 7:
            dataFile.addToLayer(gameData);
            dataFile.setFocusObject(gameData);
            gameData.setTileMap(dataFile);
            if(gameData.hasSavedState())
                gameData.restoreState();
            else
                gameData.initState();
            loadStep++;
            return;

        case 8:
            Vector layer = dataFile.getCurrentLayer();
            for (int j1 = 0; j1 < layer.size(); j1++)
            {
                Sprite sprite = (Sprite)layer.elementAt(j1);
                // Sprites of types 6, 14, 15 and 23 are replaced in place by Monster objects.
                // Because the index is kept, the loop still visits every element once. The old
                // sprite is disposed only after its replacement is stored.
                if(sprite.type == 6 || sprite.type == 14 || sprite.type == 15 || sprite.type == 23)
                {
                    Monster monster = new Monster(sprite, sprite.posX, sprite.posY, dataFile);
                    layer.setElementAt(monster, j1);
                    sprite.dispose();
                }
            }

            loadStep++;
            return;

        case 9:
            recordName(sceneName);
            // Saved missions are copied only into a player with no missions, so reloading a scene
            // with the same player does not add them twice. Finished ones are pruned after every
            // single addition.
            if(playerItemList.size() > 0 && ((Sprite)gameData).missions.size() == 0)
            {
                for (int k1 = 0; k1 < playerItemList.size(); k1++)
                {
                    ((Sprite)gameData).missions.addElement(playerItemList.elementAt(k1));
                    removeFinishedMissions();
                }

            }
            markMissionsWithTasks();
            loadStep++;
            return;

        case 10:
            // The counter goes back to 0 before the screen switch, so the next scene load starts
            // again at step 0.
            loadStep = 0;
            Audio.onSceneLoaded();
            setScreen(2);
            return;
        }
        return;
    }

}
