// Stand-in for the kale EasyDialog listener types (kale.ui.view.DialogInterface).
package kale.ui.view;

/**
 * Stand-in for the kale EasyDialog listener types (kale.ui.view.DialogInterface).
 */
public interface DialogInterface {

    /**
     * Told the position the user picked, with the dialog that shows the choice.
     */
    interface OnItemClickListener {
        void onItemClick(android.content.DialogInterface dialog, int position);
    }
}
