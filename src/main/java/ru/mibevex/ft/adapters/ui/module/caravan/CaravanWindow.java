/*
 * Builds the guild caravan panel with scene2d widgets at fixed pixel positions: layered parchment
 * art, a scrollable list of routes, and labels for launches left, the chosen route, status and a
 * countdown. The constructor lays out the widgets and then calls refresh. Refresh reads
 * CaravanUseCase state and rebuilds the route rows and the label texts from it. Row clicks and the
 * launch button call into the use case, but the rows only change when refresh runs again. act
 * updates just the timer text on every frame.
 */
package ru.mibevex.ft.adapters.ui.module.caravan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiFonts;
import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.window.PackWindow;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.CaravanState;
import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.usecase.CaravanUseCase;

public final class CaravanWindow extends PackWindow {
    private static final Color INK  = new Color(0.23f, 0.12f, 0.055f, 1f);
    private static final Color GOLD = new Color(1f, 0.84f, 0.46f, 1f);
    /**
     * routes is the content of the scroll pane and is emptied and refilled on each refresh.
     */
    private final CaravanUseCase caravan; private final GameDataRepository data; private final Table routes = new Table();
    /**
     * These labels are created in the constructor and have their text rewritten by refresh and
     * updateTimer.
     */
    private final Label attempts, timer, route, status;

    public CaravanWindow(UiSkin ui, CaravanUseCase caravan, GameDataRepository data, Runnable close) {
        super(ui, "namaiForge", null, close); this.caravan = caravan; this.data = data;
        // Parchment and gold frame share one nine-patch inset and cover the whole window, with the
        // frame drawn over the parchment because it is added later.
        picture(ui.ninePatch(pack, "window-parchment", 69, 69, 72, 69), 0, 0, 1039, 650);
        picture(ui.ninePatch(pack, "window-gold-frame", 69, 69, 72, 69), 0, 0, 1039, 650);
        picture(ui.ninePatch(pack, "title-body", 39, 39, 8, 10), 286, 26, 469, 46); picture(ui.image(pack, "title-center-crown"), 480, 3, 79, 28);
        Label ttl = label("Караван гильдии", 305, 31, 431, 32); ttl.setStyle(style(24)); ttl.setColor(GOLD); ttl.setAlignment(Align.center);
        // The close image is made touchable again because picture disables touch on every image it
        // creates.
        Image cross = picture(ui.image(pack, "close-button"), 979, 39, 36, 36); cross.setName("caravan-close"); cross.setTouchable(Touchable.enabled); cross.addListener(new ClickListener(){public void clicked(InputEvent e,float x,float y){close();}});
        attempts = label("", 62, 88, 580, 28); attempts.setName("caravan-attempts"); timer = label("", 620, 88, 350, 28); timer.setAlignment(Align.right); timer.setColor(new Color(.58f,.13f,.08f,1f)); timer.setName("caravan-timer");
        Label d = label("Нажмите на строку нужного маршрута и отправьте караван. Сопроводите его до старейшины, защищая от монстров. После полной доставки гильдия получит репутацию обоих поселений.", 62, 125, 910, 58); d.setWrap(true); d.setAlignment(Align.topLeft);
        // Horizontal scrolling is turned off, so a route row wider than 910 would be clipped
        // rather than scrolled.
        ScrollPane scroll = new ScrollPane(routes, ui.skin(), "bare"); scroll.setScrollingDisabled(true, false); scroll.setFadeScrollBars(false); scroll.setFlickScroll(false); scroll.setName("caravan-routes"); put(scroll, 62, 192, 910, 226);
        label("Маршрут сопровождения", 62, 431, 910, 24); route = label("Выберите точку прибытия из списка.", 62, 461, 910, 82); route.setWrap(true); route.setAlignment(Align.topLeft); route.setName("caravan-route");
        // The labels must exist before refresh, since it writes into attempts, route, status and
        // timer.
        status = label("", 62, 545, 910, 42); status.setWrap(true); status.setAlignment(Align.topLeft); status.setName("caravan-status"); refresh();
    }

    /**
     * Decorative images ignore input so clicks pass through to the widgets beneath them.
     */
    private Image picture(Drawable image,float x,float y,float w,float h){Image out=new Image(image);out.setTouchable(Touchable.disabled);put(out,x,y,w,h);return out;}
    /**
     * Each size is loaded once and stored in the shared skin under "caravan-font-" plus the size,
     * so later calls and other windows reuse it. The file is scaled to half size and given linear
     * filtering to smooth the downscale, and positions are allowed to be fractional.
     */
    private com.badlogic.gdx.graphics.g2d.BitmapFont font(int size) { String name = "caravan-font-" + size; if (!ui.skin().has(name, com.badlogic.gdx.graphics.g2d.BitmapFont.class)) { com.badlogic.gdx.graphics.g2d.BitmapFont f = UiFonts.open("font/forge" + size + ".fnt"); f.getData().setScale(.5f); f.setUseIntegerPositions(false); for (com.badlogic.gdx.graphics.g2d.TextureRegion page : f.getRegions()) page.getTexture().setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear); ui.skin().add(name, f, com.badlogic.gdx.graphics.g2d.BitmapFont.class); } return ui.skin().get(name, com.badlogic.gdx.graphics.g2d.BitmapFont.class); }
    /**
     * The style colour is white so that each label's own setColor, such as INK or GOLD, gives the
     * final tint.
     */
    private Label.LabelStyle style(int size) { return new Label.LabelStyle(font(size), Color.WHITE); }
    /**
     * Copies the skin's default button style so that changing the font leaves the shared style
     * untouched.
     */
    private TextButton newButton(String text) { TextButton.TextButtonStyle st = new TextButton.TextButtonStyle(ui.skin().get(TextButton.TextButtonStyle.class)); st.font = font(16); return new TextButton(text, st); }
    private Label label(String text,float x,float y,float w,float h){Label out=new Label(text,style(16));out.setColor(INK);out.setTouchable(Touchable.disabled);put(out,x,y,w,h);return out;}

    /**
     * When state is null only the attempts text is set and no rows are built.
     */
    public void refresh(){CaravanState state=caravan.state();routes.clearChildren();attempts.setText(state==null?"Доступно два запуска гильдии в сутки":"Осталось запусков гильдии: "+state.remaining+" из 2");
        // Only the row of the selected destination gets the highlighted background and the launch
        // button. The text table ignores input, so a click on the text reaches the row as its
        // target. A click on the button has the button as target, which the row listener filters
        // out. The button stays enabled when either a launch or a retry is possible, and a click
        // calls retry when retryable, otherwise launch.
        if(state!=null)for(CaravanState.Route choice:state.routes){Table row=new Table();row.pad(10);row.setName("caravan-destination-"+choice.destination);row.setTouchable(Touchable.enabled);row.setBackground(ui.ninePatch(pack,choice.destination==caravan.selected()?"row-selected":"row-normal",19,19,19,19));Label names=new Label(choice.departureName()+" → "+choice.destinationName(),style(16));names.setColor(INK);Label reputation=new Label(choice.departureName()+": +"+choice.reputation+" реп.   |   "+choice.destinationName()+": +"+choice.reputation+" реп.",style(14));reputation.setColor(INK);Table text=new Table();text.setTouchable(Touchable.disabled);text.add(names).left().expandX().fillX().row();text.add(reputation).left().expandX().fillX();row.addListener(new ClickListener(){public void clicked(InputEvent e,float x,float y){if(e.getTarget()==row)caravan.select(choice.destination);}});row.add(text).expandX().fillX();if(choice.destination==caravan.selected()){TextButton launch=newButton("Отправить караван");launch.setName("caravan-launch");launch.setDisabled(!caravan.canLaunch()&&!caravan.canRetry());launch.addListener(new ClickListener(){public void clicked(InputEvent e,float x,float y){if(!launch.isDisabled())if(caravan.retryable())caravan.retry();else caravan.launch();}});row.add(launch).padLeft(12).width(225).height(35);}routes.add(row).width(894).height(68).padBottom(5).row();}
        // An active caravan whose departure differs from the state's departure takes priority over
        // the selected route's path.
        routes.invalidateHierarchy(); CaravanState.Route selected=caravan.route(); route.setText(state!=null&&!state.activeId.isEmpty()&&state.activeDeparture!=state.departure?"Активный караван: "+mapName(state.activeDeparture)+" → "+mapName(state.activeDestination):selected==null?"Выберите точку прибытия из списка.":selected.path());
        String text=caravan.message();
        // The use case message comes first, then the fallbacks in order: no launches left,
        // cooldown running, no launch right with no active caravan, and finally the general rules.
        if(text.isEmpty()&&state!=null&&state.remaining==0)text="Сегодня гильдия уже отправила два каравана.";
        if(text.isEmpty()&&caravan.cooldown()>0)text="После доставки или уничтожения каравана до следующего запуска должен пройти час.";
        if(text.isEmpty()&&state!=null&&!state.canLaunch&&state.activeId.isEmpty())text="Запустить караван может глава или офицер гильдии.";
        if(text.isEmpty())text="Подготовка — 3 минуты. Здоровье — 10 000 000. Урон останавливает караван на 15 секунд. Отмена недоступна.";
        status.setText(text); updateTimer();
    }
    /**
     * An id with no map config still gets a readable name, for example id 7 becomes "Поселение 7".
     */
    private String mapName(int id){MapConfig map=data.map(id);return map==null?"Поселение "+id:map.name();}
    /**
     * Seconds are shown as m:ss with a zero pad, for example 125 gives 2:05. With no active
     * caravan the text shows the cooldown, or nothing once it is over. With an active caravan it
     * shows the departure countdown, or "Караван в пути" once that reaches zero.
     */
    private void updateTimer(){CaravanState state=caravan.state();int s=caravan.countdown(),preparing=caravan.cooldown();timer.setText(state==null?"":state.activeId.isEmpty()?preparing>0?"До запуска "+(preparing/60)+":"+(preparing%60<10?"0":"")+preparing%60:"":s>0?"Отправление через "+(s/60)+":"+(s%60<10?"0":"")+s%60:"Караван в пути");}
    /**
     * The timer text is updated each frame here, so the countdown keeps moving between refreshes.
     */
    @Override public void act(float delta){super.act(delta);updateTimer();}
}
