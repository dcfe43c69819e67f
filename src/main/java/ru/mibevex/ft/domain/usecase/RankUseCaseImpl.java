/*
 * Holds the rank mode and the last page received. Each request (open, mode switch, paging, search,
 * own rank) goes to the gateway, and the reply comes back through onPage, which replaces the page
 * and publishes RankPageChanged. pendingSearch holds the searched name until the next page
 * arrives. Every other request clears it, so only an empty reply to a search raises the not-found
 * notice. Page numbers are checked by RankPlan against the current page's maxPage.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.RankUseCase;
import ru.mibevex.ft.boundary.net.RankGateway;
import ru.mibevex.ft.boundary.repository.ActorRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ActorInfo;
import ru.mibevex.ft.domain.entity.RankMode;
import ru.mibevex.ft.domain.entity.RankPage;
import ru.mibevex.ft.domain.event.RankOpened;
import ru.mibevex.ft.domain.event.RankPageChanged;
import ru.mibevex.ft.domain.event.ServerNotice;
import ru.mibevex.ft.domain.service.RankPlan;

/** Rank window state, paging, search and inspect-target validation. */
public final class RankUseCaseImpl implements RankUseCase {

    private final RankGateway gateway;
    private final ActorRepository actors;
    private final EventBus bus;

    private RankMode mode = RankMode.LEVEL;
    private RankPage page = new RankPage();
    /**
     * Name sent by the last search; null when the awaited reply does not answer a search.
     */
    private String pendingSearch;

    public RankUseCaseImpl(RankGateway gateway, ActorRepository actors, EventBus bus) {
        this.gateway = gateway;
        this.actors = actors;
        this.bus = bus;
    }

    @Override
    public RankPage page() {
        return page;
    }

    @Override
    public RankMode mode() {
        return mode;
    }

    @Override
    public void open() {
        // Resets to the level mode and an empty page, publishes both events, then asks for page 1.
        mode = RankMode.LEVEL;
        pendingSearch = null;
        page = new RankPage();
        bus.publish(new RankOpened());
        bus.publish(new RankPageChanged(page));
        gateway.sendRankPage(mode.mode(), 1);
    }

    @Override
    public void selectMode(RankMode mode) {
        if (mode == null || mode == this.mode) {
            return;
        }
        this.mode = mode;
        pendingSearch = null;
        // Keeps the page number across a mode switch; a page below 1, such as 0 on a placeholder
        // page, asks for page 1. It is read before the page is replaced below.
        int requestedPage = this.page.page() >= 1 ? this.page.page() : 1;
        gateway.sendRankPage(mode.mode(), requestedPage);
        // Placeholder carrying only the new mode until the reply arrives.
        this.page = new RankPage(mode.mode(), 0, 0, null);
        bus.publish(new RankPageChanged(this.page));
    }

    @Override
    public void prevPage() {
        // Paging goes through requestPage, which ignores a refused page silently; goToPage returns
        // the refusal to the caller instead.
        requestPage(page.page() - 1);
    }

    @Override
    public void nextPage() {
        requestPage(page.page() + 1);
    }

    @Override
    public RankPlan.Refusal goToPage(int wanted) {
        RankPlan.Refusal refusal = RankPlan.refusePage(wanted, page.maxPage());
        if (refusal != RankPlan.Refusal.NONE) {
            return refusal;
        }
        pendingSearch = null;
        gateway.sendRankPage(mode.mode(), wanted);
        return RankPlan.Refusal.NONE;
    }

    @Override
    public RankPlan.Refusal search(String raw) {
        RankPlan.Refusal refusal = RankPlan.refuseSearch(raw);
        if (refusal != RankPlan.Refusal.NONE) {
            return refusal;
        }
        // The trimmed name is both stored and sent, so the notice quotes the same text the server
        // searched for.
        pendingSearch = raw.trim();
        gateway.sendRankSearch(mode.mode(), pendingSearch);
        return RankPlan.Refusal.NONE;
    }

    @Override
    public void showMyRank() {
        // Not a name search: an empty reply must not raise the "not found" notice.
        pendingSearch = null;
        gateway.sendMyRankPage(mode.mode());
    }

    @Override
    public RankPlan.Refusal canInspect(String targetId) {
        return RankPlan.refuseInspect(targetId, ownActorId());
    }

    @Override
    public void onPage(RankPage next) {
        if (next == null) {
            return;
        }
        page = next;
        String searched = pendingSearch;
        // Cleared before publishing, so a request made by a RankPageChanged listener keeps its own
        // pending search.
        pendingSearch = null;
        bus.publish(new RankPageChanged(next));
        // The notice is raised only when this reply answers a search and holds no rows.
        if (searched != null && next.empty()) {
            bus.publish(new ServerNotice(
                    "Игрок «" + searched +
                    "» в этом рейтинге не найден."));
        }
    }

    private void requestPage(int wanted) {
        if (RankPlan.refusePage(wanted, page.maxPage()) != RankPlan.Refusal.NONE) {
            return;
        }
        pendingSearch = null;
        gateway.sendRankPage(mode.mode(), wanted);
    }

    private String ownActorId() {
        // With no repository or no selected actor, an empty id is passed to refuseInspect.
        ActorInfo actor = actors == null ? null : actors.selected();
        return actor == null ? "" : actor.id();
    }
}
