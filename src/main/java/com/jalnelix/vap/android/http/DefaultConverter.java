package com.jalnelix.vap.android.http;

import com.jalnelix.vap.android.VapClient;

/**
 * Sends through VapClient's ApiClient, or one from its ClientFactory when none is set.
 */
public class DefaultConverter implements Converter {
    @Override
    public VapException execute(HttpRequest request) {
        ApiClient client = VapClient.getApiClient();
        if (client == null) {
            client = VapClient.getClientFactory().create();
            VapClient.setApiClient(client);
        }
        return client.execute(request);
    }
}
