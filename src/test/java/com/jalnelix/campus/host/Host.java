package com.jalnelix.campus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's host, not a test (README "Start the app"): a phone's screen and a hand under
 * Robolectric. Robolectric creates the Application from the manifest; AppStart starts the stand-in
 * and the launcher activity and grants the four permissions when the splash asks, as a user does.
 * Then it starts each activity the app starts (the phone's picture picker and camera answer with
 * a picture of its gallery, the media store's three plain colours),
 * runs the main looper as real time passes, and after each step prints the screen and saves it as
 * target/host/NN.png. Actions come from standard input, one a line: tap &lt;view id or text&gt;[#n],
 * type &lt;view id or hint&gt; &lt;text&gt;, scroll &lt;view id&gt; &lt;screens&gt;, back, wait &lt;seconds&gt;.
 * Run with -Dtest=Host (its name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Host {
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final Pattern NTH = Pattern.compile("(.+)#(\\d+)");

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
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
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
            case "scroll":
                View list = find(words[1], true);
                for (int i = Math.abs(Integer.parseInt(words[2])); i > 0; i--) {
                    drag(list, Integer.parseInt(words[2]) > 0);
                }
                pass(1000);
                break;
            case "back":
                // the key goes to the focused window: a popup only when it takes focus
                Dialog dialog = dialog();
                PopupWindow popup = popup();
                if (popup != null && !flag(popup, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) {
                    popup.dismiss();
                } else if (dialog != null) {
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
                throw new IllegalArgumentException("no such action (tap, type, scroll, back, wait)");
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
            } else if (Intent.ACTION_GET_CONTENT.equals(next.intent.getAction())) {
                Intent picked = new Intent().setData(Gallery.uri(1));
                shadowOf(caller.activity()).receiveResult(next.intent, Activity.RESULT_OK, picked);
                System.out.println("  (picked " + picked.getData() + ")");
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                Uri output = next.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = caller.activity().getContentResolver().openOutputStream(output)) {
                    Files.copy(Gallery.file(1).toPath(), out);
                }
                shadowOf(caller.activity()).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
                System.out.println("  (photo taken to " + output + ")");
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

    /** The popup window showing (a chooser, drop-down or menu), on top of any dialog. */
    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static boolean flag(PopupWindow popup, int flag) {
        return (((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).flags & flag) != 0;
    }

    /** A popup whose window takes every touch, outside it too (focusable and touch-modal). */
    private static boolean modal(PopupWindow popup) {
        return !flag(popup, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /** The windows a finger reaches, top first: a popup's, then (unless it is modal) a dialog's, else the top activity's. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        PopupWindow popup = popup();
        if (popup != null) {
            windows.add(popup.getContentView().getRootView());
        }
        if (popup == null || !modal(popup)) {
            windows.add(window());
        }
        return windows;
    }

    /** The window below any popup: a dialog's, else the top activity's. */
    private View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().activity().getWindow().getDecorView();
    }

    /**
     * Hands a touch (screen coordinates) to the window there, as the window manager does: a popup
     * takes it inside its frame or, modal, anywhere; else it goes below, and a popup that watches
     * outside touches gets ACTION_OUTSIDE for the finger's down.
     */
    private void touch(MotionEvent event) {
        PopupWindow popup = popup();
        if (popup != null && !flag(popup, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) {
            View root = popup.getContentView().getRootView();
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            boolean inside = new Rect(at[0], at[1], at[0] + root.getWidth(), at[1] + root.getHeight())
                    .contains((int) event.getX(), (int) event.getY());
            if (inside || modal(popup)) {
                event.offsetLocation(-at[0], -at[1]);
                root.dispatchTouchEvent(event);
                event.recycle();
                return;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN && flag(popup, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)) {
                MotionEvent outside = MotionEvent.obtain(event);
                outside.setAction(MotionEvent.ACTION_OUTSIDE);
                outside.offsetLocation(-at[0], -at[1]);
                root.dispatchTouchEvent(outside);
                outside.recycle();
            }
        }
        int[] at = new int[2];
        window().getLocationOnScreen(at);
        event.offsetLocation(-at[0], -at[1]);
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.dispatchTouchEvent(event);
        } else {
            top().activity().dispatchTouchEvent(event);
        }
        event.recycle();
    }

    /**
     * The n-th view (target#n, from 1) whose id's entry name is the target, else (a field) whose
     * hint is, else whose shown text (label) is, else whose shown text contains it.
     */
    private View find(String target, boolean field) {
        List<View> views = new ArrayList<>();
        for (View window : windows()) {
            collect(window, views);
        }
        Matcher nth = NTH.matcher(target);
        int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
        target = nth.matches() ? nth.group(1) : target;
        for (int pass = 0; pass < (field ? 2 : 4); pass++) {
            if (pass == 1 && !field) {
                continue;
            }
            int left = n;
            for (View view : views) {
                CharSequence text = pass > 1 ? label(view) : view instanceof TextView ? ((TextView) view).getHint() : null;
                boolean match = pass == 0 ? target.equals(idName(view))
                        : text != null && (pass == 3 ? text.toString().contains(target) : text.toString().trim().equals(target));
                if (match && --left == 0) {
                    return view;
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

    /** A finger down and up on the view's middle, on the screen; a view off screen is scrolled into sight first. */
    private void tap(View view) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.performClick();
            return;
        }
        Rect seen = new Rect();
        if (!view.getGlobalVisibleRect(seen) || seen.height() < view.getHeight()) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            pass(300);
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A finger drawn across the view's shown part, from its bottom to its top (on) or back, and
     * held still before it lifts, so the list moves about a screen and does not fling.
     */
    private void drag(View view, boolean on) throws Exception {
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        int[] window = new int[2];
        view.getRootView().getLocationOnScreen(window);
        seen.offset(window[0], window[1]);
        float from = on ? seen.bottom - 2 : seen.top + 2;
        float to = on ? seen.top + 2 : seen.bottom - 2;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, seen.centerX(), from, 0));
        for (int i = 1; i <= 10; i++) {
            pass(20);
            long now = SystemClock.uptimeMillis();
            touch(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, seen.centerX(), from + (to - from) * i / 10, 0));
        }
        pass(200);
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, seen.centerX(), to, 0));
        touch(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, seen.centerX(), to, 0));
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
        PopupWindow popup = popup();
        if (popup != null) {
            System.out.println("  popup " + popup.getClass().getSimpleName() + ":");
            print(popup.getContentView().getRootView(), "    ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            String text = ShadowToast.getTextOfLatestToast();
            if (text == null && toast.getView() != null) {
                // a toast with its own view: its texts
                List<View> views = new ArrayList<>();
                collect(toast.getView(), views);
                text = "";
                for (View view : views) {
                    text += view instanceof TextView ? ((TextView) view).getText() + " " : "";
                }
            }
            System.out.println("  toast: " + text.trim());
        }
        File png = new File("target/host", String.format("%02d.png", step));
        save(activity.getWindow().getDecorView(), dialog, popup, png);
        System.out.println("  picture: " + png);
    }

    private static void print(View root, String indent) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            String id = idName(view);
            String text = label(view);
            if (text != null) {
                System.out.println(indent + (id != null ? id : "-") + ": " + text.replace('\n', ' '));
            }
        }
    }

    /**
     * What the screen shows of a view: its text (an empty field's hint in brackets), else its class
     * for a clickable view with an id or a description (an icon such as the toolbar's "⋮"), the
     * toolbar's navigation button, or a picture in a list or grid.
     */
    private static String label(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            return textView.getText().length() > 0 ? textView.getText().toString()
                    : textView.getHint() != null && view instanceof EditText ? "(" + textView.getHint() + ")" : null;
        }
        boolean picture = view instanceof ImageView && view.getParent() instanceof AdapterView;
        boolean named = idName(view) != null || view.getContentDescription() != null || (view.getParent() instanceof Toolbar
                && view instanceof ImageButton && ((ImageButton) view).getDrawable() == ((Toolbar) view.getParent()).getNavigationIcon());
        return (view.isClickable() && named) || picture ? "<" + view.getClass().getSimpleName() + ">" : null;
    }

    private static void save(View decor, Dialog dialog, PopupWindow popup, File file) throws Exception {
        if (decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawingTime(decor);
        decor.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            drawingTime(top);
            top.draw(canvas);
        }
        if (popup != null) {
            View top = popup.getContentView().getRootView();
            WindowManager.LayoutParams at = (WindowManager.LayoutParams) top.getLayoutParams();
            canvas.setMatrix(null);
            canvas.translate(at.x, at.y);
            drawingTime(top);
            top.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A phone's window draws at the frame's time, the clock its views' animations run on. Here the
     * window has no surface, so ViewRootImpl.draw returns before it sets that time and it stays 0:
     * an animation (e.g. the goods' category drop-down, which keeps its end) would be drawn at
     * time 0, before its start, as its first frame (transparent).
     */
    private static void drawingTime(View root) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
    }

    /**
     * The phone's gallery: the media store's images, three plain colours the host paints at its
     * start into the phone's DCIM folder (newest first, as the store sorts them by date).
     */
    public static class Gallery extends ContentProvider {
        private static final int[] COLOURS = {Color.rgb(229, 57, 53), Color.rgb(67, 160, 71), Color.rgb(30, 136, 229)};

        static Uri uri(int id) {
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }

        static File file(long id) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_" + id + ".png");
        }

        @Override
        public boolean onCreate() {
            for (int id = 1; id <= COLOURS.length; id++) {
                Bitmap picture = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
                picture.eraseColor(COLOURS[id - 1]);
                file(id).getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file(id))) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE});
            for (int id = COLOURS.length; id >= 1; id--) {
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.equals(uri(id))) {
                    cursor.newRow().add(MediaStore.Images.Media._ID, id).add(MediaStore.Images.Media.DATA, file(id).getPath())
                            .add(MediaStore.Images.Media.DISPLAY_NAME, file(id).getName())
                            .add(MediaStore.Images.Media.MIME_TYPE, "image/png")
                            .add(MediaStore.Images.Media.DATE_ADDED, file(id).lastModified() / 1000 + id);
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
