// Stand-in for androidx.lifecycle's LifecycleObserver (not served here): marker interface.
package androidx.lifecycle;

public interface LifecycleObserver {
}
