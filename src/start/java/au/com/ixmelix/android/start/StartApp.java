/*
 * The single test method drives the run: it asks the package manager for launcher activities of
 * the app's own package, takes the first match, builds that activity through Robolectric's full
 * lifecycle and drains the main looper. The show helper then prints the visible texts depth first,
 * measures the view 480 pixels wide, renders it into a bitmap and saves it as PNG. The screen is
 * forced to 800 pixels high while a dialog may be shorter. Files go to the directory named by the
 * start.out system property, target/start by default.
 */
package au.com.ixmelix.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a launcher does, with Robolectric as the host: resolves the manifest's
 * MAIN/LAUNCHER activity, starts it, lets it run to rest, then prints the texts of the screen and
 * of any open dialog and writes PNGs of them. Run with `mvn -B -q -Pstart verify`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app, so launcher activities of other packages are
        // not matched.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        List<ResolveInfo> found = packageManager.queryIntentActivities(launcher, 0);
        // The first match is used; with no launcher activity the list is empty and get(0) throws,
        // failing the run.
        String className = found.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + className);

        // Makes the intent explicit for the resolved class while keeping the MAIN action and
        // LAUNCHER category the activity would get from a launcher.
        launcher.setClassName(RuntimeEnvironment.getApplication(), className);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(className);
        // setup() runs create, start, post-create, resume and makes the activity visible, as after
        // a real launch.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Runs work posted to the main looper during startup, such as a dialog shown from
        // onResume, before anything is captured.
        shadowOf(Looper.getMainLooper()).idle();

        File dir = new File(System.getProperty("start.out", "target/start"));
        dir.mkdirs();
        System.out.println("--- screen: " + activity.getTitle());
        show(activity.getWindow().getDecorView(), new File(dir, "screen.png"), View.MeasureSpec.EXACTLY);
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog");
            show(dialog.getWindow().getDecorView(), new File(dir, "dialog.png"), View.MeasureSpec.AT_MOST);
        }
    }

    private static void show(View root, File png, int heightMode) throws Exception {
        printTexts(root);
        // Width is exactly 480; the height mode gives exactly 800 for the screen, or up to 800 for
        // a dialog, so a dialog wanting 300 pixels is measured 300 high.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, heightMode));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG written: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view stops the walk, so no text below it is printed even when its
        // children are visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields extend TextView and are printed too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
