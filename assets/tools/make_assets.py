#!/usr/bin/python3
"""Builds the placeholder art of assets/: bitmap fonts, UI pack atlases and layouts, icon atlases,
the skin, frame sheets of avatars and effects, map layers, Spine skeletons and silent music.

Run from anywhere, after make_data.py (the art follows the data's ids and paths):
    /usr/bin/python3 assets/tools/make_data.py && /usr/bin/python3 assets/tools/make_assets.py [step...]
It needs Debian's python3-pil, fonts-dejavu-core, fonts-droid-fallback and sox. Everything written here is derived from the
text files beside it (data/, ui-packs.txt: the regions and layout keys the code asks for per pack,
layouts/<pack>.json: hand placements), so the output can be rebuilt at any time. Pictures are plain
placeholders: one solid shape each, a word on buttons, state colours that differ (up / over / down,
grey when disabled).
"""
import json
import os
import re
import subprocess
import sys

from PIL import Image, ImageDraw, ImageFont

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TOOLS = os.path.join(ROOT, "tools")
DEJAVU = "/usr/share/fonts/truetype/dejavu/"


def out(path):
    full = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    return full


def save_png(img, path, colors=64):
    """Pictures are stored as 8-bit palette PNGs (libGDX expands them to RGBA on load)."""
    if colors and img.mode == "RGBA":
        img = img.quantize(colors=colors, method=Image.FASTOCTREE)
    img.save(out(path), optimize=True)


# ----------------------------------------------------------------------------------------------
# Fonts: AngelCode BMFont text files rendered from DejaVu, ASCII + Cyrillic + the punctuation the
# texts use.

GLYPHS = "".join(chr(c) for c in range(32, 127)) + "Ёё" + "".join(chr(c) for c in range(0x410, 0x450)) \
    + "«»°±²·×‑–—“”•…№→−★≤≥【】"
# DejaVu has no CJK brackets (the chat lines' channel prefix): they come from Droid Sans Fallback.
FALLBACK, FALLBACK_GLYPHS = "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf", "【】"

# name -> (ttf, pixel size): every font file the code opens (ui12/ui16 also serve the skin). The
# sign/shop/forge/chat fonts are drawn by the code at half scale, so they are rendered at twice the size
# their name gives. The ui fonts are the condensed face: the code sets many captions in fixed boxes
# (the auction's "Золото", fame card rows) that a word in the wide face runs past.
FONTS = {"sign": ("DejaVuSans-Bold.ttf", 40)}
for n in (12, 16, 27):
    FONTS["ui%d" % n] = ("DejaVuSansCondensed.ttf", n)
for n in (14, 16):
    FONTS["chat%d" % n] = ("DejaVuSans.ttf", 2 * n)
for n in (12, 14, 16, 18, 20, 24):
    FONTS["forge%d" % n] = ("DejaVuSans-Bold.ttf", 2 * n)
# the smallest (the Namai forge's material counts, 82 wide, and the HUD's bold 12) in the condensed bold
# face a little under twice its size, where "Не требуется" fits its box (in the wide face it ran to 92)
FONTS["forge12"] = ("DejaVuSansCondensed-Bold.ttf", 23)
for n in (14, 16, 18, 20, 24):
    FONTS["shop%d" % n] = ("DejaVuSans.ttf", 2 * n)
for n in (20, 40):
    FONTS["shop%dbold" % n] = ("DejaVuSans-Bold.ttf", 2 * n)


def make_font(name, ttf, size):
    font = ImageFont.truetype(DEJAVU + ttf, size)
    ascent, descent = font.getmetrics()
    fallback = ImageFont.truetype(FALLBACK, size)
    glyphs = []
    for ch in GLYPHS:
        f = fallback if ch in FALLBACK_GLYPHS else font
        box = f.getbbox(ch)
        w, h = max(0, box[2] - box[0]), max(0, box[3] - box[1])
        img = None
        if w > 0 and h > 0:
            img = Image.new("L", (w, h), 0)
            ImageDraw.Draw(img).text((-box[0], -box[1]), ch, font=f, fill=255)
        shift = ascent - f.getmetrics()[0]  # the fallback's glyphs sit on DejaVu's baseline
        glyphs.append((ch, (box[0], box[1] + shift) + tuple(box[2:]), w, h, img, int(round(f.getlength(ch)))))
    # shelf packing into a page 256 (or 512) wide
    width = 256 if size <= 16 else 512 if size <= 40 else 1024
    x = y = 1
    row = 0
    places = []
    for ch, box, w, h, img, adv in glyphs:
        if x + w + 1 > width:
            x, y, row = 1, y + row + 1, 0
        places.append((x, y))
        x += w + 1
        row = max(row, h)
    height = y + row + 1
    page = Image.new("RGBA", (width, height), (255, 255, 255, 0))
    lines = [
        'info face="%s" size=%d bold=%d italic=0 charset="" unicode=1 stretchH=100 smooth=1 aa=1 '
        'padding=0,0,0,0 spacing=1,1' % (ttf[:-4], size, 1 if "Bold" in ttf else 0),
        "common lineHeight=%d base=%d scaleW=%d scaleH=%d pages=1 packed=0" % (ascent + descent, ascent, width, height),
        'page id=0 file="%s.png"' % name,
        "chars count=%d" % len(glyphs),
    ]
    for (ch, box, w, h, img, adv), (px, py) in zip(glyphs, places):
        if img is not None:
            page.paste(Image.new("RGBA", (w, h), (255, 255, 255, 255)), (px, py), img)
        else:
            px = py = 0
        lines.append("char id=%d x=%d y=%d width=%d height=%d xoffset=%d yoffset=%d xadvance=%d page=0"
                     % (ord(ch), px, py, w, h, box[0] if w else 0, box[1] if h else 0, adv))
    with open(out("font/%s.fnt" % name), "w") as f:
        f.write("\n".join(lines) + "\n")
    save_png(page, "font/%s.png" % name)


def fonts():
    for name, (ttf, size) in FONTS.items():
        make_font(name, ttf, size)


# ----------------------------------------------------------------------------------------------
# Atlases: libGDX TextureAtlas text files, one page, shelf packed.

def pack_atlas(page_name, regions, atlas_path, max_width=1024, filter="Linear"):
    """regions: list of (name, PIL image, extra lines). Identical images share one spot; each spot
    has its edge pixels repeated around it, so linear filtering shows no seam."""
    spots = {}
    unique = []
    for name, img, extra in regions:
        key = (img.size, img.tobytes())
        if key not in spots:
            spots[key] = len(unique)
            unique.append(img)
    order = sorted(range(len(unique)), key=lambda i: -unique[i].size[1])
    width = 16
    for img in unique:
        width = max(width, img.size[0] + 4)
    width = max(width, min(max_width, int((sum((i.size[0] + 2) * (i.size[1] + 2) for i in unique) * 1.3) ** 0.5) + 4))
    x = y = 2
    row = 0
    where = {}
    for i in order:
        w, h = unique[i].size
        if x + w + 2 > width:
            x, y, row = 2, y + row + 2, 0
        where[i] = (x, y)
        x += w + 2
        row = max(row, h)
    height = y + row + 2
    page = Image.new("RGBA", (width, height), (0, 0, 0, 0))
    for i, img in enumerate(unique):
        px, py = where[i]
        w, h = img.size
        page.paste(img.resize((w + 2, h + 2), Image.NEAREST).crop((0, 0, w + 2, h + 2)), (px - 1, py - 1))
        page.paste(img.crop((0, 0, w, 1)), (px, py - 1))
        page.paste(img.crop((0, h - 1, w, h)), (px, py + h))
        page.paste(img.crop((0, 0, 1, h)), (px - 1, py))
        page.paste(img.crop((w - 1, 0, w, h)), (px + w, py))
        page.paste(img, (px, py))
    save_png(page, os.path.join(os.path.dirname(atlas_path), page_name))
    lines = [page_name, "size:%d,%d" % (width, height), "format:RGBA8888", "filter:%s,%s" % (filter, filter), "repeat:none"]
    for name, img, extra in regions:
        px, py = where[spots[(img.size, img.tobytes())]]
        lines.append(name)
        lines.append("bounds:%d,%d,%d,%d" % (px, py, img.size[0], img.size[1]))
        lines.extend(extra)
    with open(out(atlas_path), "w") as f:
        f.write("\n".join(lines) + "\n")


def rgb(hexcolor, alpha=255):
    """RRGGBB or RRGGBBAA."""
    if len(hexcolor) == 8:
        alpha = int(hexcolor[6:8], 16)
    return (int(hexcolor[0:2], 16), int(hexcolor[2:4], 16), int(hexcolor[4:6], 16), alpha)


def solid(w, h, color):
    return Image.new("RGBA", (max(1, w), max(1, h)), rgb(color) if isinstance(color, str) else color)


_label_fonts = {}


def label_font(size):
    if size not in _label_fonts:
        _label_fonts[size] = ImageFont.truetype(DEJAVU + "DejaVuSans-Bold.ttf", size)
    return _label_fonts[size]


def box(w, h, fill, border=None, word=None, ink="FFFFFF"):
    """A solid rectangle with a 1-2 px border and an optional word centred on it."""
    w, h = max(1, int(w)), max(1, int(h))
    img = Image.new("RGBA", (w, h), rgb(fill))
    d = ImageDraw.Draw(img)
    if border and w > 4 and h > 4:
        d.rectangle([0, 0, w - 1, h - 1], outline=rgb(border), width=2 if min(w, h) > 24 else 1)
    if word and w >= 12 and h >= 8:
        size = max(7, min(int(h * 0.5), 18))
        while size > 7 and label_font(size).getlength(word) > w - 4:
            size -= 1
        font = label_font(size)
        tw = font.getlength(word)
        if tw <= w - 2:
            b = font.getbbox(word)
            d.text(((w - tw) / 2, (h - (b[3] - b[1])) / 2 - b[1]), word, font=font, fill=rgb(ink))
    return img


def _word_layer(w, h, word, ink="FFFFFF"):
    layer = Image.new("RGBA", (w, h), (0, 0, 0, 0))
    size = max(7, min(int(h * 0.3), 18))
    while size > 7 and label_font(size).getlength(word) > w - 4:
        size -= 1
    font = label_font(size)
    b = font.getbbox(word)
    ImageDraw.Draw(layer).text(((w - font.getlength(word)) / 2, (h - (b[3] - b[1])) / 2 - b[1]), word, font=font,
                               fill=rgb(ink))
    return layer


def figure(w, h, color, word=None):
    """A standing figure: a head disc over a rounded body, feet at the bottom edge."""
    img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    head = max(4, min(w, h) // 3)
    d.ellipse([(w - head) // 2, 0, (w + head) // 2, head], fill=rgb(shade(color, 1.4)))
    d.rounded_rectangle([w // 6, head + 2, w - 1 - w // 6, h - 1], radius=max(2, w // 5), fill=rgb(color))
    if word:
        layer = _word_layer(w, h - head, word)
        img.alpha_composite(layer, (0, head))
    return img


def triangle(w, h, color, direction="down"):
    img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
    pts = {"down": [(0, 0), (w - 1, 0), (w // 2, h - 1)], "up": [(w // 2, 0), (w - 1, h - 1), (0, h - 1)],
           "left": [(w - 1, 0), (w - 1, h - 1), (0, h // 2)], "right": [(0, 0), (w - 1, h // 2), (0, h - 1)]}[direction]
    ImageDraw.Draw(img).polygon(pts, fill=rgb(color))
    return img


def disc(w, h, color):
    img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
    ImageDraw.Draw(img).ellipse([0, 0, w - 1, h - 1], fill=rgb(color))
    return img


# ----------------------------------------------------------------------------------------------
# Skin ui/skin/game.json: a white region tinted for every drawable, fonts ui12/ui16, every style
# name the code looks up.

def skin():
    regions = [
        ("white", solid(4, 4, "FFFFFF"), []),
        # the windows' ground: 26 px sides clear the relic tab that the bag window's frame carries
        ("frame", solid(56, 4, "FFFFFF"), ["split:26,26,0,0"]),
        ("arrow", triangle(24, 24, "FFFFFF", "right"), []),  # the guide turns it from pointing right
        ("knob", box(10, 24, "C8B48C", "6E5A3C"), []),
        ("checkOn", box(18, 18, "3C9A3C", "E8E0C8", "✓"), []),
        ("checkOff", box(18, 18, "4A4036", "E8E0C8"), []),
        ("sliderKnob", disc(18, 18, "E8C070"), []),
        ("close", box(36, 35, "9A2F2F", "E8D8B8", "X"), []),
        ("close-over", box(36, 35, "C04040", "FFF0D0", "X"), []),
        ("close-down", box(36, 35, "6A1F1F", "E8D8B8", "X"), []),
        ("left", triangle(28, 36, "E8C070", "left"), []),
        ("right", triangle(28, 36, "E8C070", "right"), []),
    ]
    pack_atlas("game.png", regions, "ui/skin/game.atlas", filter="Nearest")
    tint = {  # drawable -> colour of the white region
        "panel": "2E2620F0", "tipline": "C8A060FF", "window": "4A3C2EFF", "window-title": "6B4A2BFF",
        "slot": "4A4036FF", "slotHover": "7A6A50FF", "rowOdd": "FFFFFF14", "filter-bar": "5A4632FF",
        "dialogDim": "00000099", "portrait": "8A7050FF", "portrait-select": "F0D070FF",
        "guide-rect": "F0D07099", "btnUp": "6B4A2BFF", "btnOver": "8F6638FF", "btnDown": "47301BFF",
        "btnDisabled": "555555FF", "btnChecked": "3F6B2BFF", "accentUp": "2B5A8AFF", "accentOver": "3A73ADFF",
        "accentDown": "1C3D60FF", "field": "1E1A16FF", "cursor": "F0E6D2FF", "selection": "4A78B0AA",
        "track": "2A2420FF", "barFill": "3A78C8FF", "tooltip": "201A14F0", "scrollTrack": "00000033",
        "hScrollKnob": "C8B48CFF", "window-light": "E8DCC0F5",
    }
    colors = {"white": "FFFFFFFF", "gray": "A0A0A0FF", "yellow": "F5D25AFF", "beige": "E6D2AAFF",
              "online": "7CDC6EFF", "offline": "8C8C8CFF", "gold": "F0C868FF", "disabled": "8A8A8AFF"}
    drawables = {}
    for name, color in tint.items():
        drawables[name] = {"name": "frame" if name == "window" else "white", "color": {"hex": color}}
    drawables["guide-arrow"] = {"name": "arrow", "color": {"hex": "F0D070FF"}}
    label = lambda font, color: {"font": font, "fontColor": color}
    button = lambda up, over, down, checked=None: dict(
        {"font": "default-font", "fontColor": "white", "disabledFontColor": "disabled", "up": up, "over": over,
         "down": down, "disabled": "btnDisabled"}, **({"checked": checked, "checkedOver": checked} if checked else {}))
    data = {
        "BitmapFont": {"default-font": {"file": "font/ui12.fnt"}, "title-font": {"file": "font/ui16.fnt"}},
        "Color": {k: {"hex": v} for k, v in colors.items()},
        "TintedDrawable": drawables,
        "LabelStyle": {
            "default": label("default-font", "white"), "gray": label("default-font", "gray"),
            "yellow": label("default-font", "yellow"), "beige": label("default-font", "beige"),
            "online": label("default-font", "online"), "offline": label("default-font", "offline"),
            "title": label("title-font", "gold"), "titleWhite": label("title-font", "white"),
            "caption": label("title-font", "beige"),
        },
        "ButtonStyle": {
            "default": {"up": "btnUp", "over": "btnOver", "down": "btnDown", "disabled": "btnDisabled"},
            "close": {"up": "close", "over": "close-over", "down": "close-down"},
            "left": {"up": "left", "down": "left"}, "right": {"up": "right", "down": "right"},
        },
        "TextButtonStyle": {
            "default": button("btnUp", "btnOver", "btnDown"),
            "toggle": button("btnUp", "btnOver", "btnDown", "btnChecked"),
            "wide": button("btnUp", "btnOver", "btnDown"), "small": button("btnUp", "btnOver", "btnDown"),
            "accent": button("accentUp", "accentOver", "accentDown"),
            "alt": button("accentUp", "accentOver", "accentDown", "btnChecked"),
        },
        "ScrollPaneStyle": {
            "default": {"background": "panel", "vScrollKnob": "knob", "hScrollKnob": "hScrollKnob"},
            "bare": {"vScrollKnob": "knob"},
            "grid": {"vScroll": "scrollTrack", "vScrollKnob": "knob"},
        },
        "TextFieldStyle": {"default": {"font": "default-font", "fontColor": "white", "messageFontColor": "gray",
                                       "background": "field", "cursor": "cursor", "selection": "selection"}},
        "CheckBoxStyle": {"default": {"font": "default-font", "fontColor": "white", "checkboxOn": "checkOn",
                                      "checkboxOff": "checkOff", "checkboxOnDisabled": "checkOn",
                                      "checkboxOffDisabled": "checkOff"}},
        "SliderStyle": {"default-horizontal": {"background": "track", "knob": "sliderKnob"}},
        "ProgressBarStyle": {"default-horizontal": {"background": "track", "knobBefore": "barFill"},
                             "blue-horizontal": {"background": "track", "knobBefore": "barFill"}},
        "WindowStyle": {"default": {"titleFont": "title-font", "titleFontColor": "gold", "background": "window"},
                        "dialog": {"titleFont": "title-font", "titleFontColor": "gold", "background": "window",
                                   "stageBackground": "dialogDim"}},
        "TextTooltipStyle": {"default": {"label": {"font": "default-font", "fontColor": "white"},
                                         "background": "tooltip", "wrapWidth": 260}},
    }
    with open(out("ui/skin/game.json"), "w") as f:
        json.dump(data, f, ensure_ascii=False, separators=(",", ":"))


# ----------------------------------------------------------------------------------------------
# UI packs: tools/ui-packs.txt lists, per pack, the regions and layout keys the code asks for.
# Layouts are placed automatically (a flow of boxes on the canvas) unless tools/layouts/<pack>.json
# places them by hand; the regions take the size of the layout entry of the same name.

STATE_SUFFIXES = ("-over", "-down", "-grey", "-gray", "-disabled", "Up", "Over", "Down")
WORDS = {
    "ok": "ОК", "yes": "Да", "no": "Нет", "close": "✕", "cancel": "Отмена", "login": "Войти", "reg": "Регистрация",
    "buy": "Купить", "sell": "Продать", "do": "Идти", "fight": "В бой", "return": "Назад", "back": "Назад", "info": "Инфо",
    "help": "?", "left": "◄", "right": "►", "next": "►", "last": "◄", "prev": "◄", "pre": "◄", "get": "Взять",
    "take": "Взять", "use": "Исп.", "add": "+", "plus": "+", "sub": "−", "minus": "−", "max": "Макс", "min": "Мин",
    "refresh": "Обновить", "start": "Старт", "skip": "Пропуск", "auto": "Авто", "rank": "Рейтинг", "shop": "Магазин",
    "map": "Карта", "mail": "Почта", "notice": "Новости", "settings": "Настройки", "home": "Домой",
    "openSound": "Звук", "closeSound": "Без звука", "openPlayer": "Игроки", "closePlayer": "Скрыть",
    "gua": "Авто", "yao": "+", "addcash": "Золото", "random": "Случ.", "award": "Награда", "reward": "Награда",
    "receive": "Получить", "lvup": "Улучшить", "upgrade": "Улучшить", "up": "Улучшить", "send": "Отправить",
    "delete": "Удалить", "del": "Удалить", "confirm": "ОК", "sure": "ОК", "go": "Идти", "goto": "Идти",
    "enter": "Войти", "exit": "Выход", "quit": "Выход", "search": "Поиск", "invite": "Позвать", "apply": "Заявка",
    "create": "Создать", "join": "Вступить", "leave": "Выйти", "challenge": "Вызов", "look": "Смотреть",
    "detail": "Подробно", "desc": "Описание", "rule": "Правила", "rules": "Правила", "record": "Журнал",
    "fold-top": "▲", "unfold-top": "▼", "fold-bottom": "►", "unfold-bottom": "◄", "show": "▼", "hide": "▲",
    "train": "Тренировать", "save": "Сохранить", "reset": "Сброс", "free": "Даром", "gold": "Золото",
    "silver": "Серебро", "one": "×1", "ten": "×10", "all": "Все", "equip": "Надеть", "unequip": "Снять",
    "inlay": "Вставить", "remove": "Извлечь", "combine": "Собрать", "forge": "Ковать", "strength": "Усилить",
    "spin": "Крутить", "spin1": "×1", "spin10": "×10", "roll": "Бросок", "pay": "Оплата", "charge": "Пополнить",
    "recharge": "Пополнить", "vip": "VIP", "friend": "Друзья", "chat": "Чат", "task": "Задания",
}
# Names the code composes at run time in the common pack: the money strips <type>_<out|fly|in>-<frame>
# (HudEffects.type: one colour and letter per type) and the heads of gain rows and battle words.
MONEY = {"exp": ("5AC85A", "О"), "gold": ("E8C040", "З"), "silver": ("C8C8D0", "С"), "fame": ("B070E0", "Сл"),
         "yuansu": ("60E0E0", "Ст")}
HEADS = {"gong": "Атака", "fang": "Защита", "su": "Скорость", "zhan": "Мощь", "crystalbig": "Кристаллы",
         "fight_evade": "Уворот", "fight_block": "Блок", "fight_crit": "Крит", "fight_counter": "Контра"}
MONEY_STRIP = re.compile(r"^(%s)_(out|fly|in)(-\d+)?$" % "|".join(MONEY))
PALETTE = ["7A5230", "3F6B8A", "5A7A3A", "8A4A6A", "6A5A9A", "9A6A2A", "3A7A7A", "7A3A3A", "5A5A5A", "8A7A3A"]


def base_name(name):
    for suffix in STATE_SUFFIXES:
        if name.endswith(suffix) and len(name) > len(suffix):
            return name[: -len(suffix)], suffix
    return name, ""


def is_button(stem):
    low = stem.lower()
    return ("btn" in low or "button" in low or low.startswith("tab") or low in WORDS or low.startswith("ok")
            or low.startswith("close") or low.startswith("spin") or low.startswith("nav-") or low.startswith("fold")
            or low.startswith("unfold") or low.startswith("roll-"))


def is_panel(stem):
    low = stem.lower()
    return (low in ("bg", "frame", "panel", "window") or low.endswith("bg") or low.endswith("panel") or low.endswith("pane")
            or low.startswith("bg") or low.endswith("frame"))


def word_of(stem):
    clean = re.sub(r"(?i)(btn|button)", "", stem).strip("-_")
    if stem in WORDS:
        return WORDS[stem]
    if clean in WORDS:
        return WORDS[clean]
    if clean.lower() in WORDS:
        return WORDS[clean.lower()]
    m = re.match(r"^([a-zA-Z]+?)(\d+)$", clean)
    if m and m.group(1).lower() in WORDS:
        return WORDS[m.group(1).lower()] + " " + m.group(2)
    return clean or stem


def glyph_char(name):
    """Digit glyph regions (battle numbers, counters): the character they stand for."""
    m = re.match(r"^(small_y_|fight_crit_|block_|heal_|skill|tower|bigblock_|cash|n|num-|e_vip_|vip-|vipicon-|g_?)(\d+|plus)$", name)
    if not m:
        return None
    return "+" if m.group(2) == "plus" else m.group(2)


def hue(name):
    h = 0
    for ch in name:
        h = (h * 31 + ord(ch)) & 0xFFFFFF
    return PALETTE[h % len(PALETTE)]


def shade(color, factor):
    r, g, b = (int(color[i:i + 2], 16) for i in (0, 2, 4))
    f = lambda v: max(0, min(255, int(v * factor)))
    return "%02X%02X%02X" % (f(r), f(g), f(b))


def draw_region(name, w, h, words=None, stated=False):
    stem, state = base_name(name)
    if words:
        clean = re.sub(r"(?i)(btn|button)$", "", stem)
        word = words.get(stem, words.get(clean))
        if word:
            factor = {"-over": 1.35, "Over": 1.35, "-down": 0.65, "Down": 0.65}.get(state, 1.0)
            fill = "6B4A2B" if is_button(stem) else hue(stem)
            return box(w, h, shade(fill, factor), "E8C070" if state != "-down" else "FFF4C0", word)
    factor = {"-over": 1.35, "Over": 1.35, "-down": 0.65, "Down": 0.65}.get(state, 1.0)
    if state in ("-grey", "-gray", "-disabled"):
        return box(w, h, "5A5A5A", "9A9A9A", word_of(stem) if is_button(stem) else None, "C8C8C8")
    ch = glyph_char(stem)
    if ch is not None:
        return box(w, h, "2A2A2A", None, ch, "FFE27A")
    money = MONEY_STRIP.match(stem)
    if money:
        img = disc(w, h, MONEY[money.group(1)][0])
        img.alpha_composite(_word_layer(w, h, MONEY[money.group(1)][1], "2A2A2A"))
        return img
    if stem in HEADS:
        return box(w, h, "2A2A2A", "FFE27A", HEADS[stem], "FFE27A")
    low = stem.lower()
    if any(k in low for k in ("comet", "glow", "light", "shine", "flash", "halo", "spark", "effect")):
        img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
        ImageDraw.Draw(img).ellipse([w // 4, h // 4, w - 1 - w // 4, h - 1 - h // 4], fill=(255, 230, 150, 70))
        return img
    if "shadow" in low:
        img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
        ImageDraw.Draw(img).ellipse([0, 0, w - 1, h - 1], fill=(0, 0, 0, 90))
        return img
    if is_panel(stem):
        return box(w, h, shade("3A2F26", factor), "C8A060")
    if is_button(stem) or stated:
        return box(w, h, shade("6B4A2B", factor), "E8C070", word_of(stem))
    color = shade(hue(stem), factor)
    if "bar" in stem.lower() or "fill" in stem.lower() or "progress" in stem.lower():
        color = shade("3C8C3C", factor)
    return box(w, h, color, shade(color, 1.6))


def read_spec():
    spec = {}
    cur = None
    with open(os.path.join(TOOLS, "ui-packs.txt"), encoding="utf-8") as f:
        for line in f:
            words = line.split()
            if not words or words[0].startswith("#"):
                continue
            if words[0] == "pack":
                cur = spec[words[1]] = {"layout": words[2] == "layout", "regions": [], "elements": [], "sprites": {}}
            elif words[0] == "regions":
                cur["regions"] += words[1:]
            elif words[0] == "elements":
                cur["elements"] += words[1:]
            elif words[0] == "sprite":
                sp = cur["sprites"].setdefault(words[1], {})
                for part in words[2:]:
                    kind, names = part.split("=", 1)
                    sp[kind] = names.split(",")
    return spec


def default_size(name):
    low = name.lower()
    if MONEY_STRIP.match(name):
        return 32, 32
    if name in HEADS:
        return 14 * len(HEADS[name]) // 2 + 16, 20
    if low.endswith("txt") or low.endswith("label") or low.endswith("lab"):
        return 150, 20
    if is_panel(name):
        return 200, 120
    if is_button(name):
        return 96, 32
    if "bar" in low or "progress" in low:
        return 160, 14
    return 56, 56


def auto_layout(pack, spec, hand):
    width, height = hand.get("width", 640), hand.get("height", 420)
    layout = {"width": width, "height": height, "elements": {}, "sprites": {}}
    if "rowStep" in hand:
        layout["rowStep"] = hand["rowStep"]
    x, y, row = 16, 56, 0
    regions = set(spec["regions"])

    def flow(w, h):
        nonlocal x, y, row
        if x + w > width - 8 and x > 16:
            x, y, row = 16, y + row + 8, 0
        at = (x, y if y + h <= height else max(0, height - h))
        x += w + 8
        row = max(row, h)
        return at

    for name in spec["elements"]:
        if name in hand.get("elements", {}):
            e = hand["elements"][name]
            layout["elements"][name] = {"x": e[0], "y": e[1], "width": e[2], "height": e[3]}
            continue
        if name == "bg":
            layout["elements"][name] = {"x": 0, "y": 0, "width": width, "height": height}
            continue
        w, h = default_size(name)
        if name in spec["sprites"] and name in hand.get("sprites", {}):
            w, h = hand["sprites"][name][:2]
        px, py = flow(w, h)
        layout["elements"][name] = {"x": px, "y": py, "width": w, "height": h}
    for name, children in spec["sprites"].items():
        given = hand.get("sprites", {}).get(name)
        if given:
            sw, sh = given[0], given[1]
        elif name in layout["elements"]:
            sw, sh = layout["elements"][name]["width"], layout["elements"][name]["height"]
        elif name == "bg":
            sw, sh = width, height
        elif children:
            sw, sh = 320, 40 + 24 * max(len(children.get("labels", [])), 1 + len(children.get("buttons", [])))
        else:
            sw, sh = default_size(name)
        sprite = {"width": sw, "height": sh}
        if name in hand.get("frames", {}):
            sprite["frames"] = hand["frames"][name]
        elif name + "-over" in regions and name + "-down" in regions:
            sprite["frames"] = 3
        elif name + "-over" in regions:
            sprite["frames"] = 2
        hand_children = (given[2] if given and len(given) > 2 else {}) or {}
        ly = 6
        for label in children.get("labels", []):
            if label in hand_children:
                c = hand_children[label]
                sprite.setdefault("labels", {})[label] = {"x": c[0], "y": c[1], "width": c[2], "height": c[3],
                                                         "color": c[4] if len(c) > 4 else "FFFFFF",
                                                         "font": c[5] if len(c) > 5 else 12,
                                                         "align": c[6] if len(c) > 6 else "left"}
                continue
            sprite.setdefault("labels", {})[label] = {"x": 8, "y": ly, "width": max(40, sw - 120), "height": 18,
                                                     "color": "FFFFFF", "font": 12, "align": "left"}
            ly = min(ly + 20, max(0, sh - 18))
        by = 6
        for button in children.get("buttons", []):
            if button in hand_children:
                c = hand_children[button]
                entry = {"x": c[0], "y": c[1], "width": c[2], "height": c[3]}
            else:
                entry = {"x": max(0, sw - 104), "y": by, "width": 96, "height": 28}
                by = min(by + 32, max(0, sh - 28))
            if button + "-over" in regions and button + "-down" in regions:
                entry["frames"] = 3
            sprite.setdefault("buttons", {})[button] = entry
        for part in children.get("parts", []):
            c = hand_children.get(part, [8, max(0, sh - 26), 48, 20])
            sprite.setdefault("parts", {})[part] = {"x": c[0], "y": c[1], "width": c[2], "height": c[3]}
        sx = 8
        for slot in children.get("slots", []):
            c = hand_children.get(slot, [sx, 8])
            sprite.setdefault("slots", {})[slot] = {"x": c[0], "y": c[1]}
            sx += 40
        for key in ("offsetX", "offsetY"):
            if given and isinstance(given[-1], dict) and key in given[-1]:
                sprite[key] = given[-1][key]
        layout["sprites"][name] = sprite
    if "rowStep" not in layout:  # lists step their rows by the tallest row-like sprite
        rows = [sp["height"] for n, sp in layout["sprites"].items() if n != "bg" and sp["height"] < height / 2]
        layout["rowStep"] = max(rows) + 6 if rows else 64
    return layout


def region_size(name, layout, hand):
    stem, _ = base_name(name)
    sizes = hand.get("regions", {})
    for key in (name, stem):
        if key in sizes:
            return sizes[key]
        if key in layout.get("elements", {}):
            e = layout["elements"][key]
            return e["width"], e["height"]
        if key in layout.get("sprites", {}):
            s = layout["sprites"][key]
            return s["width"], s["height"]
        for sprite in layout.get("sprites", {}).values():
            for kind in ("buttons", "parts"):
                if key in sprite.get(kind, {}):
                    c = sprite[kind][key]
                    return c["width"], c["height"]
    if glyph_char(stem) is not None:
        return 14, 20
    m = re.match(r"^(.*)-\d+$", stem)  # frame n of a sprite: the sprite's size
    if m and m.group(1) in layout.get("sprites", {}):
        s = layout["sprites"][m.group(1)]
        return s["width"], s["height"]
    return default_size(stem)


def ui_packs():
    spec = read_spec()
    for pack, entry in spec.items():
        hand_path = os.path.join(TOOLS, "layouts", pack + ".json")
        hand = json.load(open(hand_path, encoding="utf-8")) if os.path.exists(hand_path) else {}
        layout = auto_layout(pack, entry, hand)
        if entry["layout"]:
            with open(out("ui/%s/layout.json" % pack), "w") as f:
                json.dump(layout, f, ensure_ascii=False, separators=(",", ":"))
        regions = []
        names = list(dict.fromkeys(entry["regions"] + hand.get("extraRegions", [])))
        stated = {base_name(n)[0] for n in names if base_name(n)[1] in ("-over", "-down", "Over", "Down")}
        for name in names:
            w, h = region_size(name, layout, hand)
            if name not in hand.get("regions", {}) and (w > 320 or h > 200):
                scale = min(320.0 / w, 200.0 / h)  # drawn stretched to the layout size
                w, h = max(8, int(w * scale)), max(8, int(h * scale))
            art = hand.get("art", {}).get(name)
            if art is None and base_name(name)[1] and base_name(name)[0] in hand.get("art", {}):
                art = dict(hand["art"][base_name(name)[0]])
                art["fill"] = shade(art.get("fill", "3A2F26"), 1.35 if "ver" in base_name(name)[1] else 0.65)
            img = draw_art(art, w, h) if art is not None else draw_region(name, w, h, hand.get("words"), base_name(name)[0] in stated)
            regions.append((name, img, []))
        if regions:
            pack_atlas(pack + ".png", regions, "ui/%s/%s.atlas" % (pack, pack), max_width=2048)


def draw_art(art, w, h):
    """Hand-described art of a region: a panel with light fields, captions and a title."""
    if "at" in art:  # the shape drawn at x, y, w, h of a clear picture
        x, y, aw, ah = art["at"]
        img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
        img.alpha_composite(draw_art({k: v for k, v in art.items() if k != "at"}, aw, ah), (x, y))
        return img
    if art.get("shape") == "figure":
        return figure(w, h, art["color"], art.get("word"))
    if art.get("shape") == "shadow":
        img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
        ImageDraw.Draw(img).ellipse([0, 0, w - 1, h - 1], fill=(0, 0, 0, 90))
        return img
    if art.get("shape") == "frame":
        img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
        ImageDraw.Draw(img).rectangle([0, 0, w - 1, h - 1], outline=rgb(art["color"]), width=3)
        return img
    if art.get("shape") == "pennant":  # a hanging banner, clear above "top", notched at its foot
        img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
        t = art.get("top", 0)
        ImageDraw.Draw(img).polygon([(0, t), (w - 1, t), (w - 1, h - 1), (w // 2, h - 1 - w // 2), (0, h - 1)],
                                    fill=rgb(art["color"]), outline=rgb(art.get("border", art["color"])))
        return img
    if art.get("shape") == "corner":  # a tab in the top-right corner, the rest see-through (laid over a button)
        img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
        img.alpha_composite(box(*art["size"], art["fill"], art.get("border"), art.get("word"), "FFE27A"),
                            (w - art["size"][0], 0))
        return img
    if art.get("shape") == "arrow":  # a small button whose triangle, pointing left or right, fills half of it
        img = box(w, h, art["fill"], art.get("border", "E8C070"))
        img.alpha_composite(triangle(w // 2, h // 2, art.get("color", "FFFFFF"), art["direction"]), (w // 4, h // 4))
        return img
    if art.get("shape") == "disc":
        i = art.get("inset", 0)  # a smaller disc, clear of the picture's edges
        img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
        img.alpha_composite(disc(w - 2 * i, h - 2 * i, art["color"]), (i, i))
        if art.get("word"):
            img.alpha_composite(_word_layer(w, h, art["word"], art.get("ink", "FFFFFF")))
        return img
    img = box(w, h, art.get("fill", "3A2F26"), art.get("border", "C8A060"), art.get("word"))
    d = ImageDraw.Draw(img)
    if "band" in art:
        d.rectangle([0, int(h * 0.68), w - 1, h - 1], fill=rgb(art["band"]))
    if "title" in art:
        font = label_font(18)
        tw = font.getlength(art["title"])
        d.text(((w - tw) / 2, 10), art["title"], font=font, fill=rgb("F0D070"))
    for cx, y, caption, *size in art.get("captions", []):  # column headings centred on cx (size: 13 unless given)
        font = label_font(size[0] if size else 13)
        d.text((cx - font.getlength(caption) / 2, y), caption, font=font, fill=rgb("E6D2AA"))
    for field in art.get("fields", []):
        x, y, fw, fh = field["at"]
        d.rectangle([x, y, x + fw - 1, y + fh - 1], fill=rgb(field.get("fill", "F2EAD8")), outline=rgb("8A7050"))
        if field.get("caption"):
            font = label_font(13)
            cw = font.getlength(field["caption"])
            d.text((x - cw - 8, y + (fh - 15) / 2), field["caption"], font=font, fill=rgb("E6D2AA"))
    for x, y, hw, hh in art.get("holes", []):  # clear, where the code lays pictures under the panel
        d.rectangle([x, y, x + hw - 1, y + hh - 1], fill=(0, 0, 0, 0))
    return img


# ----------------------------------------------------------------------------------------------
# Icon atlases icons/<atlas>.atlas: one region per icon name the data (or the code) names.

def load_json(path):
    with open(os.path.join(ROOT, path), encoding="utf-8") as f:
        return json.load(f)


def data_files():
    names = ["game-data", "namai-items", "namai-equipment", "fishing-items", "identity-cards", "halloween-content",
             "rufus-content", "river-ruins-dungeon", "western-spruce-mine", "forest-hamlet", "solar-trials"]
    return [load_json("data/%s.json" % n) for n in names]


QUALITY = ["8A8A8A", "E8E8E8", "5AC85A", "5A8CFF", "B45AFF", "FFA030"]
ICON_COLORS = {"item": "6A4A2A", "skill": "2A4A7A", "role": "4A6A3A", "enemy": "7A2A2A", "map": "3A6A7A",
               "title": "6A5A2A", "traits": "5A3A6A"}


def icon_image(atlas, name, quality=1, caption=None):
    if caption:  # a world map station's plate, its map's name on it (WorldMapWindow.addPlate takes its size)
        return box(label_font(16).getlength(caption) + 20, 32, ICON_COLORS[atlas], QUALITY[1], caption)
    img = Image.new("RGBA", (48, 48), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    fill = hue(name) if atlas == "role" else shade(ICON_COLORS[atlas], 1.0 + 0.15 * (sum(map(ord, name)) % 3))
    d.rounded_rectangle([1, 1, 46, 46], radius=8, fill=rgb(fill), outline=rgb(QUALITY[max(0, min(quality, 5))]), width=2)
    if atlas == "role":  # a picture of a role, pet or spirit: a figure told apart by colour, no name
        img.alpha_composite(figure(28, 38, shade(fill, 1.8)), (10, 6))
        return img
    label = name[-5:]
    font = label_font(11 if len(label) > 3 else 14)
    tw = font.getlength(label)
    d.text(((48 - tw) / 2, 16), label, font=font, fill=rgb("FFFFFF"))
    return img


def icons():
    wanted, plates = {a: {} for a in ICON_COLORS}, {}
    add = lambda atlas, name, q=1: wanted[atlas].setdefault(str(name), q) if str(name) not in ("", "0") else None
    for name in ("24001", "24011", "24012", "24015", "24100", "24101"):
        add("item", name)
    add("skill", "50345")
    for data in data_files():
        for it in data.get("items", []):
            add("item", it.get("icon", ""), it.get("quality", 1))
        for key in data.get("starKeys", []):
            add("item", key.get("icon", ""), 3)
            add("item", key.get("icon1", ""), 3)
        for sk in data.get("skills", []):
            add("skill", sk.get("icon", ""))
            add("title", sk.get("nameIcon", ""))
        for born in data.get("born", []):
            add("skill", born.get("icon", ""))
        for buff in data.get("guildBuffs", []):  # the HUD's guild buff row draws them from the role atlas
            add("role", buff.get("icon", ""))
        for role in data.get("roles", []):
            add("role", role.get("icon", ""))
        for pet in data.get("pets", []):
            add("role", pet.get("icon", ""))
        for spirit in data.get("starSpirits", []):
            add("role", spirit.get("hand", ""))
        for enemy in data.get("enemies", []):
            for key in ("icon", "portrait", "head"):
                add("enemy", enemy.get(key, 0))
        for point in data.get("worldMap", []):
            add("map", point.get("icon", 0))
            plates[str(point.get("icon", 0))] = next(m["name"] for m in data["maps"] if m["id"] == point["id"])
        for achievement in data.get("achievements", []):  # AchievementPopView and the cells show them as items
            add("item", achievement.get("icon", 0))
        for emblem in data.get("guildIcons", []):  # the guild's emblem picker and card draw them as items
            add("item", emblem)
    for t in range(1, 21):
        add("traits", t)
    add("title", "1")
    for atlas, names in wanted.items():
        regions = [(n, icon_image(atlas, n, q, plates.get(n) if atlas == "map" else None), [])
                   for n, q in sorted(names.items())]
        pack_atlas(atlas + ".png", regions, "icons/%s.atlas" % atlas)


# ----------------------------------------------------------------------------------------------
# Frame atlases (frames.json + sheet.png): avatars, effects, portraits, the loading figure.

KIND_COLORS = {"player": "3A6AC8", "partner": "3A9A6A", "npc": "C8A03A", "enemy": "B43A3A", "pet": "C86AA0"}


def frames_dir(path, images, offsets, extra=None):
    """One sheet with the frames side by side; offsets per frame (feet anchored by the caller)."""
    width = sum(i.size[0] + 2 for i in images)
    height = max(i.size[1] for i in images) + 2
    sheet = Image.new("RGBA", (width, height), (0, 0, 0, 0))
    frames, x = [], 1
    for img, (ox, oy) in zip(images, offsets):
        sheet.paste(img, (x, 1))
        frames.append({"page": 0, "x": x, "y": 1, "width": img.size[0], "height": img.size[1], "offsetX": ox,
                       "offsetY": oy})
        x += img.size[0] + 2
    save_png(sheet, path + "/sheet.png")
    layout = {"pages": 1, "frames": frames}
    layout.update(extra or {})
    with open(out(path + "/frames.json"), "w") as f:
        json.dump(layout, f, separators=(",", ":"))


def standing(path, w, h, color, word=None):
    a = figure(w, h, color, word)
    b = Image.new("RGBA", (w, h), (0, 0, 0, 0))
    b.paste(figure(w, h - 3, color, word), (0, 3))
    frames_dir(path, [a, b], [(-w // 2, -h), (-w // 2, -h)])


# The placeholders of the effects that windows, the fight and the grinder play: shape, size, colour and the offset
# from the point its caller plays it at (x right, y down; EffectFlash centres its frame on the point itself), so
# that it covers no text or control there; as many frames as the effect's row in the data counts.
EFFECT_ART = {
    "effect/death": ("disc", 60, 14, "303030", -30, -7),                 # under a fighter's feet
    "effect/win": ("bar", 188, 26, "E0B030", 0, 2),                      # above the heroes' cells at y 77
    "effect/defeat": ("bar", 188, 26, "A03030", 0, 2),
    "effect/watering": ("disc", 30, 30, "60A0FF", 0, 0),                 # in the tree's field
    "effect/chapter-point": ("down", 20, 16, "FF4040", -26, -70),        # above the point's portrait
    "effect/loot-spark": ("disc", 10, 6, "FFF080", -2, 33),              # under the loot cell
    "effect/bag-flash": ("ring", 52, 52, "80FF80", 0, 0),                # round the 48 px bag button
    "effect/icon-glow": ("ring", 60, 60, "FFFFFF", -30, -30),            # round the 56 px icon, in the gap
    "effect/cell-glow": ("box", 74, 60, "60E0FF", 0, 0),                 # round the formation cell, under it
    "effect/column-glow": ("bar", 12, 18, "60E0FF", -6, 38),             # between the hero's figures and advice
    **{"effect/grinder-%d" % i: ("oval", 56, 16, c, -28, -8)             # round the hero's feet
       for i, c in enumerate(("606060", "F0A030", "60E060", "E0C040", "40C0F0", "C0C0C0", "F0D040", "F08040",
                              "E050E0"))},
}


def effect_shape(shape, w, h, color):
    """A down arrow, a disc, a bar, or an outline: "ring" and "box" a rectangle's (2 and 3 px), "oval" an ellipse's."""
    if shape in ("down", "disc", "bar"):
        return {"down": triangle, "disc": disc, "bar": solid}[shape](w, h, color)
    img = Image.new("RGBA", (w, h), (0, 0, 0, 0))
    draw = ImageDraw.Draw(img)
    (draw.ellipse if shape == "oval" else draw.rectangle)([0, 0, w - 1, h - 1], outline=rgb(color),
                                                          width=3 if shape == "box" else 2)
    return img


def avatars():
    seen = set()
    for data in data_files():
        for av in data.get("avatars", []):
            path = av.get("idle", {}).get("path", "")
            if not path or path in seen:
                continue
            seen.add(path)
            aid = av["id"]
            kind = ("player" if aid <= 8 else "partner" if aid < 20 or aid in (51, 195) else "npc" if aid < 30
                    or aid == 20010 else "enemy" if aid < 40 or aid >= 200000 else "pet")
            h = max(40, av.get("height", 96))
            w = max(24, av.get("leftWidth", 24) + av.get("rightWidth", 24))
            standing(path, w, h, KIND_COLORS[kind])
    # effects: gate portal, mission marks, burst, click ring, state badge
    for data in data_files():
        for fx in data.get("effects", []):
            path = fx["path"]
            if path in seen:
                continue
            seen.add(path)
            if path.endswith("gate"):
                img = disc(60, 110, "6A5AE0")
                frames_dir(path, [img], [(-30, -110)])
            elif "mission" in path:
                mark = {"mission-new": "!", "mission-done": "?", "mission-busy": "…"}[path.split("/")[-1]]
                img = box(26, 30, "F0C030", "7A5A10", mark, "3A2A00")
                frames_dir(path, [img], [(-13, -30)])
            elif path in EFFECT_ART:
                shape, w, h, color, ox, oy = EFFECT_ART[path]
                count = fx["frameCount"]
                frames_dir(path, [effect_shape(shape, w, h, shade(color, 1 - 0.25 * f)) for f in range(count)],
                           [(ox, oy)] * count)
            elif path.endswith("click"):
                img = Image.new("RGBA", (40, 20), (0, 0, 0, 0))
                ImageDraw.Draw(img).ellipse([0, 0, 39, 19], outline=rgb("F0E060"), width=3)
                frames_dir(path, [img], [(-20, -10)])
            else:
                img = disc(64, 64, "FFD050")
                frames_dir(path, [img], [(-32, -64)])
    for path in ("effect/state/fangyu",):
        frames_dir(path, [disc(24, 24, "60A0FF")], [(-12, -24)])
    frames_dir("portrait/npc", [figure(120, 150, "C8A03A")], [(0, 0)])
    # the portraits of the Namai elder, navigator and merchant, which the client's code places
    for path in ("animation/namai/elder_photo", "animation/namai/navigator_photo", "animation/npc_shop_photo"):
        frames_dir(path, [figure(120, 150, "C8A03A")], [(0, 0)])
    # LoadingScreen places the figure's canvas at x, y from the top-left of its 1250x650 screen: in the middle,
    # its feet above the counter's line (276 from the top)
    frames_dir("ui/loading", [figure(48, 72, "3A6AC8"), figure(48, 68, "3A6AC8")], [(0, 0), (0, 4)],
               {"x": 601, "y": 196, "frameTime": 200})
    for data in data_files():
        for role in data.get("roles", []):
            head = role.get("head", "")
            if head.endswith(".png") and head not in seen:
                seen.add(head)
                save_png(disc(64, 64, shade(hue(head), 1.3)), head)


# ----------------------------------------------------------------------------------------------
# Map pictures: one bg layer per map directory (sky, ground where the walk area is), stored at half
# size and stretched by layers.json; the road sign post.

MAP_LOOKS = {"map/1001": ("8CB4D8", "C8B48C"), "map/1002": ("7AA0C0", "5A8A3A"), "map/31001": ("A0B8C8", "9A7A4A"),
             "map/31002": ("90A8C0", "7A8A5A"), "map/room": ("4A4A5A", "6A6A6A"), "map/1003": ("5A4A6A", "4A3A3A"),
             "map/10000": ("6A4A3A", "A07850"), "map/50000": ("7A3A3A", "8A6A5A"), "map/60000": ("7A8A9A", "6A6A6A"),
             "map/32129": ("8CC0D8", "C8B080"), "map/32104": ("E0C890", "C8A060"), "map/32154": ("4A4A5A", "6A6A6A")}


def maps():
    spots = load_json("continent/fishing-spots.json").get("spots", [])
    rows = {}
    for data in data_files() + [load_json("globalmap/global-maps.json")]:
        for m in data.get("maps", []) + data.get("locationMaps", []):
            if m.get("layers"):
                rows.setdefault(m["layers"], m)
    for layers, m in rows.items():
        sky, ground = MAP_LOOKS.get(layers, ("8CA0B4", "8A8A6A"))
        w, h = m["width"], m["height"]
        sw, sh = max(64, w // 4), max(32, h // 4)
        img = Image.new("RGBA", (sw, sh), rgb(sky))
        d = ImageDraw.Draw(img)
        top = (m.get("top", h * 2 // 3) - 30) * sh // h
        d.rectangle([0, top, sw, sh], fill=rgb(ground))
        # the water of the map's fishing spots (continent/fishing-spots.json), where a click casts
        for spot in spots:
            if spot["mapId"] == m["id"]:
                p = spot["polygon"]
                d.polygon([(p[i] * sw / w, p[i + 1] * sh / h) for i in range(0, len(p), 2)], fill=rgb("3C78C8"))
        save_png(img, layers + "/bg.png", colors=16)
        with open(out(layers + "/layers.json"), "w") as f:
            json.dump({"layers": [{"name": "bg", "file": "bg.png", "width": w, "height": h}]}, f, separators=(",", ":"))
    post = Image.new("RGBA", (60, 110), (0, 0, 0, 0))
    d = ImageDraw.Draw(post)
    d.rectangle([26, 30, 34, 109], fill=rgb("7A5230"))
    d.polygon([(2, 8), (50, 8), (58, 22), (50, 36), (2, 36)], fill=rgb("C8A060"), outline=rgb("5A3A20"))
    save_png(post, "map/west/signpost.png")
    save_png(post, "globalmap/signpost.png")
    save_png(disc(24, 24, "3A8AC8"), "globalmap/node-port.png")
    # the Namai forge's canopy (ForgeMapObject) and the pyramid's pedestal (SolarTrialDecor)
    save_png(box(78, 83, "8A5A2A", "E8C070", "Кузня"), "map/namai-forge/canopy.png")
    save_png(box(180, 95, "C8A040", "7A5A10"), "map/west/solar_trials/pedestal.png")
    # pictures named from a colour, tier or part: the mine's crystals and machine (MiningCrystalVisual,
    # maps 32195-32197), the sanctuary chests (SanctuaryChestVisual), the canoe run (CanoeScene) and the
    # pyramid's trial windows (SolarTrialArt); each drawn scaled to the size the code gives it
    # the deposit's heap stands in the right half of its picture, which the code centres on a floor's first pile
    # (510) and mirrors on its last (18690): each heap rises on the floor's side of its foot, right of the chat
    for color, fill in (("green", "3CB45A"), ("blue", "3C78DC"), ("red", "D23C3C")):
        for size, (w, h) in (("small", (24, 42)), ("medium", (50, 98))):
            save_png(triangle(w, h, fill, "up"), "map/west/mine/crystals/%s-%s.png" % (size, color))
        deposit = Image.new("RGBA", (160, 150), (0, 0, 0, 0))
        deposit.alpha_composite(triangle(80, 150, fill, "up"), (80, 0))
        save_png(deposit, "map/west/mine/crystals/deposit-%s.png" % color)
    save_png(box(84, 50, "6A6A7A", "C8C8D0", "Машина"), "map/west/mine/crystals/machine.png")
    for color, fill in (("green", "3CB45A"), ("blue", "3C78DC"), ("purple", "9A4AD0"), ("gold", "E8C040")):
        chest = Image.new("RGBA", (54, 42), (0, 0, 0, 0))  # the 3 px clear edge the code sets under the ground
        chest.alpha_composite(box(48, 36, fill, "5A3A20", "Сундук"), (3, 3))
        save_png(chest, "mob/sanctuary-chest/%s.png" % color)
    save_png(box(128, 64, "3A78B4"), "canoe/river.png")
    save_png(box(128, 64, "5A8A3A"), "canoe/riverbank.png")
    save_png(box(128, 34, "E8F0F8"), "canoe/clouds.png")
    save_png(box(120, 40, "8A5A2A", "E8C070", "Каноэ"), "canoe/canoe.png")
    save_png(box(120, 40, "4A3A2A", "9A9A9A", "Сломано"), "canoe/canoe-broken.png")
    rocks = Image.new("RGBA", (1056, 288), (0, 0, 0, 0))  # three cells; the code crops each rock
    for x, y, w, h in ((46, 111, 272, 160), (352 + 15, 141, 326, 125), (704 + 28, 122, 291, 152)):
        ImageDraw.Draw(rocks).ellipse([x, y, x + w - 1, y + h - 1], fill=rgb("6A6A6A"))
    save_png(rocks, "canoe/obstacles.png")
    for name, img in (("panel-header", box(240, 40, "6B4A2B", "E8C070", "Испытание")),
                      ("difficulty-button", box(120, 44, "7A5A2A", "E8C070")),
                      ("tile-closed", box(40, 40, "6A6A6A", "9A9A9A")), ("tile-open", box(40, 40, "D8C8A0", "9A8A6A")),
                      ("tile-flag", box(40, 40, "C83C3C", "F0D070", "!")), ("tile-mine", box(40, 40, "2A2A2A", "F0D070", "✕"))):
        save_png(img, "map/west/solar_trials/ui/%s.png" % name)
    # the Lucky Dice boards' backgrounds (LuckyDiceRoute), stretched over the 1250x650 board
    for name, color in (("shaizi/mid", "3A5A4A"), ("luckydice/edolas", "4A5A3A"), ("luckydice/extalia", "3A4A6A"),
                        ("luckydice/tartaros", "5A3A3A")):
        img = Image.new("RGB", (312, 162), rgb(color)[:3])
        ImageDraw.Draw(img).ellipse([40, 20, 272, 142], outline=rgb(shade(color, 1.6))[:3], width=3)
        img.save(out("map/huodong/%s.jpg" % name), quality=80)
    # pictures opened by name on the western maps and in the world map: the cenote's water (map 32110,
    # drawn at its own size from the map's top), the river ruins' boulder (map 32154), the cucumber
    # basket and its cucumbers, the auto-attack mark over a location fighter, the backplate of the two
    # world map tabs (cropped from a 2172-wide strip, cells at x 245 and 1127) and the location enemy
    # card (a 1024x1536 design cropped to header, body and footer; its captions drawn where the
    # code's stand-in captions stand, since the code hides those once the card shows)
    save_png(Image.new("RGBA", (3840, 160), rgb("3C8CD2", 110)), "map/west/loc/cenoteWater.png", colors=4)
    save_png(disc(96, 96, "5A4A4A"), "mob/obsidian-boulder/boulder.png")
    save_png(box(120, 80, "8A5A2A", "E8C070"), "continent/cucumber-basket.png")
    save_png(disc(48, 32, "3CB45A"), "continent/cucumber.png")
    save_png(box(32, 32, "C83C3C", "F0D070", "А"), "continent/autoattack.png")
    plate = Image.new("RGBA", (2172, 544), (0, 0, 0, 0))
    plate.paste(box(2172, 350, "3A2A1A", "C8A060"), (0, 128))  # clear below the cells: the departure hint reads there
    for x in (245, 1127):
        plate.paste(box(800, 223, "5A4A3A", "E8C070"), (x, 247))
    save_png(plate, "continent/continent-buttons.png", colors=8)
    card = Image.new("RGBA", (512, 768), rgb("24170F"))
    d = ImageDraw.Draw(card)
    d.rectangle([56, 40, 455, 101], fill=rgb("4A3420"), outline=rgb("C8A060"), width=2)
    d.rectangle([56, 102, 455, 664], outline=rgb("C8A060"), width=2)
    d.rectangle([56, 665, 455, 699], fill=rgb("4A3420"), outline=rgb("C8A060"), width=2)
    for text, x, top, h, ink in (("Информация", 200, 40, 61, "FFFFFF"), ("×", 414, 68, 33, "FFFFFF"),
                                 ("Противников в отряде", 97, 187, 30, "E8D8B0"),
                                 ("Уровень зрелости", 97, 231, 30, "E8D8B0"),
                                 ("Характеристики отряда", 125, 272, 28, "E8D8B0"), ("Здоровье", 157, 313, 30, "E8D8B0"),
                                 ("Атака", 157, 357, 30, "E8D8B0"), ("Защита", 157, 401, 30, "E8D8B0"),
                                 ("Навыки", 185, 442, 29, "E8D8B0"), ("Пассивные", 117, 479, 29, "E8D8B0"),
                                 ("Активные", 289, 479, 29, "E8D8B0"), ("Возможная добыча", 145, 576, 29, "E8D8B0")):
        font = label_font(14)
        b = font.getbbox(text)
        d.text((x, top + (h - (b[3] - b[1])) / 2 - b[1]), text, font=font, fill=rgb(ink))
    save_png(card, "continent/enemy-info.png", colors=32)
    for gm in load_json("globalmap/global-maps.json").get("globalMaps", []):
        for art, w, h in [(gm.get("art"), gm.get("width", 400), gm.get("height", 300))] + \
                [(z.get("art"), z.get("artWidth", 400), z.get("artHeight", 300)) for z in gm.get("zones", [])]:
            if art:
                img = Image.new("RGBA", (w // 2, h // 2), rgb("3A6A9A"))
                ImageDraw.Draw(img).ellipse([w // 12, h // 12, w // 2 - w // 12, h // 2 - h // 12], fill=rgb("7A9A5A"))
                save_png(img, art, colors=16)


# ----------------------------------------------------------------------------------------------
# Music: a short silent track under every name the maps play.

def music():
    names = set()
    for data in data_files() + [load_json("globalmap/global-maps.json")]:
        for m in data.get("maps", []) + data.get("locationMaps", []):
            if m.get("music"):
                names.add(m["music"])
    for name in sorted(names):
        subprocess.run(["sox", "-n", "-r", "8000", "-c", "1", "-C", "-1", out(name), "trim", "0", "0.5"], check=True)


# ----------------------------------------------------------------------------------------------
# Spine skeletons the code opens (the stand-in runtime of stubs/spine reads them): one bone, one
# slot showing one solid shape, and every animation the callers look up by name, turning the bone.

SPINES = {
    # path without extension: size, colour, animations, the shape's slot, extra bones and slots, a word
    # the first top-up icon is drawn from its skeleton's origin at the button's top-left corner
    "spine/ui/firstcash_icon/firstcash_icon": {"size": (56, 56), "color": "F0C040", "animations": ["effect"],
                                               "at": (28, -28), "word": "1-е попол."},
    "spine/ui/fishingRod/Fishing_rod": {
        "size": (12, 160), "color": "8A5A2A", "slot": "Rod", "slots": ["root"],
        "bones": [("float", 140, -20)] + [("line%d" % i, 10 * i, 140 - 11 * i) for i in range(1, 15)],
        "animations": ["idle", "idle_2", "casting a rod", "bite", "pulling out"]},
    # the Namai navigator and elder (SpineNpc)
    "spine/npc/navigator/navigator": {"size": (64, 196), "color": "3A8AC8", "animations": ["idle"]},
    "spine/npc/priest/priest": {"size": (64, 196), "color": "C8A03A", "animations": ["idle"]},
    # the pyramid's traps and sun masks (SolarTrialDecor, rooms 32142 and 32140)
    "map/west/solar_trials/traps/spikes/spikes": {"size": (156, 70), "color": "B4B4B4",
                                                  "animations": ["idle", "warn", "strike"]},
    "map/west/solar_trials/traps/arrows/arrows": {"size": (160, 47), "color": "8A5A2A",
                                                  "animations": ["idle", "warn", "strike"]},
    "spine/mob/solar-mask/solar-mask": {"size": (991, 1410), "image": (50, 70), "color": "F0B030",
                                        "animations": ["idle", "attack", "hurt", "attack_2"]},
    # the sleeping Namai wyvern (SpineMob.WYVERN) with the clips SpineMob asks of it and the region its
    # info panel's portrait shows (NamaiWyvernInfoPanel); drawn 277.5 high over 396 across, centred on its
    # feet, it lies low to the right of them, the rest of its box clear (a solid box covered the ground's
    # right end and hid the hero there, which attacks it from its left)
    "spine/mob/namaiVivern/namaiVivern": {"size": (400, 280), "image": (80, 56), "color": "3C9A78", "lying": True,
                                          "animations": ["idle", "run", "attack-bite", "attack-claws", "hit",
                                                         "sleep"], "regions": ["head-up"]},
    # the obsidian golem of the sanctuary's hall (SpineMob.OBSIDIAN_BOSS, on the guardians' skeleton) with the clips
    # SpineMob asks of a guardian and the region its info panel's portrait shows; green, which the boss's red
    # palette (ObsidianPalette) turns red and darkens while it sleeps; drawn 380 high over 254 across, centred on
    # its feet, it stands full height in the outer quarter of its box (the right one while it faces right), clear
    # beside and above its feet, where the hero who strikes it stands (a solid box, drawn after him, hid him, his
    # health and his strike timer)
    "spine/mob/obsidian-guardian/obsidian-guardian": {"size": (200, 300), "image": (40, 60), "color": "3C8C50",
                                                      "upright": True,
                                                      "animations": ["idle", "run", "attack", "attack_2", "hit"],
                                                      "regions": ["head"]},
    # the blue flame of map 32105 (SpineNpc, authored 280x455), the boulder's landing on map 32154
    # (BoulderImpactVisual) and the Namai forge's strike, whose "forge" lasts the code's 1.5 s: its hammer
    # stands where the window's fallback hammer does (572..730 x 94..218 from the top), up and left of the
    # origin the window sets at (717, 456) from the bottom (a shape on the origin lay on the equipment's header)
    "spine/map/blue-flame/blue-flame": {"size": (280, 455), "image": (56, 91), "color": "3C78DC",
                                        "animations": ["idle"]},
    "spine/effect/obsidian-boulder-impact/boulder-impact": {"size": (160, 80), "color": "8A7A6A",
                                                            "animations": ["impact"]},
    "spine/ui/namaiForge/namaiForge": {"size": (158, 124), "at": (-66, 38), "color": "F08C30",
                                       "animations": ["idle", "forge"], "durations": {"forge": 1.5}, "word": "Молот"},
}


def spines():
    for path, spec in SPINES.items():
        name = path.split("/")[-1]
        w, h = spec["size"]
        slot = spec.get("slot", "shape")
        iw, ih = spec.get("image", (w, h))  # a big skeleton keeps a small picture
        shape = disc(iw, ih, spec["color"]) if iw == ih else box(iw, ih, spec["color"])
        if spec.get("lying"):  # a body in the lower right of the box, from a little right of its middle
            shape = Image.new("RGBA", (iw, ih), (0, 0, 0, 0))
            ImageDraw.Draw(shape).ellipse([iw * 11 // 20, ih * 9 // 20, iw - 1, ih - 1], fill=rgb(spec["color"]))
        if spec.get("upright"):  # a body standing full height in the right part of the box, clear on its left
            shape = Image.new("RGBA", (iw, ih), (0, 0, 0, 0))
            ImageDraw.Draw(shape).ellipse([iw * 3 // 4, 0, iw - 1, ih - 1], fill=rgb(spec["color"]))
        if spec.get("word"):  # a button's skeleton carries the button's word
            shape.alpha_composite(_word_layer(iw, ih, spec["word"], "3A2A00"))
        # regions a window takes from the skeleton's atlas by name show the same shape
        pack_atlas(name + ".png", [("shape", shape, [])] + [(r, shape, []) for r in spec.get("regions", [])],
                   path + ".atlas")
        length = spec.get("durations", {})
        anims = {a: {"bones": {"root": {"rotate": [{"time": 0, "value": 0}, {"time": length.get(a, 1) / 2, "value": 8},
                                                  {"time": length.get(a, 1), "value": 0}]}}} for a in spec["animations"]}
        at_x, at_y = spec.get("at", (0, h / 2))
        left, bottom = (at_x - w / 2, at_y - h / 2) if "at" in spec else (-w / 2, 0)
        bones = [{"name": "root"}] + [{"name": b, "parent": "root", "x": x, "y": y} for b, x, y in spec.get("bones", [])]
        slots = [{"name": n, "bone": "root"} for n in spec.get("slots", [])]
        slots.append({"name": slot, "bone": "root", "attachment": "shape"})
        data = {"skeleton": {"spine": "4.2", "x": left, "y": bottom, "width": w, "height": h}, "bones": bones,
                "slots": slots,
                "skins": [{"name": "default", "attachments": {slot: {"shape": {"x": at_x, "y": at_y, "width": w,
                                                                               "height": h}}}}],
                "animations": anims}
        with open(out(path + ".json"), "w") as f:
            json.dump(data, f, separators=(",", ":"))

STEPS = {"fonts": fonts, "skin": skin, "ui": ui_packs, "icons": icons, "avatars": avatars, "maps": maps,
         "music": music, "spines": spines}

if __name__ == "__main__":
    for step in sys.argv[1:] or list(STEPS):
        STEPS[step]()
