package engine.base;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** The same picture button as {@link LabelButton}, under the name some windows use. */
public class GameButton extends LabelButton {

    public GameButton(TextureRegion region) {
        super(region);
    }

    public GameButton(TextureRegion region, Label.LabelStyle style) {
        super(region, style);
    }
}
