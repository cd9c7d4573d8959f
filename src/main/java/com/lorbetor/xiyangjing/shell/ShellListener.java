/*
 * Receives chunks of the shell's standard output and standard error as text.
 */
package com.lorbetor.xiyangjing.shell;

public interface ShellListener {

    void onStdout(String data);

    void onStderr(String data);
}
