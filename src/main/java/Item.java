import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map sprite that shows its name above itself and can draw a separate icon image.
 */
public final class Item extends Sprite {


	int count ;
	int state ;
	int rate ;
	private Image icon = null ;

	public Item(Sprite data, int x, int y, TileMap manager2,Image icon2) {
		// The x and y arguments are ignored; the sprite always starts at 0,0.
		super(data, 0, 0);

		manager = manager2 ;

		count = getValue(1) ;
		rate = getValue(3) ;

		icon = icon2 ;

		state = 1 ;
	}
	/**
	 * Copies all item fields and places the copy at x,y; the icon image is shared, not duplicated.
	 */
	public Item(final Item other, int x, int y){
		super(other, x, y);

		count = other.count ;
		rate = other.rate ;
		icon = other.icon ;
		state = other.state ;
		manager = other.manager ;

	}
	public Item(final Item other){
		super(other, 0 ,0);

		count = other.count ;
		rate = other.rate ;
		icon = other.icon ;
		state = other.state ;
		manager = other.manager ;

	}	 

	public final void paint(Graphics arg0, int stageWidth, int stageHeight) {
		super.paint(arg0, stageWidth, stageHeight);

		arg0.setColor(0xFFFFFF);
		// The name label is anchored at its bottom centre, so it sits just above the sprite's
		// position.
		arg0.drawString(this.toString(), this.posX + manager.getCameraX(), this.posY + stageHeight, Graphics.HCENTER | Graphics.BOTTOM);

	}

	public final void drawIcon(Graphics arg0,int x, int y,int corner){
		// The corner argument is ignored; the icon is always centred on x,y.
		arg0.drawImage(icon, x, y,Graphics.HCENTER | Graphics.VCENTER);

	}


	public final void release(boolean animationEnded) {

		// The item is removed from its manager only once its animation has finished.
		if(animationEnded){
			System.out.println("release item "+ this.toString());
			manager.removeObject(this);
		}

	}
	public final String toString(){
		return getText(0);
	}
}
