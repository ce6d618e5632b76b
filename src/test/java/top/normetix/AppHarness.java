package top.normetix;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import console.Console;
import console.DartSide;
import console.Stands;
import top.normetix.client.MainActivity;
import unnamed.AppLock;
import unnamed.BaseActivity;

/**
 * Starts the app as the console does (the Application, then MainActivity and its engine) and
 * attaches the Dart side, so each test drives a job through its channel.
 */
public abstract class AppHarness {

    protected ActivityController<? extends Activity> app;
    protected DartSide dart;
    protected Application context;

    @Before
    public final void startApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // WorkManager and androidx.startup keep their instances in statics as well; a new process
        // starts without them (Stands.install starts them again).
        for (String[] field : new String[][]{{"androidx.startup.AppInitializer", "sInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}, {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider caches each authority's roots, which name the previous test's data folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        restartApplication();
        app = Console.startApp();
        dart = new DartSide(BaseActivity.currentEngine.getDartExecutor());
    }

    @After
    public final void stopApp() {
        app.pause().stop().destroy();
        Stands.uninstall();
        if (androidx.work.impl.WorkManagerImpl.isInitialized()) {
            // Closed after WorkManager's queued tasks, as the process ends.
            androidx.work.impl.WorkManagerImpl work = androidx.work.impl.WorkManagerImpl.getInstance();
            work.getWorkTaskExecutor().executeOnTaskThread(work.getWorkDatabase()::close);
        }
    }

    /**
     * The app lock keeps its state in statics, which outlive one test in Robolectric's sandbox:
     * clear them and run the Application's start again, as a new process would.
     */
    protected void restartApplication() {
        AppLock.prefs = null;
        AppLock.locked = false;
        AppLock.retryAtMillis = 0L;
        AppLock.verifying = false;
        AppLock.pausedAtMillis = -1L;
        AppLock.resumedCount = 0;
        context.onCreate();
    }

    protected MainActivity activity() {
        return (MainActivity) app.get();
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Seals a push payload as the server does: standard Base64 of IV(12), AES-256-GCM ciphertext and tag. */
    protected static String sealPush(byte[] key, String json) throws Exception {
        byte[] iv = new byte[12];
        new java.security.SecureRandom().nextBytes(iv);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                new javax.crypto.spec.GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        byte[] blob = java.util.Arrays.copyOf(iv, 12 + sealed.length);
        System.arraycopy(sealed, 0, blob, 12, sealed.length);
        return java.util.Base64.getEncoder().encodeToString(blob);
    }

    /** Saves a signed-in session the way the app stores it. */
    protected void saveSession(long user, long device) throws Exception {
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("userId", String.valueOf(user));
        session.put("deviceId", String.valueOf(device));
        session.put("active", true);
        session.put("autoApproveAtUnix", "0");
        session.put("token", "token-" + user);
        session.put("emailAvailable", false);
        Console.saveSession(context, session);
    }
}
