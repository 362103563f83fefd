// Stand-in for GroMore's (com.bytedance.msdk, Pangle mediation SDK) RewardItem.
package com.bytedance.msdk.api.reward;

import java.util.Map;

/** A reward granted after an ad was watched; never made here since no ad is shown. */
public interface RewardItem {
    boolean rewardVerify();

    Map<String, Object> getCustomData();
}
