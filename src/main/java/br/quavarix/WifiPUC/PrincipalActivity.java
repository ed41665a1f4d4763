package br.quavarix.WifiPUC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.quavarix.WifiPUC.menu.BrowserTop;
import br.quavarix.WifiPUC.menu.Configuracoes;
import br.quavarix.WifiPUC.ui.NotificationImpl;
import br.quavarix.WifiPUC.ui.NotificationType;
import br.quavarix.WifiPUC.ui.NotificationWifi;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Login screen and presenter view. On every pause and destroy it saves the form, or clears the
 * stored data, depending on chkSalvar.
 */
public class PrincipalActivity extends ActionBarActivity implements PrincipalView {

    /**
     * The activity itself, held final so the anonymous listeners can build dialogs with it.
     */
    final Context context = this;

    private ProgressDialog progress;
    private NotificationWifi notification;

    PrincipalPresenter presenter;

    BootstrapButton ok;
    BootstrapEditText un;
    BootstrapEditText pw;
    Spinner tipousuario;
    CheckBox aceitaTermos;

    /**
     * Set when the user cancels the progress dialog, and cleared on each new login click.
     */
    boolean progressbarCancelado;

    /**
     * Shared by both buttons of the saved-data dialog: OK saves or resets the stored data
     * according to chkSalvar, and Encerrar finishes the activity.
     */
    DialogInterface.OnClickListener avisoLoginAutomatico = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int opcao) {
            switch (opcao) {
                case DialogInterface.BUTTON_POSITIVE:
                    salvarRestaurar();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    getActivity().finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter must exist before restaurarPreferencias is called below. The notification
        // helper must exist before onDestroy calls disconnectWearable.
        presenter = new PrincipalPresenterImpl(this);
        notification = new NotificationImpl(this);

        // The layout must be set before any findViewById call.
        setContentView(R.layout.main);

        un = (BootstrapEditText) findViewById(R.id.et_un);
        pw = (BootstrapEditText) findViewById(R.id.et_pw);
        tipousuario = (Spinner) findViewById(R.id.tipousuario);
        aceitaTermos = (CheckBox) findViewById(R.id.chkTermos);

        // The adapter must be set before restaurarPreferencias calls setSelection, so the saved
        // position points to an existing item.
        AdicionarTiposdeUsuario();

        ok = (BootstrapButton) findViewById(R.id.btn_login);

        progressbarCancelado = false;
        // Se o android for 6.0 voce obriga a usuario a ir até as configurações
        // Para garantir que ele autorize a modificar configurações de sistemas
        // Ja que no android 6.0 isso so é permitido caso o usuário conceda essa permissão manualmente.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                // Verifica se o Android é o 6.0 "6.0" ou "6.0.0"
                if (Build.VERSION.RELEASE.equals("6.0") || Build.VERSION.RELEASE.equals("6.0.0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Sim opens the system settings page; Encerrar Aplicativo finishes the
                    // activity.
                    DialogInterface.OnClickListener avisoFaltaPermissao = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int opcao) {
                            switch (opcao) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    abrirMenuDePermissoes();
                                    dialog.dismiss();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    getActivity().finish();
                                    break;
                            }
                        }
                    };
                    builder.setTitle("Atenção")
                            .setMessage("Esse aplicativo requer que as configurações do sistema sejam alteradas para seu correto funcionamento," +
                                    "esta permissão deve ser concedida manualmente. Deseja conceder a permissão agora?")
                            .setPositiveButton("Sim", avisoFaltaPermissao)
                            .setNegativeButton("Encerrar Aplicativo", avisoFaltaPermissao)
                            .show();
                }
            } else {
                Log.d("WIFIPUC", "Pode escrever ");
            }

        }
        // Fills the form with the saved values before the login button becomes active.
        Preferencias p = presenter.restaurarPreferencias();
        restaurarPreferencias(p.getUsername(), p.getPassword(), p.getTipoUsuario(), p.isAceitaTermos());
        /**
         * No evento onClick do botão é efetuado o login; se um login já
         * estiver em andamento, o aviso de dados salvos é exibido.
         */
        final Singleton mDados = Singleton.getInstance();
        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The logando flag alternates on each click. A click while it is false starts a
                // login. A click while it is true clears it and shows the saved-data dialog
                // instead of logging in again.
                if (!mDados.isLogando()) {
                    progressbarCancelado = false;
                    mDados.setLogando(true);
                    // The spinner position is passed as the user type, so the list order in
                    // AdicionarTiposdeUsuario is part of what login receives.
                    presenter.login(un.getText().toString(), pw.getText().toString(), tipousuario.getSelectedItemPosition(), aceitaTermos.isChecked());
                } else {
                    mDados.setLogando(false);
                    closeApplication();
                }
            }
        });
    }

    private void abrirMenuDePermissoes() {
        // Abrir janela de permissoes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ACTION_MANAGE_WRITE_SETTINGS exists only from API 23. The "package:" URI opens this
            // app's own entry.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the stored data in step with the form, even if the process
        // is killed later.
        salvarRestaurar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        salvarRestaurar();
        // Releases the notification helper's wearable link after the final save.
        notification.disconnectWearable();
        // A login progress dialog still showing goes with the activity's window.
        hideProgressBar();
    }

    public void salvarRestaurar() {
        CheckBox chkSalvar = (CheckBox) findViewById(R.id.chkSalvar);
        // Unchecking the box erases the stored credentials at the next pause or destroy.
        if (chkSalvar.isChecked()) {
            Preferencias p = new Preferencias(un.getText().toString(),
                    pw.getText().toString(),
                    tipousuario.getSelectedItemPosition(),
                    aceitaTermos.isChecked());
            presenter.salvarPreferencias(p);
        } else {
            presenter.resetarPreferencias();
        }
    }

    /**
     * Utilizado para adicionar os tipos de usuarios paa o spinner.
     * A função não possui parâmetros nem retorno. Cada item é adicionado em um Array
     * List, e depois associados aos spinners.
     */
    public void AdicionarTiposdeUsuario() {
        tipousuario = (Spinner) findViewById(R.id.tipousuario);

        // The index of each entry becomes the saved tipoUsuario, so reordering or inserting items
        // changes the meaning of already stored values.
        List<String> list = new ArrayList<>();
        list.add("Aluno");
        list.add("Professor");
        list.add("Funcionário");
        list.add("Outros");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        tipousuario.setAdapter(dataAdapter);

    }

    /**
     * Utilizado para gerar o menu superior.
     * Ele é inflado a partir de um XML.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu1, menu);
        return true;
    }

    /**
     * Utilizado para "escutar" dos cliques dos itens do menu
     * e notificar qual foi o item selecionado.
     * <p/>
     * Com base no item selecionado, uma ou mais Atividades é/(são) inicializada(s) ou acionada(s).
     * Quando selecionado a opção "Sobre", uma caixa de diálogo é exibida demonstrando a versão do
     * aplicativo.
     */

    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled; unknown items are passed to the superclass.
        boolean ret = true;

        switch (item.getItemId()) {
            // The "Sobre" item will launch a Dialog with the program version.
            case R.id.sobre:
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog);
                dialog.setTitle("Sobre");
                TextView text = (TextView) dialog.findViewById(R.id.sobre);
                // The version text is written here by hand and does not follow the package
                // version.
                text.setText(Html.fromHtml("<b>Wifi PUC 1.4.1</b><br>" +
                        "ICEI - Instituto de Ciências Exatas e Informática<br>" +
                        "CRC - Centro de Recursos Computacionais"));
                ImageView image = (ImageView) dialog.findViewById(R.id.image);
                image.setImageResource(R.drawable.ic_launcher);
                Button dialogButton = (Button) dialog.findViewById(R.id.botaoOK);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            // The "Termos" item will launch an Activity that show the terms and policy of use
            // for this application, loading a webpage contained
            case R.id.termos:
                Intent browser = new Intent(this, BrowserTop.class);
                String pagina = "file:///android_asset/termosepolitica.html";
                browser.putExtra("Endereco", pagina);
                // Every screen opened from this menu uses request code 0, so their results cannot
                // be told apart.
                startActivityForResult(browser, 0);
                // Replaces the default transition with the fade animations.
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                break;

            // The "Preferencias" item will launch an Activity that show the preferences.
            case R.id.prefs:
                Intent config = new Intent(this, Configuracoes.class);
                startActivityForResult(config, 0);
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                break;

            // The "Ajuda" item will launch an Activity that show the help webpage contained
            case R.id.ajuda:
                Intent browser2 = new Intent(this, BrowserTop.class);
                String pagina2 = "file:///android_asset/ajuda.html";
                browser2.putExtra("Endereco", pagina2);
                startActivityForResult(browser2, 0);
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                break;

            // The "Sair" item will exit the application
            case R.id.sair:
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Utilizado para buscar os valores previamente salvos.
     * <p/>
     * Caso se tenha salvo, os mesmos são restaurados para os campos apropriados na tela.
     */
    private void restaurarPreferencias(String usuario, String password, int tipoUsuario, boolean aceitaTermos) {
        un.setText(usuario);
        pw.setText(password);
        this.aceitaTermos.setChecked(aceitaTermos);
        tipousuario.setSelection(tipoUsuario);
    }

    public void showProgressBar() {
        // Each call builds a new dialog; hideProgressBar drops the reference afterwards.
        progress = new ProgressDialog(this);
        // Cancelling with back only sets progressbarCancelado; nothing here stops the login.
        progress.setCancelable(true);
        progress.setMessage("Por favor, aguarde...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setProgress(0);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                progressbarCancelado = true;
            }
        });
        progress.show();
    }

    public void hideProgressBar() {
        // The null check lets hide be called without a prior show.
        if (progress != null) {
            progress.dismiss();
        }
        progress = null;
    }

    @Override
    public void setUsernameError() {
        un.setError("Nome de usuário é obrigatório");
    }

    @Override
    public void setPasswordError() {
        pw.setError("Senha é obrigatória");
    }

    @Override
    public void setUsernameOrPasswordError() {
        // Shown inside the app, whereas Consulta reports the same error as a system notification.
        notification.show("\"Verifique se a MATRÍCULA,SENHA E ORIGEM estão corretos.\" \n\"A MATRÍCULA deve ser informada SEM o dígito verificador.\"", NotificationType.ERROR);
    }

    @Override
    public void setTermoError() {
        notification.show("Para acessar você deve aceitar os Termos e Condições e Política de Privacidade.", NotificationType.ERROR);
    }

    @Override
    public void closeApplication() {
        // Despite the name, this only shows a dialog; the activity finishes only through the
        // Encerrar button.
        new AlertDialog.Builder(context)
                .setTitle("Dados Salvos")
                .setMessage("Seus dados foram salvos.\n" +
                        "A partir de agora quando estiver conectado a rede da PUC MG\n" +
                        "o login será efetuado automaticamente.")
                .setPositiveButton("OK", avisoLoginAutomatico)
                .setNegativeButton("Encerrar", avisoLoginAutomatico)
                .show();
    }

    @Override
    public Activity getActivity() {
        // Narrows MVPView's ContextWrapper to Activity, so callers here can call finish()
        // directly.
        return this;
    }
}
