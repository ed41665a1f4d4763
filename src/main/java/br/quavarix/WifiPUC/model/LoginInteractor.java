/*
 * Sends credentials and a user type to a URL, reporting through a listener.
 */
package br.quavarix.WifiPUC.model;

public interface LoginInteractor {
    void login(String username, String password, int tipoUsuario, OnLoginFinishedListener listener, String url);
}
