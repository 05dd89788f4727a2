package fun.arts.studio.wheel.luck;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.AppodealStandIn;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.android.gms.standin.PlayGamesStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import fun.arts.studio.GdxTestSupport;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;

/**
 * The Android launcher under Robolectric. libGDX's own start (initializeForView) stops there at EGL, after
 * Main has created and wired its objects; Gdx.app, Gdx.files and Gdx.net then come from the headless
 * application of GdxTestSupport, and the test sets the UI handler that initialize() would have set.
 */
final class AndroidTestSupport {

    /**
     * A check that waitFor polls; an exception from met() propagates out of waitFor and ends the
     * wait.
     */
    interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Set after the first load, so later startMain calls in the same class loader skip
     * loadCatalog.
     */
    private static boolean catalogLoaded = false;

    private AndroidTestSupport() {
    }

    /** A fresh device (signed out, no gifts, no ads loaded) and a Main created on it. */
    static Main startMain() throws Exception {
        // Makes GdxNativesLoader.load() do nothing; it has to be set before
        // GdxTestSupport.start().
        GdxNativesLoader.disableNativesLoading = true;
        // the headless preferences of these tests get their own folder (HeadlessFiles reads user.home once)
        String home = System.getProperty("user.home");
        System.setProperty("user.home", new File(home, "android").getPath());
        try {
            GdxTestSupport.start();
        } finally {
            // Restored in finally, so the rest of the run sees the real home even if start()
            // throws.
            System.setProperty("user.home", home);
        }
        PlayGamesStandIn.reset();
        AppodealStandIn.reset();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
        try {
            controller.create();
            // Reaching this means create() returned normally, a case these helpers do not prepare
            // for.
            fail("libGDX graphics were not expected to start under Robolectric");
        } catch (LinkageError expected) {
            // AndroidGraphics needs EGL, which Robolectric lacks (UnsatisfiedLinkError, later NoClassDefFoundError)
        }
        Main main = controller.get();
        main.handler = new Handler(Looper.getMainLooper());
        if (!catalogLoaded) {
            ItemCatalog.getInstance().loadCatalog();
            catalogLoaded = true;
        }
        return main;
    }

    /** The ids of the first n items of the catalog. */
    static int[] itemIds(int n) {
        int[] ids = new int[n];
        int found = 0;
        // Ids are probed from 0 to 99999; if fewer than n exist, the rest of the array stays 0.
        for (int id = 0; found < n && id < 100000; id++) {
            if (ItemCatalog.getInstance().getItem(id) != null) {
                ids[found++] = id;
            }
        }
        return ids;
    }

    /** Runs the main looper's due tasks until the condition holds (background work may take a moment). */
    static void waitFor(String what, Condition condition) throws Exception {
        // The deadline is 20 s. The condition is always checked at least once, and once more after
        // the deadline, before the test fails.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
