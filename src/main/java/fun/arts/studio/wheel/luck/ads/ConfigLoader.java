/*
 * Fetches remote JSON settings over HTTP, trying two URLs in turn, and falls back to the bundled
 * base/settings.json when both fail or the device is offline. Callers start it with loadConfig.
 * libGDX then reports to handleHttpResponse, failed or cancelled, and the first two either pop the
 * next URL and retry or read the local file. Every successful read goes through parseConfig, which
 * fills the AppSettings singleton. It also saves the URL override and start index to preferences,
 * so they set the URL order on the next launch.
 */
package fun.arts.studio.wheel.luck.ads;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.StreamUtils;

import engine.base.ErrorLogger;

import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.luck.Main;

import java.io.InputStream;
import java.util.Stack;

public class ConfigLoader implements Net.HttpResponseListener{

    private String[] urls = new String[]{
            "https://config-primary.example/config.xml",
            "https://config-backup.example/config.json"
    };

    /**
     * Holds the URLs still to try. loadConfig pops from the top, so the URL pushed last is tried
     * first. It starts with two entries and is never refilled.
     */
    private Stack<String> urlStack = new Stack<String>();

    private Main main;

    private String currentUrl;
    private Net.HttpRequest request;

    public ConfigLoader(Main main){
        this.main = main;

        String newSwebURL = main.getPreferences(Context.MODE_PRIVATE).getString("new_sweb_url","");

        if(!newSwebURL.isEmpty()) {
            Gdx.app.log("Gdx", "newSwebURL=" + newSwebURL);
            urls[1] = newSwebURL.replaceFirst("^http://", "https://");
        }

        int startIndex = main.getPreferences(Context.MODE_PRIVATE).getInt("url_start_index",0);

        // Example: a saved index of 1 pushes urls[0] and then urls[1], so urls[1] is popped and
        // tried first. An index of 0, or any other value, tries urls[0] first.
        if(startIndex == 1) {
            urlStack.push(urls[0]);
            urlStack.push(urls[1]);
        } else {
            urlStack.push(urls[1]);
            urlStack.push(urls[0]);
        }
    }

    /**
     * Precondition: urlStack must not be empty, or Stack.pop throws EmptyStackException; both
     * retry paths check empty() first. The request is asynchronous, and its result arrives in
     * handleHttpResponse or failed.
     */
    public void loadConfig() {
        currentUrl = urlStack.pop();
        Gdx.app.log("Gdx", "Try load config from "+currentUrl);

        request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(currentUrl);
        request.setContent(null);

        Gdx.net.sendHttpRequest(request, this);
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatus().getStatusCode();
        Gdx.app.log("Gdx|ConfigLoader", "statusCode="+statusCode);

        // Any status other than 200 counts as a failure, including other 2xx codes. The next URL
        // is tried, and after the last one the bundled file is parsed.
        if (statusCode != HttpStatus.SC_OK) {
            Gdx.app.log("Gdx", "An error ocurred since statusCode is not OK. statusCode="+statusCode);

            ErrorLogger.log(new Throwable("Error load config from "+currentUrl+" statusCode="+statusCode));
            if(!urlStack.empty()) {
                loadConfig();
            } else {
                loadLocalConfig();
            }
        } else {
            parseConfig(httpResponse.getResultAsStream());
        }
    }

    /**
     * Reads the bundled file through the same parser. Any exception, including a parse error, is
     * only printed, and AppSettings keeps its current values. The finally block closes the stream
     * either way.
     */
    private void loadLocalConfig() {
        InputStream inputStream = null;
        try {
            inputStream = Gdx.files.internal("base/settings.json").read();
            parseConfig(inputStream);
        }  catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(inputStream != null) {
                StreamUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * A key missing from the JSON takes the default written beside it. Malformed JSON throws from
     * here: out of handleHttpResponse, or into the catch in loadLocalConfig.
     */
    private void parseConfig(InputStream inputStream) {
        Gdx.app.log("Gdx|ConfigLoader", "PARSE STARTED");
        JsonReader json = new JsonReader();
        JsonValue base = json.parse(inputStream);

        // The constructor reads this on the next launch, so storing an empty value removes a
        // previous override.
        String newSwebURL = base.getString("new_sweb_url","");
        main.getPreferences(Context.MODE_PRIVATE).edit().putString("new_sweb_url",newSwebURL).apply();

        int startUrlIndex = base.getInt("url_start_index",0);
        main.getPreferences(Context.MODE_PRIVATE).edit().putInt("url_start_index",startUrlIndex).apply();

        String adSetting1 = base.getString("ad_setting1", "1;1;1;1;0");
        main.getPreferences(Context.MODE_PRIVATE).edit().putString("ad_setting1",adSetting1).apply();
        AppSettings.getInstance().applyAdSetting(adSetting1);
        Gdx.app.log("Gdx|ConfigLoader", "ad_setting1="+adSetting1);

        String disableNetworks = base.getString("disable_networks", "inmobi");
        main.getPreferences(Context.MODE_PRIVATE).edit().putString("disable_networks",disableNetworks).apply();
        Gdx.app.log("Gdx|ConfigLoader", "disableNetworks="+disableNetworks);

        // Every key in SETTING_KEYS is applied, and a key absent from the JSON gets "0;0".
        for(String variable : AppSettings.SETTING_KEYS) {
            AppSettings.getInstance().applySetting(variable, base.getString(variable, "0;0"));
        }

        // A string flag is on only when its value is exactly "1"; any other value, or a missing
        // key, gives false.
        AppSettings.getInstance().cheating = base.getString("cheating", "0").equals("1");

        AppSettings.getInstance().configVersion = base.getInt("version", 0);

        AppSettings.getInstance().heyzapVideoReward = base.getInt("heyzap_video_reward", 5000);

        AppSettings.getInstance().mobilecoreAutohide = base.getInt("mobilecore_autohide", 2);

        AppSettings.getInstance().scoreNeedForSendLogs = base.getInt("score_need_for_send_logs", 990000);

        AppSettings.getInstance().scoreNeedForSendHacks = base.getInt("score_need_for_send_hacks", 0);

        AppSettings.getInstance().scoreLimitForCheaters = base.getInt("score_limit_for_cheaters", 0);

        AppSettings.getInstance().useGenderFromAvatar = base.getString("use_gender_from_avatar", "0").equals("1");

        AppSettings.getInstance().additionAd = base.getString("addition_ad", "");

        AppSettings.getInstance().appodealVideo = base.getBoolean("appodeal_video", false);

        AppSettings.getInstance().appodealRewardVideo = base.getBoolean("appodeal_reward_video", false);

        AppSettings.getInstance().appodealVideoMplayer = base.getBoolean("appodeal_video_mplayer", false);

        AppSettings.getInstance().heyzapVideo = base.getBoolean("heyzap_video", false);

        AppSettings.getInstance().techWorks = base.getBoolean("tech_works", false);

        AppSettings.getInstance().santaHat = base.getBoolean("santa_hat", false);

        AppSettings.getInstance().logSent = base.getBoolean("log_sent", false);

        AppSettings.getInstance().crossPromoMillion = base.getBoolean("cross_promo_million", false);

        AppSettings.getInstance().showAdOnExitRound = base.getBoolean("show_ad_on_exit_round", false);

        AppSettings.getInstance().showHyperAd = base.getBoolean("show_hyper_ad", false);

        AppSettings.getInstance().showRotateWheelPromo = base.getBoolean("show_rotate_wheel_promo", false);
        AppSettings.getInstance().showNewPoleChudesPromo = base.getBoolean("show_new_pole_chudes_promo", false);


        // Preferences are written only when the value differs from the one already in AppSettings.
        boolean newValue = base.getBoolean("rename_app", false);

        if(newValue != AppSettings.getInstance().renameApp) {
            AppSettings.getInstance().renameApp = newValue;
            main.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("rename_app", newValue).apply();
        }

        Gdx.app.log("Gdx", "newValue="+newValue);

        if(!AppSettings.getInstance().useGenderFromAvatar) {
            GameManager.getInstance().setAdStateListener(null);
        }

        // If the package lookup throws, configVersion is copied into appVersionCode instead, which
        // relies on configVersion being assigned earlier in this method.
        try {
            AppSettings.getInstance().appVersionCode = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            AppSettings.getInstance().appVersionCode = AppSettings.getInstance().configVersion;
        }

        Gdx.app.log("Gdx|ConfigLoader", "PARSE END");
    }

    @Override
    public void failed(Throwable t) {
        Gdx.app.log("Gdx|ConfigLoader", "failed " + t.getMessage());

        // When offline, the remaining URLs are skipped and the bundled file is read directly.
        // santaHat is set after parsing, so the GameManager default replaces whatever the file
        // gave.
        if(!GameManager.getInstance().getAchievementClient().isNetworkConnected()) {
            Gdx.app.log("Gdx|ConfigLoader", "failed NO INTERNET");
            loadLocalConfig();
            AppSettings.getInstance().santaHat = GameManager.defaultSantaHat();
        } else {
            ErrorLogger.log(new Throwable("Error load config from "+currentUrl+" "+t.getMessage()));
            if(!urlStack.empty()) {
                loadConfig();
            } else {
                loadLocalConfig();
            }
        }
    }

    /**
     * A cancelled request gets no retry and no local fallback, so the settings stay as they were.
     */
    @Override
    public void cancelled() {
        Gdx.app.log("Gdx|ConfigLoader", "cancelled");
    }
}
