/*
 * Callback that receives a server request's response object together with its TL_error.
 */
package com.welrivia.tgnet;

public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
