/*
 * Runs a full-screen MIDP game canvas that owns its frame thread and works as a state machine.
 * screenState selects the top-level screen: splash, title animation, main menu, sound, help,
 * about, new-game confirmation, staged map loading, or in game. Inside the in-game state,
 * screenMode selects free play (0) or one of many overlays, including NPC dialogue, shop,
 * inventory, quests, skills, system menu, level select, loaders and results. run() polls keys,
 * advances the current state (movement and combat in mode 0, one loader step per frame elsewhere),
 * sleeps out framePeriod and repaints; paint() draws by the same two fields. keyPressed hands each
 * key to a per-mode handler, and setScreen or enterScreen switch screens and prepare soft keys,
 * animations and text panels. Item templates, the map file name and the bag-full message are
 * static and shared; completed mission ids are saved to a record store as 4-byte ints.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;

/**
 * The same object is the canvas and the body of gameThread, so key callbacks and the frame loop
 * share every field below without locking.
 */
public final class GameData2 extends GameCanvas implements Runnable {
    /**
     * Top-level state read by run, paint and keyPressed: 0 splash, 1 main menu, 2 in game, 3 map
     * loading, 4 title animation, 5 sound options, 6 help menu, 7 about page, 8 help text, 9
     * new-game confirmation. Changes go through setScreen so its per-state setup runs.
     */
    private int screenState;
    /**
     * Pseudo-clock used by the loaders and the boss countdown instead of wall time: nextTickTime
     * adds 50 to it on each call, and every timed phase first resets it to 0.
     */
    private long lastTick;
    /**
     * Starts empty and is drawn in red at the top left of the map view in state 2.
     */
    private String statusText;
    /**
     * File name loadMap reads in state 3, including the ".m" suffix. setMapToLoad builds it from a
     * bare name; the "999" door and the level-select exit assign it directly.
     */
    private static String mapFile = "0_1.m";
    /**
     * 0 means music on and 1 off. Static, so the choice outlives screen changes; playMusic starts
     * a track only at 0 and the sound screen toggles between the two values.
     */
    private static int musicState = 0;
    /**
     * Built at load step 2 from mapFile and released by releaseResources; paint reads its map name
     * whenever state 2 is drawn, so it must be non-null by then.
     */
    private TileMap tileMap;
    /**
     * Created once at load step 6 while null, then kept across map loads with its stats and
     * inventory; setScreen(1) drops it so the next game builds a fresh one.
     */
    private Player player;
    /**
     * Map names entered during the current run, used by recordVisitedMap to spot a return visit;
     * clearDungeonProgress empties it.
     */
    private Vector visitedMaps;
    private Thread gameThread;
    private Midlet midlet;
    /**
     * System time at the end of the previous frame; run sleeps so consecutive frames start about
     * framePeriod ms apart.
     */
    private long lastFrameTime;
    private long currentTime;
    /**
     * Progress counter from 0 to 10 shared by loadMap, advanceStep and the mode-35 loader;
     * drawLoading shows it times 10 as a percentage, and each loader resets it to 0 on its last
     * step.
     */
    private int loadStep;
    /**
     * Target frame length in ms for the sleep in run; public and static so other classes can
     * change it, and the boss-kill branch sets it back to 80.
     */
    public static int framePeriod = 80;
    /**
     * Consumable templates filled once at load step 3 and kept for the whole session; shop stock
     * and quest rewards put these same instances into their lists.
     */
    public static Vector consumableList = new Vector(0, 1);
    private Image[] smallItemIcons;
    private Image[] bigItemIcons;
    private Image[] missionIcons;
    /**
     * Equipment templates filled once at load step 4; shop stock and quest rewards use copies made
     * with new Unit.
     */
    public static Vector equipList = new Vector(0, 1);
    /**
     * Completed mission ids read from the record store at load step 6 and merged into the player
     * at step 9 if the player has none.
     */
    private Vector savedCompletedMissions;
    /**
     * Mission item templates filled once at load step 5, each with the icon chosen by its sprite
     * value 2.
     */
    public static Vector missionItemList = new Vector(0, 1);
    private Image[] logoImages;
    /**
     * Splash timer in ms, raised by 100 each frame in state 0; logoTime / 2000 picks the splash
     * image.
     */
    private int logoTime;
    private Image wornEquipmentBackground;
    private Image[] gameStateImages;
    private Image itemCountDigits;
    /**
     * Digit strips and hitImage are loaded in setScreen(4); comboDigits, damageDigits and hitImage
     * are public static, so any class can draw with them.
     */
    private static Image statDigits = null;
    public static Image comboDigits = null;
    private Image[] panelImages;
    private Image tipImage;
    private Image[] buttonImages;
    private Image npcImage;
    private Image rowBarImage;
    private Image cellImage;
    private Image arrowImage;
    private Image[] barImages;
    private Image[] skillIcons;
    public static Image damageDigits = null;
    private Image cursorImage;
    private Image[] itemKeyImages;
    private Image moneyBoxImage;
    private Image bigSkillIcons;
    private Image selectImage;
    public static Image hitImage = null;
    private Image[] mainMenuImages;
    /**
     * Letter grade set by advanceStep from player.getRank() and drawn by drawStats; state 3 clears
     * it.
     */
    private String rankName;
    /**
     * Backdrop animation for menus; enterScreen picks an animation index per screen (0 for most
     * details, 3 inventory, 4 skills, 5 quest log, 6 results).
     */
    private EffectPlayer backgroundAnimation;
    /**
     * Title sequence with phases 0 to 3: 0 plays into 1, FIRE in phase 1 starts 2, and 2 plays
     * into 3, the only phase in which the main menu accepts input.
     */
    private EffectPlayer titleAnimation;
    private ResourceLoader resourceLoader;
    /**
     * largeFont is only used for the boss exit countdown; everything else is measured and drawn
     * with font.
     */
    private static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one full-width glyph in the small font; line wrapping and several x offsets are
     * computed in these units.
     */
    private static int chineseCharWidth = font.stringWidth("\u597d");
    /**
     * Row pitch for text lists, two pixels taller than the font.
     */
    private static int fontLineHeight = font.getHeight() + 2;
    private static int fontHeight = font.getHeight();
    /**
     * Height of one entry in the popup menus and of info rows, four pixels taller than the font.
     */
    private static int boxHeight = font.getHeight() + 4;
    /**
     * Entries 0 to 4 colour the five nested rectangles of drawLabelFrame from outside in; entry 5
     * is the label text colour.
     */
    private static int[] borderColors = {0, 9868675, 4866607, 13876386, 10124633, 16639677};

    /**
     * NPC sprite of type 17 found beside the player by FIRE in a town; the conversation, NPC menu,
     * quest list and quest detail screens read and change its mission table.
     */
    private Sprite activeNpc;

    /**
     * Overlay inside state 2: 0 is free play and the other values select a screen in paint and
     * keyPressed. Changes go through enterScreen so soft keys and Keys are reset.
     */
    private int screenMode;
    /**
     * Row of menuItems under the cursor on the NPC menu; enterScreen(3) resets it to 0.
     */
    private int menuIndex;
    /**
     * Labels of the NPC menu, rebuilt when an NPC is approached; handleNpcMenuKeys compares the
     * chosen label text to pick the action.
     */
    private Vector menuItems;
    /**
     * Index into actionLabels for the bottom-left label, or -1 to hide it; rightSoftKeyLabel works
     * the same at the bottom right.
     */
    private int leftSoftKeyLabel;
    private int rightSoftKeyLabel;
    /**
     * Absolute row in missionList (NPC quest list) or playerMissionList (quest log). The NPC
     * approach sets it to -1, which buildConversationLines and handleConversationKeys read as no
     * task chosen.
     */
    private int selectedIndex;
    /**
     * Rows per page for the two quest lists; set equal to listRows in the constructor.
     */
    private int visibleRows;
    /**
     * First row shown in the quest lists; kept between 0 and size - visibleRows by the key
     * handlers.
     */
    private int scrollOffset;
    /**
     * First entry shown in the skill lists; detailIndex is the absolute entry and visibleCursorRow
     * the highlighted row on screen.
     */
    private int listScroll;
    private int detailIndex;
    /**
     * Rows per page for the skill lists, computed from the font in the constructor.
     */
    private int listRows;
    private int visibleCursorRow;
    /**
     * Shortcut slot under the cursor: 0 to 2 on the consumable detail screen, 0 to 3 on the
     * learned-skill detail screen.
     */
    private int selectedSlot;
    /**
     * Remembers which skill tab to show when a skill list reopens: true opens tab 0, false opens
     * the last tab.
     */
    private boolean onFirstSkillTab;
    /**
     * Index of the task shown in detail: into activeNpc.missions for modes 14 and 16, into
     * player.missions for modes 15 and 17.
     */
    private int currentTaskId;
    private int gameMenuIndex;
    /**
     * Pages of NPC dialogue, each up to two wrapped lines, built by buildConversationLines;
     * conversationPage indexes them.
     */
    private String[] conversationLines;
    private int conversationPage;
    /**
     * Indices of activeNpc.missions the player may take, stored as decimal strings;
     * getCurrentTaskId parses the selected one.
     */
    private Vector missionList;
    /**
     * Indices of player.missions of the tab's type, stored as decimal strings, rebuilt by
     * collectMissionsOfType.
     */
    private Vector playerMissionList;
    /**
     * Set by confirming the wipe on screen 9; load step 6 then resets progress instead of reading
     * saved missions and clears the flag.
     */
    private boolean newGame;
    /**
     * Worn equipment slot 0 to 5 on the character screen; slot 0 cannot be unequipped.
     */
    private int wornEquipmentCursor;
    private int cursorCol;
    private int cursorRow;
    /**
     * Which inventory tab owns the grid cursor, or -1 while the tab row has focus; drawTabbedGrid
     * draws the cursor only on the matching tab.
     */
    private int cursorPanel;
    /**
     * Map name per stage, indexed by player.stageIndex when a stage is confirmed on level select;
     * setMapToLoad appends ".m".
     */
    private String[] stageMapNames;
    private String[] chapterNames;
    private String[] difficultyNames;
    /**
     * Level hint per stage, parallel to chapterNames and stageMapNames, shown on level select.
     */
    private String[] levelRanges;
    /**
     * Unlocked stage indices as strings from player.getUnlockedStageList; unlockedStageIndex walks
     * it with wrap-around.
     */
    private Vector unlockedStageList;
    private int unlockedStageIndex;
    /**
     * Created when a stage starts from level select and drawn over the map; doors move its marker
     * and clearDungeonProgress drops it.
     */
    private BattleMenu battleMenu;
    /**
     * Rewards shown on screen 25 and passed to setMissionComplete; enterScreen(2) replaces it with
     * an empty list.
     */
    private Vector missionRewards;
    // the rewards the quest detail shows (screens 14 to 17), rolled once when it opens
    private Vector questRewards;
    /**
     * Set by the NPC sell entry; detail screens then offer selling instead of equipping, and going
     * back from the inventory tab row clears it.
     */
    private boolean sellMode;
    private Item selectedMissionItem;
    private Unit selectedEquipment;
    private Cooldown selectedConsumable;
    /**
     * The 25 shop offers, rebuilt at random each time the shop entry is chosen; cells index it as
     * cursorRow * gridRows + cursorCol.
     */
    private Vector shopStock;
    private String dialogText;
    /**
     * While true, the detail screens show dialogText in a dialog and ignore other keys until FIRE
     * or 5 dismisses it.
     */
    private boolean messageShown;
    /**
     * Row of the six-entry system menu, wrapping at both ends.
     */
    private int systemMenuIndex;
    /**
     * Main menu entry, which also picks the image drawn under the title animation.
     */
    private int mainMenuIndex;
    private String[] helpTitles;
    private int helpCursor;
    private String controlsHelp;
    private String questHelp;
    private String itemHelp;
    private String monsterHelp;
    private String skillHelp;
    /**
     * Labels and menu names below are fixed tables; their lengths bound the cursors that index
     * them.
     */
    private final String[] soundLabels;
    private final String[] systemMenu;
    private final String[] gameMenuNames;
    private final String[] actionLabels;
    /**
     * Current tab, shared by the inventory, quest log and skill screens; each screen sets or wraps
     * it to its own table length.
     */
    private int tabIndex;
    private final String[] skillTypeNames;
    private final String[] itemCategories;
    private final String[] missionTabNames;
    private final String[] missionTypeLabels;
    /**
     * When false, pointer events are ignored and the on-screen skill slots are not drawn; the
     * constructor ends with it false.
     */
    public static boolean touchControls = true;
    /**
     * Turned on only when the cheat application property reads "true"; then item key 16 also calls
     * levelUp each frame.
     */
    private static boolean cheatMode = false;
    /**
     * Set with message when a pickup finds the bag full; paint then draws the message over
     * everything and play stops until FIRE or 5 clears it.
     */
    public static boolean bagFull = false;
    public static String message = "";
    /**
     * Inventory and shop grid size; the constructor sets both to 5, and many lookups use cursorRow
     * * gridRows + cursorCol, which equals the row-major index only while the two are equal.
     */
    public static int gridRows = 5;
    public static int gridCols = 5;
    /**
     * X of the first grid column centre; columns are 39 px apart, so with 42 the fifth centre sits
     * at 198.
     */
    private static int gridX = 42;
    /**
     * Equipment shown on the equipment detail screens, chosen by updateItemInfo from the worn row,
     * the bag grid or the shop.
     */
    private Unit shownEquipment;
    /**
     * Pixel travel of the list scroll arrow, recomputed before each use; static, shared by all
     * list screens.
     */
    private static int scrollTravel = 0;
    /**
     * True while the equip/discard popup is open on an item detail screen; up and down then move
     * itemActionIndex instead of scrolling infoPanel.
     */
    private boolean confirmPending;
    private static String[] actionNames = new String[] {"\u88c5\u5907", "\u4e22\u6389"};
    private int itemActionIndex;
    /**
     * Left edge of the right soft-key touch area: 240 minus three glyphs, so 204 with 12 px
     * glyphs.
     */
    private int rightSoftKeyX;
    /**
     * When true, hitKeyAt tests all ten touch areas instead of the first three; it starts false.
     */
    private boolean extendedGrid;
    /**
     * Layout of the touch buttons: soft keys, OK button, item slots on the left and skill slots on
     * the right. drawSkillSlots draws from it and restoreHitAreas copies it back.
     */
    private int[][] defaultTouchAreas;
    /**
     * Live touch areas tested by hitKeyAt; drawOkButton moves row 2 while a dialog is open.
     */
    private int[][] touchAreas;
    /**
     * Shared scrolling text box: each screen sets its text and rectangle before drawing, and up or
     * down keys scroll it.
     */
    private TextBox infoPanel;
    /**
     * Index into player.missions of a task this NPC completes by talking, or -1; found by
     * buildConversationLines.
     */
    private int talkMissionIndex;
    /**
     * Index into player.missions of a task handed in to this NPC, or -1; looked up only when no
     * talk task matched.
     */
    private int deliveryMissionIndex;
    /**
     * On level select, true moves the arrows to the stage line and left or right change the stage;
     * false changes the difficulty.
     */
    private boolean choosingStage;
    /**
     * MIDI player for background music, or null; loadMidi creates it and stopMidi closes and drops
     * it.
     */
    private javax.microedition.media.Player bgmPlayer;
    /**
     * Set by hideNotify; run then only repaints, paint shows the resume prompt, and keyPressed
     * waits for FIRE.
     */
    private boolean paused;
    private boolean hasMusic = false;

    static {
        int[] letterKeyCodes = new int[] {117, 109, 106, 114, 116, 121, 102, 103, 104, 118, 98, 110};
        int[] numberKeyCodes = new int[] {42, 48, 35, 49, 50, 51, 52, 53, 54, 55, 56, 57};
    }

    /**
     * Initialises every field, reads the cheat property, sizes the list pages from the font, then
     * enters splash state 0 and starts the frame thread last, so run never sees half-built fields.
     */
    GameData2(Midlet midlet) {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which drive every
        // menu here.
        super(false);
        screenState = 0;
        lastTick = -1L;
        statusText = "";
        tileMap = null;
        player = null;
        visitedMaps = new Vector(0, 1);
        // The thread is only created here; start() waits until the end of the constructor.
        gameThread = new Thread(this);
        this.midlet = null;
        lastFrameTime = 0L;
        currentTime = 0L;
        loadStep = 0;
        smallItemIcons = null;
        bigItemIcons = null;
        missionIcons = null;
        savedCompletedMissions = new Vector(0, 1);
        logoImages = null;
        logoTime = 0;
        wornEquipmentBackground = null;
        gameStateImages = null;
        itemCountDigits = null;
        panelImages = null;
        tipImage = null;
        buttonImages = null;
        npcImage = null;
        rowBarImage = null;
        cellImage = null;
        arrowImage = null;
        barImages = null;
        skillIcons = null;
        cursorImage = null;
        itemKeyImages = null;
        moneyBoxImage = null;
        bigSkillIcons = null;
        selectImage = null;
        mainMenuImages = null;
        rankName = null;
        backgroundAnimation = new EffectPlayer();
        titleAnimation = new EffectPlayer();
        resourceLoader = new ResourceLoader();
        activeNpc = null;
        screenMode = 0;
        menuIndex = 0;
        menuItems = new Vector(0, 1);
        // Both soft keys start hidden; setScreen and enterScreen set them per screen.
        leftSoftKeyLabel = -1;
        rightSoftKeyLabel = -1;
        selectedIndex = 0;
        visibleRows = 6;
        scrollOffset = 0;
        listScroll = 0;
        detailIndex = 0;
        listRows = 6;
        visibleCursorRow = 0;
        selectedSlot = 0;
        onFirstSkillTab = true;
        currentTaskId = 0;
        gameMenuIndex = 0;
        conversationLines = null;
        conversationPage = 0;
        missionList = new Vector(0, 1);
        playerMissionList = new Vector(0, 1);
        newGame = false;
        wornEquipmentCursor = 0;
        cursorPanel = -1;
        // Nine stages: the first five share one map and the last four another.
        stageMapNames = new String[] {"3_7", "3_7", "3_7", "3_7", "3_7", "4_2", "4_2", "4_2", "4_2"};
        chapterNames = new String[] {"\u6d1b\u5170\u6df1\u5904", "\u96f7\u9e23\u5e9f\u589f", "\u5e7d\u6697\u5bc6\u6797", "\u5bc6\u6797\u6df1\u5904", "\u683c\u62c9\u5361", "\u57ce\u4e3b\u5bab\u6bbf", "\u60ac\u7a7a\u57ce", "\u9ed1\u6697\u8d70\u5eca", "\u706b\u9f99\u4e4b\u5854"};
        difficultyNames = new String[] {"\u666e\u901a\u7ea7", "\u5192\u9669\u7ea7", "\u52c7\u58eb\u7ea7", "\u738b\u8005\u7ea7"};
        levelRanges = new String[] {"Lv.1-5", "Lv.10-15", "Lv.4-10", "Lv.8-12", "Lv.18-20", "Lv.29-30", "Lv.20-24", "Lv.25-28", "Lv.15-18"};
        unlockedStageList = new Vector(0, 1);
        unlockedStageIndex = 0;
        missionRewards = new Vector(0, 1);
        sellMode = false;
        selectedMissionItem = null;
        selectedEquipment = null;
        selectedConsumable = null;
        shopStock = new Vector(0, 1);
        dialogText = "";
        messageShown = false;
        systemMenuIndex = 0;
        mainMenuIndex = 0;
        helpTitles = new String[] {"\u57fa\u672c\u64cd\u4f5c", "\u4efb\u52a1\u8bf4\u660e", "\u7269\u54c1\u88c5\u5907", "\u602a\u7269\u8bf4\u660e", "\u7ec6\u8282\u8bf4\u660e"};
        helpCursor = 0;
        controlsHelp = "2\uff0c4\uff0c6\uff0c8: \u4e0a\uff0c\u5de6\uff0c\u53f3\uff0c\u4e0b|\u5de6\u8f6f\u952e: \u8c03\u51fa\u83dc\u5355|5/\u4e2d\u95f4\u952e\uff1a\u653b\u51fb\u3001\u62fe\u53d6\u3001\u786e\u8ba4\u7b49\u64cd\u4f5c\u3002|1\uff0c3\uff0c7\uff0c9\u952e\uff1a\u89e6\u53d1\u6280\u80fd\u3002|0\uff0c#\uff0c*\u952e\uff1a\u7269\u54c1\u4f7f\u7528\uff0c\u5728\u80cc\u5305\u754c\u9762\u4efb\u610f\u66f4\u6362\u9009\u62e9\u3002";
        questHelp = "1\uff1a\u4efb\u52a1\u9886\u53d6\u4e0e\u5b8c\u6210\uff1a\u5728\u57ce\u9547\u4e2d\uff0c\u4eba\u7269\u5934\u4e0a\u51fa\u73b0\u5377\u8f74\u65f6\uff0c\u8868\u793a\u8be5\u4eba\u7269\u6709\u53ef\u9886\u53d6\u7684\u4efb\u52a1\u6216\u53ef\u4ea4\u4ed8\u7684\u4efb\u52a1\u3002|2\uff1a\u4efb\u52a1\u8bf4\u660e\uff1a\u8ddf\u6709\u4efb\u52a1\u7684\u4eba\u7269\u5bf9\u8bdd\u540e\uff0c\u9009\u62e9\u201c\u4efb\u52a1\u201d\uff0c\u9886\u53d6\u6216\u4ea4\u4ed8\u4efb\u52a1\u3002|3\uff1a\u4efb\u52a1\u5206\u7c7b\uff1a\u4e3b\u7ebf\u3001\u652f\u7ebf\u3001\u516c\u5171\u4efb\u52a1\u3002\u4e3b\u7ebf\u652f\u7ebf\u4efb\u52a1\u5b8c\u6210\u540e\u4e0d\u53ef\u518d\u6b21\u9886\u53d6\u3002\u516c\u5171\u4efb\u52a1\u53ef\u4ee5\u53cd\u590d\u9886\u53d6\u3002|\uff14\uff1a\u5173\u5361\u8bf4\u660e\uff1a\u5206\u4e3a\u666e\u901a\u7ea7\u3001\u5192\u9669\u7ea7\u3001\u52c7\u58eb\u7ea7\u3001\u738b\u8005\u7ea7\u56db\u4e2a\u7ea7\u522b\u96be\u5ea6\uff0c\u53ea\u6709\u5b8c\u6210\u4e0a\u4e00\u7ea7\u522b\u96be\u5ea6\u624d\u53ef\u5f00\u542f\u4e0b\u4e00\u7ea7\u522b\u96be\u5ea6\u3002";
        itemHelp = "1\uff1a\u88c5\u5907\uff1a\u589e\u52a0\u4eba\u7269\u5404\u9879\u5c5e\u6027\u3002\u4e0d\u540c\u989c\u8272\uff0c\u4e0d\u540c\u7b49\u7ea7\u7684\u88c5\u5907\uff0c\u5c5e\u6027\u503c\u5404\u4e0d\u76f8\u540c\u3002|2\uff1a\u98df\u7269\uff1a\u73a9\u5bb6\u5728\u6218\u6597\u4e2d\u53ef\u4ee5\u98df\u7528\uff0c\u589e\u52a0\u73a9\u5bb6\u5404\u9879\u5c5e\u6027\u503c\uff0c\u5982\u56de\u590d\u751f\u547d\u503c\uff0c\u589e\u52a0\u653b\u51fb\u529b\u7b49\u3002|3\uff1a\u7269\u54c1\u83b7\u5f97\uff1a\u602a\u7269\u6b7b\u540e\u6389\u843d\uff0c\u73a9\u5bb6\u53ef\u4ee5\u62fe\u53d6\uff0c\u6216\u8005\u5b8c\u6210\u4efb\u52a1\u540e\uff0c\u83b7\u5f97\u5956\u52b1\u7269\u54c1\u3002";
        monsterHelp = "1\uff1a\u6ca1\u6709\u5149\u73af\u7684\u602a\u7269\u4e3a\u666e\u901a\u602a\u7269\uff0c\u5e26\u6709\u6df1\u7ea2\u8272\u5149\u73af\u7684\u662fBOSS\u7ea7\u602a\u7269\u3002|2\uff1aBOSS\u7ea7\u602a\u7269\u51fa\u73b0\u5728\u7ea2\u8272\u4f20\u9001\u95e8\u5185\u3002";
        skillHelp = "1.\u6280\u80fd\u9700\u8981\u73a9\u5bb6\u6839\u636e\u4e2a\u4eba\u7b49\u7ea7\u627eG.S.D\u5b66\u4e60\u3002|2.\u6bcf\u4e2a\u6280\u80fd\u653b\u51fb\u8303\u56f4\u548c\u653b\u51fb\u529b\u4e0d\u540c\uff0c\u51b7\u5374\u65f6\u95f4\u4e0d\u540c\u3002|3.\u6280\u80fd\u5206\u4e3a\u8fde\u7eed\u6280\u548c\u7ec8\u7ed3\u6280\uff0c\u8fde\u7eed\u6280\u53ef\u4ee5\u8fde\u63a5\u4e0b\u4e00\u6b21\u653b\u51fb\uff0c\u7ec8\u7ed3\u6280\u53ef\u5c06\u602a\u7269\u51fb\u5012\uff0c\u4f46\u6709\u4e9b\u602a\u7269\u662f\u65e0\u6cd5\u88ab\u51fb\u5012\u7684\u3002|4.\u4eba\u7269\u7b49\u7ea7\u6ee1\u7ea7\u522b\u4e3a30\u7ea7\uff0c\u5c06\u4e0d\u518d\u83b7\u5f97\u7ecf\u9a8c\u503c\u3002";
        soundLabels = new String[] {"\u58f0\u97f3\u5f00", "\u58f0\u97f3\u5173"};
        systemMenu = new String[] {"\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u57ce\u9547", "\u4fdd\u5b58\u6e38\u620f", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        gameMenuNames = new String[] {"\u6280\u80fd", "\u4e2a\u4eba", "\u80cc\u5305", "\u4efb\u52a1", "\u83dc\u5355"};
        actionLabels = new String[] {"\u8fd4\u56de", "\u88c5\u5907", "\u67e5\u770b", "\u80cc\u5305", "\u653e\u5f03", "\u63a5\u53d7", "\u5b8c\u6210", "\u786e\u5b9a", "\u5378\u4e0b", "\u51fa\u552e", "\u8d2d\u4e70", "\u5b66\u4e60", "\u64cd\u4f5c", "\u4e22\u6389", "\u662f", "\u5426"};
        skillTypeNames = new String[] {"\u4e3b\u52a8\u6280\u80fd", "\u88ab\u52a8\u6280\u80fd"};
        itemCategories = new String[] {"\u88c5\u5907", "\u6d88\u8017", "\u4efb\u52a1"};
        missionTabNames = new String[] {"\u4e3b\u7ebf\u4efb\u52a1", "\u652f\u7ebf\u4efb\u52a1", "\u516c\u5171\u4efb\u52a1"};
        missionTypeLabels = new String[] {"\u4e3b\u7ebf", "\u652f\u7ebf", "\u516c\u5171"};
        shownEquipment = null;
        confirmPending = false;
        itemActionIndex = 0;
        // Right soft key sits flush with the 240 px screen edge, three glyphs wide.
        rightSoftKeyX = 240 - 3 * chineseCharWidth;
        extendedGrid = false;
        // Each row is {x, y, width, height, key code}.
        defaultTouchAreas = (new int[][] {
            {
                0, 290, 3 * chineseCharWidth, 30, -6
            }, {
                rightSoftKeyX, 290, 3 * chineseCharWidth, 30, -7
            }, {
                0, 0, 0, 0, Canvas.KEY_NUM5
            }, {
                7, 30, 28, 28, Canvas.KEY_STAR
            }, {
                7, 70, 28, 28, Canvas.KEY_NUM0
            }, {
                7, 110, 28, 28, Canvas.KEY_POUND
            }, {
                205, 30, 28, 28, Canvas.KEY_NUM1
            }, {
                205, 70, 28, 28, Canvas.KEY_NUM3
            }, {
                205, 110, 28, 28, Canvas.KEY_NUM7
            }, {
                205, 150, 28, 28, Canvas.KEY_NUM9
            }
        });
        // The first two rows copy values out of defaultTouchAreas, so later changes to it
        // leave these touch areas untouched.
        touchAreas = (new int[][] {
            {
                defaultTouchAreas[0][0], defaultTouchAreas[0][1], defaultTouchAreas[0][2], defaultTouchAreas[0][3], defaultTouchAreas[0][4]
            }, {
                defaultTouchAreas[1][0], defaultTouchAreas[1][1], defaultTouchAreas[1][2], defaultTouchAreas[1][3], defaultTouchAreas[1][4]
            }, {
                0, 0, 0, 0, Canvas.KEY_NUM5
            }, {
                7, 30, 28, 28, Canvas.KEY_STAR
            }, {
                7, 70, 28, 28, Canvas.KEY_NUM0
            }, {
                7, 110, 28, 28, Canvas.KEY_POUND
            }, {
                205, 30, 28, 28, Canvas.KEY_NUM1
            }, {
                205, 70, 28, 28, Canvas.KEY_NUM3
            }, {
                205, 110, 28, 28, Canvas.KEY_NUM7
            }, {
                205, 150, 28, 28, Canvas.KEY_NUM9
            }
        });
        // infoPanel is built with the small font, so its wrapping matches the widths measured with
        // font elsewhere.
        infoPanel = new TextBox(font);
        talkMissionIndex = -1;
        deliveryMissionIndex = -1;
        choosingStage = true;
        bgmPlayer = null;
        paused = false;
        // midlet is assigned here, after the null above, before any use of getAppProperty.
        this.midlet = midlet;
        // The "cheat" application property switches the cheat mode on
        String cheatProperty = this.midlet.getAppProperty("cheat");
        // A missing property returns null, so equals throws inside the try and the catch leaves
        // cheat mode off.
        try {
            if(cheatProperty.equals("true"))
                cheatMode = true;
        } catch(Exception exception) {
            cheatMode = false;
        }
        System.out.println((new StringBuffer()).append("\u4F5C\u5F0A ").append(cheatMode).toString());
        // Full-screen mode gives the 240 x 320 area that all coordinates here assume.
        setFullScreenMode(true);
        // The list page fits between the header and the soft-key row in 30 px rows; with
        // fontLineHeight 14, (280 - 14 - 55) / 30 is 211 / 30, which gives 7 rows.
        listRows = (280 - fontLineHeight - 55) / 30;
        visibleRows = listRows;
        gridRows = 5;
        gridCols = 5;
        gridX = 42;
        // setScreen(0) loads the splash images before the thread starts, so the first frame of run
        // can index logoImages.
        setScreen(0);
        gameThread.start();
        // touchControls is cleared after the thread starts, so pointer input stays ignored unless
        // something sets it back.
        touchControls = false;
    }

    // Loads the scene one step per call; the last step resets the counter and switches the screen
    private void loadMap(String sceneName) {
        // run calls this once per frame after the load clock passes 400, so a load takes eleven
        // calls and drawLoading shows the growing percentage in between. Steps 0 and 1 only count.
        switch(loadStep) {
        case 0: 
            loadStep++;
            return;

        case 1: 
            loadStep++;
            return;

        case 2: 
            // The map file is parsed here; every later step reads objects through this tileMap.
            tileMap = new TileMap(sceneName);
            loadStep++;
            return;

        case 3:
            // consumableList, equipList and missionItemList are static and filled only while empty.
            // Later scenes rebind the existing entries instead of reading the .it files again.
            if(consumableList.size() == 0)
            {
                // Icons are loaded only with the first fill; later loads reuse the templates and
                // their icons.
                smallItemIcons = resourceLoader.loadImages("/item_icon_small.dat");
                bigItemIcons = resourceLoader.loadImages("/item_icon_big.dat");
                System.out.println((new StringBuffer()).append("imgItemIconBig ").append(bigItemIcons.length).toString());
                // The order of entries in item.it decides which become consumables and which icon
                // each gets.
                Vector itemPool = tileMap.loadObjects("item.it");
                for (int i = 0; i < itemPool.size(); i++)
                {
                    // The last pool entry is added with icon 0 whatever its position, before the
                    // index table below is consulted.
                    if (i == itemPool.size() - 1)
                    {
                        consumableList.addElement(new Cooldown((Sprite)itemPool.elementAt(i), 0, 0, tileMap, bigItemIcons[0], smallItemIcons[0]));
                    }
                    else
                    {
                        int typeId = -1;
                        // Pool positions 0, 1, 4, 5, 12 and 17 take icon types 0 to 5; other
                        // positions except the last are skipped. A 19-entry pool therefore yields
                        // seven templates: six mapped plus entry 18.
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
                            consumableList.addElement(new Cooldown((Sprite)itemPool.elementAt(i), 0, 0, tileMap, bigItemIcons[typeId], smallItemIcons[typeId]));
                    }
                }

                ((Cooldown)consumableList.elementAt(1)).setText(7, (new StringBuffer()).append(((Cooldown)consumableList.elementAt(1)).getText(7)).append("\u3002\u65E0\u9700\u88C5\u5907\u3002").toString());
            } else
            {
                for (int j = 0; j < consumableList.size(); j++)
                {
                    // Each existing template gets the new map as its manager; the reference is
                    // cleared and a collection requested first so the old map can be reclaimed.
                    Cooldown item = (Cooldown)consumableList.elementAt(j);
                    TileMap currentMap = tileMap;
                    item.manager = null;
                    System.gc();
                    item.manager = currentMap;
                }

            }
            loadStep++;
            return;
        case 4:
            // Same rule as consumables: build from equip.it only while the static list is empty,
            // otherwise rebind each template to the new map.
            if(equipList.size() == 0)
            {
                Vector equipPool = tileMap.loadObjects("equip.it");
                for (int k = 0; k < equipPool.size(); k++)
                    equipList.addElement(new Unit((Sprite)equipPool.elementAt(k), 0, 0, tileMap));

            } else
            {
                for (int l = 0; l < equipList.size(); l++)
                {
                    Unit unit = (Unit)equipList.elementAt(l);
                    TileMap currentMap = tileMap;
                    unit.manager = null;
                    System.gc();
                    unit.manager = currentMap;
                }

            }
            loadStep++;
            return;

        case 5:
            if(missionItemList.size() == 0)
            {
                missionIcons = resourceLoader.loadImages("/missionitem.dat");
                Vector missionPool = tileMap.loadObjects("mission.it");
                for (int i = 0; i < missionPool.size(); i++)
                {
                    Sprite missionSprite = (Sprite)missionPool.elementAt(i);
                    // Sprite value 2 selects the icon, so it must be a valid index into
                    // missionIcons.
                    int itemType = missionSprite.getValue(2);
                    missionItemList.addElement(new Item(missionSprite, 0, 0, tileMap, missionIcons[itemType]));
                }

            } else
            {
                for (int i = 0; i < missionItemList.size(); i++)
                {
                    Item missionItem = (Item)missionItemList.elementAt(i);
                    TileMap currentMap = tileMap;
                    missionItem.manager = null;
                    System.gc();
                    missionItem.manager = currentMap;
                }

            }
            loadStep++;
            return;

        case 6:
            // When newGame is set, progress and the saved list are wiped instead of loaded.
            // The flag is cleared so the next load reads saved missions again.
            if(!newGame)
                savedCompletedMissions = loadCompletedMissions();
            else
            {
                Progress.reset();
                savedCompletedMissions.removeAllElements();
                newGame = false;
            }
            // The player is created only when null, at 120, 257; a reload keeps the existing
            // player and only rebinds it in the next step.
            if(player == null)
                player = new Player((Sprite)tileMap.loadObjects("player.it").elementAt(0), 120, 257, tileMap);
            loadStep++;
            return;

        case 7:
            // The player joins the new map's layer and becomes the scroll focus before being
            // placed, so the placement is relative to this map.
            tileMap.addToLayer(player);
            tileMap.setFocusObject(player);
            player.setTileMap(tileMap);
            // After a door the player is placed at the matching entry door; otherwise initState
            // sets its start state.
            if(player.hasEntryDoor())
                player.placeAtEntryDoor();
            else
                player.initState();
            loadStep++;
            return;

        case 8:
            // Monster sprites are wrapped in place: types 6, 14, 15 and 23 become Monster objects
            // at the same position and slot, so the index loop stays valid, and the original
            // sprite is disposed.
            Vector layer = tileMap.getCurrentLayer();
            for (int i = 0; i < layer.size(); i++)
            {
                Sprite sprite = (Sprite)layer.elementAt(i);
                if(sprite.spriteType == 6 || sprite.spriteType == 14 || sprite.spriteType == 15 || sprite.spriteType == 23)
                {
                    Monster monster = new Monster(sprite, sprite.posX, sprite.posY, tileMap);
                    layer.setElementAt(monster, i);
                    sprite.dispose();
                }
            }

            loadStep++;
            return;

        case 9:
            // A revisited map loses its monster categories here, so cleared areas stay cleared
            // within a run.
            recordVisitedMap(sceneName);
            // Saved completed-mission ids are copied only into a player with none, so reloading a
            // scene with the same player does not add them twice. The NPCs' finished missions are
            // pruned after every single addition.
            if(savedCompletedMissions.size() > 0 && player.completedMissions.size() == 0)
            {
                for (int i = 0; i < savedCompletedMissions.size(); i++)
                {
                    player.completedMissions.addElement(savedCompletedMissions.elementAt(i));
                    removeFinishedMissions();
                }

            }
            // NPC markers are computed after the saved ids are merged, so an NPC whose only tasks
            // are done shows no marker.
            markNpcsWithMissions();
            loadStep++;
            return;

        case 10:
            // The counter is reset before switching, so the next load starts at step 0.
            loadStep = 0;
            Keys.reset();
            // setScreen(2) enters free-play mode 0 and starts the music for this map.
            setScreen(2);
            return;
        }
        return;
    }

	/**
	 * Clears to white, draws the screen for screenState, then the state-2 overlay for screenMode,
	 * then soft-key labels and the bag-full dialog on top. While paused only the black resume
	 * prompt is drawn.
	 */
	public final void paint(Graphics graphics) {
		if (paused) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.drawString("\u6309\u4e2d\u95f4\u952e\u7ee7\u7eed", 120, 160, 33);
			return;
		}
		// Every frame starts from a white screen; screens that want black fill it again.
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setFont(font);
		switch (screenState) {
			case 0:
				// 启动画面
				fillScreen(graphics, 16777215);
				// One splash image is shown per 2000 ms, and logoImages needs an entry for every
				// value of logoTime / 2000 reached. Example: logoTime 4500 gives index 2,
				// which is bottom-anchored at the screen edge; the others are centred.
				if (logoTime / 2000 == 2) {
					graphics.drawImage(logoImages[logoTime / 2000], 120, 320, 33);
					break;
				}
				graphics.drawImage(logoImages[logoTime / 2000], 120, 160, 3);
				break;
			case 1:
				drawMainMenu(graphics);
				break;
			case 2:
				// Modes 34 and 35 skip the map layer and draw their own full screen in the overlay
				// switch below. tileMap must still be non-null, because its name is read further
				// on.
				if (screenMode != 34 && screenMode != 35) {
					// The map and its sprites are drawn first; the countdown, status text and
					// bottom bar go over them.
					tileMap.paint(graphics);
					// 退出关卡倒计时
					if (BattleState.bossCleared) {
						long seconds;
						// nextTickTime adds 50 per painted frame after bossCleared reset the clock
						// to 0, so the count reaches 0 after 300 paints; at 5000 it shows 15 - 5 =
						// 10 seconds.
						if ((seconds = 15L - nextTickTime() / 1000L) == 0L) {
							BattleState.bossCleared = false;
							// At zero the results loader (mode 41) takes over and the flag is
							// cleared so this runs once.
							enterScreen(41);
						} else {
							graphics.setFont(largeFont);
							drawOutlinedString(graphics,
									new StringBuffer().append("").append(seconds)
									.append(" \u79d2\u540e\u9000\u51fa\u5173\u5361").toString(), 9079434, 16777215,
									120, 160, 33);
							// Restore the small font, since everything drawn afterwards measures
							// with font.
							graphics.setFont(font);
						}
					}
					graphics.setColor(16711680);
					graphics.drawString(statusText, 0, 10, 0);
					// The bottom bar shows HP, MP, level, experience, item and skill slots.
					drawBottomBar(graphics);
				}
				graphics.setColor(16777215);
				// Map 0_1.m shows a fixed title and never draws the status panel. Other maps index
				// chapterNames by stageIndex and difficultyNames by difficulty, which must be 0 to
				// 3.
				if (tileMap.getMapName().equals("0_1.m")) {
					graphics.drawString("\u827e\u5c14\u6587\u9632\u7ebf", 120, 5, 17);
				} else {
					graphics.drawString(new StringBuffer().append(chapterNames[player.stageIndex]).append("[")
							.append(difficultyNames[player.difficulty]).append("]").toString(), 120, 5, 17);
					if (touchControls) {
						drawSkillSlots(graphics);
					}
				}
				// The battle menu sits 50 px from the right edge, or 90 px when touch controls
				// need room for the skill buttons.
				if (battleMenu != null) {
					int rightMargin = 50;
					if (touchControls) {
						rightMargin = 90;
					}
					battleMenu.draw(graphics, 240 - rightMargin, 40);
				}
				break;
			case 3:
				drawLoading(graphics);
				break;
			case 4:
				fillScreen(graphics, 0);
				// Title state 4 only plays the intro; keyPressed moves on to the main menu once
				// phase 1 is reached.
				titleAnimation.paint(graphics);
				if (titleAnimation.animation == 0 && titleAnimation.isFinished(titleAnimation.animation, titleAnimation.frame)) {
					titleAnimation.setAnimation(1);
				}
				break;
			case 5:
				drawSoundOptions(graphics);
				break;
			case 6:
				drawHelpMenu(graphics);
				break;
			case 7:
				{
					// 联系方式
					drawBackground(graphics);
					// Six lines centred around y 160 with spacing lineGap; with lineGap 16 they
					// sit at 112, 128, 144, 160, 176 and 192.
					int lineGap = Font.getDefaultFont().getHeight() + 2;
					graphics.setColor(0);
					graphics.drawString("\u5ba2\u670d", 120, 160 - lineGap * 6 / 2 + lineGap * 0, 17);
					graphics.drawString("010-55500000", 120, 160 - lineGap * 6 / 2 + lineGap * 1, 17);
					graphics.drawString("\u90ae\u7bb1", 120, 160 - lineGap * 6 / 2 + lineGap * 2, 17);
					graphics.drawString("service@game.example", 120, 160 - lineGap * 6 / 2 + lineGap * 3, 17);
					graphics.drawString("\u7f51\u5740", 120, 160 - lineGap * 6 / 2 + lineGap * 4, 17);
					graphics.drawString("www.game.example", 120, 160 - lineGap * 6 / 2 + lineGap * 5, 17);
					break;
				}
			case 8:
				drawHelpText(graphics);
				break;
			case 9:
				drawMainMenu(graphics);
				// The main menu stays visible under the wipe confirmation.
				drawConfirmDialog(graphics, "\u5b58\u6863\u5c06\u88ab\u6e05\u9664");
				break;
			default:
				break;
		}
		// Overlays for state 2 are drawn after the map, so each mode either fills the screen or
		// sits over the play view.
		if (screenState == 2) {
			switch (screenMode) {
				case 1:
					// Mode 1 is the character sheet: stats text from enterScreen(1), the worn
					// equipment row and the money box.
					fillScreen(graphics, 0);
					backgroundAnimation.paint(graphics);
					infoPanel.textColor = 13282439;
					infoPanel.draw(graphics);
					drawWornEquipmentRow(graphics);
					drawMoneyBox(graphics);
					break;
				case 2:
					if (activeNpc != null && activeNpc.spriteType == 17) {
						// The tooltip box fills the bottom of the screen, with the background
						// image's height. It is drawn only for sprite type 17, and conversationPage
						// must be valid in conversationLines.
						int boxY = 320 - tipImage.getHeight();
						// The frame uses panelImages as border tiles and tipImage as background,
						// spanning the screen width.
						drawFrame(graphics, panelImages, tipImage, 0, boxY, 240, tipImage.getHeight(), 0);
						graphics.drawImage(npcImage, 5, boxY + 10, 20);
						graphics.setColor(16777215);
						// Dialogue text starts below the top border tile, to the right of the
						// portrait.
						drawWrappedText(graphics, conversationLines[conversationPage], 50, boxY + panelImages[1].getHeight());
					}
					break;
				case 3:
					drawMenuList(graphics);
					break;
				case 4:
					drawQuestList(graphics);
					break;
				case 5:
					drawLearnableSkillList(graphics);
					break;
				case 6:
				case 7:
					drawLearnableSkillDetail(graphics);
					break;
				case 8:
				case 9:
					drawShop(graphics);
					break;
				case 10:
					drawLearnedSkillList(graphics);
					break;
				case 11:
					drawLearnedSkillDetail(graphics);
					break;
				case 12:
					drawLearnedSkillDetail(graphics);
					break;
				case 13:
					drawQuestLog(graphics);
					break;
				case 14:
					drawQuestDetail(graphics);
					break;
				case 15:
					drawQuestLogDetail(graphics);
					break;
				case 16:
					drawQuestDetail(graphics);
					drawConfirmDialog(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1");
					break;
				case 17:
					drawQuestLogDetail(graphics);
					drawConfirmDialog(graphics, "\u662f\u5426\u653e\u5f03\u4efb\u52a1");
					break;
				case 18:
					drawGameMenu(graphics);
					break;
				case 19:
					drawTabbedGrid(graphics);
					break;
				case 20:
					fillScreen(graphics, 0);
					backgroundAnimation.paint(graphics);
					drawStats(graphics);
					break;
				case 21:
					drawItemDetail(graphics);
					break;
				case 22:
					drawEquipmentDetail(graphics);
					break;
				case 23:
					drawMissionItemDetail(graphics);
					break;
				case 24:
					drawEquipmentDetail(graphics);
					break;
				case 25:
					drawMissionRewards(graphics);
					break;
				case 26:
					drawEquipmentDetail(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u51fa\u552e");
					break;
				case 27:
					drawItemDetail(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u51fa\u552e");
					break;
				case 28:
					drawEquipmentDetail(graphics);
					break;
				case 29:
					drawItemDetail(graphics);
					break;
				case 30:
					drawEquipmentDetail(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u8d2d\u4e70");
					break;
				case 31:
					drawItemDetail(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u8d2d\u4e70");
					break;
				case 32:
					drawEquipmentDetail(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u66ff\u6362\u5f53\u524d\u88c5\u5907");
					break;
				case 33:
					drawSystemMenu(graphics);
					break;
				case 34:
					drawLevelSelect(graphics);
					break;
				case 35:
					drawLoading(graphics);
					break;
				case 36:
				case 37:
					// 复活询问
					drawFrame(graphics, panelImages, null, 0, 110, 240, 100, 0);
					graphics.setColor(16777215);
					if (screenMode == 36) {
						// Mode 36 asks about using a revive coin with both soft keys; mode 37 has
						// only an OK button that returns to town.
						graphics.drawString("\u4f7f\u7528\u590d\u6d3b\u786c\u5e01\u590d\u6d3b\uff1f", 120, 120,
								17);
						break;
					}
					graphics.drawString("\u6ca1\u6709\u590d\u6d3b\u786c\u5e01\uff0c\u6309\u786e\u5b9a\u56de\u57ce\u3002",
							120, 120, 17);
					drawOkButton(graphics, 210);
					break;
				case 38:
					drawHelpMenu(graphics);
					break;
				case 39:
					drawSoundOptions(graphics);
					break;
				case 40:
					drawHelpText(graphics);
					break;
				case 41:
					drawLoading(graphics);
					break;
				case 42:
					{
						// Modes 42 and 43 share the centred message dialog; the OK button's bottom
						// edge sits at the dialog's bottom.
						drawMessageDialog(graphics, "\u4fdd\u5b58\u5b8c\u6210");
						int height = tipImage.getHeight();
						drawOkButton(graphics, height + (160 - height / 2));
						break;
					}
				case 43:
					{
						drawMessageDialog(graphics, "\u6280\u80fd\u4e60\u5f97");
						int height = tipImage.getHeight();
						drawOkButton(graphics, height + (160 - height / 2));
						break;
					}
				case 44:
					drawMissionItemDetail(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u51fa\u552e");
					break;
				default:
					break;
			}
		}
		// 软键文字
		if (leftSoftKeyLabel != -1) {
			// The soft keys are anchored at their bottom-left and bottom-right corners, and the
			// index selects from actionLabels.
			drawLabelFrame(graphics, actionLabels[leftSoftKeyLabel], 10, 315, 36);
		}
		// Anchor 40 (BOTTOM | RIGHT) pins the right label's corner at 230, 315.
		if (rightSoftKeyLabel != -1) {
			drawLabelFrame(graphics, actionLabels[rightSoftKeyLabel], 230, 315, 40);
		}
		// Drawn after everything else, so the bag-full message covers any screen until handled in
		// keyPressed.
		if (bagFull) {
			drawMessageDialog(graphics, message);
			int height = tipImage.getHeight();
			drawOkButton(graphics, height + (160 - height / 2));
		}
	}

	// 带描边的居中文字
	private static void drawOutlinedString(Graphics graphics, String text, int outlineColor, int textColor, int x, int y, int anchor) {
		// Draws the text four times, one pixel left, right, up and down in outlineColor, then once
		// in white on top, centred on x 120.
		graphics.setColor(outlineColor);
		graphics.drawString(text, 119, y, anchor);
		graphics.drawString(text, 121, y, anchor);
		graphics.drawString(text, 120, y - 1, anchor);
		graphics.drawString(text, 120, y + 1, anchor);
		graphics.setColor(16777215);
		graphics.drawString(text, 120, y, anchor);
	}

	/**
	 * Phase 2 plays into phase 3, and only phase 3 shows the menu image, the same phase keyPressed
	 * requires before it accepts menu keys.
	 */
	private void drawMainMenu(Graphics graphics) {
		fillScreen(graphics, 0);
		this.titleAnimation.paint(graphics);
		if (this.titleAnimation.animation == 2 && this.titleAnimation.isFinished(this.titleAnimation.animation, this.titleAnimation.frame)) {
			this.titleAnimation.setAnimation(3);
		}
		if (this.titleAnimation.animation == 3) {
			// Anchor 3 centres the menu word image at 120, 238.
			graphics.drawImage(mainMenuImages[mainMenuIndex], 120, 238, 3);
		}
	}

	/**
	 * The black fill is immediately covered by the full-screen colour fill, then the backdrop
	 * animation is drawn over it.
	 */
	private void drawBackground(Graphics graphics) {
		fillScreen(graphics, 0);
		graphics.setColor(13739611);
		graphics.fillRect(0, 0, 240, 320);
		backgroundAnimation.paint(graphics);
	}

	/**
	 * Titles are centred around y 160: with five titles and fontLineHeight 14 the first is at 160
	 * - 35 = 125, then 139 and so on; the selected one is blue (255), the rest black.
	 */
	private void drawHelpMenu(Graphics graphics) {
		drawBackground(graphics);
		for (int i = 0; i < helpTitles.length; i++) {
			if (helpCursor != i) {
				graphics.setColor(0);
			} else {
				graphics.setColor(255);
			}
			graphics.drawString(helpTitles[i], 120, 160 - helpTitles.length * fontLineHeight / 2 + i * fontLineHeight, 17);
		}
	}

	private void drawHelpText(Graphics graphics) {
		drawBackground(graphics);
		this.infoPanel.textColor = 0;
		this.infoPanel.draw(graphics);
	}

	private void drawSoundOptions(Graphics graphics) {
		drawBackground(graphics);
		graphics.setColor(0);
		graphics.drawString(soundLabels[0], 120, 160 - (fontLineHeight << 1), 33);
		graphics.drawString(soundLabels[1], 120, 160, 33);
		// The selector image is loaded on first use and then kept.
		if (selectImage == null) {
			selectImage = loadImage("/select06.png");
		}
		// A value of 0 means sound is on, so the cursor goes beside the first option. The text is
		// bottom-anchored, so the cursor centre sits fontLineHeight / 2 above it.
		if (musicState == 0) {
			graphics.drawImage(selectImage, 120 - font.stringWidth(soundLabels[0]), 160 - (fontLineHeight << 1) - fontLineHeight / 2, 3);
			return;
		}
		graphics.drawImage(selectImage, 120 - font.stringWidth(soundLabels[0]), 160 - fontLineHeight / 2, 3);
	}

	// 绘制带边框的矩形区域，background 为空时用纯色填充
	private static void drawFrame(Graphics graphics, Image[] borders, Image background, int x, int y, int width, int height, int color) {
		// The background image tiles the interior: columns round up, rows round down. For example,
		// a 240 x 100 frame with a 50 x 30 tile draws 5 columns and 3 rows.
		if (background != null) {
			int columns = width / background.getWidth();
			int rows = height / background.getHeight();
			if (width % background.getWidth() != 0) {
				columns++;
			}
			for (int col = 0; col < columns; col++) {
				for (int row = 0; row < rows; row++) {
					graphics.drawImage(background, x + col * background.getWidth(), y + row * background.getHeight(), 20);
				}
			}
		} else {
			graphics.setColor(color);
			// Without a background, the solid fill stays one pixel inside the outer edge, under
			// the border tiles.
			graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
		}
		// The edge tile repeats along the top unrotated and along the bottom rotated 180 degrees
		// (transform 3).
		for (int i = 0; i < width / borders[1].getWidth(); i++) {
			graphics.drawRegion(borders[1], 0, 0, borders[1].getWidth(), borders[1].getHeight(), 0,
					x + i * borders[1].getWidth(), y, 20);
			graphics.drawRegion(borders[1], 0, 0, borders[1].getWidth(), borders[1].getHeight(), 3,
					x + i * borders[1].getWidth(), y + height - borders[1].getHeight(), 20);
		}
		// Side edges use the tile rotated 270 (transform 6) on the left and 90 (transform 5) on
		// the right; the count divides the height by the tile width because the rotated tile is
		// that tall.
		for (int i = 0; i < height / borders[1].getWidth(); i++) {
			graphics.drawRegion(borders[1], 0, 0, borders[1].getWidth(), borders[1].getHeight(), 6, x,
					y + i * borders[1].getWidth(), 20);
			graphics.drawRegion(borders[1], 0, 0, borders[1].getWidth(), borders[1].getHeight(), 5,
					x + width - borders[1].getHeight(), y + i * borders[1].getWidth(), 20);
		}
		// The corner tile is drawn last at all four corners, rotated 0, 90, 270 and 180 degrees,
		// so corners cover the ends of the edge tiles.
		graphics.drawRegion(borders[0], 0, 0, borders[0].getWidth(), borders[0].getHeight(), 0, x, y, 20);
		graphics.drawRegion(borders[0], 0, 0, borders[0].getWidth(), borders[0].getHeight(), 5,
				x + width - borders[0].getWidth(), y, 20);
		graphics.drawRegion(borders[0], 0, 0, borders[0].getWidth(), borders[0].getHeight(), 6, x,
				y + height - borders[0].getHeight(), 20);
		graphics.drawRegion(borders[0], 0, 0, borders[0].getWidth(), borders[0].getHeight(), 3,
				x + width - borders[0].getWidth(), y + height - borders[0].getHeight(), 20);
	}

	// 屏幕中间的消息框，文字靠上
	private void drawMessageDialog(Graphics graphics, String text) {
		// The dialog uses tipImage's height and is centred at y 160; the text is top-centred 10 px
		// below its top edge.
		int height = tipImage.getHeight();
		int top = 160 - height / 2;
		graphics.setColor(16777215);
		drawFrame(graphics, panelImages, tipImage, 0, top, 240, height, 0);
		graphics.drawString(text, 120, top + 10, 17);
	}

	// 屏幕中间的确认框，文字居中
	private void drawConfirmDialog(Graphics graphics, String text) {
		int height = tipImage.getHeight();
		int top = 160 - height / 2;
		graphics.setColor(16777215);
		drawFrame(graphics, panelImages, tipImage, 0, top, 240, height, 0);
		graphics.drawString(text, 120, top + height / 2, 33);
	}

	// 绘制确定按钮并记录其点击区域
	private void drawOkButton(Graphics graphics, int y) {
		// The label is bottom-anchored 10 px above y.
		drawLabelFrame(graphics, actionLabels[7], 120, y - 10, 33);
		int buttonY = y - 10;
		int width = font.stringWidth("\u597d\u597d") + 16;
		// touchAreas[2] holds x, y, width and height of the OK button's touch area. Example: with
		// chineseCharWidth 12, width = 24 + 16 = 40, the area is 48 wide and left = 120 - 24 = 96.
		int left = 120 - (width + 8) / 2;
		this.touchAreas[2][0] = left;
		// The button is anchored at its bottom, so the area starts fontHeight + 8 above buttonY.
		this.touchAreas[2][1] = buttonY - 8 - fontHeight;
		this.touchAreas[2][2] = width + 8;
		this.touchAreas[2][3] = fontHeight + 8;
	}

	private void drawMenuList(Graphics graphics) {
		// Each button is three edge tiles wide and two tiles tall, centred horizontally.
		int width = buttonImages[1].getWidth() * 3;
		int height = 2 * buttonImages[0].getHeight();
		int left = 120 - width / 2;
		for (int i = 0; i < menuItems.size(); i++) {
			// Rows are stacked around y 160 using integer size / 2; with 3 items of height 20 the
			// tops are 140, 160 and 180.
			int top = 160 + i * height - menuItems.size() / 2 * height;
			drawFrame(graphics, buttonImages, null, left, top, width, height, 0);
			if (i == menuIndex) {
				graphics.setColor(255);
			} else {
				graphics.setColor(16777215);
			}
			// The x offset centres a label about two characters wide. The item under menuIndex
			// is drawn in blue and the rest in white.
			graphics.drawString(menuItems.elementAt(i).toString(), left + width / 2 - chineseCharWidth, top + height / 2 - fontLineHeight / 2, 20);
		}
	}

   /**
    * Draws the status bar along the bottom edge: HP and MP bars cropped from the top, the level
    * number, three experience strips, equipped item slots with counts and learned skill icons with
    * cooldown shading.
    */
   private void drawBottomBar(Graphics g) {
      int y = 320 - this.gameStateImages[0].getHeight();
      g.drawImage(this.gameStateImages[0], 0, y, 20);

      int scaledMissing;
      int hp = this.player.getHp();
      int maxHp;
      int barBottom = y + this.gameStateImages[0].getHeight();
      // The missing share of HP becomes pixels cut from the bar's top: maxHp 200, hp 150 and a 40
      // px bar give 50 * 100 * 40 / 200 / 100 = 10 px cut.
      int missingHp = (maxHp = this.player.getStat(1)) - hp;
      scaledMissing = missingHp * 100 * this.gameStateImages[1].getHeight();
      int hpBarHeight = scaledMissing / maxHp / 100;
      // A bar at zero HP, or one cut to its full height, is not drawn at all.
      if (hp > 0 && hpBarHeight < this.gameStateImages[1].getHeight()) {
         this.drawTopCropped(g, this.gameStateImages[1], 4, barBottom - 3, hpBarHeight, 2);
      }

      int mp = this.player.getMp();
      int maxMp;
      barBottom = y + this.gameStateImages[0].getHeight();
      int missingMp = (maxMp = this.player.getStat(2)) - mp;
      scaledMissing = missingMp * 100 * this.gameStateImages[1].getHeight();
      int mpBarHeight = scaledMissing / maxMp / 100;
      if (mp > 0 && mpBarHeight < this.gameStateImages[1].getHeight()) {
         // The MP bar uses image 4 but measures against the height of image 1. It is
         // right-aligned inside the frame with a 4 px inset.
         this.drawTopCropped(
            g,
            this.gameStateImages[4],
            0 + this.gameStateImages[0].getWidth() - this.gameStateImages[4].getWidth() - 4,
            barBottom - 3,
            mpBarHeight,
            2
         );
      }

      // Anchor 10 (RIGHT | VCENTER) makes drawNumber lay digits right to left, so the last digit
      // ends at x 80.
      this.drawNumber(g, 80, y + 16, this.player.getValue(0), statDigits, 10, 10);
      g.setColor(16645554);
      // Three strips of heights 5, 3 and 1 starting at y 294, 296 and 298 all end at y 299, giving
      // a shaded bar whose width is 61 px scaled by stat 5 over player value 5; 30 over 60 gives
      // 30 px.
      g.fillRect(
         142,
         294,
         61 * 100 * this.player.getStat(5) / (100 * this.player.getValue(5)),
         5
      );
      g.setColor(9754431);
      g.fillRect(
         142,
         296,
         61 * 100 * this.player.getStat(5) / (100 * this.player.getValue(5)),
         3
      );
      g.setColor(2921486);
      g.fillRect(
         142,
         298,
         61 * 100 * this.player.getStat(5) / (100 * this.player.getValue(5)),
         1
      );

      // Slots with an equipped item (not -1) show its bar icon and quantity, 16 px apart from x
      // 44.
      for (int i = 0; i < 3; i++) {
         if (this.player.equippedSlots[i] != -1) {
            Cooldown item = (Cooldown)this.player.consumables.elementAt(this.player.equippedSlots[i]);
            item.drawBar(g, 44 + (i << 4), 300, 17);
            this.drawNumber(g, 44 + (i << 4) + 6, 305, item.quantity, this.itemCountDigits, 10, 10);
         }
      }

      g.drawImage(this.gameStateImages[2], 39, 320 - this.gameStateImages[2].getHeight(), 20);
      // One percentage per skill slot; the shading below uses each value as a share of 16 px.
      int[] cooldownPercents = this.player.getRobotCooldownPercents();

      for (int i = 0; i < 4; i++) {
         // Slot i is the active skill of key 1, 3, 7 or 9; it shows once the skill is learned.
         if (this.player.robot.getSlotSkill(i) != -1) {
            g.drawImage(
               this.skillIcons[i],
               148 + (i << 4),
               316,
               33
            );
            // The cooldown shade is 16 px scaled by the cooldown left, so 75 % gives 12 px. It is
            // cropped from the top of the overlay at skillIcons[i + 4].
            g.drawRegion(
               this.skillIcons[i + 4],
               0,
               0,
               this.skillIcons[0].getWidth(),
               16 * cooldownPercents[i] / 100,
               0,
               148 + (i << 4),
               300,
               17
            );
         }
      }

      // The overlay frame image is drawn last so it frames the icons and bars.
      g.drawImage(this.gameStateImages[3], 145, 320 - this.gameStateImages[3].getHeight(), 20);
   }

   private void drawWornEquipmentRow(Graphics g) {
      // The worn row is centred horizontally at 280 minus the background height; icons and cursor
      // share its y.
      int y = 280 - this.wornEquipmentBackground.getHeight();
      g.drawImage(this.wornEquipmentBackground, 120, y, 3);

      // wornEquipment must hold at least 6 units. Cards are spaced 32 px apart (i << 5), starting
      // 5/12 of the background width left of centre. A 192 px background starts them at x = 40.
      for (int i = 0; i < 6; i++) {
         ((Unit)this.player.wornEquipment.elementAt(i))
            .drawIcon(g, 120 - this.wornEquipmentBackground.getWidth() * 5 / 12 + (i << 5), y, 3);
      }

      // The cursor follows the same 32 px spacing as the icons.
      g.drawImage(this.cursorImage, 120 - this.wornEquipmentBackground.getWidth() * 5 / 12 + (this.wornEquipmentCursor << 5), y, 3);
   }

   /**
    * Draws the inventory: tab title, the empty cell grid, the items of the current tab and the
    * cursor when that tab has focus.
    */
   private void drawTabbedGrid(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      this.backgroundAnimation.paint(g);
      this.drawOutlinedString(g, this.itemCategories[this.tabIndex], 4603190, 16777215, 120, 55 - fontHeight / 2, 17);
      g.setColor(13282439);

      // All gridRows x gridCols cells are drawn first, so empty slots still show their frame.
      for (int i = 0; i < gridRows; i++) {
         for (int j = 0; j < gridCols; j++) {
            g.drawImage(this.cellImage, gridX + j * 39, 97 + i * 39, 3);
         }
      }

      int row;
      int col;
      switch (this.tabIndex) {
         case 0:
            // Units with visible 0 keep their slot but show nothing.
            int limit = this.player.equipment.size();

            for (int k = 0; k < gridRows; k++) {
               for (int l = 0; l < gridCols; l++) {
                  if (k * gridCols + l < limit) {
                     Unit unit = (Unit)this.player.equipment.elementAt(k * gridCols + l);
                     if (unit.visible > 0) {
                        unit.drawIcon(g, gridX + l * 39, 97 + k * 39, 3);
                     }
                  } else {
                     // list exhausted: leave both loops
                     k = gridRows;
                     l = gridCols;
                  }
               }
            }

            // The cursor is drawn only when the tab row handed focus to this tab.
            if (this.cursorPanel == 0) {
               g.drawImage(
                  this.cursorImage,
                  gridX + this.cursorCol * 39,
                  97 + this.cursorRow * 39,
                  3
               );
            }
            break;
         case 1:
            limit = this.player.consumables.size();

            for (row = 0; row < gridRows; row++) {
               for (col = 0; col < gridCols; col++) {
                  if (row * gridCols + col < limit) {
                     Cooldown item = (Cooldown)this.player.consumables.elementAt(row * gridCols + col);
                     // Items with a zero quantity leave their cell blank. Otherwise the quantity is
                     // drawn as a count 14 px right and 10 px below the icon centre.
                     if (item.quantity > 0) {
                        item.drawIcon(g, gridX + col * 39, 97 + row * 39, 3);
                        this.drawNumber(g, gridX + col * 39 + 14, 97 + row * 39 + 10, item.quantity, this.itemCountDigits, 10, 10);
                     }
                  } else {
                     row = gridRows;
                     col = gridCols;
                  }
               }
            }

            if (this.cursorPanel == 1) {
               g.drawImage(
                  this.cursorImage,
                  gridX + this.cursorCol * 39,
                  97 + this.cursorRow * 39,
                  3
               );
            }
            break;
         case 2:
            limit = this.player.missionItems.size();

            for (row = 0; row < gridRows; row++) {
               for (col = 0; col < gridCols; col++) {
                  if (row * gridCols + col < limit) {
                     Item item = (Item)this.player.missionItems.elementAt(row * gridCols + col);
                     if (item.quantity > 0) {
                        item.drawIcon(g, gridX + col * 39, 97 + row * 39, 3);
                        this.drawNumber(g, gridX + col * 39 + 14, 97 + row * 39 + 10, item.quantity, this.itemCountDigits, 10, 10);
                     }
                  } else {
                     row = gridRows;
                     col = gridCols;
                  }
               }
            }

            if (this.cursorPanel == 2) {
               g.drawImage(
                  this.cursorImage,
                  gridX + this.cursorCol * 39,
                  97 + this.cursorRow * 39,
                  3
               );
            }
      }

      // Money is shown on every inventory tab.
      this.drawMoneyBox(g);
   }

   private void drawSlotBar(Graphics g, int centerX, int top) {
      // The three bars are centred on 120 with 5 px gaps; centerX is not used in this calculation.
      int x = 120 - 3 * (this.barImages[0].getWidth() + 5) / 2;

      for (int i = 0; i < 3; i++) {
         g.drawImage(this.barImages[0], x + i * (this.barImages[0].getWidth() + 5), top, 17);
         g.drawImage(
            this.itemKeyImages[i],
            x + i * (this.barImages[0].getWidth() + 5),
            top - this.itemKeyImages[i].getHeight() + 2,
            17
         );
         // An equipped slot holds an index into the player's consumables; a negative value leaves
         // the bar empty.
         if (this.player.equippedSlots[i] >= 0) {
            Cooldown item = this.player.getConsumableAt(this.player.equippedSlots[i]);
            item.drawBar(g, x + i * (this.barImages[0].getWidth() + 5), top + 5, 17);
         }
      }

      // The highlight over selectedSlot is drawn after the slots so it sits on top.
      g.drawImage(this.barImages[1], x + this.selectedSlot * (this.barImages[1].getWidth() + 3), top, 17);
   }

   /**
    * Draws a consumable's detail: icon, name, description and either the shortcut bar or the
    * price, with the optional message and the equip/discard popup on top.
    */
   private void drawItemDetail(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(13282439);
      Cooldown item;
      // Modes 29 and 31 read from shopStock instead of the player's inventory. They also show a
      // price in place of the shortcut-key bar.
      if (this.screenMode != 29 && this.screenMode != 31) {
         // Row-major cell index into the bag; with 5 x 5 grids, row 1 col 2 is item 7.
         item = this.player.getConsumableAt(this.cursorRow * gridRows + this.cursorCol);
      } else {
         item = (Cooldown)this.shopStock.elementAt(this.cursorRow * gridRows + this.cursorCol);
      }

      g.drawImage(this.cellImage, 30, 60, 3);
      item.drawIcon(g, 30, 60, 3);
      // Text 0 is the name and text 7 the description.
      g.drawString(item.getText(0), 120, 78, 33);
      int y = 240 - this.rowBarImage.getHeight();
      // The description fills the space down to the shortcut bar at 240 minus its height.
      this.infoPanel.setText(item.getText(7), 10, 78, 220, y - 78);
      this.infoPanel.textColor = 11110471;
      this.infoPanel.draw(g);
      // Selling or shop screens show the price in text 3; otherwise the player picks a shortcut
      // slot.
      if (this.sellMode || this.screenMode == 29 || this.screenMode == 31) {
         g.setColor(16777215);
         g.drawString("价格：" + item.getText(3), 10, 280, 36);
      } else {
         g.drawImage(this.rowBarImage, 120, y, 17);
         g.setColor(11119017);
         g.drawString("选择快捷键", 120, y + this.rowBarImage.getHeight() / 2 - fontLineHeight / 2, 17);
         this.drawSlotBar(g, 120, y + this.rowBarImage.getHeight() + 15);
      }

      this.backgroundAnimation.paint(g);
      this.drawMoneyBox(g);
      if (this.messageShown) {
         this.drawMessageDialog(g, this.dialogText);
         y = this.tipImage.getHeight();
         this.drawOkButton(g, 160 - y / 2 + y);
      }

      // The popup is drawn last and appears only while confirmPending is set.
      this.drawItemActionMenu(g);
   }

   /**
    * Picks the equipment to show for the current screen and writes its stats into infoPanel;
    * enterScreen calls it for modes 22, 24 and 28 before drawEquipmentDetail reads shownEquipment.
    */
   private void updateItemInfo() {
      if (this.screenMode == 24) {
         // Mode 24 shows the worn unit under wornEquipmentCursor. Modes 28 and 30 show a shop item,
         // and all other modes show the bag equipment at the grid cursor.
         this.shownEquipment = (Unit)this.player.wornEquipment.elementAt(this.wornEquipmentCursor);
      } else if (this.screenMode != 28 && this.screenMode != 30) {
         this.shownEquipment = this.player.getEquipmentAt(this.cursorRow * gridRows + this.cursorCol);
      } else {
         this.shownEquipment = (Unit)this.shopStock.elementAt(this.cursorRow * gridRows + this.cursorCol);
      }

      // The '|' separators are passed to infoPanel in the same way as in the help texts.
      String statsText = "耐久度："
         + this.shownEquipment.getValue(5)
         + "|+HP/秒："
         + this.shownEquipment.getValue(9)
         + "|力量："
         + this.shownEquipment.getValue(7)
         + "|物攻强度："
         + this.shownEquipment.getValue(11)
         + "|魔攻强度："
         + this.shownEquipment.getValue(13)
         + "|价格："
         + this.shownEquipment.getValue(4)
         + "|+MP/秒："
         + this.shownEquipment.getValue(10)
         + "|智力："
         + this.shownEquipment.getValue(8)
         + "|物攻防御："
         + this.shownEquipment.getValue(12)
         + "|魔攻防御："
         + this.shownEquipment.getValue(14);
      // The stats box sits below the name row and stops boxHeight short of y 280.
      this.infoPanel.setText(statsText, 10, 78, 220, 202 - boxHeight);
   }

   /**
    * Uses shownEquipment and infoPanel text prepared by updateItemInfo, so it must not run before
    * enterScreen has set them.
    */
   private void drawEquipmentDetail(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      this.backgroundAnimation.paint(g);
      g.setColor(13282439);
      g.drawImage(this.cellImage, 30, 60, 3);
      this.shownEquipment.drawIcon(g, 30, 60, 3);
      // Text 1 is the name and value 2 the level, shown right of the icon cell.
      g.drawString(this.shownEquipment.getText(1), 120, 78, 33);
      g.drawString("Lv." + this.shownEquipment.getValue(2), 30 + this.cellImage.getWidth() / 2 + 5, 78, 36);
      this.infoPanel.textColor = 11110471;
      this.infoPanel.draw(g);
      this.drawMoneyBox(g);
      // Sell mode and the shop screens 28 and 30 add the price from value 4.
      if (this.sellMode || this.screenMode == 28 || this.screenMode == 30) {
         g.setColor(16777215);
         g.drawString("价格：" + this.shownEquipment.getValue(4), 10, 280, 36);
      }

      if (this.messageShown) {
         this.drawMessageDialog(g, this.dialogText);
         int y = this.tipImage.getHeight();
         this.drawOkButton(g, 160 - y / 2 + y);
      }

      this.drawItemActionMenu(g);
   }

   private void drawMissionItemDetail(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      this.backgroundAnimation.paint(g);
      g.setColor(13282439);
      // Mission item detail: text 0 is the name and text 4 the description; the fixed price of 1
      // matches the credit given when selling it.
      Item item = this.player.getMissionItemAt(this.cursorRow * gridRows + this.cursorCol);
      g.drawImage(this.cellImage, 30, 60, 3);
      item.drawIcon(g, 30, 60, 3);
      g.drawString(item.getText(0), 120, 78, 33);
      this.infoPanel.setText(item.getText(4), 10, 78, 220, 162);
      this.infoPanel.textColor = 11110471;
      this.infoPanel.draw(g);
      if (this.sellMode || this.screenMode == 28 || this.screenMode == 30) {
         g.setColor(16777215);
         g.drawString("价格：1", 10, 280, 36);
      }
   }

   /**
    * Draws the NPC quest list: header, highlight bar, a scroll arrow when the list is longer than
    * a page, and one row per offered task.
    */
   private void drawQuestList(Graphics g) {
      int y = 55 + boxHeight;
      this.fillScreen(g, 0);
      g.setColor(16777215);
      g.drawString("任务", 120, 55, 17);
      // The highlight steps by the bar height minus 1, while the text rows below step by the full
      // bar height.
      g.drawImage(
         this.rowBarImage, 10, y + (this.selectedIndex - this.scrollOffset) * (this.rowBarImage.getHeight() - 1), 20
      );
      int end = this.visibleRows;
      if (end >= this.missionList.size()) {
         end = this.missionList.size();
      } else {
         // list longer than the visible rows: draw the scroll bar
         scrollTravel = this.rowBarImage.getHeight() - 1;
         // Arrow travel is one row short per page minus 28; with a 30 px bar and 6 rows it is 29 *
         // 6 - 28 = 146.
         scrollTravel = scrollTravel * this.visibleRows - 28;
         g.setColor(11904388);
         g.fillRect(223, 73, 15, scrollTravel + 38);
         g.drawImage(this.arrowImage, 230, 76 + scrollTravel * this.scrollOffset / (this.missionList.size() - this.visibleRows), 24);
      }

      for (int row = 0; row < end; row++) {
         // List entries are mission indices stored as strings; scrollOffset + row picks the task
         // on this screen row.
         int questId = Integer.parseInt(this.missionList.elementAt(this.scrollOffset + row).toString());
         // Tasks in state 2 draw white, others grey; state 2 is the state syncMissionStates gives
         // untaken tasks.
         if (this.activeNpc.getMissionState(questId) == 2) {
            g.setColor(16777215);
         } else {
            g.setColor(12961221);
         }

         // Column 11 of the task selects its type label, so it must be 0, 1 or 2.
         g.drawString(this.missionTypeLabels[this.activeNpc.getMissionValue(questId, 11)], 10, y + this.rowBarImage.getHeight() / 2 - fontLineHeight / 2 + row * this.rowBarImage.getHeight(), 20);
         if (this.activeNpc.isMissionFinished(questId)) {
            g.setColor(16763904);
            // The shift applies to the sum: with 12 px glyphs the name starts at (10 + 12) << 1 =
            // 44.
            g.drawString(this.activeNpc.getMissionName(questId) + "[完成]", 10 + chineseCharWidth << 1, y + this.rowBarImage.getHeight() / 2 - fontLineHeight / 2 + row * this.rowBarImage.getHeight(), 20);
         } else if (this.activeNpc.isMissionTaken(questId)) {
            g.setColor(16763904);
            g.drawString(this.activeNpc.getMissionName(questId) + "[已接]", 10 + chineseCharWidth << 1, y + this.rowBarImage.getHeight() / 2 - fontLineHeight / 2 + row * this.rowBarImage.getHeight(), 20);
         } else {
            g.drawString(this.activeNpc.getMissionName(questId), 10 + chineseCharWidth << 1, y + this.rowBarImage.getHeight() / 2 - fontLineHeight / 2 + row * this.rowBarImage.getHeight(), 20);
         }
      }

      this.backgroundAnimation.paint(g);
   }

   /**
    * Draws one NPC task: type, name, description, the reward bar, reward icons and the coin and
    * experience amounts.
    */
   private void drawQuestDetail(Graphics g) {
      this.fillScreen(g, 0);
      // The reward bar sits two text lines plus its own height above y 280; with 14 px lines and a
      // 30 px bar that is 222.
      int y = 280 - (fontLineHeight << 1) - this.rowBarImage.getHeight();
      g.drawImage(this.rowBarImage, 120, y, 17);
      this.activeNpc.getMissionValue(this.currentTaskId, 20);
      this.backgroundAnimation.paint(g);
      g.setColor(16777215);
      g.drawString(this.missionTypeLabels[this.activeNpc.getMissionValue(this.currentTaskId, 11)], 10, 40, 20);
      g.drawString(this.activeNpc.getMissionName(this.currentTaskId), 120, 40, 17);
      // The description fills the area between the title row and two lines above the reward bar.
      this.infoPanel.setText(this.activeNpc.getMissionText(this.currentTaskId, 6), 10, 40 + fontLineHeight, 220, y - (fontLineHeight << 1) - 40);
      this.infoPanel.textColor = 11110471;
      this.infoPanel.draw(g);
      g.drawString("任务奖励", 120, y + this.rowBarImage.getHeight() / 2 - fontLineHeight / 2, 17);
      this.drawRewardList(g, 15, y + this.rowBarImage.getHeight(), this.activeNpc);
   }

   /**
    * A kind of 19 matches items in consumableList by id, and a kind of 21 matches units in
    * equipList. Every id match is added, and other kinds give nothing. kinds must be at least as
    * long as values.
    */
   private Vector collectQuestRewards(Sprite quest) {
      // Column 5 of the task holds parallel id and kind lists; position i of one matches position
      // i of the other.
      Vector values = quest.getMissionIdList(this.currentTaskId, 5);
      Vector kinds = quest.getMissionKindList(this.currentTaskId, 5);
      Vector result = new Vector(0, 1);

      int rewardId;
      for (int i = 0; i < values.size(); i++) {
         Sprite sprite = null;
         if (Integer.parseInt(kinds.elementAt(i).toString()) == 19) {
            // a value of -1 stands for a random reward of that kind
            if (Integer.parseInt(values.elementAt(i).toString()) != -1) {
               for (int j = 0; j < consumableList.size(); j++) {
                  Cooldown item = (Cooldown)consumableList.elementAt(j);
                  if (Integer.parseInt(values.elementAt(i).toString()) == item.id) {
                     // The shared consumableList instance itself is added. Kind 21 rewards, by
                     // contrast, are built as new Unit objects from the template.
                     sprite = (Cooldown)consumableList.elementAt(j);
                     result.addElement(sprite);
                  }
               }
            } else {
               // The bounds passed are 0 and the last index of consumableList.
               rewardId = RmsUtil.randomInt(0, consumableList.size() - 1);
               sprite = (Cooldown)consumableList.elementAt(rewardId);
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

   /**
    * Items come from questRewards, prepared once when the detail screen opened, so random rewards
    * stay the same between frames; quest only supplies coins (column 4) and experience (column 3).
    */
   private void drawRewardList(Graphics g, int x, int y, Sprite quest) {
      g.setColor(16777215);
      Vector rewards = this.questRewards;

      for (int i = 0; i < rewards.size(); i++) {
         Sprite sprite = (Sprite)rewards.elementAt(i);
         if (sprite.spriteType == 19) {
            Cooldown item = (Cooldown)rewards.elementAt(i);
            // Reward icons sit in a row of cells, each cell width plus 2 px apart from x, with the
            // icon inset 4 px.
            g.drawImage(this.cellImage, x + i * (this.cellImage.getWidth() + 2), y, 20);
            item.drawIcon(g, x + 4 + i * (this.cellImage.getWidth() + 2), y + 4, 20);
         } else {
            sprite = (Sprite)rewards.elementAt(i);
            if (sprite.spriteType == 21) {
               Unit unit = (Unit)rewards.elementAt(i);
               g.drawImage(this.cellImage, x + i * (this.cellImage.getWidth() + 2), y, 20);
               unit.drawIcon(g, x + 4 + i * (this.cellImage.getWidth() + 2), y + 4, 20);
            }
         }
      }

      long coins = quest.getMissionValue(this.currentTaskId, 4);
      long experience = quest.getMissionValue(this.currentTaskId, 3);
      // Anchor 24 (TOP | RIGHT) aligns both amounts to x 230.
      g.drawString("金币" + " +" + coins, 230, y, 24);
      g.drawString("经验" + " +" + experience, 230, y + fontLineHeight, 24);
   }

	/**
	 * Draws a task from the player's log, adding a progress line for unfinished tasks of the
	 * monster, hits-taken or combo kind.
	 */
	private void drawQuestLogDetail(Graphics g){
		fillScreen(g, 0);	
		int rewardBarTop = 280-(fontLineHeight<<1)-rowBarImage.getHeight();
		//任务类型
		g.setColor(0xFFFFFF);
		// The value in column 11 indexes missionTypeLabels, so it must be 0, 1 or 2.
		g.drawString(missionTypeLabels[player.getMissionValue(currentTaskId, 11)], 10, 40, 
				Graphics.TOP|Graphics.LEFT);
		g.drawString(player.getMissionName(currentTaskId), 120, 40, 
				Graphics.TOP|Graphics.HCENTER);
		//文本文字描述
		infoPanel.setText(player.getMissionText(currentTaskId, 6),10,40+fontLineHeight,220,rewardBarTop-(fontLineHeight<<1)-40);
		infoPanel.textColor=0xA98847;
		infoPanel.draw(g);
		g.drawImage(rowBarImage, 120, rewardBarTop, Graphics.TOP|Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("任务奖励", 120, 
				rewardBarTop+(rowBarImage.getHeight()>>1)-(fontLineHeight>>1),
				Graphics.TOP|Graphics.HCENTER);
		backgroundAnimation.paint(g);
		if(!player.isMissionFinished(currentTaskId)){
			int progressY=rewardBarTop-fontLineHeight;
			// Column 14 gives the task kind: 0 counts monsters, 3 hits taken against column 15 and
			// 4 the best combo against column 16; other kinds show no progress.
			switch (player.getMissionValue(currentTaskId, 14)) {
			case 0:
				//怪物
				int remainingCount=0;
				String progressText="剩余";
				// The monster name and count come from activeNpc in mode 14 and from player in mode
				// 15. In any other mode the line shows only "剩余:0".
				if(screenMode==14){
					progressText+=activeNpc.getMissionText(currentTaskId, 8);
					remainingCount=activeNpc.getMissionValue(currentTaskId,9);
				}else if(screenMode==15){
					progressText+=player.getMissionText(currentTaskId, 8);
					remainingCount=player.getMissionValue(currentTaskId, 9);
				}
				progressText+=":"+remainingCount;
				g.drawString(progressText, 10, progressY,Graphics.TOP|Graphics.LEFT);
				break;
			case 3:
				String hitCountText="被击数："+player.getHitsTaken()+"/";
				int hitTarget=player.getMissionValue(currentTaskId, 15);
				hitCountText+=hitTarget;
				g.drawString(hitCountText, 10, progressY,Graphics.TOP|Graphics.LEFT);
				break;
			case 4:
				String comboText="连击数："+player.getMaxCombo()+"/";
				int comboTarget=player.getMissionValue(currentTaskId, 16);
				comboText+=comboTarget;
				g.drawString(comboText, 10, progressY,Graphics.TOP|Graphics.LEFT);
				break;

			default:
				break;
			}
		}

		// Rewards are shown for the player's copy of the task, using the questRewards list set
		// when mode 15 opened.
		drawRewardList(g, 10, rewardBarTop+(rowBarImage.getHeight()), player);
	}

	/**
	 * Draws the player's quest log for the current type tab; an empty list shows only the backdrop
	 * and tab title.
	 */
	private void drawQuestLog(Graphics g){
		int listTop = 55+boxHeight;
		fillScreen(g, 0);
		if (playerMissionList.size() > 0) {
			//框
			g.drawImage(rowBarImage, 10, listTop+(selectedIndex-scrollOffset)*(rowBarImage.getHeight()-1), Graphics.TOP|Graphics.LEFT);
			//滚动条
			int rowCount=this.visibleRows;
			if ((this.visibleRows) >= playerMissionList.size()) {
				rowCount = (playerMissionList.size());
			}else{				
				scrollTravel = (280-fontLineHeight-55-32);
				// This branch runs only when the list is longer than a page, so the divisor is at
				// least 1. The arrow moves over scrollTravel pixels. For example, with
				// fontLineHeight 14, scrollTravel is 179, and with 10 tasks, a page of 6 and
				// scrollOffset 2 the arrow sits at y = 76 + 2*179/4 = 165.
				g.drawImage(arrowImage,224, 76+(this.scrollOffset*scrollTravel/(playerMissionList.size()-this.visibleRows)), 
						Graphics.TOP|Graphics.RIGHT);
			}
			for (int i = 0; i < rowCount; i++) {
				// The list holds task ids whose string form parses as int. scrollOffset + rowCount
				// must not exceed the list size.
				int questId=Integer.parseInt(playerMissionList.elementAt(
						scrollOffset + i).toString());
				g.setColor(0xFFFFFF);
				// Finished tasks are gold and handed-in ones grey. Both get the "[完成]" suffix.
				if(player.isMissionFinished(questId)||player.isMissionHandedIn(questId)){
					//是否完成
					if(player.isMissionFinished(questId)){
						g.setColor(0xFFCC00);
					}else{
						g.setColor(0xC5C5C5);
					}
					g.drawString(
							player.getMissionName(questId)+" [完成]",
							20,
							listTop+(rowBarImage.getHeight()>>1)-(fontLineHeight>>1)+i*rowBarImage.getHeight(),
							Graphics.TOP+Graphics.LEFT);
				}else{
					g.setColor(0xFFFFFF);
					g.drawString(
							player.getMissionName(questId),
							20,
							listTop+(rowBarImage.getHeight()>>1)-(fontLineHeight>>1)+i*rowBarImage.getHeight(),
							Graphics.TOP+Graphics.LEFT);
				}
			}
		}
		backgroundAnimation.paint(g);
		drawOutlinedString(g, missionTabNames[tabIndex], 0x463D36, 0xFFFFFF, 120, 55-fontHeight/2,Graphics.TOP+Graphics.HCENTER);
	}		

	/**
	 * Draws an offered skill with its icon, name, description, level and price; mode 6 reads the
	 * active offers and mode 7 the passive offers, both at detailIndex.
	 */
	private void drawLearnableSkillDetail(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0,240,320);
		g.setColor(0xCAAC87);
		if (screenMode == 6) {
			g.drawImage(cellImage, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			// Source rows in bigSkillIcons are 28 px tall and start at index * 28. The passive list
			// uses index + 4, so active icons occupy rows 0 to 3.
			g.drawRegion(bigSkillIcons,0,
					((RobotSlot)player.getRobotOfferedActives().elementAt(detailIndex)).getIndex()*28,28,28,
					0, 30, 60, Graphics.HCENTER+Graphics.VCENTER);
			g.drawString(SkillTable.activeInfo[((RobotSlot)player.getRobotOfferedActives().elementAt(
					detailIndex)).getIndex()][1],
					120, 78, 
					Graphics.BOTTOM + Graphics.HCENTER);
			//自动换行
			int barTop = 240-rowBarImage.getHeight()/2;
			infoPanel.setText(SkillTable.activeInfo[((RobotSlot)player.getRobotOfferedActives().elementAt(detailIndex)).getIndex()][2],10,78,220,
					barTop-78);
			infoPanel.textColor = 0xA98847;
			infoPanel.draw(g);
			g.drawImage(rowBarImage, 120, barTop, 
					Graphics.TOP+Graphics.HCENTER);
			g.setColor(0xA9A9A9);
			g.drawString("Lv："+(((RobotSlot)player.getRobotOfferedActives().elementAt(detailIndex)).getLevel())
					,10, barTop+(rowBarImage.getHeight()/2)-(fontLineHeight/2),
					Graphics.TOP + Graphics.LEFT);
			g.drawString("金钱："+(((RobotSlot)player.getRobotOfferedActives().elementAt(detailIndex)).getPrice())
					,230, barTop+(rowBarImage.getHeight()/2)-(fontLineHeight/2),
					Graphics.TOP + Graphics.RIGHT);
		}
		if (screenMode == 7) {
			g.drawImage(cellImage, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			g.drawRegion(bigSkillIcons,0,
					(((RobotSlot)player.getRobotOfferedPassives().elementAt(detailIndex)).getIndex()+4)*28,28,28,
					0, 30, 60, Graphics.HCENTER+Graphics.VCENTER);
			g.drawString(SkillTable.passiveInfo[((RobotSlot)player.getRobotOfferedPassives().elementAt(
					detailIndex)).getIndex()][1],
					120, 78, 
					Graphics.BOTTOM + Graphics.HCENTER);
			//自动换行
			int barTop = 240-rowBarImage.getHeight()/2;
			infoPanel.setText(SkillTable.passiveInfo[((RobotSlot)player.getRobotOfferedPassives().elementAt(detailIndex)).getIndex()][2],10,78,220,
					barTop-78);
			infoPanel.textColor = 0xA98847;
			infoPanel.draw(g);
			g.drawImage(rowBarImage, 120, barTop, 
					Graphics.TOP+Graphics.HCENTER);
			g.setColor(0xA9A9A9);
			g.drawString("Lv："+(((RobotSlot)player.getRobotOfferedPassives().elementAt(detailIndex)).getLevel())
					,10, barTop+(rowBarImage.getHeight()/2)-(fontLineHeight/2),
					Graphics.TOP + Graphics.LEFT);
			g.drawString("金钱："+(((RobotSlot)player.getRobotOfferedPassives().elementAt(detailIndex)).getPrice())
					,230, barTop+(rowBarImage.getHeight()/2)-(fontLineHeight/2),
					Graphics.TOP + Graphics.RIGHT);
		}
		backgroundAnimation.paint(g);	
		// A message such as a shortage of money is drawn over the detail with an OK button until
		// dismissed.
		if(messageShown){  
			this.drawMessageDialog(g, dialogText);
			int height = tipImage.getHeight();
			drawOkButton(g, height + (160 - height / 2));
		}
	}	

	/**
	 * Draws the offered skills of the current tab with icons, names and a scroll arrow when the
	 * list is longer than a page.
	 */
	private void drawLearnableSkillList(Graphics g){
		int listTop = 55+boxHeight;		
		fillScreen(g, 0);		
		// The highlight row is drawn first so icons and names appear on top of it.
		g.drawImage(rowBarImage, 10, listTop+visibleCursorRow*(rowBarImage.getHeight()-1), Graphics.TOP|Graphics.LEFT);
		backgroundAnimation.paint(g);
		g.setColor(0xCAAC87);
		drawOutlinedString(g, skillTypeNames[tabIndex], 0x463D36, 0xFFFFFF, 120, 55-fontHeight/2,
				Graphics.TOP+Graphics.HCENTER);
		int rowCount=this.listRows;
		switch (tabIndex){
		case 0:
			if ((player.getRobotOfferedActives()).size() <= (this.listRows)) {
				rowCount = (player.getRobotOfferedActives()).size();
			}else{				
				scrollTravel = (280-fontLineHeight-55-32);
				// The branch condition compares against listRows, but the divisor subtracts
				// visibleRows. The divisor stays positive only while visibleRows is not larger
				// than listRows.
				g.drawImage(arrowImage,224, 76+((this.listScroll)*scrollTravel/((player.getRobotOfferedActives()).size()-visibleRows)), 
						Graphics.TOP+Graphics.RIGHT);
			}
			// listScroll + i must stay below the list size; the key handler caps listScroll at
			// size - listRows.
			for (int i = 0; i < rowCount; i++) {
				g.drawImage(skillIcons[((RobotSlot)player.getRobotOfferedActives().elementAt(
						this.listScroll + i)).getIndex()], 40,
						listTop+(rowBarImage.getHeight()/2)+i*(rowBarImage.getHeight()-1), 
						Graphics.VCENTER+Graphics.RIGHT);
				g.drawString(SkillTable.activeInfo[((RobotSlot)player.getRobotOfferedActives().elementAt(
						this.listScroll + i)).getIndex()][1],
						48, listTop+(rowBarImage.getHeight()/2)-(fontLineHeight/2)+i*(rowBarImage.getHeight()-1), 
						Graphics.TOP + Graphics.LEFT);
			}
			break;
		case 1:
			if (player.getRobotOfferedPassives().size() <= (this.listRows)) {
				rowCount = (player.getRobotOfferedPassives().size());
			}else{				
				scrollTravel = (280-fontLineHeight-55-32);
				g.drawImage(arrowImage,224, 76+((this.listScroll)*scrollTravel/((player.getRobotOfferedPassives().size())-visibleRows)), 
						Graphics.TOP+Graphics.RIGHT);
			}
			for (int i = 0; i < rowCount; i++) {
				// The passive list icons in skillIcons start at index + 8, after the active icons.
				g.drawImage(skillIcons[((RobotSlot)player.getRobotOfferedPassives().elementAt(
						this.listScroll + i)).getIndex()+8], 40,
						listTop+(rowBarImage.getHeight()/2)+i*(rowBarImage.getHeight()-1), 
						Graphics.VCENTER+Graphics.RIGHT);
				g.drawString(SkillTable.passiveInfo[((RobotSlot)player.getRobotOfferedPassives().elementAt(
						this.listScroll + i)).getIndex()][1],
						48, listTop+(rowBarImage.getHeight()/2)-(fontLineHeight/2)+i*(rowBarImage.getHeight()-1), 
						Graphics.TOP + Graphics.LEFT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same layout as the learnable list, but reads the learned actives on tab 0 and the robot
	 * parts on tab 1.
	 */
	private void drawLearnedSkillList(Graphics g){
		int listTop = 55+boxHeight;		
		fillScreen(g, 0);	
		g.drawImage(rowBarImage, 10, listTop+visibleCursorRow*(rowBarImage.getHeight()-1), Graphics.TOP|Graphics.LEFT);
		backgroundAnimation.paint(g);
		drawOutlinedString(g, skillTypeNames[tabIndex], 0x463D36, 0xFFFFFF, 120, 55-fontHeight/2,
				Graphics.TOP+Graphics.HCENTER);
		g.setColor(0xCAAC87);
		int rowCount=this.listRows;
		switch (tabIndex){
		case 0:
			if ((player.getRobotLearnedActives()).size() <= (this.listRows)) {
				rowCount = (player.getRobotLearnedActives()).size();
			}else{				
				scrollTravel = (280-fontLineHeight-55-32);
				g.drawImage(arrowImage,224, 76+((this.listScroll)*scrollTravel/((player.getRobotLearnedActives()).size()-visibleRows)), 
						Graphics.TOP+Graphics.RIGHT);
			}
			for (int i = 0; i < rowCount; i++) {
				g.drawImage(skillIcons[((RobotSlot)player.getRobotLearnedActives().elementAt(
						this.listScroll + i)).getIndex()], 40,
						listTop+(rowBarImage.getHeight()/2)+i*(rowBarImage.getHeight()-1), 
						Graphics.VCENTER+Graphics.RIGHT);
				g.drawString(SkillTable.activeInfo[((RobotSlot)player.getRobotLearnedActives().elementAt(
						this.listScroll + i)).getIndex()][1],
						48, listTop+(rowBarImage.getHeight()/2)-(fontLineHeight/2)+i*(rowBarImage.getHeight()-1), 
						Graphics.TOP + Graphics.LEFT);
			}
			break;
		case 1:		
			// Unlike the other pages, this one has no scroll arrow. Once the list holds
			// listRows items or more, it draws exactly listRows rows starting at
			// listScroll.
			if (player.getRobotParts().size() < listRows) {
				rowCount=(player.getRobotParts().size());
			}
			for (int i = 0; i < rowCount; i++) {
				g.drawImage(skillIcons[((RobotSlot)player.getRobotParts().elementAt(
						this.listScroll + i)).getIndex()+8], 40,
						listTop+(rowBarImage.getHeight()/2)+i*(rowBarImage.getHeight()-1), 
						Graphics.VCENTER+Graphics.RIGHT);
				g.drawString(SkillTable.passiveInfo[((RobotSlot)player.getRobotParts().elementAt(
						this.listScroll + i)).getIndex()][1],
						48, listTop+(rowBarImage.getHeight()/2)-(fontLineHeight/2)+i*(rowBarImage.getHeight()-1), 
						Graphics.TOP + Graphics.LEFT);
			}
			break;
		default:
			break;
		}
	}	

	/**
	 * The description text comes from infoPanel, which enterScreen(11) or enterScreen(12) already
	 * loaded.
	 */
	private void drawLearnedSkillDetail(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0,240,320);
		backgroundAnimation.paint(g);
		g.setColor(0xCAAC87);
		if(screenMode==11){
			g.drawImage(cellImage, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			// The skill index also picks the icon row.
			int skillIndex=((RobotSlot)player.getRobotLearnedActives().elementAt(
					detailIndex)).getIndex();	
			g.drawRegion(bigSkillIcons,0,skillIndex*28,28,28,
					0, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			g.drawString("Lv: "+((RobotSlot)player.getRobotLearnedActives().elementAt(
					detailIndex)).getLevel(),
					30+cellImage.getWidth()/2+5, 78, 
					Graphics.BOTTOM + Graphics.LEFT);
			g.drawString(SkillTable.activeInfo[((RobotSlot)player.getRobotLearnedActives().elementAt(
					detailIndex)).getIndex()][1],
					120, 78, 
					Graphics.BOTTOM + Graphics.HCENTER);
		}
		if(screenMode==12){
			g.drawImage(cellImage, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			int skillIndex=((RobotSlot)player.getRobotParts().elementAt(
					detailIndex)).getIndex();	
			g.drawRegion(bigSkillIcons,0,(skillIndex+4)*28,28,28,
					0, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			g.drawString("Lv: "+((RobotSlot)player.getRobotParts().elementAt(
					detailIndex)).getLevel(),
					30+cellImage.getWidth()/2+5, 78, 
					Graphics.BOTTOM + Graphics.LEFT);
			g.drawString(SkillTable.passiveInfo[((RobotSlot)player.getRobotParts().elementAt(
					detailIndex)).getIndex()][1],
					120, 78, 
					Graphics.BOTTOM + Graphics.HCENTER);
		}
		//自动换行
		infoPanel.textColor = 0xA98847;
		infoPanel.draw(g);
	}	
	//按行宽分行绘制文字，返回行数
	private static int drawWrappedText(Graphics g,String text,int x,int y){
		// Characters per line are 180 / chineseCharWidth, and the line count rounds up. With chineseCharWidth 12
		// that gives 15 characters per line: 31 characters make 3 lines and 30 make 2. An empty
		// string draws nothing and returns 0. Every line starts at x 50.
		int charsPerLine=180/chineseCharWidth;
		int lineCount;
		lineCount=text.length()/charsPerLine+1;
		if(text.length()%charsPerLine==0){
			lineCount--;
		}
		for(int i=0;i<lineCount;i++){
			int len=0;
			if((text.length()-i*charsPerLine)>=charsPerLine){
				len=charsPerLine;
			}else{
				len=text.length()-i*charsPerLine;
			}
			// Each line is listRow-spaced by fontLineHeight from y and holds at most charsPerLine
			// characters, the last one the remainder.
			g.drawSubstring(text,i*charsPerLine,len,50,y+i*fontLineHeight,Graphics.TOP|Graphics.LEFT);
		}
		return lineCount;
	}

	// 商店界面
	private void drawShop(Graphics g) {
		// Draws the shop grid from shopStock with the cursor and the player's money.
		fillScreen(g, 0);
		//背景框
		backgroundAnimation.paint(g);
		// 绘制表头
		drawOutlinedString(g, "商店", 0x463D36, 0xFFFFFF, 120,
				55 - fontHeight / 2, Graphics.TOP + Graphics.HCENTER);
		// All cells are framed first, so cells without stock still show as empty.
		for (int j = 0; j < gridRows; j++) {
			for (int i = 0; i < gridCols; i++) {
				g.drawImage(cellImage, gridX + i * 39, 97 + j * 39, 3);
			}
		}
		int stockCount = shopStock.size();
		for (int j = 0; j < gridRows; j++) {
			for (int i = 0; i < gridCols; i++) {
				// Setting both counters to their limits and breaking leaves both loops once the
				// cell index reaches the card count. Only the first gridRows * gridCols (25) cards are
				// ever drawn.
				if ((j * gridCols + i) >= stockCount) {
					j = gridRows;
					i = gridCols;
					break;
				}
				Sprite stockItem = (Sprite) shopStock.elementAt(j
						* gridCols + i);
				Unit unit = null;
				Cooldown cooldown = null;
				// Kind 21 is drawn as a Unit and kind 19 as a Cooldown. Any other kind leaves its
				// cell empty. Units draw only when visible > 0, and Cooldowns only when
				// quantity > 0.
				if (stockItem.spriteType == 21) {
					unit = (Unit) shopStock.elementAt(j * gridCols
							+ i);
				}else if(stockItem.spriteType == 19){
					cooldown = (Cooldown) shopStock.elementAt(j * gridCols
							+ i);
				}
				if (unit != null) {
					if (unit.visible > 0) {
						unit.drawIcon(g, gridX + i * 39, 97
								+ j * 39, 3);
					}
				}
				if (cooldown != null) {
					if (cooldown.quantity > 0) {
						cooldown.drawIcon(g, gridX + i * 39, 97
								+ j * 39, 3);
					}
				}
			}
		}
		//画光标
		g.drawImage(cursorImage, gridX + cursorCol * 39, 97
				+ cursorRow * 39, 3); 
		drawMoneyBox(g);
	}

	/**
	 * Draws the money box centred above the bottom edge with the player's stat 10 as a
	 * right-aligned number.
	 */
	private void drawMoneyBox(Graphics g) {
		g.drawImage(moneyBoxImage, 120, 320-moneyBoxImage.getHeight()-11,	
				Graphics.TOP + Graphics.HCENTER);
		// x is 120 plus half the width of statDigits, and y is the vertical middle of the bottom
		// bar.
		drawNumber(g,120+5*statDigits.getWidth()/10,
				320-moneyBoxImage.getHeight()-11+moneyBoxImage.getHeight()/2,player.getStat(10),statDigits,10,10);
	}
	//从顶部裁去 cropHeight 像素后绘制图片
	private static void drawTopCropped(Graphics g,Image img,int x,int y,int cropHeight,int type){
		// cropHeight pixels are cut from the top. Because the anchor is bottom-left, the bottom
		// edge stays at y. cropHeight must not exceed the image height.
		g.drawRegion(img,
				0, cropHeight,
				img.getWidth(),img.getHeight()-cropHeight,
				0,
				x,y,
				Graphics.LEFT|Graphics.BOTTOM);
	}

	// 用指定颜色填充整个屏幕
	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	// 带边框的文字标签，anchor 为 17、33、40 时调整边框位置
	private void drawLabelFrame(Graphics g, String text,
			int x, int y, int anchor) {
		// len is the text width plus 16 px padding, and the outer frame adds 8 more; a 24 px label
		// gives a 48 px frame.
		int len = font.stringWidth(text) + 16;
		int left=x;
		int bottom=y;
		// 17 is TOP|HCENTER, 33 is BOTTOM|HCENTER and 40 is BOTTOM|RIGHT. bottom is used as the
		// frame bottom, so the TOP anchor moves it down by the full frame height of fontHeight +
		// 8.
		switch (anchor) {
		case 17:
			left = x - (len + 8) / 2;
			bottom = y + fontHeight + 8;
			break;
		case 33:
			left = x - (len + 8) / 2;
			break;
		case 40:
			left = x - len - 8;
			break;
		default:
			break;
		}
		// Five filled rectangles, each inset one more pixel on every side, build a bevel from
		// borderColors 0 to 4.
		for (int i = 0; i < 5; i++) {
			g.setColor(borderColors[i]);
			//画出边框
			g.fillRect(left + i, bottom - 8 + i - fontHeight, len + 8 - (i<<1),
					fontHeight + 8 - (i<<1));
		}
		// A black copy of the text is drawn first, then the coloured copy one pixel up and left,
		// giving a drop shadow.
		int textX = left + len / 2 + 5;
		int textY = bottom - 3;
		// 先画黑色阴影，再画文字
		g.setColor(0);
		g.drawString(text, textX, textY, Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor(borderColors[5]);
		g.drawString(text, textX - 1, textY - 1, Graphics.HCENTER | Graphics.BOTTOM);
	}

	// 装备/丢掉 选择框
	private void drawItemActionMenu(Graphics g) {
		// Draws the equip/discard popup centred on the screen, with the chosen entry redrawn in
		// white over the dark list.
		if (confirmPending) {
			// The box is one boxHeight per entry plus 20 px, centred in the 320 px screen.
			// The y += 10 below is its top padding.
			int frameHeight = actionNames.length * boxHeight + 20;
			int y = (320 - frameHeight) / 2;
			drawFrame(g, panelImages, null, 60, y, 120, frameHeight,
					0x898989);
			y += 10;
			g.setColor(0x201D1D);
			for (int i = 0; i < actionNames.length; i++) {
				g.drawString(actionNames[i], 120, y + boxHeight
						* i, Graphics.HCENTER | Graphics.TOP);
			}
			g.setColor(0xFFFFFF);
			g.drawString(actionNames[itemActionIndex], 120, y + boxHeight
					* itemActionIndex, Graphics.HCENTER | Graphics.TOP);
		}
	}

	// 主菜单
	private void drawGameMenu(Graphics g) {
		//主菜单背景
		drawBottomBar(g);
		// 画背景框
		int frameHeight = gameMenuNames.length * boxHeight + 20;
		int y = (320 - frameHeight) / 2;
		drawFrame(g, panelImages, null, 60, y, 120, frameHeight,
				0x898989);
		y += 10;
		g.setColor(0x201D1D);
		for (int i = 0; i < gameMenuNames.length; i++) {
			g.drawString(gameMenuNames[i], 120, y + boxHeight
					* i, Graphics.HCENTER | Graphics.TOP);
		}
		// The current entry is drawn again in white over the dark list.
		g.setColor(0xFFFFFF);
		g.drawString(gameMenuNames[gameMenuIndex], 120, y + boxHeight
				* gameMenuIndex, Graphics.HCENTER | Graphics.TOP);
	}

	// 系统菜单
	private void drawSystemMenu(Graphics g) {
		// 画背景框
		int frameHeight = systemMenu.length * boxHeight + 20;
		int y = (320 - frameHeight) / 2;
		drawFrame(g, panelImages, null, 60, y, 120, frameHeight,
				0x898989);
		y += 10;
		g.setColor(0x201D1D);
		for (int i = 0; i < systemMenu.length; i++) {
			g.drawString(systemMenu[i], 120, y + boxHeight
					* i, Graphics.HCENTER | Graphics.TOP);
		}
		g.setColor(0xFFFFFF);
		// systemMenuIndex indexes systemMenu and must stay below systemMenu.length.
		g.drawString(systemMenu[systemMenuIndex], 120, y + boxHeight
				* systemMenuIndex, Graphics.HCENTER | Graphics.TOP);
	}

	// 载入界面
	private void drawLoading(Graphics g) {
		// The whole screen goes black; the progress dialog appears only for the map loader, the
		// level-select loader and the results loader.
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// The progress text shows in state 3 or modes 35 and 41. loadStep counts tenths, so 7
		// shows as 70%.
		if (screenState == 3 || screenMode == 41 || screenMode == 35) {
			drawMessageDialog(g, " ");
			g.setColor(0xFFFFFF);
			g.drawString("载入中  " + loadStep * 10 + "%",
					120 - 3 * chineseCharWidth, 160 - fontLineHeight / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

    /**
     * Draws the end-of-run summary. player.difficulty must be 0..3 to index difficultyNames.
     */
    private void drawStats(Graphics graphics) {
        // Results screen lines are spaced about 23 px from y 40, all left-aligned at x 30.
        graphics.setColor(0xFFFFFF);
        graphics.drawString("总分:  " + player.getTotalScore(), 30, 40, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("操作:  " + player.getTechniqueScore(), 30, 66, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("被击数:  " + player.getHitsTaken(), 30, 89, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("击杀数量:  " + player.getKillCount(), 30, 112, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("最高连击数:  " + player.getMaxCombo(), 30, 135, Graphics.LEFT | Graphics.TOP);
        // Elapsed seconds become minutes and seconds; 125 shows as 2'5".
        int minutes = player.getElapsedSeconds() / 60;
        int seconds = player.getElapsedSeconds() % 60;
        graphics.drawString("用时:  " + minutes + "\'" + seconds + "\"", 30, 158, 0);
        graphics.drawString("难度:  " + difficultyNames[player.difficulty], 30, 181, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("评分:  " + rankName, 30, 204, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Lists the completion rewards in a row of cells with each reward's name beside its icon,
     * under a heading and above an OK button.
     */
    private void drawMissionRewards(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        drawFrame(graphics, panelImages, null, 0, 70, 240, 180, 0);
        drawOkButton(graphics, 250);
        drawOutlinedString(graphics, "完成任务", 0x463D36, 0xFFFFFF, 120, 80, 17);

        graphics.setColor(0xFFFFFF);

        // Kind 19 rewards are consumables named by text 0 and kind 21 are equipment named by text
        // 1; other kinds are skipped.
        for (int i = 0; i < missionRewards.size(); i++) {
            if (((Sprite) missionRewards.elementAt(i)).spriteType == 19) {
                Cooldown item = (Cooldown) missionRewards.elementAt(i);

                graphics.drawImage(cellImage,
                    15 + i * (cellImage.getWidth() + 2),
                    70 + boxHeight + cellImage.getHeight() / 3,
                    20);
                item.drawIcon(graphics,
                    19 + i * (cellImage.getWidth() + 2),
                    70 + boxHeight + 4 + cellImage.getHeight() / 3,
                    20);

                graphics.drawString(item.getText(0),
                    15 + i * (cellImage.getWidth() + 2) + cellImage.getWidth() + 5,
                    70 + boxHeight + cellImage.getHeight() / 2 - fontLineHeight / 2 + cellImage.getHeight() / 3,
                    20);
            } else if (((Sprite) missionRewards.elementAt(i)).spriteType == 21) {
                Unit unit = (Unit) missionRewards.elementAt(i);

                graphics.drawImage(cellImage,
                    15 + i * (cellImage.getWidth() + 2),
                    70 + boxHeight + cellImage.getHeight() / 3,
                    20);
                unit.drawIcon(graphics,
                    19 + i * (cellImage.getWidth() + 2),
                    70 + boxHeight + 4 + cellImage.getHeight() / 3,
                    20);

                graphics.drawString(unit.getText(1),
                    15 + i * (cellImage.getWidth() + 2) + cellImage.getWidth() + 5,
                    70 + boxHeight + cellImage.getHeight() / 2 - fontLineHeight / 2 + cellImage.getHeight() / 3,
                    20);
            }
        }
    }

    /**
     * Slots 3..5 of defaultTouchAreas show equippedSlots 0..2. A value of -1 is an empty slot; any
     * other value indexes player.consumables.
     */
    private void drawSkillSlots(Graphics graphics) {
        /* equipped item slots */
        for (int i = 3; i < 6; i++) {
            /* slot box */
            graphics.drawImage(cellImage, defaultTouchAreas[i][0] + 14, defaultTouchAreas[i][1] + 14, 3);

            if (player.equippedSlots[i - 3] != -1) {
                Cooldown item = (Cooldown) player.consumables.elementAt(player.equippedSlots[i - 3]);
                item.drawIcon(graphics, defaultTouchAreas[i][0] + 14, defaultTouchAreas[i][1] + 14, 3);

                /* item count */
                drawNumber(graphics, defaultTouchAreas[i][0] + 28, defaultTouchAreas[i][1] + 28,
                    item.quantity, itemCountDigits, 10, 40);
            }
        }

        /* skill slots */
        for (int i = 6; i < 10; i++) {
            /* slot box */
            graphics.drawImage(cellImage, defaultTouchAreas[i][0] + 14, defaultTouchAreas[i][1] + 14, 3);

            /* skill icon */
            graphics.drawRegion(bigSkillIcons, 0, (i - 6) * 28, 28, 28,
                0, defaultTouchAreas[i][0] + 14, defaultTouchAreas[i][1] + 14, 3);
        }
    }

    /**
     * Shows the level range, chapter and difficulty of the current stage choice, with arrows
     * beside the line being changed.
     */
    private void drawLevelSelect(Graphics graphics) {
        fillScreen(graphics, 0);
        backgroundAnimation.paint(graphics);

        graphics.setColor(0xFFFFFF);
        // Anchor 33 is HCENTER | BOTTOM. stageIndex must be 0..8 for levelRanges and must also be
        // valid for chapterNames.
        graphics.drawString(levelRanges[player.stageIndex], 120, 160 - (boxHeight << 1), 33);
        drawOutlinedString(graphics, chapterNames[player.stageIndex], 0xA98847, 0xFFFFFF, 120, 160 - boxHeight, 33);

        graphics.setColor(0xA98847);
        graphics.drawString(difficultyNames[player.difficulty], 120, 160, 33);

        /* arrows beside the stage line or the difficulty line */
        if (choosingStage) {
            // Transform 2 mirrors the selector so the left arrow points outward; both arrows are
            // offset by the difficulty name's width.
            graphics.drawRegion(selectImage,
                0, 0, selectImage.getWidth(), selectImage.getHeight(),
                2,
                120 - font.stringWidth(difficultyNames[player.difficulty]),
                160 - fontHeight / 2 - boxHeight, 3);

            graphics.drawImage(selectImage,
                120 + font.stringWidth(difficultyNames[player.difficulty]),
                160 - fontHeight / 2 - boxHeight, 3);
            return;
        }
        graphics.drawRegion(selectImage,
            0, 0, selectImage.getWidth(), selectImage.getHeight(),
            2,
            120 - font.stringWidth(difficultyNames[player.difficulty]),
            160 - fontHeight / 2, 3);

        graphics.drawImage(selectImage,
            120 + font.stringWidth(difficultyNames[player.difficulty]),
            160 - fontHeight / 2, 3);
    }

    /* restore the touch areas from the button layout */
    private void restoreHitAreas() {
        // Copies only columns 0..3 (x, y, width, height) of each row. Column 4, the key code, is
        // left as it is in touchAreas.
        for (int i = 0; i < defaultTouchAreas.length; i++) {
            // Dialogs move the OK button's area through drawOkButton; copying the layout back here
            // resets row 2 to its zero-size default.
            for (int j = 0; j < 4; j++) {
                touchAreas[i][j] = defaultTouchAreas[i][j];
            }
        }
    }

    /**
     * search the button under the given point, return its key code
     */
    private int hitKeyAt(int x, int y) {
        /* only the first row of buttons, unless the extended grid is active */
        int areaCount = 3;
        // Row order matters: the first area that contains the point wins, and soft keys come
        // before the OK button.
        if (extendedGrid) {
            areaCount = 10;
        }

        for (int i = 0; i < areaCount; i++) {
            // Bounds are inclusive on all four sides, so a point on an edge counts as inside.
            if (x >= touchAreas[i][0] && y >= touchAreas[i][1] &&
                x <= touchAreas[i][0] + touchAreas[i][2] &&
                y <= touchAreas[i][1] + touchAreas[i][3]) {
                return touchAreas[i][4];
            }
        }
        return 0;
    }

    /**
     * A touched area is fed to keyPressed as its key code, so touch reuses the key handlers.
     */
    protected final void pointerPressed(int x, int y) {
        if (touchControls) {
            System.out.println("pointerPressed  x " + x + " y " + y);

            int key;
            if ((key = hitKeyAt(x, y)) != 0) {
                keyPressed(key);
            }
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (touchControls) {
            System.out.println("pointerReleased  x " + x + " y " + y);

            int key;
            if ((key = hitKeyAt(x, y)) != 0) {
                keyReleased(key);
            }
        }
    }

    /**
     * Applies the same key-code translation as keyPressed, so the release matches the earlier
     * press.
     */
    public final void keyReleased(int keyCode) {
        // Codes below 35 other than soft keys -6 and -7 become game actions; digits (48 to 57),
        // star (42) and pound (35) stay raw, so handlers test both FIRE and KEY_NUM5.
        if (keyCode != -6 &&
            keyCode != -7 &&
            keyCode < 35) {
            keyCode = getGameAction(keyCode);
        }

        // Receives the mapped code, so press and release reach Keys in the same form.
        Keys.onKeyReleased(keyCode);
    }

    /**
     * Translates the key, handles the paused state, records the key in Keys for the frame loop,
     * then hands it to the handler for the current state and mode.
     */
    public final void keyPressed(int keyCode) {
        System.out.println("keyPressed ");

        if (keyCode != -6 &&
            keyCode != -7 &&
            keyCode < 35) {
            keyCode = getGameAction(keyCode);
        }

        int key = keyCode;

        // While paused, every key except FIRE is dropped before Keys sees it. Music restarts only
        // if Actor.canResume allows it.
        if (paused) {
            if (key == Canvas.FIRE) {
                paused = false;
                if (Actor.canResume) {
                    playMusic();
                }
            }
            return;
        }

        // Keys sees the key before any menu logic, so the movement code in run can read it even on
        // frames where a menu also acts on it.
        Keys.onKeyPressed(key);

        switch (screenState) {
            case 1: {
                // Menu keys work only once the title animation has reached phase 3, when the menu
                // image is on screen.
                if (titleAnimation.getAnimation() == 3) {
                    switch (key) {
                        case Canvas.LEFT:
                        case Canvas.KEY_NUM4:
                            // mainMenuIndex wraps at both ends over mainMenuImages.length entries.
                            if (mainMenuIndex > 0) {
                                mainMenuIndex--;
                                break;
                            }
                            mainMenuIndex = mainMenuImages.length - 1;
                            break;
                        case Canvas.RIGHT:
                        case Canvas.KEY_NUM6:
                            if (mainMenuIndex < mainMenuImages.length - 1) {
                                mainMenuIndex++;
                                break;
                            }
                            mainMenuIndex = 0;
                            break;
                        default:
                            break;
                    }
                    // The left soft key confirms as well as FIRE and 5.
                    if (key == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6) {
                        switch (mainMenuIndex) {
                            // Entry 0 goes through the wipe confirmation on screen 9; entry 1
                            // loads the first map straight away and keeps saved missions.
                            case 0:
                                setScreen(9);
                                break;
                            case 1:
                                // Starts the first map with newGame cleared. Screen 9 confirmed
                                // with -6 does the same with it set. clearDungeonProgress runs
                                // before the map to load is set.
                                newGame = false;
                                clearDungeonProgress();
                                setMapToLoad("0_1");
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
                                // Ends the MIDlet; nothing is saved here.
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
                // Confirming returns early, so handleInfoPanelScrollKey never scrolls the panel in
                // this state.
                if (bagFull) {
                    if (key != Canvas.FIRE && key != Canvas.KEY_NUM5) {
                        break;
                    }
                    bagFull = false;
                    Keys.reset();
                    restoreHitAreas();
                    return;
                }
                switch (screenMode) {
                    case 0: {
                        // The left soft key opens the game menu only when Actor.canResume is false
                        // and no pause lock is set.
                        if (key == -6 && !Actor.canResume) {
                            if (Actor.pauseLocked) {
                                break;
                            }

                            System.out.println("KEY_PAUSE");

                            enterScreen(18);
                        }

                        // NPC talk happens only on town maps and on FIRE or 5.
                        if (player.isTownMap() &&
                            (key == Canvas.FIRE ||
                             key == Canvas.KEY_NUM5)) {
                            // Searches for a type-17 neighbour. It tries moveUp, then
                            // steps forward twice with moveDown, and finally checks the side
                            // given by direction. Every miss is followed by the opposite step.
                            Sprite target;
                            if ((target = player.moveUp()) == null || target.spriteType != 17) {
                                player.moveDown();
                                if ((target = player.moveDown()) == null || target.spriteType != 17) {
                                    target = null;
                                    player.moveUp();
                                }
                            }

                            if (target == null) {
                                if (player.facing == 1) {
                                    if ((target = player.moveRight()) == null || target.spriteType != 17) {
                                        target = null;
                                        player.moveLeft();
                                    }
                                } else if ((target = player.moveLeft()) == null || target.spriteType != 17) {
                                    target = null;
                                    player.moveRight();
                                }
                            }

                            activeNpc = target;
                            if (activeNpc != null && activeNpc.spriteType == 17) {
                                // The NPC menu is rebuilt in a fixed order from its flags in
                                // values 2 to 5; the quest entry is added only when at least one
                                // task is currently offered.
                                menuItems.removeAllElements();
                                int count = 0;
                                if (activeNpc.getValue(2) == 1) {
                                    count++;
                                    menuItems.addElement("商店");
                                }
                                if (activeNpc.getValue(3) == 1) {
                                    menuItems.addElement("出售");
                                    count++;
                                }
                                if (activeNpc.getValue(4) == 1) {
                                    menuItems.addElement("修理");
                                    count++;
                                }
                                if (activeNpc.getValue(5) == 1) {
                                    menuItems.addElement("学习");
                                    count++;
                                }
                                // collectAvailableMissions fills missionList, so the quest list
                                // later shows the same tasks that caused the entry.
                                if (activeNpc.missions.size() > 0) {
                                    collectAvailableMissions();
                                    if (missionList.size() > 0) {
                                        menuItems.addElement("任务");
                                    }
                                }

                                /* drop missions the player already has */
                                for (int i = 0; i < activeNpc.missions.size(); i++) {
                                    for (int j = 0; j < player.completedMissions.size(); j++) {
                                        int id = Integer.parseInt(player.completedMissions.elementAt(j).toString());
                                        if (activeNpc.getMissionNumber(i) == id) {
                                            System.out.println("rebuild mission: " + activeNpc.getMissionName(i));
                                            activeNpc.removeMission(i);
                                            i--;
                                            break;
                                        }
                                    }
                                }
                                // -1 tells the conversation code that no task was picked, so it
                                // shows the greeting or a pending hand-in.
                                selectedIndex = -1;
                                enterScreen(2);
                            }
                        }
                    } break;
                    case 1:
                        handleCharacterKeys(key);
                        break;
                    case 2:
                        handleConversationKeys(key);
                        break;
                    case 3:
                        handleNpcMenuKeys(key);
                        break;
                    case 4:
                        handleQuestListKeys(key);
                        break;
                    case 5:
                        handleLearnableSkillListKey(key);
                        break;
                    case 6:
                        handleLearnActiveSkillKey(key);
                        break;
                    case 7:
                        handleLearnPassiveSkillKey(key);
                        break;
                    case 8:
                        handleShopKey(key);
                        break;
                    case 9: {
                        // Only the right soft key leaves the repair screen; it returns to the NPC
                        // menu.
                        if (key == -7) {
                            enterScreen(3);
                        }
                    } break;
                    case 10:
                        handleLearnedSkillListKey(key);
                        break;
                    case 11:
                        handleLearnedSkillDetailKey(key);
                        break;
                    case 12:
                        handleLearnedSkillDetailKey(key);
                        break;
                    case 13:
                        handleQuestLogKey(key);
                        break;
                    case 14:
                        handleQuestDetailKeys(key);
                        break;
                    case 15:
                        handleQuestLogDetailKey(key);
                        break;
                    case 16:
                        handleMissionAccept(key);
                        break;
                    case 17:
                        handleAbandonQuestConfirmKey(key);
                        break;
                    case 18:
                        handleGameMenuKeys(key);
                        break;
                    case 19:
                        handleInventoryKey(key);
                        break;
                    case 20: {
                        // From the results screen the right soft key resets the player and loads
                        // the first map.
                        if (key == -7) {
                            /* back to the first map */
                            clearDungeonProgress();
                            player.reset();
                            setMapToLoad("0_1");
                            setScreen(3);
                        }
                    } break;
                    case 21:
                        handleConsumableDetailKey(key);
                        break;
                    case 22:
                        handleEquipmentDetailKey(key);
                        break;
                    case 23:
                        handleMissionItemDetailKey(key);
                        break;
                    case 24:
                        handleUnequipKey(key);
                        break;
                    case 25:
                        handleMissionRewardsKeys(key);
                        break;
                    case 26:
                        handleSellEquipmentConfirmKey(key);
                        break;
                    case 27:
                        handleSellConsumableConfirmKey(key);
                        break;
                    case 28:
                        handleShopEquipmentDetailKey(key);
                        break;
                    case 29:
                        handleShopConsumableDetailKey(key);
                        break;
                    case 30: {
                        switch (key) {
                            case -7:
                                enterScreen(28);
                                restoreHitAreas();
                                break;
                            case -6: {
                                // Buying equipment uses the Unit at the cursor and value 4 as its
                                // price.
                                int index = cursorRow * gridRows + cursorCol;
                                Sprite item = (Unit) shopStock.elementAt(index);
                                // The cost is paid only when tryAddItem accepts the item. Screen 8
                                // follows either way.
                                if (player.tryAddItem(item, false)) {
                                    player.spendMoney(item.getValue(4));
                                }
                                enterScreen(8);
                                restoreHitAreas();
                            } break;
                            default:
                                break;
                        }
                    } break;
                    case 31:
                        handleBuyConsumableConfirmKey(key);
                        break;
                    case 32: {
                        switch (key) {
                            case -7:
                                enterScreen(22);
                                restoreHitAreas();
                                break;
                            case -6: {
                                /* swap the chosen unit with the one in its slot */
                                Unit previous = (Unit) player.wornEquipment.elementAt(selectedEquipment.getKind());
                                player.wornEquipment.setElementAt(selectedEquipment, selectedEquipment.getKind());
                                player.equipment.setElementAt(previous, cursorRow * gridRows + cursorCol);
                                player.refreshStats();
                                enterScreen(19);
                                restoreHitAreas();
                            } break;
                            default:
                                break;
                        }
                    } break;
                    case 33:
                        handleSystemMenuKeys(key);
                        break;
                    case 34:
                        handleLevelSelectKeys(key);
                        break;
                    case 36:
                    case 37:
                        handleReviveKeys(key);
                        break;
                    case 38:
                        handleHelpMenuKey(key);
                        break;
                    case 39:
                        handleSoundOptionsKey(key);
                        break;
                    case 40:
                        handleHelpTextKey(key);
                        break;
                    case 42: {
                        if (key != Canvas.FIRE && key != Canvas.KEY_NUM5) {
                            break;
                        }
                        enterScreen(33);
                        restoreHitAreas();
                    } break;
                    case 43: {
                        switch (key) {
                            case -6:
                            case Canvas.FIRE:
                            case Canvas.KEY_NUM5:
                                restoreHitAreas();
                                enterScreen(5);
                                break;
                            default:
                                break;
                        }
                    } break;
                    case 44:
                        handleSellMissionItemConfirmKey(key);
                        break;
                    default:
                        break;
                }

                /* infoPanel scroll key */
                handleInfoPanelScrollKey(key);
            } break;
            case 3:
                // Keys during loading only request a repaint; the loader runs on the frame thread.
                repaint();
                break;
            case 4: {
                // FIRE during phase 1 of the title starts phase 2 and opens the main menu, whose
                // draw code waits for phase 3.
                if (titleAnimation.getAnimation() == 1 && key == Canvas.FIRE) {
                    titleAnimation.setAnimation(2);
                    setScreen(1);
                }
            } break;
            case 5:
                handleSoundOptionsKey(key);
                break;
            case 6:
                handleHelpMenuKey(key);
                break;
            case 7: {
                if (key == -7) {
                    titleAnimation.setAnimation(3);
                    setScreen(1);
                }
            } break;
            case 8:
                handleHelpTextKey(key);
                break;
            case 9: {
                switch (key) {
                    case -7:
                        setScreen(1);
                        restoreHitAreas();
                        break;
                    case -6:
                        // newGame makes load step 6 wipe progress and saved missions instead of
                        // reading them.
                        newGame = true;
                        clearDungeonProgress();
                        setMapToLoad("0_1");
                        setScreen(3);
                        restoreHitAreas();
                        break;
                    default:
                        break;
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Up or down scroll infoPanel on any in-game screen, except while the item popup is open,
     * where those keys move the popup selection.
     */
    private void handleInfoPanelScrollKey(int key) {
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
     * Up or down toggle music on either menu path; turning it off stops the current track, and
     * turning it on waits for the next playMusic call.
     */
    private void handleSoundOptionsKey(int key) {
        switch (key) {
            case -7: {
                // From the title path (state 5) it returns to the main menu in phase 3; in game it
                // returns to the system menu.
                if (screenState == 5) {
                    titleAnimation.setAnimation(3);
                    setScreen(1);
                } else {
                    enterScreen(33);
                }
            } break;
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8: {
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
     * Shared by the title help (state 8) and in-game help (mode 40); going back returns to the
     * help menu of the same path.
     */
    private void handleHelpTextKey(int key) {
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

    /**
     * Confirm loads the chosen help text into infoPanel at a fixed rectangle, then opens the text
     * screen of the same path.
     */
    private void handleHelpMenuKey(int key) {
        switch (key) {
            case -7:
                if (this.screenState == 6) {
                    this.titleAnimation.setAnimation(3);
                    setScreen(1);
                    return;
                }
                enterScreen(33);
                return;
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                switch (this.helpCursor) {
                    case 0:
                        this.infoPanel.setText(this.controlsHelp, 15, 45, 210, 230);
                        break;
                    case 1:
                        this.infoPanel.setText(this.questHelp, 15, 45, 210, 230);
                        break;
                    case 2:
                        this.infoPanel.setText(this.itemHelp, 15, 45, 210, 230);
                        break;
                    case 3:
                        this.infoPanel.setText(this.monsterHelp, 15, 45, 210, 230);
                        break;
                    case 4:
                        this.infoPanel.setText(this.skillHelp, 15, 45, 210, 230);
                        break;
                }
                if (this.screenState == 6) {
                    setScreen(8);
                } else {
                    enterScreen(40);
                }
                return;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                // helpCursor wraps from the first title to the last and back.
                if (this.helpCursor > 0) {
                    this.helpCursor--;
                    return;
                }
                this.helpCursor = this.helpTitles.length - 1;
                return;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                if (this.helpCursor < this.helpTitles.length - 1) {
                    this.helpCursor++;
                    return;
                }
                this.helpCursor = 0;
                return;
        }
    }

    /**
     * Without the popup, left and right pick a shortcut slot and confirm opens the popup (or goes
     * to selling); inside the popup, up and down pick equip or discard.
     */
    private void handleConsumableDetailKey(int key) {
        if (this.confirmPending) {
            switch (key) {
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    this.itemActionIndex++;
                    this.itemActionIndex = RmsUtil.wrapIndex(this.itemActionIndex, actionNames.length);
                    return;
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    this.itemActionIndex--;
                    this.itemActionIndex = RmsUtil.wrapIndex(this.itemActionIndex, actionNames.length);
                    return;
                case -6:
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    if (this.itemActionIndex == 0) {
                        // Equipping stores the bag cell index in the chosen shortcut slot, and
                        // only when the item is ready.
                        this.selectedConsumable = this.player.getConsumableAt(this.cursorRow * gridRows + this.cursorCol);
                        if (!this.sellMode) {
                            if (this.selectedConsumable.ready)
                                this.player.equippedSlots[this.selectedSlot] = this.cursorRow * gridRows + this.cursorCol;
                        } else {
                            enterScreen(27);
                        }
                    } else if (this.itemActionIndex == 1) {
                        // Discarding must also clear any of the three equipped slots that point at
                        // this cell, using -1 for empty, before the item's quantity is zeroed.
                        for (int b = 0; b < 3; b++) {
                            if (this.player.equippedSlots[b] == this.cursorRow * gridRows + this.cursorCol)
                                this.player.equippedSlots[b] = -1;
                        }
                        // The item keeps its cell with quantity 0, which the grid draws as empty.
                        this.player.getConsumableAt(this.cursorRow * gridRows + this.cursorCol).quantity = 0;
                        enterScreen(19);
                    }
                    this.confirmPending = false;
                    return;
                case -7:
                    // Cancelling the popup restores the operate label on the left soft key.
                    this.confirmPending = false;
                    setSoftKeys(12, 0);
                    return;
            }
            return;
        }
        switch (key) {
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                this.selectedSlot++;
                break;
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                this.selectedSlot--;
                break;
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                this.selectedConsumable = this.player.getConsumableAt(this.cursorRow * gridRows + this.cursorCol);
                if (!this.sellMode) {
                    if (!this.confirmPending) {
                        this.confirmPending = true;
                        return;
                    }
                    if (this.selectedConsumable.ready)
                        this.player.equippedSlots[this.selectedSlot] = this.cursorRow * gridRows + this.cursorCol;
                } else {
                    enterScreen(27);
                }
                break;
            case -7:
                enterScreen(19);
                break;
        }
        // There are three equip slots, so selectedSlot wraps within 0..2 here.
        // handleLearnedSkillDetailKey lets it reach 3.
        this.selectedSlot = RmsUtil.wrapIndex(this.selectedSlot, 3);
    }

    /**
     * Handles the equipment detail: a shown message blocks keys until FIRE or 5; otherwise confirm
     * opens the equip/discard popup, or the sell confirmation in sell mode.
     */
    private void handleEquipmentDetailKey(int key) {
        if (this.messageShown) {
            if (key == Canvas.FIRE || key == Canvas.KEY_NUM5) {
                this.messageShown = false;
                restoreHitAreas();
            }
            return;
        }
        if (this.confirmPending) {
            switch (key) {
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    this.itemActionIndex++;
                    this.itemActionIndex = RmsUtil.wrapIndex(this.itemActionIndex, actionNames.length);
                    return;
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    this.itemActionIndex--;
                    this.itemActionIndex = RmsUtil.wrapIndex(this.itemActionIndex, actionNames.length);
                    return;
                case -6:
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    if (this.itemActionIndex == 0) {
                        if (!this.messageShown) {
                            this.selectedEquipment = this.player.getEquipmentAt(this.cursorRow * gridRows + this.cursorCol);
                            if (!this.sellMode) {
                                // getValue(2) is compared with getStat(0), and failing shows
                                // "等级不够" (level too low). The worn slot is replaced only when the
                                // unit now in it has visible == 0; otherwise screen 32 is shown.
                                // Stats refresh on both paths (screen 32 again after its swap).
                                if (this.selectedEquipment.getValue(2) <= this.player.getStat(0)) {
                                    Unit unit = (Unit) this.player.wornEquipment.elementAt(this.selectedEquipment.kind);
                                    if (unit.visible == 0) {
                                        // A copy goes into the worn slot and the bag unit is
                                        // hidden, so the bag cell appears empty.
                                        this.player.wornEquipment.setElementAt(new Unit(this.selectedEquipment), this.selectedEquipment.kind);
                                        this.selectedEquipment.visible = 0;
                                        enterScreen(19);
                                    } else {
                                        enterScreen(32);
                                    }
                                } else {
                                    this.dialogText = "等级不够";
                                    this.messageShown = true;
                                }
                                this.player.refreshStats();
                            } else {
                                enterScreen(26);
                            }
                        }
                    } else if (this.itemActionIndex == 1) {
                        // Discarding hides the unit (visible 0); its cell stays in the bag list.
                        this.player.getEquipmentAt(this.cursorRow * gridRows + this.cursorCol).visible = 0;
                        enterScreen(19);
                    }
                    this.confirmPending = false;
                    return;
                case -7:
                    this.confirmPending = false;
                    setSoftKeys(12, 0);
                    return;
            }
            return;
        }
        switch (key) {
            case -7:
                if (!this.messageShown) {
                    enterScreen(19);
                    return;
                }
                break;
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                if (!this.messageShown) {
                    this.selectedEquipment = this.player.getEquipmentAt(this.cursorRow * gridRows + this.cursorCol);
                    if (!this.sellMode) {
                        if (!this.confirmPending) {
                            this.confirmPending = true;
                            setSoftKeys(7, 0);
                            return;
                        }
                        if (this.selectedEquipment.getValue(2) <= this.player.getStat(0)) {
                            Unit unit = (Unit) this.player.wornEquipment.elementAt(this.selectedEquipment.kind);
                            if (unit.visible == 0) {
                                this.player.wornEquipment.setElementAt(new Unit(this.selectedEquipment), this.selectedEquipment.kind);
                                this.selectedEquipment.visible = 0;
                                enterScreen(19);
                            } else {
                                enterScreen(32);
                            }
                        } else {
                            this.dialogText = "等级不够";
                            this.messageShown = true;
                        }
                        this.player.refreshStats();
                        return;
                    }
                    enterScreen(26);
                }
                break;
        }
    }

    /**
     * Back returns to the grid; confirm either sells (through screen 44) or discards the item by
     * zeroing its quantity.
     */
    private void handleMissionItemDetailKey(int key) {
        switch (key) {
            case -7:
                enterScreen(19);
                return;
            case Canvas.KEY_NUM5:
            case -6:
                // With sellMode set, the chosen slot is kept in selectedMissionItem for screen 44.
                // Otherwise the slot's state is cleared after entering screen 19.
                if (this.sellMode) {
                    this.selectedMissionItem = this.player.getMissionItemAt(this.cursorRow * gridRows + this.cursorCol);
                    enterScreen(44);
                    return;
                }
                enterScreen(19);
                this.player.getMissionItemAt(this.cursorRow * gridRows + this.cursorCol).quantity = 0;
                break;
        }
    }

    /**
     * Confirming credits value 4 of the selected equipment and clears it from the bag before
     * returning to the grid; the right soft key goes back to the detail screen.
     */
    private void handleSellEquipmentConfirmKey(int key) {
        switch (key) {
            case -6:
            case Canvas.KEY_NUM5:
                // The credit is read from selectedEquipment before resetEquipmentCount is called on
                // it.
                this.player.addMoney(this.selectedEquipment.getValue(4));
                Player.resetEquipmentCount(this.selectedEquipment);
                enterScreen(19);
                restoreHitAreas();
                return;
            case -7:
                enterScreen(22);
                restoreHitAreas();
                return;
        }
    }

    private void handleSellConsumableConfirmKey(int key) {
        switch (key) {
            case -6:
            case Canvas.KEY_NUM5:
                // Credit is price 3 times quantity, so price 20 at quantity 3 gives 60. Quantity is
                // read before resetItemCount runs on the same item.
                this.player.addMoney(this.selectedConsumable.getValue(3) * this.selectedConsumable.quantity);
                Player.resetItemCount(this.selectedConsumable);
                enterScreen(19);
                restoreHitAreas();
                return;
            case -7:
                enterScreen(21);
                restoreHitAreas();
                return;
        }
    }

    /**
     * Unequipping moves the worn unit into the bag only when tryAddItem accepts it; a full bag
     * leaves it worn.
     */
    private void handleUnequipKey(int key) {
        switch (key) {
            case -7:
                enterScreen(1);
                return;
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                // Entry 0 of wornEquipment cannot be chosen here. The unit is hidden only when
                // tryAddItem accepts it.
                if (this.wornEquipmentCursor > 0) {
                    if (this.player.tryAddItem((Unit) this.player.wornEquipment.elementAt(this.wornEquipmentCursor), false)) {
                        ((Unit) this.player.wornEquipment.elementAt(this.wornEquipmentCursor)).visible = 0;
                    }
                    this.player.refreshStats();
                    enterScreen(1);
                }
                break;
        }
    }

    /**
     * selectedSlot cycles through four positions, 0 to 3, wrapping at both ends.
     */
    private void handleLearnedSkillDetailKey(int key) {
        // selectedSlot is not used by any other key here; only the right soft key leaves, back to
        // the learned list.
        switch (key) {
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                if (this.selectedSlot > 0) {
                    this.selectedSlot--;
                    return;
                }
                this.selectedSlot = 3;
                return;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                if (this.selectedSlot < 3) {
                    this.selectedSlot++;
                    return;
                }
                this.selectedSlot = 0;
                return;
            case -7:
                enterScreen(10);
                return;
        }
    }

    /**
     * Left or right switch between active and passive offers and reset the cursor; up and down
     * move detailIndex and the visible highlight; confirm opens the detail screen for a non-empty
     * list.
     */
    private void handleLearnableSkillListKey(int key) {
        int listSize = this.player.getRobotOfferedActives().size();
        switch (key) {
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                if (this.tabIndex == 0) {
                    this.onFirstSkillTab = false;
                    this.tabIndex = 1;
                } else if (this.tabIndex == 1) {
                    this.onFirstSkillTab = true;
                    this.tabIndex = 0;
                }
                this.visibleCursorRow = 0;
                this.listScroll = 0;
                this.detailIndex = 0;
                return;
            case Canvas.KEY_NUM8:
            case Canvas.DOWN:
                if (this.tabIndex == 1)
                    listSize = this.player.getRobotOfferedPassives().size();
                // detailIndex is the absolute list position, visibleCursorRow the visible row and
                // listScroll the first shown entry, with listRows rows in view. With 10 entries,
                // moving from 5 to 6 raises listScroll to 1 and visibleCursorRow stays 5;
                // listScroll stops at size - listRows, here 4.
                if (this.detailIndex < listSize - 1) {
                    this.detailIndex++;
                    if (this.detailIndex >= this.listRows && this.listScroll < listSize - this.listRows)
                        this.listScroll++;
                    if (this.visibleCursorRow < this.listRows - 1) {
                        this.visibleCursorRow++;
                        return;
                    }
                }
                return;
            case Canvas.KEY_NUM2:
            case Canvas.UP:
                if (this.tabIndex == 1)
                    listSize = this.player.getRobotOfferedPassives().size();
                if (this.detailIndex > 0) {
                    this.detailIndex--;
                    // listScroll drops only while detailIndex is below size - listRows; with 10
                    // entries and 6 rows, moving up from the bottom keeps listScroll at 4 until
                    // entry 3, where it becomes 3.
                    if (this.detailIndex < listSize - this.listRows && this.listScroll > 0)
                        this.listScroll--;
                    if (this.visibleCursorRow > 0) {
                        this.visibleCursorRow--;
                        return;
                    }
                }
                return;
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                if (this.tabIndex == 0) {
                    if (this.player.getRobotOfferedActives().size() > 0)
                        enterScreen(6);
                } else if (this.tabIndex == 1 && this.player.getRobotOfferedPassives().size() > 0) {
                    enterScreen(7);
                }
                return;
            case -7:
                this.onFirstSkillTab = true;
                enterScreen(3);
                return;
        }
    }

    /**
     * Buying an active skill checks price against money (stat 10), pays, writes the skill value
     * into column 1 of its active slot, saves the robot and shows the learned message.
     */
    private void handleLearnActiveSkillKey(int key) {
        if (this.messageShown) {
            if (key == Canvas.FIRE || key == Canvas.KEY_NUM5) {
                this.messageShown = false;
                restoreHitAreas();
            }
            return;
        }
        switch (key) {
            case -6:
                RobotSlot skill = (RobotSlot) this.player.getRobotOfferedActives().elementAt(this.detailIndex);
                if (skill.getPrice() > this.player.getStat(10)) {
                    this.dialogText = "金钱不足";
                    this.messageShown = true;
                    return;
                }
                // The price is paid through addMoney with a negated amount.
                this.player.addMoney(-1 * skill.getPrice());
                this.player.robot.activeSkills[skill.getIndex()][1] = skill.getValue();
                this.visibleCursorRow = 0;
                this.listScroll = 0;
                this.detailIndex = 0;
                // commitChanges runs before save, so the new value is part of what is saved.
                this.player.robot.commitChanges();
                this.player.robot.save();
                enterScreen(43);
                return;
            case -7:
                enterScreen(5);
                return;
        }
    }

    /**
     * Same purchase flow for passive skills, which also marks the passive slot as owned in column
     * 0 and removes the offer from the list.
     */
    private void handleLearnPassiveSkillKey(int key) {
        if (this.messageShown) {
            if (key == Canvas.FIRE || key == Canvas.KEY_NUM5) {
                this.messageShown = false;
                restoreHitAreas();
            }
            return;
        }
        switch (key) {
            case -6:
                RobotSlot skill = (RobotSlot) this.player.getRobotOfferedPassives().elementAt(this.detailIndex);
                if (skill.getPrice() > this.player.getStat(10)) {
                    this.dialogText = "金钱不够";
                    this.messageShown = true;
                } else {
                    this.player.addMoney(-1 * skill.getPrice());
                    // The list shrinks here, so the cursor fields are reset to 0 below to keep
                    // detailIndex in range. skill was read before the removal, so its index and
                    // value stay usable.
                    this.player.getRobotOfferedPassives().removeElementAt(this.detailIndex);
                    this.player.robot.passiveSkills[skill.getIndex()][0] = 1;
                    this.player.robot.passiveSkills[skill.getIndex()][1] = skill.getValue();
                    this.visibleCursorRow = 0;
                    this.listScroll = 0;
                    this.detailIndex = 0;
                    this.player.robot.commitChanges();
                    this.player.robot.save();
                    this.player.tryAddItem(this.player.getWornEquipmentAt(0), false);
                    enterScreen(43);
                }
                return;
            case -7:
                enterScreen(5);
                return;
        }
    }

    /**
     * Same cursor rules as the learnable list, over learned actives and robot parts; the right
     * soft key returns to the game menu.
     */
    private void handleLearnedSkillListKey(int key) {
        int listSize = this.player.getRobotLearnedActives().size();
        switch (key) {
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                if (this.tabIndex == 0) {
                    this.onFirstSkillTab = false;
                    this.tabIndex = 1;
                } else if (this.tabIndex == 1) {
                    this.onFirstSkillTab = true;
                    this.tabIndex = 0;
                }
                this.visibleCursorRow = 0;
                this.listScroll = 0;
                this.detailIndex = 0;
                return;
            case Canvas.KEY_NUM8:
            case Canvas.DOWN:
                if (this.tabIndex == 1)
                    listSize = this.player.getRobotParts().size();
                if (this.detailIndex < listSize - 1) {
                    this.detailIndex++;
                    if (this.detailIndex >= this.listRows && this.listScroll < listSize - this.listRows)
                        this.listScroll++;
                    if (this.visibleCursorRow < this.listRows - 1) {
                        this.visibleCursorRow++;
                        return;
                    }
                }
                return;
            case Canvas.KEY_NUM2:
            case Canvas.UP:
                if (this.tabIndex == 1)
                    listSize = this.player.getRobotParts().size();
                if (this.detailIndex > 0) {
                    this.detailIndex--;
                    if (this.detailIndex < listSize - this.listRows && this.listScroll > 0)
                        this.listScroll--;
                    if (this.visibleCursorRow > 0) {
                        this.visibleCursorRow--;
                        return;
                    }
                }
                return;
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                if (this.tabIndex == 0) {
                    if (this.player.getRobotLearnedActives().size() > 0)
                        enterScreen(11);
                } else if (this.tabIndex == 1 && this.player.getRobotParts().size() > 0) {
                    enterScreen(12);
                }
                return;
            case -7:
                this.onFirstSkillTab = true;
                enterScreen(18);
                return;
        }
    }

    /**
     * Arrow keys move the shop cursor with wrap-around; confirm opens the equipment or consumable
     * detail for a stocked cell with something to show.
     */
    private void handleShopKey(int key) {
        switch (key) {
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                this.cursorCol--;
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                this.cursorCol++;
                break;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                this.cursorRow--;
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                this.cursorRow++;
                break;
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5: {
                // Cells past the end of shopStock are empty and ignore confirm. The slot index is
                // row * gridRows + col, so with both sizes 5, row 2 col 3 is slot 13.
                int index = this.cursorRow * gridRows + this.cursorCol;
                if (index < this.shopStock.size()) {
                    Sprite item = (Sprite) this.shopStock.elementAt(index);
                    if (item.spriteType == 21) {
                        Unit unit = (Unit) this.shopStock.elementAt(index);
                        if (unit.visible > 0)
                            enterScreen(28);
                        break;
                    }
                    if (item.spriteType == 19) {
                        Cooldown cooldown = (Cooldown) this.shopStock.elementAt(index);
                        if (cooldown.quantity > 0)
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
        // Moves off either edge wrap to the opposite side of the 5 x 5 grid.
        this.cursorCol = RmsUtil.wrapIndex(this.cursorCol, gridCols);
        this.cursorRow = RmsUtil.wrapIndex(this.cursorRow, gridRows);
    }

    /**
     * Buying a consumable charges value 3 only if the bag accepts it, then returns to the shop
     * either way.
     */
    private void handleBuyConsumableConfirmKey(int key) {
        switch (key) {
            case -7:
                enterScreen(29);
                restoreHitAreas();
                return;
            case -6: {
                Sprite item = (Cooldown) this.shopStock.elementAt(this.cursorRow * gridRows + this.cursorCol);
                if (this.player.tryAddItem(item, false))
                    this.player.spendMoney(item.getValue(3));
                enterScreen(8);
                restoreHitAreas();
                break;
            }
        }
    }

    /**
     * The right soft key leaves only when no message is shown; confirm either dismisses a message
     * or checks the price in value 4 against money before asking to buy.
     */
    private void handleShopEquipmentDetailKey(int key) {
        switch (key) {
            case -7:
                if (!this.messageShown)
                    enterScreen(8);
                break;
        }
        if ((key == Canvas.FIRE || key == Canvas.KEY_NUM5) && this.messageShown) {
            this.messageShown = false;
            restoreHitAreas();
        } else if (key == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6) {
            if (!this.messageShown) {
                Unit unit = (Unit) this.shopStock.elementAt(this.cursorRow * gridRows + this.cursorCol);
                if (this.player.getStat(10) < unit.getValue(4)) {
                    this.dialogText = "金币不足";
                    this.messageShown = true;
                } else {
                    enterScreen(30);
                }
            }
        }
    }

    /**
     * Any confirm key sells; the right soft key returns to the mission item detail.
     */
    private void handleSellMissionItemConfirmKey(int key) {
        switch (key) {
            case -7:
                enterScreen(23);
                restoreHitAreas();
                return;
        }
        if (key == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6) {
            // The credit here is a fixed 1. The screen returns to 19 after resetMissionItemCount.
            this.player.addMoney(1);
            Player.resetMissionItemCount(this.selectedMissionItem);
            enterScreen(19);
            restoreHitAreas();
        }
    }

    /**
     * Same flow as the equipment detail, with the consumable price in value 3 and confirm screen
     * 31.
     */
    private void handleShopConsumableDetailKey(int key) {
        switch (key) {
            case -7:
                if (!this.messageShown)
                    enterScreen(8);
                break;
        }
        if ((key == Canvas.FIRE || key == Canvas.KEY_NUM5) && this.messageShown) {
            this.messageShown = false;
            restoreHitAreas();
        } else if (key == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6) {
            if (!this.messageShown) {
                Cooldown cooldown = (Cooldown) this.shopStock.elementAt(this.cursorRow * gridRows + this.cursorCol);
                if (this.player.getStat(10) < cooldown.getValue(3)) {
                    this.dialogText = "金币不足";
                    this.messageShown = true;
                } else {
                    enterScreen(31);
                }
            }
        }
    }

    /**
     * cursorPanel == -1 means the tab row has focus and the keys pick a tab. Once a tab is opened,
     * the keys move the grid cursor.
     */
    private void handleInventoryKey(int key) {
        // No tab opened yet: the keys move between the tabs
        if (this.cursorPanel == -1) {
            // On the tab row, left and right wrap over the three item categories, confirm hands
            // focus to the current tab and back leaves the inventory.
            switch (key) {
                case -7:
                    if (!this.sellMode) {
                        enterScreen(18);
                        return;
                    }
                    // Back while sellMode is set clears the flag and returns to screen 3 rather
                    // than 18.
                    this.sellMode = false;
                    enterScreen(3);
                    return;
                case -6:
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    setSoftKeys(2, 0);
                    this.cursorPanel = this.tabIndex;
                    return;
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    this.tabIndex--;
                    this.tabIndex = RmsUtil.wrapIndex(this.tabIndex, this.itemCategories.length);
                    return;
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                    this.tabIndex++;
                    this.tabIndex = RmsUtil.wrapIndex(this.tabIndex, this.itemCategories.length);
                    break;
            }
            return;
        }
        switch (key) {
            case -7:
                // Leaving the grid returns focus to the tab row and puts the cursor back at the
                // first cell.
                setSoftKeys(7, 0);
                this.cursorPanel = -1;
                this.cursorCol = 0;
                this.cursorRow = 0;
                break;
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                // The lookup follows tabIndex, which equals cursorPanel, because tabIndex is
                // not changed while a tab is open. A null result means an empty cell, and no
                // screen opens.
                switch (this.tabIndex) {
                    case 0:
                        if (this.player.getEquipmentAt(this.cursorRow * gridRows + this.cursorCol) != null)
                            enterScreen(22);
                        break;
                    case 1:
                        if (this.player.getConsumableAt(this.cursorRow * gridRows + this.cursorCol) != null)
                            enterScreen(21);
                        break;
                    case 2:
                        if (this.player.getMissionItemAt(this.cursorRow * gridRows + this.cursorCol) != null)
                            enterScreen(23);
                        break;
                }
                break;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                this.cursorRow--;
                break;
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                this.cursorCol--;
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                this.cursorCol++;
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                this.cursorRow++;
                break;
        }
        this.cursorCol = RmsUtil.wrapIndex(this.cursorCol, gridCols);
        this.cursorRow = RmsUtil.wrapIndex(this.cursorRow, gridRows);
    }

    /**
     * Confirm asks to abandon a task that is still in progress; the right soft key returns to the
     * log.
     */
    private void handleQuestLogDetailKey(int key) {
        switch (key) {
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                // Screen 17 is entered only when the player's mission currentTaskId is neither
                // handed in nor finished; otherwise confirm does nothing.
                if (this.player.isMissionHandedIn(this.currentTaskId) || this.player.isMissionFinished(this.currentTaskId))
                    return;
                enterScreen(17);
                return;
            case -7:
                enterScreen(13);
                return;
        }
    }

    private void handleAbandonQuestConfirmKey(int key) {
        switch (key) {
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                // The task is removed from the player's list and the log reopens, which rebuilds
                // the list for the current tab.
                this.player.removeMission(this.currentTaskId);
                enterScreen(13);
                restoreHitAreas();
                return;
            case -7:
                enterScreen(15);
                restoreHitAreas();
                return;
        }
    }

    /**
     * Left and right wrap over the three mission types and rebuild the list; up and down move
     * through it with wrap-around; confirm opens the selected task.
     */
    private void handleQuestLogKey(int key) {
        switch (key) {
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                this.tabIndex--;
                this.tabIndex = RmsUtil.wrapIndex(this.tabIndex, this.missionTabNames.length);
                // A type change rebuilds playerMissionList for the new type before the conversation
                // state is updated.
                collectMissionsOfType(this.tabIndex);
                updateQuestLogSoftKeys();
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                this.tabIndex++;
                this.tabIndex = RmsUtil.wrapIndex(this.tabIndex, this.missionTabNames.length);
                collectMissionsOfType(this.tabIndex);
                updateQuestLogSoftKeys();
                break;
            case Canvas.KEY_NUM2:
            case Canvas.UP:
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                    if (this.selectedIndex < this.scrollOffset)
                        this.scrollOffset--;
                    break;
                }
                // Up from the first row jumps to the last, scrolled so the last page is shown: 10
                // tasks with 6 rows give scrollOffset 4.
                this.selectedIndex = this.playerMissionList.size() - 1;
                if (this.playerMissionList.size() > this.visibleRows) {
                    this.scrollOffset = this.playerMissionList.size() - this.visibleRows;
                    break;
                }
                this.scrollOffset = 0;
                break;
            case Canvas.KEY_NUM8:
            case Canvas.DOWN:
                if (this.selectedIndex < this.playerMissionList.size() - 1) {
                    this.selectedIndex++;
                    // The page scrolls when the selection would move one row below the visible
                    // page.
                    if (this.selectedIndex - this.scrollOffset == this.visibleRows)
                        this.scrollOffset++;
                    break;
                }
                this.selectedIndex = 0;
                this.scrollOffset = 0;
                break;
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                if (this.playerMissionList.size() > 0)
                    enterScreen(15);
                break;
            case -7:
                enterScreen(18);
                break;
        }
        System.out.println(" missionPointer " + this.scrollOffset);
    }

  /**
   * NPC quest list: same wrap-around cursor rules as the quest log, with confirm opening the task
   * detail (mode 14) and the right soft key returning to the NPC menu.
   */
  private void handleQuestListKeys(int keyCode) {
    switch (keyCode) {
      case -7:
        this.enterScreen(3);
        return;
      case -6:
      case Canvas.FIRE:
      case Canvas.KEY_NUM5:
        this.enterScreen(14);
        break;
      case Canvas.UP:
      case Canvas.KEY_NUM2:
        if (this.selectedIndex > 0) {
          --this.selectedIndex;
          if (this.selectedIndex < this.scrollOffset) {
            --this.scrollOffset;
          }
        } else {
          this.selectedIndex = this.missionList.size() - 1;
          if (this.missionList.size() > this.visibleRows) {
            this.scrollOffset = this.missionList.size() - this.visibleRows;
          } else {
            this.scrollOffset = 0;
          }
        }
        break;
      case Canvas.DOWN:
      case Canvas.KEY_NUM8:
        if (this.selectedIndex < this.missionList.size() - 1) {
          ++this.selectedIndex;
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
   * Confirm on a finished task opens the hand-in conversation; on an untaken task it grants any
   * delivery items and asks to accept; a task already taken does nothing.
   */
  private void handleQuestDetailKeys(int keyCode) {
    switch (keyCode) {
      case -7:
        this.enterScreen(4);
        break;
      case -6:
      case Canvas.FIRE:
      case Canvas.KEY_NUM5:
        int taskId = this.getCurrentTaskId(this.missionList);
        if (this.activeNpc.isMissionFinished(taskId)) {
          System.out.println("交任务");
          this.enterScreen(2);
          return;
        }
        if (!this.activeNpc.isMissionTaken(taskId)) {
          // When this state is 2, every item whose id matches the target is given, from
          // consumableList for type 19 and from missionItemList for type 22; several matches mean
          // several items.
          if (this.activeNpc.getMissionValue(taskId, 14) == 2) {
            int targetId = this.activeNpc.getMissionId(taskId, 17);
            int taskType = this.activeNpc.getMissionKind(taskId, 17);
            if (taskType == 19) {
              for (int i = 0; i < consumableList.size(); ++i) {
                Cooldown item = (Cooldown) consumableList.elementAt(i);
                if (item.id == targetId) {
                  this.player.tryAddItem(item, false);
                }
              }
            } else if (taskType == 22) {
              for (int i = 0; i < missionItemList.size(); ++i) {
                Item item = (Item) missionItemList.elementAt(i);
                if (item.id == targetId) {
                  this.player.tryAddItem(item, false);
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

  /**
   * FIRE or 5 closes the rewards screen and returns to play.
   */
  private void handleMissionRewardsKeys(int keyCode) {
    if (keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
      this.enterScreen(0);
      this.restoreHitAreas();
    }

  }

  /**
   * Accepting appends the NPC's mission entry itself to the player's list and marks it taken
   * (state 0) on both sides.
   */
  private void handleMissionAccept(int keyCode) {
    switch (keyCode) {
      case -7:
        this.enterScreen(14);
        this.restoreHitAreas();
        break;
      case -6:
        this.currentTaskId = this.getCurrentTaskId(this.missionList);
        Vector mission = (Vector) this.activeNpc.missions.elementAt(this.currentTaskId);
        this.player.missions.addElement(mission);
        this.player.setMissionState(this.player.missions.size() - 1, 0);
        System.out.println("mission name: " + mission.elementAt(0));
        this.activeNpc.setMissionState(this.currentTaskId, 0);
        // Column 1 holds the accept dialogue; unless it equals the placeholder text compared here,
        // the conversation screen shows it, otherwise play resumes.
        if (!this.activeNpc.getMissionText(this.currentTaskId, 1).equals("未找到匹配项")) {
          this.enterScreen(2);
        } else {
          this.enterScreen(0);
        }

        this.restoreHitAreas();
    }

  }

  /**
   * Confirm acts on the label of the selected menu entry; up and down wrap over the entries.
   */
  private void handleNpcMenuKeys(int keyCode) {
    switch (keyCode) {
      case -7:
        this.enterScreen(0);
        return;
      case -6:
      case Canvas.FIRE:
      case Canvas.KEY_NUM5:
        if (this.menuItems.elementAt(this.menuIndex).equals("商店")) {
          // The shop is refilled with 25 random offers each time it opens.
          int stockCount = gridCols * gridRows;
          this.shopStock.removeAllElements();

          for (int i = 0; i < stockCount; ++i) {
            Sprite stockItem;
            // A roll below 30 from randomInt(0, 100) makes the offer equipment, copied from a
            // random template; the rest share consumable templates.
            if (RmsUtil.randomInt(0, 100) < 30) {
              stockItem = new Unit((Unit) equipList.elementAt(RmsUtil.randomInt(0, equipList.size() - 1)));
              boolean picked = false;

              // 反复尝试，直到生成接近玩家等级的装备
              while (!picked) {
                // The loop repeats until pickItem accepts a level within 3 of the player's stat 0.
                picked = ((Unit) stockItem).pickItem(this.player.getStat(0) + RmsUtil.randomInt(-3, 3));
              }
            } else {
              // The upper bound of size - 2 keeps the last consumableList entry out of the shop.
              stockItem = (Cooldown) consumableList.elementAt(RmsUtil.randomInt(0, consumableList.size() - 2));
            }

            this.shopStock.addElement(stockItem);
          }

          this.enterScreen(8);
          break;
        }

        if (this.menuItems.elementAt(this.menuIndex).equals("出售")) {
          this.sellMode = true;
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
      case Canvas.UP:
      case Canvas.KEY_NUM2:
        if (this.menuIndex == 0) {
          this.menuIndex = this.menuItems.size() - 1;
        } else {
          --this.menuIndex;
        }
        break;
      case Canvas.DOWN:
      case Canvas.KEY_NUM8:
        if (this.menuIndex == this.menuItems.size() - 1) {
          this.menuIndex = 0;
          break;
        }

        ++this.menuIndex;
    }
  }

  /**
   * Conversation lines must be set before confirming. After the last line the first pending source
   * wins: talkMissionIndex, then deliveryMissionIndex, then the selected task, then the NPC menu.
   */
  private void handleConversationKeys(int keyCode) {
    // Each FIRE or 5 advances one page; after the last page the pending source is completed or the
    // next screen opens.
    if (keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
      if (this.conversationPage < this.conversationLines.length - 1) {
        ++this.conversationPage;
      } else if (this.talkMissionIndex != -1) {
        // missionRewards holds the reward list shown by screen 25, and the same list is given.
        this.missionRewards = this.player.getMissionRewards(this.talkMissionIndex);
        // Tasks of type 2 (column 11) are not reset before completion; other types are.
        if (this.player.getMissionValue(this.talkMissionIndex, 11) != 2) {
          this.player.resetMissionAt(this.talkMissionIndex);
        }

        this.player.setMissionComplete(this.talkMissionIndex, this.missionRewards);
        this.enterScreen(25);
      } else if (this.deliveryMissionIndex != -1) {
        this.missionRewards = this.player.getMissionRewards(this.deliveryMissionIndex);
        if (this.player.getMissionValue(this.deliveryMissionIndex, 11) != 2) {
          this.player.resetMissionAt(this.deliveryMissionIndex);
        }

        this.player.setMissionComplete(this.deliveryMissionIndex,
            this.missionRewards);
        this.enterScreen(25);
      } else if (this.selectedIndex != -1) {
        int taskId = this.getCurrentTaskId(this.missionList);
        if (this.activeNpc.isMissionFinished(taskId)) {
          for (int i = 0; i < this.player.missions.size(); ++i) {
            // Finished NPC tasks are matched to the player's copy by mission number to complete
            // the right entry.
            if (this.activeNpc.getMissionNumber(taskId) == this.player.getMissionNumber(i)) {
              this.missionRewards = this.questRewards;
              if (this.player.getMissionValue(i, 11) != 2) {
                this.player.setMissionComplete(i, this.missionRewards);
              } else {
                // A type-2 task is marked untaken (state 2) on the NPC so it can be taken again.
                this.activeNpc.setMissionState(taskId, 2);
                System.out.println("setMissionUnTaken = " + this.activeNpc.getMissionName(taskId));
              }
              break;
            }
          }

          this.enterScreen(25);
        } else {
          if (!this.activeNpc.isMissionTaken(taskId)) {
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

  /**
   * Left and right move over the six worn slots; the left soft key opens the unequip screen for a
   * visible unit; the right soft key returns to the game menu.
   */
  private void handleCharacterKeys(int keyCode) {
    switch (keyCode) {
      case -7:
        this.wornEquipmentCursor = 0;
        this.enterScreen(18);
        return;
      case -6:
        if (((Unit) this.player.wornEquipment.elementAt(this.wornEquipmentCursor)).visible > 0) {
          this.enterScreen(24);
        }
        return;
      case Canvas.LEFT:
      case Canvas.KEY_NUM4:
        --this.wornEquipmentCursor;
        break;
      case Canvas.RIGHT:
      case Canvas.KEY_NUM6:
        ++this.wornEquipmentCursor;
    }

    // Cursor wraps over 0..5, so wornEquipment needs at least 6 entries.
    this.wornEquipmentCursor = RmsUtil.wrapIndex(this.wornEquipmentCursor, 6);
    // Only a visible worn unit shows left soft key 2.
    if (((Unit) this.player.wornEquipment.elementAt(this.wornEquipmentCursor)).visible > 0) {
      this.setSoftKeys(2, 0);
    } else {
      this.setSoftKeys(-1, 0);
    }

  }

  /**
   * The right soft key reloads the current map; confirm loads the chosen stage; up or down switch
   * between stage and difficulty; left and right change the active line.
   */
  private void handleLevelSelectKeys(int keyCode) {
    switch (keyCode) {
      case -7:
        this.clearDungeonProgress();
        this.releaseResources();
        // mapFile is set straight to the current map's name, so the reload returns to the same
        // map.
        mapFile = this.tileMap.getMapName();
        this.setScreen(3);
        break;
      case -6:
      case Canvas.FIRE:
        // stageIndex must stay within stageMapNames, 0..8.
        this.setMapToLoad(this.stageMapNames[this.player.stageIndex]);
        this.setScreen(3);
        // The player is reset after the load is scheduled; loading itself happens on later frames.
        this.player.reset();
        this.battleMenu = new BattleMenu(this.resourceLoader.loadImages("/tipmap.dat"));
        // tipmap tips are indexed from 0 while the stage table stores them from 1.
        this.battleMenu.tipIndex = this.player.stageTable[this.player.stageIndex][2] - 1;
        break;
      case Canvas.UP:
      case Canvas.KEY_NUM2:
        this.choosingStage = !this.choosingStage;
        break;
      case Canvas.LEFT:
      case Canvas.KEY_NUM4:
        if (this.choosingStage) {
          --this.unlockedStageIndex;
          // Stage choice wraps over the unlocked list and always resets difficulty to 0.
          this.unlockedStageIndex = RmsUtil.wrapIndex(this.unlockedStageIndex, this.unlockedStageList.size());
          this.player.stageIndex = Integer.parseInt(this.unlockedStageList.elementAt(this.unlockedStageIndex).toString());
          this.player.difficulty = 0;
        } else if (this.player.difficulty > 0) {
          // Difficulty steps down only onto an unlocked level; from 0 it wraps to the highest
          // unlocked of 3, 2 and 1.
          if (this.player.isDifficultyUnlocked(this.player.stageIndex, this.player.difficulty - 1)) {
            --this.player.difficulty;
          }
        } else if (this.player.isDifficultyUnlocked(this.player.stageIndex, 3)) {
          this.player.difficulty = 3;
        } else if (this.player.isDifficultyUnlocked(this.player.stageIndex, 2)) {
          this.player.difficulty = 2;
        } else if (this.player.isDifficultyUnlocked(this.player.stageIndex, 1)) {
          this.player.difficulty = 1;
        }
        break;
      case Canvas.RIGHT:
      case Canvas.KEY_NUM6:
        if (this.choosingStage) {
          ++this.unlockedStageIndex;
          this.unlockedStageIndex = RmsUtil.wrapIndex(this.unlockedStageIndex, this.unlockedStageList.size());
          this.player.stageIndex = Integer.parseInt(this.unlockedStageList.elementAt(this.unlockedStageIndex).toString());
          this.player.difficulty = 0;
        } else if (this.player.difficulty < 3) {
          // Difficulty steps up only onto an unlocked level; otherwise it returns to 0 when that
          // is unlocked.
          if (this.player.isDifficultyUnlocked(this.player.stageIndex, this.player.difficulty + 1)) {
            ++this.player.difficulty;
          } else if (this.player.isDifficultyUnlocked(this.player.stageIndex, 0)) {
            this.player.difficulty = 0;
          }
        } else if (this.player.isDifficultyUnlocked(this.player.stageIndex, 0)) {
          this.player.difficulty = 0;
        }
        break;
      case Canvas.DOWN:
      case Canvas.KEY_NUM8:
        this.choosingStage = !this.choosingStage;
    }

  }

  /**
   * Confirm runs the entry under systemMenuIndex: resume, help, sound, town, save or main menu;
   * the right soft key returns to the game menu.
   */
  private void handleSystemMenuKeys(int keyCode) {
    switch (keyCode) {
      case -7:
        this.enterScreen(18);
        return;
      case -6:
      case Canvas.FIRE:
      case Canvas.KEY_NUM5:
        // systemMenuIndex picks one of six entries, 0..5, wrapping on up and down.
        switch (this.systemMenuIndex) {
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
            this.clearDungeonProgress();
            this.setMapToLoad("0_1");
            this.setScreen(3);
            break;
          case 4:
            // All records are cleared first, so the mission ids and the item save that follow are
            // the only data stored.
            RmsUtil.clearAllRecords();
            int count;
            // Four bytes per completed id; three ids give a 12-byte record.
            byte[] data = new byte[(count = this.player.completedMissions.size()) << 2];
            System.out.println("保存已完成任务: " + count);

            for (int i = 0; i < count; ++i) {
              int missionId = Integer.parseInt(this.player.completedMissions.elementAt(i).toString());
              System.out.println("已完成任务ID: " + missionId);
              byte[] idBytes = RmsUtil.intToBytes(missionId);

              for (int j = 0; j < 4; ++j) {
                data[(i << 2) + j] = idBytes[j];
              }
            }

            RmsUtil.saveRecords("dnfcmis", data);
            this.player.saveItems();
            this.enterScreen(42);
            break;
          case 5:
            // Returning to the main menu drops the player, and phase 2 replays the menu intro.
            this.setScreen(1);
            this.titleAnimation.setAnimation(2);
        }
        return;
      case Canvas.UP:
      case Canvas.KEY_NUM2:
        if (this.systemMenuIndex > 0) {
          --this.systemMenuIndex;
          return;
        }

        this.systemMenuIndex = 5;
        return;
      case Canvas.DOWN:
      case Canvas.KEY_NUM8:
        if (this.systemMenuIndex < 5) {
          ++this.systemMenuIndex;
          return;
        }

        this.systemMenuIndex = 0;
      default:
        return;
    }
  }

  /**
   * Mode 36: the left soft key revives in place and the right soft key falls through to returning
   * to town. Mode 37: FIRE or 5 returns to town.
   */
  private void handleReviveKeys(int keyCode) {
    if (this.screenMode == 36) {
      if (keyCode == -6) {
        this.player.onRespawn();
        this.enterScreen(0);
        this.restoreHitAreas();
        return;
      }

      if (keyCode != -7) {
        return;
      }
    } else if (keyCode != Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
      return;
    }

    // Returning to town resets the level attempt and loads the first map.
    this.player.retryLevel();
    this.clearDungeonProgress();
    this.setMapToLoad("0_1");
    this.setScreen(3);
    this.restoreHitAreas();
  }

  /**
   * Up and down wrap over the five entries; the right soft key resumes play and music; confirm
   * opens the chosen screen.
   */
  private void handleGameMenuKeys(int keyCode) {
    if (keyCode == -7) {
      this.playMusic();
      this.enterScreen(0);
    } else if (keyCode != Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
      if (keyCode == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
        if (this.gameMenuIndex > 0) {
          --this.gameMenuIndex;
        } else {
          this.gameMenuIndex = this.gameMenuNames.length - 1;
        }
      }
    } else if (this.gameMenuIndex < this.gameMenuNames.length - 1) {
      ++this.gameMenuIndex;
    } else {
      this.gameMenuIndex = 0;
    }

    // Confirm acts on the index after any move above; indices follow gameMenuNames.
    if (keyCode == Canvas.FIRE || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
      switch (this.gameMenuIndex) {
        case 0:
          this.enterScreen(10);
          this.visibleCursorRow = 0;
          this.listScroll = 0;
          this.detailIndex = 0;
          return;
        case 1:
          this.enterScreen(1);
          return;
        case 2:
          this.enterScreen(19);
          return;
        case 3:
          this.tabIndex = 0;
          this.enterScreen(13);
          return;
        case 4:
          this.enterScreen(33);
      }
    }

  }

  /**
   * Maps 0_1 and 0_2 use track 0 and all others track 1, looping; nothing plays while music is
   * off.
   */
  private void playMusic() {
    if (musicState == 0) {
      if (this.tileMap.getMapName().equals("0_1.m") || this.tileMap.getMapName().equals("0_2.m")) {
        this.startMidi(0, -1);
        return;
      }

      this.startMidi(1, -1);
    }

  }

  /**
   * Reuses the held player unless it is CLOSED; a missing /<track>.mid resource or any
   * creation error yields false.
   */
  private boolean loadMidi(int track) {
    // A held player that is not closed is reused; otherwise a new one is created from the MIDI
    // resource for the track number.
    if (this.bgmPlayer != null && this.bgmPlayer.getState() != javax.microedition.media.Player.CLOSED) {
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
   * Stops a STARTED player and closes a PREFETCHED one; the reference is always
   * dropped, so the next loadMidi creates a fresh player. Returns true only when a player was
   * held.
   */
  private boolean stopMidi() {
    try {
      if (this.bgmPlayer != null) {
        if (this.bgmPlayer.getState() == javax.microedition.media.Player.STARTED) {
          this.bgmPlayer.stop();
          this.bgmPlayer.close();
        } else if (this.bgmPlayer.getState() == javax.microedition.media.Player.PREFETCHED) {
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
   * stopMidi first drops any held player, so loadMidi builds a fresh one for the requested track
   * before looping starts.
   */
  private void startMidi(int track, int mode) {
    this.stopMidi();
    if (this.loadMidi(track)) {
      try {
        // A loop count of -1 plays the track until it is stopped.
        this.bgmPlayer.setLoopCount(-1);
        // UNREALIZED needs realize then prefetch; REALIZED only prefetch; a prefetched player can
        // start directly.
        if (this.bgmPlayer.getState() == javax.microedition.media.Player.UNREALIZED) {
          this.bgmPlayer.realize();
          this.bgmPlayer.prefetch();
        } else if (this.bgmPlayer.getState() == javax.microedition.media.Player.REALIZED) {
          this.bgmPlayer.prefetch();
        }

        this.bgmPlayer.start();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Every screen change first clears the soft keys.
   */
  private void setScreen(int screen) {
    // The state is stored first, because the setup below and later paints read it.
    this.screenState = screen;
    this.setSoftKeys(-1, -1);
    switch (this.screenState) {
      case 0:
        // The splash images are loaded here and released by run when the splash ends.
        this.logoImages = this.resourceLoader.loadImages("/logo.dat");
        return;
      case 1:
        // Going to the main menu releases the map and drops the player, so the next game starts
        // with a new one.
        this.clearDungeonProgress();
        this.releaseResources();
        if (this.player != null) {
          this.player.manager = null;
        }

        this.player = null;
        // The title animation is rebuilt only when state 3 has cleared it.
        if (this.titleAnimation == null) {
          this.titleAnimation = new EffectPlayer();
          this.titleAnimation.load("DNF1.dat");
        }

        this.mainMenuImages = this.resourceLoader.loadImages("/menuword.dat");
        return;
      case 2:
        this.enterScreen(0);
        this.playMusic();
        return;
      case 3:
        // Loading starts at step 0 with the clock at 0, so run waits several frames before
        // loadMap's first step.
        this.loadStep = 0;
        loadCompletedMissions();
        this.stopMidi();
        this.lastTick = 0L;
        return;
      case 4:
        // The game UI images are loaded once, when the title sequence begins, and kept for the
        // session.
        loadImage("/extraframe.png");
        this.gameStateImages = this.resourceLoader.loadImages("/GameStateUI.dat");
        this.itemCountDigits = loadImage("/number02.png");
        statDigits = loadImage("/number01.png");
        comboDigits = loadImage("/number05.png");
        damageDigits = loadImage("/numberred.png");
        this.cellImage = loadImage("/icon_itemBlock.png");
        this.cursorImage = loadImage("/select01.png");
        this.panelImages = this.resourceLoader.loadImages("talkFrame.dat");
        this.tipImage = loadImage("/talk_background.png");
        this.buttonImages = this.resourceLoader.loadImages("npcMenu.dat");
        this.skillIcons = ResourceLoader.loadImageSheet("/skillicon.png", 13, 16);
        this.arrowImage = loadImage("/gundongtiao02.png");
        hitImage = loadImage("/hit.png");
        this.backgroundAnimation = new EffectPlayer();
        this.backgroundAnimation.load("All.dat");
        this.wornEquipmentBackground = loadImage("/info_equip.png");
        this.rowBarImage = loadImage("/select03.png");
        this.itemKeyImages = this.resourceLoader.loadImages("/itemkey.dat");
        this.moneyBoxImage = loadImage("/moneybox.png");
        this.reloadSkillImages();
        this.titleAnimation = new EffectPlayer();
        this.titleAnimation.load("DNF1.dat");
        return;
      case 5:
        this.backgroundAnimation.setAnimation(0);
        this.setSoftKeys(-1, 0);
        return;
      case 6:
        this.helpCursor = 0;
        this.backgroundAnimation.setAnimation(0);
        this.setSoftKeys(7, 0);
        return;
      case 7:
        loadImage("/about.png");
        this.backgroundAnimation.setAnimation(0);
        this.setSoftKeys(-1, 0);
        return;
      case 8:
        this.backgroundAnimation.setAnimation(0);
        this.setSoftKeys(-1, 0);
        return;
      case 9:
        // The wipe confirmation labels its soft keys yes and no.
        this.setSoftKeys(14, 15);
    }

  }

    /**
     * Every mode change resets Keys, so the key that opened a screen does not also act on it in
     * the next frame.
     */
    private void enterScreen(int mode) {
        this.screenMode = mode;
        setSoftKeys(-1, -1);

        Keys.reset();

        switch (this.screenMode) {
            case 0:
                break;
            case 1:
                // The character sheet text uses stats 0 to 10 and current HP and MP, separated by
                // '|' for infoPanel.
                String statsText="角色名：鬼剑士|职业：鬼剑士|经验值："+this.player.getStat(5)+"|等级："+this.player.getStat(0)+
                        "|HP："+this.player.getHp()+"|力量："+this.player.getStat(3)+"|物理攻击："+this.player.getStat(6)+
                        "|魔法攻击："+this.player.getStat(8)+"|MP："+this.player.getMp()+"|智力："+this.player.getStat(4)+
                        "|物理防御："+this.player.getStat(7)+"|魔法防御："+this.player.getStat(9);
                this.infoPanel.setText(statsText,10,45,220,181);
                // wornEquipmentCursor must be a valid index into wornEquipment. Soft key 2 is
                // offered only when the selected unit's visible value is above zero.
                if (((Unit) this.player.wornEquipment.elementAt(this.wornEquipmentCursor)).visible > 0) {
                    this.setSoftKeys(2, 0);
                } else {
                    this.setSoftKeys(-1, 0);
                }

                this.backgroundAnimation.setAnimation(2);
                break;
            case 2:
                // Replaced rather than cleared, so the list starts empty before buildConversationLines
                // runs.
                missionRewards = new Vector(0, 1);
                // The conversation pages and NPC portrait are prepared before the page counter
                // resets.
                buildConversationLines();
                loadNpcImage();

                this.conversationPage = 0;
                break;
            case 3:
                this.menuIndex = 0;

                this.selectedIndex = 0;
                break;
            case 4:
                this.setSoftKeys(2, 0);
                this.backgroundAnimation.setAnimation(0);
                // NPC mission states are brought up to date with the player's lists before the
                // offered tasks are collected.
                syncMissionStates();

                collectAvailableMissions();

                this.selectedIndex = 0;
                this.scrollOffset = 0;
                break;
            case 5:
                this.visibleCursorRow = 0;
                this.listScroll = 0;
                this.detailIndex = 0;

                // Skill images are reloaded on entry to the skill screens.
                reloadSkillImages();

                this.setSoftKeys(2, 0);
                this.backgroundAnimation.setAnimation(4);

                // With onFirstSkillTab the tab starts at the first entry of skillTypeNames,
                // otherwise at the last (index 1, since it has two entries).
                if (this.onFirstSkillTab) {
                    this.tabIndex = 0;
                } else {
                    this.tabIndex = this.skillTypeNames.length - 1;
                }
                break;
            case 6:
            case 7:
                this.backgroundAnimation.setAnimation(0);
                setSoftKeys(11, 0);
                break;
            case 8:
                this.setSoftKeys(2, 0);
                this.backgroundAnimation.setAnimation(1);
                break;
            case 9:
                this.setSoftKeys(2, 0);

                this.backgroundAnimation.setAnimation(3);
                // The repair screen uses tab 1 from tabIndex.
                this.tabIndex = 1;
                break;
            case 10:
                reloadSkillImages();

                this.setSoftKeys(2, 0);
                this.backgroundAnimation.setAnimation(4);

                if (this.onFirstSkillTab) {
                    this.tabIndex = 0;
                } else {
                    this.tabIndex = this.skillTypeNames.length - 1;
                }
                break;
            case 11:
                this.selectedSlot = 0;
                this.setSoftKeys(-1, 0);

                this.backgroundAnimation.setAnimation(0);
                // detailIndex must be a valid index into getRobotLearnedActives(). Column 2 of the
                // matching activeInfo row is the text shown.
                this.infoPanel.setText(SkillTable.activeInfo[((RobotSlot) this.player.getRobotLearnedActives().elementAt(this.detailIndex)).getIndex()][2],15,78,210,202);
                break;
            case 12:
                // detailIndex must be a valid index into getRobotParts(). Column 2 of the matching
                // passiveInfo row is shown.
                this.infoPanel.setText(SkillTable.passiveInfo[((RobotSlot) this.player.getRobotParts().elementAt(this.detailIndex)).getIndex()][2],15,78,210,202);
                this.setSoftKeys(-1, 0);

                this.backgroundAnimation.setAnimation(0);
                break;
            case 13:
                this.backgroundAnimation.setAnimation(5);
                this.collectMissionsOfType(this.tabIndex);

                updateQuestLogSoftKeys();
                break;
            case 14:
                // currentTaskId holds the current task id. Soft key 6 is shown when the task
                // is done, none while it is active, and 5 otherwise.
                this.currentTaskId = this.getCurrentTaskId(this.missionList);
                // Rewards are rolled once here, so -1 random rewards do not change on every frame.
                this.questRewards = this.collectQuestRewards(this.activeNpc);
                if (this.activeNpc.isMissionFinished(this.currentTaskId)) {
                    setSoftKeys(6, 0);
                } else if (this.activeNpc.isMissionTaken(this.currentTaskId)) {
                    setSoftKeys(-1, 0);
                } else {
                    setSoftKeys(5, 0);
                }
                this.backgroundAnimation.setAnimation(0);
                break;
            case 15:
                this.currentTaskId = this.getCurrentTaskId(this.playerMissionList);
                this.questRewards = this.collectQuestRewards(this.player);
                if(!this.player.isMissionHandedIn(this.currentTaskId)
                        && !this.player.isMissionFinished(this.currentTaskId)){
                    setSoftKeys(4, 0);
                } else {
                    this.setSoftKeys(-1, 0);
                }

                this.backgroundAnimation.setAnimation(0);
                break;
            case 16:
            case 17:
                setSoftKeys(14, 15);
            break;
            case 18:
                // Opening the game menu stops the music; resuming from it starts it again.
                this.stopMidi();

                this.selectedIndex = 0;
                break;
            case 19:
                // The soft key depends on whether a tab already has focus.
                if (this.cursorPanel != -1) {
                    this.setSoftKeys(2, 0);
                } else {
                    this.setSoftKeys(7, 0);
                }
                this.backgroundAnimation.setAnimation(3);
                break;
            case 20:
                setSoftKeys(-1, 0);
                break;
            case 21:
                this.selectedSlot = 0;
                this.reloadSkillImages();
                if (this.sellMode) {
                    this.setSoftKeys(9, 0);
                } else {
                    this.setSoftKeys(12, 0);
                }
                this.backgroundAnimation.setAnimation(0);
                break;
            case 22:
                if (this.sellMode) {
                    this.setSoftKeys(9, 0);
                } else {
                    this.setSoftKeys(12, 0);
                }
                updateItemInfo();
                this.backgroundAnimation.setAnimation(0);
                break;
            case 23:
                if (this.sellMode) {
                    this.setSoftKeys(9, 0);
                } else {
                    this.setSoftKeys(13, 0);
                }
                this.backgroundAnimation.setAnimation(0);
                break;
            case 24:
                // Slot 0 offers no unequip label, matching the unequip handler, which ignores it.
                if (this.wornEquipmentCursor != 0) {
                    this.setSoftKeys(8, 0);
                } else {
                    this.setSoftKeys(-1, 0);
                }
                updateItemInfo();
                this.backgroundAnimation.setAnimation(0);
                break;
            case 25:
                // NPC markers refresh after a completion, as its tasks may now be gone.
                markNpcsWithMissions();
                break;
            case 26:
                this.setSoftKeys(14, 15);
                break;
            case 27:
                setSoftKeys(14, 15);
                break;
            case 28:
                this.setSoftKeys(10, 0);
                this.messageShown = false;
                this.restoreHitAreas();
                updateItemInfo();
                this.backgroundAnimation.setAnimation(0);
                break;
            case 29:
                this.setSoftKeys(10, 0);
                this.messageShown = false;
                this.restoreHitAreas();
                this.backgroundAnimation.setAnimation(0);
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
                // Resources of the finished map are released before the level-select screen.
                releaseResources();
                // The stage index starts at the first unlocked stage. The list must not be empty,
                // because Vector.firstElement throws NoSuchElementException, and its first entry
                // must parse as an int.
                this.unlockedStageList = this.player.getUnlockedStageList();
                this.player.stageIndex = Integer.parseInt(this.unlockedStageList.firstElement().toString());
                this.setSoftKeys(7, 0);
                this.backgroundAnimation.setAnimation(0);
                break;
            case 35:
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
                this.backgroundAnimation.setAnimation(0);
                this.setSoftKeys(7, 0);
                break;
            case 39:
                this.backgroundAnimation.setAnimation(0);
                this.setSoftKeys(-1, 0);
                break;
            case 40:
                this.backgroundAnimation.setAnimation(0);
                this.setSoftKeys(-1, 0);
                break;
            case 41:
                // The results loader resets progress, stops music and releases the map before
                // advanceStep runs.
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
     * Sets mapFile to mapName + ".m". Map "0_1" is the only one with hasMusic false. mapFile is
     * static, so every instance shares it.
     */
    private void setMapToLoad(String mapName) {
        // Callers pass the bare map name; the suffix is added here.
        GameData2.mapFile = mapName + ".m";
        if (mapName.equals("0_1")) {
            this.hasMusic = false;
        } else {
            this.hasMusic = true;
        }
    }

    /**
     * Only the player triggers events; a sprite of type 3 is a door that either switches maps or
     * sends the run to level select.
     */
    private  void handleEvent(Sprite target, Sprite event) {
        if (target != this.player) {
            return;
        }
        switch (event.spriteType) {
            case 3:
                // The door's animation value is recorded in player.entryDoor before any map
                // switch, and battleMenu gets the same value.
                this.player.entryDoor = event.animation;
                if (event.activeState != 1) {
                    event.activate();
                }
                String nextMapName = event.getOverlay(0);
                // A door leading to "999" opens the level-select loader instead of a map.
                if (nextMapName.equals("999")) {
                    GameData2.mapFile = "999.m";
                    this.enterScreen(35);
                    return;
                }

                if (event.animation == 2 || event.animation == 5
                        || event.animation == 8 || event.animation == 11) {
                    ; // these sub-types do not switch maps
                } else {
                    // The next map name is param 0. battleMenu moves its marker through the door
                    // before screen 3 loads mapFile.
                    this.setMapToLoad(event.getOverlay(0));
                    if (this.battleMenu != null) {
                        this.battleMenu.moveThroughDoor(this.player.entryDoor);
                    }
                    this.setScreen(3);
                }
                break;
        }
    }

    /**
     * Each call adds 50, so callers invoking it twice per frame advance the clock by 100 per
     * frame.
     */
    private long nextTickTime() {
        this.lastTick += 50L;
        return this.lastTick;
    }

    /**
     * Frame loop, which never returns: poll keys, step the current screen state, sleep out the
     * rest of framePeriod ms, then repaint.
     */
    public final void run() {
        // One iteration is one frame: poll keys, update the current state, sleep, repaint.
        while (true) {
            Keys.poll();

            // While paused only repaints run, so game time and loaders stop.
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
                    // Logo screen: logoTime grows by 100 per frame. logoTime / 2000 > 2
                    // first holds at 6000, which is 60 frames from 0.
                    this.logoTime += 100;
                    // The splash ends when logoTime / 2000 passes 2; the images are dropped before
                    // the title state loads its own.
                    if (this.logoTime / 2000 > 2) {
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
                            // While the bag-full message is shown the whole play step is skipped,
                            // so nothing moves.
                            if (!bagFull) {
                                // State 7 blocks input; the death check below decides the revive
                                // screen.
                                if (this.player.getState() != 7) {
                                    if (!Keys.anyPressed() && !this.player.isBusyOrHurt()) {
                                        if (this.player.getState() != 0) {
                                            this.player.setState(0);
                                        }
                                    } else if (!this.player.isBusyOrHurt()) {
                                        // Each direction accepts two key masks; horizontal keys
                                        // set facing and start walking (state 1).
                                        if (Keys.isPressed(8) || Keys.isPressed(1024)) {
                                            this.player.facing = 1;
                                            this.player.setState(1);
                                        } else if (Keys.isPressed(4) || Keys.isPressed(256)) {
                                            this.player.facing = 2;
                                            this.player.setState(1);
                                        }
                                        if (Keys.isPressed(1) || Keys.isPressed(64)) {
                                            this.player.verticalDir = 3;
                                            if (this.player.getState() == 0) {
                                                this.player.setState(1);
                                            }
                                        } else {
                                            if (Keys.isPressed(2) || Keys.isPressed(4096)) {
                                                this.player.verticalDir = 4;
                                                if (this.player.getState() == 0) {
                                                    this.player.setState(1);
                                                }
                                            }
                                        }
                                    }
                                } else if (this.player.isDead()) {
                                    // In state 7, once isDead is true, screen 36 opens when
                                    // hasReviveItem holds, otherwise screen 37.
                                    if (this.player.hasReviveItem()) {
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
                                    // the next frame on. An exception from tryPickUp is
                                    // swallowed and the attack goes ahead.
                                    if (Keys.isPressed(262144) || Keys.isPressed(512)) {
                                        try {
                                            if (this.player.tryPickUp() == 1){
                                                break keyActions;
                                            }
                                            if (this.player.tryPickUp() == 2) {
                                                message = "包裹已满";
												bagFull = true;
                                                break keyActions;
                                            }
                                        } catch (Exception e) {
                                        }
                                        // The player's current animation decides the next attack:
                                        // animations 0, 1, 13 and 14 start action 2, 2 and 15
                                        // chain into 3, 3 and 16 chain into 4, and any other
                                        // chains back into 2.
                                        switch (this.player.animation) {
                                            case 0:
                                            case 1:
                                            case 13:
                                            case 14:
                                                this.player.performAction(2);
											    break;
                                            case 2:
                                            case 15:
                                                this.player.chainAction(3);
										        break;
                                            case 3:
                                            case 16:
                                                this.player.chainAction(4);
											    break;
                                            default:
                                                this.player.chainAction(2);
										    	break;
                                        }
                                    }

                                    // Only the first pressed key of this chain acts each frame:
                                    // four skill slots, then three item slots.
                                    if (Keys.isPressed(32)) {
                                        this.player.useRobotSkill(0);
                                    } else if (Keys.isPressed(128)) {
                                        this.player.useRobotSkill(1);
                                    } else if (Keys.isPressed(2048)) {
                                        this.player.useRobotSkill(2);
                                    } else if (Keys.isPressed(8192)) {
                                        this.player.useRobotSkill(3);
                                    } else if (Keys.isPressed(16384)) {
                                        this.player.useEquippedItem(0);
                                    } else if (Keys.isPressed(16)) {
                                        this.player.useEquippedItem(1);
                                    } else if (Keys.isPressed(32768)) {
                                        this.player.useEquippedItem(2);
                                    }

                                    // Checked apart from the chain above, so key 16 reaches
                                    // levelUp even when a higher-priority item key took the
                                    // frame.
                                    if (GameData2.cheatMode) {
                                        if (Keys.isPressed(16)) {
                                            this.player.levelUp();
                                        }
                                    }
                                }

                                // Every sprite on the current layer advances 100 ms per frame,
                                // whatever framePeriod is.
                                for (int j = 0; j < this.tileMap.getCurrentLayer().size(); j++) {
                                    Sprite sprite = (Sprite) this.tileMap.getCurrentLayer().elementAt(j);
                                    sprite.update(100L);
                                }

                                {
                                    Player p = this.player;

                                    // horizontal movement while a key is held
                                    Sprite moveEvent = null;
                                    // With both horizontal keys held, the player keeps walking in
                                    // its current facing.
                                    if (this.player.getState() != 7) {
                                    	if (this.player.isBusyOrHurt()) {
                                    		// no movement while busy
                                    	} else if (Keys.isHeld(8) && Keys.isHeld(4)) {
                                    		if (p.getState() != 1) {
                                                p.setState(1);
                                            }
                                    		if (p.facing == 1) {
	                                    		moveEvent = p.moveRight();
	                                        } else {
	                            		     	moveEvent = p.moveLeft();
	                                        }
                                    	} else if (Keys.isHeld(8)) {
                                    		if (p.facing != 1) {
                                    			p.facing = 1;
                                    			p.setState(1);
                                    		}
                                    		if (p.getState() != 1) {
                                    			p.setState(1);
                                    		}
                                    		moveEvent = p.moveRight();
                                    	} else if (Keys.isHeld(4)) {
                                    		if (p.facing != 2) {
                                    			p.facing = 2;
                                    			p.setState(1);
                                    		}
                                            if (p.getState() != 1) {
                                                p.setState(1);
                                            }
                                            moveEvent = p.moveLeft();
                                        }
                                    }
                                    // A sprite returned by a move is handled as an event such as a
                                    // door.
                                    if (moveEvent != null) {
                                    	this.handleEvent(this.player, moveEvent);
                                    }

                                    Player hero = this.player;

                                    // vertical movement while a key is held
                                    Sprite moveUpDownEvent = null;
                                    // Vertical movement uses the same pattern with verticalDir 3
                                    // for up and 4 for down.
                                    if (this.player.getState() != 7) {
                                    	if (this.player.isBusyOrHurt()) {
                                    		// no movement while busy
                                    	} else if (Keys.isHeld(1) && Keys.isHeld(2)) {
                                    		if (hero.getState() != 1) {
                                                hero.setState(1);
                                            }
                                            if (hero.verticalDir != 3) {
                                                moveUpDownEvent = hero.moveDown();
                                            } else {
                                                moveUpDownEvent = hero.moveUp();
                                            }
                                    	} else {
                                    	    if (Keys.isHeld(2)) {
                                    	        if (hero.verticalDir != 4) {
                                    	            hero.verticalDir = 4;
                                    	        }
                                                if (hero.getState() != 1) {
                                                    hero.setState(1);
                                                }
                                                moveUpDownEvent = hero.moveDown();
                                            }

                                    	    if (Keys.isHeld(1)) {
                                    	        if (hero.verticalDir != 3) {
                                                    hero.verticalDir = 3;
                                                }
                                                if (hero.getState() != 1) {
                                                    hero.setState(1);
                                                }
                                                moveUpDownEvent = hero.moveUp();
    								        }
                                    	}
                                    }

                                    if (moveUpDownEvent != null) {
                                    	this.handleEvent(this.player, moveUpDownEvent);
                                    }
                                }

                                // While bossDown is set, one queued entry is removed per frame and
                                // unlockNextDifficulty runs each time. With N entries queued,
                                // unlockNextDifficulty runs N + 1 times before the flag clears.
                                if (BattleState.bossDown) {
                                    this.player.unlockNextDifficulty();
                                    if (BattleState.bossQueue.size() == 0) {
                                        this.player.checkHitsTakenMissions();
                                        this.player.checkComboMissions();
                                        BattleState.bossDown = false;
                                        System.out.println("BOSS KILLED");
                                        GameData2.framePeriod = 80;
                                        BattleState.bossCleared = true;
                                        this.lastTick = 0L;

                                    } else {
                                        BattleState.bossQueue.removeElementAt(0);
                                    }
                                }
                                // The layer is re-sorted after movement so sprites draw in depth
                                // order.
                                if (this.tileMap != null) {
                                    this.tileMap.sortCurrentLayer();
                                }
                            }
                            break;

                        case 35:
                            // The level-select loader advances one step per frame once the clock
                            // passes 400; step 8 loads the selector arrows and step 10 opens level
                            // select with the first unlocked stage and difficulty 0.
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
                                        	this.enterScreen(34);
                                            this.unlockedStageIndex = 0;
                                            this.player.difficulty = 0;
                                            this.loadStep = 0;
                                            break;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 41:
                            // The results loader advances through advanceStep on the same schedule
                            // and ends on the results screen.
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
                    // Two nextTickTime calls per frame advance the clock by 100: frames 1 and 2
                    // release resources (50, 150), and loading starts on frame 5, when the second
                    // call reaches 500.
                    if (this.nextTickTime() < 200L) {
                    	this.releaseResources();
                        // titleAnimation, mainMenuImages and rankName are cleared along with the
                        // release on every frame that passes this check.
                        this.titleAnimation = null;
                        this.mainMenuImages = null;
                        this.rankName = null;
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
            // currentTime is taken after the frame's work, so the sleep absorbs only the
            // remainder.
            this.currentTime = System.currentTimeMillis();
            // Sleeps out the rest of framePeriod ms. A pass that took 30 ms with framePeriod 80
            // sleeps 50 ms; a pass that takes longer does not sleep.
            if (this.currentTime - this.lastFrameTime < GameData2.framePeriod) {
                try {
                    Thread.sleep(GameData2.framePeriod - (this.currentTime - this.lastFrameTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.lastFrameTime = System.currentTimeMillis();

            // serviceRepaints blocks until paint has run, so each frame is drawn before the next
            // update.
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Queues each name only once. A name already in visitedMaps is not added again; instead the
     * objects of categories 6 and 14 are removed from the map and the player state is restored.
     */
    private void recordVisitedMap(String name) {
        // A revisited map keeps its monsters removed and puts the player back at the entry door.
        for (int i = 0; i < this.visitedMaps.size(); i++) {
            String visitedName = (String) this.visitedMaps.elementAt(i);
            if (visitedName.equals(name)) {
                this.tileMap.removeCategory(6);
                this.tileMap.removeCategory(14);
                this.player.placeAtEntryDoor();
                return;
            }
        }
        this.visitedMaps.addElement(name);
    }

    /**
     * Drops the large skill icons and the slot bar images, requests a collection, then loads both
     * again.
     */
    private void reloadSkillImages() {
        if (this.barImages != null) {
            this.barImages = null;
        }
        this.bigSkillIcons = null;
        System.gc();
        this.bigSkillIcons = loadImage("/skillicon_big.png");

        if (this.barImages == null) {
            this.barImages = new Image[2];
            for (int i = 0; i < this.barImages.length; i++) {
                this.barImages[i] = loadImage("/skillBlock" + i + ".png");
            }
        }
    }

  /**
   * One step per call; step 3 turns the player's rank 0 to 6 into a letter grade, step 7 switches
   * the backdrop, and step 10 opens the results screen and resets the counter.
   */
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
      switch(this.player.getRank()) {
      case 0:
        this.rankName = "SSS";
        break;
      case 1:
        this.rankName = "SS";
        break;
      case 2:
        this.rankName = "S";
        break;
      case 3:
        this.rankName = "A";
        break;
      case 4:
        this.rankName = "B";
        break;
      case 5:
        this.rankName = "C";
        break;
      case 6:
        this.rankName = "D";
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
      this.backgroundAnimation.setAnimation(6);
      ++this.loadStep;
      return;
    case 8:
      ++this.loadStep;
      return;
    case 9:
      ++this.loadStep;
      return;
    case 10:
      this.enterScreen(20);
      this.loadStep = 0;
    default:
    }
  }

  private static void printMapName() {
    System.out.println("g_strMapToLoad: " + mapFile);
  }

  /**
   * Left and right labels index actionLabels; -1 hides one.
   */
  private void setSoftKeys(int leftLabel, int rightLabel) {
    this.leftSoftKeyLabel = leftLabel;
    this.rightSoftKeyLabel = rightLabel;
  }

  private void updateQuestLogSoftKeys() {
    // Left soft key 2 is shown only while playerMissionList has entries.
    if (this.playerMissionList.size() > 0) {
      this.setSoftKeys(2, 0);
    } else {
      this.setSoftKeys(-1, 0);
    }

  }

  /**
   * A failed load prints the exception and returns null.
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
    // Digits are taken least significant first; with anchor 20 they are laid left to right from x,
    // otherwise right to left ending at x. For 305 with 8 px glyphs and anchor 20, digit 5 goes at
    // x + 16, 0 at x + 8 and 3 at x.
    int digits = countDigits(value);
    int glyphWidth = digitsImage.getWidth() / glyphCount;
    int glyphHeight = digitsImage.getHeight();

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
   * Counts decimal digits, with a minimum of 1: 0 gives 1 and 99 gives 2.
   */
  public static int countDigits(long value) {
    int count;
    for(count = 1; value > 9L; ++count) {
      value /= 10L;
    }

    return count;
  }

  /**
   * Picks the dialogue source in priority order (talk task, delivery task, selected NPC task,
   * greeting), then splits it into pages of two wrapped lines each.
   */
  private void buildConversationLines() {
    String text = "";
    this.talkMissionIndex = -1;
    this.deliveryMissionIndex = -1;
    // A talk task takes priority, and a delivery task is searched only when none matched.
    this.talkMissionIndex = this.player.findIndexOf(this.activeNpc);
    if (this.talkMissionIndex == -1) {
      this.deliveryMissionIndex = this.player.findMissionIndex(this.activeNpc);
    }

    int index;
    if (this.talkMissionIndex != -1) {
      index = this.talkMissionIndex;
      text = this.player.getMissionText(index, 2);
    } else if (this.deliveryMissionIndex != -1) {
      index = this.deliveryMissionIndex;
      text = this.player.getMissionText(index, 2);
    } else if (this.selectedIndex != -1) {
      index = this.getCurrentTaskId(this.missionList);
      if (this.activeNpc.isMissionFinished(index)) {
        text = this.activeNpc.getMissionText(index, 2);
      } else if (this.activeNpc.isMissionTaken(index)) {
        System.out.println("接受任务对白");
        text = this.activeNpc.getMissionText(index, 1);
      }
    } else {
      text = this.activeNpc.getText(1);
    }

    System.out.println("npcConversation: " + text + "_" + text.length());
    // Characters per line; each page holds two lines.
    int charsPerLine = 180 / chineseCharWidth;
    // With 15 characters per line, 40 characters make 3 lines and 2 pages: page 0 is characters 0
    // to 30 and page 1 is the last 10.
    int lineCount = text.length() / charsPerLine + 1;
    if (text.length() % charsPerLine == 0) {
      --lineCount;
    }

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
        this.conversationLines[page] = text.substring(page * charsPerLine << 1, text.length());
      } else {
        this.conversationLines[page] = text.substring(page * charsPerLine << 1, (page + 1) * charsPerLine << 1);
      }

      System.out.println("conversationText[" + page + "]: " + this.conversationLines[page] + this.conversationLines[page].length());
    }

  }

  /**
   * Maps the NPC's file base name to a portrait number; names not listed use portrait 1, and the
   * path is built as "/npc0" + number + "1.png".
   */
  private void loadNpcImage() {
    String baseName = "";
    int npcImageIndex = 0;

    // The base name is fileName up to its first '.'.
    for(int i = 0; i < this.activeNpc.fileName.length() && this.activeNpc.fileName.charAt(i) != '.'; ++i) {
      baseName = baseName + this.activeNpc.fileName.charAt(i);
    }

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

    this.npcImage = loadImage("/npc0" + npcImageIndex + "1.png");
  }

  /**
   * Rebuilds missionList from the NPC's missions that the player's level allows and that are not
   * completed.
   */
  private void collectAvailableMissions() {
    this.missionList.removeAllElements();
    int completedIndex = 0;

    for(int mission = 0; mission < this.activeNpc.missions.size(); ++mission) {
      // A mission is offered only once stat 0 reaches its field 10 and its id is not in
      // completedMissions. The list stores mission indices as strings.
      if (this.activeNpc.getMissionValue(mission, 10) <= this.player.getStat(0)) {
        // Stops at the first completed id matching this mission.
        for(completedIndex = 0; completedIndex < this.player.completedMissions.size() && Integer.parseInt(this.player.completedMissions.elementAt(completedIndex).toString()) != this.activeNpc.getMissionNumber(mission); ++completedIndex) {
          ;
        }

        if (completedIndex == this.player.completedMissions.size()) {
          this.missionList.addElement(Integer.toString(mission));
        }
      }
    }

  }

  /**
   * Lists the player's missions whose column 11 equals type and returns the cursor to the top.
   */
  private void collectMissionsOfType(int type) {
    this.playerMissionList.removeAllElements();

    for(int i = 0; i < this.player.missions.size(); ++i) {
      if (this.player.getMissionValue(i, 11) == type) {
        this.playerMissionList.addElement(Integer.toString(i));
      }
    }

    this.selectedIndex = 0;
    this.scrollOffset = 0;
  }

  /**
   * First removes NPC missions the player completed, then sets each remaining one to 1 (finished),
   * 0 (taken) or 2 (untaken) from the player's own list.
   */
  private void syncMissionStates() {
    int j;
    for(int i = 0; i < this.activeNpc.missions.size(); ++i) {
      for(j = 0; j < this.player.completedMissions.size(); ++j) {
        if (this.activeNpc.getMissionNumber(i) == Integer.parseInt(this.player.completedMissions.elementAt(j).toString())) {
          System.out.println("Mission Finished " + this.activeNpc.getMissionName(i));
          this.activeNpc.removeMission(i);
          --i;
          break;
        }
      }
    }

    // The first loop removed entries, so this pass walks the shortened list.
    for(j = 0; j < this.activeNpc.missions.size(); ++j) {
      for(int k = 0; k < this.player.missions.size(); ++k) {
        if (this.activeNpc.getMissionNumber(j) == this.player.getMissionNumber(k)) {
          if (this.player.isMissionFinished(k)) {
            this.activeNpc.setMissionState(j, 1);
            System.out.println("Mission Complete " + this.activeNpc.getMissionName(j));
          } else {
            this.activeNpc.setMissionState(j, 0);
            System.out.println("已接但未完成 " + this.activeNpc.getMissionName(j));
          }
        }
      }

      // An NPC task marked taken that the player no longer holds, for example after abandoning it,
      // is set back to untaken.
      if (this.activeNpc.isMissionTaken(j)) {
        boolean found = false;

        for(int k = 0; k < this.player.missions.size(); ++k) {
          if (this.activeNpc.getMissionNumber(j) == this.player.getMissionNumber(k)) {
            System.out.println("current mission = " + this.player.getMissionName(k));
            found = true;
            break;
          }
        }

        if (!found) {
          System.out.println("UnTaken = " + this.activeNpc.getMissionName(j));
          this.activeNpc.setMissionState(j, 2);
        }
      }
    }

  }

  /**
   * selectedIndex must be a valid row of the list, and the entry must parse as an int.
   */
  private int getCurrentTaskId(Vector ids) {
    return Integer.parseInt(ids.elementAt(this.selectedIndex).toString());
  }

  /**
   * An NPC shows animation 1 when at least one of its tasks is within the player's level and not
   * completed; otherwise animation 0.
   */
  private void markNpcsWithMissions() {
    Vector sprites = this.player.getMap().getCurrentLayer();

    for(int i = 0; i < sprites.size(); ++i) {
      Sprite sprite = (Sprite)sprites.elementAt(i);
      if (sprite.spriteType == 17) {
        boolean hasMission = false;

        for(int mission = 0; mission < sprite.missions.size(); ++mission) {
          if (sprite.getMissionValue(mission, 10) <= this.player.getStat(0)) {
            int mismatches = 0;

            for(int k = 0; k < this.player.completedMissions.size(); ++k) {
              if (Integer.parseInt(this.player.completedMissions.elementAt(k).toString()) != sprite.getMissionNumber(mission)) {
                ++mismatches;
              }
            }

            // The id is uncompleted when it differs from every completed id; with an empty
            // completed list any eligible task counts.
            if (mismatches == this.player.completedMissions.size()) {
              hasMission = true;
              System.out.println("has mission: " + sprite.getMissionName(mission));
              sprite.setAnimation(1);
              break;
            }
          }
        }

        if (!hasMission) {
          sprite.setAnimation(0);
        }
      }
    }

  }

  /**
   * Reads completed mission ids, four bytes each; a missing or empty record gives an empty list,
   * and trailing bytes short of four are ignored.
   */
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

  /**
   * Removes completed tasks from every NPC on the current layer, stepping back after each removal
   * so no entry is skipped.
   */
  private void removeFinishedMissions() {
    Vector sprites = this.player.getMap().getCurrentLayer();

    for(int i = 0; i < sprites.size(); ++i) {
      Sprite sprite = (Sprite)sprites.elementAt(i);
      if (sprite.spriteType == 17) {
        for(int mission = 0; mission < sprite.missions.size(); ++mission) {
          for(int k = 0; k < this.player.completedMissions.size(); ++k) {
            if (Integer.parseInt(this.player.completedMissions.elementAt(k).toString()) == sprite.getMissionNumber(mission)) {
              sprite.removeMission(mission);
              --mission;
              break;
            }
          }
        }
      }
    }

  }

  /**
   * Ends the current run's dungeon state: visited maps are forgotten and the battle menu goes
   * away.
   */
  private void clearDungeonProgress() {
    this.visitedMaps.removeAllElements();
    this.battleMenu = null;
  }

  /**
   * Releases the map's data and asks for a collection; tileMap itself stays set.
   */
  private void releaseResources() {
    if (this.tileMap != null) {
      this.tileMap.release();
    }

    System.gc();
  }

  /**
   * When the app is hidden, music stops and the game pauses; in free play outside battle or a
   * menu, the system menu is opened for when it returns.
   */
  public final void hideNotify() {
    stopMidi();
    this.paused = true;
    // Only screen mode 0 reacts. In battle or a menu, the keys are reset and the player state resets to
    // 0; otherwise screen 33 is shown.
    if (this.screenMode == 0) {
      if (Actor.inBattle || Actor.inMenu) {
        Keys.reset();
        this.player.setState(0);
      } else {
        this.enterScreen(33);
      }
    }

  }

  public final void showNotify() {
  }
}
