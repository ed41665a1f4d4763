/*
 * Logs in in the background with saved credentials. onCreate lifts StrictMode thread checks and
 * then calls run on the same thread. run builds a PrincipalPresenterImpl with this service as its
 * view, restores the saved Preferencias, passes them to login, and stops the service once login
 * returns. As the view, the service turns the presenter's error callbacks into notifications that
 * open PrincipalActivity, and ignores the progress and close callbacks.
 */
package br.quavarix.WifiPUC;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import br.quavarix.WifiPUC.ui.NotificationImpl;
import br.quavarix.WifiPUC.ui.NotificationWifi;

public class Consulta extends Service implements Runnable,PrincipalView{

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service only runs when started, and it ends itself
		// after one login.
		return null;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		// permitAll disables every StrictMode check for the calling thread, here the main thread,
		// so the login runs there without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// run() is called directly rather than on a new thread, so consultar starts the login
		// inside onCreate.
		this.run();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void run() {
		consultar();
		// Stops the service right after the single login attempt, so it does not stay running
		// between Wi-Fi events.
		stopSelf();
	}

	private void consultar(){
		PrincipalPresenter principalPresenter = new PrincipalPresenterImpl(this);
		Preferencias p = principalPresenter.restaurarPreferencias();
		principalPresenter.login(p.getUsername(),p.getPassword(),p.getTipoUsuario(),p.isAceitaTermos());
	}

    @Override
    public void showProgressBar() {

    }

    @Override
    public void hideProgressBar() {

    }

    @Override
	public void setUsernameError() {
        NotificationWifi notification = new NotificationImpl(this);
        notification.notification("Matrícula é obrigratória", "Matrícula inválida","Toque para inserir sua matrícula", PrincipalActivity.class);
	}

	@Override
    public void setPasswordError() {
        NotificationWifi notification = new NotificationImpl(this);
        notification.notification("Senha é obrigatória", "Senha inválida","Toque para inserir sua senha", PrincipalActivity.class);
	}

    @Override
    public void setUsernameOrPasswordError() {
        NotificationWifi notification = new NotificationImpl(this);
        notification.notification("Erro ao efetuar o login\nVerifique se a MATRÍCULA,SENHA E ORIGEM estão corretos.", "Wifi PUC Minas","Toque para alterar", PrincipalActivity.class);
    }

    @Override
    public void setTermoError() {
        NotificationWifi notification = new NotificationImpl(this);
        notification.notification("Você deve aceitar os termos antes de logar", "Termos PUC-MG","na PUC-MG", PrincipalActivity.class);
    }

    @Override
    public void closeApplication() {

    }

    @Override
    public ContextWrapper getActivity() {
        return this;
    }
}
