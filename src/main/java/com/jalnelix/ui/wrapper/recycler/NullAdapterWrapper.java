/*
 * Base for wrappers without an inner adapter; adapter stays null.
 */
package com.jalnelix.ui.wrapper.recycler;

public abstract class NullAdapterWrapper extends AdapterWrapper {

    protected NullAdapterWrapper() {
        super(null);
    }

}
