package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.ProtectReward;
import ru.mibevex.ft.domain.entity.ProtectStage;
import ru.mibevex.ft.domain.entity.ProtectState;

/** Level protect rules: which instance plays for a class level, rewards, and start and close steps. */
public final class ProtectPlan {
	/** What a start request leads to. */
	public enum StartStep {NO_LEVEL, NOT_STARTED, LEFT, COMPLETE, START}

	/** What the board does after a fight. */
	public enum CloseStep {FLASH, RIDE, NOTHING}

	private ProtectPlan() {
	}

	/** The last instance whose class level is at or under the given one. */
	public static InstanceInfo instance(List<InstanceInfo> table, int classLv) {
		InstanceInfo chosen = null;
		for (InstanceInfo info : table) {
			// Every match overwrites the last one. The last qualifying row in list order wins, not
			// the one with the highest class level. The result is null when none qualifies.
			if (info.classLv() <= classLv) chosen = info;
		}
		return chosen;
	}

	/** The stage row for the class level, or {@link ProtectStage#NONE}. */
	public static ProtectStage stage(List<ProtectStage> table, int classLv) {
		for (ProtectStage stage : table) {
			if (stage.level() == classLv) return stage;
		}
		return ProtectStage.NONE;
	}

	/** What is owed for the waves cleared: the finished rounds' percentages plus the silver per wave. */
	public static ProtectReward earned(ProtectStage stage, int pairSilver, int waves) {
		int percent = 0;
		// A round is five waves, so 12 waves finish 2 rounds. Percentages are summed for those
		// rounds but never past stage.rounds(). Pair silver is paid for all 12 waves.
		int rounds = waves / 5;
		for (int ended = 0; ended < rounds && ended < stage.rounds(); ended++)
			percent += stage.rewardPercent(ended);
		// Silver is widened to long before multiplying. Fame and crystal stay in int arithmetic.
		return new ProtectReward(stage.silver() * (long) percent / 100 + (long) pairSilver * waves,
				stage.fame() * percent / 100, stage.crystal() * percent / 100);
	}

	/** What the next full round of five waves adds. */
	public static ProtectReward nextRound(ProtectStage stage, int pairSilver, int waves) {
		// waves / 5 indexes the round in progress, e.g. round 2 at 12 waves. Its pair silver
		// counts the five waves of that round.
		int percent = stage.rewardPercent(waves / 5);
		return new ProtectReward(stage.silver() * (long) percent / 100 + 5L * pairSilver,
				stage.fame() * percent / 100, stage.crystal() * percent / 100);
	}

	/** The guards of a start in order; the first that applies is the answer. */
	public static StartStep start(InstanceInfo instance, ProtectState state, long nowMs) {
		if (instance == null) return StartStep.NO_LEVEL;
		if (!state.present()) return StartStep.NOT_STARTED;
		if (state.left()) return StartStep.LEFT;
		// An expired timer reports NOT_STARTED. This is checked before completion, so a finished
		// but expired run also reads NOT_STARTED.
		if (state.remainingSeconds(nowMs) <= 0) return StartStep.NOT_STARTED;
		if (state.complete()) return StartStep.COMPLETE;
		return StartStep.START;
	}

	/**
	 * What the board does after a fight: ride on inside a round, flash when a round edge brings more
	 * rounds than are shown, otherwise nothing.
	 */
	public static CloseStep afterFight(ProtectState state, int shownRounds) {
		if (!state.present() || state.left() || state.complete()) return CloseStep.NOTHING;
		if (!state.atRoundEdge()) return CloseStep.RIDE;
		// FLASH only when more rounds are done than the board shows.
		return state.roundsDone() > shownRounds ? CloseStep.FLASH : CloseStep.NOTHING;
	}
}
