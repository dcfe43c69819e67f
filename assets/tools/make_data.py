#!/usr/bin/python3
"""Writes the game data of assets/: data/*.json, globalmap/global-maps.json and
continent/fishing-spots.json, in the schemas the client's loaders read (JsonGameData,
JsonGlobalMaps, JsonFishingSpots). This file is the one source of the ids; the stand-in game
server reads the written JSON.

Ids at a glance
  maps      1001 town (start, NPCs, gate to 1002), 1002 forest edge (NPCs), 1004 thicket and 1005 ruins, each with
            the gate to its chapter (a chapter's id is its map's: TaskNav walks to that map's gate), 1003 boss lair,
            10000 guild hall, 50000-50002 grinder, 60000/60001 siege,
            31001/31002 continent locations (NPCs, road signs), 32101-32110, 32129 and 32193 Namai locations
            in a chain of road signs (settlements, pyramids, river, lake, spruce mine), + add-on rooms of the
            data files; the start town's captain (NPC 110) departs to the ports 31002, 32129, 32109
  roles     0..7 player personalities (job = role / 2), 101..104 partners, add-on bases
  items     see ITEMS below (equipment 1xxx, gems 2xxx, magic books 3xxx, pets 4xxx eggs,
            star keys 5xxx, goods 6xxx, relics 110xx, add-on items; Namai 120xx/122xx and anchors 20xx/21xx)
  modules   1..57 as in MODULES (shortIcon -> functions)
"""
import json
import os

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))


def write(path, data):
    """Compact JSON, one row of a top-level array per line."""
    full = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    dump = lambda v: json.dumps(v, ensure_ascii=False, separators=(",", ":"))
    parts = []
    for key, value in data.items():
        if isinstance(value, list) and value and isinstance(value[0], dict):
            parts.append(dump(key) + ":[\n" + ",\n".join(dump(v) for v in value) + "]")
        else:
            parts.append(dump(key) + ":" + dump(value))
    with open(full, "w", encoding="utf-8") as f:
        f.write("{" + ",\n".join(parts) + "}\n")


def act(path, frames=1, frame_time=120):
    """An avatar action: a frames.json atlas directory built by make_assets.py."""
    return {"path": path, "frameTime": frame_time, "frameCount": frames, "built": True}


# ----------------------------------------------------------------------------------------------
# Avatars: a player look per personality, NPC looks, enemies, pets. Every action of one look
# points at the look's own directory avatar/<id> (one sheet, drawn by make_assets.py). An attack's
# points are when its hits land, as shares of the attack's length (BattleTimeline): one hit mid-swing.

AVATAR_KIND = {}  # id -> (kind, colour name) for make_assets.py


def avatar(aid, kind, height=96, width=48):
    AVATAR_KIND[aid] = kind
    a = act("avatar/%d" % aid)
    return {"id": aid, "height": height, "leftWidth": width // 2, "rightWidth": width // 2,
            "idle": a, "run": act("avatar/%d" % aid, 2, 100), "warIdle": a, "attack": act("avatar/%d" % aid, 2, 100),
            "hurt": a, "afk": a,
            "attackPoint": [0.5], "magicPoint": [0.5], "specialPoint": [0.5]}


AVATARS = [avatar(i, "player") for i in range(1, 9)]                     # roles 0..7
AVATARS += [avatar(i, "partner") for i in (11, 12, 13, 14)]             # partners 101..104
AVATARS += [avatar(i, "npc") for i in (21, 22, 23, 24, 25)]             # NPCs
AVATARS += [avatar(i, "enemy", 80, 56) for i in (31, 32, 33, 34)]       # enemies
AVATARS += [avatar(i, "pet", 48, 40) for i in (41, 42)]                 # pets
AVATARS += [avatar(i, "partner") for i in (51,)]                        # add-on base roles
AVATARS += [avatar(i, "enemy", 120, 80) for i in (35, 36, 37)]          # siege guard, tower, gate
AVATARS += [avatar(20010, "npc")]                                         # the Namai merchant (NamaiMerchant)

EFFECTS = [
    {"id": 0, "path": "effect/gate", "frameTime": 120, "frameCount": 1},
    {"id": 2, "path": "effect/mission-done", "frameTime": 120, "frameCount": 1},
    {"id": 3, "path": "effect/mission-new", "frameTime": 120, "frameCount": 1},
    {"id": 4, "path": "effect/mission-busy", "frameTime": 120, "frameCount": 1},
    {"id": 5, "path": "effect/burst", "frameTime": 80, "frameCount": 1},
    {"id": 12, "path": "effect/click", "frameTime": 80, "frameCount": 1},
    # the street's assault card (StreetScreen.CARD_EFFECT: its src is the item an attack on a protected shop takes)
    {"id": 98, "path": "effect/burst", "frameTime": 80, "frameCount": 1, "src": 6009},
    # the bounty board's refresh card (BountyWindow.REFRESH_CARD_EFFECT reads its src): no card item, no src
    {"id": 97, "path": "effect/burst", "frameTime": 80, "frameCount": 1},
    # the effects the windows, the fight and the grinder play where their callers place them (make_assets EFFECT_ART)
    {"id": 10, "path": "effect/death", "frameTime": 150, "frameCount": 3},
    {"id": 16, "path": "effect/win", "frameTime": 100, "frameCount": 1},
    {"id": 17, "path": "effect/defeat", "frameTime": 100, "frameCount": 1},
    {"id": 51, "path": "effect/watering", "frameTime": 150, "frameCount": 3},
    {"id": 54, "path": "effect/chapter-point", "frameTime": 300, "frameCount": 2},
    {"id": 61, "path": "effect/loot-spark", "frameTime": 150, "frameCount": 2},
    {"id": 62, "path": "effect/bag-flash", "frameTime": 150, "frameCount": 2},
    {"id": 68, "path": "effect/icon-glow", "frameTime": 300, "frameCount": 2},
    {"id": 100, "path": "effect/cell-glow", "frameTime": 300, "frameCount": 2},
    {"id": 101, "path": "effect/column-glow", "frameTime": 300, "frameCount": 2},
    *[{"id": 0x4E + i, "path": "effect/grinder-%d" % i, "frameTime": 800, "frameCount": 1} for i in range(9)],
]

# ----------------------------------------------------------------------------------------------
# Maps

def plain_map(mid, name, width=2000, music="music/field.ogg", born=300):
    """A map of the town's geometry whose own folder map/<id> holds its picture."""
    return {"id": mid, "name": name, "width": width, "height": 650, "bornX": born, "bornY": 540, "left": 40,
            "right": width - 40, "top": 440, "bottom": 630, "layers": "map/%d" % mid, "music": music}


MAPS = [
    # each drawn gate's portal (60x110, its foot on the gate's y) ends above the function row and the shortcut row
    # (frame y 528), which grow leftwards as modules open; the lair's (its camera never scrolls) between the chat and
    # the boss's panels on the right (x 880..), above the hero's line, so a walk to the guard passes it by
    {"id": 1001, "name": "Торговый город", "width": 2000, "height": 650, "bornX": 620, "bornY": 540,
     "left": 40, "right": 1960, "top": 440, "bottom": 630, "layers": "map/1001", "preview": "map/1001/bg.png",
     "outMap": 1002, "gates": [1880, 520, 0, 0, 0, 0, 0, 0], "music": "music/town.ogg"},
    # the forest edge, the thicket and the ruins, each with its chapter's gate; the hero arrives right of the chat
    # and of the level gift panel beside it (frame x 373..517), left of the forester's label (660..740 on 1002)
    *(dict(plain_map(mid, name, born=560), preview="map/%d/bg.png" % mid, outMap=0, gates=[1000, 520, 0, 0, 0, 0, 0, 0])
      for mid, name in ((1002, "Лесная опушка"), (1004, "Лесная чаща"), (1005, "Старые руины"))),
    # the boss lair: the hero arrives right of the chat and of the level gift panel, left of the guard's label
    {"id": 1003, "name": "Логово стража", "width": 1250, "height": 650, "bornX": 600, "bornY": 540,
     "left": 40, "right": 1210, "top": 440, "bottom": 630, "layers": "map/1003", "outMap": 1001,
     "gates": [750, 450, 0, 0, 0, 0, 0, 0], "music": "music/field.ogg"},
]


# The guild hall (GuildPlan.HALL_MAP), the grinder's arena and meeting maps (GrinderPlan), the siege's
# fight and wait maps (SiegeUseCaseImpl). The hall is one frame wide (1250, MapScene's view), so its camera
# never scrolls: the door and the lottery picture (GuildHallDecoration, drawn on the map) stay under the
# overlay's fixed lottery click area and welfare button (GuildHallOverlay); the hero arrives at x 600 there and
# on the siege's maps, right of the chat and of the level gift panel beside it (frame x 373..517), as in the
# town. On the grinder's maps the fighters stand on a band above the chat (frame y 430), the level gift panel
# and the function row, wherever the camera scrolls, with the rings at their feet, and below the grinder's top
# panels with their marks.
MAPS += [plain_map(10000, "Холл гильдии", 1250, "music/town.ogg", 600),
         *(dict(plain_map(mid, name), bornY=380, top=330, bottom=410)
           for mid, name in ((50000, "Арена Мясорубки"), (50001, "Сбор Мясорубки I"), (50002, "Сбор Мясорубки II"))),
         plain_map(60000, "Осада крепости", 2500, born=600), plain_map(60001, "Лагерь осады", born=600)]

# Continent locations with road signs (globalmap/global-maps.json)
# A location is drawn at 0.8 (MapScale.WESTERN), so its x shows at 0.8 x less the camera's scroll. The
# spawn, the monsters and the road signs stand on one line, the walk area's bottom edge, where their
# labels lie between the sign boards above and the shortcut row below; the walk area keeps the hero right
# of the chat (frame x 400..970), and on arrival the right sign's board and
# caption stand left of the quest list and of the function row under the top icons.
LOCATIONS = [
    {"id": 31001, "name": "Западный тракт", "width": 2000, "height": 650, "bornX": 700, "bornY": 480,
     "left": 490, "right": 1640, "top": 300, "bottom": 480, "layers": "map/31001", "music": "music/field.ogg",
     "signs": [{"side": "right", "x": 880, "y": 480, "to": [31002]}, {"side": "left", "x": 560, "y": 480, "to": [1001]}]},
    {"id": 31002, "name": "Старая переправа", "width": 2000, "height": 650, "bornX": 700, "bornY": 480,
     "left": 490, "right": 1640, "top": 300, "bottom": 480, "layers": "map/31002", "music": "music/field.ogg",
     "signs": [{"side": "left", "x": 560, "y": 480, "to": [31001]}, {"side": "right", "x": 880, "y": 480, "to": [32129]}]},
]


def namai(mid, name, top, line=None, born=700, left_sign=500, right_sign=2920):
    """A Namai location, 3840 x 1280 as the rooms: its elder, merchant, navigator and forge (placed by the
    client's code at fixed points, the forge by the game data's NPCS) stand on or below the walk area's top edge. The camera keeps the hero 520
    below the frame's top, so the spawn line (the walk area's bottom, 80 below its top unless a fixed point
    stands lower) is set where the fixed points above it show below the third row of top icons, and the line
    stays in sight with the hero at the top edge; from the spawn the camera is at the map's left end, the hero
    (frame x 560) right of the level gift panel beside the chat (to frame x 515), and the left road sign at
    frame x 400 (clear of the chat). Where a navigator would stand under the quest list (frame x 1053 on) with
    the camera there, the spawn lies further right and the camera, centred on the hero, scrolls it left of
    the list, the elder still beyond the frame's right edge (on 32106 left of the hero: NAMAI), the left sign
    again at frame x 400."""
    line = line or top + 80
    return {"id": mid, "name": name, "width": 3840, "height": 1280, "bornX": born, "bornY": line, "left": 490,
            "right": 3260, "top": top, "bottom": line, "layers": "map/%d" % mid, "music": "music/field.ogg",
            "signs": [{"side": "left", "x": left_sign, "y": line}, {"side": "right", "x": right_sign, "y": line}]}


# The Namai settlements with their elders (NamaiElder: the top edge is the elder's y; names as
# GuildReputation), the pyramid of the solar trials, whose pedestal is at (1368, 930) (SolarTrialRooms),
# the river before the ruins (RiverRuinsDungeon), the small pyramid of the blue flame (BlueFlame), the
# navigator's 32109 (NamaiNavigator), the lake of WaterHighlight and the spruce mine's surface
# (WesternSpruceMine, whose entrance is at (1167, 910)). Each leads to the next by road signs, the harbor back
# to the old crossing.
# The harbor's line is 930, just below its navigator (850, 925), and the stilt village's 990, just below its
# navigator's approach (NpcApproach: 65 below it, 983): the elder's label, 216 above its feet, stands below the third
# row of top icons with the hero on the line (at 1000 it lay under the row). The
# navigators of 32106 and 32109 (1498, 753) stood under the quest list from the spawn at 700. On 32106 the
# spawn at 1030 left the navigator's label by the quest guide's figure left of the list and the second monster
# (the stand-in's, 300 and 500 right of the spawn) before its lower body; the spawn is 2022, between the elder
# (1920) and the merchant (2200), so the monsters stand right of the merchant, the navigator at the frame's left
# (its feet above the chat with the line at 870, its label and the elder's still below the third icon row) and
# the elder left of the hero, the left sign (frame x 391, right of the chat) 150 frame px from either label.
NAMAI = [namai(32129, "Гавань Намай", 824, 930), namai(32102, "Южная деревня", 720),
         namai(32101, "Река Намай", 680, 700), namai(32103, "Джунгли Намай", 780),
         namai(32104, "Солнечная пирамида", 700, 930), namai(32105, "Малая пирамида", 640),
         namai(32106, "Западная деревня", 748, 870, born=2022, left_sign=1730), namai(32107, "Болота Намай", 780),
         namai(32108, "Свайная деревня", 871, 990, right_sign=2960), namai(32109, "Причал Намай", 740, born=1320, left_sign=1040),
         namai(32110, "Озеро Намай", 780), namai(32193, "Западный ельник", 790, 870)]
# The signs on the spawn line: the left one at frame x 400 from the spawn (clear of the chat), the right one at
# 514 with the camera at the map's right end, left of the sleeping wyvern (ENEMIES); on 32108 at 2960, where its
# caption stands clear of the label of the navigator (2818, 918; at 2920 the two ran into each other).
for i, m in enumerate(NAMAI):
    m["signs"][0]["to"] = [NAMAI[i - 1]["id"] if i else 31002]
    if i + 1 < len(NAMAI):
        m["signs"][1]["to"] = [NAMAI[i + 1]["id"]]
    else:
        m["signs"].pop()
# The river's portal into the ruins' first hall (RiverRuinsDungeon.ENTRY_X/ENTRY_Y), below the spawn line,
# which lies where the portal shows whole: the walk area reaches down to it at the portal alone, so nowhere
# else the hero stands lower than the line (where the wyvern's label would rise under the top icons).
NAMAI[2]["signs"].append({"side": "top", "x": 2295, "y": 800, "to": [32151]})
NAMAI[2]["bottom"] = 800
NAMAI[2]["movement"] = {"mode": "polygon", "regions": [{"outline": [
    [490, 680], [3260, 680], [3260, 700], [2340, 700], [2340, 800], [2250, 800], [2250, 700], [490, 700]],
    "holes": []}]}
# The spruce mine's entrance likewise, below the line: its caption (Вверх: Шахта, ярус 1), drawn 277 above it,
# stands below the function row under the top icons (with the entrance 20 above the line it lay under the
# row's wages cell on arrival).
NAMAI[-1]["bottom"] = 910
NAMAI[-1]["movement"] = {"mode": "polygon", "regions": [{"outline": [
    [490, 790], [3260, 790], [3260, 870], [1212, 870], [1212, 910], [1122, 910], [1122, 870], [490, 870]],
    "holes": []}]}
LOCATIONS += NAMAI

WORLD_MAP = [
    {"id": 1001, "icon": 1, "x": 300, "y": 300, "headX": 300, "headY": 250},
    {"id": 1002, "icon": 2, "x": 600, "y": 350, "headX": 600, "headY": 300},
    {"id": 1004, "icon": 3, "x": 750, "y": 250, "headX": 750, "headY": 200},
    {"id": 1005, "icon": 4, "x": 850, "y": 400, "headX": 850, "headY": 350},
]

GLOBAL_MAPS = [
    {"id": 1, "name": "Западный материк", "art": "globalmap/continent-1.png", "width": 1000, "height": 600,
     "zoneIndex": "", "zoneStep": 0,
     "zones": [{"id": 1, "key": "west", "name": "Западные земли", "desc": "Тракт и переправа.", "x": 300, "y": 250,
                "left": 100, "top": 100, "right": 600, "bottom": 450, "art": "globalmap/zone-1.png",
                "artWidth": 800, "artHeight": 480, "nodeRadius": 24, "requiredWestCountry": 0,
                "locations": [{"mapId": 31001, "name": "Западный тракт", "x": 250, "y": 240, "port": False, "sea": False},
                              {"mapId": 31002, "name": "Старая переправа", "x": 520, "y": 300, "port": True, "sea": False}]},
               {"id": 2, "key": "namai", "name": "Земли Намай", "desc": "Поселения и пирамида.", "x": 750, "y": 300,
                "left": 620, "top": 100, "right": 950, "bottom": 500, "art": "globalmap/zone-2.png",
                "artWidth": 800, "artHeight": 480, "nodeRadius": 24, "requiredWestCountry": 0,
                "locations": [{"mapId": m["id"], "name": m["name"], "x": 110 + 190 * (i % 4), "y": 110 + 130 * (i // 4),
                               "port": m["id"] in (32129, 32109), "sea": False} for i, m in enumerate(NAMAI)]}]},
]

# ----------------------------------------------------------------------------------------------
# NPCs, dialogs, missions, stories

NPCS = [
    {"id": 101, "map": 1001, "x": 800, "y": 520, "avatar": 21, "name": "Староста Борис",
     "head": {"path": "portrait/npc"}, "dialogs": [8]},
    {"id": 102, "map": 1001, "x": 1050, "y": 520, "facingLeft": True, "avatar": 22, "name": "Торговка Вера",
     "head": {"path": "portrait/npc"}, "dialogs": [10]},
    {"id": 103, "map": 1001, "x": 1300, "y": 520, "avatar": 23, "name": "Трактирщик Гоша",
     "head": {"path": "portrait/npc"}, "dialogs": [11]},
    {"id": 104, "map": 1002, "x": 700, "y": 520, "avatar": 24, "name": "Лесничий Ян",
     "head": {"path": "portrait/npc"}, "dialogs": [12]},
    # The captain of the guilds' ships (shown while the west is open to sailing: GlobalMapUseCase.sailNpcVisible)
    {"id": 110, "map": 1001, "x": 1600, "y": 520, "facingLeft": True, "avatar": 25, "name": "Капитан Марк",
     "head": {"path": "portrait/npc"}, "dialogs": [14, 15]},
    {"id": 105, "map": 31001, "x": 800, "y": 390, "avatar": 25, "name": "Путник",
     "head": {"path": "portrait/npc"}, "dialogs": [13]},
    # The boss of its map: its id is the map's (BossUseCaseImpl faces and walks to it); a click strikes.
    {"id": 1003, "map": 1003, "x": 900, "y": 540, "facingLeft": True, "avatar": 34, "name": "Страж башни",
     "script": "boss"},
    # The guild hall: the trader who also offers the banquet (GuildPartyPlan.TRADE_NPC_ID), the strongest
    # mage and the master (GuildPlan), who wear the looks of those players; all within the one-frame hall,
    # 140 apart, right of the hero's arrival (600).
    {"id": 5, "map": 10000, "x": 720, "y": 520, "avatar": 22, "name": "Казначей гильдии",
     "head": {"path": "portrait/npc"}, "dialogs": [20, 21]},
    {"id": 6, "map": 10000, "x": 860, "y": 520, "avatar": 23, "name": "Сильнейший маг",
     "head": {"path": "portrait/npc"}, "dialogs": [22, 23]},
    {"id": 36, "map": 10000, "x": 1000, "y": 520, "facingLeft": True, "avatar": 21, "name": "Мастер гильдии",
     "head": {"path": "portrait/npc"}, "dialogs": [24, 25, 26]},
    # The guild's offer board (BountyPlan.NPC), which gives the hunting tasks, beside the master
    {"id": 8, "map": 10000, "x": 1140, "y": 520, "facingLeft": True, "avatar": 24, "name": "Доска наград",
     "head": {"path": "portrait/npc"}, "dialogs": [26]},
    # The harbor's forge (NamaiForge: its id, map, look and script; the client keeps the game data's NPC of that id
    # before its own at 2600): its board, 155 x 165 over its foot, stood under the quest list with the hero about the
    # elder (1920). At 1030 it is left of the list wherever the camera is (at the map's left end it spans frame x
    # 746..902), right of the navigator (850), the first monster (1000) before it; with the hero at it, the elder's
    # label is past the frame's right edge (at 1100 it lay under the list's right end).
    {"id": -332129, "map": 32129, "x": 1030, "y": 826, "avatar": -1, "name": "Кузница Намай", "script": "namai_forge"},
]
# The siege's structures, attacked in id order (SiegeBoard): two guards, two towers, then the gate
# (SiegeStructure.GATE_NPC_ID), behind which the defenders stand.
NPCS += [{"id": 30000 + i, "map": 60000, "x": x, "y": 520, "facingLeft": True, "avatar": avatar, "name": name,
          "script": "fight"}
         for i, x, avatar, name in ((1, 900, 35, "Страж крепости"), (2, 1100, 35, "Страж крепости"),
                                     (3, 1400, 36, "Башня"), (4, 1600, 36, "Башня"), (5, 1900, 37, "Ворота крепости"))]

DIALOGS = [
    {"id": 1, "npc": "Добро пожаловать в город! Поговори со мной о делах.", "me": "Какие есть поручения?", "next": 9},
    {"id": 2, "npc": "Лесничий на опушке ждёт помощи.", "me": "Уже иду.", "script": "accept"},
    {"id": 3, "npc": "Ты от старосты? Спасибо, что пришёл.", "me": "Задание выполнено.", "script": "finish"},
    {"id": 4, "npc": "Волки вышли к опушке этой ночью.", "me": "Я прогоню их.", "script": "accept"},
    {"id": 5, "npc": "Первая схватка главы позади?", "me": "Задание выполнено.", "script": "finish"},
    # A taken mission's NPC while its steps are not done (talk1): speech only, no answer to hand it in
    {"id": 6, "npc": "Волки всё ещё бродят у опушки."},
    {"id": 7, "npc": "Первая схватка главы ещё впереди."},
    # Староста Борис's own line, speech only: his missions' rows come from the missions (DialogMenu)
    {"id": 8, "npc": "Добро пожаловать в наш город, путник."},
    # Первая глава's taking (mission 3's talk0 leads here through 1)
    {"id": 9, "npc": "За воротами опушки начинается первая глава. Пройди её первую схватку.", "me": "Берусь.",
     "script": "accept"},
    {"id": 10, "npc": "Свежие товары! Заходи.", "me": "Показать товары.", "script": "shop#0"},
    {"id": 11, "npc": "В таверне всегда найдутся маги для отряда.", "me": "Нанять мага.", "script": "recruit"},
    {"id": 12, "npc": "В лесу неспокойно. Послушай историю.", "me": "Рассказывай.", "script": "story#1"},
    {"id": 13, "npc": "Дорога на запад длинная, путник.", "me": "Спасибо.", "script": ""},
    {"id": 14, "npc": "Корабли гильдий ходят на западный материк.", "me": "Корабль гильдии.", "script": "sail"},
    {"id": 15, "npc": "Корабли гильдий ходят на западный материк.", "me": "Отплыть на запад.", "script": "namai_depart"},
    # Волки у опушки's hand-in (mission 2's talk2)
    {"id": 16, "npc": "Волки ушли от опушки. Спасибо за помощь.", "me": "Задание выполнено.", "script": "finish"},
    {"id": 20, "npc": "Казна гильдии открыта для её магов.", "me": "Магазин гильдии.", "script": "consortia_shop"},
    {"id": 21, "npc": "Казна гильдии открыта для её магов.", "me": "Усиления гильдии.", "script": "consortia_buy"},
    {"id": 22, "npc": "Хочешь помериться силой?", "me": "Бросить вызов.", "script": "challenge"},
    {"id": 23, "npc": "Хочешь помериться силой?", "me": "Сравнить силы.", "script": "consortia_info"},
    {"id": 24, "npc": "Гильдия растёт трудом каждого.", "me": "Управление гильдией.", "script": "consortia_manage"},
    {"id": 25, "npc": "Гильдия растёт трудом каждого.", "me": "Пожертвовать.", "script": "contribute"},
    {"id": 26, "npc": "Гильдия растёт трудом каждого.", "me": "Поручения гильдии.", "script": "groupTask"},
]

MISSIONS = [
    {"id": 1, "type": 0, "subType": 1, "name": "Письмо лесничему", "desc": "Староста просит отнести письмо лесничему.",
     "request": "Поговорите с лесничим: &num&", "npc0": 101, "npc1": 104, "talk0": 2, "talk1": 3, "talk2": 3,
     "level": 1, "exp": 100, "silver": 500, "fame": 10, "openFunc": 2},
    {"id": 2, "type": 0, "subType": 3, "name": "Волки у опушки", "desc": "Прогоните волков с опушки.",
     "request": "Победите: &num&", "npc0": 104, "npc1": 104, "talk0": 4, "talk1": 6, "talk2": 16,
     "level": 2, "exp": 200, "silver": 800, "fame": 20, "conditions": "1:3:1#", "openFunc": 5},
    {"id": 3, "type": 1, "subType": 2, "name": "Первая глава", "desc": "Пройдите первую схватку главы.",
     "request": "Пройдите: &num&", "npc0": 101, "npc1": 101, "talk0": 1, "talk1": 7, "talk2": 5,
     "level": 1, "exp": 150, "silver": 300, "fame": 15, "conditions": "1:1:1#"},
]
# The bounty board's tasks (type 3, the board is NPC 8: BountyPlan.NPC), one of each star, open from the level
# at which module 25 opens, which the journal's link to the board (TaskNav's GroupMissionView) waits for;
# a star's task is that many fights won against the grey wolf (need 1), its step's link to the wolves' path
# (instance 1), where wolves stand
MISSIONS += [{"id": 10 + star, "type": 3, "subType": 3, "name": "Награда за волков %d" % star,
              "desc": "Доска наград гильдии.", "request": "Победите: &num&", "npc0": 8, "npc1": 8, "level": 25,
              "exp": 100 * star, "silver": 500 * star, "fame": 10 * star, "star": star, "conditions": "1:%d:1#" % star}
             for star in range(1, 5)]

STORIES = [
    {"id": 1, "steps": [
        {"kind": "set", "pos": 0, "dir": 1, "name": "me", "portrait": ""},
        {"kind": "set", "pos": 1, "dir": -1, "name": "Лесничий Ян", "portrait": "portrait/npc"},
        {"kind": "say", "pos": 1, "text": "Волки вышли к опушке этой ночью.", "pause": True},
        {"kind": "say", "pos": 0, "text": "Я разберусь с ними.", "pause": True}]},
    {"id": 2, "steps": [
        {"kind": "set", "pos": 1, "dir": -1, "name": "Вожак", "portrait": "portrait/npc"},
        {"kind": "say", "pos": 1, "text": "Кто посмел войти в мой лес?", "pause": True}]},
]

# ----------------------------------------------------------------------------------------------
# Combat: enemies, chapters, instances, towers, arena

ENEMIES = [
    {"id": 1, "name": "Серый волк", "portrait": 1, "icon": 1, "head": 1, "avatar": 31, "level": 1, "job": 0,
     "hp": 120, "atk": 15, "def": 5, "speed": 10},
    {"id": 2, "name": "Вожак стаи", "portrait": 2, "icon": 2, "head": 2, "avatar": 32, "level": 3, "job": 1,
     "hp": 300, "atk": 25, "def": 10, "speed": 12},
    {"id": 3, "name": "Лесной дух", "portrait": 3, "icon": 3, "head": 3, "avatar": 33, "level": 5, "job": 2,
     "hp": 500, "atk": 35, "def": 15, "speed": 14},
    {"id": 4, "name": "Страж башни", "portrait": 4, "icon": 4, "head": 4, "avatar": 34, "level": 8, "job": 3,
     "hp": 800, "atk": 45, "def": 20, "speed": 15},
    {"id": 5, "name": "Древний голем", "portrait": 5, "icon": 5, "head": 5, "avatar": 34, "level": 20, "job": 0,
     "hp": 1500, "atk": 90, "def": 50, "speed": 16},
    {"id": 6, "name": "Каменный исполин", "portrait": 6, "icon": 6, "head": 6, "avatar": 34, "level": 40, "job": 0,
     "hp": 3000, "atk": 140, "def": 90, "speed": 18},
    # the sleeping wyvern of every Namai location (NamaiWyvern.AVATAR; the stand-in puts it on its maps at
    # x, clear of the Namai NPCs, dy below the spawn line, so its labels, the maturity crystals' line on top
    # (some 370 above its feet), stand below the third row of top icons with the hero on the line; the hero
    # reaches it from the walk area's right end, within the 75 of an attack)
    {"id": 200003, "name": "Виверна Намай", "portrait": 4, "icon": 4, "head": 4, "avatar": 200003, "level": 50,
     "job": 0, "hp": 10000, "atk": 200, "def": 100, "speed": 0, "maps": [m["id"] for m in NAMAI], "x": 3262,
     "dy": 74},
    # the goblin on the Namai locations the client names for it (NamaiQuestSources.locations), which the
    # stand-in has drop the fishing bait and the hides the elders ask for; it stands 200 right of the wolves, its
    # panel inside the frame on arrival (placed by count, after the wyvern, it stood 200 further, its panel past
    # the frame's right edge)
    {"id": 200001, "name": "Гоблин", "portrait": 1, "icon": 1, "head": 1, "avatar": 32, "level": 2, "job": 0,
     "hp": 60, "atk": 18, "def": 6, "speed": 11, "x": 1400,
     "maps": [32101, 32135, 32115, 32137, 32121, 32111, 32138, 32117, 32112]},
    # the guard of a free street shop (StreetArea), which its fight shows
    {"id": 7, "name": "Стражник", "portrait": 4, "icon": 4, "head": 4, "avatar": 35, "level": 10, "job": 0,
     "hp": 1000, "atk": 50, "def": 25, "speed": 15},
    # the dragon turtle on the Namai locations the client names for it (NamaiQuestSources.locations), which the
    # stand-in has drop the shell pieces the elders ask for; it stands where the goblin does
    {"id": 200002, "name": "Драконья черепаха", "portrait": 2, "icon": 2, "head": 2, "avatar": 33, "level": 4,
     "job": 0, "hp": 150, "atk": 22, "def": 12, "speed": 8, "x": 1400, "maps": [32133, 32132, 32134, 32136, 32116, 32107]},
    # the obsidian golem, the guardian of the sanctuary's hall (SanctuaryChestState.MAP), whose chests stay sealed
    # while it stands (SanctuaryChestUseCase); the client's sleeping boss (SleepingLocationBoss.OBSIDIAN), drawn
    # 380 high, it stands past the wolves (1000, 1200), left of the chests (2100..2900), far enough right that with
    # the hero at it the hall's countdown after its fall (SanctuaryChestVisual, centred at 2005) ends left of the
    # quest list, and dy below the spawn line, like the wyvern, so its name and health (some 426 above its feet)
    # come below the second row of top icons with the hero on the line (the third they would clear only some 135
    # below it); the hero reaches it on the line, within the 75 of an attack, and its picture, drawn after him
    # (MapScene sorts by y), stands in the outer part of its box, clear of him
    {"id": 200010, "name": "Обсидиановый голем", "portrait": 5, "icon": 5, "head": 5, "avatar": 200010, "level": 40,
     "job": 0, "hp": 5000, "atk": 160, "def": 80, "speed": 0, "maps": [32154], "x": 1845, "dy": 74},
    # the guard of the battle challenge's stages (ChallengeArea.GUARD), which each member's duel shows
    {"id": 8, "name": "Страж испытаний", "portrait": 4, "icon": 4, "head": 4, "avatar": 35, "level": 60, "job": 0,
     "hp": 6000, "atk": 250, "def": 120, "speed": 20},
]
# the siege's structures as the enemies a fight against one shows (the stand-in takes a structure's NPC id)
ENEMIES += [{"id": npc["id"], "name": npc["name"], "portrait": 4, "icon": 4, "head": 4, "avatar": npc["avatar"],
             "level": 30, "job": 0, "hp": 3000, "atk": 100, "def": 60, "speed": 0} for npc in NPCS if npc["map"] == 60000]
# A chapter's id is the id of the map whose gate leads into it (TaskNavUseCaseImpl joins an instance's chapter as
# a map and walks to its gate; ChapterUseCaseImpl enters the map's id as the chapter through a gate).
CH1, CH2, CH3 = 1002, 1004, 1005
CHAPTERS = [{"id": CH1, "map": CH1, "name": "Глава 1. Опушка", "order": 1},
            {"id": CH2, "map": CH2, "name": "Глава 2. Чаща", "order": 2},
            {"id": CH3, "map": CH3, "name": "Глава 3. Руины", "order": 3}]
# rosterPos: each enemy's cell in the enemy window (EnemyInfoWindow: 1, 3, 4, 5, 6, 8)
INSTANCES = [
    {"id": 1, "name": "Волчья тропа", "chapter": CH1, "class": 0, "x": 300, "y": 300, "enemy": 1, "map": 1002,
     "classLv": 1, "adviceLv": 1, "adviceBattle": 100, "exp": 50, "silver": 100, "energy": 10, "fame": 10, "roster": [1, 1],
     "rosterPos": [1, 3], "drop": [6001], "beforeStory": 2},
    {"id": 2, "name": "Логово вожака", "chapter": CH1, "class": 0, "x": 600, "y": 260, "enemy": 2, "map": 1002,
     "classLv": 2, "adviceLv": 3, "adviceBattle": 200, "exp": 80, "silver": 150, "energy": 15, "fame": 15, "roster": [2, 1],
     "rosterPos": [1, 3], "drop": [6002]},
    {"id": 3, "name": "Тёмная чаща", "chapter": CH2, "class": 0, "x": 300, "y": 300, "enemy": 3, "map": 1002,
     "classLv": 3, "adviceLv": 5, "exp": 120, "silver": 200, "energy": 20, "fame": 20, "roster": [3], "rosterPos": [1],
     "drop": [470]},
    # Guards far stronger than a new hero: each is lost until about its adviceLv (or with mages beside).
    {"id": 4, "name": "Башня стража", "chapter": CH2, "class": 0, "x": 600, "y": 260, "enemy": 4, "map": 1002,
     "classLv": 4, "adviceLv": 8, "adviceBattle": 400, "exp": 400, "silver": 400, "energy": 20, "fame": 40,
     "roster": [4], "rosterPos": [1], "drop": [6006]},
    {"id": 5, "name": "Зал голема", "chapter": CH3, "class": 0, "x": 300, "y": 300, "enemy": 5, "map": 1002,
     "classLv": 5, "adviceLv": 20, "adviceBattle": 1500, "exp": 1500, "silver": 800, "energy": 25, "fame": 60,
     "roster": [5], "rosterPos": [1], "drop": [12016]},
    {"id": 6, "name": "Трон исполина", "chapter": CH3, "class": 0, "x": 600, "y": 260, "enemy": 6, "map": 1002,
     "classLv": 6, "adviceLv": 40, "adviceBattle": 3000, "exp": 4000, "silver": 1500, "energy": 30, "fame": 100,
     "roster": [6], "rosterPos": [1], "drop": [6005]},
    # The fights ahead, in no chapter of this world: the client opens a chapter's fights up to the normal
    # (class 0) instance after the last cleared (ChapterUseCaseImpl.onProgress), and with none after it (6
    # cleared) it opened none, so every point went grey and could be neither fought nor swept.
    {"id": 7, "name": "Дальние земли", "chapter": 0, "class": 0, "enemy": 6, "map": 1002, "classLv": 7,
     "roster": [6], "rosterPos": [1]},
    {"id": 11, "name": "Элитный волк", "chapter": CH1, "class": 1, "x": 300, "y": 300, "enemy": 2, "map": 1002,
     "classLv": 1, "adviceLv": 5, "exp": 200, "silver": 400, "roster": [2, 2], "rosterPos": [1, 3], "drop": [6007]},
    {"id": 12, "name": "Элитный дух", "chapter": CH2, "class": 1, "x": 300, "y": 300, "enemy": 3, "map": 1002,
     "classLv": 2, "adviceLv": 8, "exp": 300, "silver": 600, "roster": [3, 3], "rosterPos": [1, 3], "drop": [3101]},
    {"id": 21, "name": "Командный бой", "chapter": CH1, "class": 3, "enemy": 3, "map": 549, "classLv": 10,
     "exp": 400, "silver": 800, "ownExp": 400, "ownSilver": 800, "roster": [3, 4], "rosterPos": [1, 3]},
    {"id": 22, "name": "Командный бой II", "chapter": CH2, "class": 3, "enemy": 4, "map": 549, "classLv": 20,
     "exp": 600, "silver": 1200, "ownExp": 600, "ownSilver": 1200, "roster": [4, 4], "rosterPos": [1, 3]},
    {"id": 31, "name": "Охрана каравана", "chapter": CH1, "class": 6, "enemy": 1, "map": 1002, "classLv": 1,
     "silver": 100, "roster": [1], "rosterPos": [1]},
    {"id": 32, "name": "Охрана обоза", "chapter": CH1, "class": 6, "enemy": 2, "map": 1002, "classLv": 5,
     "silver": 200, "roster": [2], "rosterPos": [1]},
]
# Fights where the character stands (the thief, the dark world, the arena, the sports): an instance per map
# gives the battle that map's ground (BattleScene.loadBackground); the lucky dice's fights take its own ids
# 4350..4359 (LuckyDiceUseCaseImpl.acceptBattle). No chapter, no enemy of their own (class 2: in no list).
# The scene draws fighters at a ground's height less their y, so a ground taller than the 650 frame puts them
# out of sight; such a map (the Namai ones, the add-on rooms) fights on the room ground 32140, which it fits
# (stand: the map the instance is the fights of, as the stand-in looks it up).
def field_ground(m):
    return m["id"] if m["height"] <= 650 else 32140


INSTANCES += [{"id": first + i, "name": m["name"], "class": 2, "map": field_ground(m), "stand": m["id"]}
              for first, maps in ((9000, MAPS + LOCATIONS), (4350, MAPS[:10])) for i, m in enumerate(maps)]
# The tower: 18 floors (TowerFloorsScreen's three blocks of six) of 10 rooms (TowerRoom.FIGHTS_PER_FLOOR), a room's
# id (floor - 1) * 10 + its index from 0 (TowerState.currentRoomId counts the fights won on the floor), a floor's
# guard one of the chapters' instances by threes of floors, needLevel its advised level. A room pays its fixed
# reward: the floors' goods, on the tenth (the floor's clearing, shown on the floor's card) experience scrolls;
# a floor from the second on takes one of the goods the floor below pays as its pass (itemId, itemNum).
TOWER_BANDS = [(1, 1, 6001), (2, 3, 6002), (3, 5, 470), (4, 8, 12016), (5, 20, 6004), (6, 40, 6008)]


def tower_room(floor, fight):
    instance, level, goods = TOWER_BANDS[(floor - 1) // 3]
    below = TOWER_BANDS[(floor - 2) // 3][2] if floor > 1 else 0
    return {"id": (floor - 1) * 10 + fight - 1, "floor": floor, "fight": fight, "instance": instance,
            "itemId": below, "itemNum": 1 if below else 0, "needLevel": level,
            "fixed": [6005, 1 + (floor - 1) // 6] if fight == 10 else [goods, 1]}


TOWERS = [tower_room(floor, fight) for floor in range(1, 19) for fight in range(1, 11)]
ARENA_REWARDS = [
    {"id": 1, "desc": "Сундук за 3 победы", "winTimes": 3, "silver": 1000, "itemId": 6003},
    {"id": 2, "desc": "Сундук за 5 побед", "winTimes": 5, "silver": 2000, "itemId": 6003},
    {"id": 3, "desc": "1 место", "rankFrom": 1, "rankTo": 1, "silver": 10000, "fame": 100},
    {"id": 4, "desc": "2-10 место", "rankFrom": 2, "rankTo": 10, "silver": 5000, "fame": 50},
]

# ----------------------------------------------------------------------------------------------
# Roles, jobs, skills

# a job's advised positions are formation cells (1, 3, 5, 6, 8), the ones the tavern card gives it by default
# (InnMath.defaultPositions)
JOBS = [{"id": 0, "name": "Воин", "atkRate": 1.2, "defRate": 1.1, "speedRate": 1.0, "hitRate": 1.0, "evadeRate": 1.0, "positions": [1, 8]},
        {"id": 1, "name": "Маг", "atkRate": 1.3, "defRate": 0.9, "speedRate": 1.0, "hitRate": 1.0, "evadeRate": 1.0, "positions": [3, 5]},
        {"id": 2, "name": "Лучник", "atkRate": 1.1, "defRate": 1.0, "speedRate": 1.2, "hitRate": 1.1, "evadeRate": 1.1, "positions": [1, 6]},
        {"id": 3, "name": "Целитель", "atkRate": 0.9, "defRate": 1.0, "speedRate": 1.0, "hitRate": 1.0, "evadeRate": 1.0, "positions": [3, 6]}]

PERSONALITIES = ["Храбрец", "Храбрая", "Мудрец", "Мудрая", "Ловкач", "Ловкая", "Добряк", "Добрая"]


def profile(born, base=20):
    return [base, 2, base, 2, base, 2, 30, 20, 10, 10, 90, 5, 5, 0, 0, born]


ROLES = [{"role": r, "name": PERSONALITIES[r], "job": r // 2, "nick": PERSONALITIES[r], "rank": 1,
          "icon": "role%d" % r, "head": "head/role%d.png" % r, "talents": [101], "specials": [1],
          "avatar": r + 1, "profile": profile(1)} for r in range(8)]
ROLES += [
    {"role": 101, "name": "Эльза", "job": 0, "nick": "Рыцарь", "rank": 2, "icon": "role101", "head": "head/role101.png",
     "talents": [101], "specials": [1], "avatar": 11, "profile": profile(1, 25), "story": "Рыцарь из северных земель."},
    {"role": 102, "name": "Грей", "job": 1, "nick": "Ледяной маг", "rank": 2, "icon": "role102", "head": "head/role102.png",
     "talents": [102], "specials": [2], "avatar": 12, "profile": profile(2, 25), "story": "Маг льда."},
    {"role": 103, "name": "Люси", "job": 3, "nick": "Заклинательница", "rank": 3, "icon": "role103",
     "head": "head/role103.png", "talents": [102], "specials": [2], "avatar": 13, "profile": profile(2, 28)},
    {"role": 104, "name": "Нацу", "job": 2, "nick": "Убийца драконов", "rank": 3, "icon": "role104",
     "head": "head/role104.png", "talents": [101], "specials": [1], "avatar": 14, "profile": profile(1, 28)},
]
# Base roles the Halloween add-on copies (data/halloween-content.json checks them).
HALLOWEEN_BASE = [(853, 2, 6), (829, 1, 5), (824, 3, 6), (807, 0, 7), (806, 2, 6)]
HALLOWEEN_SKILLS = [3429, 3359, 3357, 5035, 5034]
for i, (rid, job, rank) in enumerate(HALLOWEEN_BASE):
    ROLES.append({"role": rid, "name": "Маг %d" % rid, "job": job, "nick": "Маг", "rank": rank, "icon": "role%d" % rid,
                  "talents": [HALLOWEEN_SKILLS[i]], "specials": [3], "avatar": 51, "profile": profile(3, 30)})
ROLES.append({"role": 804, "name": "Маг 804", "job": 1, "nick": "Маг", "rank": 5, "icon": "role804",
              "talents": [HALLOWEEN_SKILLS[1]], "specials": [3], "avatar": 51, "profile": profile(3, 30)})
# The hall of fame's mages, like the roles above under ids the formation request's one byte carries
# (below 200, where the pets' roles begin)
FAMOUS_ROLES = [(105 + i, role) for i, role in enumerate(ROLES[-6:])]
ROLES += [dict(role, role=rid, name="Маг %d" % rid, icon="role%d" % rid) for rid, role in FAMOUS_ROLES]

BORN = [{"id": 1, "name": "Стойкость", "explain": "Повышает защиту отряда.", "icon": "101"},
        {"id": 2, "name": "Озарение", "explain": "Повышает силу магии.", "icon": "102"},
        {"id": 3, "name": "Дар", "explain": "Врождённый навык мага.", "icon": "101"}]

SKILLS = [
    {"id": 101, "name": "Удар мечом", "explain": "Сильный удар по одному врагу.", "type": 0, "canJob": -1, "canGrade": 1,
     "atk": 120, "target": 1, "icon": "101", "attackMode": 0, "moveMode": 1, "defendMode": 1, "effect": 1},
    {"id": 102, "name": "Огненный шар", "explain": "Огонь по одному врагу.", "type": 1, "canJob": -1, "canGrade": 1,
     "atk": 150, "elementProperty": "1", "target": 1, "icon": "102", "attackMode": 1, "defendMode": 1, "effect": 1},
    {"id": 103, "name": "Ледяная стрела", "explain": "Лёд по одному врагу.", "type": 1, "canJob": -1, "canGrade": 2,
     "atk": 140, "target": 1, "icon": "103", "attackMode": 1, "defendMode": 1, "effect": 1},
    {"id": 104, "name": "Исцеление", "explain": "Лечит союзника.", "type": 2, "canJob": 3, "canGrade": 2,
     "atk": 0, "target": 2, "icon": "104", "attackMode": 2, "effect": 1},
    {"id": 50345, "name": "Благословение гильдии", "explain": "Бонус гильдии.", "type": 2, "icon": "50345", "effect": 1},
]
# The Halloween base roles' talents (and the hall of fame's copies'), each under a name of its own
HALLOWEEN_SKILL_NAMES = ["Теневой клинок", "Ледяное копьё", "Святая вспышка", "Удар грома", "Вихрь стрел"]
for sid, name in zip(HALLOWEEN_SKILLS, HALLOWEEN_SKILL_NAMES):
    SKILLS.append({"id": sid, "name": name, "explain": "Магический удар по одному врагу.", "type": 1, "canJob": -1,
                   "atk": 100, "icon": "102", "effect": 1})
SKILL_EFFECTS = [{"id": 1, "mode": 0, "sleepTime": 300,
                  "attack": [{"path": "effect/burst", "frameTime": 80, "frameCount": 1, "built": True, "layer": 1}],
                  "defend": [{"path": "effect/burst", "frameTime": 80, "frameCount": 1, "built": True, "layer": 1}]}]
STATES = [
    {"id": 1, "name": "Защита", "type": 0, "badge": {"path": "effect/state/fangyu", "built": True},
     "describe": "Повышает защиту.", "baseValue": 10},
    {"id": 2, "name": "Слабость", "type": 1, "badge": {"path": "effect/state/fangyu", "built": True},
     "describe": "Снижает атаку.", "baseValue": 10},
    {"id": 33, "name": "Яд", "type": 1, "badge": {"path": "effect/state/fangyu", "built": True},
     "describe": "Урон каждый раунд."},
]
SKILL_FUSES = [{"id": 1, "name": "Слияние огня и льда", "desc": "Два навыка дают один.", "cost": 500,
                "skills": [102, 103], "finalSkill": 104}]
# The magic shop's window prices its stones in crystals (a day's digging in the mine gives some hundreds)
SKILL_SHOP = [{"id": 1, "skillId": 102, "shopRank": 1, "moneyType": 38, "price": 300},
              {"id": 2, "skillId": 103, "shopRank": 1, "moneyType": 38, "price": 450},
              {"id": 3, "skillId": 104, "shopRank": 2, "moneyType": 37, "price": 50}]

# ----------------------------------------------------------------------------------------------
# Items. Icons are region names of icons/item.atlas (make_assets.py draws one per icon).

SLOT_NAMES = ["Оружие", "Шлем", "Доспех", "Перчатки", "Сапоги", "Амулет"]
ITEMS = []
for slot in range(6):
    ITEMS.append({"id": 1001 + slot, "name": "Бронзовое " + SLOT_NAMES[slot].lower() if slot == 0 else "Бронзовый " + SLOT_NAMES[slot].lower(),
                  "type": 2, "subType": slot, "quality": 1, "level": 1, "pile": 1, "icon": str(1001 + slot),
                  "flag": 1 | 64 | 512, "equipmentType": 1, "equipEffect": [1, 20 + 5 * slot], "incrent": 2, "price": 100,
                  "nextId": 1011 + slot, "desc": "Простая экипировка новичка."})
    ITEMS.append({"id": 1011 + slot, "name": "Серебряный предмет: " + SLOT_NAMES[slot].lower(),
                  "type": 2, "subType": slot, "quality": 2, "level": 10, "pile": 1, "icon": str(1011 + slot),
                  "flag": 1 | 64 | 512, "equipmentType": 1, "equipEffect": [1, 40 + 5 * slot, 2, 10], "incrent": 3, "price": 500,
                  "desc": "Крепкая экипировка."})
ITEMS += [
    {"id": 2001, "name": "Рубин", "type": 1, "subType": 1, "quality": 2, "level": 1, "pile": 99, "icon": "2001",
     "flag": 1 | 32 | 64, "price": 200, "desc": "Камень атаки.", "nextId": 2002},
    {"id": 2002, "name": "Большой рубин", "type": 1, "subType": 1, "quality": 3, "level": 2, "pile": 99, "icon": "2002",
     "flag": 1 | 32 | 64, "price": 800, "desc": "Камень атаки."},
    {"id": 2011, "name": "Сапфир", "type": 1, "subType": 2, "quality": 2, "level": 1, "pile": 99, "icon": "2011",
     "flag": 1 | 32 | 64, "price": 200, "desc": "Камень защиты.", "nextId": 2012},
    {"id": 2012, "name": "Большой сапфир", "type": 1, "subType": 2, "quality": 3, "level": 2, "pile": 99, "icon": "2012",
     "flag": 1 | 32 | 64, "price": 800, "desc": "Камень защиты."},
    {"id": 3001, "name": "Книга: Огненный шар", "type": 3, "subType": 0, "quality": 2, "level": 1, "pile": 1,
     "icon": "3001", "flag": 64 | 128, "price": 300, "desc": "Изучить магию «Огненный шар».", "useEffect": "3:102#"},
    {"id": 3002, "name": "Книга: Ледяная стрела", "type": 3, "subType": 0, "quality": 2, "level": 1, "pile": 1,
     "icon": "3002", "flag": 64 | 128, "price": 300, "desc": "Изучить магию «Ледяная стрела».", "useEffect": "3:103#"},
    {"id": 3101, "name": "Рецепт слияния магии", "type": 6, "subType": 0, "quality": 3, "level": 1, "pile": 1,
     "icon": "3101", "flag": 64 | 128, "dropListId": 1, "desc": "Соединяет две магии в одну."},
    {"id": 3102, "name": "Чертёж серебряного оружия", "type": 6, "subType": 1, "quality": 2, "level": 1, "pile": 1,
     "icon": "3102", "flag": 64 | 128, "dropListId": 1, "desc": "Ковка бронзового оружия в серебряное."},
    {"id": 4001, "name": "Яйцо лисёнка", "type": 5, "subType": 0, "quality": 2, "level": 1, "pile": 1, "icon": "4001",
     "flag": 64 | 128, "price": 500, "desc": "Из яйца вылупится питомец.", "useEffect": "5:1#"},
    {"id": 4002, "name": "Яйцо совёнка", "type": 5, "subType": 0, "quality": 3, "level": 1, "pile": 1, "icon": "4002",
     "flag": 64 | 128, "price": 800, "desc": "Из яйца вылупится питомец.", "useEffect": "5:2#"},
    {"id": 4101, "name": "Ошейник питомца", "type": 2, "subType": 0, "quality": 2, "level": 1, "pile": 1, "icon": "4101",
     "flag": 64 | 512, "equipmentType": 2, "equipEffect": [1, 10], "desc": "Экипировка питомца."},
    {"id": 4102, "name": "Попона питомца", "type": 2, "subType": 1, "quality": 2, "level": 1, "pile": 1, "icon": "4102",
     "flag": 64 | 512, "equipmentType": 2, "equipEffect": [2, 10], "desc": "Экипировка питомца."},
    {"id": 5001, "name": "Ключ звезды", "type": 8, "subType": 0, "quality": 2, "level": 1, "pile": 99, "icon": "5001",
     "flag": 1 | 64, "price": 100, "desc": "Крутит звёздное колесо."},
    {"id": 5002, "name": "Осколок ключа", "type": 8, "subType": 1, "quality": 1, "level": 1, "pile": 99, "icon": "5002",
     "flag": 1 | 64, "price": 10, "desc": "Десять осколков дают ключ."},
    {"id": 6001, "name": "Волчья шкура", "type": 9, "subType": 0, "quality": 1, "level": 1, "pile": 99, "icon": "6001",
     "flag": 1 | 64, "price": 20, "desc": "Материал для ковки.", "getDesc": "Добывается в Волчьей тропе."},
    {"id": 6002, "name": "Клык вожака", "type": 9, "subType": 0, "quality": 2, "level": 1, "pile": 99, "icon": "6002",
     "flag": 1 | 64, "price": 50, "desc": "Материал для ковки."},
    {"id": 6003, "name": "Сундук арены", "type": 16, "subType": 0, "quality": 2, "level": 1, "pile": 99, "icon": "6003",
     "flag": 64 | 128, "dropListId": 1, "desc": "Открой, чтобы получить награду.", "useEffect": "37:20#42:300:0#"},
    {"id": 6004, "name": "Зелье силы", "type": 7, "subType": 1, "quality": 1, "level": 1, "pile": 99, "icon": "6004",
     "flag": 1 | 64 | 128, "price": 50, "desc": "Даёт 50 энергии стихий.", "useEffect": "41:50:0#"},
    {"id": 6005, "name": "Свиток опыта", "type": 7, "subType": 2, "quality": 2, "level": 1, "pile": 99, "icon": "6005",
     "flag": 1 | 64 | 128, "price": 100, "desc": "Даёт опыт отряду.", "useEffect": "42:500:0#"},
    {"id": 6008, "name": "Кошель золота", "type": 7, "subType": 3, "quality": 2, "level": 1, "pile": 99, "icon": "6008",
     "flag": 1 | 64 | 128, "price": 0, "desc": "Даёт 50 золота.", "useEffect": "37:50#"},
    {"id": 6009, "name": "Карта штурма", "type": 10, "subType": 1, "quality": 3, "level": 1, "pile": 99,
     "icon": "6009", "flag": 1 | 64, "price": 10, "desc": "Позволяет напасть на магазин улицы во время его защиты."},
    {"id": 6006, "name": "Карта смены класса", "type": 10, "subType": 5, "quality": 3, "level": 1, "pile": 1,
     "icon": "6006", "flag": 64 | 128, "desc": "Меняет класс мага."},
    # The inheritance window shows a card's dropListId as its share (InheritPlan.percent): the stand-in passes
    # that share of the giver's experience (this card's 100: its whole level)
    {"id": 6007, "name": "Карта наследия", "type": 10, "subType": 3, "quality": 3, "level": 1, "pile": 1,
     "icon": "6007", "flag": 64 | 128, "dropListId": 100, "desc": "Передаёт силу одного мага другому."},
    # The inn's three heritage cards (InnHeritageCards: items 117-119, 50 tickets of 52-54 each), sharing 60, 80
    # and 100 %
    *[{"id": 117 + i, "name": "Карта наследия: %s" % word, "type": 10, "subType": 3, "quality": 2 + i, "level": 1,
       "pile": 1, "icon": str(117 + i), "flag": 64 | 128, "dropListId": 60 + 20 * i,
       "desc": "Продаётся в таверне за билеты."}
      for i, word in enumerate(("синяя", "фиолетовая", "жёлтая"))],
    {"id": 104, "name": "Энергия мага", "type": 7, "subType": 0, "quality": 2, "level": 1, "pile": 99, "icon": "104",
     "flag": 1 | 64 | 128, "price": 100, "desc": "Энергия для найма магов.", "useEffect": "41:1000:0#"},
    # The manacat's card and parts (ManacatRules.CARD, PARTS), the maturity crystal and its shards
    # (MaturityCrystalUseCase.ITEM, MaturityCrystalShards.ITEM)
    {"id": 7100, "name": "Карта манаката", "type": 10, "subType": 0, "quality": 4, "level": 1, "pile": 1,
     "icon": "7100", "flag": 64 | 128, "desc": "Открывает первый магомобиль."},
    {"id": 12015, "name": "Кристалл зрелости", "type": 9, "subType": 0, "quality": 3, "level": 1, "pile": 99,
     "icon": "12015", "flag": 64 | 128, "desc": "Применяется к врагу на материке."},
    {"id": 12016, "name": "Осколок кристалла зрелости", "type": 9, "subType": 0, "quality": 2, "level": 1,
     "pile": 999, "icon": "12016", "flag": 64 | 128, "desc": "30 осколков дают кристалл зрелости."},
    {"id": 470, "name": "Печать повышения", "type": 9, "subType": 0, "quality": 3, "level": 1, "pile": 9999,
     "icon": "470", "flag": 64, "desc": "Нужна для повышения ранга."},
]
# Relics (RelicBagPlan: type 11, two families 11000 and 11001, tier 1..3 = id + 30 per tier), merged in
# twos into the next tier
ITEMS += [{"id": family + 30 * t, "name": "%s, ступень %d" % (name, t + 1), "type": 11, "subType": 0,
           "quality": 2 + t, "level": 1, "pile": 99, "icon": str(family + 30 * t), "flag": 1 | 64,
           "equipEffect": [prop, 10 * (t + 1)], "price": 100 * (t + 1),
           "desc": "Реликвия: две одинаковые дают следующую ступень."}
          for family, name, prop in ((11000, "Реликвия силы", 6), (11001, "Реликвия защиты", 7)) for t in range(3)]
ITEMS += [{"id": part, "name": "Деталь магомобиля %d" % (i + 1), "type": 9, "subType": 0, "quality": 3, "level": 1,
           "pile": 1, "icon": str(part), "flag": 64 | 128, "desc": "Деталь магомобиля."}
          for i, part in enumerate((8000, 8100, 8200, 8300))]
# Runes (type 12), one per job; a rune's dropListId is the state its rings describe
ITEMS += [{"id": 3201 + job, "name": "Руна: " + name, "type": 12, "subType": 0, "job": job, "quality": 3, "level": 1,
           "pile": 1, "icon": str(3201 + job), "flag": 64, "dropListId": state, "desc": "Вставляется в камень магии."}
          for job, name, state in ((0, "защита", 1), (1, "слабость", 2), (2, "яд", 33), (3, "защита", 1))]
# Rune shards (RuneRing.CHIP_ITEM_ID): won in the sign stone trial, changed for runes, raise a rune's rings
ITEMS += [{"id": 311, "name": "Часть руны", "type": 9, "subType": 0, "quality": 2, "level": 1, "pile": 9999,
           "icon": "311", "flag": 64, "desc": "Меняется на руны в Эдоласе и поднимает кольца руны."}]
GEMS = [{"id": 2001, "name": "Рубин", "rank": 1, "type": 1, "removeCost": 100, "combineCost": 200},
        {"id": 2002, "name": "Большой рубин", "rank": 2, "type": 1, "removeCost": 200, "combineCost": 400},
        {"id": 2011, "name": "Сапфир", "rank": 1, "type": 2, "removeCost": 100, "combineCost": 200},
        {"id": 2012, "name": "Большой сапфир", "rank": 2, "type": 2, "removeCost": 200, "combineCost": 400}]
ITEM_FUSES = [{"id": 1, "name": "Серебряное оружие", "desc": "Ковка из шкур и клыков.", "finalItemId": 1011,
               "materials": [6001, 5, 6002, 2]}]

STAR_KEYS = [
    {"id": 1, "name": "Ключ Овна", "icon": "sk1", "type": 1, "sellPrice": 100, "energy": 10, "propertyId": 1,
     "defaultProperty": 10, "propertyGrow": 2, "buyPrice": 1000, "chipChangNum": 10, "icon1": "sk1", "defaultExp": 0},
    {"id": 2, "name": "Ключ Тельца", "icon": "sk2", "type": 1, "sellPrice": 100, "energy": 10, "propertyId": 2,
     "defaultProperty": 10, "propertyGrow": 2, "buyPrice": 1000, "chipChangNum": 10, "icon1": "sk2", "defaultExp": 0},
    {"id": 3, "name": "Ключ Близнецов", "icon": "sk3", "type": 2, "sellPrice": 200, "energy": 20, "propertyId": 3,
     "defaultProperty": 15, "propertyGrow": 3, "buyPrice": 2000, "chipChangNum": 20, "icon1": "sk3", "defaultExp": 0},
    # key chips (StarKeyConfig.TYPE_CHIP): a turntable prize, put into the chips the exchange takes
    {"id": 4, "name": "Фрагмент ключа", "icon": "skchip", "type": 0, "sellPrice": 10, "icon1": "skchip"},
]
STAR_KEY_LEVELS = [{"type": 1, "maxLv": 5, "exp": [10, 20, 40, 80, 160]},
                   {"type": 2, "maxLv": 5, "exp": [20, 40, 80, 160, 320]}]
STAR_KEY_PRIZES = [{"id": 1, "name": "Серебро", "kind": 0}, {"id": 2, "name": "Ключ", "kind": 1}]
STAR_KEY_COSTS = [{"silver": 1000, "gold": 0}, {"silver": 5000, "gold": 10}, {"silver": 0, "gold": 50}]
STAR_SPIRITS = [{"id": 1, "name": "Дух Овна", "needSoul": 10, "skillId": 101, "unitGrow": 2, "actGrow": 2, "roleId": 101, "hand": "sk1"},
                {"id": 2, "name": "Дух Тельца", "needSoul": 20, "skillId": 102, "unitGrow": 3, "actGrow": 3, "roleId": 102, "hand": "sk2"}]
STAR_SPIRIT_SOULS = [{"level": 1, "soul": 10}, {"level": 2, "soul": 20}, {"level": 3, "soul": 40}]

PETS = [{"id": 1, "name": "Лисёнок", "icon": "pet1", "avatar": 41, "hpGrow": 10, "actGrow": 3, "defGrow": 2, "speedGrow": 1, "unitGrow": 1, "flyItem": 0},
        {"id": 2, "name": "Совёнок", "icon": "pet2", "avatar": 42, "hpGrow": 8, "actGrow": 4, "defGrow": 2, "speedGrow": 2, "unitGrow": 1, "flyItem": 0}]
PET_LEVELS = [{"id": i, "maxExp": 100 * i} for i in range(1, 11)]
PET_TRAIN = [{"id": 0, "cost": 1000, "dayTimes": 5}, {"id": 1, "cost": 10, "dayTimes": 3},
             {"id": 2, "cost": 50, "dayTimes": 1}]  # by feeding mode: silver, gold, one-key
PET_WINGS = [{"id": 1, "type": 1, "vip": 0, "minLv": 0, "maxLv": 5, "silver": 1000, "gold": 0, "itemId": 6001, "itemCount": 1},
             {"id": 2, "type": 2, "vip": 1, "minLv": 5, "maxLv": 10, "silver": 0, "gold": 10, "itemId": 6002, "itemCount": 1}]
PET_WING_PROPS = [{"pet": p, "lv": lv, "avatar": 40 + p, "exp": 10 * lv, "color": "FFFFFF", "stats": [lv, lv, lv, lv]}
                  for p in (1, 2) for lv in range(0, 3)]

SHOP = [
    {"id": 1, "cat": 1, "itemId": 6004, "num": 1, "subPage": 1, "position": 1, "moneyType": 37, "price": 10},
    {"id": 2, "cat": 1, "itemId": 6005, "num": 1, "subPage": 1, "position": 2, "moneyType": 37, "price": 20},
    {"id": 3, "cat": 1, "itemId": 5001, "num": 1, "subPage": 1, "position": 3, "moneyType": 37, "price": 30,
     "vipPrices": [{"vip": 1, "price": 25}]},
    {"id": 10, "cat": 1, "itemId": 6009, "num": 1, "subPage": 1, "position": 4, "moneyType": 37, "price": 20},
    {"id": 4, "cat": 2, "itemId": 2001, "num": 1, "subPage": 1, "position": 1, "moneyType": 37, "price": 50},
    {"id": 5, "cat": 2, "itemId": 2011, "num": 1, "subPage": 1, "position": 2, "moneyType": 37, "price": 50},
    {"id": 6, "cat": 3, "itemId": 4001, "num": 1, "subPage": 1, "position": 1, "moneyType": 37, "price": 100},
    {"id": 7, "cat": 3, "itemId": 11000, "num": 1, "subPage": 1, "position": 2, "moneyType": 37, "price": 5},
    {"id": 8, "cat": 3, "itemId": 11001, "num": 1, "subPage": 1, "position": 3, "moneyType": 37, "price": 5},
    {"id": 9, "cat": 3, "itemId": 7100, "num": 1, "subPage": 1, "position": 4, "moneyType": 37, "price": 50},
]
NPC_SHOP = [
    {"id": 1, "type": 0, "itemId": 6004, "num": 1, "moneyType": 38, "price": 500},
    {"id": 2, "type": 0, "itemId": 6005, "num": 1, "moneyType": 38, "price": 1000},
    {"id": 3, "type": 0, "itemId": 1001, "num": 1, "moneyType": 38, "price": 2000},
    {"id": 4, "type": 0, "itemId": 1002, "num": 1, "moneyType": 38, "price": 2000},
    {"id": 5, "type": 6, "itemId": 5001, "num": 1, "moneyType": 37, "price": 20},
    {"id": 6, "type": 6, "itemId": 2001, "num": 1, "moneyType": 37, "price": 40},
    # Namai equipment and the forge's coins (data/namai-*.json)
    {"id": 7, "type": 0, "itemId": 12200, "num": 1, "moneyType": 38, "price": 3000},
    {"id": 8, "type": 0, "itemId": 12204, "num": 1, "moneyType": 38, "price": 3000},
    {"id": 9, "type": 0, "itemId": 12003, "num": 1, "moneyType": 38, "price": 10},
    # Cards, recipes, seals and element energy for silver earned in play
    {"id": 10, "type": 0, "itemId": 104, "num": 10, "moneyType": 38, "price": 1000},
    {"id": 11, "type": 0, "itemId": 470, "num": 1, "moneyType": 38, "price": 500},
    {"id": 12, "type": 0, "itemId": 3101, "num": 1, "moneyType": 38, "price": 3000},
    {"id": 13, "type": 0, "itemId": 3102, "num": 1, "moneyType": 38, "price": 2000},
    {"id": 14, "type": 0, "itemId": 6006, "num": 1, "moneyType": 38, "price": 5000},
    {"id": 15, "type": 0, "itemId": 6007, "num": 1, "moneyType": 38, "price": 5000},
    {"id": 16, "type": 0, "itemId": 12100, "num": 1, "moneyType": 38, "price": 3000},
    {"id": 17, "type": 0, "itemId": 12101, "num": 1, "moneyType": 38, "price": 3000},
    {"id": 18, "type": 0, "itemId": 12016, "num": 10, "moneyType": 38, "price": 1000},
    {"id": 19, "type": 0, "itemId": 12015, "num": 1, "moneyType": 38, "price": 2500},
    {"id": 20, "type": 0, "itemId": 200, "num": 5, "moneyType": 38, "price": 200},
]

# ----------------------------------------------------------------------------------------------
# HUD: functions (icon name, row) and the modules that open them

FUNCTIONS = []
BOTTOM = {0: "partner", 1: "bag", 2: "skill", 3: "cloud", 4: "layout", 5: "group", 6: "strength", 7: "pet",
          8: "element", 9: "aoyi", 10: "friend", 11: "upLevel", 12: "equipStone"}
TOP = {20: "act1", 21: "goodPartner", 22: "rank", 23: "plant", 24: "dragon", 25: "tower", 26: "team", 27: "car",
       28: "testBoss", 29: "sports", 30: "magicStudy", 31: "moneyTree", 32: "catch", 33: "gem", 34: "elite",
       35: "worldSports", 36: "darkmagic", 37: "crystalShop"}
FUNCTIONS += [{"id": k, "url": v, "type": 0} for k, v in BOTTOM.items()]
FUNCTIONS += [{"id": k, "url": v, "type": 1} for k, v in TOP.items()]

# module id -> (function id or -1, open level text)
MODULES = {
    1: (1, "1"), 2: (2, "2"), 3: (11, "5"), 4: (3, "8"), 5: (4, "3"), 6: (21, "6"), 7: (5, "10"), 8: (-1, "4"),
    9: (6, "5"), 10: (7, "12"), 11: (9, "15"), 12: (20, "15"), 13: (22, "10"), 14: (23, "12"), 15: (24, "14"),
    16: (25, "16"), 17: (29, "18"), 18: (-1, "20"), 19: (-1, "20"), 20: (26, "22"), 21: (28, "24"), 22: (8, "8"),
    23: (30, "25"), 24: (31, "26"), 25: (-1, "25"), 26: (32, "28"), 27: (33, "28"), 29: (35, "30"),
    30: (36, "30"), 31: (37, "30"), 38: (-1, "35"), 40: (34, "12"), 50: (-1, "40"), 51: (-1, "40"),
    52: (12, "20"), 53: (-1, "45"), 57: (27, "30"), 100: (-1, "1"),
}
# module id -> its pop-up card (img): a card the client composes from its recipe (ModulePopCardTable; any name
# not of a ready-made card), or the ready-made art of the modulepop pack for formation, recruiting, strengthening
MODULE_CARDS = {m: "card/%d.png" % m for m in (10, 13, 15, 16, 17, 18, 19, 20, 22, 24, 25, 29, 38, 40)}
MODULE_CARDS.update({5: "zhenxing.png", 6: "zhaomu.png", 9: "qianghua.png"})
MODULE_ROWS = [dict({"id": m, "shortIcon": f, "openLevel": lv}, **({"img": MODULE_CARDS[m]} if m in MODULE_CARDS else {}))
               for m, (f, lv) in sorted(MODULES.items())]

# ----------------------------------------------------------------------------------------------
# Progression and the rest of the windows' tables

ELEMENT_NAMES = ["Огонь", "Ветер", "Вода", "Земля", "Воздух", "Гром", "Яд", "Тьма", "Свет"]
ELEMENTS = [{"id": 26 + i, "desc": n, "cost": 100 if i < 4 else 300, "effects": [6, 5] if i < 4 else [6, 3, 7, 3]}
            for i, n in enumerate(ELEMENT_NAMES)]  # 26..29 basic, 30..34 composite
# An equipment property's enchant range and weight for each item tier 1-15 (PropertyEffect); a property's name is
# the one the client's ItemProperties gives its id
PROPERTIES = [{"id": i, "name": n, "weight": [10] * 15, "min": [base * t for t in range(1, 16)],
               "max": [3 * base * t for t in range(1, 16)]}
              for i, n, base in ((1, "Сила", 4), (2, "Дух", 3), (3, "Магия", 1), (4, "Ловкость", 2),
                                 (5, "Здоровье", 20), (6, "Атака", 2))] \
    + [{"id": i, "name": n} for i, n in ((37, "Золото"), (38, "Серебро"), (40, "Кристаллы"), (41, "Энергия"),
       (43, "Честь"), (48, "Ваучеры"), (49, "Очки CP"), (51, "Зелёные билеты"), (52, "Синие билеты"),
       (53, "Фиолетовые билеты"), (54, "Жёлтые билеты"))]  # currency kinds: the chat's gain line names them
# A step's id is its index from 0 (the wages window and the hero's card index the list by it); step 0, which the
# client gives no wages, pays no silver
FAMES = [{"id": i - 1, "rank": (i - 1) // 3 + 1, "star": (i - 1) % 3 + 1, "level": 5 * i, "fameLimit": 100 * i,
          "fightNum": 2 + i // 3, "roleNum": 3 + i // 3, "silver": 1000 * (i - 1), "skillShop": (i - 1) // 3 + 1, "attributes": [{"id": 6, "value": 5 * i}]}
         for i in range(1, 7)]
# VipPlan's levels 0..12; a level's award (drop: item, count pairs) is what the VIP window lists for it
VIP_LEVELS = [{"vip": v, "recharge": 100 * v * v, "itemId": 6003 if v else -1, "award": ["Награда VIP %d" % v],
               "drop": [6004, 2 * v, 6005, v, 6008, v, 104, 10 * v] if v else []}
              for v in range(0, 13)]
VIP_VIT = [{"vip": v, "times": 2 + v, "vit": 50, "cost": 10 + 5 * v} for v in range(0, 6)]
AFK_MAPS = [{"map": 1001, "level": 1, "delay": 10, "exp": 10}, {"map": 1002, "level": 5, "delay": 10, "exp": 20}]
# A node per battle slot (Formation.POSITIONS), whose element and stat name the plate; a step's values follow
# the same slots (MagicPositionStep.POSITIONS)
MAGIC_POSITIONS = [{"node": n, "position": p, "propertyId": p, "openLevel": 10 * n, "maxLevel": 10, "icon": p}
                   for n, p in enumerate((1, 3, 5, 6, 8), 1)]
MAGIC_POSITION_LEVELS = [{"level": l, "actorLevel": 5 * l, "levelLimit": 10, "cost": 100 * l, "all": 10 * l,
                          "values": [l] * 5} for l in range(1, 6)]
RECAST = [{"mode": 2, "silver": 1000}, {"mode": 3, "gold": 10}, {"mode": 4, "gold": 50, "vip": 3}]  # TrainingPanel.MODES
RECAST_NAMES = [{"id": 1, "min": 0, "max": 30, "color": "FFFFFF", "name": "Обычный"},
                {"id": 2, "min": 31, "max": 60, "color": "5AC85A", "name": "Хороший"},
                {"id": 3, "min": 61, "max": 100, "color": "5A8CFF", "name": "Отличный"}]
PROMOTIONS = [{"role": 101, "next": 102, "int": 5, "mnd": 5, "dex": 5, "limitLevel": 20, "itemId": 470, "itemNum": 10},
              {"role": 102, "next": -1, "int": 5, "mnd": 5, "dex": 5, "limitLevel": 40}]
SIGNS = [{"id": d, "itemId": 6005 if d % 2 else 6004, "drop": [6004, 1]} for d in range(7)]
# Achievements: a root (level 0), its groups (1) and their levels (2), as AchievementTree builds them;
# actorLevel / enemy + kills: what the stand-in counts for each achievement.
ACHIEVEMENTS = [{"id": 1, "level": 0, "parent": 0, "name": "Путь мага", "desc": "Достижения героя.", "icon": 1},
                {"id": 10, "level": 1, "parent": 1, "name": "Рост", "desc": "Уровни героя.", "icon": 1},
                {"id": 11, "level": 1, "parent": 1, "name": "Охота", "desc": "Победы над зверями.", "icon": 2},
                {"id": 101, "level": 2, "parent": 10, "name": "Первые шаги", "desc": "Достигните 5 уровня.", "icon": 1,
                 "actorLevel": 5},
                {"id": 102, "level": 2, "parent": 10, "name": "Опытный маг", "desc": "Достигните 10 уровня.", "icon": 1,
                 "actorLevel": 10},
                {"id": 111, "level": 2, "parent": 11, "name": "Первая охота", "desc": "Победите волка.", "icon": 2,
                 "enemy": 1, "kills": 1},
                {"id": 112, "level": 2, "parent": 11, "name": "Охотник", "desc": "Победите 10 волков.", "icon": 2,
                 "enemy": 1, "kills": 10}]
# days: the ISO weekdays (1 Monday) on which the stand-in runs the activity.
ACTIVITY = [{"id": a, "name": n, "desc": "Событие дня.", "rule": "Участвуйте каждый день.", "sort": a, "alarm": 0,
             "startLv": 1, "icon": a, "hasInfo": 1, "days": [1, 2, 3, 4, 5, 6, 7]}
            for a, n in ((1, "Код подарка"), (2, "Защита лавки"), (3, "Защита лавки (вечер)"), (4, "Босс мира"),
                         (5, "Уличные бои"), (7, "Босс мира (вечер)"), (8, "Мельница магов"), (10, "Осада гильдий"))]
# The gift codes the stand-in accepts (activity 1): each gives its item and count pairs once a character.
CD_KEYS = [{"key": "FT-START-2026", "items": [6004, 2, 6005, 1]}]
# A day's limits by LimitInfo index (0..2 mine digs by mode, 3 bounty refreshes, 7 wages, 8 street captures).
DAILY_LIMITS = [{"id": 0, "max": 10}, {"id": 1, "max": 10}, {"id": 2, "max": 5}, {"id": 3, "max": 3},
                {"id": 7, "max": 1}, {"id": 8, "max": 5}]
TIME_GIFT = [{"id": 1, "minutes": 5, "items": [{"item": 6004, "count": 1}]},
             {"id": 2, "minutes": 15, "items": [{"item": 6005, "count": 1}]}]
LEVEL_GIFTS = [{"level": 5, "itemId": 6003, "drop": [6004, 2, 6008, 1]},
               {"level": 10, "itemId": 6003, "drop": [6005, 2, 6008, 2]}]
FIRST_CASH = [{"rank": 0, "itemId": 6003, "minRecharge": 10, "drop": [6004, 5]},
              {"rank": 1, "itemId": 6003, "minRecharge": 100, "drop": [6005, 5]}]
# staminaBonus: any positive value gives the VIT buff's 1 (GuildBuffPlan.bonus under flat prices)
GUILD_LEVELS = [{"level": l, "nextExp": 1000 * l, "nextMate": 10 + 5 * l, "expBonus": l, "silverBonus": l,
                 "elementBonus": l, "fameBonus": l, "oreBonus": l, "staminaBonus": 1} for l in range(1, 6)]
# The buff window's tiles and the buy request count from 0: 0 experience, 1 silver, 2 element energy, 3 fame,
# 4 ore, 5 VIT (GuildBuffPlan.bonus)
GUILD_BUFFS = [{"id": b, "icon": "50345", "minutes": 60, "tip": t, "price": 100} for b, t in enumerate(
    ["Увеличивает получаемый опыт.", "Увеличивает получаемое серебро.", "Увеличивает получаемую энергию стихий.",
     "Увеличивает получаемую славу.", "Увеличивает добычу руды.", "Увеличивает восстановление VIT."])]
GUILD_WELFARE = [{"level": l, "free": [6004, l], "premium": [6005, l]} for l in range(1, 6)]  # as GUILD_LEVELS
FARMERS = [{"id": 0, "name": "Пшеница", "getCost": 100, "items": [6004]},
           {"id": 1, "name": "Роза", "getCost": 200, "items": [6005]}]
FLOWERS = [{"roses": 1, "fame": 1, "silver": 1000}, {"roses": 9, "fame": 10, "gold": 10}, {"roses": 99, "fame": 100, "gold": 99, "vipLimit": 3}]
DRAGON_Q = [{"id": 1, "text": "Что любит дракон?"}, {"id": 2, "text": "Где спит дракон?"}]
# guides: the answer's reward, property:amount joined by '#' (35 experience, 37 gold, 38 silver, 44 vitality)
DRAGON_A = [{"id": 1, "question": 1, "text": "Золото", "guides": "38:500#35:50"},
            {"id": 2, "question": 1, "text": "Песни", "guides": "35:100"},
            {"id": 3, "question": 2, "text": "В пещере", "guides": "38:800"},
            {"id": 4, "question": 2, "text": "На облаке", "guides": "37:5#44:5"}]
LABA = [{"id": i, "type": (i - 1) // 2 + 1, "name": n, "count": 3} for i, n in enumerate(["Вишня", "Вишня", "Звезда", "Звезда", "Корона", "Корона"], 1)]
STONE_EXCHANGE = [{"id": 1 + job, "rune": 3201 + job, "runeName": "Руна", "costItem": 311, "costCount": 50}
                  for job in range(4)]
ITEM_CHANGE = [{"id": 6004, "icon": 6004, "silver": 500}, {"id": 6005, "icon": 6005, "gold": 5}]
BOSS = [{"id": 1, "mapId": 1003, "enemy": 4, "fightTime": 600}]
# A shop's bonus (moneyType1, count1) is silver, which its card and the held shop's box leave unshown (StreetScreen,
# StreetShopPanel); without one they showed a bare "0" over the card's guild name. A shop is held maxTime minutes
# (its card's and the holder's hold timer) and its taker takes capLf per cent of its earnings (the loss log)
STREET = [{"streetId": 1, "shopId": s, "level": 1, "name": "Лавка %d" % s, "x": 200 * s, "y": 300, "type": 1,
           "moneyType": 38, "count": 100, "moneyType1": 38, "count1": 50, "maxTime": 60, "capLf": 20} for s in (1, 2)]
# The protect stages by the class level of the protect fights (instances of class 6); rewards: the per cent of
# silver, crystals and fame each round of five waves pays (ProtectPlan.earned)
PRO_SEND = [{"level": 1, "silver": 1000, "crystal": 10, "fame": 5, "rewards": [20, 30, 50]},
            {"level": 5, "silver": 2000, "crystal": 20, "fame": 10, "rewards": [20, 30, 50]}]
WAR_RANKS = [{"rank": 1, "killing": 0}, {"rank": 2, "killing": 10}, {"rank": 3, "killing": 50}]
SIEGE_REWARDS = [{"rank": 1, "scoreFrom": 0, "scoreTo": 100, "guildExp": 100, "chests": [6003], "giftDrop": [6004, 1]},
                 {"rank": 2, "scoreFrom": 101, "scoreTo": 1000, "guildExp": 500, "chests": [6003], "giftDrop": [6005, 1]}]
TIERS = [{"id": 1, "totalCost": 100, "items": [6004, 1]}, {"id": 2, "totalCost": 500, "items": [6005, 1]}]
EXPENSE = [{"id": 1, "totalExpense": 100, "items": [6004, 1]}, {"id": 2, "totalExpense": 500, "items": [6005, 1]}]
LEVEL_ACT = [{"no": 1, "start": 1, "end": 10, "items": [6004, 1]}, {"no": 2, "start": 11, "end": 20, "items": [6005, 1]}]
# The power race's places (FightRankWindow's rows, "Место" no) and its main tier (no 6: the power "Нужно").
FIGHT_ACT = [{"no": 1, "value": 1000, "items": [6004, 1]}, {"no": 2, "value": 5000, "items": [6005, 1]},
             {"no": 6, "value": 1000, "items": [6005, 2]}]
RECHARGE = [{"id": 1, "min": 10, "items": [6004, 1]}, {"id": 2, "min": 100, "items": [6005, 1]}]
SIGN_STONE = [{"id": 1, "chapter": 1, "fight": 1, "instance": 1, "chapterName": "Глава 1", "advise": "Берегитесь волков.",
               "chipItem": 311, "chipCount": 50, "life": [100, 200], "attack": [10, 20], "defense": [5, 10],
               "speed": [5, 10], "hit": [80, 90]},
              {"id": 2, "chapter": 1, "fight": 2, "instance": 2, "chapterName": "Глава 1", "advise": "Вожак силён.",
               "chipItem": 311, "chipCount": 50, "life": [200, 300], "attack": [20, 30], "defense": [10, 15],
               "speed": [5, 10], "hit": [80, 90]}]
# The inn's shelf: a row above (page 0) and below (page 1) on each step of InnPlan.STEPS; each row's
# tickets (pointType) are one of the tiers 51-55 that InnScreen plays, the row below a tier higher
TAVERN_OFFERS = [{"mage": mage, "level": step, "page": page, "mageRank": 2 + page, "silver": 1000 * (step // 10 + page),
                  "pointType": 51 + page + min(step // 20, 3), "points": 10 + step, "hp": 100, "int": 20 + page * 5, "mnd": 20, "dex": 20, "fame": 0,
                  "start": 1}
                 for step in (10, 30, 50, 70, 90, 110) for page, mage in ((0, 101), (0, 102), (1, 103), (1, 104))]
# The hall of fame: mages of rank 5 and up, a step per rank (HallOfFameWindow's tabs are ranks 5-8)
FAMOUS_MAGES = [{"mage": rid, "limitLevel": 20, "itemId": 470, "itemNum": 10, "fame": 100 * (r["rank"] - 4),
                 "bornSkill": 3, "story": "Прославленный маг.", "maxRank": r["rank"],
                 "steps": [{"role": rid, "rank": rank, "job": r["job"], "int": 10 * rank, "mnd": 8 * rank,
                            "dex": 6 * rank} for rank in range(5, r["rank"] + 1)]}
                for rid, r in FAMOUS_ROLES]
TAVERN_LOTS = [{"mage": 103, "startPrice": 100, "int": 30, "mnd": 25, "dex": 20}]
# The card game of each ticket tier 51-55 (InnMath's C..SS): a round's silver, a bought win's gold,
# the ten-round runs' prices and VIP, and the tickets each of the five opponents stakes
TAVERN_GAMES = [{"type": t, "silver": 500 * (t - 50), "winGold": 5 * (t - 50), "autoSilver": 5000 * (t - 50),
                 "autoVip": 1, "autoWinGold": 50 * (t - 50), "autoWinVip": 3, "tickets": [k * (t - 50) for k in range(1, 6)]}
                for t in range(51, 56)]
WHEEL = [6004, 6005, 5001, 2001, 2011, 6003, 6001, 6002]
NAMES = ["Arno", "Bria", "Corvin", "Dana", "Elric", "Fiona", "Gart", "Hilda", "Ivar", "Juna"]

GAME_DATA = {
    "maps": MAPS, "worldMap": WORLD_MAP, "npcs": NPCS, "dialogs": DIALOGS, "missions": MISSIONS, "enemies": ENEMIES,
    "instances": INSTANCES, "towers": TOWERS, "arenaRewards": ARENA_REWARDS, "signs": SIGNS, "chapters": CHAPTERS,
    "roles": ROLES, "born": BORN, "talentSlots": [1, 10, 20, 30], "jobs": JOBS, "recast": RECAST, "vipVit": VIP_VIT,
    "vipLevels": VIP_LEVELS, "afkMaps": AFK_MAPS, "magicPositions": MAGIC_POSITIONS,
    "magicPositionLevels": MAGIC_POSITION_LEVELS, "shop": SHOP, "skillShop": SKILL_SHOP, "npcShop": NPC_SHOP,
    "fames": FAMES, "pets": PETS, "petLevels": PET_LEVELS, "petTrain": PET_TRAIN, "petWings": PET_WINGS,
    "petWingProps": PET_WING_PROPS, "avatars": AVATARS, "effects": EFFECTS, "functions": FUNCTIONS,
    "modules": MODULE_ROWS, "promotions": PROMOTIONS, "recastNames": RECAST_NAMES,
    "potentialCosts": {"silver": 1000}, "items": ITEMS, "itemFuses": ITEM_FUSES, "gems": GEMS, "starKeys": STAR_KEYS,
    "starKeyLevels": STAR_KEY_LEVELS, "starKeyShelf": [1, 2, 3], "starKeyExpSilver": 100, "starKeyExpRow": 10,
    "starKeyPrizes": STAR_KEY_PRIZES, "starKeyCosts": STAR_KEY_COSTS, "turnBagSize": 20, "starSpirits": STAR_SPIRITS,
    "starSpiritSouls": STAR_SPIRIT_SOULS, "keyBagSize": 20, "starSpiritOpenLevel": 10, "keySlotCount": 4,
    "keySlotGapLevel": 10, "quickFightVip": 1, "instanceVitCost": 5, "skillPowerUp": [10, 20, 30],
    "fightPoints": [0] + [50 + 50 * l for l in range(1, 101)],  # the Боевой рейтинг norm of each level 1-100
    "wheel": WHEEL, "names": NAMES, "stories": STORIES, "achievements": ACHIEVEMENTS,
    "elements": ELEMENTS, "properties": PROPERTIES,
    "forgeCosts": {"upgradeSilver": 1000, "clearCooldownGold": 5, "forgeProtectGold": 10, "materialGold": 2, "materialVip": 1},
    "bountyCosts": {"refreshGold": 5, "finishNowGold": 10},
    "mineCosts": {"silver": 1000, "gold": 10, "quickGold": 5, "quickVip": 1},
    "chatCosts": {"bugleItemId": 6004, "bugleCount": 1},
    "treeCosts": {"dailyWater": 5, "waterCd": 60, "selfWaterExp": 10, "friendWaterExp": 5, "dailyShake": 3,
                  "vipShakePerLevel": 1, "shakeCostBase": 5, "shakeSilverBase": 1000, "quickWaterVip": 2,
                  "quickShakeVip": 3, "clearCooldownGold": 5},
    "flowerBouquets": FLOWERS, "farmers": FARMERS,
    "farmCosts": {"silverLimit": 5, "goldLimit": 5, "refreshGold": 5, "tierMultipliers": [1, 2, 3]},
    "dragonQuestions": DRAGON_Q, "dragonAnswers": DRAGON_A, "dragonCosts": {"rounds": 5, "clearGold": 10},
    "firstCashGifts": FIRST_CASH, "levelGifts": LEVEL_GIFTS,
    "guildCosts": {"createLevel": 10, "createSilver": 10000, "createGold": 100},
    "guildIcons": ["1", "2", "3", "4"], "guildWelfare": GUILD_WELFARE, "guildLevels": GUILD_LEVELS,
    "guildBuffs": GUILD_BUFFS,
    "guildParty": {"duration": 600, "tickInterval": 60, "tiers": [{"type": 1, "contribute": 10, "gold": 0},
                                                                  {"type": 2, "contribute": 50, "gold": 20},
                                                                  {"type": 3, "contribute": 100, "gold": 50},
                                                                  {"type": 4, "contribute": 200, "gold": 100}]},
    "skills": SKILLS, "skillEffects": SKILL_EFFECTS, "states": STATES, "skillFuses": SKILL_FUSES,
    "stateStone": [{"level": l, "cost": 50 * l} for l in range(1, 6)], "signStone": SIGN_STONE,
    "tavernOffers": TAVERN_OFFERS, "famousMages": FAMOUS_MAGES, "tavernLots": TAVERN_LOTS, "tavernGames": TAVERN_GAMES,
    "timeGift": TIME_GIFT, "laba": LABA, "stoneExchange": STONE_EXCHANGE, "itemChange": ITEM_CHANGE, "activity": ACTIVITY,
    "cdKeys": CD_KEYS, "dailyLimits": DAILY_LIMITS, "boss": BOSS,
    "street": STREET, "proSend": PRO_SEND, "warRanks": WAR_RANKS,
    "warCosts": {"healGold": 5, "inspireGold": 5, "inspireTenGold": 45, "inspirePercent": 10, "inspireMax": 10,
                 "comboItems": [6004]},
    "siegeRewards": SIEGE_REWARDS,
    "siegeCosts": {"clearDeathCdGold": 5, "clearBossCdGold": 10, "bombSkillId": 101, "dayMultipliers": [1.0, 1.5]},
    "bossCosts": {"excitePercent": 10, "exciteMax": 10, "exciteGold": 5, "clearCooldownGold": 5},
    "combineServer": TIERS, "expense": EXPENSE, "levelAct": LEVEL_ACT, "fightAct": FIGHT_ACT,
    "activityRecharge": RECHARGE, "signStoneCosts": {"cardItem": 6001, "cardCount": 1, "refreshGold": [5, 10, 20]},
    "vitRecover": {"seconds": 300, "amount": 5},
    "limits": {"initBag": 40, "maxBag": 100, "initStore": 20, "maxStore": 100, "teamDaily": 3},
    "maxElementLevel": 10, "elementUpgradePct": 50, "slotPrices": {"bag": [10 + 5 * (c // 10) for c in range(60)],
                                                              "store": [10 + 5 * (c // 10) for c in range(80)]},
}

# ----------------------------------------------------------------------------------------------
# Add-on files JsonGameData.load reads after game-data.json; their contents are checked there.

IDENTITY_CARDS = {"items": [
    {"id": 12100, "name": "Карточка смены имени", "type": 10, "subType": 6, "flag": 1216, "pile": 1, "level": 1,
     "quality": 3, "price": 0, "icon": "24100", "desc": "Меняет имя персонажа."},
    {"id": 12101, "name": "Карточка смены пола", "type": 10, "subType": 7, "flag": 1216, "pile": 1, "level": 1,
     "quality": 3, "price": 0, "icon": "24101", "desc": "Меняет пол персонажа."}]}

HALLOWEEN_JOBS = [2, 1, 3, 0, 2]
HALLOWEEN_RANKS = [6, 5, 6, 7, 6]
_roles = {r["role"]: r for r in ROLES}
_skills = {s["id"]: s for s in SKILLS}
HALLOWEEN = {"version": 1, "roles": [], "items": [], "skills": [], "born": [], "states": []}
for i, (base, _, _) in enumerate(HALLOWEEN_BASE):
    role, skill = 1007 + i, 3519 + i
    src = _roles[base]
    HALLOWEEN["roles"].append({"role": role, "name": src["name"], "job": HALLOWEEN_JOBS[i], "nick": "Тыквенный маг",
                               "rank": HALLOWEEN_RANKS[i], "icon": src["icon"],
                               "talents": _roles[804 if i == 1 else base]["talents"], "specials": [77 + i],
                               "avatar": src["avatar"], "profile": profile(skill, 30)[:15] + [skill]})
    HALLOWEEN["skills"].append({"id": skill, "name": "Тыквенный навык %d" % (i + 1), "explain": "Праздничная магия.",
                                "type": 1, "canJob": HALLOWEEN_JOBS[i], "atk": 100,
                                "icon": _skills[HALLOWEEN_SKILLS[i]]["icon"], "effect": _skills[HALLOWEEN_SKILLS[i]]["effect"]})
    HALLOWEEN["born"].append({"id": 77 + i, "name": "Дар праздника %d" % (i + 1), "explain": "Праздничный дар.",
                              "icon": _skills[HALLOWEEN_SKILLS[i]]["icon"]})
    HALLOWEEN["items"].append({"id": 13000 + i, "name": "Карта: " + src["name"], "type": 7, "subType": 0, "pile": 1,
                               "level": 1, "flag": 196, "price": 0, "quality": 3, "mageCardProp": "%d:1#" % role,
                               "icon": src["icon"]})
_energy = [it for it in ITEMS if it["id"] == 104][0]
HALLOWEEN["items"].append({"id": 13005, "name": "Тыквенная энергия", "type": _energy["type"], "subType": _energy["subType"],
                           "pile": _energy["pile"], "level": 1, "flag": _energy["flag"], "icon": _energy["icon"],
                           "quality": 2, "useEffect": "41:5000:0#"})
for i, (rounds, basic) in enumerate(zip([2, 1, 1, 2, 2, 2], ["24:7#", "1:6:0#", "1:6:0#", "1:7:0#", "1:7:0#", "51#"])):
    HALLOWEEN["states"].append({"id": 4700 + i, "name": "Праздничное состояние %d" % (i + 1),
                                "type": 1 if i in (1, 3) else 0, "badge": {"path": "effect/state/fangyu", "built": True},
                                "describe": "Действует %d р." % rounds, "round": rounds, "basicState": basic,
                                "baseValue": 15 if i in (0, 5) else 0})

RUFUS = {"version": 1,
         "roles": [{"role": r, "name": "Руфус", "job": 1, "nick": "Маг памяти", "rank": 4 + (r - 944), "icon": "30457",
                    "talents": [102], "specials": [82 + (r - 944)], "avatar": 195, "profile": profile(3524, 30)}
                   for r in (944, 945)],
         "avatars": [dict(avatar(195, "partner"))],
         "items": [{"id": 7605, "name": "Карта: Руфус", "type": 7, "subType": 0, "pile": 1, "level": 1, "flag": 196,
                    "quality": 4, "icon": "30457", "mageCardProp": "944:1#"}],
         "skills": [{"id": 3524, "name": "Память", "explain": "Копирует навык врага.", "type": 1, "canJob": 1,
                     "atk": 120, "icon": "102", "effect": 1}],
         "born": [{"id": 82, "name": "Архив", "explain": "Помнит всё.", "icon": "102"},
                  {"id": 83, "name": "Архив+", "explain": "Помнит ещё больше.", "icon": "102"}],
         "promotions": [{"role": 944, "next": 945, "limitLevel": 100, "itemId": 470, "itemNum": 1500, "limitVip": 0},
                        {"role": 945}]}


def room(mid, name, width, height, layers, **extra):
    # the spawn line, the walk area's bottom, 10 below its top: nothing in a room stands higher (its passages,
    # monsters, chests and mine machine stand on the line), so with the hero at the top edge what stands on the
    # line keeps its feet above the shortcut row, which the camera keeps 8 below the hero (80 below, chests and
    # fighters sank half under it); the spawn x as on the Namai maps (namai); its ends stay walkable, as the
    # river ruins' halls need (JsonGameData.addRiverRuinsDungeon); the sanctuary's hall has a line of its own (below)
    row = {"id": mid, "name": name, "width": width, "height": height, "bornX": 700, "bornY": 1000, "left": 40,
           "right": width - 40, "top": 990, "bottom": 1000, "layers": layers, "music": "music/field.ogg"}
    row.update(extra)
    return row


RIVER_RUINS = {"version": 2, "locationMaps": [room(32151 + i, "Руины у реки, зал %d" % (i + 1), 3840, 1280, "map/room")
                                              for i in range(13)]}
# The sanctuary (hall 4) shows its boss's countdown at world y 400 (SanctuaryChestVisual.TIMER_Y), which with the
# hero on the line at 1000 lay behind the top icons (frame y 40): its line at 720 puts the countdown at frame y 264,
# below the icons and the function row under them (263), with the camera still keeping the hero 520 below the top,
# so what stands on the line keeps its place beside him. Its walk area reaches down to 1000, walkable in every hall
# (JsonGameData.addRiverRuinsDungeon), at its ends alone, as the river's at its portal (NAMAI[2]), so on the way
# from the golem to the chests the hero stands on the line; its own picture has its ground from over the line.
RIVER_RUINS["locationMaps"][3].update(bornY=720, top=710, layers="map/32154", movement={
    "mode": "polygon", "regions": [{"outline": [[40, 710], [3800, 710], [3800, 1000], [3640, 1000], [3640, 720],
                                                [200, 720], [200, 1000], [40, 1000]], "holes": []}]})
SPRUCE_MINE = {"version": 1, "locationMaps": [room(32195 + i, "Шахта, ярус %d" % (i + 1), 19200, 1280, "map/room")
                                              for i in range(3)]}
# The halls and floors lead on to the next by road signs on their spawn lines and back to the previous, the first
# one back to the map with the entrance (the sanctuary of the chests is hall 4, 32154; a mine machine
# stands on each floor, as the stand-in places it). A floor's way back stands in the deposit heap that the
# client draws at 510 (MiningCrystalVisual; make_assets puts the heap in its picture's right half), at 590
# (frame x 472 from the spawn, its portal 24 either side), right of the chat's edge (366).
for rooms, host, back in ((RIVER_RUINS["locationMaps"], 32101, 500), (SPRUCE_MINE["locationMaps"], 32193, 590)):
    for i, m in enumerate(rooms):
        m["signs"] = [{"side": "left", "x": back, "y": m["bornY"], "to": [rooms[i - 1]["id"] if i else host]}]
        if i + 1 < len(rooms):
            m["signs"].append({"side": "right", "x": m["width"] - 570, "y": m["bornY"], "to": [rooms[i + 1]["id"]]})
SOLAR = {"locationMaps": [room(32139 + i, "Солнечная пирамида, зал %d" % (i + 1), 3840, 1280, "map/room")
                          for i in range(4)],
         "avatars": [avatar(200046, "enemy", 120, 80)],
         "enemies": [{"id": 200046, "name": "Солнечная маска", "portrait": 4, "icon": 4, "head": 4, "avatar": 200046,
                      "level": 50, "job": 1, "hp": 5000, "atk": 200, "def": 100, "speed": 20}]}
# The add-on rooms are places to stand too: their fights' instances follow the maps' (9000 on), so a fight
# there has a ground instead of none, which left the windows under it in sight.
INSTANCES += [{"id": 9000 + len(MAPS + LOCATIONS) + i, "name": m["name"], "class": 2, "map": field_ground(m),
               "stand": m["id"]} for i, m in
              enumerate(RIVER_RUINS["locationMaps"] + SPRUCE_MINE["locationMaps"] + SOLAR["locationMaps"])]
# The battle challenge's ground: its duels play on map 549 (FtGame.CHALLENGE_BATTLE_MAP); with no such map the
# scene had none and drew the fighters over the town map. No place to stand, so no field instance of its own.
# Its ground begins at 300 from the top, where the waiting fighters stand (BattleWaitingActors), beside the
# fighters' places below it (BattleScene, 318..534); the team run's fights (class 3) play on it too, whose back
# row stood in the sky over the forest edge's ground (440).
MAPS += [dict(plain_map(549, "Поле испытаний", 1250), top=300)]

# The Namai materials of the forge (NamaiForgePlan.materialId: coins, hides, shells, hearts), which load
# before the fishing items; 12003 is the Alvarez coin, so the fishing file's 12003 is skipped.
NAMAI_ITEMS = {"items": [
    {"id": i, "name": n, "type": 9, "subType": 0, "quality": q, "level": 1, "pile": 9999, "icon": str(i),
     "flag": 1 | 64, "price": 10, "desc": d}
    for i, n, q, d in ((12003, "Монета Альвареса", 2, "Платёж кузницы и лавочника Намай."),
                       (12002, "Шкурка маленького животного", 1, "Материал кузницы Намай."),
                       (12008, "Кусок панциря Драконьей черепахи", 2, "Материал кузницы Намай."),
                       (12009, "Сердце виверны Намай", 4, "Материал кузницы Намай."))]}
# The essence of magic the blue flame at the small pyramid gives for its price (BlueFlame.CONFIRM)
NAMAI_ITEMS["items"].append({"id": 12017, "name": "Сущность магии", "type": 9, "subType": 0, "quality": 5, "level": 1,
                             "pile": 99, "icon": "12017", "flag": 64, "desc": "Дар синего пламени Малой пирамиды."})

# Namai equipment (NamaiEquipment: ids 12200..12208, 12200..12203 weapons by job, 12204.. slots 1..5):
# the weapon of job 0 and the helmet. Its values are read from anchor equipment every ten levels from 90
# (weapon of job j: 2026 + j + 4 * step; slot s: 2108 + 100 * (s - 1) + step), six steps up to 140.
NAMAI_EQUIPMENT = {"items": [
    {"id": 12200, "name": "Меч Намай", "type": 2, "subType": 0, "job": 0, "quality": 4, "level": 90, "pile": 1,
     "icon": "12200", "flag": 1 | 64 | 512, "equipmentType": 1, "equipEffect": [6, 0], "price": 1500, "desc": "Экипировка Намай."},
    {"id": 12204, "name": "Шлем Намай", "type": 2, "subType": 1, "quality": 4, "level": 90, "pile": 1,
     "icon": "12204", "flag": 1 | 64 | 512, "equipmentType": 1, "equipEffect": [7, 0], "price": 1500, "desc": "Экипировка Намай."}]}
for step in range(6):
    for anchor, slot, name, prop, value in ((2026 + 4 * step, 0, "Меч", 6, 300), (2108 + step, 1, "Шлем", 7, 150)):
        NAMAI_EQUIPMENT["items"].append(
            {"id": anchor, "name": "%s, %d ур." % (name, 90 + 10 * step), "type": 2, "subType": slot,
             "job": 0 if slot == 0 else -1, "quality": 4, "level": 90 + 10 * step, "pile": 1, "icon": str(anchor),
             "flag": 1 | 64 | 512, "equipmentType": 1, "equipEffect": [prop, value * (step + 2) // 2],
             "incrent": 2 - slot, "price": 1500})

FISHING_ITEMS = {"items": [
    # the bait the client counts (FishingUseCase.BAIT_ITEM_ID)
    {"id": 12001, "name": "Радужный жук", "type": 9, "subType": 0, "quality": 2, "level": 1, "pile": 99, "icon": "12001", "flag": 64,
     "desc": "Приманка для рыбалки. Добывается у гоблинов."},
    {"id": 12003, "name": "Наживка", "type": 9, "subType": 0, "quality": 1, "level": 1, "pile": 99, "icon": "12003", "flag": 64},
    {"id": 12004, "name": "Карась", "type": 9, "subType": 0, "quality": 1, "level": 1, "pile": 99, "icon": "12004", "flag": 65, "price": 10},
    {"id": 12005, "name": "Окунь", "type": 9, "subType": 0, "quality": 2, "level": 1, "pile": 99, "icon": "12005", "flag": 65, "price": 20},
    {"id": 200, "name": "Огурец", "type": 9, "subType": 0, "quality": 1, "level": 1, "pile": 99, "icon": "200", "flag": 64 | 128,
     "desc": "Кладётся в корзину на материке."}]}

# The old crossing's water (painted on its ground, make_assets), where a click casts: right of the two monsters the
# stand-in puts at 1000 and 1200 and of the right road sign (880), whose post takes clicks 92 either side of it (at
# 900..1100 the sign took the water's left end and the first monster's labels lay over it); below the quest list
# from the spawn, the hero casting from the approach below it.
FISHING_SPOTS = {"spots": [{"id": "bridge", "mapId": 31002, "approachX": 1400, "approachY": 420, "radius": 60,
                            "polygon": [1300, 330, 1500, 330, 1500, 390, 1300, 390]}]}

# The intro cut-scene ui/cg/intro-script.json (IntroScriptJson): frames at the script's own rate,
# y top-down on the 1250 x 650 stage; the pictures are regions of the cg pack.
INTRO = {
    "stage": {"width": 1250, "height": 650, "frames": 150},
    "clips": {},
    "glows": {"intro-hero-glow": {"for": "intro-hero", "pad": 10, "inner": [130, 210]}},
    "texts": {"story": {"lines": ["Давным-давно в мире магии проснулась древняя сила.",
                                  "Гильдии зовут новых магов. Начинается твоя история."],
                        "indentSpaces": [0, 0], "color": "#F0E6D2", "sizePx": 27, "letterSpacingPx": 0,
                        "spaceAdvancePx": 8, "linePitchPx": 40, "firstBaselinePx": 120}},
    "skipHint": {"text": "Пробел — пропустить", "color": "#A0A0A0", "sizePx": 16, "endX": 1230, "baselineY": 630},
    "layers": [
        {"id": "sky", "type": "image", "asset": "intro-sky", "from": 0, "to": 150,
         "keys": [{"f": 0, "x": 0, "y": 0, "w": 1250, "h": 650, "alpha": 0}, {"f": 20, "x": 0, "y": 0, "w": 1250, "h": 650, "alpha": 1}]},
        {"id": "hero", "type": "image", "asset": "intro-hero", "from": 30, "to": 150, "glowAsset": "intro-hero-glow",
         "glow": [{"f": 30, "glow": {"color": "#FFE080", "blur": 6, "strength": 0.6}}],
         "keys": [{"f": 30, "x": 560, "y": 300, "w": 130, "h": 210, "alpha": 0}, {"f": 60, "x": 560, "y": 300, "w": 130, "h": 210, "alpha": 1}]},
        {"id": "story", "type": "text", "text": "story", "from": 50, "to": 150,
         "keys": [{"f": 50, "x": 120, "y": 0, "alpha": 0}, {"f": 75, "x": 120, "y": 0, "alpha": 1}]}]}



# The challenge screen ui/challenge-instance/screen.json (UiLayoutCodec): every layer the challenge
# window looks up by id or sends as an action; drawables come from the game skin ("skin:").
def _layer(lid, ltype, x, y, w, h, parent="", **extra):
    row = {"id": lid, "type": ltype, "parent": parent, "x": x, "y": y, "width": w, "height": h}
    row.update(extra)
    return row


# Beside the layers the window sets its own controls in the view (ChallengeWindow.build): Повторить, Повтор боя and
# Приглашения at x 264..414, y 45..140 from the bottom, the team panel's rows (x 10..562, y 76..228), Покинуть and
# Пригласить (x 254..364, y 5..68) in "team", the chosen difficulty's line (x 224..563) in "rewards", the stage's
# access line at the foot of "stage-charle" (y 4..23, under Этап V) and Начать over "create-team" (x 3..93) while the hero has a team. So
# the team panel and the rewards stand right of x 414, the attempts and the stage's figures in the left column above
# those buttons, and the create button is a bare plate that Начать or the caption "create-team-caption-art"
# (Создать отряд, while the hero has none) lies on. The rewards' pager figures and chosen difficulty's line are dark
# brown, so the rewards lie on a light ground.
CHALLENGE = {"version": 1, "id": "challenge-instance", "width": 1000, "height": 600, "layers": [
    _layer("backdrop", "image", 0, 0, 1000, 600, region="skin:window"),
    _layer("title", "label", 0, 560, 1000, 30, text="Боевое испытание", skinStyle="title"),
    _layer("return-to-town", "button", 870, 560, 120, 30, text="В город", action="return-to-town"),
    _layer("mode-races", "image", 20, 480, 190, 60, region="skin:slot"),
    _layer("select-mode-races", "button", 20, 442, 190, 32, text="Забеги", action="select-mode-races",
           selectionGroup="mode", selected=True, checkedRegion="skin:btnChecked"),
    _layer("mode-championship", "image", 220, 480, 190, 60, region="skin:slot"),
    _layer("select-mode-championship", "button", 220, 442, 190, 32, text="Чемпионат",
           action="select-mode-championship", selectionGroup="mode", checkedRegion="skin:btnChecked"),
    _layer("select-stage-happy", "button", 20, 400, 140, 32, text="Этап I", action="select-stage-happy",
           selectionGroup="stage", selected=True, checkedRegion="skin:btnChecked"),
    _layer("stage-charle", "group", 170, 376, 151, 56),
    _layer("select-stage-charle", "button", 0, 24, 140, 32, parent="stage-charle", text="Этап V",
           action="select-stage-charle", selectionGroup="stage", checkedRegion="skin:btnChecked"),
] + [_layer("select-difficulty-" + d, "button", 20 + 100 * i, 330, 95, 32, text=t, action="select-difficulty-" + d,
            selectionGroup="difficulty", selected=i == 0, checkedRegion="skin:btnChecked")
     for i, (d, t) in enumerate([("basic", "Обычная"), ("hard", "Сложная"), ("elite", "Элитная"), ("supreme", "Высшая")])] + [
    _layer("rewards", "group", 425, 300, 565, 250),
    _layer("rewards-ground", "image", 0, 100, 565, 150, parent="rewards", region="skin:window-light"),
    _layer("reward-items", "group", 0, 130, 480, 110, parent="rewards"),
] + [_layer("reward-slot-%d-content" % i, "group", 10 + 75 * (i - 1), 10, 64, 64, parent="reward-items") for i in range(1, 7)] + [
    _layer("reward-attempts-caption", "label", 20, 290, 200, 20, text="Наградные попытки:", align="left"),
    _layer("reward-attempts-count", "label", 220, 290, 60, 20, text="0/0"),
    _layer("add-reward-attempt", "button", 290, 290, 30, 20, text="+", action="add-reward-attempt"),
    _layer("total-attempts-caption", "label", 20, 265, 200, 20, text="Всего попыток:", align="left"),
    _layer("total-attempts-count", "label", 220, 265, 60, 20, text="0/0"),
    _layer("add-total-attempt", "button", 290, 265, 30, 20, text="+", action="add-total-attempt"),
] + [_layer(k + "-caption", "label", 20, 230 - 22 * i, 170, 20, text=t, align="left") for i, (k, t) in enumerate(
    [("experience", "Опыт:"), ("elements-energy", "Энергия стихий:"), ("silver", "Серебро:"),
     ("magic-crystals", "Маг. кристаллы:"), ("honor", "Честь:")])] + [
    _layer(k + "-value", "label", 190, 230 - 22 * i, 70, 20, text="—", align="left") for i, k in enumerate(
        ["experience", "elements-energy", "silver", "magic-crystals", "honor"])] + [
    _layer("team", "group", 425, 20, 565, 240, region=""),
    _layer("team-frame", "image", 0, 0, 565, 240, parent="team", region="skin:panel"),
    _layer("create-team-control", "group", 20, 20, 240, 36),
    _layer("create-team", "button", 0, 0, 96, 32, parent="create-team-control", action="create-team"),
    _layer("refresh-team", "button", 106, 0, 120, 32, parent="create-team-control", text="Обновить",
           action="refresh-team"),
    _layer("create-team-caption-art", "label", 3, 3, 90, 25, parent="create-team-control", text="Создать отряд",
           color="ffff00", align="center"),
]}
# The rows above are placed from the bottom; the file counts y down from the top of the parent.
_heights = {row["id"]: row["height"] for row in CHALLENGE["layers"]}
for _row in CHALLENGE["layers"]:
    _row["y"] = (_heights[_row["parent"]] if _row["parent"] else CHALLENGE["height"]) - _row["y"] - _row["height"]


def main():
    write("data/game-data.json", GAME_DATA)
    write("data/namai-items.json", NAMAI_ITEMS)
    write("data/namai-equipment.json", NAMAI_EQUIPMENT)
    write("data/fishing-items.json", FISHING_ITEMS)
    write("data/identity-cards.json", IDENTITY_CARDS)
    write("data/halloween-content.json", HALLOWEEN)
    write("data/rufus-content.json", RUFUS)
    write("data/river-ruins-dungeon.json", RIVER_RUINS)
    write("data/western-spruce-mine.json", SPRUCE_MINE)
    write("data/forest-hamlet.json", {"village": 0})
    write("data/solar-trials.json", SOLAR)
    write("globalmap/global-maps.json", {"globalMaps": GLOBAL_MAPS, "locationMaps": LOCATIONS})
    write("continent/fishing-spots.json", FISHING_SPOTS)
    write("ui/cg/intro-script.json", INTRO)
    write("ui/challenge-instance/screen.json", CHALLENGE)
    # the battle effects drawn as Spine skeletons (SpineEffect.index, one path a line): none, every
    # effect path of the data is a frame sheet
    with open(os.path.join(ROOT, "data/spine-effects.txt"), "w", encoding="utf-8") as f:
        f.write("# spine/<path>/<name>.json per line; the game data's effects are frame sheets\n")


if __name__ == "__main__":
    main()
