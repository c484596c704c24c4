#!/usr/bin/env python3
# Generates the game's data files and blank placeholder art under src/main/resources/,
# in the byte layouts the loaders read (ResourceHub, ScreenLayout, BattleManager,
# DeviceInfo, Anchor). Glyphs are all blank, art is flat colour blocks only.
# Standard library only. Usage: python3 data/make_data.py [--check]
import os
import struct
import sys
import zlib

ROOT = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)),
                                     '..', 'src', 'main', 'resources'))
WRITTEN = []


def put(name, data):
    path = os.path.join(ROOT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(bytes(data))
    WRITTEN.append(name)


class Out:
    """Big-endian writer, like java.io.DataOutputStream."""

    def __init__(self):
        self.b = bytearray()

    def byte(self, *vs):
        for v in vs:
            self.b += struct.pack('>b', v)
        return self

    def ubyte(self, v):
        self.b += struct.pack('>B', v)
        return self

    def short(self, *vs):
        for v in vs:
            self.b += struct.pack('>h', v)
        return self

    def int(self, v):
        self.b += struct.pack('>i', v)
        return self

    def utf(self, s):
        assert '\0' not in s and all(ord(c) < 0x10000 for c in s)
        e = s.encode('utf-8')  # equals modified UTF-8 for BMP text without NUL
        self.b += struct.pack('>H', len(e)) + e
        return self


# ---------------------------------------------------------------- PNG (flat blocks)

def png(w, h, blocks=(), bg=None):
    """RGBA PNG. blocks: (x, y, w, h, 0xRRGGBB[, 'oval']); bg None = transparent."""
    px = lambda c: bytes([(c >> 16) & 255, (c >> 8) & 255, c & 255, 255])
    rows = [bytearray((px(bg) if bg is not None else b'\0\0\0\0') * w) for _ in range(h)]
    for blk in blocks:
        x, y, bw, bh, col = blk[:5]
        oval = len(blk) > 5
        assert 0 <= x and 0 <= y and x + bw <= w and y + bh <= h, (blk, w, h)
        for yy in range(bh):
            x0, x1 = 0, bw
            if oval:  # span of the inscribed ellipse on this row
                dy = (yy + 0.5 - bh / 2.0) / (bh / 2.0)
                half = (bw / 2.0) * max(0.0, 1 - dy * dy) ** 0.5
                x0, x1 = int(round(bw / 2.0 - half)), int(round(bw / 2.0 + half))
            rows[y + yy][(x + x0) * 4:(x + x1) * 4] = px(col) * (x1 - x0)
    raw = b''.join(b'\0' + bytes(r) for r in rows)

    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


PALETTE = [0xC84A3C, 0x3C78C8, 0x4AA85A, 0xD8B040, 0x9A5AC8, 0x40B8B8, 0xE07C30, 0x8A8A8A,
           0xB04880, 0x6C9C30, 0x3050A0, 0xC09870, 0x50C890, 0xA03030, 0x7070D0, 0xD0D060]


# ---------------------------------------------------------------- text table and data

def make_zk():
    o = Out().int(8 * 24)
    o.b += bytes(8 * 24)                      # 8 blank glyphs, 12 rows x 2 bytes each
    o.short(220)
    for r in range(220):                      # rows of 2..4 glyph ids, all < 8
        n = 2 + r % 3
        o.short(n, *[(r + k) % 8 for k in range(n)])
    put('/d/zk.hy', o.b)


def glyph_row(o, i):
    o.short(3, i % 8, (i + 3) % 8, (i + 5) % 8)


def make_items():
    o = Out()
    cats = []
    stones = []
    for i in range(9):                        # category 0: inlay stones, 9 columns
        bonus, add = (10, 3) if i >= 7 else (min(20, 5 + 2 * i), 0)
        stones.append([0, 10, i, i % 6 + 1, 0, 0, i % 7, bonus, add])
    cats.append((9, stones))
    c1 = []
    for r in range(36):                       # category 1: rows 0..17 seeds, 18..35 products
        if r < 18:
            c1.append([0, 10, r, {0: 2, 1: 1, 2: 3}.get(r, 5), 100 + 18 + r])
        else:
            c1.append([0, 20, r, (r - 18) % 4, 2 + (r - 18) % 9])   # stat type 0..3
    cats.append((36, c1))
    cats.append((1, [[0, 10, 0, 0, 0]]))       # category 2
    cats.append((4, [[0, 10, r, 20, 0] for r in range(4)]))  # category 3
    for names, rows in cats:
        o.byte(names)
        for i in range(names):
            glyph_row(o, i)
        o.byte(len(rows))
        for row in rows:
            o.ubyte(len(row)).short(*row)
    put('/d/i.hy', o.b)


def make_skills():
    o = Out().byte(6)
    for s in range(6):                        # step rows: 4 stat adds growing per step
        o.ubyte(4).short(10 + 2 * s, 5 + s, 8 + 2 * s, 4 + s)
    o.byte(8)
    for i in range(8):                        # skill name rows (glyph ids)
        glyph_row(o, i)
    for i in range(8):                        # level rows, 14 columns
        pct = (30, 40, 50) if i in (2, 7) else (100, 130, 160)
        o.ubyte(14).short(5 + 2 * i, 0, 0, 0, *pct).short(0, 0, 0, 0, 0, 1, 1)
    put('/d/wk.hy', o.b)


# ---------------------------------------------------------------- sprites

def sprite(sid, pw, ph, colours, frames, anims, box, hit):
    """One pw x ph part per colour, laid left to right. frames: list of (part, yoff);
    anims: list of lists of (repeat, frame)."""
    o = Out().ubyte(len(colours))
    for i in range(len(colours)):
        o.ubyte(ph).ubyte(pw).short(i * pw, 0)
    o.ubyte(len(frames))
    for part, yoff in frames:
        o.ubyte(3).byte(*box).byte(0, 0).byte(*hit).byte(0, 0)
        o.byte(part, 1).short(-(pw // 2), yoff)   # mode 1: x,y is the part's bottom edge
    o.ubyte(len(anims))
    for a in anims:
        o.ubyte(2 * len(a)).byte(*[r for r, _ in a]).byte(*[f for _, f in a])
    put('/n/%d.hy' % sid, o.b)
    put('/n/%d.png' % sid, png(pw * len(colours), ph,
                               [(i * pw, 0, pw, ph, c) for i, c in enumerate(colours)]))


def make_sprites():
    # hero: frames d (stand), 4+d (step), 8+d (sword flight, lifted) for d = up, down, left, right
    hero = [0x3060C0, 0x3870D0, 0x4080E0, 0x4890F0, 0x2050A0, 0x2858B0, 0x3068C0, 0x3878D0,
            0xC0A030, 0xD0B040, 0xE0C050, 0xF0D060]
    frames = [(i, -6 if i >= 8 else 0) for i in range(12)]
    anims = ([[(1, d)] for d in range(4)] + [[(2, d), (2, 4 + d)] for d in range(4)]
             + [[(1, 8 + d)] for d in range(4)])
    sprite(1, 24, 32, hero, frames, anims, (0, -12, 12, -32), (2, -7, 7, -7))
    for sid, base in ((2, 0x50B050), (3, 0xB05050)):   # pets: stand 0..3, walk 4..7
        cols = [base + 0x080808 * k for k in range(8)]
        sprite(sid, 20, 20, cols, [(i, 0) for i in range(8)],
               [[(1, d)] for d in range(4)] + [[(2, d), (2, 4 + d)] for d in range(4)],
               (2, -10, 10, -20), (2, -7, 7, -7))
    sprite(4, 24, 32, [0x8A6A40, 0x9A7A50], [(0, 0), (1, 0)], [[(1, 0)], [(3, 0), (3, 1)]],
           (10, -20, 20, -40), (4, -10, 10, -8))
    sprite(5, 28, 28, [0x7A2A7A, 0x9A3A9A], [(0, 0), (1, 0)], [[(2, 0), (2, 1)], [(1, 0), (1, 1)]],
           (70, -70, 70, -70), (4, -12, 12, -20))
    sprite(6, 32, 40, [0x6A4A2A], [(0, 0)], [[(1, 0)]], (10, -22, 22, -46), (4, -16, 16, -36))
    sprite(7, 24, 20, [0xA07030, 0xD0A040], [(0, 0), (1, 0)], [[(1, 0)], [(1, 1)]],
           (6, -17, 17, -24), (2, -13, 13, -20))
    small = (0, -8, 8, -16)
    sprite(300, 16, 16, [0xF0F0F0, 0xF0C040, 0x60A0F0, 0xF06060], [(i, 0) for i in range(4)],
           [[(1, (k + j) % 4) for j in range(2 + k % 3)] for k in range(8)], small, small)
    sprite(301, 16, 16, [0xE0E080, 0x80E0E0, 0xE080E0, 0x80E080], [(i, 0) for i in range(4)],
           [[(1, k % 4), (1, (k + 1) % 4)] for k in range(8)], small, small)
    sprite(97, 16, 16, [0xD0D0D0, 0xF0E060, 0xF8F0A0, 0xF0E060], [(i, 0) for i in range(4)],
           [[(1, 0)], [(1, 1), (1, 2), (1, 3)]], small, small)


# ---------------------------------------------------------------- maps and worlds

GRASS, PATH, WALL, WATER, DARK, SAND, FLOOR, GLOW = range(8)
EMPTY = 63


def make_sheets():
    base = [0x4C8C3C, 0xB89A64, 0x6A6A72, 0x3A6AB8, 0x3A7030, 0xD8C890, 0x8A5A34, 0x8A60C0,
            0x9A3A30, 0xE8E8F0, 0x5A5A40, 0x2A4A80, 0x7AAA5A, 0xA08060, 0x505060, 0xC0C0A0]
    put('/m/1m.png', png(128, 32, [(i % 8 * 16, i // 8 * 16, 16, 16, c) for i, c in enumerate(base)]))
    deco = [0xF0D040, 0xE05050, 0x2E5A24, 0x909090, 0xF0F0F0, 0xC080F0, 0x60D0F0, 0xA06030]
    put('/m/1c.png', png(128, 32, [(i % 8 * 16 + 4, i // 8 * 16 + 4, 8, 8, deco[i % 8])
                                   for i in range(16)]))


def build_map(w, h, walls, waters, paths, triggers, decos):
    base = [[GRASS] * w for _ in range(h)]
    over = [[EMPTY] * w for _ in range(h)]
    flag = [[-1] * w for _ in range(h)]

    def fill(rect, tile, fl):
        x0, y0, x1, y1 = rect
        for y in range(y0, y1 + 1):
            for x in range(x0, x1 + 1):
                base[y][x] = tile
                if fl is not None:
                    flag[y][x] = fl
    for r in paths:
        fill(r, PATH, None)
    fill((0, 0, w - 1, 0), WALL, 0)
    fill((0, h - 1, w - 1, h - 1), WALL, 0)
    fill((0, 0, 0, h - 1), WALL, 0)
    fill((w - 1, 0, w - 1, h - 1), WALL, 0)
    for r in walls:
        fill(r, WALL, 0)
    for r in waters:
        fill(r, WATER, 0)
    for r, fl in triggers:
        fill(r, GLOW, fl)
    for x, y, d in decos:
        over[y][x] = d
    o = Out().byte(w, h)
    for y in range(h):
        for x in range(w):
            o.ubyte(base[y][x]).ubyte(over[y][x])
    for y in range(h):
        o.byte(*flag[y])
    return o.b


BOUNDS = (60, -60, 60, -60)   # boundTop, boundRight, boundLeft, boundBottom (generous)


def obj(sprite_id, x, y, anim, flags, *extra):
    return (sprite_id, x, y, bytes(b & 255 for b in (anim, flags) + BOUNDS + extra))


def party(x, y):
    return [obj(1, x, y, 1, 0x12, 0),        # the one ground object: hero, slot 0, scriptId 0
            obj(2, x - 20, y, 1, 0x01),      # pets: inactive, slots 1 and 2
            obj(3, x - 36, y, 1, 0x01)]


def special(sprite_id, x, y, box, kind, progress, flag_index):
    data = Out().byte(0, 0x40).short(*box).byte(kind, progress, flag_index)  # frame box as shorts
    return (sprite_id, x, y, bytes(data.b))


WORLDS = {
    1: (1, party(64, 64) + [
        obj(4, 200, 96, 0, 0x0A, 5),                      # talking NPC, scriptId 5
        obj(6, 560, 300, 0, 0x22, 0, 7, 0, 0, 0),         # door, linkedId 7
        special(7, 120, 200, (2, -13, 13, -20), 2, 0, 3),  # chest giving item 2
        obj(7, 300, 200, 1, 0x82, 0, 4),                  # interactive object, linkedId 4
    ]),
    2: (2, party(64, 64) + [
        obj(5, 300, 150, 0, 0x06, 3, 1, 0, 40, 0),        # patrol monster, level 3
        obj(5, 450, 260, 0, 0x06, 5, 0, 1, 0, 30),        # patrol monster, level 5
        obj(6, 160, 300, 0, 0x22, 0, 8, 0, 0, 0),         # door back, linkedId 8
    ]),
}

MAPS = {
    1: (48, 30, dict(walls=[(26, 8, 29, 11), (8, 20, 11, 23), (38, 6, 41, 9)],
                     waters=[(22, 20, 25, 24)],
                     paths=[(1, 4, 19, 4), (22, 4, 46, 4), (34, 5, 35, 18)],
                     triggers=[((20, 4, 21, 4), 9)],
                     decos=[(6, 8, 0), (15, 14, 1), (30, 15, 2), (40, 26, 3), (3, 25, 0), (7, 12, 7)])),
    2: (44, 26, dict(walls=[(10, 8, 13, 10), (30, 20, 33, 22)], waters=[(34, 4, 38, 7)],
                     paths=[(1, 4, 42, 4)], triggers=[], decos=[(7, 15, 2), (20, 20, 3)])),
}


def make_maps_worlds():
    make_sheets()
    for mid, (w, h, kw) in MAPS.items():
        put('/m/%d.hy' % mid, build_map(w, h, **kw))
    for wid, (mid, objs) in WORLDS.items():
        o = Out().byte(mid, 1, 1).ubyte(len(objs))
        for sid, x, y, cfg in objs:
            o.short(sid, x, y).byte(len(cfg))
            o.b += cfg
        put('/w/%d.hy' % wid, o.b)


# ---------------------------------------------------------------- scripts

SCRIPTS = {
    1: ([[3, 1, 1, 0, 0],                     # 0 opening header: map 1, flag 0 == 0
         [2, 0, 0, 0],                        # 1
         [10, 0, 90, 90, 64, 64, 3, 2, 1],    # 2 hero (scriptId 0) walks right to (90,64)
         [1, 100, 100, 90, 90, 4],            # 3 camera scroll
         [2, 6, 1, 1],                        # 4
         [29, 2, 2, 2],                       # 5 choice: texts 2 and 3
         [31, 0, 2],                          # 6 choice 0 -> 7, choice 1 -> 9
         [2, 6, 4, 4],                        # 7
         [11, 9, 9],                          # 8 continue at 10
         [2, 6, 5, 5],                        # 9
         [55, 0, 0],                          # 10 flag 0 = 1
         [17, -2],                            # 11 pet 1 joins
         [2, 6, 6, 6],                        # 12
         [4],                                 # 13
         [14, 5, 1, 2, 0],                    # 14 NPC header (scriptId 5), first talk
         [2, 6, 7, 7],                        # 15
         [19, -101, 1, 1],                    # 16 gives seed 100
         [55, 2, 0],                          # 17 flag 2 = 1: the seed is given once
         [4],                                 # 18
         [14, 7, 0],                          # 19 door header (linkedId 7)
         [8, 0, 2, 0, 40, 60, 120, 120, 1],   # 20 to map 2
         [4],                                 # 21
         [42, 9, 2, 1, 0, 1, 20, 40, 20, 40, 1, 60],  # 22 trigger tile header (cell flag 9)
         [2, 0, 9, 9],                        # 23
         [4]],                                # 24
        ['今天是我第一次离开家门。',
         '少年，你可愿踏上修行之路？',
         '愿意，我想试一试。',
         '让我再想一想。',
         '好，有志气！',
         '不急，修行之路很长。',
         '一只小灵兽跑了过来，愿意跟随你。',
         '这颗种子送给你，种在药园里吧。',
         '好好照料，它会长成灵草。',
         '前方灵气太重，暂时无法通过。']),
    2: ([[14, 8, 0],                          # 0 door header (linkedId 8)
         [8, 0, 1, 0, 100, 110, 100, 110, 1],  # 1 back to map 1
         [4],                                 # 2
         [3, 2, 1, 1, 0],                     # 3 first entry: map 2, flag 1 == 0
         [5, 1, 6, 6, 0],                     # 4 shake
         [5, 0, 8, 0, 0],                     # 5 white flash
         [6, 10],                             # 6 fade
         [13, 0, 1],                          # 7 bubble over the hero
         [7, 2, 1],                           # 8 animation on the hero, waited for
         [9, 0, 1],                           # 9 hero animation 1 to its end
         [44, 10, 0],                         # 10 wait 10 frames
         [2, 0, 0, 0],                        # 11
         [24, 5, 0], [28, 5, 0], [36, 5, 0],  # 12-14 flag stores C, G, W
         [30, 5, 1],                          # 15 G 5 set: nothing skipped
         [19, -2, 10, 10],                    # 16 10 灵气
         [61], [66, 10], [67, 3, 6], [62],    # 17-20 a wait and a shake side by side
         [57],                                # 21 battle picture until a key
         [0, 2, 1, 2, 2],                     # 22 scripted battle: two level-2 enemies
         [55, 1, 0],                          # 23 flag 1 = 1
         [20, 2],                             # 24 task progress 2
         [51, 6, 0, 0],                       # 25 dark flash
         [43, -1], [45], [70, 0], [70, 1], [71, 1], [72, 0],  # 26-31 level cap off, settings
         [25],                                # 32 sword flight
         [16, 100, 100, 70, 70, 2, -1, 1],    # 33 fly to (100,70)
         [26],                                # 34 land
         [12, 110, 110, 70, 70, 2, -1, 1],    # 35 walk to (110,70)
         [60, 0, 1],                          # 36 an injected FIRE
         [61], [65, 80, 80, 80, 80, 1], [68, 10, 0, 1, 100, 100], [62],  # 37-40 side by side
         [21, 0, 1],                          # 41 fragments over the hero (the one fragment
                                              #    sprite is free again once 65 is done)
         [35, 3, -1],                         # 42 shake until stopped
         [2, 6, 2, 2],                        # 43
         [35],                                # 44 stop the shake
         [54, -1, 5, 2, 2], [56, -1, 5, 2, 2],  # 45-46 stone 2 in and out of slot 5
         [40, 1], [2, 6, 3, 3], [40, 0],      # 47-49 a line in the temporary scene
         [58, 1, 1], [59],                    # 50-51 the ending picture until a key
         [38],                                # 52 hand-over
         [32]],                               # 53 back to free play facing right
        ['山路上常有妖兽出没。', '妖兽来袭！打败它们！', '地面在震动……', '四周忽然一片寂静。']),
}
HEADERS = (3, 14, 42, 37, 27)


def make_scripts():
    o = Out()
    for strings in (['与村口的老人交谈', '在药园种下种子', '走出村子', '击败山路上的妖兽'],
                    ['少年', '老人', '灵兽'], ['存档成功', '灵石不足', '背包已满']):
        o.ubyte(len(strings))
        for s in strings:
            o.utf(s)
    put('/s/n.hy', o.b)
    for sid, (events, texts) in SCRIPTS.items():
        o = Out().byte(1, 0).int(len(events))
        for e in events:
            o.ubyte(len(e)).byte(*e)
        o.int(len(texts))
        for t in texts:
            o.utf(t)
        put('/s/e%d.hy' % sid, o.b)


# ---------------------------------------------------------------- UI art and music

def make_ui():
    full = (640, 360)
    for name, col in (('/u/ui_bg1', 0x1A1E2A), ('/u/ui_bg2', 0x22182A), ('/u/ui_bg3', 0x182A22)):
        put(name + '.png', png(*full, bg=col))
    put('/f/F_BG.png', png(*full, [(0, 240, 640, 120, 0x2A3A20)], bg=0x1A2030))
    put('/u/title.png', png(*full, [(0, i * 45, 640, 45, 0x102040 + 0x080604 * i) for i in range(8)]))
    put('/u/ui.png', png(111, 61, [(0, 0, 8, 7, 0xC0A060), (56, 0, 19, 21, 0x806040),
                                    (76, 0, 11, 10, 0xD0C090), (88, 0, 11, 10, 0xD0C090),
                                    (100, 0, 10, 13, 0xE0D0A0), (77, 13, 4, 4, 0xA08050),
                                    (77, 19, 4, 4, 0x705030), (88, 15, 9, 10, 0xB09060),
                                    (100, 15, 9, 10, 0x907040), (0, 30, 111, 31, 0x302820)]))
    put('/u/n1.png', png(130, 18, [(i * 13 + 4, 2, 5, 14, 0xF0F0F0) for i in range(10)]))
    put('/u/n2.png', png(77, 10, [(i * 7 + 2, 1, 3, 8, 0xF0F0F0) for i in range(11)]))
    put('/u/n3.png', png(150, 23, [(i * 15 + 5, 2, 5, 19, 0xF0E0A0) for i in range(10)]))
    put('/u/c.png', png(25, 11, [(0, 0, 11, 11, 0xC0C0C0), (14, 0, 11, 11, 0xE0C060)]))
    put('/u/hud_lr.png', png(140, 75, [(i * 35 + 2, 2, 31, 71, (0x506070, 0x506070, 0xA0B0C0, 0xA0B0C0)[i])
                                       for i in range(4)]))
    put('/u/hud_ud.png', png(300, 35, [(i * 75 + 2, 2, 71, 31, (0x506070, 0x506070, 0xA0B0C0, 0xA0B0C0)[i])
                                       for i in range(4)]))
    cuts = [(74, 80, 77, 77), (96, 11, 50, 50), (9, 85, 50, 50), (33, 27, 50, 50)]
    put('/u/btn.png', png(151, 157, [c + (0x705040, 'oval') for c in cuts]))
    put('/u/btn_p.png', png(151, 157, [c + (0xC0A080, 'oval') for c in cuts]))
    put('/u/label.png', png(206, 109, [c + (0x3A3020,) for c in [(3, 4, 98, 32), (3, 41, 98, 32),
                                       (108, 4, 98, 32), (107, 41, 98, 32), (4, 77, 98, 32), (107, 77, 98, 32)]]))
    put('/u/panel.png', png(116, 282, [(0, 0, 116, 22, 0x5A4020)], bg=0x2A2018))
    put('/u/slot.png', png(40, 106, [(0, 0, 19, 106, 0xE0C060), (21, 0, 19, 106, 0x504830)]))
    put('/u/pets.png', png(445, 87, [(i * 89 + 4, 4, 81, 79, PALETTE[i]) for i in range(5)]))
    put('/u/icons.png', png(36, 121, [(3 + 20 * c, 3 + 15 * r, 13, 13, PALETTE[(r * 2 + c) % 16])
                                      for r in range(8) for c in range(2)]))
    put('/u/plants.png', png(100, 94, [b + (PALETTE[i + 2],) for i, b in enumerate(
        [(10, 15, 11, 12), (55, 2, 21, 36), (80, 13, 14, 14), (31, 6, 23, 23), (50, 39, 50, 53), (2, 40, 45, 54)])]))
    put('/u/petp.png', png(64, 64, [(4, 4, 56, 56, 0x60A070)]))


def make_midi():
    trk = bytearray(b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\xc0\x00')  # tempo 500000, program 0
    for n in (60, 62, 64, 65, 67, 65, 64, 62):
        trk += bytes([0x00, 0x90, n, 80, 0x60, 0x80, n, 0])
    trk += b'\x00\xff\x2f\x00'
    put('/u/1.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(trk)) + trk)


# ---------------------------------------------------------------- --check: re-read every .hy

class In:
    def __init__(self, name):
        with open(os.path.join(ROOT, name.lstrip('/')), 'rb') as f:
            self.d = f.read()
        self.p = 0
        self.name = name

    def get(self, fmt):
        v = struct.unpack_from('>' + fmt, self.d, self.p)[0]
        self.p += struct.calcsize(fmt)
        return v

    def shorts(self, n):
        return [self.get('h') for _ in range(n)]

    def utf(self):
        n = self.get('H')
        s = self.d[self.p:self.p + n].decode('utf-8')
        self.p += n
        return s

    def end(self):
        assert self.p == len(self.d), '%s: %d of %d bytes read' % (self.name, self.p, len(self.d))


def png_size(name):
    with open(os.path.join(ROOT, name.lstrip('/')), 'rb') as f:
        d = f.read()
    assert d[:8] == b'\x89PNG\r\n\x1a\n'
    p = 8
    while p < len(d):  # verify every chunk CRC
        n, tag = struct.unpack_from('>I4s', d, p)
        assert struct.unpack_from('>I', d, p + 8 + n)[0] == zlib.crc32(d[p + 4:p + 8 + n]) & 0xffffffff
        p += 12 + n
    return struct.unpack_from('>II', d, 16)


def check():
    r = In('/d/zk.hy')
    glyphs = r.d[4:4 + r.get('i')]
    r.p += len(glyphs)
    assert len(glyphs) == 192 and not any(glyphs)
    rows = [r.shorts(r.get('h')) for _ in range(r.get('h'))]
    assert len(rows) == 220 and all(2 <= len(x) <= 4 and max(x) < 8 for x in rows)
    r.end()
    r = In('/d/i.hy')
    items = []
    for c in range(4):
        names = [r.shorts(r.get('h')) for _ in range(r.get('b'))]
        items.append([r.shorts(r.get('B')) for _ in range(r.get('b'))])
        assert all(max(x) < 8 for x in names) and all(len(x) <= 17 for x in items[c])
    assert [len(x) for x in items] == [9, 36, 1, 4] and all(len(x) == 9 for x in items[0])
    assert items[1][1][3:5] == [1, 119] and items[1][0][3] == 2
    r.end()
    r = In('/d/wk.hy')
    steps = [r.shorts(r.get('B')) for _ in range(r.get('b'))]
    n = r.get('b')
    skills = [r.shorts(r.get('h')) for _ in range(n)]
    levels = [r.shorts(r.get('B')) for _ in range(n)]
    assert len(steps) == 6 and len(skills) == 8 and all(len(x) == 14 for x in levels)
    r.end()
    sprites = {}
    for sid in (1, 2, 3, 4, 5, 6, 7, 300, 301, 97):
        r = In('/n/%d.hy' % sid)
        parts = [(r.get('B'), r.get('B'), r.get('h'), r.get('h')) for _ in range(r.get('B'))]
        frames = []
        for _ in range(r.get('B')):
            k = r.get('B')
            frames.append([r.d[r.p + 6 * j:r.p + 6 * j + 6] for j in range(k)])
            r.p += 6 * k
        anims = []
        for _ in range(r.get('B')):
            L = r.get('B')
            a = struct.unpack_from('>%db' % L, r.d, r.p)
            r.p += L
            assert L % 2 == 0 and L > 0
            anims.append(a)
        r.end()
        w, h = png_size('/n/%d.png' % sid)
        assert all(x + pw <= w and y + ph <= h for ph, pw, x, y in parts)
        assert all(len(f) >= 3 and all(row[0] < len(parts) for row in f[2:]) for f in frames)
        assert all(f < len(frames) for a in anims for f in a[len(a) // 2:])
        sprites[sid] = len(anims)
    assert [sprites[k] for k in (1, 2, 3, 4, 5, 6, 7, 300, 301, 97)] == [12, 8, 8, 2, 2, 1, 2, 8, 8, 2]
    flags = {}
    for mid in MAPS:
        r = In('/m/%d.hy' % mid)
        w, h = r.get('b'), r.get('b')
        tiles = r.d[r.p:r.p + 2 * w * h]
        r.p += 2 * w * h
        flags[mid] = (w, h, struct.unpack_from('>%db' % (w * h), r.d, r.p))
        r.p += w * h
        assert all((t & 63) < 16 or t == EMPTY for t in tiles) and not any(t & 0xC0 for t in tiles)
        r.end()
    for wid in WORLDS:
        r = In('/w/%d.hy' % wid)
        mid = r.get('b')
        r.get('b'), r.get('b')
        w, h, fl = flags[mid]
        seen = reach(w, h, fl, 64 // 16, 64 // 16)
        objs = []
        for _ in range(r.get('B')):
            sid, x, y = r.get('h'), r.get('h'), r.get('h')
            cfg = r.d[r.p + 1:r.p + 1 + r.get('b')]
            r.p += len(cfg)
            want = 13 if cfg[1] & 0x40 else 7 if cfg[1] & 0x18 else 11 if cfg[1] & 0x24 else 8 if cfg[1] & 0x80 else 6
            assert len(cfg) == want, (wid, sid, len(cfg), want)
            assert fl[x // 16 + y // 16 * w] == -1 and (x // 16, y // 16) in seen, (wid, sid, x, y)
            objs.append((sid, cfg[1]))
        assert [s for s, f in objs if f & 0x10] == [1] and objs[0] == (1, 0x12)
        assert objs[1][0] == 2 and objs[2][0] == 3
        r.end()
        for i, f in enumerate(fl):  # every trigger tile borders a reachable cell
            if f >= 9:
                x, y = i % w, i // w
                assert any(c in seen for c in ((x - 1, y), (x + 1, y), (x, y - 1), (x, y + 1)))
    r = In('/s/n.hy')
    lists = [[r.utf() for _ in range(r.get('B'))] for _ in range(3)]
    assert [len(x) for x in lists] == [4, 3, 3]
    r.end()
    for sid in SCRIPTS:
        r = In('/s/e%d.hy' % sid)
        r.p += 1 + r.get('b')
        events = []
        for _ in range(r.get('i')):
            n = r.get('B')
            events.append(list(struct.unpack_from('>%db' % n, r.d, r.p)))
            r.p += n
        texts = [r.utf() for _ in range(r.get('i'))]
        r.end()
        for i, e in enumerate(events):
            if e[0] in HEADERS:  # a header's block must reach [4] or [32] before the next header
                j = i + 1
                while events[j][0] not in (4, 32):
                    assert events[j][0] not in HEADERS, (sid, i, j)
                    j += 1
            if e[0] == 42:
                assert len(e) == 10 + 2 * e[3]
            if e[0] in (2, 29):
                assert e[3] + (e[1] - 1 if e[0] == 29 else 0) < len(texts)
    print('check ok: %d files' % len(WRITTEN))


def reach(w, h, fl, sx, sy):
    seen, todo = {(sx, sy)}, [(sx, sy)]
    while todo:
        x, y = todo.pop()
        for c in ((x - 1, y), (x + 1, y), (x, y - 1), (x, y + 1)):
            if 0 <= c[0] < w and 0 <= c[1] < h and c not in seen and fl[c[0] + c[1] * w] == -1:
                seen.add(c)
                todo.append(c)
    return seen


def main():
    make_zk()
    make_items()
    make_skills()
    make_sprites()
    make_maps_worlds()
    make_scripts()
    make_ui()
    make_midi()
    if '--check' in sys.argv:
        check()
    else:
        print('wrote %d files under %s' % (len(WRITTEN), ROOT))


if __name__ == '__main__':
    main()
