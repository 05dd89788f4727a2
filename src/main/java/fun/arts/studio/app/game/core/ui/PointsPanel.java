/*
 * Shows a scrollable block of wrapped white text over a large board image, and the panel takes its
 * size from that image. The text sits in a table inside a scroll pane inset by 1.5% of the width
 * on every side and scrolls only vertically. AnswerBoard fills it with the current question text
 * through setText.
 */
package fun.arts.studio.app.game.core.ui;

import engine.base.WrappedLabel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

public class PointsPanel extends WidgetGroup {
    private Image background;
    private Label pointsLabel;
    private Table pointsTable;
    private ScrollPane pointsScroll;

    public PointsPanel(GameScreen stage) {
        background = new Image(GameAssets.getInstance().bigTablo);
        GameAssets.scaleActor(background);
        addActor(background);

        setWidth(background.getWidth());
        setHeight(background.getHeight());

        pointsLabel = new WrappedLabel("Points:", FontCache.getInstance().getStyle(20, Color.WHITE, false));
        pointsLabel.setAlignment(Align.top);
        pointsLabel.setWrap(true);


        float offset = getWidth()*0.015f;
        pointsTable = new Table(GameAssets.getInstance().getSkin());
        // The label width equals the scroll pane's inner width, so text wraps instead of scrolling
        // sideways.
        pointsTable.add(pointsLabel).expandY().width(getWidth()-offset*2);

        pointsScroll = new ScrollPane(pointsTable);
        pointsScroll.setBounds(offset,offset, getWidth()-offset*2, getHeight()-offset*2);
        pointsScroll.setScrollingDisabled(true, false);
        addActor(pointsScroll);
    }

    /**
     * The label is emptied before the new text is set.
     */
    public void setText(String text){
        pointsLabel.setText("");
        pointsLabel.setText(text);
    }

}
