package go;

/**
 * Stand-in for gomobile's Java runtime (go.Seq). The real one loads libgojni and keeps Go
 * objects alive while Java proxies refer to them; here the Go side is the in-memory service in
 * package gojni, so no native library is loaded and references need no tracking.
 */
public class Seq {

    /** A Java proxy of a Go object, known to Go by its reference number. */
    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {
    }

    public static void incGoRef(int refnum, Proxy p) {
    }

    public static void trackGoRef(int refnum, Proxy p) {
    }
}
