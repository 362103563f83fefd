// Stand-in for AGLFramework demo's (com.aglframework.smzh.agl_framework) CameraView: the screen a
// CameraPresenter drives.
package com.aglframework.smzh.agl_framework.listener;

public interface CameraView {
}
