// Stand-in for the app store's billing service (Google Play in-app billing), which can't be had
// here: a purchase asks the store and the answer comes back later on the main looper. No payment
// can be made, so the store answers unpaid; only a test's own call to setPaid stands for a
// payment the store has confirmed.
package billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class StoreBilling {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private static final Set<String> sPaidProducts = new HashSet<>();

    private StoreBilling() {
    }

    // For tests only: marks a product as paid (true) or not (false) at the store.
    public static synchronized void setPaid(String productId, boolean paid) {
        if (paid) {
            sPaidProducts.add(productId);
        } else {
            sPaidProducts.remove(productId);
        }
    }

    public static void purchase(String productId, final PurchaseListener listener) {
        final boolean paid;
        synchronized (StoreBilling.class) {
            paid = sPaidProducts.contains(productId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(paid);
            }
        });
    }
}
