import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map object: a definition read by TileMap (id, render kind, category, resource path, string
 * values, collision rectangles, missions, drop table) or a copy of one placed at a position.
 */
public class Sprite {
	public int id;
	/** Category: 3 door, 6/14/15/23 monsters, 17 NPC, 19 Cooldown, 21 Unit, 22 Item. */
	public int spriteType;
	/**
	 * Render kind: 0 draws image, 1 draws frameData. It also tells TileMap whether the collision
	 * rectangles are absolute (0) or relative to the position (1).
	 */
	int collisionType;
	public String fileName = "";
	public int posX;
	public int posY;
	public int animation;
	public int frame;
	Image image;
	EffectPlayer frameData;
	/** The definition's strings; the copy constructor gives each copy its own list. */
	Vector statValues;
	Vector collisionRects;
	/** Each entry is [name, state, fields, mission number]; see getMissionState. */
	public Vector missions;
	private Vector drops;
	private Vector overlays = new Vector(0, 1);
	public TileMap manager;
	/** 1 once the object (a door) has been triggered. */
	public int activeState;

	public Sprite(int id, int kind, int category, String path, Vector values, Vector rects,
			Vector missions, Vector drops) {
		// The delegate sets an empty drop table and position 0,0. The drop table is replaced
		// afterwards.
		this(id, kind, category, (Image) null, path, values, rects, missions, 0, 0);
		this.drops = drops;
		try {
			// Kind 0 gets a "/" here, while EffectPlayer adds its own. Other kinds load nothing,
			// and a failed load leaves image null, so paint draws nothing.
			if (kind == 0) {
				image = Image.createImage("/" + path);
			} else if (kind == 1) {
				frameData = new EffectPlayer();
				frameData.load(path);
			}
		} catch (Exception ex) {
			System.out.println("Error on load sprite: " + path + " " + ex);
		}
	}

	public Sprite(int id, int kind, int category, Image image, String path, Vector values,
			Vector rects, Vector missions, int x, int y) {
		this.id = id;
		collisionType = kind;
		spriteType = category;
		this.image = image;
		fileName = path;
		statValues = values;
		collisionRects = rects;
		this.missions = missions;
		drops = new Vector(0, 1);
		posX = x;
		posY = y;
	}

	public Sprite(int id, int kind, int category, EffectPlayer frameData, Vector values,
			Vector rects, Vector missions, int x, int y) {
		this(id, kind, category, (Image) null, "", values, rects, missions, x, y);
		this.frameData = frameData;
	}

	/**
	 * Places a copy of template at x,y. Images, animation data and the drop table are shared; the
	 * value and mission lists are copied, and absolute rectangles (kind 0) are moved by the offset.
	 */
	public Sprite(Sprite template, int x, int y) {
		id = template.id;
		spriteType = template.spriteType;
		collisionType = template.collisionType;
		fileName = template.fileName;
		image = template.image;
		frameData = template.frameData;
		animation = template.animation;
		drops = template.drops;
		// The copies are shallow. Value strings are replaced by setText, so values stay per copy,
		// but each mission entry is the template's own Vector. setMissionState and setMissionValue
		// on a copy therefore change the template's missions.
		statValues = copy(template.statValues);
		missions = copy(template.missions);
		collisionRects = new Vector(0, 1);
		for (int i = 0; i < template.collisionRects.size(); i++) {
			int[] r = (int[]) template.collisionRects.elementAt(i);
			if (collisionType == 0) {
				// Moved by the offset from the template's position. For example, a template at
				// 100,50 with rect x 110, placed at 200,50, gives rect x 210.
				collisionRects.addElement(new int[] { r[0] + x - template.posX, r[1] + y - template.posY, r[2], r[3] });
			} else {
				// Relative rectangles are shared by reference with the template.
				collisionRects.addElement(r);
			}
		}
		posX = x;
		posY = y;
	}

	private static Vector copy(Vector v) {
		Vector result = new Vector(0, 1);
		for (int i = 0; i < v.size(); i++) {
			result.addElement(v.elementAt(i));
		}
		return result;
	}

	public void paint(Graphics g, int cameraX, int cameraY) {
		if (image != null) {
			g.drawImage(image, posX + cameraX, posY + cameraY, Graphics.TOP | Graphics.LEFT);
		} else if (frameData != null) {
			// Painting does not advance; update does.
			frameData.paint(g, animation, frame, posX + cameraX, posY + cameraY);
		}
	}

	/**
	 * Advances one frame; after the last frame the animation starts again.
	 */
	public void update(long time) {
		if (frameData != null) {
			// Always loops back to frame 0, whatever next the animation data gives.
			if (frameData.isFinished(animation, frame)) {
				frame = 0;
			} else {
				frame++;
			}
		}
	}

	public void setAnimation(int anim) {
		animation = anim;
		frame = 0;
	}

	public final void setOverlays(Vector strings) {
		overlays = strings;
	}

	/** Per-object string i from the map's layer record (for a door, 0 is the next map). */
	public final String getOverlay(int i) {
		// Throws until setOverlays has been called, since the default list is empty.
		return overlays.elementAt(i).toString();
	}

	public final int getCollisionRectCount() {
		return collisionRects.size();
	}

	public final int[] getCollisionRect() {
		// Only the first rectangle. Throws when there is none.
		return (int[]) collisionRects.elementAt(0);
	}

	public final boolean collidesWith(int x, int y, int width, int height) {
		for (int i = 0; i < collisionRects.size(); i++) {
			int[] r = (int[]) collisionRects.elementAt(i);
			int rx = r[0];
			int ry = r[1];
			if (collisionType == 1) {
				rx += posX;
				ry += posY;
			}
			// Strict comparisons: rectangles that only touch at an edge do not collide.
			if (x < rx + r[2] && rx < x + width && y < ry + r[3] && ry < y + height) {
				return true;
			}
		}
		return false;
	}

	/** An attack's hit test: only the categories that become Monsters can be hit. */
	public final boolean overlaps(int x, int y, int width, int height) {
		return Actor.isActorKind(spriteType) && collidesWith(x, y, width, height);
	}

	/** Image height for kind 0; an animated object is sorted by its position alone. */
	public final int getHeight() {
		return image != null ? image.getHeight() : 0;
	}

	public final String getText(int i) {
		return statValues.elementAt(i).toString();
	}

	public final void setText(int i, String s) {
		statValues.setElementAt(s, i);
	}

	public final int getValue(int i) {
		// Throws NumberFormatException for text that is not a number; Actor's constructor relies
		// on this.
		return Integer.parseInt(getText(i));
	}

	public final void setValue(int i, int v) {
		setText(i, Integer.toString(v));
	}

	/** Every number of the drop table, as strings. */
	public final Vector getDropIds() {
		Vector ids = new Vector(0, 1);
		for (int i = 0; i < drops.size(); i++) {
			Vector row = (Vector) drops.elementAt(i);
			for (int j = 0; j < row.size(); j++) {
				ids.addElement(row.elementAt(j));
			}
		}
		return ids;
	}

	public final void activate() {
		activeState = 1;
	}

	public void dispose() {
		// Only this object's references are cleared. Shared images and animation data stay with
		// the template and other copies.
		image = null;
		frameData = null;
	}

	// ------------------------------------------------------------------ missions
	// State codes: 2 offered (as loaded), 0 taken, 1 objective met, 3 handed in.

	public final String getMissionName(int i) {
		return ((Vector) missions.elementAt(i)).elementAt(0).toString();
	}

	public final int getMissionState(int i) {
		// The state is stored as text in slot 1 of the entry.
		return Integer.parseInt(((Vector) missions.elementAt(i)).elementAt(1).toString());
	}

	public final void setMissionState(int i, int state) {
		((Vector) missions.elementAt(i)).setElementAt(Integer.toString(state), 1);
	}

	public final boolean isMissionTaken(int i) {
		return getMissionState(i) == 0;
	}

	/** A mission handed in (state 3). */
	public final boolean isMissionHandedIn(int i) {
		return getMissionState(i) == 3;
	}

	/** Puts mission i back to its loaded state. */
	public final void resetMissionAt(int i) {
		setMissionState(i, 2);
	}

	public final boolean isMissionFinished(int i) {
		return getMissionState(i) == 1 || getMissionState(i) == 3;
	}

	public final int getMissionNumber(int i) {
		return Integer.parseInt(((Vector) missions.elementAt(i)).elementAt(3).toString());
	}

	public final void removeMission(int i) {
		// Later missions shift down one index.
		missions.removeElementAt(i);
	}

	private Vector findField(int i, int k) {
		Vector fields = (Vector) ((Vector) missions.elementAt(i)).elementAt(2);
		for (int j = 0; j < fields.size(); j++) {
			Vector field = (Vector) fields.elementAt(j);
			// The first field with key k wins.
			if (Integer.parseInt(field.elementAt(0).toString()) == k) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Text of field k of mission i (1 and 2 are dialog lines, 6 the description), or
	 * "未找到匹配项" when the mission has no such field.
	 */
	public final String getMissionText(int i, int k) {
		Vector field = findField(i, k);
		// getMissionValue on a missing field throws NumberFormatException, since the fallback text
		// is not a number. setMissionValue on a missing field throws NullPointerException.
		return field == null ? "\u672a\u627e\u5230\u5339\u914d\u9879" : field.elementAt(1).toString();
	}

	public final int getMissionValue(int i, int k) {
		return Integer.parseInt(getMissionText(i, k));
	}

	public final void setMissionValue(int i, int k, int v) {
		findField(i, k).setElementAt(Integer.toString(v), 1);
	}

	/**
	 * The text of a target field is "kind,id", several joined by ';' (rewards, field 5).
	 * part 0 lists the kinds, part 1 the ids.
	 */
	private Vector splitField(int i, int k, int part) {
		Vector result = new Vector(0, 1);
		String s = getMissionText(i, k);
		int start = 0;
		while (start < s.length()) {
			int end = s.indexOf(';', start);
			if (end == -1) {
				end = s.length();
			}
			int comma = s.indexOf(',', start);
			// For example, "1,5;2,7" gives kinds [1, 2] and ids [5, 7]. Empty text gives an empty
			// list.
			result.addElement(part == 0 ? s.substring(start, comma) : s.substring(comma + 1, end));
			start = end + 1;
		}
		return result;
	}

	public final Vector getMissionKindList(int i, int k) {
		return splitField(i, k, 0);
	}

	public final Vector getMissionIdList(int i, int k) {
		return splitField(i, k, 1);
	}

	public final int getMissionKind(int i, int k) {
		// Only the first entry is used. An empty field makes elementAt(0) throw.
		return Integer.parseInt(getMissionKindList(i, k).elementAt(0).toString());
	}

	public final int getMissionId(int i, int k) {
		return Integer.parseInt(getMissionIdList(i, k).elementAt(0).toString());
	}
}
