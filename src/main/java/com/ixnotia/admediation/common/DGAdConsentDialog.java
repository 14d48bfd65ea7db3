/*
 * Builds and shows a non-cancelable consent dialog whose body text turns the terms and privacy
 * keywords into tappable links, and reports link taps and the single agree button to the caller's
 * Listener. showConsent needs an Activity context and stores it through DGAdUtils.setContext
 * before anything else. It then sizes and places the window between create and show. After show it
 * calls setDialogStyle, which converts dips with that stored context. getRealScreenHeight supplies
 * the full display height used for the vertical offset.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.base.R;

public class DGAdConsentDialog {

    private static boolean isSetParams;

    public interface Listener {
        /**
         * In the shown code this is only called with true, from the positive button; back presses
         * and outside touches cannot dismiss the dialog.
         */
        void onDismissWithConsent(boolean isAgree);

        /**
         * Receives Privacy when the tapped keyword equals the consent_pp string, and Service
         * otherwise.
         */
        void onClickUrl(DGAdConsentDialog.UrlType type);
    }

    public enum UrlType {
        Privacy, Service
    }

    public static void showConsent(Context context, final Listener listener) {
        // A non-Activity context is recorded as an exception and nothing is shown, so the listener
        // is never called.
        if (!(context instanceof Activity)) {
            DGAdSetting.recordException("context is not instanceof Activity");
            return;
        }
        final Activity activity = (Activity) context;
        DGAdUtils.setContext(context);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.consent_dialog);
        View view = activity.getLayoutInflater().inflate(R.layout.consent, null);
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        TextView contentTextView = view.findViewById(R.id.content_text);
        AppCompatTextView titleTextView = view.findViewById(R.id.content_title);
        titleTextView.setText(context.getResources().getString(R.string.consent_title));
        final String pp = context.getString(R.string.consent_pp);
        final String[] keywords = new String[]{context.getString(R.string.consent_terms), pp};
        String text;
        Object textObj = contentTextView.getText();
        // The inflated text must be a plain String; if the layout already yields a Spanned or
        // other CharSequence, the dialog is not shown.
        if (textObj instanceof String) {
            text = (String) textObj;
        } else {
            DGAdSetting.recordException(textObj != null ? textObj.toString() : "null");
            return;
        }

        SpannableString ss = new SpannableString(contentTextView.getText());
        // Turn the terms and privacy keywords into clickable links
        for (int i = 0; i < keywords.length; i++) {
            final String keyword = keywords[i];
            // Only the last occurrence of each keyword is linked, and a missing keyword gets no
            // span. For example, in "Read Terms and Privacy" with keyword "Terms", start is 5 and
            // the spans cover 5 to 10.
            int start = text.lastIndexOf(keyword);
            if (start != -1) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            // The choice compares strings, so identical terms and privacy strings
                            // would both report Privacy.
                            listener.onClickUrl(keyword.equals(pp) ? UrlType.Privacy : UrlType.Service);
                        }
                        // Redraws the text view so the span's pressed state is repainted after the
                        // tap.
                        widget.postInvalidate();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Turns off the clickable span's own underline; the UnderlineSpan added
                        // below still draws one.
                        ds.setUnderlineText(false);
                    }
                };

                ss.setSpan(clickableSpan, start, start + keyword.length(), 0);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#148b98")), start, start + keyword.length(), 0);
                ss.setSpan(new UnderlineSpan(), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        // Without LinkMovementMethod, the TextView does not deliver touches to the ClickableSpans.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setText(ss, TextView.BufferType.SPANNABLE);
        builder.setView(view).setPositiveButton(R.string.consent_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Reapplies the button background on press, matching the styling that
                // setDialogStyle sets after show.
                Button btnPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setBackgroundResource(R.drawable.alertdialog_single_selector);
                if (listener != null) {
                    listener.onDismissWithConsent(true);
                }
                dialog.dismiss();
            }
        });
        final Dialog dialog = builder.create();
        // show() would reset the width set below unless the window is created first.
        dialog.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Screen width is read in dips and converted back to pixels, then 27dp is removed from
        // each side. At density 3 with 360dp, that gives 1080 - 162 = 918 pixels.
        int screenWidth = (int) DGAdDips.dipsToFloatPixels(DGAdDips.screenWidthAsIntDips(context), context);
        params.width = (int) (screenWidth - DGAdDips.dipsToFloatPixels(27, context) * 2);
        int screenHeight = getRealScreenHeight(context);
        params.gravity = Gravity.BOTTOM;
        // With bottom gravity, y lifts the dialog from the bottom edge by a quarter of the real
        // height, for example 585 pixels on a 2340-pixel display.
        params.y = (int) (screenHeight * 0.25);
        dialog.getWindow().setAttributes(params);
        dialog.show();

        setDialogStyle(dialog);
    }

    public static void setDialogStyle(final Dialog dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextSize(15);
        btnPositive.setBackgroundResource(R.drawable.alertdialog_single_selector);
        btnPositive.setTextColor(Color.BLACK);

        // The cast assumes the button sits in a LinearLayout button bar; any other parent type
        // would throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        btnPositive.setPadding(0, 0, 0, 0);
        layoutParams.setMargins(0, 0, 0, 0);
        // Uses the context stored by DGAdUtils.setContext, so showConsent must have run first.
        layoutParams.height = DGAdDips.dipsToIntPixels(48, DGAdUtils.getContext());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        btnPositive.setLayoutParams(layoutParams);

        ViewParent buttonBar = btnPositive.getParent();
        if (buttonBar instanceof ViewGroup) {
            ((ViewGroup) buttonBar).setPadding(0, 0, 0, 0);
        }

        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // No negative button is configured, so it is hidden to leave the positive button full
        // width.
        btnNegative.setVisibility(View.GONE);
        LinearLayout.LayoutParams negativeLayout = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
        btnNegative.setLayoutParams(negativeLayout);
    }

    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        //获取包含虚拟导航键的高度
        display.getRealMetrics(displayMetrics);
        // getRealMetrics includes the navigation bar area, so this can exceed the usable window
        // height.
        return displayMetrics.heightPixels;
    }

    public static int getStatusBarHeight() {
        try {
            Resources resources = Resources.getSystem();
            // Looks up the platform's status bar dimension by name.
            int resourceId = resources.getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId != 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            // ignore
        }
        // Falls back to 75 pixels when the resource is absent or the lookup throws.
        return 75;
    }
}
