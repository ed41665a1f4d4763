/*
 * Posts a login form to a given URL off the main thread and reports the server's JSON verdict to a
 * listener. login stores the credentials, user type and listener in fields and starts a new
 * background task. The task reads those fields, sends a form-encoded POST and keeps the body of an
 * HTTP 200 reply. Back on the main thread, that body is parsed as JSON, and its success flag picks
 * the outcome callback, which is always followed by onSuccessOrError.
 */
package br.quavarix.WifiPUC.model;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInteractorImpl implements LoginInteractor {

    OnLoginFinishedListener listener;
    String username;
    String password;
    private int tipoUsuario;

    @Override
    public void login(String username, String password, int tipoUsuario, final OnLoginFinishedListener listener, String url) {
        // The task reads these fields when it runs instead of taking them as arguments, so they
        // hold the values of the most recent call.
        this.username = username;
        this.password = password;
        this.tipoUsuario = tipoUsuario;
        this.listener = listener;
        // An AsyncTask can be executed only once, so each login creates a new one; the URL is its
        // only parameter.
        new EfetuarLogin().execute(url);

    }

    private class EfetuarLogin extends AsyncTask<String, Integer, String> {

        /**
         * Assigned only after a 200 reply has been read in full, so every other path hands an
         * empty string to onPostExecute.
         */
        String resposta = "";

        @Override
        protected String doInBackground(String... strings) {
            publishProgress();
            // With an empty username or password no request is made, and the empty result later
            // fails JSON parsing, which leads to onUnknownError.
            if(!username.equals("") && !password.equals("")) {
                String TipUsu = "A";
                // Maps the numeric type to the userType letter: 1 gives P, 2 gives F, 3 gives O,
                // and any other value keeps A.
                if (tipoUsuario == 1)
                    TipUsu = "P";
                else if (tipoUsuario == 2)
                    TipUsu = "F";
                else if (tipoUsuario == 3)
                    TipUsu = "O";
                HttpURLConnection conn = null;
                try {
                    //Monta os dados para o envio
                    String data = "name=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&userType=" + TipUsu + "&acceptTerms=1&mobile=0";

                    URL url = new URL(strings[0]);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    conn.setRequestMethod("POST");
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    wr.close();
                    // getResponseCode completes the request and waits for the status; only 200
                    // leads to reading the body, and any other status is logged.
                    int serverResponseCode = conn.getResponseCode();
                    if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // A newline is appended after each line, which JSON parsing treats
                                // as whitespace.
                                sb.append(line).append("\n");
                            }
                            resposta = sb.toString();
                            is.close();
                        } catch (Exception ex) {
                            Log.e("Erro no login", "Erro ao fazer o parse no JSON: " + ex);
                        }
                    } else
                        Log.e("Erro no login", "Servidor respondeu com o status: " + serverResponseCode);
                } catch (Exception ex) {
                    Log.e("Erro no login", "Falha na requisicao do post: " + ex);
                } finally {
                    // Runs after success and after every caught failure once a connection object
                    // exists.
                    if (conn != null) conn.disconnect();
                }
            }
            return resposta;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null) {
                try {
                    // A body that is not JSON, a missing success key, or a value that is neither a
                    // boolean nor the string true or false all throw JSONException.
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if(success) {
                        listener.onSuccess();
                    } else {
                        listener.onError();
                    }
                } catch (JSONException e) {
                    listener.onUnknownError();
                    e.printStackTrace();
                }
            } else {
                listener.onUnknownError();
            }
            // Runs after whichever outcome callback fired, so it is the single place reached by
            // every result.
            listener.onSuccessOrError();
        }
    }
}
