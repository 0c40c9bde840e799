/*
 * Strategy interface: each implementation performs the fetch a FetchRequest describes.
 */
package com.qualator.wdimage.imagelib.fetch;

public interface FetchBehavior {

    void execute(FetchRequest fetchRequest);

}
