/*
 * The game's launcher activity. It sets a bare FrameLayout as its content and gives the three MAX
 * ad managers their unit ids. It then starts ActivityTracker with a JS bridge and that layout, and
 * later forwards activity results to the tracker too.
 */
package com.android.game;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

import app.ads2.AdUnitIds;
import app.ads2.BannerAdManager;
import app.ads2.InterstitialAdManager;
import app.ads2.MaxRewardedVideo;
import app.bridge.Cocos2dxJsBridge;
import js.ActivityTracker;

/** The launcher: the game's activity, with the ad unit ids and the bridge into the game's JavaScript. */
public class MainActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is the whole content view and is also handed to the tracker below.
        FrameLayout bannerContainer = new FrameLayout(this);
        setContentView(bannerContainer);
        MaxRewardedVideo.getInstance().setAdUnitId(AdUnitIds.MAX_UNIT_ID_REWARD);
        InterstitialAdManager.getInstance().setAdUnitId(AdUnitIds.MAX_UNIT_ID_INTERSTITIAL);
        BannerAdManager.getInstance().setAdUnitId(AdUnitIds.MAX_UNIT_ID_BANNER);
        ActivityTracker.getInstance().start(this, new Cocos2dxJsBridge(), bannerContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after the superclass has handled the result, with this activity passed along.
        ActivityTracker.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
