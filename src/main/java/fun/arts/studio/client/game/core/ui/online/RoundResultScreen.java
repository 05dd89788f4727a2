/*
 * Shows the outcome of the latest online tournament round in a popup and routes the player onward.
 * When the base screen's appear action runs, showResult drops the result badge from 4x scale and
 * shakes the screen root. It then fills the title, round name and points from OnlineGameState and
 * shows either a lone OK button or OK plus the rematch buttons. open() must run before each
 * showing, because it hides the widgets that the animation later reveals. Every button ends in
 * closeResult, which clears the round flags, may show a post-round ad, closes the popup and, in
 * online games, requests a sync.
 */
package fun.arts.studio.client.game.core.ui.online;

import engine.base.ErrorLogger;
import engine.base.GameContext;
import engine.base.LabelButton;
import engine.base.services.AchievementClient;
import engine.base.services.AdCallback;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.OnlineGameState;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;
import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.FinalScreen;
import fun.arts.studio.wheel.game.core.services.Analytics2;
import fun.arts.studio.game.core.app.ui.windows.BaseScreen;
import fun.arts.studio.app.core.game.controller.AchievementTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Окно с результатом раунда
 *
 */
public class RoundResultScreen extends BaseScreen {
  private Image backgroundImage;
  private Label detailLabel;
  private Label nameLabel;
  private Label titleLabel;
  private Image winnerImage;
  private Image starImage;
  private LabelButton okButton;
  private LabelButton rematchButton;
  private LabelButton exitButton;
  /**
   * Set by the rematch listener just before it calls closeResult, so that closeResult skips the
   * post-round ad while the rewarded video is about to play; closeResult clears it again when the
   * context is a FinalScreen.
   */
  private boolean rematchRequested = false;

  /**
   * Конструктор
   *
   * @param context Контекст приложения
   */
  public RoundResultScreen(GameContext context) {
    super(context);
    backgroundImage = new Image(GameAssets.getInstance().panel);
    titleLabel = new Label("ПОБЕДА!", FontCache.getInstance().getStyle(24));
    titleLabel.setAlignment(Align.center);
    nameLabel = new Label("Игрок1", FontCache.getInstance().getStyle(24));
    detailLabel = new Label("Очков: 1000", FontCache.getInstance().getStyle(24));
    winnerImage = new Image(GameAssets.getInstance().roundInfo);
    starImage = new Image(GameAssets.getInstance().roundInfoGlow);
    okButton = new LabelButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(24));
    okButton.setText(Strings.getDefaultText());
    detailLabel.setAlignment(Align.left, Align.center);
    setWidth(backgroundImage.getWidth());
    setHeight(backgroundImage.getHeight());
    // The title is centred horizontally and sits 1.2 label heights below the top edge; the badge
    // and its glow share a centre at 65% of the height, and the OK button is centred at 20%.
    titleLabel.setPosition(getWidth() * 0.5f - titleLabel.getWidth() * 0.5f,
      getHeight() - titleLabel.getHeight() * 1.2f);
    starImage.setPosition(getWidth() * 0.5f - starImage.getWidth() * 0.5f,
      getHeight() * 0.65f - starImage.getHeight() * 0.5f);
    winnerImage.setPosition(getWidth() * 0.5f - winnerImage.getWidth() * 0.5f,
      getHeight() * 0.65f - winnerImage.getHeight() * 0.5f);
    okButton.setPosition(getWidth() * 0.5f - okButton.getWidth() * 0.5f,
      getHeight() * 0.2f - okButton.getHeight() * 0.5f);
    rematchButton = new LabelButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(24));
    // The video button shares the rematch click listener, and showRematchOptions places it over
    // the rematch button's right edge.
    exitButton = new LabelButton(GameAssets.getInstance().buttonVideo, FontCache.getInstance().getStyle(12));
    exitButton.setText("Видео");
    // Later actors draw on top, so this order puts the glow under the badge and the detail label
    // over the buttons.
    addActor(backgroundImage);
    addActor(titleLabel);
    addActor(starImage);
    addActor(winnerImage);
    addActor(nameLabel);
    addActor(okButton);
    addActor(exitButton);
    addActor(rematchButton);
    addActor(detailLabel);
    // Shifting the origins from scene2d's default of zero by half the size centres them, so the
    // pulse in open() and the 4x drop in showResult scale around the middle instead of the
    // lower-left corner.
    starImage.setOriginX(starImage.getOriginX() + starImage.getWidth() * 0.5f);
    starImage.setOriginY(starImage.getOriginY() + starImage.getHeight() * 0.5f);
    winnerImage.setOriginX(winnerImage.getOriginX() + winnerImage.getWidth() * 0.5f);
    winnerImage.setOriginY(winnerImage.getOriginY() + winnerImage.getHeight() * 0.5f);
    // Replaces the base screen's appear action with a one-shot action: it calls showResult and
    // returns true, so it completes after a single act.
    appearAction = new Action() {
      @Override
      public boolean act(float delta) {
        showResult();
        return true;
      }
    };
    addButtonListeners();
  }

  /**
   * Clears the texts and starts the badge drop; everything else is deferred to the trailing
   * action, which runs once the 0.5 s scale from 4 to 1 ends.
   */
  private void showResult() {
    titleLabel.setText("");
    nameLabel.setText("");
    detailLabel.setText("");
    winnerImage.setVisible(true);
    winnerImage.setScale(4);
    winnerImage.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.5f, Interpolation.exp5In), new Action() {
      @Override
      public boolean act(float delta) {
        // Shakes the whole screen root up 10, down 20 and up 10 over 0.3 s, so its net offset
        // returns to zero.
        gameContext.getScreenRoot()
          .addAction(Actions.sequence(Actions.moveBy(0, 10, 0.1f), Actions.moveBy(0, -20, 0.1f),
            Actions.moveBy(0, 10, 0.1f)));
        nameLabel.setVisible(true);
        starImage.setVisible(true);
        if (OnlineGameState.getInstance().isLastRoundWon()) {
          titleLabel.setText("ПОБЕДА!");
          nameLabel.setText(GameState.getInstance().getMe().name);
          nameLabel.setPosition(winnerImage.getX() + winnerImage.getWidth() * 0.5f - nameLabel.getPrefWidth() * 0.5f,
            nameLabel.getY());
          detailLabel.setText("Очки: " + OnlineGameState.getInstance().getPoints() + "\n" +
            "Вы переходите в следующий раунд!");
          // The round shown is the next one, capped at 3: getRound() 1 gives 2, 2 gives 3 and
          // unlocks the achievement if the client is available, and 5 still gives 3.
          int round = OnlineGameState.getInstance().getRound() + 1;
          if (round > 3) {
            round = 3;
          }
          if (round == 3) {
            AchievementClient client = getContext().getGame().getAchievementClient();
            if (client.isAvailable()) {
              client.unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");
            }
          }
          // Overwrites the player name set above with the title of the round being entered.
          nameLabel.setText(GameManager.getInstance().getRoundTitle(round));
          okButton.setText("Отлично");
          showOkOnly();
        } else {
          titleLabel.setText("ПОРАЖЕНИЕ!");
          nameLabel.setText(GameManager.getInstance().getRoundTitle(OnlineGameState.getInstance().getRound()));
          detailLabel.setText("Очки: " + OnlineGameState.getInstance().getPoints() + "\n" +
            "К сожалению Вы выбываете из онлайн-турнира.");
          okButton.setText(Strings.getDefaultText());
          rematchButton.setText("Реванш");
          // A loss in round 0 never offers a rematch; later losses offer one only when ads are
          // enabled and a rewarded video is loaded.
          if (OnlineGameState.getInstance().getRound() == 0) {
            showOkOnly();
          } else {
            boolean videoAvailable = false;
            if (AppSettings.getInstance().adsEnabled && gameContext.getGame().getRewardedAd() != null) {
              videoAvailable = gameContext.getGame().getRewardedAd().isLoaded(true);
            }
            if (videoAvailable) {
              showRematchOptions();
            } else {
              showOkOnly();
            }
          }
        }
        detailLabel.setVisible(true);
        // Centres the detail text horizontally, halfway between the OK button's top and the
        // badge's bottom: with a top of 120 and a badge y of 300 it lands at 210.
        detailLabel.setPosition(getWidth() * 0.5f - detailLabel.getPrefWidth() * 0.5f,
          okButton.getTop() + (winnerImage.getY() - okButton.getTop()) * 0.5f);
        // Re-centres the name on the badge, since its text changed after the last positioning and
        // its preferred width changed with it.
        nameLabel.setPosition(winnerImage.getX() + winnerImage.getWidth() * 0.5f - nameLabel.getPrefWidth() * 0.5f,
          winnerImage.getY() + winnerImage.getHeight() * 0.5f - nameLabel.getHeight() * 0.5f);
        return true;
      }
    }));
  }

  /**
   * Centres the lone OK button at 20% of the height, undoing the left shift made by
   * showRematchOptions.
   */
  private void showOkOnly() {
    okButton.setVisible(true);
    okButton.setPosition(getWidth() * 0.5f - okButton.getWidth() * 0.5f, getHeight() * 0.2f - okButton.getHeight() * 0.5f);
  }

  private void showRematchOptions() {
    okButton.setVisible(true);
    rematchButton.setVisible(true);
    exitButton.setVisible(true);
    // OK is centred at a quarter of the width and rematch at three quarters; the video badge
    // starts 15% of its own width inside the rematch button's right edge, vertically centred on
    // it.
    okButton.setPosition(getWidth() * 0.25f - okButton.getWidth() * 0.5f, getHeight() * 0.2f - okButton.getHeight() * 0.5f);
    rematchButton.setPosition(getWidth() * 0.75f - rematchButton.getWidth() * 0.5f, getHeight() * 0.2f - rematchButton.getHeight() * 0.5f);
    exitButton.setPosition(rematchButton.getRight() - exitButton.getWidth() * 0.15f, rematchButton.getY(Align.center) - exitButton.getHeight() * 0.5f);
  }

  private void addButtonListeners() {
    okButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // A win advances the round and closes without a reset; a loss closes with restart, which
        // zeroes round and points.
        if (OnlineGameState.getInstance().isLastRoundWon()) {
          OnlineGameState.getInstance().nextRound();
          closeResult(false);
        } else {
          closeResult(true);
        }
      }
    });
    ClickListener rematchListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // The flag must be set before closeResult so the post-round ad is not shown; the popup
        // closes before the rewarded video starts.
        rematchRequested = true;
        closeResult(false);
        AdCallback adCallback = new AdCallback() {
          @Override
          public void onRewarded() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("points", OnlineGameState.getInstance().getPoints() + "");
            map.put("round", OnlineGameState.getInstance().getRound() + "");
            Analytics2.getInstance().logEvent("online-rematch-ok", map);
            // The reward restores the points to the saved rematch value and persists them, leaving
            // the round as it is.
            OnlineGameState.getInstance().setPoints(OnlineGameState.getInstance().getPointsRematch()).save();
            getContext().getGame().getAchievementClient().showToast("Вы получили возможность реванша!");
          }

          @Override
          public void onFinished(boolean incomplete) {
            // An unfinished video counts as a forfeited rematch and wipes progress through
            // resetRound; a completed one is handled as a reward.
            if (incomplete) {
              Map<String, String> map = new HashMap<String, String>();
              map.put("points", OnlineGameState.getInstance().getPoints() + "");
              map.put("round", OnlineGameState.getInstance().getRound() + "");
              Analytics2.getInstance().logEvent("online-rematch-incomplete", map);
              ErrorLogger.log(new Exception("VIDEO INCOMPLETE"));
              resetRound();
              getContext().getGame().getAchievementClient().showToast("Что-то не так! К сожалению, Вы выбываете в 1/8.");
            } else {
              onRewarded();
            }
          }
        };
        // Without a rewarded-ad service the popup is already closed and nothing else happens, so
        // progress stays as it was.
        if (gameContext.getGame().getRewardedAd() != null) {
          gameContext.getGame().getRewardedAd().showWithCallback(adCallback);
        }
      }
    };
    rematchButton.addListener(rematchListener);
    exitButton.addListener(rematchListener);
  }

  /**
   * Zeroes round, points and rematch points in one chained update and saves them.
   */
  private void resetRound() {
    OnlineGameState.getInstance().setRound(0).setPoints(0).setPointsRematch(0).save();
  }

  @Override
  public void open() {
    // Hides every result widget so showResult can reveal them, and restarts the star pulse (1.1x
    // to 0.9x, 0.5 s each way); clearing first keeps reopening from stacking pulse loops.
    super.open();
    okButton.setVisible(false);
    rematchButton.setVisible(false);
    exitButton.setVisible(false);
    detailLabel.setVisible(false);
    nameLabel.setVisible(false);
    winnerImage.setVisible(false);
    starImage.clearActions();
    starImage.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.5f),
      Actions.scaleTo(0.9f, 0.9f, 0.5f))));
    starImage.setVisible(false);
  }

  /**
   * Закрыть результат раунда
   *
   * @param restart true, чтобы сбросить прогресс раундов
   */
  public void closeResult(boolean restart) {
    if (restart) {
      resetRound();
    }
    // Both flags are cleared and saved on every close, whatever the outcome, so isLastRoundWon
    // stays false until something sets it again.
    OnlineGameState.getInstance().setHaveUnfinishedGame(false).setLastRoundWon(false).save();
    // The post-round ad and the music stop apply only when the context is a FinalScreen, and the
    // ad is skipped while a rematch video is pending.
    if (gameContext instanceof FinalScreen) {
      if (!rematchRequested && AppSettings.getInstance().adsAfterRound && gameContext.getGame().getRewardedAd() != null) {
        getContext().getGame().getRewardedAd().showIfLoaded();
      }
      rematchRequested = false;
      GameManager.getInstance().getMusic().stop();
    }
    // After closing, the round is dismissed in the tracker, and an online game requests a sync
    // with argument 1.
    close();
    AchievementTracker.getInstance().dismissRound();
    if (GameManager.getInstance().isOnlineGame()) {
      GameManager.getInstance().getAchievementClient().requestSync(1);
    }
  }

}
