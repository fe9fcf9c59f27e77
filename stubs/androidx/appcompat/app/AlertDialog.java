// Stand-in for androidx.appcompat's AlertDialog (not served here): a real android.app.AlertDialog
// whose Builder collects title, message, view, item list and buttons.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

/**
 * Unlike androidx, where AlertDialog extends AppCompatDialog, this extends the platform
 * AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) { builder.setTitle(title); return this; }

        public Builder setMessage(CharSequence message) { builder.setMessage(message); return this; }

        public Builder setView(View view) { builder.setView(view); return this; }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener l) { builder.setItems(items, l); return this; }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) { builder.setPositiveButton(text, l); return this; }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) { builder.setNegativeButton(text, l); return this; }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener l) { builder.setNeutralButton(text, l); return this; }

        public Builder setCancelable(boolean cancelable) { builder.setCancelable(cancelable); return this; }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener l) { builder.setOnCancelListener(l); return this; }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener l) { builder.setOnDismissListener(l); return this; }

        /** Builds the platform dialog and copies its parts into an androidx-typed one. */
        public AlertDialog create() {
            // The returned dialog is a wrapper that is never shown: only the methods Holder
            // overrides reach the platform dialog. Calls such as findViewById or getWindow act on
            // the empty wrapper, unlike androidx, which returns the dialog it shows. Builder
            // listeners also receive the platform dialog, not the returned one.
            return new Holder(builder.getContext(), builder.create());
        }

        public AlertDialog show() {
            AlertDialog d = create();
            d.show();
            return d;
        }
    }

    /** The shown dialog: delegates its whole content to the platform-built dialog. */
    private static final class Holder extends AlertDialog {
        private final android.app.AlertDialog src;

        Holder(Context context, android.app.AlertDialog src) {
            super(context);
            this.src = src;
        }

        @Override public void show() { src.show(); }

        @Override public void dismiss() { src.dismiss(); }

        @Override public void cancel() { src.cancel(); }

        @Override public boolean isShowing() { return src.isShowing(); }

        @Override public android.widget.Button getButton(int which) { return src.getButton(which); }

        @Override public ListView getListView() { return src.getListView(); }

        @Override public void setOnDismissListener(DialogInterface.OnDismissListener l) { src.setOnDismissListener(l); }

        @Override public void setOnCancelListener(DialogInterface.OnCancelListener l) { src.setOnCancelListener(l); }

        @Override public void setCancelable(boolean flag) { src.setCancelable(flag); }

        @Override public void setCanceledOnTouchOutside(boolean cancel) { src.setCanceledOnTouchOutside(cancel); }
    }
}
