/*
 * Robolectric tests that check the consent dialog as the user sees it, on a fixed screen. The
 * tests cover its title, its two underlined links, its Agree button, its size and its place on the
 * screen. A single listener writes each callback as a short string into a list, so each test
 * checks which events fired and in what order. Other tests style a dialog the caller built, reject
 * a context that is not an Activity, and read the screen and status bar heights.
 */
package com.ixnotia.admediation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnotia.admediation.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DGAdConsentDialogTest {

    /**
     * Each callback adds one entry, so the list's toString shows both the order and the number of
     * events.
     */
    private final List<String> heard = new ArrayList<>();
    private final DGAdConsentDialog.Listener listener = new DGAdConsentDialog.Listener() {
        @Override
        public void onDismissWithConsent(boolean isAgree) {
            heard.add("consent " + isAgree);
        }

        @Override
        public void onClickUrl(DGAdConsentDialog.UrlType type) {
            heard.add("url " + type);
        }
    };
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * The dialog is built inside showConsent, so the test picks it up as the most recent
     * AlertDialog shown.
     */
    private AlertDialog show(DGAdConsentDialog.Listener listener) {
        DGAdConsentDialog.showConsent(activity, listener);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * lastIndexOf finds the word's final place in the text; the clickable, colour and underline
     * spans must all cover its first character, and the link must end exactly where the word ends.
     */
    private void assertLink(Spanned text, String word) {
        int start = text.toString().lastIndexOf(word);
        ClickableSpan link = text.getSpans(start, start, ClickableSpan.class)[0];
        assertEquals(start + word.length(), text.getSpanEnd(link));
        assertEquals(Color.parseColor("#148b98"), text.getSpans(start, start, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(1, text.getSpans(start, start, UnderlineSpan.class).length);
    }

    @Test
    public void showsTheDialogWithLinksAtTheBottom() {
        AlertDialog dialog = show(listener);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        AppCompatTextView title = dialog.findViewById(R.id.content_title);
        assertEquals("Ads and your data", title.getText().toString());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.content_text)).getText();
        assertLink(text, "Terms of Service");
        assertLink(text, "Privacy Policy");
        assertEquals("Agree", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 720 px screen width less 54 px on each side gives 612 px.
        assertEquals(720 - 2 * 54, params.width);
        assertEquals(Gravity.BOTTOM, params.gravity);
        // The dialog sits at the bottom, raised by a quarter of the 1280 px real screen height,
        // which is 320 px.
        assertEquals(1280 / 4, params.y);
    }

    @Test
    public void linkTapsReportWhichLink() {
        TextView content = show(listener).findViewById(R.id.content_text);
        Spanned text = (Spanned) content.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
        }
        // getSpans gives the spans in text order, so the Terms of Service link is reported before
        // the Privacy Policy link.
        assertEquals("[url Service, url Privacy]", heard.toString());
    }

    @Test
    public void theButtonReportsConsentAndCloses() {
        AlertDialog dialog = show(listener);
        // A second dialog with a null listener must still close on click and must report nothing.
        AlertDialog silent = show(null);
        for (AlertDialog each : new AlertDialog[]{dialog, silent}) {
            each.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work queued on the main looper, so the dismissal has taken effect before
            // isShowing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(each.isShowing());
        }
        // Only the dialog that has a listener adds an entry, so the list holds exactly one consent
        // event.
        assertEquals("[consent true]", heard.toString());
    }

    @Test
    public void refusesAContextThatIsNoActivity() {
        DGAdConsentDialog.showConsent(RuntimeEnvironment.getApplication(), listener);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The refusal goes to the error log under DGAdSetting's tag, and no dialog or callback
        // follows.
        assertEquals("context is not instanceof Activity", ShadowLog.getLogsForTag("DGAdSetting").get(0).msg);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void stylesACallersOwnDialog() {
        // The dialog is shown before it is styled, because getButton returns its buttons only
        // after show.
        DGAdUtils.setContext(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setPositiveButton("Yes", null).setNegativeButton("No", null).show();
        DGAdConsentDialog.setDialogStyle(dialog);
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // At density 2.0, 30 px is 15 sp.
        assertEquals(30, positive.getTextSize(), 0.01);
        assertEquals(Color.BLACK, positive.getCurrentTextColor());
        // 96 px is 48 dp at this density, and a width of -1 is MATCH_PARENT.
        assertEquals(96, positive.getLayoutParams().height);
        assertEquals(-1, positive.getLayoutParams().width);
        assertEquals(R.drawable.alertdialog_single_selector, shadowOf(positive.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void measuresTheScreen() {
        // 1280 px is the full height of the configured screen; 48 px is 24 dp at density 2.0.
        assertEquals(1280, DGAdConsentDialog.getRealScreenHeight(activity));
        assertEquals(48, DGAdConsentDialog.getStatusBarHeight());
    }
}
