package engine.base;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;

import engine.base.services.AchievementClient;
import engine.base.services.AdLifecycle;
import engine.base.services.InterstitialAdProvider;
import engine.base.services.RewardedAdProvider;

/**
 * A libGDX {@link Game} of {@link GameContext} screens that also holds what the screens share: the one
 * {@link Preferences} store of all saved state and the platform services. The launcher (Android's Main,
 * the desktop launcher, a test) hands the services in through the setters before the game starts.
 */
public class ScreenGame extends Game {

    /** The name of the preferences store of all saved state. */
    public static final String PREFERENCES_NAME = "fun.arts.studio.wheel.luck";

    private Preferences preferences;

    private AchievementClient achievementClient;
    private RewardedAdProvider rewardedAd;
    private InterstitialAdProvider interstitialAd;
    private AdLifecycle bannerAd;
    private Runnable servicesCallback;
    private AchievementClient.SignInListener signInListener;
    private AchievementClient.InvitationListener invitationListener;

    public ScreenGame() {
        super();
    }

    /** Sets up what every screen relies on: the back key is the game's (each screen's onBackPressed()). */
    @Override
    public void create() {
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        getPreferences();
    }

    /** The one store of all saved state, opened on first use. */
    public Preferences getPreferences() {
        if (preferences == null) {
            preferences = Gdx.app.getPreferences(PREFERENCES_NAME);
        }
        return preferences;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (preferences != null) {
            preferences.flush();
        }
    }

    public AchievementClient getAchievementClient() {
        return achievementClient;
    }

    public void setAchievementClient(AchievementClient achievementClient) {
        this.achievementClient = achievementClient;
    }

    /** The rewarded video provider; null when the platform has none. */
    public RewardedAdProvider getRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAdProvider rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    /** The interstitial provider; null when the platform has none. */
    public InterstitialAdProvider getInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAdProvider interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /** The banner host; null when the platform has none. */
    public AdLifecycle getBannerAd() {
        return bannerAd;
    }

    public void setBannerAd(AdLifecycle bannerAd) {
        this.bannerAd = bannerAd;
    }

    /** Run when the game screen shows while the services are available; may be null. */
    public Runnable getServicesCallback() {
        return servicesCallback;
    }

    public void setServicesCallback(Runnable servicesCallback) {
        this.servicesCallback = servicesCallback;
    }

    /** Told of the result of a Play Games sign-in; may be null. */
    public AchievementClient.SignInListener getSignInListener() {
        return signInListener;
    }

    /** Told of an invitation to an online room. */
    public AchievementClient.InvitationListener getInvitationListener() {
        return invitationListener;
    }

    public void setInvitationListener(AchievementClient.InvitationListener invitationListener) {
        this.invitationListener = invitationListener;
    }
}
