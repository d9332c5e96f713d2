/*
 * Callback interface reporting a file load's final path, its failure reason or its progress.
 */
package com.welrivia.tgnet;

public interface FileLoadOperationDelegate {
    void onFinished(String path);
    void onFailed(int reason);
    void onProgressChanged(float progress);
}
