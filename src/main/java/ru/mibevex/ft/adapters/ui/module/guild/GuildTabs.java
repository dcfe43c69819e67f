package ru.mibevex.ft.adapters.ui.module.guild;

/**
 * Tracks the selected guild tab and falls back to the start tab when the current one is unavailable.
 */
final class GuildTabs {
	interface View {
		boolean available(int tab);
		void select(int tab, boolean open);
		void request(int tab);
	}

	private final View view;
	private final int start;
	private int current;

	GuildTabs(View view, int start) {
		this.view = view;
		this.start = start;
		current = start;
	}

	int current() {
		return current;
	}

	void onShown() {
		showCurrent(true);
	}

	void press(int tab) {
		// Pressing an unavailable tab is ignored, and the current tab stays.
		if (!view.available(tab)) {
			return;
		}
		current = tab;
		onShown();
	}

	void refreshAccess(boolean request) {
		// Only acts when the current tab has become unavailable, for example after a role change.
		if (!view.available(current)) {
			showCurrent(request);
		}
	}

	private void showCurrent(boolean request) {
		if (!view.available(current)) {
			current = start;
		}
		// The start tab may itself be unavailable. It is then selected closed and no data is
		// requested.
		boolean open = view.available(current);
		view.select(current, open);
		if (open && request) {
			view.request(current);
		}
	}

	/** Tab 1 is open only to job 0, tab 4 to jobs 0 and 1; tabs 0, 2, 3 and 5 to everyone. */
	static boolean availableForRole(int tab, int jobLevel) {
		switch (tab) {
			case 0:
			case 2:
			case 3:
			case 5: return true;
			case 1: return jobLevel == 0;
			case 4: return jobLevel == 0 || jobLevel == 1;
			default: return false;
		}
	}

	void reset() {
		current = start;
		// Selects the start tab closed, without checking access or requesting data.
		view.select(current, false);
	}
}
