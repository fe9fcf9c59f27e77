// Stand-in for androidx.core's WindowInsetsCompat (not served here): wraps android WindowInsets.
package androidx.core.view;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsCompat {
    public static final class Type {
        private Type() {
        }

        public static int ime() {
            return WindowInsets.Type.ime();
        }

        public static int navigationBars() {
            return WindowInsets.Type.navigationBars();
        }

        public static int statusBars() {
            return WindowInsets.Type.statusBars();
        }

        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }
    }

    private final WindowInsets insets;

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public Insets getInsets(int typeMask) {
        return insets == null ? Insets.NONE : insets.getInsets(typeMask);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }
}
