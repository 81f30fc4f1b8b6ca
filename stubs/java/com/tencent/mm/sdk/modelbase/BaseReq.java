// Stand-in for the WeChat share SDK (a host app that is not here): the base of a request sent to it.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
