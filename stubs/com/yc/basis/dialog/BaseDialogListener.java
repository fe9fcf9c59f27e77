// Stand-in for the maker's base library com.yc.basis (not served here): dialog.BaseDialogListener.
package com.yc.basis.dialog;

/** Answer of a basis dialog: ok(data) for the confirm button, cancel() for the other one. */
public abstract class BaseDialogListener {
    public abstract void ok(Object data);

    public void cancel() {
    }
}
