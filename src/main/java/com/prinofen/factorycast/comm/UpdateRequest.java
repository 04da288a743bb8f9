package com.prinofen.factorycast.comm;

/**
 * A group of read requests that the device client answers with one exchange.
 */
public class UpdateRequest
{
    private GetRefRequest[] requests;

    public UpdateRequest(GetRefRequest request)
    {
        this(new GetRefRequest[] { request });
    }

    public UpdateRequest(GetRefRequest[] requests)
    {
        this.requests = requests;
    }

    /**
     * The array itself: SubscriptionList marks a removed request by zeroing its id in place.
     */
    public GetRefRequest[] getRequests()
    {
        return requests;
    }
}
