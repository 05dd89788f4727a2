/*
 * Settings window with three option groups: full screen, game speed and opponent intellect. Each
 * group is a row of toggles in a vertical scroll pane, built in that order. Pending choices live
 * in speedMode, intellectMode and the full-screen toggle. open() reloads them from GameSpeed, so
 * changes that were never applied are dropped. The apply button writes them back to GameSpeed and
 * closes the window. If the full-screen value changed, it exits the process instead.
 */
package fun.arts.studio.game.core.app.ui.windows;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import engine.base.GameContext;
import engine.base.LabelButton;
import engine.base.ToggleButton;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;

public class SettingsScreen extends BaseScreen {
    private ToggleButton normalSpeedToggle;
    private ToggleButton fastSpeedToggle;
    private ToggleButton lowIntellectToggle;
    private ToggleButton normalIntellectToggle;
    private Label intellectLabel;
    private ToggleButton fullScreenToggle;
    /**
     * 0 means normal speed and 1 means fast, matching GameSpeed.getSpeedMode().
     */
    private int speedMode = 0;
    /**
     * 0 means low and 1 means normal. It is also the index into GameManager.intellectValues for
     * the label.
     */
    private int intellectMode = 0;
    private Image backgroundImage = new Image(GameAssets.getInstance().panel);
    private Image bottomLine = new Image(GameAssets.getInstance().bottomLine);
    private LabelButton applyButton = new LabelButton(GameAssets.getInstance().buttonMini, FontCache.getInstance().getStyle(20));
    private Table optionsTable;
    private ScrollPane optionsScroll;

    public SettingsScreen(GameContext gameContext) {
        super(gameContext, true);
        // Scaling comes before the window takes its size from the background, so that the later
        // positions use scaled sizes.
        if (GameAssets.getInstance().isDesign54()) {
            GameAssets.scaleActorsByAxes(this.backgroundImage, this.bottomLine, this.applyButton);
        }

        this.applyButton.setText(Strings.getButtonLabel());
        this.setWidth(backgroundImage.getWidth());
        this.setHeight(backgroundImage.getHeight());
        this.addActor(this.backgroundImage);
        this.addActor(this.bottomLine);
        this.addActor(this.applyButton);
        this.bottomLine.setPosition(this.getWidth() * 0.5f - this.bottomLine.getWidth() * 0.5f, this.getHeight() * 0.138f);
        this.applyButton.setPosition(this.getWidth() * 0.5f - this.applyButton.getWidth() * 0.5f, this.getHeight() * 0.03f);
        this.optionsTable = new Table(GameAssets.getInstance().getSkin());
        this.optionsScroll = new ScrollPane(this.optionsTable);
        float padding = this.getWidth() * 0.015f;
        // The scroll pane fills the area above the bottom line. It is inset by 1.5% of the width
        // on each side and by 1.5% of the height at the top.
        this.optionsScroll.setBounds(this.getX() + padding, this.bottomLine.getTop(), this.getWidth() - padding * 2.0f,
                                     this.getHeight() - this.bottomLine.getTop() - this.getHeight() * 0.015f);
        // Horizontal scrolling is disabled, so the option list only scrolls vertically.
        this.optionsScroll.setScrollingDisabled(true, false);
        this.addActor(this.optionsScroll);
        this.buildFullScreenOption();
        this.buildSpeedOptions();
        this.buildIntellectOptions();
        this.bindApplyListener();
    }

    @Override
    public void open() {
        super.open();
        // Exactly one toggle of each pair is checked, based on the stored mode. Values other than
        // 0 and 1 leave both unchecked.
        this.speedMode = GameSpeed.getInstance().getSpeedMode();
        this.normalSpeedToggle.setChecked(this.speedMode == 0);
        this.fastSpeedToggle.setChecked(this.speedMode == 1);
        this.intellectMode = GameSpeed.getInstance().getIntellectMode();
        this.lowIntellectToggle.setChecked(this.intellectMode == 0);
        this.normalIntellectToggle.setChecked(this.intellectMode == 1);
        // The label shows the formatted intellectValues entry for the loaded mode. An out-of-range
        // mode would throw here.
        this.intellectLabel.setText(Strings.formatScore(GameManager.intellectValues[this.intellectMode]));
        this.fullScreenToggle.setChecked(GameSpeed.getInstance().getFullScreen() == 1);
    }

    private void bindApplyListener() {
        this.applyButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Speed and intellect are written on every apply, even when unchanged.
                GameSpeed.getInstance().setSpeedMode(SettingsScreen.this.speedMode);
                GameSpeed.getInstance().setIntellectMode(SettingsScreen.this.intellectMode);
                int current = GameSpeed.getInstance().getFullScreen();
                int newValue = SettingsScreen.this.fullScreenToggle.isChecked() ? 1 : 0;
                // Full screen is written only when the toggle differs from the stored value of 1
                // or 0. On a change, System.exit ends the process, so close() below is never
                // reached.
                if (current != newValue) {
                    // The full-screen mode only applies after a restart
                    GameSpeed.getInstance().setFullScreen(newValue);
                    System.exit(0);
                }

                SettingsScreen.this.close();
            }
        });
    }

    /**
     * Adds a heading with the normal toggle in one row, then the fast toggle in the second column
     * of the next row.
     */
    private void buildSpeedOptions() {

        this.optionsTable.add(new Label("Скорость игры:", FontCache.getInstance().getStyle(24))).height(Value.prefHeight).left()
                .expandX().bottom();
        normalSpeedToggle = new ToggleButton(new Label("Нормально", FontCache.getInstance().getStyle(24)), GameAssets.getInstance().toggleOnSprite,
                                      GameAssets.getInstance().toggleOffSprite);
        this.optionsTable.add(normalSpeedToggle).height(Value.prefHeight).left();
        this.optionsTable.row();
        // The empty cell keeps the fast toggle in the second column, under the normal toggle.
        this.optionsTable.add();
        this.fastSpeedToggle = new ToggleButton(new Label("Быстро", FontCache.getInstance().getStyle(24)), GameAssets.getInstance().toggleOnSprite, GameAssets.getInstance().toggleOffSprite);
        this.optionsTable.add(this.fastSpeedToggle).height(Value.prefHeight).left();
        this.optionsTable.row();
        this.optionsTable.row();
        // A single listener serves both toggles and tells them apart by the event target. Choosing
        // one unchecks the other and records its mode, so the pair behaves like radio buttons.
        ClickListener listener = new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget().equals(SettingsScreen.this.normalSpeedToggle)) {
                    SettingsScreen.this.fastSpeedToggle.setChecked(false);
                    SettingsScreen.this.speedMode = 0;
                } else if (event.getTarget().equals(SettingsScreen.this.fastSpeedToggle)) {
                    SettingsScreen.this.normalSpeedToggle.setChecked(false);
                    SettingsScreen.this.speedMode = 1;
                }

            }
        };
        this.normalSpeedToggle.setClickListener(listener);
        this.fastSpeedToggle.setClickListener(listener);
    }

    /**
     * Same two-row layout as the speed group, but the first column of the second row holds the
     * value label for the current intellect mode.
     */
    private void buildIntellectOptions() {
        this.optionsTable.add(new Label("Интеллект соперников:", FontCache.getInstance().getStyle(24))).height(Value.prefHeight).left()
                .expandX().bottom();
        this.lowIntellectToggle = new ToggleButton(new Label("Низкий", FontCache.getInstance().getStyle(24)), GameAssets.getInstance().toggleOnSprite,
                                            GameAssets.getInstance().toggleOffSprite);
        this.optionsTable.add(this.lowIntellectToggle).height(Value.prefHeight).left();
        this.optionsTable.row();
        // It starts with the value for mode 0; open() and the listener below keep it in step with
        // intellectMode.
        this.intellectLabel = new Label(Strings.formatScore(GameManager.intellectValues[0]), FontCache.getInstance().getStyle(24));
        this.optionsTable.add(this.intellectLabel).height(Value.prefHeight).left().expandX().top();
        this.normalIntellectToggle = new ToggleButton(new Label("Нормальный", FontCache.getInstance().getStyle(24)),
                                               GameAssets.getInstance().toggleOnSprite, GameAssets.getInstance().toggleOffSprite);
        this.optionsTable.add(this.normalIntellectToggle).height(Value.prefHeight).left();
        this.optionsTable.row();
        // Like the speed listener, it unchecks the other toggle and sets the mode. It also
        // refreshes the value label from intellectValues.
        ClickListener listener = new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget().equals(SettingsScreen.this.lowIntellectToggle)) {
                    SettingsScreen.this.normalIntellectToggle.setChecked(false);
                    SettingsScreen.this.intellectMode = 0;
                    SettingsScreen.this.intellectLabel.setText(Strings.formatScore(GameManager.intellectValues[0]));
                } else if (event.getTarget().equals(SettingsScreen.this.normalIntellectToggle)) {
                    SettingsScreen.this.lowIntellectToggle.setChecked(false);
                    SettingsScreen.this.intellectMode = 1;
                    SettingsScreen.this.intellectLabel.setText(Strings.formatScore(GameManager.intellectValues[1]));
                }

            }
        };
        this.lowIntellectToggle.setClickListener(listener);
        this.normalIntellectToggle.setClickListener(listener);
    }

    /**
     * Adds the full-screen toggle with a blank caption, then a hint row under the heading.
     */
    private void buildFullScreenOption() {
        this.optionsTable.add(new Label("На весь экран:", FontCache.getInstance().getStyle(24))).height(Value.prefHeight).left()
                .expandX().bottom();
        fullScreenToggle = new ToggleButton(new Label(" ", FontCache.getInstance().getStyle(24)), GameAssets.getInstance().toggleOnSprite,
                GameAssets.getInstance().toggleOffSprite);
        this.optionsTable.add(fullScreenToggle).height(Value.prefHeight).left();
        this.optionsTable.row();
        this.optionsTable.add(new Label("(Нужно перезайти)", FontCache.getInstance().getStyle(24))).height(Value.prefHeight).left()
                .expandX().top();
        this.optionsTable.row();
        fullScreenToggle.setClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The toggle flips its own checked state on each click. Apply later compares
                // isChecked() with the stored value.
                fullScreenToggle.setChecked(fullScreenToggle.isChecked() ? false : true);
            }
        }, false);
    }
}
