package com.jalnelix.vap.android;

/**
 * The same contract as PublicContext, under the name the providers implement.
 */
public interface ParamsProvider extends PublicContext {
}
