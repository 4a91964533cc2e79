/*
 * Carries one queued load request: the caller's ident, a cookie handed back to the callback, and
 * the callback to notify. Equality and hashing depend on ident alone, so tasks that differ only in
 * cookie or callback are equal.
 */
package com.selratix.weijian.load.core;

public class AsyncLoadResTask<OnlyIdent,Cookie, ResouceIdent, Data> {

	OnlyIdent ident;
	Cookie cookie;

	ResLoadCallback<OnlyIdent,Cookie, ResouceIdent, Data> callback;

	public AsyncLoadResTask(OnlyIdent ident, Cookie cookie,
			ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback) {
		super();
		this.ident = ident;
		this.cookie = cookie;
		this.callback = callback;
	}

	public OnlyIdent getIdent() {
		return ident;
	}

	public void setIdent(OnlyIdent ident) {
		this.ident = ident;
	}

	public Cookie getCookie() {
		return cookie;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	public ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> getCallback() {
		return callback;
	}

	public void setCallback(ResLoadCallback<OnlyIdent, Cookie, ResouceIdent, Data> callback) {
		this.callback = callback;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only ident, with null counting as 0, so equal tasks always share a hash.
		result = prime * result + ((ident == null) ? 0 : ident.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AsyncLoadResTask<?, ?, ?, ?> other = (AsyncLoadResTask<?, ?, ?, ?>) obj;
		// A null ident equals only another null ident.
		if (ident == null) {
			if (other.ident != null)
				return false;
		} else if (!ident.equals(other.ident))
			return false;
		return true;
	}

}
