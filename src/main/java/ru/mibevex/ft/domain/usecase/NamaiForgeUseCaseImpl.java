/*
 * Runs a two-step forge flow: a preview request returns a quote for the selected target, then a
 * develop request is sent under an id that is saved to the pending store first. If the outcome is
 * not confirmed, the same request can be resent after a reload or disconnect. Server replies come
 * in through onPreview and onResult, and tick counts down the preview, develop and reveal timers.
 * Event bus subscriptions reset the selection on map loads and connection changes. State changes
 * are announced with NamaiForgeChanged.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.Objects;
import java.util.UUID;

import ru.mibevex.ft.boundary.domain.usecase.NamaiForgeUseCase;
import ru.mibevex.ft.boundary.net.NamaiForgeGateway;
import ru.mibevex.ft.boundary.net.RewardHold;
import ru.mibevex.ft.boundary.platform.NamaiForgePendingStore;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.NamaiForgePending;
import ru.mibevex.ft.domain.entity.NamaiForgeQuote;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.NamaiForgeChanged;
import ru.mibevex.ft.domain.event.NamaiForgeSucceeded;
import ru.mibevex.ft.domain.event.PartyChanged;

public final class NamaiForgeUseCaseImpl implements NamaiForgeUseCase {
	/**
	 * TIMEOUT is in the same units as tick's delta. The codes run from NAMAI (0, success) to
	 * DB_COMBAT (11), and onResult treats any status outside that range as unconfirmed.
	 */
	public static final float TIMEOUT=8f; private static final int NAMAI=0, DB_NOT_NAMAI=1, DB_NOT_NEAR=2, DB_INVALID=3, DB_ITEM_CHANGED=4,
		DB_NOT_EQUIPPED=5, DB_FUTURE_LEVEL=6, DB_NO_MATERIALS=7, DB_ALREADY_150=8, DB_ALREADY_COMPLETED=9, DB_ID_CONFLICT=10, DB_COMBAT=11;
	private static String recoveryText(){return "Результат ковки не подтверждён. Нажмите «Повторить»: сохранены прежний предмет и номер операции.";}
	private final NamaiForgeGateway gateway; private final MapRepository map; private final EventBus bus; private final RewardHold rewards;
	/**
	 * A non-null request means a develop outcome is still unresolved and is mirrored in store. A
	 * non-empty storeFailure comes with a null scope, which blocks every send.
	 */
	private NamaiForgePendingStore store; private String scope, storeFailure = ""; private NamaiForgePending request;
	/**
	 * waitingSnapshot stays set after a success until a PartyChanged arrives. snapshotReceived
	 * records that arrival if it happens while the reveal is still animating.
	 */
	private NamaiForgeTarget selected,previewTarget; private NamaiForgeQuote quote; private boolean awaiting,uncertain,animating,waitingSnapshot,snapshotReceived,connected=true;
	/**
	 * Each selection change increments revision. previewRevision keeps the value at send time so
	 * onPreview can spot a reply that is out of date.
	 */
	private long revision,previewRevision; private float previewWait,developWait,revealWait; private String message="";
	private RewardHold.Ticket held=RewardHold.Ticket.NONE;
	public NamaiForgeUseCaseImpl(NamaiForgeGateway gateway, MapRepository map, EventBus bus){this(gateway,map,bus,RewardHold.NONE);}
	public NamaiForgeUseCaseImpl(NamaiForgeGateway gateway, MapRepository map, EventBus bus, RewardHold rewards){
		this.gateway=gateway; this.map=map; this.bus=bus; this.rewards=rewards; bus.subscribe(MapLoadRequested.class,e->closeSelection());
		bus.subscribe(GameServerConnecting.class,e->disconnected()); bus.subscribe(ConnectionFailed.class,e->disconnected());
		// During the reveal animation only snapshotReceived is set, and animationCompleted clears
		// waitingSnapshot later. Outside the animation the snapshot ends the wait at once.
		bus.subscribe(MapEntered.class,e->connected()); bus.subscribe(PartyChanged.class,e->{if(waitingSnapshot)snapshotReceived=true; if(waitingSnapshot&&!animating){waitingSnapshot=false;selected=null;quote=null;revision++;}});}
	@Override public void configureStore(NamaiForgePendingStore value,String newScope){
		// Reconfiguring with the same store and scope is a no-op, so an in-memory pending request
		// is not thrown away.
		if(store==value&&Objects.equals(scope,newScope))return;
		animationCompleted(); store=value; scope=newScope; storeFailure=""; request=null; awaiting=uncertain=animating=waitingSnapshot=snapshotReceived=false; message="";
		closeSelection(); if(store!=null&&scope!=null&&!scope.isEmpty()){
		// A stored request means an earlier develop was never confirmed. It is marked uncertain so
		// that ambiguous rejections in onResult keep it.
		try{request=store.load(scope);if(request!=null){uncertain=true;message=recoveryText();}}
		catch(RuntimeException e){storeFailure="Не удалось прочитать сохранённую операцию кузницы. Ковка заблокирована до восстановления данных.";message=storeFailure;scope=null;}}
		changed();}
	/**
	 * Incrementing revision makes any in-flight preview reply stale.
	 */
	private void closeSelection(){animationCompleted();waitingSnapshot=snapshotReceived=false;selected=previewTarget=null;quote=null;revision++;changed();}
	@Override public void select(NamaiForgeTarget target){if(animating||awaiting||Objects.equals(selected,target))return;selected=target;revision++;quote=null;message=!storeFailure.isEmpty()?storeFailure:request==null?"":recoveryText();requestPreview();changed();}
	/**
	 * At most one preview is in flight, and none is sent while a develop is pending. If sending
	 * throws, previewTarget is cleared so a retry can send again.
	 */
	private void requestPreview(){if(!connected||animating||waitingSnapshot||store==null||scope==null||request!=null||previewTarget!=null||selected==null||!selected.valid()||map.currentMapId()!=selected.mapId)return;previewTarget=selected;previewRevision=revision;previewWait=TIMEOUT;message="Ожидание предложения кузницы…";try{gateway.sendNamaiForgePreview(previewTarget);}catch(RuntimeException e){previewTarget=null;message="Кузница не ответила. Выберите предмет снова.";}}
	@Override public NamaiForgeQuote quoteFor(NamaiForgeTarget target){return Objects.equals(selected,target)?quote:null;}
	@Override public boolean loading(){return previewTarget!=null;}
	@Override public boolean pending(){return awaiting;}
	@Override public boolean unresolved(){return request!=null;}
	/**
	 * With no pending request, retry re-requests a preview for the current selection after a
	 * failure message. With one, it resends only on the target's map.
	 */
	@Override public boolean retryable(){if(awaiting||animating||waitingSnapshot||!connected||store==null||scope==null)return false;if(request==null)return selected!=null&&selected.valid()&&quote==null&&previewTarget==null&&map.currentMapId()==selected.mapId&&!message.isEmpty();return map.currentMapId()==request.target.mapId&&store!=null&&scope!=null;}
	@Override public NamaiForgePending request(){return request;}
	@Override public String message(){return message;}
	/**
	 * A fresh UUID is made only here; retry resends the same id through send.
	 */
	@Override public boolean develop(NamaiForgeTarget target){if(request!=null||awaiting||animating||waitingSnapshot||!connected||store==null||scope==null||target==null||map.currentMapId()!=target.mapId||quoteFor(target)==null)return false;request=new NamaiForgePending(target,UUID.randomUUID().toString());uncertain=false;return send();}
	/**
	 * The store is written before sending. If saving fails, nothing is sent and false is returned.
	 * If the gateway throws after the save, true is still returned, with the request kept and
	 * marked uncertain.
	 */
	private boolean send(){try{store.save(scope,request);}catch(RuntimeException e){awaiting=false;message="Не удалось сохранить номер операции. Повторите прежний запрос.";changed();return false;}awaiting=true;developWait=TIMEOUT;message="Ожидание результата ковки…";changed();try{gateway.sendNamaiForgeDevelop(request.target,request.requestId);}catch(RuntimeException ignored){uncertain=true;awaiting=false;message=recoveryText();changed();}return true;}
	@Override public boolean retry(){if(!retryable())return false;if(request!=null)return send();requestPreview();changed();return loading();}
	/**
	 * Example: select A (revision 1), so a preview is sent; select B (revision 2), and B's preview
	 * is blocked because previewTarget is set. When A's reply arrives, current is false,
	 * previewTarget is cleared, and requestPreview sends for B.
	 */
	@Override public void onPreview(int status,NamaiForgeTarget target,NamaiForgeQuote value){if(previewTarget==null||!previewTarget.equals(target))return;boolean current=previewRevision==revision&&Objects.equals(selected,target)&&map.currentMapId()==target.mapId&&request==null&&!animating;previewTarget=null;if(!current){requestPreview();changed();return;}quote=status==NAMAI&&value!=null&&value.validFor(target)?value:null;message=quote==null?statusText(status):"";changed();}
	@Override public void onResult(int status,String uuid,NamaiForgeTarget target,NamaiForgeQuote value){
		// Replies carrying another id or target are ignored.
		if(request==null||!request.requestId.equals(uuid)||!request.target.equals(target))return; awaiting=false;
		// Outcome not confirmed: keep the pending request so it can be retried.
		if(status==DB_ALREADY_COMPLETED||status==DB_ID_CONFLICT||status<NAMAI||status>DB_COMBAT||(status==NAMAI&&(value==null||!value.validFor(target)))||(uncertain&&(status==DB_NOT_NAMAI||status==DB_NOT_NEAR||status==DB_INVALID||status==DB_COMBAT))){
			// After an uncertain send, DB_NOT_NAMAI, DB_NOT_NEAR, DB_INVALID and DB_COMBAT also
			// keep the request rather than clearing it.
			uncertain=true;message=status==DB_ID_CONFLICT?statusText(status)+" "+recoveryText():recoveryText();changed();return;}
		// The stored copy is cleared before the in-memory one. If clearing fails, both keep the
		// request and stay consistent.
		try{store.save(scope,null);}
		catch(RuntimeException e){uncertain=true;message=recoveryText();changed();return;}
		NamaiForgePending completed=request; request=null;uncertain=false;previewTarget=null;quote=null; message=status==NAMAI?"Ковка выполнена.":statusText(status);
		// On success the target stays selected through a 10-unit reveal, during which rewards are
		// held and the party snapshot is awaited.
		if(status==NAMAI){selected=completed.target;animating=true;waitingSnapshot=true;snapshotReceived=false;revealWait=10f;
			held=rewards.hold(revealWait);
			bus.publish(new NamaiForgeSucceeded(completed.target,value,completed.requestId));}
		changed();
	}
	/**
	 * Releases the reward ticket. If no snapshot has arrived yet, waitingSnapshot stays set and
	 * previews stay blocked until PartyChanged.
	 */
	@Override public void animationCompleted(){if(!animating)return;held.release();held=RewardHold.Ticket.NONE;if(snapshotReceived)waitingSnapshot=false;animating=false;selected=null;quote=null;revision++;changed();}
	@Override public void connected(){connected=true;changed();}
	/**
	 * Preview and develop waits are dropped, but a pending request survives and is marked
	 * uncertain for a later retry.
	 */
	@Override public void disconnected(){animationCompleted();waitingSnapshot=snapshotReceived=false;connected=false;awaiting=false;previewTarget=null;quote=null;selected=null;revision++;if(request!=null){uncertain=true;message=recoveryText();}changed();}
	/**
	 * Non-positive, NaN and infinite deltas are ignored. A preview timeout re-requests only if the
	 * selection changed meanwhile. A develop timeout keeps the request as uncertain.
	 */
	@Override public void tick(float delta){if(!(delta>0)||Float.isInfinite(delta))return;if(animating&&(revealWait-=delta)<=0)animationCompleted();if(previewTarget!=null&&(previewWait-=delta)<=0){boolean obsolete=previewRevision!=revision;previewTarget=null;message="Кузница не ответила. Выберите предмет снова.";if(obsolete)requestPreview();changed();}if(awaiting&&(developWait-=delta)<=0){awaiting=false;uncertain=true;message=recoveryText();changed();}}
	private void changed(){bus.publish(new NamaiForgeChanged());}
	/**
	 * Codes not listed here, including NAMAI, fall through to the default text.
	 */
	public static String statusText(int status){return switch(status){case DB_NOT_NAMAI->"Кузница Намай временно недоступна.";case DB_NOT_NEAR->"Подойдите ближе к кузнице в Гавани Намай.";case DB_INVALID->"Некорректный запрос ковки.";case DB_ITEM_CHANGED->"Предмет или его носитель изменился. Выберите предмет снова.";case DB_NOT_EQUIPPED->"Выберите надетое снаряжение Намай в правильном слоте.";case DB_FUTURE_LEVEL->"Уровень носителя ниже будущего уровня предмета.";case DB_NO_MATERIALS->"Недостаточно материалов для ковки.";case DB_ALREADY_150->"Достигнут максимальный уровень 150.";case DB_ALREADY_COMPLETED->recoveryText();case DB_ID_CONFLICT->"Номер операции уже использован с другой целью.";case DB_COMBAT->"Во время боя ковка недоступна.";default->"Предложение кузницы не подтверждено.";};}
}
