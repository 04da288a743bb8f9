package com.prinofen.factorycast.comm;

import java.util.Vector;

/**
 * What SubscriptionList needs of a device client: group the requests, and read one group.
 */
public interface CommUpdateInterface
{
    /**
     * @return a Vector of UpdateRequest
     */
    Vector createRequests(GetRefRequest[] requests) throws Exception;

    GetRefResponse[] getRefs(UpdateRequest req) throws Exception;
}
