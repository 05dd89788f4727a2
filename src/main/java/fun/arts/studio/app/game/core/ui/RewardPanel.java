/*
 * Shows a whole number over a bar whose width is the current value divided by the highest value
 * set since the last reset to zero. The constructor sizes the group from the game's world size,
 * stacks background, bar and label, then calls setValue(0) so the bar starts hidden; callers then
 * push values through setValue, which keeps maxValue between calls.
 */
package fun.arts.studio.app.game.core.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

/**
 * Полоса со значением внизу экрана (время на слово супер-игры): число и полоса, которая
 * убывает от наибольшего значения, заданного с последнего обнуления, до нуля.
 */
public class RewardPanel extends WidgetGroup {

    private Image background;
    private Image bar;
    private Label valueLabel;
    /**
     * Highest positive value since the last reset; it is the denominator of the bar fraction, and
     * zero means nothing is shown.
     */
    private float maxValue = 0f;
    private float barWidth;
    private float barHeight;

    public RewardPanel(GameScreen game) {
        setSize(game.getWorldWidth() * 0.3f, game.getWorldHeight() * 0.07f);
        setTouchable(Touchable.disabled);

        background = new Image(GameAssets.getInstance().turnTimerBack);
        background.setSize(getWidth(), getHeight());
        addActor(background);

        barWidth = getWidth() * 0.94f;
        barHeight = getHeight() * 0.6f;
        bar = new Image(GameAssets.getInstance().buttonGreen);
        // The bar is centred once here; setValue changes only its width, so it shrinks toward its
        // fixed left edge.
        bar.setPosition((getWidth() - barWidth) * 0.5f, (getHeight() - barHeight) * 0.5f);
        addActor(bar);

        valueLabel = new Label("", FontCache.getInstance().getStyle(22));
        valueLabel.setAlignment(Align.center);
        valueLabel.setBounds(0, 0, getWidth(), getHeight());
        addActor(valueLabel);

        setValue(0f);
    }

    /** Показать значение; 0 обнуляет полосу */
    public void setValue(float value) {
        // Zero or less resets maxValue, so the next positive value becomes the new full-width bar.
        if (value <= 0f) {
            value = 0f;
            maxValue = 0f;
        } else if (value > maxValue) {
            maxValue = value;
        }
        // Example: setValue(30) then setValue(12) gives maxValue 30, fraction 0.4, a bar 0.4 of
        // barWidth, and label "12"; a value of 12.2 would show "13" because of the ceiling.
        float fraction = maxValue > 0f ? value / maxValue : 0f;
        bar.setSize(barWidth * fraction, barHeight);
        bar.setVisible(fraction > 0f);
        valueLabel.setText(String.valueOf((int) Math.ceil(value)));
    }
}
