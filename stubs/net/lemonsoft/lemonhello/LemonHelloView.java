// Stand-in for LemonHello's LemonHelloView (not served): a dialog with the title, the content and
// one Button per action; a tap calls the action's delegate, hide() closes the dialog.
package net.lemonsoft.lemonhello;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LemonHelloView extends Dialog {

    LemonHelloView(Context context, LemonHelloInfo info) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(info.title);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        TextView content = new TextView(context);
        content.setText(info.content);
        content.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        for (final LemonHelloAction action : info.actions) {
            Button button = new Button(context);
            button.setText(action.title);
            button.setTextColor(action.color);
            button.setOnClickListener(v -> action.delegate.onClick(this, info, action));
            buttons.addView(button, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        setContentView(root);
    }

    /** Closes the dialog (for good, not just out of sight). */
    @Override
    public void hide() {
        dismiss();
    }
}
