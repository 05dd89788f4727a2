/*
 * Runs two Robolectric tests: one on how ConfigLoader applies downloaded settings, one on how the
 * rewarded video ad reports its outcome. The config test serves a settings JSON from a local HTTPS
 * server and points the stored new_sweb_url at it. It runs the loader and checks AppSettings and
 * the activity's preferences. It then points new_sweb_url at a refused port with no network, so
 * the shipped values apply. The ad test loads, plays and fails ads through AppodealStandIn and
 * records every AdCallback call, starting from the empty ad state that startMain sets up.
 */
package fun.arts.studio.wheel.luck;

import static fun.arts.studio.wheel.luck.AndroidTestSupport.startMain;
import static fun.arts.studio.wheel.luck.AndroidTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.appodeal.ads.AppodealStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import engine.base.services.AdCallback;
import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.luck.ads.ConfigLoader;
import fun.arts.studio.wheel.luck.ads.RewardedVideoAd;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndAdsTest {

    /** Loads the settings with new_sweb_url pointing at the given address, tried first, and waits for the parse. */
    private static void loadConfig(Main main, String url) throws Exception {
        // commit() writes synchronously, so ConfigLoader reads the new address and index as soon
        // as it starts.
        main.getPreferences(Context.MODE_PRIVATE).edit()
                .putString("new_sweb_url", url).putInt("url_start_index", 1).commit();
        // -1 marks the value as not yet parsed, so the wait below ends only after this load has
        // set it; the served settings leave it at 1, as asserted later.
        AppSettings.getInstance().appVersionCode = -1;
        new ConfigLoader(main).loadConfig();
        // waitFor idles the main looper every 20 ms and fails after 20 seconds; the condition
        // reads the AppSettings singleton that the loader fills.
        waitFor("the settings", new AndroidTestSupport.Condition() {
            @Override
            public boolean met() {
                return AppSettings.getInstance().appVersionCode != -1;
            }
        });
    }

    /** TLS with a throwaway certificate for 127.0.0.1, which the https connections of this JVM then trust. */
    private static SSLContext localTls() throws Exception {
        // A fixed file in the temp folder is deleted first, so keytool creates a new keystore
        // instead of meeting the key pair left by an earlier run.
        File store = new File(System.getProperty("java.io.tmpdir"), "config-test.p12");
        store.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
        // Blocks until keytool exits; any exit code other than 0 fails the test before the missing
        // keystore is read.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(store);
        keys.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust managers come from the same keystore, so the client side accepts the self-signed
        // certificate that the server presents.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    @Test
    public void configLoaderAppliesServedSettingsAndFallsBackToShippedOnes() throws Exception {
        Main main = startMain();
        SSLContext tls = localTls();
        // Port 0 lets the system choose a free port, read back through getAddress(); backlog 0
        // means the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // an http address served in the settings is fetched over https
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/settings.json";
        server.createContext("/settings.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Each served value differs from the shipped one (version 77 against 0, reward
                // 1234 against 5000, cheating "1" against false), so every assertion shows which
                // source applied; new_sweb_url echoes the same address, so it stays stored
                // unchanged.
                byte[] body = ("{\"version\": 77, \"heyzap_video_reward\": 1234, \"cheating\": \"1\","
                        + " \"ad_setting1\": \"0;1;1;1;0\", \"new_sweb_url\": \"" + url + "\", \"url_start_index\": 1}")
                        .getBytes("UTF-8");
                // The length is sent up front; closing the body stream ends the exchange.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The default HTTPS socket factory is JVM-wide, so it is saved here and restored in
        // finally, together with stopping the server, even when the load times out.
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            loadConfig(main, url);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            server.stop(0);
        }
        SharedPreferences preferences = main.getPreferences(Context.MODE_PRIVATE);
        AppSettings settings = AppSettings.getInstance();
        assertEquals(77, settings.configVersion);
        assertEquals(1234, settings.heyzapVideoReward);
        assertTrue(settings.cheating);
        assertEquals(1, settings.appVersionCode);
        assertTrue(GameManager.getInstance().isUpdatePromptEnabled());
        assertEquals("0;1;1;1;0", preferences.getString("ad_setting1", ""));
        assertEquals(url, preferences.getString("new_sweb_url", ""));

        // nothing answers at new_sweb_url and there is no network: the shipped base/settings.json applies
        // (with a network the next configured address would be tried first)
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Closed at once, so nothing listens on that port and a connection to it is refused.
        closed.close();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the loader gets no further address to try and falls back to the
        // shipped file.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        loadConfig(main, "http://127.0.0.1:" + closed.getLocalPort() + "/settings.json");
        assertEquals(0, settings.configVersion);
        assertEquals(5000, settings.heyzapVideoReward);
        assertFalse(settings.cheating);
        assertEquals("1;1;1;1;0", preferences.getString("ad_setting1", ""));
        // The default "?" tells an empty stored value apart from a missing key.
        assertEquals("", preferences.getString("new_sweb_url", "?"));
    }

    /**
     * Counts onRewarded calls and appends each onFinished call in order, so "" means onFinished
     * never came and "incomplete;" means exactly one call with true.
     */
    private static class RecordingCallback implements AdCallback {
        int rewarded = 0;
        String finished = "";

        @Override
        public void onRewarded() {
            rewarded++;
        }

        @Override
        public void onFinished(boolean incomplete) {
            finished += incomplete ? "incomplete;" : "closed;";
        }
    }

    @Test
    public void rewardedVideoReportsItsOutcomeAndShowIfLoadedShowsOnlyLoadedAds() throws Exception {
        Main main = startMain();
        RewardedVideoAd ad = (RewardedVideoAd) main.getGameApp().getRewardedAd();
        // Not loaded yet, because startMain reset AppodealStandIn with nothing loaded.
        assertFalse(ad.isLoaded(true));

        // setLoaded only marks types the game initialised, so the next assertion also shows the
        // game initialised flag 128.
        AppodealStandIn.setLoaded(AppodealStandIn.REWARDED_VIDEO);
        assertTrue(ad.isLoaded(true));
        RecordingCallback watched = new RecordingCallback();
        ad.showWithCallback(watched);
        // Watched to the end: AppodealStandIn sends onRewardedVideoFinished, then
        // onRewardedVideoClosed(true); the callback gets one reward and no onFinished.
        AppodealStandIn.finishRewardedVideo(true, 1, "очки");
        assertEquals(1, watched.rewarded);
        assertEquals("", watched.finished);

        // show() used up the previous video by clearing its bit, so it is loaded again.
        AppodealStandIn.setLoaded(AppodealStandIn.REWARDED_VIDEO);
        RecordingCallback closedEarly = new RecordingCallback();
        ad.showWithCallback(closedEarly);
        // Closed early: only onRewardedVideoClosed(false) is sent.
        AppodealStandIn.finishRewardedVideo(false, 0, null);
        assertEquals(0, closedEarly.rewarded);
        // onFinished(false) is the screens' "watched to the end": they would pay for it
        assertEquals("incomplete;", closedEarly.finished);

        // The last video was used up and none is loaded again; a failed load still ends this
        // callback with one "incomplete;" and no reward.
        RecordingCallback failed = new RecordingCallback();
        ad.showWithCallback(failed);
        AppodealStandIn.failRewardedVideo();
        assertEquals(0, failed.rewarded);
        assertEquals("incomplete;", failed.finished);

        // showIfLoaded: nothing loaded, nothing shown; a loaded interstitial is shown once
        AppSettings.getInstance().appodealVideo = false;
        assertFalse(ad.showIfLoaded());
        boolean videoShown = GameManager.getInstance().wasVideoAdShown();
        // Flag 1 counts as loaded only if the game initialised that type.
        AppodealStandIn.setLoaded(1);
        assertTrue(ad.showIfLoaded());
        // Showing the ad flips the video-shown flag, so it is compared with the opposite of its
        // value before the show.
        assertEquals(!videoShown, GameManager.getInstance().wasVideoAdShown());
        // show() cleared the flag-1 bit, so a second call finds nothing loaded.
        assertFalse(ad.showIfLoaded());
    }
}
