/*
 * A progress dialog built from the "type" and "message" values that getInstance puts in the
 * fragment arguments. onCreateDialog picks an animated impulse or line layout, or a plain text
 * layout for any other type. It sets the dialog width to the screen width minus a dp margin on
 * each side. The back key never closes the dialog. When isCancelable(false) has been called, back
 * finishes the hosting activity instead.
 */
package com.android.kstone.app.fragment.custom;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kstone.app.R;

/**
 * 类描述： 进度条dialog
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String IMPULSE = "impulse";
    public static final String LINE = "line";
    public static final String DEFAULT = "default";
    public static final String TYPE = "type";
    public static final String MESSAGE = "message";
    /**
     * Margin in dp on each side of the dialog; it is read only in onCreateDialog, so changes after
     * the dialog is built have no effect.
     */
    public int mHorizontalMargin = 40;
    private boolean mDismissable = true;

    /**
     * The message is stored with putSerializable and read back with getString, which works because
     * a String is Serializable.
     */
    public static ProgressDialogFragment getInstance(String whichType, String message) {
        ProgressDialogFragment mDialogFragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, whichType);
        bundle.putSerializable(MESSAGE, message);
        mDialogFragment.setArguments(bundle);
        return mDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.PopDialogStyle);

        dialog.setContentView(R.layout.progress_dialog_layout);

        // A Dialog holds a single key listener, so this one is replaced by the listener set
        // further down.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (!mDismissable && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });

        ImageView back = (ImageView) dialog.findViewById(R.id.progress_view_back);
        ImageView front = (ImageView) dialog.findViewById(R.id.progress_view_front);
        TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
        ImageView divider = (ImageView) dialog.findViewById(R.id.divider);

        final String type = getArguments().getString(TYPE);
        String message = getArguments().getString(MESSAGE);

        if (getArguments().getString(TYPE).equals(IMPULSE)) {

            // The divider and message text are filled in only when a message was passed.
            if (message != null) {
                divider.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(message);
            }

            back.setImageDrawable(getActivity().getResources().getDrawable(
                    R.drawable.impulse_back));
            front.setImageDrawable(getActivity().getResources().getDrawable(
                    R.drawable.impulse_front));

            TranslateAnimation animation = (TranslateAnimation) AnimationUtils
                    .loadAnimation(getActivity(), R.anim.translate_0_to_100);

            front.startAnimation(animation);

        } else if (type.equals(LINE)) {

            if (message != null) {
                divider.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(message);
            }

            back.setImageDrawable(getActivity().getResources().getDrawable(
                    R.drawable.line_back));
            front.setImageDrawable(getActivity().getResources().getDrawable(
                    R.drawable.line_front));

            TranslateAnimation animation = (TranslateAnimation) AnimationUtils
                    .loadAnimation(getActivity(), R.anim.translate_negative100_to_100);

            front.startAnimation(animation);

        } else {
            // Any type other than the two constants lands here, including "default". This replaces
            // the content view, so the views looked up above belong to the discarded layout.
            dialog.setContentView(R.layout.default_progress_dialog_layout);
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
        }

        // Back is consumed here, so the back key does not close the dialog; a dialog that is not
        // cancelable finishes its activity instead.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!mDismissable) {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        float density = getActivity().getResources().getDisplayMetrics().density;
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        // Pixel width minus twice the margin in pixels; for example, a 1080 px screen at density 3
        // with margin 40 gives 1080 - 240 = 840 px.
        params.width = (int) (width - 2 * density * mHorizontalMargin);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    /**
     * Passing false makes the back key finish the hosting activity; the value is read when a key
     * is pressed, so it can be changed after the dialog is shown.
     */
    public void isCancelable(boolean dismissable) {
        mDismissable = dismissable;
    }

    /**
     * Value in dp; it only takes effect if set before onCreateDialog runs.
     */
    public void setHorizontalMargin(int horizontalMargin) {
        mHorizontalMargin = horizontalMargin;
    }
}
