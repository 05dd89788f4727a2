/*
 * A host character made of a body picture and a speech bubble, plus a pointing hand, mouth and
 * eyes when it is built animated. say drives the flow: it hides the overlay, starts the mouth and
 * pointer, fades the bubble in, sets the text and, after the timeout, runs the hide sequence. That
 * sequence calls onHidden, fades the bubble out and then runs an optional follow-up action. An
 * overlay can be laid over the parent so that a click on it ends the current line early. Every
 * mouth, pointer and eye change is gated by the animated flag, because those actors exist only
 * when createIdleActions has run.
 */
package fun.arts.studio.app.game.core.ui.host;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import engine.base.AvatarFrame;
import engine.base.actions.RunnableAction;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;

public class Mascot extends WidgetGroup {

    protected Image body;
    /**
     * An image with no picture, created by the first showOverlay call and added to the parent
     * rather than to this group.
     */
    protected Image overlay;
    protected SpeechBubble bubble;
    /**
     * Rebuilt by buildHideSequence on each say and on each overlay click; it is used both by the
     * delayed hide and by the click.
     */
    protected SequenceAction hideAction;
    /**
     * The follow-up from the latest say; it runs after the fade-out, whether the line ends by
     * timeout or by click.
     */
    protected Action afterAction;

    protected AvatarFrame pointer;
    protected AvatarFrame mouth;
    protected AvatarFrame eyes;

    protected Action talkAction;
    private Action eyesOpenAction;
    private Action eyesClosedAction;
    private AvatarFrame extra;

    private int frameIndex = 0;
    private boolean animated = false;

    /**
     * This builds nothing and leaves animated false; a subclass must create the body and the
     * bubble and set the size itself.
     */
    public Mascot() { }

    public Mascot(boolean animated) {
        super();

        this.animated = animated;

        body = new Image(animated ? GameAssets.getInstance().leaderBase : GameAssets.getInstance().spareSprite);
        GameAssets.scaleActor(body);
        addActor(body);

        bubble = new SpeechBubble();
        bubble.setExpanded(false);
        addActor(bubble);
        bubble.setTouchable(Touchable.disabled);

        setWidth(body.getWidth());
        setHeight(body.getHeight());

        // createIdleActions places its parts from getWidth and getHeight, so it must run after the
        // size is set.
        if (animated)
        {
            createIdleActions();
        }
    }

    /**
     * The mascot must already have a parent, or getParent() returns null and this throws. The
     * overlay has no picture, so it is invisible but catches clicks within the given bounds;
     * calling again only moves and resizes it and adds it to the parent again.
     */
    public void showOverlay(float x, float y, float w, float h) {
        if (overlay == null) {
            overlay = new Image();
            overlay.addListener(createOverlayListener());
        }
        overlay.setBounds(x, y, w, h);
        getParent().addActor(overlay);
    }

    /**
     * A click drops any pending show or delayed hide and starts a new hide sequence at once, which
     * still runs the follow-up action after the fade.
     */
    private ClickListener createOverlayListener() {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (overlay != null) {
                    overlay.setVisible(false);
                }
                bubble.clearActions();
                buildHideSequence();
                bubble.addAction(hideAction);
            }
        };
    }

    /**
     * With no timeout given, the 1.8 s default of the overload below is used, and no action
     * follows.
     */
    public void say(String text) {
        say(text, null);
    }

    public void say(String text, float timeout) {
        say(text, timeout, null);
    }

    public void say(String text, Action action) {
        say(text, 1.8f, action);
    }

    public void say(final String text, final float timeout, final Action action) {
        if (overlay != null) {
            overlay.setVisible(false);
        }
        bubble.clearActions(); // the previous line's pending hide would cut this one short
        startTalking();
        tiltPointer();

        // The bubble is placed to the left of the mascot by 0.95 of its own width and at 65% of
        // the body's height.
        bubble.setPosition(-bubble.getWidth() * 0.95f, body.getHeight() * 0.65f);
        if (GameFlowController.getInstance().isSectorDone())
        {
            bubble.setPosition(bubble.getX(), body.getHeight() * 0.85f);
        }
        // The text stays empty while the bubble fades in; setText also makes the bubble visible.
        bubble.setText("");

        afterAction = action;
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

    /**
     * Order: onHidden runs first, then a 0.2 s fade-out, and only after that the follow-up action,
     * so the follow-up starts once the bubble is gone.
     */
    protected void buildHideSequence() {
        hideAction = Actions.sequence();
        hideAction.addAction(Actions.action(RunnableAction.class).withRunnable(new Runnable() {
            @Override
            public void run() {
                onHidden();
            }
        }));
        hideAction.addAction(Actions.fadeOut(0.2f));
        if (afterAction != null) {
            hideAction.addAction(afterAction);
        }
    }

    /**
     * Called at the start of each hide sequence and by hideImmediately.
     */
    public void onHidden() {
        if (overlay != null) {
            overlay.setVisible(false);
        }

        if (animated)
        {
            resetMouth();
            resetPointer();
        }
    }

    /**
     * The bubble becomes fully transparent at once, with no fade; the follow-up action does not
     * run on this path.
     */
    public void hideImmediately() {
        bubble.clearActions();
        bubble.getColor().a = 0.0f;
        onHidden();
    }

    protected void createIdleActions()
    {
        talkAction = new Action() {
            @Override
            public boolean act(float delta) {
                // Picks one of the first three mouth frames; MathUtils.random(2) returns 0 to 2
                // inclusive.
                mouth.setRegion(GameAssets.getInstance().mouthSprites[MathUtils.random(2)]);
                GameAssets.scaleActor(mouth);
                return true;
            }
        };

        eyesOpenAction = new Action() {
            @Override
            public boolean act(float delta) {
                eyes.setRegion(GameAssets.getInstance().eyesSprites[0]);
                GameAssets.scaleActor(eyes);
                return true;
            }
        };

        eyesClosedAction = new Action() {
            @Override
            public boolean act(float delta) {
                eyes.setRegion(GameAssets.getInstance().eyesSprites[1]);
                GameAssets.scaleActor(eyes);
                return true;
            }
        };

        // pointer
        pointer = new AvatarFrame(GameAssets.getInstance().leaderHand);
        GameAssets.scaleActor(pointer);
        // The hand is placed as a fraction of the mascot's size; its origin is the pivot that
        // tiltPointer and resetPointer rotate it around.
        pointer.setPosition(getWidth() * 0.24f, getHeight() * 0.262f);
        pointer.setOrigin(pointer.getX() + pointer.getWidth() * 0.5f, pointer.getY() - pointer.getHeight() * 0.6f);
        addActor(pointer);

        // mouth
        mouth = new AvatarFrame(GameAssets.getInstance().mouthSprites[0]);
        GameAssets.scaleActor(mouth);
        mouth.setPosition(getWidth() * 0.234f, getHeight() * 0.6f);
        addActor(mouth);

        // eyes
        eyes = new AvatarFrame(GameAssets.getInstance().eyesSprites[0]);
        GameAssets.scaleActor(eyes);
        eyes.setPosition(getWidth() * 0.27f, getHeight() * 0.767f);
        addActor(eyes);

        // The hat is read from the settings only when the parts are built, so changing the setting
        // later does not affect a mascot that already exists.
        if (AppSettings.getInstance().santaHat)
        {
            extra = new AvatarFrame(GameAssets.getInstance().santaHat);
            GameAssets.scaleActor(extra);
            extra.setPosition(getWidth() * 0.122f, getHeight() * 0.62f);
            addActor(extra);
        }
    }

    /**
     * Works only on an animated mascot, because eyes is null otherwise. A loop is started only
     * when the eyes have no actions, so repeated calls do not stack loops; each cycle keeps the
     * eyes open for 2 s and closed for 0.2 s.
     */
    public void startBlinking()
    {
        if (eyes.getActions().size == 0)
        {
            eyes.addAction(Actions.forever(Actions.sequence(Actions.delay(2f), eyesClosedAction, Actions.delay(0.2f), eyesOpenAction)));
        }
    }

    protected void startTalking() {
        if (animated)
        {
            // Every tenth of a second a new random mouth frame is shown, until resetMouth clears
            // the mouth's actions.
            mouth.addAction(Actions.forever(Actions.delay(0.1f, talkAction)));
        }
    }

    protected void resetMouth()
    {
        if (animated)
        {
            mouth.clearActions();
            mouth.setRegion(GameAssets.getInstance().mouthSprites[0]);
            GameAssets.scaleActor(mouth);
        }
    }

    private void tiltPointer() {
        if (animated)
        {
            // The hand turns to -15 degrees over 0.2 s while talking; resetPointer turns it back
            // to 0.
            pointer.addAction(Actions.rotateTo(-15.f, 0.2f));
        }
    }

    private void resetPointer() {
        if (animated)
        {
            pointer.addAction(Actions.rotateTo(0.f, 0.2f));
        }
    }
}
