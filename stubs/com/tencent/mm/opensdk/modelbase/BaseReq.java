// Stand-in for the WeChat open SDK's BaseReq (the served SDK needs the WeChat app): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
