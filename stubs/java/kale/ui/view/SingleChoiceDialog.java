// Stand-in for the kale EasyDialog single-choice dialog (kale.ui.view.SingleChoiceDialog).
package kale.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Stand-in for the kale EasyDialog single-choice dialog (kale.ui.view.SingleChoiceDialog): a
 * DialogFragment listing the items with one checked; a tap reports the position to the listener.
 */
public class SingleChoiceDialog extends DialogFragment {
    private static final String KEY_ITEMS = "items";
    private static final String KEY_CHECKED = "checked";

    private DialogInterface.OnItemClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String[] items = args == null ? new String[0] : args.getStringArray(KEY_ITEMS);
        int checked = args == null ? -1 : args.getInt(KEY_CHECKED, -1);
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(items, checked, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onItemClick(dialog, which);
                        }
                    }
                })
                .create();
    }

    public static class Builder {
        private String[] items = new String[0];
        private int checked = -1;
        private DialogInterface.OnItemClickListener listener;

        public Builder setData(String[] items, int checkedPosition) {
            this.items = items;
            this.checked = checkedPosition;
            return this;
        }

        public Builder setOnItemSelectedListener(DialogInterface.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public SingleChoiceDialog create() {
            SingleChoiceDialog dialog = new SingleChoiceDialog();
            Bundle args = new Bundle();
            args.putStringArray(KEY_ITEMS, items);
            args.putInt(KEY_CHECKED, checked);
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }
}
