package com.prinofen.factorycast.comm;

/**
 * One polled group in SubscriptionList's chain: the request, its last responses, and how many of
 * its requests are still subscribed.
 */
class RefXact
{
    RefXact next;
    UpdateRequest request;
    GetRefResponse[] response;
    int nActive;

    RefXact(UpdateRequest request, GetRefResponse[] response)
    {
        this.request = request;
        this.response = response;
        this.nActive = request.getRequests().length;
    }
}
