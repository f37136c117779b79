/*
 * Shows a three-button alert asking the user to review the app, and each button records the choice
 * through RateSettings before finishing the host activity. The positive button opens a market
 * intent built by IntentUtil when the check on it passes, and turns the show status off. If the
 * check fails, it shows a short toast and clears the launch count instead. The neutral button only
 * clears the launch count, while the negative button turns the show status off.
 */
package com.taldavex.smarttrend.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.RateSettings;
import com.taldavex.smarttrend.util.IntentUtil;
import com.taldavex.smarttrend.util.ToastUtil;

public class ReviewDialog extends DialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.review_dialog_title)
                .setMessage(R.string.review_dialog_text)
                .setPositiveButton(R.string.review_dialog_yes_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final Context context = ReviewDialog.this.getActivity();
                        final Intent intent = IntentUtil.createMarketIntent(context);
                        // The show status is turned off only once the intent passes the check, so
                        // a device where it cannot be launched keeps the dialog eligible, with its
                        // launch count cleared.
                        if (IntentUtil.checkImplicitIntent(context, intent)) {

                            RateSettings.setShowStatus(context, false);
                            startActivity(intent);
                        } else {
                            ToastUtil.showToastShort(context,
                                    R.string.error_launch_mail_app);
                            RateSettings.clearLaunchCount(context);
                        }
                        // Runs after either branch, so the host activity closes whether or not the
                        // store was opened.
                        ReviewDialog.this.getActivity().finish();
                    }
                })
                .setNeutralButton(R.string.review_dialog_neutral_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Unlike the other two buttons, this one leaves the show status as it is
                        // and only clears the launch count.
                        RateSettings.clearLaunchCount(ReviewDialog.this.getActivity());
                        ReviewDialog.this.getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.review_dialog_negative_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RateSettings.setShowStatus(ReviewDialog.this.getActivity(), false);
                        ReviewDialog.this.getActivity().finish();
                    }
                });
        return builder.create();
    }


}
