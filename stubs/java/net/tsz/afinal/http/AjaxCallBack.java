// Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http): the callbacks FinalHttp delivers, no-ops by default.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
