package engine.base;

import com.badlogic.gdx.Gdx;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records caught, non-fatal errors; the caller carries on. Key/value pairs given with
 * {@link #logKeyValue(String, String)} are attached to the next report. Safe to call from any thread
 * (the Android callbacks and background tasks call it too): it never touches scene2d or GL.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";
    private static final Map<String, String> pendingValues = new LinkedHashMap<String, String>();

    private ErrorLogger() {
    }

    /** Remembers a value that describes the error reported next. */
    public static void logKeyValue(String key, String value) {
        synchronized (pendingValues) {
            pendingValues.put(key, value);
        }
    }

    /** Reports a caught error together with the values remembered since the last report. */
    public static void log(Throwable t) {
        StringBuilder report = new StringBuilder();
        synchronized (pendingValues) {
            for (Map.Entry<String, String> e : pendingValues.entrySet()) {
                report.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
            }
            pendingValues.clear();
        }
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            report.append(trace);
        }
        if (Gdx.app != null) {
            Gdx.app.error(TAG, report.toString());
        } else {
            System.err.println(TAG + ": " + report);
        }
    }
}
