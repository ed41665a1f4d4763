/*
 * Logs the device in to a Wi-Fi network's gateway authentication page, and manages the saved
 * credentials and the Wi-Fi on/off switch. login checks the form, then the Wi-Fi state and SSID.
 * Where the Android version allows, it then requests a Wi-Fi network and binds the process to it.
 * Only after that does it hand the credentials to LoginInteractorImpl, with a URL built from the
 * DHCP gateway. This presenter is passed as the OnLoginFinishedListener, and onSuccessOrError
 * undoes the process binding, hides progress and clears the logando flag in Singleton.
 * Preferences, including the last success date and IP, live in the shared-preferences file named
 * by PREFS_NAME.
 */
package br.quavarix.WifiPUC;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import br.quavarix.WifiPUC.model.LoginInteractor;
import br.quavarix.WifiPUC.model.LoginInteractorImpl;
import br.quavarix.WifiPUC.model.OnLoginFinishedListener;
import br.quavarix.WifiPUC.ui.NotificationImpl;
import br.quavarix.WifiPUC.ui.NotificationType;
import br.quavarix.WifiPUC.ui.NotificationWifi;

import java.util.Calendar;

public class PrincipalPresenterImpl implements PrincipalPresenter, OnLoginFinishedListener {

    private PrincipalView view;
    private NotificationWifi notification;
    private String matricula;
    /**
     * Kept across calls to login and only re-read when the release string is "6.0" or "6.0.0";
     * onSuccessOrError also reads it to choose how to clear the network binding.
     */
    boolean permissaoConcedida = true; //verificar se usuário já deixou escrever configurações do sistema(Android 6 em diante)
    /**
     * Same file name as Configuracoes uses, so both screens read and write one preferences file.
     */
    public static final String PREFS_NAME = "Preferencias";

    public PrincipalPresenterImpl(PrincipalView view) {
        this.view = view;
        notification = new NotificationImpl(view.getActivity());
    }

    /**
     * WifiManager packs an IPv4 address with the first octet in the low byte: 0x0100400A gives
     * 0x0A=10, then 0x40=64, then 0, then 1.
     */
    private String formatarIP(int IpAddress) {
        return String.format("%d.%d.%d.%d", (IpAddress & 0xFF), (IpAddress >> 8 & 0xFF), (IpAddress >> 16 & 0xFF), (IpAddress >> 24 & 0xFF)); //ex: 10.64.0.1
    }

    @Override
    public void login(final String username, final String password, final int tipoUsuario, boolean termsAccepted) { //método chamado após usuário clicar em Login
        WifiManager wm = (WifiManager) view.getActivity().getSystemService(Context.WIFI_SERVICE);
        // With no DHCP lease the gateway is 0, which formats as 0.0.0.0.
        final String url = "http://" + formatarIP(wm.getDhcpInfo().gateway) + "/control/auth.php";//ex: 10.64.0.1/control/auth.php

        matricula = username; //salva a matrícula para posteriormente usá-la na notificação de sucesso

        // onSuccessOrError runs here even though nothing was started, so progress, wearable link,
        // flag and network binding are reset on every early exit.
        if(!validarFormulario(username,password, termsAccepted)) { //se formulário inválido
            onSuccessOrError();
            return;
        }

        // validarWifi already closes the app or shows the enable dialog itself; here its result
        // only decides whether to stop.
        boolean wifiInvalido = validarWifi();

        if(wifiInvalido){ //se Wifi inválido
            onSuccessOrError();
            return;
        }

        view.showProgressBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //permitir requisição wifi
            // On any other release string permissaoConcedida keeps its last value, which starts as
            // true.
            if ((Build.VERSION.RELEASE.equals("6.0") || Build.VERSION.RELEASE.equals("6.0.0")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                permissaoConcedida = Settings.System.canWrite(view.getActivity()); //para conseguir alterar a rede padrão do processo

            if (permissaoConcedida) {//permitir requisição wifi
                final ConnectivityManager manager = (ConnectivityManager) view.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                // The callback runs asynchronously: it binds the whole process to the Wi-Fi
                // network (M API or the older Lollipop one), unregisters itself so it fires once,
                // and only then starts the login.
                manager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onAvailable(Network network) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) manager.bindProcessToNetwork(network);
                        else ConnectivityManager.setProcessDefaultNetwork(network);
                        manager.unregisterNetworkCallback(this);
                        new LoginInteractorImpl().login(username, password, tipoUsuario, PrincipalPresenterImpl.this, url); //só depois de ligar o processo ao wifi
                    }
                });
                // Return so the direct login below does not also run; the callback performs it
                // instead.
                return;
            }
        }

        // Reached below Lollipop or without write permission, so the request goes over whatever
        // network the process already uses.
        LoginInteractor loginInteractor = new LoginInteractorImpl();
        loginInteractor.login(username, password, tipoUsuario, this, url);
    }

    @Override
    public void habilitarWifi() {
        WifiManager wm = (WifiManager) view.getActivity().getSystemService(Context.WIFI_SERVICE);
        // Only a real state change is made and announced; calling it when Wi-Fi is already on does
        // nothing.
        if (!wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
            notification.show("Wifi Habilitado", NotificationType.INFO);
        }
    }

    @Override
    public void desabilitarWifi() {
        WifiManager wm = (WifiManager) view.getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) {
            wm.setWifiEnabled(false);
            notification.show("Wifi Desabilitado", NotificationType.INFO);
        }
    }

    @Override
    public Preferencias restaurarPreferencias() {
        // Restore preferences
        SharedPreferences settings = view.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // These defaults match what resetarPreferencias writes, so a reset store reads the same as
        // one never saved.
        String usuario = settings.getString("PrefUsuario", "");
        String senha = settings.getString("PrefSenha", "");
        int tipoUsuario = settings.getInt("PrefTipUsu", 0);
        boolean aceitaTermos = settings.getBoolean("PrefAceitaTermos", false);

        return new Preferencias(usuario, senha, tipoUsuario, aceitaTermos);
    }

    @Override
    public void salvarPreferencias(Preferencias preferencias) {
        SharedPreferences settings = view.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("PrefUsuario", preferencias.getUsername());
        editor.putString("PrefSenha", preferencias.getPassword());
        editor.putInt("PrefTipUsu", preferencias.getTipoUsuario());
        editor.putBoolean("PrefAceitaTermos", preferencias.isAceitaTermos());

        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    @Override
    public void resetarPreferencias() {
        SharedPreferences settings = view.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("PrefUsuario", "");
        editor.putString("PrefSenha", "");
        editor.putInt("PrefTipUsu", 0);
        editor.putBoolean("PrefAceitaTermos", false);

        editor.apply();
    }

    /* IMPLEMENTANDO A INTERFACE OnLoginFinishedListener */

    @Override
    public void onSuccess() {
        notification.show("Registro na rede PUC-MG efetuado com sucesso.", NotificationType.INFO);

        Calendar c = Calendar.getInstance();
        // This string is only compared for equality with the stored DataLogin; Calendar.MONTH
        // counts from 0, so it is a change key rather than a display date.
        String dataAtual = "" + c.get(Calendar.DATE) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR);

        WifiManager wm = (WifiManager) view.getActivity().getSystemService(Context.WIFI_SERVICE);
        // The IP stays a raw int in decimal rather than dotted form, since it only has to match
        // the stored value.
        String enderecoIP = "" + wm.getConnectionInfo().getIpAddress();

        SharedPreferences settings = view.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The persistent notification appears once per date and address pair, while the short
        // notice above shows on every success.
        if (!dataAtual.equals(settings.getString("DataLogin", "")) || !enderecoIP.equals(settings.getString("enderecoIP", ""))) { //se ainda não tentamos logar hoje ou se mudou o endereço IP
            notification.notification("Registrado na PUC-MG com sucesso.", "Wifi PUC Minas", "Matrícula: " + matricula, PrincipalActivity.class);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("DataLogin", dataAtual);
            editor.putString("enderecoIP", enderecoIP);

            editor.apply();
        }

        // The app closes after every success, whether or not the notification was posted.
        view.closeApplication();
    }

    @Override
    public void onError() {
        view.setUsernameOrPasswordError();
    }

    @Override
    public void onUnknownError() {
        Log.d("Erro desconhecido", "Ocorreu um desconhecido erro ao tentar efetuar o login");
        view.closeApplication();
    }

    @Override
    public void onSuccessOrError() {
        // Undoes what login set up: progress, wearable link, the logando flag and the process
        // network binding.
        view.hideProgressBar();
        notification.disconnectWearable();
        naoLogando();
        // Passing null removes the binding so traffic returns to the system default network; which
        // branch runs depends on permissaoConcedida as last set in login.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissaoConcedida) {//acesso a internet normal sem wi-fi
            ConnectivityManager manager = (ConnectivityManager) view.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.bindProcessToNetwork(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ConnectivityManager.setProcessDefaultNetwork(null);
    }

    public void naoLogando() {
        // The flag lives in the Singleton, so any screen reading isLogando sees it cleared.
        Singleton.getInstance().setLogando(false);
    }

    public boolean validarFormulario(String username, String password, boolean termsAccepted) {
        // Each check runs even after one fails, so every bad field gets its error marked at once.
        boolean validForm = true;
        if (TextUtils.isEmpty(username)) {
            view.setUsernameError();
            validForm = false;
        }
        if (TextUtils.isEmpty(password)) {
            view.setPasswordError();
            validForm = false;
        }
        if (!termsAccepted) {
            view.setTermoError();
            validForm = false;
        }
        return validForm;
    }

    /**
     * Positive enables Wi-Fi without retrying the login, negative closes the app, and any other
     * button is ignored.
     */
    DialogInterface.OnClickListener perguntaHabWifi = new DialogInterface.OnClickListener() { //perguntar se habilita wifi em aviso mostrado quando wifi está desabilitado
        @Override
        public void onClick(DialogInterface dialog, int opcao) {
            switch (opcao) {
                case DialogInterface.BUTTON_POSITIVE:
                    habilitarWifi();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    view.closeApplication();
                    break;
                default:
                    break;
            }
        }
    };

    private boolean validarWifi() {
        // true means login must stop; both failure branches also act on the view before returning.
        boolean wifiInvalido = false;
        WifiManager wm = (WifiManager) view.getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            final String pucSSID = "PUC-MG";
            // getSSID wraps the name in double quotes when it decodes as UTF-8, so both the quoted
            // and bare forms of the expected name pass; a null SSID counts as wrong.
            if (wifiInfo.getSSID() == null || !(wifiInfo.getSSID().trim().equals("\"" + pucSSID + "\"") || wifiInfo.getSSID().trim().equals(pucSSID))) {
                wifiInvalido = true;
                view.closeApplication();
            }
        } else {
            // The dialog does not block: this returns true at once, and the answer arrives later
            // in perguntaHabWifi.
            wifiInvalido = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getActivity());
            builder.setTitle("O Wifi está desabilitado")
                    .setMessage("Deseja habilitá-lo para tentar novamente?")
                    .setPositiveButton("Sim", perguntaHabWifi)
                    .setNegativeButton("Não", perguntaHabWifi).show();
        }
        return wifiInvalido;
    }
}
