// Stand-in for Google Mobile Ads (an ad service): nothing to initialise, and a rewarded video that,
// once loaded, plays as the stand-in ad dialog; closing it completes the video and gives the reward.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(final Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;
            private boolean loaded;

            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                // No listener hears of the load, unlike Google Mobile Ads, which calls
                // onRewardedVideoAdLoaded.
                loaded = true;
            }

            @Override
            public boolean isLoaded() {
                return loaded;
            }

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            @Override
            public void show() {
                loaded = false;
                // onRewardedVideoAdOpened and onRewardedVideoStarted are never called, unlike the
                // real ad.
                AdDialog.show(context, "rewarded video", new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRewardedVideoAdLeftApplication();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRewardedVideoCompleted();
                            listener.onRewarded(new RewardItem() {
                                @Override
                                public int getAmount() {
                                    // Fixed at 1, not the ad unit's amount.
                                    return 1;
                                }
                            });
                            listener.onRewardedVideoAdClosed();
                        }
                    }
                });
            }
        };
    }
}
