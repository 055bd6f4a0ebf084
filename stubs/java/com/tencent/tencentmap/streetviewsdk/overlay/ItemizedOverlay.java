// Stand-in for Tencent's street-view ItemizedOverlay (SDK not served): the items a street view
// would draw over its panorama; the stand-in draws none, so refresh has nothing to redraw.
package com.tencent.tencentmap.streetviewsdk.overlay;

import com.tencent.tencentmap.streetviewsdk.overlay.model.ItemModel;

public abstract class ItemizedOverlay {
    public abstract int size();

    public abstract ItemModel getItem(int id);

    public abstract void onTap(int id, float offsetX, float offsetY);

    public void refresh(int id) {
    }
}
