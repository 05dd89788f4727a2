package fun.arts.studio.wheel.luck.services;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.plus.Plus;

/**
 * Вход в Google Play Игры через GoogleApiClient: клиент с нужными API, подключение при старте
 * активности, вход по просьбе игрока, приглашение, с которым открыта игра. Итог входа сообщается
 * слушателю (PlayServicesHandler).
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    /** Флаги клиентов: игры, Google+, сохранения в облаке (Drive). */
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;
    public static final int CLIENT_SNAPSHOT = 0x08;

    /** Код запроса экрана, которым Google исправляет неудачный вход. */
    static final int RC_RESOLVE = 9002;

    private static final String TAG = "GameHelper";

    private final Activity activity;
    private final int requestedClients;
    private GoogleApiClient apiClient;
    private GameHelperListener listener;
    private Invitation invitation;

    /** Подключаться при старте активности: игрок не отменял вход. */
    private boolean connectOnStart = true;
    /** Вход начат игроком: неудачу можно исправлять экраном Google. */
    private boolean userInitiatedSignIn = false;
    /** Идёт исправление входа (открыт экран Google). */
    private boolean resolving = false;

    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
        this.requestedClients = clientsToUse;
    }

    public void setup(GameHelperListener listener) {
        if (apiClient != null) {
            throw new IllegalStateException("GameHelper: setup() called twice");
        }
        this.listener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
        if ((requestedClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        if ((requestedClients & CLIENT_PLUS) != 0) {
            builder.addApi(Plus.API);
        }
        if ((requestedClients & CLIENT_SNAPSHOT) != 0) {
            builder.addApi(Drive.API);
        }
        apiClient = builder.build();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /** Приглашение в комнату, с которым открыта игра, или null. */
    public Invitation getInvitation() {
        return invitation;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    /** Активность стала видна: подключаемся, если игрок не отказался от входа. */
    public void onStart(Activity act) {
        if (connectOnStart && !isSignedIn()) {
            Log.d(TAG, "onStart: connecting");
            apiClient.connect();
        }
    }

    /** Активность скрыта: отключаемся. */
    public void onStop() {
        if (isSignedIn()) {
            Log.d(TAG, "onStop: disconnecting");
            apiClient.disconnect();
        }
    }

    /** Вход по просьбе игрока (кнопка): при неудаче можно показать экран Google. */
    public void beginSignIn() {
        if (isSignedIn()) {
            notifyListener(true);
            return;
        }
        connectOnStart = true;
        userInitiatedSignIn = true;
        apiClient.connect();
    }

    /** Соединение потеряно: подключаемся снова. */
    public void reconnect() {
        if (!isSignedIn()) {
            apiClient.connect();
        }
    }

    /** Итог экрана исправления входа; прочие запросы не трогает. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        resolving = false;
        if (resultCode == Activity.RESULT_OK) {
            apiClient.connect();
        } else {
            // игрок закрыл экран входа: больше не входим сами
            connectOnStart = false;
            userInitiatedSignIn = false;
            notifyListener(false);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");
        invitation = null;
        if (connectionHint != null) {
            Invitation inv = connectionHint.getParcelable("invitation");
            if (inv != null && inv.getInvitationId() != null) {
                invitation = inv;
            }
        }
        userInitiatedSignIn = false;
        notifyListener(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended cause=" + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed " + result);
        if (userInitiatedSignIn && !resolving && result.hasResolution()) {
            try {
                resolving = true;
                result.startResolutionForResult(activity, RC_RESOLVE);
                return;
            } catch (IntentSender.SendIntentException e) {
                resolving = false;
                Log.d(TAG, "resolution failed: " + e.getMessage());
            }
        }
        boolean reported = userInitiatedSignIn;
        userInitiatedSignIn = false;
        // неудача тихого подключения при старте — не отказ игрока: игра ещё предложит войти (SplashScreen)
        if (reported) {
            notifyListener(false);
        }
    }

    private void notifyListener(boolean success) {
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed();
        }
    }
}
