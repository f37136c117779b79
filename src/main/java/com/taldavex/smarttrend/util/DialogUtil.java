package com.taldavex.smarttrend.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * ダイアログ関連ユーティリティクラス
 *
 */
public class DialogUtil {

    /**
     * Sentinel meaning "not given" for message and icon IDs. The overloads check it to skip
     * setMessage or setIcon.
     */
    private static final int no_resource = -1;

    /**
     * Constructor.
     */
    private DialogUtil() {
    }

    /**
     * Show custom dialog which have yes/no.
     * @param context
     *       Context.
     * @param titleResource
     *       title ID.
     * @param view
     *       dialog view.
     * @param yesListener
     *       listener.
     */
    public static void showYesNoCustomDialog(Context context,
            int titleResource, View view,
            DialogInterface.OnClickListener yesListener) {
        // The negative label is android.R.string.no, unlike createYesNoCustomDialog(context,
        // title, view, listener), which uses cancel.
        showYesNoCustomDialog(context, titleResource,
                android.R.string.yes,
                android.R.string.no,
                view, yesListener);
    }

    /**
     * Show custom dialog which have yes/no.
     * @param context
     *        {@link Context}
     * @param titleResource
     *        タイトル文言リソースID
     * @param yesResource
     *        YESボタン文言リソースID
     * @param noResource
     *        NOボタン文言リソースID
     * @param view
     *        ダイアログ表示View
     * @param yesListener
     *        OKボタン押下イベント {@link DialogInterface.OnClickListener}
     */
    public static void showYesNoCustomDialog(Context context,
            int titleResource, int yesResource,  int noResource, View view,
            DialogInterface.OnClickListener yesListener) {
        // Shows right away, so the context must be able to host a window.
        createYesNoCustomDialog(context, titleResource, yesResource, noResource, view, yesListener).show();
    }

    /**
     * Create custom dialog which have yes/no.
     * @param context
     *       Context.
     * @param titleResource
     *       title ID.
     * @param view
     *       dialog view.
     * @param yesListener
     *       listener.
     * @return
     *       dialog.
     */
    public static AlertDialog createYesNoCustomDialog(Context context, int titleResource, View view,
            DialogInterface.OnClickListener yesListener) {
        // The negative label is android.R.string.cancel. The matching show overload uses
        // android.R.string.no instead.
        return createYesNoCustomDialog(context, titleResource,
                android.R.string.yes,
                android.R.string.cancel,
                view, yesListener);
    }

    /**
     * ダイアログ生成
     * @param context {@link Context}
     * @param titleResource
     *         タイトル文言リソースID
     * @param yesResource
     *         OKボタン文言リソースID
     * @param noResource
     *         NOボタン文言リソースID
     * @param view
     *         ダイアログに表示するView
     * @param yesListener
     *         OKボタン押下時の処理
     * @return createdDialog
     *         生成したダイアログ
     */
    public static AlertDialog createYesNoCustomDialog(Context context, int titleResource,
            int yesResource, int noResource, View view,
            DialogInterface.OnClickListener yesListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title goes through getString, so titleResource must be a valid string ID, or
        // Resources.NotFoundException is thrown.
        builder.setTitle(context.getResources().getString(titleResource));
        builder.setView(view);
        builder.setPositiveButton(yesResource, yesListener);
        // The negative button only dismisses, so callers get no callback for it. Only the positive
        // button reaches caller code.
        builder.setNegativeButton(noResource, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Show dialog which have yes/no.
     * @param context
     *        Context.
     * @param titleResource
     *        title ID.
     * @param yesListener
     *        listener.
     */
    public static void showYesNoDialog(Context context, int titleResource,
            DialogInterface.OnClickListener yesListener) {
        createYesNoDialog(context, titleResource, yesListener).show();
    }

    /**
     * Create dialog which have yes/no.
     * @param context
     *        Context.
     * @param titleResource
     *        title ID.
     * @param yesListener
     *        listener.
     * @return
     *        dialog.
     */
    public static AlertDialog createYesNoDialog(Context context, int titleResource,
            DialogInterface.OnClickListener yesListener) {
        // Passing no_resource as the message gives a dialog with a title and buttons only.
        return createYesNoDialog(context, titleResource,  no_resource, android.R.string.yes, android.R.string.no, yesListener);
    }

    /**
     * Create dialog with title which have yes/no.
     * @param context
     *        Context.
     * @param titleResource
     *        title ID.
     * @param message
     *        message ID.
     * @param yesResource
     *        yes label ID.
     * @param yesListener
     *        listener.
     */
    public static AlertDialog createYesNoDialog(Context context, int titleResource,
            int message, int yesResource, DialogInterface.OnClickListener yesListener) {
        // The argument order is message before yesResource. Swapping two ints still compiles but
        // shows the wrong text.
        return createYesNoDialog(context, titleResource,  message, yesResource, android.R.string.no, yesListener);
    }

    /**
     * Create dialog with title which have yes/no.
     * @param context
     *        Context.
     * @param titleResource
     *        title ID.
     * @param message
     *        message ID.
     * @param yesResource
     *        yes label ID.
     * @param noResource
     *        no label ID.
     * @param yesListener
     *        listener.
     */
    public static AlertDialog createYesNoDialog(Context context, int titleResource,
            int message, int yesResource, int noResource, DialogInterface.OnClickListener yesListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(titleResource));
        // The sentinel skips the message and leaves a title-only body above the buttons.
        if (message != no_resource) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(yesResource, yesListener);
        // This dismiss-only handler is the same as in the custom-view variant. The caller hears
        // only about the positive button.
        builder.setNegativeButton(noResource, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Show error dialog which has icon.
     * @param context
     *       Context.
     * @param view
     *       dialog contents created by user.
     * @param titleResouce
     *       title.
     */
    public static void showErrorDialog(Context context, View view, int titleResouce) {
        createErrorDialog(context, view, titleResouce).show();
    }

    /**
     * Create error dialog which has icon.
     * @param context
     *       Context.
     * @param view
     *       dialog contents created by user.
     * @param titleResource
     *       title.
     * @return
     *      AlertDialog.
     */
    public static AlertDialog createErrorDialog(Context context, View view, int titleResource) {
        // An error dialog is a custom-view dialog with the alert icon, and it offers only a Cancel
        // button.
        return createCustomDialog(context, view, titleResource, android.R.drawable.ic_dialog_alert);
    }

    /**
     * Show information dialog.
     * @param context
     *       Context.
     * @param titleResource
     *       title ID.
     * @param message
     *       message ID.
     */
    public static void showInfoDialog(Context context, int titleResource, int message) {
        createInfoDialog(context, titleResource, message).show();
    }

    /**
     * Create information dialog.
     * @param context
     *       Context.
     * @param titleResource
     *       title ID.
     * @param message
     *       message ID.
     */
    public static AlertDialog createInfoDialog(Context context, int titleResource, int message) {
        // The info dialog gets no buttons. The user closes it with back or an outside touch.
        return createDialog(context, titleResource, message, android.R.drawable.ic_dialog_info);
    }

    /**
     * Create dialog.
     * @param context
     *        context.
     * @param titleResource
     *        title ID.
     * @param message
     *        message ID.
     * @return
     *        generated dialog.
     */
    public static AlertDialog createDialog(Context context, int titleResource, int message) {
        // Leaves out the icon.
        return createDialog(context, titleResource, message, no_resource);
    }
    /**
     * Create dialog.
     * @param context
     *        context.
     * @param titleResource
     *        title ID.
     * @param message
     *        message ID.
     * @param icon
     *        icon ID.
     * @return
     *        generated dialog.
     */
    public static AlertDialog createDialog(Context context, int titleResource, int message, int icon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(titleResource));
        // Unlike createYesNoDialog, the message is always set here. This overload has no sentinel
        // check, so it needs a real string ID.
        builder.setMessage(message);
        if (icon != no_resource) {
            builder.setIcon(icon);
        }
        return builder.create();
    }

    /**
     * Create custom dialog.
     * @param context
     *       Context.
     * @param view
     *       dialog contents created by user.
     * @param titleResource
     *       title ID.
     * @return
     *      AlertDialog.
     */
    public static AlertDialog createCustomDialog(Context context, View view, int titleResource) {
        return createCustomDialog(context, view, titleResource, no_resource);
    }

    /**
     * Create custom dialog.
     * @param context
     *        {@link Context}
     * @param icon
     *        アイコン
     * @param titleResource
     *        タイトル文言リソースID
     * @param view
     *        ダイアログ表示View
     * @return
     *        生成したダイアログ
     */
    public static AlertDialog createCustomDialog(Context context, View view, int titleResource, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResource);
        builder.setView(view);
        if (icon != no_resource) {
            builder.setIcon(icon);
        }
        // Cancel is the only button. Any action has to be wired inside the supplied view.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

}
