import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameData2 extends GameCanvas implements Runnable {
	// 界面状态	
	private int screenState = 0;			// 状态
	private long tmpTime = -1;
	private String notifyText = "";					// 提示文本

	// 存档文件名
	private static String bagInfo = "0_1.m";
	// 游戏数据
	private Player gameData = null;
	//游戏主控制变量
	private Midlet parent = null;
	// 计数
	private long rate = 0;

	// 载入计数器
	private int cnt_Load = 0;
	// 菜单框宽度
	public static int menuWidth = 80;
	// 全局图片
	private Image[] imgBackgroundTue = null;
	private static Image sysImage = null;
	private Image[] imgMenuTus = null;
	private Image imgCursor = null;
	private Image imgCell = null;
	private Image imgWinTus = null;
	// 滚动条箭头
	private Image imgScrollArrow = null;
	private Image[] imgRule = null;
	public static Image imgMap = null;
	private Image imgBg = null;
	private Image imgEffect1 = null;
	private Image imgEffect2 = null;
	private Image imgCurRings = null;

	private EffectPlayer allDataStore = new EffectPlayer();

	// 字体
	private static Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// 汉字像素
	private static int fontWidth = font.stringWidth("好");
	// 行高
	private static int lineHeight = font.getHeight() + 2;
	// 字体高度
	private static int fontHeight = font.getHeight();
	// 字高加上上下边框的高
	private static int textBorderHeight = font.getHeight() + 4;
	// 文字边框各层颜色，最后一个为文字颜色
	private static int[] fontDeration = { 0x000000, 0x969583, 0x4A422F, 0xD3BCA2,
		0x9A7D59, 0xFDE6BD };
	private Sprite sprTip = null;

	// 当前界面
	private int screenMode = 0;
	// 任务列表光标
	private int taskCursor = 0;
	// 任务列表每页行数
	private int taskPageSize = 6;
	// 任务列表滚动位置
	private int taskScroll = 0;
	// 技能/背包列表滚动位置
	private int skillScroll = 0;
	// 详情界面中的条目序号
	private int detailIndex = 0;
	// 技能/背包列表每页行数
	private int skillPageSize = 6;
	// 技能/背包列表光标
	private int skillCursor = 0;
	private int optionNum9 = 0;
	// 当前查看的任务
	private int selectTask = 0;
	// 主菜单选项
	private int mainMenuIndex = 0;
	// 动画帧
	private int frame = 0;
	// 任务编号列表
	private Vector taskList = new Vector(0, 1);
	//选项数
	private int option = 0;
	//商店光标坐标
	private int selectCol;
	private int selectRow;
	//商店中的物品
	private Vector deckCards = new Vector(0, 1);
	//mission状态
	private String task = "";
	//是否选取
	private boolean status1 = false;
	//help界面帮助种类
	private int aClockType = 0;

	private final String[] mainMenuTue = { "技能", "个人", "背包", "任务", "菜单" };
	// 当前页
	private int pageIndex;

	// 玩家技能
	private final String[] skill = { "主动技能", "被动技能" };
	// 任务页
	private final String[] taskpage = { "主线任务", "支线任务", "公共任务" };
	//任务类型
	private final String[] tasktype = { "主线","支线","公共" };
	//绘制格子数
	public static int tabRow = 5;
	public static int tabCol = 5;
	//显示像素
	private static int tabDesp = 42;
	//滚动条长度
	private static int tabRate = 0;
	
	private boolean chooseTab = false;
	private static String[] menu = { "装备", "丢掉" };
	private int chooseIndex = 0;
	private TextBox text = new TextBox(font);

	
	private void drawTask3(Graphics g){
		clearMap(g);	
		// This is the top of the reward title bar, two text lines plus the bar height above y 280.
		// The description is fitted into the space above it.
		int bottomHeight = 280-(lineHeight<<1)-imgWinTus.getHeight();
		//任务类型
		g.setColor(0xFFFFFF);
		// The value in column 11 indexes tasktype, so it must be 0, 1 or 2.
		g.drawString(tasktype[gameData.getValue(selectTask, 11)], 10, 40, 
				Graphics.TOP|Graphics.LEFT);
		g.drawString(gameData.getName(selectTask), 120, 40, 
				Graphics.TOP|Graphics.HCENTER);
		//文本文字描述
		text.layout(gameData.getDescription(selectTask, 6),10,40+lineHeight,220,bottomHeight-(lineHeight<<1)-40);
		text.textColor=0xA98847;
		text.paint(g);
		g.drawImage(imgWinTus, 120, bottomHeight, Graphics.TOP|Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("任务奖励", 120, 
				bottomHeight+(imgWinTus.getHeight()>>1)-(lineHeight>>1),
				Graphics.TOP|Graphics.HCENTER);
		allDataStore.paint(g);
		if(!gameData.isCompleted(selectTask)){
			int lineHeight2=bottomHeight-lineHeight;
			// Progress is shown only for an unfinished task, and only for objective types 0, 3 and
			// 4. Other types draw no progress line.
			switch (gameData.getValue(selectTask, 14)) {
			case 0:
				//怪物
				int curCount=0;
				String monsterName="剩余";
				// The monster name and count come from sprTip in mode 14 and from gameData in mode
				// 15. In any other mode the line shows only "剩余:0".
				if(screenMode==14){
					monsterName+=sprTip.getText(selectTask, 8);
					curCount=sprTip.getCount(selectTask,9);
				}else if(screenMode==15){
					monsterName+=gameData.getText(selectTask, 8);
					curCount=gameData.getValue(selectTask, 9);
				}
				monsterName+=":"+curCount;
				g.drawString(monsterName, 10, lineHeight2,Graphics.TOP|Graphics.LEFT);
				break;
			case 3:
				String ahitCount="被击数："+gameData.getHitCount()+"/";
				int atarget=gameData.getValue(selectTask, 15);
				ahitCount+=atarget;
				g.drawString(ahitCount, 10, lineHeight2,Graphics.TOP|Graphics.LEFT);
				break;
			case 4:
				String atimeCount="连击数："+gameData.getMaxKillStreak()+"/";
				int aMTarget=gameData.getValue(selectTask, 16);
				atimeCount+=aMTarget;
				g.drawString(atimeCount, 10, lineHeight2,Graphics.TOP|Graphics.LEFT);
				break;

			default:
				break;
			}
		}

		drawAwardBox(g, 10, bottomHeight+(imgWinTus.getHeight()), gameData);
	}

	private void drawTask2(Graphics g){
		int bottomHeight = 55+textBorderHeight;
		clearMap(g);
		if (taskList.size() > 0) {
			//框
			g.drawImage(imgWinTus, 10, bottomHeight+(taskCursor-taskScroll)*(imgWinTus.getHeight()-1), Graphics.TOP|Graphics.LEFT);
			//滚动条
			int num=this.taskPageSize;
			if ((this.taskPageSize) >= taskList.size()) {
				num = (taskList.size());
			}else{				
				tabRate = (280-lineHeight-55-32);
				// This branch runs only when the list is longer than a page, so the divisor is at
				// least 1. The arrow moves over tabRate pixels. For example, with lineHeight 14,
				// tabRate is 179, and with 10 tasks, a page of 6 and taskScroll 2 the arrow sits
				// at y = 76 + 2*179/4 = 165.
				g.drawImage(imgScrollArrow,224, 76+(this.taskScroll*tabRate/(taskList.size()-this.taskPageSize)), 
						Graphics.TOP|Graphics.RIGHT);
			}
			for (int i = 0; i < num; i++) {
				// The list holds task ids whose string form parses as int. taskScroll + num must
				// not exceed the list size.
				int aId=Integer.parseInt(taskList.elementAt(
						taskScroll + i).toString());
				g.setColor(0xFFFFFF);
				// Finished tasks are gold and locked ones grey. Both get the "[完成]" suffix.
				if(gameData.isCompleted(aId)||gameData.isLocked(aId)){
					//是否完成
					if(gameData.isCompleted(aId)){
						g.setColor(0xFFCC00);
					}else{
						g.setColor(0xC5C5C5);
					}
					g.drawString(
							gameData.getName(aId)+" [完成]",
							20,
							bottomHeight+(imgWinTus.getHeight()>>1)-(lineHeight>>1)+i*imgWinTus.getHeight(),
							Graphics.TOP+Graphics.LEFT);
				}else{
					g.setColor(0xFFFFFF);
					g.drawString(
							gameData.getName(aId),
							20,
							bottomHeight+(imgWinTus.getHeight()>>1)-(lineHeight>>1)+i*imgWinTus.getHeight(),
							Graphics.TOP+Graphics.LEFT);
				}
			}
		}
		allDataStore.paint(g);
		drawTextFrame(g, taskpage[pageIndex], 0x463D36, 0xFFFFFF, 120, 55-fontHeight/2,Graphics.TOP+Graphics.HCENTER);
	}		

	private void drawSkill4(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0,240,320);
		g.setColor(0xCAAC87);
		if (screenMode == 6) {
			g.drawImage(imgCell, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			// Source rows in imgEffect2 are 28 px tall and start at index * 28. The passive list
			// uses index + 4, so active icons occupy rows 0 to 3.
			g.drawRegion(imgEffect2,0,
					((Unit)gameData.getRobotCircles().elementAt(detailIndex)).getIndex()*28,28,28,
					0, 30, 60, Graphics.HCENTER+Graphics.VCENTER);
			g.drawString(GameText.mainTexts[((Unit)gameData.getRobotCircles().elementAt(
					detailIndex)).getIndex()][1],
					120, 78, 
					Graphics.BOTTOM + Graphics.HCENTER);
			//自动换行
			int bottomHeight = 240-imgWinTus.getHeight()/2;
			text.layout(GameText.mainTexts[((Unit)gameData.getRobotCircles().elementAt(detailIndex)).getIndex()][2],10,78,220,
					bottomHeight-78);
			text.textColor = 0xA98847;
			text.paint(g);
			g.drawImage(imgWinTus, 120, bottomHeight, 
					Graphics.TOP+Graphics.HCENTER);
			g.setColor(0xA9A9A9);
			g.drawString("Lv："+(((Unit)gameData.getRobotCircles().elementAt(detailIndex)).getLevel())
					,10, bottomHeight+(imgWinTus.getHeight()/2)-(lineHeight/2),
					Graphics.TOP + Graphics.LEFT);
			g.drawString("金钱："+(((Unit)gameData.getRobotCircles().elementAt(detailIndex)).getPrice())
					,230, bottomHeight+(imgWinTus.getHeight()/2)-(lineHeight/2),
					Graphics.TOP + Graphics.RIGHT);
		}
		if (screenMode == 7) {
			g.drawImage(imgCell, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			g.drawRegion(imgEffect2,0,
					(((Unit)gameData.getRobotSlots().elementAt(detailIndex)).getIndex()+4)*28,28,28,
					0, 30, 60, Graphics.HCENTER+Graphics.VCENTER);
			g.drawString(GameText.subTexts[((Unit)gameData.getRobotSlots().elementAt(
					detailIndex)).getIndex()][1],
					120, 78, 
					Graphics.BOTTOM + Graphics.HCENTER);
			//自动换行
			int bottomHeight = 240-imgWinTus.getHeight()/2;
			text.layout(GameText.subTexts[((Unit)gameData.getRobotSlots().elementAt(detailIndex)).getIndex()][2],10,78,220,
					bottomHeight-78);
			text.textColor = 0xA98847;
			text.paint(g);
			g.drawImage(imgWinTus, 120, bottomHeight, 
					Graphics.TOP+Graphics.HCENTER);
			g.setColor(0xA9A9A9);
			g.drawString("Lv："+(((Unit)gameData.getRobotSlots().elementAt(detailIndex)).getLevel())
					,10, bottomHeight+(imgWinTus.getHeight()/2)-(lineHeight/2),
					Graphics.TOP + Graphics.LEFT);
			g.drawString("金钱："+(((Unit)gameData.getRobotSlots().elementAt(detailIndex)).getPrice())
					,230, bottomHeight+(imgWinTus.getHeight()/2)-(lineHeight/2),
					Graphics.TOP + Graphics.RIGHT);
		}
		allDataStore.paint(g);	
		if(status1){  
			this.drawMissionMessage(g, task);
			int height = imgCursor.getHeight();
			// The tip panel is placed by the cursor height, around the screen middle at y 160.
			drawTipPanel(g, height + (160 - height / 2));
		}
	}	

	private void drawSkill3(Graphics g){
		int bottomHeight = 55+textBorderHeight;		
		clearMap(g);		
		g.drawImage(imgWinTus, 10, bottomHeight+skillCursor*(imgWinTus.getHeight()-1), Graphics.TOP|Graphics.LEFT);
		allDataStore.paint(g);
		g.setColor(0xCAAC87);
		drawTextFrame(g, skill[pageIndex], 0x463D36, 0xFFFFFF, 120, 55-fontHeight/2,
				Graphics.TOP+Graphics.HCENTER);
		int num=this.skillPageSize;
		switch (pageIndex){
		case 0:
			if ((gameData.getRobotCircles()).size() <= (this.skillPageSize)) {
				num = (gameData.getRobotCircles()).size();
			}else{				
				tabRate = (280-lineHeight-55-32);
				// The branch condition compares against skillPageSize, but the divisor subtracts
				// taskPageSize. The divisor stays positive only while taskPageSize is not larger
				// than skillPageSize.
				g.drawImage(imgScrollArrow,224, 76+((this.skillScroll)*tabRate/((gameData.getRobotCircles()).size()-taskPageSize)), 
						Graphics.TOP+Graphics.RIGHT);
			}
			for (int i = 0; i < num; i++) {
				g.drawImage(imgRule[((Unit)gameData.getRobotCircles().elementAt(
						this.skillScroll + i)).getIndex()], 40,
						bottomHeight+(imgWinTus.getHeight()/2)+i*(imgWinTus.getHeight()-1), 
						Graphics.VCENTER+Graphics.RIGHT);
				g.drawString(GameText.mainTexts[((Unit)gameData.getRobotCircles().elementAt(
						this.skillScroll + i)).getIndex()][1],
						48, bottomHeight+(imgWinTus.getHeight()/2)-(lineHeight/2)+i*(imgWinTus.getHeight()-1), 
						Graphics.TOP + Graphics.LEFT);
			}
			break;
		case 1:
			if (gameData.getRobotSlots().size() <= (this.skillPageSize)) {
				num = (gameData.getRobotSlots().size());
			}else{				
				tabRate = (280-lineHeight-55-32);
				// Same arrow formula as the active page. It relies on the same page size rule for
				// a positive divisor.
				g.drawImage(imgScrollArrow,224, 76+((this.skillScroll)*tabRate/((gameData.getRobotSlots().size())-taskPageSize)), 
						Graphics.TOP+Graphics.RIGHT);
			}
			for (int i = 0; i < num; i++) {
				// The passive list icons in imgRule start at index + 8, after the active icons.
				g.drawImage(imgRule[((Unit)gameData.getRobotSlots().elementAt(
						this.skillScroll + i)).getIndex()+8], 40,
						bottomHeight+(imgWinTus.getHeight()/2)+i*(imgWinTus.getHeight()-1), 
						Graphics.VCENTER+Graphics.RIGHT);
				g.drawString(GameText.subTexts[((Unit)gameData.getRobotSlots().elementAt(
						this.skillScroll + i)).getIndex()][1],
						48, bottomHeight+(imgWinTus.getHeight()/2)-(lineHeight/2)+i*(imgWinTus.getHeight()-1), 
						Graphics.TOP + Graphics.LEFT);
			}
			break;
		default:
			break;
		}
	}

	private void drawBag2(Graphics g){
		int bottomHeight = 55+textBorderHeight;		
		clearMap(g);	
		g.drawImage(imgWinTus, 10, bottomHeight+skillCursor*(imgWinTus.getHeight()-1), Graphics.TOP|Graphics.LEFT);
		allDataStore.paint(g);
		drawTextFrame(g, skill[pageIndex], 0x463D36, 0xFFFFFF, 120, 55-fontHeight/2,
				Graphics.TOP+Graphics.HCENTER);
		g.setColor(0xCAAC87);
		int num=this.skillPageSize;
		switch (pageIndex){
		case 0:
			if ((gameData.getRobotAlerts()).size() <= (this.skillPageSize)) {
				num = (gameData.getRobotAlerts()).size();
			}else{				
				tabRate = (280-lineHeight-55-32);
				// Same arrow formula as the skill pages. It relies on the same page size rule for
				// a positive divisor.
				g.drawImage(imgScrollArrow,224, 76+((this.skillScroll)*tabRate/((gameData.getRobotAlerts()).size()-taskPageSize)), 
						Graphics.TOP+Graphics.RIGHT);
			}
			for (int i = 0; i < num; i++) {
				g.drawImage(imgRule[((Unit)gameData.getRobotAlerts().elementAt(
						this.skillScroll + i)).getIndex()], 40,
						bottomHeight+(imgWinTus.getHeight()/2)+i*(imgWinTus.getHeight()-1), 
						Graphics.VCENTER+Graphics.RIGHT);
				g.drawString(GameText.mainTexts[((Unit)gameData.getRobotAlerts().elementAt(
						this.skillScroll + i)).getIndex()][1],
						48, bottomHeight+(imgWinTus.getHeight()/2)-(lineHeight/2)+i*(imgWinTus.getHeight()-1), 
						Graphics.TOP + Graphics.LEFT);
			}
			break;
		case 1:		
			// Unlike the other pages, this one has no scroll arrow. Once the list holds
			// skillPageSize items or more, it draws exactly skillPageSize rows starting at
			// skillScroll.
			if (gameData.getRobotItems().size() < skillPageSize) {
				num=(gameData.getRobotItems().size());
			}
			for (int i = 0; i < num; i++) {
				g.drawImage(imgRule[((Unit)gameData.getRobotItems().elementAt(
						this.skillScroll + i)).getIndex()+8], 40,
						bottomHeight+(imgWinTus.getHeight()/2)+i*(imgWinTus.getHeight()-1), 
						Graphics.VCENTER+Graphics.RIGHT);
				g.drawString(GameText.subTexts[((Unit)gameData.getRobotItems().elementAt(
						this.skillScroll + i)).getIndex()][1],
						48, bottomHeight+(imgWinTus.getHeight()/2)-(lineHeight/2)+i*(imgWinTus.getHeight()-1), 
						Graphics.TOP + Graphics.LEFT);
			}
			break;
		default:
			break;
		}
	}	

	private void drawBag3(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0,240,320);
		allDataStore.paint(g);
		g.setColor(0xCAAC87);
		if(screenMode==11){
			g.drawImage(imgCell, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			// This local shadows the rate field. It holds the icon row index here.
			int rate=((Unit)gameData.getRobotAlerts().elementAt(
					detailIndex)).getIndex();	
			g.drawRegion(imgEffect2,0,rate*28,28,28,
					0, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			g.drawString("Lv: "+((Unit)gameData.getRobotAlerts().elementAt(
					detailIndex)).getLevel(),
					30+imgCell.getWidth()/2+5, 78, 
					Graphics.BOTTOM + Graphics.LEFT);
			g.drawString(GameText.mainTexts[((Unit)gameData.getRobotAlerts().elementAt(
					detailIndex)).getIndex()][1],
					120, 78, 
					Graphics.BOTTOM + Graphics.HCENTER);
		}
		if(screenMode==12){
			g.drawImage(imgCell, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			int rate=((Unit)gameData.getRobotItems().elementAt(
					detailIndex)).getIndex();	
			g.drawRegion(imgEffect2,0,(rate+4)*28,28,28,
					0, 30, 60, Graphics.HCENTER + Graphics.VCENTER);
			g.drawString("Lv: "+((Unit)gameData.getRobotItems().elementAt(
					detailIndex)).getLevel(),
					30+imgCell.getWidth()/2+5, 78, 
					Graphics.BOTTOM + Graphics.LEFT);
			g.drawString(GameText.subTexts[((Unit)gameData.getRobotItems().elementAt(
					detailIndex)).getIndex()][1],
					120, 78, 
					Graphics.BOTTOM + Graphics.HCENTER);
		}
		//自动换行
		text.textColor = 0xA98847;
		text.paint(g);
	}	
	//按行宽分行绘制文字，返回行数
	private static int lineWidth(Graphics g,String str,int x,int y){
		// Characters per line are 180 / fontWidth, and the line count rounds up. With fontWidth 12
		// that gives 15 characters per line: 31 characters make 3 lines and 30 make 2. An empty
		// string draws nothing and returns 0. Every line starts at x 50.
		int colWidth=180/fontWidth;
		int num;
		num=str.length()/colWidth+1;
		if(str.length()%colWidth==0){
			num--;
		}
		int n=0;
		for(int i=0;i<num;i++){
			int len=0;
			if((str.length()-i*colWidth)>=colWidth){
				len=colWidth;
			}else{
				len=str.length()-i*colWidth;
			}
			g.drawSubstring(str,i*colWidth,len,50,y+i*lineHeight,Graphics.TOP|Graphics.LEFT);
		}
		return num;
	}

	// 商店界面
	private void drawShop(Graphics g) {
		clearMap(g);
		//背景框
		allDataStore.paint(g);
		// 绘制表头
		drawTextFrame(g, "商店", 0x463D36, 0xFFFFFF, 120,
				55 - fontHeight / 2, Graphics.TOP + Graphics.HCENTER);
		for (int j = 0; j < tabRow; j++) {
			for (int i = 0; i < tabCol; i++) {
				// Anchor 3 is HCENTER|VCENTER. Cell centres are 39 px apart from (42, 97), so the
				// fifth column is centred at x 198.
				g.drawImage(imgCell, tabDesp + i * 39, 97 + j * 39, 3);
			}
		}
		int visibleHeight = deckCards.size();
		for (int j = 0; j < tabRow; j++) {
			for (int i = 0; i < tabCol; i++) {
				// Setting both counters to their limits and breaking leaves both loops once the
				// cell index reaches the card count. Only the first tabRow * tabCol (25) cards are
				// ever drawn.
				if ((j * tabCol + i) >= visibleHeight) {
					j = tabRow;
					i = tabCol;
					break;
				}
				Sprite aBase = (Sprite) deckCards.elementAt(j
						* tabCol + i);
				Item aArmy = null;
				Cooldown aTower = null;
				// Kind 21 is drawn as an Item and kind 19 as a Cooldown. Any other kind leaves its
				// cell empty. Items draw only when visible > 0, and Cooldowns only when stage > 0.
				if (aBase.kind == 21) {
					aArmy = (Item) deckCards.elementAt(j * tabCol
							+ i);
				}else if(aBase.kind == 19){
					aTower = (Cooldown) deckCards.elementAt(j * tabCol
							+ i);
				}
				if (aArmy != null) {
					if (aArmy.visible > 0) {
						aArmy.drawImage(g, tabDesp + i * 39, 97
								+ j * 39, 3);
					}
				}
				if (aTower != null) {
					if (aTower.stage > 0) {
						aTower.drawIcon(g, tabDesp + i * 39, 97
								+ j * 39, 3);
					}
				}
			}
		}
		//画光标
		g.drawImage(imgBg, tabDesp + selectCol * 39, 97
				+ selectRow * 39, 3); 
		drawBottomBar2(g);
	}

	private void drawBottomBar2(Graphics g) {
		g.drawImage(imgEffect1, 120, 320-imgEffect1.getHeight()-11,	
				Graphics.TOP + Graphics.HCENTER);
		// x is 120 plus half the width of sysImage, and y is the vertical middle of the bottom
		// bar.
		drawNumber2(g,120+5*sysImage.getWidth()/10,
				320-imgEffect1.getHeight()-11+imgEffect1.getHeight()/2,gameData.getGold(10),sysImage,10,10);
	}
	//从顶部裁去 delty 像素后绘制图片
	private static void drawTaskFrame(Graphics g,Image img,int x,int y,int delty,int type){
		// delty pixels are cut from the top. Because the anchor is bottom-left, the bottom edge
		// stays at y. delty must not exceed the image height.
		g.drawRegion(img,
				0, delty,
				img.getWidth(),img.getHeight()-delty,
				0,
				x,y,
				Graphics.LEFT|Graphics.BOTTOM);
	}

	// 用指定颜色填充整个屏幕
	private static void clearMap(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	// 带边框的文字标签，anchor 为 17、33、40 时调整边框位置
	private void drawLabelFrame(Graphics g, String str,
			int x, int y, int anchor) {
		int len = font.stringWidth(str) + 16;
		int relx=x;
		int rely=y;
		// 17 is TOP|HCENTER, 33 is BOTTOM|HCENTER and 40 is BOTTOM|RIGHT. rely is used as the
		// frame bottom, so the TOP anchor moves it down by the full frame height of fontHeight +
		// 8.
		switch (anchor) {
		case 17:
			relx = x - (len + 8) / 2;
			rely = y + fontHeight + 8;
			break;
		case 33:
			relx = x - (len + 8) / 2;
			break;
		case 40:
			relx = x - len - 8;
			break;
		default:
			break;
		}
		for (int i = 0; i < 5; i++) {
			g.setColor(fontDeration[i]);
			//画出边框
			g.fillRect(relx + i, rely - 8 + i - fontHeight, len + 8 - (i<<1),
					fontHeight + 8 - (i<<1));
		}
		int textX = relx + len / 2 + 5;
		int textY = rely - 3;
		// 先画黑色阴影，再画文字
		g.setColor(0);
		g.drawString(str, textX, textY, Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor(fontDeration[5]);
		g.drawString(str, textX - 1, textY - 1, Graphics.HCENTER | Graphics.BOTTOM);
	}

	// 装备/丢掉 选择框
	private void drawQueBing(Graphics g) {
		if (chooseTab) {
			// The box is one textBorderHeight per entry plus 20 px, centred in the 320 px screen.
			// The y += 10 below is its top padding.
			int num = menu.length * textBorderHeight + 20;
			int y = (320 - num) / 2;
			drawBuyShop(g, imgMenuTus, null, 60, y, 120, num,
					0x898989);
			y += 10;
			g.setColor(0x201D1D);
			for (int i = 0; i < menu.length; i++) {
				g.drawString(menu[i], 120, y + textBorderHeight
						* i, Graphics.HCENTER | Graphics.TOP);
			}
			g.setColor(0xFFFFFF);
			// The selected entry is drawn again in white over its dark copy.
			g.drawString(menu[chooseIndex], 120, y + textBorderHeight
					* chooseIndex, Graphics.HCENTER | Graphics.TOP);
		}
	}

	// 主菜单
	private void drawMenuTues(Graphics g) {
		//主菜单背景
		drawBottomBar(g);
		// 画背景框
		int num = mainMenuTue.length * textBorderHeight + 20;
		int y = (320 - num) / 2;
		drawBuyShop(g, imgMenuTus, null, 60, y, 120, num,
				0x898989);
		y += 10;
		g.setColor(0x201D1D);
		for (int i = 0; i < mainMenuTue.length; i++) {
			g.drawString(mainMenuTue[i], 120, y + textBorderHeight
					* i, Graphics.HCENTER | Graphics.TOP);
		}
		g.setColor(0xFFFFFF);
		g.drawString(mainMenuTue[mainMenuIndex], 120, y + textBorderHeight
				* mainMenuIndex, Graphics.HCENTER | Graphics.TOP);
	}

	// 帮助菜单
	private void drawSub(Graphics g) {
		// 画背景框
		int num = help.length * textBorderHeight + 20;
		int y = (320 - num) / 2;
		drawBuyShop(g, imgMenuTus, null, 60, y, 120, num,
				0x898989);
		y += 10;
		g.setColor(0x201D1D);
		for (int i = 0; i < help.length; i++) {
			g.drawString(help[i], 120, y + textBorderHeight
					* i, Graphics.HCENTER | Graphics.TOP);
		}
		g.setColor(0xFFFFFF);
		// aClockType indexes help and must stay below help.length.
		g.drawString(help[aClockType], 120, y + textBorderHeight
				* aClockType, Graphics.HCENTER | Graphics.TOP);
	}

	// 载入界面
	private void drawLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// The progress text shows in state 3 or modes 35 and 41. cnt_Load counts tenths, so 7
		// shows as 70%.
		if (screenState == 3 || screenMode == 41 || screenMode == 35) {
			drawMissionMessage(g, " ");
			g.setColor(0xFFFFFF);
			g.drawString("载入中  " + cnt_Load * 10 + "%",
					120 - 3 * fontWidth, 160 - lineHeight / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

}
