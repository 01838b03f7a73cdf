#!/usr/bin/env python3
# Writes every resource the MIDlet loads (flat-colour PNG placeholders, sprite .dat files,
# section maps dm<L><S>.mdb, txt.lng, m.mid) into src/main/resources/.
# Rerun: python3 tools/make_resources.py
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(name, w, h):
    c = zlib.crc32(name.encode())
    rgb = bytes((48 + (c >> s & 0xFF) * 3 // 4) for s in (0, 8, 16))
    raw = (b'\0' + rgb * w) * h
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    put(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def dat(name, rects, frames, cells):
    s = lambda *v: struct.pack('>%dh' % len(v), *v)
    b = s(1, 0) + struct.pack('>i', 0) + struct.pack('>H', 0) + s(len(rects))
    for r in rects:
        b += s(*r)
    b += s(len(frames))
    for parts, _, _ in frames:
        b += struct.pack('>H', len(parts)) + b''.join(s(*p) for p in parts)
    for k in (1, 2):
        b += b''.join(s(*f[k]) for f in frames)
    b += struct.pack('>H', len(cells))
    for steps in cells:
        b += struct.pack('>H', len(steps)) + b''.join(s(*st) for st in steps)
    put(name, b + bytes(len(cells)) + s(*[0] * 4 * len(cells)))


STEPS = {'I': [(0, 3), (0, 3)], 'A': [(0, 2), (1, 1), (0, 2)], 'S': [(0, 2), (1, 2), (1, 2), (0, 2)],
         'H': [(1, 3), (1, 3)], 'F': [(0, 2), (2, 4)], 'L': [(2, 4)], 'G': [(2, 2), (0, 2)], 'W': [(0, 4)]}
NOBOX = (0, 0, 0, 0)


def fighter(name, w, h, spec, arm=True):
    solid, lying = (-w // 3, 4 - h, w // 3, 0), (-w // 2, -12, w // 2, 0)
    hit = (4, 8 - h, 2 * w, -8) if arm else (-w // 2, 4 - h, w // 2 + 8, 0)
    body = (0, 0, -w // 2, -h)
    frames = [([body], solid, NOBOX), ([body] + [(1, 0, w // 2 - 4, -2 * h // 3)] * arm, solid, hit),
              ([(2, 0, -w // 2, -12)], lying, NOBOX)]
    dat(name, [(0, 0, w, h), (0, 0, w - 8, 8), (0, 0, w, 12)], frames, [STEPS[c] for c in spec])


def weapon(i, w, h):
    png('w%d.png' % i, w, h)
    ground = (-w // 2 - 4, -10, w // 2 + 4, 0)
    frames = [([(0, 0, 6, -30)], ground, NOBOX), ([(0, 0, 10, -32)], ground, (4, -40, 64, -8)),
              ([(0, 0, -w // 2, -h)], ground, NOBOX)]
    for pre, spec in (('wh', 'IIIIA'), ('wr', 'IIIIAFGIL'), ('wo', 'L')):
        dat('%s%d.dat' % (pre, i), [(0, 0, w, h)], frames, [STEPS[c] for c in spec])


def simple(name, w, h, parts, cells, solid=NOBOX, hit=NOBOX):
    png(name + '.png', w, h)
    dat(name + '.dat', [(0, 0, w, h)], [([(0, 0, dx, dy)], solid, hit) for dx, dy in parts], cells)


ENEMY = {'r': (0, 1), 'f': (1, 1), 'b': (2, 1), 'm': (3, 2), 'j': (4, 2)}
MAPS = [
    [(16, [8], ['r', 'rf']), (24, [8, 16], ['r', 'fr', 'rr']), (24, [8, 16], ['rf', 'r', 'fr']), (16, [8], ['rf', 'j'])],
    [(16, [8], ['r', 'rb']), (24, [8, 16], ['b', 'fr', 'rb']), (24, [8, 16], ['rf', 'b', 'rr']), (16, [8], ['rb', 'm'])],
    [(16, [8], ['r', 'rb']), (24, [8, 16], ['f', 'br', 'rr']), (24, [8, 16], ['rb', 'f', 'br']), (16, [8], ['rf', 'j'])],
]


def mdb(name, cols, stops, waves):
    objs = [(5, 1, 5, b'')]
    for wave, lo in zip(waves, [0] + stops):
        for k, e in enumerate(wave):
            t, hp, n = ENEMY[e] + (len(objs),)
            extra = bytes([n % 4, hp, n % 5]) if t == 0 else bytes([hp])
            objs.append((t, lo + 4 + 2 * k + (lo == 0), 4 + n % 2, extra))
    tiles = bytes([0] * cols * 3 + [1] * cols * 4)
    m = len(stops)
    b = bytes([cols, 7]) + tiles + struct.pack('>h', m) + bytes(m) + bytes(stops) + bytes(m)
    b += bytes([len(objs)]) + bytes(len(objs)) + bytes(o[1] for o in objs) + bytes(o[2] for o in objs)
    put(name, b + b''.join(bytes([o[0]]) + o[3] + bytes(4) for o in objs))


TEXTS = ['开启声音？', '是', '否', '选择', '新游戏', '帮助', '声音：', '关于', '退出', '返回',
         '方向键或2、4、6、8键移动，5键或确认键攻击，靠近武器或道具时按5键拾取。'
         '0键必杀，*键能量迸发。打倒前方所有敌人后继续前进。',
         '街头格斗动作游戏。击败各关头目，夺回城市的和平。', '确定退出游戏吗？', '载入中...', '开', '关',
         '开始', '', '', '返回游戏', '主菜单', '确定返回主菜单吗？', '继续',
         '开始新游戏将清除进度，是否继续？', '按任意键继续', '更多游戏', '第一关 街头', '第二关 公路',
         '第三关 总部', '街头混混横行霸道，打倒他们，击败小丑！', '公路上飞车党出没，击败摩托车手！',
         '闯入敌人总部，最终击败小丑！', '主菜单', '恭喜通关！城市恢复了和平。']


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, w, h in [('arrow', 32, 8), ('box', 8, 16), ('240', 16, 16), ('menuback', 176, 208),
                       ('logo', 128, 48), ('go', 24, 16), ('coin', 12, 12), ('num0', 80, 10),
                       ('num1', 60, 8), ('num2', 60, 8), ('num3', 66, 9), ('head', 16, 16), ('a0', 12, 12),
                       ('shadow0', 24, 6), ('shadow1', 12, 4), ('win', 96, 32), ('fail', 96, 32),
                       ('im0', 64, 32), ('im1', 64, 32), ('im2', 64, 32), ('hero', 32, 48),
                       ('rogue', 32, 48), ('fat', 40, 52), ('bitch', 28, 46), ('moto', 56, 36),
                       ('joker', 32, 52)]:
        png(name + '.png', w, h)
    for name, w, h, spec in [('hero', 32, 48, 'IIIIAAAAAFLGSIIISSSWWWIIIW'), ('r1', 32, 48, 'IIIIAFGIL'),
                             ('r2', 28, 46, 'IIIIAFGIL'), ('fat', 40, 52, 'IIIWSFGILI'),
                             ('bitch', 28, 46, 'IIIAAFGIL'), ('joker', 32, 52, 'IIIIAFGILIII')]:
        fighter(name + '.dat', w, h, spec)
    fighter('moto.dat', 56, 36, 'IHIWHII', arm=False)
    for i, (w, h) in enumerate([(24, 6), (16, 4), (20, 10), (28, 5), (32, 3)]):
        weapon(i, w, h)
    png('effect.png', 24, 24)
    spark, glow = (0, 2), (1, 2)
    dat('e.dat', [(0, 0, 12, 12), (0, 0, 24, 24)], [([(0, 0, -6, -6)], NOBOX, NOBOX), ([(1, 0, -12, -12)], NOBOX, NOBOX)],
        [[(1, 3)] * 4, [spark, glow, glow, spark]] + [[spark, glow]] * 4 + [[spark, glow, glow, spark]])
    simple('item', 16, 16, [(-8, -16)], [[(0, 4)], [(0, 4)]], solid=(-8, -16, 8, 0))
    simple('ie', 16, 16, [(-8, -32)], [[(0, 2), (0, 2)]] * 2)
    simple('bomb', 40, 40, [(-20, -44)], [[(0, 3)] * 4])
    simple('fire', 16, 24, [(-8, -40)], [[(0, 2), (0, 2)]])
    simple('grenade', 8, 8, [(-4, -8)], [[(0, 2)]], solid=(-4, -8, 4, 0), hit=(-6, -10, 6, 0))
    simple('bombexplore', 32, 32, [(-16, -32)], [[(0, 2)] * 3], hit=(-16, -32, 16, 0))
    simple('train', 176, 32, [(-44, -32), (-88, -32), (-132, -32), (-176, -32), (0, -32)],
           [[(0, 2), (1, 2), (2, 2), (3, 2)], [(4, 4)], [(4, 2), (0, 2), (1, 2), (2, 2), (3, 2)]])
    for lv, sections in enumerate(MAPS):
        for sec, m in enumerate(sections):
            mdb('dm%d%d.mdb' % (lv, sec), *m)
    put('txt.lng', struct.pack('>h', len(TEXTS)) + b''.join(
        struct.pack('>H', len(t.encode())) + t.encode() for t in TEXTS))
    track = b'\x00\xff\x51\x03\x07\xa1\x20\x83\x00\xff\x2f\x00'
    put('m.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


main()
