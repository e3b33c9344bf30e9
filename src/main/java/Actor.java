/**
 * A map object that acts: Player and Monster. It plays the definition's animation data, moves
 * against the map, and keeps an int copy of the definition's values as its stats.
 */
public class Actor extends Sprite {
	// flags the canvas reads
	public static boolean inBattle = false;
	public static boolean inMenu = false;
	public static boolean canResume = false;
	public static boolean pauseLocked = false;

	/** 1 right, 2 left. */
	public int facing = 1;
	/** The animation that follows once the current one has ended. */
	int pendingAnimation;
	private int step = 5;
	private int state;
	private int[] stats;

	public Actor(Sprite template, int x, int y, TileMap map) {
		super(template, x, y);
		manager = map;
		// Equal to the current animation means nothing is queued, so update keeps looping the
		// current animation until queueAnimation is called.
		pendingAnimation = animation;
		// One stat per definition value; an entry whose text does not parse stays 0.
		stats = new int[statValues.size()];
		for (int i = 0; i < stats.length; i++) {
			try {
				stats[i] = getValue(i);
			} catch (NumberFormatException ex) {
				// text values such as a monster's name count as 0
			}
		}
	}

	public final TileMap getMap() {
		return manager;
	}

	public final void setTileMap(TileMap map) {
		manager = map;
	}

	public final int getState() {
		return state;
	}

	public void setState(int newState) {
		state = newState;
	}

	public void setAnimation(int anim) {
		super.setAnimation(anim);
		// Overwrites any queued animation, so update does not switch back to an older queue on the
		// last frame.
		pendingAnimation = anim;
	}

	public void queueAnimation(int anim) {
		pendingAnimation = anim;
	}

	/** True on the last frame of the current animation. */
	public final boolean isAnimDone() {
		return frameData.isFinished(animation, frame);
	}

	/** The mode code of the current frame (1 marks a hit or release frame). */
	public final int getMode() {
		return frameData.getMode(animation, frame);
	}

	/**
	 * A queued animation starts once the current one has shown its last frame.
	 */
	public void update(long time) {
		// The switch takes the place of that frame's advance. With nothing queued, Sprite.update
		// wraps the animation back to frame 0.
		if (isAnimDone() && pendingAnimation != animation) {
			setAnimation(pendingAnimation);
		} else {
			super.update(time);
		}
	}

	public final int getStep() {
		return step;
	}

	public final void setStep(int step) {
		this.step = step;
	}

	public final void moveX(int dx) {
		posX += dx;
	}

	public final void strafeLeft() {
		strafe(-step, 0);
	}

	public final void strafeRight() {
		strafe(step, 0);
	}

	public final void strafeUp() {
		strafe(0, -step);
	}

	public final void strafeDown() {
		strafe(0, step);
	}

	// A step is undone when it runs into an object that cannot be walked through or leaves the
	// walkable band (x 20 to width - 20, y 195 to height - 10); facing and animation stay as they
	// are.
	private void strafe(int dx, int dy) {
		posX += dx;
		posY += dy;
		Sprite collider = getMap().findCollision(this);
		// && binds tighter than ||, so the walkable test applies only when there is a collider.
		// The bounds tests undo the step even with no collider.
		if (collider != null && !isWalkable(collider.spriteType) || posX < 20 || posY < 195
				|| posX > getMap().getMapWidth() - 20 || posY > getMap().getMapHeight() - 10) {
			posX -= dx;
			posY -= dy;
		}
	}

	public final int[] getStats() {
		// The live array: writes through it change this actor's stats.
		return stats;
	}

	public final int getStat(int i) {
		return stats[i];
	}

	public final void setStat(int i, int v) {
		stats[i] = v;
	}

	public final void addStat(int i, int v) {
		stats[i] += v;
	}

	/** True for the boss category, whose last death ends the stage. */
	public static boolean isBoss(int category) {
		return category == 15;
	}

	/** True for the categories that the map loader turns into Monsters. */
	public static boolean isActorKind(int category) {
		return category == 6 || category == 14 || category == 15 || category == 23;
	}

	/**
	 * True when an object of this category can be walked through (the pickups), so a step onto
	 * it stays.
	 */
	public static boolean isWalkable(int category) {
		return category == 19 || category == 21 || category == 22;
	}

	public static int calcDamage(int attack, int defence) {
		int damage = attack - defence;
		// Never below 1, e.g. attack 10 against defence 12 deals 1.
		return damage > 0 ? damage : 1;
	}
}
