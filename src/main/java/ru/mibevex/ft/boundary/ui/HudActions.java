package ru.mibevex.ft.boundary.ui;

/**
 * Actions the HUD shell can ask of the game.
 */
public interface HudActions {

  /** Shows a short message. */
  void message(String text);

  /** Closes the current dialog. */
  void closeDialog();

  String FORGE_EQUIP = "forgeEquip";

  /** Keyed confirmation; by default the key is ignored. */
  default void confirm(String key, String question, Runnable onYes) {
    // Unless overridden, every keyed confirm behaves like the plain one.
    confirm(question, onYes);
  }

  /** Asks the question and runs {@code onYes} when accepted. */
  void confirm(String question, Runnable onYes);

  /** By default the extra parameter is ignored. */
  default void showModule(String icon, String title, int action) { showModule(icon, title); }

  void showModule(String icon, String title);

  /** A feature that is not available in this client. */
  void notPorted(String feature);

  void openModule(String imageId, String failHint);

  void openUserInfo(boolean leagueVisible);

  void showOtherPlayers(boolean visible);
  /**
   * Stays true unless overridden, whatever showOtherPlayers was given.
   */
  default boolean playersVisible() { return true; }

  void toggleAfk();

  void joinGrinder();

  void openTopModule(String imageId, String title);

  default boolean musicOn() { return true; }
  /**
   * The default setter keeps nothing; override it together with musicOn() or the toggle will not
   * stick.
   */
  default void musicOn(boolean on) {}

  default boolean topFolded() { return false; }
  /**
   * The fold defaults report false and drop the setting; override getter and setter in pairs.
   */
  default void foldTop(boolean folded) {}
  default boolean bottomFolded() { return false; }
  default void foldBottom(boolean folded) {}

  default void openHudSettings() {}

  // --- module launcher buttons ---

  void openWorldMap();
  void openVip();

  void openPayment();

  void openActivity();
  void openNotice();
  void openMail();
  void openShop();
  void buyVit();
  void openYao();
}
