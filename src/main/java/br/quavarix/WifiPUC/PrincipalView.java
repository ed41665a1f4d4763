/*
 * Callbacks the presenter uses to show progress, mark field errors and close the screen.
 */
package br.quavarix.WifiPUC;

public interface PrincipalView extends MVPView {

    void showProgressBar();
    void hideProgressBar();
    void setUsernameError();
    void setPasswordError();
    void setUsernameOrPasswordError();
    void setTermoError();
    void closeApplication();
}
