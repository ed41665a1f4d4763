/*
 * Shows a web page in a WebView with JavaScript enabled, loading the address passed in the
 * starting intent's "Endereco" extra. The action bar's Up button returns to the parent screen.
 */
package br.quavarix.WifiPUC.menu;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.quavarix.WifiPUC.R;

public class BrowserTop extends ActionBarActivity {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ajuda);

        WebView browser = (WebView)findViewById(R.id.paginaAjuda);
        WebSettings configWeb = browser.getSettings();
        configWeb.setJavaScriptEnabled(true);
        configWeb.setDefaultTextEncodingName("utf-8");

        // The starting intent must carry extras with this key; getExtras() returns null when it
        // has none.
        String endereco = getIntent().getExtras().getString("Endereco");
        browser.loadUrl(endereco);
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

}
