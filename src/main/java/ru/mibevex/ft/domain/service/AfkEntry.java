package ru.mibevex.ft.domain.service;

import java.util.Objects;

/**
 * Отклик на «Режим»: на Алакитасии перед отправкой спрашивает подтверждение,
 * в остальных местах отправляет сразу.
 */
public final class AfkEntry {
	/**
	 * Raised by every request and every invalidate; a dialog answer acts only if nothing raised it
	 * since its own request.
	 */
	private long revision;

	public void request(Host host) {
		// While any confirmation is open, new requests are dropped, even outside Alakitasia.
		if (host.confirmationOpen()) {
			return;
		}
		// Карту и актёра запоминаем вместе с номером попытки, чтобы ответ на диалог
		// можно было сверить с тем, что было при его открытии.
		int mapId = host.mapId();
		String actorId = host.actorId();
		// Raised on a direct send too, so an older dialog left open cannot send again.
		long attempt = ++revision;
		if (!host.inAlakitasia(mapId)) {
			host.send();
			return;
		}
		host.confirm("Действительно ли вы хотите покинуть Алакитасию?", () -> {
			// Ответ на устаревший диалог игнорируется.
			if (attempt != revision) {
				return;
			}
			invalidate();
			// Отправляем, только если карта и актёр не сменились с момента запроса.
			if (mapId == host.mapId() && Objects.equals(actorId, host.actorId())) {
				host.send();
			}
		}, () -> {
			// Declining clears only its own attempt, not a newer one.
			if (attempt == revision) {
				invalidate();
			}
		});
	}

	public void invalidate() {
		revision++;
	}

	public interface Host {
		int mapId();
		String actorId();
		boolean inAlakitasia(int mapId);
		boolean confirmationOpen();
		void confirm(String text, Runnable yes, Runnable no);
		void send();
	}
}
