/*
 * Shows incoming gifts as a vertical scrolling list between two divider lines, under a title and
 * above a back button that closes the window. The constructor places the fixed parts as fractions
 * of the background's size. showOffers rebuilds the list with one OfferRow per item and rewires
 * the back button. The item atlases are loaded in showOffers and in open and disposed of in close,
 * so the gift pictures are only needed while the window is in use.
 */
package fun.arts.studio.app.game.core.ui.gifts;

import engine.base.GameContext;
import engine.base.LabelButton;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;
import fun.arts.studio.game.core.app.ui.windows.BaseScreen;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.wheel.game.core.manager.GameManager;

public class OffersPanel extends BaseScreen {

    /**
     * The background decides the panel's size; every later position is a fraction of it.
     */
    private Image background = new Image(GameAssets.getInstance().panel);
    private Label title = new Label("ВХОДЯЩИЕ ПОДАРКИ", FontCache.getInstance().getStyle(22));
    private Image header;
    private Image footer;
    private LabelButton backButton;

    private Table offersTable;
    private ScrollPane scrollPane;

    public OffersPanel(GameContext context) {
        super(context, true);

        // The background is scaled only for design54, but the divider lines are scaled for every
        // design except design43.
        if (GameAssets.getInstance().isDesign54()) {
            GameAssets.scaleActor(background);
        }

        header = new Image(GameAssets.getInstance().bottomLine);
        footer = new Image(GameAssets.getInstance().bottomLine);
        if (!GameAssets.getInstance().isDesign43()) {
            GameAssets.scaleActorsByAxes(header, footer);
        }

        setWidth(background.getWidth());
        setHeight(background.getHeight());

        // In scene2d y grows upward, so the header at 12.5% of the height is the lower line and
        // the footer at 85% is the upper one.
        header.setPosition(0.5f * getWidth() - 0.5f * header.getWidth(), 0.125f * getHeight());
        footer.setPosition(0.5f * getWidth() - 0.5f * footer.getWidth(), 0.85f * getHeight());
        // The title is centred in the strip above the footer: with a height of 480 the footer sits
        // at 408, the strip's middle is at 444, and half the title's height is subtracted from
        // that.
        title.setPosition(0.5f * getWidth() - 0.5f * title.getWidth(), footer.getY() + 0.5f * (getHeight() - footer.getY()) - 0.5f * title.getHeight());

        backButton = new LabelButton(GameAssets.getInstance().buttonMini, FontCache.getInstance().getStyle(20));
        if (!GameAssets.getInstance().isDesign43()) {
            GameAssets.scaleActor(backButton);
        }
        backButton.setText(Strings.getButtonLabel());
        // The back button is centred below the header, with its middle at half the header's top.
        backButton.setPosition(0.5f * getWidth() - 0.5f * backButton.getWidth(),
                0.5f * header.getTop() - 0.5f * backButton.getHeight());

        // The order of addActor is the drawing order: the background comes first and the scroll
        // pane, added last, is drawn over everything.
        addActor(background);
        addActor(title);
        addActor(header);
        addActor(footer);
        addActor(backButton);

        offersTable = new Table(GameAssets.getInstance().getSkin());
        scrollPane = new ScrollPane(offersTable);
        float dx = 0.015f * getWidth();
        // The list is inset by 1.5% of the width on each side and fills the band from the top of
        // the header to the bottom of the footer.
        scrollPane.setBounds(getX() + dx, header.getTop(), getWidth() - 2f * dx, footer.getY() - header.getTop());
        // Only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled(true, false);
        addActor(scrollPane);
    }

    public void showOffers(ArrayList<Item> offers) {
        // картинки подарков берутся из атласов призов: они нужны уже здесь, до open()
        GameAssets.getInstance().loadItemsAtlas();
        GameAssets.getInstance().loadItemsOnlineAtlas();
        // Rows from an earlier call are removed so they do not pile up.
        offersTable.clear();
        // Each row is a quarter of the pane's height, so four fit on screen; a pane 300 high gives
        // rows 75 high.
        float itemHeight = scrollPane.getHeight() / 4.0f;
        float itemWidth = scrollPane.getWidth();
        int count = offers.size();
        for (int idx = 0; idx < count; ++idx)
        {
            OfferRow row = new OfferRow(itemWidth, itemHeight);
            // If an item's picture is not found, the row stays empty but still takes its place in
            // the list.
            row.setItem(offers.get(idx));
            // Each item starts its own table row, with a gap below it of 10% of the height of the
            // row widget in that cell.
            offersTable.row().padBottom(Value.percentHeight(0.1f));
            offersTable.add(row).height(Value.prefHeight).left();
        }

        // Listeners from an earlier call are removed so that repeated calls do not stack close
        // handlers.
        backButton.clearListeners();
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameAssets.getInstance().playClick();
                close();
            }
        });
    }

    @Override
    public void open() {
        super.open();
        GameAssets.getInstance().loadItemsAtlas();
        GameAssets.getInstance().loadItemsOnlineAtlas();
    }

    @Override
    public void close() {
        // The atlases are disposed of after the base close, so the rows' pictures must not be
        // drawn again until they are loaded anew.
        super.close();
        GameAssets.getInstance().disposeItemsAtlas();
        GameAssets.getInstance().disposeItemsOnlineAtlas();
    }
}
