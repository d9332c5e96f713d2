package com.welrivia.tgnet;

public interface FileLoadOperationDelegate {
    public abstract void onFinished(String path);
    public abstract void onFailed(int reason);
    public abstract void onProgressChanged(float progress);
}
