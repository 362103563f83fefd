package com.zw.zuji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.m.user.UserManager;
import com.my.ui.AgreementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import backend.BackendStub;

/**
 * Base of the app's tests: each test gets the backend stand-in on the port the app's host strings
 * name, and a fresh app, with the singletons of the previous test dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendStub server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = BackendStub.start(18080);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServerAndDropSingletons() throws Exception {
        server.stop();
        for (String root : new String[]{"src/main/java", "stubs"}) {
            try (Stream<Path> files = Files.walk(Paths.get(root))) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                    String name = Paths.get(root).relativize(f).toString().replace('/', '.').replaceAll("\\.java$", "");
                    if (name.equals("com.lf.app.App") || name.startsWith("backend.")) continue;
                    String src = new String(Files.readAllBytes(f));
                    for (Field field : Class.forName(name, false, getClass().getClassLoader()).getDeclaredFields()) {
                        int m = field.getModifiers();
                        // A field given a value where it is declared (a registry, a constant list) is kept.
                        boolean declaredWithValue = Pattern.compile("static[^;{}()]*\\b" + field.getName() + "\\s*=[^=]").matcher(src).find();
                        if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.getType().isPrimitive() && !declaredWithValue) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            }
        }
    }

    /** What a user does on the first start: accepts the agreement, on which MyApplication runs init(). */
    protected void agree() {
        Robolectric.buildActivity(AgreementActivity.class).setup().get().onAgree(null);
        idle();
    }

    /** One-tap login as the login screen does it, through UserManager and the backend. */
    protected void login() {
        UserManager.getInstance(app).loginByToken("test-token");
        waitFor(() -> UserManager.getInstance().isLogin());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back to it). */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether all of v is on the screen, clipped by nothing. */
    protected static boolean fullyShown(View v) {
        Rect r = new Rect();
        return v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
    }

    /** The texts a person sees under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
