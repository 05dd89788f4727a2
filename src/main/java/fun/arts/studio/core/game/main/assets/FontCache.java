package fun.arts.studio.core.game.main.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.ObjectMap;

import engine.base.WrappedLabel;

/**
 * Шрифты из TTF, создаваемые FreeType по мере надобности: с кириллицей, любого размера и цвета,
 * обычные и жирные, с набором символов по умолчанию или с заданным набором.
 * Шрифты и стили хранятся в кэше и создаются один раз.
 */
public class FontCache {

    /** Файл шрифта (DejaVu Sans из fonts-dejavu-core) */
    static final String FONT_FILE = "fonts/DejaVuSans.ttf";

    /** Набор символов по умолчанию */
    public static final String DEFAULT_CHARACTERS = "\u0401\u0419\u0426\u0423\u041a\u0415\u041d\u0413\u0428\u0429\u0417\u0425\u042a\u0424\u042b\u0412\u0410\u041f\u0420\u041e\u041b\u0414\u0416\u042d\u042f\u0427\u0421\u041c\u0418\u0422\u042c\u0411\u042e\u0451\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0445\u044a\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u044d\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e 0123456789\"!`?'.,;:()[]{}<>|/@\\^$-%+=#_&~*\u2014\u00ab\u00bbABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\n";

    private static FontCache instance;

    private FreeTypeFontGenerator generator;
    private final ObjectMap<String, BitmapFont> fonts = new ObjectMap<String, BitmapFont>();
    private final ObjectMap<String, FontStyle> styles = new ObjectMap<String, FontStyle>();

    private FontCache() {
    }

    public static FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    /**
     * Открыть файл шрифта, если он ещё не открыт
     */
    void loadFontFile() {
        if (generator == null) {
            generator = new FreeTypeFontGenerator(Gdx.files.internal(FONT_FILE));
        }
    }

    /**
     * Белый обычный шрифт с набором символов по умолчанию
     */
    public FontStyle getStyle(int size) {
        return getStyle(size, Color.WHITE, false, null);
    }

    /**
     * Шрифт заданного цвета с набором символов по умолчанию
     */
    public FontStyle getStyle(int size, Color color, boolean bold) {
        return getStyle(size, color, bold, null);
    }

    /**
     * Шрифт, в котором есть все заданные символы; null — набор по умолчанию.
     * Набор сохраняется в {@link FontStyle#characters}.
     */
    public FontStyle getStyle(int size, Color color, boolean bold, String characters) {
        String key = size + "|" + color + "|" + bold + "|" + characters;
        FontStyle style = styles.get(key);
        if (style == null) {
            style = new FontStyle(fontFor(size, bold, characters == null ? DEFAULT_CHARACTERS : characters), new Color(color));
            style.characters = characters;
            styles.put(key, style);
        }
        return style;
    }

    private BitmapFont fontFor(int size, boolean bold, String characters) {
        String glyphs = uniqueGlyphs(characters);
        String key = size + "|" + bold + "|" + glyphs;
        BitmapFont font = fonts.get(key);
        if (font == null) {
            loadFontFile();
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = size;
            parameter.characters = glyphs;
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;
            if (bold) {
                // жирное начертание: обводка цветом самих букв
                parameter.borderWidth = Math.max(1f, size / 24f);
                parameter.borderColor = Color.WHITE;
            }
            font = generator.generateFont(parameter);
            fonts.put(key, font);
        }
        return font;
    }

    /**
     * Символы строки без повторов и переводов строки, в порядке первого появления
     */
    private static String uniqueGlyphs(String characters) {
        StringBuilder glyphs = new StringBuilder(characters.length());
        for (int i = 0; i < characters.length(); i++) {
            char c = characters.charAt(i);
            if (c != '\n' && c != '\r' && glyphs.indexOf(String.valueOf(c)) < 0) {
                glyphs.append(c);
            }
        }
        return glyphs.toString();
    }

    /**
     * Набор символов, которым можно написать текст: набор по умолчанию и недостающие в нём символы текста
     */
    public static String collectCharacters(String text) {
        StringBuilder characters = new StringBuilder(DEFAULT_CHARACTERS);
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (characters.indexOf(String.valueOf(c)) < 0) {
                    characters.append(c);
                }
            }
        }
        return characters.toString();
    }

    /**
     * Стиль надписи, знающий набор символов своего шрифта (поле characters; null — набор по умолчанию).
     * Это стиль WrappedLabel, поэтому WrappedLabel хранит его как есть.
     */
    public static class FontStyle extends WrappedLabel.WrappedLabelStyle {

        public FontStyle(BitmapFont font, Color fontColor) {
            this.font = font;
            this.fontColor = fontColor;
        }
    }
}
