/*
 * Plays a three-slide intro and then hands off to asset loading. One second after show, each slide
 * drops in from double scale, the whole stage shakes vertically, and the next slide follows after
 * a short pause. After the third slide the slides are hidden and finishIntro passes a sequence to
 * showActionScreen. That sequence signs in to the achievement client when allowed, loads the
 * remaining assets on the next frame, starts analytics and opens the lobby.
 */
package fun.arts.studio.wheel.game.core.screens;

import engine.base.GameContext;
import engine.base.ScreenGame;
import engine.base.actions.RunnableAction;
import engine.base.services.AchievementClient;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.services.Analytics2;
import fun.arts.studio.wheel.game.core.manager.GameManager;

public class SplashScreen extends GameContext {

    /**
     * Indexed top, middle, bottom; animateSlide walks them from 0 to 2.
     */
    private Image[] slides = new Image[3];
    private int shakeDistance;


    public SplashScreen(ScreenGame gameScreen) {
        super(gameScreen);

        GameAssets.getInstance().loadSkin();
        GameAssets.getInstance().loadSplashAtlas();

        // The shake amplitude is one fiftieth of the world height; for example, 800 gives 16
        // units.
        shakeDistance = (int) (getWorldHeight() / 50);

        setClearColor(new Color(55 / 255f, 55 / 255f, 200 / 255f, 1f)); // clear color

        slides[0] = new Image(GameAssets.getInstance().splashTop);
        slides[1] = new Image(GameAssets.getInstance().splashMiddle);
        slides[2] = new Image(GameAssets.getInstance().splashBottom);

        // The middle slide is centred. The top slide sits half a middle height above it, and the
        // bottom slide's y is 1.5 middle heights below the middle's y. With equal heights h, both
        // gaps around the middle are h/2.
        slides[1].setPosition(getWorldWidth()*0.5f - slides[1].getWidth() *0.5f, getWorldHeight()*0.5f - slides[1].getHeight()*0.5f);
        slides[0].setPosition(getWorldWidth()*0.5f - slides[0].getWidth() *0.5f, slides[1].getTop() + slides[1].getHeight() * 0.5f);
        slides[2].setPosition(getWorldWidth()*0.5f - slides[2].getWidth() *0.5f, slides[1].getY() - slides[1].getHeight() * 1.5f);
        for (int i=0; i<3; ++i) {
            addActor(slides[i]);
            // A centred origin makes the scale-down shrink toward the slide's centre rather than
            // its corner.
            slides[i].setOrigin(slides[i].getWidth() *0.5f, slides[i].getHeight() *0.5f);
            slides[i].setVisible(false);
        }

    }

    @Override
    public void show() {
        super.show();
        // Waits one second after show before the first slide appears.
        getStage().addAction(Actions.delay(1f, Actions.action(RunnableAction.class).withRunnable(new Runnable() {
            @Override
            public void run() {
                animateSlide(0);
            }
        })));
    }

    private void animateSlide(final int n) {
        // After the third slide (n reaches 3), a 0.5 s pause follows, then the slides are hidden
        // and loading starts.
        if (n==3) {
            getStage().addAction(Actions.delay(0.5f, Actions.action(RunnableAction.class).withRunnable(new Runnable() {
                @Override
                public void run() {
                    for (Image s : slides) {
                        s.setVisible(false);
                    }
                    // start loading
                    finishIntro();
                }
            })));

        } else {
            // Scales from 2 to 1 over 0.24 s with exp5In, which starts slowly and ends fast.
            SequenceAction seq = Actions.sequence();
            seq.addAction(Actions.scaleTo(1, 1, 0.24f, Interpolation.exp5In));
            seq.addAction(Actions.action(RunnableAction.class).withRunnable(new Runnable() {
                @Override
                public void run() {
                    // The stage moves up, down twice as far, then up again, 0.1 s each, ending
                    // where it started. The shake lasts 0.3 s while the following delay is 0.25 s,
                    // so the next slide begins before the shake ends.
                    getStage().addAction(Actions.sequence(
                            Actions.moveBy(0, shakeDistance, .1f),
                            Actions.moveBy(0, -shakeDistance*2, .1f),
                            Actions.moveBy(0, shakeDistance, .1f)
                    ));
                }
            }));
            seq.addAction(Actions.delay(0.25f));
            seq.addAction(Actions.action(RunnableAction.class).withRunnable(new Runnable() {
                @Override
                public void run() {
                    animateSlide(n+1);
                }
            }));

            // Visibility and the 2x scale are set before the action is attached, so the slide
            // first appears enlarged.
            slides[n].setVisible(true);
            slides[n].setScale(2f);
            slides[n].addAction(seq);
        }
    }


    private void finishIntro() {

        SequenceAction seq = Actions.sequence();
        // A 0.2 s pause before sign-in and loading begin.
        seq.addAction(Actions.delay(0.2f));

        seq.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                AchievementClient client = SplashScreen.this.getGame().getAchievementClient();
                // Sign-in is attempted only if the player has not skipped it, the client is
                // available and no one is signed in yet.
                if (!GameManager.getInstance().isSignInSkipped() && client.isAvailable() && !client.isSignedIn()) {
                    client.signIn();
                }
                // postRunnable defers loading to the next frame on the render thread, so this
                // action returns before the heavy loads run.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // load the remaining assets
                        GameAssets.getInstance().loadFonts();
                        GameAssets.getInstance().loadUiAtlas();
                        GameAssets.getInstance().loadMenuAtlas();
                        GameAssets.getInstance().loadMusic();
                        GameAssets.getInstance().loadSounds();
                        GameAssets.getInstance().loadPrizes();
                        GameAssets.getInstance().loadSound("wheel_roll.ogg");

                        Analytics2.init();
                        // The lobby opens only after every load call and the analytics init have
                        // run.
                        GameManager.getInstance().getGame().showLobby();
                    }
                });

                // Returning true ends this action after a single run.
                return true;
            }
        });

        GameManager.getInstance().getGame().showActionScreen(seq);
    }

}
