package engine.base;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.lang.reflect.Field;

/**
 * A {@link Label} whose style also tells which glyphs its font holds ({@link WrappedLabelStyle#characters}),
 * so that a caller can see whether a text (a player's name) can be drawn with the current font or needs a
 * font generated for its characters. Any plain {@link Label.LabelStyle} is accepted and wrapped.
 */
public class WrappedLabel extends Label {

    public WrappedLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    @Override
    public void setStyle(LabelStyle style) {
        super.setStyle(style instanceof WrappedLabelStyle || style == null ? style : new WrappedLabelStyle(style));
    }

    @Override
    public WrappedLabelStyle getStyle() {
        return (WrappedLabelStyle) super.getStyle();
    }

    /** A label style that knows the glyph set of its font; {@code characters == null} is the default set. */
    public static class WrappedLabelStyle extends LabelStyle {

        public String characters;

        public WrappedLabelStyle() {
        }

        public WrappedLabelStyle(LabelStyle style) {
            super(style);
            characters = style instanceof WrappedLabelStyle ? ((WrappedLabelStyle) style).characters : charactersOf(style);
        }

        /** Reads the glyph set of a style class of another library that keeps it in a public {@code characters} field. */
        private static String charactersOf(LabelStyle style) {
            try {
                Field field = style.getClass().getField("characters");
                Object value = field.get(style);
                return value instanceof String ? (String) value : null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
