// Stand-in for Tencent's street-view StreetViewListener (SDK not served): what StreetViewShow
// reports while it shows a street view.
package com.tencent.tencentmap.streetviewsdk;

import android.view.View;

import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;

public interface StreetViewListener {
    void onViewReturn(View view);

    void onNetError();

    void onDataError();

    ItemizedOverlay getOverlay();

    void onAuthFail();

    void onLoaded();
}
