// Stand-in for androidx.core's ViewCompat (not served here): only window insets listening.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsetsCompat out = listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets));
            return out == null ? null : out.toWindowInsets();
        });
    }
}
