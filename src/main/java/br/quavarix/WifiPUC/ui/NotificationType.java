/*
 * Severity: INFO and WARNNING show a toast, ERROR a dialog.
 */
package br.quavarix.WifiPUC.ui;

public enum NotificationType {
    INFO, ERROR, WARNNING
}
