// Stands for the QuickBlox SDK's QBProgressCallback: upload progress in percent.
package com.quickblox.core;

public interface QBProgressCallback {
    void onProgressUpdate(int progress);
}
