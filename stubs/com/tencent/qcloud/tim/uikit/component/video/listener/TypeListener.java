// Stand-in for Tencent IM TUIKit's (com.tencent.qcloud.tim.uikit) TypeListener: the answer to a taken picture.
package com.tencent.qcloud.tim.uikit.component.video.listener;

public interface TypeListener {
    void cancel();

    void confirm();
}
