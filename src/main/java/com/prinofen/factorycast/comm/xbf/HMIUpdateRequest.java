package com.prinofen.factorycast.comm.xbf;

import com.prinofen.factorycast.comm.GetRefRequest;
import com.prinofen.factorycast.comm.UpdateRequest;

/**
 * Class describing a single request for an update.
 */
class HMIUpdateRequest extends UpdateRequest
{

	/**
	 * Constructor
	 * <p>
	 * 
	 * @param requests
	 *            the requests describing what to get
	 */
	HMIUpdateRequest(GetRefRequest[] requests)
	{
		// Adds nothing to UpdateRequest. The subtype marks batches built by this handler's
		// createRequests.
		super(requests);
	}

}
