/*
 * Gives a presenter the Android context of the view it drives.
 */
package br.quavarix.WifiPUC;

import android.content.ContextWrapper;

public interface MVPView {
    ContextWrapper getActivity();
}
