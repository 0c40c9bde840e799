package com.jalnelix.campus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.campus.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The app's host, not a test (README "Start the app"): a phone's screen and a hand under
 * Robolectric. Robolectric creates the Application from the manifest; AppStart starts the stand-in
 * and the launcher activity and grants the four permissions when the splash asks, as a user does.
 * Then it starts each activity the app starts,
 * runs the main looper as real time passes, and after each step prints the screen and saves it as
 * target/host/NN.png. Actions come from standard input, one a line: tap &lt;view id or text&gt;,
 * type &lt;view id&gt; &lt;text&gt;, back, wait &lt;seconds&gt;. Run with -Dtest=Host (its name keeps
 * it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Host {
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** An activity on the back stack and how it was started. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Screen caller;
        boolean resumed;
        boolean stopped;

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** The last activity started: its shadow reads the starts of all (the instrumentation's list). */
    private Activity last;
    private int step;
    private int toasts;
    private long clock;
    private final Set<Object> visible = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void run() throws Exception {
        ActivityController<? extends Activity> launcher = AppStart.launchUntilGranted();
        push(launcher, launcher.get().getIntent(), -1, null);
        while (shadowOf(launcher.get()).getNextStartedActivityForResult() != null) {
            // the permission dialog AppStart answered
        }
        clock = System.currentTimeMillis();
        pass(1000);
        show("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(input(), StandardCharsets.UTF_8));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                act(line);
            } catch (RuntimeException e) {
                System.out.println("! " + line + ": " + e.getMessage());
            }
            show(line);
        }
    }

    /** Surefire gives the test JVM a pipe of its own as System.in: the user's input is Maven's. */
    private static InputStream input() throws Exception {
        for (Optional<ProcessHandle> p = ProcessHandle.current().parent(); p.isPresent(); p = p.get().parent()) {
            if (p.get().info().commandLine().orElse("").contains("plexus.classworlds")) {
                return new FileInputStream("/proc/" + p.get().pid() + "/fd/0");
            }
        }
        return System.in;
    }

    private void act(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "tap":
                tap(find(line.substring(4).trim(), false));
                pass(1000);
                break;
            case "type":
                EditText field = (EditText) find(words[1], true);
                field.requestFocus();
                field.setText(words.length > 2 ? words[2] : "");
                field.setSelection(field.length());
                pass(300);
                break;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().activity().onBackPressed();
                }
                pass(1000);
                break;
            case "wait":
                pass((long) (Double.parseDouble(words[1]) * 1000));
                break;
            default:
                throw new IllegalArgumentException("no such action (tap, type, back, wait)");
        }
    }

    /** Runs the main looper as real time passes, starting and finishing activities as the app asks. */
    private void pass(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(now - clock, TimeUnit.MILLISECONDS);
            clock = now;
            transitions();
            if (!stack.isEmpty()) {
                appVisible(top().activity().getWindow().getDecorView());
            }
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                appVisible(shown.getWindow().getDecorView());
            }
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    /** The window manager's "app visible" for a window once shown (Fresco's drawees attach only then). */
    private void appVisible(View decor) {
        Object root = decor.getViewRootImpl();
        if (root != null && visible.add(root)) {
            ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        }
    }

    private void transitions() throws Exception {
        ShadowActivity shadow = shadowOf(last);
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            started.add(0, next);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screen caller = stack.isEmpty() ? null : top();
        for (ShadowActivity.IntentForResult next : started) {
            if (PERMISSIONS.equals(next.intent.getAction())) {
                allow(next.intent, caller);
            } else {
                start(next.intent, next.requestCode, caller);
            }
        }
        boolean finished = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.activity().isFinishing()) {
                stack.remove(i);
                if (screen.resumed) {
                    screen.controller.pause();
                }
                if (screen.requestCode >= 0 && stack.contains(screen.caller)) {
                    ShadowActivity finishing = shadowOf(screen.activity());
                    shadowOf(screen.caller.activity()).receiveResult(screen.intent,
                            finishing.getResultCode(), finishing.getResultIntent());
                }
                if (!screen.stopped) {
                    screen.controller.stop();
                }
                screen.controller.destroy();
                System.out.println("  (finished " + screen.activity().getClass().getSimpleName() + ")");
                finished = true;
            }
        }
        if (finished && !stack.isEmpty() && !top().resumed) {
            if (top().stopped) {
                top().controller.restart();
                top().stopped = false;
            }
            top().controller.resume();
            top().resumed = true;
        }
        if (finished) {
            // an activity may start another and finish (e.g. the shop check opening home), or
            // finish all below it while one starts: take what they started
            transitions();
        }
    }

    /** The system's permission dialog: the user taps "allow" for each. */
    private static void allow(Intent request, Screen caller) {
        String[] names = request.getStringArrayExtra(NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent result = new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        shadowOf(caller.activity()).receiveResult(request, Activity.RESULT_OK, result);
        System.out.println("  (permissions allowed: " + String.join(", ", names) + ")");
    }

    private void start(Intent intent, int requestCode, Screen caller) throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(packages);
        if (component == null) {
            System.out.println("  (no activity for " + intent + ")");
            return;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        Screen below = stack.isEmpty() ? null : top();
        if (below != null && below.activity().getClass() == type && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || packages.getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            top().controller.newIntent(intent);
            System.out.println("  (new intent to " + type.getSimpleName() + ")");
            return;
        }
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        push(Robolectric.buildActivity(type, intent).setup(), intent, requestCode, caller);
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void push(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Screen caller) {
        Screen screen = new Screen();
        screen.controller = controller;
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.caller = caller;
        screen.resumed = true;
        stack.add(screen);
        last = controller.get();
        System.out.println("  (started " + controller.get().getClass().getSimpleName() + ")");
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The window the user sees on top: a dialog's, else the top activity's. */
    private View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().activity().getWindow().getDecorView();
    }

    private View find(String target, boolean byIdOnly) {
        List<View> views = new ArrayList<>();
        collect(window(), views);
        for (View view : views) {
            if (target.equals(idName(view))) {
                return view;
            }
        }
        for (int exact = 1; exact >= 0 && !byIdOnly; exact--) {
            for (View view : views) {
                if (view instanceof TextView) {
                    String text = String.valueOf(((TextView) view).getText()).trim();
                    if (exact == 1 ? text.equals(target) : text.contains(target)) {
                        return view;
                    }
                }
            }
        }
        throw new IllegalArgumentException("nothing on the screen is " + target);
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /** A finger down and up on the view's middle, through its window. */
    private void tap(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.performClick();
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        Dialog dialog = dialog();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            if (dialog != null) {
                dialog.dispatchTouchEvent(event);
            } else {
                top().activity().dispatchTouchEvent(event);
            }
            event.recycle();
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Prints the screen (activity, title, visible texts by view id, dialog, toast) and saves its picture. */
    private void show(String after) throws Exception {
        step++;
        if (stack.isEmpty()) {
            System.out.println("== " + step + " after \"" + after + "\": no activity left");
            return;
        }
        Activity activity = top().activity();
        System.out.println("== " + step + " after \"" + after + "\": " + activity.getClass().getName()
                + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  dialog " + dialog.getClass().getSimpleName() + ":");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target/host", String.format("%02d.png", step));
        save(activity.getWindow().getDecorView(), dialog, png);
        System.out.println("  picture: " + png);
    }

    private static void print(View root, String indent) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            String id = idName(view);
            String text = null;
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                text = textView.getText().length() > 0 ? textView.getText().toString()
                        : textView.getHint() != null && view instanceof EditText ? "(" + textView.getHint() + ")" : null;
            } else if (view.isClickable() && id != null) {
                text = "<" + view.getClass().getSimpleName() + ">";
            }
            if (text != null) {
                System.out.println(indent + (id != null ? id : "-") + ": " + text.replace('\n', ' '));
            }
        }
    }

    private static void save(View decor, Dialog dialog, File file) throws Exception {
        if (decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
