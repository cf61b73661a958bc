// Stand-in for the mypicker library's DataPickerDialog (not served): a title button that cancels
// and a single-choice list of the items; tapping an item picks it.
package com.example.liangmutian.mypicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class DataPickerDialog extends Dialog {

    public interface OnDataSelectedListener {
        void onDataSelected(String itemValue, int position);

        void onCancel();
    }

    private DataPickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private List<String> data = new ArrayList<>();
        private int selection;
        private String title = "";
        private OnDataSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(List<String> data) {
            this.data = data;
            return this;
        }

        public Builder setSelection(int selection) {
            this.selection = selection;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnDataSelectedListener(OnDataSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public DataPickerDialog create() {
            final DataPickerDialog dialog = new DataPickerDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Button titleButton = new Button(context);
            titleButton.setText(title);
            titleButton.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            });

            ListView list = new ListView(context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<>(context,
                    android.R.layout.simple_list_item_single_choice, data));
            if (selection >= 0 && selection < data.size()) {
                list.setItemChecked(selection, true);
                list.setSelection(selection);
            }
            list.setOnItemClickListener((parent, view, position, id) -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDataSelected(data.get(position), position);
                }
            });

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(titleButton);
            root.addView(list);
            dialog.setContentView(root);
            return dialog;
        }
    }
}
