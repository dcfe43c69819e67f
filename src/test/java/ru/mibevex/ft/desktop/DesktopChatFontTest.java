package ru.mibevex.ft.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import ru.mibevex.ft.adapters.ui.HeadlessUi;
import ru.mibevex.ft.adapters.ui.UiFontService;
import ru.mibevex.ft.boundary.platform.UiFontSetting;
import ru.mibevex.ft.domain.service.ChatLineFactory;

/** The PC chat font source as the font settings use it: the saved TTF file is drawn for the chat. */
public class DesktopChatFontTest {

    private static UiFontService fonts(File file) {
        return new UiFontService(HeadlessUi.stub(UiFontSetting.class, "chatFontPath", file.getPath(),
                "customFontEnabled", true, "chatSize", 14, "mailSize", 12, "sceneSize", 12),
                new DesktopChatFontSource());
    }

    private static File copy(String resource) throws Exception {
        File ttf = File.createTempFile("chat", ".ttf");
        ttf.deleteOnExit();
        try (InputStream in = DesktopChatFontTest.class.getResourceAsStream(resource)) {
            Files.copy(in, ttf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return ttf;
    }

    @Test
    public void aTtfFileBecomesTheChatFontAtTheDefaultsSizeAndAnUnreadableOneIsRefused() throws Exception {
        HeadlessUi.skin();
        BitmapFont standard = new UiFontService(HeadlessUi.stub(UiFontSetting.class, "chatSize", 14,
                "mailSize", 12, "sceneSize", 12), new DesktopChatFontSource()).chatFont();
        // The shipped chat font draws the brackets of the chat lines' channel prefix.
        for (char bracket : ChatLineFactory.system(0, "", 0).runs.get(0).text.toCharArray()) {
            assertNotNull(String.valueOf(bracket), standard.getData().getGlyph(bracket));
        }
        // A TTF that the test class path carries on every platform.
        File ttf = copy("/fonts/Roboto-Regular.ttf");
        UiFontService chosen = fonts(ttf);
        assertEquals("", chosen.lastError());
        assertEquals(ttf.getName(), chosen.chatFontName());
        BitmapFont chat = chosen.chatFont();
        assertNotNull(chat.getData().getGlyph('Ж'));
        assertEquals(standard.getCapHeight(), chat.getCapHeight(), 1.5f);
        // Drawn at half its raster, the font blends texels so that thin strokes stay.
        assertEquals(Texture.TextureFilter.Linear, chat.getRegion().getTexture().getMinFilter());
        // A chosen TTF that carries the prefix's brackets (the class path's CJK fallback) draws them.
        String prefix = ChatLineFactory.system(0, "", 0).runs.get(0).text;
        BitmapFont cjk = fonts(copy("/fonts/DroidSansFallback.ttf")).chatFont();
        assertNotNull(cjk.getData().getGlyph(prefix.charAt(0)));
        assertNotNull(cjk.getData().getGlyph(prefix.charAt(prefix.length() - 1)));

        File bad = File.createTempFile("bad", ".ttf");
        bad.deleteOnExit();
        Files.write(bad.toPath(), "not a font".getBytes(StandardCharsets.UTF_8));
        UiFontService refused = fonts(bad);
        assertTrue(refused.lastError(), refused.lastError().startsWith("Не удалось открыть шрифт"));
        assertEquals("Noto Sans SemiBold", refused.chatFontName());
    }
}
