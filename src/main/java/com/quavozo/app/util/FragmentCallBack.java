package com.quavozo.app.util;

public interface FragmentCallBack {
    /**
     * fragment1的回调
     * @param i
     */
    public void callbackFromFragment1(int i);
    /**
     * fragment2的回调
     * @param i
     */
    public void callbackFromFragment2(int i);
}
