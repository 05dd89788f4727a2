/*
 * Shows one player's card: an avatar preview, the name inside a frame, a four-row statistics block
 * below the frame, and an edit button for other human players. setPlayer is the entry point. It
 * fills the stats, then takes the local player's name and avatar through setActive and refresh, or
 * takes them from the PlayerData for anyone else. The ownTurn flag set by setActive decides which
 * font setName builds, which is why setPlayer calls setActive before setName.
 */
package fun.arts.studio.game.client.core.ui.menus;

import engine.base.AvatarFrame;
import engine.base.Files;
import engine.base.GameContext;
import engine.base.LabelButton;
import engine.base.StringUtils;
import engine.base.WrappedLabel;
import engine.base.services.AchievementClient;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.client.game.core.listeners.PlayerEditListener;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.core.game.logic.data.Avatar;
import fun.arts.studio.core.game.logic.data.players.PlayerData;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;
import fun.arts.studio.client.game.core.ui.dialogs.PlayerEditDialog;
import fun.arts.studio.game.client.core.ui.avatar.ItemPreview;

public class ScorePanel extends WidgetGroup {
  /**
   * True while the panel shows the local player; it selects the per-name font in updateNameFont.
   */
  private boolean ownTurn = false;
  private GameContext game;
  private WrappedLabel nameLabel;
  private ItemPreview avatarView;
  private AvatarFrame frame;
  private LabelButton actionButton;
  private PlayerData currentPlayer;
  private Avatar currentAvatar;
  private Label statLabels;
  private Label statValues;
  /**
   * The name width limit is 90% of the frame width; padding is 3.5% of it and insets both stats
   * columns.
   */
  private float nameMaxWidth;
  private float padding;

  public ScorePanel(final GameContext game) {
    super();
    this.game = game;
    avatarView = new ItemPreview(game);
    addActor(avatarView);
    setWidth(avatarView.getWidth());
    setHeight(avatarView.getHeight());
    GameAssets assets = GameAssets.getInstance();
    frame = new AvatarFrame(assets.playerPanel);
    GameAssets.scaleActor(frame);
    frame.setPosition(getWidth() * 0.5f, 0, Align.center);
    addActor(frame);
    nameLabel = new WrappedLabel("", FontCache.getInstance().getStyle(20, Color.WHITE, false));
    addActor(nameLabel);
    // The name label covers the whole frame, so centre alignment puts the name in its middle.
    nameLabel.setBounds(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());
    nameLabel.setAlignment(Align.center);
    nameMaxWidth = frame.getWidth() * 0.9f;
    padding = frame.getWidth() * 0.035f;
    String texts = "игр:\n";
    texts += "побед:\n";
    texts += "рекорд:\n";
    texts += "призов:\n";
    statLabels = new Label(texts, FontCache.getInstance().getStyle(14, Color.WHITE, false));
    // The values get a font built for digits, x and newline only.
    statValues = new Label("0\n0\n100\n0\n",
      FontCache.getInstance().getStyle(14, Color.WHITE, false, "x0123456789\n"));
    float textX = frame.getX() + padding;
    // The stats block hangs below the frame, with its top edge one padding under the frame's
    // bottom.
    float textY = frame.getY() - padding - statLabels.getPrefHeight();
    statLabels.setPosition(textX, textY);
    statLabels.setAlignment(Align.topLeft);
    statValues.setPosition(frame.getX() + frame.getWidth() - padding, textY);
    statValues.setAlignment(Align.topLeft, Align.right);
    statValues.setText("0\n0\n0\n0\n");
    addActor(statLabels);
    addActor(statValues);
    actionButton = new LabelButton(assets.playerItemEdit, FontCache.getInstance().getStyle(10));
    actionButton.setText("Правка");
    actionButton.setPosition(frame.getRight() - actionButton.getWidth(),
      avatarView.getTop() - actionButton.getHeight());
    addActor(actionButton);
    actionButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // The context must be a GameScreen2 here, or the cast throws ClassCastException; both save
        // and cancel hide the overlay that is shown just before the editor opens.
        final GameScreen2 gameScreen = (GameScreen2) game;
        final PlayerEditDialog editDialog = gameScreen.getPlayerEditDialog();
        editDialog.setPlayer(currentPlayer);
        editDialog.setListener(new PlayerEditListener() {
          @Override
          public void onSaved(Avatar avatar, String name) {
            gameScreen.onHideOverlay();
          }

          @Override
          public void onCancelled() {
            gameScreen.onHideOverlay();
          }
        });
        gameScreen.onShowOverlay();
        gameScreen.openPlayerEditor();
      }
    });
  }

  public void setActive(boolean active) {
    ownTurn = active;
    if (active) {
      setName(GameState.getInstance().getMe().name);
      refresh();
    }
  }

  /**
   * Uses the avatar string from GameManager when it parses without errors. Otherwise it shows the
   * new-item placeholder when no avatar.cim file exists and the achievement client is signed out
   * or unavailable, and showAvatar(null) in every other case.
   */
  public void refresh() {
    String data = GameManager.getInstance().getAvatarData();
    if (data != null && !data.isEmpty()) {
      Avatar avatar = new Avatar();
      avatar.load(data);
      if (!avatar.hasErrors()) {
        avatarView.setItem(avatar);
        return;
      }
    }
    AchievementClient client = game.getGame().getAchievementClient();
    boolean avatarSaved = Files.exists("avatar.cim");
    if (!avatarSaved && !client.isSignedIn() || !avatarSaved && !client.isAvailable()) {
      avatarView.showNewItem();
    } else {
      avatarView.showAvatar(null);
    }
  }

  public void setAvatar(Avatar avatar) {
    currentAvatar = avatar;
    avatarView.setItem(avatar);
  }

  /**
   * For the local player, a style holding exactly the name's characters is built only when the
   * current glyph set lacks one of them and differs from the collected set. For other players, any
   * restricted style is swapped for the fixed character set below.
   */
  private void updateNameFont(String name) {
    if (ownTurn) {
      if (!StringUtils.containsAllChars(nameLabel.getStyle().characters, name)) {
        String characters = FontCache.collectCharacters(name);
        if (nameLabel.getStyle().characters == null || !nameLabel.getStyle().characters.equals(characters)) {
          nameLabel.setStyle(FontCache.getInstance().getStyle(20, Color.WHITE, false, characters));
        }
      }
    } else {
      if (nameLabel.getStyle().characters != null) {
        nameLabel.setStyle(FontCache.getInstance()
          .getStyle(20, Color.WHITE, false,
            "\u0401\u0419\u0426\u0423\u041a\u0415\u041d\u0413\u0428\u0429\u0417\u0425\u042a\u0424\u042b\u0412\u0410\u041f\u0420\u041e\u041b\u0414\u0416\u042d\u042f\u0427\u0421\u041c\u0418\u0422\u042c\u0411\u042e\u0451\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0445\u044a\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u044d\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e 0123456789\"!`?'.,;:()[]{}<>|/@\\^$-%+=#_&~*\u2014\u00ab\u00bbABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\n"));
      }
    }
  }

  @Override
  public void setName(String name) {
    // Reset first, otherwise a squeeze left over from an earlier long name would skew the width
    // check.
    nameLabel.setFontScaleX(1);
    updateNameFont(name);
    nameLabel.setText(name);
    if (nameLabel.getPrefWidth() > nameMaxWidth) {
      name = GameManager.shortenName(name);
      updateNameFont(name);
      nameLabel.setText(name);
      if (nameLabel.getPrefWidth() > nameMaxWidth) {
        nameLabel.setFontScaleX(nameMaxWidth / nameLabel.getPrefWidth());
      }
    }
  }

  public void setPlayer(PlayerData player) {
    currentPlayer = player;
    updateStats(player.getGames(), player.getWins(), player.getMaxPoints(), player.getPrizes());
    // The first player is the local one: there is no edit button, and the name and avatar come
    // from GameState and GameManager instead of the PlayerData.
    if (player.isFirstPlayer()) {
      actionButton.setVisible(false);
      setActive(true);
    } else {
      setActive(false);
      setName(player.getName());
      setAvatar(player.getAvatar());
      // Edit is offered only for human players other than the first.
      if (!player.isAi() && !player.isFirstPlayer()) {
        actionButton.setVisible(true);
      } else {
        actionButton.setVisible(false);
      }
    }
  }

  private void updateStats(int games, int wins, int record, int prizes) {
    String stats = "" + games + "\n";
    stats += wins + "\n";
    stats += record + "\n";
    stats += prizes;
    statValues.setText(stats);
    // Right-aligns the values by hand: with frame x 0, width 200, padding 7 and a preferred width
    // of 30, the column starts at 163.
    float valuesX = frame.getX() + frame.getWidth() - statValues.getPrefWidth() - padding;
    statValues.setPosition(valuesX, statValues.getY());
  }

  @Override
  public float getPrefWidth() {
    // Layout width follows the frame, not the avatar preview that sets the group's own size.
    return frame.getWidth();
  }

}
