/*
 * A two-button confirmation dialog assembled by its Builder. The setters only record the message,
 * the button texts and the listeners. create builds the dialog from dialog_m, fills in the texts
 * and wires each button to its listener. Each listener receives the dialog and the matching
 * DialogInterface button constant. A click does not dismiss the dialog, so closing it is left to
 * the listener.
 */
package com.misarel.fqb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misarel.fqb.R;

/**
 * 自定义确认对话框：一行提示文字，确定和取消两个按钮
 */
public class MDialog extends Dialog {

    public MDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns this for chaining. Values set after create do not reach a dialog that
     * has already been built.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The text and the listener are stored together, so a second call replaces both.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public MDialog create() {
            // The dialog is final so that the anonymous click listeners can hand it to the
            // callbacks.
            final MDialog dialog = new MDialog(context);
            // The feature is requested before setContentView, as Android requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_m);
            ((TextView) dialog.findViewById(R.id.tv_m_message)).setText(message);
            Button btnPositive = (Button) dialog.findViewById(R.id.btn_m_positive);
            Button btnNegative = (Button) dialog.findViewById(R.id.btn_m_negative);
            // A button whose text was never set gets null, which a TextView shows as empty.
            btnPositive.setText(positiveText);
            btnNegative.setText(negativeText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing BUTTON_POSITIVE here and BUTTON_NEGATIVE below lets one shared
                    // listener tell the two buttons apart.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }
}
