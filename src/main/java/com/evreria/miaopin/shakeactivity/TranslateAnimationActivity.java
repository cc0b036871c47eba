package com.evreria.miaopin.shakeactivity;

import com.evreria.miaopin.activity.BaseActivity;

/**
 * 各页面的基类：沿用 BaseActivity 的进度框、图片加载和返回动画；不设置布局，
 * 子类可在 super.onCreate 之后再调用 requestWindowFeature。
 */
public class TranslateAnimationActivity extends BaseActivity {
}
