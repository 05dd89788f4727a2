/*
 * A helper variant of Mascot with its own body picture and a mouth that shows a random frame while
 * talking, each frame with its own vertical offset. It calls the parent's empty constructor, so
 * the parent's animated flag stays false and the parent's mouth, pointer and eye code does
 * nothing. It therefore builds its own body, bubble and mouth, and overrides say, startTalking and
 * onHidden so that the mouth still moves. say follows the parent's flow but does not tilt a
 * pointer and puts the bubble further to the left.
 */
package fun.arts.studio.app.game.core.ui.host;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import engine.base.AvatarFrame;
import engine.base.actions.RunnableAction;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;

public class HelperMascot extends Mascot {

    /**
     * Vertical shift of each mouth frame in multiples of the mouth's height, indexed like
     * leaderMillionMouths; its five entries match MathUtils.random(4), which returns 0 to 4
     * inclusive.
     */
    private static float frameOffsets[] = new float[] { 0, 0.25f, 0.5f, 1.5f, 1.5f };

    public HelperMascot() {
        super();
        body = new Image(GameAssets.getInstance().leaderMillionBase);
        GameAssets.scaleActor(body);
        addActor(body);

        bubble = new SpeechBubble();
        bubble.setExpanded(false);
        addActor(bubble);
        // The bubble ignores touches, so they reach whatever is under it.
        bubble.setTouchable(Touchable.disabled);

        // The size must be set before createIdleActions, because the mouth position is computed
        // from it.
        setWidth(body.getWidth());
        setHeight(body.getHeight());

        createIdleActions();
    }

    @Override
    protected void createIdleActions()
    {
        // Each run picks one of five frames, rescales it, centres it horizontally and puts its
        // bottom at 62.8% of the height plus the frame's offset; frame 3 is raised by 1.5 mouth
        // heights. It returns true and so ends at once, and the forever and delay wrapper in
        // startTalking repeats it.
        talkAction = new Action() {
            @Override
            public boolean act(float delta) {
                int idx = MathUtils.random(4);
                mouth.setRegion(GameAssets.getInstance().leaderMillionMouths[idx]);
                GameAssets.scaleActor(mouth);
                mouth.setPosition(0.5f * getWidth() - 0.5f * mouth.getWidth(),
                        getHeight() * 0.628f + mouth.getHeight() * frameOffsets[idx]);
                return true;
            }
        };

        mouth = new AvatarFrame(GameAssets.getInstance().leaderMillionMouths[0]);
        GameAssets.scaleActor(mouth);
        mouth.setPosition(0.5f * getWidth() - 0.5f * mouth.getWidth(),
                getHeight() * 0.628f + mouth.getHeight() * frameOffsets[0]);
        addActor(mouth);
    }

    @Override
    public void say(final String text, final float timeout, final Action action) {
        if (overlay != null) {
            overlay.setVisible(false);
        }
        bubble.clearActions(); // the previous line's pending hide would cut this one short
        startTalking();

        // The bubble is placed to the left of the mascot by 1.15 of its own width and at 65% of
        // the body's height, then raised to 85% when the sector is done.
        bubble.setPosition(-bubble.getWidth() * 1.15f, body.getHeight() * 0.65f);
        if (GameFlowController.getInstance().isSectorDone())
        {
            bubble.setPosition(bubble.getX(), body.getHeight() * 0.85f);
        }
        // The text stays empty while the bubble fades in; setText also makes the bubble visible.
        bubble.setText("");

        afterAction = action;
        // The hide sequence is built after afterAction is stored, so the new follow-up action is
        // part of it.
        buildHideSequence();

        SequenceAction show = Actions.sequence();
        show.addAction(Actions.fadeIn(0.2f));
        show.addAction(Actions.action(RunnableAction.class).withRunnable(new Runnable() {
            @Override
            public void run() {
                bubble.setText(text);
                if (overlay != null) {
                    overlay.setVisible(true);
                }
                // A timeout of zero or less leaves the line up until the overlay is clicked or
                // hideImmediately is called; in speed mode 1 the wait is halved, so 1.8 s becomes
                // 0.9 s.
                if (timeout > 0.f) {
                    float delayLength = timeout;
                    if (GameSpeed.getInstance().getSpeedMode() == 1) {
                        delayLength *= 0.5f;
                    }
                    bubble.addAction(Actions.sequence(Actions.delay(delayLength, hideAction)));
                }
            }
        }));
        bubble.addAction(show);
    }

    @Override
    protected void startTalking() {
        // Every tenth of a second a new random mouth frame is shown, until onHidden clears the
        // mouth's actions.
        mouth.addAction(Actions.forever(Actions.delay(0.1f, talkAction)));
    }

    /** The helper is built without the parent's animated flag, so it resets its own mouth when the line is hidden */
    @Override
    public void onHidden() {
        super.onHidden();
        mouth.clearActions();
        // Frame 0 and its position are restored so that they match the layout from the
        // constructor.
        mouth.setRegion(GameAssets.getInstance().leaderMillionMouths[0]);
        GameAssets.scaleActor(mouth);
        mouth.setPosition(0.5f * getWidth() - 0.5f * mouth.getWidth(),
                getHeight() * 0.628f + mouth.getHeight() * frameOffsets[0]);
    }
}
