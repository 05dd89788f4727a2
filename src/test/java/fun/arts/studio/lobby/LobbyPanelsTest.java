/*
 * Drives the real game through GdxTestSupport. Each test creates a game and steps it until the
 * lobby screen (GameScreen2) is current, then opens a panel, taps its actors and checks what
 * becomes visible or what a singleton now holds. Private members of panels and controllers are
 * reached by reflection, and every tap is posted to the libGDX thread through onGdx. The settings
 * test drops GameSpeed's static instance to imitate a restart, and puts the modes back in a
 * finally block so later tests start from the defaults. The ad tests install their providers only
 * after the lobby is reached, then show the board and its bonus window.
 */
package fun.arts.studio.lobby;

import static fun.arts.studio.GdxTestSupport.field;
import static fun.arts.studio.GdxTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import engine.base.LabelButton;
import engine.base.ToggleButton;
import engine.base.services.AdCallback;
import engine.base.services.RequestPayload;
import engine.base.services.RewardedAdProvider;
import fun.arts.studio.GdxTestSupport;
import fun.arts.studio.app.game.core.ui.modes.MainMenuPanel;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.core.game.logic.data.Blocklist;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;
import fun.arts.studio.game.client.core.ui.prizes.ItemSlot;
import fun.arts.studio.game.client.core.ui.prizes.ShopGrid;
import fun.arts.studio.game.core.app.ui.windows.GameOverScreen;
import fun.arts.studio.game.core.app.ui.windows.SettingsScreen;
import fun.arts.studio.wheel.desktop.UnavailableAchievementClient;
import fun.arts.studio.wheel.desktop.UnavailableInterstitialAd;
import fun.arts.studio.wheel.desktop.UnavailableRewardedAd;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.MainGame;
import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;

/** The lobby's settings and modes panels, the "+bonus" rewarded video and sending a prize copy as a gift. */
public class LobbyPanelsTest {

    @Test
    public void settingsSurviveRestartAndChangeBotsPace() throws Exception {
        try {
            GameScreen2 lobby = toLobby(GdxTestSupport.createGame());
            lobby.openSettings(); // the settings button of ControlPanel
            // settingsToggles collects the toggles depth-first in child order, so the indexes
            // below depend on the panel's layout order.
            Array<ToggleButton> toggles = settingsToggles(lobby);
            // 0 full screen, 1 normal, 2 fast, 3 low, 4 normal intellect
            assertTrue(toggles.get(1).isChecked() && toggles.get(4).isChecked());
            // Picks fast pace and then low intellect; the checks after the restart expect the
            // normal choices of each pair to be unchecked.
            click(toggles.get(2));
            click(toggles.get(3));
            // find returns the first LabelButton inside the SettingsScreen, which is taken here as
            // the OK button.
            click(find(find(lobby.getStage().getRoot(), SettingsScreen.class), LabelButton.class)); // OK

            // With the singleton gone, the next getInstance builds a fresh GameSpeed, so the
            // checks below pass only if the choices were stored.
            restart();
            lobby = toLobby(GdxTestSupport.createGame());
            lobby.openSettings();
            toggles = settingsToggles(lobby);
            assertTrue(toggles.get(2).isChecked() && !toggles.get(1).isChecked());
            assertTrue(toggles.get(3).isChecked() && !toggles.get(4).isChecked());
            // Both values are read through private no-argument methods of GameFlowController; fast
            // pace and low intellect each give 0.5.
            assertEquals(0.5f, botValue("pace"), 0.001f);
            assertEquals(0.5f, botValue("accuracy"), 0.001f);
        } finally {
            // Runs even when an assertion fails, because the chosen modes were stored and would be
            // read by the next game any test creates.
            GameSpeed.getInstance().setSpeedMode(0);
            GameSpeed.getInstance().setIntellectMode(1);
        }
    }

    @Test
    public void bonusVideoGrantsPointsOnlyWhenRewarded() throws Exception {
        // bonusGained sets a reward of 7000, so 5000 here shows the cap; without the onRewarded
        // call nothing is added.
        assertEquals(5000, bonusGained(true));
        assertEquals(0, bonusGained(false));
    }

    @Test
    public void continueShowsTheInterstitialThatWasChecked() throws Exception {
        // Counters are held in an array so the anonymous providers can change them.
        final int[] shown = new int[2]; // interstitials, rewarded videos
        // Only the network check is overridden to report a connection; everything else keeps the
        // unavailable behaviour.
        final MainGame game = GdxTestSupport.createGame(new UnavailableAchievementClient() {
            public boolean isNetworkConnected() { return true; }
        });
        toLobby(game);
        // The providers are set after toLobby, so only showings caused by the steps below are
        // counted.
        game.setInterstitialAd(new UnavailableInterstitialAd() {
            public void show() { shown[0]++; }
        });
        game.setRewardedAd(new UnavailableRewardedAd() {
            public boolean showIfLoaded() { shown[1]++; return true; }
        });
        // showBoard runs on the libGDX thread; five frames of 0.1 s then let the board screen
        // appear.
        GdxTestSupport.onGdx(new Runnable() { public void run() { game.showBoard(); }});
        GdxTestSupport.step(game, 5, 0.1f);
        GdxTestSupport.onGdx(new Runnable() { public void run() { game.getBoardScreen().showBonus(); }});
        // Thirty frames of 0.05 s, 1.5 s in all, give the result window time to open before its
        // button is tapped.
        GdxTestSupport.step(game, 30, 0.05f);
        click((Actor) field(find(game.getBoardScreen().getStage().getRoot(), GameOverScreen.class), "continueBtn"));
        // Exactly one interstitial and no rewarded video were shown by the continue tap.
        assertEquals(1, shown[0]);
        assertEquals(0, shown[1]);
    }

    @Test
    public void prizeWithTwoCopiesCanBeSent() throws Exception {
        // sent[0] keeps the last item id passed to sendGift; onComplete is called at once, so the
        // slot updates within the same tap.
        final int[] sent = new int[1];
        GameScreen2 lobby = toLobby(GdxTestSupport.createGame(new UnavailableAchievementClient() {
            public boolean isAvailable() { return true; }
            public boolean isSignedIn() { return true; }
            public void sendGift(int itemId, RequestPayload callback) {
                sent[0] = itemId;
                callback.onComplete();
            }
        }));
        // the first prize of the collection's first page, owned twice
        int category = ItemCatalog.getInstance().getTypeZeroCategories().keys().toArray().get(0);
        // The first key of the category map and the first item in that category are used.
        Item item = ItemCatalog.getInstance().getItemsInCategory(category).get(0);
        while (Blocklist.getInstance().getCount(item.id) > 0) Blocklist.getInstance().remove(item.id);
        // The loop above clears any count left by other tests, and these two calls leave exactly
        // two copies, which the slot shows as "x2".
        Blocklist.getInstance().addBlocked(item.id);
        Blocklist.getInstance().addBlocked(item.id);

        ShopGrid grid = find(lobby.getStage().getRoot(), ShopGrid.class);
        grid.open();
        // Thirty frames of 1/30 s, one second in all, let the grid finish opening and fill its
        // slots.
        GdxTestSupport.step((MainGame) lobby.getGame(), 30, 1 / 30f);
        ItemSlot slot = null;
        // Matches on the same Item instance, and the last visible match wins; if none matches,
        // slot stays null and the next line throws.
        for (Actor actor : grid.getChildren()) {
            if (actor instanceof ItemSlot && actor.isVisible() && field(actor, "item") == item) slot = (ItemSlot) actor;
        }
        assertEquals("x2", ((Label) field(slot, "countLabel")).getText().toString());
        Actor plus = (Actor) field(slot, "plusButton");
        assertTrue(plus.isVisible());
        // One tap sends one copy: the count drops from 2 to 1, and the plus button hides because a
        // single copy is left.
        click(plus);
        assertEquals(item.id, sent[0]);
        assertEquals(1, Blocklist.getInstance().getCount(item.id));
        assertEquals("x1", ((Label) field(slot, "countLabel")).getText().toString());
        assertFalse(plus.isVisible());
        grid.close();
    }

    @Test
    public void modeButtonsAreNamedUntilAModeIsChosen() throws Exception {
        GameScreen2 lobby = toLobby(GdxTestSupport.createGame());
        MainMenuPanel modes = find(lobby.getStage().getRoot(), MainMenuPanel.class);
        modes.open();
        GdxTestSupport.step((MainGame) lobby.getGame(), 30, 1 / 30f);
        // companyLabel is private and read by reflection, as is onlineButton below.
        Label company = (Label) field(modes, "companyLabel");
        assertEquals("КОМПАНИЯ", company.getText().toString());
        assertTrue(company.isVisible());
        click((Actor) field(modes, "onlineButton")); // its help page shows alone
        // After the online mode is chosen, neither label may still be visible.
        assertFalse(company.isVisible() || ((Label) field(modes, "onlineLabel")).isVisible());
        modes.close();
    }

    /** Opens the round result with a video provider that rewards or not; returns the points the bonus added. */
    private static int bonusGained(final boolean rewards) throws Exception {
        // A new game is made for each call; GameState is a singleton, so points are measured as a
        // difference.
        final MainGame game = GdxTestSupport.createGame();
        toLobby(game);
        // This value is above the cap, so the 5000 expected by the test comes from the cap and not
        // from this setting.
        AppSettings.getInstance().heyzapVideoReward = 7000; // capped at 5000
        // The provider always reports a loaded video, and showWithCallback ends either with
        // onRewarded or with onFinished(true) and no reward.
        game.setRewardedAd(new RewardedAdProvider() {
            public boolean isLoaded(boolean preferHigh) { return true; }
            public void showWithCallback(AdCallback callback) {
                if (rewards) callback.onRewarded(); else callback.onFinished(true);
            }
            public boolean showIfLoaded() { return false; }
        });
        GdxTestSupport.onGdx(new Runnable() {
            public void run() {
                game.showBoard();
            }
        });
        GdxTestSupport.step(game, 5, 0.1f);
        GdxTestSupport.onGdx(new Runnable() {
            public void run() {
                game.getBoardScreen().showBonus();
            }
        });
        GdxTestSupport.step(game, 30, 0.05f);
        GameOverScreen bonus = find(game.getBoardScreen().getStage().getRoot(), GameOverScreen.class);
        Actor bonusButton = (Actor) field(bonus, "getBonusBtn");
        assertTrue(bonusButton.isVisible());
        // Read just before the tap, so the difference returned covers only the bonus.
        int before = GameState.getInstance().getMePoints();
        click(bonusButton);
        // The button hides after the tap whether or not the video rewards.
        assertFalse(bonusButton.isVisible());
        // Half a second of frames lets the callback's effect on the points take place before they
        // are read.
        GdxTestSupport.step(game, 10, 0.05f);
        bonus.close();
        return GameState.getInstance().getMePoints() - before;
    }

    private static GameScreen2 toLobby(MainGame game) {
        // At most 200 rounds of ten 0.1 s frames; if another screen is still current afterwards,
        // the cast below throws ClassCastException.
        for (int i = 0; i < 200 && !(game.getScreen() instanceof GameScreen2); i++) {
            GdxTestSupport.step(game, 10, 0.1f);
        }
        return (GameScreen2) game.getScreen();
    }

    private static Array<ToggleButton> settingsToggles(GameScreen2 lobby) {
        // Twenty frames let the settings window open before its actors are collected.
        GdxTestSupport.step((MainGame) lobby.getGame(), 20, 1 / 30f);
        Array<ToggleButton> toggles = new Array<ToggleButton>();
        collect(find(lobby.getStage().getRoot(), SettingsScreen.class), toggles);
        return toggles;
    }

    /** A new start: the kept settings are read again from the preferences. */
    private static void restart() throws Exception {
        // Clears the private static field by reflection.
        Field instance = GameSpeed.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static float botValue(String name) throws Exception {
        // getDeclaredMethod with no parameter types, so name must be a no-argument method; its
        // Float result is unboxed.
        Method method = GameFlowController.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return (Float) method.invoke(GameFlowController.getInstance());
    }

    /**
     * Recurses into groups but never into a ToggleButton, so toggles nested inside one are not
     * collected.
     */
    private static void collect(Group group, Array<ToggleButton> toggles) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof ToggleButton) toggles.add((ToggleButton) actor);
            else if (actor instanceof Group) collect((Group) actor, toggles);
        }
    }

    /** A tap in the middle of the actor, delivered to what the stage finds there. */
    private static void click(final Actor actor) {
        // The tap is posted to the libGDX thread, like every other UI change in these tests.
        GdxTestSupport.onGdx(new Runnable() {
            public void run() {
                GdxTestSupport.tap(actor);
            }
        });
    }
}
