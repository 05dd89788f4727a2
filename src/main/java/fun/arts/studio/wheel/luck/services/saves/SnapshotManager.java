/*
 * Keeps two cloud save snapshots in step with local stores: an inventory snapshot merged with
 * Blocklist and a question snapshot merged with QuestionStore. sync, the public entry point, runs
 * the chosen merges on an AsyncTask background thread. Each merge blocks with await while it opens
 * its snapshot, resolves conflicts through resolveConflict, merges the cloud contents into the
 * local store, writes the exported local state back and commits. The single instance holds the
 * activity and API client from init, plus a progress dialog tied to that activity. GameSpeed's
 * cloud-synced flag is set after each background run, and its questions-synced flag only after a
 * successful question commit.
 */
package fun.arts.studio.wheel.luck.services.saves;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import engine.base.ErrorLogger;

import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.logic.data.Blocklist;
import fun.arts.studio.core.game.logic.data.QuestionStore;
import fun.arts.studio.wheel.game.core.manager.GameSpeed;
import fun.arts.studio.wheel.luck.Main;

public class SnapshotManager {

    private static SnapshotManager instance = null;
    private Main game;
    private GoogleApiClient apiClient;
    /**
     * Set while resolveConflict makes its one extra resolution pass after repeated conflicts, so a
     * nested call that fails the same way gives up instead of retrying again.
     */
    private boolean conflictRetried = false;
    /**
     * Built on the activity given to init; showProgress creates it on first use and reuses it
     * afterwards.
     */
    private ProgressDialog progressDialog;

    public static SnapshotManager getInstance() {
        if (instance == null) {
            instance = new SnapshotManager();
        }
        return instance;
    }

    private SnapshotManager() {
    }

    /**
     * When the activity changes, the old dialog is only forgotten, not dismissed.
     */
    public void init(Main game, GoogleApiClient apiClient) {
        if (this.game != game) {
            progressDialog = null; // окно ожидания принадлежало прежней активности
        }
        this.game = game;
        this.apiClient = apiClient;
    }

    /**
     * Blocks the calling thread through await and calls itself again; returns the open snapshot to
     * use, or null when none can be obtained. Status OK or contents-unavailable returns the
     * result's snapshot directly. A conflict picks the newer of the two versions by last-modified
     * time, with ties keeping the local one, resolves with it, and passes the new result back in.
     * retryNumber counts passes and is raised first, so a call starting at 0 runs as pass 1.
     */
    private Snapshot resolveConflict(Snapshots.OpenSnapshotResult openSnapshotResult, int retryNumber) {
        // Resolve the conflict by choosing the snapshot that was modified most recently.
        retryNumber += 1;
        int status = openSnapshotResult.getStatus().getStatusCode();

        Gdx.app.log("Gdx|resolveConflict", "status=" + status);

        Snapshot resultSnapshot = null;
        if (status == 0) { // STATUS_OK
            resultSnapshot = openSnapshotResult.getSnapshot();
        } else if (status == 4002) { // snapshot contents unavailable
            // Rather than ask the user what to do, default to returning the locally saved copy.
            resultSnapshot = openSnapshotResult.getSnapshot();
        } else if (status == 4004) { // snapshot conflict; any other error leaves no snapshot
            Snapshot mSnapshot = openSnapshotResult.getSnapshot(); // The local version of the snapshot
            Snapshot mSnapshotConflict =
                    openSnapshotResult.getConflictingSnapshot(); // The conflicting version of the snapshot
            // Resolve the conflict; we'll just choose the most recently modified version.
            long localLastModifiedTimestamp = mSnapshot.getMetadata().getLastModifiedTimestamp();
            long conflictLastModifiedTimestamp = mSnapshotConflict.getMetadata().getLastModifiedTimestamp();
            Gdx.app.log("Gdx|resolveConflict", "timeLocal=" + localLastModifiedTimestamp);
            Gdx.app.log("Gdx|resolveConflict", "timeConflicted=" + conflictLastModifiedTimestamp);
            Snapshot snapshot;
            if (localLastModifiedTimestamp < conflictLastModifiedTimestamp) {
                snapshot = mSnapshotConflict;
            } else{
                snapshot = mSnapshot;
            }


            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            Snapshots.OpenSnapshotResult resolvedResult = Games.Snapshots.resolveConflict(apiClient, openSnapshotResult.getConflictId(), snapshot).await();
            // Recurses while fewer than 3 passes have run, or at any pass when the new status is
            // not a conflict. Passes 1 and 2 always recurse; from pass 3 on, only a repeated
            // conflict (4004) falls through to the fallback below.
            if (retryNumber < 3 || resolvedResult.getStatus().getStatusCode() != 4004) {
                resultSnapshot = resolveConflict(resolvedResult, retryNumber);
            } else {
                Gdx.app.log("Gdx|resolveConflict", "Could not resolve snapshot conflicts");
                mSnapshot = resolvedResult.getSnapshot();
                mSnapshotConflict = resolvedResult.getConflictingSnapshot();
                // Both strings stay empty when a snapshot or its contents is missing or cannot be
                // read. The choice of snapshot below checks the local one.
                String localStateStr = "";
                String conflictStateStr = "";
                try{
                    try{
                        if(mSnapshot != null && mSnapshot.getSnapshotContents() != null) {

                            byte[] array = mSnapshot.getSnapshotContents().readFully();
                            String tempState = new String(array);
                            localStateStr = GameAssets.getInstance().getByteTable().decode(tempState);
                            Gdx.app.log("Gdx|Inventory|merge", "localState=" + localStateStr);
                        }
                    }catch (Exception e) {
                        Gdx.app.log("Gdx|resolveConflict", "Load or merge failed.", e);
                        ErrorLogger.log(e);
                    }
                    try{
                        if (mSnapshotConflict != null && mSnapshotConflict.getSnapshotContents() != null) {
                            byte[] array = mSnapshotConflict.getSnapshotContents().readFully();
                            String temp = new String(array);
                            conflictStateStr = GameAssets.getInstance().getByteTable().decode(temp);
                            Gdx.app.log("Gdx|Inventory|merge", "conflictState=" + conflictStateStr);
                        }
                    }catch (Exception e) {
                        Gdx.app.log("Gdx|resolveConflict", "Load or merge failed.", e);
                        ErrorLogger.log(e);
                    }

                }catch (Exception e){
                    ErrorLogger.log(new Throwable("Could not resolve snapshot conflicts"));
                    return null;
                }

                // Only one extra resolution is tried. The flag stays set during the nested
                // resolveConflict, so if that call reaches this branch too, it logs both states
                // and returns null. The flag is reset afterwards so later syncs can retry.
                if (!conflictRetried) {
                    conflictRetried = true;
                    //при потере записи из за конфликта, если в текущем стейте что то записано - приоритеты отдаём ему.
                    Snapshot currentSnapshot = !localStateStr.isEmpty() ? mSnapshot : mSnapshotConflict;
                    openSnapshotResult = Games.Snapshots.resolveConflict(apiClient, resolvedResult.getConflictId(), currentSnapshot).await();
                    resultSnapshot = resolveConflict(openSnapshotResult,retryNumber);
                    conflictRetried = false;
                } else {
                    ErrorLogger.logKeyValue("local_state", localStateStr);
                    ErrorLogger.logKeyValue("conflict_state", conflictStateStr);
                    ErrorLogger.log(new Throwable("Could not resolve snapshot conflicts"));
                    return null;
                }

            }
        }
        return resultSnapshot;
    }

    /**
     * Returns true only when the commit succeeds. A failed open that is not a conflict, or a
     * conflict that cannot be resolved, returns false without merging. A failed read or merge
     * discards the snapshot and returns false.
     */
    private boolean mergeInventory() {
        try {
            // The true argument creates the snapshot when it does not exist yet.
            Snapshots.OpenSnapshotResult resultInventory = Games.Snapshots.open(apiClient, "PoleChudesInventory", true).await();

            Snapshot snapshotInventory = null;

            if (!resultInventory.getStatus().isSuccess()) {
                Gdx.app.log("Gdx|mergeInventory", "Could not open Snapshot StatusCode=" + resultInventory.getStatus().getStatusCode() + " StatusMessage=" + resultInventory.getStatus().getStatusMessage());
                // 4004: snapshot conflict
                if (resultInventory.getStatus().getStatusCode() == 4004) {
                    snapshotInventory = resolveConflict(resultInventory, 0);
                    if (snapshotInventory == null) {
                        return false;
                    }
                }
            } else {
                snapshotInventory = resultInventory.getSnapshot();
            }
            if (snapshotInventory == null) {
                return false;
            }
            if (snapshotInventory != null) {
                try {
                    byte[] array = snapshotInventory.getSnapshotContents().readFully();
                    String temp = new String(array);
                    // Cloud contents are merged into the local Blocklist first, so the export
                    // below writes the combined state back.
                    Blocklist.getInstance().mergeState(temp);
                } catch (Exception e) {
                    Gdx.app.log("Gdx|mergeInventory", "Load or merge failed.", e);
                    ErrorLogger.log(e);
                    Games.Snapshots.discardAndClose(apiClient, snapshotInventory);
                    return false;

                }
            }


            // Save and commit inventory
            String save = Blocklist.getInstance().exportState();
            // An empty export leaves the contents as they were read, but the snapshot is still
            // committed.
            if (!save.isEmpty()) {
                // Inventory state is encoded with the asset byte table before writing; the
                // question state in mergeQuestionsFall is written without encoding.
                save = GameAssets.getInstance().getByteTable().encode(save);
                snapshotInventory.getSnapshotContents().writeBytes(save.getBytes());
            } else {
                Gdx.app.log("Gdx|mergeInventory", "save is empty");
            }
            // Copies the existing metadata unchanged, so only the contents differ in the commit.
            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().fromMetadata(snapshotInventory.getMetadata()).build();
            Snapshots.CommitSnapshotResult resultCommit = Games.Snapshots.commitAndClose(apiClient, snapshotInventory, metadataChange).await();
            if (!resultCommit.getStatus().isSuccess()) {
                Gdx.app.log("Gdx|mergeInventory", "Failed to commit Snapshot. StatusCode=" + resultCommit.getStatus().getStatusCode() + " StatusMessage=" + resultCommit.getStatus().getStatusMessage());
            } else {
                Gdx.app.log("Gdx|mergeInventory", "Success! StatusCode=" + resultInventory.getStatus().getStatusCode());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

        return false;
    }

    /**
     * Follows the same open, resolve, merge, export and commit steps as mergeInventory, applied to
     * QuestionStore, exporting with exportState(true) and no encoding. It returns true only on a
     * successful commit.
     */
    private boolean mergeQuestionsFall() {
        try {
            Snapshots.OpenSnapshotResult resultQuestions = Games.Snapshots.open(apiClient, "PoleChudesQuestionsFall", true).await();

            Snapshot snapshotFall;

            if (!resultQuestions.getStatus().isSuccess()) {
                Gdx.app.log("Gdx|mergeQuestionsFall", "Could not open Snapshot StatusCode=" + resultQuestions.getStatus().getStatusCode() + " StatusMessage=" + resultQuestions.getStatus().getStatusMessage());
                // 4004: snapshot conflict
                snapshotFall = resultQuestions.getStatus().getStatusCode() == 4004 ? resolveConflict(resultQuestions, 0) : null;
                if (snapshotFall == null) {
                    return false;
                }
            } else {
                snapshotFall = resultQuestions.getSnapshot();
            }
            try {
                byte[] array = snapshotFall.getSnapshotContents().readFully();
                String temp = new String(array);
                QuestionStore.getInstance().mergeState(temp);
            } catch (Exception e) {
                Gdx.app.log("Gdx|mergeQuestionsFall", "Load or merge failed.", e);
                ErrorLogger.log(e);
                Games.Snapshots.discardAndClose(apiClient, snapshotFall);
                return false;
            }


            // Save and commit the asked questions
            String save = QuestionStore.getInstance().exportState(true);
            if (!save.isEmpty()) {
                snapshotFall.getSnapshotContents().writeBytes(save.getBytes());
            } else {
                Gdx.app.log("Gdx|mergeQuestionsFall", "save is empty");
            }
            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().fromMetadata(snapshotFall.getMetadata()).build();
            Snapshots.CommitSnapshotResult resultCommit = Games.Snapshots.commitAndClose(apiClient, snapshotFall, metadataChange).await();
            if (!resultCommit.getStatus().isSuccess()) {
                Gdx.app.log("Gdx|QuestionFallState", "Failed to commit Snapshot. StatusCode=" + resultCommit.getStatus().getStatusCode() + " StatusMessage=" + resultCommit.getStatus().getStatusMessage());
            } else {
                Gdx.app.log("Gdx|QuestionFallState", "Success!");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

        return false;
    }

    /**
     * Does nothing unless init has run and the client is connected. The selected merges run one
     * after the other on the AsyncTask thread. doInBackground always returns true, so the
     * cloud-synced flag is set after every run whatever the merges returned, while the
     * questions-synced flag needs a successful question commit.
     */
    public void sync(final boolean inventory, final boolean questions) {
        if (game == null || apiClient == null || !apiClient.isConnected()) return;
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                if (inventory) {
                    mergeInventory();
                }
                if (questions) {
                    if (mergeQuestionsFall()) {
                        GameSpeed.getInstance().setQuestionsSynced(true);
                    }
                }
                return true;
            }

            @Override
            protected void onPreExecute() {
                // The wait dialog appears only for an inventory sync while GameSpeed reports no
                // cloud sync yet.
                if (inventory && !GameSpeed.getInstance().isCloudSynced()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress("Пожалуйста, подождите...");
                        }
                    });
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    GameSpeed.getInstance().setCloudSynced(true);
                }
                // hideProgress dismisses only a dialog that is showing, so it has no effect when
                // none was opened.
                hideProgress();
            }
        }.execute();


    }

    /**
     * Reuses one indeterminate dialog for the current activity and only updates its message.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(game);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void hideProgress(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
