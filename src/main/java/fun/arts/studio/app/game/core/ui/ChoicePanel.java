/*
 * Runs a two-button choice panel that slides up from below the screen and hands the player's
 * choice to GameFlowController. reveal sets the button texts from the controller's waiting state,
 * and the panel accepts clicks only after its slide-in finishes and sets ready. A click clears
 * ready, so the same reveal cannot fire twice. It hides the other button, slides the panel away,
 * and calls the controller branch for the current state.
 */
package fun.arts.studio.app.game.core.ui;

import engine.base.LabelButton;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

public class ChoicePanel extends WidgetGroup {
    private GameScreen stage;
    private LabelButton leftButton;
    private LabelButton rightButton;
    /**
     * True only between the end of the slide-in and the first accepted click.
     */
    private boolean ready = false;


    public ChoicePanel(GameScreen stage) {
        this.stage = stage;
        leftButton = new LabelButton(GameAssets.getInstance().buttonGreen, FontCache.getInstance().getStyle(30));
        GameAssets.scaleActor(leftButton);
        leftButton.setText(Strings.getNextStageText());
        rightButton = new LabelButton(GameAssets.getInstance().buttonGreen, FontCache.getInstance().getStyle(30));
        GameAssets.scaleActor(rightButton);
        rightButton.setText(Strings.getQuestionText());
        // The right button starts half a button width past the left one, and the panel's width
        // covers both.
        rightButton.setPosition(leftButton.getWidth()+ leftButton.getWidth()*0.5f, 0);

        setWidth(rightButton.getX()+rightButton.getWidth());
        setHeight(leftButton.getHeight());
        addActor(leftButton);
        addActor(rightButton);

        addListeners();
    }

    /**
     * In the waiting state both buttons show the super-game and decline choices; otherwise only
     * the right button shows, as the next-stage choice.
     */
    public void reveal(){
        leftButton.setVisible(true);
        rightButton.setVisible(true);

        if (GameFlowController.getInstance().isWaitingState()){
            leftButton.setText(Strings.getSuperGameText());
            rightButton.setText(Strings.getDeclineText());
        } else {
            leftButton.setText(Strings.getQuestionText());
            rightButton.setText(Strings.getNextStageText());
            leftButton.setVisible(false);
        }

        // Slides over 1 s to the bottom centre, at 5% of world height; the trailing action sets
        // ready and then ends.
        addAction(Actions.sequence(Actions.moveTo(stage.getWorldWidth()*0.5f-getWidth()*0.5f, stage.getWorldHeight()*0.05f, 1f, Interpolation.circle), new Action() {
            @Override
            public boolean act(float delta) {
                ready = true;
                return true;
            }
        }));

    }

    public void restore(){
        slideOut(0.5f);
    }

    /**
     * The target is centred horizontally and half a world height below the bottom edge, so the
     * panel leaves the view.
     */
    public void slideOut(float delay){
        float endX = stage.getWorldWidth()*0.5f-getWidth()*0.5f;
        float endY = -stage.getWorldHeight()*0.5f;
        // A positive delay animates the exit after that delay; zero or less cancels pending
        // actions and jumps there at once.
        if (delay > 0) {
            addAction(Actions.sequence( Actions.delay(delay), Actions.moveTo(endX, endY, 1f, Interpolation.circle)
            ));
        } else {
            clearActions();
            setPosition(endX, endY);
        }
    }

    private void addListeners(){
        leftButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (ready) {
                    ready = false;
                    rightButton.setVisible(false);
                    restore();
                    if (GameFlowController.getInstance().isWaitingState()){
                        //Начало сектора
                        GameFlowController.getInstance().startSectorRound();
                    } else {
                        //показываем вопрос
                        GameFlowController.getInstance().showQuestion(true);
                    }

                }
            }
        });
        rightButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The right button also waits until no panel action is pending, so it is ignored
                // while the panel is still moving.
                if (ready && getActions().size <=0 ) {
                    ready = false;
                    leftButton.setVisible(false);
                    restore();
                    if (GameFlowController.getInstance().isWaitingState()){
                        GameFlowController.getInstance().declineSuperGame();
                    } else {
                        //переход к следующему сектору
                        GameFlowController.getInstance().continueSector();
                    }
                }
            }
        });
    }

}
