/*
 * Static, process-wide store of crash context; every method synchronizes on the class, so several
 * threads can log at once without losing entries.
 */
package app.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's crash-report log: who the user is, and the messages, values and exceptions worth
 * reporting with a crash. It keeps what it is given for the report.
 */
public class ErrorLogger {

    private static final List<String> entries = new ArrayList<>();
    private static String userIdentifier;
    private static String userEmail;
    private static String userName;

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void setUserEmail(String email) {
        userEmail = email;
    }

    public static synchronized void setUserName(String name) {
        userName = name;
    }

    public static synchronized void log(String message) {
        entries.add(message);
    }

    public static synchronized void log(String key, int value) {
        // Stored as one string, e.g. key tab and value 12 give tab=12.
        entries.add(key + "=" + value);
    }

    public static synchronized void logException(Throwable throwable) {
        // Keeps only the text form, class name and message, not the stack trace; a null throwable
        // is stored as null.
        entries.add(String.valueOf(throwable));
    }
}
