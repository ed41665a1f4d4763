package br.quavarix.WifiPUC;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start: does the host's part, a phone on wifi network PUC-MG whose DHCP gateway is 127.0.0.1,
 * opens PrincipalActivity as the launcher does and prints the screen. Given -Dmatricula, -Dsenha
 * and -Dtipo (the spinner position), it logs in, handing the app's wifi request that network, and
 * prints what the app showed.
 * Run: mvn -q test -Dtest=Iniciar, with the portal stand-in of stubs/portal running.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

    /** Puts the device on the wifi network ssid, at 127.0.0.2, with its DHCP gateway at 127.0.0.1. */
    static WifiManager conectarWifi(String ssid) throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wm).setDhcpInfo(dhcp);
        return wm;
    }

    /** Does the system's part of a wifi request: hands the wifi network to each callback waiting for one. */
    static Network entregarWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(wifi);
        }
        return wifi;
    }

    /** Fills the form, taps Login, hands over the wifi network and waits for the login to end. */
    static void logar(PrincipalActivity tela, String matricula, String senha, int tipo, boolean termos) throws InterruptedException {
        tela.un.setText(matricula);
        tela.pw.setText(senha);
        tela.tipousuario.setSelection(tipo);
        tela.aceitaTermos.setChecked(termos);
        tela.ok.performClick();
        entregarWifi();
        aguardar(() -> !Singleton.getInstance().isLogando());
    }

    /** Runs the main looper until pronto holds, or ten seconds have passed. */
    static void aguardar(BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 200 && !pronto.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void iniciar() throws Exception {
        conectarWifi("PUC-MG");
        PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        System.out.println("Tela: " + tela.getTitle());
        for (TextView campo : new TextView[]{tela.un, tela.pw}) {
            System.out.println(campo.getHint() + ": " + campo.getText());
        }
        System.out.print("Tipo de usuário:");
        for (int i = 0; i < tela.tipousuario.getCount(); i++) {
            Object tipo = tela.tipousuario.getItemAtPosition(i);
            System.out.print(" " + (i == tela.tipousuario.getSelectedItemPosition() ? "[" + tipo + "]" : tipo));
        }
        System.out.println();
        for (CheckBox caixa : new CheckBox[]{tela.aceitaTermos, (CheckBox) tela.findViewById(R.id.chkSalvar)}) {
            System.out.println((caixa.isChecked() ? "[x] " : "[ ] ") + caixa.getText());
        }
        System.out.println("Botão: " + tela.ok.getText());

        String matricula = System.getProperty("matricula");
        if (matricula == null) {
            return;
        }
        logar(tela, matricula, System.getProperty("senha", ""), Integer.parseInt(System.getProperty("tipo", "0")), true);

        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        if (dialogo != null) {
            System.out.println("Diálogo: " + shadowOf(dialogo).getTitle() + " | " + shadowOf(dialogo).getMessage());
        }
        NotificationManager nm = (NotificationManager) tela.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("Notificação: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        }
    }
}
