/*
 * Runs Robolectric tests on how Main wires the game and how PlayServicesHandler works against
 * PlayGamesStandIn. They cover sign-in and the player data it fills, achievements and scores, and
 * snapshot conflicts for the inventory and the asked questions. They also cover the participant
 * order of a room result and gift acceptance. The signIn helper puts an account on the device,
 * clears the cloud-synced flag, starts the sign-in and idles the main looper until the client is
 * signed in and synced. State lives in singletons (GameState, Blocklist, QuestionStore, Analytics,
 * GameSpeed) that outlast each test, so tests clear or restore what they rely on.
 */
package fun.arts.studio.wheel.luck;

import static fun.arts.studio.wheel.luck.AndroidTestSupport.itemIds;
import static fun.arts.studio.wheel.luck.AndroidTestSupport.startMain;
import static fun.arts.studio.wheel.luck.AndroidTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.standin.PlayGamesStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import fun.arts.studio.core.game.logic.data.Blocklist;
import fun.arts.studio.core.game.logic.data.QuestionStore;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.MainGame;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;
import fun.arts.studio.wheel.game.core.services.Analytics;
import fun.arts.studio.wheel.luck.ads.AdHost;
import fun.arts.studio.wheel.luck.ads.InterstitialAdController;
import fun.arts.studio.wheel.luck.ads.RewardedVideoAd;
import fun.arts.studio.wheel.luck.services.PlayServicesHandler;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

    /**
     * The snapshot names the game reads and writes; tests seed snapshots under them before signing
     * in.
     */
    private static final String INVENTORY = "PoleChudesInventory";
    private static final String QUESTIONS = "PoleChudesQuestionsFall";

    /** Signs the device's account in through the game's client and waits for the cloud sync that follows. */
    private static PlayServicesHandler signIn(Main main) throws Exception {
        // With an account set, GoogleApiClient.connect succeeds; without one it fails with
        // SIGN_IN_REQUIRED.
        PlayGamesStandIn.setAccount("g42", "Анна Смирнова", "https://example.org/anna.png");
        // Cleared so the wait below sees the sync that follows this sign-in, not one from an
        // earlier sign-in.
        GameSpeed.getInstance().setCloudSynced(false);
        final PlayServicesHandler client = (PlayServicesHandler) main.getGameApp().getAchievementClient();
        // connect only posts its work to the main thread, so nothing happens until waitFor idles
        // the looper.
        client.signIn();
        waitFor("the cloud sync after sign-in", new AndroidTestSupport.Condition() {
            @Override
            public boolean met() {
                return client.isSignedIn() && GameSpeed.getInstance().isCloudSynced();
            }
        });
        return client;
    }

    @Test
    public void mainWiresItsObjects() throws Exception {
        Main main = startMain();
        MainGame game = main.getGameApp();
        assertSame(game, GameManager.getInstance().getGame());
        assertTrue(game.getAchievementClient() instanceof PlayServicesHandler);
        assertTrue(game.getRewardedAd() instanceof RewardedVideoAd);
        assertTrue(game.getInterstitialAd() instanceof InterstitialAdController);
        assertTrue(game.getBannerAd() instanceof AdHost);

        // the services callback flags a game-hacking tool on the device
        game.getServicesCallback().run();
        // On the first run no such package is installed, so the flag stays false.
        assertFalse(GameState.getInstance().haveCheatApp);
        PackageInfo hack = new PackageInfo();
        hack.packageName = "org.sbtools.gamehack";
        // Registers the package with Robolectric's package manager, which the callback finds on
        // its next run.
        shadowOf(main.getPackageManager()).installPackage(hack);
        game.getServicesCallback().run();
        assertTrue(GameState.getInstance().haveCheatApp);

        // signed out by default; a failed silent connect at start does not count as the player's refusal
        GameManager.getInstance().setSignInCancelled(false);
        // With no account, connect fails with SIGN_IN_REQUIRED and the ConnectionResult has no
        // resolution to start; the idle below runs that posted failure.
        main.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.getAchievementClient().isSignedIn());
        // The flag was cleared first, so this shows that the failed connect did not set it.
        assertFalse(GameManager.getInstance().isSignInSkipped());

        // activity results reach the handlers: the gift-sending screen reports success
        main.onActivityResult(6003, Activity.RESULT_OK, null);
        assertEquals("Подарок успешно отправлен!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInFillsThePlayersNameAndRecordsAchievementsAndScores() throws Exception {
        Main main = startMain();
        PlayServicesHandler client = (PlayServicesHandler) main.getGameApp().getAchievementClient();
        // This preset name is replaced by the account's display name at sign-in, while a name set
        // later is kept.
        GameState.getInstance().getMe().name = "Гость";

        client.unlockAchievement("ach_first");
        // Before sign-in the unlock does not reach PlayGamesStandIn.
        assertFalse(PlayGamesStandIn.isAchievementUnlocked("ach_first"));

        signIn(main);
        assertEquals("Анна Смирнова", GameState.getInstance().getMe().name);
        assertEquals("https://example.org/anna.png", GameState.getInstance().getMe().avatarUrl);
        assertEquals("g42", GameState.getInstance().getMe().googleId);

        client.unlockAchievement("ach_first");
        client.incrementAchievement("ach_steps", 2);
        client.submitScore("board", 1200, 0);
        assertTrue(PlayGamesStandIn.isAchievementUnlocked("ach_first"));
        assertEquals(2, PlayGamesStandIn.getAchievementSteps("ach_steps"));
        assertEquals(1200, PlayGamesStandIn.getBestScore("board"));

        // a name the player chose is kept
        GameState.getInstance().getMe().name = "Капитан";
        // The helper is stopped before signing in again; a connect on a client that is still
        // connected returns at once without calling onConnected.
        client.getGameHelper().onStop();
        signIn(main);
        assertEquals("Капитан", GameState.getInstance().getMe().name);
    }

    @Test
    public void snapshotConflictKeepsTheNewerInventoryAndMergesQuestions() throws Exception {
        Main main = startMain();
        // Only the second and third ids meet the conflict; all three are cleared below.
        int[] ids = itemIds(3);
        int older = ids[1];
        int newer = ids[2];
        for (int id : ids) { // the inventory is kept between runs: start without these items
            while (Blocklist.getInstance().getCount(id) > 0) {
                Blocklist.getInstance().remove(id);
            }
        }
        // Both inventory versions hold 9 of a different item; the conflicting one has the later
        // time, 2000 against 1000.
        PlayGamesStandIn.putSnapshot(INVENTORY, encode(older + ":9"), 1000L);
        PlayGamesStandIn.putConflictingSnapshot(INVENTORY, encode(newer + ":9"), 2000L);
        PlayGamesStandIn.putSnapshot(QUESTIONS, encode("90001"), 1000L);
        PlayGamesStandIn.putConflictingSnapshot(QUESTIONS, encode("90001;90002"), 2000L);

        signIn(main);

        assertEquals(9, Blocklist.getInstance().getCount(newer));
        assertEquals(0, Blocklist.getInstance().getCount(older));
        // The inventory written back to the cloud, once decoded, equals the local state after the
        // conflict is resolved.
        String cloud = GameAssets.getInstance().getByteTable().decode(new String(PlayGamesStandIn.getSnapshotBytes(INVENTORY)));
        assertEquals(Blocklist.getInstance().exportState(), cloud);
        assertTrue(QuestionStore.getInstance().isAsked(90001));
        assertTrue(QuestionStore.getInstance().isAsked(90002));
        // The questions snapshot is compared as raw bytes with exportState(true), without
        // decoding.
        assertEquals(QuestionStore.getInstance().exportState(true), new String(PlayGamesStandIn.getSnapshotBytes(QUESTIONS)));
    }

    @Test
    public void hashOrderMatchMarksTheLocalPlayerNotTheFirstKnownOne() throws Exception {
        Main main = startMain();
        PlayServicesHandler client = signIn(main); // as g42; the bot's news then waits for the other player
        ArrayList<Participant> participants = new ArrayList<Participant>();
        participants.add(new Participant("p_a", "Анна", null, new Player("g42", "Анна")));
        participants.add(new Participant("p_b", "Маша", null, new Player("g7", "Маша"))); // the larger hash: first
        Intent data = new Intent().putExtra("room", new Room("room_1", "p_a", participants));
        // Hash order is switched on only for this call; finally switches it off and closes
        // Analytics, so later tests start with the default order.
        Analytics.getInstance().useHashOrder = true;
        try {
            client.onActivityResult(10002, Activity.RESULT_OK, data);
        } finally {
            Analytics.getInstance().useHashOrder = false;
            Analytics.getInstance().close();
        }
        // In hash order p_b comes first; the second entry, whose player id is the signed-in g42,
        // is marked as the local player.
        assertEquals("p_b", Analytics.getInstance().getOnlinePlayersData().get(0).participantId);
        assertFalse(Analytics.getInstance().getOnlinePlayersData().get(0).me);
        assertTrue(Analytics.getInstance().getOnlinePlayersData().get(1).me);
        assertEquals("p_a", GameState.getInstance().getMe().participantId);
    }

    @Test
    public void giftRequestAddsItsItem() throws Exception {
        Main main = startMain();
        // Inventory persists between runs, so the check compares against the count before the
        // gift.
        int gift = itemIds(1)[0];
        int before = Blocklist.getInstance().getCount(gift);
        // Puts a gift request in the inbox whose data is the item id as text.
        PlayGamesStandIn.giveGift("req1", "p7", "Маша", String.valueOf(gift));

        // the connection hint carries the gift to RequestManager.showRequests; the game shows it
        // (GameScreen2.showGifts) and accepts it through acceptGifts()
        PlayServicesHandler client = signIn(main);
        client.acceptGifts();
        // The inbox empties once the gift is accepted, which is when the inventory count has
        // risen.
        waitFor("the gift in the inventory", new AndroidTestSupport.Condition() {
            @Override
            public boolean met() {
                return PlayGamesStandIn.getInbox().isEmpty();
            }
        });
        assertEquals(before + 1, Blocklist.getInstance().getCount(gift));

        // nothing is accepted twice
        client.acceptGifts();
        // After a second accept and an idle, the count is unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, Blocklist.getInstance().getCount(gift));
    }

    /**
     * Encodes with the game's byte table and takes the string's bytes in the default charset; the
     * inventory check reverses this with new String and decode.
     */
    private static byte[] encode(String plain) {
        return GameAssets.getInstance().getByteTable().encode(plain).getBytes();
    }
}
