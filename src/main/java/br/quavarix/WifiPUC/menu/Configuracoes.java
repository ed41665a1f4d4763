/*
 * Settings screen with buttons that turn Wi-Fi on or off through PrincipalPresenterImpl, and a
 * checkbox for automatic login. The checkbox is loaded from the LoginAutomatico preference in
 * onCreate and written back in onStop, so a change is stored only once the screen stops. The class
 * implements PrincipalView only to give the presenter a context, and its view callbacks do
 * nothing.
 */
package br.quavarix.WifiPUC.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import br.quavarix.WifiPUC.PrincipalPresenter;
import br.quavarix.WifiPUC.PrincipalPresenterImpl;
import br.quavarix.WifiPUC.PrincipalView;
import br.quavarix.WifiPUC.R;

import com.beardedhen.androidbootstrap.BootstrapButton;

public class Configuracoes extends ActionBarActivity implements PrincipalView {

    PrincipalPresenter presenter;
    BootstrapButton habWifi, desabWifi;
    CheckBox chkLogAuto;
    SharedPreferences settings; //LoginAutomatico
    /**
     * Same file name as the presenter's, so LoginAutomatico sits beside the saved credentials.
     */
    public static final String PREFS_NAME = "Preferencias";

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's constructor only needs getActivity, so it can be built before the layout
        // is set.
        presenter = new PrincipalPresenterImpl(this);

        setContentView(R.layout.configuracoes);

        habWifi = (BootstrapButton) findViewById(R.id.HabWifi);
        desabWifi = (BootstrapButton) findViewById(R.id.DesabWifi);
        chkLogAuto = (CheckBox) findViewById(R.id.chklogAuto);

        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true when nothing has been saved yet.
        boolean loginAutomatico = settings.getBoolean("LoginAutomatico", true);

        chkLogAuto.setChecked(loginAutomatico);

        habWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.habilitarWifi();
            }
        });

        desabWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.desabilitarWifi();
            }
        });
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onStop() { //antes de fazer a tela ser fechada de alguma forma
		super.onStop();
		settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("LoginAutomatico", chkLogAuto.isChecked());
        editor.apply();
	}

    @Override
    public ContextWrapper getActivity() {
        return this;
    }

    /* IMPLEMENTANDO A INTERFACE PrincipalView */

    @Override
    public void showProgressBar() {
        /* Método vazio, não tem uso*/
    }

    @Override
    public void hideProgressBar() {
        /* Método vazio, não tem uso*/
    }

    @Override
    public void setUsernameError() {
        /* Método vazio, não tem uso*/
    }

    @Override
    public void setPasswordError() {
        /* Método vazio, não tem uso*/
    }

    @Override
    public void setUsernameOrPasswordError() {
        /* Método vazio, não tem uso*/
    }

    @Override
    public void setTermoError() {
        /* Método vazio, não tem uso*/
    }

    @Override
    public void closeApplication() {
        /* Método vazio, não tem uso*/
    }
}
