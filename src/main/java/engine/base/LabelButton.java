package engine.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * A button drawn as a picture with an optional caption centred on it. It has the picture's size as soon as it
 * is built; when it is resized the picture is stretched over it and the caption stays centred. The button itself
 * is the target of clicks (its picture and caption are not touchable); it darkens while pressed.
 */
public class LabelButton extends WidgetGroup {

    private static final Color PRESSED_TINT = new Color(0.8f, 0.8f, 0.8f, 1f);

    private final Image background;
    private final Label label;
    private final float prefWidth, prefHeight;
    private final ClickListener pressListener;

    /** An icon button, without a caption. */
    public LabelButton(TextureRegion region) {
        this(region, null);
    }

    /** A button with a caption in {@code style}, empty until {@link #setText(String)}. */
    public LabelButton(TextureRegion region, Label.LabelStyle style) {
        background = new AvatarFrame(region);
        background.setTouchable(Touchable.disabled);
        addActor(background);

        if (style != null) {
            label = new Label("", style);
            label.setAlignment(Align.center);
            label.setTouchable(Touchable.disabled);
            addActor(label);
        } else {
            label = null;
        }

        prefWidth = region == null ? 0 : AvatarFrame.widthOf(region);
        prefHeight = region == null ? 0 : AvatarFrame.heightOf(region);
        setSize(prefWidth, prefHeight);
        setTouchable(Touchable.enabled);

        pressListener = new ClickListener();
        addListener(pressListener);
    }

    /** Replaces the caption; it stays centred on the button. */
    public void setText(String text) {
        if (label != null) {
            label.setText(text);
            invalidate();
        }
    }

    /** Scales the caption's font, apart from the button's own scale. */
    public void setLabelScale(float scaleX, float scaleY) {
        if (label != null) {
            label.setFontScale(scaleX, scaleY);
            invalidate();
        }
    }

    @Override
    public void layout() {
        background.setBounds(0, 0, getWidth(), getHeight());
        if (label != null) {
            label.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    public float getPrefWidth() {
        return prefWidth;
    }

    @Override
    public float getPrefHeight() {
        return prefHeight;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        background.setColor(pressListener.isVisualPressed() ? PRESSED_TINT : Color.WHITE);
        super.draw(batch, parentAlpha);
    }
}
