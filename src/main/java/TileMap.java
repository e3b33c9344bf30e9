/*
 * Loads a map resource into object templates and layers of placed sprites, keeps a horizontal
 * camera, and answers collision and overlap queries. The constructor reads one stream in a fixed
 * order: type definitions come first, because loadLayers copies each placed object from the
 * template with a matching id. Each layer is paired with an index vector of decimal strings that
 * gives its drawing order. sortCurrentLayer, addToLayer and removeFromLayer keep that vector in
 * step with the layer, and paint walks it. The last layer serves as the current one for
 * collisions, overlaps, additions and removals.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
	/**
	 * Templates built from the type definitions. Placed objects are copies of these, and
	 * findObjectById searches only here.
	 */
	private Vector objects = new Vector(0, 1);
	/**
	 * One Vector of Sprite per layer, in file order; later layers paint over earlier ones.
	 */
	private Vector layers = new Vector(0, 1);
	/**
	 * Runs parallel to layers: for each layer, the string positions into that layer, listed in
	 * drawing order.
	 */
	private Vector layerIndices = new Vector(0, 1);
	private int mapWidth = 0;
	private int mapHeight = 0;
	/**
	 * scrollRight keeps this at or below originX (0), and scrollLeft keeps it at or above 240 -
	 * mapWidth; setCameraX sets it without either limit.
	 */
	private int cameraX = 0;
	private final int originX = 0;
	private Sprite focusObject = null;
	private String mapName = "";

	static {
		new Vector();
	}

	public TileMap(String str) {

		System.out.println("Load Map:" + str);
		mapName = str;
		DataInputStream dataInputStream = new DataInputStream(getClass()
				.getResourceAsStream("/" + str));
		// The definition block must come first in the file, because both loaders read the same
		// stream one after the other.
		loadTileDefs(dataInputStream);
		loadLayers(dataInputStream);
		try {
			dataInputStream.close();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}

		System.gc();
	}

	/**
	 * Draws the layers first to last and, within each layer, the sprites in the order their index
	 * vector lists them, so that order decides what is painted over what. Any exception ends the
	 * whole frame and logs the last index tried.
	 */
	public final void paint(Graphics g) {
		int index = 0;
		try {
			if (layers != null) {
				for (int i = 0; i < layers.size(); i++) {
					Vector v = (Vector) layers.elementAt(i);
					Vector vIndices = (Vector) layerIndices.elementAt(i);
					for (int j = 0; j < v.size(); j++) {
						index = Integer.parseInt(vIndices.elementAt(j).toString());
						Sprite tempObject = (Sprite) v
								.elementAt(index);
						tempObject.paint(g, cameraX, originX);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Error on PaintMap(): " + index);
		}
	}

	/**
	 * Reads a definition count and then, for each definition: id, image path, kind, category, a
	 * counted list of strings, a counted list of four-number rectangles, a counted list of mission
	 * numbers, and a drop table given as rows by columns. Every number goes through readShort, so
	 * each one takes four bytes in the file.
	 */
	private void loadTileDefs(DataInputStream dataInputStream) {
		int valueCount;
		int j;
		int missionCount;
		int n;
		int definitionCount = readShort(dataInputStream);
		Sprite template;
		for (int i = 0; i < definitionCount; i++) {
			int id = readShort(dataInputStream);
			String path = readString(dataInputStream);
			int kind = readShort(dataInputStream);
			int category = readShort(dataInputStream);
			valueCount = readShort(dataInputStream);
			Vector values = new Vector(0, 1);
			Vector rects = new Vector(0, 1);
			for (j = 0; j < valueCount; j++) {
				values.addElement(readString(dataInputStream));
			}

			int rectCount = readShort(dataInputStream);
			int[] rect;
			for (int k2 = 0; k2 < rectCount; k2++) {
				rect = new int[4];
				rect[0] = readShort(dataInputStream);
				rect[1] = readShort(dataInputStream);
				rect[2] = readShort(dataInputStream);
				rect[3] = readShort(dataInputStream);
				rects.addElement(rect);
			}
			missionCount = readShort(dataInputStream);

			Vector missions = new Vector(0, 1);

			for (n = 0; n < missionCount; n++) {
				int missionNumber = readShort(dataInputStream);
				// Each mission number names its own resource, so 7 opens mis_7.mi, which holds a
				// name and a counted list of id/text fields.
				String missionFile = "mis_" + missionNumber + ".mi";
				DataInputStream missionInput = new DataInputStream(
						getClass().getResourceAsStream("/" + missionFile));
				String missionName = readString(missionInput); // Name
				Vector mission = new Vector(0, 1);
				int fieldCount = readShort(missionInput);

				Vector fields = new Vector(0, 1);
				for (int j4 = 0; j4 < fieldCount; j4++) {
					Vector field = new Vector(0, 1);
					int fieldId = readShort(missionInput);
					String fieldText = readString(missionInput);
					field.addElement(Integer.toString(fieldId));
					field.addElement(fieldText);
					fields.addElement(field);
				}
				try {
					missionInput.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
				// A mission Vector holds, by position: its name, the constant "2", the field list,
				// and the mission number as a string.
				mission.addElement(missionName);
				mission.addElement("2");
				mission.addElement(fields);
				mission.addElement(Integer.toString(missionNumber));
				missions.addElement(mission);
			}

			int dropRowCount = readShort(dataInputStream);
			int dropColumnCount = readShort(dataInputStream);
			Vector drops = new Vector(0, 1);
			for (int j6 = 0; j6 < dropRowCount; j6++) {
				Vector dropRow = new Vector(0, 1);
				for (int i7 = 0; i7 < dropColumnCount; i7++) {
					dropRow.addElement(Integer.toString(readShort(dataInputStream)));
				}

				drops.addElement(dropRow);
				System.out.println("掉落内容:" + dropRow);
			}

			template = new Sprite(id, kind, category, path, values, rects,
					missions, drops);
			objects.addElement(template);
		}

	}

	/**
	 * The layer block follows the definitions: width, height, layer count, then an object count
	 * per layer. Each object has a type, a state flag, x and y, a state value only when the flag
	 * is 1, an overlay flag, and a counted list of overlay strings only when that flag is 1.
	 */
	private void loadLayers(DataInputStream dataInputStream) {
		mapWidth = readShort(dataInputStream); // Map width
		mapHeight = readShort(dataInputStream); // Map height
		// Load Layers
		int layercount = readShort(dataInputStream); // layer count
		for (int i = 0; i < layercount; i++) {
			// Load Layer(i)
			int objectCount = readShort(dataInputStream); // Object count
			Vector layer = new Vector(0, 1);
			Vector vIndices = new Vector(0, 1);
			for (int j = 0; j < objectCount; j++) {
				Sprite tempObject = null;
				// Load Object(j)
				int type = readShort(dataInputStream); // object type
				int stateFlag = readShort(dataInputStream); // saved state
				int x = readShort(dataInputStream); // x position
				int y = readShort(dataInputStream); // y position
				int state = 0;
				Vector vOverlays = new Vector(0, 1);

				if (stateFlag == 1)
					state = readShort(dataInputStream);
				int overlayFlag = readShort(dataInputStream);
				if (overlayFlag == 1) {
					int overlayCount = readShort(dataInputStream);
					for (int k = 0; k < overlayCount; k++) {
						vOverlays.addElement(readString(dataInputStream));
					}
				}
				// All of the object's fields are read before the template search, so the stream
				// stays aligned even when no template matches; in that case null is stored in the
				// layer.
				for (int m = 0; m < objects.size(); m++) {
					// Determine if object type is correct
					if (type == ((Sprite) objects
							.elementAt(m)).id) {
						tempObject = new Sprite(
								(Sprite) objects.elementAt(m), x, y);
						if (overlayFlag == 1)
							tempObject.setOverlays(vOverlays);
						if (stateFlag == 1)
							tempObject.setAnimation(state);

						break;
					}
				}
				// now add the tempObject to our layer vector

				layer.addElement(tempObject);
				// The starting drawing order is file order: "0", "1", "2", and so on.
				vIndices.addElement(Integer.toString(j));

			}
			// now add the layer to the layers
			layers.addElement(layer);
			layerIndices.addElement(vIndices);
		}
		System.out.println("Finishe load_Map_Object");
	}

	/**
	 * Reads a definition file in the same layout as loadTileDefs, except that no drop table
	 * follows the missions, and returns new sprites instead of storing them. When a path equals an
	 * earlier sprite's file name, kind 0 reuses that sprite's image and kind 1 reuses its frame
	 * data.
	 */
	public final Vector loadObjects(String str) {
		int n;
		int missionCount;
		DataInputStream dataInputStream = new DataInputStream(getClass()
				.getResourceAsStream("/" + str));
		Vector sprites = new Vector(0, 1);
		int definitionCount = readShort(dataInputStream);
		for (int i = 0; i < definitionCount; i++) {
			Sprite sprite = null;
			int id = readShort(dataInputStream);
			String path = readString(dataInputStream);
			int kind = readShort(dataInputStream);
			int category = readShort(dataInputStream);
			int valueCount = readShort(dataInputStream);

			Vector values = new Vector(0, 1);
			Vector rects = new Vector(0, 1);
			for (int j = 0; j < valueCount; j++) {
				values.addElement(readString(dataInputStream));
			}

			int rectCount = readShort(dataInputStream);
			int[] rect;
			for (int k2 = 0; k2 < rectCount; k2++) {
				rect = new int[4];
				rect[0] = readShort(dataInputStream);
				rect[1] = readShort(dataInputStream);
				rect[2] = readShort(dataInputStream);
				rect[3] = readShort(dataInputStream);
				rects.addElement(rect);
			}
			missionCount = readShort(dataInputStream);
			Vector missions = new Vector(0, 1);
			for (n = 0; n < missionCount; n++) {
				int missionNumber = readShort(dataInputStream);
				String missionFile = "mis_" + missionNumber + ".mi";
				DataInputStream missionInput = new DataInputStream(
						getClass().getResourceAsStream("/" + missionFile));
				String missionName = readString(missionInput); // Name
				Vector mission = new Vector(0, 1);
				int fieldCount = readShort(missionInput);

				Vector fields = new Vector(0, 1);
				for (int j4 = 0; j4 < fieldCount; j4++) {
					Vector field = new Vector(0, 1);
					int fieldId = readShort(missionInput);
					String fieldText = readString(missionInput);
					field.addElement(Integer.toString(fieldId));
					field.addElement(fieldText);
					fields.addElement(field);
				}
				try {
					missionInput.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
				mission.addElement(missionName);
				mission.addElement("2");
				mission.addElement(fields);
				mission.addElement(Integer.toString(missionNumber));
				missions.addElement(mission);
			}
			Vector drops = new Vector(0, 1);
			if (sprites.size() != 0) {
				// Each pass assigns sprite again, so the comparison with the last sprite in the
				// list decides which constructor is used.
				for (int j = 0; j < sprites.size(); j++) {
					Sprite existing = (Sprite) sprites.elementAt(j);
					if (existing.fileName.equals(path)) {
						if (kind == 0) {
							sprite = new Sprite(id, kind, category,
									existing.image, existing.fileName,
									values, rects, missions,
									0, 0);
						} else if (kind == 1) {
							sprite = new Sprite(id, kind, category,
									existing.frameData, values,
									rects, missions, 0, 0);
						}
					} else
						sprite = new Sprite(id, kind, category, path,
								values, rects, missions, drops);
				}
			} else {
				sprite = new Sprite(id, kind, category, path,
						values, rects, missions, drops);
			}
			sprites.addElement(sprite);
		}

		try {
			dataInputStream.close();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		return sprites;
	}

	/**
	 * Each value takes four bytes, but only the last two are used, as a signed big-endian 16-bit
	 * number. The bytes 00 00 01 2C give 300, and 00 00 FF FE give -2 because byteStr[2] is
	 * sign-extended. An IOException yields 0.
	 */
	static int readShort(DataInputStream dataInputStream) {
		int number = 0;
		try {
			byte[] byteStr = new byte[4];

			dataInputStream.read(byteStr);

			number = (byteStr[2] << 8) | (byteStr[3] & 0xFF);
		} catch (IOException ex) {
			System.out.println("Error on loadBytes: " + ex);
		}
		return number;
	}

	static String readString(DataInputStream dataInputStream) {
		// On an IOException this fixed default is returned instead of text from the file.
		String s = "good";
		try {
			s = dataInputStream.readUTF();
		} catch (IOException ex) {
			System.out.println("Error on loadUTF: " + ex);
		}
		return s;
	}

	private void scrollBy(int i) {
		// Moves the camera by <i> pixels; negative values
		// scroll the other way.
		cameraX += i;
	}

	public final void setFocusObject(Sprite tempBaseObject) {
		focusObject = tempBaseObject;
	}

	public final Sprite getFocusObject() {
		return focusObject;
	}

	public final int getCameraX() {
		return cameraX;
	}

	public final int getOriginX() {
		return originX;
	}

	public final int getMapWidth() {
		return mapWidth;
	}

	public final int getMapHeight() {
		return mapHeight;
	}

	/**
	 * Lowers cameraX but not below 240 - mapWidth. Example: with mapWidth 640, cameraX -380 and i
	 * 50, the check gives -380 - 240 + 640 = 20, which is less than 50, so the camera moves by 20
	 * to -400.
	 */
	public final void scrollLeft(int i) {
		if (cameraX - 240 + mapWidth >= i) {
			scrollBy(-i);
		} else {
			scrollBy(-(mapWidth + cameraX - 240));
		}
	}

	/**
	 * Moves only when the result stays at or below originX; otherwise it does not move at all. So
	 * cameraX -10 with i 20 stays at -10 rather than stopping at 0.
	 */
	public final void scrollRight(int i) {

		if (cameraX + i <= originX) {
			scrollBy(i);
		}

	}

	/**
	 * Returns the first sprite of the current layer, in storage order rather than drawing order,
	 * that collides with one of the sprite's rectangles; the sprite itself is skipped. Type 0 uses
	 * the stored rectangles as they are, type 1 takes getCollisionRect() and shifts it by the
	 * sprite's position, and any other type finds nothing.
	 */
	public final Sprite findCollision(Sprite sprite) {
		if (sprite.collisionType == 0) {
			for (int i = 0; i < sprite.getCollisionRectCount(); i++) {
				int x = ((int[]) sprite.collisionRects
						.elementAt(i))[0];
				int y = ((int[]) sprite.collisionRects
						.elementAt(i))[1];
				int width = ((int[]) sprite.collisionRects
						.elementAt(i))[2];
				int height = ((int[]) sprite.collisionRects
						.elementAt(i))[3];
				for (int j = 0; j < getCurrentLayer().size(); j++) {
					Sprite tempColObject = (Sprite) getCurrentLayer()
							.elementAt(j);
					if ((sprite != tempColObject)) {
						if ((tempColObject.collidesWith(x, y, width, height))) {

							return tempColObject;
						}
					}
				}
			}
			return null;
		} else if (sprite.collisionType == 1) {
			for (int i = 0; i < sprite.getCollisionRectCount(); i++) {
				int[] rect = sprite.getCollisionRect();
				int x = rect[0]
						+ sprite.posX;
				int y = rect[1]
						+ sprite.posY;
				int width = rect[2];
				int height = rect[3];
				for (int j = 0; j < getCurrentLayer().size(); j++) {
					Sprite tempColObject = (Sprite) getCurrentLayer()
							.elementAt(j);
					if ((sprite != tempColObject)) {
						if ((tempColObject.collidesWith(x, y, width, height))) {

							return tempColObject;
						}
					}
				}
			}
			return null;
		} else
			return null;


	}

	/**
	 * For each hit box of the player's current animation frame, shifted by player x and y,
	 * collects every current-layer sprite except overlapObject that overlaps the box. A sprite
	 * touched by several boxes is added once per box.
	 */
	public final Vector findOverlaps(Sprite overlapObject, EffectPlayer player) {
		Vector foundOverlaps = new Vector(0, 1);

		for (int i = 0; i < player.getHitBoxCount(player.animation,
				player.frame); i++) {
			int[] temp = player.getHitBox(player.animation,
					player.frame, i);
			for (int k = 0; k < getCurrentLayer().size(); k++) {
				Sprite tempObject = ((Sprite) getCurrentLayer()
						.elementAt(k));
				if (tempObject != overlapObject) {
					if ((tempObject.overlaps(temp[0] + player.x,
							temp[1] + player.y, temp[2],
							temp[3]))) {

						foundOverlaps.addElement(tempObject);
					}
				}
			}
		}
		return foundOverlaps;
	}

	public final void setCameraX(int i) {
		cameraX = i;
	}

	/**
	 * The last layer is the current one; with no layers, elementAt(-1) throws.
	 */
	public final Vector getCurrentLayer() {
		return (Vector) layers.elementAt(layers.size() - 1);
	}

	/**
	 * Searches the templates, not the placed objects, and returns the first id match or null.
	 */
	public final Sprite findObjectById(int id) {
		Sprite foundObject = null;
		for (int i = 0; i < objects.size(); i++) {
			Sprite tempBaseObject = ((Sprite) objects
					.elementAt(i));
			if (tempBaseObject.id == id) {
				foundObject = ((Sprite) objects
						.elementAt(i));
				break;
			}
		}
		return foundObject;
	}

	/**
	 * Sorts only the current layer's index vector, by each sprite's bottom edge (posY + height) in
	 * ascending order, so lower sprites paint later, over higher ones; the sprite Vector itself is
	 * not reordered. Entries swap only when one bottom is strictly smaller, so ties keep their
	 * order. Example: bottoms 50 and 30 with indices "0","1" become "1","0".
	 */
	public final void sortCurrentLayer() {
		if (layers != null) {
			Vector currentLayer = (Vector) layers.elementAt(layers.size() - 1);
			Vector currentIndices = (Vector) layerIndices.elementAt(layers
					.size() - 1);
			for (int i = 1; i < currentLayer.size(); i++) {
				for (int j = i; j > 0; j--) {
					int indexA = Integer.parseInt(currentIndices.elementAt(j).toString());
					int indexB = Integer.parseInt(currentIndices.elementAt(j - 1).toString());
					Sprite spriteA = (Sprite) currentLayer.elementAt(indexA);
					Sprite spriteB = (Sprite) currentLayer.elementAt(indexB);
					if ((spriteA.posY + spriteA.getHeight()) < (spriteB.posY + spriteB
							.getHeight())) {
						int temp = Integer.parseInt(currentIndices.elementAt(j).toString());
						currentIndices.setElementAt(Integer.toString(Integer.parseInt(currentIndices.elementAt(j - 1).toString())), j);
						currentIndices.setElementAt(Integer.toString(temp), j - 1);
					}
				}
			}
		}
	}

	/**
	 * Removing a sprite shifts every later sprite down one position, so index entries that point
	 * past it must drop by one. Example: with four sprites in the order "2","0","3","1", removing
	 * the sprite at position 0 leaves "1","2","0".
	 */
	public final void removeFromLayer(Sprite tempObject) {

		Vector v = (Vector) layers.elementAt(layers.size()
				- 1);
		Vector vIndices = (Vector) layerIndices.elementAt(layerIndices.size() - 1);
		boolean found = false;
		Sprite tempExists = null;
		int tempIndex = 0;
		int tempFound = 0;
		for (int i = 0; i < vIndices.size(); i++) {
			int tempIndex2 = Integer.parseInt(vIndices.elementAt(i).toString());
			tempExists = ((Sprite) v
					.elementAt(tempIndex2));
			if (tempExists == tempObject && found == false) {
				tempIndex = i;
				tempFound = tempIndex2;
				found = true;
				// Once the match is found, setting i to -1 restarts the scan at slot 0, so entries
				// before the match are also renumbered.
				i = -1;
			} else if (found == true && tempIndex2 > tempFound) {
				vIndices.setElementAt(Integer.toString(tempIndex2 - 1), i);
			}
		}

		vIndices.removeElementAt(tempIndex);
		v.removeElement(tempObject);
	}

	public final void removeObject(Sprite tempObject) {
		removeFromLayer(tempObject);

	}

	/**
	 * Appends to the end of both vectors, so a new sprite is drawn last until sortCurrentLayer
	 * runs.
	 */
	public final void addToLayer(Sprite tempObject) {
		Vector v = (Vector) layers.elementAt(layers.size()
				- 1);
		Vector vIndices = (Vector) layerIndices.elementAt(layerIndices.size() - 1);
		v.addElement(tempObject);
		vIndices.addElement(Integer.toString(v.size() - 1));
		System.out.println("new order : " + (v.size() - 1)
				+ " " + tempObject.id);
	}

	public final void addObject(Sprite tempObject) {
		addToLayer(tempObject);
	}

	/**
	 * Removes every object of the given category from the current layer.
	 */
	public final void removeCategory(int category) {
		Vector v = getCurrentLayer();

		for (int i = 0; i < v.size(); i++) {
			Sprite tempObject = ((Sprite) v.elementAt(i));
			if (tempObject.spriteType == category) {
				removeFromLayer(tempObject);
				// Removal shifts later elements down, so the scan restarts from the beginning
				// through recursion; the outer loop then continues over the shortened layer.
				removeCategory(category);
			}
		}
	}

	public final String getMapName() {
		return mapName;
	}

	public final void release() {
		// After this, paint finds layers null and draws nothing.
		layers = null;
		objects = null;
	}

}
