/*
 * Reacts to network-state broadcasts. When Wi-Fi connects to the network named by SSID, it starts
 * the Consulta service for an automatic login. It skips this when the stored login date and IP
 * match today's date and the current address, or when automatic login is turned off.
 */
package br.quavarix.WifiPUC;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Calendar;

public class EscutaWifi extends BroadcastReceiver {

	NetworkInfo info;
	String SSID = "PUC-MG";

	@Override
	public void onReceive(Context context, Intent intent) {
			efetuarOperacoes(context,intent);
	}

	public void efetuarOperacoes(Context context, Intent intent){
		info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if(info != null && info.isConnected()){
			WifiManager wifiManager  = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			// The SSID may come wrapped in double quotes, so both the quoted and the bare name are
			// accepted.
			if(ssid.equals("\"" + SSID + "\"") || ssid.equals(SSID)){
				Calendar c = Calendar.getInstance();
				// Joins the day of month, the zero-based month and the year with slashes; 5 March
				// 2026 gives "5/2/2026".
				String dataAtual = "" + c.get(Calendar.DATE) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR);
				// getIpAddress returns an int, stored here as its decimal string.
				String enderecoIP = "" + wifiManager.getConnectionInfo().getIpAddress();

				SharedPreferences settings = context.getSharedPreferences("Preferencias",Context.MODE_PRIVATE);

				// A login already made today from the same address is not repeated, while a new
				// day or a new IP triggers another one.
				if (dataAtual.equals(settings.getString("DataLogin", "")) && enderecoIP.equals(settings.getString("enderecoIP", ""))){
					return;
				}

				// A missing LoginAutomatico key counts as enabled.
				if(settings.getBoolean("LoginAutomatico", true)){
					Intent servico = new Intent(context, Consulta.class);
    				context.startService(servico);
				}else{
					Log.d("WIFIPUC","Login Automatico desabilitado");
				}
			}
		}
	}
}
