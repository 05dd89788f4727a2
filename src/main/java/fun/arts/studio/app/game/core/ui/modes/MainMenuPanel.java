/*
 * A help window for the game modes: a title, a preview picture and two invisible click areas laid
 * over the main help picture. Clicking an area shows that mode's title and preview and locks both
 * areas; open brings back the main picture and unlocks them. The mode name labels are visible only
 * while the main picture is shown. The help atlas is loaded in the constructor, before any of its
 * pictures are used.
 */
package fun.arts.studio.app.game.core.ui.modes;

import engine.base.AvatarFrame;
import engine.base.GameContext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.game.core.app.ui.windows.BaseScreen;

public class MainMenuPanel extends BaseScreen {

    private Image background;
    private Label title;
    private AvatarFrame preview;

    private Image companyButton;
    private Image onlineButton;
    private Label companyLabel;
    private Label onlineLabel;

    public MainMenuPanel(GameContext context) {
        super(context, true);

        GameAssets.getInstance().loadHelpAtlas();

        background = new Image(GameAssets.getInstance().finalWindow);
        if (GameAssets.getInstance().isDesign54()) {
            GameAssets.scaleActor(background);
        }
        setWidth(background.getWidth());
        setHeight(background.getHeight());
        addActor(background);

        title = new Label("РЕЖИМЫ ИГРЫ", FontCache.getInstance().getStyle(22));
        // The title is centred, with its bottom 1.25 title heights below the top of the panel.
        title.setPosition(0.5f * getWidth() - 0.5f * title.getWidth(), getHeight() - 1.25f * title.getHeight());
        addActor(title);

        preview = new AvatarFrame(GameAssets.getInstance().helpMain);
        // The preview sits 1% in from the left and is centred vertically in the space below the
        // title.
        preview.setPosition(getWidth() * 0.01f, title.getY() * 0.5f - preview.getHeight() * 0.5f);
        addActor(preview);

        // Factors from an 800 by 480 layout to the design size: a design width of 1600 gives w =
        // 2, so an x of 10 becomes 20.
        float w = GameAssets.designWidth / 800f;
        float h = GameAssets.designHeight / 480f;
        // The buttons are images with no picture: invisible, but they receive clicks.
        companyButton = new Image();
        addActor(companyButton);

        onlineButton = new Image();
        addActor(onlineButton);

        // For design43 both factors are divided by 1.3, and the areas get different heights and
        // offsets.
        if (GameAssets.getInstance().isDesign43()) {
            float f = 1.3f;
            w /= f;
            h /= f;
            onlineButton.setBounds(10 * w, 10 * h, 765f*w, 110f*h);
            companyButton.setBounds(10 * w, 140 * h, 765f*w, 100f*h);
        }
        else {
            onlineButton.setBounds(10 * w, 20 * h, 765f*w, 125f*h);
            companyButton.setBounds(10 * w, 180 * h, w * 765f, 100f*h);
        }
        // The labels are made after the bounds are set, because addModeLabel copies them.
        companyLabel = addModeLabel("КОМПАНИЯ", companyButton);
        onlineLabel = addModeLabel("ОНЛАЙН", onlineButton);

        companyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setTitle("КОМПАНИЯ");
                setPreview(GameAssets.getInstance().helpCompany);
                // Both areas are locked so that no second mode can be chosen until open unlocks
                // them.
                disableButtons();
            }
        });

        onlineButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setTitle("ОНЛАЙН");
                setPreview(GameAssets.getInstance().helpOnline);
                disableButtons();
            }
        });
    }

    @Override
    public void open() {
        super.open();
        setTitle("РЕЖИМЫ ИГРЫ");
        setPreview(GameAssets.getInstance().helpMain);
        onlineButton.setTouchable(Touchable.enabled);
        companyButton.setTouchable(Touchable.enabled);
    }

    private void setTitle(String text) {
        title.setText(text);
        // The preferred size is used because setText does not change the label's width and height.
        title.setPosition(0.5f * getWidth() - 0.5f * title.getPrefWidth(), getHeight() - 1.25f * title.getPrefHeight());
    }

    private void disableButtons() {
        onlineButton.setTouchable(Touchable.disabled);
        companyButton.setTouchable(Touchable.disabled);
    }

    private void setPreview(TextureRegion region) {
        preview.setRegion(region);
        // Both mode labels are shown only for the main picture, which is checked by reference.
        companyLabel.setVisible(region == GameAssets.getInstance().helpMain);
        onlineLabel.setVisible(companyLabel.isVisible());
        preview.setPosition(getWidth() * 0.01f, title.getY() * 0.5f - preview.getHeight() * 0.5f);
    }

    /** Название режима на его кнопке: кнопки — места картинки helpMain */
    private Label addModeLabel(String text, Image button) {
        Label label = new Label(text, FontCache.getInstance().getStyle(26));
        label.setAlignment(Align.center);
        label.setBounds(button.getX(), button.getY(), button.getWidth(), button.getHeight());
        // The label lies over its button, so it must not take touches; otherwise the button under
        // it would not get the click.
        label.setTouchable(Touchable.disabled);
        addActor(label);
        return label;
    }
}
