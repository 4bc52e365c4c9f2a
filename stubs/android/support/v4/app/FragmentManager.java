package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager (obfuscated build): a() begins a transaction
 * on the platform's android.app.FragmentManager.
 */
public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
