package com.veltera.mangatoonreader.helper;

/**
 * Callback run when an asynchronous task has finished.
 */
public interface AsyncReponse {
    void processFinish();
}
