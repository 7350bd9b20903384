package com.tortatix.easdk_base.ui.view;

/**
 * Where the float window first appears on the screen.
 */
public enum FloatWindowParams {
    LeftTop, LeftMid, LeftBottom, RightTop, RightMid, RightBottom, MidTop, MidBottom
}
