/*
 * Builds one fixed-size row for the gift list: the item's picture inside a frame on the left and a
 * text label to its right, laid out by an inner table that fills the row. The constructor fixes
 * the row size, and setItem then fills it from one item. The preferred size overrides report that
 * fixed size, so an enclosing Table gives the row exactly the size it was built with.
 */
package fun.arts.studio.app.game.core.ui.gifts;

import engine.base.AvatarFrame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.wheel.game.core.manager.GameManager;

public class OfferRow extends WidgetGroup {
    /**
     * Inner layout that fills this group; every child of the row is placed through it.
     */
    private Table table;
    private AvatarFrame icon;

    public OfferRow(float w, float h) {
        super();

        table = new Table(GameAssets.getInstance().getSkin());
        // With fill-parent the table follows this group's size, which is set just below.
        table.setFillParent(true);
        setWidth(w);
        setHeight(h);
        addActor(table);
    }

    public void setItem(Item itemData) {
        // The final sprites are searched first and the item sprites second; if neither has the
        // image, only a log line is written and the row stays empty but keeps its size.
        Sprite sprite = GameAssets.getInstance().getFinalSprite(itemData.image);
        if (null == sprite) {
            sprite = GameAssets.getInstance().getItemSprite(itemData.image);
            if (sprite == null) {
                Gdx.app.log("Gdx", "ERROR! NOT FOUND! itemData.image=" + itemData.image);
                return;
            }
        }

        icon = new AvatarFrame(sprite);

        WidgetGroup iconGroup = new WidgetGroup();
        Image giftItemFrame = new Image(GameAssets.getInstance().giftItemFrame);
        iconGroup.addActor(giftItemFrame);
        iconGroup.addActor(icon);
        // The group takes the frame's size so that the icon can be centred on the frame.
        iconGroup.setWidth(giftItemFrame.getWidth());
        iconGroup.setHeight(giftItemFrame.getHeight());

        // The group has not been placed yet and sits at 0,0, so its centre in parent space equals
        // its centre in its own space, where the icon is a child.
        icon.setPosition(iconGroup.getX(Align.center), iconGroup.getY(Align.center), Align.center);
        float groupScale = 1.0f;
        // This only ever shrinks the icon: a frame 120 high in an 80 high row gives groupScale
        // 0.667, while a shorter frame keeps 1.0.
        if (iconGroup.getHeight() > getHeight()) {
            groupScale = getHeight() / iconGroup.getHeight();
            iconGroup.setScale(groupScale);
        }

        // setScale does not change the group's width and height, which the table reads, so the
        // cell size is multiplied by groupScale by hand.
        table.add(iconGroup)
                .padRight(Value.percentWidth(0.025f, this))
                .align(Align.left)
                .size(iconGroup.getWidth() * groupScale, iconGroup.getHeight() * groupScale);

        String fromName = GameManager.formatName(itemData.label);
        String labelText = itemData.categoryName + " от " + fromName;
        Label label = new Label(labelText, FontCache.getInstance().getStyle(22));
        // The label gets half of the row's width, read from this row when the table lays out, and
        // its own preferred height.
        table.add(label)
                .padLeft(Value.percentWidth(0.025f, this))
                .center()
                .size(Value.percentWidth(0.5f, this), Value.prefHeight);

    }

    /**
     * Returning the set size makes a cell that asks for the preferred height get the height passed
     * to the constructor.
     */
    @Override
    public float getPrefWidth() {
        return getWidth();
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }
}
