/*
 * Reports REWARDVIDEO as the ad type of its subclasses; loading, showing and the rest come from
 * AbstractAdAdapter and each network's subclass.
 */
package com.beldedor.ads.adapter.impl.rewardvideo;

import com.beldedor.ads.adapter.AbstractAdAdapter;
import com.beldedor.ads.adapter.model.AdType;

/**
 * Base of every reward video adapter.
 */
public abstract class BaseRewardVideoAdapter extends AbstractAdAdapter {
    @Override
    public AdType getAdType() {
        return AdType.REWARDVIDEO;
    }
}
