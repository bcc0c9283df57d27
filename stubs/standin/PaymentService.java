// Stand-in for the payment services (WeChat Pay, Alipay): billing is not rebuilt. It logs the
// order and answers unpaid.
package standin;

import android.app.Activity;
import android.util.Log;

public class PaymentService {

    public static boolean pay(Activity activity, String channel, String productId, String vipType, double price, int count) {
        Log.d("PaymentService", channel + " order " + productId + " type " + vipType + " x" + count + " price " + price + ": unpaid");
        return false;
    }
}
