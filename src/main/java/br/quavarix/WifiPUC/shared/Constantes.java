package br.quavarix.WifiPUC.shared;

/**
 * Possui campos comuns a serem usados que podem/devem ser usado pela aplicação principal,
 * e os módulos de "wear".
 */
public class Constantes {

    /**
     * Título dos dispositivos
     */
    public static final String TITULO="WifiPUC";
    /**
     * Número utilizado para a notificação
     */
    public static final int WATCH_ONLY_ID=2;

    /**
     * Caminho de referencia utilizado
     */
    public static final String WATCH_ONLY_PATH="/watch-only";

    /**
     * Extra key naming the notification a dismiss intent refers to. NotificationImpl stores
     * BOTH_ID under it.
     */
    public static final String KEY_NOTIFICATION_ID = "notification-id";

    /**
     * Also used as the action string of the dismiss intent.
     */
    public static final String PATH_DISMISS = "/dismissnotification";
    public static final String PATH_NOTIFICATION = "/ongoingnotification";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TITLE = "title";
    public static final String BOTH_PATH = "/both";
    public static final int BOTH_ID= 4;
    public static final int PHONE_ONLY_ID = 3;
}
