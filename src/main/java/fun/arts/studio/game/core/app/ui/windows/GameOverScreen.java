/*
 * Shows the end-of-round dialog: a win or lose title, an animated round badge with the round name,
 * the player's score, and buttons to continue, watch an ad or claim a rewarded-video bonus. open
 * resets the dialog by hiding the badge, score and reward buttons, refreshing texts and starting
 * the halo pulse. appearAction then drops the logo in, shakes the screen root, reveals the hidden
 * parts and shows the bonus buttons only when the reward setting is positive, the ready flag is
 * set and a rewarded ad is loaded. A completed bonus video adds rewardAmount to the saved points
 * and clears adAvailable, which also decides which ad the continue and watch buttons show.
 */
package fun.arts.studio.game.core.app.ui.windows;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Map;

import engine.base.ErrorLogger;
import engine.base.GameButton;
import engine.base.GameContext;
import engine.base.services.AdCallback;
import engine.base.services.AchievementClient;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.services.Analytics2;
import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;

/** Round result dialog showing the score and an optional rewarded-video bonus. */
public class GameOverScreen extends BaseScreen {

    /** Bonus points granted by the rewarded video. */
    private int rewardAmount = 5000;
    /** Set from the play services on show and cleared once the bonus has been granted. */
    private boolean adAvailable = true;

    private Image backgroundImg;
    private Label titleLbl;
    private Label roundLbl;
    private Label scoreLbl;
    private Image logo;
    private Image logoHalo;
    private GameButton watchAdBtn;
    private GameButton continueBtn;
    /**
     * The video and sticker buttons work as a pair: they are shown, hidden, positioned and clicked
     * together.
     */
    private GameButton getRewardBtn;
    private GameButton getBonusBtn;

    public GameOverScreen(GameContext context) {
        super(context);

        backgroundImg = new Image(GameAssets.getInstance().panel);
        titleLbl = new Label("ПОБЕДА!\nВЫ ПЕРЕХОДИТЕ В СЛЕДУЮЩИЙ РАУНД!", FontCache.getInstance().getStyle(24));
        titleLbl.setAlignment(Align.center);
        roundLbl = new Label("1/8 ФИНАЛА", FontCache.getInstance().getStyle(24));
        scoreLbl = new Label("Очков: 1000", FontCache.getInstance().getStyle(24));
        logo = new Image(GameAssets.getInstance().roundInfo);
        logoHalo = new Image(GameAssets.getInstance().roundInfoGlow);
        watchAdBtn = new GameButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(24));
        watchAdBtn.setText(Strings.getAdButtonText());
        continueBtn = new GameButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(24));
        continueBtn.setText(Strings.getReplayButtonText());
        getRewardBtn = new GameButton(GameAssets.getInstance().buttonVideo, FontCache.getInstance().getStyle(12));
        getRewardBtn.setText("Видео");
        getBonusBtn = new GameButton(GameAssets.getInstance().sticker, FontCache.getInstance().getStyle(24));
        // This text is overwritten with "+" and the current rewardAmount before the buttons are
        // made visible.
        getBonusBtn.setText("+10000");

        // Sizing from the background must come first, because every position below is a fraction
        // of this width and height.
        this.setWidth(backgroundImg.getWidth());
        this.setHeight(backgroundImg.getHeight());

        titleLbl.setPosition(
                this.getWidth() * 0.5f - titleLbl.getWidth() * 0.5f,
                this.getHeight() - titleLbl.getHeight() * 1.2f
        );
        logoHalo.setPosition(
                this.getWidth() * 0.5f - logoHalo.getWidth() * 0.5f,
                this.getHeight() * 0.65f - logoHalo.getHeight() * 0.5f
        );
        // The logo and its halo share a centre at half the width and 65% of the height, so the
        // halo surrounds the logo.
        logo.setPosition(
                this.getWidth() * 0.5f - logo.getWidth() * 0.5f,
                this.getHeight() * 0.65f - logo.getHeight() * 0.5f
        );
        roundLbl.setPosition(
                logo.getX() + logo.getWidth() * 0.5f - roundLbl.getWidth() * 0.5f,
                logo.getY() + logo.getHeight() * 0.5f - roundLbl.getHeight() * 0.5f
        );
        // The two bottom buttons sit at 20% of the height, centred at three quarters (watch) and
        // one quarter (continue) of the width.
        watchAdBtn.setPosition(
                this.getWidth() * 0.75f - watchAdBtn.getWidth() * 0.5f,
                this.getHeight() * 0.2f - watchAdBtn.getHeight() * 0.5f
        );
        continueBtn.setPosition(
                this.getWidth() * 0.25f - continueBtn.getWidth() * 0.5f,
                this.getHeight() * 0.2f - continueBtn.getHeight() * 0.5f
        );

        // The add order sets the draw order, so the background is drawn first and the bonus
        // sticker last, above the video button it overlaps.
        addActor(backgroundImg);
        addActor(titleLbl);
        addActor(logoHalo);
        addActor(logo);
        addActor(roundLbl);
        addActor(watchAdBtn);
        addActor(continueBtn);
        addActor(scoreLbl);
        addActor(getRewardBtn);
        addActor(getBonusBtn);

        // Adding half the size to the default origin of zero moves the pivot to the centre, so the
        // scale animations grow and shrink around the middle instead of the bottom-left corner.
        logoHalo.setOriginX(logoHalo.getOriginX() + logoHalo.getWidth() * 0.5f);
        logoHalo.setOriginY(logoHalo.getOriginY() + logoHalo.getHeight() * 0.5f);
        logo.setOriginX(logo.getOriginX() + logo.getWidth() * 0.5f);
        logo.setOriginY(logo.getOriginY() + logo.getHeight() * 0.5f);

        // Each run starts the logo drop and returns true, so it acts as a one-shot trigger; the
        // rest of the reveal waits in the nested action until the scale finishes.
        this.appearAction = new Action() {
            @Override
            public boolean act(float delta) {
                logo.setVisible(true);
                // The logo starts at four times its size and shrinks to normal over half a second,
                // easing in so it speeds up toward the end and lands hard.
                logo.setScale(4f);
                logo.addAction(
                        sequence(
                                scaleTo(1f, 1f, 0.5f, Interpolation.exp5In),
                                new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        // shake the screen when the logo lands
                                        context.getScreenRoot().addAction(sequence(
                                                Actions.moveBy(0f, 10f, 0.1f),
                                                Actions.moveBy(0f, -20f, 0.1f),
                                                Actions.moveBy(0f, 10f, 0.1f)
                                        ));
                                        roundLbl.setVisible(true);
                                        logoHalo.setVisible(true);
                                        // The score has to be set and positioned before the bonus
                                        // buttons are shown, because their positions are taken
                                        // from the score label.
                                        updateScore();

                                        // With a setting of zero or less, rewardAmount keeps its
                                        // earlier value and the bonus buttons stay hidden.
                                        if (AppSettings.getInstance().heyzapVideoReward > 0) {
                                            rewardAmount = AppSettings.getInstance().heyzapVideoReward;
                                            // the bonus is capped at 5000
                                            if (rewardAmount > 5000) {
                                                // The cap is also written back to the settings: a
                                                // setting of 8000 becomes 5000 in both places, and
                                                // the sticker reads "+5000".
                                                AppSettings.getInstance().heyzapVideoReward = 5000;
                                                rewardAmount = 5000;
                                            }

                                            if (AppSettings.getInstance().rewardReady) {
                                                // A missing rewarded-ad object counts as not loaded,
                                                // so the buttons stay hidden instead of failing.
                                                boolean rewardReady = context.getGame().getRewardedAd() != null ? context.getGame().getRewardedAd().isLoaded(true) : false;
                                                if (rewardReady) {
                                                    getRewardBtn.setVisible(true);
                                                    getBonusBtn.setVisible(true);
                                                    getBonusBtn.setText("+" + rewardAmount + "");
                                                }
                                            }
                                        }
                                        return true;
                                    }
                                })
                );
                return true;
            }
        };

        bindListeners();
    }

    private void bindListeners() {
        continueBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onContinueClicked();
            }
        });
        watchAdBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog closes first, then either the rewarded ad (while adAvailable is set)
                // or an interstitial is shown.
                close();
                if (adAvailable) {
                    GameManager.getInstance().getGame().getRewardedAd().showIfLoaded();
                } else {
                    GameManager.getInstance().getGame().getInterstitialAd().show();
                }
            }
        });
        // One listener serves both bonus buttons, so a tap on either starts the same video and
        // grants the same reward.
        ClickListener bonusClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The buttons are hidden before the video starts, so a second tap cannot queue
                // another video for the same bonus.
                hideRewardButtons();
                final AdCallback callback = new AdCallback() {
                    @Override
                    public void onRewarded() {
                        Map<String, String> params = new HashMap<String,String>();
                        params.put("points", String.valueOf(GameState.getInstance().getMePoints()));
                        params.put("round", String.valueOf(GameState.getInstance().getRound()));
                        Analytics2.getInstance().logEvent("add-money-complete", params);

                        // The points change is saved straight away, then the score label is
                        // refreshed and the bonus buttons are placed again against the new text
                        // width.
                        GameState.getInstance().getMe().setPoints(GameState.getInstance().getMe().getPoints() + rewardAmount);
                        GameState.getInstance().save();
                        Analytics2.getInstance().logEvent("heyzap.reward", rewardAmount, GameState.getInstance().getMePoints());
                        updateScore();
                        adAvailable = false; // single use bonus
                    }

                    @Override
                    public void onFinished(boolean incomplete) {
                        // A video that ends early is logged to analytics and the error logger,
                        // with no reward; a complete one goes through onRewarded.
                        if (incomplete) {
                            Map<String, String> params = new HashMap<String,String>();
                            params.put("points", String.valueOf(GameState.getInstance().getMePoints()));
                            params.put("round", String.valueOf(GameState.getInstance().getRound()));
                            Analytics2.getInstance().logEvent("add-money-incomplete", params);
                            ErrorLogger.log(new Exception("HEYZAP INCOMPLETE"));
                        } else onRewarded();
                    }
                };
                // If no rewarded-ad object exists, nothing plays and the bonus buttons simply stay
                // hidden until the next appearance.
                if (gameContext.getGame().getRewardedAd() != null){
                    gameContext.getGame().getRewardedAd().showWithCallback(callback);
                }
            }
        };
        getRewardBtn.addListener(bonusClickListener);
        getBonusBtn.addListener(bonusClickListener);
    }

    /**
     * The score label is centred halfway between the top of the watch button and the bottom of the
     * logo, so its width depends on the points text and the buttons beside it move with it.
     */
    private void updateScore() {
        scoreLbl.setVisible(true);
        scoreLbl.setText("Очки: " + GameState.getInstance().getMePoints());
        scoreLbl.setPosition(
                this.getWidth() * 0.5f,
                watchAdBtn.getTop() + (logo.getY() - watchAdBtn.getTop()) * 0.5f,
                Align.center
        );
        // The video button starts just right of the score, one tenth of its own width away, and is
        // centred on the score vertically.
        getRewardBtn.setPosition(
                scoreLbl.getRight() + getRewardBtn.getWidth() * 0.1f,
                scoreLbl.getY(Align.center) - getRewardBtn.getHeight() * 0.5f
        );
        // The sticker overlaps the video button's top-right corner, with a quarter of its width
        // inside and half of its height above.
        getBonusBtn.setPosition(
                getRewardBtn.getRight() - getBonusBtn.getWidth() * 0.25f,
                getRewardBtn.getTop() - getBonusBtn.getHeight() * 0.5f
        );
    }

    private void hideRewardButtons() {
        getRewardBtn.setVisible(false);
        getBonusBtn.setVisible(false);
    }

    @Override
    public void open() {
        super.open();
        // adAvailable is reset on every open from the network check, so an earlier claimed bonus
        // does not carry over to the next round.
        adAvailable = gameContext.getGame().getAchievementClient().isNetworkConnected();
        scoreLbl.setVisible(false);
        hideRewardButtons();
        refreshLabels();
        roundLbl.setVisible(false);

        logo.setVisible(false);
        // Old actions are cleared first so that reopening does not stack a second endless pulse on
        // the halo.
        logoHalo.clearActions();
        // The halo pulses between 1.1 and 0.9 scale, a full cycle each second, until the next open
        // clears it.
        logoHalo.addAction(forever(sequence(
                scaleTo(1.1f, 1.1f, 0.5f),
                scaleTo(0.9f, 0.9f, 0.5f)
        )));
        logoHalo.setVisible(false);
    }

    private void refreshLabels() {
        titleLbl.setText(GameManager.getInstance().isWin() ? Strings.getWinTitle() : Strings.getLoseTitle());
        roundLbl.setText(GameManager.getInstance().getRoundTitle(GameState.getInstance().getRound()));
        // The label is centred on the logo with its preferred width, which follows the new round
        // text, rather than a width set for the earlier text.
        roundLbl.setPosition(
                logo.getX() + logo.getWidth() * 0.5f - roundLbl.getPrefWidth() * 0.5f,
                logo.getY() + logo.getHeight() * 0.5f - roundLbl.getHeight() * 0.5f
        );
        // The achievement is unlocked on a win only when the player is signed in; otherwise the
        // call is skipped.
        if (GameManager.getInstance().isWin()) {
            AchievementClient achievements = getContext().getGame().getAchievementClient();
            if (achievements.isSignedIn()) {
                achievements.unlockAchievement("YOUR_ACHIEVEMENT_ID");
            }
        }
    }

    public void onContinueClicked() {
        // An interstitial is shown only when the network check passed and the ready flag is set;
        // in every other case the banner ad is shown, and the dialog closes either way.
        if (adAvailable && AppSettings.getInstance().interstitialReady) {
            GameManager.getInstance().getGame().getInterstitialAd().show();
        } else {
            GameManager.getInstance().getGame().getBannerAd().show();
        }
        close();
    }
}
