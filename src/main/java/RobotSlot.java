/**
 * An entry of the robot's skill lists: skill index (into SkillTable), level, price, and the value
 * stored into the robot's skill table when it is bought (the level it brings).
 */
public class RobotSlot {
    private int index;
    private int level;
    private int price;
    private int value;

    /**
     * rebuild always passes the level as value.
     */
    public RobotSlot(int index, int level, int price, int value) {
        this.index = index;
        this.level = level;
        this.price = price;
        this.value = value;
    }

    /**
     * Part type of a passive skill: 1 HP, 2 MP, 3 attack and magic attack, 4 defence.
     */
    public int getType() {
        // 1-based, so index 0 is type 1 (HP).
        return index + 1;
    }

    public int getIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public int getPrice() {
        return price;
    }

    public int getValue() {
        return value;
    }
}
