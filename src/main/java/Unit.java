/*
 * Sprite whose name and stats are generated after construction instead of coming from its
 * template. pickItem rolls a phase, derives a power level either from the target level or from a
 * GameData table chosen by value 0, keeps the table row in index and writes the row's name into
 * text slot 1. equip rebuilds that state from a given phase, power and row with no randomness.
 * Both end with the same per-kind formulas that turn power and phase into value slots 2, 4 to 8
 * and 11 to 14. paint and drawIcon then show that name and the image loaded for value 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Unit extends Sprite implements  GameData {

	/**
	 * Loaded once by the main constructor; copies share the same reference instead of loading it
	 * again.
	 */
	private Image icon = null ;
	/**
	 * Copy of value 0 taken at construction; the attribute formulas switch on this field, while
	 * table selection re-reads value 0 directly.
	 */
	int kind ;
	/**
	 * Set to 0 to 3 by rollPhase, or to the caller's value by equip, and written into value 6 by
	 * the attribute formulas.
	 */
	int phase ;
	/**
	 * drawIcon draws only while this is nonzero.
	 */
	int visible = 1;
	/**
	 * Row chosen by the last pickItem or equip, or -1 after any failed pick; in phase 0 it is
	 * simply power minus 1.
	 */
	int index = -1 ;

	/**
	 * The x and y arguments are not used and the sprite starts at 0,0; the icon path is a slash,
	 * value 0 and .png, so value 3 loads /3.png.
	 */
	public Unit(Sprite data, int x, int y, TileMap mapManager) {
		super(data, 0, 0);
		manager = mapManager ;
		kind = getValue(0);
		phase = 0 ;
		visible = 1 ;
		icon = Unit.loadImage("/"+getValue(0)+".png");
	}

	/**
	 * Copies this class's fields, including the current phase, row and icon, so the copy keeps its
	 * roll but sits at x, y.
	 */
	public Unit(final Unit other, int x, int y) {
		super(other, x, y);

		kind = other.kind ;
		phase = other.phase ;
		manager = other.manager ;
		visible = other.visible;
		icon = other.icon ;
		index = other.index ;

	}

	/**
	 * Same field copy as the positioned constructor, with the copy placed at 0,0.
	 */
	public Unit(final Unit other){
		super(other, 0,0);

		kind = other.kind ;
		phase = other.phase ;
		manager = other.manager ;
		visible = other.visible;
		icon = other.icon ;
		index = other.index ;
	}

	/**
	 * Returns false when no table row fits the rolled power or the target is too low for the
	 * rolled phase; by then only phase and index have changed, with index at -1, and name and
	 * values keep their previous contents.
	 */
	public final boolean pickItem(int targetLevel){

		// Must run first, because every branch below switches on the phase this sets.
		rollPhase();

		int powerTry = targetLevel ;

		// Reset here so that each false return below leaves -1 instead of the previous row.
		index = -1 ;


		// The 1..30 clamp only matters for phases 2 and 3; phases 0 and 1 draw a new value
		// straight from targetLevel.
		if(powerTry <= 0){
			powerTry = 1 ;
		}
		else if(powerTry > 30){
			powerTry = 30;
		}

		switch (this.phase) {

		case 0:

			// Phase 0 draws within targetLevel plus or minus 2, and non-positive draws are lifted
			// by 2.
			powerTry =  RmsUtil.randomInt(targetLevel - 2, targetLevel + 2);

			// For example targetLevel 1 drawing -1 ends at 1, and a draw of 0 ends at 2.
			if(powerTry <=0){
				powerTry += 2 ;
			}	

			// The row is power minus 1, so targetLevel 10 drawing 9 gives index 8. A draw above
			// 30, possible once targetLevel exceeds 28, makes offsetIndex return -1 and the pick
			// fails. No name is written in this phase, so text slot 1 keeps its previous value.
			index = Unit.offsetIndex(powerTry, 1);
			if(index == -1)
				return false ;
			break ;

		case 1:
		{
			System.gc();

			// Phase 1 draws from 5 below to 2 above targetLevel, and non-positive draws are lifted
			// by 3.
			powerTry = RmsUtil.randomInt(targetLevel- 5, targetLevel + 2);

			if(powerTry <=0){
				powerTry += 3 ;
			}	

			// The table comes from value 0, and index counts rows from row 0, so it equals power
			// minus row 0's power; if row 0 held power 5, power 8 would select row 3. A value 0
			// outside 0 to 5 reaches default, leaving index at -1 and the name unchanged while the
			// method still returns true.
			switch (this.getValue(0)) 
			{
			case 0:
				// Row 0's second column, parsed as an int, is the lowest accepted power; a power
				// below it or above 30 fails the pick.
				index = Unit.offsetIndex(powerTry, Integer.parseInt(GameData.RARE_RIGHT_HAND[0][1]));
				if(index == -1)
					return false ;
				// Text slot 1 takes the row's first column, which paint later draws as the label.
				this.setText(1, GameData.RARE_RIGHT_HAND[index][0]);
				break;
			case 1:
				index = Unit.offsetIndex(powerTry, Integer.parseInt(GameData.RARE_LEFT_HAND[0][1])) ;
				if(index == -1)
					return false ;
				this.setText(1, GameData.RARE_LEFT_HAND[index][0]);

				break;
			case 2:
				index = Unit.offsetIndex(powerTry,Integer.parseInt( GameData.RARE_NECK[0][1]));
				if(index == -1)
					return false ;
				this.setText(1, GameData.RARE_NECK[index][0]);

				break;
			case 3:
				index = Unit.offsetIndex(powerTry, Integer.parseInt(GameData.RARE_BREAST[0][1]));
				if(index == -1)
					return false ;
				this.setText(1, GameData.RARE_BREAST[index][0]);
				break;
			case 4:
				index = Unit.offsetIndex(powerTry, Integer.parseInt(GameData.RARE_HELMET[0][1]));
				if(index == -1)
					return false ;
				this.setText(1, GameData.RARE_HELMET[index][0]);
				break;
			case 5:
				index = Unit.offsetIndex(powerTry, Integer.parseInt(GameData.RARE_WRISTLET[0][1]));
				if(index == -1)
					return false ;
				this.setText(1, GameData.RARE_WRISTLET[index][0]);
				break;
			default:
				break;
			}
		}
		break;

		case 2:
			// Here the clamped target only gates the pick: it must be at least row 0's power minus
			// 5. With row 0 at power 20, targetLevel 14 fails while 15 passes.
			switch (this.getValue(0)) 
			{
			case 0:
				if(powerTry < Integer.parseInt(GameData.EPIC_RIGHT_HAND[0][1]) - 5){
					return false ;}
				// Any row of the table may be drawn, and that row's own power replaces the target,
				// so the stats no longer follow targetLevel.
				index = RmsUtil.randomInt(0,GameData.EPIC_RIGHT_HAND.length - 1);
				// Column 1 is parsed with Integer.parseInt, so a non-numeric entry throws
				// NumberFormatException out of this method.
				powerTry =  Integer.parseInt(GameData.EPIC_RIGHT_HAND[index][1]);
				this.setText(1, GameData.EPIC_RIGHT_HAND[index][0]);
				break;
			case 1:
				if(powerTry <  Integer.parseInt( GameData.EPIC_LEFT_HAND[0][1]) - 5)
					return false ;
				index =  RmsUtil.randomInt(0, GameData.EPIC_LEFT_HAND.length - 1);
				powerTry  = Integer.parseInt(GameData.EPIC_LEFT_HAND[index][1]);
				this.setText(1, GameData.EPIC_LEFT_HAND[index][0]);

				break;
			case 2:
				if(powerTry <  Integer.parseInt(GameData.EPIC_NECK[0][1]) - 5)
					return false ;
				index = RmsUtil.randomInt(0, GameData.EPIC_NECK.length - 1);
				powerTry = Integer.parseInt(GameData.EPIC_NECK[index][1]);
				this.setText(1, GameData.EPIC_NECK[index][0]);

				break;

			case 3:
				if(powerTry <  Integer.parseInt(GameData.EPIC_BREAST[0][1]) - 5){
					return false ;}
				index = RmsUtil.randomInt(0,GameData.EPIC_BREAST.length - 1);
				powerTry =  Integer.parseInt(GameData.EPIC_BREAST[index][1]);
				this.setText(1, GameData.EPIC_BREAST[index][0]);

				break;
			case 4:
				if(powerTry <  Integer.parseInt(GameData.EPIC_HELMET[0][1]) - 5)
					return false ;
				index = RmsUtil.randomInt(0, GameData.EPIC_HELMET.length - 1);
				powerTry = Integer.parseInt(GameData.EPIC_HELMET[index][1]);
				this.setText(1, GameData.EPIC_HELMET[index][0]);
				break;
			case 5:
				if(powerTry <  Integer.parseInt(GameData.EPIC_WRISTLET[0][1]) - 5){
					return false ;}
				index = RmsUtil.randomInt(0,GameData.EPIC_WRISTLET.length - 1);
				powerTry =  Integer.parseInt( GameData.EPIC_WRISTLET[index][1]);
				this.setText(1, GameData.EPIC_WRISTLET[index][0]);
				break;
			default:
				break;
			}
			break ;
		case 3:
			// Phase 3 applies the same gate and whole-table row draw as phase 2, using the LEGEND
			// tables.
			switch (this.getValue(0)) 
			{
			case 0:
				if(powerTry <  Integer.parseInt(GameData.LEGEND_RIGHT_HAND[0][1]) - 5){
					return false ;}
				index = RmsUtil.randomInt(0,GameData.LEGEND_RIGHT_HAND.length - 1);
				powerTry =  Integer.parseInt(GameData.LEGEND_RIGHT_HAND[index][1]);
				this.setText(1, GameData.LEGEND_RIGHT_HAND[index][0]);
				break;
			case 1:
				if(powerTry <  Integer.parseInt( GameData.LEGEND_LEFT_HAND[0][1]) - 5)
					return false ;
				index =  RmsUtil.randomInt(0, GameData.LEGEND_LEFT_HAND.length - 1);
				powerTry  = Integer.parseInt(GameData.LEGEND_LEFT_HAND[index][1]);
				this.setText(1, GameData.LEGEND_LEFT_HAND[index][0]);
				break;
			case 2:
				if(powerTry <   Integer.parseInt( GameData.LEGEND_NECK[0][1]) - 5)
					return false ;
				index = RmsUtil.randomInt(0, GameData.LEGEND_NECK.length - 1);
				powerTry = Integer.parseInt(GameData.LEGEND_NECK[index][1]);
				this.setText(1, GameData.LEGEND_NECK[index][0]);

				break;
			case 3:
				if(powerTry <  Integer.parseInt(GameData.LEGEND_BREAST[0][1]) - 5)
					return false ;
				index = RmsUtil.randomInt(0, GameData.LEGEND_BREAST.length - 1);
				powerTry = Integer.parseInt(GameData.LEGEND_BREAST[index][1]);
				this.setText(1, GameData.LEGEND_BREAST[index][0]);

				break;
			case 4:
				if(powerTry <  Integer.parseInt(GameData.LEGEND_HELMET[0][1]) - 5)
					return false ;
				index = RmsUtil.randomInt(0, GameData.LEGEND_HELMET.length - 1);
				powerTry = Integer.parseInt(GameData.LEGEND_HELMET[index][1]);
				this.setText(1, GameData.LEGEND_HELMET[index][0]);

				break;
			case 5:
				if(powerTry <  Integer.parseInt(GameData.LEGEND_WRISTLET[0][1]) - 5)
					return false ;
				index = RmsUtil.randomInt(0, GameData.LEGEND_WRISTLET.length - 1);
				powerTry = Integer.parseInt(GameData.LEGEND_WRISTLET[index][1]);
				this.setText(1, GameData.LEGEND_WRISTLET[index][0]);
				break;

			default:
				break;
			}

			break ;
		default:
			break;
		}

		// process attributes
		switch (kind)  {
		// Value 6 is written before the formulas that read it back. For power 10 and phase 1:
		// value 4 is 200 plus 1000, so 1200; value 5 is 100 plus 5, so 105; value 7 is 20; value 8
		// is 11; value 11 is 10 plus 18 plus 6, so 34; value 13 is 5 plus 18 plus 6, so 29.
		case 0:
			this.setValue(2,powerTry);
			this.setValue(6, phase);
			this.setValue(4,powerTry * 20 + powerTry * 100 * this.getValue(6));
			this.setValue(5,powerTry * 10 + this.getValue(6) * 5);
			this.setValue(7,powerTry<<1);
			this.setValue(8,powerTry + this.getValue(6));

			this.setValue(11,10 + ((powerTry-1)<<1) + this.getValue(6) * 6);
			this.setValue(13,5 + ((powerTry-1)<<1) + this.getValue(6) * 6);

			// Kind 0 writes neither value 12 nor value 14, so both keep whatever was stored
			// before.
			break;
		// Values 2, 4, 5, 6, 11 and 13 use the same formulas in kinds 1 to 5; the kinds differ in
		// values 7, 8, 12 and 14. For kind 1 with power 10 and phase 0, value 7 is 50, value 11 is
		// 9 and value 12 is 14.
		case 1:
			this.setValue(2,powerTry);
			this.setValue(6, phase);
			this.setValue(4,powerTry*20 + powerTry*100*this.getValue(6));
			this.setValue(5,powerTry*10+this.getValue(6)*5);
			this.setValue(7,powerTry*5+(this.getValue(6)<<1));
			this.setValue(8,powerTry);
			this.setValue(11,powerTry - 1 + this.getValue(6));	
			this.setValue(12,5+powerTry - 1 + (this.getValue(6)<<1));
			this.setValue(13,powerTry - 1 + this.getValue(6));
			this.setValue(14,powerTry - 1 + this.getValue(6));
			break ;
		case 2:
			this.setValue(2,powerTry);
			this.setValue(6, phase);
			this.setValue(4,powerTry*20 + powerTry*100*this.getValue(6));
			this.setValue(5,powerTry*10+this.getValue(6)*5);
			this.setValue(7,powerTry);
			this.setValue(8,powerTry);
			this.setValue(11,powerTry - 1 + this.getValue(6));			
			this.setValue(12,10+powerTry - 1 + (this.getValue(6)<<1));
			this.setValue(13,powerTry - 1 + this.getValue(6));
			this.setValue(14,2+powerTry - 1 + this.getValue(6));
			break;
		case 3:
			this.setValue(2,powerTry);
			this.setValue(6, phase);
			this.setValue(4,powerTry*20 + powerTry*100*this.getValue(6));
			this.setValue(5,powerTry*10+this.getValue(6)*5);
			this.setValue(7,powerTry);
			this.setValue(8,powerTry);
			this.setValue(11,powerTry - 1 + this.getValue(6));			
			this.setValue(12,8+powerTry - 1 + (this.getValue(6)<<1));
			this.setValue(13,powerTry - 1 + this.getValue(6));
			this.setValue(14,powerTry - 1 + this.getValue(6));
			break;

		case 4:
			this.setValue(2,powerTry);
			this.setValue(6, phase);
			this.setValue(4,powerTry*20 + powerTry*100*this.getValue(6));
			this.setValue(5,powerTry*10+this.getValue(6)*5);
			this.setValue(7,powerTry);
			this.setValue(8,powerTry+this.getValue(6)*5);
			this.setValue(11,powerTry - 1 + this.getValue(6));			
			this.setValue(12,powerTry - 1 + (this.getValue(6)<<1));
			this.setValue(13,powerTry - 1 + this.getValue(6));
			this.setValue(14,5+powerTry - 1 + this.getValue(6));
			break;

		case 5:
			this.setValue(2,powerTry);
			this.setValue(6, phase);
			this.setValue(4,powerTry*20 + powerTry*100*this.getValue(6));
			this.setValue(5,powerTry*10+this.getValue(6)*5);
			this.setValue(7,powerTry);
			this.setValue(8,powerTry + this.getValue(6));
			this.setValue(11,powerTry - 1 + this.getValue(6));			
			this.setValue(12,2+powerTry - 1 + (this.getValue(6)<<1));
			this.setValue(13,powerTry - 1 + this.getValue(6));
			this.setValue(14,2+powerTry - 1 + this.getValue(6));
			break;

		// A kind outside 0 to 5 writes no values, yet the method still returns true.
		default:
			break;
		}


		return true ;
	}

	/**
	 * Maps one draw onto four phases: below 86 gives 0, 86 to 93 gives 1, 94 to 97 gives 2, and
	 * anything higher gives 3.
	 */
	private void rollPhase() {

		int rnd = RmsUtil.randomInt(0, 100);

		if (rnd < 86) {
			this.phase = 0;

		} else if (rnd < 94)
		{
			this.phase = 1;

		} else if (rnd < 98)
		{
			this.phase = 2;

		} else {
			this.phase = 3;

		}

	}

	/**
	 * Returns null instead of throwing when the image cannot be created; the exception is only
	 * printed.
	 */
	private static Image loadImage(String url) {
		Image img = null ;

		try {
			img =Image.createImage(url);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return img ;

	}


	/**
	 * Labels the sprite with text slot 1, the name written by pickItem or equip, centred just
	 * above its position.
	 */
	public final void paint(final Graphics g,final int cameraX,final int cameraY) {
		super.paint(g, cameraX, cameraY);			

		g.setColor(0xFFFFFF);
		g.drawString(this.getText(1), this.posX + manager.getCameraX(),this.posY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);

	}

	public final void drawIcon(final Graphics g,final int x,final int y,final int corner) {

		if(this.visible != 0){
			g.drawImage(icon,x, y, corner);			


		}
	}
	/**
	 * Removes the unit from its manager only once the animation has ended; otherwise nothing
	 * happens.
	 */
	public final void release(boolean animationEnded) {
		if(animationEnded){	
			manager.removeObject(this);
		}

	}

	// row offset of powerTry above powerMin, or -1 when out of range
	private static int offsetIndex(int powerTry, int powerMin) {		
		// For example powerTry 12 with powerMin 5 gives 7, while 4 or 31 gives -1; the upper bound
		// 30 is the same as the clamp in pickItem.
		if(powerTry >= powerMin &&  powerTry <= 30){

			return (powerTry - powerMin );
		}
		else return -1 ;
	}
	public final int getKind(){
		return this.kind;
	}
	/**
	 * Phase and index are overwritten before any check, so a false return still leaves them
	 * changed. equipIndex must be a valid row of the selected table, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final boolean equip(int phaseEquip,int powerTry,int equipIndex){


		int powerTemp = powerTry ;


		this.phase = phaseEquip;
		index = equipIndex ;


		// Phase 0, like any value other than 1 to 3, matches no case: the passed power is used as
		// it is and no name is written.
		switch (this.phase) {

		// Phase 1 takes only the name from the row; the power argument is kept and not re-read
		// from the table.
		case 1:
		{
			System.gc();

			switch (this.getValue(0)) 
			{
			case 0:
				this.setText(1, GameData.RARE_RIGHT_HAND[equipIndex][0]);
				break;
			case 1:
				this.setText(1, GameData.RARE_LEFT_HAND[equipIndex][0]);

				break;
			case 2:
				this.setText(1, GameData.RARE_NECK[equipIndex][0]);
				break;
			case 3:

				this.setText(1, GameData.RARE_BREAST[equipIndex][0]);
				break;
			case 4:
				this.setText(1, GameData.RARE_HELMET[equipIndex][0]);
				break;
			case 5:
				this.setText(1, GameData.RARE_WRISTLET[equipIndex][0]);
				break;
			}
		}
		break;

		// Phases 2 and 3 repeat pickItem's gate on powerTry, then take the power from the row at
		// equipIndex, so the argument only decides whether equip succeeds.
		case 2:
			switch (this.getValue(0)) 
			{
			case 0:
				if(powerTry < Integer.parseInt(GameData.EPIC_RIGHT_HAND[0][1]) - 5){
					return false ;}
				System.out.println("equipIndex " + equipIndex);
				powerTemp =  Integer.parseInt(GameData.EPIC_RIGHT_HAND[equipIndex][1]);
				this.setText(1, GameData.EPIC_RIGHT_HAND[equipIndex][0]);
				break;
			case 1:
				if(powerTry <  Integer.parseInt( GameData.EPIC_LEFT_HAND[0][1]) - 5)
					return false ;
				powerTemp  = Integer.parseInt(GameData.EPIC_LEFT_HAND[equipIndex][1]);
				this.setText(1, GameData.EPIC_LEFT_HAND[equipIndex][0]);

				break;
			case 2:
				if(powerTry <  Integer.parseInt(GameData.EPIC_NECK[0][1]) - 5)
					return false ;
				powerTemp = Integer.parseInt(GameData.EPIC_NECK[equipIndex][1]);
				this.setText(1, GameData.EPIC_NECK[equipIndex][0]);

				break;

			case 3:
				if(powerTry <  Integer.parseInt(GameData.EPIC_BREAST[0][1]) - 5){
					return false ;}
				powerTemp =  Integer.parseInt(GameData.EPIC_BREAST[equipIndex][1]);
				this.setText(1, GameData.EPIC_BREAST[equipIndex][0]);

				break;
			case 4:
				if(powerTry <  Integer.parseInt(GameData.EPIC_HELMET[0][1]) - 5)
					return false ;
				powerTemp = Integer.parseInt(GameData.EPIC_HELMET[equipIndex][1]);
				this.setText(1, GameData.EPIC_HELMET[equipIndex][0]);
				break;
			case 5:
				if(powerTry <  Integer.parseInt(GameData.EPIC_WRISTLET[0][1]) - 5){
					return false ;}
				powerTemp =  Integer.parseInt( GameData.EPIC_WRISTLET[equipIndex][1]);
				this.setText(1, GameData.EPIC_WRISTLET[equipIndex][0]);
				break;
			}
			break ;
		case 3:
			switch (this.getValue(0)) 
			{
			case 0:
				if(powerTry <  Integer.parseInt(GameData.LEGEND_RIGHT_HAND[0][1]) - 5){
					return false ;}
				powerTemp =  Integer.parseInt(GameData.LEGEND_RIGHT_HAND[equipIndex][1]);
				this.setText(1, GameData.LEGEND_RIGHT_HAND[equipIndex][0]);
				break;
			case 1:
				if(powerTry <  Integer.parseInt( GameData.LEGEND_LEFT_HAND[0][1]) - 5)
					return false ;
				powerTemp  = Integer.parseInt(GameData.LEGEND_LEFT_HAND[equipIndex][1]);
				this.setText(1, GameData.LEGEND_LEFT_HAND[equipIndex][0]);
				break;
			case 2:
				if(powerTry <   Integer.parseInt( GameData.LEGEND_NECK[0][1]) - 5)
					return false ;
				powerTemp = Integer.parseInt(GameData.LEGEND_NECK[equipIndex][1]);
				this.setText(1, GameData.LEGEND_NECK[equipIndex][0]);

				break;
			case 3:
				if(powerTry <  Integer.parseInt(GameData.LEGEND_BREAST[0][1]) - 5)
					return false ;
				powerTemp = Integer.parseInt(GameData.LEGEND_BREAST[equipIndex][1]);
				this.setText(1, GameData.LEGEND_BREAST[equipIndex][0]);

				break;
			case 4:
				if(powerTry <  Integer.parseInt(GameData.LEGEND_HELMET[0][1]) - 5)
					return false ;
				powerTemp = Integer.parseInt(GameData.LEGEND_HELMET[equipIndex][1]);
				this.setText(1, GameData.LEGEND_HELMET[equipIndex][0]);

				break;
			case 5:
				if(powerTry <  Integer.parseInt(GameData.LEGEND_WRISTLET[0][1]) - 5)
					return false ;
				powerTemp = Integer.parseInt(GameData.LEGEND_WRISTLET[equipIndex][1]);
				this.setText(1, GameData.LEGEND_WRISTLET[equipIndex][0]);
				break;

			}

			break ;
		default:
			break;
		}

		// process attributes
		switch (kind)  {
		// These formulas match pickItem's case for case; keep both copies identical so the same
		// phase and power yield the same values from either path.
		case 0:
			this.setValue(2,powerTemp);
			this.setValue(6, this.phase);

			this.setValue(4,powerTemp * 20 + powerTemp * 100 * this.getValue(6));
			this.setValue(5,powerTemp * 10 + this.getValue(6) * 5);
			this.setValue(7,powerTemp<<1);
			this.setValue(8,powerTemp + this.getValue(6));
			this.setValue(11,10+((powerTemp-1)<<1) + this.getValue(6) * 6);			
			this.setValue(13,5+((powerTemp-1)<<1) + this.getValue(6) * 6);
			break;
		case 1:
			this.setValue(2,powerTemp);
			this.setValue(6, this.phase);
			this.setValue(4,powerTemp*20 + powerTemp*100*this.getValue(6));
			this.setValue(5,powerTemp*10+this.getValue(6)*5);
			this.setValue(7,powerTemp*5+(this.getValue(6)<<1));
			this.setValue(8,powerTemp);
			this.setValue(11,powerTemp - 1 + this.getValue(6));	
			this.setValue(12,5+powerTemp - 1 + (this.getValue(6)<<1));
			this.setValue(13,powerTemp - 1 + this.getValue(6));
			this.setValue(14,powerTemp - 1 + this.getValue(6));	
			break ;
		case 2:
			this.setValue(2,powerTemp);
			this.setValue(6, this.phase);
			this.setValue(4,powerTemp*20 + powerTemp*100*this.getValue(6));
			this.setValue(5,powerTemp*10+this.getValue(6)*5);
			this.setValue(7,powerTemp);
			this.setValue(8,powerTemp);
			this.setValue(11,powerTemp - 1 + this.getValue(6));			
			this.setValue(12,10+powerTemp - 1 + (this.getValue(6)<<1));
			this.setValue(13,powerTemp - 1 + this.getValue(6));
			this.setValue(14,2+powerTemp - 1 + this.getValue(6));
			break;
		case 3:
			this.setValue(2,powerTemp);
			this.setValue(6, this.phase);
			this.setValue(4,powerTemp*20 + powerTemp*100*this.getValue(6));
			this.setValue(5,powerTemp*10+this.getValue(6)*5);
			this.setValue(7,powerTemp);
			this.setValue(8,powerTemp);
			this.setValue(11,powerTemp - 1 + this.getValue(6));			
			this.setValue(12,8+powerTemp - 1 + (this.getValue(6)<<1));
			this.setValue(13,powerTemp - 1 + this.getValue(6));
			this.setValue(14,powerTemp - 1 + this.getValue(6));

			break;

		case 4:
			this.setValue(2,powerTemp);
			this.setValue(6, this.phase);
			this.setValue(4,powerTemp*20 + powerTemp*100*this.getValue(6));
			this.setValue(5,powerTemp*10+this.getValue(6)*5);
			this.setValue(7,powerTemp);
			this.setValue(8,powerTemp+this.getValue(6)*5);
			this.setValue(11,powerTemp - 1 + this.getValue(6));			
			this.setValue(12,powerTemp - 1 + (this.getValue(6)<<1));
			this.setValue(13,powerTemp - 1 + this.getValue(6));
			this.setValue(14,5+powerTemp - 1 + this.getValue(6));
			break;

		case 5:
			this.setValue(2,powerTemp);
			this.setValue(6, this.phase);
			this.setValue(4,powerTemp*20 + powerTemp*100*this.getValue(6));
			this.setValue(5,powerTemp*10+this.getValue(6)*5);
			this.setValue(7,powerTemp);
			this.setValue(8,powerTemp + this.getValue(6));
			this.setValue(11,powerTemp - 1 + this.getValue(6));			
			this.setValue(12,2+powerTemp - 1 + (this.getValue(6)<<1));
			this.setValue(13,powerTemp - 1 + this.getValue(6));
			this.setValue(14,2+powerTemp - 1 + this.getValue(6));
			break;

		default:
			break;
		}	 
		return true ;
	}


}
