/*
 * Builds one player's seat widget from an item card, an avatar frame carrying the name, an avatar
 * image carrying the score, and a speech bubble. The constructor scales and positions these once
 * and sizes the group from the frame. Later setters such as setName, setScore and showBubble place
 * their labels relative to those fixed bounds. setLocal either loads the local avatar from saved
 * game data or shows the sprite from playerData, so setPlayerData must run first for a remote seat
 * to show an avatar. Score changes go through animateScore, which swaps the text in the middle of
 * a short bob.
 */
package fun.arts.studio.app.game.core.ui.host;

import engine.base.AvatarFrame;
import engine.base.ErrorLogger;
import engine.base.Files;
import engine.base.StringUtils;
import engine.base.WrappedLabel;
import engine.base.services.ActionCallback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.game.client.core.ui.avatar.ItemPreview;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.core.game.logic.data.Avatar;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

public class PlayerSeat extends WidgetGroup {

    /**
     * Set only through setPlayerData and read by showPlayerData and by SeatGroup to match seats to
     * participants; while null, showPlayerData does nothing.
     */
    private PlayerData playerData;
    /**
     * Drives both the avatar path in setLocal and the character-set strategy in updateNameFont.
     */
    private boolean isLocal = false;
    /**
     * Cached so setHighlighted swaps the region and rescales only on a real change.
     */
    private boolean highlighted = false;
    /**
     * Latches true the first time loadLocalAvatar selects the card, so that selection happens at
     * most once per seat.
     */
    private boolean avatarShown = false;
    private int seatIndex;

    private GameScreen game;
    private Image avatarImage;
    private AvatarFrame avatarFrame;
    private ItemPreview card;
    private WrappedLabel nameLabel;
    private Label scoreLabel;
    private SpeechBubble bubble;
    /**
     * 80% of the frame width; names and scores wider than this are shortened or squeezed
     * horizontally.
     */
    private float maxTextWidth;
    /**
     * One reusable action that hides the bubble; showBubble wraps it in a new delay on each call.
     */
    private Action hideBubbleAction;


    /**
     * The card is centred on the frame at a quarter of the frame's height. The frame is then
     * raised so that its bottom sits half an avatar-image height below the card's top. The group
     * height runs from 0 to the frame's top edge.
     */
    public PlayerSeat(int index, GameScreen game) {
        seatIndex = index;
        this.game = game;
        avatarImage = new Image(GameAssets.getInstance().playerPanel);
        avatarFrame = new AvatarFrame(GameAssets.getInstance().playerPanel);
        card = new ItemPreview(game);

        // Scale first
        GameAssets.scaleActorsByAxes(avatarImage, avatarFrame);

        // Card position
        card.setPosition(avatarFrame.getX() + avatarFrame.getWidth() * 0.5f - card.getWidth() * 0.5f, avatarFrame.getHeight() * 0.25f);

        // Avatar position
        avatarFrame.setPosition(avatarFrame.getX(), card.getY() + card.getHeight() - avatarImage.getHeight() * 0.5f);

        // Name label
        nameLabel = new WrappedLabel("", FontCache.getInstance().getStyle(20, Color.WHITE, false));

        // Score label
        scoreLabel = new WrappedLabel("", FontCache.getInstance().getStyle(20, Color.WHITE, false, "x0123456789\n"));

        // Speech bubble
        bubble = new SpeechBubble();
        // Starts expanded but hidden; showBubble is what makes it visible.
        bubble.setExpanded(true);
        bubble.setVisible(false);

        // Order Matters!!!
        addActor(card);
        // Later actors draw on top, so the frame covers the card, the name sits on the frame, and
        // the score and bubble draw over the avatar image.
        addActor(avatarFrame);
        addActor(nameLabel);
        addActor(avatarImage);
        addActor(scoreLabel);
        addActor(bubble);

        // The bounds come from the frame alone: its width, and the height up to its top edge.
        setWidth(avatarFrame.getWidth());
        setHeight(avatarFrame.getY() + avatarFrame.getHeight());

        maxTextWidth = avatarFrame.getWidth() * 0.8f;

        // Action
        hideBubbleAction = new Action() {
            @Override
            public boolean act(float delta) {
                bubble.setVisible(false);
                return true;
            }
        };

        // Scaling action
        setOriginX(getOriginX() + getWidth()*0.5f);
        // Together with the X origin above, this centres the origin, so SeatGroup's setScale
        // scales around the middle of the seat.
        setOriginY(getOriginY() + getHeight()*0.5f);
    }

    public void setHighlighted(boolean v) {
        if (highlighted != v) {
            highlighted = v;
            // Rescaled after the swap so the new region gets the same axis scaling the constructor
            // applied.
            avatarFrame.setRegion(v ? GameAssets.getInstance().playerPanelActive : GameAssets.getInstance().playerPanel);
            GameAssets.scaleActor(avatarFrame);
        }
    }

    /**
     * Empties the score text and hides the card's contents; SeatGroup calls it for departed
     * players.
     */
    public void clearScore() {
        scoreLabel.setText("");
        card.hideAll();
    }

    /**
     * For the local player, returns early when the current style already holds every character of
     * the name. Otherwise it builds a style from exactly the name's characters, replacing the
     * style only when that set differs. For other players it switches to one fixed broad set, but
     * only when the current style has a non-null character set.
     */
    private void updateNameFont(String name) {

        if(isLocal) {

            if(StringUtils.containsAllChars(nameLabel.getStyle().characters, name)) {
                return;
            }

            String chars = FontCache.collectCharacters(name);
            if(nameLabel.getStyle().characters == null
               || !nameLabel.getStyle().characters.equals(chars))
            {
                nameLabel.setStyle(FontCache.getInstance().getStyle(20, Color.WHITE, false, chars));
            }

        } else {

            if(nameLabel.getStyle().characters != null) {
                nameLabel.setStyle(FontCache.getInstance().getStyle(20, Color.WHITE, false,
                    "\u0401\u0419\u0426\u0423\u041a\u0415\u041d\u0413\u0428\u0429\u0417\u0425\u042a\u0424\u042b\u0412\u0410\u041f\u0420\u041e\u041b\u0414\u0416\u042d\u042f\u0427\u0421\u041c\u0418\u0422\u042c\u0411\u042e\u0451\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0445\u044a\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u044d\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e 0123456789\"!`?'.,;:()[]{}<>|/@\\^$-%+=#_&~*\u2014\u00ab\u00bbABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\n"));
            }
        }
    }

    @Override
    public void setName(String name) {
        // Resets a squeeze left by a previous name so the width test measures unscaled text.
        nameLabel.setFontScaleX(1);
        updateNameFont(name);
        nameLabel.setText(name);
        try {
            if (nameLabel.getPrefWidth() > maxTextWidth) {
                String shortName = GameManager.shortenName(name);
                updateNameFont(shortName);
                nameLabel.setText(shortName);

                if (nameLabel.getPrefWidth() > maxTextWidth) {
                    nameLabel.setFontScaleX(maxTextWidth / nameLabel.getPrefWidth());
                }
            }
            // Centred horizontally on the frame, with its Y at the frame's vertical midpoint.
            nameLabel.setPosition(avatarFrame.getWidth() * 0.5f - nameLabel.getPrefWidth() * 0.5f, avatarFrame.getY() + avatarFrame.getHeight() * 0.5f);
        }
        catch(Exception ex) {
            ErrorLogger.logKeyValue("player_name", name);
            ErrorLogger.log(ex);
        }
    }

    /**
     * Shows text above the card. With a null action the bubble stays up until the next call.
     * Otherwise it hides after showTime and the action runs half that time later: 1 s then 1.5 s
     * normally, or 0.5 s then 0.75 s in the marking phase.
     */
    public void showBubble(String text, Action action) {
        bubble.clearActions(); // the previous bubble's pending hide would cut this one short
        bubble.setVisible(true);
        bubble.setText(text);
        bubble.setPosition(card.getX() + card.getWidth() * 0.5f - bubble.getWidth() * 0.5f, card.getY() + card.getHeight() + 20);

        if(action != null) {

            float showTime = 1;

            if(GameFlowController.getInstance().isMarkingPhase()) {
                showTime *= 0.5f;
            }

            bubble.addAction(Actions.sequence(
                Actions.delay(showTime, hideBubbleAction),
                Actions.delay(showTime / 2.0f, action)));
        }
    }

    /**
     * Squeezes the label when it is wider than maxTextWidth and resets the scale to 1 otherwise,
     * so an old squeeze cannot linger. It then centres the label on the avatar image, a quarter of
     * the font's x-height below the image's midpoint.
     */
    public void setScore(int score) {
        scoreLabel.setText("" + score);
        if (scoreLabel.getPrefWidth() > maxTextWidth) {
            scoreLabel.setFontScaleX(maxTextWidth / scoreLabel.getPrefWidth());
        } else {
            scoreLabel.setFontScaleX(1);
        }
        scoreLabel.setPosition(avatarImage.getWidth() * 0.5f - scoreLabel.getPrefWidth() * 0.5f, avatarImage.getY() + avatarImage.getHeight() * 0.5f - scoreLabel.getStyle().font.getXHeight() * 0.25f);
    }

    /**
     * Raises the label by 2.5% of the seat height, drops it by twice that, then raises it back,
     * each step taking 0.2 s. The new value appears at the bottom of the dip. Example: with height
     * 200, addY is 5, so the label goes up 5, down 10, is reset to rest and moved down 5, then
     * goes up 5 to rest.
     */
    public void animateScore(final int score) {
        final float addY = getHeight() * 0.025f;
        SequenceAction seq = Actions.sequence();
        seq.addAction(Actions.moveBy(0, addY, 0.2f));
        seq.addAction(Actions.moveBy(0, -addY * 2, 0.2f));
        seq.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                setScore(score);
                scoreLabel.moveBy(0, -addY); // setScore sets the label at rest; the last move rises back to it
                return true;
            }
        });
        seq.addAction(Actions.moveBy(0, addY, 0.2f));
        scoreLabel.addAction(seq);
    }

    /**
     * setName should follow this call, because the flag changes which character set updateNameFont
     * builds.
     */
    public void setLocal(boolean v) {
        isLocal = v;

        // For local player
        if (isLocal) {
            // Try load avatar string
            loadLocalAvatar();

            // For other players
        } else {
            showPlayerData();
        }
    }

    /**
     * Leaves the card unchanged when no data is set or avatarId is -1.
     */
    private void showPlayerData() {
        if( playerData != null &&
            playerData.avatarId != -1
        ) {
            card.setItemSprite(GameAssets.getInstance().getAvatar(playerData.gender, playerData.avatarId));
        }
    }

    /**
     * Ignored for the local seat, whose card comes from loadLocalAvatar, and for a null avatar.
     */
    public void setCardInfo(Avatar avatar) {
        if (!isLocal
         && avatar != null
        ){
            card.setItem(avatar);
        }
    }

    /**
     * Prefers the serialized avatar from GameManager; if it parses without errors, the card shows
     * it and nothing else runs. Otherwise the card is selected once while the achievement client
     * is signed in. It then shows the avatar view if avatar.cim exists or the client is signed in,
     * and the new-item view otherwise.
     */
    private void loadLocalAvatar() {
        // Try the avatar saved in the game data
        String avatarData = GameManager.getInstance().getAvatarData();

        if (avatarData != null
        && !avatarData.isEmpty()
        ) {
            Avatar avatar = new Avatar();
            avatar.load(avatarData);
            if (!avatar.hasErrors()) {
                card.setItem(avatar);
                return;
            }
        }

        if(!avatarShown
        && game.getGame().getAchievementClient().isSignedIn()
        ) {
            avatarShown = true;
            card.setSelected(true);
        }

        //Show avatar feedback
        if ((Files.exists("avatar.cim")) || game.getGame().getAchievementClient().isSignedIn()) {
            card.showAvatar(null);
        } else {
            card.showNewItem();
        }
    }

    /**
     * A null message does nothing. Otherwise the card shows the message and, once the card reports
     * completion, waits 2 s and repositions itself.
     */
    public void showCardMessage(final String message) {
        if (message != null) {
            card.setModel(message, null, new ActionCallback() {
                @Override
                public void onComplete() {
                    card.addAction(Actions.delay(2, new Action() {
                        @Override
                        public boolean act(float delta) {
                            card.reposition();
                            return true;
                        }
                    }));
                }
            });
        }
    }

    /**
     * Stores the reference only; the seat's widgets are not refreshed until setLocal, setName or a
     * score call runs.
     */
    public void setPlayerData(PlayerData playerData) {
        this.playerData = playerData;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }
}
