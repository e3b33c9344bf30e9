/*
 * Stackable sprite built from template data: kind comes from value 1 and the stack limit from
 * value 3, and each new item starts with quantity 1. The copy constructors duplicate those fields
 * and share the icon and manager by reference; paint labels the item with text 0 and release
 * removes it from the manager.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item extends Sprite {


	int kind ;
	int quantity ;
	int maxQuantity ;
	private Image icon = null ;

	public Item(Sprite data, int x, int y, TileMap mapManager,Image iconImage) {
		// The x and y arguments are not used here; the item is built at 0,0.
		super(data, 0, 0);

		manager = mapManager ;

		kind = getValue(1) ;
		maxQuantity = getValue(3) ;

		icon = iconImage ;

		quantity = 1 ;
	}
	public Item(final Item other, int x, int y){
		super(other, x, y);

		kind = other.kind ;
		maxQuantity = other.maxQuantity ;
		icon = other.icon ;
		quantity = other.quantity ;
		manager = other.manager ;

	}
	public Item(final Item other){
		super(other, 0 ,0);

		kind = other.kind ;
		maxQuantity = other.maxQuantity ;
		icon = other.icon ;
		quantity = other.quantity ;
		manager = other.manager ;

	}	 

	public final void paint(Graphics g, int cameraX, int cameraY) {
		super.paint(g, cameraX, cameraY);

		g.setColor(0xFFFFFF);
		g.drawString(this.toString(), this.posX + manager.getCameraX(), this.posY + cameraY, Graphics.HCENTER | Graphics.BOTTOM);

	}

	public final void drawIcon(Graphics g,int x, int y,int corner){
		// The corner argument is ignored; the icon is always centred on x, y.
		g.drawImage(icon, x, y,Graphics.HCENTER | Graphics.VCENTER);

	}


	public final void release(boolean animationEnded) {

		if(animationEnded){
			System.out.println("release item "+ this.toString());
			manager.removeObject(this);
		}

	}
	public final String toString(){
		return getText(0);
	}
}
