/*
 * A speech bubble with two backgrounds, a normal one and an active one, and a wrapping text label
 * over them. setExpanded chooses which background shows and resizes the group to match it; setText
 * writes the text and makes the bubble visible. It starts hidden, and neither background is shown
 * until setExpanded is called.
 */
package fun.arts.studio.app.game.core.ui.host;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

import engine.base.WrappedLabel;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;

public class SpeechBubble extends WidgetGroup {
    private Image normalImage;
    private Image activeImage;
    private Label textLabel;

    public SpeechBubble() {
        super();

        normalImage = new Image(GameAssets.getInstance().bubble);
        GameAssets.scaleActor(normalImage);
        addActor(normalImage);
        // The group first takes the normal picture's size; setExpanded changes it later.
        setWidth(normalImage.getWidth());
        setHeight(normalImage.getHeight());
        normalImage.setVisible(false);

        activeImage = new Image(GameAssets.getInstance().bubblePlayer);
        GameAssets.scaleActor(activeImage);
        addActor(activeImage);
        activeImage.setVisible(false);

        textLabel = new WrappedLabel("", FontCache.getInstance().getStyle(22, Color.BLACK, false));
        addActor(textLabel);

        // The default text is set and the bubble is then hidden again, because setText always
        // makes it visible.
        setText("Добро пожаловать на капитал-шоу!");

        setVisible(false);
    }

    public void setText(String text) {
        // Any call makes the bubble visible, even with empty text.
        setVisible(true);
        textLabel.setText(text);
        // In active mode the label is centred horizontally on the picture, with its middle at 70%
        // of the picture's height; in normal mode the bounds set by setExpanded(false) are kept.
        if (activeImage.isVisible()) {
            float x = activeImage.getX() + activeImage.getWidth() * 0.5f - textLabel.getPrefWidth() * 0.5f;
            float y = activeImage.getY() + activeImage.getHeight() * 0.7f - textLabel.getHeight() * 0.5f;
            textLabel.setPosition(x, y);
        }
    }

    public void setExpanded(boolean expanded) {
        if (expanded)
        {
            activeImage.setVisible(true);
            normalImage.setVisible(false);

            setWidth(activeImage.getWidth());
            setHeight(activeImage.getHeight());
        }
        else {
            activeImage.setVisible(false);
            normalImage.setVisible(true);

            setWidth(normalImage.getWidth());
            setHeight(normalImage.getHeight());
            textLabel.setWrap(true);
            // The label is inset by 10% on each side: a bubble 200 by 100 gets a label at 20,10
            // that is 160 by 80.
            textLabel.setBounds(getWidth() * 0.1f, getHeight() * 0.1f, getWidth() * 0.8f, getHeight() * 0.8f);
            textLabel.setAlignment(Align.center);
        }
    }

}
