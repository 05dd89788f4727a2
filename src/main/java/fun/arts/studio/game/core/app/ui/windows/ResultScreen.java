/*
 * End-of-round results window that shows the player's score, the super prize and a horizontally
 * scrolling strip of won prizes. The constructor lays out every actor once, from the background
 * size. Each open() then fills the window from the active state, which is OnlineGameState in an
 * online game and GameState otherwise. When the player is signed in, it reports scores and
 * achievements through the game's achievement client. It then resets and saves that state. The
 * claim button closes the window and hands control to GameFlowController.dismissRound().
 */
package fun.arts.studio.game.core.app.ui.windows;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import engine.base.ErrorLogger;
import engine.base.GameContext;
import engine.base.LabelButton;
import engine.base.services.AchievementClient;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.OnlineGameState;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;
import fun.arts.studio.game.client.core.ui.prizes.ItemSlot;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.core.game.logic.data.Blocklist;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;
import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.services.Analytics2;
import fun.arts.studio.wheel.game.core.manager.GameManager;

public class ResultScreen extends BaseScreen {
    /**
     * Holds the slots built by refreshPrizes for the prize strip; it is cleared with the table on
     * every refresh.
     */
    private Array<ItemSlot> prizeCards = new Array();
    private Image backgroundImage = new Image(GameAssets.getInstance().finalWindow);
    private Label titleLabel;
    private Label scoreLabel;
    private Image bottomImage;
    private Image topImage;
    private ItemSlot prizeCard;
    private LabelButton claimButton;
    private Image frameImage;
    private Table prizeTable;
    private Image dividerImage;
    private Image bottomFrameImage;
    private ScrollPane prizeScroll;

    public ResultScreen(GameContext gameContext) {
        super(gameContext);
        // Scaling has to happen before the window takes its size from the background, or every
        // position below would use the unscaled size.
        if (GameAssets.getInstance().isDesign54()) {
            GameAssets.scaleActor(backgroundImage);
        }

        this.setWidth(this.backgroundImage.getWidth());
        this.setHeight(this.backgroundImage.getHeight());
        Skin skin = GameAssets.getInstance().getSkin();
        this.titleLabel = new Label("РЕЗУЛЬТАТ", FontCache.getInstance().getStyle(26));
        this.scoreLabel = new Label("Очков: 3800", FontCache.getInstance().getStyle(26));
        this.bottomImage = new Image(GameAssets.getInstance().finalWindowLine);
        this.topImage = new Image(GameAssets.getInstance().finalWindowLine);

        if (GameAssets.getInstance().isDesign54()) {
            GameAssets.scaleActorsByAxes(bottomImage, topImage);
        }
        this.prizeCard = new ItemSlot();
        this.claimButton = new LabelButton(GameAssets.getInstance().buttonMini, FontCache.getInstance().getStyle(26));
        this.claimButton.setText(Strings.getButtonLabel());
        this.claimButton.setPosition(this.getWidth() * 0.5F - this.claimButton.getWidth() * 0.5F,
                                     this.claimButton.getHeight() * 0.35F);
        this.frameImage = new Image(GameAssets.getInstance().prizesScroll);
        this.dividerImage = new Image(GameAssets.getInstance().tabSuperPrize);
        this.bottomFrameImage = new Image(GameAssets.getInstance().tabPrizes);
        if (GameAssets.getInstance().isDesign54()) {
            GameAssets.scaleActorsByAxes(frameImage, bottomFrameImage);
        }

        // Twice the height of a line image, used as the vertical step that stacks the frame above
        // the bottom line and the prize card above the frame.
        float offsetDown = this.bottomImage.getHeight() * 2.0F;
        this.bottomImage.setPosition(this.getWidth() * 0.5F - this.bottomImage.getWidth() * 0.5F, this.getHeight() * 0.108F);
        this.topImage.setPosition(this.getWidth() * 0.5F - this.topImage.getWidth() * 0.5F, this.getHeight() * 0.9F);
        this.titleLabel.setPosition(this.getWidth() * 0.5F - this.titleLabel.getWidth() * 0.5F,
                                    this.topImage.getY() + this.titleLabel.getHeight() * 0.25F);
        // The frame sits one step (offsetDown) above the bottom line, and the second frame image
        // sits directly on top of it.
        this.frameImage.setPosition(this.getWidth() * 0.5F - this.frameImage.getWidth() * 0.5F, this.bottomImage.getY() + offsetDown);
        this.bottomFrameImage.setPosition(this.getWidth() * 0.5F - this.bottomFrameImage.getWidth() * 0.5F,
                                          this.frameImage.getTop());
        this.prizeTable = new Table(skin);
        this.prizeScroll = new ScrollPane(this.prizeTable);
        // The scroll pane covers the frame, shifted right by 0.9% of the window width and narrowed
        // to 98% of the frame width so that prizes stay inside its border.
        this.prizeScroll.setBounds(this.frameImage.getX() + this.getWidth() * 0.009F, this.frameImage.getY(),
                                   this.frameImage.getWidth() * 0.98F, this.frameImage.getHeight());
        // Horizontal scrolling stays enabled and vertical scrolling is disabled, so the prize
        // strip only scrolls sideways.
        this.prizeScroll.setScrollingDisabled(false, true);
        // The card sits two steps (2 × offsetDown) above the frame top, and the divider image sits
        // on top of the card.
        this.prizeCard.setPosition(this.getWidth() * 0.5F - this.prizeCard.getWidth() * 0.5F,
                                   offsetDown * 2.0F + this.frameImage.getTop());
        // The card shows catalog item 9 until open() calls refreshPrizes and sets the real super
        // prize or null.
        Item item = ItemCatalog.getInstance().getItem(9);
        this.prizeCard.setItemWithFlag(item, true);
        this.dividerImage.setPosition(this.getWidth() * 0.5F - this.dividerImage.getWidth() * 0.5F, this.prizeCard.getTop());
        // The score label is centred at a fraction of the gap between the card top and the top
        // line: 0.6 for design54, 0.5 otherwise. For example, with the card top at 300 and the
        // line at 500, its centre lands at 420 instead of 400.
        if (GameAssets.getInstance().isDesign54()) {
            this.scoreLabel.setPosition(this.getWidth() * 0.5F - this.scoreLabel.getWidth() * 0.5F,
                                        this.prizeCard.getTop() + (this.topImage.getY() - this.prizeCard.getTop()) * 0.6f -
                                                this.scoreLabel.getHeight() * 0.5F);
        }
        else {
            this.scoreLabel.setPosition(this.getWidth() * 0.5F - this.scoreLabel.getWidth() * 0.5F,
                                        this.prizeCard.getTop() + (this.topImage.getY() - this.prizeCard.getTop()) * 0.5F -
                                                this.scoreLabel.getHeight() * 0.5F);
        }
        // Actors are drawn in the order they are added, so the background comes first and the
        // divider and prize card are drawn over the scroll pane.
        this.addActor(this.backgroundImage);
        this.addActor(this.titleLabel);
        this.addActor(this.scoreLabel);
        this.addActor(this.bottomImage);
        this.addActor(this.topImage);
        this.addActor(this.claimButton);
        this.addActor(this.bottomFrameImage);
        this.addActor(this.frameImage);
        this.addActor(this.prizeScroll);
        this.addActor(this.dividerImage);
        this.addActor(this.prizeCard);
        this.bindClaimListener();
    }

    @Override
    public void open() {
        super.open();
        // Prizes are read here, before the state is reset and saved at the end of open(), which
        // clears them.
        this.refreshPrizes();
        if (!GameManager.getInstance().isOnlineGame()) {
            int myScore = GameState.getInstance().getMePoints();
            this.scoreLabel.setText("Очков: " + myScore);
            // Analytics gets the result only when the score is strictly above the configured
            // threshold, but it is flushed in every case.
            if (myScore > AppSettings.getInstance().scoreNeedForSendLogs) {
                Analytics2.getInstance().logResult(this.getContext().getGame(), GameState.getInstance().getMe());
            }

            Analytics2.getInstance().flush();
            AchievementClient ach = this.getContext().getGame().getAchievementClient();
            if (ach.isSignedIn()) {
                try {
                    // Genuine scores always end in 0 or 5
                    boolean isValidScore = myScore % 10 == 5 || myScore % 10 == 0;
                    // A score with any other last digit is logged as an error and never sent to
                    // the leaderboard. An achievement is unlocked for it only when
                    // AppSettings.cheating is true.
                    if (!isValidScore) {
                        ErrorLogger.log(new Throwable("Cheat! myScore=" + myScore + " achievForCheating=" + AppSettings.getInstance().cheating));
                        if (AppSettings.getInstance().cheating) {
                            ach.unlockAchievement("CgkI0rLDqvwEEAIQDw");
                        }
                    }
                    else if (!GameState.getInstance().haveCheatApp || myScore <= 100000) {
                        ach.submitScore("CgkI0rLDqvwEEAIQAg", myScore, 0);
                    }

                    // A super prize of -1 means none was won. Any other value unlocks one
                    // achievement and steps four others by 1.
                    if (GameState.getInstance().getSuperPrize() > -1) {
                        ach.unlockAchievement("CgkI0rLDqvwEEAIQAw");
                        ach.incrementAchievement("CgkI0rLDqvwEEAIQBA", 1);
                        ach.incrementAchievement("CgkI0rLDqvwEEAIQBQ", 1);
                        ach.incrementAchievement("CgkI0rLDqvwEEAIQBg", 1);
                        ach.incrementAchievement("CgkI0rLDqvwEEAIQBw", 1);
                    }

                    if (myScore == 2015) {
                        ach.unlockAchievement("CgkI0rLDqvwEEAIQDg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }
        }
        else {
            // Online counterpart of the block above. It reads the online points and uses its own
            // leaderboard and achievement IDs.
            submitScore();
        }

        // Only the state of the current mode is reset and saved. Single-player also drops its
        // prizes and symbols.
        if (GameManager.getInstance().isOnlineGame()) {
            OnlineGameState.getInstance().reset().save();
        }
        else {
            GameState.getInstance().resetState().clearPrizes().clearSymbols().save();
        }
    }

    /**
     * Shows and reports the online score, following the single-player rules in open().
     * Differences: an invalid score is not sent to ErrorLogger, no analytics are logged, and the
     * leaderboard cap comes from AppSettings.scoreLimitForCheaters. The haveCheatApp flag is still
     * read from GameState.
     */
    private void submitScore() {
        int myScore = OnlineGameState.getInstance().getPoints();
        this.scoreLabel.setText("Очков: " + myScore);
        AchievementClient ach = getContext().getGame().getAchievementClient();
        boolean signedIn = ach.isSignedIn();
        try {
            if (signedIn) {
                // Genuine scores always end in 0 or 5
                boolean isValidScore = myScore % 10 == 5 || myScore % 10 == 0;
                if (!isValidScore) {
                    if (AppSettings.getInstance().cheating) {
                        ach.unlockAchievement("CgkI0rLDqvwEEAIQDw");
                    }
                } else if (!GameState.getInstance().haveCheatApp || myScore <= AppSettings.getInstance().scoreLimitForCheaters) {
                    ach.submitScore("CgkI0rLDqvwEEAIQEA", myScore, 0);
                }

                if (OnlineGameState.getInstance().getSuperPrize() > -1) {
                    ach.unlockAchievement("CgkI0rLDqvwEEAIQEQ");
                    ach.incrementAchievement("CgkI0rLDqvwEEAIQEg", 1);
                    ach.incrementAchievement("CgkI0rLDqvwEEAIQEw", 1);
                    ach.incrementAchievement("CgkI0rLDqvwEEAIQFA", 1);
                    ach.incrementAchievement("CgkI0rLDqvwEEAIQFQ", 1);
                }

                if (myScore == 2015) {
                    ach.unlockAchievement("CgkI0rLDqvwEEAIQDg");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

    }

    private void bindClaimListener() {
        this.claimButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The window closes first, and then the flow controller ends the round.
                ResultScreen.this.close();
                GameFlowController.getInstance().dismissRound();
            }
        });
    }

    /**
     * Rebuilds the super-prize card and the prize strip from the active state. It adds every shown
     * item to the Blocklist, saves the Blocklist once, and reports blocked-category counts as
     * achievement increments.
     */
    private void refreshPrizes() {
        // Clearing both the table and the list stops slots from building up over repeated opens.
        this.prizeTable.clear();
        this.prizeCards.clear();
        float padding = this.getWidth() * 0.009F;
        int superPrize;
        Item item;
        if (GameManager.getInstance().isOnlineGame()) {
            superPrize = OnlineGameState.getInstance().getSuperPrize();
        }
        else {
            superPrize = GameState.getInstance().getSuperPrize();
        }

        // A won super prize shows a random item from category superPrize, and that item's id is
        // added to the Blocklist.
        if (superPrize > -1) {
            item = ItemCatalog.getInstance().getRandomItemInCategory(superPrize);
            this.prizeCard.setItemWithFlag(item, true);
            Blocklist.getInstance().addBlocked(item.id);
            if (!GameManager.getInstance().isOnlineGame()) {
            }
        }
        else {
            // With no super prize, the card is set to null.
            this.prizeCard.setItemWithFlag(null, true);
        }

        String[] tokens = null;
        String selectedPrizes = null;
        // If the active state has no selected prizes, the other state's list is used.
        if (GameManager.getInstance().isOnlineGame()) {
            selectedPrizes = OnlineGameState.getInstance().getSelectedPrizes();
            if (selectedPrizes.isEmpty()) {
                selectedPrizes = GameState.getInstance().getSelectedPrizes();
            }
        }
        else {
            selectedPrizes = GameState.getInstance().getSelectedPrizes();
            if (selectedPrizes.isEmpty()) {
                selectedPrizes = OnlineGameState.getInstance().getSelectedPrizes();
            }
        }

        // If both lists are empty, the strip falls back to the single id "1".
        if (selectedPrizes == null || selectedPrizes.isEmpty()) {
            selectedPrizes = "1";
        }

        // Ids are separated by semicolons. Trailing empty tokens are dropped by String.split, but
        // an inner one such as the middle of "3;;7" reaches the empty branch and is logged with
        // all three prize strings.
        tokens = selectedPrizes.split(";");
        int numAchievCategories = 0;
        int length = tokens.length;
        for (int i = 0; i < length; i++) {
            String id = tokens[i];
            if (id.isEmpty()) {
                ErrorLogger.logKeyValue("selected_prizes", selectedPrizes);
                ErrorLogger.logKeyValue("online_selected_prizes", OnlineGameState.getInstance().getSelectedPrizes());
                ErrorLogger.logKeyValue("single_selected_prizes", GameState.getInstance().getSelectedPrizes());
                ErrorLogger.log(new Throwable("id isEmpty"));
            }
            else {
                // Tokens are parsed as floats and rounded, so "7.0" and "6.6" both give id 7. A
                // non-numeric token throws NumberFormatException out of open().
                int itemId = MathUtils.round(Float.parseFloat(id));
                Item prizeItem = ItemCatalog.getInstance().getItem(itemId);
                ItemSlot prizeSlot = new ItemSlot();
                prizeSlot.setScale(0.75F);
                prizeTable.add(prizeSlot).center().padRight(padding);
                prizeSlot.setItemWithFlag(prizeItem, true);
                prizeCards.add(prizeSlot);
                // The item is blocked first, and its category is then checked. The count goes up
                // once for each prize whose category is now blocked, so two prizes from the same
                // category add 2.
                Blocklist.getInstance().addBlocked(prizeItem.id);
                if (Blocklist.getInstance().isCategoryBlocked(prizeItem.categoryId)) {
                    numAchievCategories++;
                }
            }
        }

        // The Blocklist is saved once after the loop, covering the super prize and every strip
        // item.
        Blocklist.getInstance().save();
        AchievementClient ach = getContext().getGame().getAchievementClient();
        if (ach.isSignedIn()) {
            // A positive count unlocks one achievement and steps three others by the count.
            if (numAchievCategories > 0) {
                ach.unlockAchievement("CgkI0rLDqvwEEAIQCA");
                ach.incrementAchievement("CgkI0rLDqvwEEAIQCQ", numAchievCategories);
                ach.incrementAchievement("CgkI0rLDqvwEEAIQCg", numAchievCategories);
                ach.incrementAchievement("CgkI0rLDqvwEEAIQCw", numAchievCategories);
            }

            // The sync is requested only when the player is signed in, after all the increments
            // above.
            ach.requestSync(0);
        }

    }
}
