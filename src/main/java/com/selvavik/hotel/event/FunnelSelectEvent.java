/*
 * Wraps a map from Integer keys to lists of FunnelForm.FunnelItem, which is set by the constructor
 * or the setter and read through the getter. The map is stored by reference, not copied, so later
 * changes to it are seen by every holder of this event.
 */
package com.selvavik.hotel.event;

import com.selvavik.hotel.model.FunnelForm;

import java.util.ArrayList;
import java.util.HashMap;

//漏斗状态更新
public class FunnelSelectEvent {

    public HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> getSelectedFunnels() {
        return selectedFunnels;
    }

    public void setSelectedFunnels(HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> selectedFunnels) {
        this.selectedFunnels = selectedFunnels;
    }

    public FunnelSelectEvent(HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> selectedFunnels) {
        this.selectedFunnels = selectedFunnels;
    }

    HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> selectedFunnels;
}
