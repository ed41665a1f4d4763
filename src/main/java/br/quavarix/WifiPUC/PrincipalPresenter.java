package br.quavarix.WifiPUC;

/**
 * Implemented by PrincipalPresenterImpl, which takes its PrincipalView in the constructor and
 * reports errors through it.
 */
public interface PrincipalPresenter {

    /**
     * tipoUsuario is the user-type spinner position, from 0 to 3.
     */
    void login(String username, String password, int tipoUsuario, boolean termosAceitos);

    void habilitarWifi();

    void desabilitarWifi();

    void salvarPreferencias(Preferencias preferencias);

    Preferencias restaurarPreferencias();

    void resetarPreferencias();

}
