/*
 * Checks how PrincipalActivity carries its form to and from the "Preferencias" file across
 * lifecycle steps, and how it reacts when write-settings permission is missing on Android 6.0.
 * Preferences are seeded or read directly. The permission case is arranged by setting the release
 * string and the app-op mode, and then the dialog's buttons are pressed.
 */
package br.quavarix.WifiPUC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

    /**
     * Same file and mode the activity uses, so values written here are what it loads on setup.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", 0);

    @Test
    public void abreComOFormularioDasPreferencias() {
        prefs.edit().putString("PrefUsuario", "512345").putString("PrefSenha", "segredo")
                .putInt("PrefTipUsu", 2).putBoolean("PrefAceitaTermos", true).commit();

        // setup runs create, start and resume, and by then the form holds the seeded values;
        // spinner position 2 shows "Funcionário".
        PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();

        assertEquals("512345", tela.un.getText().toString());
        assertEquals("segredo", tela.pw.getText().toString());
        assertEquals("Funcionário", tela.tipousuario.getSelectedItem());
        assertTrue(tela.aceitaTermos.isChecked());
    }

    @Test
    public void pausaSalvaOFormularioComSalvarDadosEApagaSem() {
        // The controller is kept so that pause and resume can be driven step by step on the same
        // activity.
        ActivityController<PrincipalActivity> controle = Robolectric.buildActivity(PrincipalActivity.class).setup();
        PrincipalActivity tela = controle.get();
        tela.un.setText("400123");
        tela.pw.setText("docente");
        tela.tipousuario.setSelection(1);
        tela.aceitaTermos.setChecked(true);

        // The save checkbox starts checked, so pausing writes all four form values.
        controle.pause();
        assertEquals("400123", prefs.getString("PrefUsuario", null));
        assertEquals("docente", prefs.getString("PrefSenha", null));
        assertEquals(1, prefs.getInt("PrefTipUsu", -1));
        assertTrue(prefs.getBoolean("PrefAceitaTermos", false));

        controle.resume();
        ((CheckBox) tela.findViewById(R.id.chkSalvar)).setChecked(false);
        // With saving unchecked, pausing overwrites user and password with empty strings rather
        // than removing them, so the keys read back as "".
        controle.pause();
        assertEquals("", prefs.getString("PrefUsuario", null));
        assertEquals("", prefs.getString("PrefSenha", null));
    }

    @Test
    public void android60SemPermissaoPedeAPermissaoOuEncerra() {
        // A release string of "6.0" together with MODE_ERRORED for OPSTR_WRITE_SETTINGS is the
        // case in which the activity shows its warning dialog.
        ShadowBuild.setVersionRelease("6.0");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "br.quavarix.WifiPUC", AppOpsManager.MODE_ERRORED);

        PrincipalActivity tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Atenção", shadowOf(aviso).getTitle().toString());
        // The positive button opens the system write-settings screen for this package; idling
        // delivers the click, which AlertDialog posts through a Handler.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, aberta.getAction());
        assertEquals("package:br.quavarix.WifiPUC", aberta.getDataString());

        // The release string and app-op mode persist, so a second activity shows the same dialog,
        // and its negative button finishes that activity.
        tela = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tela.isFinishing());
    }
}
