/*
 * Draws one answer letter as a stack of three layers: the real letter at the bottom, a cover image
 * over it, and a label on top for a typed character. Opening a cell fades the cover out to reveal
 * the letter below, and resetCell makes the cover fully opaque again. The cell is clickable
 * through its cover only.
 */
package fun.arts.studio.app.game.core.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.wheel.game.core.services.Analytics;
import fun.arts.studio.wheel.game.core.manager.GameManager;

public class LetterCell extends WidgetGroup {
    private Image background;
    private Label letterLabel;
    private Label hintLabel;
    /**
     * Set by markOpened and cleared by resetCell; the board reads it to decide which cells are
     * still closed.
     */
    private boolean opened = false;

    public LetterCell() {
        background = new Image(GameAssets.getInstance().cell);
        GameAssets.scaleActor(background);
        letterLabel = new Label("A", FontCache.getInstance().getStyle(26, Color.BLACK, false));
        letterLabel.setPosition(background.getX()+background.getWidth()*0.5f-letterLabel.getWidth()*0.5f, background.getY()+background.getHeight()*0.5f-letterLabel.getHeight()*0.5f);

        hintLabel = new Label("A", FontCache.getInstance().getStyle(26));
        hintLabel.setPosition(background.getX()+background.getWidth()*0.5f-hintLabel.getWidth()*0.5f, background.getY()+background.getHeight()*0.5f-hintLabel.getHeight()*0.5f);
        hintLabel.setVisible(false);

        // Adding the letter before the cover places it underneath, so it stays hidden until the
        // cover fades.
        addActor(letterLabel);
        addActor(background);
        addActor(hintLabel);

        // Only children receive touches, so clicks reach the cover's listener.
        setTouchable(Touchable.childrenOnly);

        background.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closed cells react only in the sector phase on the player's turn; the cell's own
                // letter is then reported to the controller.
                if (!opened && GameFlowController.getInstance().isSectorPhase() && GameFlowController.getInstance().isPlayerTurn()){
                    char letter = letterLabel.getText().charAt(0);

                    if (GameManager.getInstance().isOnlineGame()){
                        Analytics.getInstance().sendMessage("symbol_sector_plus", ""+letter);
                    }
                    GameFlowController.getInstance().answerSymbol(letter, true);
                }
            }
        });

        setWidth(background.getWidth());
        setHeight(background.getHeight());
    }

    public void setLetter(String letter){
        letterLabel.setText(letter);
    }

    public com.badlogic.gdx.utils.StringBuilder getLetter(){
        return letterLabel.getText();
    }


    public void showHint(String hint){
        hintLabel.setText(hint);
        hintLabel.setVisible(true);
    }

    public char getHintChar(){
        return hintLabel.getText().charAt(0);
    }

    public void hideHint(){
        hintLabel.setVisible(false);
    }

    /**
     * The flag is set at once, although the cover takes 1 s to fade.
     */
    public void markOpened(){
        background.addAction(Actions.fadeOut(1f));
        opened = true;
    }

    public void resetCell(){
            // Alpha is set straight to 1, so the cover is opaque right away.
            background.getColor().a = 1;
            background.addAction(Actions.fadeIn(0.01f));
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }
}
