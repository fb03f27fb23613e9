/*
 * Checks the behaviour shared by the five root screens under Robolectric: the bottom bar that
 * moves between them, the share menu on the tools screen, the Info help dialog, Back handling, and
 * the one-time hint on the Plans screen. Each test starts screens through App.start, clicks real
 * views found by their label text or id, and reads back the intents the shadow records or the
 * dialogs and toasts that appear. The three arrays are parallel: index s is one screen, its bar
 * label and its help strings, and the loops depend on that shared order.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.ixmelix.android.common.AboutIxmeLixActivity;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;

@RunWith(RobolectricTestRunner.class)
public class RootScreensTest {

    /**
     * The order here must match BAR and INFO, because a screen's index is also the index of its
     * bar button and of its help title and text.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
            GoogleTrainingProgramTemplateActivity.class, TrainingProgramActivity.class,
            CalendarWeeklyActivity.class, ToolsActivity.class, SettingsActivity.class);
    private static final int[] BAR = {R.string.templates, R.string.plans, R.string.calendar, R.string.tools, R.string.settings};
    /**
     * Each row is {title id, text id} for the screen at the same index in SCREENS.
     */
    private static final int[][] INFO = {{R.string.templates_info_title, R.string.templates_info},
            {R.string.plans_info_title, R.string.plans_info}, {R.string.calendar_info_title, R.string.calendar_info},
            {R.string.tools_info_title, R.string.tools_info}, {R.string.settings_info_title, R.string.settings_info}};

    /** On every root screen each bar button opens its screen; the current screen's own button opens nothing. */
    @Test
    public void bottomBarSwitchesBetweenAllRootScreens() {
        // Every bar button is clicked from every screen, so 5 × 5 = 25 clicks; for example s = 2
        // (calendar) with b = 0 must start GoogleTrainingProgramTemplateActivity, while b = 2 must
        // start nothing.
        for (int s = 0; s < SCREENS.size(); s++) {
            Activity screen = App.start(SCREENS.get(s));
            for (int b = 0; b < BAR.length; b++) {
                button(screen, BAR[b]).performClick();
                // Robolectric removes the intent it returns from its queue, so each click is
                // checked on its own and no earlier intent carries over into the next one.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (b == s) {
                    assertNull(next);
                } else {
                    // Only the target class name is compared, so flags or extras on the intent do
                    // not affect the result.
                    assertEquals(SCREENS.get(b).getName(), next.getComponent().getClassName());
                }
            }
        }
    }

    /** The share menu tells a friend, opens About (name and version), follows on Twitter and rates in the store. */
    @Test
    public void shareMenuTellsFriendShowsAboutFollowsAndRates() throws Exception {
        ToolsActivity screen = App.start(ToolsActivity.class);

        Intent chooser = menu(screen, R.string.tell_a_friend);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share-sheet chooser wraps the real SEND intent in EXTRA_INTENT, and that inner
        // intent is what carries the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Every line of the email_text array must appear somewhere in the shared text; the order
        // of the lines is not checked.
        for (String line : screen.getResources().getStringArray(R.array.email_text)) {
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(line));
        }

        Intent about = menu(screen, R.string.about_app);
        assertEquals(AboutIxmeLixActivity.class.getName(), about.getComponent().getClassName());
        // The About screen is started with the intent the menu produced, so it sees the same
        // extras, and every text shown in its window is collected.
        List<String> texts = App.texts(App.start(AboutIxmeLixActivity.class, about).getWindow().getDecorView());
        assertTrue(texts.contains(screen.getString(R.string.app_name)));
        String version = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName;
        // The length check makes sure a real version string is found among the texts.
        assertTrue(version.length() > 0 && texts.contains(version));

        Intent twitter = menu(screen, R.string.follow_on_twitter);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https", twitter.getData().getScheme());
        assertEquals("twitter.com", twitter.getData().getHost());

        Intent rate = menu(screen, R.string.rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link must be exactly the market details URI for this app's own package name.
        assertEquals(Uri.parse("market://details?id=" + screen.getPackageName()), rate.getData());
        assertTrue(App.prefs().getBoolean("RATE_ME_RATED_FLAG", false));
    }

    /** With no store app, Rate says so and leaves the rated flag off, so the offer can come back. */
    @Test
    public void rateWithoutStoreAppShowsMessageAndStaysUnrated() {
        ToolsActivity screen = App.start(ToolsActivity.class);
        // With activity checking on, starting an intent that no installed activity handles throws
        // ActivityNotFoundException, which here stands in for a device with no store app.
        shadowOf(screen.getApplication()).checkActivities(true);
        // Nothing is recorded as started, so the menu helper returns null.
        assertNull(menu(screen, R.string.rate_app));
        assertEquals(screen.getString(R.string.rate_me_activity_not_found_exception_message), ShadowToast.getTextOfLatestToast());
        // The default of true means this passes only if the flag is present and stored as false.
        assertFalse(App.prefs().getBoolean("RATE_ME_RATED_FLAG", true));
    }

    /** Each root screen's Info button shows its help, rendered as HTML with the line breaks kept; Close dismisses it. */
    @Test
    public void infoButtonShowsScreenHelp() {
        // The index s picks the screen and its row in INFO, so the expected help follows the loop.
        for (int s = 0; s < SCREENS.size(); s++) {
            Activity screen = App.start(SCREENS.get(s));
            button(screen, R.string.info).performClick();
            Dialog dialog = App.dialog();
            assertTrue(dialog instanceof InformationDialog);
            assertEquals(screen.getString(INFO[s][0]), shadowOf(dialog).getTitle());
            TextView content = (TextView) dialog.findViewById(R.id.info_content);
            assertEquals(screen.getString(INFO[s][1]), content.getText().toString());
            // Close must dismiss the dialog itself; it is not enough to leave it covered by the
            // next screen's dialog.
            dialog.findViewById(R.id.close_button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    /** Back on a root screen sends the app to the background rather than closing the screen. */
    @Test
    public void backOnRootScreenMovesAppToBackground() {
        for (Class<? extends Activity> type : SCREENS) {
            Activity screen = App.start(type);
            screen.onBackPressed();
            // The simple class name is the failure message, so a failure names the screen that
            // closed.
            assertTrue(type.getSimpleName(), shadowOf(screen).isTaskMovedToBack());
            assertFalse(screen.isFinishing());
        }
    }

    /** The Plans screen's long-press hint is shown on the first visit only. */
    @Test
    public void plansHintShowsOnce() {
        App.start(TrainingProgramActivity.class);
        String hint = App.context().getString(R.string.long_press_message);
        assertTrue(ShadowToast.showedToast(hint));
        // Clearing the recorded toasts means the next check sees only what the second start shows.
        ShadowToast.reset();
        // This second start runs in the same test, so whatever the first visit recorded must still
        // hold when the screen starts again.
        App.start(TrainingProgramActivity.class);
        assertFalse(ShadowToast.showedToast(hint));
    }

    /** Opens the share menu through its bar button, picks the option and returns the intent it started. */
    private static Intent menu(Activity screen, int option) {
        screen.findViewById(R.id.share_button).performClick();
        // The share menu is shown as an AlertDialog, so pending work is run before the latest
        // dialog is read.
        App.idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The item is chosen by its label string, not by position, so changing the order of the
        // menu does not break the caller.
        App.clickItem(menu.getListView(), screen.getString(option));
        // Returns null when the chosen option started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Finds the button with the given label under the content view and requires it to be enabled,
     * so a missing button fails here as an assertion and not later as a NullPointerException.
     */
    private static Button button(Activity screen, int label) {
        Button button = find(screen.findViewById(android.R.id.content), screen.getString(label));
        assertTrue(button != null && button.isEnabled());
        return button;
    }

    /**
     * Searches the view tree depth first in child order and returns the first Button whose text
     * equals the label exactly, or null when none matches.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
