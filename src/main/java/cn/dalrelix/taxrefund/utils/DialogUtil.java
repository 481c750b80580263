/*
 * Builds the app's modal dialogs from inflated layouts. Each helper hands its view to
 * showCustomDialog, which creates, shows, centres and sizes the dialog at 80% of screen width and
 * returns it. Helpers then wire click listeners onto buttons inside the inflated view. Where one
 * listener is attached to two buttons, it must tell them apart by view id. Callers keep the
 * returned Dialog to dismiss it later.
 */
package cn.dalrelix.taxrefund.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseArrayAdapter;

public class DialogUtil {

    public static Dialog showOptions(Activity ctx, BaseArrayAdapter adapter, AdapterView.OnItemClickListener listener){
        View view = View.inflate(ctx, R.layout.dialog_options, null);
        Dialog dialog = DialogUtil.showCustomDialog(ctx, view);
        // showCustomDialog turns outside-touch cancelling off, so this call must come after it to
        // take effect.
        dialog.setCanceledOnTouchOutside(true);
        ListView listView = view.findViewById(R.id.lvOptions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        return dialog;
    }

    public static Dialog showJoinSuccess(Activity ctx, View.OnClickListener listener){
        View view = View.inflate(ctx, R.layout.dialog_success, null);
        Dialog dialog = DialogUtil.showCustomDialog(ctx, view);
        dialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.btnConfirm).setOnClickListener(listener);
        return dialog;
    }

    public static Dialog showMessage(Activity ctx, String msg, View.OnClickListener listener){
        View view = View.inflate(ctx, R.layout.dialog_success, null);
        // Reuses the success layout, replacing its title text with msg before the dialog is
        // created and shown.
        TextView tvMsg = view.findViewById(R.id.tvTitle);
        tvMsg.setText(msg);
        Dialog dialog = DialogUtil.showCustomDialog(ctx, view);
        dialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.btnConfirm).setOnClickListener(listener);
        return dialog;
    }

    public static Dialog showFirstLogin(Activity ctx, View.OnClickListener listener){
        View view = View.inflate(ctx, R.layout.dialog_first_login, null);
        Dialog dialog = DialogUtil.showCustomDialog(ctx, view);
        dialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.btnCancel).setOnClickListener(listener);
        view.findViewById(R.id.btnConfirm).setOnClickListener(listener);
        return dialog;
    }

    public static Dialog showAddImage(Activity ctx, View.OnClickListener listener){
        View view = View.inflate(ctx, R.layout.dialog_menu, null);
        Dialog dialog = DialogUtil.showCustomDialog(ctx, view);
        dialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.fromAlbum).setOnClickListener(listener);
        view.findViewById(R.id.fromCamera).setOnClickListener(listener);
        return dialog;
    }

    public static Dialog showCustomDialog(Activity ctx, View view) {
        Dialog customDialog = new Dialog(ctx, R.style.NoBackDialog);
        // Shown whether or not the activity has window focus (another dialog may hold it), but not
        // on an activity that is finishing.
        if (!ctx.isFinishing()) {
            customDialog.show();
        }
        // Content and window attributes are set after show(), so they apply to a dialog that is
        // already visible.
        customDialog.setContentView(view);
        // Clearing these flags lets the dialog's content take focus and interact with the soft
        // keyboard, which the next line asks to show.
        customDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.getWindow().setGravity(Gravity.CENTER);
        final WindowManager.LayoutParams lp = customDialog.getWindow().getAttributes();
        // Width is 80% of the screen width, truncated to int; for example, 1080 gives 864.
        lp.width = (int) (SysUtil.getScreenWidth(ctx) * 0.8);
        customDialog.getWindow().setAttributes(lp);
        return customDialog;
    }

    public static Dialog showProgress(Activity ctx) {
        View view = View.inflate(ctx, R.layout.dialog_progress, null);
        Dialog dialog = DialogUtil.showCustomDialog(ctx, view);
        // Outside touches do not dismiss this dialog, so the caller has to dismiss it when the
        // work ends.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }


}
