#!/usr/bin/python3
"""Builds the placeholder art of assets/: bitmap fonts, UI pack atlases, icon atlases, the skin
atlas, frame sheets of avatars and effects, map layers and silent music.

Run from anywhere: python3 assets/tools/make_assets.py (needs Debian's python3-pil, fonts-dejavu-core
and sox). Everything written here is derived from the text files beside the art (layouts, data,
ui-packs.txt), so the output can be rebuilt at any time. Pictures are plain placeholders: one solid
shape each, a word on buttons, state colours that differ (up / over / down / disabled).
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


def save_png(img, path):
    img.save(out(path), optimize=True)


# ----------------------------------------------------------------------------------------------
# Fonts: AngelCode BMFont text files rendered from DejaVu, ASCII + Cyrillic + the punctuation the
# texts use.

GLYPHS = "".join(chr(c) for c in range(32, 127)) + "ЁЎёў" + "".join(chr(c) for c in range(0x410, 0x450)) \
    + "«»°±²·×‑–—“”„•…№→←↑↓−≤≥★☆✓✔✕✖●○■□▲▼◆♦"

# name -> (ttf, pixel size). Sizes follow the names; the code scales some of them to half.
FONTS = {}
for n in (12, 14, 16, 18, 20, 24, 27):
    FONTS["ui%d" % n] = ("DejaVuSans.ttf", n)
for n in (12, 14, 16, 18, 20, 24):
    FONTS["chat%d" % n] = ("DejaVuSans.ttf", n)
for n in (10, 12, 14, 16, 18, 20, 22, 24, 28, 32):
    FONTS["forge%d" % n] = ("DejaVuSans-Bold.ttf", n)
for n in (12, 14, 16, 18, 20, 22, 24, 28, 32, 40):
    FONTS["shop%d" % n] = ("DejaVuSans.ttf", n)
    FONTS["shop%dbold" % n] = ("DejaVuSans-Bold.ttf", n)
FONTS["sign"] = ("DejaVuSans-Bold.ttf", 20)


def make_font(name, ttf, size):
    font = ImageFont.truetype(DEJAVU + ttf, size)
    ascent, descent = font.getmetrics()
    glyphs = []
    for ch in GLYPHS:
        box = font.getbbox(ch)
        w, h = max(0, box[2] - box[0]), max(0, box[3] - box[1])
        img = None
        if w > 0 and h > 0:
            img = Image.new("L", (w, h), 0)
            ImageDraw.Draw(img).text((-box[0], -box[1]), ch, font=font, fill=255)
        glyphs.append((ch, box, w, h, img, int(round(font.getlength(ch)))))
    # shelf packing into a page 256 (or 512) wide
    width = 256 if size <= 16 else 512
    x = y = 1
    row = 0
    places = []
    for ch, box, w, h, img, adv in glyphs:
        if x + w + 1 > width:
            x, y, row = 1, y + row + 1, 0
        places.append((x, y))
        x += w + 1
        row = max(row, h)
    height = 1
    while height < y + row + 1:
        height *= 2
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
        lines.append("char id=%d x=%d y=%d width=%d height=%d xoffset=%d yoffset=%d xadvance=%d page=0 chnl=15"
                     % (ord(ch), px, py, w, h, box[0] if w else 0, box[1] if h else 0, adv))
    with open(out("font/%s.fnt" % name), "w") as f:
        f.write("\n".join(lines) + "\n")
    save_png(page, "font/%s.png" % name)


def fonts():
    for name, (ttf, size) in FONTS.items():
        make_font(name, ttf, size)


STEPS = {"fonts": fonts}

if __name__ == "__main__":
    for step in sys.argv[1:] or list(STEPS):
        STEPS[step]()
