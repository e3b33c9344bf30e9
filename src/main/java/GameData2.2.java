import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameData2 extends GameCanvas implements Runnable {

	/*-------------------- 游戏状态 --------------------*/

	private int screenState = 0; // 当前界面标识
	private long lastTickTime = -1L; // 上一刻的时间
	// 游戏中左上角显示的红色文字
	private String statusText = "";

	/*-------------------- 地图数据 --------------------*/
	// 地图文件名
	private static String m_strMapName = "0_1.m";
	// 声音开关选项（0 为开）
	private static int m_playSound = 0;
	// 地图对象
	private TileMap myMap = null;
	// 主游戏对象
	private Player mainFrm = null;
	// 主MIDlet对象
	private Midlet myMidlet = null;
	private int step = 0;
	public static int MAX_CELL = 80;

	/*-------------------- 图片 --------------------*/
	public static Vector bitImg = new Vector(0, 1);
	private Image[] images = null;
	public static Vector vecEquip = new Vector(0, 1);
	// 启动画面图片，按 splashTime / 2000 取用
	private Image[] splashImages = null;
	private int splashTime = 0;
	public static Image image = null;
	// 边框图片：[0] 为角，[1] 为边
	private Image[] frameImages = null;
	// 对话框背景图片
	private Image frameBackground = null;
	// 菜单项边框图片
	private Image[] menuFrameImages = null;
	// 提示框头像
	private Image faceImage = null;
	private Image imgXBoxBar = null;
	private Image imgSTitle = null;
	private Image imgSmallTitle = null;
	private Image imgTitle = null;
	// 选择光标图片
	private Image imgSelect = null;
	// 主菜单图片
	private Image[] mainMenuImages = null;

	/*-------------------- 管理对象 --------------------*/
	private EffectPlayer m_UIMessageObject = new EffectPlayer();
	private EffectPlayer m_EffectObject = new EffectPlayer();
	private ResourceLoader m_CommonConventionObject = new ResourceLoader();

	/*-------------------- 字体 --------------------*/
	// 大字体
	private static Font bit24 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	// 中文字体
	private static Font bit12 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// 中文字体宽度
	private static int CHAR_WIDTH = bit12.stringWidth("\u597d");
	// 默认字体行相隔高度
	private static int LINE_HEIGHT = bit12.getHeight() + 2;
	// 默认字体高度
	private static int FONT_HEIGHT = bit12.getHeight();

	// 对话提示管理对象
	private Sprite m_ToolTipObject = null;
	// 界面模式
	private int screenMode = 0;
	// 光标位置
	private int cursorIndex = 0;
	// 菜单项列表
	private Vector menuItemList = new Vector(0, 1);
	// 左右软键文字索引，-1 为不显示
	private int leftSoftKey = -1;
	private int rightSoftKey = -1;
	private int counter = 0;
	private int subIndex = 0;
	private int tick = 0;
	private int visibleRows = 6;
	private int offsetX = 0;
	private int offsetY = 0;
	private int delay = 0;
	// 提示框文字
	private String[] tipLines = null;
	private int tipLineIndex = 0;
	private int selectedItem = 0;
	private int targetX;
	private int targetY;
	private int pendingScreen = -1;
	// 难度名称
	private String[] difficultyNames = {"\u666e\u901a\u7ea7", "\u5192\u9669\u7ea7", "\u52c7\u58eb\u7ea7", "\u738b\u8005\u7ea7"};
	private int difficultyCursor = 0;
	private StatusPanel statusPanel;
	// 主菜单选中项
	private int mainMenuIndex = 0;
	// 帮助菜单项
	private String[] helpTopics = {"\u57fa\u672c\u64cd\u4f5c", "\u4efb\u52a1\u8bf4\u660e", "\u7269\u54c1\u88c5\u5907",
			"\u602a\u7269\u8bf4\u660e", "\u7ec6\u8282\u8bf4\u660e"};
	private int helpIndex = 0;
	// 声音选项
	private final String[] soundOptions = {"\u58f0\u97f3\u5f00", "\u58f0\u97f3\u5173"};
	public static boolean showStatus = true;
	// 是否显示提示框及其文字
	public static boolean showNotice = false;
	public static String noticeText = "";
	private static int frameCount = 0;
	private TextBox infoText = new TextBox(bit12);
	// 暂停
	private boolean pause = false;

	/**
	 * All drawing assumes a fixed 240x320 screen with its centre at (120, 160). While paused, only
	 * the resume prompt is drawn, and the method returns before any other screen or overlay is
	 * drawn.
	 */
	public final void paint(Graphics graphics) {
		if (pause) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.drawString("\u6309\u4e2d\u95f4\u952e\u7ee7\u7eed", 120, 160, 33);
			return;
		}
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setFont(bit12);
		switch (screenState) {
			case 0:
				// 启动画面
				fillBackground(graphics, 16777215);
				// One splash image is shown per 2000 ms, and splashImages needs an entry for every
				// value of splashTime / 2000 reached. Example: splashTime 4500 gives index 2,
				// which is bottom-anchored at the screen edge; the others are centred.
				if (splashTime / 2000 == 2) {
					graphics.drawImage(splashImages[splashTime / 2000], 120, 320, 33);
					break;
				}
				graphics.drawImage(splashImages[splashTime / 2000], 120, 160, 3);
				break;
			case 1:
				drawMainMenu(graphics);
				break;
			case 2:
				// Modes 34 and 35 skip the map layer and draw their own full screen in the overlay
				// switch below. myMap must still be non-null, because its name is read further on.
				if (screenMode != 34 && screenMode != 35) {
					myMap.draw(graphics);
					// 退出关卡倒计时
					if (GameStatus.exitPending) {
						long seconds;
						// The count runs from 15 down. Example: 14999 ms elapsed shows 1, and
						// 15000 ms gives 0, which clears the flag and switches to mode 41.
						if ((seconds = 15L - getElapsedTime() / 1000L) == 0L) {
							GameStatus.exitPending = false;
							setScreenMode(41);
						} else {
							graphics.setFont(bit24);
							drawOutlinedString(graphics,
									new StringBuffer().append("").append(seconds)
									.append(" \u79d2\u540e\u9000\u51fa\u5173\u5361").toString(), 9079434, 16777215,
									120, 160, 33);
							// Restore the small font, since everything drawn afterwards measures
							// with bit12.
							graphics.setFont(bit12);
						}
					}
					graphics.setColor(16711680);
					graphics.drawString(statusText, 0, 10, 0);
					drawGameLayer(graphics);
				}
				graphics.setColor(16777215);
				// Map 0_1.m shows a fixed title and never draws the status panel. Other maps index
				// stageNames by stageIndex and difficultyNames by difficulty, which must be 0 to
				// 3.
				if (myMap.getMapName().equals("0_1.m")) {
					graphics.drawString("\u827e\u5c14\u6587\u9632\u7ebf", 120, 5, 17);
				} else {
					graphics.drawString(new StringBuffer().append(stageNames[mainFrm.stageIndex]).append("[")
							.append(difficultyNames[mainFrm.difficulty]).append("]").toString(), 120, 5, 17);
					if (showStatus) {
						drawStatusPanel(graphics);
					}
				}
				if (statusPanel != null) {
					// The panel moves left to x = 150 when the status area is shown, and to x =
					// 190 otherwise.
					int rightMargin = 50;
					if (showStatus) {
						rightMargin = 90;
					}
					statusPanel.draw(graphics, 240 - rightMargin, 40);
				}
				break;
			case 3:
				drawMapSelect(graphics);
				break;
			case 4:
				fillBackground(graphics, 0);
				m_EffectObject.draw(graphics);
				// Effect state 0 becomes state 1 once its animation has finished.
				if (m_EffectObject.state == 0 && m_EffectObject.isFinished(m_EffectObject.state, m_EffectObject.frame)) {
					m_EffectObject.setState(1);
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
					int lineGap = Font.getDefaultFont().getHeight() + 2;
					graphics.setColor(0);
					// Six lines are centred on y = 160, starting 3 * lineGap above it.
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
				drawConfirmDialog(graphics, "\u5b58\u6863\u5c06\u88ab\u6e05\u9664");
				break;
			default:
				break;
		}
		// In the game screen, the screenMode overlay is drawn on top of the map layer.
		if (screenState == 2) {
			switch (screenMode) {
				case 1:
					prepareGraphics(graphics);
					m_UIMessageObject.draw(graphics);
					infoText.textColor = 13282439;
					infoText.draw(graphics);
					drawDialogHeader(graphics);
					drawDialogFooter(graphics);
					break;
				case 2:
					if (m_ToolTipObject != null && m_ToolTipObject.state == 17) {
						// The tooltip box fills the bottom of the screen, with the background
						// image's height. It is drawn only in tooltip state 17, and tipLineIndex
						// must be valid in tipLines.
						int boxY = 320 - frameBackground.getHeight();
						drawFrame(graphics, frameImages, frameBackground, 0, boxY, 240, frameBackground.getHeight(), 0);
						graphics.drawImage(faceImage, 5, boxY + 10, 20);
						graphics.setColor(16777215);
						drawWrappedText(graphics, tipLines[tipLineIndex], 50, boxY + frameImages[1].getHeight());
					}
					break;
				case 3:
					drawMenuList(graphics);
					break;
				case 4:
					drawInventory(graphics);
					break;
				case 5:
					drawStatusMenu(graphics);
					break;
				case 6:
				case 7:
					drawCharacterInfo(graphics);
					break;
				case 8:
				case 9:
					drawEquipScreen(graphics);
					break;
				case 10:
					drawShopScreen(graphics);
					break;
				case 11:
					drawSaveSlots(graphics);
					break;
				case 12:
					drawSaveSlots(graphics);
					break;
				case 13:
					drawQuestLog(graphics);
					break;
				case 14:
					drawTaskDetail(graphics);
					break;
				case 15:
					drawCurrentTasks(graphics);
					break;
				case 16:
					drawTaskDetail(graphics);
					drawConfirmDialog(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1");
					break;
				case 17:
					drawCurrentTasks(graphics);
					drawConfirmDialog(graphics, "\u662f\u5426\u653e\u5f03\u4efb\u52a1");
					break;
				case 18:
					drawMapScreen(graphics);
					break;
				case 19:
					drawSkillList(graphics);
					break;
				case 20:
					prepareGraphics(graphics);
					m_UIMessageObject.draw(graphics);
					drawOptionsPanel(graphics);
					break;
				case 21:
					drawEquipList(graphics);
					break;
				case 22:
					drawItemList(graphics);
					break;
				case 23:
					drawMaterialList(graphics);
					break;
				case 24:
					drawItemList(graphics);
					break;
				case 25:
					drawSellMenu(graphics);
					break;
				case 26:
					drawItemList(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u51fa\u552e");
					break;
				case 27:
					drawEquipList(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u51fa\u552e");
					break;
				case 28:
					drawItemList(graphics);
					break;
				case 29:
					drawEquipList(graphics);
					break;
				case 30:
					drawItemList(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u8d2d\u4e70");
					break;
				case 31:
					drawEquipList(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u8d2d\u4e70");
					break;
				case 32:
					drawItemList(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u66ff\u6362\u5f53\u524d\u88c5\u5907");
					break;
				case 33:
					drawWorldMap(graphics);
					break;
				case 34:
					drawLoadingScreen(graphics);
					break;
				case 35:
					drawMapSelect(graphics);
					break;
				case 36:
				case 37:
					// 复活询问
					drawFrame(graphics, frameImages, null, 0, 110, 240, 100, 0);
					graphics.setColor(16777215);
					// Mode 36 is a plain question without an OK button. Mode 37 adds the button.
					if (screenMode == 36) {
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
					drawMapSelect(graphics);
					break;
				case 42:
					{
						drawMessageDialog(graphics, "\u4fdd\u5b58\u5b8c\u6210");
						int height = frameBackground.getHeight();
						drawOkButton(graphics, height + (160 - height / 2));
						break;
					}
				case 43:
					{
						drawMessageDialog(graphics, "\u6280\u80fd\u4e60\u5f97");
						int height = frameBackground.getHeight();
						drawOkButton(graphics, height + (160 - height / 2));
						break;
					}
				case 44:
					drawMaterialList(graphics);
					drawConfirmDialog(graphics, "\u786e\u8ba4\u51fa\u552e");
					break;
				default:
					break;
			}
		}
		// 软键文字
		if (leftSoftKey != -1) {
			// The soft keys are anchored at their bottom-left and bottom-right corners, and the
			// index selects from buttonLabels.
			drawButton(graphics, buttonLabels[leftSoftKey], 10, 315, 36);
		}
		if (rightSoftKey != -1) {
			drawButton(graphics, buttonLabels[rightSoftKey], 230, 315, 40);
		}
		// The notice is drawn last so that it covers every screen, overlay and soft key. Its OK
		// button sits at the bottom edge of the dialog, at top + height.
		if (showNotice) {
			drawMessageDialog(graphics, noticeText);
			int height = frameBackground.getHeight();
			drawOkButton(graphics, height + (160 - height / 2));
		}
	}

	// 带描边的居中文字
	private static void drawOutlinedString(Graphics graphics, String s, int outlineColor, int textColor, int x, int y, int anchor) {
		// Four one-pixel offsets form the outline. The centre copy is drawn last so it sits on top
		// of them.
		graphics.setColor(outlineColor);
		graphics.drawString(s, 119, y, anchor);
		graphics.drawString(s, 121, y, anchor);
		graphics.drawString(s, 120, y - 1, anchor);
		graphics.drawString(s, 120, y + 1, anchor);
		graphics.setColor(16777215);
		graphics.drawString(s, 120, y, anchor);
	}

	private void drawMainMenu(Graphics graphics) {
		fillBackground(graphics, 0);
		this.m_EffectObject.draw(graphics);
		// Effect state 2 becomes state 3 when finished, and the menu image appears only in state
		// 3. mainMenuIndex must be within mainMenuImages.
		if (this.m_EffectObject.state == 2 && this.m_EffectObject.isFinished(this.m_EffectObject.state, this.m_EffectObject.frame)) {
			this.m_EffectObject.setState(3);
		}
		if (this.m_EffectObject.state == 3) {
			graphics.drawImage(mainMenuImages[mainMenuIndex], 120, 238, 3);
		}
	}

	private void drawBackground(Graphics graphics) {
		prepareGraphics(graphics);
		graphics.setColor(13739611);
		graphics.fillRect(0, 0, 240, 320);
		m_UIMessageObject.draw(graphics);
	}

	private void drawHelpMenu(Graphics graphics) {
		drawBackground(graphics);
		for (int i = 0; i < helpTopics.length; i++) {
			if (helpIndex != i) {
				graphics.setColor(0);
			} else {
				graphics.setColor(255);
			}
			// The block of topics is centred on y = 160. The selected topic is blue and the rest
			// are black.
			graphics.drawString(helpTopics[i], 120, 160 - helpTopics.length * LINE_HEIGHT / 2 + i * LINE_HEIGHT, 17);
		}
	}

	private void drawHelpText(Graphics graphics) {
		drawBackground(graphics);
		this.infoText.textColor = 0;
		this.infoText.draw(graphics);
	}

	private void drawSoundOptions(Graphics graphics) {
		drawBackground(graphics);
		graphics.setColor(0);
		graphics.drawString(soundOptions[0], 120, 160 - (LINE_HEIGHT << 1), 33);
		graphics.drawString(soundOptions[1], 120, 160, 33);
		// The cursor image is loaded on first use and kept afterwards.
		if (imgSelect == null) {
			imgSelect = loadImage("/select06.png");
		}
		// A value of 0 means sound is on, so the cursor goes beside the first option. The text is
		// bottom-anchored, so the cursor centre sits LINE_HEIGHT / 2 above it.
		if (m_playSound == 0) {
			graphics.drawImage(imgSelect, 120 - bit12.stringWidth(soundOptions[0]), 160 - (LINE_HEIGHT << 1) - LINE_HEIGHT / 2, 3);
			return;
		}
		graphics.drawImage(imgSelect, 120 - bit12.stringWidth(soundOptions[0]), 160 - LINE_HEIGHT / 2, 3);
	}

	// 绘制带边框的矩形区域，background 为空时用纯色填充
	private static void drawFrame(Graphics graphics, Image[] borders, Image background, int x, int y, int width, int height, int color) {
		if (background != null) {
			// Columns round up so the background covers the full width. Rows round down, so a
			// height that is not a multiple of the tile height leaves a strip to the frame alone.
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
			// With no background image, the solid fill is inset one pixel inside the frame.
			graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
		}
		// Top edge tiles are unrotated and bottom ones are rotated 180 degrees. The loop count
		// rounds down, so a width of 250 with 16-pixel tiles draws 15 tiles per edge.
		for (int i = 0; i < width / borders[1].getWidth(); i++) {
			graphics.drawRegion(borders[1], 0, 0, borders[1].getWidth(), borders[1].getHeight(), 0,
					x + i * borders[1].getWidth(), y, 20);
			graphics.drawRegion(borders[1], 0, 0, borders[1].getWidth(), borders[1].getHeight(), 3,
					x + i * borders[1].getWidth(), y + height - borders[1].getHeight(), 20);
		}
		// Side tiles are rotated 270 and 90 degrees, so each one is as tall as the tile is wide.
		// That is why the step and count use the tile width here.
		for (int i = 0; i < height / borders[1].getWidth(); i++) {
			graphics.drawRegion(borders[1], 0, 0, borders[1].getWidth(), borders[1].getHeight(), 6, x,
					y + i * borders[1].getWidth(), 20);
			graphics.drawRegion(borders[1], 0, 0, borders[1].getWidth(), borders[1].getHeight(), 5,
					x + width - borders[1].getHeight(), y + i * borders[1].getWidth(), 20);
		}
		// Corners are drawn after the edges so that they cover the edge tiles' ends. borders needs
		// at least two images: [0] is the corner and [1] is the edge.
		graphics.drawRegion(borders[0], 0, 0, borders[0].getWidth(), borders[0].getHeight(), 0, x, y, 20);
		graphics.drawRegion(borders[0], 0, 0, borders[0].getWidth(), borders[0].getHeight(), 5,
				x + width - borders[0].getWidth(), y, 20);
		graphics.drawRegion(borders[0], 0, 0, borders[0].getWidth(), borders[0].getHeight(), 6, x,
				y + height - borders[0].getHeight(), 20);
		graphics.drawRegion(borders[0], 0, 0, borders[0].getWidth(), borders[0].getHeight(), 3,
				x + width - borders[0].getWidth(), y + height - borders[0].getHeight(), 20);
	}

	// 屏幕中间的消息框，文字靠上
	private void drawMessageDialog(Graphics graphics, String s) {
		int height = frameBackground.getHeight();
		int top = 160 - height / 2;
		// The white set here still applies to the text, because drawFrame only changes the colour
		// when no background image is given.
		graphics.setColor(16777215);
		drawFrame(graphics, frameImages, frameBackground, 0, top, 240, height, 0);
		graphics.drawString(s, 120, top + 10, 17);
	}

	// 屏幕中间的确认框，文字居中
	private void drawConfirmDialog(Graphics graphics, String s) {
		int height = frameBackground.getHeight();
		int top = 160 - height / 2;
		// This relies on the same rule: with a background image, drawFrame does not touch the
		// colour, so the text stays white.
		graphics.setColor(16777215);
		drawFrame(graphics, frameImages, frameBackground, 0, top, 240, height, 0);
		graphics.drawString(s, 120, top + height / 2, 33);
	}

	// 绘制确定按钮并记录其点击区域
	private void drawOkButton(Graphics graphics, int y) {
		drawButton(graphics, buttonLabels[7], 120, y - 10, 33);
		int buttonY = y - 10;
		int width = bit12.stringWidth("\u597d\u597d") + 16;
		// buttonRect[2] holds x, y, width and height of the OK button's touch area. Example: with
		// CHAR_WIDTH 12, width = 24 + 16 = 40, the area is 48 wide and left = 120 - 24 = 96.
		int left = 120 - (width + 8) / 2;
		this.buttonRect[2][0] = left;
		// The button is anchored at its bottom, so the area starts FONT_HEIGHT + 8 above buttonY.
		this.buttonRect[2][1] = buttonY - 8 - FONT_HEIGHT;
		this.buttonRect[2][2] = width + 8;
		this.buttonRect[2][3] = FONT_HEIGHT + 8;
	}

	private void drawMenuList(Graphics graphics) {
		int width = menuFrameImages[1].getWidth() * 3;
		int height = 2 * menuFrameImages[0].getHeight();
		int left = 120 - width / 2;
		for (int i = 0; i < menuItemList.size(); i++) {
			// Items are stacked around y = 160 using integer division. With 3 items of height 32,
			// the tops are 128, 160 and 192.
			int top = 160 + i * height - menuItemList.size() / 2 * height;
			drawFrame(graphics, menuFrameImages, null, left, top, width, height, 0);
			if (i == cursorIndex) {
				graphics.setColor(255);
			} else {
				graphics.setColor(16777215);
			}
			// The x offset centres a label about two characters wide. The item under cursorIndex
			// is drawn in blue and the rest in white.
			graphics.drawString(menuItemList.elementAt(i).toString(), left + width / 2 - CHAR_WIDTH, top + height / 2 - LINE_HEIGHT / 2, 20);
		}
	}
}
