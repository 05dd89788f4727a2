package engine.base;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * An option: an on/off mark with a caption beside it. The toggle itself is the target of clicks
 * ({@code event.getTarget()} is the toggle). By default a click checks it (options offered as a group of
 * radio toggles, where the listener unchecks the others); with {@code setClickListener(l, false)} the
 * listener alone decides the state.
 */
public class ToggleButton extends WidgetGroup {

    private final Label caption;
    private final AvatarFrame mark;
    private final TextureRegion checkedImage, uncheckedImage;
    private final TextureRegionDrawable checkedDrawable, uncheckedDrawable;
    private boolean checked;
    private boolean checkOnClick = true;
    private ClickListener clickListener;

    public ToggleButton(Label caption, TextureRegion checkedImage, TextureRegion uncheckedImage) {
        this.caption = caption;
        this.checkedImage = checkedImage;
        this.uncheckedImage = uncheckedImage;
        checkedDrawable = AvatarFrame.drawableOf(checkedImage);
        uncheckedDrawable = AvatarFrame.drawableOf(uncheckedImage);

        mark = new AvatarFrame(uncheckedImage);
        // Neither the mark nor the caption takes touches, so a click anywhere on the toggle
        // reports the toggle itself as its target.
        mark.setTouchable(Touchable.disabled);
        caption.setTouchable(Touchable.disabled);
        addActor(mark);
        addActor(caption);

        // The first size comes from the unchecked mark and the caption. layout() then scales the
        // mark to whatever size the toggle is given later.
        setSize(getPrefWidth(), getPrefHeight());
        setTouchable(Touchable.enabled);

        // added first, so the state is updated before the caller's listener runs
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click only ever checks the toggle. Clicking a toggle that is already checked
                // leaves it checked, and unchecking is the listener's job.
                if (checkOnClick) {
                    setChecked(true);
                }
            }
        });
    }

    /** Shows the matching mark; no listener is told. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        mark.setDrawable(checked ? checkedDrawable : uncheckedDrawable);
        // The two images may differ in size, so the preferred size and the layout are recomputed.
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /** The toggle checks itself on a click, then calls {@code listener}. */
    public void setClickListener(ClickListener listener) {
        setClickListener(listener, true);
    }

    /**
     * Sets the listener called on a click (it replaces the previous one). With {@code checkOnClick} false
     * the toggle leaves its state to the listener.
     */
    public void setClickListener(ClickListener listener, boolean checkOnClick) {
        // Only one caller listener is kept. The built-in checking listener added in the
        // constructor is never removed.
        if (clickListener != null) {
            removeListener(clickListener);
        }
        this.checkOnClick = checkOnClick;
        clickListener = listener;
        // A null listener just drops the previous one, and checkOnClick still takes the new value.
        if (listener != null) {
            addListener(listener);
        }
    }

    private float markWidth() {
        return AvatarFrame.widthOf(checked ? checkedImage : uncheckedImage);
    }

    private float markHeight() {
        return AvatarFrame.heightOf(checked ? checkedImage : uncheckedImage);
    }

    private float gap() {
        return markWidth() * 0.2f;
    }

    @Override
    public float getPrefWidth() {
        return markWidth() + gap() + caption.getPrefWidth();
    }

    @Override
    public float getPrefHeight() {
        return Math.max(markHeight(), caption.getPrefHeight());
    }

    @Override
    public void layout() {
        // the mark follows the toggle's size (it may be rescaled to the screen); the caption keeps its font size
        float prefHeight = getPrefHeight();
        // Example: preferred height 40 and actual height 60 give factor 1.5, so the mark is drawn
        // 1.5 times its image size. A zero preferred height keeps factor 1 instead of dividing by
        // zero.
        float factor = prefHeight > 0 ? getHeight() / prefHeight : 1f;
        float markW = markWidth() * factor;
        float markH = markHeight() * factor;
        mark.setBounds(0, (getHeight() - markH) * 0.5f, markW, markH);
        float captionH = caption.getPrefHeight();
        // The gap is 20% of the unscaled mark width and is scaled with it. A mark 50 wide at
        // factor 1.5 puts the caption at x = 75 + 15 = 90.
        caption.setBounds(markW + gap() * factor, (getHeight() - captionH) * 0.5f, caption.getPrefWidth(), captionH);
    }
}
