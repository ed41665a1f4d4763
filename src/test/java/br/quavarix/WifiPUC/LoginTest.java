package br.quavarix.WifiPUC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import portal.PortalCativo;

/** Login by hand and automatic, against the portal stand-in of stubs/portal. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static HttpServer portal;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Same file name and mode as the app's preferences, so tests can seed values the app reads and
     * assert on the values it writes.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Preferencias", 0);
    /**
     * Kept so tests can switch wifi off and compare the stored IP with
     * getConnectionInfo().getIpAddress().
     */
    private WifiManager wm;

    @BeforeClass
    public static void iniciarPortal() throws Exception {
        // Relative path resolved against the working directory, so the tests must run from the
        // project root, as mvn does.
        portal = PortalCativo.iniciar(Paths.get("stubs/portal/usuarios.txt"));
    }

    @AfterClass
    public static void pararPortal() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        portal.stop(0);
    }

    @Before
    public void conectar() throws Exception {
        // Tests that need another SSID call conectarWifi again, and the new connection info
        // replaces this one.
        wm = Iniciar.conectarWifi("PUC-MG");
    }

    /**
     * Builds a fresh activity through the create, start and resume steps, then returns once the
     * login has ended, or after Iniciar.aguardar's 200 polls of 50 ms.
     */
    private PrincipalActivity logar(String matricula, String senha, int tipo, boolean termos) throws Exception {
        PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        Iniciar.logar(tela, matricula, senha, tipo, termos);
        return tela;
    }

    /**
     * Every notification posted so far, in posting order; an empty list means the app posted none.
     */
    private List<Notification> notificacoes() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String mensagem(AlertDialog dialogo) {
        return shadowOf(dialogo).getMessage().toString();
    }

    /**
     * AlertDialog buttons reach their listener through a Handler message, so the main looper must
     * be idled before the click's effects can be asserted.
     */
    private static void clicar(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aceitoMostraSucessoGuardaOLoginEODialogoSalva() throws Exception {
        PrincipalActivity tela = logar("300456", "servidor", 2, true);

        assertEquals("Registro na rede PUC-MG efetuado com sucesso.", ShadowToast.getTextOfLatestToast());
        Notification n = notificacoes().get(0);
        assertEquals("Registrado na PUC-MG com sucesso.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Matrícula: 300456", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        Intent toque = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PrincipalActivity.class.getName(), toque.getComponent().getClassName());
        Calendar c = Calendar.getInstance();
        // Expected text built exactly as the app stores it, day/month/year with Calendar.MONTH
        // zero-based, so the 5th day of the third month of year Y gives "5/2/Y".
        assertEquals(c.get(Calendar.DATE) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR), prefs.getString("DataLogin", null));
        // The IP is stored as the decimal string of the int that getIpAddress returns, not in
        // dotted form.
        assertEquals("" + wm.getConnectionInfo().getIpAddress(), prefs.getString("enderecoIP", null));

        // After a successful login the app still asks whether to save the data; its positive
        // button writes the user and type and leaves the activity open.
        AlertDialog salvos = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dados Salvos", shadowOf(salvos).getTitle().toString());
        clicar(salvos, DialogInterface.BUTTON_POSITIVE);
        assertEquals("300456", prefs.getString("PrefUsuario", null));
        assertEquals(2, prefs.getInt("PrefTipUsu", -1));
        assertFalse(tela.isFinishing());
    }

    @Test
    public void pedidoSoSaiComOProcessoLigadoAoWifi() throws Exception {
        List<Runnable> pedidos = new ArrayList<>();
        // Queues AsyncTask runnables instead of running them, so the test decides when the HTTP
        // request goes out.
        ShadowPausedAsyncTask.overrideExecutor(pedidos::add);
        PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        tela.un.setText("300456");
        tela.pw.setText("servidor");
        tela.tipousuario.setSelection(2);
        tela.aceitaTermos.setChecked(true);
        tela.ok.performClick();
        // Tapping Login alone must queue nothing; the request waits for the wifi network callback.
        assertTrue(pedidos.isEmpty());

        Network wifi = Iniciar.entregarWifi();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Handing over the network binds the process to it, so the request that is queued
        // afterwards goes over wifi.
        assertEquals(wifi, cm.getBoundNetworkForProcess());
        // Runs the one queued request by hand, then idles so its result reaches the UI thread.
        pedidos.remove(0).run();
        ShadowLooper.idleMainLooper();
        assertEquals("Registro na rede PUC-MG efetuado com sucesso.", ShadowToast.getTextOfLatestToast());
        // Once the request has finished, the process binding is cleared and later traffic uses the
        // default network.
        assertNull(cm.getBoundNetworkForProcess());
    }

    @Test
    public void recusadoMostraOErroENaoGuardaOLogin() throws Exception {
        logar("300456", "errada", 2, true);

        // The portal answers success false, and the app shows its rejection text in a dialog; no
        // date and no notification are stored, since only a success writes them.
        assertTrue(mensagem(ShadowAlertDialog.getLatestAlertDialog()).contains("MATRÍCULA,SENHA E ORIGEM"));
        assertNull(prefs.getString("DataLogin", null));
        assertTrue(notificacoes().isEmpty());
    }

    @Test
    public void formularioIncompletoMarcaOsCamposENaoEnvia() throws Exception {
        // Empty fields and unchecked terms: each field gets its own error, a terms dialog appears,
        // and the absence of any toast shows that nothing was sent.
        PrincipalActivity tela = logar("", "", 0, false);

        assertEquals("Nome de usuário é obrigatório", tela.un.getError().toString());
        assertEquals("Senha é obrigatória", tela.pw.getError().toString());
        assertTrue(mensagem(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Para acessar você deve aceitar os Termos"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiDesligadoPerguntaEHabilita() throws Exception {
        // With wifi off, the app asks to enable it instead of sending; the positive button turns
        // wifi on and shows a toast, but no login follows.
        wm.setWifiEnabled(false);
        logar("300456", "servidor", 2, true);

        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("O Wifi está desabilitado", shadowOf(pergunta).getTitle().toString());
        clicar(pergunta, DialogInterface.BUTTON_POSITIVE);
        assertTrue(wm.isWifiEnabled());
        assertEquals("Wifi Habilitado", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("DataLogin", null));
    }

    @Test
    public void outraRedeNaoEnviaEEncerrarFecha() throws Exception {
        // Connected to another SSID: no request, no toast, no stored date, yet the save dialog
        // still appears, and its negative button finishes the activity.
        Iniciar.conectarWifi("OutraRede");
        PrincipalActivity tela = logar("300456", "servidor", 2, true);

        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("DataLogin", null));
        AlertDialog salvos = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dados Salvos", shadowOf(salvos).getTitle().toString());
        clicar(salvos, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(tela.isFinishing());
    }

    /**
     * Broadcasts a connected wifi NetworkInfo and idles so the app's receiver runs, then returns
     * the next started service intent, or null when the receiver started none.
     */
    private Intent servicoIniciadoPeloBroadcast() {
        Intent mudou = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mudou.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(mudou);
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Seeds saved credentials with type 0 and terms accepted, checks that the broadcast starts
     * Consulta, and runs only its onCreate. The wifi network is then handed over as for the
     * activity, and the text of the first notification is returned.
     */
    private String loginAutomatico(String matricula, String senha) throws Exception {
        prefs.edit().putString("PrefUsuario", matricula).putString("PrefSenha", senha)
                .putInt("PrefTipUsu", 0).putBoolean("PrefAceitaTermos", true).commit();
        Intent servico = servicoIniciadoPeloBroadcast();
        assertEquals(Consulta.class.getName(), servico.getComponent().getClassName());
        Robolectric.buildService(Consulta.class, servico).create();
        Iniciar.entregarWifi();
        Iniciar.aguardar(() -> !notificacoes().isEmpty());
        return notificacoes().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void automaticoDoBroadcastANotificacao() throws Exception {
        assertEquals("Registrado na PUC-MG com sucesso.", loginAutomatico("512345", "segredo"));
        assertEquals("" + wm.getConnectionInfo().getIpAddress(), prefs.getString("enderecoIP", null));
    }

    @Test
    public void automaticoRecusadoOuIncompletoNotificaOErro() throws Exception {
        // A rejected login is reported with the prefix "Erro ao efetuar o login"; an empty
        // password is reported with the same field message that the form shows.
        assertTrue(loginAutomatico("512345", "errada").startsWith("Erro ao efetuar o login"));
        assertEquals("Senha é obrigatória", loginAutomatico("512345", ""));
    }

    @Test
    public void automaticoNaoIniciaJaLogadoHojeNoMesmoIPOuDesligado() {
        // Stores today's date and the current IP as a login would; the receiver must then start no
        // service.
        Calendar c = Calendar.getInstance();
        prefs.edit().putString("DataLogin", c.get(Calendar.DATE) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR))
                .putString("enderecoIP", "" + wm.getConnectionInfo().getIpAddress()).commit();
        assertNull(servicoIniciadoPeloBroadcast());

        // clear() drops the date and IP, so only the LoginAutomatico switch stops the service
        // here.
        prefs.edit().clear().putBoolean("LoginAutomatico", false).commit();
        assertNull(servicoIniciadoPeloBroadcast());
    }
}
