/*
 * Example run of the consent flow from a host app's side. It shows the dialog on an Activity with
 * a listener that prints each callback. It then taps each link and the Agree button, so the output
 * lists the two link events in text order and ends with consent true.
 */
package com.ixnotia.admediation.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdConsentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shows the consent dialog as an app does, then taps both links and the button. */
@RunWith(RobolectricTestRunner.class)
public class ConsentExample {

    @Test
    public void run() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The listener only prints; an app would open the linked page or record the user's choice
        // here.
        DGAdConsentDialog.showConsent(activity, new DGAdConsentDialog.Listener() {
            @Override
            public void onDismissWithConsent(boolean isAgree) {
                System.out.println("onDismissWithConsent: " + isAgree);
            }

            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType type) {
                System.out.println("onClickUrl: " + type);
            }
        });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView content = dialog.findViewById(R.id.content_text);
        Spanned text = (Spanned) content.getText();
        // A test has no real touch, so calling onClick on each clickable span stands in for
        // tapping the link.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running queued main-thread work lets the dismissal and the consent callback finish
        // before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
