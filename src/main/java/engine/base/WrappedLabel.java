package engine.base;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A {@link Label} whose style also tells which glyphs its font holds ({@link WrappedLabelStyle#characters}),
 * so that a caller can see whether a text (a player's name) can be drawn with the current font or needs a
 * font generated for its characters.
 */
public class WrappedLabel extends Label {

    public WrappedLabel(CharSequence text, WrappedLabelStyle style) {
        super(text, style);
    }

    @Override
    public WrappedLabelStyle getStyle() {
        return (WrappedLabelStyle) super.getStyle();
    }

    /** A label style that knows the glyph set of its font; {@code characters == null} is the default set. */
    public static class WrappedLabelStyle extends LabelStyle {

        public String characters;
    }
}
