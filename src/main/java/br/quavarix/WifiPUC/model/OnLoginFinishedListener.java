/*
 * Login outcome callbacks; the implementation calls onSuccessOrError after each outcome.
 */
package br.quavarix.WifiPUC.model;

public interface OnLoginFinishedListener {
    void onSuccess();
    void onSuccessOrError();
    void onError();
    void onUnknownError();
}
