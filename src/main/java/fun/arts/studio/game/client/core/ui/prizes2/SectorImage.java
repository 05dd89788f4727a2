/*
 * Fixed-size label box that ignores touches, for a prize category name; it squeezes long text
 * horizontally to fit.
 */
package fun.arts.studio.game.client.core.ui.prizes2;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;

/**
 * Сектор барабана супер-игры: название категории приза вдоль радиуса барабана
 * (поворачивается вместе с барабаном). Длинное название сжимается по ширине сектора.
 */
public class SectorImage extends WidgetGroup {

    private Label label;

    public SectorImage() {
        setSize(GameAssets.designWidth * 0.14f, GameAssets.designHeight * 0.06f);
        setTouchable(Touchable.disabled);

        label = new Label("", FontCache.getInstance().getStyle(16));
        label.setAlignment(Align.center);
        label.setBounds(0, 0, getWidth(), getHeight());
        addActor(label);
    }

    /** Название категории */
    public void setText(String text) {
        // The scale is reset first because the label's preferred width includes its font scale,
        // and a previous squeeze would skew the measurement.
        label.setFontScale(1f);
        label.setText(text == null ? "" : text);
        float width = label.getPrefWidth();
        if (width > getWidth()) {
            // Only x shrinks: a 210-wide name in a 140-wide box gets a horizontal scale of 140/210
            // ≈ 0.67, and its height stays the same.
            label.setFontScale(getWidth() / width, 1f);
        }
    }
}
