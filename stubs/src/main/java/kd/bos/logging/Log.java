// Stand-in of the platform: a logger that writes to standard error.
package kd.bos.logging;

public class Log {

    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO " + name + " - " + message);
    }

    public void error(Throwable e) {
        System.err.println("ERROR " + name + " - " + e);
    }
}
