/**
 * Texts of the robot skills, indexed by the skill's index: {index, name, description}.
 */
public final class SkillTable {
    // active skills, used with keys 1, 3, 7 and 9
    public static final String[][] activeInfo = {
        {"0", "机器人冲撞", "机器人向前冲撞，造成物理和魔法伤害。|连续技。|冷却3秒，消耗10%MP。"},
        {"1", "机器人激光", "机器人发射激光攻击前方的敌人。|连续技。|冷却5秒，消耗15%MP。"},
        {"2", "机器人旋风", "机器人旋转攻击周围的敌人。|连续技。|冷却8秒，消耗20%MP。"},
        {"3", "机器人重击", "机器人重击地面。|终结技，可将怪物击倒。|冷却12秒，消耗30%MP。"}
    };
    // passive skills (robot parts)
    public static final String[][] passiveInfo = {
        {"0", "生命强化", "提高生命值上限。"},
        {"1", "魔法强化", "提高魔法值上限。"},
        {"2", "攻击强化", "提高物理攻击和魔法攻击。"},
        {"3", "防御强化", "提高物理防御。"}
    };
}
