// Stand-in for Tencent IM TUIKit's (com.tencent.qcloud.tim.uikit) CaptureListener.
package com.tencent.qcloud.tim.uikit.component.video.listener;

public interface CaptureListener {
    void takePictures();

    void recordShort(long time);

    void recordStart();

    void recordEnd(long time);

    void recordZoom(float zoom);

    void recordError();
}
