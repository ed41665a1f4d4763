/*
 * Opens PrincipalActivity and taps its options-menu items as a user would, following each started
 * intent into the activity it names. The target is built with that very intent, so the extras and
 * settings it carries are what gets checked. Dialogs, toasts and WebView loads are read back
 * through Robolectric shadows. Each secondary screen must declare PrincipalActivity as its parent
 * and handle the Up item.
 */
package br.quavarix.WifiPUC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.support.v4.app.NavUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import br.quavarix.WifiPUC.menu.BrowserTop;
import br.quavarix.WifiPUC.menu.Configuracoes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PrincipalActivity's options menu, tapped as a user taps it, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own freshly set-up
     * activity.
     */
    private final PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();

    /**
     * Fails unless the menu item was handled, then returns the intent that the tap started, if
     * any.
     */
    private Intent tocar(int item) {
        assertTrue(shadowOf(tela).clickMenuItem(item));
        return shadowOf(tela).getNextStartedActivity();
    }

    /**
     * Checks the manifest's parent entry and that the Up item, android.R.id.home, is handled.
     */
    private static void voltaAPrincipal(Activity tela) {
        assertEquals(PrincipalActivity.class.getName(), NavUtils.getParentActivityName(tela));
        assertTrue(shadowOf(tela).clickMenuItem(android.R.id.home));
    }

    @Test
    public void sobreMostraAVersaoEOKFecha() {
        tocar(R.id.sobre);
        Dialog sobre = ShadowDialog.getLatestDialog();
        assertTrue(sobre.isShowing());
        // Only the prefix is checked, since the text goes on past the version.
        assertTrue(((TextView) sobre.findViewById(R.id.sobre)).getText().toString().startsWith("Wifi PUC 1.4.1"));
        sobre.findViewById(R.id.botaoOK).performClick();
        assertFalse(sobre.isShowing());
    }

    @Test
    public void termosEAjudaAbremSuasPaginas() throws Exception {
        for (int item : new int[]{R.id.termos, R.id.ajuda}) {
            Intent aberta = tocar(item);
            String pagina = aberta.getStringExtra("Endereco");
            // Strips the asset URL prefix and opens the file, which throws if the page is missing
            // from the assets, so a missing page fails before the WebView is checked.
            tela.getAssets().open(pagina.substring("file:///android_asset/".length())).close();
            BrowserTop browser = Robolectric.buildActivity(BrowserTop.class, aberta).setup().get();
            assertEquals(pagina, shadowOf((WebView) browser.findViewById(R.id.paginaAjuda)).getLastLoadedUrl());
            voltaAPrincipal(browser);
        }
    }

    @Test
    public void preferenciasLigaEDesligaOWifiEGuardaOLoginAutomatico() {
        WifiManager wm = (WifiManager) tela.getSystemService(Context.WIFI_SERVICE);
        ActivityController<Configuracoes> controle = Robolectric.buildActivity(Configuracoes.class, tocar(R.id.prefs)).setup();
        Configuracoes config = controle.get();

        // The two buttons switch wifi off and on, each confirmed by its own toast.
        config.findViewById(R.id.DesabWifi).performClick();
        assertFalse(wm.isWifiEnabled());
        assertEquals("Wifi Desabilitado", ShadowToast.getTextOfLatestToast());
        config.findViewById(R.id.HabWifi).performClick();
        assertTrue(wm.isWifiEnabled());
        assertEquals("Wifi Habilitado", ShadowToast.getTextOfLatestToast());

        CheckBox loginAutomatico = (CheckBox) config.findViewById(R.id.chklogAuto);
        // Checked on a fresh install, where no preference has been stored yet.
        assertTrue(loginAutomatico.isChecked());
        loginAutomatico.setChecked(false);
        // The choice is read back only after both pause and stop, so either step may be the one
        // that saves it.
        controle.pause().stop();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", 0);
        assertFalse(prefs.getBoolean("LoginAutomatico", true));
        voltaAPrincipal(config);
    }

    @Test
    public void sairEncerra() {
        tocar(R.id.sair);
        assertTrue(tela.isFinishing());
    }
}
