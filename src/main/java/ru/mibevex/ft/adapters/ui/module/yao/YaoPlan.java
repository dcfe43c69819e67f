/*
 * Holds the fixed layout data for the Yao window: ten tabs stacked down the left side, each owning
 * the rows shown on its page, plus sizes shared by all tabs, rows and the page area. Each row
 * pairs a picture name, a caption and the Target it reports when pressed, and one Target may
 * appear on more than one tab, as STAR_KEYS does. Row coordinates are measured down from the page
 * top.
 */
package ru.mibevex.ft.adapters.ui.module.yao;

/** Раскладка окна «Яо»: вкладки слева и строки-переходы на их страницах. */
public final class YaoPlan {
    /** Экран, куда ведёт строка; модуль отвечает только за выбор. */
    public enum Target {
        /**
         * Plain labels with no behaviour of their own; the window only hands the chosen value to
         * its selection callback.
         */
        MAGIC, STAR_KEYS, STRENGTHEN, PAYMENT,
        VITALITY, ACTIVITY, SAKURA,
        MINE, MAGIC_SHOP, TOWER,
        GRINDER, ARENA, BOUNTY
    }

    /** Строка с иконкой: `icon` — картинка в пачке `yao`. */
    public static final class Row {
        /**
         * x and y place the row's top-left corner on its page; iconX and iconY shift the picture
         * from that corner and may be negative, so an icon can rise above the row, as icon-star
         * does by 16.85 units.
         */
        private final float x, y, iconX, iconY;
        private final String icon, caption;
        private final Target target;

        Row(float x, float y, String icon, float iconX, float iconY, String caption, Target target) {
            this.x = x;
            this.y = y;
            this.icon = icon;
            this.iconX = iconX;
            this.iconY = iconY;
            this.caption = caption;
            this.target = target;
        }

        public float x() { return x; }
        public float y() { return y; }
        public String icon() { return icon; }
        public float iconX() { return iconX; }
        public float iconY() { return iconY; }
        public String caption() { return caption; }
        public Target target() { return target; }
    }

    /** Вкладка: её положение, подпись и строки страницы. */
    public static final class Tab {
        /**
         * y is the tab's top edge in window coordinates; consecutive tabs sit about 38.6 units
         * apart, slightly more than TAB_HEIGHT, leaving a small gap.
         */
        private final float y;
        private final String caption;
        private final Row[] rows;

        /**
         * The varargs array is kept and returned by rows() as passed; tabs below hold one to three
         * rows.
         */
        Tab(float y, String caption, Row... rows) {
            this.y = y;
            this.caption = caption;
            this.rows = rows;
        }

        public float y() { return y; }
        public String caption() { return caption; }
        public Row[] rows() { return rows; }
    }

    // ── Окно: координаты от левого верхнего угла ──
    public static final float PAGE_X = 157, PAGE_Y = 13;
    public static final float PAGE_WIDTH = 396, PAGE_HEIGHT = 380;
    /** Вкладка: отступ слева, ширина и высота. */
    public static final float TAB_X = 9.35f, TAB_WIDTH = 142, TAB_HEIGHT = 38;
    /** Строка: размеры строки и положение подписи в ней. */
    public static final float ROW_WIDTH = 290;
    /**
     * CAPTION_X is added to the row's x, so a row at x 51.35 gets a caption box from 146.35 to
     * 321.35, to the right of its icon.
     */
    public static final float CAPTION_X = 95, CAPTION_WIDTH = 175, ROW_HEIGHT = 64;
    /** Время скольжения страниц, с. */
    public static final float SLIDE_TIME = 0.1f;

    /**
     * Position in this array is the window's tab index: entry 0 is the page shown first and after
     * reset, and the array length fixes the reel height.
     */
    public static final Tab[] TABS = {
        new Tab(11.35f, "Хочу стать сильнее",
            new Row(51.00f, 53.95f, "icon-magic", 10, -2.55f, "Улучшить магию", Target.MAGIC),
            new Row(51.35f, 163.35f, "icon-star", 22.45f, -16.85f, "Звёздные ключи", Target.STAR_KEYS),
            new Row(51.35f, 244.35f, "icon-equip", 20.50f, -5, "Усилить снаряжение", Target.STRENGTHEN)),
        new Tab(49.95f, "Получить золото",
            new Row(51.35f, 136.35f, "icon-gold", 18.55f, -2.40f, "Пополнить счёт", Target.PAYMENT)),
        new Tab(88.55f, "Получить выносливость",
            new Row(50.35f, 119.35f, "icon-vit", 25, 0, "Купить выносливость", Target.VITALITY)),
        new Tab(127.15f, "Получить серебро",
            new Row(51.35f, 75.35f, "icon-activity", 22.50f, -12.05f, "События дня", Target.ACTIVITY),
            new Row(52.35f, 196.35f, "icon-tree", 17, -27.75f, "Сакура", Target.SAKURA)),
        new Tab(165.75f, "Получить кристаллы",
            new Row(54.35f, 132.35f, "icon-crystal", 35.50f, 5.95f, "Кристальная шахта", Target.MINE)),
        new Tab(204.35f, "Получить магию",
            new Row(50.35f, 134.35f, "icon-magicshop", 16.50f, -15.55f, "Лавка магокристаллов", Target.MAGIC_SHOP)),
        new Tab(242.95f, "Получить тайные книги",
            new Row(47.35f, 88.35f, "icon-tower", 22, -12.05f, "Райская башня", Target.TOWER)),
        new Tab(281.55f, "Получить звёздные ключи",
            new Row(51.35f, 134.35f, "icon-starkey", 23.50f, -21.55f, "Звёздные ключи", Target.STAR_KEYS)),
        new Tab(320.15f, "Получить честь",
            new Row(51.35f, 113.35f, "icon-honor", 27.30f, -3.45f, "Мясорубка", Target.GRINDER)),
        new Tab(359.00f, "Получить репутацию",
            new Row(47.35f, 70.35f, "icon-arena", 25, -5.05f, "Арена", Target.ARENA),
            new Row(47.35f, 204.35f, "icon-bounty", 26.50f, -6, "Награда за голову", Target.BOUNTY)),
    };

    /**
     * Private constructor, so the class is never instantiated.
     */
    private YaoPlan() {
    }
}
