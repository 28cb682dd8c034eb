/*
 * Shows an AlertDialog listing the given option strings, and a tap reports the tapped index and
 * its text to the listener. The listener field is read only when an item is tapped, so a listener
 * set after show still takes effect.
 */
package help.tdh.com.tdh.customview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * A titled list of options; the chosen one goes to the listener with its index.
 */
public class ProfilePictureHelperDialog {

    public interface OnResourceSelectedListener {
        void onResourceSelected(int selectedResourceIndex, String origin);
    }

    private final Context context;
    private final String title;
    private final List<String> options;
    /**
     * The listener may be null, in which case a tap only closes the dialog.
     */
    private OnResourceSelectedListener listener;

    public ProfilePictureHelperDialog(Context context, String title, List<String> options) {
        this.context = context;
        this.title = title;
        this.options = options;
    }

    public void setOnResourceSelectedListener(OnResourceSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onResourceSelected(which, options.get(which));
                        }
                    }
                })
                .show();
    }
}
