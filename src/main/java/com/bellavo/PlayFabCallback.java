package com.bellavo;

import com.playfab.PlayFabErrors;

/**
 * The interface for receiving callbacks from the PlayFabAPI.
 */
public interface PlayFabCallback<V> {
    /**
     * This callback will be invoked when the demand for the API call is completed.
     *
     * @param result The result of the request
     */
    void onSuccess(V result);

    /**
     * This callback will be invoked in the event of the API resulting in an error
     *
     * @param error The Error that occurred
     */
    void onError(PlayFabErrors.PlayFabError error);
}
