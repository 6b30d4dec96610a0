/*
 * Posts a request object to a front-end server and returns the parsed response as a Single of the
 * caller's FEResponse subtype.
 */
package com.bralevo.middle.frontend;

import com.bralevo.middle.frontend.entity.BaseRequest;
import com.bralevo.middle.frontend.entity.FEResponse;

import io.reactivex.Single;

public interface FENetworkManager {

	/**
	 * Fails every request with NoSuchMethodException and never contacts a server.
	 */
	class DummyFENetwork implements FENetworkManager {
		@Override
		public <R extends FEResponse> Single<R> postRequest(BaseRequest postData, Class<R> responseClass) {
			return Single.error(new NoSuchMethodException());
		}
	}

	<R extends FEResponse> Single<R> postRequest(BaseRequest postData, Class<R> responseClass);

}
