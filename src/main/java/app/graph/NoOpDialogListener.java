/*
 * Dialog click handler that does nothing: the only matched mode, 0, just returns, and any other
 * mode falls through with no action.
 */
package app.graph;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    public NoOpDialogListener(int i) {
        this.mode = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                return;
        }
    }
}
