// Stand-in for UnionPay's UPQuerySEPayInfoCallback (SDK not served): the answer to
// UPPayAssistEx.getSEPayInfo, a phone wallet's card brand or an error.
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String cardBrandName, String cardBrandCode, int cardType, Bundle extraInfo);

    void onError(String cardBrandName, String cardBrandCode, String errorCode, String detailMessage);
}
