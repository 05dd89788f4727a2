package fun.arts.studio.game.core.app.ui.windows;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Map;

import engine.core.ErrorLogger;
import engine.core.GameButton;
import engine.core.GameContext;
import engine.core.services.AdCallback;
import engine.core.services.PlayServices;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.game.app.core.managers.Analytics2;
import fun.arts.studio.game.app.core.managers.AppSettings;
import fun.arts.studio.game.app.core.managers.GameManager;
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
    private GameButton getRewardBtn;
    private GameButton getBonusBtn;

    public GameOverScreen(GameContext context) {
        super(context);

        backgroundImg = new Image(GameAssets.getInstance().panel);
        titleLbl = new Label("ПОБЕДА!\nВЫ ПЕРЕХОДИТЕ В СЛЕДУЮЩИЙ РАУНД!", FontCache.getInstance().getFont(24));
        titleLbl.setAlignment(Align.center);
        roundLbl = new Label("1/8 ФИНАЛА", FontCache.getInstance().getFont(24));
        scoreLbl = new Label("Очков: 1000", FontCache.getInstance().getFont(24));
        logo = new Image(GameAssets.getInstance().roundInfo);
        logoHalo = new Image(GameAssets.getInstance().roundInfoGlow);
        watchAdBtn = new GameButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getFont(24));
        watchAdBtn.setText(Strings.getAdButtonText());
        continueBtn = new GameButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getFont(24));
        continueBtn.setText(Strings.getReplayButtonText());
        getRewardBtn = new GameButton(GameAssets.getInstance().buttonVideo);
        getBonusBtn = new GameButton(GameAssets.getInstance().sticker, FontCache.getInstance().getFont(24));
        getBonusBtn.setText("+10000");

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
        logo.setPosition(
                this.getWidth() * 0.5f - logo.getWidth() * 0.5f,
                this.getHeight() * 0.65f - logo.getHeight() * 0.5f
        );
        roundLbl.setPosition(
                logo.getX() + logo.getWidth() * 0.5f - roundLbl.getWidth() * 0.5f,
                logo.getY() + logo.getHeight() * 0.5f - roundLbl.getHeight() * 0.5f
        );
        watchAdBtn.setPosition(
                this.getWidth() * 0.75f - watchAdBtn.getWidth() * 0.5f,
                this.getHeight() * 0.2f - watchAdBtn.getHeight() * 0.5f
        );
        continueBtn.setPosition(
                this.getWidth() * 0.25f - continueBtn.getWidth() * 0.5f,
                this.getHeight() * 0.2f - continueBtn.getHeight() * 0.5f
        );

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

        logoHalo.setOriginX(logoHalo.getOriginX() + logoHalo.getWidth() * 0.5f);
        logoHalo.setOriginY(logoHalo.getOriginY() + logoHalo.getHeight() * 0.5f);
        logo.setOriginX(logo.getOriginX() + logo.getWidth() * 0.5f);
        logo.setOriginY(logo.getOriginY() + logo.getHeight() * 0.5f);

        this.showAction = new Action() {
            @Override
            public boolean act(float delta) {
                logo.setVisible(true);
                logo.setScale(4f);
                logo.addAction(
                        sequence(
                                scaleTo(1f, 1f, 0.5f, Interpolation.exp5In),
                                new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        // shake the screen when the logo lands
                                        context.getScreenRoot().addAction(sequence(
                                                moveBy(0f, 10f, 0.1f),
                                                moveBy(0f, -20f, 0.1f),
                                                moveBy(0f, 10f, 0.1f)
                                        ));
                                        roundLbl.setVisible(true);
                                        logoHalo.setVisible(true);
                                        updateScore();

                                        if (AppSettings.getInstance().bonusPoints > 0) {
                                            rewardAmount = AppSettings.getInstance().bonusPoints;
                                            // the bonus is capped at 5000
                                            if (rewardAmount > 5000) {
                                                AppSettings.getInstance().bonusPoints = 5000;
                                                rewardAmount = 5000;
                                            }

                                            if (AppSettings.getInstance().rewardReady) {
                                                boolean rewardReady = context.getServices().getRewardedAd() != null ? context.getServices().getRewardedAd().isReady(true) : false;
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
                dismiss();
                if (adAvailable) {
                    GameManager.getInstance().getAds().showAd(true, false);
                } else {
                    GameManager.getInstance().getAds().showInterstitial();
                }
            }
        });
        ClickListener bonusClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hideRewardButtons();
                final AdCallback callback = new AdCallback() {
                    @Override
                    public void onComplete() {
                        Map<String, String> params = new HashMap<String,String>();
                        params.put("points", String.valueOf(GameState.getInstance().getMePoints()));
                        params.put("round", String.valueOf(GameState.getInstance().getRound()));
                        getContext().getServices().getAnalytics().logEvent("add-money-complete", params);

                        GameState.getInstance().getMe().setPoints(GameState.getInstance().getMe().getPoints() + rewardAmount);
                        GameState.getInstance().save();
                        Analytics2.getInstance().trackEvent("heyzap.reward", rewardAmount, GameState.getInstance().getMePoints());
                        updateScore();
                        adAvailable = false; // single use bonus
                    }

                    @Override
                    public void onFinished(boolean incomplete) {
                        if (incomplete) {
                            Map<String, String> params = new HashMap<String,String>();
                            params.put("points", String.valueOf(GameState.getInstance().getMePoints()));
                            params.put("round", String.valueOf(GameState.getInstance().getRound()));
                            getContext().getServices().getAnalytics().logEvent("add-money-incomplete", params);
                            ErrorLogger.log(new Exception("HEYZAP INCOMPLETE"));
                        } else onComplete();
                    }
                };
                if (gameContext.getServices().getRewardedAd() != null){
                    gameContext.getServices().getRewardedAd().showRewardedAd(callback);
                }
            }
        };
        getRewardBtn.addListener(bonusClickListener);
        getBonusBtn.addListener(bonusClickListener);
    }

    private void updateScore() {
        scoreLbl.setVisible(true);
        scoreLbl.setText("Очки: " + GameState.getInstance().getMePoints());
        scoreLbl.setPosition(
                this.getWidth() * 0.5f,
                watchAdBtn.getTop() + (logo.getY() - watchAdBtn.getTop()) * 0.5f,
                Align.center
        );
        getRewardBtn.setPosition(
                scoreLbl.getRight() + getRewardBtn.getWidth() * 0.1f,
                scoreLbl.getY(Align.center) - getRewardBtn.getHeight() * 0.5f
        );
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
    public void show() {
        super.show();
        adAvailable = gameContext.getServices().getPlayServices().isEnabled();
        scoreLbl.setVisible(false);
        hideRewardButtons();
        refreshLabels();
        roundLbl.setVisible(false);

        logo.setVisible(false);
        logoHalo.clearActions();
        logoHalo.addAction(forever(sequence(
                scaleTo(1.1f, 1.1f, 0.5f),
                scaleTo(0.9f, 0.9f, 0.5f)
        )));
        logoHalo.setVisible(false);
    }

    private void refreshLabels() {
        titleLbl.setText(GameManager.getInstance().isWin() ? Strings.getWinTitle() : Strings.getLoseTitle());
        roundLbl.setText(GameManager.getInstance().getRoundText());
        roundLbl.setPosition(
                logo.getX() + logo.getWidth() * 0.5f - roundLbl.getPrefWidth() * 0.5f,
                logo.getY() + logo.getHeight() * 0.5f - roundLbl.getHeight() * 0.5f
        );
        if (GameManager.getInstance().isWin()) {
            PlayServices achievements = getContext().getServices().getPlayServices();
            if (achievements.isSignedIn()) {
                achievements.unlockAchievement("YOUR_ACHIEVEMENT_ID");
            }
        }
    }

    public void onContinueClicked() {
        if (adAvailable && AppSettings.getInstance().interstitialReady) {
            GameManager.getInstance().getAds().showAd(false, true);
        } else {
            GameManager.getInstance().getAds().showBanner();
        }
        dismiss();
    }
}
