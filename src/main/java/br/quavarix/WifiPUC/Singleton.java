/*
 * Holds one process-wide logando flag; the nested holder class is initialized on the first
 * getInstance call, which creates the single instance then.
 */
package br.quavarix.WifiPUC;

public class Singleton {
    private boolean logando;

    //Private constructor
    private Singleton() {

    }

    private static class SingletonHolder {
        public static final Singleton instance = new Singleton();
    }

    public static Singleton getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isLogando() {
        return this.logando;
    }

    public void setLogando(boolean logando) {
        this.logando = logando;
    }
}
