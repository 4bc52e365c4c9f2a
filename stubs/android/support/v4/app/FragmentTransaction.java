package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentTransaction (obfuscated build), handing on to the
 * platform's android.app.FragmentTransaction: a(f) removes, b(f) hides, c(f) shows, c() commits.
 */
public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction a(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public FragmentTransaction b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public FragmentTransaction c(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public int c() {
        return transaction.commit();
    }
}
