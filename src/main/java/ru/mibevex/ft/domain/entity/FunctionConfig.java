package ru.mibevex.ft.domain.entity;

public final class FunctionConfig {

  /** Тип функции, выводимой в верхней линии. */
  public static final int TOP_ROW = 1;

  private final int id;
  private final String url;
  private final int type;

  public FunctionConfig(int id, String url, int type) {
    this.id = id;
    this.url = url;
    this.type = type;
  }

  public int id() {
    return id;
  }

  public String url() {
    return url;
  }

  /** Не функция верхней линии. */
  public boolean inBottomRow() {
    // True for every type other than TOP_ROW, including 0 and any unknown value.
    return type != TOP_ROW;
  }
}
