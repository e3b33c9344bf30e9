import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds a tile map loaded from a resource: type templates in objects, and per layer a vector of
 * objects plus a parallel vector of draw-order indices stored as decimal strings.
 */
public final class TileMap {
	private Vector objects = new Vector(0, 1);
	private Vector layers = new Vector(0, 1);
	private Vector layerIndices = new Vector(0, 1);
	private int mapWidth = 0;
	private int mapHeight = 0;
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
		// Map file order is tile definitions, then layers; the two loaders must run in that order
		// on the same stream.
		DataInputStream dataInputStream = new DataInputStream(getClass()
				.getResourceAsStream("/" + str));
		loadTileDefs(dataInputStream);
		loadLayers(dataInputStream);
		try {
			dataInputStream.close();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}

		System.gc();
	}

	public final void paint(Graphics g) {
		int x = 0;
		try {
			if (layers != null) {
				for (int i = 0; i < layers.size(); i++) {
					Vector v = (Vector) layers.elementAt(i);
					Vector vIndices = (Vector) layerIndices.elementAt(i);
					for (int j = 0; j < v.size(); j++) {
						// Draws in the order given by the index vector, not insertion order, so
						// sortCurrentLayer changes paint order without moving objects.
						x = Integer.parseInt(vIndices.elementAt(j).toString());
						Sprite tempObject = (Sprite) v
								.elementAt(x);
						tempObject.paint(g, cameraX, originX);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Error on PaintMap(): " + x);
		}
	}

	/**
	 * Each definition reads, in order: id, path, kind, a third value, a string list, 4-value
	 * rectangles, linked "mis_" resources, then a rows-by-columns table. Any change must keep this
	 * field order.
	 */
	private void loadTileDefs(DataInputStream dataInputStream) {
		int x;
		int j;
		int m;
		int n;
		int k = readShort(dataInputStream);
		Sprite lk;
		for (int i = 0; i < k; i++) {
			int j1 = readShort(dataInputStream);
			String s = readString(dataInputStream);
			int k1 = readShort(dataInputStream);
			int l1 = readShort(dataInputStream);
			x = readShort(dataInputStream);
			Vector vector2 = new Vector(0, 1);
			Vector vector3 = new Vector(0, 1);
			for (j = 0; j < x; j++) {
				vector2.addElement(readString(dataInputStream));
			}

			int k3 = readShort(dataInputStream);
			int[] ai;
			for (int k2 = 0; k2 < k3; k2++) {
				ai = new int[4];
				ai[0] = readShort(dataInputStream);
				ai[1] = readShort(dataInputStream);
				ai[2] = readShort(dataInputStream);
				ai[3] = readShort(dataInputStream);
				vector3.addElement(ai);
			}
			m = readShort(dataInputStream);

			Vector vector4 = new Vector(0, 1);

			for (n = 0; n < m; n++) {
				int i2 = readShort(dataInputStream);
				// Each linked entry is opened as its own resource named from the id read just
				// before.
				String s1 = "mis_" + i2 + ".mi";
				DataInputStream d1 = new DataInputStream(
						getClass().getResourceAsStream("/" + s1));
				String s2 = readString(d1); // Name
				Vector vector5 = new Vector(0, 1);
				int items = readShort(d1);

				Vector vector6 = new Vector(0, 1);
				for (int j4 = 0; j4 < items; j4++) {
					Vector vector7 = new Vector(0, 1);
					int i5 = readShort(d1);
					String s4 = readString(d1);
					vector7.addElement(Integer.toString(i5));
					vector7.addElement(s4);
					vector6.addElement(vector7);
				}
				try {
					d1.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
				vector5.addElement(s2);
				// Every linked entry is built as [name, "2", items, id].
				vector5.addElement("2");
				vector5.addElement(vector6);
				vector5.addElement(Integer.toString(i2));
				vector4.addElement(vector5);
			}

			int j5 = readShort(dataInputStream);
			int i6 = readShort(dataInputStream);
			Vector vector8 = new Vector(0, 1);
			for (int j6 = 0; j6 < j5; j6++) {
				Vector vector9 = new Vector(0, 1);
				for (int i7 = 0; i7 < i6; i7++) {
					vector9.addElement(Integer.toString(readShort(dataInputStream)));
				}

				vector8.addElement(vector9);
				System.out.println("掉落内容:" + vector9);
			}

			lk = new Sprite(j1, k1, l1, s, vector2, vector3,
					vector4, vector8);
			objects.addElement(lk);
		}

	}

	/**
	 * Header is width, height, layer count; each object is type, saved-state flag, x, y, optional
	 * state, overlay flag, optional strings.
	 */
	private void loadLayers(DataInputStream dataInputStream) {
		mapWidth = readShort(dataInputStream); // Map width
		mapHeight = readShort(dataInputStream); // Map height
		// Load Layers
		int layercount = readShort(dataInputStream); // layer count
		for (int i = 0; i < layercount; i++) {
			// Load Layer(i)
			int objectCount = readShort(dataInputStream); // Object count
			Vector vector = new Vector(0, 1);
			Vector vIndices = new Vector(0, 1);
			for (int j = 0; j < objectCount; j++) {
				Sprite tempObject = null;
				// Load Object(j)
				int i1 = readShort(dataInputStream); // object type
				int j1 = readShort(dataInputStream); // saved state
				int k1 = readShort(dataInputStream); // x position
				int l1 = readShort(dataInputStream); // y position
				int i2 = 0;
				Vector vOverlays = new Vector(0, 1);

				// The state value is present in the file only when the flag is 1; reading it
				// otherwise would shift every later field.
				if (j1 == 1)
					i2 = readShort(dataInputStream);
				int over = readShort(dataInputStream);
				if (over == 1) {
					int zBuffer = readShort(dataInputStream);
					for (int k = 0; k < zBuffer; k++) {
						vOverlays.addElement(readString(dataInputStream));
					}
				}
				// Copies the first template with a matching type; with no match a null is still
				// added so indices stay aligned.
				for (int m = 0; m < objects.size(); m++) {
					// Determine if object type is correct
					if (i1 == ((Sprite) objects
							.elementAt(m)).id) {
						tempObject = new Sprite(
								(Sprite) objects.elementAt(m), k1, l1);
						if (over == 1)
							tempObject.setOverlays(vOverlays);
						if (j1 == 1)
							tempObject.setAnimation(i2);

						break;
					}
				}
				// now add the tempObject to our layer vector

				vector.addElement(tempObject);
				// Initial draw order is file order.
				vIndices.addElement(Integer.toString(j));

			}
			// now add the vector to the layers
			layers.addElement(vector);
			layerIndices.addElement(vIndices);
		}
		System.out.println("Finishe load_Map_Object");
	}

	public final Vector loadObjects(String str) {
		int channelbag;
		int readdurability;
		DataInputStream dataInputStream = new DataInputStream(getClass()
				.getResourceAsStream("/" + str));
		Vector vector = new Vector(0, 1);
		int k = readShort(dataInputStream);
		for (int i = 0; i < k; i++) {
			Sprite lk = null;
			int j1 = readShort(dataInputStream);
			String s = readString(dataInputStream);
			int k1 = readShort(dataInputStream);
			int l1 = readShort(dataInputStream);
			int x = readShort(dataInputStream);

			Vector vector2 = new Vector(0, 1);
			Vector vector3 = new Vector(0, 1);
			for (int j = 0; j < x; j++) {
				vector2.addElement(readString(dataInputStream));
			}

			int k3 = readShort(dataInputStream);
			int[] ai;
			for (int k2 = 0; k2 < k3; k2++) {
				ai = new int[4];
				ai[0] = readShort(dataInputStream);
				ai[1] = readShort(dataInputStream);
				ai[2] = readShort(dataInputStream);
				ai[3] = readShort(dataInputStream);
				vector3.addElement(ai);
			}
			readdurability = readShort(dataInputStream);
			Vector vector4 = new Vector(0, 1);
			for (channelbag = 0; channelbag < readdurability; channelbag++) {
				int i2 = readShort(dataInputStream);
				String s1 = "mis_" + i2 + ".mi";
				DataInputStream d1 = new DataInputStream(
						getClass().getResourceAsStream("/" + s1));
				String s2 = readString(d1); // Name
				Vector vector5 = new Vector(0, 1);
				int items = readShort(d1);

				Vector vector6 = new Vector(0, 1);
				for (int j4 = 0; j4 < items; j4++) {
					Vector vector7 = new Vector(0, 1);
					int i5 = readShort(d1);
					String s4 = readString(d1);
					vector7.addElement(Integer.toString(i5));
					vector7.addElement(s4);
					vector6.addElement(vector7);
				}
				try {
					d1.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
				vector5.addElement(s2);
				vector5.addElement("2");
				vector5.addElement(vector6);
				vector5.addElement(Integer.toString(i2));
				vector4.addElement(vector5);
			}
			Vector vector8 = new Vector(0, 1);
			// The last object scanned decides; an earlier path match is overwritten by a later
			// mismatch.
			if (vector.size() != 0) {
				for (int j = 0; j < vector.size(); j++) {
					Sprite lk_1 = (Sprite) vector.elementAt(j);
					if (lk_1.fileName.equals(s)) {
						if (k1 == 0) {
							lk = new Sprite(j1, k1, l1,
									lk_1.image, lk_1.fileName,
									vector2, vector3, vector4,
									0, 0);
						} else if (k1 == 1) {
							lk = new Sprite(j1, k1, l1,
									lk_1.frameData, vector2,
									vector3, vector4, 0, 0);
						}
					} else
						lk = new Sprite(j1, k1, l1, s,
								vector2, vector3, vector4, vector8);
				}
			} else {
				lk = new Sprite(j1, k1, l1, s,
						vector2, vector3, vector4, vector8);
			}
			vector.addElement(lk);
		}

		try {
			dataInputStream.close();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		return vector;
	}

	/**
	 * Each number occupies 4 bytes, but only the low two bytes are used, big-endian; the high byte
	 * keeps its sign, so 0xFF80 reads as negative.
	 */
	static int readShort(DataInputStream dos) {
		int number = 0;
		try {
			byte[] byteStr = new byte[4];

			// A short read is not checked; missing bytes stay zero.
			dos.read(byteStr);

			number = (byteStr[2] << 8) | (byteStr[3] & 0xFF);
		} catch (IOException ex) {
			System.out.println("Error on loadBytes: " + ex);
		}
		return number;
	}

	static String readString(DataInputStream dataInputStream) {
		// Returned unchanged when reading fails.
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

	public final void scrollLeft(int i) {
		// Left scrolling stops once cameraX reaches 240 - mapWidth, so the map's right edge stays
		// at a 240-pixel view width; e.g. mapWidth 400 limits cameraX to -160.
		if (cameraX - 240 + mapWidth >= i) {
			scrollBy(-i);
		} else {
			scrollBy(-(mapWidth + cameraX - 240));
		}
	}

	public final void scrollRight(int i) {

		// Right scrolling is refused entirely, not clamped, if it would pass originX.
		if (cameraX + i <= originX) {
			scrollBy(i);
		}

	}

	/**
	 * Type 0 uses the stored rectangles as given; type 1 offsets the rectangle by the sprite
	 * position. Any other type finds nothing.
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

	public final Vector findOverlaps(Sprite overlapObject, EffectPlayer player) {
		Vector foundOverlaps = new Vector(0, 1);

		// Hit boxes come from the player's current action and frame and are offset by the player
		// position.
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
	 * The last layer is treated as the active one for collision, sorting and add/remove.
	 */
	public final Vector getCurrentLayer() {
		return (Vector) layers.elementAt(layers.size() - 1);
	}

	public final Sprite findObjectById(int Id) {
		Sprite foundObject = null;
		for (int i = 0; i < objects.size(); i++) {
			Sprite tempBaseObject = ((Sprite) objects
					.elementAt(i));
			if (tempBaseObject.id == Id) {
				foundObject = ((Sprite) objects
						.elementAt(i));
				break;
			}
		}
		return foundObject;
	}

	/**
	 * Insertion sort of the index strings by bottom edge (y + height), so lower objects draw
	 * later; objects themselves never move.
	 */
	public final void update() {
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
				// Once found, the scan restarts from the start so every index above the removed
				// slot is decremented, keeping indices valid after the element is removed.
				i = -1;
			} else if (found == true && tempIndex2 > tempFound) {
				vIndices.setElementAt(Integer.toString(tempIndex2 - 1), i);
			}
		}

		// If the object is absent, index 0 is still removed.
		vIndices.removeElementAt(tempIndex);
		v.removeElement(tempObject);
	}

	public final void removeObject(Sprite tempObject) {
		removeFromLayer(tempObject);

	}

	public final void addToLayer(Sprite tempObject) {
		Vector v = (Vector) layers.elementAt(layers.size()
				- 1);
		Vector vIndices = (Vector) layerIndices.elementAt(layerIndices.size() - 1);
		v.addElement(tempObject);
		// New objects get the next slot and draw last until the next sort.
		vIndices.addElement(Integer.toString(v.size() - 1));
		System.out.println("new order : " + (v.size() - 1)
				+ " " + tempObject.id);
	}

	public final void addObject(Sprite tempObject) {
		addToLayer(tempObject);
	}

	/**
	 * Removes every object of category j from the current layer.
	 */
	public final void removeLayer(int j) {
		Vector v = getCurrentLayer();

		for (int i = 0; i < v.size(); i++) {
			Sprite tempObject = ((Sprite) v.elementAt(i));
			if (tempObject.spriteType == j) {
				removeFromLayer(tempObject);
				// Restarts after each removal, since removal shifts the vector being scanned.
				removeLayer(j);
			}
		}
	}

	public final String getMapName() {
		return mapName;
	}

	public final void release() {
		layers = null;
		objects = null;
	}

}
