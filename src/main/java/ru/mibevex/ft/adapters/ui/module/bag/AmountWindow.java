/*
 * Shows a window that asks for an amount from 1 to a maximum and hands the accepted number to a
 * Result callback. The constructor fills the field with the maximum and allows only digits, up to
 * as many as the maximum has. Each edit runs clampTyped, which parses the text with typed() and
 * rewrites it when it is too large or has leading zeros. The maximum button fills in the maximum,
 * OK sends at least 1, and Cancel only closes. setStage gives the field keyboard focus so the user
 * can type over the selected text at once.
 */
package ru.mibevex.ft.adapters.ui.module.bag;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.mibevex.ft.adapters.ui.UiSkin;
import ru.mibevex.ft.adapters.ui.module.tab.TabWindow;

/**
 * Выбор количества для предмета.
 *
 * <p>Окно с полем ввода, ограниченным максимумом, и кнопками «Максимум», «ОК» и
 * «Отмена»; принятое количество уходит коллбэком {@link Result}.
 */
public final class AmountWindow extends TabWindow {

	/** Запрос выбора количества: показать окно и отдать результат коллбэку {@link Result}. */
	public interface Ask {

		void ask(String action, long max, Result then);

	}

	/** Результат окна: принятое количество. */
	public interface Result {

		void use(long amount);

	}

	private static final float BUTTON_HEIGHT = 26f, BUTTON_WIDTH = 96f, FIELD_WIDTH = 84f, HEIGHT = 217f, TEXT_HEIGHT = 52f,
			TEXT_WIDTH = 271f, WIDTH = 311f;

	private final long max;
	private final TextField field;

	public AmountWindow(UiSkin ui, String action, long max, Result then, Runnable onClose) {
		super(ui, "Количество", WIDTH, HEIGHT, onClose);
		// The maximum is raised to at least 1, so the field, its length limit and the "из" label
		// are never built from 0 or a negative number; for example, max 0 offers 1.
		this.max = Math.max(1L, max);
		Label title = new Label(action, ui.skin(), "default");
		title.setWrap(true);
		title.setAlignment(Align.center);
		field = new TextField(String.valueOf(this.max), ui.skin());
		field.setAlignment(Align.center);
		field.setCursorPosition(field.getText().length());
		field.setTextFieldFilter(new TextField.TextFieldFilter() {
			@Override
			public boolean acceptChar(TextField f, char c) {
				return c >= '0' && c <= '9';
			}
		});
		// The length limit is the number of digits in the maximum. With max 250, "999" can still
		// be typed, and the change listener then cuts it to 250.
		field.setMaxLength(String.valueOf(this.max).length());
		field.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor act) {
				clampTyped();
			}
		});
		TextButton all = new TextButton("Максимум", ui.skin());
		all.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				set(AmountWindow.this.max);
			}
		});
		TextButton ok = new TextButton("ОК", ui.skin());
		ok.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// An empty field or "0" parses as 0, so OK sends 1. close() runs before the
				// callback, so the window is already closed when the callback runs.
				long amount = Math.max(1L, typed());
				close();
				then.use(amount);
			}
		});
		TextButton cancel = new TextButton("Отмена", ui.skin());
		cancel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});
		Table line = new Table();
		line.add(field).size(FIELD_WIDTH, BUTTON_HEIGHT).padRight(6);
		line.add(new Label("из " + this.max, ui.skin(), "gray")).padRight(10);
		line.add(all).size(BUTTON_WIDTH, BUTTON_HEIGHT);
		Table row = new Table();
		row.add(ok).size(BUTTON_WIDTH, BUTTON_HEIGHT).padRight(12);
		row.add(cancel).size(BUTTON_WIDTH, BUTTON_HEIGHT);
		body.center();
		body.add(title).size(TEXT_WIDTH, TEXT_HEIGHT).row();
		body.add(line).padTop(4).row();
		body.add(row).padTop(12);
	}

	/** Сразу принимает фокус клавиатуры и выделяет число, чтобы его можно было сразу заменить своим. */
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// setStage also gets null when the window leaves the stage, and then there is no stage to
		// focus.
		if (stage != null) {
			stage.setKeyboardFocus(field);
			field.selectAll();
		}
	}

	/**
	 * Parses one digit at a time and returns max as soon as the value passes it, so a long digit
	 * string cannot overflow. With max 250, "999" goes 9, 99, 999 and returns 250. Any non-digit
	 * or empty text gives 0.
	 */
	private long typed() {
		String text = field.getText();
		long value = 0L;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') return 0L;
			value = value * 10L + (c - '0');
			if (value > max) return max;
		}
		return value;
	}

	/** Пока печатает — число не должно вылезти за максимум. */
	private void clampTyped() {
		long value = typed();
		// Values under 1 are left as typed so the user can clear the field. "007" becomes "7".
		if (value >= 1L) set(value);
	}

	private void set(long value) {
		String text = String.valueOf(value);
		// Returning early when the text is unchanged leaves the cursor where the user put it.
		if (text.equals(field.getText())) return;
		field.setText(text);
		field.setCursorPosition(text.length());
	}

}
