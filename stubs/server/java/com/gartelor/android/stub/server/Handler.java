/* Stands in for the app's server: one endpoint's handler; the returned object becomes the answer's data. */
package com.gartelor.android.stub.server;

public interface Handler {
    Object handle(Req r) throws Exception;
}
