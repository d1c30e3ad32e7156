package org.cocos2dx.javascript.net;

/**
 * 回调: 把结果 json 交给调用方
 */
public interface NormalCallBack {
    void callback(String json);
}
