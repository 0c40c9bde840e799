/*
 * Hooks the customer module into app startup: onAppCreate registers CustomerFragment in
 * FragmentRegistry under the key "customer", and the start, stop and destroy hooks do nothing.
 */
package com.jalnelix.campus.customer;

import android.app.Application;

import com.jalnelix.campus.base.AppLifeCycle;
import com.jalnelix.campus.base.fragment.FragmentRegistry;
import com.jalnelix.campus.customer.customerlist.CustomerFragment;

public class CustomerApp implements AppLifeCycle {
    @Override
    public void onAppCreate(Application application) {
        FragmentRegistry.getInstance(application).register("customer", CustomerFragment.class);
    }

    @Override
    public void onAppStart(Application application) {

    }

    @Override
    public void onAppStop(Application application) {

    }

    @Override
    public void onAppDestroy(Application application) {

    }
}
