/*
 * Immutable holder for the login data that the presenter saves and restores. tipoUsuario is the
 * user-type spinner position, and aceitaTermos records whether the terms were accepted.
 */
package br.quavarix.WifiPUC;

public final class Preferencias {

    public final String username;
    public final String password;
    public final int tipoUsuario;
    public final boolean aceitaTermos;

    public Preferencias(String username, String password, int tipoUsuario, boolean aceitaTermos) {
        this.username = username;
        this.password = password;
        this.tipoUsuario = tipoUsuario;
        this.aceitaTermos = aceitaTermos;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getTipoUsuario() {
        return tipoUsuario;
    }

    public boolean isAceitaTermos() {
        return aceitaTermos;
    }
}
