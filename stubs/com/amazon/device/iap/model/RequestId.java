// Stand-in for the Amazon Appstore IAP SDK (not served here): the id of one request.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
	private final String id = UUID.randomUUID().toString();

	public RequestId() {
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RequestId && ((RequestId) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
