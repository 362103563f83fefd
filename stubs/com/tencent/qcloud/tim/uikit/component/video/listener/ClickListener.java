// Stand-in for Tencent IM TUIKit's (com.tencent.qcloud.tim.uikit) ClickListener.
package com.tencent.qcloud.tim.uikit.component.video.listener;

public interface ClickListener {
    void onClick();
}
