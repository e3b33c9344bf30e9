#!/usr/bin/env python3
"""Regenerates every binary resource of the game in this folder (python3 standard library only).

Run from anywhere: python3 src/main/resources/make_resources.py
Formats:
- .m map / .it list / .mi mission: TileMap.java (each number 4 bytes, value in the low two bytes,
  big-endian; strings by writeUTF).
- image pack .dat: int count, then per image int length + PNG bytes (ResourceLoader).
- animation .dat: UTF image-pack name, short nAnims; per anim short nFrames, short next;
  per frame short image, dx, dy, mode, nHit, nHit x (x, y, w, h) (EffectPlayer).
Pictures are plain placeholder boxes.
"""
import os
import struct
import zlib

OUT = os.path.dirname(os.path.abspath(__file__))


def save(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


# ---------------------------------------------------------------- pictures

class Pic:
    """An RGBA picture, transparent until painted."""

    def __init__(self, w, h, color=None, border=None):
        self.w, self.h = w, h
        self.px = bytearray(w * h * 4)
        if color:
            self.rect(0, 0, w, h, color)
        if border:
            self.frame(border)

    def rect(self, x, y, w, h, color):
        x0, x1 = max(0, x), min(self.w, x + w)
        for yy in range(max(0, y), min(self.h, y + h)):
            a = (yy * self.w + x0) * 4
            self.px[a:a + (x1 - x0) * 4] = (bytes(color) + b"\xff") * (x1 - x0)
        return self

    def frame(self, color, t=1):
        self.rect(0, 0, self.w, t, color).rect(0, self.h - t, self.w, t, color)
        return self.rect(0, 0, t, self.h, color).rect(self.w - t, 0, t, self.h, color)

    def png(self):
        raw = b"".join(b"\0" + bytes(self.px[y * self.w * 4:(y + 1) * self.w * 4])
                       for y in range(self.h))

        def chunk(kind, data):
            return (struct.pack(">I", len(data)) + kind + data
                    + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))
        return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def box(w, h, color, border=(0, 0, 0)):
    return Pic(w, h, color, border).png()


# 3x5 digit glyphs, drawn twice as large in 8x12 cells
DIGITS = ["111101101101111", "010110010010111", "111001111100111", "111001111001111",
          "101101111001001", "111100111001111", "111100111101111", "111001001001001",
          "111101111101111", "111101111001111", "001001010100100"]


def digits(color, count=10):
    """A strip of the glyphs 0..9 (and '/' as an 11th)."""
    p = Pic(8 * count, 12)
    for g in range(count):
        for i, bit in enumerate(DIGITS[g]):
            if bit == "1":
                p.rect(8 * g + 1 + 2 * (i % 3), 1 + 2 * (i // 3), 2, 2, color)
    return p.png()


# ---------------------------------------------------------------- binary helpers

def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def num(v):
    """A TileMap number: 4 bytes, the value in the low two (signed, big-endian)."""
    return struct.pack(">i", v)


def short(v):
    return struct.pack(">h", v)


def pack(images):
    """Image pack for ResourceLoader.loadImages."""
    return struct.pack(">i", len(images)) + b"".join(struct.pack(">i", len(i)) + i for i in images)


def anim(imagepack, anims):
    """Animation file for EffectPlayer. anims: list of (next, frames); a frame is
    (image, dx, dy, mode, hitboxes), a hit box (x, y, w, h) relative to the position."""
    out = utf(imagepack) + short(len(anims))
    for nxt, frames in anims:
        out += short(len(frames)) + short(nxt)
        for img, dx, dy, mode, hits in frames:
            out += short(img) + short(dx) + short(dy) + short(mode) + short(len(hits))
            out += b"".join(short(v) for hit in hits for v in hit)
    return out


def define(id, path, kind, cat, strings=(), rects=(), missions=(), drops=None):
    """One definition: id, path, kind (0 picture, 1 animation), category, strings, rects
    (x, y, w, h relative to the position), mission numbers and, in maps only, the drop table."""
    out = num(id) + utf(path) + num(kind) + num(cat)
    out += num(len(strings)) + b"".join(utf(str(s)) for s in strings)
    out += num(len(rects)) + b"".join(num(v) for r in rects for v in r)
    out += num(len(missions)) + b"".join(num(m) for m in missions)
    if drops is not None:
        out += num(len(drops)) + num(len(drops[0]) if drops else 0)
        out += b"".join(num(v) for row in drops for v in row)
    return out


def tilemap(defs, width, height, layers):
    """A .m map: definitions, size, then layers of (def id, x, y, state or None, strings or None).
    The last layer is the active one (collisions, the player, monsters)."""
    out = num(len(defs)) + b"".join(defs) + num(width) + num(height) + num(len(layers))
    for objects in layers:
        out += num(len(objects))
        for id, x, y, state, strings in objects:
            out += num(id) + num(state is not None) + num(x) + num(y)
            if state is not None:
                out += num(state)
            out += num(strings is not None)
            if strings is not None:
                out += num(len(strings)) + b"".join(utf(s) for s in strings)
    return out


def objectlist(defs):
    return num(len(defs)) + b"".join(defs)


def mission(name, fields):
    """A mis_N.mi file: name, then (key, text) fields."""
    return utf(name) + num(len(fields)) + b"".join(num(k) + utf(str(t)) for k, t in sorted(fields.items()))


# ---------------------------------------------------------------- animations
# Actors stand on their position (the feet); frames draw above it. Right-facing animations come
# first; Player's left-facing copies are 13 later, Monster's 12 later.

HERO, HERO_ACT, HERO_HURT, HERO_DOWN, SLASH, ROBOT = 0, 1, 2, 3, 4, 5
MONSTER_PICS = {"monster1": 6, "boss1": 9, "monster2": 12, "boss2": 15}  # body, hurt, down
HALO, LEVELUP, THUNDER, LOGO, PRESS, MENU_FRAME, RESULT = 18, 19, 20, 21, 22, 23, 24
NPC_PICS = {"npc01.dat": 25, "npc02.dat": 27, "npc03.dat": 29}  # body, body under a marker
NPC_COLORS = [(240, 180, 60), (60, 200, 200), (200, 60, 200)]
ANIM_PACK = "animimg.dat"
ANIM_IMAGES = [
    box(24, 48, (40, 90, 200)), box(24, 48, (90, 140, 240)), box(24, 48, (230, 120, 150)),
    box(48, 20, (40, 90, 200)), box(40, 24, (250, 230, 60)), box(16, 16, (160, 160, 170)),
    box(28, 36, (60, 160, 60)), box(28, 36, (150, 220, 150)), box(36, 16, (60, 160, 60)),
    box(40, 56, (150, 20, 20)), box(40, 56, (230, 110, 110)), box(56, 20, (150, 20, 20)),
    box(28, 44, (170, 170, 160)), box(28, 44, (230, 230, 220)), box(44, 16, (170, 170, 160)),
    box(40, 56, (90, 40, 130)), box(40, 56, (170, 120, 210)), box(56, 20, (90, 40, 130)),
    Pic(56, 16, None, (200, 0, 0)).png(), Pic(48, 64, None, (255, 230, 0)).png(),
    box(20, 60, (150, 200, 255)), box(200, 80, (230, 120, 30)), box(120, 12, (255, 255, 255)),
    Pic(240, 320).frame((200, 170, 120), 3).png(),
    box(160, 60, (230, 200, 60)),
] + [p for c in NPC_COLORS for p in (box(24, 48, c), Pic(24, 64).rect(8, 0, 8, 12, (255, 220, 0))
                                    .rect(0, 16, 24, 48, (0, 0, 0)).rect(1, 17, 22, 46, c).png())]


def still(img, dx, dy, n=1):
    return [(img, dx, dy, 0, [])] * n


def strike(img, dx, dy, reach, n=4, hit=2):
    """n frames of img; frame `hit` is the hit frame (mode 1) with a box reaching `reach` px in
    front of the position (negative: to the left)."""
    return [(img, dx, dy, 1, [(min(0, reach), -30, abs(reach), 40)]) if f == hit
            else (img, dx, dy, 0, []) for f in range(n)]


HERO_FRAMES = [1, 2, 4, 4, 5, 3, 4, 4, 5, 5, 5, 5, 5]


def hero_anims(layer):
    """The 26 player animations: 0 idle, 1 walk, 2-4 attacks, 5 hurt, 6 death, 7 knocked down,
    8 robot, 9-12 skills; 13-25 the same facing left. The body, weapon and robot layers have
    the same frame counts; the weapon layer holds the hit boxes (frame 2 of 2-4 and 8-12)."""
    result = []
    for side in (1, -1):
        for a, n in enumerate(HERO_FRAMES):
            index = a + (13 if side < 0 else 0)
            if layer == "body":
                img = [HERO, HERO, HERO_ACT, HERO_ACT, HERO_ACT, HERO_HURT, HERO_DOWN, HERO_DOWN][a] if a < 8 else HERO_ACT
                frames = still(img, -24, -20, n) if img == HERO_DOWN else still(img, -12, -48, n)
            elif layer == "weapon":
                frames = still(-1, 0, 0, n)
                if 2 <= a <= 4 or a >= 8:
                    frames = strike(-1, 0, 0, 56 * side, n)
                    frames[2] = (SLASH, 8 if side > 0 else -48, -40) + frames[2][3:]
            else:
                frames = still(ROBOT, -38 if side > 0 else 22, -56, n)
            result.append((index if a < 2 else -1, frames))
    return result


def monster_anims(name):
    """The 24 monster animations: 0 stand, 1 walk, 2-4 attacks (hit on frame 2), 5 flinch,
    6 death, 7 knocked down, 8-10 flinch, 11 skill cast; 12-23 the same facing left."""
    body = MONSTER_PICS[name]
    w, h = {"monster1": (28, 36), "monster2": (28, 44)}.get(name, (40, 56))
    result = []
    for side in (1, -1):
        for a in range(12):
            index = a + (12 if side < 0 else 0)
            if a in (2, 3, 4):
                frames = strike(body, -w // 2, -h, 50 * side)
            elif a in (6, 7):
                frames = still(body + 2, -w // 2 - 8, -16, 3)
            elif a in (5, 8, 9, 10):
                frames = still(body + 1, -w // 2, -h, 2)
            else:
                frames = still(body, -w // 2, -h, {1: 2, 11: 3}.get(a, 1))
            result.append((index if a < 2 else -1, frames))
    return result


ANIMATIONS = {
    "player.dat": hero_anims("body"),
    "weapon01.dat": hero_anims("weapon"),
    "robot.dat": hero_anims("robot"),
    "monster1.dat": monster_anims("monster1"),
    "boss1.dat": monster_anims("boss1"),
    "monster2.dat": monster_anims("monster2"),
    "boss2.dat": monster_anims("boss2"),
    "effect_light.dat": [(0, still(HALO, -28, -8, 2))],
    "effect_levelup.dat": [(-1, still(LEVELUP, -24, -64, 6))],
    "effect_thunder.dat": [(-1, still(THUNDER, -10, -60, 3))],
    # title: 0 intro, 1 waiting for FIRE, 2 opening the menu, 3 menu
    "DNF1.dat": [(-1, [(LOGO, 20, 20 + 10 * f, 0, []) for f in range(5)]),
                 (1, still(LOGO, 20, 60, 4) + still(PRESS, 60, 250, 4)),
                 (-1, still(LOGO, 20, 60, 3)), (3, still(LOGO, 20, 60))],
    # menu screens 0-5 share a frame; 6 is the stage result, shown once
    "All.dat": [(a, still(MENU_FRAME, 0, 0)) for a in range(6)] + [(-1, still(RESULT, 40, 40, 4))],
}
# NPCs stand on their feet: 0 plain, 1 with the open-missions marker above the head
ANIMATIONS.update({name: [(0, still(img, 0, -48)), (1, still(img + 1, 0, -64))]
                   for name, img in NPC_PICS.items()})

# ---------------------------------------------------------------- image packs (ResourceLoader)

def boxes(n, w, h, color):
    return [box(w, h, tuple(min(255, c + 20 * i) for c in color)) for i in range(n)]


def cells(n, w, h, across):
    """n icons of w x h, side by side (across) or stacked."""
    p = Pic(w * n, h) if across else Pic(w, h * n)
    for i in range(n):
        p.rect(w * i * across + 1, h * i * (not across) + 1, w - 2, h - 2, (60 + 15 * i, 120, 220 - 12 * i))
    return p.png()


PACKS = {
    ANIM_PACK: ANIM_IMAGES,
    "monsterui.dat": [box(60, 24, (60, 40, 30)), box(50, 6, (220, 30, 30), None)],  # frame, life bar
    "item_icon_small.dat": boxes(6, 14, 14, (200, 80, 60)),   # cooldown bars, by item type
    "item_icon_big.dat": boxes(6, 24, 24, (200, 80, 60)),     # item icons, by item type
    "missionitem.dat": boxes(4, 24, 24, (120, 60, 160)),      # mission.it value 2
    "tipmap.dat": boxes(9, 40, 40, (60, 60, 90)),             # BattleMenu, one per stage code
    "logo.dat": [box(160, 80, (240, 240, 240)), box(160, 80, (220, 220, 255)), box(240, 100, (250, 200, 120))],
    "menuword.dat": boxes(6, 96, 24, (120, 40, 20)),          # main menu entries 0..5
    "GameStateUI.dat": [box(240, 40, (50, 40, 35)), box(36, 30, (200, 30, 30)), box(10, 10, (90, 90, 90)),
                        box(10, 10, (90, 90, 90)), box(36, 30, (30, 60, 200))],  # bar, hp, 2, 3, mp
    "talkFrame.dat": [box(8, 8, (200, 170, 120)), box(8, 4, (200, 170, 120), None)],  # corner, edge
    "npcMenu.dat": [box(8, 8, (120, 100, 80)), box(16, 8, (120, 100, 80), None)],     # corner, edge
    "itemkey.dat": boxes(3, 12, 12, (80, 80, 80)),            # key labels of the 3 item slots
}

# plain pictures: name -> PNG bytes
PICTURES = {"%d.png" % k: box(24, 24, (200, 160, 40 * k)) for k in range(6)}  # equipment kinds
PICTURES.update({"npc0%d1.png" % n: box(40, 40, (240, 200 - 20 * n, 150)) for n in range(1, 7)})
PICTURES.update({
    "door.png": box(24, 64, (120, 70, 30)),
    "item_drop.png": box(16, 16, (220, 90, 60)), "money.png": box(16, 16, (250, 210, 0)),
    "quest_item.png": box(16, 16, (140, 70, 180)),
    "bg_town.png": Pic(480, 320, (120, 170, 220)).rect(0, 180, 480, 140, (150, 130, 90)).png(),
    "bg_stage1.png": Pic(720, 320, (40, 70, 40)).rect(0, 180, 720, 140, (90, 110, 60)).png(),
    "bg_stage2.png": Pic(720, 320, (50, 40, 60)).rect(0, 180, 720, 140, (100, 90, 90)).png(),
    "bg_select.png": Pic(240, 320, (60, 50, 40)).png(),
    "monster1_icon.png": box(20, 20, (60, 160, 60)), "boss1_icon.png": box(20, 20, (150, 20, 20)),
    "monster2_icon.png": box(20, 20, (170, 170, 160)), "boss2_icon.png": box(20, 20, (90, 40, 130)),
    "number01.png": digits((120, 180, 255)), "number02.png": digits((255, 255, 255)),
    "number05.png": digits((255, 220, 0), 11),  # kill streak: 11 glyphs (Player.paint)
    "numberred.png": digits((255, 60, 60)),     # damage numbers
    "select01.png": Pic(32, 32, None, (255, 255, 0)).frame((255, 255, 0), 2).png(),  # party cursor
    "select03.png": box(200, 24, (90, 70, 50)),          # list highlight bar
    "select06.png": box(8, 8, (255, 255, 0)),            # arrow cursor
    "hit.png": box(30, 12, (255, 200, 0)),                # kill streak label
    "icon_itemBlock.png": box(32, 32, (70, 60, 50)),     # item cell
    "info_equip.png": box(200, 40, (60, 50, 40)),        # party card row
    "moneybox.png": box(100, 20, (80, 60, 20)),
    "gundongtiao02.png": box(8, 12, (200, 200, 200)),    # scroll thumb
    "talk_background.png": box(16, 64, (40, 30, 25), None),
    "extraframe.png": box(240, 40, (60, 50, 40)), "about.png": box(200, 120, (60, 50, 40)),
    "skillicon.png": cells(13, 16, 16, True),           # cut into 13 cells of 16 px
    "skillicon_big.png": cells(13, 28, 28, False),      # 28 px rows
    "skillBlock0.png": box(30, 30, (70, 60, 50)), "skillBlock1.png": Pic(30, 30, None, (255, 255, 0)).png(),
})

# ---------------------------------------------------------------- templates (.it)
# Categories: 1 player, 3 door, 6 monster, 15 boss, 17 NPC, 19 item, 21 equipment, 22 mission item.
PICKUP = [(0, 0, 16, 16)]  # pickups are 16x16 pictures placed by their top-left corner

# item.it (Cooldown): 0 name, 1 item number (GameData2 keeps the entries numbered 0, 1, 4, 5,
# 12, 17 and the last, 19 = money), 2 unused, 3 price (money: amount), 4 cooldown s,
# 5 stack size, 6 boost s, 7 description
ITEMS = [("苹果", 20, 5, 10, 0, "恢复30%生命，也可能失去20%生命"), ("复活币", 100, 1, 5, 0, "死亡后原地复活"),
         ("橙子",), ("葡萄",), ("面包", 30, 4, 10, 0, "恢复10%生命"), ("牛奶", 30, 4, 10, 0, "恢复10%魔法"),
         ("鸡蛋",), ("奶酪",), ("蘑菇",), ("鱼干",), ("蜂蜜",), ("果酱",),
         ("力量药剂", 80, 15, 5, 15, "物理攻击增加10%，持续15秒"), ("草药",), ("布料",), ("铁矿",), ("木材",),
         ("智力药剂", 80, 35, 5, 35, "魔法攻击增加10%，持续35秒"), ("金币", 50, 1, 1, 0, "金钱")]


def item_defs():
    defs = []
    for i, item in enumerate(ITEMS):
        name, price, cooldown, stack, boost, text = item if len(item) > 1 else item + (10, 1, 10, 0, "材料")
        number = 19 if i == len(ITEMS) - 1 else i
        defs.append(define(100 + i, "money.png" if number == 19 else "item_drop.png", 0, 19,
                           [name, number, 0, price, cooldown, stack, boost, text], PICKUP))
    return defs


# equip.it (Unit), one per kind 0..5: 0 kind, 1 name, 2 level, 3 unused, 4 price, 5 durability,
# 6 rarity, 7 strength, 8 intelligence, 9 HP/s, 10 MP/s, 11 phys. attack, 12 phys. defence,
# 13 magic attack, 14 magic defence (Unit.pickItem's values for level 1)
EQUIPS = [("短剑", 2, 1, 10, 0, 5, 0), ("木盾", 5, 1, 0, 5, 0, 0), ("项链", 1, 1, 0, 10, 0, 2),
          ("布衣", 1, 1, 0, 8, 0, 0), ("皮帽", 1, 1, 0, 0, 0, 5), ("护腕", 1, 1, 0, 2, 0, 2)]


def equip_defs():
    return [define(200 + k, "%d.png" % k, 0, 21,
                   [k, name, 1, 0, 20, 10, 0, s, i, 0, 0, pa, pd, ma, md], [(0, 0, 24, 24)])
            for k, (name, s, i, pa, pd, ma, md) in enumerate(EQUIPS)]


# mission.it (Item): 0 name, 1 its index, 2 icon in missionitem.dat, 3 stack size, 4 description
QUEST_ITEMS = ["哥布林之牙", "哥布林耳朵", "骷髅碎片", "骷髅头"]


def quest_item_defs():
    return [define(401 + i, "quest_item.png", 0, 22, [name, i, i, 10, "任务物品：" + name], PICKUP)
            for i, name in enumerate(QUEST_ITEMS)]


# player.it: 0 level, 1 HP, 2 MP, 3 strength, 4 intelligence, 5 exp to the next level,
# 6 phys. attack, 7 phys. defence, 8 magic attack, 9 magic defence, 10 money
PLAYER = define(1, "player.dat", 1, 1, [1, 200, 100, 10, 10, 100, 20, 5, 15, 5, 100], [(-10, -8, 20, 8)])

# ---------------------------------------------------------------- missions (mis_N.mi)
# Fields: 1 accept line, 2 finish line, 3 exp, 4 money, 5 rewards, 6 description, 8 monster,
# 9 kills left, 10 level, 11 0 main / 1 side / 2 public, 12 NPC, 13 stage code, 14 type
# (0 kill, 1 talk, 5 hand in items), 15 hits allowed, 16 kill streak, 17 item, 19 item count,
# 20 difficulty. Targets are "category,id"; rewards "category,id;..." (-1 = any item).
CHIEF, MERCHANT, TRAINER = 31, 32, 33
GOBLIN, GOBLIN_BOSS, SKELETON, SKELETON_BOSS = 51, 52, 61, 62


def mission_fields(**f):
    """Every mission has every field (the code reads them all); f3=.. sets field 3."""
    fields = {3: 0, 4: 0, 5: "", 8: "6,0", 9: 0, 10: 1, 11: 1, 12: "17,%d" % CHIEF, 13: 0, 14: 1,
              15: 0, 16: 0, 17: "22,0", 19: 0, 20: 0}
    fields.update((int(k[1:]), v) for k, v in f.items())
    return fields


MISSIONS = {
    0: ("收集哥布林之牙", mission_fields(
        f1="洛兰深处的哥布林身上有尖牙，带两颗给我。", f2="谢谢你，这是报酬。", f3=80, f4=100, f5="19,104",
        f6="在洛兰深处收集2颗哥布林之牙，交给村长。", f11=2, f13=1, f14=5, f17="22,401", f19=2)),
    1: ("讨伐哥布林", mission_fields(
        f1="洛兰深处的哥布林越来越多了，请消灭3只。", f2="干得好，这是你的报酬。", f3=100, f4=200, f5="19,100",
        f6="在洛兰深处消灭3只哥布林，然后回来找村长。", f8="6,%d" % GOBLIN, f9=3, f11=0, f13=1, f14=0)),
    2: ("拜访商人", mission_fields(
        f1="去和城镇里的商人聊聊吧。", f2="你好，我是这里的商人。", f3=100, f4=50, f5="19,-1",
        f6="和城镇里的商人对话。", f12="17,%d" % MERCHANT)),
    3: ("拜访训练师", mission_fields(
        f1="训练师G.S.D能教你技能，去见见他吧。", f2="村长让你来的？拿着这些钱去学技能吧。", f3=50, f4=500,
        f5="19,104", f6="和城镇里的训练师G.S.D对话。", f10=2, f12="17,%d" % TRAINER)),
}

# ---------------------------------------------------------------- maps (.m)
# Layer 0 holds the background picture, layer 1 (the active one) everything else. Pictures
# (kind 0) are placed by their top-left corner, actors by their feet. Walkable rows: y 195..310.
NO_DROPS = []


def npc(id, anim, name, line, shop=0, sell=0, repair=0, learn=0, missions=()):
    """An NPC (an animation: GameData2.markMissionsWithTasks shows animation 1 while it has open
    missions): values 0 name, 1 greeting, 2 shop, 3 sell, 4 repair, 5 learn skills (1 = on).
    Its rectangle reaches 12 px below its feet: a player one step (10 px) below the NPC row
    touches it with a step up (how the canvas finds whom to talk to), and walks past below."""
    return define(id, anim, 1, 17, [name, line, shop, sell, repair, learn], [(0, -12, 24, 24)],
                  missions, NO_DROPS)


def door(id):
    """A door (category 3): the next map is the object's string 0 ("999" = stage select); its
    state is the door side (0-2 right edge, 3-5 left edge). It blocks the whole map height."""
    return define(id, "door.png", 0, 3, [], [(-8, -10, 36, 134)], (), NO_DROPS)


def monster(id, anim, name, hp, exp, atk, dfn, matk, mdef, money, drops, category=6):
    """Monster values: 0 level, 1 HP, 5 exp, 6-9 attack/defence, 10 money, 11 kind * 10000 +
    weapon id (kind 1: melee only, no weapon), 12 name. Drops: mission item ids."""
    return define(id, anim, 1, category, [1, hp, 0, 0, 0, exp, atk, dfn, matk, mdef, money, 10000, name],
                  [(-12, -10, 24, 10)], (), [drops])


def background(picture):
    return define(20, picture, 0, 0, [], [], (), NO_DROPS)


def stage(picture, normal, boss, monsters):
    """A stage: three monsters and a boss (category 15: the stage ends when it dies)."""
    return tilemap([background(picture)] + monsters, 720, 320,
                   [[(20, 0, 0, None, None)],
                    [(normal, 300, 250, None, None), (normal, 420, 285, None, None),
                     (normal, 520, 230, None, None), (boss, 640, 260, None, None)]])


MAPS = {
    # town: the player starts at (120, 270) (Player.initState: map height - 50); the NPCs stand
    # on the first screen with their feet at y 248 (talk: stand below, x within -9..+33 of the
    # NPC's x, and press 5); the chief's missions 3 and 0 wait for level 2 and a stage's drops;
    # the door at the right edge leads to stage select
    "0_1.m": tilemap([background("bg_town.png"),
                      npc(CHIEF, "npc01.dat", "村长", "欢迎来到艾尔文防线。最近洛兰的哥布林越来越多，"
                          "城镇里的人都很担心。有空的话，来看看我这里的任务吧。", missions=(1, 2, 3, 0)),
                      npc(MERCHANT, "npc02.dat", "商人", "要买点什么吗？", shop=1, sell=1, repair=1),
                      npc(TRAINER, "npc03.dat", "G.S.D", "想学习技能吗？", learn=1),
                      door(40)], 480, 320,
                     [[(20, 0, 0, None, None)],
                      [(CHIEF, 80, 248, None, None), (MERCHANT, 150, 248, None, None),
                       (TRAINER, 200, 248, None, None),
                       (40, 452, 196, 0, ["999"])]]),
    # training ground: a door at the left edge back to town
    "0_2.m": tilemap([background("bg_town.png"), door(41)], 480, 320,
                     [[(20, 0, 0, None, None)], [(41, 4, 196, 3, ["0_1"])]]),
    "999.m": tilemap([background("bg_select.png")], 240, 320, [[(20, 0, 0, None, None)], []]),
    "3_7.m": stage("bg_stage1.png", GOBLIN, GOBLIN_BOSS, [
        monster(GOBLIN, "monster1.dat", "哥布林", 50, 20, 12, 3, 8, 3, 10, [401, 402]),
        monster(GOBLIN_BOSS, "boss1.dat", "哥布林首领", 150, 60, 18, 5, 12, 5, 50, [401, 402], 15)]),
    "4_2.m": stage("bg_stage2.png", SKELETON, SKELETON_BOSS, [
        monster(SKELETON, "monster2.dat", "骷髅兵", 70, 25, 14, 4, 10, 4, 12, [403, 404]),
        monster(SKELETON_BOSS, "boss2.dat", "骷髅王", 200, 80, 20, 6, 14, 6, 60, [403, 404], 15)]),
}

# ---------------------------------------------------------------- music


def midi(notes):
    """A format-0 MIDI file with one track: each note a quarter (96 ticks) long."""
    track = b"\x00\xff\x51\x03\x07\xa1\x20\x00\xc0\x00"  # tempo 500000 us, piano
    for n in notes:
        track += bytes([0x00, 0x90, n, 0x60, 0x60, 0x80, n, 0x00])
    track += b"\x00\xff\x2f\x00"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


def main():
    for name, images in PACKS.items():
        save(name, pack(images))
    for name, data in PICTURES.items():
        save(name, data)
    for name, anims in ANIMATIONS.items():
        save(name, anim(ANIM_PACK, anims))
    save("player.it", objectlist([PLAYER]))
    save("item.it", objectlist(item_defs()))
    save("equip.it", objectlist(equip_defs()))
    save("mission.it", objectlist(quest_item_defs()))
    for number, (name, fields) in MISSIONS.items():
        save("mis_%d.mi" % number, mission(name, fields))
    for name, data in MAPS.items():
        save(name, data)
    save("0.mid", midi([60, 64, 67, 72, 67, 64]))  # town
    save("1.mid", midi([57, 60, 64, 57, 62, 65]))  # stages


if __name__ == "__main__":
    main()
