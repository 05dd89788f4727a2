/*
 * Builds the lobby and routes its buttons. The constructor lays out the single-player tile and a
 * button column in mainPanel, then stacks the panels, a dimmer and the dialogs on the stage, so
 * later actors draw on top. Input goes first to a gesture detector and then to the stage. Online
 * buttons pass through checkOnline, which either lets the call reach AchievementClient or reuses
 * the one shared dialogBox to say why not. onBackPressed closes the topmost visible window in a
 * fixed priority, or asks to quit when none is open; incoming invitations become a dialog on the
 * render thread.
 */
package fun.arts.studio.wheel.game.core.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;

import engine.base.GameContext;
import engine.base.LabelButton;
import engine.base.ScreenGame;
import engine.base.services.AchievementClient;
import fun.arts.studio.app.game.core.ui.gifts.OffersPanel;
import fun.arts.studio.app.game.core.ui.modes.MainMenuPanel;
import fun.arts.studio.client.game.core.ui.dialogs.PlayerEditDialog;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.game.app.core.ui.dialogs.panels.ControlPanel;
import fun.arts.studio.game.client.core.ui.menus.TroikaScreen;
import fun.arts.studio.game.client.core.ui.prizes.ShopGrid;
import fun.arts.studio.game.core.app.ui.windows.DialogBox;
import fun.arts.studio.game.core.app.ui.windows.SettingsScreen;
import fun.arts.studio.game.core.app.ui.windows.UpdateDialog;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.input.InputListener;
import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.manager.GameManager;

/**
 * Лобби (главное меню). Одиночная игра — плитка ControlPanel (играть / начать заново / настройки);
 * справа — тройка игроков (TroikaScreen), онлайн-турнир (быстрая игра, приглашение, входящие
 * приглашения), коллекция призов (ShopGrid) и справка о режимах (MainMenuPanel).
 * Входящие подарки показывает OffersPanel, о новой версии сообщает UpdateDialog.
 * Пока открыт диалог, лобби затемнено.
 */
public class GameScreen2 extends GameContext implements AchievementClient.InvitationListener {

    /**
     * Shown when there is no client or it reports itself unavailable.
     */
    private static final String ONLINE_UNAVAILABLE = "Онлайн-турнир недоступен: нет связи с сервисом Google Play Игры.";
    /**
     * Shown when the client is available but signed out; confirming starts sign-in.
     */
    private static final String SIGN_IN_NEEDED = "Для онлайн-турнира нужно войти в Google Play Игры. Войти?";

    private WidgetGroup mainPanel;
    private ControlPanel controlPanel;
    /**
     * Darkening layer over the whole world at alpha 0.6, toggled by onShowOverlay and
     * onHideOverlay.
     */
    private Image dimmer;

    private TroikaScreen troikaScreen;
    private MainMenuPanel mainMenuPanel;
    private SettingsScreen settingsScreen;
    private ShopGrid shopGrid;
    private OffersPanel offersPanel;

    private DialogBox dialogBox;
    private UpdateDialog updateDialog;
    private PlayerEditDialog playerEditDialog;

    private InputMultiplexer inputMux;
    /**
     * Set on the first offer, so the update dialog opens at most once per instance of this screen,
     * however often show runs.
     */
    private boolean updateOffered = false;

    public GameScreen2(ScreenGame game) {
        super(game, GameAssets.designWidth, GameAssets.designHeight);
        // RGB 59, 121, 136 divided by 255 to get the 0..1 floats Color expects.
        setClearColor(new Color(59 / 255f, 121 / 255f, 136 / 255f, 1f));

        // The menu atlas is loaded only while playerPanel is still null, so returning to the lobby
        // does not reload it.
        if (GameAssets.getInstance().playerPanel == null) {
            GameAssets.getInstance().loadMenuAtlas();
        }

        mainPanel = new WidgetGroup();
        mainPanel.setSize(getWorldWidth(), getWorldHeight());
        // The full-screen group is not hit itself; only its children take touches.
        mainPanel.setTouchable(Touchable.childrenOnly);

        controlPanel = new ControlPanel(this);
        // The tile is centred at 27% of the world width and at mid-height.
        controlPanel.setPosition(getWorldWidth() * 0.27f - controlPanel.getWidth() * 0.5f,
                getWorldHeight() * 0.5f - controlPanel.getHeight() * 0.5f);
        mainPanel.addActor(controlPanel);
        Label singleTitle = new Label("ОДИНОЧНАЯ ИГРА", FontCache.getInstance().getStyle(22));
        singleTitle.setTouchable(Touchable.disabled);
        // The title is centred over the tile, its bottom 0.4 of its own height above the tile's
        // top.
        singleTitle.setPosition(controlPanel.getX() + controlPanel.getWidth() * 0.5f - singleTitle.getPrefWidth() * 0.5f,
                controlPanel.getTop() + singleTitle.getPrefHeight() * 0.4f);
        mainPanel.addActor(singleTitle);
        mainPanel.addActor(buildMenuColumn());

        troikaScreen = new TroikaScreen(this);
        mainMenuPanel = new MainMenuPanel(this);
        settingsScreen = new SettingsScreen(this);
        shopGrid = new ShopGrid(this);
        offersPanel = new OffersPanel(this);

        dimmer = new Image(GameAssets.getInstance().panel);
        dimmer.setColor(0f, 0f, 0f, 0.6f);
        dimmer.setBounds(0, 0, getWorldWidth(), getWorldHeight());
        dimmer.setVisible(false);

        dialogBox = new DialogBox(this);
        updateDialog = new UpdateDialog(this);
        playerEditDialog = new PlayerEditDialog(this);

        // Adding order is drawing order: the dimmer comes after every panel and before the
        // dialogs, so it darkens the lobby and panels while the dialogs stay bright on top.
        addActor(mainPanel);
        addActor(troikaScreen);
        addActor(mainMenuPanel);
        addActor(settingsScreen);
        addActor(shopGrid);
        addActor(offersPanel);
        addActor(dimmer);
        addActor(dialogBox);
        addActor(updateDialog);
        addActor(playerEditDialog);

        inputMux = new InputMultiplexer();
        // The gesture detector sees each event before the stage; an InputMultiplexer stops at the
        // first processor that reports the event handled.
        inputMux.addProcessor(new GestureDetector(new InputListener(this)));
        inputMux.addProcessor(stage);

        // Incoming invitations are delivered to onInvitationReceived of this screen.
        game.setInvitationListener(this);
    }

    /** Колонка кнопок справа: тройка игроков, онлайн-турнир, коллекция призов, режимы игры */
    private Group buildMenuColumn() {
        Group column = new Group();
        ArrayList<Actor> items = new ArrayList<Actor>();

        items.add(menuButton("ТРОЙКА ИГРОКОВ", new Runnable() {
            @Override
            public void run() {
                troikaScreen.open();
            }
        }));

        // A heading, not a button: it takes no touches, and its size is set so the layout loops
        // below read real width and height.
        Label onlineTitle = new Label("ОНЛАЙН-ТУРНИР", FontCache.getInstance().getStyle(22));
        onlineTitle.setTouchable(Touchable.disabled);
        onlineTitle.setSize(onlineTitle.getPrefWidth(), onlineTitle.getPrefHeight());
        items.add(onlineTitle);
        items.add(menuButton("БЫСТРАЯ ИГРА", new Runnable() {
            @Override
            public void run() {
                if (checkOnline()) {
                    getGame().getAchievementClient().startQuickMatch();
                }
            }
        }));
        items.add(menuButton("ПРИГЛАСИТЬ", new Runnable() {
            @Override
            public void run() {
                if (checkOnline()) {
                    getGame().getAchievementClient().inviteOpponents();
                }
            }
        }));
        items.add(menuButton("ПРИГЛАШЕНИЯ", new Runnable() {
            @Override
            public void run() {
                if (checkOnline()) {
                    getGame().getAchievementClient().showInvitations();
                }
            }
        }));

        items.add(menuButton("КОЛЛЕКЦИЯ ПРИЗОВ", new Runnable() {
            @Override
            public void run() {
                shopGrid.open();
            }
        }));
        items.add(menuButton("РЕЖИМЫ ИГРЫ", new Runnable() {
            @Override
            public void run() {
                mainMenuPanel.open();
            }
        }));

        // Gap between items is 1.2% of the world height.
        float gap = getWorldHeight() * 0.012f;
        float width = 0;
        float height = 0;
        // First pass: column width is the widest item, height sums every item plus one gap after
        // each.
        for (Actor item : items) {
            width = Math.max(width, item.getWidth());
            height += item.getHeight() + gap;
        }
        // The trailing gap is dropped: seven items of height h give 7h + 6 gaps.
        height -= gap;
        // Second pass stacks items from the top down, each centred horizontally in the column
        // width.
        float y = height;
        for (Actor item : items) {
            y -= item.getHeight();
            item.setPosition(width * 0.5f - item.getWidth() * 0.5f, y);
            y -= gap;
            column.addActor(item);
        }
        column.setSize(width, height);

        // колонка вписывается в экран по высоте
        float scale = Math.min(1f, getWorldHeight() * 0.94f / height);
        column.setScale(scale);
        // Position uses the scaled size, so the column is centred at 72% of the width and at
        // mid-height.
        column.setPosition(getWorldWidth() * 0.72f - width * scale * 0.5f, getWorldHeight() * 0.5f - height * scale * 0.5f);
        return column;
    }

    /**
     * Each button gets its own click listener that runs the given action.
     */
    private LabelButton menuButton(String text, final Runnable onClick) {
        LabelButton button = new LabelButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(18));
        button.setText(text);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });
        return button;
    }

    /** Онлайн-турнир доступен; иначе сообщает, почему нет, и предлагает войти */
    private boolean checkOnline() {
        // Final so the confirm listener below can capture it.
        final AchievementClient client = getGame().getAchievementClient();
        if (client == null || !client.isAvailable()) {
            dialogBox.setMessage(ONLINE_UNAVAILABLE);
            dialogBox.setConfirmListener(null);
            dialogBox.open();
            return false;
        }
        if (!client.isSignedIn()) {
            dialogBox.setMessage(SIGN_IN_NEEDED);
            dialogBox.setConfirmListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The dialog is closed before sign-in starts.
                    dialogBox.close();
                    client.signIn();
                }
            });
            dialogBox.open();
            return false;
        }
        // True only when the client exists, is available and is signed in.
        return true;
    }

    @Override
    public void show() {
        super.show();
        // The multiplexer is installed on every show, since other screens replace the input
        // processor.
        Gdx.input.setInputProcessor(inputMux);
        // в лобби никакая игра не идёт
        GameManager.getInstance().setMultiplayerMode(false);

        // For example, config version 12 against app version code 11 opens the update dialog,
        // once.
        if (!updateOffered && AppSettings.getInstance().configVersion > AppSettings.getInstance().appVersionCode) {
            updateOffered = true;
            updateDialog.open();
        }
    }

    /** Кнопка «играть» одиночной игры: продолжить сохранённую игру или начать новую */
    public void play() {
        // Opens the board without touching the saved state, so a saved game continues.
        GameManager.getInstance().getGame().showBoard();
    }

    /** Кнопка «заново» одиночной игры: начать новую игру (сохранённая игра удаляется после подтверждения) */
    public void startOver() {
        GameManager.getInstance().setMultiplayerMode(false);
        // A state above -1 counts as a saved game, so the player confirms before it is wiped;
        // otherwise the new game starts at once.
        if (GameState.getInstance().getState() > -1) {
            dialogBox.setMessage("Начать новую игру? Сохранённая игра будет удалена.");
            dialogBox.setConfirmListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    dialogBox.close();
                    startNewGame();
                }
            });
            dialogBox.open();
        } else {
            startNewGame();
        }
    }

    private void startNewGame() {
        GameManager.getInstance().setMultiplayerMode(false);
        // Prizes and symbols are cleared and the state saved before the board opens, so the board
        // starts from the empty state.
        GameState.getInstance().resetState().clearPrizes().clearSymbols().save();
        GameManager.getInstance().getGame().showBoard();
    }

    /** Кнопка «настройки» одиночной игры */
    public void openSettings() {
        settingsScreen.open();
    }

    /** Окно подтверждения лобби */
    public DialogBox getDialogBox() {
        return dialogBox;
    }

    /** Окно игрока, подготовленное для нового игрока */
    public PlayerEditDialog requestName() {
        // The caller receives the dialog cleared with a null player and opens it itself.
        playerEditDialog.setPlayer(null);
        return playerEditDialog;
    }

    public PlayerEditDialog getPlayerEditDialog() {
        return playerEditDialog;
    }

    public void openPlayerEditor() {
        playerEditDialog.open();
    }

    /** Кнопки лобби (прячутся, пока открыто окно игрока) */
    public Actor getMainPanel() {
        return mainPanel;
    }

    /** Входящие подарки */
    public void showGifts(ArrayList<Item> items) {
        // Offers are filled in before the panel opens so it shows them at once.
        offersPanel.showOffers(items);
        offersPanel.open();
        // показанные подарки принимаются в коллекцию (RequestManager.acceptRequests)
        getGame().getAchievementClient().acceptGifts();
    }

    @Override
    public void onInvitationReceived(String invitationId, final String inviterName) {
        // postRunnable moves the dialog work onto the libGDX render thread, where scene2d actors
        // are changed.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The client is fetched when the runnable runs, not when the invitation arrives.
                final AchievementClient client = getGame().getAchievementClient();
                // A null inviter name falls back to a generic word for player.
                dialogBox.setMessage((inviterName != null ? inviterName : "Игрок")
                        + " приглашает Вас в онлайн-турнир. Открыть приглашения?");
                dialogBox.setConfirmListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        dialogBox.close();
                        client.showInvitations();
                    }
                });
                dialogBox.open();
            }
        });
    }

    @Override
    public void onShowOverlay() {
        dimmer.setVisible(true);
    }

    @Override
    public void onHideOverlay() {
        dimmer.setVisible(false);
        // после окна игрока (или подтверждения) карточки тройки показывают сохранённые имена и аватары
        if (troikaScreen.isVisible()) {
            troikaScreen.loadSlots();
        }
    }

    @Override
    public void onBackPressed() {
        // One press closes one window, checked in this order; the player dialog is cancelled
        // rather than closed.
        super.onBackPressed();
        if (playerEditDialog.isVisible()) {
            playerEditDialog.cancel();
        } else if (updateDialog.isVisible()) {
            updateDialog.close();
        } else if (dialogBox.isVisible()) {
            dialogBox.close();
        } else if (shopGrid.isVisible()) {
            shopGrid.close();
        } else if (offersPanel.isVisible()) {
            offersPanel.close();
        } else if (settingsScreen.isVisible()) {
            settingsScreen.close();
        } else if (mainMenuPanel.isVisible()) {
            mainMenuPanel.close();
        } else if (troikaScreen.isVisible()) {
            troikaScreen.close();
        } else {
            // With nothing open, Back asks to quit, and confirming exits the app.
            dialogBox.setMessage("Выйти из игры?");
            dialogBox.setConfirmListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    dialogBox.close();
                    Gdx.app.exit();
                }
            });
            dialogBox.open();
        }
    }
}
