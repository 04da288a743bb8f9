package com.prinofen.factorycast.comm;

/**
 * A registered request and the target that its value events go to.
 */
class Xact
{
    private GetRefRequest request;
    private Target target;

    Xact(GetRefRequest request, Target target)
    {
        this.request = request;
        this.target = target;
    }

    /**
     * A copy, since the subscription list zeroes the id of a removed request in place.
     */
    GetRefRequest getRequest()
    {
        return request.copy();
    }

    synchronized void notifyTarget(ValueChangeEvent event)
    {
        if (target != null)
            target.call(event);
    }

    synchronized void removeTarget()
    {
        target = null;
    }
}
