package com.prinofen.factorycast.comm;

/**
 * Where SubscriptionList hands the changed values of the subscriptions.
 */
public interface ClientUpdateInterface
{
    void updateValue(GetRefResponse response);

    /**
     * Drops what is still pending for the transaction id, which is no longer subscribed.
     */
    void purgeValue(int xactID);
}
