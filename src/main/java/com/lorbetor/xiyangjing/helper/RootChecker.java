/*
 * Thin wrappers over ShellExecutor: one runs a command as root, the other does the same and also
 * saves the outcome as the "root" preference.
 */
package com.lorbetor.xiyangjing.helper;

/**
 * Root access: runs commands through su and records whether su works.
 */
public class RootChecker {

    /**
     * Runs the command as root and blocks until it ends; true on exit status 0.
     */
    public static boolean runRootCommand(String command) {
        return ShellExecutor.execute(command);
    }

    /**
     * Root probe: runs the given command through su ("" only tests that su itself works), stores
     * the answer in the boolean preference "root" that the guide page shows, and returns it.
     */
    public static boolean hasRootPermission(String command) {
        boolean rooted = runRootCommand(command);
        // Stored on every call, so a failed probe replaces an earlier true.
        PreferenceHelper.putBoolean("root", rooted);
        return rooted;
    }
}
