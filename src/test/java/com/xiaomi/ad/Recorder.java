package com.xiaomi.ad;

import android.view.View;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Keeps what an ad class hands to its caller's listeners. */
class Recorder implements NativeAdNetworkListener, AdListener {
    List<AdInfoResponse> ads;
    AdError error;
    View view;
    final List<AdEvent> events = new ArrayList<>();

    @Override
    public void onNativeInfoSuccess(List<AdInfoResponse> responseList) {
        ads = responseList;
    }

    @Override
    public void onNativeInfoFail(AdError error) {
        this.error = error;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdError(AdError error) {
        this.error = error;
    }

    @Override
    public void onAdEvent(AdEvent event) {
        events.add(event);
    }

    @Override
    public void onViewCreated(View view) {
        this.view = view;
    }

    /** Hands a new recorder to request and runs the main looper until it is answered. */
    static Recorder of(Consumer<Recorder> request) throws InterruptedException {
        Recorder recorder = new Recorder();
        request.accept(recorder);
        TestHost.loopUntil(() -> recorder.ads != null || recorder.error != null);
        return recorder;
    }
}
